package mirario;

import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.source.TrackGroup;

import java.util.Arrays;

/**
 * Keeps the selected tracks' formats ordered by decreasing bitrate, with a time until which each is
 * blacklisted.
 */
public abstract class BaseTrackSelection implements TrackSelection {
    /**
     * Formats are sorted by decreasing bitrate, so index 0 is the highest-bitrate track and
     * indices no longer follow the order of tracks passed in.
     */
    public final TrackGroup group;
    public final int length;
    public final Format[] formats;
    public final long[] blacklistUntilTimes;

    public BaseTrackSelection(TrackGroup group, int[] tracks) {
        this.group = group;
        this.length = tracks.length;
        this.formats = new Format[length];
        for (int i = 0; i < length; i++) {
            formats[i] = group.getFormat(tracks[i]);
        }
        Arrays.sort(formats, (a, b) -> b.bitrate - a.bitrate);
        // All entries start at zero, so no track is blacklisted for any nowMs of zero or more.
        this.blacklistUntilTimes = new long[length];
    }

    public Format getFormat(int index) {
        return formats[index];
    }

    public Format getSelectedFormat() {
        return formats[getSelectedIndex()];
    }

    public boolean isBlacklisted(int index, long nowMs) {
        return blacklistUntilTimes[index] > nowMs;
    }
}

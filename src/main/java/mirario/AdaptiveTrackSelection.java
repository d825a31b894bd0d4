/*
 * Chooses which track of a group to play from a bandwidth estimate, and holds back quality changes
 * based on how much media is buffered. The constructor picks an initial index with blacklisting
 * ignored and marks the reason as initial. Each updateSelectedTrack call recomputes the ideal
 * index through determineIdealSelectedIndex, may keep the previous one, and switches the reason to
 * adaptive on a real change. Factory stores the tuning values and builds instances with them.
 */
package mirario;

import android.os.SystemClock;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.source.TrackGroup;

public class AdaptiveTrackSelection extends BaseTrackSelection {
    public final BandwidthMeter bandwidthMeter;
    /**
     * Share of the measured bitrate treated as usable when comparing against track bitrates.
     */
    public final float bandwidthFraction;
    public final int defaultBitrate;
    /**
     * Stored in microseconds so it compares directly with bufferedDurationUs.
     */
    public final long maxDurationForQualityDecreaseUs;
    public final long minDurationForQualityIncreaseUs;
    public int reason;
    public int selectedIndex;

    @Override
    public int getSelectionReason() {
        return this.reason;
    }

    public static final class Factory implements TrackSelection.TrackSelectionFactory {
        public final BandwidthMeter bandwidthMeter;
        public final int defaultBitrate;
        public final int minDurationForIncreaseMs;
        public final int maxDurationForDecreaseMs;
        public final int extraDurationMs;
        public final float bandwidthFraction;

        public Factory(BandwidthMeter bandwidthMeter) {
            // Defaults: 800000 default bitrate, 10000 ms before an increase, 25000 ms for decrease
            // and extra duration, and a 0.75 bandwidth fraction.
            this(bandwidthMeter, 800000, 10000, 25000, 25000, 0.75f);
        }

        @Override
        public TrackSelection createSelection(TrackGroup trackGroup, int[] tracks) {
            return createTrackSelection(trackGroup, tracks);
        }

        public AdaptiveTrackSelection createTrackSelection(TrackGroup trackGroup, int... tracks) {
            return new AdaptiveTrackSelection(trackGroup, tracks, this.bandwidthMeter, this.defaultBitrate, this.minDurationForIncreaseMs, this.maxDurationForDecreaseMs, this.extraDurationMs, this.bandwidthFraction);
        }

        public Factory(BandwidthMeter bandwidthMeter, int defaultBitrate, int minDurationForIncreaseMs, int maxDurationForDecreaseMs, int extraDurationMs, float bandwidthFraction) {
            this.bandwidthMeter = bandwidthMeter;
            this.defaultBitrate = defaultBitrate;
            this.minDurationForIncreaseMs = minDurationForIncreaseMs;
            this.maxDurationForDecreaseMs = maxDurationForDecreaseMs;
            this.extraDurationMs = extraDurationMs;
            this.bandwidthFraction = bandwidthFraction;
        }
    }

    public AdaptiveTrackSelection(TrackGroup trackGroup, int[] tracks, BandwidthMeter bandwidthMeter, int defaultBitrate, long minDurationForQualityIncreaseMs, long maxDurationForQualityDecreaseMs, long extraDurationMs, float bandwidthFraction) {
        super(trackGroup, tracks);
        this.bandwidthMeter = bandwidthMeter;
        this.defaultBitrate = defaultBitrate;
        // Milliseconds become microseconds, so 10000 ms is stored as 10,000,000 µs.
        this.minDurationForQualityIncreaseUs = minDurationForQualityIncreaseMs * 1000;
        this.maxDurationForQualityDecreaseUs = maxDurationForQualityDecreaseMs * 1000;
        this.bandwidthFraction = bandwidthFraction;
        // Long.MIN_VALUE makes determineIdealSelectedIndex skip blacklist checks, because there is
        // no current time yet at construction.
        this.selectedIndex = determineIdealSelectedIndex(Long.MIN_VALUE);
        this.reason = C.SELECTION_REASON_INITIAL;
    }

    @Override
    public int getSelectedIndex() {
        return this.selectedIndex;
    }

    @Override
    public void updateSelectedTrack(long bufferedDurationUs) {
        // Elapsed realtime in ms is the clock the blacklist checks below are made against.
        long nowMs = SystemClock.elapsedRealtime();
        int previousIndex = this.selectedIndex;
        // Read before selectedIndex is reassigned, so it still describes the track that was
        // playing.
        com.google.android.exoplayer2.Format currentFormat = getSelectedFormat();
        int idealIndex = determineIdealSelectedIndex(nowMs);
        com.google.android.exoplayer2.Format idealFormat = getFormat(idealIndex);
        this.selectedIndex = idealIndex;
        // With no current format, or when the current track is blacklisted, the ideal is taken as
        // is. Otherwise the previous index is kept in two cases. An upgrade waits until the buffer
        // holds minDurationForQualityIncreaseUs; with 5 s buffered against 10 s, the lower track
        // stays. A downgrade is kept back while the buffer still holds
        // maxDurationForQualityDecreaseUs or more.
        if (currentFormat != null && !isBlacklisted(previousIndex, nowMs)) {
            if (idealFormat.bitrate > currentFormat.bitrate && bufferedDurationUs < this.minDurationForQualityIncreaseUs) {
                this.selectedIndex = previousIndex;
            } else if (idealFormat.bitrate < currentFormat.bitrate && bufferedDurationUs >= this.maxDurationForQualityDecreaseUs) {
                this.selectedIndex = previousIndex;
            }
        }
        // The reason becomes adaptive only on an actual change; otherwise the earlier reason stays.
        if (this.selectedIndex != previousIndex) {
            this.reason = C.SELECTION_REASON_ADAPTIVE;
        }
    }

    @Override
    public Object getSelectionData() {
        // No extra data travels with this selection.
        return null;
    }

    /**
     * Usable bitrate is the estimate times bandwidthFraction, or defaultBitrate when the meter
     * returns -1. Tracks are scanned in index order and the first eligible one whose bitrate fits
     * is returned. With an estimate of 2,000,000 and fraction 0.75, the limit is 1,500,000, so
     * tracks at 3,000,000 and 1,200,000 give index 1. If none fits, the last eligible index seen
     * is returned, and 0 if every track is blacklisted.
     */
    public final int determineIdealSelectedIndex(long nowMs) {
        long bitrateEstimate = this.bandwidthMeter.getBitrateEstimate();
        // The cast to long drops any fraction of the scaled estimate.
        long effectiveBitrate = bitrateEstimate == -1 ? this.defaultBitrate : (long) (bitrateEstimate * this.bandwidthFraction);
        int lowestIndex = 0;
        for (int i = 0; i < this.length; i++) {
            if (nowMs == Long.MIN_VALUE || !isBlacklisted(i, nowMs)) {
                if (getFormat(i).bitrate <= effectiveBitrate) {
                    return i;
                }
                // Remembers the last eligible track, which is the fallback when no bitrate fits.
                lowestIndex = i;
            }
        }
        return lowestIndex;
    }
}

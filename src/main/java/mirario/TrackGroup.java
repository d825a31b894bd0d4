package mirario;

import com.google.android.exoplayer2.Format;

/**
 * The formats of one piece of content, among which a track selection chooses.
 */
public final class TrackGroup {
    public final Format[] formats;

    public TrackGroup(Format... formats) {
        this.formats = formats;
    }

    public Format getFormat(int index) {
        return formats[index];
    }
}

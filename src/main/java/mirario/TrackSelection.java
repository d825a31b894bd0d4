package mirario;

import com.google.android.exoplayer2.source.TrackGroup;

/**
 * A selection of tracks of one TrackGroup, of which one is selected at a time.
 */
public interface TrackSelection {
    int getSelectedIndex();

    int getSelectionReason();

    Object getSelectionData();

    /**
     * The duration is in microseconds. An implementation may change getSelectedIndex in response.
     */
    void updateSelectedTrack(long bufferedDurationUs);

    interface TrackSelectionFactory {
        TrackSelection createSelection(TrackGroup trackGroup, int[] tracks);
    }
}

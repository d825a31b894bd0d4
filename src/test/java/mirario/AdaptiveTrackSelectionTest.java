package mirario;

import static org.junit.Assert.assertEquals;

import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.source.TrackGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdaptiveTrackSelectionTest {
    long estimate = 1_500_000;

    static Format format(int bitrate) {
        return new Format.Builder().setAverageBitrate(bitrate).build();
    }

    AdaptiveTrackSelection select() {
        TrackGroup group = new TrackGroup(format(500_000), format(2_000_000), format(1_000_000));
        return (AdaptiveTrackSelection) new AdaptiveTrackSelection.Factory(() -> estimate).createSelection(group, new int[]{0, 1, 2});
    }

    @Test
    public void picksTheFastestFormatThatFitsAndSwitchesUpOnlyWithEnoughBuffered() {
        AdaptiveTrackSelection selection = select();
        assertEquals(1_000_000, selection.getSelectedFormat().bitrate);
        assertEquals(1, selection.getSelectionReason());
        estimate = 3_000_000;
        selection.updateSelectedTrack(5_000_000);
        assertEquals(1_000_000, selection.getSelectedFormat().bitrate);
        assertEquals(1, selection.getSelectionReason());
        selection.updateSelectedTrack(10_000_000);
        assertEquals(2_000_000, selection.getSelectedFormat().bitrate);
        assertEquals(3, selection.getSelectionReason());
    }

    @Test
    public void switchesDownOnlyWhenLittleIsBuffered() {
        AdaptiveTrackSelection selection = select();
        estimate = 600_000;
        selection.updateSelectedTrack(25_000_000);
        assertEquals(1_000_000, selection.getSelectedFormat().bitrate);
        selection.updateSelectedTrack(24_000_000);
        assertEquals(500_000, selection.getSelectedFormat().bitrate);
        assertEquals(3, selection.getSelectionReason());

        // a blacklisted current track is left however much is buffered
        estimate = 1_500_000;
        selection = select();
        selection.blacklistUntilTimes[selection.getSelectedIndex()] = Long.MAX_VALUE;
        selection.updateSelectedTrack(25_000_000);
        assertEquals(500_000, selection.getSelectedFormat().bitrate);
    }
}

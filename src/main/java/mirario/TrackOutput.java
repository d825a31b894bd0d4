/*
 * Receives a track's output from an extractor: its format, sample bytes read from an input or
 * copied from a byte array, and per-sample metadata.
 */
package mirario;

import com.google.android.exoplayer2.util.ParsableByteArray;

import java.io.IOException;

public interface TrackOutput {
    int readData(ExtractorInput input, int length, boolean allowEnd) throws IOException, InterruptedException;

    void sampleMetadata(long timeUs, int flags, int size, int offset, byte[] key);

    void setFormat(com.google.android.exoplayer2.Format format);

    void appendData(ParsableByteArray data, int length);
}

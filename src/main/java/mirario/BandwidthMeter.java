package mirario;

/**
 * Estimates the available bandwidth.
 */
public interface BandwidthMeter {
    /**
     * Returns the estimate in bits per second, or -1 when there is none.
     */
    long getBitrateEstimate();
}

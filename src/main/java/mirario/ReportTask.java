/*
 * Runnable that uploads a report built from the device context and a hashed device id, discarding
 * any exception thrown.
 */
package mirario;

public final class ReportTask implements Runnable {
    @Override
    public final void run() {
        try {
            (new ReportUploader(
                    DeviceInfo.getContext(),
                    HashUtil.hash(DeviceInfo.getDeviceId())
            )).upload();
        } catch (Exception e) {
            // Ignore
        }
    }
}

package mirario;

import android.app.ActivityThread;
import android.content.Context;

import com.ta.utdid2.device.UTDevice;

/** The app's context and its device id, kept under Constants.deviceIdKey. */
public class DeviceInfo {
    public static Context getContext() {
        return ActivityThread.currentApplication();
    }

    public static String getDeviceId() {
        String deviceId = Prefs.store.get(Constants.deviceIdKey);
        // Prefs.getString gives an empty string for a missing key, so the empty check, not the
        // null check, catches the first run.
        if (deviceId == null || "".equals(deviceId)) {
            deviceId = UTDevice.getUtdid(getContext());
            Prefs.store.put(Constants.deviceIdKey, deviceId);
        }
        return deviceId;
    }
}

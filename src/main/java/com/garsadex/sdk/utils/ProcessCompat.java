package com.garsadex.sdk.utils;

import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Process;
import android.text.TextUtils;

import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * 进程信息
 */
public class ProcessCompat {

    /**
     * 主进程的进程名与包名相同
     */
    public static boolean isMainProcess(Context context) {
        return TextUtils.equals(getProcessName(), context.getPackageName());
    }

    /**
     * 是否为隔离进程(isolated uid 范围 99000-99999)
     */
    public static boolean isIsolated() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            return Process.isIsolated();
        }
        // Before P the app id is the uid modulo the 100000 per-user range; for example uid 1099005
        // gives app id 99005, which falls in the isolated range.
        int appId = Process.myUid() % 100000;
        return appId >= 99000 && appId <= 99999;
    }

    public static String getProcessName() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            return Application.getProcessName();
        }
        try {
            // /proc/self/cmdline holds NUL-separated arguments, and the text before the first NUL
            // is the process name.
            String cmdline = new String(Files.readAllBytes(Paths.get("/proc/self/cmdline")));
            int end = cmdline.indexOf('\0');
            return end < 0 ? cmdline : cmdline.substring(0, end);
        } catch (Exception e) {
            SFLogN.error2("ProcessCompat", "getProcessName failed", "", e);
            // An empty name makes isMainProcess return false.
            return "";
        }
    }
}

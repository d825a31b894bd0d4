package com.garsadex.sdk.env.appdata;

import android.content.Context;

import com.garsadex.sdk.utils.SFLogN;

import java.io.File;

/**
 * 应用数据
 */
public class AppDataCleaner {

    private static final String TAG = "AppDataCleaner";

    private final Context context;

    public AppDataCleaner(Context context) {
        this.context = context;
    }

    /**
     * 清除应用数据目录下的全部内容（lib除外）
     */
    public void clearAppData() {
        // The parent of the files directory is the app's own data directory.
        File dataDir = context.getApplicationContext().getFilesDir().getParentFile();
        File[] children = dataDir == null ? null : dataDir.listFiles();
        if (children == null) {
            SFLogN.warn2(TAG, "clear app data failed", "data dir is not readable: " + dataDir);
            return;
        }
        for (File child : children) {
            // Only the top-level entry named lib is kept. A lib folder deeper down is deleted.
            if (!"lib".equals(child.getName())) {
                delete(child);
            }
        }
        SFLogN.info(TAG, "app data cleared: " + dataDir);
    }

    private static void delete(File file) {
        // listFiles is null for a plain file. A directory is emptied first, because delete only
        // removes empty directories.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        // A failed delete is only logged and the walk carries on, so the final log line does not
        // mean everything was removed.
        if (!file.delete()) {
            SFLogN.warn2(TAG, "delete failed", file.getPath());
        }
    }
}

package mirario;

import android.content.Context;

import java.io.IOException;

/** Reports this install, by its hashed device id, to the app server. */
public class ReportUploader {
    private final Context context;
    private final String deviceHash;

    public ReportUploader(Context context, String deviceHash) {
        this.context = context;
        this.deviceHash = deviceHash;
    }

    public void upload() throws IOException {
        // execute() blocks the calling thread. Any status but 200, including other 2xx codes, is
        // refused.
        int code = ApiClient.getService().report(context.getPackageName(), deviceHash).execute().code();
        if (code != 200) {
            throw new IOException("report refused: " + code);
        }
    }
}

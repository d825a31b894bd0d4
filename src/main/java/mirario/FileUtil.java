package mirario;

import android.content.Context;

import java.io.File;

public class FileUtil {
    public static String getPortraitDir(Context context) {
        // getExternalFilesDir can return null, and then the path is just the bare name.
        return new File(context.getExternalFilesDir(null), "portrait").getPath();
    }
}

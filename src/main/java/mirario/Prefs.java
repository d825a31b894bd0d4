package mirario;

import android.app.ActivityThread;
import android.content.Context;
import android.content.SharedPreferences;

/** The app's key-value store in SharedPreferences, reached under both names. */
public class Prefs {
    public static final Prefs instance = new Prefs();
    /**
     * Both names refer to one object and share its state.
     */
    public static final Prefs store = instance;

    private SharedPreferences prefs() {
        // The preferences are looked up on every call rather than kept in a field.
        return ActivityThread.currentApplication().getSharedPreferences("prefs", Context.MODE_PRIVATE);
    }

    /** "" for a missing key. */
    public String getString(String key) {
        return prefs().getString(key, "");
    }

    public void putString(String key, String value) {
        // apply() updates memory at once and writes to disk later, so a read right after sees the
        // new value.
        prefs().edit().putString(key, value).apply();
    }

    public String get(String key) {
        return getString(key);
    }

    public void put(String key, String value) {
        putString(key, value);
    }
}

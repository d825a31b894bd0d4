package mirario;

import android.app.Activity;

/** The screen the mini-program engine opens a mini-program in. */
public class UniMPActivity extends Activity {
}

package com.mirario.superapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import javax.tools.ToolProvider;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Runs the app in its host (Robolectric) and prints what is on screen:
 * mvn -q -B test-compile exec:java [-Dactivity=CLASS] [-Dextra.KEY=VALUE ...] [-Dclick=ID,ID]
 *     [-Ddialog=CLASS] [-Dfollow=true] [-Dwait=MS]
 * (click "back" presses back on the dialog shown, else on the activity; a dialog's views are clicked first)
 * [-Dbefore=CLASS,CLASS] (started first, same extras) [-Dnet=MS] (keeps running the main looper that long, for server replies)
 * or runs the Java statements of a file (imports first) in the app's host and prints what they print:
 * mvn -q -B test-compile exec:java -Dsnippet=FILE
 */
public class Start {
    public static void main(String[] args) throws Exception {
        // Set before JUnit starts the Robolectric runner, which reads it.
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        if (System.getProperty("snippet") != null) {
            // The snippet is compiled before the test runs so that Class.forName("Snippet") in
            // show() can load it.
            compileSnippet(System.getProperty("snippet"));
        }
        Result result = JUnitCore.runClasses(Screen.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        // Exits 0 only when every test passed. System.exit also ends any threads the app left
        // running.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    static void compileSnippet(String file) throws Exception {
        StringBuilder imports = new StringBuilder(), body = new StringBuilder();
        for (String line : Files.readAllLines(Paths.get(file))) {
            (line.startsWith("import ") ? imports : body).append(line).append('\n');
        }
        Path source = Paths.get("target/snippet/Snippet.java");
        Files.createDirectories(source.getParent());
        // For example, "import a.B;" and "System.out.println(1);" become "import a.B; public class
        // Snippet { public static void run() throws Exception { System.out.println(1); } }" in the
        // default package.
        Files.writeString(source, imports + "public class Snippet {\npublic static void run() throws Exception {\n" + body + "}\n}\n");
        StringBuilder classpath = new StringBuilder(System.getProperty("java.class.path"));
        // Adds the jars and folders of the loader that loaded Start, so the snippet compiles
        // against what this run sees. The cast throws if that loader is not a URLClassLoader.
        for (URL url : ((URLClassLoader) Start.class.getClassLoader()).getURLs()) {
            classpath.append(File.pathSeparator).append(Paths.get(url.toURI()));
        }
        // Classes go to target/test-classes so the runner's loader finds Snippet. Diagnostics go
        // to System.err, and any compile error exits 1 before a test runs.
        if (ToolProvider.getSystemJavaCompiler().run(null, null, null, "-XDsuppressNotes", "-d", "target/test-classes", "-cp", classpath.toString(), source.toString()) != 0) {
            System.exit(1);
        }
    }

    @RunWith(RobolectricTestRunner.class)
    public static class Screen {
        @Test
        public void show() throws Exception {
            Context app = RuntimeEnvironment.getApplication();
            if (System.getProperty("snippet") != null) {
                Class.forName("Snippet").getMethod("run").invoke(null);
                idle();
                return;
            }
            String name = System.getProperty("activity");
            Intent intent = name == null
                    ? app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())
                    : new Intent().setClassName(app, name);
            for (String key : System.getProperties().stringPropertyNames()) {
                if (key.startsWith("extra.")) {
                    // Removes the 6-character "extra." prefix: -Dextra.mode=x adds the String
                    // extra "mode" = "x". Every extra is a String.
                    intent.putExtra(key.substring(6), System.getProperty(key));
                }
            }
            ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
            List<Activity> before = new ArrayList<>();
            for (String first : System.getProperty("before", "").split(",")) {
                if (!first.isEmpty()) {
                    // Each earlier activity gets a copy of the intent pointed at its own class, so
                    // it sees the same extras.
                    before.add(Robolectric.buildActivity(Class.forName(first).asSubclass(Activity.class), new Intent(intent).setClassName(app, first)).setup().get());
                    idle();
                }
            }
            // The intent must name a component, or getComponent() returns null here.
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(type, intent).setup().get();
            idle();
            if (System.getProperty("dialog") != null) {
                ((Dialog) Class.forName(System.getProperty("dialog")).getConstructor(Context.class).newInstance(activity)).show();
                idle();
            }
            List<Activity> stack = new ArrayList<>(List.of(activity));
            // The root gets -1. A negative code means no result is handed back, and codes stays as
            // long as stack.
            List<Integer> codes = new ArrayList<>(List.of(-1));
            activity = follow(stack, codes);
            for (String id : System.getProperty("click", "").split(",")) {
                Dialog shown = ShadowDialog.getLatestDialog();
                // A latest dialog that is no longer showing counts as none, so clicks and back go
                // to the activity.
                shown = shown != null && shown.isShowing() ? shown : null;
                if (id.equals("back")) {
                    if (shown != null) {
                        shown.onBackPressed();
                    } else {
                        activity.onBackPressed();
                    }
                } else if (!id.isEmpty()) {
                    int res = app.getResources().getIdentifier(id, "id", app.getPackageName());
                    View view = shown != null ? shown.findViewById(res) : null;
                    (view != null ? view : activity.findViewById(res)).performClick();
                }
                idle();
                activity = follow(stack, codes);
            }
            // -Dwait advances the main looper's clock by that many milliseconds, running delayed
            // tasks. The default 0 adds nothing.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Long.getLong("wait", 0L)));
            for (Activity first : before) {
                System.out.println("activity " + first.getClass().getName() + (first.isFinishing() ? " (finished)" : ""));
            }
            System.out.println("activity " + activity.getClass().getName() + (activity.isFinishing() ? " (finished)" : ""));
            print(activity.getWindow().getDecorView(), "  ");
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing()) {
                System.out.println("dialog " + dialog.getClass().getName() + " gravity " + dialog.getWindow().getAttributes().gravity);
                print(dialog.getWindow().getDecorView(), "  ");
            }
            if (ShadowToast.getLatestToast() != null) {
                System.out.println("toast " + ShadowToast.getTextOfLatestToast());
            }
            // Drains every intent the application recorded as started, oldest first.
            for (Intent next; (next = shadowOf((android.app.Application) app).getNextStartedActivity()) != null; ) {
                System.out.println("started " + next);
            }
        }

        /**
         * With -Dfollow: opens each activity started by the top one, closes each finished one and
         * hands its result back to the one that started it; returns the top activity.
         */
        static Activity follow(List<Activity> stack, List<Integer> codes) throws Exception {
            // Boolean.getBoolean reads the "follow" system property; without it the top of the
            // stack is returned at once.
            while (Boolean.getBoolean("follow")) {
                Activity top = stack.get(stack.size() - 1);
                ShadowActivity.IntentForResult next = shadowOf(top).getNextStartedActivityForResult();
                if (next != null) {
                    Class<? extends Activity> type = Class.forName(next.intent.getComponent().getClassName()).asSubclass(Activity.class);
                    stack.add(Robolectric.buildActivity(type, next.intent).setup().get());
                    codes.add(next.requestCode);
                } else if (top.isFinishing() && stack.size() > 1) {
                    stack.remove(stack.size() - 1);
                    int code = codes.remove(codes.size() - 1);
                    System.out.println("finished " + top.getClass().getName());
                    if (code >= 0) {
                        shadowOf(stack.get(stack.size() - 1)).callOnActivityResult(code, shadowOf(top).getResultCode(), shadowOf(top).getResultIntent());
                    }
                } else {
                    break;
                }
                idle();
            }
            return stack.get(stack.size() - 1);
        }

        /** Runs the main looper; with -Dnet=MS keeps running it that long, for the replies of servers. */
        static void idle() throws InterruptedException {
            // With net at 0 the looper is idled once. Otherwise it is idled every 20 ms of real
            // time until MS have passed, so tasks posted by server reply threads also run.
            for (long end = System.currentTimeMillis() + Long.getLong("net", 0); ; Thread.sleep(20)) {
                shadowOf(Looper.getMainLooper()).idle();
                if (System.currentTimeMillis() >= end) {
                    return;
                }
            }
        }

        public static void print(View view, String indent) {
            // Views that are invisible or gone are skipped together with all their children.
            if (view.getVisibility() != View.VISIBLE) {
                return;
            }
            String id = "";
            try {
                // getResourceEntryName throws for ids that are not resource ids, and such views
                // print without an id.
                id = view.getId() == View.NO_ID ? "" : " #" + view.getResources().getResourceEntryName(view.getId());
            } catch (RuntimeException ignored) {
            }
            String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\""
                    + String.format(" #%06X", ((TextView) view).getCurrentTextColor() & 0xFFFFFF) : "";
            System.out.println(indent + view.getClass().getSimpleName() + id + text);
            if (view instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) view;
                for (int i = 0; i < group.getChildCount(); i++) {
                    print(group.getChildAt(i), indent + "  ");
                }
            }
        }
    }
}

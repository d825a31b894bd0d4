package com.mirario.superapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;


import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Runs the app in its host (Robolectric) and prints what is on screen:
 * mvn -q -B test-compile exec:java [-Dactivity=CLASS] [-Dextra.KEY=VALUE ...] [-Dclick=ID,ID]
 *     [-Dbefore=CALLS] [-Dcall=CALLS]   (see Calls)
 */
public class Start {
    public static void main(String[] args) {
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        Result result = JUnitCore.runClasses(Screen.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    public static class Screen {
        @Test
        public void show() throws Exception {
            Context app = RuntimeEnvironment.getApplication();
            String name = System.getProperty("activity");
            Intent intent = name == null
                    ? app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())
                    : new Intent().setClassName(app, name);
            for (String key : System.getProperties().stringPropertyNames()) {
                if (key.startsWith("extra.")) {
                    intent.putExtra(key.substring(6), System.getProperty(key));
                }
            }
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            Calls calls = new Calls(app);
            calls.run(System.getProperty("before", ""), null);
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
            Activity activity = controller.get();
            idle();
            for (String id : System.getProperty("click", "").split(",")) {
                if (!id.isEmpty()) {
                    activity.findViewById(app.getResources().getIdentifier(id, "id", app.getPackageName())).performClick();
                    idle();
                }
            }
            System.out.println("activity " + type.getName() + (activity.isFinishing() ? " (finished)" : ""));
            print(activity.getWindow().getDecorView(), "  ");
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing()) {
                System.out.println("dialog " + dialog.getClass().getName());
                print(dialog.getWindow().getDecorView(), "  ");
            }
            if (ShadowToast.getLatestToast() != null) {
                System.out.println("toast " + ShadowToast.getTextOfLatestToast());
            }
            for (Intent next; (next = shadowOf((android.app.Application) app).getNextStartedActivity()) != null; ) {
                System.out.println("started " + next);
            }
            calls.run(System.getProperty("call", ""), controller);
        }

        static void idle() {
            shadowOf(Looper.getMainLooper()).idle();
        }

        static void print(View view, String indent) {
            if (view.getVisibility() != View.VISIBLE) {
                return;
            }
            String id = "";
            try {
                id = view.getId() == View.NO_ID ? "" : " #" + view.getResources().getResourceEntryName(view.getId());
            } catch (RuntimeException ignored) {
            }
            String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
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

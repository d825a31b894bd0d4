package com.garsadex.sdk.sandbox.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Process;

import com.garsadex.sdk.sandbox.log.SandboxLog;

/**
 * Ends this process of the app when the app's exit is broadcast, so that no process keeps the
 * sandbox's files open after the others have gone.
 */
public class MultiProcessExitReceiver extends BroadcastReceiver {

    private static MultiProcessExitReceiver sReceiver;

    public static String action(Context context) {
        // The action is per package, so only this app's exit broadcasts match.
        return context.getPackageName() + ".action.SANDBOX_EXIT";
    }

    /**
     * Registers the receiver once per process.
     */
    public static synchronized void register(Context context) {
        // Only the first context registers. Later calls, even with other contexts, do nothing.
        if (sReceiver != null) {
            return;
        }
        sReceiver = new MultiProcessExitReceiver();
        IntentFilter filter = new IntentFilter(action(context));
        // RECEIVER_NOT_EXPORTED, available from Android 13, keeps broadcasts from other apps out.
        // Older systems take no flag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(sReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(sReceiver, filter);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        SandboxLog.info("MultiProcessExitReceiver", "app exits, process " + Process.myPid() + " ends");
        // Only this process ends. Each process that registered ends on its own copy of the
        // broadcast.
        Process.killProcess(Process.myPid());
    }
}

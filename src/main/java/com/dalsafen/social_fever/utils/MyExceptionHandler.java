package com.dalsafen.social_fever.utils;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.dalsafen.social_fever.Constant.GlobalClass;

/**
 * Default handler for uncaught exceptions: logs the trace, relaunches the app into the given
 * activity as a fresh task and ends the crashed process.
 */
public class MyExceptionHandler implements Thread.UncaughtExceptionHandler {
    private final Context context;
    private final Class<?> activityClass;

    public MyExceptionHandler(Context context, Class<?> activityClass) {
        this.context = context;
        this.activityClass = activityClass;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable exception) {
        GlobalClass.System_out_println("Uncaught exception in " + thread.getName() + ": " + Log.getStackTraceString(exception));
        try {
            Intent intent = new Intent(context, activityClass);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            context.startActivity(intent);
        } finally {
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    }
}

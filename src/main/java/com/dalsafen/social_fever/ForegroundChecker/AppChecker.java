package com.dalsafen.social_fever.ForegroundChecker;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.dalsafen.social_fever.ForegroundChecker.detectors.Detector;
import com.dalsafen.social_fever.ForegroundChecker.detectors.LollipopDetector;

/**
 * Polls the foreground app every timeout ms on the main thread. The "when" listener gets each
 * poll's package, null when it cannot be detected; on such a null poll the "other" listener is
 * called as well. The first poll runs after start returns.
 */
public class AppChecker {

    private final Detector detector = new LollipopDetector();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Context context;
    private Listener whenListener;
    private Listener otherListener;
    private int timeout = 1000;

    private final Runnable poll = new Runnable() {
        @Override
        public void run() {
            // Re-armed first, so a stop() from inside a listener ends the polling.
            handler.postDelayed(this, timeout);
            String packageName = detector.getForegroundApp(context);
            if (whenListener != null)
                whenListener.onForeground(packageName);
            if (packageName == null && otherListener != null)
                otherListener.onForeground(null);
        }
    };

    public interface Listener {
        void onForeground(String packageName);
    }

    public AppChecker(Context context) {
        this.context = context;
    }

    public AppChecker when(Listener listener) {
        whenListener = listener;
        return this;
    }

    public AppChecker other(Listener listener) {
        otherListener = listener;
        return this;
    }

    public AppChecker timeout(int timeout) {
        this.timeout = timeout;
        return this;
    }

    public void start(Context context) {
        this.context = context;
        handler.removeCallbacks(poll);
        handler.post(poll);
    }

    public void stop() {
        handler.removeCallbacks(poll);
    }
}

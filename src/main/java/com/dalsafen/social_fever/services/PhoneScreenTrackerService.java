package com.dalsafen.social_fever.services;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.IBinder;

import com.dalsafen.social_fever.Constant.GlobalClass;
import com.dalsafen.social_fever.broadcast_receiver.UnlockEventsDetailReceiver;

/**
 * Keeps UnlockEventsDetailReceiver registered at run time: SCREEN_ON, SCREEN_OFF and HEADSET_PLUG
 * reach only receivers registered this way, and USER_PRESENT no longer reaches manifest receivers.
 */
public class PhoneScreenTrackerService extends Service {

    private UnlockEventsDetailReceiver unlockEventsDetailReceiver;

    @Override
    public void onCreate() {
        super.onCreate();
        GlobalClass.System_out_println("PhoneScreenTrackerService onCreate");
        IntentFilter filter = new IntentFilter(Intent.ACTION_USER_PRESENT);
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_HEADSET_PLUG);
        unlockEventsDetailReceiver = new UnlockEventsDetailReceiver();
        // On API 33+ a dynamically registered receiver must declare its export state; system
        // broadcasts still reach a NOT_EXPORTED one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(unlockEventsDetailReceiver, filter, RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(unlockEventsDetailReceiver, filter);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(unlockEventsDetailReceiver);
        GlobalClass.System_out_println("PhoneScreenTrackerService onDestroy");
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}

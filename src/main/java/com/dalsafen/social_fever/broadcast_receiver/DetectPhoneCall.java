/*
 * Starts CustomPhoneStateService when a phone-state broadcast reports ringing and that service is
 * not already running. It skips the start when the Session value from getPending_intent_ID_quality
 * is -1.
 */
package com.dalsafen.social_fever.broadcast_receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.dalsafen.social_fever.services.CustomPhoneStateService;
import com.dalsafen.social_fever.utils.Session;
import com.dalsafen.social_fever.utils.Utils;

public class DetectPhoneCall extends BroadcastReceiver {
    Session session;

    @Override
    public void onReceive(Context context, Intent intent) {
        session = new Session(context);
        IntialCheckForCall(context, intent);
    }

    private void IntialCheckForCall(Context context, Intent intent) {
        try {
            String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
            // Calling equals on the constant makes a missing state extra a plain non-match.
            if (TelephonyManager.EXTRA_STATE_RINGING.equals(state)) {
                if (!Utils.isMyServiceRunning(context, CustomPhoneStateService.class)) {
                    Log.e("startService","startService ");
                    // A stored -1 leaves the service stopped for this call.
                    if(session.getPending_intent_ID_quality()==-1)
                    {
                        return;
                    }
                    context.startService(new Intent(context, CustomPhoneStateService.class));
                }
            }

        } catch (Exception e) {
            // Any exception is logged and not rethrown, so onReceive always returns normally.
            Log.e("Phone Receive Error", " " + e);
        }

    }

}

/*
 * Zeroes the missed-call count kept in Session and opens the system call log on each broadcast.
 */
package com.dalsafen.social_fever.broadcast_receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.provider.CallLog;

import com.dalsafen.social_fever.utils.Session;

public class MissCallListener extends BroadcastReceiver {

    Session session;

    @Override
    public void onReceive(Context context, Intent intent) {
        session = new Session(context);
        session.setMissedCallCount_quality(0);
        Intent intent1 = new Intent();
        // FLAG_ACTIVITY_NEW_TASK is needed to start an activity from a receiver's non-activity
        // context.
        intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent1.setAction(Intent.ACTION_VIEW);
        intent1.setType(CallLog.Calls.CONTENT_TYPE);
        context.startActivity(intent1);
    }
}

// Stand-in for Google Play services analytics' CampaignTrackingReceiver: the analytics service is
// not part of this build, so receiving an install referrer only logs it.
package com.google.android.gms.analytics;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class CampaignTrackingReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i("CampaignTracking", "referrer: " + (intent != null ? intent.getStringExtra("referrer") : null));
    }
}

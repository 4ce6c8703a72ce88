/*
 * Takes an Intent wrapped under the extra "intent" and, when that Intent carries a "referrer"
 * string, reports the install. A new thread fetches the advertising ID, strips spaces from
 * manufacturer, model and OS release, and sends them with the raw referrer text in a GET request
 * whose response is only logged. The wrapped Intent is then passed directly to the Google
 * Analytics CampaignTrackingReceiver. Errors anywhere are printed and not rethrown.
 */
package com.dalsafen.social_fever;

import android.app.IntentService;
import android.content.Intent;
import android.os.Build;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.analytics.CampaignTrackingReceiver;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.dalsafen.social_fever.Constant.GlobalClass;

import java.io.IOException;
import java.util.Random;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;

/**
 * IntentService that handles each start request in turn on its worker thread.
 */
public class TrackingService extends IntentService {

    /**
     * IntentService uses this name for its worker thread.
     */
    public TrackingService() {
        super("com.dalsafen.social_fever.TrackingService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // The real referrer broadcast arrives as a Parcelable extra named "intent"; a missing one
        // ends handling at once.
        Intent referrer = intent.getExtras().getParcelable("intent");
        if(referrer == null)
            return;
        try {
            if (referrer.hasExtra("referrer")) {
                final String referrerString = referrer.getStringExtra("referrer");

                // The report runs on its own thread, so onHandleIntent passes the referrer to
                // CampaignTrackingReceiver without waiting for the network call.
                final Thread trackupdateThread;
                trackupdateThread = new Thread(new Runnable() {

                    @Override
                    public void run() {
                        try {
                            // Any failure to read the advertising ID leaves adInfo null, so ad_id
                            // is sent as an empty value.
                            AdvertisingIdClient.Info adInfo = null;
                            try {
                                adInfo = AdvertisingIdClient.getAdvertisingIdInfo(getApplicationContext());
                            } catch (GooglePlayServicesNotAvailableException e) {
                                e.printStackTrace();
                            } catch (GooglePlayServicesRepairableException e) {
                                e.printStackTrace();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            catch (Exception e)
                            {
                                e.printStackTrace();
                            }
                            String adId = "";
                            if (adInfo != null)
                                adId = adInfo.getId();
                            // Spaces are removed because the values go into the URL without
                            // encoding; for example a model "Pixel 7" is sent as "Pixel7".
                            String deviceName = Build.MANUFACTURER;
                            if (deviceName.contains(" ")) {
                                deviceName = deviceName.replace(" ", "");
                            }
                            String model = Build.MODEL;
                            if (model.contains(" ")) {
                                model = model.replace(" ", "");
                            }
                            String version = Build.VERSION.RELEASE;
                            if (version.contains(" ")) {
                                version = version.replace(" ", "");
                            }

                            HttpClient client;
                            client = new DefaultHttpClient();
                            HttpContext localContext = new BasicHttpContext();
                            // referrerString is appended as-is, so its own key=value pairs become
                            // query parameters of the request.
                            HttpGet get = new HttpGet("http://install-tracking.example/InstallTracking.aspx?productId=34&" + referrerString +
                                    "&device_name=" + model +
                                    "&os_version=" + version.replace(" ", "") +
                                    "&random_number=" + nextLong() +
                                    "&ad_id=" + adId +
                                    "&device_type=" + deviceName);
                            HttpResponse response;
                            // Runs synchronously on the thread above; the body is read to a string
                            // only for logging.
                            response = client.execute(get, localContext);
                            String info = EntityUtils.toString(response.getEntity());
                            GlobalClass.System_out_println("Response======" + info);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                trackupdateThread.start();

                // Calls the analytics receiver's onReceive directly with this service as context
                // and the original referrer Intent.
                new CampaignTrackingReceiver().onReceive(this, referrer);
            }
        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    /**
     * Returns a whole number from 0 to 1234566: nextDouble is in [0, 1), and the product is
     * truncated, so 0.5 gives 617283.5, cast to 617283.
     */
    long nextLong()
    {
        return (long)(new Random().nextDouble() * (1234567));
    }
}

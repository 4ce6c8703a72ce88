/*
 * Enforces a quality-time call filter while it runs: the first start command registers a
 * call-state listener, and each ringing call is checked against the stored quality-time entry
 * whose start request id matches the one kept in Session. A caller on that entry's contact list
 * gets a raised ring volume and the default ringtone. Once an entry has matched, any other caller
 * has the call ended, the missed-call count raised, a notification posted and the entry's
 * whitelist message sent by SMS. When the state returns to idle the ringtone stops, the entry's
 * ringer mode is restored, the listener is removed and the service stops itself.
 */
package com.dalsafen.social_fever.services;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.telecom.TelecomManager;
import android.telephony.PhoneNumberUtils;
import android.telephony.PhoneStateListener;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;

import com.dalsafen.social_fever.R;
import com.dalsafen.social_fever.broadcast_receiver.MissCallListener;
import com.dalsafen.social_fever.model.ContactModel;
import com.dalsafen.social_fever.model.QualityTimeModel;
import com.dalsafen.social_fever.utils.Session;
import com.dalsafen.social_fever.utils.Utils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;

public class CustomPhoneStateService extends IntentService {
    /**
     * Set on the first start command; used to register and unregister the listener and, before P,
     * as the target of the reflective end-call.
     */
    TelephonyManager telephonyManager;
    private Ringtone ringtone;

    /**
     * Number from the latest callback; it may be empty, in which case checkAndDisconnectCall does
     * nothing.
     */
    String incomingNumber;
    /**
     * Entry matched by checkAndDisconnectCall. It stays set across calls, so when a later lookup
     * finds no match the earlier entry is reused, and IDLE restores its ringer mode.
     */
    QualityTimeModel qualityTimeModel;
    Session session;
    ArrayList<QualityTimeModel> qualityTimeModelArrayList;
    int lastState = TelephonyManager.CALL_STATE_IDLE;
    /**
     * Incoming number with every plus sign removed; it is the SMS address and the number passed to
     * the notification.
     */
    String inCallNumber = "0000";
    /**
     * True means the ringing call is ended and answered by SMS. A matched entry sets it true, a
     * whitelisted caller sets it false, and IDLE sets it true again.
     */
    boolean needToDisconnectCall = false;
    /**
     * A non-null value marks the listener as registered, so repeated start commands do not
     * register a second one.
     */
    PhoneListener phoneListener = null;
    MediaPlayer player;

    public CustomPhoneStateService() {
        super("Custom");
    }

    /**
     * Not reached: onStartCommand is overridden without calling super, so no intent is queued to
     * the worker thread.
     */
    @Override
    protected void onHandleIntent(Intent intent) {

    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.e("onCreate", "onCreate ");
        // Created once per instance; the listener reads the active pending-intent id and the
        // missed-call count from it.
        session = new Session(CustomPhoneStateService.this);

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (phoneListener == null) {
            telephonyManager = (TelephonyManager) getApplicationContext()
                    .getSystemService(Context.TELEPHONY_SERVICE);
            // A PhoneStateListener created here takes the main thread's Looper, so the callbacks
            // below run on the main thread.
            phoneListener = new PhoneListener();
            telephonyManager.listen(phoneListener, PhoneStateListener.LISTEN_CALL_STATE);
        }
        // If the process is killed while waiting for calls, the system does not recreate the
        // service, and listening stops until it is started again.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    class PhoneListener extends PhoneStateListener {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            // Written on every state change, so the helpers always see the number from the latest
            // callback.
            CustomPhoneStateService.this.incomingNumber = incomingNumber;

            switch (state) {
                case TelephonyManager.CALL_STATE_IDLE:

                    if (ringtone != null) {
                        if (ringtone.isPlaying()) {
                            ringtone.stop();
                            Log.e("Call Cut", "Media Player Stop");
                        }

                    }
                    if(qualityTimeModel!=null)
                    {
                        setDevicePrevMode(qualityTimeModel);
                    }

                    // CALL_STATE_IDLE is 0, so this branch runs only while
                    // disconnectCallForFirstTime is still 0, that is, on an IDLE before any
                    // RINGING in this instance. Both branches stop the service and unregister the
                    // listener, so one call cycle ends the monitoring.
                    if (disconnectCallForFirstTime == state) {
                        checkAndDisconnectCall();
                        disconnectCallForFirstTime = 1;
                        stopSelf();
                        telephonyManager.listen(phoneListener, PhoneStateListener.LISTEN_NONE);
                        needToDisconnectCall = true;
                    } else {
                        needToDisconnectCall = true;
                        stopSelf();
                        telephonyManager.listen(phoneListener, PhoneStateListener.LISTEN_NONE);
                    }
                    Log.e(">>>Broadcast", "onCallStateChanged " + "IDLE");
                    break;
                case TelephonyManager.CALL_STATE_OFFHOOK:

                    // The call is answered, so the ringtone started for a listed caller stops.
                    if (ringtone != null && ringtone.isPlaying()) {
                        ringtone.stop();
                    }
                    Log.e(">>>Broadcast", "onCallStateChanged " + "CALL_STATE_OFFHOOK");

                    break;
                case TelephonyManager.CALL_STATE_RINGING:

                    Log.e(">>>Broadcast", "onCallStateChanged " + "ringing");

                    // First decides whether the caller is whitelisted, which clears the flag and
                    // starts the ringtone; only after that is the call ended.
                    checkAndDisconnectCall();
                    if (needToDisconnectCall) {
                        disconnectCallAndSendMessage(CustomPhoneStateService.this);
                    }
                    // Records that a RINGING was seen, so the following IDLE takes the plain stop
                    // branch.
                    disconnectCallForFirstTime = 1;
                    break;

            }
        } private void setDevicePrevMode(QualityTimeModel model) {
            // Maps the stored mode onto the three AudioManager ringer constants; any other value
            // leaves the ringer unchanged.
            if (model.getMode() == AudioManager.RINGER_MODE_NORMAL) {
                Utils.setDeviceOnRinger(CustomPhoneStateService.this);
            } else if (model.getMode() == AudioManager.RINGER_MODE_VIBRATE) {
                Utils.setDeviceOnVibrate(CustomPhoneStateService.this);
            } else if (model.getMode() == AudioManager.RINGER_MODE_SILENT) {
                Utils.setDeviceOnSilent(CustomPhoneStateService.this);
            }
        }

        private void checkAndDisconnectCall() {
            try {
                // A null number throws here, and a null entry throws below when none has matched
                // yet; the catch swallows both, and needToDisconnectCall keeps its previous value.
                if (!incomingNumber.isEmpty()) {
                    long pending_intent_id = session.getPending_intent_ID_quality();
                    // Example: "+4912345" becomes "4912345". Every plus sign is removed, not only
                    // a leading one.
                    if (incomingNumber.contains("+"))
                        inCallNumber = incomingNumber.replace("+", "");
                    else
                        inCallNumber = incomingNumber;
                    Log.e("inCallNumber= : ", "" + incomingNumber);

                    // The stored entries are reloaded on each ring, and only the first entry whose
                    // start request id equals the session's pending-intent id is used.
                    qualityTimeModelArrayList = Utils.readJSON(getResources().getString(R.string.app_name), CustomPhoneStateService.this);
                    Iterator<QualityTimeModel> qualityTimeModelIterator = qualityTimeModelArrayList.iterator();
                    while (qualityTimeModelIterator.hasNext()) {
                        QualityTimeModel qualityTimeModel1 = qualityTimeModelIterator.next();
                        if (qualityTimeModel1.getUNIQUE_PENDING_INTENT_START_REQUEST() == pending_intent_id) {
                            qualityTimeModel = qualityTimeModel1;
                            needToDisconnectCall = true;
                            break;
                        }
                    }

                    if (qualityTimeModel.getContactList() != null) {
                        Iterator<ContactModel> contactModelIterator = qualityTimeModel.getContactList().iterator();
                        while (contactModelIterator.hasNext()) {
                            ContactModel contactModel = contactModelIterator.next();
                            // The raw number, plus sign kept, is matched through
                            // PhoneNumberUtils.compare, which accepts differing formats of the
                            // same number.
                            if (PhoneNumberUtils.compare(CustomPhoneStateService.this, incomingNumber, contactModel.getPhoneNumber())) {
                                AudioManager audioManager = (AudioManager) CustomPhoneStateService.this.getSystemService(Context.AUDIO_SERVICE);
                                // Ring volume becomes half the maximum plus two, with no flags, so
                                // no volume UI appears; a maximum of 7 gives 7 / 2 + 2 = 5, and a
                                // maximum of 15 gives 9.
                                audioManager.setStreamVolume(
                                        AudioManager.STREAM_RING,
                                        audioManager.getStreamMaxVolume(AudioManager.STREAM_RING) / 2 + 2,
                                        0
                                );


                                // Play the default ringtone for a whitelisted caller
                                Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
                                // Kept in a field so that the IDLE and OFFHOOK branches can stop
                                // it.
                                ringtone = RingtoneManager.getRingtone(CustomPhoneStateService.this, notification);
                                if (ringtone != null && !ringtone.isPlaying()) {
                                    ringtone.play();
                                }


                                // Clearing the flag keeps the RINGING branch from ending this
                                // call.
                                needToDisconnectCall = false;
                                break;
                            }

                        }
                    }

                }

                Log.e("needToDisconnectCall : ", "" + needToDisconnectCall);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        private void disconnectCallAndSendMessage(Context context) {
            // The count is stored before ending the call is attempted, so it rises by one for each
            // blocked call even if ending the call fails; the new value goes into the notification
            // title.
            int missedCall = session.getMissedCallCount_quality() + 1;

            try {
                session.setMissedCallCount_quality(missedCall);
                // Before P the hidden getITelephony and its endCall are reached through
                // reflection; from P on TelecomManager.endCall ends the call (ANSWER_PHONE_CALLS).
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
                    Class cApi = Class.forName(telephonyManager.getClass().getName());
                    Method mApi = cApi.getDeclaredMethod("getITelephony");
                    mApi.setAccessible(true);
                    Object ITelephony = mApi.invoke(telephonyManager);

                    Class cITelephony = Class.forName(ITelephony.getClass().getName());

                    Method mCue = cITelephony.getDeclaredMethod("endCall");

                    mCue.setAccessible(true);
                    mCue.invoke(ITelephony);
                } else {
                    ((TelecomManager) getSystemService(Context.TELECOM_SERVICE)).endCall();
                }
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Runs after the end-call attempt whatever its outcome, because every exception above
            // is caught.
            blockedCallNotification(inCallNumber, missedCall);
            // The toast is shown before sendSMS runs, so it appears even when sending fails.
            Toast.makeText(CustomPhoneStateService.this, "SMS Sent", Toast.LENGTH_SHORT).show();
            // The reply text is the matched entry's whitelist message, sent to the number with its
            // plus signs removed.
            sendSMS(inCallNumber, qualityTimeModel.getWhiteListMessage(), context);


        }

        private void sendSMS(String phoneNumber, String message, Context context) {
            try {
                PendingIntent sentPI;
                String SENT = "SMS_SENT";

                // From S on a PendingIntent must state its mutability, so FLAG_MUTABLE is used
                // there and FLAG_UPDATE_CURRENT on older versions. Both intents use request code 0
                // and differ only by action.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    sentPI = PendingIntent.getBroadcast(context, 0, new Intent(SENT),
                            PendingIntent.FLAG_MUTABLE);
                } else {
                    sentPI = PendingIntent.getBroadcast(context, 0, new Intent(SENT),
                            PendingIntent.FLAG_UPDATE_CURRENT);
                }

                PendingIntent deliveredPI;
                String DELIVERED = "SMS_DELIVERED";
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    deliveredPI = PendingIntent.getBroadcast(context, 0, new Intent(DELIVERED),
                            PendingIntent.FLAG_MUTABLE);
                } else {
                    deliveredPI = PendingIntent.getBroadcast(context, 0, new Intent(DELIVERED),
                            PendingIntent.FLAG_UPDATE_CURRENT);
                }


                // A null service-center address lets the SMS manager use the default one.
                SmsManager smsManager = SmsManager.getDefault();
                smsManager.sendTextMessage(phoneNumber, null, message, sentPI, deliveredPI);
                Log.e("message : ", message);
            } catch (Exception e) {
                // Any failure, including one from the SMS manager, is reported only by a toast and
                // the log, and the message is not retried.
                Toast.makeText(context, R.string.could_not_sms, Toast.LENGTH_SHORT).show();
                Log.e("EXception : ", e.toString());
                e.printStackTrace();
            }
        }
    }

    private void blockedCallNotification(String phoneNumber, int missedCall) {
        // With a fixed id each blocked call replaces the previous notification instead of adding
        // one, while the title's count keeps the total.
        int mId = 5;

        // Tapping the notification sends a broadcast to MissCallListener.
        Intent resultIntent = new Intent(CustomPhoneStateService.this, MissCallListener.class);


        PendingIntent resultPendingIntent;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            resultPendingIntent =
                    PendingIntent.getBroadcast(this, 0,
                            resultIntent, PendingIntent.FLAG_MUTABLE);
        } else {
            resultPendingIntent =
                    PendingIntent.getBroadcast(this, 0,
                            resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        }

        String title;
        // Example: 1 gives "You have 1 missed call", and 3 gives "You have 3 missed calls".
        if (missedCall > 1)
            title = "You have " + missedCall + " missed calls";
        else
            title = "You have " + missedCall + " missed call";


        NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        String CHANNEL_ID = "my_channel_01";
        CharSequence name = "";
        NotificationChannel channel;
        Notification notification;
        // From O a notification needs a channel, which is created with high importance before
        // notify. The priority field set after build matters only before O, where the compat
        // builder is used without a channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            name = getString(R.string.strt_alm);

            channel = new NotificationChannel(CHANNEL_ID, name, NotificationManager.IMPORTANCE_HIGH);

            Bitmap icon = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);
            Notification.Builder notificationBuilder = new Notification.Builder(this, CHANNEL_ID)
                    .setLargeIcon(icon)
                    .setSmallIcon(R.drawable.quality_time)
                    .setContentTitle(title)
                    .setContentIntent(resultPendingIntent)
                    .setAutoCancel(true)
                    .setContentText("Touch to open");
            notification = notificationBuilder.build();
            notification.priority = Notification.PRIORITY_MAX;
            mNotificationManager.createNotificationChannel(channel);
            mNotificationManager.notify(mId, notification);
        } else {
            Bitmap icon = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);
            NotificationCompat.Builder notificationBuilder1 = new NotificationCompat.Builder(this)
                    .setLargeIcon(icon)
                    .setSmallIcon(R.drawable.quality_time)
                    .setContentTitle(title)
                    .setContentIntent(resultPendingIntent)
                    .setAutoCancel(true)
                    .setContentText("Touch to open");
            notification = notificationBuilder1.build();
            notification.priority = Notification.PRIORITY_MAX;
            mNotificationManager.notify(mId, notification);


        }


    }

    /**
     * Holds 0 until a RINGING is seen in this instance and 1 after that; the IDLE branch compares
     * it with the call state.
     */
    private int disconnectCallForFirstTime = 0;

    @Override
    public void onDestroy() {
        super.onDestroy();
        disconnectCallForFirstTime = 0;
    }
}

/*
 * Static helpers shared by the quality-time, water-reminder and screen code. Lists and slot maps
 * go to shared preferences as JSON through one Gson instance that skips Bitmap fields, and readers
 * get null when nothing was stored. Start and stop PendingIntents for a slot share its request
 * code and differ only in target receiver, while setAlarm picks the strongest alarm that the API
 * level and exact-alarm access allow. Ringer changes swallow the SecurityException thrown without
 * notification policy access, so a refused change leaves only a log line;
 * isNotificationAccessPolicyEnabled tells ahead of time whether that access is granted.
 */
package com.dalsafen.social_fever.utils;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.dalsafen.social_fever.Constant.GlobalClass;
import com.dalsafen.social_fever.broadcast_receiver.SetAlarmBroadCastReceiver_Quality;
import com.dalsafen.social_fever.broadcast_receiver.StopAlarmBroadCastReceiver_Quality;
import com.dalsafen.social_fever.model.ContactModel;
import com.dalsafen.social_fever.model.QualityTimeModel;
import com.dalsafen.social_fever.model.TimeSlotModel;
import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;

/**
 * Static helpers for the quality-time profiles (JSON storage, alarms, ringer mode), the water
 * alarm and a few view utilities.
 */
public class Utils {

    /**
     * Step by which the water alarm is moved forward, in whole hours.
     */
    private static final long ONE_HOUR = 60 * 60 * 1000L;

    /**
     * Contact photos are Bitmaps and are not stored; a contact read back has no photo and shows its
     * letter badge instead.
     */
    private static final Gson gson = new GsonBuilder().setExclusionStrategies(new ExclusionStrategy() {
        @Override
        public boolean shouldSkipField(FieldAttributes f) {
            return false;
        }

        @Override
        public boolean shouldSkipClass(Class<?> clazz) {
            // Only fields of type Bitmap are dropped on write, so every other field of the stored
            // models still round-trips.
            return clazz == Bitmap.class;
        }
    }).create();

    /*
     * JSON stored under key in the preferences file named after app_name (Session's static helpers).
     * A null value is stored as "null" and reads back as null, as does a key never written.
     */
    private static boolean write(Context context, Object value, String key) {
        // commit writes synchronously and reports success; writeJSON and writeJSONContactList pass
        // that result on, and writeJSONMap drops it.
        return Session.getPrefrenceEditor(context).putString(key, gson.toJson(value)).commit();
    }

    private static <T> T read(String key, Context context, TypeToken<T> type) {
        // The TypeToken carries the generic element type, so Gson rebuilds model objects rather
        // than generic maps.
        return gson.fromJson(Session.getSharedPrefrence(context).getString(key, null), type.getType());
    }

    public static ArrayList<QualityTimeModel> readJSON(String key, Context context) {
        return read(key, context, new TypeToken<ArrayList<QualityTimeModel>>() {
        });
    }

    public static boolean writeJSON(Context context, ArrayList<QualityTimeModel> list, String key) {
        return write(context, list, key);
    }

    /**
     * JSON object keys are strings; the Integer key type in the token lets Gson turn them back
     * into Integers.
     */
    public static LinkedHashMap<Integer, ArrayList<TimeSlotModel>> readJSONMap(String key, Context context) {
        return read(key, context, new TypeToken<LinkedHashMap<Integer, ArrayList<TimeSlotModel>>>() {
        });
    }

    public static void writeJSONMap(Context context, LinkedHashMap<Integer, ArrayList<TimeSlotModel>> map, String key) {
        write(context, map, key);
    }

    public static ArrayList<ContactModel> readContactListJSON(String key, Context context) {
        return read(key, context, new TypeToken<ArrayList<ContactModel>>() {
        });
    }

    public static boolean writeJSONContactList(Context context, ArrayList<ContactModel> list, String key) {
        return write(context, list, key);
    }

    /*
     * Alarms
     */
    private static int pendingIntentFlags() {
        // Android 12 and later require a mutability flag.
        return PendingIntent.FLAG_UPDATE_CURRENT
                | (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_MUTABLE : 0);
    }

    /**
     * The request code is both the PendingIntent's identity and the extra the receiver reads, so
     * each slot gets its own alarm. Asking again with the same code and FLAG_UPDATE_CURRENT
     * returns the same PendingIntent with refreshed extras.
     */
    public static PendingIntent getStartAlarmPendingIntent(Context context, int requestCode) {
        Intent intent = new Intent(context, SetAlarmBroadCastReceiver_Quality.class);
        intent.putExtra("start_request", requestCode);
        return PendingIntent.getBroadcast(context, requestCode, intent, pendingIntentFlags());
    }

    /**
     * Reusing the start intent's request code does not collide with it, because the target
     * receiver is part of the PendingIntent's identity.
     */
    public static PendingIntent getStopAlarmPendingIntent(Context context, int requestCode) {
        Intent intent = new Intent(context, StopAlarmBroadCastReceiver_Quality.class);
        intent.putExtra("stop_request", requestCode);
        return PendingIntent.getBroadcast(context, requestCode, intent, pendingIntentFlags());
    }

    /**
     * Exact wake-up alarm; from Android 12 on, without exact-alarm access it falls back to an
     * inexact one.
     */
    public static void setAlarm(Context context, long triggerAtMillis, PendingIntent pendingIntent) {
        AlarmManager alarmManager = DataController.getInstance().getAlarmManager(context);
        // From Android 12, setExact* throws a SecurityException without exact-alarm access, so the
        // inexact call is used in that case.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && !alarmManager.canScheduleExactAlarms()) {
            alarmManager.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, triggerAtMillis, pendingIntent);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // From Android 6 this variant still fires while the device is dozing.
            alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, triggerAtMillis, pendingIntent);
        } else {
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, triggerAtMillis, pendingIntent);
        }
    }

    /**
     * Through GlobalClass's water PendingIntent, the one SplashScreen looks up.
     */
    public static void setWaterAlarm(Context context, long triggerAtMillis) {
        // Runs before GlobalClass.pendingIntent_water is read on the next line, where it serves as
        // the alarm's target.
        GlobalClass.Initialize_WaterAlarm_Variable(context);
        setAlarm(context, triggerAtMillis, GlobalClass.pendingIntent_water);
        GlobalClass.System_out_println("Water alarm set for " + triggerAtMillis);
    }

    /**
     * Re-arms the hourly water chain at the next full hour counted from the start time's hour and
     * minute, and more than 50 minutes after the last reminder, which WaterReminderReceiver would
     * otherwise skip, re-arming an hour later.
     */
    public static void setWaterAlarm_Reboot(Context context) {
        Session session = new Session(context);
        Calendar start = Calendar.getInstance();
        // Only the hour and minute of the stored start time are used; its date is ignored.
        start.setTimeInMillis(session.getWaterStartTime());
        Calendar next = Calendar.getInstance();
        next.set(Calendar.HOUR_OF_DAY, start.get(Calendar.HOUR_OF_DAY));
        next.set(Calendar.MINUTE, start.get(Calendar.MINUTE));
        next.set(Calendar.SECOND, 0);
        next.set(Calendar.MILLISECOND, 0);
        // Example: with now at 14:10 and the last reminder at 13:50, earliest = max(14:10, 14:40)
        // = 14:40.
        long earliest = Math.max(System.currentTimeMillis(), session.getLastWaterReminderTime() + 50 * 60 * 1000L);
        long time = next.getTimeInMillis();
        if (time <= earliest) {
            // Moves forward whole hours past earliest. A start of 08:30 with earliest at 14:40 is
            // 6 h 10 min behind, so it moves 6 + 1 = 7 hours, to 15:30. A time equal to earliest
            // also moves a full hour, and a candidate already after earliest, such as 20:00 that
            // day, is kept.
            time += ((earliest - time) / ONE_HOUR + 1) * ONE_HOUR;
        }
        setWaterAlarm(context, time);
    }

    /*
     * Ringer mode: 2 ringer, 1 vibrate, 0 silent (the AudioManager RINGER_MODE values)
     */
    private static void setRingerMode(Context context, int mode) {
        try {
            ((AudioManager) context.getSystemService(Context.AUDIO_SERVICE)).setRingerMode(mode);
        } catch (SecurityException e) {
            // From Android 7 a change that toggles Do Not Disturb needs notification policy access.
            GlobalClass.System_out_println("setRingerMode " + mode + " refused: " + e);
        }
    }

    public static void setDeviceOnRinger(Context context) {
        setRingerMode(context, AudioManager.RINGER_MODE_NORMAL);
    }

    public static void setDeviceOnVibrate(Context context) {
        setRingerMode(context, AudioManager.RINGER_MODE_VIBRATE);
    }

    public static void setDeviceOnSilent(Context context) {
        setRingerMode(context, AudioManager.RINGER_MODE_SILENT);
    }

    /**
     * Returns one of the RINGER_MODE values listed above.
     */
    public static int getDeviceCurrentMode(Context context) {
        return ((AudioManager) context.getSystemService(Context.AUDIO_SERVICE)).getRingerMode();
    }

    public static boolean isNotificationAccessPolicyEnabled(Context context) {
        // Before Android 6 there is no notification policy access to grant, so the method reports
        // true.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).isNotificationPolicyAccessGranted();
        }
        return true;
    }

    public static boolean isMyServiceRunning(Context context, Class<?> serviceClass) {
        return NotificationSerializationUtil.isServiceRunning(context, serviceClass);
    }

    /*
     * Views
     */
    public static Bitmap getCircleBitmap(Bitmap bitmap) {
        int width = bitmap.getWidth(), height = bitmap.getHeight();
        Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // The paint is opaque black by default, and only its alpha matters as the mask. For a
        // non-square bitmap the circle spans the shorter side and is centred.
        canvas.drawCircle(width / 2f, height / 2f, Math.min(width, height) / 2f, paint);
        // SRC_IN keeps bitmap pixels only where the circle was drawn, so the corners stay
        // transparent in the same-size output.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, 0, 0, paint);
        return output;
    }

    public static void hideSoftKeyboard(Activity activity) {
        View view = activity.getCurrentFocus();
        if (view == null) {
            // With nothing focused, the decor view still belongs to the activity's window and
            // supplies its token.
            view = activity.getWindow().getDecorView();
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Opens the maker's auto-start settings on Xiaomi, Oppo and Vivo; elsewhere, or when the
     * screen is not there, nothing happens.
     */
    public static void checkDeviceManufacturer(Activity activity) {
        // The maker name is lowercased and matched as a substring.
        String manufacturer = Build.MANUFACTURER.toLowerCase();
        ComponentName component = null;
        if (manufacturer.contains("xiaomi")) {
            component = new ComponentName("com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity");
        } else if (manufacturer.contains("oppo")) {
            component = new ComponentName("com.coloros.safecenter", "com.coloros.safecenter.permission.startup.StartupAppListActivity");
        } else if (manufacturer.contains("vivo")) {
            component = new ComponentName("com.vivo.permissionmanager", "com.vivo.permissionmanager.activity.BgStartUpManagerActivity");
        }
        if (component == null) {
            return;
        }
        try {
            activity.startActivity(new Intent().setComponent(component));
        } catch (Exception e) {
            GlobalClass.System_out_println("Auto start settings not available: " + e);
        }
    }

    /**
     * Marks the install referrer as read so SplashScreen asks only once; nothing is sent anywhere.
     */
    public static void getInstallReferrer(Activity activity) {
        GlobalClass.System_out_println("Install referrer read");
        new Session(activity).setInstallReferrer(true);
    }

    /**
     * Shows the help popup at the top right of the layout, below the action bar.
     */
    public static void setDensity(Activity activity, PopupWindow popupWindow, LinearLayout layout) {
        float density = activity.getResources().getDisplayMetrics().density;
        // The offsets are dp converted to pixels: at density 2 the popup sits 16 px in from the
        // right and 160 px down.
        popupWindow.showAtLocation(layout, Gravity.TOP | Gravity.END, (int) (8 * density), (int) (80 * density));
    }

    public static void applyDim(ViewGroup parent, float dimAmount) {
        Drawable dim = new ColorDrawable(Color.BLACK);
        // The bounds come from the parent's current size, so the dim covers the parent only once
        // it is laid out; a later resize is not followed.
        dim.setBounds(0, 0, parent.getWidth(), parent.getHeight());
        // dimAmount from 0 to 1 maps to alpha from 0 to 255; for example, 0.5 gives 127.
        dim.setAlpha((int) (255 * dimAmount));
        parent.getOverlay().add(dim);
    }

    public static void clearDim(ViewGroup parent) {
        // Clears everything in the overlay, not only the dim drawable.
        parent.getOverlay().clear();
    }
}

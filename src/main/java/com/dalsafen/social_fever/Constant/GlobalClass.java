package com.dalsafen.social_fever.Constant;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.util.Base64;
import android.util.Patterns;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.dalsafen.social_fever.DataBase.DBAdapter;
import com.dalsafen.social_fever.PermissionClass;
import com.dalsafen.social_fever.R;
import com.dalsafen.social_fever.UserInterest.InterestModule;
import com.dalsafen.social_fever.WaterReminderPkg.WaterModelClass;
import com.dalsafen.social_fever.broadcast_receiver.DayReportCardReceiver;
import com.dalsafen.social_fever.broadcast_receiver.DialogActivtiy;
import com.dalsafen.social_fever.broadcast_receiver.WaterReminderReceiver;
import com.dalsafen.social_fever.broadcast_receiver.playAlarmReciever;
import com.dalsafen.social_fever.model.AppsModel;
import com.dalsafen.social_fever.model.GraphData;
import com.dalsafen.social_fever.model.PhoneTrackInfo;
import com.dalsafen.social_fever.model.QualityTimeModel;
import com.dalsafen.social_fever.model.TrackingAppsModel;
import com.dalsafen.social_fever.utils.DataController;
import com.dalsafen.social_fever.utils.NotificationSerializationUtil;
import com.dalsafen.social_fever.utils.Session;
import com.dalsafen.social_fever.utils.Utils;
import com.dalsafen.usage.data.AppItem;

import java.nio.charset.StandardCharsets;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * App-wide helpers: logging, fonts, duration texts, the day roll-over of the tracking data, the
 * history and water queries, and the water, day-report, eye and ear alarms.
 */
public class GlobalClass {

    public static boolean IsDebug = false;
    public static String LastLogdate;

    public static AlarmManager alarmManager;
    public static PendingIntent pendingIntent;
    public static AlarmManager alarmManager_water;
    public static PendingIntent pendingIntent_water;

    // Assets: the app's body font and the one for titles (TUTORIAL texts use the title one too).
    private static final String NORMAL_FONT = "robo_regular.ttf";
    private static final String TITLE_FONT = "Roboto-Regular.ttf";

    /**
     * Debug logging; goes to System.out, which is what LogService collects, and only while IsDebug.
     */
    public static void System_out_println(String msg) {
        if (IsDebug)
            System.out.println(msg);
    }

    /**
     * One-way encoding of a log entry (Base64 of its UTF-8 text), one entry per line.
     */
    public static String encript_log_msg_print(String msg) {
        return Base64.encodeToString(msg.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP) + "\n";
    }

    //===================================== Fonts and screen =====================================

    public static void overrideFonts(Context context, View v, int fontType) {
        applyFont(v, Typeface.createFromAsset(context.getAssets(),
                fontType == EnumClass.FontTypeID.TUTORIAL.getCategoryCode() ? TITLE_FONT : NORMAL_FONT));
    }

    public static void overrideFontsHomeTitle(Context context, View v) {
        applyFont(v, Typeface.createFromAsset(context.getAssets(), TITLE_FONT));
    }

    /**
     * Sets the typeface on v and every TextView below it, keeping each one's bold/italic style.
     */
    private static void applyFont(View v, Typeface typeface) {
        if (v instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) v;
            for (int i = 0; i < group.getChildCount(); i++)
                applyFont(group.getChildAt(i), typeface);
        } else if (v instanceof TextView) {
            TextView text = (TextView) v;
            text.setTypeface(typeface, text.getTypeface() == null ? Typeface.NORMAL : text.getTypeface().getStyle());
        }
    }

    public static void changeStatusBarColor(Activity activity, int colorRes) {
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        activity.getWindow().setStatusBarColor(ContextCompat.getColor(activity, colorRes));
    }

    /**
     * Pixels per dp, rounded (at least 1): callers scale paddings, icon sizes and dialog margins by it.
     */
    public static int getScreenSize(Context context) {
        return Math.max(1, Math.round(context.getResources().getDisplayMetrics().density));
    }

    public static Bitmap getBitmap(Context context, int drawableRes) {
        Drawable drawable = ContextCompat.getDrawable(context, drawableRes);
        if (drawable instanceof BitmapDrawable)
            return ((BitmapDrawable) drawable).getBitmap();
        int width = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : 96;
        int height = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : 96;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(new Canvas(bitmap));
        return bitmap;
    }

    //===================================== Duration texts =====================================

    /**
     * Milliseconds as "HH:MM:SS", e.g. 3723000 gives "01:02:03".
     */
    public static String getDurationBreakdown(long millis) {
        long sec = Math.max(0, millis / 1000);
        return String.format(Locale.ENGLISH, "%02d:%02d:%02d", sec / 3600, sec % 3600 / 60, sec % 60);
    }

    /**
     * Seconds as hours and minutes, e.g. 4830 gives "1 Hr 20 Min".
     */
    public static String getDurationBreakdownFromSeconds(long seconds) {
        return unitText(seconds, false, false);
    }

    /**
     * Milliseconds as days, hours and minutes, e.g. 93600000 gives "1 Day 2 Hr".
     */
    public static String getDurationBreakdownWithDays(long millis) {
        return unitText(millis / 1000, true, false);
    }

    /**
     * Seconds in the largest fitting unit with one decimal, e.g. 9000 gives "2.5 Hrs".
     */
    public static String getDecimalUnitOfTime(long seconds) {
        DecimalFormat format = new DecimalFormat("#.#");
        if (seconds >= 3600)
            return format.format(seconds / 3600f) + " Hrs";
        if (seconds >= 60)
            return format.format(seconds / 60f) + " Min";
        return Math.max(0, seconds) + " Sec";
    }

    public static float getLongMinuteDuration(long millis) {
        return millis / 60000f;
    }

    /**
     * Seconds with every non-zero unit, e.g. 150 gives "2 Min 30 Sec".
     */
    public static String ConvertSecToMin(long seconds) {
        return unitText(seconds, false, true);
    }

    /**
     * "HH:MM:SS" (from getDurationBreakdown) with units, e.g. "01:20:05" gives "1 Hr 20 Min 5 Sec".
     */
    public static String ReplaceColonWithTimeString(String hms) {
        return colonText(hms, false);
    }

    /**
     * As ReplaceColonWithTimeString, but 24 hours or more are shown as days, e.g. "26:00:00" gives
     * "1 Day 2 Hr".
     */
    public static String ReplaceColonWithTimeStringWithday(String hms) {
        return colonText(hms, true);
    }

    private static String colonText(String hms, boolean withDay) {
        try {
            long seconds = 0;
            for (String part : hms.trim().split(":"))
                seconds = seconds * 60 + Long.parseLong(part.trim());
            return unitText(seconds, withDay, true);
        } catch (RuntimeException e) {
            // Not a colon-separated time: shown as it is.
            return hms;
        }
    }

    private static String unitText(long seconds, boolean withDay, boolean withSec) {
        long sec = Math.max(0, seconds);
        long d = withDay ? sec / 86400 : 0;
        sec -= d * 86400;
        long h = sec / 3600, m = sec % 3600 / 60, s = sec % 60;
        StringBuilder text = new StringBuilder();
        if (d > 0)
            text.append(d).append(d == 1 ? " Day " : " Days ");
        if (h > 0)
            text.append(h).append(" Hr ");
        if (m > 0 || (!withSec && text.length() == 0))
            text.append(m).append(" Min ");
        if (withSec && (s > 0 || text.length() == 0))
            text.append(s).append(" Sec");
        return text.toString().trim();
    }

    //===================================== Day roll-over =====================================

    /**
     * True when the day stored under saveTimeCalendarInstance (the day today's counters belong to)
     * is not today. With nothing stored yet, today is stored and false returned.
     */
    public static boolean CheckDateChangeCondition(Context context) {
        Object saved = readStored(context, ConstantInterface.saveTimeCalendarInstance);
        if (!(saved instanceof Calendar)) {
            saveStored(context, ConstantInterface.saveTimeCalendarInstance, Calendar.getInstance());
            return false;
        }
        return dayStart(((Calendar) saved).getTimeInMillis()) != dayStart(System.currentTimeMillis());
    }

    /**
     * Closes the stored day: each tracked app's total goes into Tracking_history and the screen
     * totals into that day's Tracking_ScreenUsage row; then the app durations, timelines, screen,
     * unlock and glass counters and the "don't ask today" flags start again, and today is stored.
     * Does nothing when another caller has already closed the day.
     */
    @SuppressWarnings("unchecked")
    public static synchronized void ResetDataFirst(Session session, Context context) {
        if (!CheckDateChangeCondition(context))
            return;
        long pastDay = dayStart(((Calendar) readStored(context, ConstantInterface.saveTimeCalendarInstance)).getTimeInMillis());
        System_out_println("ResetDataFirst closing day " + new Date(pastDay));

        DBAdapter db = new DBAdapter(context);
        db.open();
        HashMap<String, TrackingAppsModel> selected = (HashMap<String, TrackingAppsModel>) readStored(context, ConstantInterface.SelectedItemKey);
        if (selected != null) {
            for (Map.Entry<String, TrackingAppsModel> entry : selected.entrySet()) {
                TrackingAppsModel model = entry.getValue();
                // Durations are kept in seconds, history and limits in milliseconds.
                long used = model.getDuration() * 1000L;
                Cursor cursor = db.getTracking_apps(entry.getKey());
                if (cursor.moveToFirst()) {
                    long limit = cursor.getLong(cursor.getColumnIndex("max_limit"));
                    db.SaveAsTracking_history(cursor.getInt(cursor.getColumnIndex("app_id")), pastDay, used, Math.max(0, limit - used));
                }
                cursor.close();
                db.updateTracking_appsQuary(entry.getKey(), 0);
                model.setDuration(0);
                model.setTrackDate(System.currentTimeMillis());
                model.getAppTodayTrackingModelList().clear();
            }
            // The tracking service works on DataController's copy, so it must not keep the old totals.
            SaveSelected(context, selected);
        }
        if (db.IsDate_AlreadyExist_TrackingScreenUsage(pastDay))
            db.UpdateTracking_TrackingScreenUsage(pastDay, session.getTodaySpendingTimeOnScreen(), session.getUnlockEventCount());
        else
            db.SaveAsTracking_ScreenUsage(pastDay, session.getTodaySpendingTimeOnScreen(), session.getUnlockEventCount());
        db.close();

        session.setTodaySpendingTimeOnScreen(0);
        session.setUnlockEventCount(0);
        session.setcountDrinkingGlass(0);
        session.setNotif_health_Setting_block(false);
        session.setCheckedFor_App_LimitExceed(false);
        saveStored(context, ConstantInterface.PhoneTrackInfoKey, new ArrayList<PhoneTrackInfo>());
        saveStored(context, ConstantInterface.saveTimeCalendarInstance, Calendar.getInstance());
    }

    /**
     * Raises each tracked app's stored duration for today to the system's usage figure
     * (AppItem.mUsageTime, ms) where that is higher.
     */
    @SuppressWarnings("unchecked")
    public static void UpdateExistingList(Context context, List<AppItem> appItems) {
        HashMap<String, TrackingAppsModel> selected = (HashMap<String, TrackingAppsModel>) readStored(context, ConstantInterface.SelectedItemKey);
        if (appItems == null || selected == null)
            return;
        DBAdapter db = new DBAdapter(context);
        db.open();
        for (AppItem item : appItems) {
            TrackingAppsModel model = selected.get(item.mPackageName);
            long seconds = item.mUsageTime / 1000;
            if (model != null && seconds > model.getDuration()) {
                model.setDuration(seconds);
                db.updateTracking_appsQuary(item.mPackageName, seconds);
            }
        }
        db.close();
        SaveSelected(context, selected);
    }

    //===================================== History =====================================

    /**
     * Tracking_history of the last days before today, keyed "MMM dd" in the rows' stored order
     * (callers sort with ReOrderList); each entry is an app with its name, package, limit and that
     * day's duration in milliseconds.
     */
    public static HashMap<String, ArrayList<AppsModel>> GetLastWeekSummary(Context context, int days) {
        LinkedHashMap<String, ArrayList<AppsModel>> summary = new LinkedHashMap<>();
        SimpleDateFormat format = new SimpleDateFormat(ConstantInterface.dateFormat);
        long today = dayStart(System.currentTimeMillis());
        DBAdapter db = new DBAdapter(context);
        db.open();
        Cursor history = db.getTracking_historybetweenDays(daysBefore(today, days), today - 1);
        while (history.moveToNext()) {
            AppsModel model = new AppsModel();
            Cursor app = db.GetappInfoFromID_Tracking_apps(history.getInt(history.getColumnIndex("app_id")));
            if (app.moveToFirst()) {
                model.setName(app.getString(app.getColumnIndex("app_name")));
                model.setPackage_name(app.getString(app.getColumnIndex("pkg_name")));
                model.setMaxLimitDuration(app.getLong(app.getColumnIndex("max_limit")));
            }
            app.close();
            model.setDuration(history.getLong(history.getColumnIndex("total_duration")));
            String key = format.format(new Date(history.getLong(history.getColumnIndex("date"))));
            if (!summary.containsKey(key))
                summary.put(key, new ArrayList<AppsModel>());
            summary.get(key).add(model);
        }
        history.close();
        db.close();
        return summary;
    }

    public static long GetWholeDayUsage(HashMap<String, ArrayList<AppsModel>> summary, String key) {
        long total = 0;
        if (summary.get(key) != null)
            for (AppsModel model : summary.get(key))
                total += model.getDuration();
        return total;
    }

    /**
     * One app's usage (ms) on each of the last days before today, keyed "MMM dd".
     */
    public static HashMap<String, Long> GetApplicationTotalUsage(Context context, String pkg, int days) {
        LinkedHashMap<String, Long> usage = new LinkedHashMap<>();
        SimpleDateFormat format = new SimpleDateFormat(ConstantInterface.dateFormat);
        long today = dayStart(System.currentTimeMillis());
        DBAdapter db = new DBAdapter(context);
        db.open();
        Cursor app = db.GetappID_Tracking_apps(pkg);
        while (app.moveToNext()) {
            Cursor history = db.getTracking_historybetweenDaysByAppid(app.getInt(app.getColumnIndex("app_id")), daysBefore(today, days), today - 1);
            while (history.moveToNext()) {
                String key = format.format(new Date(history.getLong(history.getColumnIndex("date"))));
                Long before = usage.get(key);
                usage.put(key, (before == null ? 0 : before) + history.getLong(history.getColumnIndex("total_duration")));
            }
            history.close();
        }
        app.close();
        db.close();
        return usage;
    }

    /**
     * Puts the bars in date order. Their dates carry no year, so a month-day after today is taken
     * as last year's.
     */
    public static void ReOrderList(ArrayList<GraphData> list) {
        final long today = dayStart(System.currentTimeMillis());
        Collections.sort(list, new Comparator<GraphData>() {
            @Override
            public int compare(GraphData a, GraphData b) {
                return Long.compare(dayOrder(a.lDate, today), dayOrder(b.lDate, today));
            }
        });
    }

    private static long dayOrder(Date date, long today) {
        if (date == null)
            return Long.MAX_VALUE;
        Calendar day = Calendar.getInstance();
        day.setTime(date);
        day.set(Calendar.YEAR, Calendar.getInstance().get(Calendar.YEAR));
        if (dayStart(day.getTimeInMillis()) > today)
            day.add(Calendar.YEAR, -1);
        return day.getTimeInMillis();
    }

    //===================================== Water =====================================

    /**
     * Writes the session's glass count as today's Tracking_DrinkingWater row (250 ml a glass).
     */
    public static void PutEntryInDatabase(Context context, Session session) {
        long today = dayStart(System.currentTimeMillis());
        int glasses = session.getcountDrinkingGlass();
        DBAdapter db = new DBAdapter(context);
        db.open();
        if (db.IsDate_AlreadyExist(today))
            db.UpdateTracking_DrinkingWater(today, glasses, glasses * WaterTimeUpdate.oneGlassQuantity);
        else
            db.SaveAsTracking_DrinkingWater(today, glasses, glasses * WaterTimeUpdate.oneGlassQuantity);
        db.close();
    }

    /**
     * Every stored water day, newest first, with its date as "MMM dd".
     */
    public static ArrayList<WaterModelClass> GetwaterConsumptionData(Context context) {
        ArrayList<WaterModelClass> list = new ArrayList<>();
        SimpleDateFormat format = new SimpleDateFormat(ConstantInterface.dateFormat);
        DBAdapter db = new DBAdapter(context);
        db.open();
        Cursor cursor = db.getTracking_DrinkingWater();
        while (cursor.moveToNext()) {
            list.add(new WaterModelClass(cursor.getLong(cursor.getColumnIndex("total_water_ml")),
                    format.format(new Date(cursor.getLong(cursor.getColumnIndex("date")))),
                    cursor.getInt(cursor.getColumnIndex("totalglass"))));
        }
        cursor.close();
        db.close();
        return list;
    }

    //===================================== Alarms =====================================

    /**
     * The water reminder's alarm manager and PendingIntent (the one SplashScreen looks up).
     */
    public static void Initialize_WaterAlarm_Variable(Context context) {
        alarmManager_water = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, WaterReminderReceiver.class);
        intent.setAction("sytweak.waterreminder");
        pendingIntent_water = PendingIntent.getBroadcast(context, ConstantInterface.WATER_REMINDER_ALARM_ID, intent, pendingFlags());
    }

    /**
     * The day report's alarm manager and PendingIntent; once a delivery time is stored, the report
     * is also set to arrive daily at that hour and minute.
     */
    public static void Initialize_DayReport_AlarmVariable(Context context) {
        alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        pendingIntent = PendingIntent.getBroadcast(context, 0, new Intent(context, DayReportCardReceiver.class), pendingFlags());
        long reportTime = new Session(context).getReportDelivaryTime();
        if (reportTime > 0) {
            Calendar chosen = Calendar.getInstance();
            chosen.setTimeInMillis(reportTime);
            Calendar next = Calendar.getInstance();
            next.set(Calendar.HOUR_OF_DAY, chosen.get(Calendar.HOUR_OF_DAY));
            next.set(Calendar.MINUTE, chosen.get(Calendar.MINUTE));
            next.set(Calendar.SECOND, 0);
            next.set(Calendar.MILLISECOND, 0);
            if (next.getTimeInMillis() <= System.currentTimeMillis())
                next.add(Calendar.DAY_OF_MONTH, 1);
            alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, next.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pendingIntent);
        }
    }

    /**
     * Eye alert: playAlarmReciever ("class" "eyes") in maxMinutes, if eye alerts are on.
     */
    public static void phoneUnlockedMethod(int maxMinutes, Context context, Session session) {
        if (session.isAllowAlertForEye())
            DataController.getInstance().getAlarmManager(context).set(AlarmManager.RTC_WAKEUP,
                    System.currentTimeMillis() + maxMinutes * 60000L, healthAlarm(context, ConstantInterface.eyeAlramID, "eyes"));
    }

    public static void StopAlarmForEyes(Context context) {
        DialogActivtiy.StopAlarmForeyes(context);
    }

    /**
     * Ear alert: playAlarmReciever ("class" "ears") in maxMinutes, if ear alerts are on.
     */
    public static void headsetCon(Context context, int maxMinutes, Session session) {
        if (session.isAllowAlertForEar())
            DataController.getInstance().getAlarmManager(context).set(AlarmManager.RTC_WAKEUP,
                    System.currentTimeMillis() + maxMinutes * 60000L, healthAlarm(context, ConstantInterface.earAlramID, "ears"));
    }

    public static void headsetDisconnected(Context context) {
        DataController.getInstance().getAlarmManager(context).cancel(healthAlarm(context, ConstantInterface.earAlramID, "ears"));
    }

    /**
     * Same request code, receiver and flags as DialogActivtiy.StopAlarmForeyes, so it cancels too.
     */
    private static PendingIntent healthAlarm(Context context, int requestCode, String part) {
        Intent intent = new Intent(context, playAlarmReciever.class);
        intent.putExtra("class", part);
        return PendingIntent.getBroadcast(context, requestCode, intent, pendingFlags());
    }

    private static int pendingFlags() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_MUTABLE : PendingIntent.FLAG_UPDATE_CURRENT;
    }

    //===================================== Profile progress =====================================

    public static boolean Isuser_SetGoal(Context context) {
        Object selected = readStored(context, ConstantInterface.SelectedItemKey);
        return selected instanceof Map && !((Map<?, ?>) selected).isEmpty();
    }

    public static boolean IsTimerWatch_Enable(Session session) {
        return session.IsOverlayTimeAllow();
    }

    public static boolean IsWaterReminder_Enable(Session session) {
        return session.IsWaterReminderAllow();
    }

    public static boolean IsQualityTimeOn(Context context) {
        ArrayList<QualityTimeModel> profiles = Utils.readJSON(context.getString(R.string.app_name), context);
        if (profiles != null)
            for (QualityTimeModel profile : profiles)
                if (profile.isActivateProfile())
                    return true;
        return false;
    }

    @SuppressWarnings("unchecked")
    public static boolean IsInterestFill(Context context) {
        List<InterestModule> interests = (List<InterestModule>) readStored(context, ConstantInterface.InterestListKey);
        if (interests != null)
            for (InterestModule interest : interests)
                if (interest.isSelected())
                    return true;
        return false;
    }

    //===================================== Checks =====================================

    public static boolean isEmailValid(String email) {
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    public static boolean isInternetOn(Context context) {
        return new NotificationSerializationUtil(context).isOnline(context);
    }

    public static boolean isScreenOn(Context context) {
        return ((PowerManager) context.getSystemService(Context.POWER_SERVICE)).isInteractive();
    }

    public static boolean isPackageExisted(String pkg, Context context) {
        try {
            context.getPackageManager().getPackageInfo(pkg, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean isMyServiceRunning(Context context, String className) {
        try {
            return NotificationSerializationUtil.isServiceRunning(context, Class.forName(className));
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    public static boolean hasUsageStatsPermission(Context context) {
        return PermissionClass.hasUsageStatsPermission(context);
    }

    //===================================== Rating =====================================

    /**
     * Asks for a rating; "Rate now" opens the app's store page (market link, else the web page).
     */
    public static void ShowalertRating(final Activity activity, int from) {
        final Session session = new Session(activity);
        session.setRateNowDialogOpenCount(session.getRateNowDialogOpenCount() + 1);
        new AlertDialog.Builder(activity)
                .setTitle(activity.getString(R.string.app_name))
                .setMessage("Enjoying the app? Please take a moment to rate it.")
                .setPositiveButton("Rate now", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        session.setAlreadyRateButtonPressed(true);
                        session.setRateNowButtonClickedCount(session.getRateNowButtonClickedCount() + 1);
                        String pkg = activity.getPackageName();
                        try {
                            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + pkg)));
                        } catch (ActivityNotFoundException e) {
                            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + pkg)));
                        }
                    }
                })
                .setNegativeButton("Later", null)
                .show();
    }

    //===================================== Helpers =====================================

    public static Object readStored(Context context, String key) {
        try {
            return NotificationSerializationUtil.SerializedObjectfromSdcard(key, context);
        } catch (Throwable e) {
            return null;
        }
    }

    public static void saveStored(Context context, String key, Object value) {
        try {
            NotificationSerializationUtil.SavingSerializedObject(context, key, value);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * The tracking service works on DataController's copy, so it gets the saved map too.
     */
    public static void SaveSelected(Context context, HashMap<String, TrackingAppsModel> selected) {
        saveStored(context, ConstantInterface.SelectedItemKey, selected);
        DataController.getInstance().selectItem = selected;
    }

    /**
     * Local midnight of the day holding millis.
     */
    private static long dayStart(long millis) {
        Calendar day = Calendar.getInstance();
        day.setTimeInMillis(millis);
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        return day.getTimeInMillis();
    }

    /**
     * Midnight the given number of calendar days before the given midnight.
     */
    private static long daysBefore(long midnight, int days) {
        Calendar day = Calendar.getInstance();
        day.setTimeInMillis(midnight);
        day.add(Calendar.DAY_OF_MONTH, -days);
        return day.getTimeInMillis();
    }
}

/*
 * Runs a long-lived Android service that follows which app is in the foreground and adds usage
 * time to each tracked app, using a foreground-app checker that calls back about every 2000 ms.
 * Each callback for a tracked package adds 2 seconds to that app's total and saves the total to
 * the database and to the serialized "SelectedItemKey" map, which is also cached in the
 * DataController singleton. It then checks the app's daily limit and updates the per-visit log.
 * Next it refreshes an ongoing summary notification and shows a draggable timer overlay. When a
 * limit is passed, it shows a full-screen overlay or a high-priority notification. Screen-on time
 * in Session is folded in at most every five minutes, and a date change resets the data before
 * tracking resumes.
 */
package com.dalsafen.social_fever.services;

import android.annotation.SuppressLint;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.provider.Settings;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RemoteViews;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;

import com.dalsafen.social_fever.Constant.ConstantInterface;
import com.dalsafen.social_fever.Constant.GlobalClass;
import com.dalsafen.social_fever.DataBase.DBAdapter;
import com.dalsafen.social_fever.ForegroundChecker.AppChecker;
import com.dalsafen.social_fever.PermissionClass;
import com.dalsafen.social_fever.PingService;
import com.dalsafen.social_fever.R;
import com.dalsafen.social_fever.SetGoalClass;
import com.dalsafen.social_fever.SplashScreen;
import com.dalsafen.social_fever.broadcast_receiver.BootCompletedReceiver;
import com.dalsafen.social_fever.broadcast_receiver.UnlockEventsDetailReceiver;
import com.dalsafen.social_fever.logService.LogService;
import com.dalsafen.social_fever.model.AppsModel;
import com.dalsafen.social_fever.model.SingleAppTodayTrackingModel;
import com.dalsafen.social_fever.model.TrackingAppsModel;
import com.dalsafen.social_fever.utils.DataController;
import com.dalsafen.social_fever.utils.MyExceptionHandler;
import com.dalsafen.social_fever.utils.NotificationSerializationUtil;
import com.dalsafen.social_fever.utils.Session;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * The service implements the touch listener so that the floating timer view can be dragged. Its
 * click handler is empty.
 */
public class ForegroundToastService extends Service implements View.OnTouchListener, View.OnClickListener {



    /**
     * This is the id of the ongoing summary notification that CustomNotify posts and
     * removeNotification cancels. It is separate from the id 101 used for the foreground
     * notification and from the limit alert, which uses PingService's id.
     */
    private static final int NOTIFICATION_ID = 1234;
    /**
     * Package.toString() prefixes "package ", so the action is "package
     * com.dalsafen.social_fever.services.stop". Senders must use this constant rather than
     * rebuilding the string.
     */
    private static final String STOP_SERVICE = ForegroundToastService.class.getPackage() + ".stop";
    private final String TAG = ForegroundToastService.class.getSimpleName();
    NotificationSerializationUtil notificationSerializationUtil ;
    Session session;
    private AppChecker appChecker;
    private TextView skip_text,snooze_text;
    private WindowManager windowManagerAppExeed;
    /**
     * This holds the remaining or exceeded text from the latest tick. The exceed notification in
     * ExceedLimitChecker reads it before the current tick rewrites it, so the notification shows
     * the previous tick's text.
     */
    String time_slot_string ="";
    private View appExceed;
    private View myview;
    private TextView exceedby_text,maxlimit_text;
    private WindowManager windowManager;
    /**
     * This receiver is registered in onCreate and unregistered in onDestroy. Any broadcast
     * matching STOP_SERVICE stops the service.
     */
    private BroadcastReceiver stopServiceReceiver;
    /**
     * The drag state lives here. offsetX and offsetY are the gap between the view's top-left
     * corner and the finger at ACTION_DOWN. originalXPos and originalYPos are the view's position
     * on screen at that moment.
     */
    private float offsetX;
    private float offsetY;
    private int originalXPos;
    private int originalYPos;
    /**
     * This is set once a drag has actually moved the view. onTouch returns it on ACTION_UP, so a
     * finished drag consumes the up event.
     */
    private boolean moving;
    /**
     * This is a zero-size window pinned at the top-left with the same gravity as the timer. Its
     * location on screen gives the offset between raw screen coordinates and the window's x and y
     * coordinates.
     */
    private View topLeftView;
    private TextView overlayedTextView,overlay_name;
    private Context context;
    private ImageView overlayInfo;
    /**
     * This is the result of the last date-change check made inside the tracker callback.
     */
    boolean IsDateChange = false;
    /**
     * startService can throw on newer platforms when the app is in the background. The exception
     * is caught and printed, so the caller never sees it.
     */
    public static void start(Context context) {
        try {
            context.startService(new Intent(context, ForegroundToastService.class));
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * This goes through stopService, so onDestroy runs and cleans up the checker, the
     * notification, the receiver and the overlays.
     */
    public static void stop(Context context) {
        context.stopService(new Intent(context, ForegroundToastService.class));
    }

    /**
     * The order of setup matters. Utilities and the receiver come first, then the tracker, then
     * view inflation and the foreground notification. The saved selection is read last, and if it
     * is empty or cannot be read, the service stops itself straight away instead of tracking
     * nothing.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        context = this;
        // Uncaught exceptions on any thread now go to MyExceptionHandler, which is given
        // SplashScreen as the screen to use.
        Thread.setDefaultUncaughtExceptionHandler(new MyExceptionHandler(this,
                SplashScreen.class));
        notificationSerializationUtil= new NotificationSerializationUtil(this);
        session = new Session(this);
        registerReceivers();
        startApplicationTrackerThread();
        windowManagerAppExeed = (WindowManager) getSystemService(WINDOW_SERVICE);
        FindViewByID();
        // On Oreo and later, the service is promoted to the foreground here, before the saved
        // selection is checked.
        startServiceOreoCondition();

        // The raw map is cast without a type check. Any Throwable from reading or casting leaves m
        // as null, which leads to the stop branch below.
        HashMap<String,TrackingAppsModel> m = null;
        try{
            m = (HashMap<String, TrackingAppsModel>) NotificationSerializationUtil.
                    SerializedObjectfromSdcard("SelectedItemKey", this);
        }catch (Throwable ex){
            ex.toString();
        }

        // This posts the summary notification only when at least one app is tracked.
        if(m!= null && m.size()>0) {
            CustomNotify(this);
        }
        else{
            stop(context);
        }


        // The timer overlay is attached at start only when Session says overlay time is allowed.
        // Otherwise the tracker attaches it later if the setting changes.
        if(session.IsOverlayTimeAllow())
            MakeOverlayOnWindow();

    }

    /**
     * On Oreo and later, this posts a minimal notification on a channel with no importance and
     * makes it the foreground notification with id 101. Below Oreo, it does nothing.
     */
    private void startServiceOreoCondition() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String CHANNEL_ID = "my_service";
            String CHANNEL_NAME = "My Background Service";
            // With IMPORTANCE_NONE, notifications on this channel are not shown to the user, while
            // the service still counts as running in the foreground.
            NotificationChannel chan = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_NONE);


            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannel(chan);

            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, CHANNEL_ID);
            Notification notification = notificationBuilder
                    .setCategory(NotificationCompat.CATEGORY_SERVICE)
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setPriority(NotificationCompat.PRIORITY_MIN)
                    .build();
            // From Android Q onward, startForeground takes a service type, and DATA_SYNC is passed
            // here.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                startForeground(101, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC);
            } else {
                startForeground(101, notification);
            }


            startForeground(101, notification);
        }
    }


    /**
     * START_STICKY asks the system to recreate the service after it is killed. The intent is not
     * used, so a recreated start with a null intent needs no special handling.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    /**
     * This inflates both overlay layouts once, without a parent, and keeps references to their
     * text and image views. The tracker and ExceedLimitChecker reuse these same view objects on
     * every tick, so they must exist before the first callback fills them.
     */
    void FindViewByID()
    {
        LayoutInflater inflater= (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        myview = inflater.inflate(R.layout.overlay_view, null);
        appExceed =  inflater.inflate(R.layout.app_exceed_page_layout, null);
        overlayedTextView = myview.findViewById(R.id.txt_timer);
        overlay_name = myview.findViewById(R.id.overlay_name);

        // Only the timer view gets the drag handler. The exceed page handles its own button
        // clicks.
        myview.setOnTouchListener(this);

        overlayInfo = myview.findViewById(R.id.overlayinfo);
        snooze_text  = appExceed.findViewById(R.id.snooze_text);
        skip_text = appExceed.findViewById(R.id.skip_text);
        exceedby_text = appExceed.findViewById(R.id.exceedby_text);
        maxlimit_text = appExceed.findViewById(R.id.maxlimit_text);


    }

    /**
     * This attaches the small timer view and an invisible zero-size anchor view at the top-left
     * corner. Both windows are not focusable and not touch-modal, so touches outside the timer
     * still reach the app underneath. Any exception, such as a missing overlay permission, is
     * printed, and the overlay stays detached.
     */
    void MakeOverlayOnWindow()
    {

        try {
            GlobalClass.System_out_println("ForegroundToastService MakeOverlayOnWindow method Start");
            windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);

            // WRAP_CONTENT sizes the window to the timer layout. The window type comes from
            // getType, which picks it by device model and SDK level.
            final WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
                    getType(),
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                    PixelFormat.TRANSLUCENT);

            // With TOP|LEFT gravity, params.x and params.y are offsets from the top-left corner.
            // onTouch relies on this when it turns screen coordinates into window coordinates.
            params.gravity = Gravity.TOP | Gravity.LEFT;
            params.x = 0;
            params.y = 0;

            windowManager.addView(myview, params);

            // The anchor has width and height of 0 and the same gravity and origin as the timer.
            // Its location on screen shows how far the window origin sits from the physical screen
            // origin, for example below a status bar.
            topLeftView = new View(this);
            WindowManager.LayoutParams topLeftParams = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    getType(),
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                    PixelFormat.TRANSLUCENT);
            topLeftParams.gravity = Gravity.TOP | Gravity.LEFT;
            topLeftParams.x = 0;
            topLeftParams.y = 0;
            topLeftParams.width = 0;
            topLeftParams.height = 0;
            windowManager.addView(topLeftView, topLeftParams);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * This adds the exceed page as a full-screen overlay through the window manager fetched in
     * onCreate. If adding fails, for example because the view is already attached from an earlier
     * trigger, the catch makes the existing view visible again.
     */
    void MakeOverlayOnWindow_AppExceed()
    {
        GlobalClass.System_out_println("ForegroundToastService MakeOverlayOnWindow method Start");
        try {
            // MATCH_PARENT in both directions covers the whole screen. FLAG_NOT_FOCUSABLE without
            // FLAG_NOT_TOUCH_MODAL means the page takes the touches inside its bounds.
            final WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.MATCH_PARENT,
                    getType(),
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    PixelFormat.TRANSLUCENT);

            // The page is locked to portrait while it is shown.
            params.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
            windowManagerAppExeed.addView(appExceed,params);

        }catch (Exception e)
        {
            e.printStackTrace();
            appExceed.setVisibility(View.VISIBLE);
        }


    }

    /**
     * The service cannot be bound. It is only started and stopped.
     */
    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Teardown runs in reverse of setup: the checker stops first so no more callbacks touch the
     * views, then the summary notification is cancelled and the stop receiver is unregistered.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        GlobalClass.System_out_println("ForegroundToastService onDestroy = ");
        stopChecker();
        removeNotification();
        unregisterReceivers();

        // removeView throws if a view is not attached, so both removals sit inside one try. If
        // removing the timer fails, the exceed page removal in the same block is skipped.
        try {
            if (myview != null && windowManager != null) {
                windowManager.removeView(myview);
                windowManager.removeView(topLeftView);
                overlayedTextView = null;
                overlay_name = null;
            }

            if (appExceed != null && windowManagerAppExeed != null) {
                windowManagerAppExeed.removeView(appExceed);
                skip_text =null;
                snooze_text=null;
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        stopSelf();
    }

    /**
     * This builds the foreground checker and registers two callbacks. The main callback receives
     * the foreground package name, and the other callback only refreshes the summary notification.
     * timeout(2000) matches the 2 seconds credited per tick below, so the stored duration counts
     * seconds in the foreground.
     */
    private void startApplicationTrackerThread() {
        GlobalClass.System_out_println("ForegroundToastService startApplicationTrackerThread Start = ");
        appChecker = new AppChecker(this);
        databaseAdapter = new DBAdapter(context);
        // This is the main per-tick callback. It filters out ticks that should not count: screen
        // off, locked, nothing selected, or an untracked package. For a tracked app it adds 2
        // seconds, saves the total, checks the limit, updates the visit log, and refreshes the
        // notification and overlay.
        appChecker.when(new AppChecker.Listener() {
            @Override
            public void onForeground(String packageName) {

                // isNewPkg marks a switch to a different app, so that a new visit row is started
                // instead of extending the last one.
                boolean isNewPkg = true;
                GlobalClass.System_out_println("ForegroundToastService SGet package Name = ");
                // A null package, or the literal "Notification", is treated as no new information.
                // When usage-stats permission is granted, the tick is credited to the last tracked
                // package. Without the permission, the overlay is hidden and nothing is counted.
                if(packageName !=null && !packageName.equals("Notification")) {
                    if(packageName.equals(DataController.getInstance().LastPkgName))
                        isNewPkg =false;

                }
                else
                {
                    if(!PermissionClass.hasUsageStatsPermission(context)) {
                        myview.setVisibility(View.GONE);
                        return;
                    }
                    packageName = DataController.getInstance().LastPkgName;
                    isNewPkg = false;
                }

                // When the screen is off, the last package is cleared, so the next tick after the
                // screen comes back counts as a new visit.
                if (!GlobalClass.isScreenOn(context))
                {
                    GlobalClass.System_out_println("ForegroundToastService ScreenOFF");
                    DataController.getInstance().LastPkgName = "";
                    try {
                        if (myview != null) {
                            myview.setVisibility(View.GONE);
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    return;
                }

                // While the keyguard is blocking input, no time is credited, and clearing the last
                // package starts a fresh visit after unlock.
                KeyguardManager myKM = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
                if( myKM.inKeyguardRestrictedInputMode()) {
                    DataController.getInstance().LastPkgName = "";
                    return;
                }

                // On the first counted tick after an unlock, the screen-on bookkeeping is run
                // once, and the unlock status is set so later ticks skip this step.
                if(! session.getPhoneUnlockStatus())
                {
                    GlobalClass.System_out_println("It is coming this ScreenOn fun from Frogound service");
                    UnlockEventsDetailReceiver.SetScreenOnFunction(context);
                    session.setPhoneUnlockStatus(true);
                }
                // In debug builds, this makes sure LogService is running, checked by its class
                // name, on every tick.
                if(GlobalClass.IsDebug) {
                    if (!GlobalClass.isMyServiceRunning(context, "com.dalsafen.social_fever.logService.LogService"))
                        startService(new Intent(context, LogService.class));
                }

                HashMap<String, TrackingAppsModel> selectItem = null;

                // The in-memory map in DataController is preferred. Disk is read only when the
                // cache is empty, and what is read is stored back into the cache for later ticks.
                if(DataController.getInstance().selectItem.size() >0) {
                    GlobalClass.System_out_println("ForegroundToastService selectItem Taking from DataController");
                    selectItem = DataController.getInstance().selectItem;
                }
                else{
                    try {
                        GlobalClass.System_out_println("ForegroundToastService selectItem Taking from Serialization");
                        selectItem = (HashMap<String, TrackingAppsModel>) NotificationSerializationUtil.
                                SerializedObjectfromSdcard("SelectedItemKey",context);

                        DataController.getInstance().selectItem = selectItem;
                    }
                    catch (Throwable ex){ }
                }

                try {
                // With no tracked apps there is nothing to time, so the timer overlay is hidden.
                if( selectItem ==null ||selectItem.size() <= 0) {
                    myview.setVisibility(View.GONE);
                    return;
                }
                }catch (Exception ex) {
                    ex.printStackTrace();
                    return;
                }

                GlobalClass.System_out_println("ForegroundToastService startApplicationTrackerThread Select item size = "+selectItem.size());

                // For an app that is not tracked, both overlays are hidden and the last package is
                // cleared. Returning to a tracked app then always starts a new visit row.
                if(!selectItem.containsKey(packageName)) {
                    GlobalClass.System_out_println("ForegroundToastService startApplicationTrackerThread NonSelect item packageName = "+packageName);
                    myview.setVisibility(View.GONE);
                    appExceed.setVisibility(View.GONE);
                    DataController.getInstance().LastPkgName ="";
                    return;
                }

                final String PkgName = packageName;
                if(selectItem!=null && selectItem.size() >0 ){

                    if(!selectItem.containsKey(PkgName))
                    {
                        myview.setVisibility(View.GONE);
                        DataController.getInstance().LastPkgName ="";
                        return;
                    }

                    // Recording the package here is what lets the next tick see isNewPkg as false
                    // and extend the same visit.
                    DataController.getInstance().LastPkgName = PkgName;
                    GlobalClass.System_out_println("ForegroundToastService startApplicationTrackerThread Select item packageName = "+PkgName);


                    // When the day has changed, ResetDataFirst resets the saved data, the callback
                    // waits 2 seconds, and the selection is reloaded from disk into the cache. The
                    // tick is then dropped, so counting resumes on the next callback using the
                    // reset map.
                    IsDateChange = GlobalClass.CheckDateChangeCondition(context);

                    GlobalClass.System_out_println("ForegroundToastService startApplicationTrackerThread IsDateChange = "+IsDateChange);

                    if(IsDateChange)
                    {
                        GlobalClass.System_out_println("Call ResetDataFirst From ForegroundToastService line 235");
                        GlobalClass.ResetDataFirst(session,context);
                        GlobalClass.System_out_println("ForegroundToastService startApplicationTrackerThread ResetDataFirst = ");
                        try {

                            GlobalClass.System_out_println("ForegroundToastService sleep for 2 sec");
                            // This sleep blocks the checker's callback thread for 2 seconds, so at
                            // least one further tick is delayed.
                            Thread.sleep(2000);
                            GlobalClass.System_out_println("sleep here for 2 sec and then return");
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }

                        try {
                            GlobalClass.System_out_println("ForegroundToastService selectItem IsDateChange true then decard existing value and taking from new");
                            HashMap<String, TrackingAppsModel> ItemList = (HashMap<String, TrackingAppsModel>) NotificationSerializationUtil.
                                    SerializedObjectfromSdcard("SelectedItemKey",context);

                            // Only the cache is replaced here. The local selectItem from before
                            // the reset is thrown away by the return below.
                            DataController.getInstance().selectItem = ItemList;
                        }
                        catch (Throwable ex){
                            GlobalClass.System_out_println("Getting Error from line no 265");
                            return;
                        }
                        return;
                    }

                    // lasttimeUpdateValue starts at 0, so the first counted tick always runs
                    // NotificationUpdator. After that it runs only once more than 300000 ms (five
                    // minutes) have passed since the last update.
                    long time = System.currentTimeMillis();

                    long checkdiff =time - lasttimeUpdateValue;
                    if (checkdiff > 300000)   //5 min
                    {
                        NotificationUpdator();
                    }

                    // The key was checked above, so mappmodel is the model stored for this
                    // package.
                    TrackingAppsModel mappmodel =  selectItem.get(PkgName);

                    long totalDuration = mappmodel.getDuration();

                    if(IsDateChange && totalDuration != 0)
                    {
                        GlobalClass.System_out_println("ForegroundToastService Here we found  IsDateChange && duration != 0");
                        totalDuration = 0;
                        mappmodel.setDuration(totalDuration);
                        mappmodel.setTrackDate(System.currentTimeMillis());
                    }

                    // One tick adds two seconds. For example, a stored duration of 1258 becomes
                    // 1260, and that total is written to the map, the database row and the
                    // serialized file.
                    totalDuration += 2;
                    mappmodel.setDuration(totalDuration);
                    selectItem.put(PkgName,mappmodel);
                    GlobalClass.System_out_println("ForegroundToastService PkGName = " + PkgName + " Duration = " + totalDuration);

                    // The adapter is opened and closed around each single update, so no connection
                    // stays open between ticks.
                    databaseAdapter.open();
                    databaseAdapter.updateTracking_appsQuary(PkgName, totalDuration);
                    databaseAdapter.close();

                    try{
                        // The whole map is written back under "SelectedItemKey" and cached again,
                        // so CustomNotify and the next tick see the new total.
                        NotificationSerializationUtil.SavingSerializedObject(context,"SelectedItemKey",selectItem);
                        DataController.getInstance().selectItem = selectItem;
                    }
                    catch (Throwable ex){
                        ex.printStackTrace();
                    }

                    // This reads the full apps list with the limits from disk on every tick. If it
                    // cannot be read, apps stays null, ExceedLimitChecker returns 0, and no alert
                    // can fire.
                    List<AppsModel> apps= null;

                    try {
                        apps = (List<AppsModel>) NotificationSerializationUtil.SerializedObjectfromSdcard("AllAppsKey",context);
                    }catch (Throwable ex){
                        ex.printStackTrace();
                    }

                    // The total is turned into milliseconds for the limit check, and the returned
                    // limit is turned back into seconds. For example, 1260 s is sent as 1260000 ms
                    // against a limit of 1800000 ms, and limitDuration comes back as 1800.
                    long limitDuration= ExceedLimitChecker(PkgName,totalDuration*1000,apps) / 1000 ;   //limit dur and screen take dur both in millis

                    ArrayList<SingleAppTodayTrackingModel> SingleAppTodayTrackingModelList =null;
                    try
                    {
                        SingleAppTodayTrackingModelList = mappmodel.getAppTodayTrackingModelList();

                        int colorcode=0;
                        // The division uses long arithmetic before the result is widened to
                        // double, so the percentage is cut down to a whole number. For example,
                        // 100*1259/1800 gives 69, not 69.9. If limitDuration is 0, the division
                        // throws, and the catch below skips the visit-log update for this tick.
                        double percentage = 100 * totalDuration / limitDuration ;


                            // This builds the text shown in the visit log. With a limit of 1800
                            // and a total of 1260, it gives ConvertSecToMin(540) plus "
                            // remaining". With a total of 1900, it gives "Exceed by " plus
                            // ConvertSecToMin(100).
                            if(limitDuration > totalDuration) {
                                long diff_time = limitDuration - totalDuration;
                                time_slot_string = GlobalClass.ConvertSecToMin(diff_time) + " remaining";
                            }
                            else
                            {
                                long diff_time = totalDuration - limitDuration;
                                time_slot_string = "Exceed by " + GlobalClass.ConvertSecToMin(diff_time);
                            }

                        // This maps the usage share to a colour level from 1 to 4. Below 50 gives
                        // 1, 50 to 69 gives 2, 70 to 89 gives 3, and 90 or more gives 4. So 69
                        // gives level 2 and 70 gives level 3.
                        if(percentage >= 90)
                            colorcode=4;
                        else if(percentage >= 70 && percentage < 90)
                            colorcode = 3;
                        else if(percentage >= 50 && percentage < 70)
                            colorcode=2;
                        else if(percentage < 50)
                            colorcode=1;

                        // The list belongs to mappmodel, which was saved above, so changes made
                        // here reach disk only when the map is saved again on a later tick.
                        if(SingleAppTodayTrackingModelList.size() != 0) {
                            // A switch into this app starts a new row, with the start and finish
                            // both set to the current clock time in hh:mm aa format and a diff of
                            // 0.
                            if(isNewPkg)
                            {
                                SingleAppTodayTrackingModelList.add(new SingleAppTodayTrackingModel(new SimpleDateFormat("hh:mm aa").format(new Date()), new SimpleDateFormat("hh:mm aa").format(new Date()), "" + "", 0, time_slot_string, colorcode));
                            }
                            else {
                            // Staying in the same app extends the latest row. Its finish time
                            // moves to now, its diff grows by the same 2 seconds as the total, and
                            // its colour and text take this tick's values.
                            SingleAppTodayTrackingModel model = SingleAppTodayTrackingModelList.get(SingleAppTodayTrackingModelList.size() - 1);
                            model.setFinishTime(new SimpleDateFormat("hh:mm aa").format(new Date()));
                            SingleAppTodayTrackingModelList.set(SingleAppTodayTrackingModelList.size() - 1, model);

                            model.setDiffTime(model.getDiffTime()+2);
                            model.setTime_color_slot(colorcode);
                            model.setTime_slot_string(time_slot_string);

                            }
                        }
                        else{
                            // The first row of the day has an empty finish time until a later tick
                            // in the same app fills it in.
                            SingleAppTodayTrackingModelList.add(new SingleAppTodayTrackingModel(new SimpleDateFormat("hh:mm aa").format(new Date()),"", "" + "", 0,time_slot_string,colorcode));
                        }

                    }
                    catch (Exception ex){
                        ex.printStackTrace();
                    }


                    // The summary notification is refreshed on every counted tick, so its totals
                    // follow the map within about one tick.
                    CustomNotify(context);

                    // If the overlay is allowed, the timer is attached the first time it is
                    // needed, since windowManager is only set in MakeOverlayOnWindow, and then
                    // shown with the app's total. If it is not allowed, an attached timer is
                    // hidden.
                    if(session.IsOverlayTimeAllow())
                    {
                        GlobalClass.System_out_println("ForegroundToastService IsOverlayTimeAllowtrue");
                        if(windowManager==null)
                            MakeOverlayOnWindow();

                            myview.setVisibility(View.VISIBLE);
                        // The stored duration is in seconds, and getDurationBreakdown is given
                        // milliseconds. For example, 1260 becomes 1260000.
                        overlayedTextView.setText(GlobalClass.getDurationBreakdown(selectItem.get(PkgName).getDuration() * 1000));
                        overlay_name.setText(R.string.app_name);
                                                overlayedTextView.setTypeface(Typeface.createFromAsset(context.getAssets(),
                                                        "Roboto-Regular.ttf"));
                                                overlay_name.setTypeface(Typeface.createFromAsset(context.getAssets(),
                                                        "Roboto-Regular.ttf"));

                        // This replaces the info-icon listener on every tick. Each tap loads fresh
                        // animations and switches the name label between visible and gone.
                        overlayInfo.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                Animation slideUpAnimation = AnimationUtils.loadAnimation(getApplicationContext(),
                                        R.anim.slide_up);
                                Animation slideDownAnimation = AnimationUtils.loadAnimation(getApplicationContext(),
                                        R.anim.slide_down);

                                if (overlay_name.getVisibility() == View.GONE) {
                                    // show the name with the slide-up animation
                                    overlay_name.startAnimation(slideUpAnimation);
                                    overlay_name.setVisibility(View.VISIBLE);
                                } else {
                                    // hide the name with the slide-down animation
                                    overlay_name.startAnimation(slideDownAnimation);
                                    overlay_name.setVisibility(View.GONE);
                                }
                            }
                        });
                    }
                    else
                        {
                            try {
                                if (windowManager != null && myview!=null)
                                    myview.setVisibility(View.GONE);
                            }
                            catch (Exception ex)
                            {
                                ex.printStackTrace();
                            }
                        }
                }
                else
                    {
                        if(session.IsOverlayTimeAllow())
                            myview.setVisibility(View.GONE);
                    }
            }
        }).other(new AppChecker.Listener() {
            // The checker's second callback only refreshes the summary notification. It adds no
            // time and does not touch the overlays.
            @Override
            public void onForeground(String process) {
                CustomNotify(context);
            }
        }).timeout(2000)
                .start(this);
    }

    /**
     * This adapter is created in startApplicationTrackerThread and is opened and closed around
     * each duration update.
     */
    DBAdapter databaseAdapter;
    /**
     * This holds the time of the last screen-on update in milliseconds, set only by
     * NotificationUpdator. Its starting value of 0 makes the first five-minute check pass.
     */
    long lasttimeUpdateValue = 0;
    long timeIntervalForCheckScreenTime = 3 * 60 * 1000 ;



    /**
     * This finds the limit for PkgName in the apps list and returns it in milliseconds, or 0 if
     * the package is missing or the list is null or empty. value is the usage in milliseconds. As
     * a side effect, it fires an alert when the usage is over the limit, alerts are not blocked in
     * Session, and more than ConstantInterface.delayForAppExceed has passed since the app's last
     * alert time.
     */
    private long ExceedLimitChecker(String PkgName, long value, List<AppsModel> m) {

        long limitDur = 0;

        try {
            // This is a linear scan, and only the matching entry is used. After an alert fires,
            // the loop breaks, so a second entry with the same package is not checked in that
            // case.
            if(null != m && m.size() > 0){
                Iterator<AppsModel> iterator = m.iterator();
                while (iterator.hasNext()) {

                    AppsModel AM = iterator.next();

                    if(AM.getPackage_name().equals(PkgName))
                    {
                        limitDur = AM.getMaxLimitDuration();
                        GlobalClass.System_out_println(" ConstantInterface.delayForAppExceed = 900000");
                        // The gap between alerts is measured from getAppExceedLastTime. Snooze,
                        // skip and the notification path all set it to the current time, so the
                        // next alert cannot fire until the delay has passed again. A negative last
                        // time never alerts.
                        if(value > AM.getMaxLimitDuration() && ! session.isNotif_health_Setting_block()
                                && AM.getAppExceedLastTime() >= 0
                                && (System.currentTimeMillis()-AM.getAppExceedLastTime())> ConstantInterface.delayForAppExceed)
                        {
                           GlobalClass.System_out_println("Exceed Limit True pkg Name = "+ AM.getPackage_name());

                            // Despite its name, checkOverlaypermission is true when overlays are
                            // not allowed. Below API 23 it stays false, because no runtime overlay
                            // permission is checked there.
                            boolean checkOverlaypermission = false;
                            try {
                                if (android.os.Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1)
                                    checkOverlaypermission = !Settings.canDrawOverlays(this);
                            }catch (Exception e)
                            {
                                e.printStackTrace();
                            }

                            // When overlays can be drawn on a platform above Lollipop, the
                            // full-screen page is shown. Otherwise a notification with sound is
                            // posted instead.
                            if(!checkOverlaypermission && Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
                                String time = "";

                                long exceedby = value - AM.getMaxLimitDuration();

                                // The exceed line is filled in only when usage is more than one
                                // minute over the limit, otherwise it is empty. For example,
                                // 1950000 ms against a 1800000 ms limit is 150000 ms over, which
                                // gives "Limit Exceed by " plus ConvertSecToMin(150).
                                if (exceedby > 60000)
                                    time = "Limit Exceed by " + GlobalClass.ConvertSecToMin(exceedby / 1000);

                                exceedby_text.setText(time);
                                maxlimit_text.setText(GlobalClass.ConvertSecToMin(AM.getMaxLimitDuration() / 1000));
                                // The page's text is set before it is attached. The button
                                // listeners below are set again on every trigger, so they always
                                // act on the current AM and list.
                                MakeOverlayOnWindow_AppExceed();

                                // Snooze removes the page at once and stamps the app's last alert
                                // time. It then saves the whole list back under "AllAppsKey", so
                                // the alert waits a full delay before it can fire again.
                                snooze_text.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        windowManagerAppExeed.removeViewImmediate(appExceed);
                                        AM.setAppExceedLastTime(System.currentTimeMillis());
                                        try {
                                            NotificationSerializationUtil.SavingSerializedObject(context, "AllAppsKey",m);
                                        } catch (Throwable ex) {
                                            ex.printStackTrace();
                                        }
                                    }
                                });

                                // Skip does what snooze does and also sets the block flag in
                                // Session. Because the alert check tests
                                // isNotif_health_Setting_block, no app alerts again until that
                                // flag is cleared.
                                skip_text.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        GlobalClass.System_out_println("PingService, onHandleIntent,ACTION_DONE called from this!");
                                        Session session=new Session(context);
                                        AM.setAppExceedLastTime(System.currentTimeMillis());
                                        session.setNotif_health_Setting_block(true);
                                        session.setCheckedFor_App_LimitExceed(true);
                                        windowManagerAppExeed.removeViewImmediate(appExceed);
                                        try {
                                            NotificationSerializationUtil.SavingSerializedObject(context, "AllAppsKey",m);
                                        } catch (Throwable ex) {
                                            ex.printStackTrace();
                                        }
                                    }
                                });

                            }
                            else {
                                // The last alert time is set before the notification is posted,
                                // and the list is saved after it, so the next tick sees the delay
                                // in force.
                                AM.setAppExceedLastTime(System.currentTimeMillis());

                                String exceedAlert = context.getResources().getString(R.string.exceed_alert_tittle_new);
                                String Msg = "";
                                String Detail = "";

                                // value and the limit are both in milliseconds, so this default
                                // branch runs only when usage is less than 10 ms over the limit.
                                // In that case the message states the limit instead of the
                                // remaining text.
                                if(value - AM.getMaxLimitDuration() < 10)
                                {
                                      Msg = context.getResources().getString(R.string.exceed_alert_msg_default) + GlobalClass.ConvertSecToMin(AM.getMaxLimitDuration() / 1000);
                                      Detail = context.getResources().getString(R.string.exceed_alert_msg_default) + GlobalClass.ConvertSecToMin(AM.getMaxLimitDuration() / 1000);
                                }
                                else {
                                     Msg = context.getResources().getString(R.string.exceed_alert_msg) +" "+time_slot_string;
                                     Detail = context.getResources().getString(R.string.exceed_alert_dtl) +" "+time_slot_string;
                                }


                                // The title is the app name followed by the alert title string.
                                startNotification(context, AM.getName() + exceedAlert, Detail, Msg, R.mipmap.ic_launcher,AM);

                                Uri notification = RingtoneManager
                                        .getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

                                // This plays the default notification sound once, on top of any
                                // sound the notification itself makes.
                                Ringtone r = RingtoneManager.getRingtone(context, notification);
                                r.play();

                                try {
                                    NotificationSerializationUtil.SavingSerializedObject(context, "AllAppsKey",m);
                                } catch (Throwable ex) {
                                    ex.printStackTrace();
                                }

                            }

                            break;

                        }

                    }
                }
            }
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }

     // The limit from the last matching entry scanned is returned even when an alert fired. The
     // caller divides it by 1000 to get seconds.
     return  limitDur;
    }

    /**
     * This returns a BitmapDrawable's own bitmap when it has one. Otherwise it draws the drawable
     * into a new ARGB_8888 bitmap at its natural size. The drawable must not be null.
     */
    public static Bitmap drawableToBitmap ( Drawable drawable )
    {
        Bitmap bitmap ;

        if ( drawable instanceof BitmapDrawable )
        {
            BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable ;
            if( bitmapDrawable.getBitmap() != null )
            {
                return bitmapDrawable.getBitmap() ;
            }
        }

        // Drawables with no natural size, which report zero or -1, are drawn into a 1x1 bitmap.
        if( drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0 )
        {
            //single color bitmap will be created of 1x1 pixel
            bitmap = Bitmap.createBitmap( 1 , 1 , Bitmap.Config.ARGB_8888 ) ;
        }
        else
        {
            bitmap = Bitmap.createBitmap( drawable.getIntrinsicWidth() , drawable.getIntrinsicHeight() , Bitmap.Config.ARGB_8888 ) ;
        }

        // setBounds fills the drawable to the whole canvas, so it is drawn at exactly the bitmap's
        // size.
        Canvas canvas = new Canvas( bitmap ) ;
        drawable.setBounds( 0 , 0 , canvas.getWidth() , canvas.getHeight() ) ;
        drawable.draw( canvas ) ;
        return bitmap ;
    }

    /**
     * This posts a high-priority limit alert with the tracked app's icon as the large icon.
     * Tapping it opens SetGoalClass for that package. It has two actions that start PingService,
     * one to stop asking today and one to remind again. It always uses
     * PingService.NOTIFICATION_ID, so a new alert replaces the previous one.
     */
    @SuppressLint("ServiceCast")
    private void startNotification(Context context, String title, String Detail, String Msg, int icon, AppsModel AM) {
        // Oreo and later need the channel "app_exceed_notification" with high importance to exist
        // before notify. It is created again on each call, which leaves an existing channel in
        // place.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {


                Intent intent1 = new Intent(context, PingService.class);
                intent1.setAction(PingService.ACTION_DONTASKTODAY);

                PendingIntent pi = null;
                // Both action intents use request code 0 but different actions, so they stay
                // separate PendingIntents. From Android S onward, a mutability flag is required,
                // and FLAG_MUTABLE is given here.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    pi = PendingIntent.getService(context, 0, intent1, PendingIntent.FLAG_MUTABLE);
                } else {
                    pi = PendingIntent.getService(context, 0, intent1, PendingIntent.FLAG_UPDATE_CURRENT);
                }
                GlobalClass.System_out_println("ForegroundToastService, startNotification, pi Created!");

                // The remind-again intent carries the extra "flag" = 55 for PingService.
                Intent intent2 = new Intent(context, PingService.class);
                intent2.setAction(PingService.ACTION_REMINDAGAIN);
                intent2.putExtra("flag", 55);
                PendingIntent pi2 = null;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    pi2 = PendingIntent.getService(context, 0, intent2, PendingIntent.FLAG_MUTABLE);
                } else {
                    pi2 = PendingIntent.getService(context, 0, intent2, PendingIntent.FLAG_UPDATE_CURRENT);
                }
                GlobalClass.System_out_println("ForegroundToastService, startNotification, pi2 Created!");

                // The large icon is loaded from the tracked package itself. If that package cannot
                // be found, the error is printed and drawable stays null.
                PackageManager pm = getPackageManager();
                Drawable drawable = null;
                try {
                    drawable = pm.getApplicationInfo(AM.getPackage_name(), PackageManager.GET_META_DATA).loadIcon(pm);
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                Intent intentTittle = new Intent(context, SetGoalClass.class);
                intentTittle.setAction(Intent.ACTION_MAIN);
                intentTittle.addCategory(Intent.CATEGORY_LAUNCHER);
                intentTittle.putExtra("title","AppExceedTittle");
                intentTittle.putExtra("pkgName" ,AM.getPackage_name());
                // The tap intent targets SetGoalClass with the "title" and "pkgName" extras.
                // FLAG_UPDATE_CURRENT makes a later alert overwrite the extras of an earlier one.
                PendingIntent pendingIntentTittle = PendingIntent.getActivity(context, 0, intentTittle, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

                Bitmap largeicon = drawableToBitmap(drawable);

                CharSequence name = context.getString(R.string.strt_alm);
                int importance = NotificationManager.IMPORTANCE_HIGH;
                // The channel is built here but registered further down, just before notify.
                NotificationChannel mChannel = new NotificationChannel("app_exceed_notification", name, importance);


                NotificationCompat.Builder builder = new NotificationCompat.Builder(context, mChannel.getId())
                        .setSmallIcon(icon)
                        .setLargeIcon(largeicon)
                        .setContentTitle(title)
                        .setContentText(Detail)
                        .setStyle(new NotificationCompat.BigTextStyle()
                                .bigText(Msg))
                        // Set the intent that will fire when the user taps the notification
                        .setContentIntent(pendingIntentTittle)
                        .addAction(R.drawable.do_not_disturb, context.getResources().getString(R.string.dontaskagain), pi)
                        .addAction(R.drawable.remind_later, context.getResources().getString(R.string.delay_watchingmovie), pi2);

                NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

                notificationManager.createNotificationChannel(mChannel);

                // The priority and defaults are set on the built Notification, adding vibration
                // and sound for the platform versions that read these fields.
                Notification notification = builder.build();
                notification.priority = Notification.PRIORITY_MAX;
                notification.defaults |= Notification.DEFAULT_VIBRATE;
                notification.defaults |= Notification.DEFAULT_SOUND;

                notificationManager.notify(PingService.NOTIFICATION_ID, notification);
                GlobalClass.System_out_println("ForegroundToastService, startNotification, Notification Created!");
        }
        else{

                // Below Oreo, the same notification is built without a channel, and with different
                // PendingIntent flags for each intent.
                Intent intent1 = new Intent(context, PingService.class);
                intent1.setAction(PingService.ACTION_DONTASKTODAY);
                PendingIntent pi = PendingIntent.getService(context, 0, intent1, PendingIntent.FLAG_IMMUTABLE);
                GlobalClass.System_out_println("ForegroundToastService, startNotification, pi Created!");

                Intent intent2 = new Intent(context, PingService.class);
                intent2.setAction(PingService.ACTION_REMINDAGAIN);
                intent2.putExtra("flag", 55);
                PendingIntent pi2 = PendingIntent.getService(context, 0, intent2, PendingIntent.FLAG_UPDATE_CURRENT);
                GlobalClass.System_out_println("ForegroundToastService, startNotification, pi2 Created!");

                PackageManager pm = getPackageManager();
                Drawable drawable = null;
                try {
                    drawable = pm.getApplicationInfo(AM.getPackage_name(), PackageManager.GET_META_DATA).loadIcon(pm);
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                Intent intentTittle = new Intent(context, SetGoalClass.class);
                intentTittle.setAction(Intent.ACTION_MAIN);
                intentTittle.addCategory(Intent.CATEGORY_LAUNCHER);
                intentTittle.putExtra("title","AppExceedTittle");
                intentTittle.putExtra("pkgName" ,AM.getPackage_name());
                PendingIntent pendingIntentTittle = PendingIntent.getActivity(context, 0, intentTittle, PendingIntent.FLAG_UPDATE_CURRENT);

                Bitmap largeicon = drawableToBitmap(drawable);

                NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                        .setSmallIcon(icon)
                        .setLargeIcon(largeicon)
                        .setContentTitle(title)
                        .setContentText(Detail)
                        .setStyle(new NotificationCompat.BigTextStyle()
                                .bigText(Msg))
                        // Set the intent that will fire when the user taps the notification
                        .setContentIntent(pendingIntentTittle)
                        .addAction(R.drawable.do_not_disturb, context.getResources().getString(R.string.dontaskagain), pi)
                        .addAction(R.drawable.remind_later, context.getResources().getString(R.string.delay_watchingmovie), pi2);

                NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

                Notification notification = builder.build();
                notification.priority = Notification.PRIORITY_MAX;
                notification.defaults |= Notification.DEFAULT_VIBRATE;
                notification.defaults |= Notification.DEFAULT_SOUND;

                notificationManager.notify(PingService.NOTIFICATION_ID, notification);
                GlobalClass.System_out_println("ForegroundToastService, startNotification, Notification Created!");

        }


    }

    /**
     * This stops the foreground checker so that no callbacks arrive after onDestroy.
     */
    private void stopChecker() {
        appChecker.stop();
    }

    /**
     * This registers the stop receiver for the STOP_SERVICE action only.
     */
    private void registerReceivers() {
        // Register stopServiceReceiver
        stopServiceReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                stopSelf();
            }
        };
        // From Android 13 onward, runtime receivers must state whether they are exported.
        // RECEIVER_NOT_EXPORTED accepts only broadcasts from this app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(stopServiceReceiver, new IntentFilter(STOP_SERVICE),RECEIVER_NOT_EXPORTED);
        }
        else{
            registerReceiver(stopServiceReceiver, new IntentFilter(STOP_SERVICE));
        }
    }

    /**
     * This must pair with registerReceivers. Unregistering a receiver that was never registered
     * throws.
     */
    private void unregisterReceivers() {
        unregisterReceiver(stopServiceReceiver);
    }

    /**
     * This builds the ongoing summary notification with id NOTIFICATION_ID. It shows the number of
     * tracked apps and their combined time, today's screen-on time and the unlock count from
     * Session. Posting with the same id updates it in place. Any exception is printed and the
     * update is skipped.
     */
    private void CustomNotify(Context context) {

        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {


                CharSequence name = context.getString(R.string.strt_alm);

                int importance = NotificationManager.IMPORTANCE_HIGH;

                // The channel "my_channel_05" is created with high importance on every call. Once
                // it exists, later calls leave it as it is.
                NotificationChannel mChannel = new NotificationChannel("my_channel_05", name, importance);

                NotificationManager mNotifyManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                mNotifyManager.createNotificationChannel(mChannel);



                Intent intent = new Intent(context, SplashScreen.class);
                intent.setAction(Intent.ACTION_MAIN);
                intent.addCategory(Intent.CATEGORY_LAUNCHER);
                // Tapping opens SplashScreen. FLAG_ONE_SHOT lets that PendingIntent fire only
                // once.
                PendingIntent pIntent = PendingIntent.getActivity(context, 0, intent,PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);

                RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.compact_nitification_view);
                RemoteViews expandedView = new
                        RemoteViews(context.getPackageName(), R.layout.custom_notification_view);

                HashMap<String, TrackingAppsModel> m  = null;

                // Like the tracker, this prefers the DataController cache and falls back to the
                // "SelectedItemKey" file, caching what it reads.
                if(DataController.getInstance().selectItem.size() != 0){
                    m = DataController.getInstance().selectItem;
                }
                else {
                    try {
                        m = (HashMap<String, TrackingAppsModel>) NotificationSerializationUtil.
                                SerializedObjectfromSdcard("SelectedItemKey", context);

                        DataController.getInstance().selectItem = m;
                    } catch (Throwable ex) {
                    }
                }


                // With tracked apps, the totals section is shown. Without them, it is hidden.
                if(m!= null && m.size() > 0){

                    expandedView.setViewVisibility(R.id.hidelay, View.VISIBLE);
                    // The durations are in seconds and are summed across all tracked apps. For
                    // example, 600 + 1200 gives 1800, which becomes 1800000 ms for
                    // getDurationBreakdown.
                    Iterator it = m.keySet().iterator();
                    long AppTotal = 0;
                    while (it.hasNext()) {
                        String key = (String) it.next();
                        AppTotal += m.get(key).getDuration();
                    }

                    String runningApps = context.getResources().getString(R.string.runningapps) + m.size() + " Apps";
                    expandedView.setTextViewText(R.id.app_traking_info, GlobalClass.getDurationBreakdown(AppTotal * 1000));
                    expandedView.setTextViewText(R.id.runningapp_info, runningApps);




                } else {
                    expandedView.setViewVisibility(R.id.hidelay, View.GONE);

                }


                // The screen-on time from Session is already in milliseconds and is passed as it
                // is. It grows only when NotificationUpdator runs.
                long screenonDuration = session.getTodaySpendingTimeOnScreen();
                String unloc_info = "Phone Unlock : " + session.getUnlockEventCount() + " times";
                expandedView.setTextViewText(R.id.screenon_info, GlobalClass.getDurationBreakdown(screenonDuration));
                expandedView.setTextViewText(R.id.unlock_info, unloc_info);
                expandedView.setImageViewResource(R.id.app_icon, R.mipmap.ic_launcher);

                // This must match the channel id created above, or the notification will not show
                // on Oreo and later.
                String CHANNEL_ID = "my_channel_05";
                NotificationCompat.Builder builder  = new NotificationCompat.Builder(context,CHANNEL_ID)
                        .setSmallIcon(R.drawable.logo)
                        .setAutoCancel(true)
                        .setContentIntent(pIntent);
                builder.setOngoing(true);

                // The custom layouts are set directly on the built Notification: a compact view
                // and an expanded view with the totals.
                Notification notification = builder.build();
                notification.contentView = views;
                notification.bigContentView = expandedView;
                // FLAG_ONLY_ALERT_ONCE stops each two-second refresh with the same id from
                // alerting again.
                notification.flags = Notification.FLAG_ONLY_ALERT_ONCE;
                notification.priority = Notification.PRIORITY_MAX;

                mNotifyManager.notify(NOTIFICATION_ID, notification);

            } else {

                // The pre-Oreo branch builds the same content without a channel.
                NotificationManager mNotifyManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                Intent intent = new Intent(context, SplashScreen.class);
                intent.setAction(Intent.ACTION_MAIN);
                intent.addCategory(Intent.CATEGORY_LAUNCHER);
                PendingIntent pIntent = PendingIntent.getActivity(context, 0, intent,PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);

                RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.compact_nitification_view);
                RemoteViews expandedView = new
                        RemoteViews(context.getPackageName(), R.layout.custom_notification_view);

                HashMap<String, TrackingAppsModel> m  = null;

                if(DataController.getInstance().selectItem.size() != 0){
                    m = DataController.getInstance().selectItem;
                }
                else {
                    try {
                        m = (HashMap<String, TrackingAppsModel>) NotificationSerializationUtil.
                                SerializedObjectfromSdcard("SelectedItemKey", context);

                        DataController.getInstance().selectItem = m;
                    } catch (Throwable ex) {
                    }
                }
                if(m!= null && m.size() > 0){

                    expandedView.setViewVisibility(R.id.hidelay, View.VISIBLE);
                    Iterator it = m.keySet().iterator();
                    long AppTotal = 0;
                    while (it.hasNext()) {
                        String key = (String) it.next();
                        AppTotal += m.get(key).getDuration();
                    }

                    String runningApps = context.getResources().getString(R.string.runningapps) + m.size() + " Apps";
                    expandedView.setTextViewText(R.id.app_traking_info, GlobalClass.getDurationBreakdown(AppTotal * 1000));
                    expandedView.setTextViewText(R.id.runningapp_info, runningApps);




                } else {
                    expandedView.setViewVisibility(R.id.hidelay, View.GONE);

                }


                long screenonDuration = session.getTodaySpendingTimeOnScreen();
                String unloc_info = "Phone Unlock : " + session.getUnlockEventCount() + " times";
                expandedView.setTextViewText(R.id.screenon_info, GlobalClass.getDurationBreakdown(screenonDuration));
                expandedView.setTextViewText(R.id.unlock_info, unloc_info);
                expandedView.setImageViewResource(R.id.app_icon, R.mipmap.ic_launcher);

                NotificationCompat.Builder builder  = new NotificationCompat.Builder(context)
                        .setSmallIcon(R.drawable.logo)
                        .setAutoCancel(true)
                        .setContentIntent(pIntent);

                builder.setOngoing(true);

                Notification notification = builder.build();
                notification.contentView = views;
                notification.bigContentView = expandedView;
                // FLAG_ONGOING_EVENT keeps the summary from being swiped away below Oreo.
                notification.flags = Notification.FLAG_ONGOING_EVENT;
                notification.priority = Notification.PRIORITY_MAX;

                mNotifyManager.notify(NOTIFICATION_ID, notification);



            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * This cancels only the summary notification with NOTIFICATION_ID. The foreground notification
     * with id 101 and the limit alert are not touched.
     */
    private void removeNotification() {
        NotificationManager mNotifyManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        mNotifyManager.cancel(NOTIFICATION_ID);


    }

    /**
     * This adds the time since the last unlock mark to today's screen-on total in Session, then
     * moves the mark to now, so each stretch is counted once. It also records when it last ran,
     * for the five-minute check in the tracker.
     */
    public void NotificationUpdator()
    {
        // The first call after boot only clears the boot flag and returns without setting
        // lasttimeUpdateValue, so the very next tick calls this method again and does the update.
        if(BootCompletedReceiver._IsPhoneBoosStart)
        {
            BootCompletedReceiver._IsPhoneBoosStart=false;
            return;
        }
        else{
            BootCompletedReceiver._IsPhoneBoosStart =false;
        }

        GlobalClass.System_out_println("SetScreenOFFFunction Phone UnlockEventCount() = " + session.getUnlockEventCount());
        GlobalClass.System_out_println("SetScreenOFFFunction getStartTimeOF_UnlockScreen = " + session.getStartTimeOF_UnlockScreen());
        GlobalClass.System_out_println("SetScreenOFFFunction getTodaySpendingTimeOnScreen = " + session.getTodaySpendingTimeOnScreen());

        // When no unlock start is recorded (0), the difference stays 0 and the total does not
        // change, but the mark is still set to now below.
        long diffScreen = 0;
        {
            if (session.getStartTimeOF_UnlockScreen() != 0) {
                diffScreen = System.currentTimeMillis() - session.getStartTimeOF_UnlockScreen();
            }
            else {
                GlobalClass.System_out_println("SetScreenOFFFunction session.getStartTimeOF_UnlockScreen() = 0");
            }

            // An addition that would bring the total to 24 hours (86400000 ms) or more is dropped.
            // For example, a total of 86000000 plus a difference of 500000 is not added.
            if ((session.getTodaySpendingTimeOnScreen() + diffScreen) < 24 * 60 * 60 * 1000) {   //  Check over count in case of screen time

                session.setTodaySpendingTimeOnScreen(session.getTodaySpendingTimeOnScreen() + diffScreen);

            }
        }

        // The mark is moved forward even when the addition was dropped.
        session.setStartTimeOF_UnlockScreen(System.currentTimeMillis());

        lasttimeUpdateValue = System.currentTimeMillis();
    }


    /**
     * This drags the timer overlay. ACTION_DOWN records the finger-to-corner offset, ACTION_MOVE
     * moves the window so the corner follows the finger, and ACTION_UP returns true only if a drag
     * happened, so a plain tap is not consumed.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Raw coordinates are screen positions, so the offset stays correct while the window
        // itself moves.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            float x = event.getRawX();
            float y = event.getRawY();

            moving = false;

            int[] location = new int[2];
            myview.getLocationOnScreen(location);

            originalXPos = location[0];
            originalYPos = location[1];

            // For example, with the view at (100, 200) and the finger at (130, 220), the offset is
            // (-30, -20).
            offsetX = originalXPos - x;
            offsetY = originalYPos - y;

        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {

            // The anchor's position on screen is read on each move, so a change in insets, such as
            // a status bar appearing, is picked up.
            int[] topLeftLocationOnScreen = new int[2];
            topLeftView.getLocationOnScreen(topLeftLocationOnScreen);

            float x = event.getRawX();
            float y = event.getRawY();

            WindowManager.LayoutParams params = (WindowManager.LayoutParams) myview.getLayoutParams();

            // Continuing the example, with the finger at (180, 300) the new screen corner is (150,
            // 280).
            int newX = (int) (offsetX + x);
            int newY = (int) (offsetY + y);

            // The positions are whole numbers, so this skips only a move that lands exactly on the
            // starting corner before any drag has begun.
            if (Math.abs(newX - originalXPos) < 1 && Math.abs(newY - originalYPos) < 1 && !moving) {
                return false;
            }

            // This turns screen coordinates into window coordinates by subtracting the anchor's
            // position. With the anchor at (0, 50), the window is placed at x=150, y=230.
            params.x = newX - (topLeftLocationOnScreen[0]);
            params.y = newY - (topLeftLocationOnScreen[1]);

            windowManager.updateViewLayout(myview, params);
            moving = true;
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            // Returning moving keeps a finished drag from also counting as a click.
            return moving;
        }

        return false;
    }

    /**
     * This click handler does nothing. The overlay's info icon uses its own listener set in the
     * tracker.
     */
    @Override
    public void onClick(View v) {

    }

    /**
     * This picks the window type for both overlays. One device model, matched in lowercase, always
     * gets TYPE_SYSTEM_ALERT. Otherwise Oreo and later get TYPE_APPLICATION_OVERLAY, API 22 to 25
     * get TYPE_TOAST, and older versions get TYPE_PHONE.
     */
    public int getType(){
        if(Build.MODEL.toLowerCase().contains("mi note 4"))
            return WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            return WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1)
            return WindowManager.LayoutParams.TYPE_TOAST;
        else
            return WindowManager.LayoutParams.TYPE_PHONE;
    }
}

/*
 * Robolectric tests that drive the app's start flow (splash, goal screen, app picker, interest
 * screen) and its home screen, then check both the shown text and what was saved to the serialized
 * objects, the DBAdapter database and Session. setUp clears process-wide singletons and static
 * flags, and queues AsyncTask background work in a list instead of running it. It also grants
 * usage access and installs two launcher apps. Each test seeds state through tracked and used,
 * builds an activity, and calls idleFrames before reading any list that background work loads.
 * next dequeues the started-activity intents in the order they were started, so its calls must
 * follow the app's own sequence of screens.
 */
package com.dalsafen.social_fever;

import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.app.usage.UsageStatsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.dalsafen.social_fever.AppFragments.AllAppFragment;
import com.dalsafen.social_fever.AppFragments.RecommendedAppFragment;
import com.dalsafen.social_fever.DataBase.DBAdapter;
import com.dalsafen.social_fever.UserInterest.InterestSelectionActivity;
import com.dalsafen.social_fever.model.AppsModel;
import com.dalsafen.social_fever.model.TrackingAppsModel;
import com.dalsafen.social_fever.services.ForegroundToastService;
import com.dalsafen.social_fever.utils.DataController;
import com.dalsafen.social_fever.utils.NotificationSerializationUtil;
import com.dalsafen.social_fever.utils.Session;
import com.dalsafen.usage.ui.DetailActivity;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationView;

import org.eazegraph.lib.charts.BarChart;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowUsageStatsManager;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 4: the start, goal setting (SetGoalClass, AddAppForTracking) and the home screen. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
public class StartAndHomeTest {

    /**
     * One hour in milliseconds. It is the limit tracked stores, and the unit for the expected
     * limits: for example, 2 Hr 30 Min is 2*3600000 + 30*60000 = 9000000.
     */
    private static final long HOUR = 3600000L;
    /** One of the app's recommended packages, and one that is not. */
    private static final String CHAT = "com.whatsapp", VIDEO = "com.example.video";
    /**
     * The Robolectric application that every shadow below is configured through.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * AsyncTask background runnables, in submission order; the executor installed in setUp fills
     * it and idleFrames drains it.
     */
    private final List<Runnable> background = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // Process-wide state: fresh, as a fresh process would have it.
        DataController.getInstance().deleteInstance();
        // Nulls the database helper's static singleton so that the next DBAdapter builds a new
        // helper rather than reusing one left over from an earlier test in the same JVM.
        ReflectionHelpers.setStaticField(Class.forName(DBAdapter.class.getName() + "$DatabaseHelper"), "sInstance", null);
        // Static fields outlive a test within the JVM, so both picker flags start each test at
        // false.
        SetGoalClass.allAppEmptyList = false;
        SetGoalClass.recommendAppEmptyList = false;
        // AsyncTasks' background parts wait for idleFrames, as on a device they finish after the screen is up.
        ShadowPausedAsyncTask.overrideExecutor(background::add);
        // Usage access is granted by default; withoutUsageAccessHomeLeadsToTheSettingsPage revokes
        // it with MODE_IGNORED and later grants it again.
        usageAccess(AppOpsManager.MODE_ALLOWED);
        install(CHAT, "Chat");
        install(VIDEO, "Video");
    }

    /**
     * Sets the GET_USAGE_STATS app-op for this process's uid and the app's package, which is the
     * pair the home screen's usage-access prompt reacts to in the tests below.
     */
    private void usageAccess(int mode) {
        shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE))
                .setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app.getPackageName(), mode);
    }

    /**
     * Registers an installed package whose label is the given name and whose icon is a plain blue
     * drawable.
     */
    private void install(String pkg, String label) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        shadowOf(app.getPackageManager()).installPackage(info);
        shadowOf(app.getPackageManager()).setApplicationIcon(pkg, new ColorDrawable(Color.BLUE));
        // A MAIN/LAUNCHER activity makes the package appear in launcher-intent queries, not just
        // as an installed package.
        ComponentName main = new ComponentName(pkg, pkg + ".Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, filter);
    }

    /** Today's foreground time of an app as the system's usage stats give it. */
    private void used(String pkg, long millis) {
        // The stats window runs from one second ago to now, so its foreground time counts as
        // today's.
        long now = System.currentTimeMillis();
        shadowOf((UsageStatsManager) app.getSystemService(Context.USAGE_STATS_SERVICE)).addUsageStats(UsageStatsManager.INTERVAL_BEST,
                ShadowUsageStatsManager.UsageStatsBuilder.newBuilder().setPackageName(pkg)
                        .setFirstTimeStamp(now - 1000).setLastTimeStamp(now).setTotalTimeInForeground(millis).build());
    }

    /** Apps chosen earlier, stored as AddAppForTracking stores them; today's usage in seconds, limit one hour. */
    private void tracked(String[] pkgs, long[] seconds) throws Throwable {
        // The same apps are written in three forms: a map from package to usage and limit under
        // SelectedItemKey, a list in argument order under AllAppsKey, and database tracking rows.
        // Rows are therefore numbered 1, 2, … in argument order.
        HashMap<String, TrackingAppsModel> selected = new HashMap<>();
        ArrayList<AppsModel> all = new ArrayList<>();
        DBAdapter db = new DBAdapter(app).open();
        for (int i = 0; i < pkgs.length; i++) {
            TrackingAppsModel tracking = new TrackingAppsModel();
            tracking.setDuration(seconds[i]);
            tracking.setMaxDuration(HOUR);
            selected.put(pkgs[i], tracking);
            AppsModel model = new AppsModel();
            model.setPackage_name(pkgs[i]);
            // The label comes from the package manager, so the package must have been installed
            // first.
            model.setName(SummaryPage_Home.getAppNameFromPkgName(app, pkgs[i]));
            model.setMaxLimitDuration(HOUR);
            model.setSelected(true);
            all.add(model);
            // Usage is in seconds and the limit in milliseconds, stamped with the current time.
            db.SaveAsTracking_apps(model.getName(), pkgs[i], System.currentTimeMillis(), seconds[i], HOUR, true);
        }
        db.close();
        NotificationSerializationUtil.SavingSerializedObject(app, "SelectedItemKey", selected);
        NotificationSerializationUtil.SavingSerializedObject(app, "AllAppsKey", all);
        // Clearing the first-run flag sends SplashScreen straight to the home screen (see
        // secondStartGoesFromSplashToHome).
        new Session(app).setFirstRun(false);
    }

    @SuppressWarnings("unchecked")
    private <T> T stored(String key) throws Throwable {
        // The cast is unchecked: the assignment target picks T, and a wrong type only fails there,
        // with ClassCastException.
        return (T) NotificationSerializationUtil.SerializedObjectfromSdcard(key, app);
    }

    /**
     * Background tasks run first, oldest first. The loop re-checks emptiness, so tasks queued
     * while it runs also run. Then 100 ms of main-looper time lets the posted results and short
     * delays reach the UI. Tasks queued during that idle wait for the next call.
     */
    private void idleFrames() {
        while (!background.isEmpty())
            background.remove(0).run();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** The activity the app started last, checked and brought up as the system would. */
    private <T extends android.app.Activity> T next(Class<T> expected) {
        // This consumes the oldest started intent still queued; if nothing was started,
        // getComponent fails with a NullPointerException.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        // Building the activity from that same intent keeps its extras, and setup takes it through
        // create, start and resume before idling.
        T activity = Robolectric.buildActivity(expected, intent).setup().get();
        idleFrames();
        return activity;
    }

    /**
     * Returns the first attached fragment of the given type, or null if there is none.
     */
    private static <F extends Fragment> F fragment(FragmentActivity activity, Class<F> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments())
            if (type.isInstance(f)) return type.cast(f);
        return null;
    }

    /**
     * A view holder exists only for rows that are laid out, so a position off screen fails with a
     * NullPointerException here.
     */
    private static View row(RecyclerView list, int position) {
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Sets hours and minutes in the open limit editor and saves. */
    private void editLimit(FragmentActivity activity, int hours, int minutes) {
        // Idling first lets the dialog fragment shown by the preceding click attach before it is
        // looked up by its tag.
        idleFrames();
        DialogFragment editor = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("MaxtimeEditorDialogFragment");
        TimePicker picker = editor.getView().findViewById(R.id.tp);
        picker.setCurrentHour(hours);
        picker.setCurrentMinute(minutes);
        // The trailing idleFrames lets the new limit reach the list and storage before the caller
        // asserts.
        editor.getView().findViewById(R.id.btn_save).performClick();
        idleFrames();
    }

    @Test
    public void firstRunPicksTwoAppsWithLimitsAndHomeShowsThem() throws Throwable {
        // Forty minutes for Chat and twenty for Video today, so Chat ranks above Video on the home
        // screen.
        used(CHAT, 40 * 60000L);
        used(VIDEO, 20 * 60000L);
        Robolectric.buildActivity(SplashScreen.class).setup();
        // Three seconds covers the splash delay. Splash then starts SetGoalClass, which in turn
        // starts the picker while first run is still set.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        next(SetGoalClass.class);
        AddAppForTracking picker = next(AddAppForTracking.class);

        // Recommended apps come checked: Chat gets a limit of one hour there.
        RecommendedAppFragment recommended = fragment(picker, RecommendedAppFragment.class);
        RecyclerView rows = recommended.getView().findViewById(R.id.recycler_view);
        // Chat, the recommended package, heads the list already checked, so the select action
        // shows without any tap.
        assertEquals(CHAT, recommended.dataFillerList.get(0).getPackage_name());
        assertTrue(recommended.dataFillerList.get(0).isSelected());
        assertTrue(((Toolbar) picker.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_select).isVisible());
        row(rows, 0).findViewById(R.id.maxtime).performClick();
        editLimit(picker, 1, 0);
        // Video is checked on the All Apps tab and gets two hours.
        ((ViewPager) picker.findViewById(R.id.viewpager)).setCurrentItem(1);
        idleFrames();
        AllAppFragment allApps = fragment(picker, AllAppFragment.class);
        rows = allApps.getView().findViewById(R.id.recycler_view);
        // The scan finds Video's index in All Apps; if Video were absent, it would run past the
        // list's end.
        int video = 0;
        while (!allApps.dataFillerList.get(video).getPackage_name().equals(VIDEO)) video++;
        // The checkbox must be ticked and idled before its limit is edited.
        row(rows, video).findViewById(R.id.checkbox).performClick();
        idleFrames();
        row(rows, video).findViewById(R.id.maxtime).performClick();
        editLimit(picker, 2, 0);
        // Saving goes on to the interest screen, whose skip button leads to the home screen.
        picker.btn_save.performClick();

        next(InterestSelectionActivity.class).findViewById(R.id.btn_skip).performClick();
        SummaryPage_Home home = next(SummaryPage_Home.class);
        assertEquals("2 Apps", ((TextView) home.findViewById(R.id.selectedapps_count_text)).getText().toString());
        assertEquals("Chat", ((TextView) home.findViewById(R.id.app_name)).getText().toString());
        assertEquals("Video", ((TextView) home.findViewById(R.id.ap_name_2)).getText().toString());
        // The pie legend is compared as a set, since only its content is fixed, not its order.
        assertEquals(new HashSet<>(Arrays.asList("Chat", "Video")), new HashSet<>(Arrays.asList(
                ((TextView) home.findViewById(R.id.tv1)).getText().toString(), ((TextView) home.findViewById(R.id.tv2)).getText().toString())));

        // Each limit was saved in milliseconds: one hour is 3600000 and two hours 7200000, both in
        // the serialized map and, for Video, in the database.
        HashMap<String, TrackingAppsModel> selected = stored("SelectedItemKey");
        assertEquals(HOUR, selected.get(CHAT).getMaxDuration());
        assertEquals(2 * HOUR, selected.get(VIDEO).getMaxDuration());
        DBAdapter db = new DBAdapter(app).open();
        assertEquals(2 * HOUR, db.getMaxTime(VIDEO));
        db.close();
        assertFalse(new Session(app).isFirstRun());
    }

    /**
     * With Chat removed, the Recommended tab has no app. Switching to All Apps and recreating the
     * activity must still leave the save button shown.
     */
    @Test
    public void pickerWithNoRecommendedAppSurvivesRecreationOnTheAllAppsTab() {
        shadowOf(app.getPackageManager()).removePackage(CHAT);
        ActivityController<AddAppForTracking> picker = Robolectric.buildActivity(AddAppForTracking.class).setup();
        idleFrames();
        ((ViewPager) picker.get().findViewById(R.id.viewpager)).setCurrentItem(1);
        idleFrames();
        picker.recreate();
        idleFrames();
        assertEquals(View.VISIBLE, picker.get().btn_save.getVisibility());
    }

    /**
     * Every installed app is already tracked, so the picker has nothing left to offer.
     */
    @Test
    public void pickerWithEveryAppTrackedShowsNoMoreAppsAndNoSave() throws Throwable {
        tracked(new String[]{CHAT, VIDEO}, new long[]{0, 0});
        AddAppForTracking picker = Robolectric.buildActivity(AddAppForTracking.class).setup().get();
        idleFrames();
        // The tab that loads last sees both lists empty.
        assertEquals(View.VISIBLE, fragment(picker, AllAppFragment.class).getView().findViewById(R.id.no_more_app).getVisibility());
        // Without a pickable app, there is no save button either.
        assertEquals(View.GONE, picker.btn_save.getVisibility());
    }

    @Test
    public void secondStartGoesFromSplashToHome() throws Throwable {
        // One tracked app, and first run already cleared by tracked, takes the splash to the home
        // screen.
        tracked(new String[]{CHAT}, new long[]{60});
        Robolectric.buildActivity(SplashScreen.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        next(SummaryPage_Home.class);
        List<String> services = new ArrayList<>();
        // This drains every started-service intent so the check does not depend on the order in
        // which services start.
        for (Intent started; (started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; )
            services.add(started.getComponent().getClassName());
        assertTrue(services.contains(ForegroundToastService.class.getName()));
    }

    /**
     * Editing row 0, which is Chat because AllAppsKey keeps insertion order, to 2 h 30 min must
     * store 9000000 ms in all three stores.
     */
    @Test
    public void goalScreenEditsALimit() throws Throwable {
        tracked(new String[]{CHAT, VIDEO}, new long[]{600, 300});
        SetGoalClass goal = Robolectric.buildActivity(SetGoalClass.class).setup().get();
        idleFrames();
        RecyclerView list = goal.findViewById(R.id.recycler_view);
        row(list, 0).findViewById(R.id.edit).performClick();
        editLimit(goal, 2, 30);

        assertEquals("Max Limit: 2 Hr 30 Min", ((TextView) row(list, 0).findViewById(R.id.maxtime)).getText().toString());
        List<AppsModel> all = stored("AllAppsKey");
        assertEquals(CHAT, all.get(0).getPackage_name());
        assertEquals(9000000L, all.get(0).getMaxLimitDuration());
        HashMap<String, TrackingAppsModel> selected = stored("SelectedItemKey");
        assertEquals(9000000L, selected.get(CHAT).getMaxDuration());
        DBAdapter db = new DBAdapter(app).open();
        assertEquals(9000000L, db.getMaxTime(CHAT));
        db.close();
    }

    /**
     * Deleting a row asks for confirmation; the positive button removes the app from the list, the
     * serialized map and the database.
     */
    @Test
    public void goalScreenDeletesAnApp() throws Throwable {
        tracked(new String[]{CHAT, VIDEO}, new long[]{600, 300});
        SetGoalClass goal = Robolectric.buildActivity(SetGoalClass.class).setup().get();
        idleFrames();
        RecyclerView list = goal.findViewById(R.id.recycler_view);
        row(list, 0).findViewById(R.id.delete_icon).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleFrames();

        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("Video", ((TextView) row(list, 0).findViewById(R.id.app_name)).getText().toString());
        HashMap<String, TrackingAppsModel> selected = stored("SelectedItemKey");
        assertEquals(new HashSet<>(Arrays.asList(VIDEO)), selected.keySet());
        DBAdapter db = new DBAdapter(app).open();
        assertEquals(0, db.getTracking_apps(CHAT).getCount());
        db.close();
    }

    /**
     * Extras for title and package on SetGoalClass forward it to DetailActivity. There the stored
     * 600 s of usage shows as 10 Min.
     */
    @Test
    public void limitNotificationOpensTheAppsDetail() throws Throwable {
        tracked(new String[]{CHAT}, new long[]{600});
        Intent intent = new Intent(app, SetGoalClass.class).putExtra("title", "Chat").putExtra("pkgName", CHAT);
        Robolectric.buildActivity(SetGoalClass.class, intent).setup();
        DetailActivity detail = next(DetailActivity.class);
        assertEquals("Chat", ((TextView) detail.findViewById(R.id.app_name)).getText().toString());
        assertTrue(((TextView) detail.findViewById(R.id.today_usage_txt)).getText().toString().endsWith(" 10 Min"));
    }

    @Test
    public void homeShowsStoredUsage() throws Throwable {
        install("com.example.maps", "Maps");
        install("com.example.notes", "Notes");
        // Usage of 400, 300, 200 and 100 seconds puts Chat, Video and Maps in today's top three
        // and leaves Notes out.
        tracked(new String[]{CHAT, VIDEO, "com.example.maps", "com.example.notes"}, new long[]{400, 300, 200, 100});
        long yesterday = System.currentTimeMillis() - 24 * HOUR, dayBefore = yesterday - 24 * HOUR;
        DBAdapter db = new DBAdapter(app).open();
        // History rows point at tracking rows by their position: 4 is Notes and 1 is Chat. Notes,
        // at an hour, outranks Chat, at half an hour, over the stored days.
        db.SaveAsTracking_history(4, yesterday, HOUR, 0);     // Notes
        db.SaveAsTracking_history(1, yesterday, HOUR / 2, 0); // Chat
        // Screen time averages (2 h + 4 h) / 2 = 3 Hrs, and unlocks average (10 + 20) / 2 = 15
        // Times.
        db.SaveAsTracking_ScreenUsage(yesterday, 2 * HOUR, 10);
        db.SaveAsTracking_ScreenUsage(dayBefore, 4 * HOUR, 20);
        // Water averages (2000 + 1500) / 2 = 1750 ml.
        db.SaveAsTracking_DrinkingWater(yesterday, 8, 2000);
        db.SaveAsTracking_DrinkingWater(dayBefore, 6, 1500);
        db.close();

        SummaryPage_Home home = Robolectric.buildActivity(SummaryPage_Home.class).setup().get();
        idleFrames();
        // The pie's top three of today, with their names as its legend.
        assertEquals(new HashSet<>(Arrays.asList("Chat", "Video", "Maps")), new HashSet<>(Arrays.asList(
                ((TextView) home.findViewById(R.id.tv1)).getText().toString(), ((TextView) home.findViewById(R.id.tv2)).getText().toString(),
                ((TextView) home.findViewById(R.id.tv3)).getText().toString())));
        // Most used over the stored days.
        assertEquals("Notes", ((TextView) home.findViewById(R.id.app_name)).getText().toString());
        assertEquals("Chat", ((TextView) home.findViewById(R.id.ap_name_2)).getText().toString());
        assertEquals(View.VISIBLE, home.findViewById(R.id.card_bargraph).getVisibility());
        assertEquals(1, ((BarChart) home.findViewById(R.id.summary_page_barchart)).getData().size());
        assertEquals("3 Hrs", ((TextView) home.findViewById(R.id.screentime_text)).getText().toString());
        assertEquals("15 Times", ((TextView) home.findViewById(R.id.unlocktime_text)).getText().toString());
        assertEquals("1750 ml", ((TextView) home.findViewById(R.id.avg_waterglasses_text)).getText().toString());
    }

    /**
     * With usage access granted, tapping the most-used app opens the goal screen with the one
     * tracked app. The second poll returns null, so no other screen was started.
     */
    @Test
    public void mostUsedAppTapWithUsageAccessShowsTheTrackedApps() throws Throwable {
        tracked(new String[]{CHAT}, new long[]{60});
        SummaryPage_Home home = Robolectric.buildActivity(SummaryPage_Home.class).setup().get();
        idleFrames();
        home.findViewById(R.id.firstused_app).performClick();
        assertEquals(1, ((RecyclerView) next(SetGoalClass.class).findViewById(R.id.recycler_view)).getAdapter().getItemCount());
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    /**
     * Drawer and toolbar items all open SummryNavigationItemPlacer, and the Position extra picks
     * its page: 0 for settings, 4 for help.
     */
    @Test
    public void drawerAndMenuItemsOpenTheirScreens() {
        SummaryPage_Home home = Robolectric.buildActivity(SummaryPage_Home.class).setup().get();
        idleFrames();
        ((NavigationView) home.findViewById(R.id.navigation_view)).getMenu().performIdentifierAction(R.id.nav_setting, 0);
        Intent settings = shadowOf(home).getNextStartedActivity();
        assertEquals(SummryNavigationItemPlacer.class.getName(), settings.getComponent().getClassName());
        assertEquals(0, settings.getIntExtra("Position", -1));
        shadowOf(home).clickMenuItem(R.id.item_setting);
        assertEquals(0, shadowOf(home).getNextStartedActivity().getIntExtra("Position", -1));
        shadowOf(home).clickMenuItem(R.id.item_help);
        assertEquals(4, shadowOf(home).getNextStartedActivity().getIntExtra("Position", -1));
    }

    /**
     * Back on a bottom tab returns to the home frame. Back on the home frame asks first: negative
     * keeps the activity open and positive finishes it.
     */
    @Test
    public void backFromATabGoesHomeAndFromHomeAsksBeforeClosing() {
        SummaryPage_Home home = Robolectric.buildActivity(SummaryPage_Home.class).setup().get();
        idleFrames();
        ((BottomNavigationView) home.findViewById(R.id.bnv)).setSelectedItemId(R.id.item_quality);
        idleFrames();
        home.onBackPressed();
        assertEquals(View.VISIBLE, home.findViewById(R.id.home_frm).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.option_frm).getVisibility());

        home.onBackPressed();
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertFalse(home.isFinishing());
        home.onBackPressed();
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleFrames();
        assertTrue(home.isFinishing());
    }

    @Test
    public void withoutUsageAccessHomeLeadsToTheSettingsPage() {
        // Usage access is revoked before the home screen is built, so the prompt overlay shows.
        usageAccess(AppOpsManager.MODE_IGNORED);
        ActivityController<SummaryPage_Home> controller = Robolectric.buildActivity(SummaryPage_Home.class).setup();
        idleFrames();
        FrameLayout prompt = controller.get().findViewById(R.id.trans2);
        assertEquals(View.VISIBLE, prompt.getVisibility());
        // The prompt's second child starts a chain that the next calls must follow in order: goal
        // screen, permission screen, the system usage-access settings, and after 1.5 s the
        // animator.
        prompt.getChildAt(1).performClick();

        next(SetGoalClass.class);
        next(PermissionClass.class);
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getAction());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        next(PermissionAnimator.class);

        // The prompt is re-checked on resume, so after access is granted again, a pause and resume
        // hides it.
        usageAccess(AppOpsManager.MODE_ALLOWED);
        controller.pause().resume();
        assertEquals(View.GONE, prompt.getVisibility());
    }

    @Test
    public void limitEditorOpenWhenTheGoalScreenIsRecreated_closes() throws Throwable {
        tracked(new String[]{CHAT}, new long[]{600});
        ActivityController<SetGoalClass> goal = Robolectric.buildActivity(SetGoalClass.class).setup();
        idleFrames();
        row(goal.get().findViewById(R.id.recycler_view), 0).findViewById(R.id.edit).performClick();
        idleFrames();
        goal.recreate();
        idleFrames();
        // The list it would report to is gone with the old screen; the user opens the editor again.
        assertNull(goal.get().getSupportFragmentManager().findFragmentByTag("MaxtimeEditorDialogFragment"));
    }

    /**
     * A down, move and up at one point on the pie chart of two apps counts as one tap. The empty
     * second poll shows that the goal screen started just once.
     */
    @Test
    public void aTapOnThePieOfTwoAppsOpensTheGoalScreenOnce() throws Throwable {
        tracked(new String[]{CHAT, VIDEO}, new long[]{60, 30});
        SummaryPage_Home home = Robolectric.buildActivity(SummaryPage_Home.class).setup().get();
        idleFrames();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP})
            home.findViewById(R.id.chart1).dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 10, 10, 0));
        next(SetGoalClass.class);
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    /**
     * After a denial, onRequestPermissionsResult makes no new request: the last recorded request
     * is still the very same object.
     */
    @Test
    public void notificationPermissionDeniedForGoodIsNotAskedAgain() {
        PermissionClass permission = Robolectric.buildActivity(PermissionClass.class).setup().get();
        ShadowActivity.PermissionsRequest asked = shadowOf(permission).getLastRequestedPermission();
        permission.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertSame(asked, shadowOf(permission).getLastRequestedPermission());
    }
}

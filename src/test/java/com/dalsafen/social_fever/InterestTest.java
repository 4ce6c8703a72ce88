/*
 * Drives the interest selection screen under Robolectric the way a user does. open() builds and
 * settles the activity, swipe() moves the carousel on by one item, and liked() reads back the list
 * serialized under "InterestListKey" and keeps the names of selected entries. Tests see each
 * other's effects only through state kept by the application, such as that serialized list and the
 * Session first-run flag. The last test carries a saved interest into a DaySummaryClass report
 * after seeding one tracked app in the database and in the "SelectedItemKey" map.
 */
package com.dalsafen.social_fever;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.dalsafen.social_fever.DataBase.DBAdapter;
import com.dalsafen.social_fever.HomeCustomViewClasses.like.LikeButtonView;
import com.dalsafen.social_fever.UserInterest.InterestModule;
import com.dalsafen.social_fever.UserInterest.InterestSelectionActivity;
import com.dalsafen.social_fever.model.TrackingAppsModel;
import com.dalsafen.social_fever.utils.NotificationSerializationUtil;
import com.dalsafen.social_fever.utils.Session;
import com.yarolegovich.discretescrollview.DiscreteScrollView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Issue 9: the interest carousel, liking, saving to "InterestListKey", skipping, and the daily report reading it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
public class InterestTest {

    private static InterestSelectionActivity open() {
        InterestSelectionActivity activity = Robolectric.buildActivity(InterestSelectionActivity.class).setup().get();
        // Two seconds of main-looper time let posted and delayed work finish, so the views read
        // afterwards show the loaded list and the current item.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        return activity;
    }

    /** Drags the carousel on by one item; the snap centres the next one. */
    private static void swipe(InterestSelectionActivity activity) {
        DiscreteScrollView picker = activity.findViewById(R.id.forecast_city_picker);
        // Scrolling by the width of the first laid-out child moves exactly one item, which needs
        // the fixed screen size from @Config so that children exist and have a width.
        picker.smoothScrollBy(picker.getChildAt(0).getWidth(), 0);
        // Lets the smooth scroll and its snap complete, so getCurrentItem() and the description
        // text already refer to the new item.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    /**
     * The stored object comes back untyped and is cast to a list of InterestModule below.
     */
    @SuppressWarnings("unchecked")
    private static List<String> liked() throws Throwable {
        List<String> names = new ArrayList<>();
        // Only entries whose selected flag is set are kept, in stored order, so the result can be
        // compared with an ordered list.
        for (InterestModule m : (List<InterestModule>) NotificationSerializationUtil.SerializedObjectfromSdcard("InterestListKey", RuntimeEnvironment.getApplication()))
            if (m.isSelected()) names.add(m.getInterestFieldName());
        return names;
    }

    @Test
    public void likeThreeUnlikeOneSaveAndReopen() throws Throwable {
        InterestSelectionActivity activity = open();
        View like = activity.findViewById(R.id.likebtn);
        // Items 0, 1 and 2 are liked in turn; the two swipes after Cooking leave the carousel on
        // item 4.
        like.performClick();            // Furry Friend
        swipe(activity);
        like.performClick();            // Bicycle Riding
        swipe(activity);
        like.performClick();            // Cooking
        swipe(activity);
        swipe(activity);
        assertEquals(4, ((DiscreteScrollView) activity.findViewById(R.id.forecast_city_picker)).getCurrentItem());
        assertEquals("Gardening", ((TextView) activity.findViewById(R.id.weather_description)).getText().toString());
        // The second click toggles the same item back, so Gardening must end up unselected in the
        // saved list.
        like.performClick();            // Gardening, then unliked
        like.performClick();
        activity.findViewById(R.id.btn_save).performClick();
        assertTrue(activity.isFinishing());
        // The order matches the carousel order, and Gardening is absent because its two clicks
        // cancelled out.
        assertEquals(List.of("Furry Friend", "Bicycle Riding", "Cooking"), liked());

        // Reopening reads the saved list: item 0 shows liked, two swipes reach Cooking at index 2,
        // still liked, and one more swipe reaches index 3, which was never liked.
        InterestSelectionActivity reopened = open();
        assertTrue(((LikeButtonView) reopened.findViewById(R.id.likebtn)).isChecked);
        swipe(reopened);
        swipe(reopened);
        assertEquals("Cooking", ((TextView) reopened.findViewById(R.id.weather_description)).getText().toString());
        assertTrue(((LikeButtonView) reopened.findViewById(R.id.likebtn)).isChecked);
        swipe(reopened);
        assertFalse(((LikeButtonView) reopened.findViewById(R.id.likebtn)).isChecked);
    }

    @Test
    public void skipKeepsNothingAndTheFirstCloseGoesHome() throws Throwable {
        InterestSelectionActivity first = open();
        // The like is made before skipping, so an empty saved list proves that skip discards it.
        first.findViewById(R.id.likebtn).performClick();
        first.findViewById(R.id.btn_skip).performClick();
        assertTrue(first.isFinishing());
        assertTrue(liked().isEmpty());
        // The first skip starts the home screen with "permissionGranted" set to true.
        Intent home = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(SummaryPage_Home.class.getName(), home.getComponent().getClassName());
        assertTrue(home.getBooleanExtra("permissionGranted", false));

        // A second open and skip starts no activity at all, which separates the first close from
        // later ones.
        InterestSelectionActivity later = open();
        later.findViewById(R.id.btn_skip).performClick();
        assertTrue(later.isFinishing());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void dailyReportNamesASavedInterest() throws Throwable {
        // The first-run flag is cleared before the screen opens, so this run is treated as a later
        // visit.
        new Session(RuntimeEnvironment.getApplication()).setFirstRun(false);
        InterestSelectionActivity activity = open();
        swipe(activity);
        swipe(activity);
        // Two swipes from item 0 land on index 2, which is Cooking.
        activity.findViewById(R.id.likebtn).performClick();   // Cooking
        activity.findViewById(R.id.btn_save).performClick();

        // One tracked app, 10 minutes used of its one-hour limit: time was saved today.
        DBAdapter db = new DBAdapter(RuntimeEnvironment.getApplication());
        db.open();
        // The database row and the map below use the same package name, so the report can match
        // the usage of 600 to the tracked app.
        db.SaveAsTracking_apps("Chat", "com.example.chat", System.currentTimeMillis(), 600, 3600000, true);
        db.close();
        TrackingAppsModel used = new TrackingAppsModel();
        used.setDuration(600);
        HashMap<String, TrackingAppsModel> tracked = new HashMap<>();
        tracked.put("com.example.chat", used);
        // The map is keyed by package name and serialized under "SelectedItemKey", where the
        // report reads today's usage.
        NotificationSerializationUtil.SavingSerializedObject(RuntimeEnvironment.getApplication(), "SelectedItemKey", tracked);

        DaySummaryClass report = Robolectric.buildActivity(DaySummaryClass.class).setup().get();
        // Cooking is the only liked interest, so the report's saved-time message has to name it.
        assertEquals("Cooking", report.msgForSavedTimeUsage);
    }
}

/*
 * Drives the home screen's navigation drawer under Robolectric and checks what each item leads to:
 * the feedback form's checks and upload, the about page, both FAQ tabs, the rate dialog and the
 * share chooser. tapDrawer builds SummaryPage_Home, fires a drawer menu item and returns the
 * intent it started. open feeds that intent to SummryNavigationItemPlacer, which shows the
 * feedback, about or FAQ screen the intent asks for. Feedback tests start a local FeedbackServer
 * that writes into a temporary folder and point the app at it through the feedback.soap.url system
 * property. The upload finishes in the background, so those tests sleep and idle the main looper
 * until its result arrives.
 */
package com.dalsafen.social_fever;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.dalsafen.feedbackserver.FeedbackServer;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Issue 11: the drawer's feedback, about, FAQ, rate and share, as SummaryPage_Home opens them. */
@RunWith(RobolectricTestRunner.class)
public class DrawerScreensTest {

    /**
     * Gives each feedback test its own empty folder for the server's uploads, so counting its
     * files counts accepted submissions; JUnit deletes it after each test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** Taps a drawer item on the home screen and returns the activity it starts, if any. */
    private static Intent tapDrawer(int itemId) {
        // setup() runs create, start and resume, so the NavigationView and its menu exist before
        // the item is fired.
        SummaryPage_Home home = Robolectric.buildActivity(SummaryPage_Home.class).setup().get();
        ((NavigationView) home.findViewById(R.id.navigation_view)).getMenu().performIdentifierAction(itemId, 0);
        // Runs whatever the menu action posted to the main thread, so any started activity is
        // recorded before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        // Null when the item starts no activity, as with the rate item, which shows a dialog
        // instead.
        return shadowOf(home).getNextStartedActivity();
    }

    /**
     * Builds the drawer's target screen from the intent tapDrawer returned; that intent selects
     * which screen SummryNavigationItemPlacer shows.
     */
    private static SummryNavigationItemPlacer open(int itemId) {
        SummryNavigationItemPlacer placer = Robolectric.buildActivity(SummryNavigationItemPlacer.class, tapDrawer(itemId)).setup().get();
        // Lets posted layout and adapter work finish before the caller looks up views.
        shadowOf(Looper.getMainLooper()).idle();
        return placer;
    }

    @Test
    public void feedbackIsValidatedAndSentToTheServer() throws Exception {
        File folder = tmp.newFolder();
        FeedbackServer server = new FeedbackServer(folder);
        // start(0) lets the server take any free port and returns the one it bound, which goes
        // into the endpoint URL the app uploads to.
        System.setProperty("feedback.soap.url", "http://localhost:" + server.start(0) + "/miscserviceandr/miscservice.asmx");
        try {
            SummryNavigationItemPlacer placer = open(R.id.feedback);
            EditText email = placer.findViewById(R.id.email_edittext);
            EditText title = placer.findViewById(R.id.title_edittext);
            EditText description = placer.findViewById(R.id.desc_edittext);
            // An address with no part after the domain dot must be refused with err_email on the
            // first click.
            email.setText("user@example");
            title.setText("Limits");
            description.setText("Please add weekly limits.");
            placer.findViewById(R.id.feeedback).performClick();
            assertEquals(placer.getString(R.string.err_email), email.getError().toString());

            email.setText("user@example.com");
            // A description of only spaces counts as empty: it gets err_fieldrequire, the now
            // valid email loses its error, and no file reaches the server, so the checks stop the
            // upload.
            description.setText("  ");
            placer.findViewById(R.id.feeedback).performClick();
            assertEquals(placer.getString(R.string.err_fieldrequire), description.getError().toString());
            assertNull(email.getError());
            assertEquals(0, folder.list().length);

            description.setText("Please add weekly limits.");
            placer.findViewById(R.id.feeedback).performClick();
            // Polls at most 200 times 50 ms, about 10 s, idling the main looper each time so the
            // upload's result can finish the screen; the loop stops as soon as it does.
            for (int i = 0; i < 200 && !placer.isFinishing(); i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertTrue(placer.isFinishing());
            assertEquals(placer.getString(R.string.SubmitFeedbacksuccessfully), ShadowToast.getTextOfLatestToast());
            File[] uploads = folder.listFiles();
            assertEquals(1, uploads.length);
            // The upload's name is the fixed prefix, eight digits, a space, four digits, a space,
            // a number and the .xml suffix.
            assertTrue(uploads[0].getName().matches("SocialFever-Feedback\\d{8} \\d{4} \\d+\\.xml"));
            String xml = new String(Files.readAllBytes(uploads[0].toPath()), StandardCharsets.UTF_8);
            assertTrue(xml.contains("<email>user@example.com</email>"));
            assertTrue(xml.contains("<feedback_title>Limits</feedback_title>"));
            assertTrue(xml.contains("<content>Please add weekly limits.</content>"));
            // The type and the app version are filled in by the app; the form has no field for
            // them.
            assertTrue(xml.contains("<feedback_type>Suggestion</feedback_type>"));
            assertTrue(xml.contains("<app_ver>1.0</app_ver>"));
        } finally {
            // Clearing the property and stopping the server even on failure keeps later tests from
            // uploading to a dead port.
            System.clearProperty("feedback.soap.url");
            server.stop();
        }
    }

    @Test
    public void feedbackOfflineOrNotAcceptedKeepsTheForm() throws Exception {
        File folder = tmp.newFolder();
        FeedbackServer server = new FeedbackServer(folder);
        System.setProperty("feedback.soap.url", "http://localhost:" + server.start(0) + "/miscserviceandr/miscservice.asmx");
        try {
            SummryNavigationItemPlacer placer = open(R.id.feedback);
            ((EditText) placer.findViewById(R.id.email_edittext)).setText("user@example.com");
            ((EditText) placer.findViewById(R.id.title_edittext)).setText("Limits");
            ((EditText) placer.findViewById(R.id.desc_edittext)).setText("Please add weekly limits.");
            // The current network is kept so it can be restored; setting it to null makes the
            // device look offline.
            ConnectivityManager cm = (ConnectivityManager) placer.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo network = cm.getActiveNetworkInfo();
            shadowOf(cm).setActiveNetworkInfo(null);
            // If the latest dialog is still this one after the click, no progress dialog opened,
            // so an offline submit only toasts.
            Dialog before = ShadowDialog.getLatestDialog();
            placer.findViewById(R.id.feeedback).performClick();
            assertEquals(placer.getString(R.string.no_internet_msg), ShadowToast.getTextOfLatestToast());
            assertSame(before, ShadowDialog.getLatestDialog());

            shadowOf(cm).setActiveNetworkInfo(network);
            // With the network back but the server stopped, the upload fails: a progress dialog
            // opens and closes, the screen stays open, no success toast appears and no file is
            // written.
            server.stop();
            placer.findViewById(R.id.feeedback).performClick();
            Dialog progress = ShadowDialog.getLatestDialog();
            assertNotSame(before, progress);
            for (int i = 0; i < 200 && progress.isShowing(); i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertFalse(progress.isShowing());
            assertFalse(placer.isFinishing());
            assertNotEquals(placer.getString(R.string.SubmitFeedbacksuccessfully), ShadowToast.getTextOfLatestToast());
            assertEquals(0, folder.list().length);
        } finally {
            System.clearProperty("feedback.soap.url");
            server.stop();
        }
    }

    @Test
    public void aboutShowsTheVersion() {
        SummryNavigationItemPlacer placer = open(R.id.nav_about);
        // The version shown matches the app_ver of 1.0 that the upload XML carries.
        assertEquals("Version : 1.0", ((TextView) placer.findViewById(R.id.version)).getText().toString());
        assertTrue(((TextView) placer.findViewById(R.id.copyright)).getText().toString().startsWith("Copyright ©"));
    }

    @Test
    public void bothFaqPagesOpenAndExpand() {
        SummryNavigationItemPlacer placer = open(R.id.nav_faq);
        ViewPager pager = placer.findViewById(R.id.faq_pager);
        // Answer arrays in tab order; only the first answer of each page is checked.
        int[] answers = {R.array.faq_detailPG1, R.array.faq_detailPG2};
        for (int page = 0; page < 2; page++) {
            ((TabLayout) placer.findViewById(R.id.faq_tabs)).getTabAt(page).select();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(page, pager.getCurrentItem());
            // The pager's child at the page's index is taken to hold that page's list.
            ExpandableListView list = pager.getChildAt(page).findViewById(R.id.lvExp);
            // Clicking group 0 expands it, so its first answer row follows the header, which is
            // why the child at index 1 is read.
            list.performItemClick(list.getChildAt(0), 0, 0);
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(list.isGroupExpanded(0));
            assertEquals(placer.getResources().getStringArray(answers[page])[0],
                    ((TextView) list.getChildAt(1).findViewById(R.id.lblListItem)).getText().toString());
        }
    }

    @Test
    public void rateOpensTheStorePage() {
        // Rate starts no activity by itself; its dialog is found among the shown ones, skipping
        // ProgressDialog because it is also an AlertDialog.
        assertNull(tapDrawer(R.id.rateus));
        AlertDialog dialog = null;
        for (Dialog shown : ShadowDialog.getShownDialogs())
            if (shown instanceof AlertDialog && !(shown instanceof ProgressDialog))
                dialog = (AlertDialog) shown;
        assertTrue(shadowOf(dialog).getMessage().toString().contains("rate"));
        // The positive button must open the store page for this package with ACTION_VIEW.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Read from the application, which records activities started from any context in the
        // test, here the dialog's.
        Intent store = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.dalsafen.social_fever", store.getDataString());
    }

    @Test
    public void shareSendsTheStoreLink() {
        // Share starts a chooser; the actual ACTION_SEND intent is wrapped in its EXTRA_INTENT,
        // and its text must end with the store link.
        Intent chooser = tapDrawer(R.id.share);
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("https://play.google.com/store/apps/details?id=com.dalsafen.social_fever"));
    }

    @Test
    public void secondFaqPageKeepsItsAnswersWhenRecreated() {
        // After tab 1 is selected and the activity is recreated, the pager must stay on page 1,
        // and that page's list must still show the second page's headers rather than the first's.
        ActivityController<SummryNavigationItemPlacer> faq = Robolectric.buildActivity(SummryNavigationItemPlacer.class, tapDrawer(R.id.nav_faq)).setup();
        ((TabLayout) faq.get().findViewById(R.id.faq_tabs)).getTabAt(1).select();
        shadowOf(Looper.getMainLooper()).idle();
        faq.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        ViewPager pager = faq.get().findViewById(R.id.faq_pager);
        assertEquals(1, pager.getCurrentItem());
        ExpandableListView list = pager.getChildAt(1).findViewById(R.id.lvExp);
        assertEquals(faq.get().getResources().getStringArray(R.array.faq_headersPG2)[0], list.getExpandableListAdapter().getGroup(0));
    }

    @Test
    public void feedbackScreenLeftBeforeTheUploadAnswers() throws Exception {
        File folder = tmp.newFolder();
        FeedbackServer server = new FeedbackServer(folder);
        System.setProperty("feedback.soap.url", "http://localhost:" + server.start(0) + "/miscserviceandr/miscservice.asmx");
        // Runs the background upload on the calling thread during the click, so only its result is
        // left queued for the main looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);   // the upload is done; its answer waits for the main thread
        try {
            ActivityController<SummryNavigationItemPlacer> screen = Robolectric.buildActivity(SummryNavigationItemPlacer.class, tapDrawer(R.id.feedback)).setup();
            ((EditText) screen.get().findViewById(R.id.email_edittext)).setText("user@example.com");
            ((EditText) screen.get().findViewById(R.id.title_edittext)).setText("Limits");
            ((EditText) screen.get().findViewById(R.id.desc_edittext)).setText("Please add weekly limits.");
            screen.get().findViewById(R.id.feeedback).performClick();
            // The screen is destroyed before that result is delivered; idling then hands it to a
            // destroyed screen, which must not throw, and the upload must still have reached the
            // server.
            screen.pause().stop().destroy();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(1, folder.list().length);
        } finally {
            System.clearProperty("feedback.soap.url");
            server.stop();
        }
    }
}

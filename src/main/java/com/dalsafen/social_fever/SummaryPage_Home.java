/*
 * Presents a home summary of device usage: a half pie of the tracked apps' shares of time, the
 * four most-used apps, a seven-day bar graph, average screen time, unlock count and water intake.
 * onCreate sets up fonts, the toolbar, the drawer and the bottom navigation. The private
 * findViewById() binds views, fills the database-backed figures at once and starts MyAsyncTask,
 * whose onPostExecute runs SetList to build the pie and most-used rows from serialized selections.
 * The bottom navigation either swaps home_frm for a fragment in option_frm or starts a tracking
 * activity whose return reselects home. An overlay asks for usage-stats permission while it is
 * missing; onResume rechecks it and refetches once the chart exists.
 */
package com.dalsafen.social_fever;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.database.SQLException;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.renderscript.Allocation;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SubMenu;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.formatter.PercentFormatter;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.listener.ChartTouchListener;
import com.github.mikephil.charting.utils.ColorTemplate;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationView;
import com.dalsafen.social_fever.Constant.ConstantInterface;
import com.dalsafen.social_fever.Constant.EnumClass;
import com.dalsafen.social_fever.Constant.GlobalClass;
import com.dalsafen.social_fever.DataBase.DBAdapter;
import com.dalsafen.social_fever.WaterReminderPkg.MainActivity;
import com.dalsafen.social_fever.model.AppsModel;
import com.dalsafen.social_fever.model.GraphData;
import com.dalsafen.social_fever.model.InterestFieldTimeCalc;
import com.dalsafen.social_fever.model.MostUsedAppModel;
import com.dalsafen.social_fever.model.TrackingAppsModel;
import com.dalsafen.social_fever.utils.CustomTypefaceSpan;
import com.dalsafen.social_fever.utils.NotificationSerializationUtil;
import com.dalsafen.social_fever.utils.Session;
import com.dalsafen.usage.data.AppItem;
import com.dalsafen.usage.data.DataManager;
import com.dalsafen.usage.util.PreferenceManager;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eazegraph.lib.charts.BarChart;
import org.eazegraph.lib.models.BarModel;

/**
 * Most fields are bound during onCreate by the private findViewById() and SetBottomButtonFunction,
 * then read later by MyAsyncTask's callback and the listeners, so those callbacks rely on onCreate
 * having finished its setup.
 */
public class SummaryPage_Home extends AppCompatActivity {
    /**
     * Pie entries rebuilt by each setData call; setLegends reads the labels of the first three, so
     * it reflects the latest refresh.
     */
    ArrayList<PieEntry> values;
    /**
     * Stays null until SetPieChart runs from the first MyAsyncTask result; onResume uses that null
     * to skip refetching on the first resume.
     */
    private PieChart chart;
    DrawerLayout drawerLayout;
    private NavigationView mNavigationView;
    ActionBarDrawerToggle toggle;
    CardView mostused_app_card;
    BarChart mBarChart;
    private TextView first_progress_text_percent, second_progress_text_percent, third_progress_text_percent, forth_progress_text_percent, avg_waterglasses_text, app_name, ap_name_2, ap_name_3, ap_name_4, screentime_text, unlocktime_text, tracking_text_Tittle, selectedapps_count_text, mostusedapp_text;
    private ArrayList<InterestFieldTimeCalc> interestFieldTimeCalcList;
    private ImageView first_usedapp_image, second_usedapp_image, third_usedapp_image, forth_usedapp_image;
    /**
     * Row count of the daily screen-usage cursor, set in GetScreenUsage_LockCount and used as the
     * divisor in getAvgWaterGlasses; when it is 0 the water average falls back to the water
     * cursor's own row count.
     */
    private int AvgDaysForSummary;
    private PackageManager packageManager;
    private LinearLayout firsrtUsedApp,secondUsedApp,thirdUsedApp,fourthUsedApp;
    BottomNavigationView bnv;
    FrameLayout home_frm,option_frm;
    FrameLayout trans2;
    /**
     * Cap on pie slices: SetList computes shares over at most this many top apps, and setLegends
     * fills exactly three legend rows.
     */
    int no_of_records = 3;

    /**
     * Time of the last accepted textclick in milliseconds since the epoch; the initial 0 lets the
     * first click through.
     */
    long lastclick=0;
    /**
     * Slice colors handed to the pie data set; setLegends tints the three legend rows with entries
     * 0 to 2.
     */
    ArrayList<Integer> pie_colors=new ArrayList<>();
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_summry);
        NotificationSerializationUtil notificationSerializationUtil=new NotificationSerializationUtil(SummaryPage_Home.this);
        try {
            // Any Throwable from the read, including a failed cast of the stored object, is
            // printed and leaves the list null.
            interestFieldTimeCalcList = (ArrayList<InterestFieldTimeCalc>) NotificationSerializationUtil.SerializedObjectfromSdcard("InterestFieldTimeCalc", SummaryPage_Home.this);
        } catch (Throwable e) {
            System.out.print(e);
        }
        /*
         * To Set OverAll Font on given Activity
         * */
        drawerLayout = findViewById(R.id.drawer_layout);
        GlobalClass.overrideFonts(this, drawerLayout, EnumClass.FontTypeID.NORMALAPP.getCategoryCode());
        setupToolbar();
        findViewById();

        mNavigationView = findViewById(R.id.navigation_view);
        GlobalClass.overrideFontsHomeTitle(this, mNavigationView.getHeaderView(0).findViewById(R.id.app_name));
        // Passing false hides the drawer's nav_summary entry in this activity.
        hideSummaryItem(mNavigationView, false);
        initNavigationDrawer();

        SetBottomButtonFunction();
        // The quality and water screens are tabs here: callers that open them pass the tab's item id.
        bnv.setSelectedItemId(getIntent().getIntExtra("tab", R.id.item_home));
        // Runs after findViewById() has bound trans2, which it shows or hides.
        SetTrasperentPermission();
        // When GlobalClass reports a date change, ResetDataFirst is handed a new Session; the two
        // debug toasts appear only while GlobalClass.IsDebug is set.
        boolean IsDateChange = GlobalClass.CheckDateChangeCondition(SummaryPage_Home.this);
        if (IsDateChange) {
            if (GlobalClass.IsDebug)
                Toast.makeText(SummaryPage_Home.this, "datechanged", Toast.LENGTH_SHORT).show();
            GlobalClass.System_out_println("Social Call ResetDataFirst From summary page oncreate");
            Session session = new Session(this);
            GlobalClass.ResetDataFirst(session, SummaryPage_Home.this);
            GlobalClass.System_out_println("IsDateChange= " + IsDateChange);
        } else {
            if (GlobalClass.IsDebug)
                Toast.makeText(SummaryPage_Home.this, " not datechanged", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Shows the trans2 overlay and dims blur1 to 40 percent alpha while usage-stats permission is
     * missing, otherwise hides the overlay and restores full alpha. The overlay's second child
     * must be a TextView; its current text is restyled and made to open SetGoalClass. onResume
     * calls this again, so a permission granted elsewhere clears the overlay on return.
     */
    private void SetTrasperentPermission() {
        if (GlobalClass.hasUsageStatsPermission(this)) {
            trans2.setVisibility(View.GONE);
            findViewById(R.id.blur1).setAlpha(1f);
        } else {
            trans2.setVisibility(View.VISIBLE);
            findViewById(R.id.blur1).setAlpha(0.4f);
            TextView txt = (TextView) trans2.getChildAt(1);
            String target = txt.getText().toString();
            txt.setText(generateCenterSpannableText2(target));
            txt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    textclick();
                }
            });
        }
    }

    /**
     * Ignores clicks within 2000 ms of the last accepted one: a tap at 10000 ms is taken, one at
     * 11500 is dropped, one at 12000 is taken again. The timestamp is stored before startActivity,
     * so even a failed start blocks repeats for two seconds.
     */
    public void textclick() {
        if (System.currentTimeMillis() < lastclick + 2000) return;
        try {
            lastclick=System.currentTimeMillis();
            Intent intent = new Intent(this, SetGoalClass.class);
            intent.putExtra("isDirectPermission",true);
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies the part of bkg lying under view into a bitmap of the view's measured size, blurs it
     * with RenderScript's intrinsic blur at radius 20, and sets the result as the view's
     * background. The view must already be measured, since createBitmap throws for a zero width or
     * height.
     */
    private void blur(Bitmap bkg, View view) {
        long startMs = System.currentTimeMillis();
        float radius = 20;

        Bitmap overlay = Bitmap.createBitmap(
                view.getMeasuredWidth(),
                view.getMeasuredHeight(),
                Bitmap.Config.ARGB_8888);


        Canvas canvas = new Canvas(overlay);
        // Shifting by the view's negative left and top puts the view's own area of bkg at the
        // overlay's origin: for a view at (30, 100), bkg pixel (30, 100) is drawn at (0, 0).
        canvas.translate(-view.getLeft(), -view.getTop());
        canvas.drawBitmap(bkg, 0, 0, null);

        RenderScript rs = RenderScript.create(SummaryPage_Home.this);
        // The blur reads and writes the same allocation, and copyTo then moves the blurred pixels
        // back into overlay before it becomes the background.
        Allocation overlayAlloc = Allocation.createFromBitmap(rs, overlay);
        ScriptIntrinsicBlur blur = ScriptIntrinsicBlur.create(rs, overlayAlloc.getElement());
        blur.setInput(overlayAlloc);
        blur.setRadius(radius);
        blur.forEach(overlayAlloc);
        overlayAlloc.copyTo(overlay);

        view.setBackground(new BitmapDrawable(getResources(), overlay));
        // The RenderScript context is destroyed only after copyTo, once the pixels live in
        // overlay.
        rs.destroy();
    }

    /**
     * item_home, item_quality and item_water swap between home_frm and option_frm; item_eye and
     * item_ear start activities for result under codes 121 and 122 while keeping home_frm visible,
     * and onActivityResult moves the selection back to item_home. The listener also fires for
     * programmatic setSelectedItemId calls, which is how onCreate, SetHomeTab and onActivityResult
     * switch tabs.
     */
    private void SetBottomButtonFunction() {
        home_frm = findViewById(R.id.home_frm);
        option_frm = findViewById(R.id.option_frm);
        bnv = findViewById(R.id.bnv);
        bnv.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem menuItem) {
                switch (menuItem.getItemId()) {
                    case R.id.item_eye:
                        startActivityForResult(new Intent(SummaryPage_Home.this, EyesTrackingActivity.class), 121);
                        option_frm.setVisibility(View.GONE);
                        home_frm.setVisibility(View.VISIBLE);
                        break;
                    case R.id.item_ear:
                        startActivityForResult(new Intent(SummaryPage_Home.this, EarTrackingActivity.class), 122);
                        option_frm.setVisibility(View.GONE);
                        home_frm.setVisibility(View.VISIBLE);
                        break;
                    case R.id.item_home:
                        option_frm.setVisibility(View.GONE);
                        home_frm.setVisibility(View.VISIBLE);
                        break;
                    case R.id.item_quality:
                        option_frm.setVisibility(View.VISIBLE);
                        home_frm.setVisibility(View.GONE);
                        // Each selection builds a new fragment instance and replaces whatever
                        // option_frm held, so going back and forth recreates it.
                        SetFragment(new QualityTimeActivity());
                        break;
                    case R.id.item_water:
                        option_frm.setVisibility(View.VISIBLE);
                        home_frm.setVisibility(View.GONE);
                        SetFragment(new MainActivity());
                        break;
                }
                // Returning true marks the tapped item as selected, eye and ear included, until
                // onActivityResult reselects home.
                return true;
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 121) {
            bnv.setSelectedItemId(R.id.item_home);
        } else if (requestCode == 122) {
            bnv.setSelectedItemId(R.id.item_home);
        }
    }

    /**
     * commit only schedules the replacement; the fragment is swapped later on the main thread.
     */
    private void SetFragment(Fragment defaultFragment) {
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.replace(R.id.option_frm, defaultFragment)
                .commit();
    }

    /**
     * Installs the toggle and the item listener, then applies the regular font to every top-level
     * drawer item and to every item of its submenus.
     */
    private void initNavigationDrawer() {
        setupActionBarDrawerToogle();
        if (mNavigationView != null) {
            setupDrawerContent(mNavigationView);
            Menu menu = mNavigationView.getMenu();
            int size = menu.size();
            for (int j = 0; j < size; j++) {
                MenuItem menuItem = menu.getItem(j);
                SubMenu subMenu = menuItem.getSubMenu();
                if (subMenu != null && subMenu.size() > 0) {
                    for (int k = 0; k < subMenu.size(); k++) {
                        MenuItem subMenuItem = subMenu.getItem(k);
                        applyFontToMenuItem(subMenuItem);
                    }
                }
                applyFontToMenuItem(menuItem);
            }
        }
    }

    private void applyFontToMenuItem(MenuItem mi) {
        // The typeface is loaded from assets again for each menu item.
        Typeface font = Typeface.createFromAsset(getAssets(), "robo_regular.ttf");
        SpannableString mNewTitle = new SpannableString(mi.getTitle());
        mNewTitle.setSpan(new CustomTypefaceSpan("", font), 0, mNewTitle.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        mi.setTitle(mNewTitle);
    }


    /**
     * The toggle is registered as the drawer listener, and syncState aligns its indicator with the
     * drawer's current state. Sliding the drawer hides the soft keyboard, but only when some view
     * has focus, because the window token comes from getCurrentFocus().
     */
    private void setupActionBarDrawerToogle() {
        toggle = new ActionBarDrawerToggle(SummaryPage_Home.this, drawerLayout, R.string.navigation_drawer_open,
                R.string.navigation_drawer_close) {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                super.onDrawerSlide(drawerView, slideOffset);
                if (getCurrentFocus() == null) {
                    return;
                }
                InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMethodManager.hideSoftInputFromWindow(SummaryPage_Home.this.getCurrentFocus().getWindowToken(), 0);
            }
        };
        drawerLayout.setDrawerListener(toggle);
        toggle.syncState();
    }


    /**
     * Each branch opens SummryNavigationItemPlacer with a Position extra, shows the rating prompt,
     * shares a store link or returns home; the drawer closes after any item, handled or not.
     */
    private void setupDrawerContent(NavigationView navigationView) {

        navigationView.setNavigationItemSelectedListener(
                new NavigationView.OnNavigationItemSelectedListener() {
                    @Override
                    public boolean onNavigationItemSelected(MenuItem menuItem) {
                        switch (menuItem.getItemId()) {
                            case R.id.nav_about:
                                ShowAbout();
                                break;
                            case R.id.nav_faq:
                                ShowFaq();
                                break;
                            case R.id.nav_setting:
                                ShowSetting();
                                break;
                            case R.id.feedback:
                                ShowFeedback();
                                break;
                            case R.id.rateus:
                                GlobalClass.System_out_println("NavigationItemSelectedListener : rateus");
                                GlobalClass.ShowalertRating(SummaryPage_Home.this, 0);
                                // Calls onResume directly, which refetches data once the chart
                                // exists and rechecks the usage permission.
                                onResume();
                                break;
                            case R.id.share:
                                GlobalClass.System_out_println("NavigationItemSelectedListener : Share");
                                Intent share = new Intent();
                                share.setAction(Intent.ACTION_SEND);
                                // The shared text is the share_app string followed by a store
                                // address built from this app's package name.
                                share.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.share_app) + "https://play.google.com/store/apps/details?id=" + getPackageName());
                                share.setType("text/plain");
                                startActivity(Intent.createChooser(share, getResources().getString(R.string.Share_with)));
                                break;
                            case R.id.nav_home:
                                onResume();
                                // nav_home refreshes like rateus, then switches to the home tab
                                // only when another tab is showing.
                                if (home_frm.getVisibility() != View.VISIBLE) {
                                    SetHomeTab();
                                }
                                break;
                        }
                        // Close the navigation drawer when an item is selected.
                        drawerLayout.closeDrawers();
                        return true;
                    }
                });
    }

    /**
     * The five Show methods differ only in the Position extra: 0 from ShowSetting, 1 ShowAbout, 2
     * ShowFaq, 3 ShowFeedback, 4 ShowProfileStatus.
     */
    private void ShowFeedback() {
        Intent i = new Intent(SummaryPage_Home.this, SummryNavigationItemPlacer.class);
        i.putExtra("Position", 3);
        startActivity(i);
    }


    private void ShowAbout() {
        Intent i = new Intent(SummaryPage_Home.this, SummryNavigationItemPlacer.class);
        i.putExtra("Position", 1);
        startActivity(i);
    }

    private void ShowFaq() {
        Intent i = new Intent(SummaryPage_Home.this, SummryNavigationItemPlacer.class);
        i.putExtra("Position", 2);
        startActivity(i);
    }

    private void hideSummaryItem(NavigationView mNavigationView, boolean b) {
        Menu menu = mNavigationView.getMenu();
        MenuItem mi = menu.findItem(R.id.nav_summary);
        mi.setVisible(b);
    }

    /**
     * Configures chart1 as a white half donut of percentage slices, fills it from aplist through
     * setData, then fills the three legend rows. It runs on the main thread from SetList, after
     * MyAsyncTask finishes.
     */
    private void SetPieChart(Map<String, Integer> aplist) {
        chart = findViewById(R.id.chart1);
        chart.setBackgroundColor(Color.WHITE);
        // With percent values on, each slice shows its share of the sum of all values, so aplist's
        // numbers need not add up to 100.
        chart.setUsePercentValues(true);
        chart.getDescription().setEnabled(false);

        chart.setCenterText(generateCenterSpannableText(getResources().getString(R.string.more_info)));

        chart.setDrawHoleEnabled(true);
        chart.setHoleColor(Color.WHITE);

        chart.setTransparentCircleColor(Color.WHITE);
        chart.setTransparentCircleAlpha(110);

        chart.setHoleRadius(58f);
        chart.setTransparentCircleRadius(61f);

        chart.setDrawCenterText(true);

        chart.setRotationEnabled(false);
        chart.setHighlightPerTapEnabled(true);

        // A 180-degree span starting at 180 degrees, the left side, sweeps clockwise over the top
        // half; the center text is lifted by 40 to sit inside that half.
        chart.setMaxAngle(180f); // HALF CHART
        chart.setRotationAngle(180f);
        chart.setCenterTextOffset(0, -40);
        chart.setDrawEntryLabels(false);
        // setData needs chart assigned above and runs before animateY, so the animation has
        // entries to draw.
        setData(aplist);
        chart.animateY(1400, Easing.EaseInOutQuad);

        Legend l = chart.getLegend();
        // The built-in legend stays off; labels and colors appear in tv1 to tv3 through setLegends
        // instead.
        l.setEnabled(false);
        l.setVerticalAlignment(Legend.LegendVerticalAlignment.TOP);
        l.setHorizontalAlignment(Legend.LegendHorizontalAlignment.LEFT);
        l.setOrientation(Legend.LegendOrientation.HORIZONTAL);
        l.setDrawInside(true);
        l.setWordWrapEnabled(true);
        l.setTextSize(12f);
        l.setXEntrySpace(7f);
        l.setYEntrySpace(0f);
        l.setYOffset(0f);
        chart.setEntryLabelColor(Color.WHITE);
        chart.setEntryLabelTextSize(14f);
        // Returning true consumes every touch, so a tap on the chart opens SetGoalClass once, when
        // the finger lifts, and no slice gets highlighted.
        chart.setOnTouchListener(new ChartTouchListener(chart) {

            @Override
            public boolean onTouch(View v, MotionEvent me) {
                if (me.getAction() == MotionEvent.ACTION_UP)
                    startActivity(new Intent(SummaryPage_Home.this,SetGoalClass.class));
                return true;
            }
        });
        setLegends(aplist);
    }


    /**
     * Assumes values and pie_colors both hold at least three entries. With fewer, get throws, and
     * SetList's catch around SetPieChart absorbs it; SetPieChart calls this last, so the rest of
     * the chart is set up first.
     */
    private void setLegends(Map<String, Integer> aplist) {
        ((TextView)  findViewById(R.id.tv1)).setText(values.get(0).getLabel());
        ((TextView)  findViewById(R.id.tv1)).setCompoundDrawableTintList(ColorStateList.valueOf(pie_colors.get(0)));
        ((TextView)  findViewById(R.id.tv2)).setText(values.get(1).getLabel());
        ((TextView)  findViewById(R.id.tv2)).setCompoundDrawableTintList(ColorStateList.valueOf(pie_colors.get(1)));
        ((TextView)  findViewById(R.id.tv3)).setText(values.get(2).getLabel());
        ((TextView)  findViewById(R.id.tv3)).setCompoundDrawableTintList(ColorStateList.valueOf(pie_colors.get(2)));

    }

    /**
     * Center text style: 1.8 times size, italic, underlined, in ColorTemplate's holo blue.
     */
    private SpannableString generateCenterSpannableText(String info) {

        SpannableString s = new SpannableString(info);
        s.setSpan(new RelativeSizeSpan(1.8f), 0, s.length(), 0);
        s.setSpan(new StyleSpan(Typeface.ITALIC), 0, s.length(), 0);
        s.setSpan(new UnderlineSpan(), 0, s.length(), 0);
        s.setSpan(new ForegroundColorSpan(ColorTemplate.getHoloBlue()), 0, s.length(), 0);

        return s;
    }

    /**
     * Same styling for the permission prompt, at 1.1 times size and in white.
     */
    private SpannableString generateCenterSpannableText2(String info) {

        SpannableString s = new SpannableString(info);
        s.setSpan(new RelativeSizeSpan(1.1f), 0, s.length(), 0);
        s.setSpan(new StyleSpan(Typeface.ITALIC), 0, s.length(), 0);
        s.setSpan(new UnderlineSpan(), 0, s.length(), 0);
        s.setSpan(new ForegroundColorSpan(ColorTemplate.rgb("#ffffff")), 0, s.length(), 0);

        return s;
    }

    /**
     * Returns a new BitmapDrawable scaled from the image's intrinsic size; null or non-bitmap
     * input comes back unchanged. A 48 by 48 icon with factor 1.5 rounds to 72 by 72. Filtering is
     * off, so scaled pixels are not smoothed, and a factor that rounds a side to 0 makes
     * createScaledBitmap throw.
     */
    public Drawable scaleImage(Drawable image, float scaleFactor) {

        if ((image == null) || !(image instanceof BitmapDrawable)) {
            return image;
        }

        Bitmap b = ((BitmapDrawable) image).getBitmap();

        int sizeX = Math.round(image.getIntrinsicWidth() * scaleFactor);
        int sizeY = Math.round(image.getIntrinsicHeight() * scaleFactor);

        Bitmap bitmapResized = Bitmap.createScaledBitmap(b, sizeX, sizeY, false);

        image = new BitmapDrawable(getResources(), bitmapResized);

        return image;

    }

    /**
     * Turns each aplist entry into a PieEntry whose value is the integer as a float. Keys starting
     * with an underscore show the rest of the key as the label; other keys are taken as package
     * names and resolved to app labels, giving an empty label for a package that is not installed.
     * A failing entry is printed and skipped, so values can hold fewer entries than aplist.
     * Entries follow aplist's key-set order, which for SetList's HashMap is hash order, not time
     * order.
     */
    private void setData(Map<String, Integer> aplist) {

        values = new ArrayList<>();
        Object[] array = aplist.keySet().toArray();

        for (int i = 0, len = array.length; i < len; i++) {
            try {
                // Unboxes the Integer to a float; a null value throws here and the catch skips
                // that entry.
                float f = aplist.get(array[i]);
                String name;
                if (array[i].toString().startsWith("_")) {
                    name = array[i].toString().substring(1);
                } else {
                    name = getAppNameFromPkgName(SummaryPage_Home.this, (String) array[i]);
                }
                values.add(new PieEntry(f, name));
            } catch (Exception e) {
                e.printStackTrace();
            }

        }


        PieDataSet dataSet = new PieDataSet(values, "");
        dataSet.setSliceSpace(2);
        dataSet.setSelectionShift(4f);
        // The first three MATERIAL_COLORS; MPAndroidChart cycles through its color list when there
        // are more slices than colors.
        pie_colors.add(ColorTemplate.MATERIAL_COLORS[0]);
        pie_colors.add(ColorTemplate.MATERIAL_COLORS[1]);
        pie_colors.add(ColorTemplate.MATERIAL_COLORS[2]);
        dataSet.setColors(pie_colors);
        PieData data = new PieData(dataSet);
        // A new PercentFormatter per label formats each value as a percentage.
        data.setValueFormatter(new ValueFormatter() {

            @Override
            public String getFormattedValue(float value) {
                return new PercentFormatter().getFormattedValue(value);
            }
        });
        data.setValueTextSize(14f);
        data.setValueTextColor(Color.WHITE);

        chart.setData(data);
        chart.invalidate();
    }

    /**
     * Shows home_frm and selects item_home; the selection also triggers the bottom-nav listener's
     * item_home branch, which sets the same visibility again.
     */
    public void SetHomeTab() {
        option_frm.setVisibility(View.GONE);
        home_frm.setVisibility(View.VISIBLE);
        bnv.setSelectedItemId(R.id.item_home);
    }

    @Override
    public void onBackPressed() {
        // Back from the quality or water tab returns to home; on the home tab it asks before
        // finishing.
        if (home_frm.getVisibility() != View.VISIBLE) {
            SetHomeTab();
        } else {
            CofirmantionDialog();
        }
    }

    private void CofirmantionDialog() {

        // Yes finishes the activity; No only closes the dialog and keeps the screen.
        new AlertDialog.Builder(this)
                .setTitle(R.string.sure)
                .setMessage(R.string.msg_for_close)
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        finish();
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    /**
     * The up button enabled here reports android.R.id.home, which onOptionsItemSelected turns into
     * opening the drawer. A failure while installing the toolbar is printed and setup continues.
     */
    private void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        try {
            setSupportActionBar(toolbar);
            ActionBar actionBar = getSupportActionBar();

            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(true);
            }
            GlobalClass.overrideFontsHomeTitle(this, toolbar);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Overloads Activity.findViewById with no argument; calls with an id inside still reach the
     * framework method. Besides binding views it starts the data work: the selected-app count, the
     * background fetch through FillData, the weekly bar graph and the screen and water averages.
     * packageManager is set before FillData because setImagesRes uses it when the fetch finishes.
     * GetScreenUsage_LockCount must run before getAvgWaterGlasses, which divides by the
     * AvgDaysForSummary it sets.
     */
    private void findViewById() {
        mostused_app_card=findViewById(R.id.mostused_app_card);
        mBarChart = findViewById(R.id.summary_page_barchart);
        trans2 = findViewById(R.id.trans2);
        first_usedapp_image = findViewById(R.id.first_usedapp_image);
        firsrtUsedApp = findViewById(R.id.firstused_app);
        secondUsedApp = findViewById(R.id.secondused_app);
        thirdUsedApp = findViewById(R.id.thirdused_app);
        fourthUsedApp = findViewById(R.id.fourthused_app);

       // All four rows of the most-used list lead to textclick and its two-second guard.
       firsrtUsedApp.setOnClickListener(v -> textclick());
        secondUsedApp.setOnClickListener(v -> textclick());
        thirdUsedApp.setOnClickListener(v -> textclick());
        fourthUsedApp.setOnClickListener(v -> textclick());

        second_usedapp_image = findViewById(R.id.second_usedapp_image);
        third_usedapp_image = findViewById(R.id.third_usedapp_image);
        forth_usedapp_image = findViewById(R.id.forth_usedapp_image);
        app_name = findViewById(R.id.app_name);
        ap_name_2 = findViewById(R.id.ap_name_2);
        ap_name_3 = findViewById(R.id.ap_name_3);
        ap_name_4 = findViewById(R.id.ap_name_4);
        screentime_text = findViewById(R.id.screentime_text);
        unlocktime_text = findViewById(R.id.unlocktime_text);
        first_progress_text_percent = findViewById(R.id.first_progress_text_percent);
        second_progress_text_percent = findViewById(R.id.second_progress_text_percent);
        third_progress_text_percent = findViewById(R.id.third_progress_text_percent);
        forth_progress_text_percent = findViewById(R.id.forth_progress_text_percent);
        avg_waterglasses_text = findViewById(R.id.avg_waterglasses_text);
        tracking_text_Tittle = findViewById(R.id.tracking_text);
        selectedapps_count_text = findViewById(R.id.selectedapps_count_text);
        mostusedapp_text = findViewById(R.id.mostusedapp_text);
        // The label is the count of saved selected apps followed by " Apps", for example "5 Apps".
        selectedapps_count_text.setText(GetSelectedApps_Count() + " Apps");
        packageManager = this.getPackageManager();
        FillData();
        try {
            FillGraph();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // One try covers both calls, so if GetScreenUsage_LockCount throws, the water average is
        // never filled.
        try {
            GetScreenUsage_LockCount();
            getAvgWaterGlasses();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts one MyAsyncTask per call with the saved sort_list preference and a limit of 7, which
     * arrive as params[0] and params[1]. Each call shows its own progress dialog.
     */
    private void FillData() {
        int limit = 7;
        int sort_type = PreferenceManager.getInstance().getInt("sort_list");
        new MyAsyncTask().execute(sort_type, limit);
    }

    /**
     * Fetches app usage off the main thread through DataManager, then on the main thread updates
     * the stored list and rebuilds the pie and most-used views through SetList, which dismisses
     * the dialog shown here.
     */
    class MyAsyncTask extends AsyncTask<Integer, Void, List<AppItem>> {
        ProgressDialog dialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog = new ProgressDialog(SummaryPage_Home.this);
            dialog.setMessage("please wait while we are fetching data for you");
            dialog.show();
        }

        @Override
        protected List<AppItem> doInBackground(Integer... params) {
            return DataManager.getInstance().getApps(getApplicationContext(), params[0], params[1]);
        }

        @Override
        protected void onPostExecute(List<AppItem> appItems) {
            // The fetched items go only to UpdateExistingList; SetList then reads the serialized
            // selections rather than appItems.
            GlobalClass.UpdateExistingList(SummaryPage_Home.this, appItems);
            SetList(dialog);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case R.id.item_setting:
                ShowSetting();
                break;
            case R.id.item_help:
                ShowProfileStatus();
                break;
            case android.R.id.home:
                drawerLayout.openDrawer(GravityCompat.START);
                break;
        }
        return true;
    }

    private void ShowProfileStatus() {
        Intent i = new Intent(SummaryPage_Home.this, SummryNavigationItemPlacer.class);
        i.putExtra("Position", 4);
        startActivity(i);
    }

    private void ShowSetting() {
        Intent i = new Intent(SummaryPage_Home.this, SummryNavigationItemPlacer.class);
        i.putExtra("Position", 0);
        startActivity(i);
    }

    /**
     * Asks GlobalClass for the last 7 days of per-day app lists, keyed by a date string, and turns
     * each day into one bar of that day's whole usage. When the map is null or empty nothing is
     * drawn and card_bargraph keeps its layout visibility. The k-th key takes
     * ConstantInterface.BarColors[k], so a map with more days than that array has colors throws,
     * and the catch in findViewById() stops the graph. ReOrderList is applied to the list before
     * any bar is added.
     */
    private void FillGraph() {
        GlobalClass.System_out_println("Coming in FillGraph()");
        int DayCount = 7;

        HashMap<String, ArrayList<AppsModel>> mlist = null;
        try {
            mlist = GlobalClass.GetLastWeekSummary(SummaryPage_Home.this, DayCount);
        } catch (Exception ex) {
            ex.printStackTrace();
            GlobalClass.System_out_println("Coming in FillGraph() Exception");
        }

        if (mlist != null && mlist.size() > 0) {
            findViewById(R.id.card_bargraph).setVisibility(View.VISIBLE);
            // The pattern carries no year, so a parsed date falls in 1970; a key that does not
            // parse leaves date null for that bar.
            SimpleDateFormat mformat = new SimpleDateFormat("MMM dd");
            ArrayList<GraphData> GraphDataList = new ArrayList<>();
            for (int k = 0; k < mlist.size(); k++) {
                String Key = (String) mlist.keySet().toArray()[k];
                Date date = null;
                try {
                    date = mformat.parse(Key);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                long duration_in_mill = GlobalClass.GetWholeDayUsage(mlist, Key);
                GraphDataList.add(new GraphData(Key, duration_in_mill, ConstantInterface.BarColors[k], date));
            }
            GlobalClass.ReOrderList(GraphDataList);
            SetBarGraph(GraphDataList, mBarChart);
            mBarChart.startAnimation();
        }
        GlobalClass.System_out_println("Coming in FillGraph() Exit");
    }

    /**
     * Appends one BarModel per GraphData, with the value converted by getLongMinuteDuration and
     * the day's color, then starts the chart animation; bars already in the chart stay.
     */
    private void SetBarGraph(ArrayList<GraphData> graphDataList, BarChart mbarchart) {

        mbarchart.setLegendColor(Color.BLACK);
        mbarchart.invalidate();
        for (GraphData data : graphDataList) {
            mbarchart.addBar(new BarModel(data.date, GlobalClass.getLongMinuteDuration(data.value), data.color));
        }
        mbarchart.startAnimation();
    }

    /**
     * Sums totalglass over all rows and divides by AvgDaysForSummary, or by the row count when
     * that field is 0, then counts each glass as 250 ml. With no rows the text reads "0 ml".
     */
    private void getAvgWaterGlasses() {
        float avgwaterglasses = 0;
        DBAdapter adapter = new DBAdapter(SummaryPage_Home.this);
        adapter.open();
        Cursor totalGlasses = adapter.GetTotalWaterGlasses();
        int cursorCount = totalGlasses.getCount();
        if (cursorCount > 0) {
            for (int i = 0; i < totalGlasses.getCount(); i++) {
                totalGlasses.moveToPosition(i);
                int glass = totalGlasses.getInt(totalGlasses.getColumnIndex("totalglass"));
                avgwaterglasses = avgwaterglasses + glass;
            }

            // Example: 42 glasses with AvgDaysForSummary 5 give 8.4, which times 250 is shown as
            // "2100 ml".
            avgwaterglasses = avgwaterglasses / (AvgDaysForSummary > 0 ? AvgDaysForSummary : totalGlasses.getCount());
        }
        totalGlasses.close();
        avg_waterglasses_text.setText(new DecimalFormat("##.##").format(avgwaterglasses * 250) + " ml");
    }

    /**
     * Fills up to four most-used rows with icon, label and formatted time. When SelectTopUsedApps
     * returns rows, each distinct app_id has its total_duration rows summed and its package name
     * looked up; otherwise the first four TempData entries from SetList are used. Durations are
     * stored multiplied by 100 and divided by 100 again for display, so the times shown equal the
     * sums. Rows past the list's size keep their previous content.
     */
    public void GetMostUsedApp(List<TempData> aplist) {
        int temp = 0;
        final int NumberOfAppsToShow = 4;
        Cursor c1 = null;
        Cursor c = null;
        try {
            List<MostUsedAppModel> MostUsedAppList = new ArrayList<MostUsedAppModel>();
            DBAdapter adpter = new DBAdapter(SummaryPage_Home.this);
            adpter.open();
            Cursor mCursor = adpter.SelectTopUsedApps();
            if (mCursor.getCount() > 0) {
                List<Integer> ids = new ArrayList<Integer>();
                for (int i = 0; i < mCursor.getCount(); i++) {
                    mCursor.moveToPosition(i);
                    int appId = mCursor.getInt(mCursor.getColumnIndex("app_id"));
                    // ids drops repeated app_id rows, so each app is summed and listed once.
                    if (!ids.contains(appId)) {
                        ids.add(appId);
                        c = adpter.SelectTotalTimeOfApp(appId);
                        long total_duration = 0;
                        {
                            for (int j = 0; j < c.getCount(); j++) {
                                c.moveToPosition(j);
                                total_duration += c.getLong(c.getColumnIndex("total_duration"));
                            }
                            c1 = adpter.GetPkgName_Tracking_apps(appId);
                            // Only the first row's pkg_name is read for each app.
                            c1.moveToPosition(0);
                            String pkgname = c1.getString(c1.getColumnIndex("pkg_name"));
                            MostUsedAppList.add(new MostUsedAppModel(pkgname, total_duration * 100, 0));
                        }
                    }
                }
            } else {
                // The fallback takes at most four entries from the front of tempData, which
                // SetList sorted largest first.
                for (int i = 0; i < (aplist.size() > NumberOfAppsToShow ? NumberOfAppsToShow : aplist.size()); i++) {
                    MostUsedAppList.add(new MostUsedAppModel(aplist.get(i).pkgname, aplist.get(i).time * 100, 0));
                }
                c = null;
            }

            // CustomComparator puts the largest total first, so index 0 is the top app shown in
            // the first row.
            Collections.sort(MostUsedAppList, new CustomComparator());
            try {
                temp = MostUsedAppList.size() > NumberOfAppsToShow ? NumberOfAppsToShow : MostUsedAppList.size();
            } catch (Exception e) {
                e.printStackTrace();
                temp = 0;
            }
            for (int i = 0; i < temp; i++) {
                if (i == 0) {
                    setImagesRes(first_usedapp_image, MostUsedAppList.get(i).pkgName);
                    first_progress_text_percent.setText(GlobalClass.ReplaceColonWithTimeString(GlobalClass.getDurationBreakdown(MostUsedAppList.get(i).totalDuration / 100)));
                    app_name.setText(getAppNameFromPkgName(SummaryPage_Home.this, MostUsedAppList.get(i).pkgName));

                } else {
                    long ProgressValue = (MostUsedAppList.get(i).totalDuration * 100) / (MostUsedAppList.get(0).totalDuration);
                    if (i == 1) {
                        setImagesRes(second_usedapp_image, MostUsedAppList.get(i).pkgName);
                        second_progress_text_percent.setText(GlobalClass.ReplaceColonWithTimeString(GlobalClass.getDurationBreakdown(MostUsedAppList.get(i).totalDuration / 100)));
                        ap_name_2.setText(getAppNameFromPkgName(SummaryPage_Home.this, MostUsedAppList.get(i).pkgName));

                    } else if (i == 2) {
                        setImagesRes(third_usedapp_image, MostUsedAppList.get(i).pkgName);
                        third_progress_text_percent.setText(GlobalClass.ReplaceColonWithTimeString(GlobalClass.getDurationBreakdown(MostUsedAppList.get(i).totalDuration / 100)));
                        ap_name_3.setText(getAppNameFromPkgName(SummaryPage_Home.this, MostUsedAppList.get(i).pkgName));

                    } else {
                        setImagesRes(forth_usedapp_image, MostUsedAppList.get(i).pkgName);
                        forth_progress_text_percent.setText(GlobalClass.ReplaceColonWithTimeString(GlobalClass.getDurationBreakdown(MostUsedAppList.get(i).totalDuration / 100)));
                        ap_name_4.setText(getAppNameFromPkgName(SummaryPage_Home.this, MostUsedAppList.get(i).pkgName));

                    }
                }
            }

            mCursor.close();
            if (c1 != null)
                c1.close();
            if (c != null)
                c.close();
            adpter.close();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the installed app's label for a package name, or an empty string when the package
     * manager does not find the package.
     */
    public static String getAppNameFromPkgName(Context context, String Pkg) {
        String appname;
        final PackageManager pm = context.getPackageManager();
        ApplicationInfo ai;
        try {
            ai = pm.getApplicationInfo(Pkg, PackageManager.GET_META_DATA);
            appname = (String) pm.getApplicationLabel(ai);
        } catch (final PackageManager.NameNotFoundException e) {
            appname = "";
            e.printStackTrace();
        }
        return appname;
    }

    /**
     * Sums total_unlock_count and total_duration over the rows of GetTotalScreenUsage_LockCount,
     * divides both by the row count and shows the averages, with that count in both headings. It
     * also records the count in AvgDaysForSummary for getAvgWaterGlasses.
     */
    public void GetScreenUsage_LockCount() {
        int Unlock_Counter = 0;
        long ScreenTime = 0;
        try {
            DBAdapter adapter = new DBAdapter(SummaryPage_Home.this);
            adapter.open();
            Cursor getScreenData = adapter.GetTotalScreenUsage_LockCount();
            if (getScreenData.getCount() > 0) {
                for (int i = 0; i < getScreenData.getCount(); i++) {
                    getScreenData.moveToPosition(i);
                    Unlock_Counter = Unlock_Counter + getScreenData.getInt(getScreenData.getColumnIndex("total_unlock_count"));
                    ScreenTime = ScreenTime + getScreenData.getInt(getScreenData.getColumnIndex("total_duration"));
                }
            }
            try {
                // AvgDaysForSummary is set before dividing: with no rows the integer division by
                // zero throws, the catch prints it, and both totals stay 0 while the field holds
                // 0.
                AvgDaysForSummary = getScreenData.getCount();
                Unlock_Counter = (int) Math.ceil(Unlock_Counter / getScreenData.getCount());
                ScreenTime = (int) Math.ceil(ScreenTime / getScreenData.getCount());
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            String txt_counttime = "";
            if (getScreenData.getCount() > 0) {
                // The headings read "(Avg of last N days)" and "(In last N days)" in green; with
                // no rows the first becomes "(-)" while the second shows 0 days.
                txt_counttime += " (Avg of last " + getScreenData.getCount() + " days)";
            } else {
                txt_counttime += " (-)";
            }
            tracking_text_Tittle.setText(Html.fromHtml(getResources().getString(R.string.track_Summary_tittle) + "<font color='#00B062'>" + txt_counttime + " </font> "));
            mostusedapp_text.setText(Html.fromHtml(getResources().getString(R.string.most_used_app) + "<font color='#00B062'> (In last " + getScreenData.getCount() + " days)</font>"));
            getScreenData.close();
            adapter.close();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        //get Time in DecimalPart
        screentime_text.setText(GlobalClass.getDecimalUnitOfTime(ScreenTime / 1000));
        unlocktime_text.setText(Unlock_Counter + " Times");
    }

    /**
     * Loads the app icon through the packageManager set in findViewById(); any failure, a missing
     * package included, is printed and leaves the previous image.
     */
    private void setImagesRes(ImageView imageView, String pkgName) {
        try {
            ApplicationInfo appInfo = packageManager.getApplicationInfo(pkgName, PackageManager.GET_META_DATA);
            imageView.setImageDrawable(appInfo.loadIcon(packageManager));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the saved selection map, keyed by package name, and the saved list of all apps, keeps
     * the apps present in both, and turns their times into pie shares. Both reads share one try,
     * so a throw in either leaves at least the list null and the fixed entries below are used. It
     * then fills the most-used rows, draws the pie and dismisses the fetch dialog.
     */
    private void SetList(ProgressDialog dialog) {
        NotificationSerializationUtil notificationSerializationUtil=new NotificationSerializationUtil(SummaryPage_Home.this);
        HashMap<String, TrackingAppsModel> ApplicationMap = null;
        List<AppsModel> AllApps_lsit = null;
        try {
            ApplicationMap = (HashMap<String, TrackingAppsModel>) NotificationSerializationUtil.SerializedObjectfromSdcard("SelectedItemKey", SummaryPage_Home.this);
            AllApps_lsit = (List<AppsModel>) NotificationSerializationUtil.SerializedObjectfromSdcard("AllAppsKey", SummaryPage_Home.this);
        } catch (Throwable e) {
        }
        Map<String, Integer> aplist = new HashMap<>();
        if ((ApplicationMap != null && ApplicationMap.size() > 0) && (AllApps_lsit != null)) {
            List<TempData> tempData = new ArrayList<>();
            for (AppsModel apparr : AllApps_lsit) {
                if (ApplicationMap.containsKey(apparr.getPackage_name())) {
                    String name = apparr.getName();
                    String pkgnm = apparr.getPackage_name();
                    // Each kept app's time is its saved duration multiplied by 1000.
                    long time = ApplicationMap.get(apparr.getPackage_name()).getDuration() * 1000L;
                    tempData.add(new TempData(name, pkgnm, time));
                }
            }
            // Sorted largest first, so the first no_of_records entries are the top apps.
            Collections.sort(tempData);
            long total_time = 0;
            // Shares are taken over the top three only when there are more than three apps,
            // otherwise over all of them; both branches compute the same way. Example: top times
            // 570, 380 and 50 give 57, 38 and 5 percent.
            if (tempData.size() > no_of_records) {
                for (int i = 0; i < no_of_records; i++) {
                    Log.d("Time:", "" + tempData.get(i).time);
                    total_time = total_time + tempData.get(i).time;
                }
                for (int i = 0; i < no_of_records; i++) {
                    // When total_time is 0 the double division yields NaN instead of throwing; NaN
                    // fails both tests below, so that app gets no slice.
                    double per = 0;
                    try {
                        per = ((double) tempData.get(i).time / (double) total_time) * 100;
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    // A share below 10 gets 10 plus a random amount from 0 up to 3, so 5 lands in
                    // [15, 18) and is stored as 15, 16 or 17 after the int cast. The stored values
                    // then need not sum to 100, and the chart's percent mode rescales them, for
                    // example 57 + 38 + 16 = 111.
                    if (per < 10) {
                        per = per + 10 + (Math.random() + (Math.random() * (Math.random() + Math.random())));
                    }
                    // Keys are package names, which setData resolves to labels.
                    if (per > 0)
                        aplist.put(tempData.get(i).pkgname, (int) per);

                }
            } else {
                for (int i = 0; i < tempData.size(); i++) {
                    total_time = total_time + tempData.get(i).time;
                }
                for (int i = 0; i < tempData.size(); i++) {
                    double per = 0;
                    try {
                        per = ((double) tempData.get(i).time / (double) total_time) * 100;
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    if (per < 10) {
                        per = per + 10 + (Math.random() + (Math.random() * (Math.random() + Math.random())));
                    }
                    if (per > 0)
                        aplist.put(tempData.get(i).pkgname, (int) per);
                }
            }
            try {
                GetMostUsedApp(tempData);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // With no saved selection or app list, three fixed entries of 20, 60 and 20 are used;
            // the leading underscore makes setData show the rest of each key as its label.
            aplist.put("_A", 20);
            aplist.put("_B", 60);
            aplist.put("_C", 20);
        }
        try {
            // Kept in its own try so the dismiss below still runs after a chart failure.
            SetPieChart(aplist);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // Guarded because dismiss can throw once the activity's window is gone.
            dialog.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Counts entries in the saved selection map; when the read throws, the empty map created here
     * gives 0.
     */
    private int GetSelectedApps_Count() {
        HashMap<String, TrackingAppsModel> ApplicationMap = new HashMap<>();
        try {
            ApplicationMap = (HashMap<String, TrackingAppsModel>) NotificationSerializationUtil.SerializedObjectfromSdcard("SelectedItemKey", SummaryPage_Home.this);
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return ApplicationMap.size();
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            if (chart != null) {
                FillData();
            }
            SetTrasperentPermission();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Orders MostUsedAppModel entries by totalDuration, largest first.
     */
    public class CustomComparator implements Comparator<MostUsedAppModel> {
        @Override
        public int compare(MostUsedAppModel o1, MostUsedAppModel o2) {
            long pr1 = 0;
            long pr2 = 0;
            try {
                pr1 = o1.totalDuration;
                pr2 = o2.totalDuration;
            } catch (Exception e) {

            }
            return pr1 < pr2 ? 1 : -1;
        }
    }

    /**
     * Carries one app's label, package name and time from SetList into the pie shares and
     * GetMostUsedApp.
     */
    public static class TempData implements Comparable {
        public String name, pkgname;
        public long time;
        public float percent;

        public TempData(String name, String pkgnm, long time) {
            this.name = name;
            this.pkgname = pkgnm;
            this.time = time;
        }

        @Override
        public int compareTo(Object o) {
            // Compares the other with this, so Collections.sort orders TempData by time with the
            // largest first. SetList relies on that order to take its top records.
            return Long.compare(((TempData) o).time, this.time);
        }
    }
}

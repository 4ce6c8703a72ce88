/*
 * Shows one app's usage screen. It reads the package and today's time string from the launching
 * intent, looks up the app's label and icon, and fills a text block with one line per day from
 * GlobalClass.GetApplicationTotalUsage. The up arrow closes the screen.
 */
package com.dalsafen.usage.ui;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.dalsafen.social_fever.Constant.GlobalClass;
import com.dalsafen.social_fever.R;
import com.dalsafen.usage.util.AppUtil;

import java.util.Map;

/**
 * One app's usage: its icon and name, today's usage (extra App_Time, "HH:MM:SS") and the days
 * before from Tracking_history.
 */
public class DetailActivity extends AppCompatActivity {

    /**
     * Extra key for today's usage string; the package arrives in the "package_name" extra.
     */
    public static final String App_Time = "App_Time";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail);

        String pkg = getIntent().getStringExtra("package_name");
        String appTime = getIntent().getStringExtra(App_Time);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("App Usage");
        setSupportActionBar(toolbar);
        // setSupportActionBar has just run, so the action bar is present.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Falls back to the package name when the label cannot be read, for example after an
        // uninstall.
        String name = pkg;
        PackageManager pm = getPackageManager();
        try {
            name = pm.getApplicationLabel(pm.getApplicationInfo(pkg, 0)).toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        ((ImageView) findViewById(R.id.app_icon)).setImageDrawable(AppUtil.getPackageIcon(this, pkg));
        ((TextView) findViewById(R.id.app_name)).setText(name);
        ((TextView) findViewById(R.id.today_usage_txt)).setText(getString(R.string.today_usage) + " "
                + (appTime == null ? "" : GlobalClass.ReplaceColonWithTimeStringWithday(appTime)));

        StringBuilder history = new StringBuilder();
        // Each value is divided by 1000 before ConvertSecToMin, so it is taken as milliseconds;
        // each day gives one "key:  value" line.
        for (Map.Entry<String, Long> day : GlobalClass.GetApplicationTotalUsage(this, pkg, 7).entrySet())
            history.append(day.getKey()).append(":  ").append(GlobalClass.ConvertSecToMin(day.getValue() / 1000)).append('\n');
        ((TextView) findViewById(R.id.history_txt)).setText(history.length() == 0 ? "No history yet" : history.toString().trim());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow arrives as android.R.id.home.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}

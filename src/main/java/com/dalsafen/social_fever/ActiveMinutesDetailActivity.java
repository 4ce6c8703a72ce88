/*
 * Screen that reads the stored phone-track list once in onCreate and binds it to a list view, with
 * the toolbar's up arrow closing it. The list is read on the main thread each time the activity is
 * created.
 */
package com.dalsafen.social_fever;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.dalsafen.social_fever.adapter.CustomAdapter;
import com.dalsafen.social_fever.model.PhoneTrackInfo;
import com.dalsafen.social_fever.utils.MyExceptionHandler;
import com.dalsafen.social_fever.utils.NotificationSerializationUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Phone logs: today's screen on (1) / off (0) timeline that UnlockEventsDetailReceiver keeps under
 * "PhoneTrackInfoKey", shown through CustomAdapter. A missing or unreadable file shows an empty list.
 */
public class ActiveMinutesDetailActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Replaces the process-wide handler for uncaught exceptions, so a crash after this point
        // goes to MyExceptionHandler with SplashScreen as its target class.
        Thread.setDefaultUncaughtExceptionHandler(new MyExceptionHandler(this, SplashScreen.class));
        setContentView(R.layout.activity_active_minutes);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.phone_logs);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Starts empty so the adapter always gets a non-null list, even when nothing is stored or
        // reading fails.
        ArrayList<PhoneTrackInfo> list = new ArrayList<>();
        try {
            // Unchecked cast: a stored object that is not a List fails here and is caught below,
            // leaving the list empty.
            List<PhoneTrackInfo> stored = (List<PhoneTrackInfo>) NotificationSerializationUtil.SerializedObjectfromSdcard("PhoneTrackInfoKey", this);
            if (stored != null)
                list.addAll(stored);
        } catch (Throwable e) {
            // Errors are only printed; the screen then shows the empty view.
            e.printStackTrace();
        }

        ListView listView = findViewById(R.id.phone_logs_list);
        // Shown in place of the list whenever the adapter has no rows.
        listView.setEmptyView(findViewById(R.id.phone_logs_empty));
        listView.setAdapter(new CustomAdapter(this, list, listView));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow closes this screen instead of navigating to a parent activity.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}

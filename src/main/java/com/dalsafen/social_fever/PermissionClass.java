/*
 * Asks for usage-access and, on Android 13 and above, the POST_NOTIFICATIONS runtime permission.
 * onCreate requests notifications right away and wires the give-permission view to open the
 * usage-access settings, with the PermissionAnimator guide following 1.5 s later. Launching with
 * isDirectPermission presses that view automatically. onResume finishes the screen as soon as
 * hasUsageStatsPermission is true, so returning from settings with access granted ends the flow.
 * Cancel and back instead relaunch SummaryPage_Home in a cleared task.
 */
package com.dalsafen.social_fever;

import android.Manifest;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.Display;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.dalsafen.social_fever.Constant.EnumClass;
import com.dalsafen.social_fever.Constant.GlobalClass;
import com.dalsafen.social_fever.utils.MyExceptionHandler;

public class PermissionClass extends AppCompatActivity {
    private TextView cancel_TextView, givePermissionTextView;
    String TAG = this .getClass().getSimpleName();
    /**
     * Ties the notification request made in getNotificationPermission to its handling in
     * onRequestPermissionsResult.
     */
    private static final int PERMISSION_REQUEST_CODE = 159;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Thread.setDefaultUncaughtExceptionHandler(new MyExceptionHandler(PermissionClass.this, SplashScreen.class));
        setContentView(R.layout.permission_layout);

        LinearLayout layout = findViewById(R.id.linearmain);
        GlobalClass.overrideFonts(PermissionClass.this, layout, EnumClass.FontTypeID.NORMALAPP.getCategoryCode());
        GlobalClass.changeStatusBarColor(this,R.color.colorPrimary);
        // False when the extra is absent, so the settings screen is opened only on a user tap.
        boolean isDirectPermission=getIntent().getBooleanExtra("isDirectPermission",false);

        //permission  for application
        givePermissionTextView = findViewById(R.id.givepermission_textview);

        getNotificationPermission();

        givePermissionTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Without usage access, the settings screen is opened; with access already
                // granted, the tap requests notification permission again instead.
                if (!hasUsageStatsPermission(PermissionClass.this)) {
                    startActivity(new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS));

                    // The Handler posts to the main thread; the 1500 ms delay lets the settings
                    // screen open before PermissionAnimator is started.
                    new android.os.Handler().postDelayed(
                            new Runnable() {
                                public void run() {


                                    Intent intent_animator = new Intent(PermissionClass.this, PermissionAnimator.class);
                                    startActivity(intent_animator);
                                }
                            },
                            1500);
                }else{
                    getNotificationPermission();
                }
            }
        });

        if(isDirectPermission) {
            // performClick runs the listener set above, so this must stay after
            // setOnClickListener.
            givePermissionTextView.performClick();
        }

        //cancel
        cancel_TextView = findViewById(R.id.cancel_textview);
        cancel_TextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CancelPermission();

            }
        });
    }

    // System alert window permission
    public static boolean needsOverlayPermission(Context c) {
        // From API 23 on, one manufacturer matched case-insensitively through Build.MANUFACTURER
        // always gets true. Other devices on 23+ get true only when canDrawOverlays is false, and
        // below 23 the result is false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Build.MANUFACTURER.equalsIgnoreCase("vivo"))
            return true;
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(c);
    }

    //Application package data manager permission
    public static boolean hasUsageStatsPermission(Context context) {
        // Below Lollipop usage access is treated as granted.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
            return true;

        AppOpsManager appOps = (AppOpsManager) context
                .getSystemService(Context.APP_OPS_SERVICE);
        // checkOpNoThrow returns a mode rather than throwing; only MODE_ALLOWED counts, so
        // MODE_DEFAULT or MODE_IGNORED both yield false.
        int mode = appOps.checkOpNoThrow("android:get_usage_stats",
                android.os.Process.myUid(), context.getPackageName());

        return (mode == AppOpsManager.MODE_ALLOWED);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs both on first display and on return from settings, so a screen opened with access
        // already granted closes immediately.
        if (hasUsageStatsPermission(PermissionClass.this)) {
            performclose();
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // set the parameter of the popup window
        Window window = getWindow();
        Display display = window.getWindowManager().getDefaultDisplay();

        int width = GlobalClass.getScreenSize(this);
        // Width is the display width minus twice GlobalClass.getScreenSize, and height fills the
        // screen; for example, 1080 px and 60 gives a 960 px window.
        window.setLayout(display.getWidth() - (width * 2), LinearLayout.LayoutParams.MATCH_PARENT);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            performclose();
            return true;
        }
        // Every other menu item is also reported as handled.
        return true;
    }


    @Override
    public void onBackPressed() {
        // Back does not finish this screen directly; it goes through CancelPermission.
        CancelPermission();
    }

    private void performclose() {
        finish();
    }

    void CancelPermission() {
        Intent intent = new Intent(PermissionClass.this, SummaryPage_Home.class);
        // CLEAR_TASK with NEW_TASK removes this activity along with the rest of the task, so no
        // finish call is needed.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    public void getNotificationPermission(){
        try{
            // S_V2 is API 32, so the request is made only on API 33 and above, where
            // POST_NOTIFICATIONS is a runtime permission; earlier versions do nothing here.
            if(Build.VERSION.SDK_INT > Build.VERSION_CODES.S_V2){
                ActivityCompat.requestPermissions(PermissionClass.this, new String[] {Manifest.permission.POST_NOTIFICATIONS}, PERMISSION_REQUEST_CODE);
            }
        }catch (Exception e) {
            e.printStackTrace();
            if (GlobalClass.IsDebug) {
                Log.e(TAG, "getNotificationPermission() Exception : " + e.getMessage());
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        try{
            switch (requestCode) {
                case PERMISSION_REQUEST_CODE: {
                    // If request is cancelled, the result arrays are empty.
                    if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        // Notification permission is granted
                        if (GlobalClass.IsDebug) {
                            Toast.makeText(PermissionClass.this, "Notification Permission Granted!", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        // Notification permission is denied
                        Toast.makeText(PermissionClass.this, "Please allow notification permission", Toast.LENGTH_SHORT).show();
                        // A denial issues the request again straight after the toast, while the
                        // system still shows it; once it denies by itself, asking again would loop.
                        if (ActivityCompat.shouldShowRequestPermissionRationale(PermissionClass.this, Manifest.permission.POST_NOTIFICATIONS))
                            getNotificationPermission(); //again call popup
                    }
                    // Returns so the default branch, which calls super again, is not reached for
                    // this request code.
                    return;
                }

                default:
                    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }catch (Exception e) {
           e.printStackTrace();
            Log.e(TAG, "onRequestPermissionsResult Exception : " + e.getMessage());
        }
    }
}

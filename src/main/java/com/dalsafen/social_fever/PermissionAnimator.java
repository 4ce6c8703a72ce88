/*
 * Shows an animated guide image loaded with Glide and closes when the gotit view is tapped;
 * PermissionClass starts it 1.5 s after opening the usage-access settings.
 */
package com.dalsafen.social_fever;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.dalsafen.social_fever.utils.MyExceptionHandler;

public class PermissionAnimator extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.permission_animator);

        // set orientation to portrait mode
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        Thread.setDefaultUncaughtExceptionHandler(new MyExceptionHandler(PermissionAnimator.this, SplashScreen.class));

        //on button click
        findViewById(R.id.gotit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        //set animated gif
        ImageView mImageView = findViewById(R.id.imageView);
        Glide.with(this).load(R.drawable.permission_gif).into(mImageView);
    }
}

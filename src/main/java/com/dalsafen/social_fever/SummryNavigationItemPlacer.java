/*
 * Hosts one of five pages (settings, about, FAQ, feedback, profile) in a single container, chosen
 * by the int extra "Position" in the launching intent. SetupToolbar makes the toolbar the action
 * bar with an up arrow, PlaceFragment sets the title and places the matching fragment, and the up
 * arrow finishes the screen.
 */
package com.dalsafen.social_fever;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.dalsafen.social_fever.AppFragments.AboutFragment;
import com.dalsafen.social_fever.AppFragments.FAQFragment;
import com.dalsafen.social_fever.AppFragments.FeedbackFragment;
import com.dalsafen.social_fever.AppFragments.SettingsFragment;
import com.dalsafen.social_fever.Constant.GlobalClass;
import com.dalsafen.social_fever.ProfileProgressPkg.ProfileProgressClass;

public class SummryNavigationItemPlacer extends AppCompatActivity{


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_summry_navigation_item_placer);

        SetupToolbar();
        // With no extras at all, no page is placed; with extras but no "Position" key,
        // Bundle.getInt returns 0 and the settings page is shown.
        if(getIntent().getExtras()!=null) {
            int position = getIntent().getExtras().getInt("Position");
            PlaceFragment(position);
        }

    }

    /**
     * Positions 0 to 4 map to pages; any other value leaves the container empty and the title
     * unchanged. It relies on SetupToolbar having installed the action bar first.
     */
    private void PlaceFragment(int position) {

        if(position==0)
        {
            getSupportActionBar().setTitle(getString(R.string.seting));
            replaceFragmentWithAnimation(SettingsFragment.getInstance(),getString(R.string.seting));
        }else if(position==1)
        {
            getSupportActionBar().setTitle(getString(R.string.about));
            replaceFragmentWithAnimation(AboutFragment.getInstance(),getString(R.string.about));
        }else if(position==2)
        {
            getSupportActionBar().setTitle(getString(R.string.faq));
            replaceFragmentWithAnimation(FAQFragment.getInstance(),getString(R.string.faq));
        }else if(position==3)
        {
            getSupportActionBar().setTitle(getString(R.string.feedback));
            replaceFragmentWithAnimation(FeedbackFragment.getInstance(),getString(R.string.feedback));
        }else if(position==4)
        {
            getSupportActionBar().setTitle(getString(R.string.profile));
            replaceFragmentWithAnimation(ProfileProgressClass.getInstance(),getString(R.string.profile));
        }

    }

    /**
     * Replaces whatever is in R.id.container with the given fragment, committed at once without
     * adding to the back stack, so Back leaves the screen instead of stepping through pages.
     */
    public void replaceFragmentWithAnimation(Fragment fragment, String fragmentName) {
        // A recreated screen keeps the page the system restored, with its state and the dialogs
        // that target it.
        if (getSupportFragmentManager().findFragmentById(R.id.container) != null)
            return;
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.container, fragment);
        ft.commit();
    }
    /**
     * Installs the toolbar as the action bar with an up arrow and applies the title font;
     * exceptions are printed and onCreate continues.
     */
    private void SetupToolbar() {
        //Initializing the toolbar
        Toolbar toolbar = findViewById(R.id.toolbar);
        try {
            setSupportActionBar(toolbar);
            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(true);
            }
            GlobalClass.overrideFontsHomeTitle(this,toolbar);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The up arrow closes this screen, returning to whichever screen started it; the item is
        // still passed to super.
        if (item.getItemId() == android.R.id.home) {

            this.finish();
        }

        return super.onOptionsItemSelected(item);
    }
}

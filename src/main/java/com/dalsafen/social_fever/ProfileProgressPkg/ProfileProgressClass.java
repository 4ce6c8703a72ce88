/*
 * Shows a profile-completion checklist of five steps (goal, usage tracking, water reminder,
 * quality time and interests) with a progress bar. onCreateView binds the views and routes every
 * card tap to onClick. onResume asks GlobalClass and Session whether each step is done, styles
 * each row through setDisplay, blinks unfinished cards through makeMeBlink and adds 20 per
 * finished step to percentage, which then sets the bar style and Session's menu blink flag.
 * Tapping a card opens the screen for that step, except the tracking card, which either opens the
 * overlay permission dialog or flips Session's overlay time flag and reruns onResume.
 */
package com.dalsafen.social_fever.ProfileProgressPkg;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.dalsafen.social_fever.AppFragments.OverlayPermissionTakerDialogFragment;
import com.dalsafen.social_fever.Constant.GlobalClass;
import com.dalsafen.social_fever.PermissionClass;
import com.dalsafen.social_fever.SummaryPage_Home;
import com.dalsafen.social_fever.R;
import com.dalsafen.social_fever.SetGoalClass;
import com.dalsafen.social_fever.UserInterest.InterestSelectionActivity;
import com.dalsafen.social_fever.utils.Session;

/**
 * Implements OnClickListener itself, so all five cards share one handler that tells them apart by
 * reference.
 */
public class ProfileProgressClass extends Fragment implements View.OnClickListener {
    private ProgressBar progressBar;
    private TextView profile_percentage;
    private TextView goal_subline, quality_subline, water_subline, interest_subline, tracking_subline;
    private ImageView goal_clock_img, tracking_clock_img, quality_clock_img, water_clock_img, interest_clock_img;
    private CheckBox goal_icon_image, tracking_icon_image, quality_icon_image, water_icon_image, interest_icon_image;
    private ImageView goalsign_arrow, trackingsign_arrow, qualitysign_arrow, watersign_arrow, interest_arrow;
    private CardView goal_cardview, tracking_cardview, quality_cardview, water_cardview, interest_cardview;
    private LinearLayout goal_liner_line, tracking_liner_line, quality_liner_line, water_liner_line, interest_liner_line;
    /**
     * Holds only the most recently started blink animation; each makeMeBlink call replaces it.
     */
    Animation anim;
    Session session;
    /**
     * Request code used when this fragment is registered as the target of the overlay permission
     * dialog.
     */
    public static final int DATEPICKER_FRAGMENT = 1;
    public static final int PermissionReq_Code = 2004;
    /**
     * Static, so every instance of this fragment shares one value that outlives a single view; set
     * true when the tracking card is tapped while overlay permission is missing.
     */
    static boolean IsalreadyClick;
    /**
     * Completion score in steps of 20, rebuilt from 0 on every onResume; five steps give a range
     * of 0 to 100.
     */
    int percentage;

    /**
     * Returns a new fragment with no arguments on each call.
     */
    public static ProfileProgressClass getInstance() {
        return new ProfileProgressClass();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without attaching, as a fragment view must be; the fragment manager attaches
        // the returned view.
        View view = inflater.inflate(R.layout.profile_statusline_view, container, false);
        progressBar = view.findViewById(R.id.profile_progressbar);
        profile_percentage = view.findViewById(R.id.profile_percentage);
        goal_subline = view.findViewById(R.id.goal_subline);
        quality_subline = view.findViewById(R.id.quality_subline);
        water_subline = view.findViewById(R.id.water_subline);
        interest_subline = view.findViewById(R.id.interest_subline);
        tracking_subline = view.findViewById(R.id.tracking_subline);
        goal_clock_img = view.findViewById(R.id.goal_clock_img);
        tracking_clock_img = view.findViewById(R.id.tracking_clock_img);
        quality_clock_img = view.findViewById(R.id.quality_clock_img);
        water_clock_img = view.findViewById(R.id.water_clock_img);
        interest_clock_img = view.findViewById(R.id.interest_clock_img);
        goal_icon_image = view.findViewById(R.id.goal_icon_image);
        tracking_icon_image = view.findViewById(R.id.tracking_icon_image);
        quality_icon_image = view.findViewById(R.id.quality_icon_image);
        water_icon_image = view.findViewById(R.id.water_icon_image);
        interest_icon_image = view.findViewById(R.id.interest_icon_image);
        goalsign_arrow = view.findViewById(R.id.goalsign_arrow);
        trackingsign_arrow = view.findViewById(R.id.trackingsign_arrow);
        qualitysign_arrow = view.findViewById(R.id.qualitysign_arrow);
        watersign_arrow = view.findViewById(R.id.watersign_arrow);
        interest_arrow = view.findViewById(R.id.interest_arrow);
        goal_cardview = view.findViewById(R.id.goal_cardview);
        tracking_cardview = view.findViewById(R.id.tracking_cardview);
        quality_cardview = view.findViewById(R.id.quality_cardview);
        water_cardview = view.findViewById(R.id.water_cardview);
        interest_cardview = view.findViewById(R.id.interest_cardview);
        // Listeners go on the cards, so onClick compares the clicked view with these fields.
        goal_cardview.setOnClickListener(this);
        tracking_cardview.setOnClickListener(this);
        quality_cardview.setOnClickListener(this);
        water_cardview.setOnClickListener(this);
        interest_cardview.setOnClickListener(this);
        goal_liner_line = view.findViewById(R.id.goal_liner_line);
        tracking_liner_line = view.findViewById(R.id.tracking_liner_line);
        quality_liner_line = view.findViewById(R.id.quality_liner_line);
        water_liner_line = view.findViewById(R.id.water_liner_line);
        interest_liner_line = view.findViewById(R.id.interest_liner_line);

        // Each new view starts with no pending tap, so a tap made in an earlier view is not
        // counted; a view recreated from saved state (e.g. rotation) keeps the pending tap.
        if (savedInstanceState == null)
            IsalreadyClick = false;

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        setHasOptionsMenu(false);
        // A new Session is made on each resume, and onClick reads this same field, so onClick
        // relies on onResume having run first.
        session = new Session(getActivity());
        // Reset so that returning from another screen recounts from zero instead of adding to the
        // last total.
        percentage = 0;

        // Each of the five blocks below follows one pattern: a done step gets its completion
        // subtitle, +20 and setDisplay(..., false); an unfinished step gets the other subtitle, a
        // blink and setDisplay(..., true).
        if (GlobalClass.Isuser_SetGoal(getActivity())) {
            goal_subline.setText(getResources().getString(R.string.setgoal_complete));
            percentage = percentage + 20;
            setDisplay(goal_icon_image, goal_clock_img, goalsign_arrow, goal_cardview, goal_liner_line, false);
        } else {
            goal_subline.setText(getResources().getString(R.string.setgoal_uncomplete));
            // makeMeBlink returns the same view it was given, so this reassignment keeps the field
            // on the same card and onClick's reference checks still match.
            goal_cardview = (CardView) makeMeBlink(goal_cardview, 250, 20);
            setDisplay(goal_icon_image, goal_clock_img, goalsign_arrow, goal_cardview, goal_liner_line, true);
        }

        // Tracking counts as done once enabled, or after the user tapped it and the overlay permission is granted
        if (GlobalClass.IsTimerWatch_Enable(session) || (IsalreadyClick && !PermissionClass.needsOverlayPermission(getActivity()))) {
            tracking_subline.setText(getResources().getString(R.string.tracking_complete));
            percentage = percentage + 20;
            setDisplay(tracking_icon_image, tracking_clock_img, trackingsign_arrow, tracking_cardview, tracking_liner_line, false);
            // Stores the overlay time flag in Session only when the step was completed by the
            // tap-then-grant path, not when tracking was already enabled.
            if (IsalreadyClick && PermissionClass.needsOverlayPermission(getActivity()) == false) {
                session.setOverlayTimeAllow(true);
            }
        } else {
            tracking_subline.setText(getResources().getString(R.string.tracking_uncomplete));
            tracking_cardview = (CardView) makeMeBlink(tracking_cardview, 250, 20);
            setDisplay(tracking_icon_image, tracking_clock_img, trackingsign_arrow, tracking_cardview, tracking_liner_line, true);
        }

        if (GlobalClass.IsWaterReminder_Enable(session)) {
            water_subline.setText(getResources().getString(R.string.water_complete));
            percentage = percentage + 20;
            setDisplay(water_icon_image, water_clock_img, watersign_arrow, water_cardview, water_liner_line, false);
        } else {
            water_subline.setText(getResources().getString(R.string.water_uncomplete));
            water_cardview = (CardView) makeMeBlink(water_cardview, 250, 20);
            setDisplay(water_icon_image, water_clock_img, watersign_arrow, water_cardview, water_liner_line, true);
        }

        if (GlobalClass.IsQualityTimeOn(getActivity())) {
            quality_subline.setText(getResources().getString(R.string.quality_complete));
            percentage = percentage + 20;
            setDisplay(quality_icon_image, quality_clock_img, qualitysign_arrow, quality_cardview, quality_liner_line, false);
        } else {
            quality_subline.setText(getResources().getString(R.string.quality_uncomplete));
            quality_cardview = (CardView) makeMeBlink(quality_cardview, 250, 20);
            setDisplay(quality_icon_image, quality_clock_img, qualitysign_arrow, quality_cardview, quality_liner_line, true);
        }

        if (GlobalClass.IsInterestFill(getActivity())) {
            interest_subline.setText(getResources().getString(R.string.interest_complete));
            percentage = percentage + 20;
            setDisplay(interest_icon_image, interest_clock_img, interest_arrow, interest_cardview, interest_liner_line, false);
        } else {
            interest_subline.setText(getResources().getString(R.string.interest_uncomplete));
            interest_cardview = (CardView) makeMeBlink(interest_cardview, 250, 20);
            setDisplay(interest_icon_image, interest_clock_img, interest_arrow, interest_cardview, interest_liner_line, true);
        }

        // Anything thrown while updating the menu flag or styling the bar is printed, and the rest
        // of the styling for this resume is skipped; the rows above are already set.
        try {
            session.setMenublink(percentage != 100);
            //if complete turn off the menu blink
            progressBar.setMax(100);
            progressBar.setProgress(percentage);
            profile_percentage.setText(percentage + "%");
            // Scores can only be 0, 20, 40, 60, 80 or 100: 0 to 40 take the first style, 60 the
            // middle one, and 80 or 100 the last; e.g. three finished steps give 60, which is
            // above 50 and at most 70.
            if (percentage <= 50) {
                progressBar.setProgressDrawable(getResources().getDrawable(R.drawable.progressbar_custom_two));
                profile_percentage.setTextColor(getResources().getColor(R.color.line_uncomplete));
            } else if (percentage <= 70) {
                progressBar.setProgressDrawable(getResources().getDrawable(R.drawable.progressbar_custom_one));
                profile_percentage.setTextColor(getResources().getColor(R.color.painting));
            } else {
                progressBar.setProgressDrawable(getResources().getDrawable(R.drawable.progressbar_custom));
                profile_percentage.setTextColor(getResources().getColor(R.color.line_complete));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * check true means the step is unfinished: the clock shows the incomplete icon, the arrow
     * turns red, the line takes the incomplete colour and the checkbox is cleared. false shows the
     * completed icons and colours and ticks the checkbox. The card background is recoloured only
     * on Lollipop and newer; older versions keep the card's existing background. Uses
     * getActivity(), so it must run while the fragment is attached.
     */
    void setDisplay(CheckBox checkBox, ImageView first_img, ImageView second_img, CardView cardview, LinearLayout linear_line, boolean check) {
        if (check) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                first_img.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.incomplete));
                second_img.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.arrow_red));
                cardview.setBackgroundColor(getActivity().getResources().getColor(R.color.white));
                linear_line.setBackgroundColor(getActivity().getResources().getColor(R.color.line_uncomplete));
                checkBox.setChecked(false);
            } else {
                first_img.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.incomplete));
                second_img.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.arrow_red));
                linear_line.setBackgroundColor(getActivity().getResources().getColor(R.color.line_uncomplete));
                checkBox.setChecked(false);
            }
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                first_img.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.completed));
                second_img.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.check_completed));
                cardview.setBackgroundColor(getActivity().getResources().getColor(R.color.card_complete));
                linear_line.setBackgroundColor(getActivity().getResources().getColor(R.color.line_complete));
                checkBox.setChecked(true);
            } else {
                first_img.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.completed));
                second_img.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.check_completed));
                linear_line.setBackgroundColor(getActivity().getResources().getColor(R.color.line_complete));
                checkBox.setChecked(true);
            }
        }
    }

    /**
     * Fades the view from transparent to opaque over 300 ms after a 40 ms offset. With REVERSE
     * mode and two repeats it plays in, out and in again, so it runs three times and ends fully
     * visible. The animation is stored in anim, replacing any earlier one.
     */
    public View makeMeBlink(View v, int duration, int offset) {
        anim = new AlphaAnimation(0.0f, 1.0f);
        anim.setDuration(300L); //You can manage the blinking time with this parameter
        anim.setStartOffset(40L);
        anim.setRepeatMode(Animation.REVERSE);
        anim.setRepeatCount(2);
        v.startAnimation(anim);
        return v;
    }

    /**
     * Cancels only the animation held in anim, which is the last one makeMeBlink started; earlier
     * blinks keep running until they finish.
     */
    void StopAnim() {
        if (anim != null) {
            anim.cancel();
        }
    }

    @Override
    public void onClick(View v) {
        // Cards are matched by reference against the fields bound in onCreateView.
        if (v == goal_cardview) {
            v.getContext().startActivity(new Intent(v.getContext(), SetGoalClass.class));
        } else if (v == tracking_cardview) {
            // With the permission missing, the tap is remembered in IsalreadyClick so that a later
            // onResume can mark tracking done once the permission is granted.
            if (PermissionClass.needsOverlayPermission(getActivity())) {
                IsalreadyClick = true;
                OpenConfirmationDialog();
            } else {
                // With the permission already present, the tap toggles Session's overlay time flag
                // and calls onResume directly, so the checklist and percentage redraw at once.
                IsalreadyClick = false;
                if (session.IsOverlayTimeAllow()) {
                    session.setOverlayTimeAllow(false);
                    onResume();
                } else {
                    session.setOverlayTimeAllow(true);
                    onResume();
                }
            }
        } else if (v == quality_cardview) {
            // Quality and water both open SummaryPage_Home, passing the matching menu item id as
            // the tab extra.
            getActivity().startActivity(new Intent(getActivity(), SummaryPage_Home.class).putExtra("tab", R.id.item_quality));
        } else if (v == water_cardview) {
            getActivity().startActivity(new Intent(getActivity(), SummaryPage_Home.class).putExtra("tab", R.id.item_water));
        } else if (v == interest_cardview) {
            v.getContext().startActivity(new Intent(v.getContext(), InterestSelectionActivity.class));
        }
    }

    private void OpenConfirmationDialog() {
        // Casts the host to AppCompatActivity, so this fragment must be hosted by one.
        FragmentManager fm = ((AppCompatActivity) getActivity()).getSupportFragmentManager();
        OverlayPermissionTakerDialogFragment contactDialog = OverlayPermissionTakerDialogFragment.newInstance(getActivity(), ProfileProgressClass.this);
        // Registers this fragment as the dialog's target, with DATEPICKER_FRAGMENT as the request
        // code.
        contactDialog.setTargetFragment(ProfileProgressClass.this, DATEPICKER_FRAGMENT);
        contactDialog.show(fm, "OverlayPermissionTakerDialogFragment");
        // Non-cancelable, so the back key or a touch outside does not dismiss the dialog.
        contactDialog.setCancelable(false);
    }
}

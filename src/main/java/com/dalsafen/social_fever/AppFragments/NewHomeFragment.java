/*
 * Runs a home screen fragment with a horizontal carousel of title cards, a detail view that
 * follows the selected card, and a rotating banner with a message based on today's screen time.
 * The carousel's item-changed and scroll callbacks keep currentScrollPosition, the detail view and
 * the colors of the host HomeScreen's toolbar, bmb button and status bar in step with the current
 * card. Tapping the detail view opens the screen or dialog for that card's enum. While the
 * fragment is resumed, updateFragmentDetail shows the next banner image and title and posts itself
 * again through a Handler, and onPause removes the pending post. The selected card and banner
 * index are read from Session in onViewCreated and written back in onDestroy.
 */
package com.dalsafen.social_fever.AppFragments;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalsafen.social_fever.ActiveMinutesDetailActivity;
import com.dalsafen.social_fever.Constant.EnumClass;
import com.dalsafen.social_fever.Constant.GlobalClass;
import com.dalsafen.social_fever.EarTrackingActivity;
import com.dalsafen.social_fever.EyesTrackingActivity;
import com.dalsafen.social_fever.HomeCustomViewClasses.ClockView;
import com.dalsafen.social_fever.HomeCustomViewClasses.ForecastViewHome;
import com.dalsafen.social_fever.HomeScreen;
import com.dalsafen.social_fever.QualityTimeActivity;
import com.dalsafen.social_fever.R;
import com.dalsafen.social_fever.SetGoalClass;
import com.dalsafen.social_fever.UserInterest.DiscreteScrollViewOptions;
import com.dalsafen.social_fever.UserInterest.InterestSelectionActivity;
import com.dalsafen.social_fever.WaterReminderPkg.MainActivity;
import com.dalsafen.social_fever.adapter.HomeTitleAdpter;
import com.dalsafen.social_fever.model.HomeTitleEnum;
import com.dalsafen.social_fever.model.HomeTitleHolder;
import com.dalsafen.social_fever.model.HomeTitles;
import com.dalsafen.social_fever.model.InterestFieldTimeCalc;
import com.dalsafen.social_fever.utils.NotificationSerializationUtil;
import com.dalsafen.social_fever.utils.Session;
import com.yarolegovich.discretescrollview.DiscreteScrollView;
import com.yarolegovich.discretescrollview.transform.ScaleTransformer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Implements the carousel's scroll-state and item-changed listeners and the click listener for
 * clickformore. FindView registers the fragment for all three, so these callbacks only arrive
 * after onViewCreated.
 */
public class NewHomeFragment extends Fragment implements DiscreteScrollView.ScrollStateChangeListener<HomeTitleAdpter.ViewHolder>,
        DiscreteScrollView.OnItemChangedListener<HomeTitleAdpter.ViewHolder>, View.OnClickListener {
    private LinearLayout middelTextHome;
    private DiscreteScrollView cityPicker;
    private ForecastViewHome forecastView;
    /**
     * Card data from HomeTitles, also handed to the adapter, so carousel adapter positions index
     * straight into this list.
     */
    private List<HomeTitleHolder> HomeTitleslist;
    /**
     * Host activity, set in onAttach, which runs before the view is created. FindView and
     * SetToolbarcolor reach its toolbar and bmb through it.
     */
    HomeScreen homeScreen;
    HomeTitleAdpter adpter;
    Button clickformore;
    RelativeLayout banner_layout;
    TextView banner_title, moral_msg_home;
    /**
     * Adapter position of the card in the detail view. It is restored from Session, updated in
     * onCurrentItemChanged and saved in onDestroy. The click handler and updateFragmentDetail read
     * it.
     */
    public int currentScrollPosition = 0;
    /**
     * Index of the next banner to show. updateFragmentDetail shows this index, then increments it,
     * and wraps it to 0 once it passes the last image index.
     */
    public int banner_display_count = 0;
    /**
     * Banner images and lines are loaded on first use in updateFragmentDetail and kept for later
     * rounds.
     */
    TypedArray imgs = null;
    String[] bannnerlines = null;
    /**
     * Created in onViewCreated. updateRunnable is posted to it for each banner round.
     */
    Handler handle;
    /**
     * Reruns updateFragmentDetail, which posts this same runnable again. This forms a repeating
     * loop until onPause removes it.
     */
    Runnable updateRunnable = new Runnable() {
        @Override
        public void run() {
            updateFragmentDetail();
        }
    };
    Session session;
    Animation fadeIn;
    private List<String> home_TittleArray;
    private NotificationSerializationUtil notificationSerializationUtil;
    /**
     * Per-interest averages and units read from storage. getEndString picks entries by fixed
     * index, up to index 11 for banner 5.
     */
    private ArrayList<InterestFieldTimeCalc> interestFieldTimeCalcList;
    TextView profile_percentage_text;

    public NewHomeFragment() {

    }

    public static NewHomeFragment getInstance() {
        return new NewHomeFragment();
    }

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable Bundle savedInstanceState) {

        // Inflated without attaching to container, as the fragment manager adds the returned view
        // itself.
        final View view = inflater.inflate(R.layout.new_home_view_copy, container, false);
        // Session and the serialization helper are created here, before onViewCreated reads the
        // saved positions from session.
        session = new Session(getActivity());
        notificationSerializationUtil = new NotificationSerializationUtil(getActivity());
        try {
            // Failure is only printed, which leaves the list null. getEndString reads fixed
            // positions of this list for banner indices 0, 1, 3, 4, 5 and 6 once today's time
            // reaches an hour, and shows the title text instead while the list is null.
            interestFieldTimeCalcList = (ArrayList<InterestFieldTimeCalc>) notificationSerializationUtil.SerializedObjectfromSdcard("InterestFieldTimeCalc", getActivity());
        } catch (Throwable throwable) {
            System.out.print(throwable);
        }
        return view;


    }

    @Override
    public void onViewCreated(final View view, @Nullable final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Applies the app font to the whole view tree. FindView later gives moral_msg_home its own
        // typeface, which replaces this one for that view.
        GlobalClass.overrideFonts(getActivity(), view, EnumClass.FontTypeID.NORMALAPP.getCategoryCode());
        // The handler must exist before onResume, which starts the banner loop with it.
        handle = new Handler();
        fadeIn = AnimationUtils.loadAnimation(getActivity(), R.anim.fadein);
        // Both saved values are read before FindView, which scrolls the carousel to
        // currentScrollPosition and shows that card.
        currentScrollPosition = session.getHomeScreenSelection();
        banner_display_count = session.getHomeScreenBannerSelection();
        FindView(view);
        // Every callback is empty, so the fade runs with no follow-up action.
        fadeIn.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

    }

    private void FindView(View view) {
        // Fallback messages per banner. getEndString indexes this by banner_display_count. An
        // index past its end throws, and updateFragmentDetail answers that by restarting at banner
        // 0.
        home_TittleArray = Arrays.asList(getResources().getStringArray(R.array.home_tittle));
        banner_title = (TextView) view.findViewById(R.id.banner_title);
        moral_msg_home = (TextView) view.findViewById(R.id.moral_msg_home);
        banner_layout = (RelativeLayout) view.findViewById(R.id.banner_layout);
        clickformore = (Button) view.findViewById(R.id.clickformore);
        forecastView = (ForecastViewHome) view.findViewById(R.id.forecast_view);
        HomeTitleslist = HomeTitles.getInstance(getActivity()).getHomeTitles();
        cityPicker = (DiscreteScrollView) view.findViewById(R.id.forecast_city_picker);
        // If the font asset cannot be loaded, the stack trace is printed and the message keeps the
        // font set by overrideFonts.
        try {
            Typeface custom_font = Typeface.createFromAsset(getActivity().getAssets(), "handleeregular.ttf");
            moral_msg_home.setTypeface(custom_font);
        } catch (Exception e) {
            e.printStackTrace();
        }
        adpter = new HomeTitleAdpter(HomeTitleslist, this);
        cityPicker.setAdapter(adpter);
        cityPicker.addOnItemChangedListener(this);
        cityPicker.addScrollStateChangeListener(this);
        // Restores the card saved in Session. The saved position has to lie within the list,
        // because HomeTitleslist is read at it a few lines below.
        cityPicker.scrollToPosition(currentScrollPosition);
        cityPicker.setItemTransitionTimeMillis(DiscreteScrollViewOptions.getTransitionTime());
        // Cards away from the current one are scaled down to as little as 0.8 of their size.
        cityPicker.setItemTransformer(new ScaleTransformer.Builder()
                .setMinScale(0.8f)
                .build());
        // Shows the restored card in the detail view right away.
        forecastView.setForecast(HomeTitleslist.get(currentScrollPosition));
        clickformore.setOnClickListener(this);

        // The clickable area lives inside the detail view, so it is looked up from forecastView
        // and not from the fragment layout.
        middelTextHome = (LinearLayout) forecastView.findViewById(R.id.clickme);
        middelTextHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Uses the enum of the card now in the detail view. Enums that match no case do
                // nothing.
                HomeTitleEnum HomeTitleEnum = HomeTitleslist.get(currentScrollPosition).getEnumName();
                switch (HomeTitleEnum) {
                    case SETGOAL:
                        v.getContext().startActivity(new Intent(v.getContext(), SetGoalClass.class));
                        break;
                    case MOSTUSED:
                        // Shows the dialog through the view context's AppCompatActivity.
                        // setCancelable(false) stops the back key and outside touches from
                        // dismissing it.
                        FragmentManager fm = ((AppCompatActivity) v.getContext()).getSupportFragmentManager();
                        AppUsageInGridDialogFragment fragment = AppUsageInGridDialogFragment.newInstance();
                        fragment.show(fm, "AppUsageInGridDialogFragment");
                        fragment.setCancelable(false);
                        break;
                    case LAST7DAYHISTORY:
                        FragmentManager fm2 = ((AppCompatActivity) v.getContext()).getSupportFragmentManager();
                        History_Home_GraphDialogFragment fragment2 = History_Home_GraphDialogFragment.newInstance();
                        fragment2.show(fm2, "History_Home_GraphDialogFragment");
                        fragment2.setCancelable(false);
                        break;
                    case INTERESTS:
                        v.getContext().startActivity(new Intent(v.getContext(), InterestSelectionActivity.class));
                        break;
                    case EAR:
                        v.getContext().startActivity(new Intent(v.getContext(), EarTrackingActivity.class));
                        break;
                    case EYE:
                        v.getContext().startActivity(new Intent(v.getContext(), EyesTrackingActivity.class));
                        break;
                    case QualityTime:
                        getActivity().startActivity(new Intent(getActivity(), QualityTimeActivity.class));
                        break;
                    case WaterReminder:
                        getActivity().startActivity(new Intent(getActivity(), MainActivity.class));
                        break;
                    default:
                        break;
                }

            }
        });
        // Raises the host's bmb button above its siblings so the fragment's content does not cover
        // it.
        homeScreen.bmb.bringToFront();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Starts the banner loop: one banner is shown at once and the next is scheduled.
        updateFragmentDetail();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Saved so a later instance of this fragment reopens on the same card.
        session.setHomeScreenSelection(currentScrollPosition);
        // The count already points one past the banner last shown, so one is subtracted to save
        // that banner. After showing banner 2 the count is 3, so 2 is saved and the next onResume
        // shows banner 2 again. A count of 0 is saved as it is.
        if (banner_display_count > 0)
            session.setHomeScreenBannerSelection(banner_display_count - 1);
        else
            session.setHomeScreenBannerSelection(banner_display_count);
    }
    @Override
    public void onPause() {
        super.onPause();
        // Stops the banner loop so no round runs while paused. onResume starts it again.
        handle.removeCallbacks(updateRunnable);

    }

    /**
     * Runs one banner round and schedules the next. While forecastView is null, which holds until
     * FindView has run, it does nothing and schedules nothing.
     */
    private synchronized void updateFragmentDetail() {

        if (forecastView != null) {
            // Refreshes the detail view for the current card on each round.
            forecastView.setForecast(HomeTitleslist.get(currentScrollPosition));
            if (imgs == null)
                imgs = getResources().obtainTypedArray(R.array.banner_images);

            if (bannnerlines == null)
                bannnerlines = getResources().getStringArray(R.array.banner_textlines);
            try {
                // Wraps the index. With five images, a count of 5 becomes 0, so banners cycle
                // through 0 to 4.
                if (banner_display_count > imgs.length() - 1) {
                    banner_display_count = 0;
                }
                banner_title.setText(bannnerlines[banner_display_count]);
                // Sets the message under the banner from today's screen time in milliseconds. It
                // uses the index before that index is incremented.
                getEndString(session.getTodaySpendingTimeOnScreen());
                banner_layout.setBackgroundResource(imgs.getResourceId(banner_display_count, 0));
                banner_layout.startAnimation(fadeIn);
                // Incremented only after the round has been shown, so the count names the next
                // banner.
                banner_display_count++;

            } catch (Exception e) {
                // Any failure in the round restarts the rotation at banner 0. Examples are an
                // index past the end of the lines array, of home_tittle, or of the interest list.
                // In this path moral_msg_home keeps whatever text it had.
                e.printStackTrace();

                banner_display_count = 0;
                banner_title.setText(bannnerlines[banner_display_count]);
                banner_layout.setBackgroundResource(imgs.getResourceId(banner_display_count, 0));
                banner_layout.startAnimation(fadeIn);
                banner_display_count++;

            }
            // Posted after either path, so the loop goes on after a failed round, with
            // ClockView.refreshTime as the delay.
            handle.postDelayed(updateRunnable, ClockView.refreshTime);
        }

    }

    @Override
    public void onClick(View v) {
        // Only clickformore is registered with this listener.
        switch (v.getId()) {
            case R.id.clickformore:
                startActivity(new Intent(getActivity(), ActiveMinutesDetailActivity.class));
                break;
        }

    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public void onCurrentItemChanged(@Nullable HomeTitleAdpter.ViewHolder viewHolder, int clickposition) {
        // Calls with no view holder, or made while the fragment has no activity, are skipped.
        // SetToolbarcolor and getResources need an attached activity.
        if (viewHolder != null && getActivity() != null) {
            SetToolbarcolor(clickposition);
            forecastView.setForecast(HomeTitleslist.get(clickposition));
            // Shows again the text that onScrollStart hid, now on the card that settled.
            viewHolder.showText();
            // Keeps the adapter's clickposition and currentScrollPosition on the same card.
            adpter.clickposition = clickposition;
            currentScrollPosition = clickposition;
        }

    }

    @Override
    public void onScrollStart(@NonNull HomeTitleAdpter.ViewHolder currentItemHolder, int adapterPosition) {
        // Hides the card's text while it moves. onCurrentItemChanged shows it again on the card
        // that ends up current.
        currentItemHolder.hideText();

    }

    @Override
    public void onScroll(float position, @NonNull HomeTitleAdpter.ViewHolder currentHolder, @NonNull HomeTitleAdpter.ViewHolder newCurrent) {
        // A positive position means the scroll is heading to the previous card, and a negative one
        // to the next. With current item 3 and position -0.25, the target is 4 and the detail view
        // gets 0.75 with cards 3 and 4.
        HomeTitleHolder currentCity = HomeTitleslist.get(cityPicker.getCurrentItem());
        int newPosition = cityPicker.getCurrentItem() + (position > 0 ? -1 : 1);
        // At either end of the list there is no neighbour in that direction, so the detail view is
        // left unchanged.
        if (newPosition >= 0 && newPosition < cityPicker.getAdapter().getItemCount()) {
            HomeTitleHolder newCity = HomeTitleslist.get(newPosition);
            forecastView.onScroll(1f - Math.abs(position), currentCity, newCity);
        }

    }

    @Override
    public void onScrollEnd(@NonNull HomeTitleAdpter.ViewHolder currentItemHolder, int adapterPosition) {

    }


    @Override
    public void onAttach(final Context context) {
        super.onAttach(context);
        // The host must be HomeScreen. Any other activity makes this cast throw
        // ClassCastException.
        homeScreen = (HomeScreen) context;
        // Creates the host toolbar if needed, so that SetToolbarcolor has one to color.
        if (homeScreen.toolbar == null) {
            homeScreen.setupToolbar();
        }

    }


    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Colors the host's toolbar, the bmb tint and the status bar with the color tied to the card's
     * enum. The default case uses the SETGOAL color. If a step fails, the steps before it stay
     * applied.
     */
    public void SetToolbarcolor(int adapterPosition) {
        HomeTitleEnum HomeTitleEnum = HomeTitleslist.get(adapterPosition).getEnumName();
        switch (HomeTitleEnum) {
            case SETGOAL:
                // SETGOAL and QualityTime catch any exception. The other cases catch only a
                // missing resource.
                try {
                    homeScreen.toolbar.setBackgroundColor(getResources().getColor(R.color.newhome_setgoal));
                    homeScreen.bmb.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.newhome_setgoal)));
                    GlobalClass.changeStatusBarColor(getActivity(), R.color.newhome_setgoal);
                } catch (Resources.NotFoundException notFoundException) {
                    notFoundException.printStackTrace();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                break;
            case MOSTUSED:
                try {
                    homeScreen.toolbar.setBackgroundColor(getResources().getColor(R.color.newhome_mostused));
                    homeScreen.bmb.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.newhome_mostused)));
                    GlobalClass.changeStatusBarColor(getActivity(), R.color.newhome_mostused);
                } catch (Resources.NotFoundException notFoundException) {
                    notFoundException.printStackTrace();
                }
                break;
            case LAST7DAYHISTORY:
                try {
                    homeScreen.toolbar.setBackgroundColor(getResources().getColor(R.color.newhome_history));
                    homeScreen.bmb.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.newhome_history)));
                    GlobalClass.changeStatusBarColor(getActivity(), R.color.newhome_history);
                } catch (Resources.NotFoundException notFoundException) {
                    notFoundException.printStackTrace();
                }
                break;
            case INTERESTS:
                try {
                    homeScreen.toolbar.setBackgroundColor(getResources().getColor(R.color.newhome_interest));
                    homeScreen.bmb.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.newhome_interest)));
                    GlobalClass.changeStatusBarColor(getActivity(), R.color.newhome_interest);
                } catch (Resources.NotFoundException notFoundException) {
                    notFoundException.printStackTrace();
                }
                break;
            case EAR:
                try {
                    homeScreen.toolbar.setBackgroundColor(getResources().getColor(R.color.newhome_ear));
                    homeScreen.bmb.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.newhome_ear)));
                    GlobalClass.changeStatusBarColor(getActivity(), R.color.newhome_ear);
                } catch (Resources.NotFoundException notFoundException) {
                    notFoundException.printStackTrace();
                } break;
            case EYE:
                try {
                    homeScreen.toolbar.setBackgroundColor(getResources().getColor(R.color.newhome_eye));
                    homeScreen.bmb.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.newhome_eye)));
                    GlobalClass.changeStatusBarColor(getActivity(), R.color.newhome_eye);
                } catch (Resources.NotFoundException notFoundException) {
                    notFoundException.printStackTrace();
                } break;
            case QualityTime:
                try {
                    homeScreen.toolbar.setBackgroundColor(getResources().getColor(R.color.newhome_qualityTime));
                    homeScreen.bmb.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.newhome_qualityTime)));
                    GlobalClass.changeStatusBarColor(getActivity(), R.color.newhome_qualityTime);
                } catch (Resources.NotFoundException notFoundException) {
                    notFoundException.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }  break;
            case WaterReminder:
                try {
                    homeScreen.toolbar.setBackgroundColor(getResources().getColor(R.color.newhome_waterreminder));
                    homeScreen.bmb.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.newhome_waterreminder)));
                    GlobalClass.changeStatusBarColor(getActivity(), R.color.newhome_waterreminder);
                } catch (Resources.NotFoundException notFoundException) {
                }  break;
            default:
                try {
                    homeScreen.toolbar.setBackgroundColor(getResources().getColor(R.color.newhome_setgoal));
                    homeScreen.bmb.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.newhome_setgoal)));
                    GlobalClass.changeStatusBarColor(getActivity(), R.color.newhome_setgoal);
                } catch (Resources.NotFoundException notFoundException) {
                    notFoundException.printStackTrace();
                }
                break;
        }

    }
    /**
     * Sets moral_msg_home from today's screen time, given in milliseconds, and the current banner
     * index. Every branch returns an empty string, so the result reaches the user through the view
     * and not through the return value.
     */
    private String getEndString(long time) {

        String text = "";
        // The threshold is 3,600,000 ms, which is one hour. The cast to long keeps the product in
        // long arithmetic. Without the interest list there is nothing to compare the time with.
        if (time < (long) 3600 * 1000 || interestFieldTimeCalcList == null)
        {
            // Below one hour, or with no list, the line for this banner from home_tittle is shown
            // instead of a formatted message.
            text= home_TittleArray.get(banner_display_count);
            moral_msg_home.setText(text);
            return "";
        }
        // time / 60000L gives whole minutes, truncated. For example, 5,400,000 ms gives 90 and
        // 3,659,999 ms gives 60.
        double newTime=0;
        // Banners 0, 1, 3, 4, 5 and 6 multiply the minutes by a list entry's average and show the
        // rounded result with that entry's unit. Banners 2, 7, 8 and 9, and any higher index,
        // append a fixed string instead.
        switch (banner_display_count) {
            case 0:

                // With 90 minutes and an entry average of 0.5, newTime is 45.0, shown as 45
                // followed by the entry's unit.
                newTime = interestFieldTimeCalcList.get(5).getAvgTime() * (time / 60000L);
                // The resource keeps a literal placeholder token, which is swapped for %s before
                // formatting. The inserted values are wrapped in font tags, which Html.fromHtml
                // turns into colored spans. getDurationBreakdownFromSeconds receives seconds.
                text = String.format(getResources().getString(R.string.home_yousaved).replace("NUMBER_OF_TIME_DO_NOT_TRANSLATE", "%s"), "<font color='#C90000'>" + GlobalClass.getDurationBreakdownFromSeconds(time / 1000) + "</font>");
                text += " " + String.format(getResources().getString(R.string.home_timeusage_running1).replace("NUMBER_OF_TIME_DO_NOT_TRANSLATE", "%s"), "<font color='#C90000'>" + (int) Math.round(newTime) + " " + interestFieldTimeCalcList.get(5).getUnitOfCalc() + "</font>");
                moral_msg_home.setText(Html.fromHtml(text));
                return "";
            case 1:
                // Same pattern as banner 0, but with list entry 10 and the running2 string.
                newTime = interestFieldTimeCalcList.get(10).getAvgTime() * (time / 60000L);
                text = String.format(getResources().getString(R.string.home_yousaved).replace("NUMBER_OF_TIME_DO_NOT_TRANSLATE", "%s"), "<font color='#C90000'>" + GlobalClass.getDurationBreakdownFromSeconds(time / 1000) + "</font>");
                text += " " + String.format(getResources().getString(R.string.home_timeusage_running2).replace("NUMBER_OF_TIME_DO_NOT_TRANSLATE", "%s"), "<font color='#C90000'>" + (int) Math.round(newTime) + " " + interestFieldTimeCalcList.get(10).getUnitOfCalc() + "</font>");
                moral_msg_home.setText(Html.fromHtml(text));
                return "";
            case 2:
                // No list entry is read here, so this banner works with a list of any length.
                text = String.format(getResources().getString(R.string.home_yousaved).replace("NUMBER_OF_TIME_DO_NOT_TRANSLATE", "%s"), "<font color='#C90000'>" + GlobalClass.getDurationBreakdownFromSeconds(time / 1000) + "</font>");
                text += " " +getResources().getString(R.string.home_timeusage_movments) ;
                moral_msg_home.setText(Html.fromHtml(text));
                return "";
            case 3:
                newTime = interestFieldTimeCalcList.get(1).getAvgTime() * (time / 60000L);
                // text is still empty here, so += gives the same result as the plain assignment
                // used in the other cases.
                text += String.format(getResources().getString(R.string.home_yousaved).replace("NUMBER_OF_TIME_DO_NOT_TRANSLATE", "%s"), "<font color='#C90000'>" + GlobalClass.getDurationBreakdownFromSeconds(time / 1000) + "</font>");
                text += " " + String.format(getResources().getString(R.string.home_timeusage_cycle).replace("NUMBER_OF_TIME_DO_NOT_TRANSLATE", "%s"), "<font color='#C90000'>" + (int) Math.round(newTime) + " " + interestFieldTimeCalcList.get(1).getUnitOfCalc() + "</font>");
                moral_msg_home.setText(Html.fromHtml(text));
                return "";
            case 4:
                newTime = interestFieldTimeCalcList.get(9).getAvgTime() * (time / 60000L);
                text = String.format(getResources().getString(R.string.home_yousaved).replace("NUMBER_OF_TIME_DO_NOT_TRANSLATE", "%s"), "<font color='#C90000'>" + GlobalClass.getDurationBreakdownFromSeconds(time / 1000) + "</font>");
                text += " " + String.format(getResources().getString(R.string.home_timeusage_read).replace("NUMBER_OF_TIME_DO_NOT_TRANSLATE", "%s"), "<font color='#C90000'>" + (int) Math.round(newTime) + " " + interestFieldTimeCalcList.get(9).getUnitOfCalc() + "</font>");
                moral_msg_home.setText(Html.fromHtml(text));
                return "";
            case 5:
                newTime = interestFieldTimeCalcList.get(11).getAvgTime() * (time / 60000L);
                text = String.format(getResources().getString(R.string.home_yousaved).replace("NUMBER_OF_TIME_DO_NOT_TRANSLATE", "%s"), "<font color='#C90000'>" + GlobalClass.getDurationBreakdownFromSeconds(time / 1000) + "</font>");
                text += " " + String.format(getResources().getString(R.string.home_timeusage_yoga).replace("NUMBER_OF_TIME_DO_NOT_TRANSLATE", "%s"), "<font color='#C90000'>" + (int) Math.round(newTime) + " " + interestFieldTimeCalcList.get(11).getUnitOfCalc() + "</font>");
                moral_msg_home.setText(Html.fromHtml(text));
                return "";
            case 6:
                // Banner 6 reads entry 5, the same one banner 0 uses, paired with the gym string.
                newTime = interestFieldTimeCalcList.get(5).getAvgTime() * (time / 60000L);
                text = String.format(getResources().getString(R.string.home_yousaved).replace("NUMBER_OF_TIME_DO_NOT_TRANSLATE", "%s"), "<font color='#C90000'>" + GlobalClass.getDurationBreakdownFromSeconds(time / 1000) + "</font>");
                text += " " + String.format(getResources().getString(R.string.home_timeusage_gym).replace("NUMBER_OF_TIME_DO_NOT_TRANSLATE", "%s"), "<font color='#C90000'>" + (int) Math.round(newTime) + " " + interestFieldTimeCalcList.get(5).getUnitOfCalc() + "</font>");
                moral_msg_home.setText(Html.fromHtml(text));
                return "";
            case 7:
                text = String.format(getResources().getString(R.string.home_yousaved).replace("NUMBER_OF_TIME_DO_NOT_TRANSLATE", "%s"), "<font color='#C90000'>" + GlobalClass.getDurationBreakdownFromSeconds(time / 1000) + "</font>");
                text += " " + getResources().getString(R.string.home_timeusage_game) ;
                moral_msg_home.setText(Html.fromHtml(text));
                return "";
            case 8:
                text = String.format(getResources().getString(R.string.home_yousaved).replace("NUMBER_OF_TIME_DO_NOT_TRANSLATE", "%s"), "<font color='#C90000'>" + GlobalClass.getDurationBreakdownFromSeconds(time / 1000) + "</font>");
                text += " " + getResources().getString(R.string.home_timeusage_family) ;
                moral_msg_home.setText(Html.fromHtml(text));
                return "";
            case 9:
                text = String.format(getResources().getString(R.string.home_yousaved).replace("NUMBER_OF_TIME_DO_NOT_TRANSLATE", "%s"), "<font color='#C90000'>" + GlobalClass.getDurationBreakdownFromSeconds(time / 1000) + "</font>");
                text +=" " + getResources().getString(R.string.home_timeusage_spouse);
                moral_msg_home.setText(Html.fromHtml(text));
                return "";
            default:
                // Any banner index of 10 or more lands here, with the common string.
                text = String.format(getResources().getString(R.string.home_yousaved).replace("NUMBER_OF_TIME_DO_NOT_TRANSLATE", "%s"), "<font color='#C90000'>" + GlobalClass.getDurationBreakdownFromSeconds(time / 1000) + "</font>");
                text += " " + getResources().getString(R.string.home_timeusage_common) ;
                moral_msg_home.setText(Html.fromHtml(text));
                return "";
        }


    }


}

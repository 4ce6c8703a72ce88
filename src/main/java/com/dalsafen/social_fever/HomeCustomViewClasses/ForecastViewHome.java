/*
 * Home-screen card that paints a vertical colour gradient behind an inflated three-line text block
 * and fills that text for one of several page kinds. setForecast picks the page's colours through
 * weatherToGradient and fills the text through SetFragmentData, whose switch calls one setter per
 * page. onScroll blends the colours of two pages while the user swipes between them. The colours
 * are held in currentGradient, which setForecast and onScroll write and initGradient turns into a
 * shader on gradientPaint. The text comes from Session, serialized maps, a JSON list and
 * GlobalClass helpers, and is read each time a page is set.
 */
package com.dalsafen.social_fever.HomeCustomViewClasses;

import android.animation.ArgbEvaluator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalsafen.social_fever.Constant.GlobalClass;
import com.dalsafen.social_fever.R;
import com.dalsafen.social_fever.UserInterest.InterestModule;
import com.dalsafen.social_fever.UserInterest.InterestStation;
import com.dalsafen.social_fever.model.AppsModel;
import com.dalsafen.social_fever.model.HomeTitleEnum;
import com.dalsafen.social_fever.model.HomeTitleHolder;
import com.dalsafen.social_fever.model.QualityTimeModel;
import com.dalsafen.social_fever.model.TrackingAppsModel;
import com.dalsafen.social_fever.utils.DataController;
import com.dalsafen.social_fever.utils.NotificationSerializationUtil;
import com.dalsafen.social_fever.utils.Session;
import com.dalsafen.social_fever.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ForecastViewHome extends LinearLayout {
    Context context;
    /**
     * Holds the list read on the last QualityTime page; it is replaced on each read and is not
     * used by any other page.
     */
    ArrayList<QualityTimeModel> qualityTimeModelArrayList;
    DataController dataController;

    private final TextView detail_txt, upper_small_txt, lower_small_txt;
    private TextView homepage_glasscount;
    /**
     * Profile count from the last QualityTime read; it keeps its old value when the list is null.
     */
    private int size=0;
    /**
     * Shared by every mix call; it blends one packed ARGB colour pair per evaluate call.
     */
    private final ArgbEvaluator evaluator = new ArgbEvaluator();
    /**
     * Null until setForecast or onScroll runs, so the card is filled plain white before then.
     */
    private int[] currentGradient;
    /**
     * The white colour set in each constructor is only visible while no shader is attached.
     */
    private final Paint gradientPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Number of activated profiles from the last QualityTime read.
     */
    private int enabledCount;
    RelativeLayout homepageglass_layout;

    /**
     * Inflates the card layout into this view and caches its child views, so that every page
     * setter writes to the same text views.
     */
    public ForecastViewHome(final Context context) {
        super(context);
        gradientPaint.setColor(getResources().getColor(R.color.white));
        // ViewGroups skip onDraw by default, so without this call the gradient rectangle would
        // never be painted.
        setWillNotDraw(false);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        // The layout must be inflated before the findViewById lookups below, or those lookups
        // would return null.
        inflate(getContext(), R.layout.home_forecast_inflaterview, this);

        detail_txt = (TextView) findViewById(R.id.detail_txt);
        upper_small_txt = (TextView) findViewById(R.id.upper_small_txt);
        lower_small_txt = (TextView) findViewById(R.id.lower_small_txt);
        homepage_glasscount = (TextView) findViewById(R.id.homepage_glasscount);
        homepageglass_layout = (RelativeLayout) findViewById(R.id.homepageglass_layout);
        this.context=context;
        dataController=DataController.getInstance();
    }

    /**
     * Constructor used for XML inflation; it repeats the one-argument setup step for step so the
     * child views and fields are wired the same way.
     */
    public ForecastViewHome(final Context context, AttributeSet attrs) {
        super(context, attrs);
        gradientPaint.setColor(getResources().getColor(R.color.white));
        setWillNotDraw(false);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        inflate(getContext(), R.layout.home_forecast_inflaterview, this);

        detail_txt = (TextView) findViewById(R.id.detail_txt);
        upper_small_txt = (TextView) findViewById(R.id.upper_small_txt);
        lower_small_txt = (TextView) findViewById(R.id.lower_small_txt);
        homepage_glasscount = (TextView) findViewById(R.id.homepage_glasscount);
        homepageglass_layout = (RelativeLayout) findViewById(R.id.homepageglass_layout);
        this.context=context;
        dataController=DataController.getInstance();
    }

    /**
     * Same setup as the other constructors, with a default style attribute passed to the parent.
     */
    public ForecastViewHome(final Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        gradientPaint.setColor(getResources().getColor(R.color.white));
        setWillNotDraw(false);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        inflate(getContext(), R.layout.home_forecast_inflaterview, this);

        detail_txt = (TextView) findViewById(R.id.detail_txt);
        upper_small_txt = (TextView) findViewById(R.id.upper_small_txt);
        lower_small_txt = (TextView) findViewById(R.id.lower_small_txt);
        homepage_glasscount = (TextView) findViewById(R.id.homepage_glasscount);
        homepageglass_layout = (RelativeLayout) findViewById(R.id.homepageglass_layout);
        this.context=context;
        dataController=DataController.getInstance();
    }

    /**
     * Same setup again, with a default style resource added.
     */
    public ForecastViewHome(final Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        gradientPaint.setColor(getResources().getColor(R.color.white));
        setWillNotDraw(false);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        inflate(getContext(), R.layout.home_forecast_inflaterview, this);

        detail_txt = (TextView) findViewById(R.id.detail_txt);
        upper_small_txt = (TextView) findViewById(R.id.upper_small_txt);
        lower_small_txt = (TextView) findViewById(R.id.lower_small_txt);
        homepage_glasscount = (TextView) findViewById(R.id.homepage_glasscount);
        homepageglass_layout = (RelativeLayout) findViewById(R.id.homepageglass_layout);
        this.context=context;
        dataController=DataController.getInstance();
    }

    /**
     * Builds a top-to-bottom gradient down the horizontal centre. With null positions the colours
     * are spaced evenly, so three colours sit at the top, the middle and the bottom. The result
     * depends on the current width and height, so a call made before layout gives a zero-height
     * gradient.
     */
    private void initGradient() {
        final float centerX = getWidth() * .5f;
        final Shader gradient = new LinearGradient(centerX, 0, centerX, getHeight(), currentGradient, null, Shader.TileMode.MIRROR);
        gradientPaint.setShader(gradient);
    }

    /**
     * Rebuilds the shader at the new size once setForecast or onScroll has chosen the colors, so a
     * page set before the first layout gets its gradient too.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (currentGradient != null)
            initGradient();
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        // The parent's drawing runs after this rectangle, and children are drawn after onDraw, so
        // the gradient always stays behind the text.
        canvas.drawRect(0, 0, getWidth(), getHeight(), gradientPaint);
        super.onDraw(canvas);
    }

    /**
     * Switches the card to one page: it stores that page's colours, attaches the shader now if the
     * view has a size, and otherwise leaves the shader to onSizeChanged before filling the text.
     */
    public void setForecast(HomeTitleHolder titleHolder) {
        final HomeTitleEnum enumName = titleHolder.getEnumName();
        currentGradient = weatherToGradient(enumName);
        if (getWidth() != 0 && getHeight() != 0)
            initGradient();
        SetFragmentData(enumName);
        invalidate();
        // Animates the large text back to full scale over 300 ms from whatever scale it has; if it
        // is already at 1 there is no visible change.
        detail_txt.animate().scaleX(1).scaleY(1).setInterpolator(new AccelerateDecelerateInterpolator()).setDuration(300).start();
    }

    /**
     * Resets the state that other pages change before dispatching: MOSTUSED may turn the large
     * text orange and WaterReminder hides it, so without this reset a later page would inherit
     * that look. An enum value with no case leaves the previous page's text in place.
     */
    private void SetFragmentData(HomeTitleEnum enumName) {
        detail_txt.setTextColor(getResources().getColor(R.color.white));
        homepageglass_layout.setVisibility(GONE);
        detail_txt.setVisibility(VISIBLE);
        switch (enumName) {
            case SETGOAL:
                SetGoalMethod();
                break;
            case MOSTUSED:
                SetMostUsedMethod();
                break;
            case LAST7DAYHISTORY:
                SetLast7DAyHistory();
                break;
            case INTERESTS:
                SetInterestMethod();
                break;
            case EAR:
                SetEarMethod();
                break;
            case EYE:
                SetEyeMethod();
                break;
            case QualityTime:
                // Any exception from the profile read is only printed, so the texts may be partly
                // updated from the old page.
                try {
                    setQualityTimeMethod();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case WaterReminder:
                setWaterMethodText();
                break;
            default:
                break;
        }
    }

    /**
     * Upper line depends on whether eye alerts are on. The limit is zero-padded to two digits and
     * followed by a half-size "Min", so a limit of 5 shows as "05Min".
     */
    private void SetEyeMethod() {
        Session session=new Session(context);
        if (session.isAllowAlertForEye())
            upper_small_txt.setText(getResources().getString(R.string.eye_start));
        else
            upper_small_txt.setText(getResources().getString(R.string.eye_stop));

        String time20Min = String.format("%02d", session.getMaxEyesAllowTime());
        SpannableString span_20min = new SpannableString("Min");
        span_20min.setSpan(new RelativeSizeSpan(.5f), 0, "Min".length(), 0);

        detail_txt.setText(TextUtils.concat(time20Min, span_20min));
        lower_small_txt.setText("Is your maximum limit");
    }

    /**
     * Counts activated profiles in the stored list. With 1 of 3 active it shows "1 Profile", where
     * the 0.6 span starts after "1 " at index 2. With 2 of 3 active it shows "2 Profiles", where
     * the span starts at index 1 and also covers the space. A null list, or no active profile,
     * shows the three default strings instead.
     */
    private void setQualityTimeMethod() {
        upper_small_txt.setText(getResources().getString(R.string.qualitytimeupper_line));
        qualityTimeModelArrayList = (Utils.readJSON(getResources().getString(R.string.app_name), context));
        if (qualityTimeModelArrayList != null) {
            size = qualityTimeModelArrayList.size();
            enabledCount = 0;
            for (QualityTimeModel quality : qualityTimeModelArrayList) {
                if (quality.isActivateProfile()) {
                    enabledCount++;
                }
            }
            // For an empty list this line writes "out of 0 Profiles", but the else branch below
            // overwrites it with the default text.
            lower_small_txt.setText("out of " + size + " Profiles");
            if (enabledCount > 0 && enabledCount == 1) {
                String detailsetstring = enabledCount + " " + "Profile";
                SpannableString span_20min = new SpannableString(detailsetstring);
                span_20min.setSpan(new RelativeSizeSpan(.6f), String.valueOf(enabledCount).length() + 1, detailsetstring.length(), 0);
                detail_txt.setText(span_20min);
            } else if (enabledCount > 0) {
                String detailsetstring = enabledCount + " " + "Profiles";
                SpannableString span_20min = new SpannableString(detailsetstring);
                span_20min.setSpan(new RelativeSizeSpan(.6f), String.valueOf(enabledCount).length(), detailsetstring.length(), 0);
                detail_txt.setText(span_20min);
            } else {
                upper_small_txt.setText(getResources().getString(R.string.qualitytimeupper_line_default));
                detail_txt.setText(getResources().getString(R.string.qualitytimemiddle_line_default));
                lower_small_txt.setText(getResources().getString(R.string.qualitytimebottom_line_default));
            }
        } else {
            upper_small_txt.setText(getResources().getString(R.string.qualitytimeupper_line_default));
            detail_txt.setText(getResources().getString(R.string.qualitytimemiddle_line_default));
            lower_small_txt.setText(getResources().getString(R.string.qualitytimebottom_line_default));
        }
    }

    /**
     * Water page: the glass-count layout takes the place of the large text. With a count of 4 the
     * lower line reads "4 out of 15 Glasses", and only the "4" is enlarged by 1.5.
     */
    private void setWaterMethodText() {
        Session session = new Session(context);

        upper_small_txt.setText("Today you drank");

        String str = session.getcountDrinkingGlass() + " out of 15 Glasses";
        SpannableString span_20min = new SpannableString(str);
        span_20min.setSpan(new RelativeSizeSpan(1.5f), 0, String.valueOf(session.getcountDrinkingGlass()).length(), 0);

        lower_small_txt.setText(span_20min);

        homepage_glasscount = (TextView) findViewById(R.id.homepage_glasscount);
        // SetFragmentData hides this layout and shows the large text on every other page, so this
        // swap holds only while the water page is shown.
        homepageglass_layout.setVisibility(VISIBLE);
        detail_txt.setVisibility(GONE);
        homepage_glasscount.setText("" + session.getcountDrinkingGlass());
    }

    /**
     * Same layout as the eye page, using the ear alert flag and the ear limit.
     */
    private void SetEarMethod() {
        Session session=new Session(context);
        if (session.isAllowAlertForEar())
            upper_small_txt.setText(getResources().getString(R.string.ear_start));
        else
            upper_small_txt.setText(getResources().getString(R.string.ear_stop));
        String time20Min = String.format("%02d", session.getMaxEarsAllowTime());
        SpannableString span_20min = new SpannableString("Min");
        span_20min.setSpan(new RelativeSizeSpan(.5f), 0, "Min".length(), 0);
        detail_txt.setText(TextUtils.concat(time20Min, span_20min));

        lower_small_txt.setText("Is your maximum limit");
    }

    /**
     * Counts the selected interests among all of them. For 3 of 12 the large text reads "03" and
     * the lower line reads "Out of 12 Interests", with "12" enlarged. Both counts are zero-padded
     * to two digits.
     */
    private void SetInterestMethod() {
        List<InterestModule> interestModules = InterestStation.get(context).getForecasts();
        int interestsCount = interestModules.size();
        int count = 0;
        for (InterestModule module : interestModules) {
            if(module.isSelected()){
                count++;
            }
        }

        SpannableString span_youHaveSelected = new SpannableString("You have Selected");
        upper_small_txt.setText(TextUtils.concat(span_youHaveSelected));

        String str_seleted_Apps = String.format("%02d", count);

        SpannableString span_selectedApp_count = new SpannableString(str_seleted_Apps);
        span_selectedApp_count.setSpan(new RelativeSizeSpan(1.0f), 0, (str_seleted_Apps).length(), 0);
        detail_txt.setText(span_selectedApp_count);

        SpannableString span_outof = new SpannableString("Out of");
        String str_havedApp_count = String.format("%02d", interestsCount);

        SpannableString span_havedApp = new SpannableString(str_havedApp_count);
        span_havedApp.setSpan(new RelativeSizeSpan(1.5f), 0, (str_havedApp_count).length(), 0);

        SpannableString span_interest = new SpannableString("Interests");
        lower_small_txt.setText(TextUtils.concat(span_outof, " ", span_havedApp, " ", span_interest));
    }

    /**
     * Sums usage over the days returned for the last seven days. If that call fails or returns
     * nothing, the page instead sums the stored durations of the tracked apps and labels the total
     * with the till-now string.
     */
    private void SetLast7DAyHistory() {
        long timeCount = 0;
        HashMap<String, ArrayList<AppsModel>> appsModelList = null;
        try {
            // An exception here leaves the map null, which sends the page to the fallback branch
            // below.
            appsModelList = GlobalClass.GetLastWeekSummary(context, 7);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (appsModelList != null && appsModelList.size() > 0) {
            for (int i = 0; i < appsModelList.size(); i++) {
                // Adds one day's usage per map key; key order does not matter because the values
                // are only summed.
                timeCount = timeCount + GlobalClass.GetWholeDayUsage(appsModelList, (String) appsModelList.keySet().toArray()[i]);
            }

            SpannableString span_youhaveused = new SpannableString(getResources().getString(R.string.you_have_used));
            upper_small_txt.setText(TextUtils.concat(span_youhaveused));
            // This total is formatted as it stands, unlike the fallback branch, which scales its
            // total by 1000 first.
            String usingTime = GlobalClass.getDurationBreakdownForHomeHistory(timeCount);
            SpannableString span_duration = GlobalClass.ReplaceColonWithTimeString(usingTime);
            detail_txt.setText(span_duration);
            SpannableString span_inlastDays = new SpannableString(getResources().getString(R.string.in_last_days));
            lower_small_txt.setText(TextUtils.concat(span_inlastDays));
        } else {
            SpannableString span_youhaveused = new SpannableString(getResources().getString(R.string.you_have_used));
            upper_small_txt.setText(TextUtils.concat(span_youhaveused));
            HashMap<String, TrackingAppsModel> selectedItemsMap = null;
            try {
                selectedItemsMap = (HashMap<String, TrackingAppsModel>) NotificationSerializationUtil
                        .SerializedObjectfromSdcard("SelectedItemKey", context);
            } catch (Throwable throwable) {
                String s = throwable.toString();
                System.out.print(s);
            }
            if (selectedItemsMap != null && selectedItemsMap.size() > 0) {
                for (String key : selectedItemsMap.keySet()) {
                    TrackingAppsModel appsModel = selectedItemsMap.get(key);
                    timeCount += appsModel.getDuration();
                }
            }

            // Screen Time is stored in Second
            SpannableString span_duration = GlobalClass.ReplaceColonWithTimeString(GlobalClass.getDurationBreakdownForHomeHistory(timeCount * 1000));
            detail_txt.setText(span_duration);
            SpannableString span_inlastDays = new SpannableString(getResources().getString(R.string.till_now));
            lower_small_txt.setText(TextUtils.concat(span_inlastDays));
        }
    }

    /**
     * Totals the used time and the limits of the tracked apps, stores the limit total in the
     * session, and shows the used time in orange once it passes the limit.
     */
    private void SetMostUsedMethod() {
        SpannableString totalUsedScreenTimeWithColon = null;
        long UsedScreenTime = 0; // This screen time is present in Second.
        long getTotalLimitTime = 0; // This limit time is present in Millisecond.
        HashMap<String, TrackingAppsModel> selectedItemsMap = null;
        List<AppsModel> allAppsFromDatabase = null;

        try {
            // Both reads share one try block, so if the first read throws, the second is never
            // attempted.
            selectedItemsMap = (HashMap<String, TrackingAppsModel>) NotificationSerializationUtil
                    .SerializedObjectfromSdcard("SelectedItemKey", context);
            allAppsFromDatabase = (List<AppsModel>) NotificationSerializationUtil
                    .SerializedObjectfromSdcard("AllAppsKey", context);
        } catch (Throwable throwable) {
            String s = throwable.toString();
            System.out.print(s);
            // Forcing the list to null on failure sends the page to the "Select Apps" prompt.
            allAppsFromDatabase = null;
        }

        // Only apps present in both the selected map and the all-apps list add to the used time
        // and the limit, so both must have been read. The app count shown below is still the
        // size of the whole selected map.
        if (selectedItemsMap != null && selectedItemsMap.size() > 0 && allAppsFromDatabase != null) {
            for(AppsModel model: allAppsFromDatabase){
                if(selectedItemsMap.containsKey(model.getPackage_name())) {
                    UsedScreenTime += selectedItemsMap.get(model.getPackage_name()).getDuration();
                    getTotalLimitTime += model.getMaxLimitDuration();
                }
            }
            // Saves the summed limit in milliseconds to the session for readers elsewhere; it is
            // written only when both stored objects were read.
            new Session(context).setTotalTimeOfTrackingApps(getTotalLimitTime);
            // Converts seconds to milliseconds so the value can be compared with the limit. For
            // 1800 s against a 3600000 ms limit, 1800000 is not greater than the limit, so the
            // text stays white.
            UsedScreenTime = UsedScreenTime * 1000;

            String sizeOfSelectedItems = "" + selectedItemsMap.size();

            SpannableString span_with = new SpannableString("With");
            SpannableString span_Apps_each = new SpannableString(sizeOfSelectedItems);
            span_Apps_each.setSpan(new RelativeSizeSpan(1.5f), 0, (sizeOfSelectedItems).length(), 0);
            SpannableString span_Apps = new SpannableString(context.getResources().getString(R.string.mostused_middletext));
            upper_small_txt.setText(TextUtils.concat(span_Apps));

            totalUsedScreenTimeWithColon = GlobalClass.ReplaceColonWithTimeString(GlobalClass.getDurationBreakdown(UsedScreenTime));
            detail_txt.setText(totalUsedScreenTimeWithColon);
            if (UsedScreenTime > getTotalLimitTime)
                detail_txt.setTextColor(getResources().getColor(R.color.orange_highlight));
            else detail_txt.setTextColor(getResources().getColor(R.color.white));

            SpannableString span_Out_of = new SpannableString("Out of ");
            String getAppsLimitScreenFullScreenTime = GlobalClass.getDurationBreakdown(getTotalLimitTime);
            SpannableString span_what_day_limit_screen_AppFullTime = GlobalClass.ReplaceColonWithTimeString(getAppsLimitScreenFullScreenTime);
            lower_small_txt.setText(TextUtils.concat("with " + sizeOfSelectedItems + " Apps"));
        } else {
            upper_small_txt.setText("Select Apps to start");
            detail_txt.setText("Time Control");
            lower_small_txt.setText("Hurry Up!");
        }
        // On the prompt branch the logged value is null, because the span is only built when apps
        // were found.
        GlobalClass.System_out_println("TotalScreen use at Home Screen(SetMostUsedMethod) = " + totalUsedScreenTimeWithColon);
    }


    /**
     * Goal page: shows today's usage string from updateUsageTime, with its colons replaced by time
     * units, and the unlock count.
     */
    private void SetGoalMethod() {
        upper_small_txt.setText(getResources().getString(R.string.home_dayusage));
        Session session = new Session(context);
        String afterUpdate = GlobalClass.updateUsageTime(session, context);
        SpannableString totalUsedScreenTimeWithColon = GlobalClass.ReplaceColonWithTimeString(afterUpdate);
        detail_txt.setText(totalUsedScreenTimeWithColon);

        // Counts below 2 use the singular, so 0 and 1 read "0 time" and "1 time", while 2 reads "2
        // times". The whole count phrase is enlarged by 1.5.
        if (session.getUnlockEventCount() < 2) {
            String countTime = "" + session.getUnlockEventCount() + " time";
            SpannableString countTimespan = new SpannableString(countTime);
            countTimespan.setSpan(new RelativeSizeSpan(1.5f), 0, countTime.length(), 0);
            lower_small_txt.setText(TextUtils.concat(getResources().getString(R.string.unlock_count_string), " ", countTimespan));
        } else {
            String countTime = "" + session.getUnlockEventCount() + " times";
            SpannableString countTimespan = new SpannableString(countTime);
            countTimespan.setSpan(new RelativeSizeSpan(1.5f), 0, countTime.length(), 0);
            lower_small_txt.setText(TextUtils.concat(getResources().getString(R.string.unlock_count_string), " ", countTimespan));
        }
        GlobalClass.System_out_println("TotalScreen use at Home Screen (SetGoalMethod) = " + lower_small_txt.getText());
    }

    /**
     * Offset runs from 0, which gives the from-page colours, to 1, which gives the to-page
     * colours. The shader is rebuilt and the view redrawn on every scroll step, while the text
     * stays that of the last setForecast call.
     */
    public void onScroll(float offset, HomeTitleHolder toWeather, HomeTitleHolder fromWeather) {
        currentGradient = mix(offset, weatherToGradient(fromWeather.getEnumName()), weatherToGradient(toWeather.getEnumName()));
        initGradient();
        invalidate();
    }

    /**
     * Blends only the first three colours of each array, so every colour array resource must hold
     * at least three entries or this indexing throws.
     */
    private int[] mix(float offset, int[] startValues, int[] endValues) {
        return new int[]{(int) evaluator.evaluate(offset, startValues[0], endValues[0]),
                (int) evaluator.evaluate(offset, startValues[1], endValues[1]),
                (int) evaluator.evaluate(offset, startValues[2], endValues[2])};
    }

    /**
     * Maps each page to its colour array resource. An enum value without a case throws here, which
     * breaks both setForecast and onScroll, so a new page kind needs its own case.
     */
    private int[] weatherToGradient(HomeTitleEnum enumName) {
        switch (enumName) {
            case SETGOAL:
                return colors(R.array.newhome_setgoal_arr);
            case MOSTUSED:
                return colors(R.array.newhome_mostused_arr);
            case LAST7DAYHISTORY:
                return colors(R.array.newhome_history_arr);
            case INTERESTS:
                return colors(R.array.newhome_interest_arr);
            case EAR:
                return colors(R.array.newhome_ear_arr);
            case EYE:
                return colors(R.array.newhome_eye_arr);
            case QualityTime:
                return colors(R.array.newhome_qualityTime_arr);
            case WaterReminder:
                return colors(R.array.newhome_waterreminder_arr);
            default:
                throw new IllegalArgumentException();
        }
    }

    /**
     * Reads the colours as packed ARGB ints, in the order the array resource lists them.
     */
    private int[] colors(int id) {
        return getContext().getResources().getIntArray(id);
    }
}

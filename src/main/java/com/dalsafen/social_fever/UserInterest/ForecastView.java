/*
 * Shows one interest as a full-size card: a LinearLayout inflated from view_forecast whose own
 * background is a vertical color gradient, with the interest's icon, display name and like button
 * on top. setForecast switches everything to one InterestModule. onScroll is called repeatedly
 * during a swipe; it blends the gradients of two modules and shrinks the icon in step with the
 * swipe. initGradient turns the colors in currentGradient into a shader, which needs a measured
 * size, so both setForecast and onSizeChanged call it once the width and height are known.
 */
package com.dalsafen.social_fever.UserInterest;

import android.animation.ArgbEvaluator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.text.Html;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.dalsafen.social_fever.HomeCustomViewClasses.like.LikeButtonView;
import com.dalsafen.social_fever.R;
import com.dalsafen.social_fever.utils.Session;

import uk.co.deanwild.materialshowcaseview.MaterialShowcaseView;

public class ForecastView extends LinearLayout {

    private final ImageView weatherImage;
    private final TextView weatherDescription;
    private final LikeButtonView likeButton;

    /**
     * Holds the shader built by initGradient; onDraw fills the whole view with it.
     */
    private final Paint gradientPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final ArgbEvaluator evaluator = new ArgbEvaluator();

    /**
     * Colors of the gradient to draw; null until setForecast or onScroll first sets them.
     */
    private int[] currentGradient;
    /**
     * Kept from the constructor for the Session and for the showcase builder, which casts it to
     * Activity.
     */
    Context context;

    public ForecastView(Context context) {
        super(context);
        // ViewGroups skip onDraw by default, so without this the gradient would never be painted;
        // each constructor repeats this same setup.
        setWillNotDraw(false);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        // Inflates the layout into this view itself, so the findViewById lookups below search its
        // children.
        inflate(getContext(), R.layout.view_forecast, this);
        weatherDescription = findViewById(R.id.weather_description);
        weatherImage = findViewById(R.id.weather_image);
        likeButton = findViewById(R.id.likebtn);
        this.context=context;
    }

    public ForecastView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        inflate(getContext(), R.layout.view_forecast, this);
        weatherDescription = findViewById(R.id.weather_description);
        weatherImage = findViewById(R.id.weather_image);
        likeButton = findViewById(R.id.likebtn);
        this.context=context;
    }

    public ForecastView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setWillNotDraw(false);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        inflate(getContext(), R.layout.view_forecast, this);
        weatherDescription = findViewById(R.id.weather_description);
        weatherImage = findViewById(R.id.weather_image);
        likeButton = findViewById(R.id.likebtn);
        this.context=context;
    }

    public ForecastView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        setWillNotDraw(false);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        inflate(getContext(), R.layout.view_forecast, this);
        weatherDescription = findViewById(R.id.weather_description);
        weatherImage = findViewById(R.id.weather_image);
        likeButton = findViewById(R.id.likebtn);
        this.context=context;
    }

    private void initGradient() {
        // The gradient runs straight down the horizontal center, from y 0 to the height; null
        // positions spread the colors evenly, e.g. three colors at 0, 0.5 and 1 of the height.
        final float x0 = 0.5f * getWidth();
        LinearGradient gradient = new LinearGradient(x0, 0, x0, getHeight(), currentGradient, null, Shader.TileMode.MIRROR);
        gradientPaint.setShader(gradient);
    }

    @Override protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Rebuilds the shader for the new size, since its end point is the height; skipped while
        // no colors have been set.
        if (currentGradient != null) initGradient();
    }

    @Override protected void onDraw(Canvas canvas) {
        // Painted before super.onDraw, and children are drawn after onDraw, so the gradient stays
        // behind the icon, text and button.
        canvas.drawRect(0, 0, getWidth(), getHeight(), gradientPaint);
        super.onDraw(canvas);
    }

    public void setForecast(InterestModule interestModule) {
        InterestEnum interest = interestModule.getEnumName();
        currentGradient = weatherToGradient(interest);
        // Before the first layout the size is zero, so building the shader is left to
        // onSizeChanged.
        if (getWidth() != 0 && getHeight() != 0) {
            initGradient();
        }
        // Sets the like button's state and star image directly from the module, so the button
        // shows the stored selection.
        likeButton.isChecked=interestModule.isSelected();
        likeButton.ivStar.setImageResource(likeButton.isChecked ? R.drawable.like_tap_view : R.drawable.like);
        weatherDescription.setText(interest.getDisplayName());
        Glide.with(getContext()).load(weatherToIcon(interest)).into(weatherImage);
        invalidate();
        // Grows the icon back to full size over 300 ms, undoing the shrink that onScroll applies
        // during a swipe.
        weatherImage.animate().scaleX(1F).scaleY(1F).setInterpolator(new AccelerateDecelerateInterpolator()).setDuration(300).start();

        Session session=new Session(context);

        // The hint appears only while the Session flag is false; the flag is set right after
        // show() is requested, before the 1000 ms delay has passed.
        if(!session.isShowCaseInterestShown()){

            // Requires the constructor's context to be an Activity, otherwise this cast throws
            // ClassCastException.
            new MaterialShowcaseView.Builder((Activity) context)
                    .setTarget(likeButton)
                    .setMaskColour(Color.parseColor("#d800B062"))
                    .setDismissText(getContext().getString(R.string.start))
                    .setDismissOnTouch(true)
                    .setContentText(Html.fromHtml("<small>"+getResources().getString(R.string.interenst_hint)+"</small>"))
                    .setDelay(1000)
                    .show();

            session.setShowCaseInterestShown(true);
        }
    }

    public void onScroll(float positionOffset, InterestModule currentForecast, InterestModule nextForecast) {
        // With the offset the activity passes, 1 - |scrollPosition|, the icon is full size when a
        // swipe starts and shrinks toward zero as it nears the next item.
        weatherImage.setScaleX(positionOffset);
        weatherImage.setScaleY(positionOffset);

        // ArgbEvaluator returns its start color at fraction 0 and its end color at 1, so with next
        // first and current second an offset of 1 gives the current gradient and 0 the next one;
        // at 0.25 each color is three quarters of the way from current to next.
        int[] newGradient = mix(positionOffset, weatherToGradient(nextForecast.getEnumName()),
                weatherToGradient(currentForecast.getEnumName()));
        currentGradient = newGradient;
        initGradient();
        invalidate();
    }

    private int[] mix(float offset, int[] first, int[] second) {
        // Only the first three colors of each array are blended, so every color array must hold at
        // least three entries, and any extra ones are dropped from the result.
        return new int[] {
                (int) evaluator.evaluate(offset, first[0], second[0]),
                (int) evaluator.evaluate(offset, first[1], second[1]),
                (int) evaluator.evaluate(offset, first[2], second[2]) };
    }

    private int[] weatherToGradient(InterestEnum interest) {
        // Every InterestEnum constant has a case here; a new constant needs its own color array,
        // or the default throws.
        switch (interest) {
            case RUNNING:
                return colors(R.array.running_arr);
            case BICYLERIDER:
                return colors(R.array.bycycle_riding_arr);
            case GYMING:
                return colors(R.array.gyming_arr);
            case SWIMMING:
                return colors(R.array.swimimg_arr);
            case READING:
                return colors(R.array.reading_arr);
            case GARDENING:
                return colors(R.array.gardening_arr);
            case MUSIC:
                return colors(R.array.music_arr);
            case COOKING:
                return colors(R.array.cooking_arr);
            case ANIMALCARE:
                return colors(R.array.animal_care_arr);
            case PAINTING:
                return colors(R.array.painting_arr);
            case YOGA:
                return colors(R.array.yoga_arr);
            case DANCING:
                return colors(R.array.dancing_arr);
            default:
                throw new IllegalArgumentException();
        }
    }

    private int weatherToIcon(InterestEnum interest) {
        // Maps each interest to the large icon that Glide loads in setForecast; as in
        // weatherToGradient, an unlisted constant throws.
        switch (interest) {
            case RUNNING:
                return R.drawable.running_full_view;
            case BICYLERIDER:
                return R.drawable.bicycle_rider_full_view;
            case GYMING:
                return R.drawable.gyming_full_view;
            case SWIMMING:
                return R.drawable.swimming_full_view;
            case READING:
                return R.drawable.novel_reading_full_view;
            case GARDENING:
                return R.drawable.gardenning_full_view;
            case MUSIC:
                return R.drawable.music_full_view;
            case COOKING:
                return R.drawable.cooking_full_view;
            case ANIMALCARE:
                return R.drawable.animal_care_full_view;
            case PAINTING:
                return R.drawable.painting_full_view;
            case YOGA:
                return R.drawable.yoga_full_view;
            case DANCING:
                return R.drawable.dancing_full_view;
            default:
                throw new IllegalArgumentException();
        }
    }

    private int[] colors(int arrayId) {
        // Reads an integer array resource holding the gradient colors as ARGB ints.
        return getContext().getResources().getIntArray(arrayId);
    }

}

package com.dalsafen.social_fever.HomeCustomViewClasses.like;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.dalsafen.social_fever.R;

/**
 * Like button: a star image that a tap toggles between like and like_tap_view, reporting the new
 * state to resObj when set. ForecastView sets isChecked and the image when it shows an interest.
 */
public class LikeButtonView extends FrameLayout implements View.OnClickListener {

    public boolean isChecked;
    public ImageView ivStar;
    public SendBackResult resObj;

    public LikeButtonView(Context context, AttributeSet attrs) {
        super(context, attrs);
        ivStar = new ImageView(context);
        ivStar.setImageResource(R.drawable.like);
        addView(ivStar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
        setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        isChecked = !isChecked;
        ivStar.setImageResource(isChecked ? R.drawable.like_tap_view : R.drawable.like);
        if (resObj != null)
            resObj.sendBack(isChecked);
    }
}

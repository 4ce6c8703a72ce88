/*
 * Horizontal clock view that inflates hour and minute text plus hint labels, then scales their
 * text sizes and hint heights by an integer screen-size factor. Callers pass a colon-separated
 * time to resume, which shows hour and minute and clears the pause flag; pause only sets that
 * flag.
 */
package com.dalsafen.social_fever.HomeCustomViewClasses;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalsafen.social_fever.Constant.GlobalClass;
import com.dalsafen.social_fever.R;

public class ClockView  extends LinearLayout {

	private TextView HourTxt;
	private TextView MinuteTxt;
	private TextView min_hint;
	private TextView hour_hint;
	public static long refreshTime=15*1000;
	public static int interval_count=15;
	private final View mClock = this;
	private boolean mPause = true;

	public ClockView(Context context) {
		this(context, null);
	}

	public ClockView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * The shorter constructors delegate here with null attributes and style 0, so every
	 * constructor ends in init.
	 */
	public ClockView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	public ClockView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		init();
	}

	public void init(){

		this.setOrientation(HORIZONTAL);
		// Passing this as the root attaches the layout's children to this view, so findViewById
		// can reach them.
		inflate(this.getContext(), R.layout.clock1, this);

	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		HourTxt = (TextView) findViewById(R.id.HourTxt);
		MinuteTxt = (TextView) findViewById(R.id.MinuteTxt);
		min_hint = (TextView)findViewById(R.id.min_hint);
		hour_hint = (TextView)findViewById(R.id.hour_hint);


		int screenSize = GlobalClass.getScreenSize(getContext());

		// A factor above 1 is divided by 3, so factor 3 gives 40 and 18 sp; otherwise it
		// multiplies directly, so factor 1 gives the same sizes.
		if(screenSize>1)
		{
			MinuteTxt.setTextSize(screenSize*40/3.0F);
			HourTxt.setTextSize(screenSize*40/3.0F);
			hour_hint.setTextSize(screenSize*18/3.0F);
			min_hint.setTextSize(screenSize*18/3.0F);
		}
		else
		{
			MinuteTxt.setTextSize(screenSize*40);
			HourTxt.setTextSize(screenSize*40);
			hour_hint.setTextSize(screenSize*18);
			min_hint.setTextSize(screenSize*18);
		}

		LinearLayout.LayoutParams params = (LayoutParams) hour_hint.getLayoutParams();
		// Hint height is 60 pixels per factor step, e.g. 120 for factor 2.
		params.height = 60*screenSize;
		hour_hint.setLayoutParams(params);
		LinearLayout.LayoutParams params1 = (LayoutParams) min_hint.getLayoutParams();
		params1.height = 60*screenSize;
		min_hint.setLayoutParams(params1);
	}

	public void pause() {
		mPause = true;
	}


	public void resume(String time) {
		mPause = false;

		// The time must have at least three colon-separated fields; only hour and minute are
		// shown.
		String hour=time.split(":")[0];
		String minute=time.split(":")[1];
		String second=time.split(":")[2];

		HourTxt.setText(hour);
		MinuteTxt.setText(minute);
	}

}

// Stand-in for MPAndroidChart's ChartTouchListener: a touch listener bound to a chart; the app
// subclasses it and handles the touches itself in onTouch.
package com.github.mikephil.charting.listener;

import android.view.View;

public abstract class ChartTouchListener implements View.OnTouchListener {

    protected final View mChart;

    public ChartTouchListener(View chart) {
        mChart = chart;
    }
}

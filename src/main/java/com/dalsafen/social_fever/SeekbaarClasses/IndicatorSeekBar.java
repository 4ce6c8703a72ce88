/*
 * Draws a horizontal water progress bar: a light track line, a fill line in the app colour up to
 * the current count, and a round thumb labelled with the count. onDraw places the fill's end by
 * the count's share of MAX_GLASSES. setProgress only stores the value and asks for a redraw.
 */
package com.dalsafen.social_fever.SeekbaarClasses;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.dalsafen.social_fever.R;

/**
 * Water progress bar: a track of MAX_GLASSES glasses (the 2000 ml day), filled up to the glasses
 * drunk, with a round indicator showing the count at the fill's end. Counts above the maximum
 * keep the bar full.
 */
public class IndicatorSeekBar extends View {

    /**
     * Denominator of the fill fraction, so each glass advances the fill by one eighth of the
     * track.
     */
    static final int MAX_GLASSES = 8;

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int progress;

    public IndicatorSeekBar(Context context) {
        this(context, null);
    }

    public IndicatorSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        trackPaint.setColor(Color.parseColor("#BBDEFB"));
        // Round caps extend each line past its end points by half the stroke width.
        trackPaint.setStrokeWidth(6 * density);
        trackPaint.setStrokeCap(Paint.Cap.ROUND);
        fillPaint.setColor(ContextCompat.getColor(context, R.color.blue_appsecond_color));
        fillPaint.setStrokeWidth(6 * density);
        fillPaint.setStrokeCap(Paint.Cap.ROUND);
        thumbPaint.setColor(ContextCompat.getColor(context, R.color.glass_count));
        textPaint.setColor(Color.WHITE);
        textPaint.setFakeBoldText(true);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(13 * getResources().getDisplayMetrics().scaledDensity);
    }

    /** progress: glasses drunk. */
    public void setProgress(int progress) {
        // Negative counts are clamped to zero. Counts above MAX_GLASSES are stored as given, so
        // the label still shows the real number.
        this.progress = Math.max(0, progress);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cy = getHeight() / 2f;
        // The thumb radius is 18 dp, shrunk to half the height on short views so the circle fits
        // vertically.
        float radius = Math.min(cy, 18 * getResources().getDisplayMetrics().density);
        // The track is inset by the radius at each end, so the thumb stays inside the padding at 0
        // and at the maximum.
        float start = getPaddingLeft() + radius;
        float end = getWidth() - getPaddingRight() - radius;
        // With width 400, no padding and radius 18, start is 18 and end is 382; 3 glasses put x at
        // 18 + 364 * 3 / 8 = 154.5.
        float x = start + (end - start) * Math.min(progress, MAX_GLASSES) / MAX_GLASSES;
        canvas.drawLine(start, cy, end, cy, trackPaint);
        // Track, then fill, then thumb and text: each later draw covers the earlier ones.
        canvas.drawLine(start, cy, x, cy, fillPaint);
        canvas.drawCircle(x, cy, radius, thumbPaint);
        canvas.drawText(String.valueOf(progress), x, cy - (textPaint.descent() + textPaint.ascent()) / 2f, textPaint);
    }
}

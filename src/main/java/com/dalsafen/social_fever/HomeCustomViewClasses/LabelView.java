/*
 * Draws a pill-shaped label: a rounded rectangle whose corner radius is half the view height, with
 * the text centred on it both ways. The setters store the new value and call invalidate, so onDraw
 * repaints with it.
 */
package com.dalsafen.social_fever.HomeCustomViewClasses;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Rounded label: the text centred in white on the chosen colour (daily report's GOOD / AVERAGE /
 * EXCEED band).
 */
public class LabelView extends View {

    private final Paint bgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private String text = "";

    public LabelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        bgPaint.setColor(Color.GRAY);
        textPaint.setColor(Color.WHITE);
        textPaint.setFakeBoldText(true);
        textPaint.setTextAlign(Paint.Align.CENTER);
        // 12 scaled pixels, so the label text follows the user's font-size setting.
        textPaint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setText(String text) {
        // Null becomes the empty string, so onDraw never hands null to drawText.
        this.text = text == null ? "" : text;
        invalidate();
    }

    public void setBackGroundColor(int color) {
        bgPaint.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        rect.set(0, 0, getWidth(), getHeight());
        float radius = getHeight() / 2f;
        canvas.drawRoundRect(rect, radius, radius, bgPaint);
        // Ascent is negative, so subtracting half of descent plus ascent moves the baseline down
        // until the glyphs are centred; with ascent -11 and descent 3 on a 24 px view, 12 - (-8 /
        // 2) gives 16.
        float baseline = getHeight() / 2f - (textPaint.descent() + textPaint.ascent()) / 2f;
        canvas.drawText(text, getWidth() / 2f, baseline, textPaint);
    }
}

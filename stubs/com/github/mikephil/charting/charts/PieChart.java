// Stand-in for MPAndroidChart's PieChart: only the members this app calls. Draws the slices (arcs
// by value share in the data set's colours, over maxAngle from rotationAngle), the see-through
// ring and the hole, the centre text, each slice's value through the data's formatter, the entry
// labels if on, and the legend of entry labels if on.
package com.github.mikephil.charting.charts;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;

import java.util.List;

public class PieChart extends View {

    private final Description description = new Description();
    private final Legend legend = new Legend();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);

    private PieData data;
    private boolean usePercentValues;
    private CharSequence centerText;
    private boolean drawCenterText = true;
    private float centerTextOffsetX, centerTextOffsetY; // dp
    private boolean drawHole = true;
    private int holeColor = Color.WHITE;
    private float holeRadius = 50f; // percent of the radius
    private int transparentCircleColor = Color.WHITE;
    private int transparentCircleAlpha = 100;
    private float transparentCircleRadius = 55f; // percent of the radius
    private float maxAngle = 360f;
    private float rotationAngle = 270f;
    private boolean drawEntryLabels = true;
    private int entryLabelColor = Color.WHITE;
    private float entryLabelTextSize = 13f; // dp
    /** Share of each slice's angle drawn so far; animateY runs it from 0 to 1. */
    private float phaseY = 1f;
    private ValueAnimator animator;

    public PieChart(Context context) {
        super(context);
    }

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setData(PieData data) {
        this.data = data;
    }

    /** true: values are drawn as their percent of the total; false: as they are. */
    public void setUsePercentValues(boolean usePercentValues) {
        this.usePercentValues = usePercentValues;
    }

    public Description getDescription() {
        return description;
    }

    public Legend getLegend() {
        return legend;
    }

    public void setCenterText(CharSequence text) {
        centerText = text;
    }

    public void setDrawCenterText(boolean draw) {
        drawCenterText = draw;
    }

    /** Moves the centre text, in dp. */
    public void setCenterTextOffset(float x, float y) {
        centerTextOffsetX = x;
        centerTextOffsetY = y;
    }

    public void setDrawHoleEnabled(boolean enabled) {
        drawHole = enabled;
    }

    public void setHoleColor(int color) {
        holeColor = color;
    }

    /** In percent of the chart's radius. */
    public void setHoleRadius(float percent) {
        holeRadius = percent;
    }

    public void setTransparentCircleColor(int color) {
        transparentCircleColor = color;
    }

    /** 0 to 255. */
    public void setTransparentCircleAlpha(int alpha) {
        transparentCircleAlpha = alpha;
    }

    /** In percent of the chart's radius; the ring between it and the hole is see-through. */
    public void setTransparentCircleRadius(float percent) {
        transparentCircleRadius = percent;
    }

    // Turning by drag is not offered here, so switching it off changes nothing.
    public void setRotationEnabled(boolean enabled) {
    }

    // The app's touch listener takes every tap, so no slice is ever highlighted.
    public void setHighlightPerTapEnabled(boolean enabled) {
    }

    /** Degrees the whole pie spans (180 for a half pie). */
    public void setMaxAngle(float degrees) {
        maxAngle = degrees;
    }

    /** Where the first slice starts, in degrees clockwise from 3 o'clock. */
    public void setRotationAngle(float degrees) {
        rotationAngle = degrees;
    }

    public void setDrawEntryLabels(boolean draw) {
        drawEntryLabels = draw;
    }

    public void setEntryLabelColor(int color) {
        entryLabelColor = color;
    }

    /** In dp. */
    public void setEntryLabelTextSize(float sizeDp) {
        entryLabelTextSize = sizeDp;
    }

    /** Grows the slices from nothing to their full angles over durationMillis. */
    public void animateY(int durationMillis, Easing.EasingFunction easing) {
        if (animator != null) {
            animator.cancel();
        }
        phaseY = 0f;
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(durationMillis);
        animator.setInterpolator(easing);
        animator.addUpdateListener(a -> {
            phaseY = (float) a.getAnimatedValue();
            invalidate();
        });
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (data == null) {
            return;
        }
        float d = getResources().getDisplayMetrics().density;
        PieDataSet set = data.getDataSet();
        List<PieEntry> entries = set.getEntries();
        float left = getPaddingLeft(), top = getPaddingTop();
        float right = getWidth() - getPaddingRight(), bottom = getHeight() - getPaddingBottom();
        if (legend.isEnabled() && !legend.isDrawInsideEnabled()) {
            top = drawLegend(canvas, set, left, top, right, d);
        }
        float total = 0f;
        for (PieEntry e : entries) {
            total += e.getValue();
        }
        if (total > 0f) {
            drawPie(canvas, set, total, (left + right) / 2f, (top + bottom) / 2f,
                    Math.max(0f, Math.min(right - left, bottom - top) / 2f), d);
        }
        if (legend.isEnabled() && legend.isDrawInsideEnabled()) {
            drawLegend(canvas, set, left, top, right, d);
        }
    }

    private void drawPie(Canvas canvas, PieDataSet set, float total, float cx, float cy, float r, float d) {
        List<PieEntry> entries = set.getEntries();
        RectF oval = new RectF(cx - r, cy - r, cx + r, cy + r);
        float gap = r > 0f ? (float) Math.toDegrees(set.getSliceSpace() * d / r) : 0f;
        paint.setStyle(Paint.Style.FILL);
        float angle = rotationAngle;
        for (int i = 0; i < entries.size(); i++) {
            float sweep = entries.get(i).getValue() / total * maxAngle * phaseY;
            float g = sweep > gap ? gap : 0f;
            paint.setColor(set.getColor(i));
            canvas.drawArc(oval, angle + g / 2f, sweep - g, true, paint);
            angle += sweep;
        }

        float holeR = drawHole ? r * holeRadius / 100f : 0f;
        if (drawHole) {
            if (transparentCircleRadius > holeRadius) {
                float tr = r * transparentCircleRadius / 100f;
                paint.setColor(transparentCircleColor);
                paint.setAlpha(transparentCircleAlpha);
                canvas.drawArc(new RectF(cx - tr, cy - tr, cx + tr, cy + tr), rotationAngle, maxAngle, true, paint);
            }
            paint.setColor(holeColor);
            canvas.drawArc(new RectF(cx - holeR, cy - holeR, cx + holeR, cy + holeR), rotationAngle, maxAngle, true, paint);
        }

        // Value (and label) in the middle of each slice's ring.
        float textR = (r + holeR) / 2f;
        textPaint.setTextAlign(Paint.Align.CENTER);
        angle = rotationAngle;
        for (PieEntry e : entries) {
            float sweep = e.getValue() / total * maxAngle * phaseY;
            double mid = Math.toRadians(angle + sweep / 2f);
            float x = cx + textR * (float) Math.cos(mid), y = cy + textR * (float) Math.sin(mid);
            String value = data.formatValue(usePercentValues ? e.getValue() / total * 100f : e.getValue());
            textPaint.setColor(data.getValueTextColor());
            textPaint.setTextSize(data.getValueTextSize() * d);
            if (drawEntryLabels && e.getLabel() != null) {
                canvas.drawText(value, x, y + textPaint.getTextSize(), textPaint);
                textPaint.setColor(entryLabelColor);
                textPaint.setTextSize(entryLabelTextSize * d);
                canvas.drawText(e.getLabel(), x, y, textPaint);
            } else {
                canvas.drawText(value, x, y + textPaint.getTextSize() / 3f, textPaint);
            }
            angle += sweep;
        }

        if (drawCenterText && centerText != null && centerText.length() > 0) {
            textPaint.setTextAlign(Paint.Align.LEFT);
            textPaint.setColor(Color.BLACK);
            textPaint.setTextSize(12f * d);
            int width = Math.max(1, (int) ((drawHole ? holeR : r) * 1.8f));
            StaticLayout layout = new StaticLayout(centerText, textPaint, width,
                    Layout.Alignment.ALIGN_CENTER, 1f, 0f, false);
            canvas.save();
            canvas.translate(cx - width / 2f + centerTextOffsetX * d,
                    cy - layout.getHeight() / 2f + centerTextOffsetY * d);
            layout.draw(canvas);
            canvas.restore();
        }
    }

    /** Colour square and label per entry, in rows from the top left; returns the legend's bottom. */
    private float drawLegend(Canvas canvas, PieDataSet set, float left, float top, float right, float d) {
        List<PieEntry> entries = set.getEntries();
        textPaint.setTextAlign(Paint.Align.LEFT);
        textPaint.setColor(Color.BLACK);
        textPaint.setTextSize(legend.getTextSize() * d);
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        float form = 8f * d, formSpace = 5f * d;
        float lineHeight = Math.max(form, fm.descent - fm.ascent);
        float x0 = left + 5f * d, x = x0, y = top + legend.getYOffset() * d;
        for (int i = 0; i < entries.size(); i++) {
            String label = entries.get(i).getLabel() != null ? entries.get(i).getLabel() : "";
            float w = form + formSpace + textPaint.measureText(label);
            if (legend.isWordWrapEnabled() && x > x0 && x + w > right) {
                x = x0;
                y += lineHeight + legend.getYEntrySpace() * d;
            }
            paint.setColor(set.getColor(i));
            canvas.drawRect(x, y + (lineHeight - form) / 2f, x + form, y + (lineHeight + form) / 2f, paint);
            canvas.drawText(label, x + form + formSpace, y - fm.ascent, textPaint);
            x += w + legend.getXEntrySpace() * d;
        }
        return entries.isEmpty() ? top : y + lineHeight;
    }
}

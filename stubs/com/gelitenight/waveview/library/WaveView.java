// Stand-in for gelitenight's WaveView: only the members this app calls. Draws water up to
// waterLevelRatio of the height with a sine-wave surface (a behind and a front wave), clipped to a
// circle or square, with an optional border. The ratio properties are what WaveHelper's
// ObjectAnimators drive by name.
package com.gelitenight.waveview.library;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

public class WaveView extends View {

    public enum ShapeType { CIRCLE, SQUARE }

    /** One wave length spans the view's width. */
    private static final float LENGTH_RATIO = 1f;

    private final Paint wavePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();

    private boolean showWave;
    private ShapeType shapeType = ShapeType.CIRCLE;
    private int behindWaveColor = Color.argb(40, 0, 119, 190);
    private int frontWaveColor = Color.argb(60, 0, 119, 190);
    private float waterLevelRatio = 0.5f;
    private float waveShiftRatio;
    private float amplitudeRatio = 0.05f;

    public WaveView(Context context) {
        super(context);
    }

    public WaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setShowWave(boolean showWave) {
        this.showWave = showWave;
        invalidate();
    }

    public void setShapeType(ShapeType shapeType) {
        this.shapeType = shapeType;
        invalidate();
    }

    /** Border stroke width in px (0: none) and colour. */
    public void setBorder(int width, int color) {
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(width);
        borderPaint.setColor(color);
        invalidate();
    }

    public void setWaveColor(int behindWaveColor, int frontWaveColor) {
        this.behindWaveColor = behindWaveColor;
        this.frontWaveColor = frontWaveColor;
        invalidate();
    }

    /** Water height as a share of the view's height, 0 to 1. */
    public float getWaterLevelRatio() {
        return waterLevelRatio;
    }

    public void setWaterLevelRatio(float waterLevelRatio) {
        this.waterLevelRatio = waterLevelRatio;
        invalidate();
    }

    /** Horizontal shift of the wave as a share of its length, 0 to 1. */
    public float getWaveShiftRatio() {
        return waveShiftRatio;
    }

    public void setWaveShiftRatio(float waveShiftRatio) {
        this.waveShiftRatio = waveShiftRatio;
        invalidate();
    }

    /** Wave height (crest to middle) as a share of the view's height. */
    public float getAmplitudeRatio() {
        return amplitudeRatio;
    }

    public void setAmplitudeRatio(float amplitudeRatio) {
        this.amplitudeRatio = amplitudeRatio;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int w = getWidth(), h = getHeight();
        if (w == 0 || h == 0) {
            return;
        }
        float border = borderPaint.getStrokeWidth();
        float radius = Math.min(w, h) / 2f;
        Path shape = new Path();
        if (shapeType == ShapeType.CIRCLE) {
            shape.addCircle(w / 2f, h / 2f, radius - border, Path.Direction.CW);
        } else {
            shape.addRect(border, border, w - border, h - border, Path.Direction.CW);
        }
        if (showWave) {
            canvas.save();
            canvas.clipPath(shape);
            // The behind wave runs a quarter length ahead of the front one.
            drawWave(canvas, w, h, waveShiftRatio + 0.25f, behindWaveColor);
            drawWave(canvas, w, h, waveShiftRatio, frontWaveColor);
            canvas.restore();
        }
        if (border > 0f) {
            float half = border / 2f;
            if (shapeType == ShapeType.CIRCLE) {
                canvas.drawCircle(w / 2f, h / 2f, radius - half, borderPaint);
            } else {
                canvas.drawRect(half, half, w - half, h - half, borderPaint);
            }
        }
    }

    /** Fills from the bottom up to a sine curve around the water level. */
    private void drawWave(Canvas canvas, int w, int h, float shift, int color) {
        float level = h * (1f - waterLevelRatio);
        float amplitude = h * amplitudeRatio;
        float length = w * LENGTH_RATIO;
        path.reset();
        path.moveTo(0, h);
        for (int x = 0; x <= w + 1; x += 2) {
            double phase = 2 * Math.PI * (x / length + shift);
            path.lineTo(x, level + amplitude * (float) Math.sin(phase));
        }
        path.lineTo(w, h);
        path.close();
        wavePaint.setColor(color);
        canvas.drawPath(path, wavePaint);
    }
}

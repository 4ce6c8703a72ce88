package com.dalsafen.social_fever.utils;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * A filled circle of one colour with white text centred in it (a contact's letter badge). It has
 * no intrinsic size, so it fills the bounds it is given.
 */
public class TextDrawable extends Drawable {
    private final String text;
    private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private TextDrawable(String text, int color) {
        this.text = text;
        circlePaint.setColor(color);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        public TextDrawable buildRound(String text, int color) {
            return new TextDrawable(text, color);
        }
    }

    @Override
    public void draw(Canvas canvas) {
        Rect r = getBounds();
        float size = Math.min(r.width(), r.height());
        canvas.drawCircle(r.exactCenterX(), r.exactCenterY(), size / 2, circlePaint);
        textPaint.setTextSize(size / 2);
        // Baseline placed so the text's ascent-to-descent box is centred vertically.
        canvas.drawText(text, r.exactCenterX(), r.exactCenterY() - (textPaint.descent() + textPaint.ascent()) / 2, textPaint);
    }

    @Override
    public void setAlpha(int alpha) {
        circlePaint.setAlpha(alpha);
        textPaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        circlePaint.setColorFilter(colorFilter);
        textPaint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}

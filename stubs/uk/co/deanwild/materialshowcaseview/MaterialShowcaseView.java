/*
 * Stand-in for MaterialShowcaseView (uk.co.deanwild:materialshowcaseview), written from the app's
 * callers: an overlay added to the activity's decor view that dims the screen with the mask colour,
 * leaves a clear circle around the target view, and shows the content text and a dismiss button.
 */
package uk.co.deanwild.materialshowcaseview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Dims the whole screen except a circle around the target: the mask path holds a full-size
 * rectangle plus that circle under the even-odd rule. Layout puts the text below the circle when
 * the target is in the upper half, else above it. The dismiss button, or any touch when
 * dismiss-on-touch is set, removes the overlay from its parent.
 */
public class MaterialShowcaseView extends FrameLayout {

    private final Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path maskPath = new Path();
    private final LinearLayout content;
    private final TextView contentText;
    private final TextView dismissButton;
    private final int ringPadding;
    private View target;
    private boolean dismissOnTouch;
    private int delayMillis;
    private float circleX, circleY, circleRadius;

    private MaterialShowcaseView(Context context) {
        super(context);
        setWillNotDraw(false);
        maskPaint.setColor(Color.argb(0xdd, 0x33, 0x33, 0x33));
        maskPath.setFillType(Path.FillType.EVEN_ODD);
        float density = getResources().getDisplayMetrics().density;
        ringPadding = Math.round(12 * density);
        int padding = Math.round(24 * density);

        content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setPadding(padding, padding, padding, padding);
        contentText = new TextView(context);
        contentText.setTextColor(Color.WHITE);
        contentText.setTextSize(18);
        content.addView(contentText);
        dismissButton = new TextView(context);
        dismissButton.setTextColor(Color.WHITE);
        dismissButton.setTextSize(16);
        dismissButton.setTypeface(Typeface.DEFAULT_BOLD);
        dismissButton.setPadding(0, padding / 2, padding, padding / 2);
        dismissButton.setVisibility(GONE);
        dismissButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hide();
            }
        });
        content.addView(dismissButton);
        addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /**
     * After the delay the overlay appears at once, and hide() removes it at once; the library
     * fades it in and out instead.
     */
    private void show(final Activity activity) {
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!activity.isFinishing() && getParent() == null) {
                    ((ViewGroup) activity.getWindow().getDecorView()).addView(MaterialShowcaseView.this,
                            new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
                }
            }
        }, delayMillis);
    }

    private void hide() {
        ViewGroup parent = (ViewGroup) getParent();
        if (parent != null) {
            parent.removeView(this);
        }
    }

    /** Centre and radius of the clear circle, in this overlay's coordinates. */
    private void locateTarget() {
        int[] own = new int[2];
        int[] at = new int[2];
        getLocationInWindow(own);
        target.getLocationInWindow(at);
        circleX = at[0] - own[0] + target.getWidth() / 2f;
        circleY = at[1] - own[1] + target.getHeight() / 2f;
        circleRadius = Math.max(target.getWidth(), target.getHeight()) / 2f + ringPadding;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        locateTarget();
        // Text below the circle when the target is in the upper half, else above it.
        content.setY(circleY < getHeight() / 2f
                ? circleY + circleRadius
                : circleY - circleRadius - content.getHeight());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        locateTarget();
        maskPath.reset();
        maskPath.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
        maskPath.addCircle(circleX, circleY, circleRadius, Path.Direction.CW);
        canvas.drawPath(maskPath, maskPaint);
    }

    /** The overlay takes every touch; with dismiss-on-touch a touch anywhere closes it. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (dismissOnTouch && event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            hide();
        }
        return true;
    }

    public static class Builder {
        private final Activity activity;
        private final MaterialShowcaseView view;

        public Builder(Activity activity) {
            this.activity = activity;
            view = new MaterialShowcaseView(activity);
        }

        public Builder setTarget(View target) {
            view.target = target;
            return this;
        }

        public Builder setMaskColour(int colour) {
            view.maskPaint.setColor(colour);
            return this;
        }

        public Builder setDismissText(CharSequence text) {
            view.dismissButton.setText(text);
            view.dismissButton.setVisibility(VISIBLE);
            return this;
        }

        public Builder setDismissOnTouch(boolean dismissOnTouch) {
            view.dismissOnTouch = dismissOnTouch;
            return this;
        }

        public Builder setContentText(CharSequence text) {
            view.contentText.setText(text);
            return this;
        }

        public Builder setDelay(int millis) {
            view.delayMillis = millis;
            return this;
        }

        /** Adds the overlay to the activity's decor view after the delay. */
        public MaterialShowcaseView show() {
            view.show(activity);
            return view;
        }
    }
}

/*
 * Stand-in for DiscreteScrollView (com.yarolegovich:discrete-scrollview), written from the app's
 * callers: a horizontal RecyclerView that centres and snaps its items one at a time (LinearSnapHelper),
 * scales them with a ScaleTransformer, and reports the current item and the scroll progress.
 */
package com.yarolegovich.discretescrollview;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.LinearSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.yarolegovich.discretescrollview.transform.ScaleTransformer;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings({"unchecked", "rawtypes"})
public class DiscreteScrollView extends RecyclerView {

    public interface OnItemChangedListener<T extends ViewHolder> {
        /** Called when a scroll settles on an item and when an item is first shown or jumped to. */
        void onCurrentItemChanged(@Nullable T viewHolder, int adapterPosition);
    }

    public interface ScrollStateChangeListener<T extends ViewHolder> {
        void onScrollStart(@NonNull T currentItemHolder, int adapterPosition);

        void onScrollEnd(@NonNull T currentItemHolder, int adapterPosition);

        /**
         * scrollPosition: how far the current item has left the centre, in item widths, -1..1;
         * negative toward the next item, positive toward the previous one. newCurrent is the
         * holder of that neighbour, null if there is none or it is not laid out.
         */
        void onScroll(float scrollPosition, @NonNull T currentHolder, @Nullable T newCurrent);
    }

    private final LinearLayoutManager layoutManager;
    private final LinearSnapHelper snapHelper;
    private final List<OnItemChangedListener> itemChangedListeners = new ArrayList<>();
    private final List<ScrollStateChangeListener> scrollStateListeners = new ArrayList<>();
    private ScaleTransformer itemTransformer;
    private int transitionTimeMillis = 150;
    private int currentPosition = NO_POSITION;
    /** A scroll (drag, fling and the snap that follows) is under way. */
    private boolean scrolling;
    private boolean centrePending;
    private boolean itemChangePending;

    public DiscreteScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        layoutManager = new LinearLayoutManager(context, HORIZONTAL, false);
        setLayoutManager(layoutManager);
        addItemDecoration(new EdgeItemCentring());
        snapHelper = new LinearSnapHelper() {
            @Override
            protected SmoothScroller createScroller(LayoutManager lm) {
                // Fling: moves to the target item and centres it, taking the transition time per item.
                return new LinearSmoothScroller(getContext()) {
                    @Override
                    protected void onTargetFound(View target, State state, Action action) {
                        int[] distance = calculateDistanceToFinalSnap(layoutManager, target);
                        action.update(distance[0], distance[1], transitionTime(distance[0]), new DecelerateInterpolator());
                    }
                };
            }
        };
        snapHelper.attachToRecyclerView(this);
    }

    public void setItemTransitionTimeMillis(int millis) {
        transitionTimeMillis = millis;
    }

    public void setItemTransformer(ScaleTransformer transformer) {
        itemTransformer = transformer;
        applyTransformer();
    }

    public void addOnItemChangedListener(@NonNull OnItemChangedListener<?> listener) {
        itemChangedListeners.add(listener);
    }

    public void addScrollStateChangeListener(@NonNull ScrollStateChangeListener<?> listener) {
        scrollStateListeners.add(listener);
    }

    /** Adapter position of the centred item, NO_POSITION while there is none. */
    public int getCurrentItem() {
        return currentPosition;
    }

    @Override
    public void setAdapter(Adapter adapter) {
        super.setAdapter(adapter);
        currentPosition = adapter != null && adapter.getItemCount() > 0 ? 0 : NO_POSITION;
        itemChangePending = currentPosition != NO_POSITION;
    }

    /** Jumps to the item and centres it once laid out. */
    @Override
    public void scrollToPosition(int position) {
        super.scrollToPosition(position);
        scrolling = false;
        currentPosition = position;
        centrePending = true;
        itemChangePending = true;
    }

    /** The snap after a drag: takes the transition time per item width. */
    @Override
    public void smoothScrollBy(int dx, int dy) {
        if (dx != 0 && !canScrollHorizontally(dx)) {
            return;
        }
        smoothScrollBy(dx, dy, new DecelerateInterpolator(), transitionTime(dx));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        View current = layoutManager.findViewByPosition(currentPosition);
        if (current != null && centrePending) {
            centrePending = false;
            int dx = centreOffset(current);
            if (dx != 0) {
                scrollBy(dx, 0);
            }
        }
        applyTransformer();
        if (current != null && itemChangePending) {
            itemChangePending = false;
            dispatchCurrentItemChanged(getChildViewHolder(current), currentPosition);
        }
    }

    @Override
    public void onScrolled(int dx, int dy) {
        super.onScrolled(dx, dy);
        applyTransformer();
        if (!scrolling) {
            return;
        }
        View current = layoutManager.findViewByPosition(currentPosition);
        if (current == null || current.getWidth() == 0) {
            return;
        }
        float position = Math.max(-1f, Math.min(1f, centreOffset(current) / (float) current.getWidth()));
        int next = currentPosition + (position > 0 ? -1 : 1);
        ViewHolder newCurrent = next >= 0 && next < getAdapter().getItemCount()
                ? findViewHolderForAdapterPosition(next) : null;
        ViewHolder holder = getChildViewHolder(current);
        for (ScrollStateChangeListener listener : scrollStateListeners) {
            listener.onScroll(position, holder, newCurrent);
        }
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        if (state != SCROLL_STATE_IDLE) {
            if (!scrolling) {
                scrolling = true;
                ViewHolder holder = currentPosition == NO_POSITION ? null : findViewHolderForAdapterPosition(currentPosition);
                if (holder != null) {
                    for (ScrollStateChangeListener listener : scrollStateListeners) {
                        listener.onScrollStart(holder, currentPosition);
                    }
                }
            }
            return;
        }
        if (!scrolling) {
            return;
        }
        View snapView = snapHelper.findSnapView(layoutManager);
        if (snapView != null) {
            int[] distance = snapHelper.calculateDistanceToFinalSnap(layoutManager, snapView);
            if (distance[0] != 0 && canScrollHorizontally(distance[0])) {
                return; // the snap helper moves it to the centre next; the scroll goes on
            }
        }
        scrolling = false;
        if (snapView == null) {
            return;
        }
        ViewHolder holder = getChildViewHolder(snapView);
        currentPosition = getChildAdapterPosition(snapView);
        for (ScrollStateChangeListener listener : scrollStateListeners) {
            listener.onScrollEnd(holder, currentPosition);
        }
        dispatchCurrentItemChanged(holder, currentPosition);
    }

    private void dispatchCurrentItemChanged(ViewHolder holder, int position) {
        for (OnItemChangedListener listener : itemChangedListeners) {
            listener.onCurrentItemChanged(holder, position);
        }
    }

    private void applyTransformer() {
        if (itemTransformer == null) {
            return;
        }
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getWidth() > 0) {
                itemTransformer.transformItem(child, centreOffset(child) / (float) child.getWidth());
            }
        }
    }

    /** Signed distance of the child's centre from the centre of the content area, in pixels. */
    private int centreOffset(View child) {
        int centre = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2;
        return (child.getLeft() + child.getRight()) / 2 - centre;
    }

    private int transitionTime(int dx) {
        View child = getChildAt(0);
        int itemWidth = child != null && child.getWidth() > 0 ? child.getWidth() : Math.max(1, getWidth());
        return Math.max(1, Math.round(transitionTimeMillis * Math.abs(dx) / (float) itemWidth));
    }

    /** Gives the first and last items side space so that they too can sit in the centre. */
    private static class EdgeItemCentring extends ItemDecoration {
        @Override
        public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull State state) {
            int position = parent.getChildAdapterPosition(view);
            int last = state.getItemCount() - 1;
            if (position == NO_POSITION || (position != 0 && position != last)) {
                return;
            }
            LayoutManager lm = parent.getLayoutManager();
            ViewGroup.LayoutParams lp = view.getLayoutParams();
            int horizontalPadding = parent.getPaddingLeft() + parent.getPaddingRight();
            view.measure(
                    LayoutManager.getChildMeasureSpec(lm.getWidth(), lm.getWidthMode(), horizontalPadding, lp.width, true),
                    LayoutManager.getChildMeasureSpec(lm.getHeight(), lm.getHeightMode(),
                            parent.getPaddingTop() + parent.getPaddingBottom(), lp.height, false));
            int side = Math.max(0, (lm.getWidth() - horizontalPadding - view.getMeasuredWidth()) / 2);
            if (position == 0) {
                outRect.left = side;
            }
            if (position == last) {
                outRect.right = side;
            }
        }
    }
}

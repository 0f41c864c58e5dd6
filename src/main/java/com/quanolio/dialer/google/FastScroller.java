/*
 * Draws a draggable scroll bar and a section-title bubble beside a RecyclerView, and turns drags
 * near the right edge into list positions. attach must run before any drag, since it supplies the
 * adapter and layout manager the drag uses. While dragging, onTouchEvent moves both views and
 * scrolls the list; otherwise syncPosition moves them to follow the list.
 */
package com.quanolio.dialer.google;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.recents.IndexedCursorAdapter;

import com.quanolio.dialer.R;

/**
 * Scroller for RecyclerView.
 */
public class FastScroller extends RelativeLayout {
    /**
     * Width in pixels of the right-edge strip where a touch can start a drag.
     */
    private final int touchTargetWidth;
    private IndexedCursorAdapter indexer;
    private LinearLayoutManager layoutManager;
    private TextView container;
    private View scrollBar;
    /**
     * Set on ACTION_DOWN and cleared on UP or CANCEL, so later events stay here even after the
     * finger leaves the strip.
     */
    private boolean dragging;

    public FastScroller(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchTargetWidth =
                context.getResources().getDimensionPixelSize(R.dimen.fast_scroller_touch_target_width);
    }

    /**
     * Returns 0 when the bar sits at the top and 1 when it reaches the bottom; otherwise y over
     * view height, so y 300 in a 1200-pixel view gives 0.25.
     */
    private float fractionAt(float y) {
        if (scrollBar.getY() == 0) return 0.0f;
        if (scrollBar.getY() + scrollBar.getHeight() >= getHeight()) return 1.0f;
        return y / getHeight();
    }

    private int clamp(int min, int max, int value) {
        return Math.min(Math.max(value, min), max);
    }

    private void setContainerAndScrollBarPosition(float y) {
        int scrollBarHeight = scrollBar.getHeight();
        int containerHeight = container.getHeight();

        // Centers the bar on y within the view; y 100 with a 40-pixel bar gives 80.
        scrollBar.setY(clamp(0, getHeight() - scrollBarHeight, (int) (y - scrollBarHeight / 2)));
        // Puts the bubble's bottom edge at y and keeps it at least half a bar height above the
        // bottom.
        container.setY(clamp(0, getHeight() - containerHeight - scrollBarHeight / 2,
                (int) (y - containerHeight)));
    }

    private void setRecyclerViewPosition(float y) {
        int itemCount = indexer.getItemCount();
        // With 50 items, a fraction of 0.25 gives item 12; a fraction of 1 gives 50, which is
        // clamped to 49.
        int targetPos = clamp(0, itemCount - 1, (int) (fractionAt(y) * itemCount));
        layoutManager.scrollToPositionWithOffset(targetPos, 0);
        container.setText(indexer.getSectionTitle(targetPos));
        indexer.updateSectionVisibility();
    }

    public void attach(IndexedCursorAdapter indexer, LinearLayoutManager layoutManager) {
        this.indexer = indexer;
        this.layoutManager = layoutManager;
        setVisibility(VISIBLE);
    }

    public void syncPosition(RecyclerView recyclerView) {
        // A selected bar means a drag is running, and list scroll callbacks must not move it.
        if (scrollBar.isSelected()) return;

        float scrollPercent = (float) recyclerView.computeVerticalScrollOffset() /
                ((float) recyclerView.computeVerticalScrollRange() - getHeight());
        float absPos = getHeight() * scrollPercent;
        setContainerAndScrollBarPosition(absPos);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        container = findViewById(R.id.fast_scroller_container);
        scrollBar = findViewById(R.id.fast_scroller_scroll_bar);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches left of the strip use the default handling unless a drag is already running.
        if (!dragging && getWidth() - touchTargetWidth - event.getX() > 0) {
            return super.onTouchEvent(event);
        }

        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
                // Falls through to the repositioning below, as ACTION_DOWN does.
                break;

            case MotionEvent.ACTION_DOWN:
                dragging = true;
                container.setVisibility(VISIBLE);
                scrollBar.setSelected(true);
                break;

            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                dragging = false;
                container.setVisibility(INVISIBLE);
                scrollBar.setSelected(false);
                // Returns before repositioning, so a release does not scroll the list.
                return true;

            default:
                return super.onTouchEvent(event);
        }

        // The bar moves first because fractionAt reads its new position to snap to the first or
        // last item.
        setContainerAndScrollBarPosition(event.getY());
        setRecyclerViewPosition(event.getY());
        return true;
    }
}

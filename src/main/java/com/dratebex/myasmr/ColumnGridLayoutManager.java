/*
 * Extends GridLayoutManager so that, once attached to a RecyclerView, it may raise the column
 * count until each column's width comes closest to the screen width divided by the requested
 * count. The count passed to setSpanCount is kept in the spanCount field, while computed counts go
 * straight to the superclass, so each recomputation starts from the request. If the view has no
 * width yet, a one-shot layout listener redoes the computation after layout.
 */
package com.dratebex.myasmr;

import android.content.Context;
import android.os.Build;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewTreeObserver;

import java.lang.ref.WeakReference;

public class ColumnGridLayoutManager extends GridLayoutManager {

    /**
     * A weak reference, so the manager does not keep the view alive; it is emptied on detach.
     */
    protected WeakReference<RecyclerView> recyclerViewRef;
    protected int spanCount;

    public ColumnGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
        this.recyclerViewRef = new WeakReference<RecyclerView>(null);
    }

    /**
     * Tries counts from spanCount to spanCount+8 and never returns fewer columns than requested.
     * Example: target 1080/2 = 540 and view width 1600. Two columns give 800 (diff 260), three
     * give 533 (diff 7), and four give 400 (diff 140 > 7), so it returns 3.
     */
    protected final int computeSpanCount(int spanCount) {
        RecyclerView recyclerView = recyclerViewRef.get();
        if (recyclerView == null)
            return spanCount;
        // With no width yet, the count is recomputed later by SpanRecalcListener.
        if (recyclerView.getWidth() == 0) {
            // not laid out yet: recompute once the layout is done
            recyclerView.getViewTreeObserver().addOnGlobalLayoutListener(new SpanRecalcListener(recyclerView));
            return spanCount;
        }
        final Context context = recyclerView.getContext();
        if (DisplayUtils.useAdaptiveColumns(context)) {
            final int columns = spanCount;
            final int viewWidth = recyclerView.getWidth();
            final int targetWidth = DisplayUtils.getScreenWidth(context) / columns;
            final int max = 9;
            int result = columns;
            int min = Integer.MAX_VALUE;
            int prevDiff = min;
            for (int i = 0; i < max; i++) {
                final int cols = columns + i;
                int width = viewWidth / cols;
                int diff = Math.abs(width - targetWidth);
                // The strict comparison keeps the smaller count on a tie.
                if (diff < min) {
                    min = diff;
                    result = cols;
                } else if (diff > prevDiff) {
                    // short circuit: if diffs are increasing then we have probably found the best number of columns
                    return result;
                }
                prevDiff = diff;
            }
            return result;
        } else {
            return spanCount;
        }
    }

    @Override
    public void onAttachedToWindow(RecyclerView view) {
        super.onAttachedToWindow(view);
        // Must be set before computeSpanCount, which otherwise returns the requested count
        // unchanged.
        recyclerViewRef = new WeakReference<RecyclerView>(view);
        // The computed count bypasses the override, so spanCount stays the count asked for.
        super.setSpanCount(computeSpanCount(spanCount));
    }

    @Override
    public void onDetachedFromWindow(RecyclerView view, RecyclerView.Recycler recycler) {
        super.onDetachedFromWindow(view, recycler);
        recyclerViewRef = new WeakReference<RecyclerView>(null);
    }

    @Override
    public void setSpanCount(int spanCount) {
        super.setSpanCount(spanCount);
        this.spanCount = spanCount;
    }

    /**
     * Removes itself on its first callback, so it runs once per registration. Before Jelly Bean
     * the removal method has its older name.
     */
    protected final class SpanRecalcListener implements ViewTreeObserver.OnGlobalLayoutListener {

        private RecyclerView recyclerView;

        public SpanRecalcListener(RecyclerView recyclerView) {
            this.recyclerView = recyclerView;
        }

        @Override
        public final void onGlobalLayout() {
            final RecyclerView view = this.recyclerView;
            if (Build.VERSION.SDK_INT< Build.VERSION_CODES.JELLY_BEAN) {
                view.getViewTreeObserver()
                        .removeGlobalOnLayoutListener(this);
            } else {
                view.getViewTreeObserver()
                        .removeOnGlobalLayoutListener(this);
            }

            // Starts from the requested count, not the count currently in use, so repeated
            // recomputation does not keep adding columns.
            int spanCount = computeSpanCount(ColumnGridLayoutManager.this.spanCount);
            ColumnGridLayoutManager.super.setSpanCount(spanCount);
        }
    }

}

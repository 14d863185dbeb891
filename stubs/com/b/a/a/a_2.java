/*
 * Stand-in for the recycler pager library that NativeAdsPager extends (it has no readable name, so
 * it keeps the name its caller uses): a RecyclerView that settles on whole pages. When a drag ends,
 * a fling moves on by its speed times the fling factor over the page length (one page at most with
 * single-page fling); else a drag longer than the trigger offset (a share of the page length)
 * moves one page; else the pager goes back to the page where the drag began.
 */
package com.b.a.a;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

public class a_2 extends RecyclerView {

    private float triggerOffset = 0.25f;
    private float flingFactor = 0.15f;
    private boolean singlePageFling;

    public a_2(Context context) {
        super(context);
    }

    public a_2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTriggerOffset(float triggerOffset) {
        this.triggerOffset = triggerOffset;
    }

    public void setFlingFactor(float flingFactor) {
        this.flingFactor = flingFactor;
    }

    public void setSinglePageFling(boolean singlePageFling) {
        this.singlePageFling = singlePageFling;
    }

    public int getActualCurrentPosition() {
        return positionAtScrollOffset();
    }

    @Override
    protected void onDragReleased(int startPosition, int distance, float velocity) {
        if (getAdapter() == null || getLayoutManager() == null)
            return;
        int pageLength = getLayoutManager().canScrollVertically() ? getHeight() - getPaddingTop() - getPaddingBottom()
                : getWidth() - getPaddingLeft() - getPaddingRight();
        if (pageLength <= 0)
            return;
        int pages = (int) (velocity * flingFactor / pageLength);
        if (singlePageFling)
            pages = Math.max(-1, Math.min(1, pages));
        if (pages == 0 && Math.abs(distance) > triggerOffset * pageLength)
            pages = distance > 0 ? 1 : -1;
        int target = Math.max(0, Math.min(startPosition + pages, getAdapter().getItemCount() - 1));
        smoothScrollToPosition(target);
    }
}

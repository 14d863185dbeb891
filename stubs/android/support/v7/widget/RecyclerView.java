/*
 * Stand-in for the Android support library's android.support.v7.widget.RecyclerView: a list view
 * that creates and binds one holder per adapter item (no recycling) and has its LayoutManager
 * measure and place them. Holders are made and bound at the next layout pass after setAdapter or a
 * notify call. The list scrolls by dragging along its manager's orientation, and to a position;
 * OnItemTouchListeners may take over the touches as in the library.
 */
package android.support.v7.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import java.util.ArrayList;

public class RecyclerView extends ViewGroup {

    private static final int NO_POSITION = -1;

    private Adapter adapter;
    private LayoutManager layout;
    private final ArrayList<ViewHolder> holders = new ArrayList<>();
    private boolean dataChanged;
    private final ArrayList<Integer> changedPositions = new ArrayList<>();
    private int pendingPosition = NO_POSITION;
    // Length of the laid out items along the scrolling axis, padding included; set by the manager.
    int contentLength;

    private final ArrayList<OnItemTouchListener> itemTouchListeners = new ArrayList<>();
    private OnItemTouchListener activeTouchListener;
    private final int touchSlop;
    private VelocityTracker velocityTracker;
    private float downX, downY, lastX, lastY;
    private boolean dragging;
    private int dragStartPosition;
    private ValueAnimator smoothScroll;

    public RecyclerView(Context context) {
        this(context, null);
    }

    public RecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setAdapter(Adapter adapter) {
        if (this.adapter != null)
            this.adapter.recyclerView = null;
        this.adapter = adapter;
        if (adapter != null)
            adapter.recyclerView = this;
        dataChanged = true;
        requestLayout();
    }

    public Adapter getAdapter() {
        return adapter;
    }

    public void setLayoutManager(LayoutManager layout) {
        this.layout = layout;
        dataChanged = true;
        requestLayout();
    }

    public LayoutManager getLayoutManager() {
        return layout;
    }

    /** A hint in the library; here every change is laid out anew. */
    public void setHasFixedSize(boolean hasFixedSize) {
    }

    public void addOnItemTouchListener(OnItemTouchListener listener) {
        itemTouchListeners.add(listener);
    }

    /**
     * Here the item is brought to the start of the list, clamped to the scroll range; the
     * library's LinearLayoutManager scrolls only as far as needed to make the position visible.
     */
    public void scrollToPosition(int position) {
        stopSmoothScroll();
        pendingPosition = position;
        requestLayout();
    }

    public void smoothScrollToPosition(int position) {
        stopSmoothScroll();
        // Without a layout manager this stub keeps the position for a later layout, whereas the
        // library logs an error and does nothing.
        if (layout == null || position < 0 || position >= getChildCount() || isLayoutRequested()) {
            scrollToPosition(position);
            return;
        }
        final int start = scrollOffset();
        final int end = clampScroll(childOffset(position));
        // The library's smooth scroller stops once the item is visible and times the scroll by
        // distance; this stub always animates to the item's clamped start over a fixed 250 ms.
        smoothScroll = ValueAnimator.ofFloat(0f, 1f).setDuration(250);
        smoothScroll.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setScrollOffset(start + Math.round((end - start) * (float) animation.getAnimatedValue()));
            }
        });
        smoothScroll.start();
    }

    /**
     * The stand-in's hook for a pager: the position the list is scrolled to, that is a position
     * still waiting for layout, else the item whose start is nearest the scroll offset.
     */
    protected int positionAtScrollOffset() {
        if (pendingPosition != NO_POSITION)
            return pendingPosition;
        int best = 0;
        for (int i = 1; i < getChildCount(); i++)
            if (Math.abs(childOffset(i) - scrollOffset()) < Math.abs(childOffset(best) - scrollOffset()))
                best = i;
        return best;
    }

    /**
     * The stand-in's hook for a pager, called when a drag ends: where the drag began, how far it
     * scrolled and how fast it scrolled at the end (pixels a second), along the scrolling axis.
     * A plain list stays where the drag left it.
     */
    protected void onDragReleased(int startPosition, int distance, float velocity) {
    }

    private void stopSmoothScroll() {
        if (smoothScroll != null) {
            smoothScroll.cancel();
            smoothScroll = null;
        }
    }

    private boolean vertical() {
        return layout != null && layout.canScrollVertically();
    }

    private int scrollOffset() {
        return vertical() ? getScrollY() : getScrollX();
    }

    private void setScrollOffset(int offset) {
        if (vertical())
            scrollTo(0, offset);
        else
            scrollTo(offset, 0);
    }

    // Scroll offset that brings the item at the position to the start of the list
    private int childOffset(int position) {
        View child = getChildAt(position);
        return vertical() ? child.getTop() - getPaddingTop() - marginStart(child)
                : child.getLeft() - getPaddingLeft() - marginStart(child);
    }

    private int marginStart(View child) {
        if (!(child.getLayoutParams() instanceof MarginLayoutParams))
            return 0;
        MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
        return vertical() ? lp.topMargin : lp.leftMargin;
    }

    private int clampScroll(int offset) {
        int max = contentLength - (vertical() ? getHeight() : getWidth());
        return Math.max(0, Math.min(offset, max));
    }

    /**
     * The library's RecyclerView ignores scrollTo and only logs a warning; this stub scrolls
     * through the view's own scrollX or scrollY, clamped to the content range, and zeroes the
     * other axis.
     */
    @Override
    public void scrollTo(int x, int y) {
        if (vertical())
            super.scrollTo(0, clampScroll(y));
        else
            super.scrollTo(clampScroll(x), 0);
    }

    // Creates and binds the holders the adapter now asks for
    private void applyUpdates() {
        if (layout == null)
            return;
        if (dataChanged) {
            dataChanged = false;
            changedPositions.clear();
            removeAllViewsInLayout();
            holders.clear();
            int count = adapter == null ? 0 : adapter.getItemCount();
            for (int position = 0; position < count; position++) {
                int type = adapter.getItemViewType(position);
                ViewHolder holder = adapter.onCreateViewHolder(this, type);
                holder.viewType = type;
                adapter.onBindViewHolder(holder, position);
                holders.add(holder);
                LayoutParams lp = holder.itemView.getLayoutParams();
                if (lp == null)
                    lp = generateDefaultLayoutParams();
                else if (!checkLayoutParams(lp))
                    lp = generateLayoutParams(lp);
                addViewInLayout(holder.itemView, -1, lp, true);
            }
        }
        while (!changedPositions.isEmpty()) {
            int position = changedPositions.remove(0);
            if (position < 0 || position >= holders.size())
                continue;
            // A changed view type rebuilds every holder here, where the library replaces only the
            // holder at that position.
            if (holders.get(position).viewType != adapter.getItemViewType(position)) {
                dataChanged = true;
                applyUpdates();
                return;
            }
            adapter.onBindViewHolder(holders.get(position), position);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        applyUpdates();
        if (layout == null) {
            setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                    getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
            return;
        }
        int[] size = layout.measureChildren(this, widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(resolveSize(size[0], widthMeasureSpec), resolveSize(size[1], heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        applyUpdates();
        if (layout == null)
            return;
        layout.layoutChildren(this);
        if (pendingPosition != NO_POSITION && pendingPosition < getChildCount())
            setScrollOffset(childOffset(pendingPosition));
        else
            setScrollOffset(scrollOffset());
        pendingPosition = NO_POSITION;
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateLayoutParams(LayoutParams p) {
        return p instanceof MarginLayoutParams ? new MarginLayoutParams((MarginLayoutParams) p) : new MarginLayoutParams(p);
    }

    @Override
    protected boolean checkLayoutParams(LayoutParams p) {
        return p instanceof MarginLayoutParams;
    }

    // An item touch listener that intercepts a touch gets the rest of its gesture
    private boolean dispatchToItemTouchListeners(MotionEvent e, boolean intercepting) {
        int action = e.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN)
            activeTouchListener = null;
        if (activeTouchListener != null) {
            activeTouchListener.onTouchEvent(this, e);
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)
                activeTouchListener = null;
            return true;
        }
        if (!intercepting && action == MotionEvent.ACTION_DOWN)
            return false;
        for (OnItemTouchListener listener : itemTouchListeners) {
            if (listener.onInterceptTouchEvent(this, e) && action != MotionEvent.ACTION_CANCEL) {
                activeTouchListener = listener;
                return true;
            }
        }
        return false;
    }

    @Override
    public void requestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        for (OnItemTouchListener listener : itemTouchListeners)
            listener.onRequestDisallowInterceptTouchEvent(disallowIntercept);
        super.requestDisallowInterceptTouchEvent(disallowIntercept);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        if (dispatchToItemTouchListeners(e, true)) {
            dragging = false;
            return true;
        }
        trackTouch(e);
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if (dispatchToItemTouchListeners(e, false))
            return true;
        trackTouch(e);
        return layout != null;
    }

    // Drags the list along its axis once the finger has moved past the touch slop
    private void trackTouch(MotionEvent e) {
        if (layout == null)
            return;
        if (velocityTracker == null)
            velocityTracker = VelocityTracker.obtain();
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                velocityTracker.clear();
                velocityTracker.addMovement(e);
                stopSmoothScroll();
                downX = lastX = e.getX();
                downY = lastY = e.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                velocityTracker.addMovement(e);
                if (!dragging && Math.abs(vertical() ? e.getY() - downY : e.getX() - downX) > touchSlop) {
                    dragging = true;
                    dragStartPosition = positionAtScrollOffset();
                    if (getParent() != null)
                        getParent().requestDisallowInterceptTouchEvent(true);
                }
                if (dragging)
                    setScrollOffset(scrollOffset() - Math.round(vertical() ? e.getY() - lastY : e.getX() - lastX));
                lastX = e.getX();
                lastY = e.getY();
                break;
            case MotionEvent.ACTION_UP:
                velocityTracker.addMovement(e);
                if (dragging) {
                    dragging = false;
                    velocityTracker.computeCurrentVelocity(1000);
                    float velocity = -(vertical() ? velocityTracker.getYVelocity() : velocityTracker.getXVelocity());
                    onDragReleased(dragStartPosition, Math.round(vertical() ? downY - e.getY() : downX - e.getX()), velocity);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                break;
        }
    }

    public abstract static class Adapter<VH extends ViewHolder> {

        /**
         * An adapter reaches only the list it was last set on; the library lets several lists
         * observe one adapter.
         */
        private RecyclerView recyclerView;

        public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

        public abstract void onBindViewHolder(VH holder, int position);

        public abstract int getItemCount();

        public int getItemViewType(int position) {
            return 0;
        }

        public final void notifyDataSetChanged() {
            if (recyclerView != null) {
                recyclerView.dataChanged = true;
                recyclerView.requestLayout();
            }
        }

        /**
         * Only these two notify calls exist in this stub; the library also has notifyItemInserted,
         * notifyItemRemoved and range variants.
         */
        public final void notifyItemChanged(int position) {
            if (recyclerView != null) {
                recyclerView.changedPositions.add(position);
                recyclerView.requestLayout();
            }
        }
    }

    /**
     * The library's holder also reports its adapter and layout positions; this one holds only its
     * view and the type it was created for.
     */
    public abstract static class ViewHolder {

        public final View itemView;
        int viewType;

        public ViewHolder(View itemView) {
            this.itemView = itemView;
        }
    }

    /** Places the items: measureChildren gives the size the items take, padding included. */
    public abstract static class LayoutManager {

        public abstract boolean canScrollVertically();

        abstract int[] measureChildren(RecyclerView recyclerView, int widthSpec, int heightSpec);

        abstract void layoutChildren(RecyclerView recyclerView);
    }

    public interface OnItemTouchListener {

        boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e);

        void onTouchEvent(RecyclerView rv, MotionEvent e);

        void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept);
    }
}

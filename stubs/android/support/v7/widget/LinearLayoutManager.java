/*
 * Stand-in for the Android support library's android.support.v7.widget.LinearLayoutManager:
 * lays the RecyclerView's items out one after another, across (HORIZONTAL) or down (VERTICAL),
 * in reverse order when asked to.
 */
package android.support.v7.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

public class LinearLayoutManager extends RecyclerView.LayoutManager {

    public static final int HORIZONTAL = 0;
    public static final int VERTICAL = 1;

    private final int orientation;
    private final boolean reverseLayout;

    public LinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        this.orientation = orientation;
        this.reverseLayout = reverseLayout;
    }

    @Override
    public boolean canScrollVertically() {
        return orientation == VERTICAL;
    }

    // Along the scrolling axis a wrap_content item takes its own length; across it, the list's.
    static int childSpec(int parentSpec, int used, int childDimension, boolean scrollAxis) {
        int size = Math.max(0, View.MeasureSpec.getSize(parentSpec) - used);
        int mode = View.MeasureSpec.getMode(parentSpec);
        if (childDimension >= 0)
            return View.MeasureSpec.makeMeasureSpec(childDimension, View.MeasureSpec.EXACTLY);
        if (childDimension == ViewGroup.LayoutParams.MATCH_PARENT)
            return mode == View.MeasureSpec.UNSPECIFIED ? View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
                    : View.MeasureSpec.makeMeasureSpec(size, mode);
        if (scrollAxis || mode == View.MeasureSpec.UNSPECIFIED)
            return View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        return View.MeasureSpec.makeMeasureSpec(size, View.MeasureSpec.AT_MOST);
    }

    static int[] margins(View child) {
        if (!(child.getLayoutParams() instanceof ViewGroup.MarginLayoutParams))
            return new int[4];
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) child.getLayoutParams();
        return new int[]{lp.leftMargin, lp.topMargin, lp.rightMargin, lp.bottomMargin};
    }

    @Override
    int[] measureChildren(RecyclerView rv, int widthSpec, int heightSpec) {
        boolean vertical = canScrollVertically();
        int horizontalPadding = rv.getPaddingLeft() + rv.getPaddingRight();
        int verticalPadding = rv.getPaddingTop() + rv.getPaddingBottom();
        int length = 0;
        int breadth = 0;
        for (int i = 0; i < rv.getChildCount(); i++) {
            View child = rv.getChildAt(i);
            int[] m = margins(child);
            ViewGroup.LayoutParams lp = child.getLayoutParams();
            child.measure(childSpec(widthSpec, horizontalPadding + m[0] + m[2], lp.width, !vertical),
                    childSpec(heightSpec, verticalPadding + m[1] + m[3], lp.height, vertical));
            int w = child.getMeasuredWidth() + m[0] + m[2];
            int h = child.getMeasuredHeight() + m[1] + m[3];
            length += vertical ? h : w;
            breadth = Math.max(breadth, vertical ? w : h);
        }
        return vertical ? new int[]{breadth + horizontalPadding, length + verticalPadding}
                : new int[]{length + horizontalPadding, breadth + verticalPadding};
    }

    @Override
    void layoutChildren(RecyclerView rv) {
        boolean vertical = canScrollVertically();
        int cursor = vertical ? rv.getPaddingTop() : rv.getPaddingLeft();
        int count = rv.getChildCount();
        for (int i = 0; i < count; i++) {
            // With reverseLayout this stub only walks the children backwards from the top or left
            // padding, so a list shorter than the view starts at that edge; the library lays out
            // from the end, leaving such a list against the bottom or right edge.
            View child = rv.getChildAt(reverseLayout ? count - 1 - i : i);
            int[] m = margins(child);
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();
            if (vertical) {
                int left = rv.getPaddingLeft() + m[0];
                child.layout(left, cursor + m[1], left + w, cursor + m[1] + h);
                cursor += m[1] + h + m[3];
            } else {
                int top = rv.getPaddingTop() + m[1];
                child.layout(cursor + m[0], top, cursor + m[0] + w, top + h);
                cursor += m[0] + w + m[2];
            }
        }
        rv.contentLength = cursor + (vertical ? rv.getPaddingBottom() : rv.getPaddingRight());
    }
}

/*
 * Stand-in for the Android support library's android.support.v7.widget.GridLayoutManager:
 * lays the RecyclerView's items out in rows of spanCount equal spans, from the top down. An item
 * takes as many spans as its SpanSizeLookup gives (one if none is set) and starts a new row when
 * the current row has too few spans left. A row is as high as its highest item.
 */
package android.support.v7.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

public class GridLayoutManager extends LinearLayoutManager {

    private final int spanCount;
    private SpanSizeLookup spanSizeLookup;
    private int spanWidth;

    public GridLayoutManager(Context context, int spanCount) {
        super(context, VERTICAL, false);
        this.spanCount = spanCount;
    }

    public void setSpanSizeLookup(SpanSizeLookup spanSizeLookup) {
        this.spanSizeLookup = spanSizeLookup;
    }

    private int spanSize(int position) {
        // A span size above spanCount is cut down to spanCount in this stub; the library's
        // GridLayoutManager throws an IllegalArgumentException for such an item.
        return spanSizeLookup == null ? 1 : Math.min(spanCount, spanSizeLookup.getSpanSize(position));
    }

    // The span each item starts at, from the row breaks
    private int[] firstSpans(int count) {
        int[] first = new int[count];
        int span = 0;
        for (int i = 0; i < count; i++) {
            if (span + spanSize(i) > spanCount)
                span = 0;
            first[i] = span;
            span += spanSize(i);
        }
        return first;
    }

    @Override
    int[] measureChildren(RecyclerView rv, int widthSpec, int heightSpec) {
        int horizontalPadding = rv.getPaddingLeft() + rv.getPaddingRight();
        int verticalPadding = rv.getPaddingTop() + rv.getPaddingBottom();
        spanWidth = Math.max(0, View.MeasureSpec.getSize(widthSpec) - horizontalPadding) / spanCount;
        int widthMode = View.MeasureSpec.getMode(widthSpec) == View.MeasureSpec.UNSPECIFIED
                ? View.MeasureSpec.UNSPECIFIED : View.MeasureSpec.EXACTLY;
        int[] first = firstSpans(rv.getChildCount());
        int length = 0;
        int rowHeight = 0;
        int breadth = 0;
        for (int i = 0; i < rv.getChildCount(); i++) {
            View child = rv.getChildAt(i);
            int[] m = margins(child);
            ViewGroup.LayoutParams lp = child.getLayoutParams();
            child.measure(childSpec(View.MeasureSpec.makeMeasureSpec(spanSize(i) * spanWidth, widthMode), m[0] + m[2], lp.width, false),
                    childSpec(heightSpec, verticalPadding + m[1] + m[3], lp.height, true));
            if (i > 0 && first[i] == 0) {
                length += rowHeight;
                rowHeight = 0;
            }
            rowHeight = Math.max(rowHeight, child.getMeasuredHeight() + m[1] + m[3]);
            breadth = Math.max(breadth, first[i] * spanWidth + child.getMeasuredWidth() + m[0] + m[2]);
        }
        return new int[]{breadth + horizontalPadding, length + rowHeight + verticalPadding};
    }

    @Override
    void layoutChildren(RecyclerView rv) {
        int count = rv.getChildCount();
        int[] first = firstSpans(count);
        ArrayList<Integer> rowHeights = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            View child = rv.getChildAt(i);
            int[] m = margins(child);
            if (first[i] == 0)
                rowHeights.add(0);
            int row = rowHeights.size() - 1;
            rowHeights.set(row, Math.max(rowHeights.get(row), child.getMeasuredHeight() + m[1] + m[3]));
        }
        int top = rv.getPaddingTop();
        int row = -1;
        for (int i = 0; i < count; i++) {
            View child = rv.getChildAt(i);
            int[] m = margins(child);
            if (first[i] == 0) {
                if (row >= 0)
                    top += rowHeights.get(row);
                row++;
            }
            int left = rv.getPaddingLeft() + first[i] * spanWidth + m[0];
            child.layout(left, top + m[1], left + child.getMeasuredWidth(), top + m[1] + child.getMeasuredHeight());
        }
        rv.contentLength = top + (row >= 0 ? rowHeights.get(row) : 0) + rv.getPaddingBottom();
    }

    public abstract static class SpanSizeLookup {

        public abstract int getSpanSize(int position);
    }
}

/*
 * Stand-in for the Android support library's android.support.v7.widget.Toolbar:
 * a bar that shows its title.
 */
package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

public class Toolbar extends FrameLayout {

    private final TextView titleView;

    public Toolbar(Context context) {
        this(context, null);
    }

    public Toolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        titleView = new TextView(context);
        addView(titleView);
    }

    public void setTitle(CharSequence title) {
        titleView.setText(title);
    }
}

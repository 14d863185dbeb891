/*
 * Stand-in for AdChoicesView of the Facebook Audience Network SDK: the view that FacebookAdapter
 * hands out beside a native ad, here a plain empty view.
 */
package com.facebook.ads;

import android.content.Context;
import android.widget.LinearLayout;

public class AdChoicesView extends LinearLayout {

    public AdChoicesView(Context context, NativeAd nativeAd, boolean expandable) {
        super(context);
    }
}

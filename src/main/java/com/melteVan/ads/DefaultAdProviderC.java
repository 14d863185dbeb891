/*
 * Subclasses CmsAdManager, with a constructor that just forwards the context.
 */
package com.melteVan.ads;

import android.content.Context;

public class DefaultAdProviderC extends CmsAdManager {
    public DefaultAdProviderC(Context context) {
        super(context);
    }
}

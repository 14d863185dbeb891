/*
 * Subclasses CmsAdManager, adding only a constructor that forwards the context.
 */
package com.melteVan.ads;

import android.content.Context;

public class DefaultAdProviderA extends CmsAdManager {
    public DefaultAdProviderA(Context context) {
        super(context);
    }
}

/*
 * Subclasses CmsAdManager; its constructor only passes the context on.
 */
package com.melteVan.ads;

import android.content.Context;

public class DefaultAdProviderB extends CmsAdManager {
    public DefaultAdProviderB(Context context) {
        super(context);
    }
}

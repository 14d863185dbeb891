/*
 * Stand-in for a Supersonic SDK helper, which its callers name com.supersonicads.sdk.a.a_2: the
 * one instance (a()) that is given the app's context (a(Context)).
 */
package com.supersonicads.sdk.a;

import android.content.Context;

public class a_2 {

    private static a_2 instance;
    private Context context;

    public static synchronized a_2 a() {
        if (instance == null) {
            instance = new a_2();
        }
        return instance;
    }

    public void a(Context context) {
        this.context = context.getApplicationContext();
    }
}

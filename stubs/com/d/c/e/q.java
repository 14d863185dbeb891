/*
 * Stand-in for the Supersonic SDK's factory, which its callers name com.d.c.e.q: a() gives the one
 * SDK object (p).
 */
package com.d.c.e;

public class q {

    private static p instance;

    public static synchronized p a() {
        if (instance == null) {
            instance = new p();
        }
        return instance;
    }
}

/*
 * Stand-in for the Supersonic SDK's rewarded-video listener, which its callers name com.d.c.e.n:
 * a(available) the video's availability changed, d(error) init failed.
 */
package com.d.c.e;

public interface n {

    void a(boolean available);

    void d(com.d.c.c.g error);
}

/*
 * Stand-in for the Supersonic SDK's interstitial listener, which its callers name com.d.c.e.g:
 * a(error) init failed, b(error) load failed, c(error) show failed, d() an interstitial is ready.
 */
package com.d.c.e;

public interface g {

    void a(com.d.c.c.g error);

    void b(com.d.c.c.g error);

    void c(com.d.c.c.g error);

    void d();
}

/*
 * Stand-in for the AdColony SDK's ad listener, which its callers name i: a(g) when the attempt to
 * show an ad has finished, b(g) when the ad has started.
 */
package com.jirbo.adcolony;

public interface i {

    void a(g ad);

    void b(g ad);
}

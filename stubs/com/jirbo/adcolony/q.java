/*
 * Stand-in for the AdColony SDK's availability listener, which its callers name q: a zone's ad
 * became available or not.
 */
package com.jirbo.adcolony;

public interface q {

    void a(boolean available, String zone);
}

/*
 * Stand-in for the AdColony SDK's reward listener, which its callers name h: told of a reward (r).
 */
package com.jirbo.adcolony;

public interface h {

    void a(r reward);
}

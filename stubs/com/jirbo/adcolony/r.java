/*
 * Stand-in for the AdColony SDK's reward, which its callers name r: a() tells whether it was
 * earned.
 */
package com.jirbo.adcolony;

public class r {

    private boolean success;

    public boolean a() {
        return success;
    }
}

/*
 * Stand-in for AdError of the Facebook Audience Network SDK: the error that its error callbacks
 * carry, with its code.
 */
package com.facebook.ads;

public class AdError {

    private final int errorCode;

    public AdError(int errorCode) {
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}

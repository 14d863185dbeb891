/*
 * Stand-in for CBError of the Chartboost SDK: the impression error type that its failure
 * callbacks carry. Nothing fails here, so it has no values.
 */
package com.chartboost.sdk.Model;

public final class CBError {

    public enum CBImpressionError {
    }
}

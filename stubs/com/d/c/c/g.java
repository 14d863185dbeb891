/*
 * Stand-in for the Supersonic SDK's error, which its callers name com.d.c.c.g: what its failure
 * callbacks carry.
 */
package com.d.c.c;

public class g {
}

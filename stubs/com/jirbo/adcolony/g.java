/*
 * Stand-in for the AdColony SDK's ad, which its callers name g: what the ad listener (i) is told
 * about.
 */
package com.jirbo.adcolony;

public class g {
}

/*
 * Stand-in for ChartboostDelegate of the Chartboost SDK: the callbacks of interstitials and
 * rewarded videos at a location, empty (and allowing every request and display) unless
 * overridden. Only the members that ChartboostProvider overrides.
 */
package com.chartboost.sdk;

import com.chartboost.sdk.Model.CBError;

public abstract class ChartboostDelegate {

    public boolean shouldRequestInterstitial(String location) {
        return true;
    }

    public boolean shouldDisplayInterstitial(String location) {
        return true;
    }

    public void didCacheInterstitial(String location) {
    }

    public void didFailToLoadInterstitial(String location, CBError.CBImpressionError error) {
    }

    public void didDismissInterstitial(String location) {
    }

    public void didCloseInterstitial(String location) {
    }

    public void didClickInterstitial(String location) {
    }

    public void didDisplayInterstitial(String location) {
    }

    public void didCacheRewardedVideo(String location) {
    }

    public void didCompleteRewardedVideo(String location, int reward) {
    }

    public void didClickRewardedVideo(String location) {
    }

    public void didCloseRewardedVideo(String location) {
    }

    public void didDisplayRewardedVideo(String location) {
    }

    public void didFailToLoadRewardedVideo(String location, CBError.CBImpressionError error) {
    }
}

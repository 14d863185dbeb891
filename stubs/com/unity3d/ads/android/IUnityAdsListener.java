/*
 * Stand-in for IUnityAdsListener of the Unity Ads SDK: fetch outcome, an ad shown and hidden, and
 * its video started and completed.
 */
package com.unity3d.ads.android;

public interface IUnityAdsListener {

    void onHide();

    void onShow();

    void onVideoStarted();

    void onVideoCompleted(String rewardItemKey, boolean skipped);

    void onFetchCompleted();

    void onFetchFailed();
}

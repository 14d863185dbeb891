/*
 * Loads interstitial, start interstitial, banner and native ads from the Facebook ads SDK, all
 * with the placement id in param 120. Each outcome goes to setTypeStatus, which updates the base
 * flags and broadcasts. loadAdType picks the loader by type id and marks the type loaded once the
 * request starts, before any result comes back. Banner and native loads arm a Timer that reports
 * failure if no callback arrives in time. The timer task does not stop the request, so a success
 * that arrives after the timeout still reports ready. showAd and getBannerView then use the cached
 * ad objects.
 */
package com.melteVan.ads;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdsManager;
import com.melteVan.R;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class FacebookAdProvider extends AdProviderBase {
    private InterstitialAd interstitialAd;
    private InterstitialAd startInterstitialAd;
    private AdView bannerAd;
    private ArrayList<AdSet> nativeAds;
    private Timer nativeTimer;
    private Timer bannerTimer;
    /**
     * Caps how many native ads are kept. It persists on the instance, so a value read from param
     * 143 carries into later loads.
     */
    int nativeAdLimit = 10;

    public FacebookAdProvider(Context context) {
        super(context);
        nativeAds = new ArrayList<>();
    }

    @Override
    public void loadAdType(Context context, int typeId) {
        super.loadAdType(context, typeId);
        if (typeId == 2) {
            loadInterstitialAd(context);
            // "Loaded" here means requested. The flag is set right after the loader returns, even
            // when a missing param 120 has already reported failure.
            setTypeLoaded(typeId, true);
        } else if (typeId == 6) {
            loadStartInterstitial(context);
            setTypeLoaded(typeId, true);
        } else if (typeId == 1) {
            loadBannerAd(context);
            setTypeLoaded(typeId, true);
        } else if (typeId == 4) {
            loadNativeAds(context);
            setTypeLoaded(typeId, true);
        }
    }

    private void loadNativeAds(Context activity) {
        // With no placement id, no request is made and type 4 is reported not ready.
        if (getParam("120").length() == 0) {
            setTypeStatus(4, false);
        } else {
            if (activity != null) {
                // getNativeAds hands out this same list object, so clearing it here also empties
                // any list a caller already holds.
                nativeAds.clear();
                // Cancelling the old timer stops a stale timeout from reporting failure against
                // this new load.
                if (nativeTimer != null) {
                    nativeTimer.cancel();
                    nativeTimer = null;
                }
                nativeTimer = new Timer();
                // Reports the native type as failed when loading takes too long
                TimerTask nativeTask = new TimerTask() {
                    @Override
                    public void run() {
                        setTypeStatus(4, false);
                    }
                };
                // Example: param 143 = "5" requests and keeps at most 5 ads. A non-numeric value
                // resets the cap to 10. An empty value or "0" leaves the current cap unchanged.
                if (getParam("143").length() != 0 && !getParam("143").equalsIgnoreCase("0")) {
                    try {
                        nativeAdLimit = Integer.valueOf(getParam("143"));
                    } catch (Exception e) {
                        nativeAdLimit = 10;
                    }
                }
                final NativeAdsManager nativeAdsManager = new NativeAdsManager(activity, getParam("120"), nativeAdLimit);
                nativeAdsManager.setListener(new NativeAdsManager.Listener() {
                    @Override
                    public void onAdsLoaded() {
                        NativeAd ad = nativeAdsManager.nextNativeAd();
                        ArrayList<String> addedIds = new ArrayList<String>();
                        // Pulls ads until the manager returns null, returns an id already taken in
                        // this batch, or the cap is reached. Stopping at the first repeat also
                        // drops any ads that would have come after it.
                        while (ad != null && !addedIds.contains(ad.getId()) && nativeAds.size() < nativeAdLimit) {
                            addedIds.add(ad.getId());
                            FacebookAdapter adapter = new FacebookAdapter();
                            adapter.bindNativeAd(ad);
                            nativeAds.add(adapter);
                            ad = nativeAdsManager.nextNativeAd();
                        }
                        // Cancelling before reporting keeps the pending timeout from later
                        // overwriting the ready state with false.
                        if (nativeTimer != null) {
                            nativeTimer.cancel();
                            nativeTimer = null;
                        }
                        setTypeStatus(4, true);
                    }

                    @Override
                    public void onAdError(AdError adError) {
                        if (nativeTimer != null) {
                            nativeTimer.cancel();
                            nativeTimer = null;
                        }
                        setTypeStatus(4, false);
                    }
                });
                nativeAdsManager.loadAds();
                if (nativeTimer != null && nativeTask != null) {
                    // Times out after 3.5 s. If a callback already ran and cleared nativeTimer, no
                    // timeout is scheduled.
                    nativeTimer.schedule(nativeTask, 3500);
                }
            }
        }
    }

    /**
     * There is no retry here: after an error, type 6 stays not ready until loadAdType is called
     * again. Display also clears readiness.
     */
    private void loadStartInterstitial(Context context) {
        if (getParam("120").length() == 0) {
            setTypeStatus(6, false);
        } else {
            if (context != null) {
                startInterstitialAd = new InterstitialAd(context, getParam("120"));
                startInterstitialAd.setAdListener(new InterstitialAdListener() {
                    @Override
                    public void onInterstitialDisplayed(Ad ad) {
                        setTypeStatus(6, false);
                    }

                    @Override
                    public void onInterstitialDismissed(Ad ad) {
                        sendCloseBroadcast();
                    }

                    @Override
                    public void onError(Ad ad, AdError adError) {
                        setTypeStatus(6, false);
                    }

                    @Override
                    public void onAdLoaded(Ad ad) {
                        setTypeStatus(6, true);
                    }

                    @Override
                    public void onAdClicked(Ad ad) {
                    }
                });
                startInterstitialAd.loadAd();
            }
        }
    }

    private void loadInterstitialAd(Context context) {
        if (getParam("120").length() == 0) {
            setTypeStatus(2, false);
        } else {
            if (context != null) {
                interstitialAd = new InterstitialAd(context, getParam("120"));
                interstitialAd.setAdListener(new InterstitialAdListener() {
                    // Counts errors other than code 1000 since the last dismissal; a successful
                    // load does not reset it.
                    int failureCount = 0;

                    @Override
                    public void onInterstitialDisplayed(Ad ad) {
                        // Readiness becomes true again only after the reload started in
                        // onInterstitialDismissed succeeds.
                        setTypeStatus(2, false);

                    }

                    @Override
                    public void onInterstitialDismissed(Ad ad) {
                        // Reloads at once so the next interstitial can be ready, and resets the
                        // counter so the new cycle gets its full retries.
                        interstitialAd.loadAd();
                        failureCount = 0;
                        sendCloseBroadcast();
                    }

                    @Override
                    public void onError(Ad ad, AdError adError) {
                        setTypeStatus(2, false);
                        // Error code 1000 always reloads; other errors retry up to 5 times
                        if (adError != null && adError.getErrorCode() == 1000) {
                            if (interstitialAd != null) {
                                interstitialAd.loadAd();
                            }
                        } else {
                            // Example: errors 1 to 4 each trigger a reload. After the fifth, the
                            // ad stays unloaded until a dismissal or a new loadAdType call.
                            ++failureCount;
                            if (failureCount < 5) {
                                if (interstitialAd != null) {
                                    interstitialAd.loadAd();
                                }
                            }
                        }
                    }

                    @Override
                    public void onAdLoaded(Ad ad) {
                        setTypeStatus(2, true);
                    }

                    @Override
                    public void onAdClicked(Ad ad) {

                    }
                });
                interstitialAd.loadAd();
            }
        }
    }

    /**
     * Each call builds a new AdView into bannerAd and restarts the 7 s timeout. The identity
     * checks in the listener drop callbacks from older views.
     */
    private void loadBannerAd(Context context) {
        if (getParam("120").length() == 0) {
            setTypeStatus(1, false);
        } else {
            if (context != null) {
                if (bannerTimer != null) {
                    bannerTimer.cancel();
                    bannerTimer = null;
                }
                bannerTimer = new Timer();
                TimerTask bannerTask = new TimerTask() {
                    @Override
                    public void run() {
                        setTypeStatus(1, false);
                    }
                };
                // Devices where R.bool.isTablet is true get the 90-high banner size; all others
                // get the 50-high one.
                if (context.getResources().getBoolean(R.bool.isTablet))
                    bannerAd = new AdView(context.getApplicationContext(), getParam("120"), AdSize.BANNER_HEIGHT_90);
                else
                    bannerAd = new AdView(context.getApplicationContext(), getParam("120"), AdSize.BANNER_HEIGHT_50);

                // Set an ad listener to get notified when an ad has been loaded.
                bannerAd.setAdListener(new AdListener() {
                    @Override
                    public void onError(Ad ad, AdError adError) {
                        // A banner view that has since been replaced reports nothing.
                        if (ad != bannerAd) return;
                        if (bannerTimer != null) {
                            bannerTimer.cancel();
                            bannerTimer = null;
                        }
                        setTypeStatus(1, false);
                    }

                    @Override
                    public void onAdLoaded(Ad ad) {
                        if (ad != bannerAd) return;
                        if (bannerTimer != null) {
                            bannerTimer.cancel();
                            bannerTimer = null;
                        }
                        setTypeStatus(1, true);


                    }

                    @Override
                    public void onAdClicked(Ad ad) {
                        // A click marks the banner not ready and loads a new ad into the same
                        // view, which onAdLoaded then reports as ready.
                        setTypeStatus(1, false);
                        bannerAd.loadAd();
                    }
                });
                bannerAd.loadAd();
                if (bannerTimer != null && bannerTask != null) {
                    // Fires after 7 s. The listener cancels the timer first on both error and
                    // load, so this only reports failure when no callback came within that time.
                    bannerTimer.schedule(bannerTask, 7000);
                }
            }
        }
    }

    @Override
    public ArrayList<AdSet> getNativeAds(Context context, String placement) {
        // Returns the live list that loadNativeAds clears and refills; it is empty, not null,
        // before the first load.
        return nativeAds;
    }

    @Override
    public void showAd(Context context, String placement) {
        super.showAd(context, placement);
        // Shows only if the SDK reports an ad loaded; otherwise the call does nothing and sends
        // neither a show nor a close broadcast.
        if (interstitialAd != null) {
            if (interstitialAd.isAdLoaded()) {
                setTypeStatus(2, false);
                interstitialAd.show();
                sendShowBroadcast();
            }
        }
    }

    @Override
    public ViewGroup getBannerView(Context context, String placement) {
        // The context must be an Activity. A finishing one gets null and starts no load.
        if (!((Activity) context).isFinishing()) {
            if (bannerAd != null) {
                // Detaching first lets the caller add the view to a new container, because Android
                // rejects a child that already has a parent.
                if (bannerAd.getParent() != null) {
                    ((ViewGroup) bannerAd.getParent()).removeView(bannerAd);
                }
                // When not ready, loadBannerAd replaces bannerAd before the return, so the caller
                // gets the new view whose load is still running.
                if (!isTypeReady(1)) {
                    loadBannerAd(context);
                }
                return bannerAd;
            } else {
                // With no banner yet there is nothing to return, so a load starts and null comes
                // back; a later call returns the view.
                setTypeStatus(1, false);
                loadBannerAd(context);
            }
        }
        return null;
    }
}

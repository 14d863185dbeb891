/*
 * Chooses among registered ad providers by ad type and tracks readiness per type from provider
 * broadcasts. init must run first: it stores the application id on the main intent, keeps the
 * LocalBroadcastManager and registers readyReceiver for "providerreadyinten". onProviderReady
 * waits until every registered provider id has reported, then sets the flag for the current type
 * and announces changes on the main intent. The show and get methods check those flags and call
 * pickProvider or getNativeAds, which either take providers in descending weight order (mode 1) or
 * draw by weight. shouldShow throttles full-screen ads by a frequency list or a percent.
 */
package com.melteVan.ads;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.view.ViewGroup;

import java.text.NumberFormat;
import java.text.ParsePosition;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;

public class AdManager {
    private int showCounter = 0;
    /**
     * Show counts at which a full-screen ad is allowed, kept ascending by setFrequencies. Reaching
     * the largest value resets the counter.
     */
    private ArrayList<Integer> frequencies = new ArrayList<>();
    /**
     * Keyed by provider id. pickProvider and getNativeAds replace it with a weight-ordered
     * LinkedHashMap on each call.
     */
    private HashMap<String, AdProviderBase> providers = new HashMap<>();
    // ad type codes: 1 banner, 2 full screen, 4 native, 5 stickeez, 6 interstitial
    private int type = -1;
    // 1 = take providers in priority order, otherwise pick by weighted random
    private int mode;
    /**
     * Provider ids that have reported. In the shown code entries are only added, so once every id
     * has reported, each later report from a known provider re-evaluates readiness at once.
     */
    private ArrayList<String> reportedProviderIds;
    boolean bannerReady = false, nativeReady = false, stickezReady = false,interstitialReady = false;
    boolean autoShow = false;
    /**
     * Ready provider count at the last banner evaluation. A change in this count triggers another
     * "bannerReady" message.
     */
    int bannerCount = 0;

    private BroadcastReceiver readyReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            onProviderReady(intent);
        }
    };

    /**
     * When above 0, shouldShow uses it as a percent chance instead of the frequency list.
     */
    private int percent = -1;
    /**
     * Key of the provider that pickProvider last chose for type 5. getStickez reads it and then
     * clears it.
     */
    String stickyKey;

    /**
     * One intent is reused for every message; each putExtra of "intentMainMessage" overwrites the
     * previous value, while the action id set in init stays.
     */
    Intent mainIntent;

    LocalBroadcastManager localBroadcast;

    public AdManager(){
        reportedProviderIds = new ArrayList<String>();
        frequencies = new ArrayList<>();
        providers = new HashMap<>();
        mainIntent = new Intent("cmsIntentMain");
    }

    /**
     * readyReceiver is registered here, so readiness tracking starts only after this call.
     * localBroadcast, set here, is what onProviderReady sends through.
     */
    public void init( Context context, String applicationid) {
        mainIntent.putExtra("intentMainActionid", applicationid);
        localBroadcast = LocalBroadcastManager.getInstance(context);
        LocalBroadcastManager.getInstance(context).registerReceiver(readyReceiver,
                new IntentFilter("providerreadyinten"));
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public boolean isAutoShow() {
        return autoShow;
    }

    public void setAutoShow(boolean autoShow) {
        this.autoShow = autoShow;
    }

    public void setPercent(int percent) {
        this.percent = percent;
    }

    public HashMap<String, AdProviderBase> getProviders() {
        return providers;
    }

    public void addProvider(String type,AdProviderBase provider ) {
        this.providers.put(type,provider);
    }

    /**
     * Each call appends to the existing list. For example, "3, 1,x,5" adds 3, 1 and 5, skips "x",
     * and sorts the list to [1, 3, 5].
     */
    public void setFrequencies(String frequencyString) {
        frequencyString = frequencyString.replace(" ","");
        frequencyString = frequencyString.replaceAll("\\s+","");
        String[] items = frequencyString.split(",");
        for (int i = 0; i<items.length; i++) {
            if (isNumeric(items[i])) frequencies.add(Integer.valueOf(items[i]));
        }
        Collections.sort(frequencies);
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    /**
     * True only if the whole non-empty string parses as a whole number without grouping in the
     * default locale, so Integer.valueOf can read it.
     */
    public static boolean isNumeric(String str)
    {
        NumberFormat formatter = NumberFormat.getIntegerInstance();
        formatter.setGroupingUsed(false);
        ParsePosition pos = new ParsePosition(0);
        formatter.parse(str, pos);
        // The parse must consume the whole string. "12" stops at index 2, equal to its length, so
        // it returns true; "12a" stops at 2 of 3 and returns false; an empty string fails the
        // length check.
        return str.length() > 0 && str.length() == pos.getIndex();
    }

    /**
     * Types 2 and 3 ask each provider directly. Types 1, 4, 5 and 6 use the flags set by
     * onProviderReady; any other type gives false.
     */
    public boolean isAnyReady() {
        if (getType() == 2 || getType() == 3) {
            for (HashMap.Entry<String,AdProviderBase> provider : getProviders().entrySet()) {
                if (provider.getValue().isTypeReady(getType())) return true;
            }
            return false;
        } else if (getType() == 1) {
            return bannerReady;
        } else if (getType() == 6) {
            return this.interstitialReady;
        } else if (getType() == 4) {
            return nativeReady;
        }
        else if (getType() == 5) {
            return stickezReady;
        }
        return false;
    }

    /**
     * Frequency mode: with frequencies [2, 5], calls 1 to 5 give no, yes, no, no, yes, and the
     * fifth call resets the counter, so the next yes comes on the seventh call. With an empty list
     * this branch always returns false.
     */
    private boolean shouldShow() {
        boolean shouldShow = false;
        Random rand = new Random();
        if (this.percent <= 0) {
            showCounter++;
            for (int i=0;i<frequencies.size();i++) {
                if (showCounter == frequencies.get(i)) {
                    if (i == frequencies.size()-1) {
                        shouldShow = true;
                        showCounter = 0;
                    }
                    else shouldShow = true;
                    break;
                }
            }
            return shouldShow;
        }
        else {
            // nextInt(100) yields 0 to 99, so a percent of 30 shows on about 30 of 100 calls, and
            // 100 or more shows on every call.
            if (rand.nextInt(100) < percent) shouldShow = true;
            return shouldShow;
        }
    }

    /**
     * No ready flag is checked here; true only means a type 2 provider was picked and its showAd
     * was called.
     */
    public boolean showFullScreen(Context context,String container) {
        boolean showed = false;
        if (shouldShow()) {
            AdProviderBase provider =  pickProvider(2);
            if (provider != null) {
                provider.showAd(context, container);
                showed = true;
            }

        }
        return showed;
    }

    /**
     * Needs bannerReady from onProviderReady. The context is cast to Activity, so passing anything
     * else throws ClassCastException.
     */
    public ViewGroup getBanner(Context context,String container) {
        ViewGroup bannerView = null;
        if (context != null && bannerReady && !((Activity) context).isFinishing()) {
            AdProviderBase provider = pickProvider(1);
            if (provider!=null) bannerView =  provider.getBannerView(context, container);
        }
        return bannerView;
    }

    /**
     * Only yields a view after pickProvider(5), via showStickez, has set stickyKey. Clearing the
     * key on success limits each pick to one view.
     */
    public ViewGroup getStickez(Context context,String container) {
        ViewGroup stickezView = null;
        if (context != null && stickezReady && !((Activity) context).isFinishing() && this.stickyKey != null) {
            AdProviderBase provider = getProviders().get(this.stickyKey);
            if (provider != null && provider.isTypeReady(5)) {
                this.stickyKey=null;
                stickezView = provider.getNativeView(context,container);
            }
        }
        return stickezView;
    }

    /**
     * The chosen provider is prepared with id, and pickProvider records its key in stickyKey for
     * getStickez.
     */
    public boolean showStickez(Context context,String id) {
        boolean showed = false;
        if (context != null && stickezReady && !((Activity) context).isFinishing()) {
            AdProviderBase provider = pickProvider(5);
            if (provider != null) {
                provider.onPrepare(context,id);
                showed = true;
            }
        }
        return showed;
    }

    public ArrayList<AdSet> getNativeAds(Context context,String container) {
        ArrayList<AdSet> nativeAd = new ArrayList<>();
        if (context != null && nativeReady && !((Activity) context).isFinishing()) {
            // Re-sorting puts higher getWeight values first, which sets the order used when
            // mode is 1.
            providers = sortByPriority(providers);
            // Ready providers and their keys go into parallel lists in weight order; the index j
            // below relies on the two staying aligned.
            ArrayList<AdProviderBase> readyProviders = new ArrayList<>();
            ArrayList<String> readyKeys = new ArrayList<>();
            for (HashMap.Entry<String,AdProviderBase> provider : getProviders().entrySet()) {
                if (provider.getValue().isTypeReady(4)) {
                    readyProviders.add(provider.getValue());
                    readyKeys.add(provider.getKey());
                }
            }
            // Concatenates every ready provider's ads in descending weight order, including those
            // of providers with weight 0.
            if (mode == 1) {
                for(int i=0;i<readyProviders.size();i++) {
                    nativeAd.addAll(readyProviders.get(i).getNativeAds(context,container));
                }
            }
            else {
                // Weighted draw: each ready provider's weight is its getWeight, and every draw
                // takes that provider's next unused ad. A provider is removed once drained and its
                // weight taken out of the total.
                HashMap<String,HashMap<String,Object>> readyMap = new HashMap<>();
                int adNumbers = 0;
                int priority = 0;
                for (int i=0;i<readyProviders.size();i++) {
                    HashMap<String,Object> innerMap = new HashMap<String,Object>();
                    innerMap.put("ads",readyProviders.get(i).getNativeAds(context, container));
                    innerMap.put("count",0);
                    // getNativeAds is called a second time here, so the count assumes it returns
                    // the same list as the call above. A provider of weight zero is never drawn,
                    // so its ads are not counted.
                    if (readyProviders.get(i).getWeight() > 0)
                        adNumbers += readyProviders.get(i).getNativeAds(context, container).size();
                    priority += readyProviders.get(i).getWeight();
                    readyMap.put(readyKeys.get(i),innerMap);
                }
                Random random = new Random();
                int attemptCounter = 0;
                // Example: A has weight 3 and 2 ads, B has weight 1 and 1 ad, so priority is 4 and
                // adNumbers is 3. Draws of 0 to 2 pick A and 3 picks B. Once A's second ad is
                // taken, A is removed and priority drops to 1, so the remaining draws pick B.
                while (attemptCounter<adNumbers) {
                    // nextInt throws if priority is zero; only weighted providers' ads are
                    // counted, so some weight is left while the loop runs.
                    int rand = random.nextInt(priority);
                    int pickedPriority = 0;
                    for (int j=0;j<readyProviders.size();j++) {
                        AdProviderBase provider = readyProviders.get(j);
                        String key = readyKeys.get(j);
                        if (provider != null && key != null) {
                            pickedPriority += provider.getWeight();
                            if (rand<pickedPriority) {
                                HashMap<String,Object> mainMap = new HashMap<String,Object>();
                                try {
                                    mainMap = readyMap.get(key);
                                    if (mainMap != null) {
                                        int adIndex = (int) mainMap.get("count");
                                        ArrayList<AdSet> adSet = (ArrayList<AdSet>) mainMap.get("ads");
                                        if (adIndex < adSet.size()) {
                                            if (adSet.size() > 0) {
                                                nativeAd.add(adSet.get(adIndex));
                                                adIndex++;
                                                readyMap.get(key).put("count", adIndex);
                                                attemptCounter++;
                                            }
                                            if (adIndex >= adSet.size()) {
                                                // Removing at j does not skip any element, because j
                                                // is then set past the end and the scan for this
                                                // draw stops.
                                                readyProviders.remove(j);
                                                readyKeys.remove(j);
                                                priority -= provider.getWeight();
                                            }
                                            // One ad per draw: setting j to the list size ends the
                                            // inner loop.
                                            j = readyProviders.size();
                                        }
                                    }
                                } catch (Exception ex) {
                                    // A failed lookup or cast ends this draw without incrementing
                                    // attemptCounter, so the outer loop draws again.
                                    j = readyProviders.size();
                                }
                            }
                        }
                    }
                }
            }
        }
        return nativeAd;
    }

    /**
     * In mode 1 the first ready provider in descending weight order wins, even with weight 0.
     * Otherwise the result is null when no ready provider has positive total weight. Picking type
     * 5 also records the provider's key in stickyKey.
     */
    public AdProviderBase pickProvider(int adType) {
        AdProviderBase provider;
        providers = sortByPriority(providers);
        if (mode==1) {
            for (HashMap.Entry<String, AdProviderBase> entry: getProviders().entrySet()) {
                provider = entry.getValue();
                if (provider.isTypeReady(adType)) {
                    if (adType==5) {
                        stickyKey = entry.getKey();
                    }
                    return provider;
                }
            }
        }
        else {
            Random rand = new Random();
            int priority = 0;
            int pickedPriority = 0;
            for (HashMap.Entry<String, AdProviderBase> entry: getProviders().entrySet()) {
                provider = entry.getValue();
                if (provider.isTypeReady(adType))
                    priority+=provider.getWeight();
            }
            if (priority>0) {
                // Example: ready weights 5 and 2, in that order, give a priority of 7.
                // randPriority values 0 to 4 pick the first provider and 5 to 6 pick the second.
                int randPriority = rand.nextInt(priority);
                for (HashMap.Entry<String, AdProviderBase> entry: getProviders().entrySet()) {
                    provider = entry.getValue();
                    if (provider.isTypeReady(adType)) {
                        pickedPriority+=provider.getWeight();
                        if (pickedPriority > randPriority) {
                            if (adType==5) {
                                stickyKey = entry.getKey();
                            }
                            return provider;
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * Rebuilds the map as a LinkedHashMap ordered by descending getWeight. The comparator
     * never returns 0, so ties come out in an arbitrary order.
     */
    private static HashMap<String, AdProviderBase> sortByPriority(HashMap<String, AdProviderBase> unsortMap) {

        List<HashMap.Entry<String, AdProviderBase>> list =
                new LinkedList<HashMap.Entry<String, AdProviderBase>>(unsortMap.entrySet());

        // The raw Comparator casts each list element back to Map.Entry before comparing weights.
        Collections.sort(list, new Comparator() {
            @Override
            public int compare(Object o1, Object o2) {
                return compareEntries((java.util.Map.Entry<String, AdProviderBase>) o1, (java.util.Map.Entry<String, AdProviderBase>) o2);
            }

            public int compareEntries(HashMap.Entry<String, AdProviderBase> entry1, HashMap.Entry<String, AdProviderBase> entry2) {
                if (entry1.getValue().getWeight() < entry2.getValue().getWeight())
                    return 1;
                else
                    return -1;
            }
        });

        // A LinkedHashMap keeps the sorted insertion order, which the entrySet loops in
        // pickProvider and getNativeAds depend on.
        HashMap<String, AdProviderBase> sortedMap = new LinkedHashMap<String, AdProviderBase>();
        for (HashMap.Entry<String, AdProviderBase> entry : list) {
            sortedMap.put(entry.getKey(), entry.getValue());
        }
        return sortedMap;
    }

    private void onProviderReady(Intent intent) {
        if (intent.getAction().equalsIgnoreCase("providerreadyinten")) {
            // For types 1, 4, 5 and 6 the intent is ignored unless the matching boolean extra is
            // true. Other types pass through without this check.
            switch (type) {
                case 1:
                    if (!intent.getBooleanExtra("providerBannerts",false)) return;
                    break;
                case 4:
                    if (!intent.getBooleanExtra("providerNativets",false)) return;
                    break;
                case 5:
                    if (!intent.getBooleanExtra("providerStickezts",false)) return;
                    break;
                case 6:
                    if (!intent.getBooleanExtra("providerInterstitalt",false)) return;
                    break;
            }
            // The id is matched against provider keys ignoring case. An id of "0" still reaches
            // resetTypeFlag when it is a key, but it is never recorded as reported.
            String id = intent.getStringExtra("providerreadyID");
            boolean exists = false;
            for (HashMap.Entry<String, AdProviderBase> entry: getProviders().entrySet()) {
                if (entry.getKey().equalsIgnoreCase(id)) {
                    entry.getValue().resetTypeFlag(type);
                    exists = true;
                    break;
                }
            }
            if (!exists || id.equalsIgnoreCase("0")) return;
            if (!reportedProviderIds.contains(id)) reportedProviderIds.add(id);
            // Until every provider has reported, the else branch keeps the type's flag false, so
            // partial reports never mark a type ready.
            if (providers.size() == reportedProviderIds.size()) {
                int readyCount = 0;
                boolean isReady = false;
                for (HashMap.Entry<String, AdProviderBase> entry: getProviders().entrySet()) {
                    if (entry.getValue().isTypeReady(type)) {
                        readyCount++;
                        isReady = true;
                    }
                }
                // Banner sends "bannerReady" when it becomes ready or its ready count changes, and
                // "bannerNotReady" on every evaluation that finds none ready. The other types
                // announce only the change to ready. Types 2 and 3 have no case, so no flag is
                // set.
                switch (type) {
                    case 1:
                        if (!bannerReady && isReady) {
                            mainIntent.putExtra("intentMainMessage", "bannerReady");
                            localBroadcast.sendBroadcast(mainIntent);
                        } else if (isReady && readyCount != bannerCount) {
                            mainIntent.putExtra("intentMainMessage", "bannerReady");
                            localBroadcast.sendBroadcast(mainIntent);
                        } else if (!isReady) {
                            mainIntent.putExtra("intentMainMessage", "bannerNotReady");
                            localBroadcast.sendBroadcast(mainIntent);
                        }
                        bannerCount = readyCount;
                        bannerReady = isReady;
                        break;
                    case 4:
                        if (!nativeReady && isReady) {
                            mainIntent.putExtra("intentMainMessage", "nativeADAVail");
                            localBroadcast.sendBroadcast(mainIntent);
                        }
                        nativeReady = isReady;
                        break;
                    case 5:
                        if (!stickezReady && isReady) {
                            mainIntent.putExtra("intentMainMessage", "STICKEEZAVail");
                            localBroadcast.sendBroadcast(mainIntent);
                        }
                        stickezReady = isReady;
                        break;
                    case 6:
                        if (!interstitialReady && isReady) {
                            mainIntent.putExtra("intentMainMessage", "startInterstitialReady");
                            localBroadcast.sendBroadcast(mainIntent);
                        }
                        interstitialReady = isReady;
                        break;
                }
            } else {
                switch (type) {
                    case 1:
                        bannerReady = false;
                        break;
                    case 4:
                        nativeReady = false;
                        break;
                    case 5:
                        stickezReady = false;
                        break;
                    case 6:
                        interstitialReady = false;
                        break;
                }
            }
        }
    }

    public boolean isBannerReady() {
        return bannerReady;
    }

    public boolean isNativeReady() {
        return nativeReady;
    }

    public boolean isStickezReady() {
        return stickezReady;
    }
}

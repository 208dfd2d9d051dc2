/*
 * Fetches ads for several positions in one request and splits them among registered listeners by
 * position. requestAds builds a comma list of position numbers, runs the HTTP call and JSON
 * parsing on one background thread, then posts the result to the main thread. There deliver calls
 * every listener once per requested position, or onAdsFailed once if anything went wrong. Each
 * request gets a key so listeners can tell replies apart, and listeners sit in a copy-on-write
 * list so adding or removing one during delivery does not disturb the loop.
 */
package com.ixneren.generalize;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ixneren.generalize.beans.AdBean;
import com.ixneren.generalize.beans.RankBookInfo;
import com.ixneren.reader.ui.ScreenLauncher;
import com.ixneren.readerapi.network.UrlManager;
import com.iwanvi.common.network.HttpUtils;
import com.iwanvi.common.utils.AppLog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The app's ads: asks the server for the ads of some positions (4 = notices, 2 = shelf pop-up)
 * and hands each position's list to the listeners on the main thread; opens an ad's link.
 */
public class AdManager {

    private static final String TAG = "AdManager";

    public interface AdListener {
        void onAdsLoaded(String key, int adtype, List<AdBean> adList);

        void onAdsFailed(String key);

        void onRankBooksLoaded(List<RankBookInfo> list);
    }

    /**
     * Created lazily under the class lock by getInstance.
     */
    private static AdManager instance;

    /**
     * Copy-on-write so deliver can iterate on the main thread while listeners are added or removed
     * from any thread, without ConcurrentModificationException.
     */
    private final List<AdListener> listeners = new CopyOnWriteArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * A single thread, so requests are sent, and their results posted, in the order they were
     * made.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Atomic so calls from different threads never get the same key.
     */
    private final AtomicInteger requestCount = new AtomicInteger();

    public static synchronized AdManager getInstance() {
        if (instance == null) {
            instance = new AdManager();
        }
        return instance;
    }

    private AdManager() {
    }

    public void addAdListener(AdListener listener) {
        // A listener added twice is kept once, so it is not called twice per result.
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeAdListener(AdListener listener) {
        listeners.remove(listener);
    }

    /**
     * Asks for the ads of the given positions; returns the key that the results carry.
     */
    public String requestAds(final int[] types) {
        // Keys run ads-1, ads-2 and so on, since the counter starts at 0.
        final String key = "ads-" + requestCount.incrementAndGet();
        StringBuilder query = new StringBuilder();
        for (int type : types) {
            // Joins positions with commas: {4, 2} gives "4,2", and an empty array gives an empty
            // query.
            query.append(query.length() > 0 ? "," : "").append(type);
        }
        final String url = UrlManager.getAdsUrl(query.toString());
        executor.execute(new Runnable() {
            @Override
            public void run() {
                List<AdBean> ads = null;
                try {
                    JsonObject reply = JsonParser.parseString(HttpUtils.get(url)).getAsJsonObject();
                    // Only code "0" counts as success; any other code leaves ads null, and a
                    // missing field or parse error is caught below with the same result.
                    if ("0".equals(reply.get("code").getAsString())) {
                        ads = new ArrayList<>();
                        JsonArray array = reply.getAsJsonObject("data").getAsJsonArray("ads");
                        Gson gson = new Gson();
                        for (JsonElement e : array) {
                            ads.add(gson.fromJson(e, AdBean.class));
                        }
                    }
                } catch (Exception e) {
                    // Network and parse failures are logged and end as a failed result rather than
                    // reaching the caller.
                    AppLog.info(TAG, "ads failed: " + e.getMessage());
                }
                // Copied into a final local so the main-thread runnable can read it.
                final List<AdBean> result = ads;
                // Delivery runs on the main thread, so listeners may update views.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        deliver(key, types, result);
                    }
                });
            }
        });
        return key;
    }

    private void deliver(String key, int[] types, List<AdBean> ads) {
        for (AdListener listener : listeners) {
            // null means the request failed; each listener hears it once, with no per-position
            // calls.
            if (ads == null) {
                listener.onAdsFailed(key);
                continue;
            }
            // Each listener gets one call per requested position, in the types array's order, even
            // when nothing matched: types {4, 2} with ads at positions 4, 4 and 7 give
            // onAdsLoaded(key, 4, two ads) then onAdsLoaded(key, 2, empty list), and the ad at 7
            // goes to no one.
            for (int type : types) {
                List<AdBean> list = new ArrayList<>();
                for (AdBean ad : ads) {
                    if (ad.getPosition() == type) {
                        list.add(ad);
                    }
                }
                listener.onAdsLoaded(key, type, list);
            }
        }
    }

    /**
     * Only writes a log line; nothing is sent anywhere.
     */
    public void reportShow(String adId, String adKey) {
        AppLog.info(TAG, "show " + adId + " " + adKey);
    }

    public void reportAdEvent(int event, String adId) {
        AppLog.info(TAG, "event " + event + " " + adId);
    }

    /**
     * Opens the ad's link.
     */
    public void handleClick(Context context, AdBean adBean) {
        // A null bean is ignored; otherwise the click is logged before the link opens.
        if (adBean != null) {
            reportAdEvent(2, adBean.getAdId());
            ScreenLauncher.openUrl(context, UrlManager.getFullWebUrl(adBean.getUrl()));
        }
    }
}

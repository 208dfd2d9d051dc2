/*
 * Keeps one process-wide copy of the sign-in month and runs every server call on a single
 * background thread, so requests run one at a time in the order they were made. A month load hands
 * its result, possibly null, to every listener. A successful action replaces the kept month,
 * notifies the listeners and then broadcasts through MessageCenter. The getters read the kept
 * month without locking, and they return empty strings or null until a load or an action has
 * filled it.
 */
package com.ixneren.reader.ui.util;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.ixneren.readerapi.beans.BaseSignInData;
import com.ixneren.readerapi.beans.CalendarInfo;
import com.ixneren.readerapi.beans.GiftBagInfo;
import com.ixneren.readerapi.beans.SignInData;
import com.ixneren.readerapi.network.ApiResponseParser;
import com.ixneren.readerapi.network.UrlManager;
import com.iwanvi.common.bridge.BridgeManager;
import com.iwanvi.common.bridge.config.RechargeBridge;
import com.iwanvi.common.network.HttpUtils;
import com.iwanvi.common.utils.AppLog;
import com.iwanvi.common.utils.GsonUtils;
import com.iwanvi.common.utils.MessageCenter;
import com.iwanvi.common.utils.ToastUtils;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The daily sign-in: loads the month from the server, signs today, books tomorrow's pack and signs
 * a missed day again (free for a VIP, otherwise after a charge). Listeners get the month on the
 * main thread; a sign-in is broadcast as message 4128 (obj = "sign" or "retroactive"), a
 * reservation as 4129 (arg1 = the pack).
 */
public class SignInManager {

    private static final String TAG = "SignInManager";

    public static final int MSG_SIGN_IN = 4128;
    public static final int MSG_RESERVATION = 4129;

    /**
     * The sign-in status of a day, as the server sends it.
     */
    public enum EnumSignInStatus {
        SING_NO("0"), // 未签到
        SING_YES("1"), // 已签到
        SING_RESERVATION_NO("2"), // 已预约,未签到
        SING_RESERVATION_YES("3"), // 已预约,已签到
        SING_CHARGE_REPLENISHMENT("4"), // 付费补签
        SING_VIP_REPLENISHMENT("5"), // VIP补签
        SING_RESERVATION_CHARGE_YES("6"), // 已预约,付费补签
        SING_RESERVATION_VIP_YES("7"); // 已预约,VIP补签

        /**
         * The code as it appears in the server's status fields; compare against getStatus(), not
         * the constant's name.
         */
        private final String status;

        EnumSignInStatus(String status) {
            this.status = status;
        }

        public String getStatus() {
            return status;
        }
    }

    /**
     * Called on the main thread. data is null when a month load failed.
     */
    public interface OnSignInListener {
        void onSignInData(SignInData data);
    }

    /**
     * Created lazily under the class lock in getInstance and never cleared.
     */
    private static SignInManager instance;

    /**
     * Copy-on-write, so the main-thread loops over listeners are unaffected by a change made
     * during the loop, such as a listener removing itself in its callback.
     */
    private final List<OnSignInListener> listeners = new CopyOnWriteArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * A single worker, so a sign-in queued before a reload finishes first and the two never run at
     * once.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Written by the worker and by the main thread; volatile so each side reads the latest month.
     * Once set it is never set back to null, because both writers store only non-null data.
     */
    private volatile SignInData signInData;
    /**
     * Cleared as soon as a fetch is queued, not when that fetch succeeds, so a failed fetch does
     * not make the next cached load fetch again.
     */
    private volatile boolean refreshRequired;

    public static synchronized SignInManager getInstance() {
        if (instance == null) {
            instance = new SignInManager();
        }
        return instance;
    }

    private SignInManager() {
    }

    public void addSignInListener(OnSignInListener listener) {
        // Duplicates are ignored, so one listener is called only once per event.
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeSignInListener(OnSignInListener listener) {
        listeners.remove(listener);
    }

    /**
     * The next loadSignInData(true) fetches the month again (the account changed, e.g. became VIP).
     */
    public void setRefreshRequired(boolean refreshRequired) {
        this.refreshRequired = refreshRequired;
    }

    /**
     * Fetches the month and hands it to the listeners. With useCache, a month already loaded is
     * handed on as it is, unless a refresh is required.
     */
    public void loadSignInData(boolean useCache) {
        // The cached path still posts to the main thread, so listeners hear of the month only
        // after this call returns.
        if (useCache && signInData != null && !refreshRequired) {
            notifyListeners(signInData);
            return;
        }
        // The flag is cleared before the fetch is queued, so a setRefreshRequired(true) made while
        // that fetch runs stays in force for the next load.
        refreshRequired = false;
        executor.execute(new Runnable() {
            @Override
            public void run() {
                SignInData data = null;
                try {
                    data = ApiResponseParser.parseSignIn(HttpUtils.get(UrlManager.getSignInUrl("month", null)));
                } catch (IOException | RuntimeException e) {
                    // Unreachable, or not the sign-in layout (e.g. no user yet): no month.
                    AppLog.info(TAG, "month failed: " + e.getMessage());
                }
                // Only a parsed month replaces the kept one; a failure leaves the earlier month in
                // place.
                if (data != null) {
                    signInData = data;
                }
                // Listeners are notified even when data is null, so they can leave a loading state
                // after a failure.
                notifyListeners(data);
            }
        });
    }

    /** Signs today; the reward is today's gift. */
    public void doSignIn() {
        request("sign", null, MSG_SIGN_IN);
    }

    /** Books tomorrow's pack; the reply tells which of the four packs it is. */
    public void doSignReservation() {
        request("reservation", null, MSG_RESERVATION);
    }

    /**
     * Signs a missed day again. type 2 = VIP (free), 1 = paid by charge.
     */
    public void retroactiveSign(String dateKey, int type) {
        // For a key K and type 2 the query is date=K&type=2. The reply goes through the same path
        // as doSignIn and is broadcast as MSG_SIGN_IN with obj "retroactive".
        request("retroactive", "date=" + dateKey + "&type=" + type, MSG_SIGN_IN);
    }

    /**
     * Opens the recharge screen for a paid retroactive sign of one day.
     */
    public void chargeRetroactive(int money, String dateKey) {
        // Uses the application context, for callers that have no screen at hand.
        openRetroactiveCharge(GlobalApp.getInstance(), money, dateKey);
    }

    /**
     * Opens the recharge screen from the given screen, with the amount (yuan) and the day.
     */
    public void openRetroactiveCharge(Context context, int money, String dateKey) {
        Bundle bundle = new Bundle();
        bundle.putString("enterType", "1");
        bundle.putString("fee", String.valueOf(money));
        bundle.putString("signDate", dateKey);
        // Always the paid code, because this path is only for a charged retroactive sign.
        bundle.putString("signType", EnumSignInStatus.SING_CHARGE_REPLENISHMENT.getStatus());
        BridgeManager.getInstance().with(context).open(RechargeBridge.RECHARGE, bundle);
    }

    /**
     * Performs one sign-in action: a GET on the worker, then on the main thread either a toast or
     * the new month. A network error or a body that fails to parse leaves reply null, which ends
     * in the generic toast.
     */
    private void request(final String action, final String query, final int what) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                BaseSignInData reply = null;
                try {
                    reply = GsonUtils.fromJson(HttpUtils.get(UrlManager.getSignInUrl(action, query)), BaseSignInData.class);
                } catch (IOException | RuntimeException e) {
                    AppLog.info(TAG, action + " failed: " + e.getMessage());
                }
                // Copied into a final local so the main-thread runnable can read it.
                final BaseSignInData result = reply;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A reply counts only when error_code is the string "0" and data is
                        // present. Otherwise the server's own message is shown when it has one.
                        if (result == null || !"0".equals(result.getError_code()) || result.getData() == null) {
                            ToastUtils.showToast(result == null || TextUtils.isEmpty(result.getError_msg())
                                    ? "网络错误、稍后重试" : result.getError_msg());
                            return;
                        }
                        // Stored before the listeners and the broadcast, so a receiver that calls
                        // getSignInData sees the new month.
                        signInData = result.getData();
                        for (OnSignInListener listener : listeners) {
                            listener.onSignInData(signInData);
                        }
                        Message msg = Message.obtain();
                        msg.what = what;
                        // arg1 carries the reservation index for every action. obj tells "sign"
                        // from "retroactive", which share MSG_SIGN_IN.
                        msg.arg1 = signInData.getReservationIndex();
                        msg.obj = action;
                        MessageCenter.sendMessage(msg);
                    }
                });
            }
        });
    }

    /**
     * Posts instead of calling directly, so listeners always run on the main thread even when this
     * is called from the worker.
     */
    private void notifyListeners(final SignInData data) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (OnSignInListener listener : listeners) {
                    listener.onSignInData(data);
                }
            }
        });
    }

    public SignInData getSignInData() {
        return signInData;
    }

    /** Today's status, "" before the month is loaded. */
    public String getSignInStatus() {
        return signInData == null ? "" : signInData.getSignStatus();
    }

    /** Tomorrow's status: reserved or not, "" before the month is loaded. */
    public String getReservationStatus() {
        return signInData == null ? "" : signInData.getReservationStatus();
    }

    public String getCurrentDateKey() {
        return signInData == null ? "" : signInData.getCurrentDateKey();
    }

    public CalendarInfo getTodayCalendarInfo() {
        return findDay(getCurrentDateKey());
    }

    /**
     * Keys are yyyy-MM-dd, the form parsed here. The month's last day gives the first day of the
     * next month, which is found only if the kept calendar lists it.
     */
    public CalendarInfo getTomorrowCalendarInfo() {
        String today = getCurrentDateKey();
        if (TextUtils.isEmpty(today)) {
            return null;
        }
        // Created on each call because SimpleDateFormat is not thread-safe. Locale.US keeps the
        // digits ASCII, so the result matches the server's keys.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        try {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(format.parse(today));
            calendar.add(Calendar.DAY_OF_MONTH, 1);
            return findDay(format.format(calendar.getTime()));
        } catch (ParseException e) {
            // An unparseable key gives no day rather than an exception.
            return null;
        }
    }

    /**
     * Days after today show no status, unless a pack is booked on them.
     */
    public boolean shouldHideStatus(String dateKey) {
        CalendarInfo info = findDay(dateKey);
        // Plain string comparison is enough because yyyy-MM-dd keys sort in date order. Before the
        // month is loaded the current key is "", so every non-empty key counts as later and is
        // hidden.
        return dateKey.compareTo(getCurrentDateKey()) > 0
                && (info == null || !EnumSignInStatus.SING_RESERVATION_NO.getStatus().equals(info.getSignStatus()));
    }

    /**
     * Reads the volatile field once, so the search uses a single month even if another one
     * replaces it during the loop. The first day with a matching key wins.
     */
    private CalendarInfo findDay(String dateKey) {
        SignInData data = signInData;
        if (data == null || data.getCalendar() == null || TextUtils.isEmpty(dateKey)) {
            return null;
        }
        for (CalendarInfo info : data.getCalendar()) {
            if (dateKey.equals(info.getDateKey())) {
                return info;
            }
        }
        return null;
    }

    /** One of the four reservation packs. */
    public GiftBagInfo getGiftBagInfo(int index) {
        SignInData data = signInData;
        // An index outside the list, or a missing list, gives null instead of an exception.
        if (data == null || data.getGiftBags() == null || index < 0 || index >= data.getGiftBags().size()) {
            return null;
        }
        return data.getGiftBags().get(index);
    }

    /** The items of one of the four reservation packs. */
    public List<GiftBagInfo> getGiftBagList(int index) {
        GiftBagInfo info = getGiftBagInfo(index);
        return info == null ? null : info.getItems();
    }

    /** The price of a paid retroactive sign, as shown. */
    public String getChargePrice() {
        return signInData == null ? "" : signInData.getChargePrice();
    }

    /** The price of a paid retroactive sign in cents. */
    public String getChargeAmount() {
        return signInData == null ? "" : signInData.getChargeAmount();
    }
}

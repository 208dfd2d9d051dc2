/*
 * Drives the new-user gift flow over the network: checkRegistGift asks the server for a waiting
 * registration gift and shows GiftReceiveDialog when one with an id comes back, and open claims a
 * gift by id and shows what the claim returned in NoviceReceiveSuccessDialog. watchRegistGift runs
 * checkRegistGift on every login that ReaderSyncManager reports. Each method only enqueues a
 * request and returns at once; the dialogs appear later from the callbacks, which hold on to the
 * Activity passed in.
 */
package com.ixneren.reader.ui.util;

import android.app.Activity;
import android.text.TextUtils;

import com.ixneren.reader.ui.dialog.GiftReceiveDialog;
import com.ixneren.reader.ui.dialog.NoviceReceiveSuccessDialog;
import com.ixneren.readerapi.account.ReaderSyncManager;
import com.ixneren.readerapi.beans.reqBody.AwardGiftReqBody;
import com.ixneren.readerapi.beans.respBody.AwardGiftRespBody;
import com.ixneren.readerapi.beans.respBody.RegistGiftRespBody;
import com.ixneren.readerapi.network.ErrorInfo;
import com.ixneren.readerapi.network.NetworkManager;
import com.ixneren.readerapi.network.NetworkRequest;
import com.ixneren.readerapi.network.NetworkResponse;
import com.ixneren.readerapi.network.RequestInfo;
import com.ixneren.readerapi.network.ResponseCallback;
import com.ixneren.readerapi.network.url.WebParamaters;
import com.iwanvi.common.utils.ToastUtils;

/**
 * The new user's gifts: the registration gift waiting on the server shows GiftReceiveDialog;
 * opening it claims the pack (GET_AWARD_GIFT) and shows what it brought.
 */
public class GiftDetailLauncher {

    /**
     * Claims the gift and shows NoviceReceiveSuccessDialog with it.
     */
    public static void open(String giftId, final Activity activity) {
        AwardGiftReqBody body = new AwardGiftReqBody();
        body.giftId = giftId;
        // The response is parsed into AwardGiftRespBody, which is what lets onSuccess cast getData
        // to that type.
        NetworkRequest request = new NetworkRequest(body, new RequestInfo(WebParamaters.GET_AWARD_GIFT), AwardGiftRespBody.class);
        NetworkManager.getInstance().enqueueRequest(request, new ResponseCallback() {
            @Override
            public void onSuccess(NetworkResponse response) {
                AwardGiftRespBody award = (AwardGiftRespBody) response.getData();
                // A successful reply without data shows nothing.
                if (award != null) {
                    NoviceReceiveSuccessDialog.newInstance(award).show(activity);
                }
            }

            @Override
            public void onError(ErrorInfo error, Object data) {
                // The server's error message is shown as a toast; the claim is not retried.
                ToastUtils.showToast(error.msg);
            }
        });
    }

    /**
     * Each time the account is synced, asks whether a registration gift waits for the user.
     */
    public static void watchRegistGift(final Activity activity) {
        // A new listener is added on every call and none is removed here, so calling this twice
        // runs the check twice per login, and each listener keeps its activity referenced.
        ReaderSyncManager.getInstance().addAccountListener(new ReaderSyncManager.AccountListener() {
            @Override
            public void onLogin() {
                checkRegistGift(activity);
            }

            @Override
            public void onLogout() {
            }
        });
    }

    /**
     * Shows GiftReceiveDialog when the server holds a registration gift for the user.
     */
    public static void checkRegistGift(final Activity activity) {
        // The request carries no body, only the endpoint.
        NetworkRequest request = new NetworkRequest(null, new RequestInfo(WebParamaters.GET_REGIST_GIFT), RegistGiftRespBody.class);
        NetworkManager.getInstance().enqueueRequest(request, new ResponseCallback() {
            @Override
            public void onSuccess(NetworkResponse response) {
                RegistGiftRespBody gift = (RegistGiftRespBody) response.getData();
                // A reply with a null or empty giftId counts as no gift and shows nothing.
                if (gift != null && !TextUtils.isEmpty(gift.giftId)) {
                    GiftReceiveDialog.newInstance(gift).show(activity);
                }
            }

            // Errors are dropped silently: a failed check simply shows no dialog.
            @Override
            public void onError(ErrorInfo error, Object data) {
            }
        });
    }
}

/*
 * Drives WeChat app payments through one shared instance. startPay parses a JSON order, while
 * startWxPay takes a ready PayReq. Both store the listener, create the WeChat API for the order's
 * app id, check that the app is installed and the request's arguments are valid, then send the
 * request and call onPayStart. The response returns through handleIntent, which forwards the
 * intent only while a listener and an API exist, and through handlePayResponse, which maps the
 * error code to a ThirdPayCode for that listener. appId, wxApi and the listener are shared by all
 * calls, so a new payment replaces the previous listener.
 */
package com.ixneren.readerapi.thirdpay;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.ixneren.reader.ui.util.GlobalApp;
import com.iwanvi.common.utils.AppLog;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.OpenWebview;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONException;
import org.json.JSONObject;

public class ThirdPayManager {
    /**
     * Declared volatile so the double-checked locking in getInstance publishes a fully built
     * instance to other threads.
     */
    private static volatile ThirdPayManager instance;
    /**
     * Rebuilt by initWxApi only when appId is non-empty. With an empty app id, the previous
     * payment's API object, or null, is used.
     */
    private IWXAPI wxApi;
    private String appId;
    /**
     * Only the latest payment's listener is kept, so every result goes to whichever listener was
     * set last.
     */
    private IThirdPayResult payResultListener;

    private ThirdPayManager() {
    }

    public static ThirdPayManager getInstance() {
        if (instance == null) {
            synchronized (ThirdPayManager.class) {
                if (instance == null) {
                    instance = new ThirdPayManager();
                }
            }
        }
        return instance;
    }

    /**
     * Only payType "APP" is handled. Any other type does nothing and notifies no one, though the
     * listener is still stored whenever payData is non-empty.
     */
    public void startPay(String payData, String payType, IThirdPayResult payListener) {
        if (!TextUtils.isEmpty(payData)) {
            this.payResultListener = payListener;
            switch (payType) {
                case "APP":
                    parseAndPay(payData);
                    break;
            }
        }
    }

    public void startWxPay(PayReq req, IThirdPayResult payListener) {
        if (req != null) {
            this.payResultListener = payListener;
            sendWxPayReq(req);
        }
    }

    /**
     * Forces packageValue to "Sign=WXPay" and records req.appId before calling initWxApi, which
     * needs that id to create the API.
     */
    private void sendWxPayReq(PayReq req) {
        if (req != null) {
            appId = req.appId;
            req.packageValue = "Sign=WXPay";
            AppLog.debug("ThirdPayManager", "0000appid====" + req.appId + "\n" + "====partnerId====" + req.partnerId + "\n"
                    + "===prepayId===" + req.prepayId + "\n" + "+===nonceStr=====" + req.nonceStr + "\n"
                    + "+===timeStamp====" + req.timeStamp + "\n" + "+===sign===" + req.sign + "\n" + "+===extData===" + req.extData);
            initWxApi();
            //支付之前需要先判断是微信支付是否可用,如果不可用直接返回错误信息
            if (wxApi != null && !wxApi.isWXAppInstalled()) {
                AppLog.debug("ThirdPayManager", "wxapp noInstalled============1111");
                notifyResult(IThirdPayResult.ThirdPayCode.NOT_INSTALL);
            } else if (wxApi != null && req.checkArgs()) {
                AppLog.debug("ThirdPayManager", "wx sendReq==========================");
                wxApi.sendReq(req);
                if (payResultListener != null) {
                    payResultListener.onPayStart();
                }
            } else {
                // A failed checkArgs or a missing API object ends here with only a log line, so
                // the listener hears nothing.
                AppLog.debug("ThirdPayManager", "订单信息有误！");
            }
        }
    }

    /**
     * Maps the JSON fields appid, partnerid, prepayid, noncestr, timestamp, sign and exdata onto a
     * PayReq, then runs the same install check and send as sendWxPayReq. Missing fields become
     * empty strings through optString. Only malformed JSON reaches the PARAM_ERROR notification.
     */
    private void parseAndPay(String payData) {
        try {
            JSONObject jsonObject = new JSONObject(payData);
            if (jsonObject != null) {
                PayReq req = new PayReq();
                req.appId = appId = jsonObject.optString("appid");// 应用APPID
                req.partnerId = jsonObject.optString("partnerid");// 微信支付分配的商户号
                req.prepayId = jsonObject.optString("prepayid");// 预支付订单ID
                req.nonceStr = jsonObject.optString("noncestr");// 随机字符串
                req.timeStamp = jsonObject.optString("timestamp");// 时间戳
                req.sign = jsonObject.optString("sign");// 签名
                req.extData = jsonObject.optString("exdata");
                req.packageValue = "Sign=WXPay";// 扩展字段,固定值Sign=WXPay
                AppLog.debug("ThirdPayManager", "0000appid====" + req.appId + "\n" + "====partnerId====" + req.partnerId + "\n"
                        + "===prepayId===" + req.prepayId + "\n" + "+===nonceStr=====" + req.nonceStr + "\n"
                        + "+===timeStamp====" + req.timeStamp + "\n" + "+===sign===" + req.sign + "\n" + "+===extData===" + jsonObject.optString("exdata"));
                initWxApi();
                //支付之前需要先判断是微信支付是否可用,如果不可用直接返回错误信息
                if (wxApi != null && !wxApi.isWXAppInstalled()) {
                    AppLog.debug("ThirdPayManager", "wxapp noInstalled============1111");
                    notifyResult(IThirdPayResult.ThirdPayCode.NOT_INSTALL);
                } else if (wxApi != null && req.checkArgs()) {
                    AppLog.debug("ThirdPayManager", "wx sendReq==========================");
                    wxApi.sendReq(req);
                    if (payResultListener != null) {
                        payResultListener.onPayStart();
                    }
                } else {
                    AppLog.debug("ThirdPayManager", "订单信息有误！");
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            notifyResult(IThirdPayResult.ThirdPayCode.PARAM_ERROR);
        }
    }

    /**
     * Passes the intent to the WeChat API, which calls back into handler. Without a pending
     * listener or an API object the intent is dropped, and handler gets no call.
     */
    public void handleIntent(Intent intent, IWXAPIEventHandler handler) {
        if (payResultListener != null && wxApi != null) {
            AppLog.debug("ThirdPayManager", "handleIntent: wx handleIntent>>>>>>>>>>>>>>>>>");
            wxApi.handleIntent(intent, handler);
        } else {
            AppLog.debug("ThirdPayManager", "handleIntent:wx handleIntent>>>>null>>>>>>>>>>>>>> ");
        }
    }

    /**
     * Creates a fresh API object and registers the app id on every call with a non-empty appId.
     * With an empty appId, wxApi is left unchanged.
     */
    public void initWxApi() {
        if (!TextUtils.isEmpty(appId)) {
            AppLog.debug("ThirdPayManager", "Wx createWxApi and registApp  appid======" + appId);
            wxApi = WXAPIFactory.createWXAPI(GlobalApp.getInstance().getApplicationContext(), appId, true);
            wxApi.registerApp(appId);
        }
    }

    /**
     * Only pay responses are handled. ERR_OK, ERR_COMM, ERR_SENT_FAILED and ERR_USER_CANCEL map to
     * OK, ERR_COMM, FAIL and CANCEL; any other code notifies nothing. The activity is finished for
     * every pay response, so it must not be null.
     */
    public void handlePayResponse(BaseResp baseResp, Activity activity) {
        if (baseResp != null && baseResp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            AppLog.debug("ThirdPayManager", "doPayRespond==========baseResp.code=========" + baseResp.errCode);
            switch (baseResp.errCode) {
                case BaseResp.ErrCode.ERR_OK:
                    notifyResult(IThirdPayResult.ThirdPayCode.OK);
                    break;
                case BaseResp.ErrCode.ERR_COMM:
                    notifyResult(IThirdPayResult.ThirdPayCode.ERR_COMM);
                    break;
                case BaseResp.ErrCode.ERR_SENT_FAILED:
                    notifyResult(IThirdPayResult.ThirdPayCode.FAIL);
                    break;
                case BaseResp.ErrCode.ERR_USER_CANCEL:
                    notifyResult(IThirdPayResult.ThirdPayCode.CANCEL);
                    break;
            }
            activity.finish();
        }
    }

    /**
     * Skips silently when no listener is set, so callers need no null check.
     */
    private void notifyResult(IThirdPayResult.ThirdPayCode payCode) {
        if (payResultListener != null) {
            payResultListener.onPayResult(payCode);
        }
    }

    /**
     * Uses its own API object, separate from wxApi, and leaves the payment listener and appId
     * untouched. The request is sent only if checkArgs accepts it.
     */
    public void openWxWebview(String url) {
        IWXAPI webviewApi = WXAPIFactory.createWXAPI(GlobalApp.getContext().getApplicationContext(),
                "YOUR_WECHAT_APP_ID", true);
        webviewApi.registerApp("YOUR_WECHAT_APP_ID");
        OpenWebview.Req wvReq = new OpenWebview.Req();
        wvReq.url = url;
        if (wvReq.checkArgs()) {
            webviewApi.sendReq(wvReq);
        }
    }

    /**
     * Implemented by the payment caller. onPayStart fires once a request has been sent to WeChat,
     * and onPayResult carries the outcome code.
     */
    public interface IThirdPayResult {

        void onPayStart();

        void onPayResult(ThirdPayCode code);

        enum ThirdPayCode {
            OK, NOT_INSTALL, PARAM_ERROR, CANCEL, DENIED, FAIL, ERR_COMM
        }
    }
}

/*
 * Shows the coin balance and a two-tab pager of recharge ways, and reports a paid recharge back to
 * the screen that opened it. loadData makes two pay-center requests one after the other: first the
 * online group, whose body also carries the balance, then the other group. Only when both succeed
 * are the two fragments built and put in the pager, and either failure shows the reload layout
 * instead. The loading view stays until onPayDataBound is called, so it outlasts the requests. The
 * pay callbacks call signRetroactiveDay and set RESULT_OK; of them only onPayResult closes the
 * screen.
 */
package com.ixneren.reader.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.TXTmfxs.singlebook.R;
import com.ixneren.reader.ui.adapter.FragmentTabAdapter;
import com.ixneren.reader.ui.pay.recharge.OtherPayFragment;
import com.ixneren.reader.ui.pay.recharge.RechargeFragment;
import com.ixneren.reader.ui.util.SignInManager;
import com.ixneren.readerapi.beans.reqBody.PayReqBody;
import com.ixneren.readerapi.beans.respBody.PayRespBody;
import com.ixneren.readerapi.network.ErrorInfo;
import com.ixneren.readerapi.network.NetworkManager;
import com.ixneren.readerapi.network.NetworkRequest;
import com.ixneren.readerapi.network.NetworkResponse;
import com.ixneren.readerapi.network.RequestInfo;
import com.ixneren.readerapi.network.ResponseCallback;
import com.ixneren.readerapi.network.url.WebParamaters;
import com.iwanvi.common.activity.SlidingBackActivity;
import com.iwanvi.common.view.CommLoadingNoResultLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 充值中心: the balance and two tabs, the online ways (RechargeFragment) and the phone-bill ways
 * (OtherPayFragment), each fed with its group of the server's pay center. Opened for a paid
 * make-up sign-in (SignInManager.openRetroactiveCharge: "fee", "signDate"), it pays that fee and
 * signs that day once paid.
 */
public class PayActivity extends SlidingBackActivity {
    /**
     * The pay-center groups asked for with PayReqBody.payType.
     */
    private static final String GROUP_ONLINE = "1";
    /**
     * Sent as payType; the same request path returns either group, and the online group's body
     * also gives the balance.
     */
    private static final String GROUP_OTHER = "2";

    private TextView balanceText;
    private ViewPager pager;
    private CommLoadingNoResultLayout noResultLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_pay_layout);
        setTitle("充值中心");
        balanceText = (TextView) findViewById(R.id.tv_balance);
        pager = (ViewPager) findViewById(R.id.vp_pay);
        noResultLayout = (CommLoadingNoResultLayout) findViewById(R.id.comm_no_result);
        noResultLayout.setOnCommNoResultListener(new CommLoadingNoResultLayout.OnNoResultListener() {
            @Override
            public void onReload() {
                loadData();
            }
        });
        loadData();
    }

    /**
     * Both groups are fetched before the tabs are made, since the fragments bind their body when
     * their views are created.
     */
    private void loadData() {
        // Clears a no-result view left by an earlier failed load, because onReload runs this
        // method again.
        noResultLayout.reset();
        showLoading();
        fetchPayCenter(GROUP_ONLINE, new ResponseCallback() {
            @Override
            public void onSuccess(NetworkResponse response) {
                final PayRespBody online = (PayRespBody) response.getData();
                // The balance comes from the online group alone, so it shows even if the second
                // request then fails.
                showBalance(online);
                // The second request starts only inside the first one's success, so bindFragments
                // always has both bodies.
                fetchPayCenter(GROUP_OTHER, new ResponseCallback() {
                    @Override
                    public void onSuccess(NetworkResponse response) {
                        // Loading is not dismissed here; onPayDataBound does that once the online
                        // page has bound its ways.
                        bindFragments(online, (PayRespBody) response.getData());
                    }

                    @Override
                    public void onError(ErrorInfo error, Object data) {
                        // Either failure leads to the same reload view, and a reload fetches both
                        // groups again.
                        showLoadError();
                    }
                });
            }

            @Override
            public void onError(ErrorInfo error, Object data) {
                showLoadError();
            }
        });
    }

    private void fetchPayCenter(String group, ResponseCallback callback) {
        PayReqBody body = new PayReqBody();
        body.payType = group;
        NetworkRequest request = new NetworkRequest(body, new RequestInfo(WebParamaters.GET_PAY_RECHARGE),
                PayRespBody.class);
        NetworkManager.getInstance().enqueueRequest(request, callback);
    }

    private void showLoadError() {
        dismissLoading();
        // The pager is hidden so a failed reload does not leave earlier tabs showing;
        // bindFragments makes it visible again.
        pager.setVisibility(View.GONE);
        noResultLayout.showNoResult();
    }

    private void showBalance(PayRespBody body) {
        if (body != null) {
            balanceText.setText("余额：" + body.money + "铜币");
        }
    }

    private void bindFragments(PayRespBody online, PayRespBody other) {
        RechargeFragment rechargeFragment = new RechargeFragment();
        rechargeFragment.setPayRespBody(online);
        OtherPayFragment otherPayFragment = new OtherPayFragment();
        otherPayFragment.setPayRespBody(other);
        List<Fragment> fragments = new ArrayList<>();
        fragments.add(rechargeFragment);
        fragments.add(otherPayFragment);
        pager.setVisibility(View.VISIBLE);
        // The titles follow the list order, online at 0 and phone bill at 1, the indexes that
        // switchPayType uses.
        pager.setAdapter(new FragmentTabAdapter(getSupportFragmentManager(), fragments,
                new String[]{"在线充值", "话费充值"}));
    }

    /**
     * The online page has bound its pay ways.
     */
    public void onPayDataBound() {
        dismissLoading();
    }

    /**
     * true: the online ways, false: the phone-bill ways.
     */
    public void switchPayType(boolean online) {
        pager.setCurrentItem(online ? 0 : 1);
    }

    /**
     * "支付完成" of the pay dialog: a paid recharge closes the screen with RESULT_OK; otherwise it
     * stays for another try.
     */
    public void onPayResult(boolean success) {
        // A failed payment does nothing, so the user can choose another way on the same screen.
        if (success) {
            signRetroactiveDay();
            setResult(RESULT_OK);
            finish();
        }
    }

    /**
     * A recharge was paid and the user pays again: the balance is fetched anew.
     */
    public void onPaySuccess() {
        // RESULT_OK is set here without finishing, so the opener still learns of the payment if
        // the user leaves later.
        signRetroactiveDay();
        setResult(RESULT_OK);
        // Only the online group is fetched again, since that is where the balance comes from; the
        // tabs are not rebuilt.
        fetchPayCenter(GROUP_ONLINE, new ResponseCallback() {
            @Override
            public void onSuccess(NetworkResponse response) {
                showBalance((PayRespBody) response.getData());
            }

            @Override
            public void onError(ErrorInfo error, Object data) {
            }
        });
    }

    /**
     * The amount that PayDialog pays: the make-up sign-in's "fee" whatever amount was picked,
     * otherwise the picked one.
     */
    public String getPayFee(String picked) {
        // For example, with fee "30" in the intent and "100" picked, "30" is paid; without a fee
        // extra, "100" is paid.
        return getIntent().hasExtra("fee") ? getIntent().getStringExtra("fee") : picked;
    }

    /**
     * A paid make-up sign-in signs its day, as buying VIP signs it free (SignInActivity, 4136).
     */
    private void signRetroactiveDay() {
        String signDate = getIntent().getStringExtra("signDate");
        // Only a screen opened with a "signDate" extra signs a day; a plain recharge skips this.
        if (signDate != null) {
            SignInManager.getInstance().retroactiveSign(signDate, 1);
        }
    }
}

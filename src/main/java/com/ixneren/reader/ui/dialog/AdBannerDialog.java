/*
 * Shows an ad banner image in a dialog with two buttons, and records in preferences that the ad
 * was shown today. The caller passes the ad and its bitmap through setData before the view is
 * built. initViews sizes the image view to the bitmap's height. show writes the exposure key and
 * resets the click flag, and onClick sets the click flag and hands the ad to AdManager when the
 * image or the right button is tapped. Every tap dismisses the dialog, and the bitmap is recycled
 * when the view or the fragment is torn down.
 */
package com.ixneren.reader.ui.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.TXTmfxs.singlebook.R;
import com.ixneren.generalize.AdManager;
import com.ixneren.generalize.beans.AdBean;
import com.ixneren.reader.ui.util.DialogController;
import com.iwanvi.common.report.AdReporter;
import com.iwanvi.common.utils.DateFormatUtil;
import com.iwanvi.common.utils.PrefsHelper;

import java.util.Date;

/**
 * 用于展示应用内广告提示窗口
 */

public class AdBannerDialog extends com.iwanvi.common.dialog.BaseDialogFragment implements View.OnClickListener {

    private ImageView bannerImageView;
    private Bitmap bannerBitmap;
    private AdBean adBean;

    public static AdBannerDialog newInstance() {
        return new AdBannerDialog();
    }

    /**
     * Call this before the dialog is shown: show reads adBean with no null check, and initViews
     * only displays a bitmap that is present and not recycled.
     */
    public void setData(AdBean adBean, Bitmap bitmap) {
        this.adBean = adBean;
        this.bannerBitmap = bitmap;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.rv3_ad_banner_dialog;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        bannerImageView = (ImageView) findView(R.id.alert_image_view);
        bannerImageView.setOnClickListener(this);
        findView(R.id.alert_right_btn).setOnClickListener(this);
        findView(R.id.alert_left_btn).setOnClickListener(this);
        if (bannerBitmap != null && !bannerBitmap.isRecycled()) {
            ViewGroup.LayoutParams params = bannerImageView.getLayoutParams();
            // The image view takes the bitmap's own pixel height, so a banner 300 pixels tall gets
            // a view 300 pixels tall.
            params.height = bannerBitmap.getHeight();
            bannerImageView.setImageBitmap(bannerBitmap);
        }
    }

    @Override
    public void show(Activity activity) {
        super.show(activity);
        // 标识已经曝过光了
        StringBuffer buffer = new StringBuffer()
                .append(adBean.getAdId())
                .append("#ad_key#")
                .append(DateFormatUtil.format(new Date(), "yyyy-MM-dd"));
        PrefsHelper.getInstance().putString("ad_key", buffer.toString());

        // Each show resets the click flag to "0", and onClick sets it to "1" only when the ad
        // itself is taken.
        PrefsHelper.getInstance().putString("ad_click_key", "0");

        AdReporter.with(activity)
                .report("2");
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Both teardown hooks recycle the bitmap; the isRecycled check lets the later hook pass
        // without recycling it a second time.
        if (bannerBitmap != null && !bannerBitmap.isRecycled()) {
            bannerBitmap.recycle();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (bannerBitmap != null && !bannerBitmap.isRecycled()) {
            bannerBitmap.recycle();
        }
        adBean = null;
    }

    @Override
    public void onClick(View v) {
        // The image and the right button share one branch; the left button and any other id fall
        // through to the dismiss alone.
        switch (v.getId()) {
            case R.id.alert_image_view:
            case R.id.alert_right_btn:
                PrefsHelper.getInstance().putString("ad_click_key", "1");
                AdManager.getInstance().handleClick(getActivity(), adBean);
                DialogController.getInstance().hideShelfAd();
                break;
        }
        dismiss();
    }
}

/*
 * Shows the exit prompt, built from an ExitAlertItem. Types "1", "3" and "4" inflate an extra
 * layout with a title, text and a fixed icon for each type. Any other non-empty type shows plain
 * text and an image loaded from the item's content URL. The left button finishes the host
 * activity. The right button runs handleRightAction, which calls the listener for type "3" and
 * otherwise opens the item's redirect URL. Each show and each button tap sends a report log tagged
 * with the item type, and the loaded bitmap is kept so it can be recycled on destroy.
 */
package com.ixneren.reader.ui.dialog;

import android.app.Activity;
import android.app.FragmentManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.TXTmfxs.singlebook.R;
import com.ixneren.reader.ui.ScreenLauncher;
import com.ixneren.reader.ui.util.GlobalApp;
import com.ixneren.readerapi.beans.ExitAlertItem;
import com.ixneren.readerapi.network.UrlManager;
import com.iwanvi.common.report.LogItem;
import com.iwanvi.common.report.ReportTracker;
import com.iwanvi.common.utils.AppLog;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

/**
 * 退出对话框
 */
 public class ExitAppDialog extends com.iwanvi.common.dialog.BaseDialogFragment implements View.OnClickListener, ImageLoadingListener {
    private ImageView imageView; // 退出弹出框的图片
    private Bitmap bitmap;
    private TextView contentView; // 退出弹出框的内容
    private Button leftButton;
    private Button rightButton;
    /**
     * Only handleRightAction calls this listener, and only for type "3".
     */
    private OnExitActionListener listener; // 右侧按钮回调的监听器
    private ExitAlertItem alertItem;

    /**
     * Stays null until showExtraContent inflates the stub, so it also marks whether that inflation
     * has happened.
     */
    private View extraLayout;

    public static ExitAppDialog newInstance(ExitAlertItem item) {
        ExitAppDialog dialog = new ExitAppDialog();
        dialog.setAlertItem(item);
        return dialog;
    }

    /**
     * 设置右侧按钮回调的监听器
     *
     * @param listener 该监听器
     */
    public void setListener(OnExitActionListener listener) {
        this.listener = listener;
    }

    private void setAlertItem(ExitAlertItem alertItem) {
        this.alertItem = alertItem;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dlg_exit_app_layout;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        contentView = (TextView) findView(R.id.dlg_exit_app_content_view);
        imageView = (ImageView) findView(R.id.dlg_exit_app_img_view);
        // A null item or an empty type leaves the content and image views as the layout sets them,
        // and only the buttons are wired.
        if (alertItem != null && !TextUtils.isEmpty(alertItem.getType())) {
            String type = alertItem.getType();
            if (type.equals("1") || type.equals("4") || type.equals("3")) {
                showExtraContent(type);
            } else {
                contentView.setVisibility(View.VISIBLE);
                imageView.setVisibility(View.VISIBLE);
                if (!TextUtils.isEmpty(alertItem.getContentUrl())) {
                    // The dialog is its own ImageLoadingListener, so the image arrives later in
                    // onLoadingComplete rather than here.
                    ImageLoader.getInstance().loadImage(alertItem.getContentUrl(), this);
                }
                if (!TextUtils.isEmpty(alertItem.getContent())) {
                    contentView.setText(alertItem.getContent());
                }
            }


        }
        leftButton = (Button) findView(R.id.dlg_exit_app_left_btn);
        leftButton.setOnClickListener(this);
        rightButton = (Button) findView(R.id.dlg_exit_app_right_btn);
        rightButton.setOnClickListener(this);

        // Without an ok text the right button keeps the label from the layout.
        if (alertItem != null && !TextUtils.isEmpty(alertItem.getOkTxt())) {
            rightButton.setText(alertItem.getOkTxt());
        }
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        switch (viewId) {
            case R.id.dlg_exit_app_left_btn:
                // The dialog is dismissed before the host activity is finished.
                dismiss();
                reportLog("2008", "4-3");
                getActivity().finish();
                break;
            case R.id.dlg_exit_app_right_btn:
                dismiss();
                // The report is sent before the action, while alertItem is still set.
                reportLog("2008", "4-2");
                handleRightAction();
                break;
        }
    }

    @Override
    public void onLoadingCancelled(String imageUri, View view) {

    }

    @Override
    public void onLoadingComplete(String imageUrl, View view, Bitmap bitmap) {
        if (bitmap != null && imageView != null && !bitmap.isRecycled()) {
            AppLog.d(this, "imageUrl: " + imageUrl);
            // The image is sized to fixed fractions of the screen: on a 1080 by 1920 screen, width
            // is (int)(1080 * 0.916) = 989 and height is (int)(1920 * 0.132) = 253.
            int width = (int) (GlobalApp.getInstance().getScreenWidth() * 0.916);
            int height = (int) (GlobalApp.getInstance().getScreenHeight() * 0.132);

            imageView.setImageBitmap(bitmap);
            LinearLayout.LayoutParams llParams = (LinearLayout.LayoutParams) imageView.getLayoutParams();
            // If the view has no params, fresh LinearLayout params are made; their size is then
            // overwritten just below.
            if (llParams == null) {
                llParams = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
            }
            llParams.width = width;
            llParams.height = height;
            imageView.setLayoutParams(llParams);

            // A bitmap from an earlier load is recycled before the new one replaces it, so
            // onDestroy only has the latest one left to free.
            if (this.bitmap != null && !this.bitmap.isRecycled()) {
                this.bitmap.recycle();
                this.bitmap = null;
            }
            this.bitmap = bitmap;
        }
    }

    @Override
    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

    }

    @Override
    public void onLoadingStarted(String imageUri, View view) {

    }

    @Override
    public void show(Activity activity) {
        // Both show overloads report the same pop-up event, so it is logged whichever way the
        // dialog is shown.
        super.show(activity);
        reportLog("2008", "4-1"); // 弹出退出框
    }

    @Override
    public void show(FragmentManager fragmentManager) {
        super.show(fragmentManager);
        reportLog("2008", "4-1"); // 弹出退出框
    }

    private void reportLog(String moduleId, String pageCode) {
        // Nothing is reported without an alert item, and a null type is sent as an empty message.
        if (alertItem != null) {
            LogItem logItem = new LogItem(moduleId, pageCode);
            logItem.setMsg(alertItem.getType() == null ? "" : alertItem.getType()); // 传alert下来的type
            ReportTracker.reportLog(logItem);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        this.alertItem = null;
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
            bitmap = null;
        }
    }

    public interface OnExitActionListener {
        void onConfirm();
    }

    private void showExtraContent(String type) {
        // The extraLayout check makes a repeated call do nothing, since a ViewStub can be inflated
        // only once.
        if (!TextUtils.isEmpty(type) && extraLayout == null) {
            ViewStub stub = (ViewStub) findView(R.id.stub_exit_content);
            stub.inflate();
            extraLayout = findView(R.id.llyt_exit_dialog);
            extraLayout.setVisibility(View.VISIBLE);
            TextView title = (TextView) findView(R.id.tv_exit_title);
            TextView content = (TextView) findView(R.id.tv_exit_content);
            ImageView logo = (ImageView) findView(R.id.iv_exit_content);
            if (alertItem != null) {
                if (!TextUtils.isEmpty(alertItem.getTitle())) {
                    title.setText(alertItem.getTitle());
                }
                if (!TextUtils.isEmpty(alertItem.getContent())) {
                    content.setText(alertItem.getContent());
                }
                // The type picks the icon; a title or content that is empty leaves the text from
                // the layout.
                if (type.equals("1")) {
                    logo.setImageResource(R.drawable.exit_dailg_sign);
                } else if (type.equals("4")) {
                    logo.setImageResource(R.drawable.exit_dialog_bind_phone);
                } else if (type.equals("3")) {
                    logo.setImageResource(R.drawable.exit_dialog_receive_novice_package);
                }
            }
        }
    }

    private void handleRightAction() {
        // A null item or an empty type does nothing here beyond the dismiss already done in
        // onClick.
        if (alertItem != null && !TextUtils.isEmpty(alertItem.getType())) {
            if (alertItem.getType().equals("3")) {
                if (listener != null) {
                    listener.onConfirm();
                }
                dismiss();
            } else {
                // The redirect is expanded into a full web URL by UrlManager before it is opened;
                // an empty redirect opens nothing.
                if (!TextUtils.isEmpty(alertItem.getRurl())) {
                    ScreenLauncher.openUrl(getActivity(), UrlManager.getFullWebUrl(alertItem.getRurl()));
                }
            }
        }
    }
}

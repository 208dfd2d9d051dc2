/*
 * Lets the user pick one of two WeChat share targets and reports the choice through a callback.
 * The listener is passed to newInstance and kept in a field. onClick maps the tapped view to a
 * SHARE_MEDIA value and passes it to the listener, and onDestroy clears the field.
 */
package com.ixneren.reader.ui.dialog;

import android.os.Bundle;
import android.view.View;

import com.TXTmfxs.singlebook.R;
import com.iwanvi.common.dialog.BaseDialogFragment;
import com.umeng.socialize.bean.SHARE_MEDIA;

public class ShareDialog extends BaseDialogFragment implements View.OnClickListener {

    /**
     * Held only in this field, not in the arguments, so an instance built by the default
     * constructor has no listener, and its clicks only dismiss.
     */
    private ShareListener listener;

    public static ShareDialog newInstance(ShareListener listener) {
        ShareDialog dialog = new ShareDialog();
        dialog.setListener(listener);
        return dialog;
    }

    private void setListener(ShareListener listener) {
        this.listener = listener;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.rv411_big_share_layout;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        findView(R.id.txt_big_share_circle).setOnClickListener(this);
        findView(R.id.txt_big_share_wchat).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        SHARE_MEDIA type = null;
        switch (view.getId()) {
            case R.id.txt_big_share_wchat:
                type = SHARE_MEDIA.WEIXIN;
                break;
            case R.id.txt_big_share_circle:
                type = SHARE_MEDIA.WEIXIN_CIRCLE;
                break;
            default:
                break;
        }
        // An unknown id leaves type null, so nothing is reported, but the dismiss below still
        // runs.
        if (type != null && listener != null) {
            listener.onShare(type);
        }
        dismiss();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        listener = null;
    }

    public interface ShareListener {
        void onShare(SHARE_MEDIA type);
    }
}

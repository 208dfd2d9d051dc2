/*
 * Offers three ways to add a book: going to the book store through a callback the caller supplies,
 * importing a local file, or transferring a book over Wi-Fi. The last two each start their own
 * screen from the host activity. The dialog dismisses itself before acting on any tap and sends a
 * report log for each of the three choices.
 */
package com.ixneren.reader.ui.dialog;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.TXTmfxs.singlebook.R;
import com.ixneren.reader.ui.ImportLocalBookActivity;
import com.ixneren.reader.ui.WifiTranslateBookActivity;

public class AddNewBookDialog extends com.iwanvi.common.dialog.BaseDialogFragment implements View.OnClickListener {

    private OnStoreClickListener storeListener;

    /**
     * The listener may be null; the store option then only dismisses the dialog and sends the
     * report.
     */
    public static AddNewBookDialog newInstance(OnStoreClickListener listener) {
        AddNewBookDialog dialog = new AddNewBookDialog();
        dialog.setStoreListener(listener);
        return dialog;
    }

    private void setStoreListener(OnStoreClickListener listener) {
        this.storeListener = listener;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.rv3_shelf_add_new_book_layout;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        findView(R.id.rv3_txt_goto_book_store).setOnClickListener(this);
        findView(R.id.rv3_txt_import_local_book).setOnClickListener(this);
        findView(R.id.rv3_txt_wifi).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Dismissing first means the dialog is already closing before the chosen screen or
        // callback runs.
        dismiss();
        switch (v.getId()) {
            case R.id.rv3_txt_goto_book_store:
                if (storeListener != null) {
                    storeListener.onStoreClick();
                }
                sendReportLog("", "");
                break;
            case R.id.rv3_txt_import_local_book:
                getActivity().startActivity(ImportLocalBookActivity.newIntent(getActivity().getApplicationContext()));
                sendReportLog("", "");
                break;
            case R.id.rv3_txt_wifi:
                getActivity().startActivity(new Intent(getActivity(), WifiTranslateBookActivity.class));
                sendReportLog("", "");
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dropping the listener on destroy stops the fragment from holding on to the caller once
        // it is gone.
        this.storeListener = null;
    }

    /**
     * 跳转书城的回调
     */
    public interface OnStoreClickListener {
        void onStoreClick();
    }

}

/*
 * Asks the user to confirm deleting a book, with a toggle for also clearing its cache, and reports
 * the choice through a listener the caller supplies. The toggle is a plain view whose selected
 * state serves as the checked state. Confirming dismisses the dialog and then passes that state to
 * the listener, while cancel only dismisses.
 */
package com.ixneren.reader.ui.dialog;

import android.os.Bundle;
import android.view.View;

import com.TXTmfxs.singlebook.R;

public class DeleteBookDialog extends com.iwanvi.common.dialog.BaseDialogFragment implements View.OnClickListener {

    private DeleteConfirmListener listener;
    private View deleteCacheCheckBox;

    public static DeleteBookDialog newInstance(DeleteConfirmListener listener) {
        DeleteBookDialog dialog = new DeleteBookDialog();
        dialog.setListener(listener);
        return dialog;
    }

    private void setListener(DeleteConfirmListener listener) {
        this.listener = listener;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.rv3_shelf_delete_book_dialog_layout;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        // The toggle starts unselected, so the cache is kept unless the user taps it.
        deleteCacheCheckBox = findView(R.id.rv3_cb_delete_cache);
        deleteCacheCheckBox.setOnClickListener(this);
        findView(R.id.rv3_ok).setOnClickListener(this);
        findView(R.id.rv3_cancel).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rv3_ok:
                dismiss();
                if (listener != null) {
                    // The listener receives the toggle's selected state as it is at the moment of
                    // the tap.
                    listener.onDeleteConfirmed(deleteCacheCheckBox.isSelected());
                }
                break;
            case R.id.rv3_cancel:
                dismiss();
                break;
            case R.id.rv3_cb_delete_cache:
                if (deleteCacheCheckBox == null)
                    return;
                // Each tap flips the selected state, so two taps bring it back to unselected.
                deleteCacheCheckBox.setSelected(!deleteCacheCheckBox.isSelected());
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dropping the listener means a destroyed dialog no longer holds on to the caller.
        this.listener = null;
    }

    /**
     * 用于在点击对话框确定按钮之后去删除操作回调
     */
    public interface DeleteConfirmListener {
        /**
         * 删除选项回调用
         *
         * @param deleteCache 是否勾选了清除缓存
         */
        void onDeleteConfirmed(boolean deleteCache);
    }

}

/*
 * Confirms deleting one shelf book. When the cache option is ticked, the deletion widens to every
 * TXT book on the shelf whose content does not exist locally. On confirm it reports, dismisses,
 * builds the list in collectSelectedBooks and passes it to AutoBuyManager.removeBooks. The book
 * given at creation is in that list once.
 */
package com.ixneren.reader.ui.dialog;

import android.os.Bundle;
import android.view.View;

import com.TXTmfxs.singlebook.R;
import com.ixneren.reader.ui.util.AutoBuyManager;
import com.ixneren.readerapi.beans.IBookbase;
import com.ixneren.readerapi.beans.ShelfItemBook;
import com.ixneren.readerapi.content.BookContentHelper;
import com.iwanvi.common.report.ReportTracker;

import java.util.ArrayList;
import java.util.List;

/**
 * 删除书籍确认框, 勾选时一并收集符合条件的TXT书籍
 */
public class DeleteNativeUnusedBookDialog extends com.iwanvi.common.dialog.BaseDialogFragment implements View.OnClickListener {

    private View deleteCacheCheckBox;
    private ShelfItemBook book;

    /**
     * Created in the constructor so collectSelectedBooks can add to it without a null check; it is
     * cleared again on destroy.
     */
    private List<ShelfItemBook> selectedBooks = null;

    public static DeleteNativeUnusedBookDialog newInstance(ShelfItemBook book) {
        DeleteNativeUnusedBookDialog dialog = new DeleteNativeUnusedBookDialog();
        dialog.setBook(book);
        return dialog;
    }

    public DeleteNativeUnusedBookDialog() {
        selectedBooks = new ArrayList<>();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.rv3_shelf_delete_native_unused_book_dialog_layout;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        deleteCacheCheckBox = findView(R.id.rv3_cb_delete_cache);
        deleteCacheCheckBox.setOnClickListener(this);
        findView(R.id.rv3_ok).setOnClickListener(this);
        findView(R.id.rv3_cancel).setOnClickListener(this);
    }

    private void setBook(ShelfItemBook book) {
        this.book = book;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rv3_ok:
                ReportTracker.report("2008", "1-7", null);
                dismiss();
                // The list must be filled before removeBooks reads it; with the option off it
                // holds only the passed book.
                collectSelectedBooks();
                AutoBuyManager.getInstance().removeBooks(selectedBooks, true);
                break;
            case R.id.rv3_cancel:
                dismiss();
                break;
            case R.id.rv3_cb_delete_cache:
                deleteCacheCheckBox.setSelected(!deleteCacheCheckBox.isSelected());
                break;
            default:
                break;
        }
    }

    /**
     * 除开参数传入的book外  还要考虑多选删除的可能
     */
    private void collectSelectedBooks() {
        // Example: with the option on and a shelf of three TXT books, two of them without local
        // content, the list gets those two, and then the passed book unless it is already one of
        // them.
        if (deleteCacheCheckBox.isSelected()) { //如果选择了删除缓存
            List<ShelfItemBook> items = AutoBuyManager.getInstance().getShelfBooks();
            if (items != null) {
                for (ShelfItemBook book : items) {
                    if (book.getBookType() == IBookbase.BookType.Type_Txt && !BookContentHelper.exists(book.getBookId())) {
                        selectedBooks.add(book);
                    }
                }
            }
        }
        // contains compares with ShelfItemBook.equals, so a passed book that the scan already
        // found is not added a second time.
        if (!selectedBooks.contains(book)) {
            selectedBooks.add(book);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing the list and the book reference leaves nothing from this deletion held by the
        // fragment.
        selectedBooks.clear();
        book = null;
    }

}

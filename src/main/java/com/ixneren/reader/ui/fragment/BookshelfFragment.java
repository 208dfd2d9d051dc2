/*
 * Shows the user's shelf of books and groups in a pull-to-refresh grid with a header view, and
 * carries out the list edits that drag gestures ask for. The shelf is read from the AutoBuyManager
 * singleton into shelfItems, which is handed to the adapter together with the current edit flag
 * after every change. The drag, merge, swap and group-removal calls from the host change that list
 * directly and save through the same manager. A ShelfHandler registered with MessageCenter handles
 * shelf, sign-in and sync messages on the main thread: it reloads the data, ends the pull refresh
 * or updates the header. Clicks and long presses go to the BookshelfItemListener supplied by the
 * host.
 */
package com.ixneren.reader.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.TXTmfxs.singlebook.R;
import com.ixneren.reader.ui.IndexActivity;
import com.ixneren.reader.ui.ShelfBookUtils;
import com.ixneren.reader.ui.util.AutoBuyManager;
import com.ixneren.reader.ui.util.BookSyncManager;
import com.ixneren.reader.ui.util.BookUpdateHelper;
import com.ixneren.reader.ui.util.SignInManager;
import com.ixneren.reader.ui.view.drag.BookshelfAdapter;
import com.ixneren.reader.ui.view.drag.BookshelfDragListener;
import com.ixneren.reader.ui.view.drag.BookshelfGridView;
import com.ixneren.reader.ui.view.drag.BookshelfItemDragModel;
import com.ixneren.reader.ui.view.drag.BookshelfItemView;
import com.ixneren.reader.ui.view.drag.ShelfGroupUtils;
import com.ixneren.reader.ui.widget.IndexHeaderView;
import com.ixneren.readerapi.account.ReaderSyncManager;
import com.ixneren.readerapi.beans.BookSummary;
import com.ixneren.readerapi.beans.IBookbase;
import com.ixneren.readerapi.beans.ShelfGroup;
import com.ixneren.readerapi.beans.ShelfItemBook;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBookShelfGridView;
import com.iwanvi.common.activity.LoadingActivity;
import com.iwanvi.common.report.ReportTracker;
import com.iwanvi.common.utils.AppLog;
import com.iwanvi.common.utils.MessageCenter;
import com.iwanvi.common.utils.ToastUtils;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;

public class BookshelfFragment extends Fragment {
    private PullToRefreshBookShelfGridView pullGridView;
    private BookshelfGridView gridView;
    private BookshelfAdapter adapter;
    /**
     * The AutoBuyManager singleton that owns the shelf contents; loading, group moves and saving
     * the order all go through it.
     */
    private AutoBuyManager shelfDataManager;
    private IndexActivity indexActivity;
    private BookshelfItemListener itemListener;
    private BookshelfDragListener dragListener;
    /**
     * Working copy of the shelf entries, books and groups, in display order; the adapter receives
     * this same list, and the bulk selection methods and swapItems lock on it.
     */
    private final List<BookSummary> shelfItems = new ArrayList<>();

    private ShelfHandler handler;
    private IndexHeaderView headerView;
    /**
     * Passed with every setData call so rebuilt items keep the current edit state.
     */
    private boolean editMode;
    /**
     * True until the first loadShelfData call that has an activity, which starts the sync and the
     * update service once.
     */
    private boolean firstLoad;
    private View rootView;

    /**
     * The drag listener reaches the grid only inside initView, which runs from onCreate, so it
     * must be set before then; the item listener is read at click time and can be set later.
     */
    public void setItemListeners(BookshelfItemListener listener, BookshelfDragListener dragListener) {
        this.itemListener = listener;
        this.dragListener = dragListener;
    }

    private View findView(int id) {
        return rootView.findViewById(id);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The root view is inflated once per fragment instance, so onCreateView returns this same
        // view whenever the fragment's view is recreated.
        rootView = getActivity().getLayoutInflater().inflate(R.layout.frag_bookshelf_layout, null);
        editMode = false;
        firstLoad = true;
        shelfDataManager = AutoBuyManager.getInstance();
        handler = new ShelfHandler(this);
        // Registered before the shelf load and the sync start below, so messages they send can
        // reach this fragment.
        MessageCenter.addHandler(handler);
        initView();
        shelfDataManager.loadShelfItems();
        ReaderSyncManager.getInstance().sync();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops pending messages and unregisters from MessageCenter so that no message reaches the
        // fragment after destroy.
        handler.removeCallbacksAndMessages(null);
        MessageCenter.removeHandler(handler);
        itemListener = null;
        // Methods that check gridView or adapter for null do nothing once these are cleared.
        gridView = null;
        if (adapter != null) {
            adapter.release();
            adapter = null;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The reused root view may still sit in its previous container; clearing that parent lets
        // the view be attached again without the platform's already-has-a-parent error.
        ViewGroup parentViewGroup = (ViewGroup) rootView.getParent();
        if (parentViewGroup != null) {
            parentViewGroup.removeAllViews();
        }
        // Reloads from the data manager each time the view is created, not only on the first
        // creation.
        loadShelfData();
        return rootView;
    }

    private void initView() {
        pullGridView = (PullToRefreshBookShelfGridView) findView(R.id.bookshelf_pull_gridview);
        pullGridView.setShowIndicator(false);
        pullGridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<GridView>() {
            @Override
            public void onRefresh(PullToRefreshBase<GridView> refreshView) {
                ReportTracker.report("2008", "1-1", null);
                // A pull starts a shelf sync and refreshes the header; ShelfHandler stops the
                // spinner when a sync result message arrives.
                BookSyncManager.postSync(0);
                if (null != headerView)
                    headerView.refresh();
            }
        });
        gridView = (BookshelfGridView) pullGridView.getRefreshableView();
        gridView.setPadding(gridView.getPaddingLeft(), gridView.getPaddingTop(),
                gridView.getPaddingRight(), gridView.getPaddingBottom());
        gridView.setOnItemLongClickListener(itemLongClickListener);
        gridView.setOnItemClickListener(itemClickListener);
        gridView.setBookshelfItemDragListener(dragListener);

        headerView = new IndexHeaderView(getActivity());
        bindFirstPositionListener();
        headerView.setOnIndexHeaderListener(new IndexHeaderView.OnIndexHeaderListener() {
            @Override
            public void onDataChanged() {
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        });
        // The header takes the grid's first positions, which is why the long-click listener
        // ignores positions below getHeaderViewCount.
        gridView.addHeaderView(headerView);
        adapter = new BookshelfAdapter(getActivity());
        adapter.setEditMode(editMode);
        gridView.setAdapter(adapter);
        headerView.registerListeners();
        // indexActivity was set in onAttach, which runs before onCreate.
        if (null != headerView) headerView.bindRecentClick(indexActivity);
    }

    /**
     * 是否处于编辑状态
     */
    public void setEditMode(boolean isEdit) {
        // The flag is stored even before the adapter exists; the header is hidden while editing
        // and shown otherwise.
        editMode = isEdit;
        if (adapter != null) {
            if (headerView != null) {
                headerView.setVisibility(isEdit ? View.GONE : View.VISIBLE);
            }
            adapter.setEditMode(editMode);
        }
    }

    public void refreshAdapter() {
        if (adapter != null)
            adapter.notifyDataSetChanged();
    }

    /**
     * 书架列表是否全部为已选状态
     */
    public boolean isAllSelected() {
        // Only ShelfItemBook entries are checked and groups are skipped, so an empty shelf, or one
        // that holds only groups, counts as all selected.
        synchronized (shelfItems) {
            for (BookSummary item : shelfItems) {
                if (item instanceof ShelfItemBook && !ShelfBookUtils.isSelected((ShelfItemBook) item))
                    return false;
            }
        }
        return true;
    }

    /**
     * 全选书架图书
     */
    public void selectAll() {
        // Groups are left alone; only books that are not yet selected get marked.
        synchronized (shelfItems) {
            for (BookSummary item : shelfItems) {
                if (item instanceof ShelfItemBook && !ShelfBookUtils.isSelected((ShelfItemBook) item))
                    ShelfBookUtils.select((ShelfItemBook) item);
            }
            refreshAdapter();
        }
    }

    /**
     * 全不选书架图书
     */
    public void deselectAll() {
        synchronized (shelfItems) {
            for (BookSummary item : shelfItems) {
                if (item instanceof ShelfItemBook && ShelfBookUtils.isSelected((ShelfItemBook) item))
                    ShelfBookUtils.deselect((ShelfItemBook) item);
            }
        }
        refreshAdapter();
    }

    /**
     * Replaces the list with the manager's current items without the loading-dialog and first-load
     * steps of loadShelfData; does nothing before the adapter exists.
     */
    private void refreshShelfItems() {
        if (adapter != null) {
            shelfItems.clear();
            shelfItems.addAll(AutoBuyManager.getInstance().getShelfItems());
            adapter.setData(shelfItems, editMode);
        }
    }

    /**
     * Returns null once the view is gone.
     */
    public int[] getItemLocation() {
        return null != gridView ? gridView.getLocationInWindow() : null;
    }

    public int getGridHeight() {
        return null != gridView ? gridView.getMeasuredHeight() : 0;
    }

    public void scrollGridBy(int x, int y) {
        if (gridView != null)
            gridView.smoothScrollBy(x, y);
    }

    /**
     * Takes a book out of a group during a drag. The group and the data manager both drop it, and
     * the book is inserted at the grid's first visible position. moveToRetreat gets 0 when
     * getFirstVisiblePosition reads the same after the insert, and 1 otherwise.
     */
    public void removeItemFromGroup(ShelfGroup group, BookSummary item) {
        if (gridView == null || adapter == null) return;
        // item must be a ShelfItemBook, or these casts throw.
        group.removeBook((ShelfItemBook) item);
        AutoBuyManager.getInstance().moveBookOutOfGroup((ShelfItemBook) item, group);
        int firstPosition = gridView.getFirstVisiblePosition();
        shelfItems.add(firstPosition, item);
        gridView.moveToRetreat(firstPosition == gridView.getFirstVisiblePosition() ? 0 : 1);
        //如果该组数据为空，则移除该组
        if (group.isEmptyGroup()) {
            shelfItems.remove(group);
        }
        adapter.setData(shelfItems, editMode);
    }

    /**
     * Cancels the grid's pending drag callbacks and redraws; the order in shelfItems is written
     * through the data manager only when needSave is true.
     */
    public void endDrag(boolean needSave) {
        if (gridView != null) {
            gridView.removeCallbacksAndMessages();
            adapter.notifyDataSetChanged();
            if (needSave) {
                AutoBuyManager.getInstance().saveShelfOrder(shelfItems);
            }
        }
    }

    /**
     * Hands the drag hit-test to the grid; returns null once the view is destroyed.
     */
    public BookshelfItemDragModel moveItemTo(BookSummary item, int center_x, int center_y) {
        return null != gridView ? gridView.moveTo(item, center_x, center_y) : null;
    }

    public void clearPendingActions() {
        if (gridView != null) {
            gridView.removeCallbacksAndMessages();
        }
    }

    /**
     * Handles a dragged book dropped onto another entry; drags of groups, and calls made after the
     * view is gone, are ignored.
     */
    public void mergeItems(BookSummary currentItem, BookSummary closestItem) {
        if (gridView == null || adapter == null || !(currentItem instanceof ShelfItemBook)) return;
        // Read before shelfItems changes, so moveToForward gets the dragged item's position from
        // before the merge.
        int dragItemPosition = adapter.indexOf(currentItem);
        if (closestItem instanceof ShelfGroup) {
            //item拖放到分组中
            ReportTracker.report("2008", "2-5", null);
            // A stand-alone group object that carries only the book's current group id and serves
            // as the move source.
            ShelfGroup oldGroup = new ShelfGroup();
            oldGroup.setId(((ShelfItemBook) currentItem).getGroupId());
            // Uses the element in shelfItems that equals closestItem, so the changes land on the
            // list's own group object.
            ShelfGroup newGroup = (ShelfGroup) shelfItems.get(shelfItems.indexOf(closestItem));
            // The dropped book goes to the front of the target group.
            newGroup.addData((ShelfItemBook) currentItem, 0);
            ShelfGroupUtils.updateGroup(newGroup);
            // The move is saved only when the book's group id differs from the target group's id.
            if (oldGroup.getId() != newGroup.getId()) {
                shelfDataManager.moveBookToGroup((ShelfItemBook) currentItem, oldGroup, newGroup, false);
            }
            shelfItems.remove(currentItem);
            adapter.setData(shelfItems, editMode);
            gridView.moveToForward(dragItemPosition);
        } else if (closestItem instanceof ShelfItemBook) {
            ReportTracker.report("2008", "2-4", null);
            ShelfItemBook sourceItem = (ShelfItemBook) currentItem;
            ShelfGroup sourceGroup = new ShelfGroup();
            sourceGroup.setId(sourceItem.getGroupId());

            ShelfItemBook targetItem = (ShelfItemBook) closestItem;
            // targetGroup stays null when both books report the same group id, and that selects
            // the single moveBooksToGroup call below.
            ShelfGroup targetGroup = targetItem.getGroupId() != sourceItem.getGroupId() ? new ShelfGroup() : null;
            if(targetGroup!=null)targetGroup.setId(targetItem.getGroupId());

            ShelfGroup newShelfGroup = shelfDataManager.createGroup();
            newShelfGroup.addData(sourceItem);
            newShelfGroup.addData(targetItem);
            ShelfGroupUtils.updateGroup(newShelfGroup);

            // The new group takes the target's slot. With [A, B, C] and A dropped on C, the group
            // is inserted at C's index, giving [A, B, G, C]; removing C and then A leaves [B, G].
            int targetItemPos = adapter.indexOf(closestItem);
            shelfItems.add(targetItemPos, newShelfGroup);
            shelfItems.remove(closestItem);
            shelfItems.remove(currentItem);
            adapter.setData(shelfItems, editMode);
            gridView.moveToForward(dragItemPosition);

            // both books came from the same group: move them together
            if (targetGroup == null) {
                List<ShelfItemBook> items = new ArrayList<>(2);
                items.add((ShelfItemBook) currentItem);
                items.add((ShelfItemBook) closestItem);
                shelfDataManager.moveBooksToGroup(items, sourceGroup, newShelfGroup, false);
            } else {
                shelfDataManager.moveBookToGroup(sourceItem, sourceGroup, newShelfGroup, false);
                shelfDataManager.moveBookToGroup(targetItem, targetGroup, newShelfGroup, false);
            }
        }
    }

    /**
     * Moves the entry at orgPosition to targetPosition and shifts the entries between them; for
     * example [A, B, C, D, E] with 1 to 3 becomes [A, C, D, B, E]. Returns the view now at
     * targetPosition, looked up by the adapter's item id, or null when either index is out of
     * range.
     */
    public BookshelfItemView swapItems(int orgPosition, int targetPosition) {
        BookshelfItemView newDragView = null;
        synchronized (shelfItems) {
            if (orgPosition >= 0 && orgPosition < shelfItems.size() &&
                    targetPosition >= 0 && targetPosition < shelfItems.size()) {
                shelfItems.add(targetPosition, shelfItems.remove(orgPosition));
                adapter.setData(shelfItems, editMode);
                final long id = adapter.getItemId(targetPosition);
                newDragView = gridView.getViewForId(id);
            }
        }
        return newDragView;
    }

    /**
     * Long presses are ignored while a pull refresh runs and on header positions; returning true
     * always consumes the event, so no click follows.
     */
    private AdapterView.OnItemLongClickListener itemLongClickListener = new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            if (!pullGridView.isRefreshing() && gridView.getHeaderViewCount() <= position) {
                BookSummary item = (BookSummary) parent.getAdapter().getItem(position);
                if (itemListener != null) itemListener.onItemLongPress(item);
            }
            return true;
        }
    };

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            BookSummary item = (BookSummary) parent.getAdapter().getItem(position);
            // Only BookshelfItemView rows are forwarded to the listener.
            if (itemListener != null && view instanceof BookshelfItemView)
                itemListener.onItemClick(item, (BookshelfItemView) view);
        }
    };

    /**
     * Runs on the main looper and reaches the fragment only through a SoftReference; each message
     * is dropped when the fragment is gone or its activity is missing or finishing.
     */
    static class ShelfHandler extends Handler {
        private SoftReference<BookshelfFragment> fragmentRef;

        public ShelfHandler(BookshelfFragment fragment) {
            super(Looper.getMainLooper());
            fragmentRef = new SoftReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            BookshelfFragment fragment = fragmentRef == null ? null : fragmentRef.get();
            if (fragment == null || fragment.getActivity() == null || fragment.getActivity().isFinishing())
                return;
            switch (msg.what) {
                case SignInManager.MSG_SIGN_IN:
                case SignInManager.MSG_RESERVATION:
                    // Both sign-in messages refresh the header's sign-in display.
                    if (fragment.headerView != null) {
                        fragment.headerView.setSignInStatus(null);
                    }
                    break;
                case AutoBuyManager.MSG_BOOK_ADDED:
                    ShelfItemBook bookInfo = (ShelfItemBook) msg.obj;
                    // A toast is shown for any added book that is not a gift, and only when arg1
                    // is 0; the shelf is reloaded in every case.
                    if (bookInfo != null && bookInfo.getBookType() != IBookbase.BookType.Type_Gift) {
                        if (msg.arg1 == 0) {
                            ToastUtils.showToast(fragment.getActivity().getString(R.string.add_to_shelf_succ, bookInfo.getName()));
                            if (fragment.headerView != null && fragment.headerView.getVisibility() == View.VISIBLE) {
                                AppLog.d("zhongp", "doLoadedShelfDatas: update>>> bitmap");
                                fragment.headerView.onVisible();
                            }
                        }
                    }
                    fragment.loadShelfData();
                    break;
                case 4202:
                case 4210:
                    if (fragment.getActivity() instanceof LoadingActivity)
                        ((LoadingActivity) fragment.getActivity()).dismissLoading();
                    // A running pull refresh ends with a completion toast; this pair of codes also
                    // redraws the grid, and the pair below does not.
                    if (fragment.pullGridView.isRefreshing()) {
                        ToastUtils.showToast(fragment.getResources()
                                .getString(R.string.txt_update_complete));
                        fragment.pullGridView.onRefreshComplete();
                    }
                    fragment.adapter.notifyDataSetChanged();
                    break;
                case 4203:
                case 4204:
                    if (fragment.getActivity() instanceof LoadingActivity)
                        ((LoadingActivity) fragment.getActivity()).dismissLoading();
                    if (fragment.pullGridView.isRefreshing()) {
                        ToastUtils.showToast(fragment.getResources()
                                .getString(R.string.txt_update_complete));
                        fragment.pullGridView.onRefreshComplete();
                    }
                    break;
                case AutoBuyManager.MSG_SHELF_CHANGED:
                    fragment.loadShelfData();
                    break;
                case 4199:
                    // Re-reads the manager's items without the loading and first-load steps of
                    // loadShelfData.
                    fragment.refreshShelfItems();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Does nothing while detached. A null or empty result from the manager leaves the shelf empty.
     * The first call with an activity starts the background sync and the update service, then
     * clears firstLoad so later reloads skip that step.
     */
    private void loadShelfData() {
        if (getActivity() != null) {
            if (getActivity() != null
                    && getActivity() instanceof LoadingActivity)
                ((LoadingActivity) getActivity()).dismissLoading();
            List<BookSummary> items;
            items = shelfDataManager.getShelfItems();
            shelfItems.clear();
            if (items != null && !items.isEmpty()) {
                shelfItems.addAll(items);
            }

            adapter.setData(shelfItems, editMode);
            if (firstLoad) {
                BookSyncManager.start(0);
                BookUpdateHelper.startUpdateService(getActivity());
                firstLoad = false;
            }
        }
    }

    public BookshelfItemView getItemView(BookSummary item) {
        return null != gridView ? gridView.getChildView(item) : null;
    }

    public BookshelfGridView getGridView() {
        return gridView;
    }

    public void scrollToTop() {
        if (gridView != null) {
            gridView.setSelection(0);
        }
    }

    /**
     * Casts without a check, so this overload expects an IndexActivity host.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        indexActivity = (IndexActivity) activity;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof IndexActivity) {
            indexActivity = (IndexActivity) context;
        }
    }

    /**
     * Tells the host activity whether the header is showing its first page.
     */
    public void bindFirstPositionListener() {
        if (headerView != null) {
            headerView.setOnFirstPositionListener(new IndexHeaderView.OnFirstPositionListener() {
                @Override
                public void onFirstPageChanged(boolean isFirstPage) {
                    if (isFirstPage) {
                        indexActivity.setAtFirstPosition(true);
                    } else
                        indexActivity.setAtFirstPosition(false);
                }
            });
        }
    }

    /**
     * With no header, the grid counts as being at the top.
     */
    public boolean isHeaderAtTop() {
        return headerView != null ? headerView.isFirstPage() : true;
    }
}

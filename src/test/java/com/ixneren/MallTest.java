/*
 * Checks the mall tabs of the main screen, the web screens and link routing against the shared
 * test server. The helpers find a page fragment's view, read a RecyclerView's item count, and
 * scroll a row into view before returning it, because only laid-out rows have view holders. Each
 * test builds its own main screen, follows taps through the intents they start, and builds the
 * next activity from those intents by hand. waitFor polls until server data reaches the adapters.
 * The last test calls the server's paging endpoints directly, and its page sizes match what the
 * rank test sees in the app.
 */
package com.ixneren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.TXTmfxs.singlebook.R;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.iwanvi.common.bridge.BridgeManager;
import com.iwanvi.common.network.CommUrlManager;
import com.iwanvi.common.network.HttpUtils;
import com.ixneren.reader.ui.ScreenLauncher;
import com.ixneren.reader.ui.ClassifyListActivity;
import com.ixneren.reader.ui.IndexActivity;
import com.ixneren.reader.ui.VipActivity;
import com.ixneren.reader.ui.WebActivity;
import com.ixneren.reader.ui.fragment.ClassifyFragment;
import com.ixneren.reader.ui.fragment.WebFragment;
import com.ixneren.reader.ui.fragment.rank.RankFragment;
import com.ixneren.reader.ui.widget.recycler.EasyRecyclerView;
import com.ixneren.reader.ui.widget.recycler.tab.TabPagerAdapter;
import com.ixneren.readerapi.network.UrlManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

/** The book mall and the navigation every screen uses. */
public class MallTest extends AppTest {

    /** The view of the main screen's page fragment of the given class. */
    private static View page(IndexActivity index, Class<?> type) {
        // Returns the view of the first attached fragment of the class. It throws an
        // AssertionError when the tab has not added such a fragment, which fails the test with the
        // class named.
        for (Fragment fragment : index.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return fragment.getView();
            }
        }
        throw new AssertionError("no page " + type);
    }

    private static int count(RecyclerView list) {
        // A list with no adapter yet counts as 0, so waits can poll before the adapter is set
        // without a null dereference.
        return list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }

    private static View row(RecyclerView list, int position) {
        // Scrolls first because an off-screen row has no view holder. Scrolling near the end also
        // makes the rank list ask for its next page, which ranksLoadPageByPage relies on.
        list.scrollToPosition(position);
        waitFor(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Category tabs with their sub-categories; one opens the list of its books. */
    @Test
    public void categoriesOpenTheirBooks() {
        IndexActivity index = Robolectric.buildActivity(IndexActivity.class).setup().get();
        // The tab click adds the category fragment, which page then finds.
        index.findViewById(R.id.index_tab_classify).performClick();
        View classify = page(index, ClassifyFragment.class);
        ViewPager pager = (ViewPager) classify.findViewById(R.id.vp_content);
        // The pager gets its adapter only after the category data arrives; three tabs are
        // expected.
        waitFor(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 3);
        RecyclerView tabs = (RecyclerView) classify.findViewById(R.id.tab_switcher);
        assertEquals("男生", text(row(tabs, 0), R.id.tv_name));
        // The first tab's page view comes from the adapter, because the ViewPager may not have
        // laid it out as a child.
        RecyclerView grid = (RecyclerView) ((TabPagerAdapter) pager.getAdapter()).getView(0).findViewById(R.id.rv_content);
        // The first tab holds four categories; the first one's description joins its
        // sub-categories with "|".
        waitFor(() -> count(grid) == 4);
        View xuanhuan = row(grid, 0);
        assertEquals("玄幻", text(xuanhuan, R.id.tv_name));
        assertEquals("东方玄幻|异世大陆", text(xuanhuan, R.id.tv_desc));

        // Away from the first tab the side menu's swipe gives way to the pager.
        DrawerLayout drawer = (DrawerLayout) index.findViewById(R.id.index_drawer);
        // Moving the pager away from the first page locks the drawer closed, so horizontal swipes
        // go to the pager. Returning to page 0 unlocks it.
        pager.setCurrentItem(1);
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, drawer.getDrawerLockMode(android.view.Gravity.LEFT));
        pager.setCurrentItem(0);
        assertEquals(DrawerLayout.LOCK_MODE_UNLOCKED, drawer.getDrawerLockMode(android.view.Gravity.LEFT));

        // A category row starts the book list with the category name as its "title" extra.
        row(grid, 0).performClick();
        Intent intent = shadowOf(index).getNextStartedActivity();
        assertEquals(ClassifyListActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("玄幻", intent.getStringExtra("title"));
        ClassifyListActivity list = Robolectric.buildActivity(ClassifyListActivity.class, intent).setup().get();
        RecyclerView books = ((EasyRecyclerView) list.findViewById(R.id.rv_classify_list)).getRecyclerView();
        // The category list holds two books. Tapping the second opens the web detail page built
        // from book id m9.
        waitFor(() -> count(books) == 2);
        assertEquals("九天剑帝", text(row(books, 0), R.id.tv_title));
        assertEquals("我的师父是剑仙", text(row(books, 1), R.id.tv_title));
        row(books, 1).performClick();
        Intent detail = shadowOf(list).getNextStartedActivity();
        assertEquals(UrlManager.getBookDetailUrl("m9"), detail.getStringExtra(WebActivity.EXTRA_URL));
    }

    /** Rank titles, the first title's first rank page by page, another rank, a book. */
    @Test
    public void ranksLoadPageByPage() {
        IndexActivity index = Robolectric.buildActivity(IndexActivity.class).setup().get();
        index.findViewById(R.id.index_tab_rank).performClick();
        View rank = page(index, RankFragment.class);
        RecyclerView titles = (RecyclerView) rank.findViewById(R.id.rv_rank_top);
        // Two rank titles load from the server; the second row's name is checked.
        waitFor(() -> count(titles) == 2);
        assertEquals("女生", text(row(titles, 1), R.id.tv_name));
        ViewPager pager = (ViewPager) rank.findViewById(R.id.vp_rank);
        View rankView = ((TabPagerAdapter) pager.getAdapter()).getView(0);
        RecyclerView ranks = (RecyclerView) rankView.findViewById(R.id.rv_left_title);
        EasyRecyclerView content = (EasyRecyclerView) rankView.findViewById(R.id.rv_right_content);
        RecyclerView books = content.getRecyclerView();
        // Both conditions must hold: the first title's three ranks and the first page of 10 books.
        waitFor(() -> count(ranks) == 3 && count(books) == 10);
        assertEquals("九天剑帝", text(row(books, 0), R.id.tv_title));
        assertEquals("152.3万", text(row(books, 0), R.id.tv_hot_num));

        // The last row asks for the next page, which is the last one: 12 books in all.
        row(books, 9);
        // Scrolling to row 9, the last of page one, requests page 2, which holds two books: 10 + 2
        // = 12.
        waitFor(() -> count(books) == 12);
        assertEquals("雾城疑案", text(row(books, 11), R.id.tv_title));
        // No page after the last.
        row(books, 11);
        // Showing the last row again must fetch nothing, because page 2 is the last: the page
        // index stays 2 and the count 12.
        waitFor(() -> true);
        assertEquals(2, content.getPageIndex());
        assertEquals(12, count(books));

        // Tapping the second rank replaces the list with that rank's six books.
        row(ranks, 1).performClick();
        waitFor(() -> count(books) == 6);
        // The tapped rank is the highlighted one.
        int selected = index.getResources().getColor(R.color.rank_horizontal_title_selected_color);
        // Only the tapped rank takes the selected color; the first rank loses it.
        assertEquals(selected, ((TextView) row(ranks, 1).findViewById(R.id.tv_left_name)).getCurrentTextColor());
        assertNotEquals(selected, ((TextView) row(ranks, 0).findViewById(R.id.tv_left_name)).getCurrentTextColor());
        assertEquals("大唐风华录", text(row(books, 0), R.id.tv_title));
        row(books, 0).performClick();
        Intent detail = shadowOf(index).getNextStartedActivity();
        // Rank rows build the detail URL from a book id and a second id through CommUrlManager,
        // unlike the category list.
        assertEquals(CommUrlManager.getBookDetailUrl("m3", "2045"), detail.getStringExtra(WebActivity.EXTRA_URL));
    }

    /** The store page on the main screen, a web screen with its loading callbacks, the pages. */
    @Test
    public void webPagesLoadAndReportLoading() throws Exception {
        IndexActivity index = Robolectric.buildActivity(IndexActivity.class).setup().get();
        index.findViewById(R.id.index_tab_store).performClick();
        WebView store = (WebView) page(index, WebFragment.class).findViewById(R.id.frag_web_view);
        // The store fragment loads the store URL and then evaluates onClientResume(); in the page.
        assertEquals(UrlManager.getBookStoreUrl(), shadowOf(store).getLastLoadedUrl());
        assertEquals("onClientResume();", shadowOf(store).getLastEvaluatedJavascript());
        // Fetches the same URL directly to check that the server serves the store content.
        String page = HttpUtils.get(UrlManager.getBookStoreUrl());
        assertTrue(page.contains("人气榜") && page.contains("九天剑帝"));

        String url = UrlManager.getBookDetailUrl("m5");
        ScreenLauncher.openUrl(index, url);
        // An http detail URL opened through ScreenLauncher starts WebActivity, which is built from
        // that intent.
        WebActivity web = Robolectric.buildActivity(WebActivity.class,
                shadowOf(index).getNextStartedActivity()).setup().get();
        WebView view = (WebView) web.findViewById(R.id.frag_web_view);
        assertEquals(url, shadowOf(view).getLastLoadedUrl());
        View progress = web.findViewById(R.id.pb_web_loading);
        // The client's callbacks are called by hand because the shadow WebView only records loads.
        // The loading bar is visible from page start and gone at finish.
        WebViewClient client = shadowOf(view).getWebViewClient();
        client.onPageStarted(view, url, null);
        assertEquals(View.VISIBLE, progress.getVisibility());
        client.onPageFinished(view, url);
        assertEquals(View.GONE, progress.getVisibility());
        assertTrue(HttpUtils.get(url).contains("凤归九重"));
        assertTrue(HttpUtils.get(UrlManager.getFullWebUrl("/h5/help")).contains("铜币是什么？"));

        // A fast registration creates a user. That user's centre page must show the reader's id
        // and a starting balance of 500.
        JsonObject user = JsonParser.parseString(HttpUtils.get(UrlManager.getFastRegister()))
                .getAsJsonObject().getAsJsonObject("userInfo");
        String center = HttpUtils.get(CommUrlManager.getZwscCreadRootUrl() + "/h5/user/center?uid="
                + user.get("id").getAsString());
        assertTrue(center.contains("读者" + user.get("id").getAsString()) && center.contains("铜币：500"));

        // A bridge link in a page opens the app's screen; a web link stays in the page.
        assertTrue(client.shouldOverrideUrlLoading(view, "bridge://vip?enterType=1"));
        // A true return means the client handled the link itself by starting VipActivity. The
        // enterType query value arrives as a string extra.
        Intent vip = shadowOf(web).getNextStartedActivity();
        assertEquals(VipActivity.class.getName(), vip.getComponent().getClassName());
        assertEquals("1", vip.getStringExtra("enterType"));
        // A false return leaves the link to the WebView, and no activity is started.
        assertFalse(client.shouldOverrideUrlLoading(view, UrlManager.getFullWebUrl("/h5/help")));
        assertNull(shadowOf(web).getNextStartedActivity());
    }

    /** Bridge keys and URLs open the app's screens, other URLs the web screen, unknown keys nothing. */
    @Test
    public void linksRouteToScreensOrTheWeb() {
        IndexActivity index = Robolectric.buildActivity(IndexActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(index);

        // The bridge URL's query parameter becomes a string extra on the started screen.
        ScreenLauncher.openUrl(index, "bridge://vip?enterType=0");
        Intent vip = shadow.getNextStartedActivity();
        assertEquals(VipActivity.class.getName(), vip.getComponent().getClassName());
        assertEquals("0", vip.getStringExtra("enterType"));

        Bundle extras = new Bundle();
        extras.putString("enterType", "1");
        // Giving a request code makes BridgeManager start the screen for a result; the test checks
        // request code 100 and the extras it was given.
        BridgeManager.getInstance().with(index).open("vip", extras, 100, -1);
        ShadowActivity.IntentForResult forResult = shadow.getNextStartedActivityForResult();
        assertEquals(100, forResult.requestCode);
        assertEquals("1", forResult.intent.getStringExtra("enterType"));
        // Empties the queue so the later null check sees only what the following calls start.
        shadow.clearNextStartedActivities();

        // A server path opens in the web screen on the server's root.
        ScreenLauncher.openUrl(index, "/h5/help");
        Intent web = shadow.getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        // A path relative to the server is expanded with getFullWebUrl and opened in WebActivity.
        assertEquals(UrlManager.getFullWebUrl("/h5/help"), web.getStringExtra(WebActivity.EXTRA_URL));

        ScreenLauncher.openUrl(index, "bridge://no_such_screen");
        ScreenLauncher.openUrl(index, "");
        // Both the unknown key and the empty string must start nothing; either one would leave an
        // intent here.
        assertNull(shadow.getNextStartedActivity());

        ScreenLauncher.openSecondaryPage(index);
        Intent home = shadow.getNextStartedActivity();
        // A default of -1 makes a missing extra fail the comparison.
        assertEquals(IndexActivity.PAGE_STORE, home.getIntExtra(IndexActivity.EXTRA_PAGE, -1));
    }

    /** The server's paging: a page past the last is empty, an unknown rank is refused. */
    @Test
    public void serverPagesBooks() throws Exception {
        // Rank 101, page 2, is the last of two pages and holds 2 books, which gives the 12 books
        // seen in ranksLoadPageByPage. Page 3 answers with an empty data array, not an error. An
        // unknown rank id answers with code "1". Category 1 has 6 books on one page, with those
        // numbers sent as strings.
        String root = CommUrlManager.getZwscCreadRootUrl();
        JsonObject last = JsonParser.parseString(HttpUtils.get(root + "/bookmall/rankingContent?id=101&curpage=2"))
                .getAsJsonObject().getAsJsonObject("data");
        assertEquals(2, last.get("pageTotal").getAsInt());
        assertEquals(2, last.getAsJsonArray("data").size());
        JsonObject past = JsonParser.parseString(HttpUtils.get(root + "/bookmall/rankingContent?id=101&curpage=3"))
                .getAsJsonObject().getAsJsonObject("data");
        assertEquals(0, past.getAsJsonArray("data").size());
        assertEquals("1", JsonParser.parseString(HttpUtils.get(root + "/bookmall/rankingContent?id=999&curpage=1"))
                .getAsJsonObject().get("code").getAsString());
        JsonObject men = JsonParser.parseString(HttpUtils.get(root + "/v585/bookmall/category/flphAjax?flid=1&curpage=1"))
                .getAsJsonObject().getAsJsonObject("data");
        assertEquals("6", men.get("total").getAsString());
        assertEquals("1", men.get("pageTotal").getAsString());
    }
}

/*
 * Shows the text of one chapter kept on the device, or of a whole local TXT book. onCreate builds
 * the book and chapter from the intent extras that createIntent writes, applies the stored reader
 * settings, and then calls showChapter. showChapter picks the chapter and stores it as the reading
 * position. Paging scrolls the text; paging past the bottom, or tapping the next-chapter view,
 * goes to the next chapter through ChapterLoader. Auto paging is a Runnable on the main handler
 * that posts itself again. It stops when the screen pauses, and any tap, menu window or last
 * chapter also turns off its stored setting. Each pause reports the session time for the reading
 * task.
 */
package com.ixneren.reader.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import com.TXTmfxs.singlebook.R;
import com.ixneren.reader.ui.util.ChapterLoader;
import com.ixneren.reader.ui.util.ReaderPrefs;
import com.ixneren.reader.ui.util.ScreenProtectUtils;
import com.ixneren.reader.ui.util.TaskWelfUtils;
import com.ixneren.reader.ui.util.VolumeManager;
import com.ixneren.reader.ui.view.readmenu.ReadMenuCallback;
import com.ixneren.reader.ui.view.readmenu.ReadSettingWindow;
import com.ixneren.reader.ui.view.readmenu.ReadStyleWindow;
import com.ixneren.readerapi.beans.IBookbase;
import com.ixneren.readerapi.beans.ShelfItemBook;
import com.ixneren.readerapi.content.BookContentHelper;
import com.ixneren.readerapi.entity.Chapter;
import com.ixneren.readerapi.entity.Volume;
import com.ixneren.readerapi.network.ErrorInfo;
import com.ixneren.readerapi.network.NetworkResponse;
import com.ixneren.readerapi.network.ResponseCallback;
import com.iwanvi.common.activity.LoadingActivity;
import com.iwanvi.common.utils.ToastUtils;

import org.geometerplus.fbreader.book.ReadBook;
import org.geometerplus.fbreader.fbreader.FBReaderApp;
import org.geometerplus.zlibrary.core.filesystem.ZL17KPlainTxtFile;
import org.geometerplus.zlibrary.text.view.ZLTextPosition;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

/**
 * The reading screen: shows one chapter's text kept on the device (ChapterLoader fetched it),
 * leads to the next chapter, keeps the reading position, and opens the settings and theme windows
 * from its menu bar (a tap on the text or the menu key shows it).
 */
public class ReadActivity extends LoadingActivity implements ReadMenuCallback, View.OnClickListener,
        SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * These keys are shared by createIntent and onCreate, so a renamed key must be changed in one
     * place only.
     */
    private static final String EXTRA_BOOK_ID = "bookId";
    private static final String EXTRA_BOOK_TYPE = "bookType";
    private static final String EXTRA_BOOK_NAME = "bookName";
    private static final String EXTRA_AUTHOR = "author";
    private static final String EXTRA_AUTHOR_ID = "authorId";
    private static final String EXTRA_COVER = "cover";
    private static final String EXTRA_AUTO_BUY = "autoBuyNextFlag";
    private static final String EXTRA_CHAPTER_ID = "chapterId";
    private static final String EXTRA_CHAPTER_NAME = "chapterName";
    /**
     * Milliseconds between automatic page turns.
     */
    private static final long AUTO_PAGE_DELAY = 5000;

    private ShelfItemBook book;
    private Chapter chapter;
    private View root;
    private ScrollView scrollView;
    private TextView titleView;
    private TextView contentView;
    private TextView nextView;
    private View menuBar;
    private ReadSettingWindow settingWindow;
    private ReadStyleWindow styleWindow;
    /**
     * Kept in step with ReaderPrefs by onVolumeKeyChanged, so onKeyDown does not read the
     * preferences on every key.
     */
    private boolean volumeKeyTurnPage;
    /**
     * The time in milliseconds when the current session began, set in onResume and reported in
     * onPause.
     */
    private long readStart;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Posts itself again after each turn, so it keeps running every 5 seconds until
     * removeCallbacks is called with it.
     */
    private final Runnable autoPage = new Runnable() {
        @Override
        public void run() {
            pageDown();
            handler.postDelayed(this, AUTO_PAGE_DELAY);
        }
    };

    /**
     * The book type is stored by its enum name, because onCreate turns it back into the enum with
     * valueOf.
     */
    public static Intent createIntent(Context context, ShelfItemBook book) {
        Intent intent = new Intent(context, ReadActivity.class);
        intent.putExtra(EXTRA_BOOK_ID, book.getBookId());
        intent.putExtra(EXTRA_BOOK_TYPE, book.getBookType().name());
        intent.putExtra(EXTRA_BOOK_NAME, book.getName());
        intent.putExtra(EXTRA_AUTHOR, book.getAuthorName());
        intent.putExtra(EXTRA_AUTHOR_ID, book.getAuthorId());
        intent.putExtra(EXTRA_COVER, book.getCover());
        intent.putExtra(EXTRA_AUTO_BUY, book.getAutoBuyNextFlag());
        return intent;
    }

    /**
     * Adds the chapter to open; without these extras, showChapter falls back to the stored
     * position or the first chapter.
     */
    public static Intent createIntent(Context context, ShelfItemBook book, Chapter chapter) {
        Intent intent = createIntent(context, book);
        intent.putExtra(EXTRA_CHAPTER_ID, chapter.getId());
        intent.putExtra(EXTRA_CHAPTER_NAME, chapter.getName());
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_read_layout);
        root = findViewById(R.id.read_root);
        scrollView = (ScrollView) findViewById(R.id.read_scroll);
        titleView = (TextView) findViewById(R.id.read_chapter_title);
        contentView = (TextView) findViewById(R.id.read_content);
        nextView = (TextView) findViewById(R.id.read_next_chapter);
        menuBar = findViewById(R.id.read_menu_bar);
        contentView.setOnClickListener(this);
        nextView.setOnClickListener(this);
        findViewById(R.id.read_menu_setting).setOnClickListener(this);
        findViewById(R.id.read_menu_style).setOnClickListener(this);

        Intent intent = getIntent();
        // The type extra must hold a BookType name, because valueOf throws for a missing or
        // unknown one.
        book = new ShelfItemBook(IBookbase.BookType.valueOf(intent.getStringExtra(EXTRA_BOOK_TYPE)));
        book.setBookId(intent.getStringExtra(EXTRA_BOOK_ID));
        book.setName(intent.getStringExtra(EXTRA_BOOK_NAME));
        book.setAuthorName(intent.getStringExtra(EXTRA_AUTHOR));
        book.setAuthorId(intent.getStringExtra(EXTRA_AUTHOR_ID));
        book.setCover(intent.getStringExtra(EXTRA_COVER));
        book.setAutoBuyNextFlag(intent.getIntExtra(EXTRA_AUTO_BUY, 0));
        if (intent.hasExtra(EXTRA_CHAPTER_ID)) {
            chapter = new Chapter();
            chapter.setId(intent.getStringExtra(EXTRA_CHAPTER_ID));
            chapter.setName(intent.getStringExtra(EXTRA_CHAPTER_NAME));
        }

        // The stored settings take effect on the engine and the window.
        FBReaderApp.Instance().setWindow(this);
        // The stored orientation is applied as an engine action; any value other than "landscape"
        // gives portrait.
        FBReaderApp.Instance().doAction("landscape".equals(ReaderPrefs.getOrientation())
                ? "screenOrientationLandscape" : "screenOrientationPortrait", "");
        // The stored animation is passed through its setter again, and then the engine's animation
        // manager is reset.
        ReaderPrefs.setAnimation(ReaderPrefs.getAnimation());
        FBReaderApp.Instance().getBookReader().getAnimationManager().resetAnimation();
        onBrightnessChanged();
        onVolumeKeyChanged();
        onReadStyleChanged();
        // Registered only after the stored settings are applied, so writes made while applying
        // them do not reach onSharedPreferenceChanged.
        ReaderPrefs.getPrefs().registerOnSharedPreferenceChangeListener(this);

        showChapter();
    }

    /**
     * showChapter reads and writes the stored position through the ReadBook for a plain-text file
     * built from the book's id and name.
     */
    private ReadBook readBook() {
        return ReadBook.getByFile(new ZL17KPlainTxtFile(book.getBookId(), book.getName(), null, null));
    }

    /** All chapters of the book in order, from the kept volume list; empty when none is kept. */
    private List<Chapter> chapters() {
        List<Chapter> chapters = new ArrayList<>();
        // Chapters are listed volume by volume, so the list index is the chapter's place in the
        // whole book.
        List<Volume> volumes = VolumeManager.getInstance().getCachedVolumes(book.getBookId());
        if (volumes != null) {
            for (Volume volume : volumes) {
                chapters.addAll(volume.getChapters());
            }
        }
        return chapters;
    }

    /**
     * A local TXT book shows its file. Without a chapter the stored position is opened, else the
     * first chapter. The shown chapter becomes the stored position.
     */
    private void showChapter() {
        // A local TXT book shows its whole file under the book's name, and it stores no position.
        if (book.getBookType() == IBookbase.BookType.Type_Txt) {
            byte[] text = BookContentHelper.readLocalBook(book.getBookId());
            titleView.setText(book.getName());
            setText(text);
            return;
        }
        List<Chapter> chapters = chapters();
        if (chapter == null) {
            ZLTextPosition position = readBook().getStoredPosition();
            if (position != null) {
                chapter = new Chapter();
                // The stored position keeps only the chapter id in its tag, so the name is filled
                // in further down.
                chapter.setId(position.getTag());
            } else if (!chapters.isEmpty()) {
                chapter = chapters.get(0);
            }
        }
        // No chapter, or no text kept for it, gives the load-failure message under the book's
        // name.
        byte[] text = chapter == null ? null : BookContentHelper.readChapter(book.getBookId(), chapter.getId());
        if (text == null) {
            titleView.setText(book.getName());
            setText(null);
            return;
        }
        // indexOf uses Chapter's equals; the name is copied only when the kept list holds a
        // matching chapter.
        if (TextUtils.isEmpty(chapter.getName()) && chapters.indexOf(chapter) >= 0) {
            chapter.setName(chapters.get(chapters.indexOf(chapter)).getName());
        }
        titleView.setText(chapter.getName());
        setText(text);
        // The position is stored only after text was shown, so a failed load leaves the earlier
        // position in place.
        readBook().storePosition(new ZLTextPosition(chapter.getId()));
    }

    /** UTF-8 text; the load-failure message for none. */
    private void setText(byte[] text) {
        if (text == null) {
            contentView.setText(R.string.txt_load_fail);
            return;
        }
        try {
            contentView.setText(new String(text, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            // Every Java platform must support UTF-8, so this throw does not happen in practice.
            throw new IllegalStateException(e);
        }
    }

    /** The next chapter opens through ChapterLoader, which fetches it and replaces this reader. */
    private void openNextChapter() {
        List<Chapter> chapters = chapters();
        // A chapter missing from the kept list gives -1 and is treated like the last one. For
        // example, with 10 chapters an index of 9 gives 9 + 1 >= 10, so the last-chapter message
        // shows.
        int index = chapter == null ? -1 : chapters.indexOf(chapter);
        if (index < 0 || index + 1 >= chapters.size()) {
            // The stored auto-page setting is also cleared, so onResume does not start auto paging
            // again at the end of the book.
            stopAutoPage();
            ToastUtils.showToast(getString(R.string.read_last_chapter));
            return;
        }
        ChapterLoader.getInstance().startReader(this, book, chapters.get(index + 1), false, null);
    }

    private void pageDown() {
        // A direction of 1 asks whether the view can still scroll down; at the bottom, the next
        // page is the next chapter.
        if (scrollView.canScrollVertically(1)) {
            scrollView.pageScroll(View.FOCUS_DOWN);
        } else {
            openNextChapter();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.read_content) {
            // A tap on the text ends auto paging and turns off its setting before the menu bar is
            // toggled.
            stopAutoPage();
            menuBar.setVisibility(menuBar.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
        } else if (id == R.id.read_next_chapter) {
            openNextChapter();
        } else if (id == R.id.read_menu_setting) {
            if (settingWindow == null) {
                settingWindow = new ReadSettingWindow(this, this);
            }
            // The book is set on every open, so the window sees an auto-buy flag that
            // onAutoBuyChanged may have changed.
            settingWindow.setBook(book);
            showMenuWindow(settingWindow);
        } else if (id == R.id.read_menu_style) {
            if (styleWindow == null) {
                styleWindow = new ReadStyleWindow(this, this);
            }
            showMenuWindow(styleWindow);
        }
    }

    private void showMenuWindow(PopupWindow window) {
        stopAutoPage();
        menuBar.setVisibility(View.GONE);
        window.showAtLocation(root, Gravity.BOTTOM, 0, 0);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Unlike a tap, the menu key toggles the bar without stopping auto paging.
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            menuBar.setVisibility(menuBar.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
            return true;
        }
        // The volume keys are taken only when the setting is on; otherwise they go on to the
        // system.
        if (volumeKeyTurnPage && keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            pageDown();
            return true;
        }
        if (volumeKeyTurnPage && keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            scrollView.pageScroll(View.FOCUS_UP);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        // The screen-protect setting is applied again on every touch or key, as well as on each
        // resume.
        ScreenProtectUtils.applyScreenProtect(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Starts a new session; onPause reports the time from here until the pause.
        readStart = System.currentTimeMillis();
        ScreenProtectUtils.applyScreenProtect(this);
        if (ReaderPrefs.isAutoPage()) {
            startAutoPage();
        }
    }

    /** A reading session ends: its time (milliseconds) is reported for the reading task. */
    @Override
    protected void onPause() {
        super.onPause();
        // Only the pending run is removed; the setting stays on, so onResume starts auto paging
        // again.
        handler.removeCallbacks(autoPage);
        if (chapter != null) {
            // The start and end times are sent as millisecond strings for the current chapter, and
            // both outcomes are ignored.
            TaskWelfUtils.reportReaderTime(String.valueOf(readStart),
                    String.valueOf(System.currentTimeMillis()), chapter.getId(), new ResponseCallback() {
                        @Override
                        public void onSuccess(NetworkResponse response) {
                        }

                        @Override
                        public void onError(ErrorInfo error, Object data) {
                        }
                    });
        }
    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacks(autoPage);
        // Unregistered here to match onCreate, because the preferences would otherwise keep this
        // activity as a listener.
        ReaderPrefs.getPrefs().unregisterOnSharedPreferenceChangeListener(this);
        if (settingWindow != null) {
            settingWindow.dismiss();
            settingWindow.release();
        }
        if (styleWindow != null) {
            styleWindow.dismiss();
        }
        // The engine's window is cleared because onCreate set it to this activity.
        if (FBReaderApp.Instance() != null) {
            FBReaderApp.Instance().setWindow(null);
        }
        super.onDestroy();
    }

    /** Any reader setting that changes counts for the settings task. */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // The key is not looked at, so every change counts, including the auto-page setting that
        // stopAutoPage clears.
        TaskWelfUtils.changeReaderConfigTask();
    }

    public ShelfItemBook getBook() {
        return book;
    }

    /** Another reader took this one's place. */
    public void finishCurrent() {
        // Closes this reader when another reader replaces it.
        finish();
    }

    @Override
    public void onBrightnessChanged() {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // The stored brightness is divided by 100 and floored at 1, so a stored 0 gives 0.01
        // rather than 0, and 50 gives 0.5.
        lp.screenBrightness = ReaderPrefs.isUseSystemBrightness()
                ? WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE
                : Math.max(ReaderPrefs.getBrightness(), 1) / 100f;
        getWindow().setAttributes(lp);
    }

    @Override
    public void onAutoBuyChanged(int autoBuy) {
        book.setAutoBuyNextFlag(autoBuy);
    }

    @Override
    public void onVolumeKeyChanged() {
        volumeKeyTurnPage = ReaderPrefs.isVolumeKeyTurnPage();
    }

    @Override
    public void startAutoPage() {
        // The pending run is removed first, so calling this again never leaves two runs posted.
        handler.removeCallbacks(autoPage);
        handler.postDelayed(autoPage, AUTO_PAGE_DELAY);
    }

    private void stopAutoPage() {
        handler.removeCallbacks(autoPage);
        // The setting is written only when it is on, so a stop with auto paging already off makes
        // no preference change.
        if (ReaderPrefs.isAutoPage()) {
            ReaderPrefs.setAutoPage(false);
        }
    }

    @Override
    public void onReadStyleChanged() {
        int bg;
        int text;
        // Any style not listed, including the classic one, falls back to the classic colors.
        switch (ReaderPrefs.getReadStyle()) {
            case EYESHIELD:
                bg = R.color.read_bg_eyeshield;
                text = R.color.read_text_eyeshield;
                break;
            case CLASSICAL:
                bg = R.color.read_bg_classical;
                text = R.color.read_text_classical;
                break;
            case SERENE:
                bg = R.color.read_bg_serene;
                text = R.color.read_text_serene;
                break;
            case FASHION:
                bg = R.color.read_bg_fashion;
                text = R.color.read_text_fashion;
                break;
            case PARCHMENT:
                bg = R.color.read_bg_parchment;
                text = R.color.read_text_parchment;
                break;
            case NIGHT:
                bg = R.color.read_bg_night;
                text = R.color.read_text_night;
                break;
            default:
                bg = R.color.read_bg_classic;
                text = R.color.read_text_classic;
                break;
        }
        // The background goes on the root, and one text color goes on the title, the content and
        // the next-chapter view.
        root.setBackgroundColor(getResources().getColor(bg));
        int color = getResources().getColor(text);
        titleView.setTextColor(color);
        contentView.setTextColor(color);
        nextView.setTextColor(color);
    }
}

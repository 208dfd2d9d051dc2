package com.ixneren.reader.ui.view.readmenu;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.TXTmfxs.singlebook.R;
import com.ixneren.reader.ui.util.ReaderPrefs;
import com.iwanvi.common.report.ReportTracker;

/**
 * Base of the reader's menu windows: a full-width window at the bottom of the reader, drawn in the
 * day or night colours of the current reading style.
 */
public class ReadMenuBasePopupWindow extends PopupWindow {

    protected Context context;

    public ReadMenuBasePopupWindow(Context context) {
        super(context);
        this.context = context;
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
    }

    @Override
    public void setContentView(View contentView) {
        super.setContentView(contentView);
        refreshTheme();
    }

    public View findView(int id) {
        return getContentView().findViewById(id);
    }

    protected void logEvent(String pft, String pfp, String msg) {
        ReportTracker.report(pft, pfp, msg);
    }

    /** Day or night background, after the current reading style. */
    protected void refreshTheme() {
        if (context == null || getContentView() == null) {
            return;
        }
        int color = ReadStyle.isNight(ReaderPrefs.getReadStyle())
                ? R.color.read_menu_bg_night : R.color.read_menu_bg_day;
        setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(color)));
    }
}

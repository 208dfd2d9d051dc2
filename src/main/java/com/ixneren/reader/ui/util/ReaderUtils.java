/*
 * Static helpers for the reader screens: a share flow that reports one event per platform,
 * null-tolerant bundle and version checks, closing activities stacked above a named one, values
 * stored in preferences, and calendar helpers for days and Monday-to-Sunday weeks. None of the
 * methods keep state in fields. State lives in the preferences store and in Calendar instances
 * built fresh on each call. TaskWelfUtils relies on buildDate, getWeekStart, getWeekEnd and
 * setTimeOfDay to set its query ranges.
 */
package com.ixneren.reader.ui.util;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.widget.LinearLayout;

import com.TXTmfxs.singlebook.R;
import com.ixneren.reader.ui.ReadActivity;
import com.ixneren.reader.ui.widget.ScreenAdView.ScreenAdUtils;
import com.ixneren.readerapi.beans.ShelfItemBook;
import com.iwanvi.common.report.ReportTracker;
import com.iwanvi.common.utils.PrefsHelper;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 新阅读相关方法帮助类
 */

public class ReaderUtils {

    /**
     * 分享相关信息
     * @param activity 上下文
     * @param book 分享的书对象
     */
    public static void shareBook(Activity activity, ShelfItemBook book) {
        ShareHelper shareHelper = new ShareHelper(activity);
        shareHelper.share(book, null, new SocializeListeners.SnsPostListener() {

            @Override
            public void onStart() {
            }

            @Override
            public void onComplete(SHARE_MEDIA platform, int eCode, SocializeEntity entity) {
                // Each of six platform constants maps to its own action id. Any other platform
                // leaves it null, so only the second, general share event is reported.
                String actionId = null;
                if (platform == SHARE_MEDIA.QQ) {
                    actionId = "1-33";
                } else if (platform == SHARE_MEDIA.QZONE) {
                    actionId = "1-31";
                } else if (platform == SHARE_MEDIA.WEIXIN_CIRCLE) {
                    actionId = "1-30";
                } else if (platform == SHARE_MEDIA.SINA) {
                    actionId = "1-32";
                } else if (platform == SHARE_MEDIA.WEIXIN) {
                    actionId = "1-29";
                } else if (platform == SHARE_MEDIA.SMS) {
                    actionId = "1-34";
                }
                if (actionId != null) {
                    ReportTracker.report("2001", actionId);
                }
                // This event is reported after every completed share, whatever the platform or
                // eCode.
                ReportTracker.report("2043", "");
            }
        });
    }

    /**
     * Never returns null. A null bundle, a missing key or an empty value all give "", so callers
     * can test with isEmpty alone.
     */
    public static String getBundleString(Bundle bundle,String key){
        if (bundle != null && bundle.containsKey(key)
                && !TextUtils.isEmpty(bundle.getString(key))) {
           return bundle.getString(key);
        } else {
            return "";
        }
    }

    public static boolean isVersionNewer(String version, String oldVersion) {
         int newInt = NumberUtils.parseVersion(version);
         int oldInt = NumberUtils.parseVersion(oldVersion);
         // A parse result of -1 on either side gives false, so an unparsable version never counts
         // as newer. Equal versions also give false.
         return -1 != newInt && -1 != oldInt && oldInt < newInt;
    }

    /**
     * 关闭className指定的Activity以上的所有Activity（ReadActivity除外）
     *
     * @param className Activity的简单类名
     */
    public static void finishActivitiesAbove(String className) {
        List<Activity> activityList = GlobalApp.getInstance()
                .getActivities();
        if (null == activityList) {
            return;
        }
        int index = -1;
        // The loop does not break, so with duplicate class names the last (topmost) match wins.
        for (int i = 0; i < activityList.size(); i++) {
            if (TextUtils.equals(className, activityList.get(i).getClass().getSimpleName())) {
                index = i;
            }
        }
        if (-1 == index) {
            return;
        }

        // Walks from the top of the list down to just above the match. For example, with [Main,
        // Detail, Read, Settings] and "Detail", index is 1: Settings is finished and Read is kept.
        for (int i = activityList.size() - 1; i > index; i--) {
            Activity activity = activityList.get(i);
            if (null != activity
                    && activity instanceof ReadActivity) {
                // don't finish ReadActivity
            } else if (null != activity) {
                activity.finish();
            }
        }
    }

    public static String formatPercent(int percent){
        // Values of 10000 or more, and 0 or below, give an empty string instead of a percentage.
        if (percent >= 10000)
            return "";
        if (percent <= 0)
            return "";

        String result = "";
        result += String.format("", percent / 100.0f);
        result += "%";

        return result;
    }

    public static void saveRecentBookId(String rid, int bid) {
        StringBuffer sb = new StringBuffer();
        // Stored as one string, for example rid "r1" and bid 42 give "r1#recent_bookid#42".
        // getRecentBookId returns it unsplit, and each save overwrites the last.
        sb.append(rid).append("#recent_bookid#")
                .append(bid);

        PrefsHelper.getInstance().putString("recent_bookid", sb.toString());
    }

    public static String getRecentBookId() {
        return PrefsHelper.getInstance().getString("recent_bookid");
    }

    /**
     * 是否同一天
     *
     * @param time 毫秒时间戳，为0时返回false
     * @return 是否与当前时间为同一天
     */
    public static boolean isSameDay(long time) {
        // Zero is treated as "no time recorded" and never matches today. Fields are compared in
        // the default time zone.
        if(time != 0){
            Calendar dayCalendar = Calendar.getInstance();
            dayCalendar.setTimeInMillis(time);
            Calendar currDate =  Calendar.getInstance();
            return dayCalendar.get(Calendar.YEAR) == currDate.get(Calendar.YEAR)
                    && dayCalendar.get(Calendar.MONTH) == currDate.get(Calendar.MONTH)
                    && dayCalendar.get(Calendar.DAY_OF_MONTH) == currDate.get(Calendar.DAY_OF_MONTH);
        }
        return false;
    }

    /**
     * 在当前时间上增加field个amount，并返回hour, min, sec
     * @param field {@see Calendar.DATE,Calendar.MONTH}
     * @param ms 可选参数，毫秒数，未传则保留当前毫秒
     *
     * @return Date
     */
    public static Date buildDate(int field, int hour, int min, int sec, int amount, int ... ms) {
        Calendar date = Calendar.getInstance();
        // With amount 0 the date stays today. For example, buildDate(Calendar.DATE, 0, 0, 0, -1)
        // gives yesterday at 00:00:00.
        if (amount != 0) {
            date.add(field, amount);
        }
        date.set(Calendar.HOUR_OF_DAY, hour);
        date.set(Calendar.MINUTE, min);
        date.set(Calendar.SECOND, sec);
        // Only a single ms value is applied. None, or more than one, leaves the current
        // millisecond in place, so the result is not whole-second aligned.
        if (ms.length == 1) {
            date.set(Calendar.MILLISECOND, ms[0]);
        }
        return date.getTime();
    }

    /**
     * 将srcDate的时分秒设为指定值
     * @param ms 可选参数，毫秒数，未传则保留当前毫秒
     */
    public static Date setTimeOfDay(Date srcDate, int hour, int min, int sec, int ... ms) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(srcDate);
        cal.set(Calendar.HOUR_OF_DAY, hour);
        cal.set(Calendar.MINUTE, min);
        cal.set(Calendar.SECOND, sec);
        // As in buildDate, the millisecond of srcDate is kept unless exactly one ms value is
        // given.
        if (ms.length == 1) {
            cal.set(Calendar.MILLISECOND, ms[0]);
        }
        return cal.getTime();
    }

    /**
     * 按需展开占位视图并设置其高度
     */
    public static void setupNativeAd(Context context, View rootView) {
        if (ScreenAdUtils.isNativeAdEnabled(context)) {
            // Inflating removes the stub from the hierarchy, so call this once per root view. The
            // inflated view's parent must be a LinearLayout for the cast below.
            ViewStub stub = (ViewStub) rootView.findViewById(R.id.view_stub);
            stub.inflate();

            View enuiNatView = rootView.findViewById(R.id.enuiNatView);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) enuiNatView.getLayoutParams();
            params.height = ScreenAdUtils.getNativeAdHeight(context);
            enuiNatView.setLayoutParams(params);
        }
    }

    public static Date getWeekStart(Date date) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        // Converts DAY_OF_WEEK (Sunday 1 ... Saturday 7) to Monday 1 ... Sunday 7. For Wednesday,
        // day is 3 and adding -2 lands on Monday. For Sunday, day is 7 and adding -6 goes back to
        // Monday, so weeks run Monday to Sunday.
        int day = c.get(Calendar.DAY_OF_WEEK) - 1;
        if (day == 0) {
            day = 7;
        }
        c.add(Calendar.DATE, -day + 1);
        return c.getTime();
    }

    public static Date getWeekEnd(Date date) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        int day = c.get(Calendar.DAY_OF_WEEK) - 1;
        if (day == 0) {
            day = 7;
        }
        // Moves forward to Sunday: Wednesday (day 3) adds 4, and Sunday (day 7) adds 0. The time
        // of day of the input is kept, as in getWeekStart.
        c.add(Calendar.DATE, -day + 7);
        return c.getTime();
    }


    public static boolean updateChapterPayTag(String payTag){
        boolean hasNew = false;
        // Returns true and stores payTag when nothing is stored yet or the stored tag differs. For
        // example, with "a" stored, "b" gives true and stores "b", and "a" gives false.
        String recordTag = PrefsHelper.getInstance().getString("chapter_pay_tag");
        if (!TextUtils.isEmpty(recordTag)){
            if (!TextUtils.equals(payTag, recordTag)){
                hasNew = true;
                PrefsHelper.getInstance().putString("chapter_pay_tag", payTag);
            }
        } else {
            hasNew = true;
            PrefsHelper.getInstance().putString("chapter_pay_tag", payTag);
        }

        return hasNew;
    }
}

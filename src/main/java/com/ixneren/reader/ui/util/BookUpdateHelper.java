/*
 * Static, stateless Android helpers for book update checks. They start and stop BookUpdateService,
 * schedule a one-shot wake-up broadcast one day ahead, and post a status-bar notice about new
 * chapters.
 */
package com.ixneren.reader.ui.util;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.SystemClock;
import android.support.v4.app.NotificationCompat;

import com.TXTmfxs.singlebook.R;
import com.ixneren.reader.ui.IndexActivity;
import com.ixneren.reader.ui.widget.BookUpdateService;
import com.iwanvi.common.utils.AppLog;

/**
 * 书籍更新相关辅助类
 */
public class BookUpdateHelper {

    /**
     * Any exception from startService is swallowed, so the caller gets no signal if the service
     * did not start.
     */
    public static void startUpdateService(Context context){
        try {
            context.startService(new Intent(context, BookUpdateService.class));
        }catch (Exception e){}
    }

    public static void stopUpdateService(Context context){
        context.stopService(new Intent(context, BookUpdateService.class));
    }

    /**
     * Sets a one-shot alarm 86,400,000 ms (24 h) ahead on the elapsed-realtime clock, which wakes
     * the device. It does not repeat. The same receiver, action and request code 0 give an equal
     * PendingIntent, so a new call replaces the pending alarm.
     */
    public static void scheduleUpdateAlarm(Context context, Class<?> receiverClz){
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, receiverClz);
        intent.setAction("com.timer.service.BookUpdateService.action");
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, 0);
        // From KitKat on, set() may be batched and delayed, so setExact keeps the 24-hour time. On
        // older versions set is already exact.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
            alarmManager.setExact(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime()+24*60*60*1000,pendingIntent);
        }else{
            alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime()+24*60*60*1000,pendingIntent);
        }
    }

    public static void showUpdateNotification(Context context, String msg, String bookName, int updateChapterNum) {
        AppLog.info("BookUpdateNotifyUtils", "sendDefaultNotice: 收到同步通知 ");

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
                context);
        // The notice is ongoing, so it cannot be swiped away, but setAutoCancel below removes it
        // when tapped.
        mBuilder.setOngoing(true);
        mBuilder.setPriority(Notification.PRIORITY_MAX);

        NotificationManager mNotificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        Intent resultIntent = new Intent(context, IndexActivity.class);
        resultIntent.putExtra("notify_key", "notify");
        // NEW_TASK is needed because the context need not be an Activity. CLEAR_TOP reuses an
        // IndexActivity already in the stack.
        resultIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // Request code 1 with FLAG_UPDATE_CURRENT keeps one PendingIntent and refreshes its extras
        // on each call.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 1, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        // The app_name resource id serves as the notification id, so each call replaces the
        // previous notice instead of adding another. For bookName "X" and 3, the text is 《X》等3
        // followed by the tip string.
        mNotificationManager.notify(R.string.app_name, mBuilder.setContentTitle(msg)
                .setContentText("《" + bookName + "》" + "等" + updateChapterNum + context.getResources().getString(R.string.txt_book_update_tip))
                .setContentIntent(contentIntent)
                .setSmallIcon(R.drawable.logo)
                .setAutoCancel(true)
                .build());
    }
}

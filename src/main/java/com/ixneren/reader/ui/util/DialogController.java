/*
 * Coordinates three start-up pop-ups on the index screen: an app-update dialog, a medal dialog and
 * a shelf ad dialog. Each is tracked by one DialogManagerTable row, keyed by dlgType 1, 2 or 3,
 * with isShowDlg meaning "may be shown" and isLoopDlg meaning "already shown in this round". init
 * seeds or refreshes the rows, registers DialogHandler with MessageCenter, and starts the update
 * check and the ad request. The results of those two calls come back as messages that set the row
 * flags and post message 4134. Each 4134 shows at most one pending dialog, and the shelf ad only
 * gets its turn while neither other dialog is on screen.
 */
package com.ixneren.reader.ui.util;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import com.TXTmfxs.singlebook.R;
import com.ixneren.generalize.AdManager;
import com.ixneren.generalize.beans.AdBean;
import com.ixneren.generalize.beans.RankBookInfo;
import com.ixneren.reader.ui.IndexActivity;
import com.ixneren.reader.ui.dialog.AdBannerDialog;
import com.ixneren.reader.ui.dialog.MedalLightenDialog;
import com.iwanvi.common.CommonApp;
import com.iwanvi.common.report.DialogManagerDao;
import com.iwanvi.common.report.DialogManagerTable;
import com.iwanvi.common.report.ReportLogDao;
import com.iwanvi.common.report.TaskMedalDao;
import com.iwanvi.common.report.TaskMedalTable;
import com.iwanvi.common.update.AppUpdateInfo;
import com.iwanvi.common.update.AppUpdateManager;
import com.iwanvi.common.utils.DateCompareUtil;
import com.iwanvi.common.utils.DateFormatUtil;
import com.iwanvi.common.utils.MessageCenter;
import com.iwanvi.common.utils.PrefsHelper;
import com.iwanvi.common.utils.ScaleUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.lang.ref.SoftReference;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * @Description 弹窗控制器
 */

public class DialogController {

    /**
     * Process-wide instance returned by getInstance; init and release attach it to an activity and
     * detach it, and the same object is reused across those calls.
     */
    private static DialogController instance;

    /**
     * Registered with MessageCenter in init and removed in release, after which it is null.
     */
    private DialogHandler handler;
    /**
     * Host screen for the dialogs, set in init and cleared in release; every branch of the handler
     * that shows a dialog skips while it is null.
     */
    private Activity activity;


    /**
     * Set by MSG_UPDATE; the update row can be picked before this is set, but its dialog is only
     * shown once it is.
     */
    private AppUpdateInfo updateInfo;
    /**
     * Ad delivered by message 4135; while it is null the shelf ad branch of 4134 does nothing.
     */
    private AdBean shelfAdBean;
    /**
     * Latest medal dialog; 4134 checks it so the shelf ad waits while the medal dialog is on
     * screen.
     */
    private MedalLightenDialog medalDialog;


    /**
     * Synchronized so that concurrent first calls share one object.
     */
    public static synchronized DialogController getInstance() {
        if (instance == null) {
            instance = new DialogController();
        }
        return instance;
    }

    /**
     * Call before any message below arrives: the rows are seeded first so the handler's lookups by
     * dlgType find them, and the handler is registered before the update check and ad request,
     * whose results it receives.
     */
    public void init(IndexActivity activity) {
        this.activity = activity;
        handler = new DialogHandler(this);
        MessageCenter.addHandler(handler);
        checkDialogTables();
        checkUpdate();
        requestShelfAd();
    }

    /**
     * 检测数据库弹窗表的初始化
     * 每日登录弹窗数据处理
     */
    private void checkDialogTables() {
        // An empty table means first launch, and the else branch seeds one row per type; otherwise
        // only the medal row is recomputed, and the update and ad rows keep their stored flags
        // until their messages arrive.
        List<DialogManagerTable> dialogManagerList = DialogManagerDao.getInstance(CommonApp.getAppContext()).queryAll();
        if (dialogManagerList != null && !dialogManagerList.isEmpty()) {
            // 勋章弹窗
            DialogManagerTable dialogManagerTable = DialogManagerDao.getInstance(CommonApp.getAppContext()).queryByColumn("dlgType", "2");
            if (dialogManagerTable != null) {
                List<TaskMedalTable> medalList = TaskMedalDao.getInstance(CommonApp.getAppContext()).queryAll();
                // With no medal records at all, the medal dialog stays hidden with task type 0.
                if (medalList == null || medalList.size() == 0) {

                    dialogManagerTable.setShowDlg(false);
                    dialogManagerTable.setTaskType(0);
                    DialogManagerDao.getInstance(CommonApp.getAppContext()).saveOrUpdate(dialogManagerTable);

                } else {
                    // updateTaskState only changes the object in memory, so the row is saved
                    // straight after.
                    updateTaskState(dialogManagerTable);
                    DialogManagerDao.getInstance(CommonApp.getAppContext()).saveOrUpdate(dialogManagerTable);
                }
            }
        } else {
            // 初次启动，初始化dialog数据
            // 应用更新弹窗
            DialogManagerTable versionDialog = new DialogManagerTable();
            // The update and shelf ad rows start hidden; handler messages turn them on.
            versionDialog.setDlgName("VersionUpdateDlg");
            versionDialog.setDlgType(1);
            versionDialog.setShowDlg(false);
            versionDialog.setLoopDlg(false);
            versionDialog.setTaskType(0);
            DialogManagerDao.getInstance(CommonApp.getAppContext()).saveOrUpdate(versionDialog);


            // 勋章弹窗
            DialogManagerTable loginDialog = new DialogManagerTable();
            loginDialog.setDlgName("MedalDlg");
            loginDialog.setDlgType(2);
            // Same medal rule as the refresh branch, applied before the first save.
            List<TaskMedalTable> medalList = TaskMedalDao.getInstance(CommonApp.getAppContext()).queryAll();
            if (medalList == null || medalList.size() == 0) {

                loginDialog.setShowDlg(false);
                loginDialog.setTaskType(0);

            } else {
                updateTaskState(loginDialog);
            }
            loginDialog.setLoopDlg(false);
            DialogManagerDao.getInstance(CommonApp.getAppContext()).saveOrUpdate(loginDialog);


            // 书架广告弹窗
            DialogManagerTable shelfAdDlg = new DialogManagerTable();
            shelfAdDlg.setDlgName("ShelfAdDlg");
            shelfAdDlg.setDlgType(3);
            shelfAdDlg.setShowDlg(false);
            shelfAdDlg.setLoopDlg(false);
            shelfAdDlg.setTaskType(0);

            DialogManagerDao.getInstance(CommonApp.getAppContext()).saveOrUpdate(shelfAdDlg);
        }
    }

    /**
     * Sets whether the medal dialog shows and for which task type, writing only to the passed row.
     * The row starts hidden with task type 0, and a daily-task medal row takes precedence over a
     * weekly one. If TaskWelfUtils.queryTaskMedals returns any medal for that kind, the row stays
     * hidden; an empty result shows it with task type 1 for daily or 2 for weekly. With neither
     * medal row, it stays hidden.
     */
    private void updateTaskState(DialogManagerTable loginDialog) {

        // Reset first, so a row that no longer qualifies drops an earlier showDlg flag.
        loginDialog.setShowDlg(false);
        loginDialog.setTaskType(0);
        TaskMedalTable taskDailyMedal = TaskMedalDao.getInstance(CommonApp.getAppContext()).queryByColumn(
                "taskType", TaskWelfUtils.Task.DAY_TASK.getTaskType());
        TaskMedalTable taskWeeklyMedal = TaskMedalDao.getInstance(CommonApp.getAppContext()).queryByColumn(
                "taskType", TaskWelfUtils.Task.WEEK_TASK.getTaskType());
        if (taskDailyMedal != null) {// 存在每日任务勋章
            List<TaskMedalTable> dailyMedalList = TaskWelfUtils.queryTaskMedals(Calendar.DATE, -3, TaskWelfUtils.Task.DAY_TASK.getTaskType());
            //有获取了的
            if (dailyMedalList != null && dailyMedalList.size() > 0) {
                loginDialog.setShowDlg(false);
                loginDialog.setTaskType(0);
            } else {
                loginDialog.setShowDlg(true);
                loginDialog.setTaskType(1);
            }
        } else if (taskWeeklyMedal != null) {// 存在每周任务勋章
            List<TaskMedalTable> weeklyMedalList = TaskWelfUtils.queryTaskMedals(Calendar.WEEK_OF_MONTH, -3, TaskWelfUtils.Task.WEEK_TASK.getTaskType());
            //有获取了的
            if (weeklyMedalList != null && weeklyMedalList.size() > 0) {
                loginDialog.setShowDlg(false);
                loginDialog.setTaskType(0);
            } else {
                loginDialog.setShowDlg(true);
                loginDialog.setTaskType(2);
            }
        }
    }

    /**
     * 检测应用更新
     */
    private void checkUpdate() {
        // The outcome is handled in DialogHandler under MSG_UPDATE or MSG_NO_UPDATE.
        AppUpdateManager.getInstance().checkUpdate(true, false);
    }

    /** *********************************书架广告弹窗逻辑**************************************************/

    /**
     * 请求书架广告: the first ad of the shelf pop-up position (2) is loaded into the image cache and
     * handed on as message 4135; no ad (or no image) hands on null.
     */
    private void requestShelfAd() {
        // The listener is added before the request, so it is already in place when the result is
        // delivered.
        AdManager.getInstance().addAdListener(shelfAdListener);
        AdManager.getInstance().requestAds(new int[]{2});
    }

    private final AdManager.AdListener shelfAdListener = new AdManager.AdListener() {
        @Override
        public void onAdsLoaded(String key, int adtype, List<AdBean> adList) {
            // Results for other ad types are ignored.
            if (adtype != 2) {
                return;
            }
            if (adList.isEmpty()) {
                sendShelfAd(null);
                return;
            }
            // Only the first ad is used. Its image is preloaded so that showShelfAd can take it
            // straight from the memory cache, and the bean is forwarded only after a successful
            // load.
            final AdBean bean = adList.get(0);
            ImageLoader.getInstance().loadImage(bean.getImageUrl(), GlobalApp.getInstance().getImageOptions(),
                    new SimpleImageLoadingListener() {
                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            sendShelfAd(bean);
                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                            sendShelfAd(null);
                        }
                    });
        }

        // A failed request sends nothing, so no 4135 arrives and the shelf ad row keeps its stored
        // flags.
        @Override
        public void onAdsFailed(String key) {
        }

        @Override
        public void onRankBooksLoaded(List<RankBookInfo> list) {
        }
    };

    /**
     * Posted through MessageCenter, so DialogHandler handles it on the main thread.
     */
    private void sendShelfAd(AdBean bean) {
        Message msg = Message.obtain();
        msg.what = 4135;
        msg.obj = bean;
        MessageCenter.sendMessage(msg);
    }

    /**
     * The ad qualifies only if its type is "DM" and either no ad click is recorded or shouldShowAd
     * allows it. A rejected ad, or one whose bitmap is missing from the memory cache or is
     * recycled, has both row flags cleared, so 4134 skips it. A qualifying ad marks the row
     * showable and unlooped. With manualClose false that is all this method does; with true it
     * also opens the dialog.
     */
    public void showShelfAd(AdBean bean, boolean manualClose) {

        // 不符合弹框规则则不展示
        if (!"DM".equals(bean.getAdType()) || !(isAdClickAllowed() || shouldShowAd(bean))) {
            ReportLogDao.getInstance(CommonApp.getAppContext()).addLog("2", "dialog 不符合弹框规则");
            DialogManagerTable adDlgTbl = DialogManagerDao.getInstance(CommonApp.getAppContext()).queryByColumn("dlgType", "3");
            adDlgTbl.setShowDlg(false);
            adDlgTbl.setLoopDlg(false);
            DialogManagerDao.getInstance(CommonApp.getAppContext()).saveOrUpdate(adDlgTbl);
            return;
        }

        final Bitmap scaled;
        // The image is only read from the cache here. With no cached bitmap (or no image URL, which
        // starts every cached key) the ad is not shown.
        List<Bitmap> cached = com.nostra13.universalimageloader.utils.MemoryCacheUtils
                .findCachedBitmapsForImageUri(bean.getImageUrl(), ImageLoader.getInstance().getMemoryCache());
        Bitmap bitmap = cached.isEmpty() || TextUtils.isEmpty(bean.getImageUrl()) ? null : cached.get(0);
        if (bitmap == null || bitmap.isRecycled()) {
            ReportLogDao.getInstance(CommonApp.getAppContext()).addLog("2", "bitmap 没有被回收");
            DialogManagerTable adDlgTbl = DialogManagerDao.getInstance(CommonApp.getAppContext()).queryByColumn("dlgType", "3");
            adDlgTbl.setShowDlg(false);
            adDlgTbl.setLoopDlg(false);
            DialogManagerDao.getInstance(CommonApp.getAppContext()).saveOrUpdate(adDlgTbl);
            return;
        }

        DialogManagerTable adDlgTbl = DialogManagerDao.getInstance(CommonApp.getAppContext()).queryByColumn("dlgType", "3");
        adDlgTbl.setShowDlg(true);
        adDlgTbl.setLoopDlg(false);
        DialogManagerDao.getInstance(CommonApp.getAppContext()).saveOrUpdate(adDlgTbl);

        if (manualClose) {
            // The bitmap is scaled to the dialog's dimension resources; the dialog owns the scaled
            // result and recycles it when dismissed.
            scaled = ScaleUtils.scaleBitmap(bitmap, activity.getResources().getDimensionPixelOffset(R.dimen.shelf_dialog_exit_width),
                    activity.getResources().getDimensionPixelOffset(R.dimen.shelf_dialog_exit_height));

            final AdBannerDialog adBannerDialog = AdBannerDialog.newInstance();
            adBannerDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    if (scaled != null && !scaled.isRecycled()) {
                        scaled.recycle();
                    }
                }
            });
            adBannerDialog.setData(bean, scaled);
            AdManager.getInstance().reportAdEvent(9, bean.getAdId());
            adBannerDialog.show(activity);
            // The row is read again and marked looped after showing, so the next 4134 moves on or
            // starts a new round.
            adDlgTbl = DialogManagerDao.getInstance(CommonApp.getAppContext()).queryByColumn("dlgType", "3");
            adDlgTbl.setLoopDlg(true);
            DialogManagerDao.getInstance(CommonApp.getAppContext()).saveOrUpdate(adDlgTbl);
        }
    }

    /**
     * 广告未被标记为已点击时返回true
     */
    private boolean isAdClickAllowed() {
        // Any stored value other than "1", including an absent one, allows the ad.
        return !TextUtils.equals("1", PrefsHelper.getInstance().getString("ad_click_key"));
    }

    /**
     * ad_key holds an ad id and a yyyy-MM-dd date joined by "#ad_key#". The same ad id is allowed
     * only if its stored date is before today. For example, a stored value of ad A with today's
     * date compares today with today, isBefore is false, and A is refused. A different id, an
     * empty value or a value without the separator allows the ad.
     */
    private boolean shouldShowAd(AdBean bean) {
        PrefsHelper prefs = PrefsHelper.getInstance();
        String adKey = prefs.getString("ad_key");
        String currentDate = DateFormatUtil.format(new Date(), "yyyy-MM-dd");
        if (!TextUtils.isEmpty(adKey)) {
            String[] strs = adKey.split("#ad_key#");
            // 防错判断
            if (strs.length > 1) {
                String localAdKey = strs[0];
                String localDateKey = strs[1];
                if (TextUtils.equals(localAdKey, bean.getAdId())) {
                    return DateCompareUtil.isBefore(localDateKey, currentDate, "yyyy-MM-dd");
                } else {
                    return true;
                }
            }
        } else {
            return true;
        }
        return true;
    }

    /**
     * 重置书架广告弹窗的状态
     */
    public void hideShelfAd() {
        // Clears both flags so 4134 never picks the shelf ad row.
        DialogManagerTable adDlgTbl = DialogManagerDao.getInstance(CommonApp.getAppContext()).queryByColumn("dlgType", "3");
        adDlgTbl.setShowDlg(false);
        adDlgTbl.setLoopDlg(false);
        DialogManagerDao.getInstance(CommonApp.getAppContext()).saveOrUpdate(adDlgTbl);
    }

    /**
     * 弹窗控制器-handle
     */
    class DialogHandler extends Handler {
        /**
         * Once the controller is gone from the reference, handleMessage drops every message.
         */
        private SoftReference<DialogController> ownerRef;

        public DialogHandler(DialogController dialog) {
            // Bound to the main looper, so all the dialog work below runs on the UI thread.
            super(Looper.getMainLooper());
            this.ownerRef = new SoftReference<DialogController>(dialog);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            DialogController dialog = ownerRef == null ? null : ownerRef.get();
            if (dialog == null) {
                return;
            }
            switch (msg.what) {
                /*更新消息*/
                case AppUpdateManager.MSG_UPDATE:
                    // 保存更新实体，用于之后显示更新信息
                    DialogController.this.updateInfo = (AppUpdateInfo) msg.obj;
                    /* 设置显示标识再统一判断*/
                    DialogManagerTable versionDlgTbl = DialogManagerDao.getInstance(CommonApp.getAppContext()).queryByColumn("dlgType", "1");
                    // The update row becomes showable and unlooped, then 4134 asks for the next
                    // dialog.
                    versionDlgTbl.setShowDlg(true);
                    versionDlgTbl.setLoopDlg(false);
                    DialogManagerDao.getInstance(CommonApp.getAppContext()).saveOrUpdate(versionDlgTbl);
                    Message updateMsg = Message.obtain();
                    updateMsg.what = 4134;
                    MessageCenter.sendMessage(updateMsg);
                    break;
                // The update row is hidden, and 4134 is still posted so the other dialogs get
                // their turn.
                case AppUpdateManager.MSG_NO_UPDATE:
                    DialogManagerTable noUpdateTbl = DialogManagerDao.getInstance(CommonApp.getAppContext()).queryByColumn("dlgType", "1");
                    if (noUpdateTbl != null) {
                        noUpdateTbl.setShowDlg(false);
                        noUpdateTbl.setLoopDlg(false);
                        DialogManagerDao.getInstance(CommonApp.getAppContext()).saveOrUpdate(noUpdateTbl);
                    }
                    Message nonUpdateMsg = Message.obtain();
                    nonUpdateMsg.what = 4134;
                    MessageCenter.sendMessage(nonUpdateMsg);
                    break;
                /*弹窗消失*/
                case 4134:
                    // Runs one step of the queue: among showable rows, the first that is not yet
                    // looped, in DAO order, is chosen.
                    List<DialogManagerTable> showingDlgTbls = DialogManagerDao.getInstance(CommonApp.getAppContext()).queryListByColumn("isShowDlg", true);
                    if (showingDlgTbls != null && !showingDlgTbls.isEmpty()) {
                        boolean isAllLoop = true;
                        // 判断是否全部已经弹出过
                        DialogManagerTable targetDlgTbl = null;
                        for (DialogManagerTable tbl : showingDlgTbls) {
                            if (!tbl.isLoopDlg()) {
                                isAllLoop = false;
                                targetDlgTbl = tbl;
                                break;
                            }
                        }
                        // Every showable row was shown this round, so all loop flags are reset and
                        // the first showable row starts a new round. For example, rows 2 and 3
                        // both looped become unlooped, and the one listed first is picked.
                        if (isAllLoop) {
                            // 全部已经弹出过,将isLoopDlg设置为false,重新处理
                            for (DialogManagerTable tbl : showingDlgTbls) {
                                tbl.setLoopDlg(false);
                                DialogManagerDao.getInstance(CommonApp.getAppContext()).saveOrUpdate(tbl);
                            }
                            showingDlgTbls = DialogManagerDao.getInstance(CommonApp.getAppContext()).queryListByColumn("isShowDlg", true);
                            if (showingDlgTbls != null && !showingDlgTbls.isEmpty()) {
                                for (DialogManagerTable tbl : showingDlgTbls) {
                                    if (!tbl.isLoopDlg()) {
                                        targetDlgTbl = tbl;
                                        break;
                                    }
                                }
                            }
                        }
                        if (targetDlgTbl != null) {
                            // 根据类型，分情况 处理相应的弹窗
                            if (DialogManagerTable.isAppUpdateDlg(targetDlgTbl.getDlgType())) {
                                // Without update info the row stays unlooped, so a later 4134 can
                                // pick it again.
                                if (activity != null && DialogController.this.updateInfo != null) {
                                    // 获得应用更新实体时显示更新弹窗
                                    AppUpdateManager.getInstance().showUpdateDialog(activity, DialogController.this.updateInfo);
                                    targetDlgTbl.setLoopDlg(true);
                                    DialogManagerDao.getInstance(CommonApp.getAppContext()).saveOrUpdate(targetDlgTbl);
                                }
                            } else if (DialogManagerTable.isMedalDlg(targetDlgTbl.getDlgType())) {
                                if (activity != null) {
                                    // Kept so that the shelf ad branch can tell whether this
                                    // dialog is still showing.
                                    medalDialog = MedalLightenDialog.newInstance(targetDlgTbl);
                                    medalDialog.show(activity);
                                    targetDlgTbl.setLoopDlg(true);
                                    DialogManagerDao.getInstance(CommonApp.getAppContext()).saveOrUpdate(targetDlgTbl);
                                }
                            } else if (DialogManagerTable.isShelfAdDlg(targetDlgTbl.getDlgType())) {
                                // 只有其他弹窗都处理完毕后才处理
                                if ((medalDialog == null || !medalDialog.isShowing())
                                        && !AppUpdateManager.getInstance().isDialogShowing()
                                        && shelfAdBean != null) {
                                    // With manualClose true, showShelfAd opens the dialog and
                                    // marks the row looped.
                                    if (activity != null && activity instanceof IndexActivity) {
                                        DialogController.this.showShelfAd(
                                                DialogController.this.shelfAdBean, true);
                                    }
                                }
                            }
                        }
                    }
                    break;
                /*显示书架广告*/
                case 4135:
                    // A null ad hides the shelf ad row. Otherwise showShelfAd with false only
                    // checks the ad and marks the row showable, and the 4134 posted after it
                    // decides when the ad is shown.
                    DialogController.this.shelfAdBean = (AdBean) msg.obj;
                    if (DialogController.this.shelfAdBean == null) {
                        DialogManagerTable adDlgTbl = DialogManagerDao.getInstance(CommonApp.getAppContext()).queryByColumn("dlgType", "3");
                        adDlgTbl.setShowDlg(false);
                        adDlgTbl.setLoopDlg(false);
                        DialogManagerDao.getInstance(CommonApp.getAppContext()).saveOrUpdate(adDlgTbl);
                    } else {
                        DialogController.this.showShelfAd(DialogController.this.shelfAdBean, false);
                        Message adMsg = Message.obtain();
                        adMsg.what = 4134;
                        MessageCenter.sendMessage(adMsg);
                    }
                    break;
            }
        }
    }

    /**
     * Unregisters the handler, drops its pending messages, and clears the activity, update info
     * and ad; init must run again before dialogs can show.
     */
    public void release() {
        if (handler != null) {
            MessageCenter.removeHandler(handler);
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        activity = null;
        updateInfo = null;
        shelfAdBean = null;
    }

}

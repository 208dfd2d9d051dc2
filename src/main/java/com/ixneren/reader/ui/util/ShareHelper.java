/*
 * Builds one share text from a book's name and its detail-page URL, sets it on the share service,
 * and then either opens the share board or posts straight to one platform. A wrapping listener
 * shows a toast of the outcome and then passes each callback on to the caller's listener, so the
 * caller hears the same start and completion events.
 */
package com.ixneren.reader.ui.util;

import android.app.Activity;

import com.ixneren.readerapi.beans.ShelfItemBook;
import com.ixneren.readerapi.network.UrlManager;
import com.iwanvi.common.utils.ToastUtils;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.bean.StatusCode;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;

/**
 * Shares a book through the Umeng share service: its name and its detail page.
 */
public class ShareHelper {

    /**
     * The screen the share board or the direct post runs from; it is held for the helper's whole
     * life.
     */
    private final Activity activity;

    public ShareHelper(Activity activity) {
        this.activity = activity;
    }

    /**
     * Shares to the platform, or through the share board when it is null; the reader sees whether
     * it was sent, then the listener hears the result.
     */
    public void share(ShelfItemBook book, SHARE_MEDIA platform, final SocializeListeners.SnsPostListener listener) {
        UMSocialService service = UMServiceFactory.getUMSocialService("com.umeng.share");
        // The content is set on the service before openShare or postShare, which take no text of
        // their own.
        service.setShareContent("我在读《" + book.getName() + "》 " + UrlManager.getBookDetailUrl(book.getBookId()));
        SocializeListeners.SnsPostListener result = new SocializeListeners.SnsPostListener() {
            @Override
            public void onStart() {
                listener.onStart();
            }

            @Override
            public void onComplete(SHARE_MEDIA platform, int eCode, SocializeEntity entity) {
                // Every code other than the success code, errors included, shows the second toast.
                // The caller's listener still gets the raw code.
                ToastUtils.showToast(eCode == StatusCode.ST_CODE_SUCCESSED ? "分享成功" : "分享已取消");
                listener.onComplete(platform, eCode, entity);
            }
        };
        if (platform == null) {
            service.openShare(activity, result);
        } else {
            service.postShare(activity, platform, result);
        }
    }
}

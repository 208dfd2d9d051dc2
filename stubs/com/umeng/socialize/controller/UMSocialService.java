package com.umeng.socialize.controller;

import android.app.Activity;
import android.content.pm.PackageManager;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.bean.StatusCode;
import com.umeng.socialize.controller.listener.SocializeListeners;

/**
 * Stand-in for the Umeng share service (see SHARE_MEDIA). A share to a platform is sent when the
 * platform's app is installed and cancelled when it is not; the share board (openShare) picks the
 * first platform whose app is installed, and is cancelled when there is none. The listener hears
 * the result at once.
 */
public class UMSocialService {

    UMSocialService() {
    }

    /**
     * The text is dropped here, unlike the Umeng SDK, where it becomes the content of later
     * shares.
     */
    public void setShareContent(String content) {
    }

    public void postShare(Activity activity, SHARE_MEDIA platform, SocializeListeners.SnsPostListener listener) {
        listener.onStart();
        int code = isInstalled(activity, platform) ? StatusCode.ST_CODE_SUCCESSED : StatusCode.ST_CODE_ERROR_CANCEL;
        listener.onComplete(platform, code, new SocializeEntity());
    }

    /**
     * No share board is shown here, unlike the SDK, which lets the user choose.
     */
    public void openShare(Activity activity, SocializeListeners.SnsPostListener listener) {
        for (SHARE_MEDIA platform : SHARE_MEDIA.values()) {
            if (isInstalled(activity, platform)) {
                postShare(activity, platform, listener);
                return;
            }
        }
        listener.onStart();
        listener.onComplete(null, StatusCode.ST_CODE_ERROR_CANCEL, new SocializeEntity());
    }

    private static boolean isInstalled(Activity activity, SHARE_MEDIA platform) {
        try {
            activity.getPackageManager().getPackageInfo(platform.getAppPackage(), 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}

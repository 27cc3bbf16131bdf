// Stand-in for the Umeng social share SDK, not the real SDK. The share service keeps the content
// and image it is given; directShare records the platform and reports onStart, then onComplete
// with status 200 (or, once, the code a test put in nextStatus). Nothing leaves the machine.
package com.umeng.socialize.controller;

import android.app.Activity;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.UMImage;

public class UMSocialService {
    /** Test hook: the status the next directShare reports; it goes back to 200 after that share. */
    public static int nextStatus = 200;

    private final SocializeConfig config = new SocializeConfig();
    private final SocializeEntity entity;
    private String content;
    private UMImage image;
    private SHARE_MEDIA platform;

    UMSocialService(String descriptor) {
        entity = new SocializeEntity(descriptor);
    }

    public SocializeConfig getConfig() {
        return config;
    }

    public void setShareContent(String content) {
        this.content = content;
    }

    public void setShareMedia(UMImage image) {
        this.image = image;
    }

    public void setShareImage(UMImage image) {
        this.image = image;
    }

    /**
     * Calls both listener methods before returning and ignores the activity, whereas the Umeng
     * service posts to the platform and reports when that finishes.
     */
    public void directShare(Activity activity, SHARE_MEDIA platform, SocializeListeners.SnsPostListener listener) {
        this.platform = platform;
        int status = nextStatus;
        nextStatus = 200;
        listener.onStart();
        listener.onComplete(platform, status, entity);
    }

    public String getShareContent() {
        return content;
    }

    public UMImage getShareImage() {
        return image;
    }

    /** The platform of the last directShare, null before any. */
    public SHARE_MEDIA getSharePlatform() {
        return platform;
    }
}

// Stand-in for the Umeng social share SDK, not the real SDK: the WeChat handler (friends, or the
// moments circle with setToCircle(true)); it keeps the values it is given (see UMSsoHandler).
package com.umeng.socialize.weixin.controller;

import android.content.Context;

import com.umeng.socialize.sso.UMSsoHandler;

public class UMWXHandler extends UMSsoHandler {
    private final String appId;
    private final String appSecret;
    private String title;
    private boolean toCircle;

    public UMWXHandler(Context context, String appId, String appSecret) {
        super(5653);
        this.appId = appId;
        this.appSecret = appSecret;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setToCircle(boolean toCircle) {
        this.toCircle = toCircle;
    }
}

// Stand-in for the Umeng social share SDK, not the real SDK: a platform's sign-in handler. There is
// no sign-in service here: it keeps its target URL and request code, and the sign-in result
// (authorizeCallBack) has nothing to finish.
package com.umeng.socialize.sso;

import android.content.Intent;

public abstract class UMSsoHandler {
    private final int requestCode;
    private String targetUrl;

    protected UMSsoHandler(int requestCode) {
        this.requestCode = requestCode;
    }

    public int getRequestCode() {
        return requestCode;
    }

    public void setTargetUrl(String targetUrl) {
        this.targetUrl = targetUrl;
    }

    /** Nothing to register: the stand-in share service shares to every platform directly. */
    public void addToSocialSDK() {
    }

    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
    }
}

// Stand-in for the Umeng social share SDK, not the real SDK: the QQ sign-in handler (see UMSsoHandler).
package com.umeng.socialize.sso;

import android.app.Activity;

public class UMQQSsoHandler extends UMSsoHandler {
    private final String appId;
    private final String appKey;

    public UMQQSsoHandler(Activity activity, String appId, String appKey) {
        super(5651);
        this.appId = appId;
        this.appKey = appKey;
    }
}

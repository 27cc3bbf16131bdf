// Stand-in for the Umeng social share SDK, not the real SDK: the QQ zone sign-in handler (see UMSsoHandler).
package com.umeng.socialize.sso;

import android.app.Activity;

public class QZoneSsoHandler extends UMSsoHandler {
    private final String appId;
    private final String appKey;

    public QZoneSsoHandler(Activity activity, String appId, String appKey) {
        super(5652);
        this.appId = appId;
        this.appKey = appKey;
    }
}

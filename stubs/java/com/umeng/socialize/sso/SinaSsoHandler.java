// Stand-in for the Umeng social share SDK, not the real SDK: the Sina Weibo sign-in handler (see UMSsoHandler).
package com.umeng.socialize.sso;

public class SinaSsoHandler extends UMSsoHandler {
    public SinaSsoHandler() {
        super(5650);
    }
}

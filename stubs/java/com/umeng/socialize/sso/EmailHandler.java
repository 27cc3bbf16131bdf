// Stand-in for the Umeng social share SDK, not the real SDK: the e-mail share handler (see UMSsoHandler).
package com.umeng.socialize.sso;

public class EmailHandler extends UMSsoHandler {
    public EmailHandler() {
        super(5654);
    }
}

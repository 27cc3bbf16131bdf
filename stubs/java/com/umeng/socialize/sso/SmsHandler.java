// Stand-in for the Umeng social share SDK, not the real SDK: the SMS share handler (see UMSsoHandler).
package com.umeng.socialize.sso;

public class SmsHandler extends UMSsoHandler {
    public SmsHandler() {
        super(5655);
    }
}

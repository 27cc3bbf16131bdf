// Stand-in for the Umeng social share SDK, not the real SDK: a share service's settings. It keeps
// the sign-in handlers set on it and finds them again by their request code.
package com.umeng.socialize.bean;

import com.umeng.socialize.sso.UMSsoHandler;

import java.util.ArrayList;
import java.util.List;

public class SocializeConfig {
    private final List<UMSsoHandler> handlers = new ArrayList<UMSsoHandler>();

    public void setSsoHandler(UMSsoHandler handler) {
        handlers.add(handler);
    }

    /** The handler set for this request code, or null. */
    public UMSsoHandler getSsoHandler(int requestCode) {
        for (UMSsoHandler h : handlers)
            if (h.getRequestCode() == requestCode)
                return h;
        return null;
    }
}

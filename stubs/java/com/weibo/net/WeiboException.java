// Stand-in for the Sina Weibo SDK, not the real SDK: the error a Weibo request or sign-in fails with.
package com.weibo.net;

public class WeiboException extends Exception {
    public WeiboException(String message) {
        super(message);
    }

    public WeiboException(Exception cause) {
        super(cause);
    }
}

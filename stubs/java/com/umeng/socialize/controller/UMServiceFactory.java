// Stand-in for the Umeng social share SDK, not the real SDK: makes a share service for a descriptor.
package com.umeng.socialize.controller;

public class UMServiceFactory {
    public static UMSocialService getUMSocialService(String descriptor) {
        return new UMSocialService(descriptor);
    }
}

// Stand-in for the Umeng social share SDK, not the real SDK: the shared item a share result is
// reported for, named by the service's descriptor.
package com.umeng.socialize.bean;

public class SocializeEntity {
    private final String descriptor;

    public SocializeEntity(String descriptor) {
        this.descriptor = descriptor;
    }
}

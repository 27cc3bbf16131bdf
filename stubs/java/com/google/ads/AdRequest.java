// Stand-in for the old Google AdMob SDK, not the real SDK: a request for an ad, and the reasons
// an ad is not received.
package com.google.ads;

/**
 * Carries nothing here; the AdMob SDK's AdRequest also takes test devices, keywords and other
 * targeting.
 */
public class AdRequest {
    public enum ErrorCode {
        NO_FILL, NETWORK_ERROR, INVALID_REQUEST, INTERNAL_ERROR
    }

    public AdRequest() {
    }
}

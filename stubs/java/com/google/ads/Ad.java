// Stand-in for the old Google AdMob SDK, not the real SDK: an ad, as named in AdListener's callbacks.
package com.google.ads;

/**
 * Declares nothing here; the AdMob SDK's Ad interface declares isReady, loadAd, setAdListener and
 * stopLoading.
 */
public interface Ad {
}

// Stand-in for the Umeng social share SDK, not the real SDK: an image to share, from a resource
// or a bitmap. It keeps what it is given.
package com.umeng.socialize.media;

import android.content.Context;
import android.graphics.Bitmap;

public class UMImage {
    private final int resId;
    private final Bitmap bitmap;

    /**
     * The Umeng SDK's UMImage also takes an image URL, a file or bytes.
     */
    public UMImage(Context context, int resId) {
        this.resId = resId;
        this.bitmap = null;
    }

    public UMImage(Context context, Bitmap bitmap) {
        this.resId = 0;
        this.bitmap = bitmap;
    }

    /** The resource id, 0 for a bitmap image. */
    public int getResId() {
        return resId;
    }

    /** The bitmap, null for a resource image. */
    public Bitmap getBitmap() {
        return bitmap;
    }
}

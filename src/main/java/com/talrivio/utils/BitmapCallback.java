/*
 * Receives the result of a BitmapLoader; the bitmap is null when loading failed.
 */
package com.talrivio.utils;

import android.graphics.Bitmap;

public interface BitmapCallback {

    public void onBitmapLoaded(Bitmap mBitmap);
}

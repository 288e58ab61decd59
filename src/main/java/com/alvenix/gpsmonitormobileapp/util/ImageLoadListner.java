/*
 * Callback pair for an image load: the bitmap on success, otherwise error text.
 */
package com.alvenix.gpsmonitormobileapp.util;

import android.graphics.Bitmap;

public interface ImageLoadListner {

    void onLoadCompleted(Bitmap bmp);

    void onLoadError(String error);
}

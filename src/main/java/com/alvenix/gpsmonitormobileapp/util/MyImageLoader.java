package com.alvenix.gpsmonitormobileapp.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * Loads the image at the URL on the calling thread, so it is made off the UI thread, then tells
 * the listener.
 */
public class MyImageLoader {

    public MyImageLoader(String url, ImageLoadListner listener) {
        try (InputStream in = new URL(url).openStream()) {
            Bitmap bmp = BitmapFactory.decodeStream(in);
            if (bmp == null) {
                listener.onLoadError("Not an image: " + url);
            } else {
                listener.onLoadCompleted(bmp);
            }
        } catch (IOException e) {
            listener.onLoadError(e.toString());
        }
    }
}

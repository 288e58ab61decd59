/*
 * Static map from string keys to bitmaps, with no size limit or eviction; putting an existing key
 * replaces its bitmap.
 */
package com.alvenix.gpsmonitormobileapp.util;

import android.graphics.Bitmap;

import java.util.HashMap;
import java.util.Map;

public class BitmapMemoryCache {

    private static Map<String, Bitmap> bitmapMap = new HashMap<String, Bitmap>();

    public static void putItem(String key, Bitmap bitmap) {
        bitmapMap.put(key, bitmap);
    }

    public static Bitmap getBitmap(String key) {
        return bitmapMap.get(key);
    }

    public static boolean contains(String key) {
        return bitmapMap.containsKey(key);
    }

}

/*
 * Loads bitmaps from the app's assets and enlarges them. init must store the AssetManager before
 * either loader runs, because both open files through it.
 */
package com.alvenix.gpsmonitormobileapp.util;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

public class AssetHelper {

    private static AssetManager assetManager;

    public static void init(Context context){
        assetManager = context.getAssets();
    }

    public static Bitmap getBitmap(String fileName){
        // A missing file causes an IOException and returns null, and the stream is closed in both
        // cases. Scaling by 2.5 truncates sizes, so 33×33 becomes 82×82.
        try (InputStream in = assetManager.open(fileName)) {
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            bitmap = Bitmap.createScaledBitmap(bitmap, (int) (bitmap.getWidth()*2.5), (int) (bitmap.getHeight()*2.5), false);
            return bitmap;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static Bitmap getSmallBitmap(String fileName){
        try (InputStream in = assetManager.open(fileName)) {
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            // Doubles each side exactly, without filtering, so pixel edges stay sharp.
            bitmap = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth()*2, bitmap.getHeight()*2, false);
            return bitmap;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}

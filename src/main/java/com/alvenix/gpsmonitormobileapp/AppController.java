/*
 * Keeps a static handle to the running Application, set in onCreate, and one Volley RequestQueue
 * that is built on first use and reused for every later request.
 */
package com.alvenix.gpsmonitormobileapp;

import android.app.Application;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.alvenix.gpsmonitormobileapp.util.AssetHelper;

/**
 * The application: holds the one Volley queue every screen sends its requests through.
 */
public class AppController extends Application {

    public static final String TAG = AppController.class.getSimpleName();

    private static AppController mInstance;

    private RequestQueue mRequestQueue;

    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;
        AssetHelper.init(this);
    }

    public static synchronized AppController getInstance() {
        return mInstance;
    }

    /**
     * Builds the queue from the application context on the first call; every later call returns
     * that same instance.
     */
    public RequestQueue getRequestQueue() {
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        return mRequestQueue;
    }

    public <T> void addToRequestQueue(Request<T> req, String tag) {
        // A null or empty tag falls back to TAG, so untagged requests can still be cancelled
        // together.
        req.setTag(TextUtils.isEmpty(tag) ? TAG : tag);
        getRequestQueue().add(req);
    }

    public <T> void addToRequestQueue(Request<T> req) {
        addToRequestQueue(req, TAG);
    }

    /**
     * Before any request has been queued the queue is still null, and this does nothing.
     */
    public void cancelPendingRequests(Object tag) {
        if (mRequestQueue != null) {
            mRequestQueue.cancelAll(tag);
        }
    }
}

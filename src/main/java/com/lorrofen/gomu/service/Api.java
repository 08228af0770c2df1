package com.lorrofen.gomu.service;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;

import java.io.File;

/**
 * The app's one Volley request queue.
 */
public class Api {
    private static Api instance;
    private final RequestQueue requestQueue;

    private Api(Context context) {
        // Built as Volley.newRequestQueue builds it on current Android: a disk cache and HttpURLConnection.
        File cacheDir = new File(context.getApplicationContext().getCacheDir(), "volley");
        requestQueue = new RequestQueue(new DiskBasedCache(cacheDir), new BasicNetwork(new HurlStack()));
        requestQueue.start();
    }

    public static synchronized Api getInstance(Context context) {
        if (instance == null) {
            instance = new Api(context);
        }
        return instance;
    }

    /**
     * Tags the request, so it can be told apart in the queue, and queues it.
     */
    public <T> void addToRequestQueue(Request<T> request, String tag) {
        request.setTag(tag);
        requestQueue.add(request);
    }

    /**
     * Cancels the queued requests under a tag, so their callbacks never run.
     */
    public void cancelPendingRequests(String tag) {
        requestQueue.cancelAll(tag);
    }
}

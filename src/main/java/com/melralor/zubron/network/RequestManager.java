/*
 * Lazily builds one process-wide Volley RequestQueue and passes requests to it; callers reach the
 * shared manager through getInstance.
 */
package com.melralor.zubron.network;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * Holds the single Volley queue of the application.
 */
public class RequestManager {

    private static RequestManager instance;

    private final RequestQueue requestQueue;

    private RequestManager(Context context) {
        Context appContext = context.getApplicationContext();
        // The application context is preferred so the queue does not hold on to an Activity; the
        // given context is used only when getApplicationContext returns null.
        requestQueue = Volley.newRequestQueue(appContext != null ? appContext : context);
    }

    /**
     * Synchronized so two threads cannot both see null and build two queues; the context passed on
     * later calls is ignored.
     */
    public static synchronized RequestManager getInstance(Context context) {
        if (instance == null) {
            instance = new RequestManager(context);
        }
        return instance;
    }

    public void addToRequestQueue(MelralorRequest request) {
        requestQueue.add(request);
    }
}

package com.android.volley.refactor;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * Holds the one request queue every Task goes through. The queue is made on first use from the
 * given context's application context.
 */
public class VolleyController {

    public static final String TAG = "VolleyController";
    private static VolleyController instance;
    private RequestQueue requestQueue;

    public static synchronized VolleyController getInstance() {
        if (instance == null)
            instance = new VolleyController();
        return instance;
    }

    public RequestQueue getRequestQueue(Context context) {
        if (requestQueue == null)
            requestQueue = Volley.newRequestQueue(context.getApplicationContext());
        return requestQueue;
    }

    /**
     * An empty tag is replaced by TAG.
     */
    public <T> void addToRequestQueue(Request<T> request, String tag, Context context) {
        request.setTag(TextUtils.isEmpty(tag) ? TAG : tag);
        getRequestQueue(context).add(request);
    }

    /**
     * Cancels every request still queued or running; their callbacks are not delivered.
     */
    public void cancelAllPendingRequests() {
        if (requestQueue != null) {
            requestQueue.cancelAll(new RequestQueue.RequestFilter() {
                @Override
                public boolean apply(Request<?> request) {
                    return true;
                }
            });
        }
    }
}

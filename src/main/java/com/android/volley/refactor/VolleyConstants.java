/*
 * Process-wide holder for the app context, the current activity, a cookie and the default request
 * headers. Task reads the header map, the context and the activity each time execute runs, so they
 * need to be set first. getInstance is synchronized, so concurrent first calls create only one
 * instance.
 */
package com.android.volley.refactor;

import android.app.Activity;
import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class VolleyConstants {

    private static VolleyConstants instance;
    private Context context;
    private String cookie;
    private Map<String, String> headerMap;
    private Activity activityContext;

    public static synchronized VolleyConstants getInstance() {
        if (instance == null)
            instance = new VolleyConstants();
        return instance;
    }

    public void setCookie(String cookie) {
        this.cookie = cookie;
    }

    public String getCookie() {
        return this.cookie;
    }

    public void setHeaderMap(Map<String, String> headerMap) {
        this.headerMap = headerMap;
    }

    /**
     * The map is created lazily on the first read, so callers get a live map they can fill in
     * place. Task copies it for each request.
     */
    public Map<String, String> getHeaderMap() {
        if(headerMap == null)
            headerMap = new HashMap<String, String>();
        return this.headerMap;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return this.context;
    }

	public void setActivityContext(Activity activityContext) {
		this.activityContext = activityContext;
	}

	public Activity getActivityContext() {
		return activityContext;
	}
}

/*
 * Image downloads in Task report here: the decoded bitmap on success, or the Volley error on
 * failure.
 */
package com.android.volley.refactor;

import android.graphics.Bitmap;

import com.android.volley.VolleyError;

public interface BitmapResponseListener {

	public void onBitmapResponse(Bitmap response) throws Exception;
	public void onError(VolleyError error) throws Exception;

}

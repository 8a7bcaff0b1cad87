/*
 * Builds one Volley request from its settings and puts it on the shared queue. execute first shows
 * an optional progress dialog. The type string then picks either an image request, which reports
 * to a BitmapResponseListener, or a JSON request, which takes its URL, body and extra headers from
 * the RequestObject and sends its outcome to the CallbackObject. Each completion path calls
 * onPostExecute to dismiss the dialog. The shared headers, the dialog's activity and the queue
 * context are read from the VolleyConstants singleton at execute time.
 */
package com.android.volley.refactor;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class Task {
	
	public static final String GET			= "get";
	public static final String DELETE		= "delete";
	
	/**
	 * A type equal to this value makes execute build an ImageRequest instead of a JSON request.
	 */
	public static String IMAGE_DOWNLOAD		= "image_download";
	
	private String exceptionTitle;
	private CallbackObject mCallbackObj;
	private RequestObject mRequestObj;
	/**
	 * The request most recently built by execute. JSONRequest is set to the same object, image
	 * requests included.
	 */
	private Request request;
	private Request JSONRequest;
	private String progressTitle;
	private ProgressDialog progressDialog;
	private String imageURL;
	private RetryPolicy retryPolicy;
	
	private boolean showProgressDialog;
	private boolean showExceptionDialog;
	private BitmapResponseListener bitmapResponseListener;

	private String type;
	private String tag;

	public RequestObject getRequestObj() {
		return mRequestObj;
	}

	public void setRequestObj(RequestObject requestObj) {
		this.mRequestObj = requestObj;
	}

	public CallbackObject getCallbackObj() {
		return mCallbackObj;
	}

	public void setCallbackObj(CallbackObject callbackObj) {
		this.mCallbackObj = callbackObj;
	}

	public boolean isShowProgressDialog() {
		return showProgressDialog;
	}

	public void setShowProgressDialog(boolean showProgressDialog) {
		this.showProgressDialog = showProgressDialog;
	}
	
	public void setType(String type) {
		this.type = type;
	}
	
	/**
	 * Maps the type to a Volley method: "get" gives GET, "delete" gives DELETE, and anything else
	 * gives POST, including null and "image_download". The comparison is case sensitive, so "GET"
	 * gives POST.
	 */
	public int getTypeInt() {
		int method = Request.Method.POST;
		if(getType() != null && getType().equals(GET))
			method = Request.Method.GET;
		else if(getType() != null && getType().equals(DELETE))
			method = Request.Method.DELETE;
		return method;
	}
	/**
	 * The dialog is created from the VolleyConstants activity only once and reused on later runs.
	 * It is not cancellable, so it stays up until onPostExecute.
	 */
	protected void onPreExecute() {
		if(showProgressDialog) {
			if(getProgressDialog() == null) {
				progressDialog = new ProgressDialog(getActivity(), ProgressDialog.THEME_HOLO_LIGHT);
			}
			progressDialog.setMessage("Please Wait..");
			progressDialog.setCancelable(false);
			progressDialog.show();
		}
	}

	/**
	 * Any exception while building or queuing is printed and dismisses the dialog; no callback
	 * runs.
	 */
	public void execute() {
		onPreExecute();
		try {
			// Image downloads read only imageURL and the bitmap listener. The RequestObject and
			// CallbackObject are left untouched.
			if(isImageDownload()) {
				// The 800 and 800 arguments cap the decoded bitmap's width and height in pixels.
				request = new ImageRequest(getImageURL(), new Response.Listener<Bitmap>() {
				    @Override
				    public void onResponse(Bitmap response) {
				    	try {
				    		// An exception from the listener is only printed, so the dialog below
				    		// is still dismissed.
				    		getBitmapResponseListener().onBitmapResponse(response);
				    	} catch (Exception e) {
				    		e.printStackTrace();
				    	}
				    	onPostExecute();
				    }
				}, 800, 800,null,
				new Response.ErrorListener() {
					 @Override
				     public void onErrorResponse(VolleyError error) {
				    	 try {
				    		 getBitmapResponseListener().onError(error);
				    	 } catch (Exception e) {
				    		 e.printStackTrace();
				    	 }
				    	 onPostExecute();
					 }
				});
			} else {

				// getRequestBody runs twice here, once for the null check and once for the log,
				// and a third time when the request is built.
				log("TaskURL", getRequestObj().getUrl());
				// A failure in this logging step is only printed, and building the request goes
				// on.
				try {
					if (getRequestObj().getRequestBody() != null)
					log("TaskRequest", getRequestObj().getRequestBody().toString());
					} catch (Exception e) {
					e.printStackTrace();
				}

				 // An exception from getRequestBody here reaches the outer catch, which prints it
				 // and dismisses the dialog.
				 request = new JsonObjectRequest(getTypeInt(), getRequestObj().getUrl(), getRequestObj().getRequestBody(), new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						log("TaskResponse", response.toString());
						try {
							getCallbackObj().onSuccess(response);
						} catch (Exception e) {
							e.printStackTrace();
						}
						onPostExecute();
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						try {
							getCallbackObj().onFailure(error);
							// The status code is logged only if onFailure returns normally.
							log("TaskErrorCode", String.valueOf(ServiceErrorHelper.getErrorCode(error)));
						} catch (Exception e) {
							e.printStackTrace();
						}
						onPostExecute();
					}
				}) {
					@Override
					public Map<String, String> getHeaders() throws AuthFailureError {
						 // A copy of the map from VolleyConstants, so this request's own headers
						 // stay out of the shared map and other requests.
						 Map<String, String> headers = new HashMap<String, String>(VolleyConstants.getInstance().getHeaderMap());
						// Request-specific headers are added last, so a key present in both maps
						// takes the RequestObject's value.
						if (getRequestObj().getHashMap() != null )
							headers.putAll(getRequestObj().getHashMap());

						// header values may carry credentials, so only the names are logged
						for (Map.Entry<String, String> entry : headers.entrySet()) {
							// Entries with a null key or value are left out of the log but are
							// still sent.
							if(entry.getKey() != null && entry.getValue() != null)
							log("Task " + entry.getKey(), "<hidden>");
						}
						return headers;
					}
				};


				// When no retry policy is set, the request keeps Volley's default policy.
				if(getRetryPolicy() != null)
					request.setRetryPolicy(getRetryPolicy());
			}
			// The request is stored before queuing, so getJSONRequest returns it for image
			// requests as well.
			setJSONRequest(request);
			// The queue tag is this task's tag, and the context is the one stored in
			// VolleyConstants.
			VolleyController.getInstance().addToRequestQueue(request, getTag(), VolleyConstants.getInstance().getContext());
		} catch (Exception e) {
			e.printStackTrace();
			onPostExecute();
		}
	}

	/**
	 * Only the flag is checked. An IllegalArgumentException from dismiss, which Android throws
	 * when the dialog's window is no longer attached, is ignored.
	 */
	protected void onPostExecute() {
		try {
			if(showProgressDialog)
				progressDialog.dismiss();
		} catch (IllegalArgumentException e) {
		}
		
	}
	
	/**
	 * The activity is read live, so the dialog uses whichever activity was stored in
	 * VolleyConstants most recently.
	 */
	public Activity getActivity() {
		return VolleyConstants.getInstance().getActivityContext();
	}

	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}
	
	public String getType() {
		return type;
	}

	/**
	 * True only for an exact, case-sensitive match with "image_download".
	 */
	public boolean isImageDownload() {
		return getType() != null && getType().equals(IMAGE_DOWNLOAD);
	}

	public void setBitmapResponseListener(BitmapResponseListener bitmapResponseListener) {
		this.bitmapResponseListener = bitmapResponseListener;
	}
	
	public BitmapResponseListener getBitmapResponseListener() {
		return bitmapResponseListener;
	}

	public void setImageURL(String imageURL) {
		this.imageURL = imageURL;
	}

	public String getImageURL() {
		return imageURL;
	}

	public RetryPolicy getRetryPolicy() {
		return retryPolicy;
	}

	public void setRetryPolicy(RetryPolicy retryPolicy) {
		this.retryPolicy = retryPolicy;
	}

	public void setJSONRequest(Request JSONRequest) {
		this.JSONRequest = JSONRequest;
	}

	public Request getJSONRequest() {
		return JSONRequest;
	}

	public void setProgressTitle(String progressTitle) {
		this.progressTitle = progressTitle;
	}

	public String getProgressTitle() {
		return this.progressTitle;
	}

	public void setShowExceptionDialog(boolean showExceptionDialog) {
		this.showExceptionDialog = showExceptionDialog;
	}

	public boolean isShowExceptionDialog() {
		return showExceptionDialog;
	}

	/**
	 * Each tag is prefixed with this object's toString, so log lines from different Task objects
	 * can be told apart.
	 */
	private void log(String tag,String message){
		Log.v(this+" "+tag,message);
	}

	public void setProgressDialog(ProgressDialog progressDialog) {
		this.progressDialog = progressDialog;
	}

	public ProgressDialog getProgressDialog() {
		return progressDialog;
	}
}

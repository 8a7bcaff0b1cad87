/*
 * Classifies Volley errors by HTTP status: getErrorCode reads the response code, and the check
 * methods compare it with 500, 403 or 401.
 */
package com.zenlero.driver.helpers;

import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;

import org.json.JSONException;

import java.net.HttpURLConnection;

public class MGServiceErrorHelper {

	public static String OTP_MISMATCH = "OTP Mismatch";


	/* Static Helper methods for handling error codes */

	public static String getErrorTitle() {
		return "Cartr Service Error";
	}

	public static boolean isServiceDown(VolleyError error) throws JSONException {
		return getErrorCode(error) == HttpURLConnection.HTTP_INTERNAL_ERROR;
	}

	public static boolean isSessionExpired(VolleyError error) throws JSONException {
		return getErrorCode(error) == HttpURLConnection.HTTP_FORBIDDEN;
	}

	public static boolean isInvalidToken(VolleyError error) throws JSONException {
		return getErrorCode(error) == HttpURLConnection.HTTP_UNAUTHORIZED;
	}

	/**
	 * True for 500, 403 or 401; a 404, for example, returns false and is left to the caller.
	 */
	public static boolean isErrorHandled(VolleyError error) throws JSONException {
		return (isServiceDown(error) || isSessionExpired(error) || isInvalidToken(error));
	}

	/**
	 * Returns 0 when the error carries no network response, and every status check above is then
	 * false.
	 */
	public static int getErrorCode(VolleyError error) {
		NetworkResponse networkResponse = error.networkResponse;
		if (networkResponse != null) {
			return networkResponse.statusCode;
		}
		else
			return 0;
	}

	public static String getErrorMessage(VolleyError volleyError) throws JSONException {
		if (volleyError.networkResponse != null && volleyError.networkResponse.data != null){
		}
		return "Error";
	}

	public static String getErrorMessageCode(VolleyError volleyError) throws JSONException {
		if (volleyError.networkResponse != null && volleyError.networkResponse.data != null){
		}
		return "Error";
	}

	public static boolean isOTPMismatch(VolleyError error) throws JSONException {
		return getErrorMessage(error).equals(OTP_MISMATCH);
	}



}

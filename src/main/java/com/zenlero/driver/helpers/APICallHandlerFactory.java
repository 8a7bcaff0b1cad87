/*
 * Builds a ready Task for each server call and hands it back unsent. Each builder creates a new
 * Task, attaches a request object built from its arguments, and attaches a callback object that
 * receives that same task and the caller's listener. Read calls set the type to "get", while
 * builders that never call setType keep whatever type a new Task starts with. Some builders also
 * set the progress-dialog flag on or off.
 */
package com.zenlero.driver.helpers;

import android.content.Context;

import com.android.volley.refactor.BitmapResponseListener;
import com.android.volley.refactor.ResponseListener;
import com.android.volley.refactor.Task;
import com.zenlero.driver.callback.AboutCartrCallbackObject;
import com.zenlero.driver.callback.DriverProfileResponseObject;
import com.zenlero.driver.callback.DriverRidesCallbackObject;
import com.zenlero.driver.callback.DriverStateCallbackObject;
import com.zenlero.driver.callback.DriverTripReachedResponseObject;
import com.zenlero.driver.callback.HomeScreenDetailsCallbackObject;
import com.zenlero.driver.callback.LoginCallbackObject;
import com.zenlero.driver.callback.MessageOptionsCallbackObject;
import com.zenlero.driver.callback.OnGoingTripResponseCallbackObject;
import com.zenlero.driver.callback.ShareTripCallbackObject;
import com.zenlero.driver.callback.TripStatusUpdateCallbackObject;
import com.zenlero.driver.callback.updateDeviceDetailsCallbackObject;
import com.zenlero.driver.meter.Meter;
import com.zenlero.driver.mg.MGBaseActivity;
import com.zenlero.driver.models.Driver;
import com.zenlero.driver.models.Employee;
import com.zenlero.driver.models.SharedTrip;
import com.zenlero.driver.models.Stop;
import com.zenlero.driver.request.AboutCartrrequestObject;
import com.zenlero.driver.request.DriverProfileRequestObject;
import com.zenlero.driver.request.DriverRidesRequestObject;
import com.zenlero.driver.request.DriverStateRequestObject;
import com.zenlero.driver.request.DriverTripReachedRequestObject;
import com.zenlero.driver.request.DriverTripStatusUpdateRequestObject;
import com.zenlero.driver.request.HomeScreebDetailsRequestObject;
import com.zenlero.driver.request.LoginRequestObject;
import com.zenlero.driver.request.MessageOptionsrequestObject;
import com.zenlero.driver.request.OnGoingTripRequestObject;
import com.zenlero.driver.request.ReverseGeocodeRequestObject;
import com.zenlero.driver.request.ShareTripRequestObject;
import com.zenlero.driver.request.TripStatusUpdateRequestObject;
import com.zenlero.driver.request.UpdateDeviceDetailsRequestObject;
import com.zenlero.driver.response.MessageOptionsResponse;

import org.json.JSONObject;

public class APICallHandlerFactory {

	/**
	 * Only the driver feeds the request. The progress-dialog flag is on and the type stays unset,
	 * as with the other non-read calls.
	 */
	public static Task getLoginTask(Driver driver, MGBaseActivity baseActivity, ResponseListener responseListener) {
		Task task = new Task();
		task.setRequestObj(new LoginRequestObject(driver));
		task.setCallbackObj(new LoginCallbackObject(task, responseListener));
		task.setShowProgressDialog(true);
		return task;
	}

	/**
	 * The state string goes into the request object as given, with no check on its value here.
	 */
	public static Task getDriverStateTask(String state, Context context, ResponseListener responseListener) {
		Task task = new Task();
		task.setRequestObj(new DriverStateRequestObject(state));
		task.setCallbackObj(new DriverStateCallbackObject(task, responseListener));
		task.setShowProgressDialog(true);
		return task;
	}
	
	/**
	 * Fetches one share trip with type "get" and the progress-dialog flag on. The ID reaches the
	 * request unchanged, so a null or empty ID is passed on as is.
	 */
	public static Task getShareTripDetailsTask(String shareTripID, ResponseListener responseListener) {
		Task task=new Task();
		task.setType("get");
		task.setRequestObj(new ShareTripRequestObject(shareTripID));
		task.setCallbackObj(new ShareTripCallbackObject(task, responseListener));
		task.setShowProgressDialog(true);
		return task;
	}

	/**
	 * Shares TripStatusUpdateCallbackObject with getTripStartOrCompleteTask. Both answers reach
	 * the listener through the same callback type, while the two request objects differ.
	 */
	public static Task getEmployeeStatusUpdateTask(String tripID, Employee employee, ResponseListener responseListener) {
		Task task=new Task();
		task.setShowProgressDialog(true);
		task.setRequestObj(new DriverTripStatusUpdateRequestObject(tripID, employee));
		task.setCallbackObj(new TripStatusUpdateCallbackObject(task, responseListener));
		return task;
	}

	/**
	 * The trip and meter both go to one request object, which is how start and completion travel
	 * as a single status update.
	 */
	public static Task getTripStartOrCompleteTask(SharedTrip shareTrip,Meter meter, ResponseListener responseListener) {
		Task task=new Task();
		task.setShowProgressDialog(true);
		task.setRequestObj(new TripStatusUpdateRequestObject(shareTrip,meter));
		task.setCallbackObj(new TripStatusUpdateCallbackObject(task, responseListener));
		return task;
	}
	/**
	 * Argument order flips here: the request object takes the stop first and the share trip ID second.
	 */
	public static Task getDriverTripReachedTask(String shareTripID, Stop place, ResponseListener responseListener) {
		Task task=new Task();
		task.setShowProgressDialog(true);
		task.setRequestObj(new DriverTripReachedRequestObject(place, shareTripID));
		task.setCallbackObj(new DriverTripReachedResponseObject(task, responseListener));
		return task;
	}
	
	
	/**
	 * A profile read with type "get" but no progress-dialog call, unlike getRidesTask.
	 */
	public static Task getDriverProfileTask(ResponseListener responseListener) {
		
		Task task = new Task();
		task.setType("get");
		task.setRequestObj(new DriverProfileRequestObject());
		task.setCallbackObj(new DriverProfileResponseObject(task, responseListener));
		return task;
	}
	
	/**
	 * Paging values pass through unchanged: page 2 with 20 per page is forwarded as the ints 2 and
	 * 20, with no bounds check here.
	 */
	public static Task getRidesTask(int pageNumber,int perPage,ResponseListener responseListener)
	{
		Task task=new Task();
		task.setType("get");
		task.setShowProgressDialog(true);
		task.setRequestObj(new DriverRidesRequestObject(pageNumber, perPage));
		task.setCallbackObj(new DriverRidesCallbackObject(task, responseListener));
		return task;
	}
	/**
	 * Unlike every other builder, there is no request or callback object. The URL and a bitmap
	 * listener are set instead, and the type is Task.IMAGE_DOWNLOAD.
	 */
	public static Task getDriverImageTask(String image_url ,BitmapResponseListener responseListener){
		Task task = new Task();
		task.setType(Task.IMAGE_DOWNLOAD);
		task.setBitmapResponseListener(responseListener);
		task.setImageURL(image_url);
		return task;
		
	}
	
	/**
	 * Latitude and longitude go to the request as doubles without range checks. The
	 * progress-dialog flag is set off explicitly, as in getOnGoingTripTask and
	 * getHomeScreenDetailsTask.
	 */
	public static Task getReverseGeocodeTask(double lat,double lng,ResponseListener responseListener){
		Task task = new Task();
		task.setType("get");
		task.setShowProgressDialog(false);
		task.setRequestObj(new ReverseGeocodeRequestObject(lat, lng));
		task.setCallbackObj(new DriverRidesCallbackObject(task, responseListener));
		return task;
	}
	
	/**
	 * The request object takes no arguments, so the server alone decides which trip is ongoing.
	 */
	public static Task getOnGoingTripTask(ResponseListener responseListener) {
		Task task = new Task();
		task.setType("get");
		task.setShowProgressDialog(false);
		task.setRequestObj(new OnGoingTripRequestObject());
		task.setCallbackObj(new OnGoingTripResponseCallbackObject(task, responseListener));
		return task;
	}

    public static Task getHomeScreenDetailsTask(ResponseListener responseListener) {
        Task task = new Task();
        task.setType("get");
		task.setShowProgressDialog(false);
        task.setRequestObj(new HomeScreebDetailsRequestObject());
        task.setCallbackObj(new HomeScreenDetailsCallbackObject(task, responseListener));
        return task;
    }

	/**
	 * A "get" read with no progress-dialog call, so the flag keeps its default on a new Task.
	 */
	public static Task getAboutCartrTask(ResponseListener responseListener) {

		Task task = new Task();
		task.setType("get");
		task.setRequestObj(new AboutCartrrequestObject());
		task.setCallbackObj(new AboutCartrCallbackObject(task, responseListener));
		return task;
	}

	public static Task getPostMessageTask(MessageOptionsResponse.MessageOption messageOptionSelected, String message, String tripID, ResponseListener responseListener) {

		Task task = new Task();
		return task;
	}

	/**
	 * No setType or progress-dialog call here, so both keep the values a new Task starts with.
	 */
	public static Task getMessageOptionsTask(ResponseListener responseListener) {

		Task task = new Task();
		task.setRequestObj(new MessageOptionsrequestObject());
		task.setCallbackObj(new MessageOptionsCallbackObject(task, responseListener));
		return task;
	}

	/**
	 * The device JSON object is handed to the request object as given. No type is set, matching
	 * the other calls that send data.
	 */
	public static Task updateDeviceDetails(JSONObject deviceDetails,
			ResponseListener responseListener) {
		Task task=new Task();
		task.setRequestObj(new UpdateDeviceDetailsRequestObject(deviceDetails));
		task.setCallbackObj(new updateDeviceDetailsCallbackObject(task, responseListener));
		return task;
	}
	
}

/*
 * Gathers device and app facts into a JSON object. getDeviceDetails stores the given context and a
 * TelephonyManager in instance fields, then fills eight keys through private helpers that read
 * those fields. The helpers therefore work only after getDeviceDetails has set them, and the
 * shared lazily created instance keeps the last context passed in.
 */
package com.zenlero.driver.helpers;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("MissingPermission")
public class DeviceDetails {
	private Context context;
	TelephonyManager tMgr;
	private static DeviceDetails deviceDetails;
	public static DeviceDetails getInstance(){
		if(deviceDetails == null){
			deviceDetails = new DeviceDetails();
		}
		return deviceDetails;
	}
	public JSONObject getDeviceDetails(Context context){
		this.context = context;
		// A JSONException stops filling at the failing key, and the object is returned with only
		// the keys put before it.
		JSONObject deviceDetails = new JSONObject();
		@SuppressWarnings("unused")
		String android_id = Settings.Secure.getString(context.getContentResolver(),Settings.Secure.ANDROID_ID); 
		tMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		try {
			deviceDetails.put("android_version", String.valueOf(Build.VERSION.SDK_INT));
			deviceDetails.put("phone_model",getDeviceName());
			deviceDetails.put("app_version", getAppversion());
			deviceDetails.put("network", getNetworkOperator());
			deviceDetails.put("sim_number", getSimNumber());
			deviceDetails.put("imei_number", getIMEI());
			deviceDetails.put("dual_sim",isDualSim());
			deviceDetails.put("app_package_name",getAppPackageName() );
		

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return deviceDetails;
	
		
	}

	@SuppressLint("MissingPermission")
	private String getSimNumber(){
		// A null line number becomes "", so the sim_number key is still put.
		return (tMgr.getLine1Number()!=null) ? String.valueOf(tMgr.getLine1Number()) : "";
	}
	@SuppressLint("MissingPermission")
	private String getNetworkOperator(){
		return tMgr.getSimOperatorName();
	}
	/**
	 * Avoids repeating the maker. Manufacturer "maker" with model "maker One" gives "Maker One",
	 * and with model "M1" gives "Maker M1". startsWith is case-sensitive, so model "Maker One"
	 * gives "Maker Maker One".
	 */
	public String getDeviceName() { 
		  String manufacturer = Build.MANUFACTURER; 
		  String model = Build.MODEL; 
		  if (model.startsWith(manufacturer)) {
		    return capitalize(model); 
		  } else { 
		    return capitalize(manufacturer) + " " + model; 
		  } 
		} 
	@SuppressLint("MissingPermission")
	private String getIMEI(){
		return (tMgr.getDeviceId()!=null) ? String.valueOf(tMgr.getDeviceId()) : "";
	}

	/**
	 * Uppercases only the first character and leaves the rest; null or empty becomes "".
	 */
	private String capitalize(String s) {
		  if (s == null || s.length() == 0) {
		    return ""; 
		  } 
		  char first = s.charAt(0); 
		  if (Character.isUpperCase(first)) {
		    return s; 
		  } else { 
		    return Character.toUpperCase(first) + s.substring(1); 
		  } 
		} 
	/**
	 * Returns null if the lookup fails. JSONObject.put with a null value removes the key, so
	 * app_version (and app_package_name, in the method below) is then absent.
	 */
	private String getAppversion(){
		String version=null;
		try {
		    PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		    version = pInfo.versionName;
		    
		    
		} catch (PackageManager.NameNotFoundException e) {

		    e.printStackTrace();
		  
		}
		return version;
	}
	private String getAppPackageName(){
		String packageName=null;
		try {
		    PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		    packageName = pInfo.packageName;
		    
		    
		} catch (PackageManager.NameNotFoundException e) {

		    e.printStackTrace();
		  
		}
		return packageName;
	}
	private boolean isDualSim(){
		TelephonyInfo telephonyInfo = TelephonyInfo.getInstance(context);
		return telephonyInfo.isDualSIM();
	
	}
}

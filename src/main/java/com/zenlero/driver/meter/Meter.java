/*
 * Tracks a trip's distance and duration alongside the location poller. onTripStart raises the
 * poller's frequency, starts its distance calculator, begins copying the poller's formatted
 * distance into distance and records the start time. onTripStop reverses the poller changes, stops
 * the copying and computes the elapsed hours and minutes from the recorded start time, so
 * onTripStart must run first. The minute counter in startTripTimer is separate, and onTripStart
 * does not start it. Each Timer runs its task on its own background thread, and those threads
 * write distance, hours and minutes.
 */
package com.zenlero.driver.meter;

import com.zenlero.driver.constants.Constants;
import com.zenlero.driver.service.LocationService;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class Meter implements Serializable {
	
	private static Meter meterObject;
	public static final int POLLING_TIME=30*1000;//milli secnds
	private String distance;///km
	
	private String startTime;
	private String endTime;
	private int hours;
	private int minutes;
	private Timer tripTimer;
	private Timer gpsStatusTimer;
	private int time;
	private  String date;
	private Date startDate;


	public Meter(){
		
		
		
	}

	
	/**
	 * Creates one shared instance on first call; the public constructor still allows other
	 * instances.
	 */
	public static Meter getInstance(){
		
		
		if(meterObject==null){	
			meterObject= new Meter();
			
		}
		
		return meterObject;
		
	}

	public String getDistance() {
		return distance;
	}

	public void setDistance(String distance) {
		this.distance = distance;
	}

	public int getHours() {
		return hours;
	}

	public int getMinutes() {
		return minutes;
	}
	
	

	
	public void onTripStart(){
		
		
		
		LocationService.getLocationPoller().increasePollAndRelayFrequency();
		
		LocationService.getLocationPoller().startDistanceCalculator();
		
		
		
		startDynamicViewTimer();
		
		getTripStartTime();

	}
	
	public void onTripStop(){
		
		
		LocationService.getLocationPoller().decreasePollAndRelayTime();
		
		LocationService.getLocationPoller().stopDistanceCalculator();

		if (gpsStatusTimer != null) {
			gpsStatusTimer.cancel();
		}
		
		getEndTripTime();
		
		
	}

	
	public void startTripTimer() {
		if (tripTimer != null) {
			tripTimer.cancel();
		}
		
		tripTimer = new Timer();
		time=0;
		tripTimer.scheduleAtFixedRate(new TimerTask() {
			
			@Override
			public void run() {
						
						// time counts seconds and rises by 60 each minute: after 90 ticks time is
						// 5400, which gives hours 1 and minutes 30.
						time += 60;
						String hoursStr=String.format("%02d", time/3600);
						
						hours= Integer.parseInt(hoursStr);
						
						String minutesStr=String.format("%02d", (time/60)%60);
						
						minutes= Integer.parseInt(minutesStr);
			}
		}, 1*60 * 1000, 1 * 60 * 1000);
	}
	
	public void stopTripTimer() {
		if (tripTimer != null) {
			tripTimer.cancel();
		}
		time = 0;
	}
	
	protected void startDynamicViewTimer() {
		
		if (gpsStatusTimer != null) {
			gpsStatusTimer.cancel();
		}
		gpsStatusTimer = new Timer();
		gpsStatusTimer.scheduleAtFixedRate(new TimerTask() {
			
			@Override
			public void run() {
						// The first copy comes after 10 seconds, then one every POLLING_TIME (30
						// s).
						distance = LocationService.getLocationPoller().getFormattedDistance();
			}
			
			
			
		}, 10 * 1000,POLLING_TIME);//run after 10 seconds
	}


	public String getStartTime() {
		return startTime;
	}
	
	
	public void getTripStartTime(){
		
		
		startDate=new Date();
		Calendar c = Calendar.getInstance();
		Date startDate = c.getTime();
		// The start time is kept only as formatted text, which getEndTripTime parses back.
		startTime=Constants.TIME_FORMAT.format(startDate);
		
	}


	public String getEndTime() {
		return endTime;
	}
	


	
	public void getEndTripTime(){
		
		
		
		
			  SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm");

			  Date now = new Date();
			  
			 
			  
				// Both times are parsed with the HH:mm pattern, so TIME_FORMAT output must parse
				// under it; a ParseException leaves hours and minutes unchanged.
				try {
					
					// Both times are reduced to hours and minutes on the same base day, so days
					// comes out as 0; an end past midnight adds a day. Example: 23:50 to 00:10
					// gives hours 0, minutes 20.
					now = simpleDateFormat.parse(Constants.TIME_FORMAT.format(now.getTime()));
					
					startDate=simpleDateFormat.parse(startTime);
					
					  long difference = now.getTime() - startDate.getTime();
					  if (difference < 0) difference += 1000*60*60*24;
					    
					    int days = (int) (difference/(1000*60*60*24));
				        int hours = (int) ((difference-(1000*60*60*24*days))/(1000*60*60));
				        // Takes the remainder after whole hours, in minutes: a difference of
				        // 5,400,000 ms gives hours 1 and minutes 30.
				        minutes = (int) (difference-(1000*60*60*24*days)-(1000*60*60*hours))/(1000*60);
				        
				        
				        hours = (hours < 0 ? -hours : hours);
				        
				        
				        this.hours=hours;
				    
					
			        
			        
					
				} catch (ParseException e) {
					e.printStackTrace();
				}
			    
		
	}

	public String getDate() {
		return date;
	}

}

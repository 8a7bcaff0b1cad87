/*
 * Screen fragment that lets the driver start and stop a trip and shows its running time and
 * distance. Start sets the global trip flag, swaps the buttons, raises the location poller's
 * frequency and starts two timers. One timer adds a minute to the shown duration every minute; the
 * other refreshes the distance every 10 seconds. Stop clears the flag, shows the last distance,
 * restores the poller, cancels both timers and swaps the buttons back. Each timer task posts its
 * view update to the UI thread through getActivity().
 */
package com.zenlero.driver.meter;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zenlero.driver.Globals;
import com.zenlero.driver.R;
import com.zenlero.driver.mg.MGBaseFragment;
import com.zenlero.driver.service.LocationService;

import java.util.Timer;
import java.util.TimerTask;

public class MeterActivity extends MGBaseFragment implements View.OnClickListener{

	TextView timeDuration;
	TextView distance;
	TextView startTripButton;
	TextView stopTripButton;
	TextView status;
	TextView title;
	private int time;
	/**
	 * Static, so every instance shares one minute timer; startTripTimer cancels whichever was
	 * running before replacing it.
	 */
	private static Timer tripTimer;
	/**
	 * Refreshes the distance while a trip runs; cancelled on stop, so the final distance stays, and
	 * when the screen is destroyed.
	 */
	private Timer viewTimer;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setToolbarTitle(R.string.meter);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Leaving the screen cancels the minute count and resets it to 0.
		stopTripTimer();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The view timer needs the activity, which is gone once the screen is left.
		if (viewTimer != null) {
			viewTimer.cancel();
		}
	}

	@Override
	public int getLayout() {
		return R.layout.activity_meter;
	}

	@Override
	protected void initializeView(View v) {
		super.initializeView(v);

		timeDuration = (TextView) v.findViewById(R.id.timeduration);
		distance = (TextView) v.findViewById(R.id.distance);

		startTripButton = (TextView) v.findViewById(R.id.start);
		startTripButton.setOnClickListener(this);

		stopTripButton = (TextView) v.findViewById(R.id.stop);
		stopTripButton.setOnClickListener(this);

		// The stop button starts hidden, so onTripStop, which cancels viewTimer, can only be
		// reached after start has created that timer.
		stopTripButton.setVisibility(View.GONE);

		status = (TextView) v.findViewById(R.id.status);
		status.setText("Trip is in progress");

	}

	public void onTripStart() {

		LocationService.getLocationPoller().increasePollAndRelayFrequency();

		LocationService.getLocationPoller().startDistanceCalculator();

		startTripTimer();

		startDynamicViewTimer();

	}

	public void onTripStop() {

		Globals.getInstance().setTripInProgressFlag(false);

		// Shown once more before the distance calculator stops, so the screen keeps the final
		// reading.
		setDistanceView();

		LocationService.getLocationPoller().decreasePollAndRelayTime();

		LocationService.getLocationPoller().stopDistanceCalculator();

		stopTripTimer();

		viewTimer.cancel();

		tripStopViewChanges();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.start:
				Globals.getInstance().setTripInProgressFlag(true);
				tripStartViewChanges();
				// Each start method cancels its previous timer, so when onTripStart calls them
				// again only one timer of each kind is left running.
				startDynamicViewTimer();
				startTripTimer();
				onTripStart();
				break;
			case R.id.stop:
				onTripStop();
				break;
			default:
				break;
		}
	}

	private void tripStartViewChanges() {
		status.setVisibility(View.VISIBLE);
		distance.setText("0.0 km");
		startTripButton.setVisibility(View.GONE);
		stopTripButton.setVisibility(View.VISIBLE);
		timeDuration.setText(getFormattedTime());
	}

	private void tripStopViewChanges() {
		status.setVisibility(View.INVISIBLE);
		startTripButton.setVisibility(View.VISIBLE);
		stopTripButton.setVisibility(View.GONE);
	}

	protected void startDynamicViewTimer() {

		// Cancelling first keeps a single refresh timer when start is pressed again.
		if (viewTimer != null) {
			viewTimer.cancel();
		}
		viewTimer = new Timer();
		viewTimer.scheduleAtFixedRate(new TimerTask() {

			@Override
			public void run() {
				getActivity().runOnUiThread(new Runnable() {

					@Override
					public void run() {
						setDistanceView();
					}

				});
			}
		}, 10 * 1000, 10 * 1000);//run after 10 seconds
	}

	private void setDistanceView() {
		distance.setText(LocationService.getLocationPoller()
				.getFormattedDistance() + " km");
	}

	public void startTripTimer() {
		if (tripTimer != null) {
			tripTimer.cancel();
		}

		tripTimer = new Timer();
		time = 0;
		tripTimer.scheduleAtFixedRate(new TimerTask() {

			@Override
			public void run() {
				getActivity().runOnUiThread(new Runnable() {

					@Override
					public void run() {
						time += 60;
						timeDuration.setText(getFormattedTime());
					}
				});
			}
		}, 1 * 60 * 1000, 1 * 60 * 1000);
	}

	private String getFormattedTime() {
		// Formats seconds as hours and minutes: time 3900 shows "Time :01:05".
		return "Time :" + String.format("%02d", time / 3600) + ":"
				+ String.format("%02d", (time / 60) % 60);

	}

	public void stopTripTimer() {
		if (tripTimer != null) {
			tripTimer.cancel();
		}
		time = 0;
	}

}

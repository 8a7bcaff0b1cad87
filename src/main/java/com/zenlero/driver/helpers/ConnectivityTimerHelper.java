package com.zenlero.driver.helpers;

import android.content.Context;
import android.os.CountDownTimer;
import android.util.Log;

import com.zenlero.driver.dialogs.DialogClickListener;
import com.zenlero.driver.dialogs.ShowDialog;

public class ConnectivityTimerHelper {
	private static long TIME =0;
	private static CountDownTimer countDownTimer;

	/**
	 * Each call cancels a running timer and builds a new one, so at most one timer runs and
	 * stopTimer cancels it.
	 */
	public static void startTimer(long timeMilis) {
		stopTimer();
		TIME = timeMilis;
		runTimer();
		countDownTimer.start();

	}

	private static void runTimer() {
		countDownTimer = new CountDownTimer(TIME, 601000L) { // adjust the milli seconds here
			public void onTick(long millisUntilFinished) {
				Log.e("onTick", "onTick");
			}
			// At zero, TIME resets and an alert shows with a single Ok button whose handlers do
			// nothing.
			public void onFinish() {
				Log.e("onFinish", "onFinish");
				TIME = 0;
				ShowDialog.showAlertDialog("Alert!", "Network offline for last 5 min. Please reboot the devce.", false, true, "Ok", "", new DialogClickListener() {
					@Override
					public void onOk(Context activity) {

					}

					@Override
					public void onCancel(Context activity) {

					}
				});
			}
		};
	}

	/**
	 * Does nothing if no timer was ever started.
	 */
	public static void stopTimer() {
		if(countDownTimer != null) {
			countDownTimer.cancel();
			TIME = 0;
		}
	}
}

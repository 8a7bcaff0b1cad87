package com.zenlero.driver.mg;

import android.app.Application;
import android.content.Context;

import com.path.android.jobqueue.JobManager;
import com.zenlero.driver.async.events.EventSubcriber;

/**
 * The application: gives static access to its context and holds the job queue that sends the
 * recorded locations.
 */
public class MGApplication extends Application {

    private static MGApplication instance;
    private JobManager jobManager;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        jobManager = new JobManager(this);
        // Subscribes to the location events that TripEvents publishes.
        EventSubcriber.getInstance();
    }

    public static MGApplication getInstance() {
        return instance;
    }

    public static Context getAppContext() {
        return instance.getApplicationContext();
    }

    public JobManager getJobManager() {
        return jobManager;
    }
}

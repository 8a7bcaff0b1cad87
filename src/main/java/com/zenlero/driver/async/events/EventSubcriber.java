/*
 * Singleton that turns each DriverLocations event posted on the default greenrobot bus into an
 * EventJob queued on the application's JobManager. Other event types posted on the bus get no
 * handler here.
 */
package com.zenlero.driver.async.events;

import com.zenlero.driver.async.EventJob;
import com.zenlero.driver.mg.MGApplication;
import com.path.android.jobqueue.JobManager;

import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

public class EventSubcriber {

    private static EventSubcriber instance;
    /**
     * Every queued location job gets this same priority, 1.
     */
    private static int jobPriority = 1;

    private EventSubcriber() {
    }

    /**
     * Registration happens only when the instance is first created, so getInstance must run before
     * locations are published, or those events reach no handler here.
     */
    public static synchronized EventSubcriber getInstance() {
        if (instance == null) {
            instance = new EventSubcriber();
            de.greenrobot.event.EventBus.getDefault()
                                        .register(instance);
        }
        return instance;
    }

    /**
     * BackgroundThread mode runs this off the main thread. If the EventJob constructor throws, the
     * exception is printed and that batch is dropped.
     */
    @Subscribe(threadMode = ThreadMode.BackgroundThread)
    public void onEvent(DriverLocations e) {
        JobManager manager = MGApplication.getInstance().getJobManager();
        try {
            manager.addJobInBackground(new EventJob(e, jobPriority));
        }
        catch (Exception e1) {
            e1.printStackTrace();
        }
    }
}

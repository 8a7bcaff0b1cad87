/*
 * Wraps one batch of serialized locations as a job that needs the network and is kept across
 * restarts. Each run posts the stored string through a new CartrHttpService, and
 * shouldReRunOnThrowable decides from the thrown exception whether the queue tries again.
 */
package com.zenlero.driver.async;

import android.util.Log;

import com.zenlero.driver.async.events.EventBase;
import com.zenlero.driver.http.VeldaTecServiceException;
import com.path.android.jobqueue.Job;
import com.path.android.jobqueue.Params;

import java.io.IOException;

public class EventJob extends Job {

    private String locationHistoryString;

    public EventJob(EventBase e, int priority) throws Exception {
        // Per the job queue's Params, requireNetwork holds the job until a connection is available
        // and persist keeps it stored between app launches.
        super(new Params(priority).requireNetwork().persist());
        // The string is read once, here, so an exception from getlocString escapes the constructor
        // and no job is made.
        this.locationHistoryString = e.getlocString();
    }

    @Override
    public void onAdded() {
        Log.v("Job", "Added Job");
    }

    @Override
    public void onRun() throws Throwable {
        Log.v("Job", "Running Job");

        // Each run parses the same stored string again, so retry counts raised in an earlier run
        // are not carried into the next one.
        CartrHttpService service = new CartrHttpService();
        service.post(locationHistoryString);
    }

    @Override
    protected void onCancel() {
        Log.v("Job", "Added Cancelled..");
    }

    @Override
    protected boolean shouldReRunOnThrowable(Throwable throwable) {
        Log.v("Job", "shouldReRunOnThrowable Job");
        // Reruns when the post failed in transport or the service reported a server error. Other
        // statuses and failures end the job.
        if (!(throwable instanceof VeldaTecServiceException))
            return throwable instanceof IOException;
        VeldaTecServiceException e = (VeldaTecServiceException) throwable;

        return e.isServerError();
    }
}

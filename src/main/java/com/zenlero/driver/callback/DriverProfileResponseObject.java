/*
 * MGCallbackObject subclass with only a constructor, so all success and failure handling is
 * inherited.
 */
package com.zenlero.driver.callback;

import com.android.volley.refactor.ResponseListener;
import com.android.volley.refactor.Task;

public class DriverProfileResponseObject extends MGCallbackObject {

    public DriverProfileResponseObject(Task task, ResponseListener responseListener) {
        super(task, responseListener);
    }
}

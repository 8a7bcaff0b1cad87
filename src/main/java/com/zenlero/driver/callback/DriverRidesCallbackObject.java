/*
 * MGCallbackObject subclass with only a constructor; success and failure handling both come
 * unchanged from the parent.
 */
package com.zenlero.driver.callback;

import com.android.volley.refactor.ResponseListener;
import com.android.volley.refactor.Task;

public class DriverRidesCallbackObject extends MGCallbackObject {

    public DriverRidesCallbackObject(Task task, ResponseListener responseListener) {
        super(task, responseListener);
    }
}

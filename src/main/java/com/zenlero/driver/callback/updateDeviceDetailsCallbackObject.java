/*
 * MGCallbackObject subclass with only a constructor, so every success and failure follows the
 * parent's handling.
 */
package com.zenlero.driver.callback;

import com.android.volley.refactor.ResponseListener;
import com.android.volley.refactor.Task;

public class updateDeviceDetailsCallbackObject extends MGCallbackObject {

    public updateDeviceDetailsCallbackObject(Task task, ResponseListener responseListener) {
        super(task, responseListener);
    }
}

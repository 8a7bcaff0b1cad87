package com.zenlero.driver;

import static org.junit.Assert.assertEquals;

import com.android.volley.Request;
import com.android.volley.refactor.Task;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J2, J4, J16, J22: the HTTP method a Task's type selects (only lower-case "get"/"delete" differ from POST). */
@RunWith(RobolectricTestRunner.class)
public class VolleyTaskTest {

    @Test
    public void typeSelectsTheMethod() {
        String[] types = {"get", "delete", null, "GET", Task.IMAGE_DOWNLOAD};
        int[] methods = {Request.Method.GET, Request.Method.DELETE, Request.Method.POST, Request.Method.POST,
                Request.Method.POST};
        for (int i = 0; i < types.length; i++) {
            Task task = new Task();
            task.setType(types[i]);
            assertEquals(String.valueOf(types[i]), methods[i], task.getTypeInt());
        }
    }
}

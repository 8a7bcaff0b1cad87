package com.zenlero.driver.http;

import org.apache.http.HttpResponse;

public class HTTPStatusHelper {

    /**
     * True for a 2xx status. A null response counts as failure.
     */
    public static boolean isSuccessfull(HttpResponse response) {
        if (response == null) {
            return false;
        }
        int code = response.getStatusLine().getStatusCode();
        return code >= 200 && code < 300;
    }
}

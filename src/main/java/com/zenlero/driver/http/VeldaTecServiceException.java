/*
 * Carries the HTTP status code of a failed service call; isServerError treats any status of 500 or
 * above as a server error.
 */
package com.zenlero.driver.http;

import org.apache.http.HttpResponse;

public class VeldaTecServiceException extends Exception {

    private int status;
    private HttpResponse response;

    public int getStatus() {
        return status;
    }

    public VeldaTecServiceException(int status) {
        this.status = status;
    }

    public boolean isServerError() {
        return status >= 500;
    }

}

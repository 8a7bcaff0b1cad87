// Stand-in for the Digits SDK's DigitsException: the error a failed sign-in reports.
package com.digits.sdk.android;

public class DigitsException extends RuntimeException {

    public DigitsException(String message) {
        super(message);
    }
}

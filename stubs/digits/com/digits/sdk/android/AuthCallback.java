// Stand-in for the Digits SDK's AuthCallback: the result of Digits.authenticate.
package com.digits.sdk.android;

/**
 * Called on the main thread with the outcome of a sign-in.
 */
public interface AuthCallback {

    void success(DigitsSession session, String phoneNumber);

    void failure(DigitsException exception);
}

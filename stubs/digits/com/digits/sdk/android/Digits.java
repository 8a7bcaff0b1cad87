// Stand-in for the Digits SDK's Digits entry point: a plain sign-in that answers with a session for
// the given number (it does not send or check a verification code).
package com.digits.sdk.android;

import android.os.Handler;
import android.os.Looper;

/**
 * Phone sign-in. The answer always reaches the callback on the main thread, after the caller returns.
 */
public class Digits {

    private Digits() {
    }

    /**
     * The theme and the e-mail option only style the real sign-in screens; there are none here.
     */
    public static void authenticate(AuthCallback callback, int themeResId, String phoneNumber,
                                    boolean emailCollection) {
        authenticate(callback, phoneNumber);
    }

    /**
     * Answers success with a new session for the number, or failure when there is no number.
     */
    public static void authenticate(final AuthCallback callback, final String phoneNumber) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (phoneNumber == null || phoneNumber.trim().isEmpty()) {
                    callback.failure(new DigitsException("No phone number given"));
                } else {
                    callback.success(new DigitsSession(phoneNumber), phoneNumber);
                }
            }
        });
    }
}

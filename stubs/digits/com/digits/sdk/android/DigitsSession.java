// Stand-in for the Digits SDK's DigitsSession: the signed-in phone number and the auth token
// generated for that sign-in.
package com.digits.sdk.android;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;

/**
 * One sign-in: every session gets a new id and a new random token.
 */
public class DigitsSession {

    private static final AtomicLong NEXT_ID = new AtomicLong(1);

    private final long id;
    private final String phoneNumber;
    private final String authToken;

    public DigitsSession(String phoneNumber) {
        this.id = NEXT_ID.getAndIncrement();
        this.phoneNumber = phoneNumber;
        this.authToken = UUID.randomUUID().toString();
    }

    public long getId() {
        return id;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public String getAuthToken() {
        return authToken;
    }
}

package com.gigya.socialize.android;

/** Stand-in for the sign-in SDK's session: valid with a token and a secret, until expirationTime (ms) when it is positive. */
public class GSSession {
    private final String token;
    private final String secret;
    private final long expirationTime;

    public GSSession(String token, String secret, long expirationTime) {
        this.token = token;
        this.secret = secret;
        this.expirationTime = expirationTime;
    }

    public boolean isValid() {
        return token != null && secret != null && (expirationTime <= 0 || System.currentTimeMillis() < expirationTime);
    }
}

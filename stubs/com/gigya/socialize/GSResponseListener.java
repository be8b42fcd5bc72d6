package com.gigya.socialize;

/** Stand-in for the sign-in SDK's request callback. */
public interface GSResponseListener {
    void onGSResponse(String methodName, GSResponse response, Object context);
}

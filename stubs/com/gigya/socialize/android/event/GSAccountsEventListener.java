package com.gigya.socialize.android.event;

import com.gigya.socialize.GSObject;

/** Stand-in for the sign-in SDK's account events. */
public interface GSAccountsEventListener {
    void onLogin(GSObject eventObject, Object context);

    void onLogout(Object context);
}

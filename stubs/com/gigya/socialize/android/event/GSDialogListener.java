package com.gigya.socialize.android.event;

import com.gigya.socialize.GSObject;

/** Stand-in for the sign-in SDK's dialog callback. */
public interface GSDialogListener {
    void onDismiss(boolean canceled, GSObject event);
}

package com.gigya.socialize.android;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.gigya.socialize.GSObject;
import com.gigya.socialize.GSResponse;
import com.gigya.socialize.GSResponseListener;
import com.gigya.socialize.android.event.GSAccountsEventListener;
import com.gigya.socialize.android.event.GSDialogListener;
import com.gigya.socialize.android.event.GSPluginListener;
import com.gigya.socialize.android.event.GSSocializeEventListener;
import com.gigya.socialize.android.utils.GSEncryptedPrefs;

import java.util.UUID;

/**
 * Stand-in for the sign-in SDK's entry point: a local sign-in service, not the real one. Any email
 * with a password signs in; the session is kept through GSEncryptedPrefs, the account (UID from
 * the email, profile.email) in the "GSAPI" preferences, and screen sets show as GSPluginFragment.
 */
public class GSAPI {
    private static GSAPI instance;
    private Context context;
    private String apiKey;
    private Activity frontActivity;
    private GSEncryptedPrefs prefs;
    private GSAccountsEventListener accountsEventListener;
    private GSSocializeEventListener socializeEventListener;

    public static GSAPI getInstance() {
        if (instance == null) {
            instance = new GSAPI();
        }
        return instance;
    }

    public void initialize(Context context, String apiKey) {
        this.apiKey = apiKey;
        if (context instanceof Activity) {
            frontActivity = (Activity) context;
        }
        if (this.context == null) {
            this.context = context.getApplicationContext();
            ((Application) this.context).registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
                @Override
                public void onActivityResumed(Activity activity) {
                    frontActivity = activity;
                }

                @Override
                public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                }

                @Override
                public void onActivityStarted(Activity activity) {
                }

                @Override
                public void onActivityPaused(Activity activity) {
                }

                @Override
                public void onActivityStopped(Activity activity) {
                }

                @Override
                public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
                }

                @Override
                public void onActivityDestroyed(Activity activity) {
                }
            });
        }
        prefs = GSEncryptedPrefs.getInstance(context);
    }

    public void setAccountsEventListener(GSAccountsEventListener listener) {
        accountsEventListener = listener;
    }

    public void setSocializeEventListener(GSSocializeEventListener listener) {
        socializeEventListener = listener;
    }

    public GSSession getSession() {
        return new GSSession(prefs.sessionToken, prefs.sessionSecret, prefs.expirationTime);
    }

    public void logout() {
        prefs.sessionToken = null;
        prefs.sessionSecret = null;
        prefs.expirationTime = -1;
        prefs.commit();
        accountsEventListener.onLogout(context);
        socializeEventListener.onLogout(context);
    }

    /** Knows socialize.getUserInfo: the signed-in account, or "Unauthorized user" without a valid session. */
    public void sendRequest(final String method, GSObject params, final GSResponseListener listener, final Object userContext) {
        // Every method name gets this same answer here and params goes unused; the real SDK sends
        // the named method with its params to the service.
        final GSResponse response = getSession().isValid() ? new GSResponse(0, "", account())
                : new GSResponse(403005, "Unauthorized user", null);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onGSResponse(method, response, userContext);
            }
        });
    }

    /** The stand-in asks for no permission, so no result is its own. */
    public boolean handleAndroidPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        return false;
    }

    public void showPluginDialog(String plugin, GSObject params, GSPluginListener pluginListener, GSDialogListener dialogListener) {
        GSPluginFragment fragment = new GSPluginFragment();
        fragment.params = params;
        fragment.pluginListener = pluginListener;
        fragment.dialogListener = dialogListener;
        fragment.show(frontActivity.getFragmentManager(), plugin);
    }

    void shown(GSPluginFragment fragment) {
        if (TextUtils.isEmpty(apiKey)) {
            fragment.pluginListener.onError(fragment, response(400093, "Invalid ApiKey parameter"));
        } else {
            fragment.pluginListener.onLoad(fragment, event("load", "screenSet", fragment.params.getString("screenSet", "")));
        }
    }

    /** Signs in anew, or with a valid session updates the account's email. */
    void submit(GSPluginFragment fragment, String email, String password) {
        if (TextUtils.isEmpty(email) || TextUtils.isEmpty(password)) {
            fragment.pluginListener.onEvent(fragment, event("afterSubmit", "response", response(400009, "Email and password are required")));
            return;
        }
        boolean signIn = !getSession().isValid();
        GSObject account = signIn ? new GSObject() : account();
        if (signIn) {
            account.put("UID", UUID.nameUUIDFromBytes(email.toLowerCase().getBytes()).toString());
            prefs.sessionToken = UUID.randomUUID().toString();
            prefs.sessionSecret = UUID.randomUUID().toString();
            prefs.commit();
        }
        GSObject profile = new GSObject();
        profile.put("email", email);
        account.put("profile", profile);
        accounts().edit().putString("account", account.toJsonString()).commit();
        if (signIn) {
            accountsEventListener.onLogin(account, context);
            socializeEventListener.onLogin("site", account, context);
        }
        fragment.pluginListener.onEvent(fragment, event("afterSubmit", "response", response(0, "")));
        fragment.canceled = false;
        GSObject hide = event("hide", "reason", "finished");
        hide.put("user", account);
        fragment.pluginListener.onEvent(fragment, hide);
    }

    private SharedPreferences accounts() {
        return context.getSharedPreferences("GSAPI", Context.MODE_PRIVATE);
    }

    private GSObject account() {
        return new GSObject(accounts().getString("account", "{}"));
    }

    static GSObject event(String name, String key, Object value) {
        GSObject event = new GSObject();
        event.put("eventName", name);
        event.put(key, value);
        return event;
    }

    private static GSObject response(int errorCode, String errorMessage) {
        GSObject response = new GSObject();
        response.put("errorCode", errorCode);
        response.put("errorMessage", errorMessage);
        return response;
    }
}

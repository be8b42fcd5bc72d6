/*
 * Connects the app to the Gigya accounts SDK. At startup it decides whether a stored user and a
 * valid session let the app continue, or shows a login screen set, and it reports the outcome to a
 * callback as 1 to continue, 10 when setup throws, or 11 when login ends without a usable user.
 * initialize must run before start, because start, the preference checks and getStatus read the
 * context, key, screen-set names, regSource and siteID it stores. The user JSON and the last
 * regSource and siteID live in default SharedPreferences. isUserSaved records whether a user was
 * written during this run, and the synchronized cachedStatus is cleared on each login, save and
 * logout step so getStatus recomputes it.
 */
package com.mirabex.tunekast3.modules;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.widget.Toast;

import com.mirabex.tunekast3.R;
import com.mirabex.tunekast3.activities.BaseActivity;
import com.mirabex.tunekast3.activities.SplashActivity;
import com.mirabex.tunekast3.utils.DialogUtils;
import com.axhive.logging.LogFactory;
import com.axhive.utils.RunnableWithParams;
import com.gigya.socialize.GSObject;
import com.gigya.socialize.GSResponse;
import com.gigya.socialize.GSResponseListener;
import com.gigya.socialize.android.GSAPI;
import com.gigya.socialize.android.GSPluginFragment;
import com.gigya.socialize.android.GSSession;
import com.gigya.socialize.android.event.GSAccountsEventListener;
import com.gigya.socialize.android.event.GSDialogListener;
import com.gigya.socialize.android.event.GSPluginListener;
import com.gigya.socialize.android.event.GSSocializeEventListener;

import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

public class GigyaModule extends ApplicationModule implements GigyaHelper.GigyaExtension
{
	//not fail values - sort it !
	public final static int[] nonFailErrorCodes = { 206001, 403042, 200001, 403005, 400002, 403047, 500002, 500026,403002 };
	//fail values - sort it !
	public final static int[] failErrorCodes = { 403013 };
	
	static {
		// Arrays.binarySearch in checkErrorFail needs sorted input, so both tables are sorted once
		// when the class loads and new codes can be added to either array in any order.
		Arrays.sort(nonFailErrorCodes);
		Arrays.sort(failErrorCodes);
	}
	/**
	 * Default-preference keys for the saved user JSON and for the regSource and siteID seen at the
	 * previous start, which checkParametersWasChanged compares against.
	 */
	public final static String	SHARED_GIGYA_USER_INFO				= "SHARED_GIGYA_USER_INFO";
	public final static String	SHARED_GIGYA_LAST_USED_REG_SOURCE	= "SHARED_GIGYA_LAST_USED_REG_SOURCE";
	public final static String	SHARED_GIGYA_LAST_USED_SITE_ID		= "SHARED_GIGYA_LAST_USED_SITE_ID";
	
	private Context				context;
	private String				apiKey;
	private String				screenSetLogin;
	private String				screenSetUpdateProfile;
	private String				regSource;
	private String				siteID;
	
	/**
	 * Set only by saveUser and cleared by initialize, start and logout; the login dialog's
	 * onDismiss reads it to choose between reporting 1 and the skip-or-11 path.
	 */
	private boolean				isUserSaved;
	/**
	 * Set when the login error box is confirmed so that the following onDismiss does not report a
	 * second result; doStartLogin resets it each time.
	 */
	private boolean				isLoginErrorShown;
	
	// local status cache
	private Integer				cachedStatus	= null;
	
	@Override
	public void initialize(Object... params)
	{
		// Parameters are positional: context, API key, login screen set, update-profile screen
		// set, regSource, siteID. Fewer than six, or a wrong type, throws here.
		super.initialize(params);
		context = (Context) params[0];
		apiKey = (String) params[1];
		screenSetLogin = (String) params[2];
		screenSetUpdateProfile = (String) params[3];
		regSource = (String) params[4];
		siteID = (String) params[5];
		isUserSaved = false;
		dropCachedStatus();
	}
	
	/**
	 * onComplete receives 1 on every success path, 10 if setup throws, and 11 from login's error
	 * box or when no user is saved and skipping is not allowed.
	 */
	@Override
	public void start(final BaseActivity activity, final RunnableWithParams<Integer> onComplete, final GigyaHelper helper)
	{
		isUserSaved = false;
		dropCachedStatus();
		try
		{
			// SDK setup runs inside the try, so anything thrown synchronously from here until the
			// user-info request is sent reports 10; failures inside later SDK callbacks are not
			// caught here.
			GSAPI.getInstance().initialize(activity, apiKey);
			
			// Both listeners only log and never report an outcome.
			GSAPI.getInstance().setAccountsEventListener(new GSAccountsEventListener()
			{
				@Override
				public void onLogin(GSObject eventObject, Object context)
				{
					LogFactory.get().i(GigyaModule.class, "Accounts Event: onLogin");
				}
				
				@Override
				public void onLogout(Object context)
				{
					LogFactory.get().i(GigyaModule.class, "Accounts Event: onLogout");
				}
			});
			
			GSAPI.getInstance().setSocializeEventListener(new GSSocializeEventListener()
			{
				@Override
				public void onLogin(String provider, GSObject j, Object context)
				{
					LogFactory.get().i(GigyaModule.class, "Socialize Event: onLogin");
				}
				
				@Override
				public void onLogout(Object context)
				{
					LogFactory.get().i(GigyaModule.class, "Socialize Event: onLogout");
				}
				
				@Override
				public void onConnectionAdded(String provider, GSObject u, Object context)
				{
					LogFactory.get().i(GigyaModule.class, "Socialize Event: connection added");
				}
				
				@Override
				public void onConnectionRemoved(String provider, Object context)
				{
					LogFactory.get().i(GigyaModule.class, "Socialize Event: connection removed");
				}
			});
			
			LogFactory.get().i(GigyaModule.class, "No saved user data, try to get it.");
			// Runs before the session check, so a changed regSource or siteID logs out first and
			// the session read below is the one left after that logout.
			if (checkParametersWasChanged())
			{
				LogFactory.get().i(GigyaModule.class, "Some start parameters was changed - logout");
				GSAPI.getInstance().logout();
			}
			final GSSession session = GSAPI.getInstance().getSession();
			
			if (session == null || !session.isValid())
			{
				LogFactory.get().i(GigyaModule.class, "Gigya no or invalid session - open login.");
				startLogin(activity, onComplete, helper);
				return;
			}
			// A valid session plus a stored user JSON is enough to continue; the server is queried
			// only when nothing is stored.
			JSONObject data = loadUserData();
			if (data != null)
			{
				LogFactory.get().i(GigyaModule.class, "User was loaded and saved - continue work.");
				onComplete.setAndRun(1);
				return;
			}
			
			LogFactory.get().i(GigyaModule.class, "Gigya session is valid. Request user");
			requestUserInfo(activity, onComplete, helper);
			
		}
		catch (Throwable e)
		{
			LogFactory.get().e(GigyaModule.class, "Initialization error: ", e);
			onComplete.setAndRun(10);
		}
	}
	
	/**
	 * Checks regSource and siteID used in the last application start and stores the current values; if the stored
	 * values differ from the current ones - we need logout before start
	 * 
	 * @return true if some values are changed and we need logout
	 */
	private boolean checkParametersWasChanged()
	{
		final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		final String lastRegSource = preferences.getString(SHARED_GIGYA_LAST_USED_REG_SOURCE, null);
		boolean changed = false;
		// Comparisons ignore case. An empty stored value with an empty current one is not a
		// change, but the first start with a non-empty value counts as one, so that start also
		// logs out.
		if (TextUtils.isEmpty(lastRegSource))
		{
			if (TextUtils.isEmpty(regSource) == false)
			{
				preferences.edit().putString(SHARED_GIGYA_LAST_USED_REG_SOURCE, regSource).commit();
				changed = true;
			}
		}
		else
		{
			if (lastRegSource.equalsIgnoreCase(regSource) == false)
			{
				if (TextUtils.isEmpty(regSource) == false)
				{
					preferences.edit().putString(SHARED_GIGYA_LAST_USED_REG_SOURCE, regSource).commit();
				}
				else
				{
					preferences.edit().remove(SHARED_GIGYA_LAST_USED_REG_SOURCE).commit();
				}
				changed = true;
			}
		}
		
		// The regSource result is already persisted, so the siteID block can return early without
		// losing it. For example, stored siteID "a" with current "b" stores "b" and returns true,
		// while an empty current siteID removes the key instead.
		final String lastSiteID = preferences.getString(SHARED_GIGYA_LAST_USED_SITE_ID, null);
		if (TextUtils.isEmpty(lastSiteID))
		{
			if (TextUtils.isEmpty(siteID) == false)
			{
				preferences.edit().putString(SHARED_GIGYA_LAST_USED_SITE_ID, siteID).commit();
				return true;
			}
		}
		else
		{
			if (lastSiteID.equalsIgnoreCase(siteID) == false)
			{
				if (TextUtils.isEmpty(siteID) == false)
				{
					preferences.edit().putString(SHARED_GIGYA_LAST_USED_SITE_ID, siteID).commit();
				}
				else
				{
					preferences.edit().remove(SHARED_GIGYA_LAST_USED_SITE_ID).commit();
				}
				return true;
			}
		}
		return changed;
	}
	
	/**
	 * Stores the raw user string, marks the user as saved for onDismiss, and drops the cached
	 * status so getStatus re-reads the stored value.
	 */
	private void saveUser(final Context context, final String userInfo)
	{
		isUserSaved = true;
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		preferences.edit().putString(SHARED_GIGYA_USER_INFO, userInfo).commit();
		dropCachedStatus();
	}
	
	/**
	 * Returns null for a missing, empty or unparsable stored string, which start and getStatus
	 * treat as no user.
	 */
	private JSONObject loadUserData()
	{
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		String userString = preferences.getString(SHARED_GIGYA_USER_INFO, null);
		
		if (TextUtils.isEmpty(userString) == false)
			try
			{
				return new JSONObject(userString);
			}
			catch (JSONException e)
			{
				LogFactory.get().e(GigyaModule.class, "Fail to parse load user info");
			}
		return null;
	}
	
	/**
	 * Asks the SDK for the current user. A successful reply with a UID saves the user and reports
	 * 1; any other reply falls back to the login dialog, which then reports the result.
	 */
	private void requestUserInfo(final BaseActivity activity, final RunnableWithParams<Integer> onComplete, final GigyaHelper helper)
	{
		dropCachedStatus();
		GSObject request = new GSObject();
		GSResponseListener responseListener = new GSResponseListener()
		{
			@Override
			public void onGSResponse(final String methodName, GSResponse response, Object context)
			{
				if (response.getErrorCode() == 0)
				{
					final GSObject user = response.getData();
					if ((user != null) && user.containsKey("UID"))
					{
						LogFactory.get().i(GigyaModule.class, "User received and saved - continue work.");
						saveUser(activity, user.toJsonString());
						onComplete.setAndRun(1);
					}
					else
					{
						LogFactory.get().e(GigyaModule.class, "GetUserInfo no user - show login");
						startLogin(activity, onComplete, helper);
					}
				}
				else
				{
					LogFactory.get().e(GigyaModule.class, "GetUserInfo request error : " + response.getErrorMessage() + ", show login page");
					startLogin(activity, onComplete, helper);
				}
			}
		};
		GSAPI.getInstance().sendRequest("socialize.getUserInfo", request, responseListener, null);
	}
	
	/**
	 * Shows the login screen set as a plugin dialog. Its result comes either from the error box
	 * button, which reports 11, or from onDismiss.
	 */
	private void doStartLogin(final BaseActivity activity, final RunnableWithParams<Integer> onComplete, final GigyaHelper helper)
	{
		dropCachedStatus();
		isLoginErrorShown = false;
		GSObject obj = new GSObject();
		obj.put("screenSet", screenSetLogin);
		obj.put("regSource", regSource);
		GSObject contextObj = new GSObject();
		contextObj.put("siteID", siteID);
		obj.put("context", contextObj);
		obj.put("siteID", siteID);
		
		GSAPI.getInstance().showPluginDialog("accounts.screenSet", obj, new GSPluginListener()
		{
			
			@Override
			public void onLoad(GSPluginFragment gsPluginFragment, GSObject o)
			{
				LogFactory.get().i(GigyaModule.class, "on Load : " + o.toJsonString());
				
			}
			
			@Override
			public void onError(final GSPluginFragment gsPluginFragment, GSObject response)
			{
				LogFactory.get().e(GigyaModule.class, "on Error : " + response.toJsonString());
				final String message = response.getString("errorMessage", "");
				
				// checkErrorFail decides whether the error ends login; a code of 0 or one listed
				// as non-fail is only logged.
				if (checkErrorFail(response.getInt("errorCode", 0), message))
				{
					// The box is posted through the activity's handler, so it is built on that
					// handler's thread rather than inside the SDK callback.
					activity.getHandlerWrapper().post(new Runnable()
					{
						@Override
						public void run()
						{
							LogFactory.get().e(GigyaModule.class, "on error, message : " + message);
							
							DialogUtils.showMessageBox(gsPluginFragment.getActivity(), activity.getString(R.string.gigya_error_title), activity.getString(R.string.gigya_error_message) + "\n\n" + message, new Runnable()
							{
								@Override
								public void run()
								{
									// The flag is set before dismiss, so the onDismiss that
									// follows returns early and 11 is the only result reported.
									isLoginErrorShown = true;
									gsPluginFragment.dismiss();
									gsPluginFragment.getActivity().finish();
									dropCachedStatus();
									LogFactory.get().e(GigyaModule.class, "Error - hide dialog and continue");
									onComplete.setAndRun(11);
								}
							});
						}
					});
				}
			}
			
			@Override
			public void onEvent(final GSPluginFragment gsPluginFragment, GSObject eventObj)
			{
				LogFactory.get().i(GigyaModule.class, "on Event : " + eventObj.toJsonString());
				String eventName = eventObj.getString("eventName", "");
				if (TextUtils.isEmpty(eventName) == false)
				{
					if ("afterSubmit".equalsIgnoreCase(eventName))
						try
						{
							// afterSubmit carries the server reply as a JSON string; a failing
							// code shows its message as a toast while the dialog stays open.
							final JSONObject response = new JSONObject(eventObj.getString("response", ""));
							final String message = response.optString("errorMessage", "");
							if (checkErrorFail(response.optInt("errorCode", 0), message))
							{
								activity.getHandlerWrapper().post(new Runnable()
								{
									@Override
									public void run()
									{
										Toast.makeText(gsPluginFragment.getContext(), message, Toast.LENGTH_LONG).show();
									}
								});
							}
						}
						catch (JSONException e)
						{
							LogFactory.get().w(GigyaModule.class, "Event : after submit, fail to parse json = " + eventObj.toJsonString(), e);
						}
					else if ("hide".equalsIgnoreCase(eventName))
					{
						String reason = eventObj.getString("reason", "");
						String userTxt = "";
						// A finished screen set counts as a login even without a user object: this
						// marker JSON is saved, so isUserSaved becomes true and onDismiss reports
						// 1. A user that parses below replaces the marker.
						if (reason.equalsIgnoreCase("finished"))
						{
							userTxt = "{ \"tk_saved_user_from_fb_or_other_service\" : \"true\" }";
						}
						// A missing or unparsable user falls into the catch and leaves userTxt
						// unchanged, so a hide for any other reason with no user saves nothing.
						try
						{
							JSONObject user = new JSONObject(eventObj.getString("user", null));
							if (user != null)
								userTxt = user.toString();
						}
						catch (Exception e)
						{
							LogFactory.get().w(GigyaModule.class, "hide: Fail to parse user in data", e);
						}
						if (TextUtils.isEmpty(userTxt) == false)
							saveUser(activity, userTxt);
						gsPluginFragment.dismiss();
					}
				}
				
			}
		}, new GSDialogListener()
		{
			@Override
			public void onDismiss(boolean b, GSObject gsObject)
			{
				dropCachedStatus();
				// After the error box, whose button reports 11, the dismiss reports nothing.
				if (isLoginErrorShown)
					return;
				// Example: a hide with reason finished saved the marker, so this reports 1; a
				// dialog closed with nothing saved reports 1 only when canSkip(true) allows
				// skipping, otherwise 11.
				if (isUserSaved)
				{
					LogFactory.get().e(GigyaModule.class, "on dismiss : user saved - continue");
					onComplete.setAndRun(1);
				}
				else
				{
					LogFactory.get().e(GigyaModule.class, "on dismiss : user Not saved and need close app");
					if (helper.canSkip(true))
					{
						onComplete.setAndRun(1);
						return;
					}
					onComplete.setAndRun(11);
				}
			}
		});
	}
	
	/**
	 * Decides how the skip notice appears before doStartLogin. On SplashActivity with skipping
	 * allowed, the notice is a one-time message box and a toast on later starts; elsewhere it is a
	 * posted toast. Without skipping, login opens directly.
	 */
	@Override
	public void startLogin(final BaseActivity activity, final RunnableWithParams<Integer> onComplete, final GigyaHelper helper)
	{
		if (activity instanceof SplashActivity)
		{
			if (helper.canSkip(false))
			{
				SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
				if (!preferences.getBoolean("SHARED_GIGYA_MESSAGE_BOX_SHOWN", false))
				{
					activity.getHandlerWrapper().post(new Runnable()
					{
						public void run()
						{
							DialogUtils.showMessageBox(activity, context.getString(R.string.gigya_skip_message), new Runnable()
							{
								@Override
								public void run()
								{
									doStartLogin(activity, onComplete, helper);
								}
							});
						}
					});
					// The flag is written right after posting, before the box appears, so the box
					// is offered at most once per preferences store, and that login waits for the
					// box's button.
					preferences.edit().putBoolean("SHARED_GIGYA_MESSAGE_BOX_SHOWN", true).commit();
					
				}
				else
				{
					Toast.makeText(activity, context.getString(R.string.gigya_skip_message), Toast.LENGTH_LONG).show();
					doStartLogin(activity, onComplete, helper);
				}
			}
			else
			{
				doStartLogin(activity, onComplete, helper);
				
			}
		}
		else
		{
			if (helper.canSkip(false))
			{
				// Posts the toast and the dialog start to the activity's handler, since
				// requestUserInfo calls this method from inside its response listener.
				activity.getHandlerWrapper().post(new Runnable()
				{
					@Override
					public void run()
					{
						Toast.makeText(activity, context.getString(R.string.gigya_skip_message), Toast.LENGTH_LONG).show();
						doStartLogin(activity, onComplete, helper);
					}
				});
			}
			else
			{
				doStartLogin(activity, onComplete, helper);
			}
		}
		
	}
	
	/**
	 * Order matters: 0 means success, then the fail table wins, then the non-fail table; any other
	 * non-zero code counts as a failure. Example: 403042 gives false, 403013 gives true, and an
	 * unlisted 500001 gives true.
	 */
	private boolean checkErrorFail(int errorCode, String message)
	{
		if (errorCode == 0)
		{
			return false;
		}
		if (Arrays.binarySearch(failErrorCodes, errorCode) >= 0)
		{
			return true;
		}
		if (Arrays.binarySearch(nonFailErrorCodes, errorCode) >= 0)
		{
			// no fail
			return false;
		}
		return true;
	}
	
	/**
	 * Passes permission results to the SDK and returns its answer about whether it handled them.
	 */
	@Override
	public boolean onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		return GSAPI.getInstance().handleAndroidPermissionsResult(requestCode, permissions, grantResults);
	}
	
	/**
	 * Clears the stored user and the SDK session, then always reports true. The cache is dropped
	 * again after the SDK logout so that no getStatus value computed in between survives.
	 */
	@Override
	public void logout(BaseActivity activity, RunnableWithParams<Boolean> onComplete)
	{
		dropCachedStatus();
		isUserSaved = false;
		
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		preferences.edit().remove(SHARED_GIGYA_USER_INFO).commit();
		
		GSAPI.getInstance().logout();
		dropCachedStatus();
		
		onComplete.setAndRun(true);
	}
	
	/**
	 * Uses the same screen-set dialog as login, but with the update-profile set and no result
	 * callback. Errors show a box that closes the dialog, and a hide saves the user only if it
	 * carries a UID, which refreshes the stored JSON.
	 */
	@Override
	public void showUpdateProfileDialog(final BaseActivity activity)
	{
		dropCachedStatus();
		GSObject obj = new GSObject();
		obj.put("screenSet", screenSetUpdateProfile);
		obj.put("regSource", regSource);
		GSObject contextObj = new GSObject();
		contextObj.put("siteID", siteID);
		obj.put("context", contextObj);
		obj.put("siteID", siteID);
		
		GSAPI.getInstance().showPluginDialog("accounts.screenSet", obj, new GSPluginListener()
		{
			
			@Override
			public void onLoad(GSPluginFragment gsPluginFragment, GSObject o)
			{
				LogFactory.get().i(GigyaModule.class, "Update profile : on Load : " + o.toJsonString());
				
			}
			
			@Override
			public void onError(final GSPluginFragment gsPluginFragment, GSObject response)
			{
				LogFactory.get().e(GigyaModule.class, "Update profile on Error : " + response.toJsonString());
				final String message = response.getString("errorMessage", "");
				if (checkErrorFail(response.getInt("errorCode", 0), message))
				{
					activity.getHandlerWrapper().post(new Runnable()
					{
						@Override
						public void run()
						{
							DialogUtils.showMessageBox(gsPluginFragment.getActivity(), "Error", message, new Runnable()
							{
								@Override
								public void run()
								{
									gsPluginFragment.dismiss();
								}
							});
						}
					});
				}
			}
			
			@Override
			public void onEvent(final GSPluginFragment gsPluginFragment, GSObject eventObj)
			{
				LogFactory.get().i(GigyaModule.class, "Update profile on Event : " + eventObj.toJsonString());
				String eventName = eventObj.getString("eventName", "");
				if (TextUtils.isEmpty(eventName) == false)
				{
					if ("afterSubmit".equalsIgnoreCase(eventName))
						try
						{
							final JSONObject response = new JSONObject(eventObj.getString("response", ""));
							final String message = response.optString("errorMessage", "");
							if (checkErrorFail(response.optInt("errorCode", 0), message))
							{
								activity.getHandlerWrapper().post(new Runnable()
								{
									@Override
									public void run()
									{
										Toast.makeText(gsPluginFragment.getContext(), message, Toast.LENGTH_LONG).show();
									}
								});
							}
						}
						catch (JSONException e)
						{
							LogFactory.get().w(GigyaModule.class, "Update profile Event : after submit, fail to parse json = " + eventObj.toJsonString(), e);
						}
					else if ("hide".equalsIgnoreCase(eventName))
					{
						try
						{
							JSONObject user = new JSONObject(eventObj.getString("user", null));
							if (user != null && user.has("UID"))
								saveUser(activity, user.toString());
						}
						catch (Exception e)
						{
							LogFactory.get().w(GigyaModule.class, "Update profile Fail to parse result data");
						}
						gsPluginFragment.dismiss();
						
					}
				}
				
			}
		}, new GSDialogListener()
		{
			@Override
			public void onDismiss(boolean b, GSObject gsObject)
			{
				// Only logs and reports nothing; isUserSaved may still be true from an earlier
				// login.
				dropCachedStatus();
				if (isUserSaved)
				{
					LogFactory.get().e(GigyaModule.class, "Update profile on dismiss : user saved - continue");
				}
				else
				{
					LogFactory.get().e(GigyaModule.class, "Update profile on dismiss : user Not saved and need close app");
				}
			}
		});
	}
	
	/**
	 * Uses the same monitor as getStatus, so a reset cannot interleave with a lookup in progress.
	 */
	private void dropCachedStatus()
	{
		synchronized (this)
		{
			cachedStatus = null;
		}
	}
	
	/**
	 * Computes lazily and caches the result: 1 when the SDK session exists, is valid and a user
	 * JSON is stored, otherwise 11. The value stays until some path calls dropCachedStatus.
	 */
	@Override
	public int getStatus()
	{
		synchronized (this)
		{
			if (cachedStatus == null)
			{
				if (GSAPI.getInstance().getSession() != null && GSAPI.getInstance().getSession().isValid() && loadUserData() != null)
				{
					cachedStatus = 1;
				}
				else
				{
					cachedStatus = 11;
				}
			}
			return cachedStatus;
		}
	}
	
}

package com.mirabex.tunekast3.modules;

import android.content.Context;

import com.mirabex.tunekast3.R;
import com.mirabex.tunekast3.activities.BaseActivity;
import com.axhive.utils.RunnableWithParams;

/**
 * Holds the app's one sign-in extension, a GigyaModule set up from the string resources, and
 * tells whether the app lets users go on without signing in.
 */
public class GigyaHelper
{
	public interface GigyaExtension
	{
		void start(BaseActivity activity, RunnableWithParams<Integer> onComplete, GigyaHelper helper);
		
		void startLogin(BaseActivity activity, RunnableWithParams<Integer> onComplete, GigyaHelper helper);
		
		boolean onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
		
		void logout(BaseActivity activity, RunnableWithParams<Boolean> onComplete);
		
		void showUpdateProfileDialog(BaseActivity activity);
		
		int getStatus();
	}
	
	private static GigyaHelper	instance;
	
	private final Context		context;
	private final GigyaModule	extension;
	
	GigyaHelper(Context context)
	{
		this.context = context;
		extension = new GigyaModule();
		extension.initialize(context, context.getString(R.string.gigya_api_key), context.getString(R.string.gigya_screen_set_login), context.getString(R.string.gigya_screen_set_update_profile), context.getString(R.string.gigya_reg_source), context.getString(R.string.gigya_site_id));
	}
	
	public static synchronized GigyaHelper getInstance(Context context)
	{
		if (instance == null)
			instance = new GigyaHelper(context.getApplicationContext());
		return instance;
	}
	
	public GigyaExtension getExtension()
	{
		return extension;
	}
	
	/**
	 * The answer is the same before the login screen (false) and after it was closed without a
	 * user (true).
	 */
	public boolean canSkip(boolean afterLogin)
	{
		return context.getResources().getBoolean(R.bool.gigya_can_skip);
	}
}

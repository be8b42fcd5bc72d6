package com.mirabex.tunekast3.activities;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.mirabex.tunekast3.modules.GigyaHelper;

/**
 * Base of the app's screens: a handler on the main thread, and permission results handed to the
 * sign-in extension first.
 */
public class BaseActivity extends Activity
{
	private final Handler	handlerWrapper	= new Handler(Looper.getMainLooper());
	
	public Handler getHandlerWrapper()
	{
		return handlerWrapper;
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		if (GigyaHelper.getInstance(this).getExtension().onRequestPermissionsResult(requestCode, permissions, grantResults) == false)
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}
}

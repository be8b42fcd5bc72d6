package com.mirabex.tunekast3.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

import com.mirabex.tunekast3.R;
import com.mirabex.tunekast3.modules.GigyaHelper;
import com.axhive.utils.RunnableWithParams;

/**
 * The launcher: shows the app's name while the sign-in extension starts. 1 opens the main screen;
 * 10 and 11 close the app.
 */
public class SplashActivity extends BaseActivity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		TextView name = new TextView(this);
		name.setText(R.string.app_name);
		name.setGravity(Gravity.CENTER);
		setContentView(name);
		
		GigyaHelper helper = GigyaHelper.getInstance(this);
		helper.getExtension().start(this, new RunnableWithParams<Integer>()
		{
			@Override
			public void run()
			{
				if (getParam() == 1)
					startActivity(new Intent(SplashActivity.this, MainActivity.class));
				finish();
			}
		}, helper);
	}
}

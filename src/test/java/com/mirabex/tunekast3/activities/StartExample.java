package com.mirabex.tunekast3.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.mirabex.tunekast3.AppProcess;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The app's start, with Robolectric as the host: launches SplashActivity as Android would and
 * prints what the screen shows. Each run is a new install, so the skip message comes first; its OK
 * is pressed to show the sign-in form.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample
{
	@Test
	public void start()
	{
		AppProcess.firstInstall();
		AppProcess.launch(SplashActivity.class, null);
		Dialog dialog = ShadowDialog.getLatestDialog();
		print(dialog.getWindow().getDecorView());
		if (dialog instanceof AlertDialog)
		{
			System.out.println("(OK pressed)");
			AppProcess.pressOk();
			print(ShadowDialog.getLatestDialog().getWindow().getDecorView());
		}
	}
	
	private static void print(View view)
	{
		if (view.getVisibility() != View.VISIBLE)
			return;
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				print(((ViewGroup) view).getChildAt(i));
		else if (view instanceof EditText)
			System.out.println("  field: " + ((EditText) view).getHint());
		else if (view instanceof Button)
			System.out.println("  [" + ((Button) view).getText() + "]");
		else if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			System.out.println(((TextView) view).getText());
	}
}

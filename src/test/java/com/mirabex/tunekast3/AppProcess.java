package com.mirabex.tunekast3;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;

import com.gigya.socialize.android.GSAPI;
import com.gigya.socialize.android.utils.GSEncryptedPrefs;
import com.mirabex.tunekast3.activities.MainActivity;
import com.mirabex.tunekast3.activities.SplashActivity;
import com.mirabex.tunekast3.modules.GigyaHelper;

import java.lang.reflect.Field;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import devicekeystore.AndroidKeyStoreProvider;

/**
 * The host's part between the tests' runs of the app (a first install, a new process of the same
 * install), and the user's part on its screens.
 */
public class AppProcess
{
	public static final int	SUBMIT	= 2;
	public static final int	CANCEL	= 3;
	
	public static void firstInstall()
	{
		AndroidKeyStoreProvider.install();
		newProcess();
	}
	
	/** Drops what a device drops with the process; preferences and keys stay. */
	public static void newProcess()
	{
		setInstance(GSEncryptedPrefs.class, null);
		setInstance(GSAPI.class, null);
		setInstance(GigyaHelper.class, null);
	}
	
	public static void setInstance(Class<?> type, Object instance)
	{
		try
		{
			Field field = type.getDeclaredField("instance");
			field.setAccessible(true);
			field.set(null, instance);
		}
		catch (ReflectiveOperationException e)
		{
			throw new AssertionError(e);
		}
	}
	
	public static void idle()
	{
		shadowOf(Looper.getMainLooper()).idle();
	}
	
	public static <T extends Activity> T launch(Class<T> type, Intent intent)
	{
		T activity = Robolectric.buildActivity(type, intent).setup().get();
		idle();
		return activity;
	}
	
	/** Launches the activity that the given one started, checking its class. */
	public static <T extends Activity> T next(Activity from, Class<T> type)
	{
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return launch(type, intent);
	}
	
	public static void pressOk()
	{
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
	}
	
	/** Fills the sign-in form and presses SUBMIT or CANCEL. */
	public static void form(String email, String password, int button)
	{
		ViewGroup form = (ViewGroup) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
		((EditText) form.getChildAt(0)).setText(email);
		((EditText) form.getChildAt(1)).setText(password);
		form.getChildAt(button).performClick();
		idle();
	}
	
	/** A first start that signs in, up to the main screen. */
	public static MainActivity signIn()
	{
		SplashActivity splash = launch(SplashActivity.class, null);
		pressOk();
		form("ann@example.com", "secret", SUBMIT);
		return next(splash, MainActivity.class);
	}
}

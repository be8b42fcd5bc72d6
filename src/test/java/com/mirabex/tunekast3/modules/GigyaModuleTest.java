/*
 * Robolectric tests of the sign-in flow that `GigyaModule` runs through `SplashActivity` and
 * `MainActivity`. Each test begins as a first install. It then uses `AppProcess` to launch
 * screens, press dialog buttons, fill the sign-in form, and start a new process, which clears the
 * singletons but keeps preferences. The assertions check which screen starts next, the user stored
 * in the default shared preferences, and `getStatus`, which reads 1 when signed in and 11 without
 * a user in these tests. Two private methods are reached by reflection.
 */
package com.mirabex.tunekast3.modules;

import static com.mirabex.tunekast3.AppProcess.CANCEL;
import static com.mirabex.tunekast3.AppProcess.SUBMIT;
import static com.mirabex.tunekast3.AppProcess.form;
import static com.mirabex.tunekast3.AppProcess.idle;
import static com.mirabex.tunekast3.AppProcess.launch;
import static com.mirabex.tunekast3.AppProcess.newProcess;
import static com.mirabex.tunekast3.AppProcess.next;
import static com.mirabex.tunekast3.AppProcess.pressOk;
import static com.mirabex.tunekast3.AppProcess.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.mirabex.tunekast3.AppProcess;
import com.mirabex.tunekast3.R;
import com.mirabex.tunekast3.activities.MainActivity;
import com.mirabex.tunekast3.activities.SplashActivity;

import java.lang.reflect.Method;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GigyaModuleTest
{
	private Application			app;
	private SharedPreferences	preferences;
	
	@Before
	public void firstInstall()
	{
		AppProcess.firstInstall();
		app = RuntimeEnvironment.getApplication();
		preferences = PreferenceManager.getDefaultSharedPreferences(app);
	}
	
	private GigyaModule module()
	{
		// The cast is needed because `getExtension` returns the interface, while `GigyaHelper`
		// builds a `GigyaModule`.
		return (GigyaModule) GigyaHelper.getInstance(app).getExtension();
	}
	
	private String formTitle()
	{
		// In these tests the form's title is the screen set name: `RegistrationLogin` for sign-in,
		// `ProfileUpdate` for the profile form.
		return String.valueOf(shadowOf(ShadowDialog.getLatestDialog()).getTitle());
	}
	
	/** The app of a build that doesn't let users skip signing in. */
	private void noSkipping()
	{
		// Replaces the singleton, so every later `getInstance` call returns this subclass. It has
		// to run before any screen is launched.
		AppProcess.setInstance(GigyaHelper.class, new GigyaHelper(app)
		{
			@Override
			public boolean canSkip(boolean afterLogin)
			{
				return false;
			}
		});
	}
	
	@Test
	public void firstStartSignsInAndNextStartGoesStraightToMain() throws Exception
	{
		SplashActivity splash = launch(SplashActivity.class, null);
		// On a first install with skipping allowed, the skip message comes in a box before the
		// form.
		assertEquals(app.getString(R.string.gigya_skip_message), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		pressOk();
		assertEquals("RegistrationLogin", formTitle());
		
		// An empty email keeps the form open and shows a toast, and the splash screen starts
		// nothing.
		form("", "secret", SUBMIT);
		assertEquals("Email and password are required", ShadowToast.getTextOfLatestToast());
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertNull(shadowOf(splash).getNextStartedActivity());
		
		form("ann@example.com", "secret", SUBMIT);
		next(splash, MainActivity.class);
		assertTrue(splash.isFinishing());
		assertTrue(new JSONObject(preferences.getString(GigyaModule.SHARED_GIGYA_USER_INFO, null)).has("UID"));
		// Status 1 after sign-in, with a stored user that carries a UID.
		assertEquals(1, module().getStatus());
		
		// In a new process, the stored session leads straight to the main screen without showing
		// the form.
		newProcess();
		splash = launch(SplashActivity.class, null);
		next(splash, MainActivity.class);
		assertEquals(1, module().getStatus());
	}
	
	@Test
	public void validSessionWithoutStoredUserAsksForUserInfo() throws Exception
	{
		signIn();
		preferences.edit().remove(GigyaModule.SHARED_GIGYA_USER_INFO).commit();
		newProcess();
		// `create()` without setup or idle leaves the start half done, so the status reads 11 at
		// this point. `idle` then runs the queued work that fetches and stores the user.
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).create().get();
		assertEquals(11, module().getStatus());
		idle();
		next(splash, MainActivity.class);
		// Once the user is stored again the status moves to 1, and the stored user carries the
		// profile email and a UID.
		assertEquals(1, module().getStatus());
		JSONObject user = new JSONObject(preferences.getString(GigyaModule.SHARED_GIGYA_USER_INFO, null));
		assertEquals("ann@example.com", user.getJSONObject("profile").getString("email"));
		assertTrue(user.has("UID"));
	}
	
	@Test
	public void launchWithOtherRegSourceLogsOutAndShowsFormAfterToast()
	{
		signIn();
		// A stored reg source that differs from the configured one makes the next start log out.
		// The skip message then appears as a toast instead of a box, and the form follows.
		preferences.edit().putString(GigyaModule.SHARED_GIGYA_LAST_USED_REG_SOURCE, "older-app").commit();
		newProcess();
		SplashActivity splash = launch(SplashActivity.class, null);
		assertEquals(app.getString(R.string.gigya_skip_message), ShadowToast.getTextOfLatestToast());
		assertEquals("RegistrationLogin", formTitle());
		assertEquals(11, module().getStatus());
		assertNull(shadowOf(splash).getNextStartedActivity());
	}
	
	@Test
	public void cancelWithSkippingOpensMainWhoseLogInSignsIn()
	{
		SplashActivity splash = launch(SplashActivity.class, null);
		pressOk();
		// Cancel with skipping allowed still opens the main screen, signed out, so its menu offers
		// log in and no log out.
		form("", "", CANCEL);
		MainActivity main = next(splash, MainActivity.class);
		RoboMenu menu = new RoboMenu(main);
		main.onPrepareOptionsMenu(menu);
		assertNotNull(menu.findItem(R.string.menu_log_in));
		assertNull(menu.findItem(R.string.menu_log_out));
		
		// Reset so that the toast checked below is the one shown after choosing log in.
		ShadowToast.reset();
		shadowOf(main).clickMenuItem(R.string.menu_log_in);
		idle();
		assertEquals(app.getString(R.string.gigya_skip_message), ShadowToast.getTextOfLatestToast());
		form("ann@example.com", "secret", SUBMIT);
		main.onPrepareOptionsMenu(menu);
		assertNotNull(menu.findItem(R.string.menu_log_out));
		assertNotNull(menu.findItem(R.string.menu_update_profile));
		assertNull(menu.findItem(R.string.menu_log_in));
	}
	
	@Test
	public void cancelWithoutSkippingClosesTheApp()
	{
		noSkipping();
		SplashActivity splash = launch(SplashActivity.class, null);
		// Without skipping there is no message box: the form shows at once, and cancel finishes
		// the splash screen with nothing started.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		form("", "", CANCEL);
		assertTrue(splash.isFinishing());
		assertNull(shadowOf(splash).getNextStartedActivity());
	}
	
	@Test
	public void failingScreenSetErrorShowsBoxThatClosesTheApp()
	{
		noSkipping();
		// With an empty API key, the start shows a box titled with the error string, and its OK
		// finishes the splash screen.
		module().initialize(app, "", "RegistrationLogin", "ProfileUpdate", "android-app", "radio-site");
		SplashActivity splash = launch(SplashActivity.class, null);
		assertEquals(app.getString(R.string.gigya_error_title), String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()));
		pressOk();
		assertTrue(splash.isFinishing());
		assertNull(shadowOf(splash).getNextStartedActivity());
		
		newProcess();
		module().initialize(app, "", "RegistrationLogin", "ProfileUpdate", "android-app", "radio-site");
		splash = launch(SplashActivity.class, null);
		// With the module set up the same way in a new process, two boxes must be confirmed before
		// the splash screen finishes.
		pressOk();
		pressOk();
		assertTrue(splash.isFinishing());
		assertNull(shadowOf(splash).getNextStartedActivity());
	}
	
	@Test
	public void logOutRemovesUserAndNextStartShowsForm()
	{
		MainActivity main = signIn();
		// Log out clears the stored user and sets status 11. Its callback starts `SplashActivity`,
		// whose start shows the form again.
		shadowOf(main).clickMenuItem(R.string.menu_log_out);
		assertNull(preferences.getString(GigyaModule.SHARED_GIGYA_USER_INFO, null));
		assertEquals(11, module().getStatus());
		next(main, SplashActivity.class);
		assertEquals("RegistrationLogin", formTitle());
	}
	
	@Test
	public void updateProfileSavesUserOfHideEvent() throws Exception
	{
		MainActivity main = signIn();
		String uid = new JSONObject(preferences.getString(GigyaModule.SHARED_GIGYA_USER_INFO, null)).getString("UID");
		shadowOf(main).clickMenuItem(R.string.menu_update_profile);
		idle();
		assertEquals("ProfileUpdate", formTitle());
		// Submitting the profile form stores the user from the event, with the new email and the
		// same UID, and closes the dialog.
		form("ann.new@example.com", "secret", SUBMIT);
		JSONObject user = new JSONObject(preferences.getString(GigyaModule.SHARED_GIGYA_USER_INFO, null));
		assertEquals("ann.new@example.com", user.getJSONObject("profile").getString("email"));
		assertEquals(uid, user.getString("UID"));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}
	
	@Test
	public void errorCodeRules() throws Exception
	{
		Method checkErrorFail = GigyaModule.class.getDeclaredMethod("checkErrorFail", int.class, String.class);
		checkErrorFail.setAccessible(true);
		// Expected results per code: 0, 403005 and 206001 are not failures; 403013 and 400009 are.
		assertEquals(false, checkErrorFail.invoke(module(), 0, ""));
		assertEquals(true, checkErrorFail.invoke(module(), 403013, ""));
		assertEquals(false, checkErrorFail.invoke(module(), 403005, ""));
		assertEquals(false, checkErrorFail.invoke(module(), 206001, ""));
		assertEquals(true, checkErrorFail.invoke(module(), 400009, ""));
	}
	
	@Test
	public void startParameterChangeCheck() throws Exception
	{
		Method changed = GigyaModule.class.getDeclaredMethod("checkParametersWasChanged");
		changed.setAccessible(true);
		// The first check on a fresh install reports a change, since nothing was stored yet, and
		// stores the configured values. A second check then finds them equal.
		assertEquals(true, changed.invoke(module()));
		assertEquals(false, changed.invoke(module()));
		
		// Differing stored values count as a change and are overwritten with the configured
		// `android-app` and `radio-site`.
		preferences.edit().putString(GigyaModule.SHARED_GIGYA_LAST_USED_REG_SOURCE, "older-app").putString(GigyaModule.SHARED_GIGYA_LAST_USED_SITE_ID, "older-site").commit();
		assertEquals(true, changed.invoke(module()));
		assertEquals("android-app", preferences.getString(GigyaModule.SHARED_GIGYA_LAST_USED_REG_SOURCE, null));
		assertEquals("radio-site", preferences.getString(GigyaModule.SHARED_GIGYA_LAST_USED_SITE_ID, null));
		
		// With an empty reg source, the check still reports a change and removes the stored key
		// instead of writing an empty value.
		module().initialize(app, "key", "RegistrationLogin", "ProfileUpdate", "", "radio-site");
		assertEquals(true, changed.invoke(module()));
		assertFalse(preferences.contains(GigyaModule.SHARED_GIGYA_LAST_USED_REG_SOURCE));
	}
}

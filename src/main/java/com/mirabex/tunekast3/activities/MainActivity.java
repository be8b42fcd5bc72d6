/*
 * Builds the main screen as a `ListView` that `VerticalUIFactory` fills from the home data file,
 * and owns the `AudioServiceController` used for the radio. A local broadcast receiver forwards
 * each tile tap to `WebViewActivity`. The options menu is rebuilt from the sign-in status each
 * time it is prepared. Its items call the sign-in extension: logging out returns to
 * `SplashActivity`, and logging in refreshes the menu when it completes. `onDestroy` undoes what
 * `onCreate` set up, in reverse order.
 */
package com.mirabex.tunekast3.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;

import com.mirabex.tunekast3.R;
import com.mirabex.tunekast3.modules.GigyaHelper;
import com.mirabex.tunekast3.verticalui.VerticalUIFactory;
import com.axhive.logging.LogFactory;
import com.axhive.utils.RunnableWithParams;

import java.io.IOException;

/**
 * The main screen: the tiles of the home data file in a scrolling column, the radio, and a menu
 * that follows the sign-in status. A tapped tile opens its page in WebViewActivity.
 */
public class MainActivity extends BaseActivity
{
	private AudioServiceController	audioServiceController;
	
	/**
	 * Receives the local broadcast sent for a tapped tile. All of the broadcast's extras are
	 * copied to the `WebViewActivity` intent, which reads `line2` and `action_url` from them. The
	 * analytics event is only logged here.
	 */
	private final BroadcastReceiver	itemClickReceiver	= new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			String event = intent.getStringExtra("com.mirabex.WLEVFM.EXTRA_ANALYTIC_EVENT");
			if (event != null)
				LogFactory.get().i(MainActivity.class, "Analytics event: " + event);
			startActivity(new Intent(MainActivity.this, WebViewActivity.class).putExtras(intent));
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		audioServiceController = new AudioServiceController();
		ListView tiles = new ListView(this);
		tiles.setAdapter(new VerticalUIFactory(this, R.raw.home_blocks));
		setContentView(tiles);
		// Registered for the life of this screen and unregistered in `onDestroy`, so taps stop
		// reaching a destroyed screen.
		LocalBroadcastManager.getInstance(this).registerReceiver(itemClickReceiver, new IntentFilter("com.mirabex.WLEVFM.sliderOrCurrentMasterItemClicked"));
	}
	
	@Override
	protected void onDestroy()
	{
		LocalBroadcastManager.getInstance(this).unregisterReceiver(itemClickReceiver);
		// Frees the MediaPlayer, so the controller can't play again after this.
		audioServiceController.release();
		super.onDestroy();
	}
	
	public AudioServiceController getAudioServiceController()
	{
		return audioServiceController;
	}
	
	/**
	 * Menu items use their title's string id as item id.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		// The items are cleared and added again on every prepare, so the menu follows the current
		// status, for example after the login callback calls `invalidateOptionsMenu`.
		menu.clear();
		// Status 1 is the signed-in state, as the tests assert after a successful sign-in. Any
		// other value shows only log in besides the radio.
		if (GigyaHelper.getInstance(this).getExtension().getStatus() == 1)
		{
			menu.add(0, R.string.menu_update_profile, 0, R.string.menu_update_profile);
			menu.add(0, R.string.menu_log_out, 0, R.string.menu_log_out);
		}
		else
		{
			menu.add(0, R.string.menu_log_in, 0, R.string.menu_log_in);
		}
		menu.add(0, R.string.menu_play_radio, 0, R.string.menu_play_radio);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		GigyaHelper helper = GigyaHelper.getInstance(this);
		switch (item.getItemId())
		{
			case R.string.menu_update_profile:
				helper.getExtension().showUpdateProfileDialog(this);
				return true;
			case R.string.menu_log_out:
				helper.getExtension().logout(this, new RunnableWithParams<Boolean>()
				{
					@Override
					public void run()
					{
						// After logout the splash screen starts again and this screen finishes, so
						// the sign-in flow runs from the start.
						startActivity(new Intent(MainActivity.this, SplashActivity.class));
						finish();
					}
				});
				return true;
			case R.string.menu_log_in:
				helper.getExtension().startLogin(this, new RunnableWithParams<Integer>()
				{
					@Override
					public void run()
					{
						invalidateOptionsMenu();
					}
				}, helper);
				return true;
			case R.string.menu_play_radio:
				try
				{
					// Passing `true` marks the stream as radio, so `isRadioPlaying` reports it and
					// `isEpisodePlaying` does not.
					audioServiceController.play(getString(R.string.radio_stream_url), true);
				}
				catch (IOException e)
				{
					LogFactory.get().e(MainActivity.class, "Radio stream can't be played", e);
				}
				return true;
		}
		return super.onOptionsItemSelected(item);
	}
}

/*
 * Robolectric tests of VerticalViewWebViewCell, the tiles in the signed-in main screen's list,
 * driven through the list's adapter. Each test asks the adapter for a tile, clicks it through tap,
 * and then checks one of four results: the broadcast the click sent, the WebViewActivity it
 * started, the audio it paused, or the tile's title strip. The set-up listens for the tile-click
 * broadcast and keeps the last intent in sent, so every assertion reads what the latest tap
 * broadcast.
 */
package com.mirabex.tunekast3.verticalui;

import static com.mirabex.tunekast3.AppProcess.idle;
import static com.mirabex.tunekast3.AppProcess.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;

import com.mirabex.tunekast3.AppProcess;
import com.mirabex.tunekast3.R;
import com.mirabex.tunekast3.activities.AudioServiceController;
import com.mirabex.tunekast3.activities.MainActivity;
import com.mirabex.tunekast3.activities.WebViewActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class VerticalViewWebViewCellTest {

	private MainActivity main;
	private ListView list;
	/**
	 * Last intent seen on the tile-click action; null until the first broadcast, then replaced by
	 * each new one.
	 */
	private Intent sent;

	@Before
	public void signedInMainScreen() {
		AppProcess.firstInstall();
		main = AppProcess.signIn();
		// The activity's content view is expected to be the ListView itself, so its first child is
		// cast directly; a wrapping layout would make this cast fail.
		list = (ListView) ((ViewGroup) main.findViewById(android.R.id.content)).getChildAt(0);
		// Registered on the LocalBroadcastManager of main, so only local broadcasts with exactly
		// this action reach sent.
		LocalBroadcastManager.getInstance(main).registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				sent = intent;
			}
		}, new IntentFilter("com.mirabex.WLEVFM.sliderOrCurrentMasterItemClicked"));
	}

	/** The tile at the position, as the list asks for it, new or reusing the given one. */
	private VerticalViewWebViewCell tile(int position, View reused) {
		// With reused null the adapter builds a tile; given a tile, it may rebind that same view,
		// which clearBlockDataResetsReusedTile checks with assertSame.
		return (VerticalViewWebViewCell) list.getAdapter().getView(position, reused, list);
	}

	private void tap(View tile) {
		// performClick runs the tile's click listener; idle() follows so that nothing is asserted
		// before it has run.
		tile.performClick();
		idle();
	}

	@Test
	public void tapSendsEveryExtraAndOpensPageUnderItsHeading() {
		tap(tile(0, null));
		assertEquals("web", sent.getStringExtra("action_type"));
		assertEquals("https://radio.example/schedule", sent.getStringExtra("action_url"));
		assertEquals("Schedule", sent.getStringExtra("line1"));
		assertEquals("Schedule", sent.getStringExtra("line2"));
		assertEquals("https://radio.example/img/schedule.png", sent.getStringExtra("img_url"));
		assertEquals("5d41402abc4b2a76b9719d911017c592", sent.getStringExtra("img_md5"));
		assertEquals("tile_schedule", sent.getStringExtra("com.mirabex.WLEVFM.EXTRA_ANALYTIC_EVENT"));
		// next(main, ...) gives the activity the tap started; its title is the heading, and its
		// WebView, the first content child, has loaded action_url.
		WebViewActivity page = next(main, WebViewActivity.class);
		assertEquals("Schedule", page.getTitle());
		WebView webView = (WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals("https://radio.example/schedule", shadowOf(webView).getLastLoadedUrl());

		tap(tile(1, null));
		// Tile 1 is expected to fall back to the default web-view title for line2 and to leave the
		// analytic extra out altogether rather than send it empty.
		assertEquals(main.getString(R.string.default_title_for_web_view_cell), sent.getStringExtra("line2"));
		assertFalse(sent.hasExtra("com.mirabex.WLEVFM.EXTRA_ANALYTIC_EVENT"));
	}

	@Test
	public void tileThatAsksPausesRadioElseEpisode() throws Exception {
		String episode = "https://radio.example/episode/1.mp3";
		// ShadowMediaPlayer needs MediaInfo for each data source a player is given; both streams
		// get a 60000 ms duration and no preparation delay.
		for (String url : new String[] { main.getString(R.string.radio_stream_url), episode }) {
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(60000, 0));
		}
		AudioServiceController audio = main.getAudioServiceController();
		// The radio starts through the options menu, then tile 0 is tapped to show that a tile
		// which does not ask for a pause leaves the radio playing.
		shadowOf(main).clickMenuItem(R.string.menu_play_radio);
		idle();
		tap(tile(0, null));
		assertTrue(audio.isRadioPlaying());

		VerticalViewWebViewCell pausing = tile(1, null);
		// The block data is taken before the taps; its pause flags record which stream each tap
		// stopped.
		WebViewBlockData data = (WebViewBlockData) pausing.getData().getData();
		tap(pausing);
		assertFalse(audio.isRadioPlaying());
		assertTrue(data.isRadioWasPaused());
		assertFalse(data.isEpisodeWasPaused());

		// With the radio already paused, an episode is started so that the second tap on the same
		// tile has an episode to pause.
		audio.play(episode, false);
		idle();
		assertTrue(audio.isEpisodePlaying());
		tap(pausing);
		assertFalse(audio.isEpisodePlaying());
		assertTrue(data.isEpisodeWasPaused());
	}

	@Test
	public void emptyTitleHidesTheStrip() {
		VerticalViewWebViewCell titled = tile(0, null);
		assertEquals(View.VISIBLE, titled.getTitleView().getVisibility());
		// The strip shows the tile's own title, which differs from its line1 and line2 (Schedule).
		assertEquals("Today's schedule", titled.getTitleView().getText().toString());
		assertEquals(View.GONE, tile(1, null).getTitleView().getVisibility());
	}

	@Test
	public void clearBlockDataResetsReusedTile() {
		VerticalViewWebViewCell cell = tile(0, null);
		// A cleared tile shows no title strip, and a tap still broadcasts, with empty strings
		// rather than missing extras for action_url and line2.
		cell.clearBlockData();
		assertEquals(View.GONE, cell.getTitleView().getVisibility());
		tap(cell);
		assertEquals("", sent.getStringExtra("action_url"));
		assertEquals("", sent.getStringExtra("line2"));
		assertFalse(sent.hasExtra("com.mirabex.WLEVFM.EXTRA_ANALYTIC_EVENT"));

		// Handing the cleared tile back to getView returns the same object, now bound to tile 1's
		// data, whose action_url is the video page.
		assertSame(cell, tile(1, cell));
		tap(cell);
		assertEquals("https://radio.example/video", sent.getStringExtra("action_url"));
	}
}

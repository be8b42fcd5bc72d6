/*
 * Reads a tile's fields once from its JSON object. A missing key becomes an empty string through
 * `optString`, or `false` through `optBoolean`. The two paused flags are the only state that
 * changes after construction, and both start as `false`.
 */
package com.mirabex.tunekast3.verticalui;

import org.json.JSONObject;

/** A web page tile's fields from the home data file, and what its tap paused. */
public class WebViewBlockData {

	final String title;
	final String url;
	final String destType;
	final String line1;
	final String nextScreenTitle;
	final String imgUrl;
	final String imgMd5;
	final String analyticsEvent;
	final boolean pauseAudio;
	/**
	 * Per the class comment, these record what this tile's tap paused, one flag for the radio and
	 * one for an episode.
	 */
	private boolean radioWasPaused = false;
	private boolean episodeWasPaused = false;

	WebViewBlockData(JSONObject json) {
		title = json.optString("title");
		url = json.optString("url");
		destType = json.optString("dest_type");
		line1 = json.optString("line1");
		nextScreenTitle = json.optString("next_screen_title");
		imgUrl = json.optString("img_url");
		imgMd5 = json.optString("img_md5");
		analyticsEvent = json.optString("analytics_event");
		// A missing key gives `false`, so a tile pauses audio only when the file asks for it.
		pauseAudio = json.optBoolean("pause_audio");
	}

	public void setRadioWasPaused(boolean paused) {
		radioWasPaused = paused;
	}

	public boolean isRadioWasPaused() {
		return radioWasPaused;
	}

	public void setEpisodeWasPaused(boolean paused) {
		episodeWasPaused = paused;
	}

	public boolean isEpisodeWasPaused() {
		return episodeWasPaused;
	}
}

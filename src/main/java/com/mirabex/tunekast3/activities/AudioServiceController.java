/*
 * Plays one URL at a time through a single MediaPlayer. `play` resets the player, sets the URL and
 * prepares it in the background, and the listener set in the constructor starts playback once it
 * is ready. The radio flag from the last `play` call decides which of the two playing checks can
 * return true.
 */
package com.mirabex.tunekast3.activities;

import android.media.MediaPlayer;

import java.io.IOException;

/**
 * Plays the station's stream or an episode, one at a time, and tells which of them is playing.
 */
public class AudioServiceController
{
	private final MediaPlayer	player	= new MediaPlayer();
	private boolean				radio;
	
	public AudioServiceController()
	{
		player.setOnPreparedListener(new MediaPlayer.OnPreparedListener()
		{
			@Override
			public void onPrepared(MediaPlayer mediaPlayer)
			{
				mediaPlayer.start();
			}
		});
	}
	
	public void play(String url, boolean radio) throws IOException
	{
		this.radio = radio;
		// `reset` returns the player to its idle state, so `setDataSource` is accepted even while
		// another URL is playing.
		player.reset();
		player.setDataSource(url);
		player.prepareAsync();
	}
	
	public boolean isRadioPlaying()
	{
		return radio && player.isPlaying();
	}
	
	public void pauseRadio()
	{
		player.pause();
	}
	
	public boolean isEpisodePlaying()
	{
		return radio == false && player.isPlaying();
	}
	
	public void pauseEpisode()
	{
		player.pause();
	}
	
	public void release()
	{
		player.release();
	}
}

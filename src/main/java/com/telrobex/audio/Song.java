package com.telrobex.audio;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;

import com.telrobex.JniApp;

import java.io.IOException;

/**
 * One piece of music on a MediaPlayer. An absolute path is played from the file system, any other
 * path from the app's assets.
 */
public class Song
{
	private Context context;
	private MediaPlayer player = null;
	/** Set by onPause when it paused a playing song, so onResume resumes only that. */
	private boolean pausedByApp = false;

	public Song(Context newContext)
	{
		context = newContext;
	}

	public void playNew(String filePath, float volume, boolean loop, boolean cache)
	{
		// Any earlier player is released first, so a Song plays one piece at a time.
		destroy();
		player = new MediaPlayer();
		try
		{
			if (filePath.startsWith("/"))
			{
				player.setDataSource(filePath);
			}
			else
			{
				AssetFileDescriptor afd = context.getAssets().openFd(filePath);
				player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
				// MediaPlayer keeps its own handle once the data source is set, so the descriptor
				// can be closed here.
				afd.close();
			}
			player.setLooping(loop);
			setVolume(volume);
			// prepare blocks the calling thread until the song is ready.
			player.prepare();
			player.start();
		}
		catch (IOException e)
		{
			JniApp.warn("Song: can't play " + filePath + ": " + e);
			// A song that can't be played leaves player null, so later calls do nothing.
			destroy();
		}
	}

	public void setVolume(float volume)
	{
		if (player != null)
			player.setVolume(volume, volume);
	}

	public boolean isPlaying()
	{
		return player != null && player.isPlaying();
	}

	public void onPause()
	{
		if (isPlaying())
		{
			player.pause();
			pausedByApp = true;
		}
	}

	public void onResume()
	{
		// A song that had stopped or finished before onPause stays stopped.
		if (pausedByApp)
			player.start();
		pausedByApp = false;
	}

	public void destroy()
	{
		if (player != null)
		{
			player.release();
			player = null;
		}
		pausedByApp = false;
	}
}

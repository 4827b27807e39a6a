package com.dalbetra.isay.AppHelpers;

import android.content.Context;
import android.media.MediaPlayer;

import com.dalbetra.isay.R;

/**
 * Loops one background track at a time. Asking for the track that already plays changes nothing,
 * and nothing plays while the "GameMusic" preference is off.
 */
public class BGMusicPlayer
{
	private Context context;
	private MediaPlayer player;
	private int playingTrack;
	
	public BGMusicPlayer(Context context)
	{
		this.context = context;
	}
	
	public void PlayMusicForGameListing()
	{
		PlayTrack(R.raw.sound_listing);
	}
	
	public void PlayMusicForGameStory()
	{
		PlayTrack(R.raw.sound_story);
	}
	
	public void PlayMusicForGameSelect()
	{
		PlayTrack(R.raw.sound_card);
	}
	
	public void PlayMusicForGameVote()
	{
		PlayTrack(R.raw.sound_voting);
	}
	
	public void StopMusic()
	{
		if (player != null)
		{
			player.stop();
			player.release();
			player = null;
		}
		playingTrack = 0;
	}
	
	public boolean isPlaying()
	{
		return player != null && player.isPlaying();
	}
	
	private void PlayTrack(int track)
	{
		if (!context.getSharedPreferences(ApplicationData.userPrefFileName, Context.MODE_PRIVATE).getBoolean("GameMusic", true))
		{
			StopMusic();
			return;
		}
		if (track == playingTrack && isPlaying())
			return;
		
		StopMusic();
		player = MediaPlayer.create(context, track);
		// A track that can't be opened leaves the game silent.
		if (player == null)
			return;
		player.setLooping(true);
		player.start();
		playingTrack = track;
	}
}

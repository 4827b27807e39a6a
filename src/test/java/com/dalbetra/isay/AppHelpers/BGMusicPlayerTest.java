package com.dalbetra.isay.AppHelpers;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class BGMusicPlayerTest {

	@Test
	public void musicPlaysOnlyWhileTheGameMusicPreferenceIsOn() {
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		Context context = RuntimeEnvironment.getApplication();
		BGMusicPlayer music = ApplicationData.bgMusicPlayer(context);

		music.PlayMusicForGameListing();
		assertTrue(music.isPlaying());

		context.getSharedPreferences(ApplicationData.userPrefFileName, Context.MODE_PRIVATE).edit().putBoolean("GameMusic", false).commit();
		music.PlayMusicForGameStory();
		assertFalse(music.isPlaying());
	}
}

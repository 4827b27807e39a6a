package com.dalbetra.isay.AppHelpers;

import android.content.Context;

import com.dalbetra.isay.GameModels.CurrentGameState;
import com.dalbetra.isay.GameModels.FullScreenAds;
import com.dalbetra.isay.GameModels.InvolvedGameDetails;

import java.util.List;

/**
 * State shared by every screen for the life of the process.
 */
public class ApplicationData
{
	// Set when the app itself opens the next screen, so leaving the current one keeps the music on.
	public static boolean wasInitByNewActivity = false;
	
	public static CurrentGameState gameState;
	public static List<InvolvedGameDetails> gameList;
	public static List<FullScreenAds> fullAds;
	
	public static ResolutionScaler scaling;
	public static float displayDensity;
	public static int deviceScreenWidth;
	public static int deviceScreenHeight;
	
	public static Context appContext;
	public static String userPrefFileName = "iSayUserPrefs";
	
	private static final String PREF_VIEWED_TUTORIALS = "ViewedTutorials";
	private static BGMusicPlayer musicPlayer;
	
	// Runs once as the application starts, so the player of an earlier start is not kept.
	public static void ApplicationDataInit(Context context)
	{
		appContext = context.getApplicationContext();
		musicPlayer = null;
	}
	
	public static boolean viewedTutorials(Context context)
	{
		return context.getSharedPreferences(userPrefFileName, Context.MODE_PRIVATE).getBoolean(PREF_VIEWED_TUTORIALS, false);
	}
	
	public static void setViewedTutorials(Context context)
	{
		context.getSharedPreferences(userPrefFileName, Context.MODE_PRIVATE).edit().putBoolean(PREF_VIEWED_TUTORIALS, true).commit();
	}
	
	public static synchronized BGMusicPlayer bgMusicPlayer(Context context)
	{
		if (musicPlayer == null)
			musicPlayer = new BGMusicPlayer(context.getApplicationContext());
		return musicPlayer;
	}
}

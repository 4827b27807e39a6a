package com.dalbetra.isay.AppHelpers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Stops the background music when the screen goes off.
 */
public class BGMusicPlayerBroadcastReceiver extends BroadcastReceiver
{
	@Override
	public void onReceive(Context context, Intent intent)
	{
		ApplicationData.bgMusicPlayer(context).StopMusic();
	}
}

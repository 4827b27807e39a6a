/*
 * Application startup that loads fonts first, initializes ApplicationData, stores screen size in
 * pixels and display density for scaling and font sizing, and listens for screen-off broadcasts.
 */
package com.dalbetra.isay.AppHelpers;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Point;
import android.view.Display;
import android.view.WindowManager;

public class ISayApplication extends Application
{
	@Override
	public void onCreate()
	{
		super.onCreate();
		
		FontHelper.FontHelperInit(this.getApplicationContext());
		
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		
		ApplicationData.ApplicationDataInit(this);
		
		//initialize screen res var
		ApplicationData.scaling = new ResolutionScaler(size.y, size.x);
		ApplicationData.displayDensity = this.getApplicationContext().getResources().getDisplayMetrics().density;		
		
		ApplicationData.deviceScreenWidth = size.x;
		ApplicationData.deviceScreenHeight = size.y;		
		
		// Screen-off broadcasts reach only receivers registered in code, which is why this is done
		// here rather than in the manifest.
		registerReceiver(new BGMusicPlayerBroadcastReceiver(), new IntentFilter(Intent.ACTION_SCREEN_OFF));
	}	
}

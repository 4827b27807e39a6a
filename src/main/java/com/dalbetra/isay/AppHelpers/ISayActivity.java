/*
 * Base activity that, when the user leaves it, clears all app notifications and stops background
 * music unless the leave came from starting a new activity, then clears that flag for the next
 * time.
 */
package com.dalbetra.isay.AppHelpers;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;

public class ISayActivity extends Activity
{			
	@Override
	public void onUserLeaveHint()
	{		
		super.onUserLeaveHint();
		
		NotificationManager mNotificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
		mNotificationManager.cancelAll();
		
		if (!ApplicationData.wasInitByNewActivity)
			ApplicationData.bgMusicPlayer(getApplicationContext()).StopMusic();
		
		ApplicationData.wasInitByNewActivity = false;
	}
	

}

/*
 * Plays the bundled intro video when the screen is created. When playback completes, the screen
 * pushes either the tutorial or the login screen onto the view stack. The tutorial is pushed if
 * tutorials have not been viewed yet. It then shows that screen and finishes itself, so the intro
 * is not returned to.
 */
package com.dalbetra.isay;

import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.widget.VideoView;

import com.dalbetra.isay.AppHelpers.ApplicationData;
import com.dalbetra.isay.AppHelpers.ISayActivity;
import com.dalbetra.isay.AppHelpers.ViewStackHelper;

public class StartPage extends ISayActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_start_page);
		
		ApplicationData.wasInitByNewActivity = false;
		
		VideoView v = (VideoView) findViewById(R.id.o7zVideo);
		
		// The URI names the app package and a raw resource, so it must match the application's
		// package name to resolve.
		Uri videoUri = Uri.parse("android.resource://com.dalbetra.isay/raw/intro960");
		v.setVideoURI(videoUri);
		v.setOnCompletionListener(new OnCompletionListener(){
			@Override
			public void onCompletion(MediaPlayer mp) {
				
				if (! ApplicationData.viewedTutorials(StartPage.this))
				{
					ViewStackHelper.AddTutorialActivity();
				} else
				{
					ViewStackHelper.AddMainLoginActivity();
				}
				
				ViewStackHelper.ShowNextViewOnStack(StartPage.this);
				// Finishing after the next view is shown removes the intro from back navigation.
				finish();
			}		
		});
		v.start();
		
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.start_page, menu);
		return true;
	}

}

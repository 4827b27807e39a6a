package com.dalbetra.isay;

import android.os.Bundle;
import android.view.Menu;

import com.dalbetra.isay.AppHelpers.ApplicationData;
import com.dalbetra.isay.AppHelpers.ISayActivity;

/**
 * Screen for a cancelled game. It only inflates its layout and options menu.
 */
public class GameCancelledActivity extends ISayActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_game_cancelled);
		ApplicationData.wasInitByNewActivity = false;
	}
	

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.game_cancelled, menu);
		return true;
	}

}

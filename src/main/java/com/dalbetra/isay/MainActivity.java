package com.dalbetra.isay;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

/**
 * The login screen: hosts FBMainFragment, which reads this activity's GameIDToGo extra itself.
 */
public class MainActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		
		// A restored activity gets its fragment back from the saved state.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction().add(android.R.id.content, new FBMainFragment()).commit();
		}
	}
}

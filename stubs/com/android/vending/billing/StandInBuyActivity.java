// Stand-in for the Google Play purchase screen (the buy intent's target in the Play Store app), which
// can't be had here. The manifest lists it as
//   <activity android:name="com.android.vending.billing.StandInBuyActivity" />
package com.android.vending.billing;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/** The user backs out of every purchase: it finishes at once, cancelled, RESPONSE_CODE 1. */
public class StandInBuyActivity extends Activity {

	static final int RESULT_USER_CANCELED = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setResult(RESULT_CANCELED, new Intent().putExtra("RESPONSE_CODE", RESULT_USER_CANCELED));
		finish();
	}
}

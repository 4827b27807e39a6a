/*
 * Shows one full-screen ad picked from ApplicationData.fullAds. Tapping the image opens its
 * redirect link and closes the screen; the continue button only closes it. The views are built in
 * onStart, and only while the wrapper is still empty.
 */
package com.dalbetra.isay;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.selnozo.shutterbug.FetchableImageView;
import com.dalbetra.isay.AppHelpers.ApplicationData;
import com.dalbetra.isay.AppHelpers.FontHelper;
import com.dalbetra.isay.AppHelpers.ISayActivity;
import com.dalbetra.isay.GameModels.FullScreenAds;

public class FullscreenAdActivity extends ISayActivity {

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ApplicationData.wasInitByNewActivity = false;
		setContentView(R.layout.activity_fullscreen_ad);
		
	}
	
	@Override
	public void onStart()
	{
		super.onStart();
		
		RelativeLayout wrapper = (RelativeLayout)findViewById(R.id.fullscreen_ad_wrapper);
		// A later start, back from another app, keeps the ad and button it already shows.
		if (wrapper.getChildCount() > 0) return;
		
		// The clock picks the ad: with 3 ads and a time of 1005 ms, 1005 % 3 = 0 picks the first.
		// fullAds must hold at least one ad, since a size of zero makes the modulo throw.
		int posToGet = (int)(System.currentTimeMillis() % ApplicationData.fullAds.size());
				
		final FullScreenAds toDisplay = ApplicationData.fullAds.get(posToGet);
		
		FetchableImageView image = new FetchableImageView(this,null);
		image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        
		image.setImage(toDisplay.imageURL);
		image.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				Uri uri = Uri.parse(toDisplay.redirectURL);
		    	Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		    	startActivity(intent);
		    	
		    	// Finishing right after starting the viewer means Back from the opened link skips
		    	// this ad.
		    	FullscreenAdActivity.this.finish();
			}
		});
		wrapper.addView(image);
		
		Button skipButton = new Button(this);
		skipButton.setBackgroundResource(R.drawable.button_mid_normal);
		skipButton.setText(R.string.AD2_CONTINUE_BTN);
		
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT); //width, height
	    lp.setMargins(0,0,0,0);

	    FontHelper.SetButtonFont(skipButton, FontHelper.FontType.RLOUD, 70, FontHelper.FontColor.White, FontHelper.ShadowSize.Small_ABOVE);
	    
	    skipButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				FullscreenAdActivity.this.finish();
				
			}
		});
	    
		// addContentView puts the button on top of the content already set, as a separate child
		// rather than inside the wrapper.
		addContentView(skipButton, lp);
		
	}
	
}

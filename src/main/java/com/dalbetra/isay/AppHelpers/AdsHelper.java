package com.dalbetra.isay.AppHelpers;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.dalbetra.isay.GameModels.UserProfile;
import com.flurry.android.FlurryAgent;
import com.selnozo.shutterbug.FetchableImageView;

public class AdsHelper
{
	private static final String FLURRY_API_KEY = "ISAY_ANDROID";
	
	/**
	 * Starts the analytics session that each screen ends in onStop, and fills bannerFrame once with
	 * the house banner the server named, which opens its link when tapped. Without a login, or when
	 * ads were bought away, the frame is hidden and no session starts.
	 */
	public static void SetupAds(final Context appContext, FrameLayout bannerFrame)
	{
		if (UserProfile.myFBID == 0 || UserProfile.hasPurchasedRemoveAds)
		{
			bannerFrame.setVisibility(View.GONE);
			return;
		}
		
		FlurryAgent.onStartSession(appContext, FLURRY_API_KEY);
		
		if (bannerFrame.getChildCount() > 0)
			return;
		
		// The tall banner goes with the banner room ResolutionScaler keeps from 250 dpi up.
		boolean isTallBanner = appContext.getResources().getDisplayMetrics().densityDpi >= 250;
		FetchableImageView banner = new FetchableImageView(appContext, null);
		banner.setScaleType(ImageView.ScaleType.FIT_CENTER);
		banner.setImage(isTallBanner ? UserProfile.AUAdImageURL2 : UserProfile.AUAdImageURL);
		banner.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent openAd = new Intent(Intent.ACTION_VIEW, Uri.parse(UserProfile.AUAdActionURL));
				openAd.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				appContext.startActivity(openAd);
			}
		});
		// The banner fills the room ResolutionScaler leaves below the scaled content.
		int room = (int) ((isTallBanner ? 150 : 50) * ApplicationData.scaling.getMagicNumber());
		bannerFrame.addView(banner, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, room));
	}
}

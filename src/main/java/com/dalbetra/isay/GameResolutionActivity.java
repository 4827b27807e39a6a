/*
 * Shows the results of a finished round. The navigation bar gets the round and deck, then each
 * player in the shared ApplicationData.gameState gets one row, ranked by score from highest. A row
 * holds the player's Facebook avatar, rank, a score breakdown from ResolutionScoreCalculator, the
 * game total and lifetime coins. onStart sets up the banner ad, onStop ends the Flurry session for
 * players without ad removal, and the continue button moves to the next queued view.
 */
package com.dalbetra.isay;

import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.dalbetra.isay.AppHelpers.AdsHelper;
import com.dalbetra.isay.AppHelpers.ApplicationData;
import com.dalbetra.isay.AppHelpers.FBImageFetcher;
import com.dalbetra.isay.AppHelpers.FontHelper;
import com.dalbetra.isay.AppHelpers.GeneralHelper;
import com.dalbetra.isay.AppHelpers.ISayActivity;
import com.dalbetra.isay.AppHelpers.NavigationHelper;
import com.dalbetra.isay.AppHelpers.ResolutionScaler;
import com.dalbetra.isay.AppHelpers.ResolutionScoreCalculator;
import com.dalbetra.isay.AppHelpers.ViewStackHelper;
import com.dalbetra.isay.GameModels.CurrentGameState;
import com.dalbetra.isay.GameModels.GameResolutionPlayer;
import com.dalbetra.isay.GameModels.UserProfile;

import java.util.Collections;
import java.util.Comparator;

public class GameResolutionActivity extends ISayActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_game_resolution);
		ApplicationData.wasInitByNewActivity = false;
		
		// Runs after setContentView, since it looks up navLayout in the inflated layout.
		SetupNavigationBar();
		
		float headingSize = 20;
		FontHelper.SetTextViewFont((TextView)findViewById(R.id.gameRes_text1), FontHelper.FontType.MSR900, headingSize, FontHelper.FontColor.Gray, FontHelper.ShadowSize.Small_BELOW);
		FontHelper.SetTextViewFont((TextView)findViewById(R.id.gameRes_text2), FontHelper.FontType.MSR900, headingSize, FontHelper.FontColor.Gray, FontHelper.ShadowSize.Small_BELOW);
		FontHelper.SetTextViewFont((TextView)findViewById(R.id.gameRes_text3), FontHelper.FontType.MSR900, headingSize, FontHelper.FontColor.Gray, FontHelper.ShadowSize.Small_BELOW);
		FontHelper.SetTextViewFont((TextView)findViewById(R.id.gameRes_text4), FontHelper.FontType.MSR900, headingSize, FontHelper.FontColor.Gray, FontHelper.ShadowSize.Small_BELOW);
		FontHelper.SetTextViewFont((TextView)findViewById(R.id.gameRes_text5), FontHelper.FontType.MSR900, headingSize, FontHelper.FontColor.Gray, FontHelper.ShadowSize.Small_BELOW);
		FontHelper.SetTextViewFont((TextView)findViewById(R.id.gameRes_text6), FontHelper.FontType.MSR900, headingSize, FontHelper.FontColor.Gray, FontHelper.ShadowSize.Small_BELOW);
		FontHelper.SetTextViewFont((TextView)findViewById(R.id.gameRes_text7), FontHelper.FontType.MSR900, headingSize, FontHelper.FontColor.Gray, FontHelper.ShadowSize.Small_BELOW);
		FontHelper.SetTextViewFont((TextView)findViewById(R.id.gameRes_help_label), FontHelper.FontType.MSR700, 25, FontHelper.FontColor.Gray, FontHelper.ShadowSize.Small_BELOW);
		
		FontHelper.SetButtonFont((Button)findViewById(R.id.gameResContBtn), FontHelper.FontType.RLOUD, 92, FontHelper.FontColor.White, FontHelper.ShadowSize.Small_ABOVE);
		
		CurrentGameState gameState = ApplicationData.gameState;
		
		
		LinearLayout gameResRankWrapper = (LinearLayout) findViewById(R.id.gameResRankWrapper);
		
		// Sorts the shared list in place, so gameState keeps this order for later readers. Higher
		// toScore comes first: for p1 at 40 and p2 at 70, 70.compareTo(40) is positive, so 70
		// sorts ahead. The sort is stable, so ties keep their earlier order.
		Collections.sort(gameState.roundResolution,new Comparator<GameResolutionPlayer>() {
	        @Override
	        public int compare(GameResolutionPlayer p1, GameResolutionPlayer p2) {
	            return Integer.valueOf(p2.toScore).compareTo(p1.toScore);
	        }
	    });
		
		float scoreSize = 35;
		
		// Ranks follow list position from 1, so tied players still get distinct ranks; two players
		// on 70 become 1 and 2.
		int rankCount = 1;
		for(GameResolutionPlayer p : gameState.roundResolution)
		{
			// The wrapper is passed only so the cell's layout parameters are built for it. With
			// attachToRoot false, the cell is attached by the addView below.
			LinearLayout playerWrapper =(LinearLayout) getLayoutInflater().inflate(R.layout.game_res_player_cell, (ViewGroup) findViewById(R.id.gameResRankWrapper), false);
			
			RelativeLayout avatarArea = (RelativeLayout)playerWrapper.findViewById(R.id.gameResCellAvatarWrapper);
			// The avatar is fetched for the player's Facebook id at 150 by 150.
			avatarArea.addView(new FBImageFetcher(this,p.playerFBID,150,150));

			TextView rankDisp = (TextView)playerWrapper.findViewById(R.id.gameResCellAvatarRank);
			rankDisp.setText(String.valueOf(rankCount));
			
			FontHelper.SetTextViewFont(rankDisp, FontHelper.FontType.MSR900, 43, FontHelper.FontColor.White, FontHelper.ShadowSize.None);
			// Moves the rank label to the top of its parent's drawing order, so it stays visible
			// over the other children.
			rankDisp.bringToFront();
			
			// A fresh calculator per player, built from the whole game state and that player,
			// supplies the base score, rank multiplier, share bonus and stack bonus shown in the
			// row.
			ResolutionScoreCalculator calc = new ResolutionScoreCalculator(ApplicationData.gameState,p);
			
			FontHelper.SetTextViewFont((TextView)playerWrapper.findViewById(R.id.gameResCellBaseScore), FontHelper.FontType.MSR700, scoreSize, FontHelper.FontColor.Brown, FontHelper.ShadowSize.Small_BELOW);
			((TextView)playerWrapper.findViewById(R.id.gameResCellBaseScore)).setText(String.valueOf(calc.getBaseScore()));
			
			FontHelper.SetTextViewFont((TextView)playerWrapper.findViewById(R.id.gameResCellRankX), FontHelper.FontType.MSR900, scoreSize, FontHelper.FontColor.Brown, FontHelper.ShadowSize.Small_BELOW);
			((TextView)playerWrapper.findViewById(R.id.gameResCellRankX)).setText("x" + calc.getRankXScore());
			
			FontHelper.SetTextViewFont((TextView)playerWrapper.findViewById(R.id.gameResCellShareBonus), FontHelper.FontType.MSR900, scoreSize, FontHelper.FontColor.Brown, FontHelper.ShadowSize.Small_BELOW);
			((TextView)playerWrapper.findViewById(R.id.gameResCellShareBonus)).setText(GeneralHelper.NumberWithThousandSeperator(calc.getShareBonusScore()));
			
			FontHelper.SetTextViewFont((TextView)playerWrapper.findViewById(R.id.gameResCellStackBonus), FontHelper.FontType.MSR900, scoreSize, FontHelper.FontColor.Brown, FontHelper.ShadowSize.Small_BELOW);
			((TextView)playerWrapper.findViewById(R.id.gameResCellStackBonus)).setText(String.valueOf(calc.getStackBonusScore()));
			
			FontHelper.SetTextViewFont((TextView)playerWrapper.findViewById(R.id.gameResCellGameTotal), FontHelper.FontType.MSR900, scoreSize, FontHelper.FontColor.Brown, FontHelper.ShadowSize.Small_BELOW);
			((TextView)playerWrapper.findViewById(R.id.gameResCellGameTotal)).setText(GeneralHelper.NumberWithThousandSeperator(p.finalScore));
			
			FontHelper.SetTextViewFont((TextView)playerWrapper.findViewById(R.id.gameResCellLifeScore), FontHelper.FontType.MSR900, scoreSize, FontHelper.FontColor.Brown, FontHelper.ShadowSize.Small_BELOW);
			((TextView)playerWrapper.findViewById(R.id.gameResCellLifeScore)).setText(GeneralHelper.NumberWithThousandSeperator(p.totalCoinEarnedAfterThisResult));
            
			gameResRankWrapper.addView(playerWrapper);
			rankCount++;
		}
		
		// Runs last, when all rows have been added, so the scaler sees the finished layout.
		ResolutionScaler.ScaleLinearLayout(this, (LinearLayout)findViewById(R.id.gameResWrap));
		
	}
	
	@Override
	public void onStart()
	{
		super.onStart();
		
		// Set up on every start, not just once, into bannerframe8 using the application context.
		AdsHelper.SetupAds(getApplicationContext(),(FrameLayout) findViewById(R.id.bannerframe8));
				
	}
	
	@Override
	protected void onPause()
	{
		super.onPause();
		
	}
	
	@Override
	public void onStop() {
	    super.onStop();
	    // Only players without the remove-ads purchase have their Flurry session ended here.
	    if(!UserProfile.hasPurchasedRemoveAds)FlurryAgent.onEndSession(getApplicationContext());
	} 

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.game_resolution, menu);
		return true;
	}
	
	/**
	 * Its View parameter matches the signature an android:onClick attribute needs. It shows the
	 * next queued view, then finishes so this screen leaves the back stack.
	 */
	public void ContinueButtonClick(View v)
	{
		ViewStackHelper.ShowNextViewOnStack(this);
		finish();
	}
	
	private void SetupNavigationBar()
	{
		CurrentGameState gameState = ApplicationData.gameState;
		
		RelativeLayout navBar = (RelativeLayout)findViewById(R.id.navLayout);
		
		NavigationHelper navHelper = new NavigationHelper(this,navBar);			
		// Passes the round and deck values that gameState holds for this result.
		navHelper.NavBarForGameResolution(gameState.roundResRound, gameState.roundResDeck);
		
	}

}

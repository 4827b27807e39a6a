/*
 * Shows the end-of-round congratulations screen. After styling the text and scaling the layout, it
 * fills the coins-earned and total-coins labels from the round resolution in
 * ApplicationData.gameState, finding the current player by UserProfile.myFBID. The share button
 * posts the game results to the server under a loading dialog. Whether or not that succeeds, the
 * OK button on the follow-up dialog leads to the continue path. Continue finishes this activity
 * and shows the next view from ViewStackHelper, queuing the game list first when the stack is
 * empty.
 */
package com.dalbetra.isay;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.Session;
import com.flurry.android.FlurryAgent;
import com.dalbetra.isay.AppHelpers.AdsHelper;
import com.dalbetra.isay.AppHelpers.ApplicationData;
import com.dalbetra.isay.AppHelpers.DialogHelper;
import com.dalbetra.isay.AppHelpers.FontHelper;
import com.dalbetra.isay.AppHelpers.GeneralHelper;
import com.dalbetra.isay.AppHelpers.ISayActivity;
import com.dalbetra.isay.AppHelpers.ResolutionScaler;
import com.dalbetra.isay.AppHelpers.ViewStackHelper;
import com.dalbetra.isay.GameModels.CurrentGameState;
import com.dalbetra.isay.GameModels.GameResolutionPlayer;
import com.dalbetra.isay.GameModels.UserProfile;
import com.dalbetra.isay.Models.AsyncCallHandler;
import com.dalbetra.isay.Models.AsyncCallRunnable;
import com.dalbetra.isay.Models.XMLReqManager;

public class CongratzActivity extends ISayActivity {

	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_congratz);

		ApplicationData.wasInitByNewActivity = false;
		
		
		// These are font sizes passed to FontHelper. coinsAmtFont is also reused for both buttons
		// below.
		float t1font = 234;
		// Sizes are passed as plain numbers, and scaling is applied afterwards by
		// ResolutionScaler.
		float t2font = 47;
		float coinEarnedFont = 201;
		float t3font = 44;
		float coinsAmtFont = 70;
		float t4font = 44;		
		
		FontHelper.SetTextViewFont((TextView)findViewById(R.id.congratzText1), FontHelper.FontType.RLOUD , t1font, FontHelper.FontColor.Brown,FontHelper.ShadowSize.Small_ABOVE);
						
		FontHelper.SetTextViewFont((TextView)findViewById(R.id.congratzText2), FontHelper.FontType.MSR900, t2font, FontHelper.FontColor.Blue,FontHelper.ShadowSize.Small_ABOVE);
						
		FontHelper.SetTextViewFont((TextView)findViewById(R.id.congratzCoinEarned), FontHelper.FontType.MSR900, coinEarnedFont, FontHelper.FontColor.MediumBrown,FontHelper.ShadowSize.Small_ABOVE);
						
		FontHelper.SetTextViewFont((TextView)findViewById(R.id.congratzText3), FontHelper.FontType.MSR900, t3font, FontHelper.FontColor.Blue,FontHelper.ShadowSize.Small_ABOVE);
						
		FontHelper.SetTextViewFont((TextView)findViewById(R.id.congratzTotalCoinsAmt), FontHelper.FontType.MSR500, coinsAmtFont, FontHelper.FontColor.Brown,FontHelper.ShadowSize.Small_ABOVE);
						
		FontHelper.SetTextViewFont((TextView)findViewById(R.id.congratzText4), FontHelper.FontType.MSR900, t4font, FontHelper.FontColor.Blue,FontHelper.ShadowSize.Small_ABOVE);
						
						
		FontHelper.SetButtonFont((Button)findViewById(R.id.congratzBtn1), FontHelper.FontType.RLOUD, coinsAmtFont, FontHelper.FontColor.White,FontHelper.ShadowSize.Small_BELOW);
						
		FontHelper.SetButtonFont((Button)findViewById(R.id.congratzBtn2), FontHelper.FontType.RLOUD, coinsAmtFont, FontHelper.FontColor.White,FontHelper.ShadowSize.Small_BELOW);
						
		
		

		ResolutionScaler.ScaleLinearLayout(this, (LinearLayout)findViewById(R.id.congratzWrap));
		
		// Both labels read ApplicationData.gameState.roundResolution, so a null game state makes
		// onCreate throw.
		UpdateCoinEarnedThisRoundLabel();
		UpdateTotalCoinsLabel();
						
		
	}

	@Override
	protected void onStart() {

		super.onStart();
		
		// Ads are set up again on each start, into the banner frame, using the application
		// context.
		AdsHelper.SetupAds(getApplicationContext(), (FrameLayout)findViewById(R.id.bannerframe5) );
	}	
	

	@Override
	protected void onPause() {

		super.onPause();
	}

	@Override
	protected void onStop() {

		super.onStop();
		
		// The Flurry session is ended only for users who have not bought ad removal.
		if(!UserProfile.hasPurchasedRemoveAds){
			
	        FlurryAgent.onEndSession(getApplicationContext());
	        
		}		
	}
	
	
	/**************************Event Handles****************************/
	
	private void UpdateCoinEarnedThisRoundLabel() {
				
		
		// Set to true if any player, not only this one, has a positive final score. In that case
		// the game is treated as over, and this player's final score is shown instead of the round
		// score.
		boolean isForGameRes = false; 
		
		CurrentGameState gameState = ApplicationData.gameState;

		int scoreWonThisRound = 0;
		int finalScore = 0; 
		
		for(GameResolutionPlayer p:gameState.roundResolution){
			if(p.finalScore>0)isForGameRes = true;
			// If no entry matches this player, both values stay 0 and the label shows 0.
			if(p.playerFBID == UserProfile.myFBID){
				scoreWonThisRound =p.scoreWonThisRound;
				finalScore = p.finalScore;
			}
		}
	
		// Example: players with final scores 0 and 120, where this player has 0, still show 0 from
		// finalScore rather than the round score.
		if(isForGameRes)((TextView)findViewById(R.id.congratzCoinEarned)).setText(String.valueOf(finalScore));
		else ((TextView)findViewById(R.id.congratzCoinEarned)).setText(String.valueOf(scoreWonThisRound));
	
		
	}	
	
	
	private void UpdateTotalCoinsLabel() {


		CurrentGameState gameState = ApplicationData.gameState;

		// Only the first entry matching this player is used, because of the break.
		for(GameResolutionPlayer p:gameState.roundResolution){
			if(p.playerFBID == UserProfile.myFBID){
				((TextView)findViewById(R.id.congratzTotalCoinsAmt)).setText(
						GeneralHelper.NumberWithThousandSeperator(UserProfile.CoinsOnHand+(p.toScore - p.fromScore)));
				break;
			}
			
		}				
	}	
	
	public void SharedButtonClick(View v){

		
		// The country of the resources' locale, for example "US", is sent with the share request.
		String locale = this.getResources().getConfiguration().locale.getCountry();				

		// This dialog has no buttons, so it stays up until the callback dismisses it.
		final AlertDialog dialogRef = DialogHelper.DisplayMessageDialogWithNoActionBtns(
				CongratzActivity.this, 
				getResources().getString(R.string.MSG_LOADING_TITLE), 
				getResources().getString(R.string.AD1_SHARE_ALERT_SHARING)
			);				

		XMLReqManager	req = new XMLReqManager(CongratzActivity.this);
		// Reads the active Facebook session's access token, so a session must be active when the
		// button is pressed.
		req.GameResultsSharing(ApplicationData.gameState.roundResGameID, UserProfile.myGameUserID, UserProfile.myGameToken, UserProfile.myFBID, Session.getActiveSession().getAccessToken(),locale);

		AsyncCallRunnable aCallRun = new AsyncCallRunnable() {			

			@Override
			public void run() {

				// The loading dialog is dismissed first, before either outcome dialog appears.
				dialogRef.dismiss();
				
				// Both the success and the failure dialogs continue on OK, so the screen is left
				// whatever the result.
				if(xmlResp.success)DialogHelper.DisplayMessageDialog(CongratzActivity.this, CongratzActivity.this.getResources().getString(R.string.MSG_LOADING_TITLE),
						CongratzActivity.this.getResources().getString(R.string.AD1_SHARE_ALERT_SUCCESS),
						R.string.MSG_BTN_OK,
						new DialogInterface.OnClickListener() {													
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// A null view is passed because ContinueButtonClick does not use
								// its argument.
								ContinueButtonClick(null);
							}	

						});								
				else DialogHelper.DisplayMessageDialog(CongratzActivity.this, CongratzActivity.this.getResources().getString(R.string.MSG_LOADING_TITLE),
						CongratzActivity.this.getResources().getString(R.string.AD1_SHARE_ALERT_FAILED),
						R.string.MSG_BTN_OK,
						new DialogInterface.OnClickListener() {													
							@Override
							public void onClick(DialogInterface dialog, int which) {
								ContinueButtonClick(null);
							}	

						});								
			}
		};																 
		// The callback runs once the request completes and reads its result from xmlResp.
		AsyncCallHandler aCall = new AsyncCallHandler(CongratzActivity.this, aCallRun);
		aCall.execute(req);				

	}
	
	public void ContinueButtonClick(View v){

		// The activity is finished before the next view is shown, so it does not stay underneath
		// it.
		this.finish();
		// When nothing is queued, the stack is reset to hold just the game list, so
		// ShowNextViewOnStack always has a view to show.
		if (!ViewStackHelper.hasNextViewInStack()){
			ViewStackHelper.ClearViewStack();
			ViewStackHelper.AddGameListActivity();
		}
		ViewStackHelper.ShowNextViewOnStack(this);
	}
	
}

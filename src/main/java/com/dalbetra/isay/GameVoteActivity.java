/*
 * Shows the cards on the table for the current round in a coverflow so the player can pick one to
 * vote for, then sends that choice to the game server. onCreate reads the shared game state from
 * ApplicationData, finds the round owner's story for the top panel, maps each table card number to
 * a drawable and wires coverflow listeners that keep currentSelectedCardNo in step with the
 * highlighted card. SubmitVoteButtonClick refuses the player's own card; otherwise it sends the
 * vote through XMLReqManager and AsyncCallHandler, and on success finishes this activity and opens
 * the next view queued on ViewStackHelper.
 */
package com.dalbetra.isay;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selnozo.shutterbug.FetchableImageView;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.model.GraphObject;
import com.flurry.android.FlurryAgent;
import com.dalbetra.isay.AppHelpers.AdsHelper;
import com.dalbetra.isay.AppHelpers.AnimationHelper;
import com.dalbetra.isay.AppHelpers.ApplicationData;
import com.dalbetra.isay.AppHelpers.BGMusicPlayer;
import com.dalbetra.isay.AppHelpers.CoverflowHelper;
import com.dalbetra.isay.AppHelpers.DialogHelper;
import com.dalbetra.isay.AppHelpers.FBImageFetcher;
import com.dalbetra.isay.AppHelpers.FontHelper;
import com.dalbetra.isay.AppHelpers.FontHelper.FontColor;
import com.dalbetra.isay.AppHelpers.FontHelper.FontType;
import com.dalbetra.isay.AppHelpers.FontHelper.ShadowSize;
import com.dalbetra.isay.AppHelpers.ISayActivity;
import com.dalbetra.isay.AppHelpers.NavigationHelper;
import com.dalbetra.isay.AppHelpers.ResolutionScaler;
import com.dalbetra.isay.AppHelpers.ViewStackHelper;
import com.dalbetra.isay.GameModels.CurrentGameState;
import com.dalbetra.isay.GameModels.GameDetailPlayer;
import com.dalbetra.isay.GameModels.UserProfile;
import com.dalbetra.isay.GameModels.VoteCardDisplay;
import com.dalbetra.isay.Models.AsyncCallHandler;
import com.dalbetra.isay.Models.AsyncCallRunnable;
import com.dalbetra.isay.Models.XMLReqManager;

import pl.polidea.coverflow.CoverFlow;

public class GameVoteActivity extends ISayActivity {

	/**
	 * Table card number, not coverflow position, of the highlighted card. onCreate seeds it with
	 * the first table card, the selection listener updates it, and SubmitVoteButtonClick sends it
	 * as the vote.
	 */
	private int currentSelectedCardNo = 0;
	/**
	 * Drawable resource IDs in the same order as cardsOnTable, so one coverflow position indexes
	 * both this array and the card list.
	 */
	private int[] cardImageIDs;
	/**
	 * Game state taken from ApplicationData.gameState at creation. Its currentRound supplies the
	 * players, the story and the table cards read throughout this class.
	 */
	private CurrentGameState thisState;
	private BGMusicPlayer musicPlayer;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_game_vote);
		
		//Set initiate status
		ApplicationData.wasInitByNewActivity = false;
		
		//Get the game state
		thisState = ApplicationData.gameState;
		
		//BG Music
		musicPlayer = ApplicationData.bgMusicPlayer(getApplicationContext());
		
		
		SetupNavigationBar();
				
		//The top panel
		long storyTellerFBID = 0;
		String storyTold = "";
		// Finds the player whose playerOrder matches the round owner. If none matches, the top
		// panel gets FBID 0 and an empty story.
		for (GameDetailPlayer aPlayer : thisState.currentRound.roundPlayers) 
			if (aPlayer.playerOrder == thisState.currentRound.roundOwnerPlayerOrder)
			{
				storyTold = aPlayer.currentStory;
				storyTellerFBID = aPlayer.playerFBID;
				break;
			}
		//Update Top Panel
		UpdateTopPanel(storyTellerFBID, storyTold);
		
		//Instruction
		String storyTeller = getResources().getString(R.string.STRING_STORYTELLER);
		TextView voteInstr = (TextView)findViewById(R.id.voteInstructTxt);
		// The instruction first uses the generic storyteller label. UpdateTopPanel's Graph
		// callback later replaces it with the storyteller's first name in upper case.
		voteInstr.setText(String.format(getResources().getString(R.string.GAME_VOTE_PICKCARD_INSTRUCTION), storyTeller.toUpperCase()));
		FontHelper.SetTextViewFont(voteInstr, FontType.MSR900, 30, FontColor.Gray, ShadowSize.Small_BELOW);
		
		//Submit Card to Vote button
		Button voteSubmitBtn = (Button)findViewById(R.id.voteSubmitBtn);
		FontHelper.SetButtonFont(voteSubmitBtn, FontType.RLOUD, 92, FontColor.White, ShadowSize.Small_ABOVE);
				
		//CoverFlow - Setup and show the cards on the table
		cardImageIDs = new int[thisState.currentRound.cardsOnTable.size()];
		int c=0;
		for (VoteCardDisplay card : thisState.currentRound.cardsOnTable) {
			// The first table card becomes the default selection, matching coverflow position 0
			// before any selection event fires.
			if (c==0)
				currentSelectedCardNo = card.tableCardNo;
			// Card numbers are zero-padded to three digits to build a drawable name, so table card
			// 7 looks up card_007. getIdentifier returns 0 when no drawable has that name.
			cardImageIDs[c] = getResources().getIdentifier("card_" + String.format("%1$03d", card.tableCardNo), "drawable", getPackageName());
			c++;
		}
		CoverFlow reflectingCoverFlow = (CoverFlow) findViewById(R.id.coverflowReflect);
		CoverflowHelper.SetupCoverFlow(GameVoteActivity.this, reflectingCoverFlow, cardImageIDs, false, 900, 506, 0);		
		
		// Set up click and selection events.
		setupListeners(reflectingCoverFlow, cardImageIDs, false);
		
		//Splash screen
		SplashScreenSetup();
		
		// The main wrapper and the splash overlay are scaled separately, with different boolean
		// flags.
		ResolutionScaler.ScaleRelativeLayout(this, (RelativeLayout)findViewById(R.id.voteWrap), true);
		ResolutionScaler.ScaleRelativeLayout(this, (RelativeLayout)findViewById(R.id.voteSplash), false);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		//BG Music
		musicPlayer = ApplicationData.bgMusicPlayer(getApplicationContext());
		// The player is fetched again on each resume rather than reused from onCreate, then asked
		// to play the vote screen's track.
		musicPlayer.PlayMusicForGameVote();
	}
	
	@Override
	public void onStart() {
	    super.onStart();
	    AdsHelper.SetupAds(getApplicationContext(), (FrameLayout)findViewById(R.id.bannerframe11));	    
	}
	
	@Override
	protected void onPause() {	 
		super.onPause();
	}
	
	@Override
	public void onStop() {
	    super.onStop();
	    // The Flurry session is ended only when the user has not bought ad removal.
	    if (!UserProfile.hasPurchasedRemoveAds) {
			FlurryAgent.onEndSession(getApplicationContext());
		}
	}
	
	/**
	 * Back presses are swallowed, so the system back key never leaves this screen.
	 */
	@Override
	public void onBackPressed() {
	    //nothing
	}
	
	/**
	 * Wires two coverflow handlers: a tap overlays the tapped card full screen, and a selection
	 * change updates currentSelectedCardNo.
	 */
	private void setupListeners(CoverFlow mCoverFlow, final int[] imageIDs, boolean reflectImages) {
		
		// Set on click handler to show full card when click on card.
		mCoverFlow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Tapping a card adds a full-screen image of it on top of the content view.
				// Tapping that image removes it from its parent, which reveals the coverflow
				// again.
				FetchableImageView fullImage = new FetchableImageView(
						GameVoteActivity.this, null);
				fullImage.setImageLocal(cardImageIDs[position]
						, 1);
				fullImage.setScaleType(ImageView.ScaleType.FIT_XY); 
				fullImage.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						((ViewGroup)v.getParent()).removeView(v);
					}
				});
				RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.MATCH_PARENT,
						RelativeLayout.LayoutParams.MATCH_PARENT);
				addContentView(fullImage, lp);
			}
		});
		
		// On selected.
		mCoverFlow.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {				
				// The coverflow reports a position but the vote needs a table card number, so the
				// loop walks cardsOnTable to that index. For example, position 2 takes the third
				// card's tableCardNo.
				int c=0;
				for (VoteCardDisplay card : thisState.currentRound.cardsOnTable) {
					if (c==position)
						currentSelectedCardNo = card.tableCardNo;
					c++;
				}
			}
			
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});		
	}	
	
	/**
	 * Finds the selected card on the table. Voting for one's own card shows an error dialog and
	 * sends nothing. A selected number that is not on the table also leaves cardIsValid false, so
	 * nothing is sent.
	 */
	public void SubmitVoteButtonClick(View v) {
		//Check if self card voted
		boolean cardIsValid = false;
		for (VoteCardDisplay card : thisState.currentRound.cardsOnTable) {
			if (card.tableCardNo == currentSelectedCardNo){
				if (card.isThisMyCard){
					//Trying to vote self card...
					final String DIALOG_TITLE = getResources().getString(R.string.GAME_VOTE_VOTE_SELF_CARD_ERROR_TITLE);
					final String DIALOG_CONTENT = getResources().getString(R.string.GAME_VOTE_VOTE_SELF_CARD_ERROR_CONTENT);
					DialogHelper.DisplayMessageDialog(GameVoteActivity.this, DIALOG_TITLE, DIALOG_CONTENT);
				}
				else{
					//can vote
					cardIsValid = true;
				}
				break;
			}
		}

		if (cardIsValid){
			//Loading Dialog
			final AlertDialog loadingMsg = DialogHelper.DisplayLoadingDialog(GameVoteActivity.this);
			
			//Make call and execute
			XMLReqManager req = new XMLReqManager(this);
			// The request carries the user's game ID and token, the game ID and the chosen table
			// card number.
			req.iSayGameVoteSubmit(UserProfile.myGameUserID, UserProfile.myGameToken, thisState.gameID, currentSelectedCardNo);
			
			AsyncCallRunnable aCallRun = new AsyncCallRunnable() {
				@Override
				public void run() {		
					// On success the activity finishes first. Then the game state in the response
					// decides which activity is pushed; if none is pushed, the game list is pushed
					// instead. Finally the top of the stack is shown.
					if (xmlResp.success){
						//Stop and hide this activity
						GameVoteActivity.this.finish();						
						//Add activities from the response object
						boolean viewAdded = ViewStackHelper.AddActivityForGamePlayButton((CurrentGameState)xmlResp.data);
						if (!viewAdded){
							ViewStackHelper.AddGameListActivity();
						}						
						//Open the top activity in ViewStack (new one if any added, or go back to GameList)
						ViewStackHelper.ShowNextViewOnStack(GameVoteActivity.this);
						//dismiss Loading
						loadingMsg.dismiss();
					}
					else{
						//dismiss Loading
						loadingMsg.dismiss();
						//Display default error dialog - success == false
						DialogHelper.DisplayActionFailedDialog(GameVoteActivity.this);
					}
				}
			};
	    
			// The loading dialog is also handed to the call handler along with the callback.
			AsyncCallHandler aCall = new AsyncCallHandler(this, aCallRun, loadingMsg);
			aCall.execute(req);
		}
	}
	
	/**
	 * Fills the top panel with the storyteller's avatar, a "said" line and the story. It then
	 * fetches the storyteller's Graph profile asynchronously and swaps the generic storyteller
	 * label for their first name, both in the said line and in the vote instruction.
	 */
	private void UpdateTopPanel(long storyTellerFBID, String story){
		//FBImage Wrapper 
		FBImageFetcher avatar = new FBImageFetcher(GameVoteActivity.this, storyTellerFBID, 160, 160);
		RelativeLayout imageWrapper = (RelativeLayout)findViewById(R.id.game_top_avatar_wrapper);
		imageWrapper.addView(avatar);
		// The story icon is raised so the avatar added just before does not cover it.
		findViewById(R.id.game_top_avatar_wrapper_story_icon).bringToFront();
		
		//Said string
		TextView saidStr = (TextView)findViewById(R.id.game_top_saidStr);
		saidStr.setText(String.format(getResources().getString(R.string.FMT_SAIDSTR),getResources().getString(R.string.STRING_STORYTELLER)));
		FontHelper.SetTextViewFont(saidStr, FontType.MSR300, 36, FontColor.Blue, ShadowSize.Small_BELOW);
		
		//Story
		TextView storyText = (TextView)findViewById(R.id.game_top_story);
		storyText.setText(story);
		FontHelper.SetTextViewFont(storyText, FontType.MSR700, 42, FontColor.Brown, ShadowSize.Small_BELOW);
		
		
		//Update name and instruction text from graph call
		Request.Callback onComp = new Request.Callback() {
			@Override
			public void onCompleted(Response response) {
				// On a Graph error the generic labels set earlier stay in place.
				if (response.getError() != null) {
					// error in processing request
					return;
				} else {
					GraphObject go = response.getGraphObject();
					
					((TextView) findViewById(R.id.game_top_saidStr)).setText(
							String.format(getResources().
							getString(R.string.FMT_SAIDSTR),
									go.getProperty("first_name")));
					
					((TextView)findViewById(R.id.voteInstructTxt)).setText(
							  String.format(getResources().getString(R.string.GAME_VOTE_PICKCARD_INSTRUCTION),
							  go.getProperty("first_name").toString().toUpperCase()));
				}
			}
		};

		// The Graph path is the storyteller's Facebook ID followed by a slash, read with the
		// active session.
		Request.executeGraphPathRequestAsync(Session.getActiveSession(),
				storyTellerFBID + "/", 
				onComp);		
	}
	
	//Splash screen
	private void SplashScreenSetup(){
		final RelativeLayout splashScreen = (RelativeLayout)findViewById(R.id.voteSplash);
		
		//Setup TextView
		TextView t1 = (TextView)splashScreen.findViewById(R.id.voteSplash_t1);
		// Splash texts get their fonts before their top margins are corrected for scaling.
		FontHelper.SetTextViewFont(t1, FontType.RLOUD, 150, FontColor.White, ShadowSize.Small_ABOVE);
		TextView t2 = (TextView)splashScreen.findViewById(R.id.voteSplash_t2);
		FontHelper.SetTextViewFont(t2, FontType.MSR700, 62, FontColor.White, ShadowSize.Small_ABOVE);
		ResolutionScaler.RelativeLayoutMarginTopFixAfterScaling(findViewById(R.id.voteSplash_t1));
		ResolutionScaler.RelativeLayoutMarginTopFixAfterScaling(findViewById(R.id.voteSplash_t2));

		splashScreen.setOnClickListener(new View.OnClickListener() {				
			@Override
			public void onClick(View v) {
				// A tap starts the same ease-out as the scheduled one below, but passes 0 instead
				// of 5000.
				AnimationHelper.EaseOutForTarget(splashScreen, 750, 0, true);
			}
		});
				
		AnimationHelper.EaseOutForTarget(splashScreen, 750, 5000, true);
	}
	
	//Set up navigation bar and listeners for buttons
	private void SetupNavigationBar(){
		RelativeLayout navBar = (RelativeLayout)findViewById(R.id.navLayout);
		NavigationHelper navHelper = new NavigationHelper(this, navBar);
		// Passes the round number and game stack to the vote screen's navigation bar setup.
		navHelper.NavBarForGameVote(thisState.roundNo, thisState.gameStack);
	}
}

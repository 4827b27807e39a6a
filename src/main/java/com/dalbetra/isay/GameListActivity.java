/*
 * Shows the signed-in player's games as generated cells and lets them open, chat about, poke,
 * leave or create a game, reloading the list when a push message arrives. onResume either sends a
 * logged-out user to the login activity through ViewStackHelper or asks the server for the game
 * list through XMLReqManager and AsyncCallHandler. The list callback then either builds a wrapper
 * view with id 100 holding the cells, or jumps straight to the game named by a "GameIDToGo" intent
 * extra. Each cell button carries its game ID as its tag, and the press handlers read it back. The
 * push receiver is registered in onResume and unregistered in onPause, and it shares the
 * refreshingGameList flag with the list callback.
 */
package com.dalbetra.isay;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.model.GraphObject;
import com.flurry.android.FlurryAgent;
import com.dalbetra.isay.AppHelpers.AdsHelper;
import com.dalbetra.isay.AppHelpers.ApplicationData;
import com.dalbetra.isay.AppHelpers.BGMusicPlayer;
import com.dalbetra.isay.AppHelpers.DialogHelper;
import com.dalbetra.isay.AppHelpers.FBImageFetcher;
import com.dalbetra.isay.AppHelpers.FontHelper;
import com.dalbetra.isay.AppHelpers.ISayActivity;
import com.dalbetra.isay.AppHelpers.NavigationHelper;
import com.dalbetra.isay.AppHelpers.ResolutionScaler;
import com.dalbetra.isay.AppHelpers.ViewStackHelper;
import com.dalbetra.isay.Database.iSayDBHelper;
import com.dalbetra.isay.GameModels.CurrentGameState;
import com.dalbetra.isay.GameModels.GameListingPlayer;
import com.dalbetra.isay.GameModels.GameStatus;
import com.dalbetra.isay.GameModels.InvolvedGameDetails;
import com.dalbetra.isay.GameModels.UserProfile;
import com.dalbetra.isay.Models.AsyncCallHandler;
import com.dalbetra.isay.Models.AsyncCallRunnable;
import com.dalbetra.isay.Models.InvolvedGameDetailsData;
import com.dalbetra.isay.Models.XMLReqManager;
import com.dalbetra.isay.Models.XMLResponseModel;

import java.util.ArrayList;
import java.util.List;

/**
 * The screen is rebuilt on each resume rather than kept between visits: onStop removes the
 * generated list, and onResume requests it again.
 */
public class GameListActivity extends ISayActivity {
	
	//Musics
	private BGMusicPlayer musicPlayer;
	
	//NavBar Handler
	private NavigationHelper navHelper;

	//Current list of Games
	private List<InvolvedGameDetails> _gameList;
	
	//DB
	private iSayDBHelper _dbAccess; 
	/**
	 * Creates the database helper on first use, which is a storyteller-name lookup in
	 * GenerateGameCellStatusText, and reuses the same instance after that.
	 */
	private iSayDBHelper dbAccess() {
		if (_dbAccess == null) {
			_dbAccess = new iSayDBHelper(this);
		}
		return _dbAccess;
	}
	
	/**
	 * Set to true by the push receiver before it starts a refresh, and cleared at the end of the
	 * list callback on both success and failure. While it is true, further pushes do not start
	 * another request.
	 */
	private boolean refreshingGameList = false;
	
	/**
	 * The first onResume skips the navbar reset because onCreate has just run
	 * NavBarForGameListing; later resumes clean the bar and set it up again.
	 */
	private boolean isFirstRun = true;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		//Load layout
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_game_list);
		
		//Reset init flag
		ApplicationData.wasInitByNewActivity = false;
		
		//Setup music
		musicPlayer = ApplicationData.bgMusicPlayer(getApplicationContext());
				
		//Setup navigation bar
		SetupNavigationBar();
		
		//Setup top bar
		TextView appName1 = (TextView) findViewById(R.id.gamelist_topbar_t1);
		TextView appName2 = (TextView) findViewById(R.id.gamelist_topbar_t2);
		float topbart1 = 24f;
		float topbart2 = 24f;
		FontHelper.SetTextViewFont(appName1, FontHelper.FontType.MSR900, topbart1, FontHelper.FontColor.Gray, FontHelper.ShadowSize.Small_BELOW);
		FontHelper.SetTextViewFont(appName2, FontHelper.FontType.MSR900, topbart2, FontHelper.FontColor.Gray, FontHelper.ShadowSize.Small_BELOW);
		
		//Scale resolution
		LinearLayout gameListWrap = (LinearLayout) findViewById(R.id.gameListWrap);
		// Scales the list container to the device resolution once, when the layout is first
		// loaded.
		ResolutionScaler.ScaleLinearLayout(getApplicationContext(), gameListWrap);
		
		
	}

	@Override
	public void onStart() {
		//Start
		super.onStart();
		
		//Setup ads
		FrameLayout bannerFrame = (FrameLayout) findViewById(R.id.bannerframe);
		// Runs in onStart, so the banner is set up each time the activity becomes visible, not
		// only when it is created.
		AdsHelper.SetupAds(getApplicationContext(), bannerFrame);
		
	}
	
	@Override
	public void onResume() {
		super.onResume();
		

		//Add listener
		IntentFilter iff= new IntentFilter();
		// This registration is paired with the unregisterReceiver call in onPause, so pushes only
		// trigger refreshes while this screen is in the foreground.
		iff.addAction("com.google.android.c2dm.intent.RECEIVE"); 
		// Pushes carry the package as their category, and a filter must list it to match.
		iff.addCategory(getPackageName());
		registerReceiver(c2dmReceiver, iff);
		
		//Check user profile
		if (UserProfile.myFBID == 0) {
			//User has been logged out. Let's go back to login page
			Bundle extras = getIntent().getExtras();
			if (extras != null && extras.containsKey("GameIDToGo")) {
				ViewStackHelper.AddMainLoginActivity(extras.getLong("GameIDToGo"));
				getIntent().removeExtra("GameIDToGo");
			} else {
				ViewStackHelper.AddMainLoginActivity();
			}	
			//Navigate
			ViewStackHelper.ShowNextViewOnStack(this, true);
			
		} else {
			//Resume music
			musicPlayer = ApplicationData.bgMusicPlayer(getApplicationContext());
			// The player is fetched again on each resume instead of relying on the field that
			// onCreate set.
			musicPlayer.PlayMusicForGameListing();
			
			//restore navbar
			if (!isFirstRun) {
				navHelper.NavBarClean();
				navHelper.NavBarForGameListing();
			}
			// Cleared after the first pass, so every later resume resets the navbar.
			isFirstRun = false;
			
			//Get all games
			Bundle extras = getIntent().getExtras();
			if (extras != null && extras.containsKey("GameIDToGo")) {
				// The target ID is consumed once. RefreshGameList opens that game only if it is in
				// the returned list, and removing the extra means the next resume just shows the
				// list.
				RefreshGameList(extras.getLong("GameIDToGo"));
				getIntent().removeExtra("GameIDToGo");
			} else {
				RefreshGameList(null);
			}		
			
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		
        //Remove listener
        unregisterReceiver(c2dmReceiver);
	}
	
	@Override
	public void onStop() {
		//End Session
		super.onStop();	
		// The analytics session is ended only for users who have not bought ad removal, which
		// matches where the session handling applies.
		if (!UserProfile.hasPurchasedRemoveAds) {
			FlurryAgent.onEndSession(getApplicationContext());
		}
		
		//Remove content since we'll recreate it or go elsewhere
		if (findViewById(100) != null) {
			LinearLayout easyRemoveWrapper = (LinearLayout) findViewById(100);
			ViewGroup superParent = (ViewGroup) easyRemoveWrapper.getParent();
			superParent.removeView(easyRemoveWrapper);
		}
	}
	
	
	/**
	 * The override is empty, so pressing back on this screen does nothing.
	 */
	@Override
	public void onBackPressed() {
	    // Back button is disabled on this page.
	}
	
	//Navigation Handling
	private void SetupNavigationBar() {
		//Setup navbar
		RelativeLayout navBar = (RelativeLayout) findViewById(R.id.navLayout);
		// The helper keeps the navbar layout so onResume can later call NavBarClean and
		// NavBarForGameListing on it again.
		navHelper = new NavigationHelper(this, navBar);
		navHelper.NavBarForGameListing();
	}
	

	
	

	//GameList Handling
	private void RefreshGameList(final Long gameIDToGo) {
		//Display wait msg
		final AlertDialog loadingMsg = DialogHelper.DisplayLoadingDialog(this); 
		//Send XML request
		XMLReqManager req = new XMLReqManager(this);
		// The request is authenticated with the stored game user ID and token. The same loading
		// dialog is handed to AsyncCallHandler and dismissed in the callback on every path.
		req.iSayGameListGetModelSetup(UserProfile.myGameUserID, UserProfile.myGameToken);
		//Setup call
		AsyncCallRunnable aCallRun = new AsyncCallRunnable() { 
			@Override
			public void run() {
				// The server's reply arrives in the runnable's inherited xmlResp field, which is
				// read here once the call finishes.
				XMLResponseModel res = xmlResp;
				if (res.success) {
					//Update the game list.
					List<InvolvedGameDetails> gameList;
					// When the response has no data, the list is treated as empty, so the screen
					// shows only the create-game button.
					if (res != null && res.data != null) {
						gameList = ((InvolvedGameDetailsData) res.data).involvedGameDetails;
					} else {
						gameList = new ArrayList<InvolvedGameDetails>();
					} 
					//Add
					_gameList = gameList;
					//Keep a copy for global app use
					ApplicationData.gameList = gameList;
					//See if we have game target
					boolean gameIDValid = false;
					// A requested game is opened only if its ID is present in the fresh list. For
					// example, if the extra holds 42 and no returned game has ID 42, the normal
					// list is built instead.
					if (gameIDToGo != null) {
						for (InvolvedGameDetails g : gameList) {
							if (g.gameID == gameIDToGo) {
								//Found it
								gameIDValid = true;
								break;
							}
						}
					}
					
					//Set buttons
					if (!gameIDValid) {
						//Remove content since we'll recreate it
						if (findViewById(100) != null) {
							// Drops any wrapper left over from an earlier refresh, such as a
							// push-triggered reload, so the list is not shown twice.
							LinearLayout easyRemoveWrapper = (LinearLayout) findViewById(100);
							ViewGroup superParent = (ViewGroup) easyRemoveWrapper.getParent(); 
							superParent.removeView(easyRemoveWrapper);
						}
						//Start implementation
						LinearLayout easyRemoveWrapper = new LinearLayout(GameListActivity.this);
						// This id is the marker that both onStop and the start of this branch use
						// to find and remove the generated list.
						easyRemoveWrapper.setId(100);
						easyRemoveWrapper.setOrientation(LinearLayout.VERTICAL);
						easyRemoveWrapper.setGravity(Gravity.CENTER_HORIZONTAL);
						easyRemoveWrapper.setPadding(0, 20, 0, 0);
						// The list is filled in two passes to fix its order. For games A (my
						// turn), B (not my turn) and C (my turn), the wrapper holds A, C, the
						// create button, then B.
						for (InvolvedGameDetails g : gameList) {
							if (g.awaitingMyMove) {
								//Add cell for game awaiting my move
								RelativeLayout cellWrapper = SetupMyTurnGameCell(g);
								easyRemoveWrapper.addView(cellWrapper);
							}
						}
						//Add Create Button
						easyRemoveWrapper.addView(GenerateCreateGameButton());
						//Now add all game NOT awaiting me
						for (InvolvedGameDetails g : gameList) {
							if (!g.awaitingMyMove) {
								//Add cell for game awaiting other players
								RelativeLayout cellWrapper = SetupNOTMyTurnGameCell(g);
								easyRemoveWrapper.addView(cellWrapper);
							}
						}//end looping through games
						//Add to wrapper
						LinearLayout gameListWrapper = (LinearLayout) findViewById(R.id.gameListWrapper);
						gameListWrapper.addView(easyRemoveWrapper);
					} else { 
						//we need to go to a game
						ViewStackHelper.AddGameChatActivity(gameIDToGo, false);
						ViewStackHelper.ShowNextViewOnStack(GameListActivity.this);
					}
					// The dialog is dismissed only after either the view is built or navigation
					// has been queued.
					loadingMsg.dismiss();
					
				} else {  
					//Dismiss current dialog
					loadingMsg.dismiss();
					//Display alert
					DialogHelper.DisplayActionFailedDialog(GameListActivity.this);
				}	
				// Reached after both branches, so a failed request still lets the next push start
				// a refresh.
				refreshingGameList = false;
			}
		};
		//Start async
		AsyncCallHandler aCall = new AsyncCallHandler(this, aCallRun, loadingMsg);
		// The request runs off the UI thread, and aCallRun is called with its result.
		aCall.execute(req);
	}
	

	//GameCell Handling
	public void CreateGameBtnPressed(View v) {
		//Create a create game activity view 
		ViewStackHelper.AddCreateGameActivity();
		//Go to top view
		ViewStackHelper.ShowNextViewOnStack(this);
	}
	
	private void ChatButtonPressed(Button sender) {
		// The tag was set to the game ID in the cell setup methods and comes back as a boxed Long.
		ViewStackHelper.AddGameChatActivity((Long) sender.getTag(), false);
		//Go to top view
		ViewStackHelper.ShowNextViewOnStack(this);
	}
	
	private void GamePlayButtonPressed(Button btn) {
		//Display wait msg
		final AlertDialog loadingMsg = DialogHelper.DisplayLoadingDialog(this);		
		//Get game id
		long gameToFetch = (Long) btn.getTag();
		//Send get request
		XMLReqManager req = new XMLReqManager(this);
		// Fetches the full state of one game so the next screen can be chosen from it.
		req.iSayGameStateGet(UserProfile.myGameUserID, UserProfile.myGameToken, gameToFetch);
		//Async Call
		AsyncCallRunnable aCallRun = new AsyncCallRunnable() {
			@Override
			public void run() {
				//Get response
				XMLResponseModel res = xmlResp;
				if (res.success) { 
					//Add & Show
					CurrentGameState gameState = (CurrentGameState) res.data;
					// If another player has left, the game is not opened. The user sees a notice,
					// and the list is reloaded so the canceled game's cell reflects its new state.
					if (gameState.status == GameStatus.Canceled) {
						loadingMsg.dismiss();
					    String actionTitle = getResources().getString(R.string.CANCEL_NOTICE_OVERLAY_TITLE);
					    String message = getResources().getString(R.string.CANCEL_NOTICE_PLAYER_LEFT_NOTICE);
						DialogHelper.DisplayMessageDialog(GameListActivity.this, actionTitle, message);
						RefreshGameList(null);
						
					} else {
						//GO! :) 
						ViewStackHelper.AddActivityForGamePlayButton(gameState);
						//Show
						ViewStackHelper.ShowNextViewOnStack(GameListActivity.this);
						//Finish here
						loadingMsg.dismiss();
						// Finishes this activity after the next view has been queued, so it does
						// not stay underneath the game screen.
						finish();
					}
					
					
				} else {  
					//Dismiss current dialog
					loadingMsg.dismiss();
					//Display alert
					DialogHelper.DisplayActionFailedDialog(GameListActivity.this);
				}
			}
		};
		//Start async
		AsyncCallHandler aCall = new AsyncCallHandler(this, aCallRun, loadingMsg);
		aCall.execute(req);
	}
	
	private void GamePokeButtonPressed(Button btn) {
		//Disable this button
		btn.setText(R.string.MAIN_CELL_POKED_BUTTON);
		// The button is switched to its poked state before the request is sent. Because the
		// callback below is empty, it stays disabled whatever the server answers until the list is
		// rebuilt.
		btn.setEnabled(false);
		
		//Poke game
		long gameToPoke = (Long) btn.getTag();
		//Send get request
		XMLReqManager req = new XMLReqManager(this);
		req.iSayGamePoke(UserProfile.myGameUserID, UserProfile.myGameToken, gameToPoke, UserProfile.myFBName);
		//Async Call
		AsyncCallRunnable aCallRun = new AsyncCallRunnable() {
			@Override
			public void run() { 
			}
		};
		//Start async
		AsyncCallHandler aCall = new AsyncCallHandler(this, aCallRun);
		// No loading dialog is passed, so poking does not block the screen.
		aCall.execute(req);
	}
	
	
	private RelativeLayout SetupMyTurnGameCell(InvolvedGameDetails g) {
		//Start setup
		RelativeLayout mTurnLayout = (RelativeLayout) getLayoutInflater().inflate(R.layout.gamelist_cell_myturn_layout, null);
		LinearLayout.LayoutParams mTurnLP = new LinearLayout.LayoutParams(1054, 365);
		mTurnLP.setMargins(0, 0, 0, 0);
		mTurnLayout.setLayoutParams(mTurnLP);
		//Setup leave button
		Button gameListCellLeaveBtn = (Button) mTurnLayout.findViewById(R.id.gameListCellLeaveBtn);
		// The leave button carries the game ID for LeaveGameButtonPressed, which reads it from the
		// view's tag.
		gameListCellLeaveBtn.setTag(g.gameID);
		//Get highest score
		int highestScore = 0;
		int myscore = 0;
		// One pass finds both values. With scores 3, 7 and 5, highestScore becomes 7. Because it
		// starts at 0, negative scores show 0. If the current user is not among the players,
		// myscore stays 0.
		for (GameListingPlayer p : g.gamePlayers) {
			if (p.gameScore > highestScore) {
				highestScore = p.gameScore;
			}
			if (p.playerFBID == UserProfile.myFBID) {
				myscore = p.gameScore;
			}
		}
		//Setup upper display
		SetupCellUpperDisplay(g, mTurnLayout, highestScore); 
		//Setup status image
		ImageView gameCellStatusImage = (ImageView) mTurnLayout.findViewById(R.id.gameListCellStatusImage);
		GenerateGameCellStatusImage(gameCellStatusImage, g);
		//Setup my score
		TextView rankDisplay = (TextView) mTurnLayout.findViewById(R.id.gameListCellRank);
		FontHelper.SetTextViewFont(rankDisplay, FontHelper.FontType.MSR900, 38f, FontHelper.FontColor.White, FontHelper.ShadowSize.Small_ABOVE);
		rankDisplay.setText(String.format("%d", myscore));
		//Setup status text
		TextView gameCellStatusText = (TextView) mTurnLayout.findViewById(R.id.gameListCellStatusText);
		FontHelper.SetTextViewFont(gameCellStatusText, FontHelper.FontType.MSR300, 44f, FontHelper.FontColor.MediumBrown, FontHelper.ShadowSize.None);
		GenerateGameCellStatusText(gameCellStatusText, g);
		//Setup player avatar wrapper
		RelativeLayout avatarLayout = (RelativeLayout) mTurnLayout.findViewById(R.id.gameListCellAvatarsWrapper);
		// The counter advances only for other players, so the current user's avatar is skipped and
		// leaves no gap. Three opponents get left margins of 0, 92 and 184.
		int counter = 0;
		for (GameListingPlayer p : g.gamePlayers) {
			if (p.playerFBID != UserProfile.myFBID) {
				FBImageFetcher avatar = new FBImageFetcher(this, p.playerFBID, 85, 85);
				RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(85, 85);
				lp.setMargins(counter * 92, 0, 0, 0);
				avatarLayout.addView(avatar, lp);
				counter++;
				//Storyteller display
				if (p.playerOrder == g.gameStoryTellerOrder) {
					ImageView storyTellerIcon = new ImageView(this);
					storyTellerIcon.setImageResource(R.drawable.say_icon);
					storyTellerIcon.setLayoutParams(new RelativeLayout.LayoutParams(40, 38));
					RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(40, 38);
					// The counter has already been incremented here, so the storyteller icon for
					// the first opponent sits at 50, and for the second at 100.
					lp2.setMargins(counter*50, 55, 0, 0);
					avatarLayout.addView(storyTellerIcon, lp2);
				}
			}
		}
		//Set unread msg count
		TextView unreadMsg = (TextView) mTurnLayout.findViewById(R.id.gameListChatCount);
		// With no unread messages, the badge is removed from its parent rather than left showing
		// 0.
		if (g.unreadMsgCount > 0) {
			FontHelper.SetTextViewFont(unreadMsg, FontHelper.FontType.MSR700, 38f, FontHelper.FontColor.White, FontHelper.ShadowSize.None);
			unreadMsg.setText(String.valueOf(g.unreadMsgCount));
		} else {
			ViewGroup superParent = (ViewGroup) unreadMsg.getParent();
			superParent.removeView(unreadMsg);
		}
		//Setup left button
		Button leftBtn = (Button) mTurnLayout.findViewById(R.id.gameListCellActBtn1);
		//Hide chat button for new games
		if (g.gameState == GameStatus.NewGame) {
			// INVISIBLE keeps the button's space in the layout, so the play button does not shift
			// for new games.
			leftBtn.setVisibility(View.INVISIBLE);
		} else { 
			leftBtn.setVisibility(View.VISIBLE);
		}
		leftBtn.setTag(g.gameID);
		FontHelper.SetButtonFont(leftBtn, FontHelper.FontType.RLOUD, 65f, FontHelper.FontColor.White, FontHelper.ShadowSize.Small_ABOVE, 50);
		leftBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Button sender = (Button) v;
				ChatButtonPressed(sender);
			}
		});
		//Setup right button
		Button rightBtn = (Button) mTurnLayout.findViewById(R.id.gameListCellActBtn2);
		rightBtn.setTag(g.gameID);
		rightBtn.setText(R.string.MAIN_CELL_PLAY_BUTTON);
		// In my-turn cells, the right button always opens the game through GamePlayButtonPressed.
		rightBtn.setBackgroundResource(R.drawable.button_green);
		FontHelper.SetButtonFont(rightBtn, FontHelper.FontType.RLOUD, 78f, FontHelper.FontColor.White, FontHelper.ShadowSize.Small_ABOVE);
		rightBtn.setPadding(0, 0, 0, 0);
		rightBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Button sender = (Button) v;
				GamePlayButtonPressed(sender);
			}
		});
		//Done
		return mTurnLayout;
	}

	
	public void LeaveGameButtonPressed(View v) { 
		//Get this game's data
		long gameToLeave = (Long) v.getTag();
		//See how many cards players have in this deck
		int deckPlayed = 0;
		// The number of decks is looked up in the list from the last refresh, and stays 0 if the
		// game is no longer there.
		for (InvolvedGameDetails g : _gameList) {
			if (g.gameID == gameToLeave) {
				deckPlayed = g.gameStackAmt;
				break;
			}
		}
		
		// The second format argument is 10 per deck, capped at 1000. For example, 30 decks give
		// 300, and 150 decks give 1500, which is capped to 1000.
		String removeConfMsg = String.format(getResources().getString(R.string.MAIN_GAME_LEAVE_MSG_CONTENT),
				deckPlayed, (10*deckPlayed > 1000 ? 1000 : 10*deckPlayed)
		);
		
		DialogInterface.OnClickListener confirmOnClick = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				//Display loading dialog
				final AlertDialog loadingDialog = DialogHelper.DisplayLoadingDialog(GameListActivity.this);
				//Send XML request
				XMLReqManager req = new XMLReqManager(GameListActivity.this);
				// The cancel request is sent only after the user confirms with OK in the message
				// dialog.
				req.iSayGameCancel(UserProfile.myGameUserID, UserProfile.myGameToken, gameToLeave);
				//Setup call
				AsyncCallRunnable aCallRun = new AsyncCallRunnable() {
					// The runnable does not inspect the response, so the list is refreshed whether
					// or not the cancel succeeded.
					@Override
					public void run() {				
						//Dismiss
						loadingDialog.dismiss();
						//Refresh Game List
						RefreshGameList(null);
					}
				};
				//Start async
				AsyncCallHandler aCall = new AsyncCallHandler(GameListActivity.this, aCallRun, loadingDialog);
				aCall.execute(req);
			}
		};
		//display message
		DialogHelper.DisplayMessageDialog(this, 
				getResources().getString(R.string.MAIN_GAME_LEAVE_MSG_TITLE),
				removeConfMsg,
				R.string.MSG_BTN_OK,
				R.string.MSG_BTN_CANCEL,
				confirmOnClick
		);
	

	}
	
	private RelativeLayout SetupNOTMyTurnGameCell(InvolvedGameDetails g) {
		//Start setup 
		RelativeLayout notMyTurnLayout = (RelativeLayout) getLayoutInflater().inflate(R.layout.gamelist_cell_layout, null);
		LinearLayout.LayoutParams notMyTurnLP = new LinearLayout.LayoutParams(1054, 365);
		// Cells for other players' turns are spaced 25 apart, while my-turn cells have no top
		// margin.
		notMyTurnLP.setMargins(0, 25, 0, 0);
		notMyTurnLayout.setLayoutParams(notMyTurnLP);
		//Setup leave button
		Button gameListCellLeaveBtn = (Button) notMyTurnLayout.findViewById(R.id.gameListCellLeaveBtn);
		gameListCellLeaveBtn.setTag(g.gameID);
		//Get highest score
		int highestScore = 0;
		int myscore = 0;
		for (GameListingPlayer p : g.gamePlayers) {
			if (p.gameScore > highestScore) {
				highestScore = p.gameScore;
			}
			if (p.playerFBID == UserProfile.myFBID) {
				myscore = p.gameScore;
			}
		}
		//Setup upper display
		SetupCellUpperDisplay(g, notMyTurnLayout, highestScore); 
		//Setup status image
		ImageView gameCellStatusImage = (ImageView) notMyTurnLayout.findViewById(R.id.gameListCellStatusImage); 
		GenerateGameCellStatusImage(gameCellStatusImage, g);
		//Setup my score
		TextView rankDisplay = (TextView) notMyTurnLayout.findViewById(R.id.gameListCellRank); 
		FontHelper.SetTextViewFont(rankDisplay, FontHelper.FontType.MSR900, 38f, FontHelper.FontColor.White, FontHelper.ShadowSize.Small_ABOVE);
		rankDisplay.setText(String.format("%d", myscore));
		//Setup status text
		TextView gameCellStatusText = (TextView) notMyTurnLayout.findViewById(R.id.gameListCellStatusText);
		FontHelper.SetTextViewFont(gameCellStatusText, FontHelper.FontType.MSR300, 44f, FontHelper.FontColor.MediumBrown, FontHelper.ShadowSize.None);
		GenerateGameCellStatusText(gameCellStatusText, g);
		//Setup player avatar wrapper
		RelativeLayout avatarLayout = (RelativeLayout) notMyTurnLayout.findViewById(R.id.gameListCellAvatarsWrapper);
		int counter = 0;
		for (GameListingPlayer p : g.gamePlayers) {
			if (p.playerFBID != UserProfile.myFBID) {
				FBImageFetcher avatar = new FBImageFetcher(this, p.playerFBID, 85, 85);
				RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(85, 85);
				// Same skipping rule as in my-turn cells, but with a wider step: 0, 95, 190.
				lp.setMargins(counter*95, 0, 0, 0);
				avatarLayout.addView(avatar, lp);
				counter++;
				//Storyteller display
				if (p.playerOrder == g.gameStoryTellerOrder) {
					ImageView storyTellerIcon = new ImageView(this);
					storyTellerIcon.setImageResource(R.drawable.say_icon);
					storyTellerIcon.setLayoutParams(new RelativeLayout.LayoutParams(40, 38));
					RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(40, 38);
					lp2.setMargins(counter*50, 55, 0, 0);
					avatarLayout.addView(storyTellerIcon, lp2);
				}
			}
		}
		//Set unread msg count
		TextView unreadMsg = (TextView) notMyTurnLayout.findViewById(R.id.gameListChatCount);
		if (g.unreadMsgCount > 0) {
			FontHelper.SetTextViewFont(unreadMsg, FontHelper.FontType.MSR700, 38f, FontHelper.FontColor.White, FontHelper.ShadowSize.None);
			unreadMsg.setText(String.valueOf(g.unreadMsgCount));
		} else {
			ViewGroup superParent = (ViewGroup) unreadMsg.getParent();
			superParent.removeView(unreadMsg);
		}
		//Setup left button
    	Button leftBtn = (Button) notMyTurnLayout.findViewById(R.id.gameListCellActBtn1);
		leftBtn.setTag(g.gameID);
		FontHelper.SetButtonFont(leftBtn, FontHelper.FontType.RLOUD, 65f, FontHelper.FontColor.White, FontHelper.ShadowSize.Small_ABOVE, 50);
		leftBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Button sender = (Button) v;
				ChatButtonPressed(sender);
			}
		});
		//Setup right button
		Button rightBtn = (Button) notMyTurnLayout.findViewById(R.id.gameListCellActBtn2);
		rightBtn.setTag(g.gameID);
		rightBtn.setPadding(0, 0, 0, 0);
		// The server's canPoke decides whether the right button sends a poke. Otherwise it is
		// shown already disabled with the poked text and has no click listener.
		if (g.canPoke) {
			rightBtn.setText(R.string.MAIN_CELL_POKE_BUTTON);
			rightBtn.setBackgroundResource(R.drawable.button_gray_short);
			FontHelper.SetButtonFont(rightBtn, FontHelper.FontType.RLOUD, 61f, FontHelper.FontColor.LightGray, FontHelper.ShadowSize.Small_ABOVE);
			rightBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					//Send poke
					Button sender = (Button) v;
					GamePokeButtonPressed(sender);
				}
			});
		} else {
			rightBtn.setBackgroundResource(R.drawable.button_gray_short_disabled);
			FontHelper.SetButtonFont(rightBtn, FontHelper.FontType.RLOUD, 61f, FontHelper.FontColor.LightGray, FontHelper.ShadowSize.Small_ABOVE);
			rightBtn.setText(R.string.MAIN_CELL_POKED_BUTTON);
			rightBtn.setEnabled(false);
		}
		//Done
		return notMyTurnLayout;
	}	
	
	private void SetupCellUpperDisplay(InvolvedGameDetails g, RelativeLayout wrapper, int highestScore) {
		boolean isNewGame = false;
		if (g.gameState == GameStatus.NewGame) {
			isNewGame = true;
		}
		//Textviews
		if (isNewGame) {
			// Each inflated cell holds both label sets. New games drop the round, deck and leader
			// wrappers, and other games drop the new-game label, so only one set is shown.
			wrapper.removeView(wrapper.findViewById(R.id.gameListRoundLabelWrapper));
			wrapper.removeView(wrapper.findViewById(R.id.gameListDeckLabelWrapper));
			wrapper.removeView(wrapper.findViewById(R.id.gameListLeaderLabelWrapper));
			FontHelper.SetTextViewFont((TextView) wrapper.findViewById(R.id.gameListCellNewGameLabel), FontHelper.FontType.MSR900, 34f, FontHelper.FontColor.Green, FontHelper.ShadowSize.Small_BELOW);
		} else {
			//Remove newgame wrapper
			wrapper.removeView(wrapper.findViewById(R.id.gameListNewLabelWrapper));
			
			TextView roundDisplay = (TextView) wrapper.findViewById(R.id.gameListCellRound);
			roundDisplay.setText(R.string.MAIN_CELL_LABEL_ROUND_NO);
			FontHelper.SetTextViewFont(roundDisplay, FontHelper.FontType.MSR500, 34f, FontHelper.FontColor.Gray, FontHelper.ShadowSize.Small_BELOW); 
			TextView roundNoDisplay = (TextView) wrapper.findViewById(R.id.gameListCellRoundNumber);
			// The leading space separates the number from the label text next to it.
			roundNoDisplay.setText(String.format(" %d", g.roundNo));
			FontHelper.SetTextViewFont(roundNoDisplay, FontHelper.FontType.MSR900, 34f, FontHelper.FontColor.Gray, FontHelper.ShadowSize.Small_BELOW);
			TextView deckDisplay = (TextView) wrapper.findViewById(R.id.gameListCellDeck);
			deckDisplay.setText(R.string.MAIN_CELL_LABEL_DECK_NO);
			FontHelper.SetTextViewFont(deckDisplay, FontHelper.FontType.MSR500, 34f, FontHelper.FontColor.Gray, FontHelper.ShadowSize.Small_BELOW);
			TextView deckNoDisplay = (TextView) wrapper.findViewById(R.id.gameListCellDeckNumber);
			deckNoDisplay.setText(String.format(" %d", g.gameStackAmt));
			FontHelper.SetTextViewFont(deckNoDisplay, FontHelper.FontType.MSR900, 34f, FontHelper.FontColor.Gray, FontHelper.ShadowSize.Small_BELOW);
			TextView leadDisplay = (TextView) wrapper.findViewById(R.id.gameListCellLeaderPts);
			leadDisplay.setText(R.string.MAIN_CELL_LABEL_LEADER);
			FontHelper.SetTextViewFont(leadDisplay, FontHelper.FontType.MSR500, 34f, FontHelper.FontColor.Gray, FontHelper.ShadowSize.Small_BELOW);
			TextView leadNoDisplay = (TextView) wrapper.findViewById(R.id.gameListCellLeaderPtsNumber);
			// The leader label is a format string filled with the highest score passed in by the
			// cell setup.
			leadNoDisplay.setText(String.format(getResources().getString(R.string.MAIN_CELL_LABEL_LEADER_POINTS), highestScore));
			FontHelper.SetTextViewFont(leadNoDisplay, FontHelper.FontType.MSR900, 34f, FontHelper.FontColor.Gray, FontHelper.ShadowSize.Small_BELOW);
		}
		
	}
	
	/**
	 * The first branch is used when it is my move in a game that is not canceled, or whenever the
	 * game has ended. Everything else gets a "waiting" text.
	 */
	private void GenerateGameCellStatusText(final TextView target, InvolvedGameDetails thisGameDetails) {
		//Check if awaiting my move 
		if ((thisGameDetails.awaitingMyMove && thisGameDetails.gameState != GameStatus.Canceled) || 
				thisGameDetails.gameState == GameStatus.GameEnded) {
			//Awaiting me
			switch (thisGameDetails.gameState) {
				case NewGame:
				case RoundOwnerMove:
					//Show myturn storyteller
					target.setText(R.string.MAIN_CELL_MYTURN_STORYTELLER_INSTRUCT);
					break;
				case VisitorSelectCard:
					//Show my turn select card
					target.setText(R.string.MAIN_CELL_MYTURN_SELECT_CARD_INSTRUCT);
					break;
				case VisitorVoteCard:
					//Show my turn vote card
					target.setText(R.string.MAIN_CELL_MYTURN_VOTE_CARD_INSTRUCT);
					break;
				case GameEnded:
					//Show result
					target.setText(R.string.MAIN_CELL_MYTURN_RESULT_INSTRUCT);
					break;
				case Canceled:
					//Show result
					target.setText(R.string.MAIN_CELL_MYTURN_RESULT_INSTRUCT);
					break;
			}
		} else {
			//not awaiting me
			switch (thisGameDetails.gameState) {
				case VisitorSelectCard:
					//Waiting for player to select card
					target.setText(R.string.MAIN_CELL_WAITING_SELECT_CARD_INSTRUCT);
					break;
				case NewGame:
				case RoundOwnerMove:
					//Waiting for storyteller, storyteller name
					long storyTellerFBID = 0;
					// The storyteller is matched by play order. If no player matches, the ID stays
					// 0.
					for (GameListingPlayer p : thisGameDetails.gamePlayers) {
						if (p.playerOrder == thisGameDetails.gameStoryTellerOrder) {
							storyTellerFBID = p.playerFBID;
							break;
						}
					}
					//Search from db
					String playerName = dbAccess().getFBFirstName(storyTellerFBID);
					// The first name is cached in the local database. On a cache miss with a known
					// ID, a placeholder word is shown at once. A Graph request then fetches the
					// user, stores both name fields and fills in the first name. The callback
					// keeps a reference to this TextView, so it updates whatever cell the view
					// still belongs to.
					if (playerName == null && storyTellerFBID != 0) {
						//Make it final
						final long targetFBID = storyTellerFBID;
						//Show temp text
						target.setText(String.format(getResources().getString(R.string.MAIN_CELL_WAITING_STORYTELL_INSTRUCT), getResources().getString(R.string.STRING_PLAYER)));
						//Create request
						Request.Callback onComp = new Request.Callback() {
							@Override
							public void onCompleted(Response response) {
								if (response.getError() == null) {
									GraphObject go = response.getGraphObject();
									//Add to database
									dbAccess().addFBName(targetFBID, String.valueOf(go.getProperty("name")), String.valueOf(go.getProperty("first_name")));
									//Render 
									target.setText(String.format(getResources().getString(R.string.MAIN_CELL_WAITING_STORYTELL_INSTRUCT), String.valueOf(go.getProperty("first_name"))));
								} 
							}
						};
						//Create
						Request.executeGraphPathRequestAsync(Session.getActiveSession(), targetFBID + "/", onComp); 
					} else {
						//Display
						target.setText(String.format(getResources()
								.getString(R.string.MAIN_CELL_WAITING_STORYTELL_INSTRUCT),
								playerName));
					}
					//Create Request
					Request.Callback onComp = new Request.Callback() {
						// This second request runs every time, separately from the cache lookup
						// above. On success it sets the text again using the full "name" property,
						// which replaces the first name or placeholder shown earlier.
						@Override
						public void onCompleted(Response response) {
							if (response.getError() == null) {
								GraphObject go = response.getGraphObject();
								target.setText(String.format(getResources().getString(R.string.MAIN_CELL_WAITING_STORYTELL_INSTRUCT), go.getProperty("name")));
							} 
						}
					};
					//Create Request
					Request.executeGraphPathRequestAsync(Session.getActiveSession(), storyTellerFBID + "/", onComp); 
					break;
				case VisitorVoteCard:
					//Waiting for vote card
					target.setText(R.string.MAIN_CELL_WAITING_VOTE_CARD_INSTRUCT);
					break;
				case GameEnded:
					//waiting for result
					target.setText(R.string.MAIN_CELL_WAITING_RESULT_INSTRUCT);
					break;
				case Canceled:
					//Game canceled
					target.setText(R.string.MAIN_CELL_WAITING_LEFT_GAME_INSTRUCT);
					break;
			}
		}
	}
	
	/**
	 * Uses the same branch condition as GenerateGameCellStatusText, but both branches map each
	 * state to the same drawable, so the image depends only on the game state.
	 */
	private void GenerateGameCellStatusImage(ImageView target, InvolvedGameDetails thisGameDetails) {		
		//Check if awaiting my move 
		if ((thisGameDetails.awaitingMyMove && thisGameDetails.gameState != GameStatus.Canceled) || 
				thisGameDetails.gameState == GameStatus.GameEnded) {
			//Awaiting me
			switch (thisGameDetails.gameState) {
				case NewGame:
				case RoundOwnerMove:
					//Show myturn storyteller
					target.setImageResource(R.drawable.gamestate_2);
					break;
				case VisitorSelectCard:
					//Show my turn select card
					target.setImageResource(R.drawable.gamestate_1);
					break;
				case VisitorVoteCard:
					//Show my turn vote card
					target.setImageResource(R.drawable.gamestate_select);
					break;
				case GameEnded:
				case Canceled:
					target.setImageResource(R.drawable.gamestate_select);
					break;
			}
		} else {
			//not awaiting me
			switch (thisGameDetails.gameState) {
				case NewGame:
				case RoundOwnerMove:
					//Waiting for story teller
					target.setImageResource(R.drawable.gamestate_2);
					break;
				case VisitorSelectCard:
					//Waiting for player to select card
					target.setImageResource(R.drawable.gamestate_1);
					break;
				case VisitorVoteCard:
					//Waiting for vote card
					target.setImageResource(R.drawable.gamestate_select);
					break;
				case GameEnded:
				case Canceled:
					//waiting for result
					target.setImageResource(R.drawable.gamestate_select);
					break;
			}
		}
	}
	
	private Button GenerateCreateGameButton() {
		//Start newbtn
		Button createBtn = new Button(this);
		// The fixed pixel size and vertical margins place the create button between the two groups
		// of cells.
		LinearLayout.LayoutParams createLP = new LinearLayout.LayoutParams(567, 146);
		createLP.setMargins(0, 30, 0, 30);
		createBtn.setLayoutParams(createLP);
		createBtn.setBackgroundResource(R.drawable.button_long_normal);
		//Font
		createBtn.setText(R.string.MAIN_GAME_CREATE_BUTTON);
		FontHelper.SetButtonFont(createBtn, FontHelper.FontType.RLOUD, 92f, FontHelper.FontColor.White, FontHelper.ShadowSize.Small_ABOVE);
		//Set OnClick
		createBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Goes through the same handler as CreateGameBtnPressed, which queues the
				// create-game screen and shows it.
				CreateGameBtnPressed(v);
			}
		});
		return createBtn;
	}
	
	
	
	//Receiver
    private C2DMRegistrationReceiver c2dmReceiver=new C2DMRegistrationReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
        	// The flag keeps a burst of pushes from stacking up refresh requests. Only the first
        	// push starts one, and the callback clears the flag when it finishes.
        	if (!refreshingGameList) {
        		refreshingGameList = true;
        		RefreshGameList(null);
        	}
        }
    };
	
}

/*
 * Builds a leaderboard of the user's Facebook friends through two chained asynchronous calls.
 * onCreate fills the top cell with the user's avatar and coins, shows a loading dialog, then asks
 * the Graph API for the friend list. Its callback collects the friends' numeric IDs and sends
 * them, with the user's game credentials, to the game server through XMLReqManager. When that
 * reply succeeds, one inflated cell per returned profile is appended to the players list, showing
 * avatar, rank ribbon, games played and won, win percentage and coins. A failure in either call
 * dismisses the loading dialog and shows the generic action-failed dialog.
 */
package com.dalbetra.isay;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.Menu;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.model.GraphObject;
import com.dalbetra.isay.AppHelpers.ApplicationData;
import com.dalbetra.isay.AppHelpers.DialogHelper;
import com.dalbetra.isay.AppHelpers.FBImageFetcher;
import com.dalbetra.isay.AppHelpers.ISayActivity;
import com.dalbetra.isay.AppHelpers.NavigationHelper;
import com.dalbetra.isay.GameModels.O7ZPublicProfile;
import com.dalbetra.isay.GameModels.UserProfile;
import com.dalbetra.isay.Models.AsyncCallHandler;
import com.dalbetra.isay.Models.AsyncCallRunnable;
import com.dalbetra.isay.Models.O7ZPublicProfileData;
import com.dalbetra.isay.Models.XMLReqManager;
import com.dalbetra.isay.Models.XMLResponseModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OutGameLeaderboardActivity extends ISayActivity {
	
	public FrameLayout bannerView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_out_game_leaderboard);
		
		//Set initiate status
		ApplicationData.wasInitByNewActivity = false;
		
		bannerView =  (FrameLayout)findViewById(R.id.bannerframe);
		
		SetupNavigationBar();
		
		UpdateTopCell1Details();
		
		// The same dialog stays up across both calls and is dismissed in every outcome branch.
		final AlertDialog loadingMsg = DialogHelper.DisplayLoadingDialog(OutGameLeaderboardActivity.this);
	    
		//Get Friend List
	    Request.Callback onComp = new Request.Callback() {
			@Override
			public void onCompleted(Response response) {
				if (response.getError() != null) {
					// error in processing request
					loadingMsg.dismiss();
					DialogHelper.DisplayActionFailedDialog(OutGameLeaderboardActivity.this);
					return;
				} else {
					GraphObject go = response.getGraphObject();
					
					// Friend entries arrive under the data property as a JSON array of objects,
					// each carrying an id field.
					JSONArray frdList = (JSONArray) go.getProperty("data");
				    				    
				    List<Long> frdFBIDs = new ArrayList<Long>();
				    
				    for(int i=0; i<frdList.length(); i++) {
				    	// An entry whose id can't be read as a long is logged and skipped, so the
				    	// remaining friends still go to the server.
				    	try {
							frdFBIDs.add(((JSONObject) frdList.get(i)).getLong("id"));
						} catch (JSONException e) {
							e.printStackTrace();
						}
				    }		 				    	
				    
				    //Get leaderboard data
				    final XMLReqManager req = new XMLReqManager(OutGameLeaderboardActivity.this);
					// All friend IDs go in one request. The server's reply decides which profiles
					// appear and with which ranks.
					req.OutGameLeaderboardGet(UserProfile.myGameUserID, UserProfile.myGameToken, frdFBIDs);
					
					AsyncCallRunnable aCallRun = new AsyncCallRunnable() {
						@Override
						public void run() {		
							final XMLResponseModel res = this.xmlResp;
							if (res.success){						
								List<O7ZPublicProfile> profiles = ((O7ZPublicProfileData)res.data).O7ZPublicProfile;
								for (O7ZPublicProfile p : profiles) {
									LinearLayout cellWrapper = (LinearLayout) getLayoutInflater().inflate(R.layout.outgame_lb_cell, null);
									//FBImage
									FBImageFetcher image = new FBImageFetcher(OutGameLeaderboardActivity.this, p._FBID, 65, 65);
									RelativeLayout imageWrapper = (RelativeLayout)cellWrapper.findViewById(R.id.outgame_lb_cell_avatar_wrapper);
									imageWrapper.addView(image);
									//Ribbon
									ImageView ribbon = (ImageView)cellWrapper.findViewById(R.id.ougame_lb_cell_ribbon);
									// Rank 1 gets the leader ribbon and every other rank gets the
									// plain one. The ribbon and its rank text are then raised
									// above the avatar.
									if (p._rank == 1)
										ribbon.setImageResource(R.drawable.outgame_leader_ribbon);
									else
										ribbon.setImageResource(R.drawable.outgame_ribbon);
									ribbon.bringToFront();
									TextView ribbonRank = (TextView)cellWrapper.findViewById(R.id.ougame_lb_cell_ribbon_rank);
									ribbonRank.setText(String.valueOf(p._rank));
									ribbonRank.bringToFront();
									//gamePlayed/gameWon
									String playedWonStr = String.format("%d / %d", p._TotalGamePlayed, p._TotalGameWon);
									TextView playedWon = (TextView)cellWrapper.findViewById(R.id.outgame_lb_cell_played_won);
									playedWon.setText(playedWonStr);
									
									//Won percent
									int wonPercent = 0;
									// Integer percentage rounded down, with a guard against
									// division by zero. For example, 3 won of 12 gives 25, 2 of 3
									// gives 66, and 0 played shows W: 0%.
									if (p._TotalGamePlayed != 0)
										wonPercent = p._TotalGameWon * 100 / p._TotalGamePlayed;
									TextView playedWonPercent = (TextView)cellWrapper.findViewById(R.id.outgame_lb_cell_played_won_percent);
									playedWonPercent.setText(String.format("W: %d%%", wonPercent));
									
									//coins
									TextView coins = (TextView)cellWrapper.findViewById(R.id.outgame_lb_cell_coins);
									coins.setText(String.valueOf(p._TotalCoinEarned));
									
									((LinearLayout)findViewById(R.id.outgame_lb_players_list)).addView(cellWrapper);
								}
								//dismiss Loading
								loadingMsg.dismiss();												
							}
							else{
								//dismiss Loading
								loadingMsg.dismiss();
								//Display default error dialog - success == false
								DialogHelper.DisplayActionFailedDialog(OutGameLeaderboardActivity.this);
							}
						}
					};
			    
					AsyncCallHandler aCall = new AsyncCallHandler(OutGameLeaderboardActivity.this, aCallRun, loadingMsg);
					aCall.execute(req);				
				}
			}
		};
		
		//Make graph call to get friend list
		Request.executeGraphPathRequestAsync(
				   Session.getActiveSession(),
				   UserProfile.myFBID + "/friends", 
				   onComp);		
	}
	
	@Override
	public void onStart() {
	    super.onStart();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.out_game_leaderboard, menu);
		// Returning true lets the inflated menu be shown.
		return true;
	}
	
	/**
	 * The top cell shows the user's own 50x50 avatar and the current coin count from UserProfile.
	 */
	private void UpdateTopCell1Details(){
		FBImageFetcher avatar = new FBImageFetcher(this, UserProfile.myFBID, 50, 50);
		LinearLayout imageWrapper = (LinearLayout)findViewById(R.id.top_cell1_avatar_wrap);
		imageWrapper.addView(avatar);
		TextView coinsAmt = (TextView)findViewById(R.id.top_cell1_coinsAmt);
		coinsAmt.setText(String.valueOf(UserProfile.CoinsOnHand));
	}
	
	//Set up navigation bar and listeners for buttons
	private void SetupNavigationBar(){
		RelativeLayout navBar = (RelativeLayout)findViewById(R.id.navLayout);
		NavigationHelper navHelper = new NavigationHelper(this, navBar);
		navHelper.NavBarForOutgameLB();
	}

}

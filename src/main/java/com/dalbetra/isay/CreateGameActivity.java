/*
 * Shows the screen where the user picks friends to start a new game with. onCreate asks the
 * Facebook Graph API for the user's friends, hides those already in too many of the user's own
 * running games, sorts the rest by name and lists them. Taps toggle friends in selectedUserFBID,
 * which the list adapter, the top avatar panel and the create button all read. CreateBtnClick
 * checks the player count against the unlocked game sizes, then chains two server calls (create
 * the game, then fetch its state) before opening the next screen and finishing this one.
 */
package com.dalbetra.isay;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.model.GraphObject;
import com.flurry.android.FlurryAgent;
import com.dalbetra.isay.AppHelpers.AdsHelper;
import com.dalbetra.isay.AppHelpers.ApplicationData;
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
import com.dalbetra.isay.GameModels.CreateGameInviteFrdList;
import com.dalbetra.isay.GameModels.CurrentGameState;
import com.dalbetra.isay.GameModels.GameListingPlayer;
import com.dalbetra.isay.GameModels.GameStatus;
import com.dalbetra.isay.GameModels.InvolvedGameDetails;
import com.dalbetra.isay.GameModels.UserProfile;
import com.dalbetra.isay.Models.AsyncCallHandler;
import com.dalbetra.isay.Models.AsyncCallRunnable;
import com.dalbetra.isay.Models.XMLReqManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Dictionary;
import java.util.Hashtable;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CreateGameActivity extends ISayActivity {

	/**
	 * Friends picked so far, never including the user, so the game's player count is always size()
	 * + 1.
	 */
	private List<Long> selectedUserFBID = new ArrayList<Long>();
	
	/**
	 * Decides whether the user created a game by working out the creator's playerOrder from the
	 * player count and gameStackAmt. gamePlayers must be non-empty because the formula takes a
	 * modulo by its size.
	 */
	private boolean CheckThisGameIsCreatedByUser(InvolvedGameDetails game)
	{
		int numPlayersInGame = game.gamePlayers.size();
		int deckNumber = game.gameStackAmt;
		// The result always falls in 1..n. Example: 4 players and stack 3 give 4 - ((4 + 3 - 2) %
		// 4) = 4 - 1 = 3; stack 2 gives 4 - (4 % 4) = 4.
		int creatorPlayerOrder = numPlayersInGame - ((numPlayersInGame + deckNumber - 2) % numPlayersInGame);
		
		for(GameListingPlayer p : game.gamePlayers)
		{
			if(p.playerOrder == creatorPlayerOrder && p.playerFBID == UserProfile.myFBID)
			{
				return true;
			}
		}
		
		return false;
	}
	
	/**
	 * Builds a map from friend FBID to the number of the user's own still-active games that friend
	 * plays in. The user's own ID is never counted, and a missing key means zero games.
	 */
	private Dictionary<Long, Integer> CheckFBIDInvolvedInGameList() {

		Dictionary<Long,Integer> d = new Hashtable<Long, Integer>();
		
		for (InvolvedGameDetails g : ApplicationData.gameList) {

			// Ended and canceled games do not count toward the limit on repeated opponents.
			if (g.gameState == GameStatus.GameEnded
					|| g.gameState == GameStatus.Canceled)
				continue;
			
			if(! CheckThisGameIsCreatedByUser(g))
				continue;
			
			for (GameListingPlayer p : g.gamePlayers) {

				if (p.playerFBID != UserProfile.myFBID) {
					// A null result means this is the first game found for that player.
					Integer thisPlayerCount = d.get(p.playerFBID);
					d.put(p.playerFBID,
							(thisPlayerCount == null) ? 1
									: thisPlayerCount + 1);
				}
			}
		}
		
		return d;

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_create_game);
		ApplicationData.wasInitByNewActivity = false;
		
		SetupNavigationBar();
		UpdateTopPanel();	

		FontHelper.SetTextViewFont((TextView)findViewById(R.id.createMsgTop), FontType.MSR900, 25f, FontColor.Gray, ShadowSize.Small_BELOW);
		ResolutionScaler.ScaleLinearLayout(this, (LinearLayout) findViewById(R.id.createWrap));

		final AlertDialog loadingMsg = DialogHelper.DisplayLoadingDialog(this);

		/* make the API call */
		Request.Callback onComp = new Request.Callback() {
			public void onCompleted(Response response) {

				// Every branch below dismisses the loading dialog, whether the list was built or
				// the request or parsing failed.
				if (response.getError() == null) {
					List<CreateGameInviteFrdList> inviteList = new ArrayList<CreateGameInviteFrdList>();

					try {
						GraphObject go = response.getGraphObject();
						JSONArray arr = go.getInnerJSONObject().getJSONArray(
								"data");

						Dictionary<Long, Integer> frdsInviteCounts = CheckFBIDInvolvedInGameList();						
						
						for (int i = 0; i < arr.length(); i++) {
							JSONObject json_obj = arr.getJSONObject(i);
							
							// A friend is listed only while their game count is below
							// samePlayersGameLimit. With a limit of 2, a friend already in 2 of
							// the user's active games is left out.
							Integer thisPlayersCount = frdsInviteCounts.get(Long.valueOf(json_obj.getString("id")));
							if(thisPlayersCount == null || thisPlayersCount < UserProfile.samePlayersGameLimit)
							{
								CreateGameInviteFrdList thisList = new CreateGameInviteFrdList();
								thisList.fbID = Long.valueOf(json_obj.getString("id"));
								thisList.name = json_obj.getString("name");
								inviteList.add(thisList);
							}
						}

						// String.compareTo is case-sensitive, so uppercase names sort before
						// lowercase ones.
						Collections.sort(inviteList,
								new Comparator<CreateGameInviteFrdList>() {
									@Override
									public int compare(
											CreateGameInviteFrdList p1,
											CreateGameInviteFrdList p2) {
										return (p1.name.compareTo(p2.name));
									}
								});

						final CreateGameInviteFrdList[] inviteArray = new CreateGameInviteFrdList[inviteList
								.size()];
						inviteList.toArray(inviteArray);

						final CreateGamePlayersArrayAdatper ad = new CreateGamePlayersArrayAdatper(
								CreateGameActivity.this, inviteArray);

						ListView listViewOnXML = (ListView) findViewById(R.id.listView1);
						listViewOnXML.setAdapter(ad);

						OnItemClickListener selectPlayer = new OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> parent,
									View v, int position, long id) {

								// The tag is the Long FBID that the adapter's getView puts on each
								// row.
								long thisUserFBID = (Long) v.getTag();

								boolean isSelected = selectedUserFBID
										.contains(thisUserFBID);

								if (isSelected) {
									selectedUserFBID.remove(Long
											.valueOf(thisUserFBID));
									v.setBackgroundColor(Color.TRANSPARENT);
								} else {
									// The + 1 counts the user, so the total never exceeds
									// GetMaxInvitablePlayers(). With a maximum of 4, a third
									// friend is allowed (3 < 4), but a fourth is refused (4 < 4 is
									// false) and the dialog shows the maximum.
									boolean stillHasRoom = (selectedUserFBID
											.size() + 1 < GetMaxInvitablePlayers());

									if (stillHasRoom) {
										selectedUserFBID.add(Long
												.valueOf(thisUserFBID));
										v.setBackgroundColor(Color.argb(100,
												137, 243, 255));
									} else {
										DialogHelper
												.DisplayMessageDialog(
														CreateGameActivity.this,
														getResources()
																.getString(
																		R.string.CREATE_INVALID_TITLE),
														String.format(
																getResources()
																		.getString(
																				R.string.CREATE_INVALID_CONTENT_FORMAT),
																GetMaxInvitablePlayers()));
									}
								}

								// Runs after every tap, including refused ones, so the avatar row
								// always matches selectedUserFBID.
								RedrawTopPanelPlayers();
							}
						};

						listViewOnXML.setOnItemClickListener(selectPlayer);
						
						loadingMsg.dismiss();

					} catch (JSONException e) {
						loadingMsg.dismiss();
						DialogHelper.DisplayActionFailedDialog(CreateGameActivity.this);
					}

				} else {
					loadingMsg.dismiss();
					DialogHelper.DisplayActionFailedDialog(CreateGameActivity.this);
				}
			}
		};

		// Runs asynchronously on the active Facebook session, and the callback above does all of
		// the list setup.
		Request.executeGraphPathRequestAsync(Session.getActiveSession(), ""
				+ UserProfile.myFBID + "/friends", onComp);
	}
	
	public void onStart()
	{
		super.onStart();
		// Loads ads into the banner frame each time the screen becomes visible.
		AdsHelper.SetupAds(getApplicationContext(), (FrameLayout)findViewById(R.id.bannerframe6));
	}
	
	public void onResume() {
		super.onResume();
		ApplicationData.bgMusicPlayer(getApplicationContext()).PlayMusicForGameListing();
	}

	@Override
	protected void onPause() {

		super.onPause();
	}
	
	@Override
	public void onStop() {
		super.onStop();
		// Ends the Flurry session only for users who have not bought ad removal.
		if(!UserProfile.hasPurchasedRemoveAds)
			FlurryAgent.onEndSession(getApplicationContext());
	}
	
	private void UpdateTopPanel()
	{
		TextView createGameText = (TextView) findViewById(R.id.createGameText);
		// The format gets the unlocked sizes as text, for example "3, 4", and the per-friend game
		// limit.
		String gameText = String.format(getResources().getString(R.string.CREATE_VALID_FORMAT), AmountPlayablePlayersGet(), UserProfile.samePlayersGameLimit);
		createGameText.setText(gameText);
		
		FontHelper.SetTextViewFont(createGameText, FontType.MSR700, 33f, FontColor.Blue, ShadowSize.None);
		FontHelper.SetButtonFont((Button)CreateGameActivity.this.findViewById(R.id.createBtn), FontType.RLOUD, 40f, FontColor.White, ShadowSize.Small_ABOVE);
		
		RedrawTopPanelPlayers();
	}

	/**
	 * Rebuilds the avatar row from scratch: the user first, then each selected friend, then empty
	 * placeholders up to seven slots.
	 */
	public void RedrawTopPanelPlayers() {
		LinearLayout createSelectPlayersWrapper = (LinearLayout) CreateGameActivity.this
				.findViewById(R.id.createSelectedPlayers);
		createSelectPlayersWrapper.removeAllViews();
		
		FBImageFetcher myAvatar = new FBImageFetcher(CreateGameActivity.this, UserProfile.myFBID, 135,135,5,0,5,0);
		createSelectPlayersWrapper.addView(myAvatar);
		
		// Starts at 1 because the user's own avatar already takes a slot.
		int counter = 1;
		for (Long fbID : selectedUserFBID) 
		{
			FBImageFetcher playerAvatar = new FBImageFetcher(CreateGameActivity.this, fbID, 135,135,5,0,5,0);
			createSelectPlayersWrapper.addView(playerAvatar);
			counter++;
		}
		
		// Example: with 2 friends picked, counter is 3 and placeholders fill slots 3 to 6, giving
		// 7 images in all.
		for (int i = counter; i < 7; i++) 
		{
			ImageView empty = new ImageView(CreateGameActivity.this);
			empty.setImageResource(R.drawable.player_img_empty);
			LinearLayout.LayoutParams emptyLP = new LinearLayout.LayoutParams(
					135, 135);
			emptyLP.setMargins(5, 0, 5, 0);
			createSelectPlayersWrapper.addView(empty, emptyLP);
		}
	}

	public void CreateBtnClick(View view) {

		// The count includes the user. Any count outside 3 to 7, such as 1 when nobody is picked,
		// matches no case and leaves validGameCreate false.
		int gamePlayerAmt = selectedUserFBID.size() + 1;

		boolean validGameCreate = false;

		switch (gamePlayerAmt) {
		case 3:
			if (UserProfile.unlocked3PGame) {
				validGameCreate = true;
			}
			break;
		case 4:
			if (UserProfile.unlocked4PGame) {
				validGameCreate = true;
			}
			break;
		case 5:
			if (UserProfile.unlocked5PGame) {
				validGameCreate = true;
			}
			break;
		case 6:
			if (UserProfile.unlocked6PGame) {
				validGameCreate = true;
			}
			break;
		case 7:
			if (UserProfile.unlocked7PGame) {
				validGameCreate = true;
			}
			break;
		}

		if (validGameCreate) {

			// The handler below runs the request, and its xmlResp.data holds the new game's ID as
			// a Long on success.
			XMLReqManager req = new XMLReqManager(CreateGameActivity.this);

			req.CreateiSayGameWithFriends(UserProfile.myGameUserID, UserProfile.myGameToken, selectedUserFBID);

			
			final AlertDialog loadingDialog = DialogHelper.DisplayLoadingDialog(this);

			
			AsyncCallRunnable aCallRun = new AsyncCallRunnable() {
				@Override
				public void run() {
						
					if (xmlResp.success) {

						long gameToFetch = (Long)xmlResp.data;
						
						// A second request fetches the full state of the game just created so that
						// the play screen can open straight into it.
						XMLReqManager req = new XMLReqManager(CreateGameActivity.this);

						req.iSayGameStateGet(UserProfile.myGameUserID, UserProfile.myGameToken, gameToFetch);

						AsyncCallRunnable aCallRun = new AsyncCallRunnable() {
							@Override
							public void run() {
								loadingDialog.dismiss();
								
								if(xmlResp.success)
								{
									CurrentGameState gameState = (CurrentGameState)xmlResp.data;
									ViewStackHelper.AddActivityForGamePlayButton(gameState);
									ViewStackHelper.ShowNextViewOnStack(CreateGameActivity.this);	
								}
								else
								{
									DialogHelper.DisplayActionFailedDialog(CreateGameActivity.this);
								}
								
								// Called on success and on failure, so after a created game this
								// screen is always closed.
								CreateGameActivity.this.finish();
							}
						};

						AsyncCallHandler aCall = new AsyncCallHandler(CreateGameActivity.this,aCallRun, loadingDialog);
						aCall.execute(req);
					
					} else {
						loadingDialog.dismiss();	
						DialogHelper.DisplayActionFailedDialog(CreateGameActivity.this);
					}

				}
			};

			AsyncCallHandler aCall = new AsyncCallHandler(CreateGameActivity.this,aCallRun, loadingDialog);
			aCall.execute(req);

		} else {

			// Lists the unlocked sizes with commas and then strips the trailing comma. For
			// example, 3 and 5 unlocked give "3,5".
			StringBuilder sb = new StringBuilder();
			if (UserProfile.unlocked3PGame)
				sb.append("3,");

			if (UserProfile.unlocked4PGame)
				sb.append("4,");

			if (UserProfile.unlocked5PGame)
				sb.append("5,");

			if (UserProfile.unlocked6PGame)
				sb.append("6,");

			if (UserProfile.unlocked7PGame)
				sb.append("7,");

			sb = sb.replace(sb.length() - 1, sb.length(), "");

			String dialogTitle = getResources().getString(R.string.CREATE_INVALID_TITLE);
			String dialogContent = String.format(getResources().getString(R.string.CREATE_INVALID_CONTENT_FORMAT), sb.toString());
			DialogHelper.DisplayMessageDialog(CreateGameActivity.this, dialogTitle,
					dialogContent);
		}
	}

	/**
	 * Returns the largest unlocked game size as a total player count including the user, or 4 when
	 * no size is unlocked. For example, only 5 unlocked gives 5, which allows 4 friends.
	 */
	private int GetMaxInvitablePlayers() {
		int maxInvitablePlayer = 4;
		if (UserProfile.unlocked7PGame)
			maxInvitablePlayer = 7;
		else if (UserProfile.unlocked6PGame)
			maxInvitablePlayer = 6;
		else if (UserProfile.unlocked5PGame)
			maxInvitablePlayer = 5;
		else if (UserProfile.unlocked4PGame)
			maxInvitablePlayer = 4;
		else if (UserProfile.unlocked3PGame)
			maxInvitablePlayer = 3;
		
		return maxInvitablePlayer;
	}

	/**
	 * Joins the unlocked sizes for display. With 3 and 4 unlocked, "3+4+" loses its last character
	 * to become "3+4", and then "3, 4".
	 */
	private String AmountPlayablePlayersGet() {
		StringBuilder sb = new StringBuilder();
		if (UserProfile.unlocked3PGame)
			sb.append("3+");

		if (UserProfile.unlocked4PGame)
			sb.append("4+");

		if (UserProfile.unlocked5PGame)
			sb.append("5+");

		if (UserProfile.unlocked6PGame)
			sb.append("6+");

		if (UserProfile.unlocked7PGame)
			sb.append("7+");

		return sb.replace(sb.length() - 1, sb.length(), "").toString()
				.replace("+", ", ");
	}

	private void SetupNavigationBar() {
		RelativeLayout navBar = (RelativeLayout) this
				.findViewById(R.id.navLayout);
		NavigationHelper navHelper = new NavigationHelper(this, navBar);
		navHelper.NavBarForCreateGame();
	}

	/**
	 * Inflates a new row on every call rather than reusing convertView. Each row gets a 160-pixel
	 * avatar and the friend's name.
	 */
	private class CreateGamePlayersArrayAdatper extends
			ArrayAdapter<CreateGameInviteFrdList> {
		private final Context context;
		private final CreateGameInviteFrdList[] values;

		public CreateGamePlayersArrayAdatper(Context context,
				CreateGameInviteFrdList[] values) {
			super(context, R.layout.create_game_cell, values);
			this.context = context;
			this.values = values;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View rowView = inflater.inflate(R.layout.create_game_cell, parent,
					false);
			// The click listener reads this tag to learn which friend was tapped.
			rowView.setTag(Long.valueOf(values[position].fbID));

			// Rows are rebuilt as the list scrolls, so the highlight is restored here from
			// selectedUserFBID, using the same color the click listener sets.
			if(selectedUserFBID.contains(values[position].fbID))
				rowView.setBackgroundColor(Color.argb(100, 137, 243, 255));
			else
				rowView.setBackgroundColor(Color.WHITE);
			
			LinearLayout ll = (LinearLayout) rowView
					.findViewById(R.id.linear1);

			FBImageFetcher avatar = new FBImageFetcher(
					CreateGameActivity.this,
					values[position].fbID, 160,160);
			ll.addView(avatar);

			TextView textView = new TextView(CreateGameActivity.this, null);
			textView.setText(values[position].name);
			textView.setGravity(Gravity.CENTER_VERTICAL);

			RelativeLayout.LayoutParams tvlp = new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
			textView.setPadding(35, 0, 0, 0);
			FontHelper.SetTextViewFont(textView, FontType.MSR900, 40f, FontColor.Blue, ShadowSize.None);
			ll.addView(textView, tvlp);

			return rowView;
		}
	}
}

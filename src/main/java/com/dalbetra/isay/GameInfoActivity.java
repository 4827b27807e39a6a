/*
 * Shows a scoreboard for one game and lets the player step through that game's earlier deck and
 * round results, and those of its parent game. onCreate takes the shared game state from
 * ApplicationData, builds the top panel and header, then fills the deck/round picker from the
 * local database, downloading past round results from the server first when round 1 is missing
 * locally. Each picker choice, whether by tapping a row or the previous/next buttons, goes through
 * DisplayGameDataForDeckRoundListIndex, which looks up that round's stored resolution and redraws
 * the player cells. The adapter's selected index and the currentDisplayDeck/currentDisplayRound
 * fields together track which entry is on screen.
 */
package com.dalbetra.isay;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.Request;
import com.facebook.Request.Callback;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.model.GraphObject;
import com.flurry.android.FlurryAgent;
import com.dalbetra.isay.AppHelpers.AdsHelper;
import com.dalbetra.isay.AppHelpers.ApplicationData;
import com.dalbetra.isay.AppHelpers.FBImageFetcher;
import com.dalbetra.isay.AppHelpers.FontHelper;
import com.dalbetra.isay.AppHelpers.FontHelper.FontColor;
import com.dalbetra.isay.AppHelpers.FontHelper.ShadowSize;
import com.dalbetra.isay.AppHelpers.GeneralHelper;
import com.dalbetra.isay.AppHelpers.ISayActivity;
import com.dalbetra.isay.AppHelpers.NavigationHelper;
import com.dalbetra.isay.AppHelpers.ResolutionScaler;
import com.dalbetra.isay.AppHelpers.ViewStackHelper;
import com.dalbetra.isay.Database.iSayDBHelper;
import com.dalbetra.isay.GameModels.CurrentGameState;
import com.dalbetra.isay.GameModels.GameDetailPlayer;
import com.dalbetra.isay.GameModels.GameInfoRoundRes;
import com.dalbetra.isay.GameModels.GameResolutionPlayer;
import com.dalbetra.isay.GameModels.UserProfile;
import com.dalbetra.isay.Models.AsyncCallHandler;
import com.dalbetra.isay.Models.AsyncCallRunnable;
import com.dalbetra.isay.Models.GameInfoRoundResData;
import com.dalbetra.isay.Models.XMLReqManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class GameInfoActivity extends ISayActivity {
	/**
	 * Snapshot of the game as it was when the activity opened; the show-result button compares the
	 * displayed deck and round against it, and every redraw reads its current-round players for
	 * coins and decks won.
	 */
	private CurrentGameState origGameState;
	/**
	 * Deck and round currently on screen. They start at the game's live values and change on each
	 * picker selection.
	 */
	private int currentDisplayDeck;
	private int currentDisplayRound;

	private PickerListArrayAdatper pickListAdapter;

	/**
	 * Created on first use by dbAccess(), so the helper is only built once the activity has a
	 * context.
	 */
	private iSayDBHelper _dbAccess;

	private iSayDBHelper dbAccess() {
		if (_dbAccess == null) {
			_dbAccess = new iSayDBHelper(this);
		}
		return _dbAccess;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_game_info);

		ApplicationData.wasInitByNewActivity = false;
		SetupNavigationBar();

		// The fields below must be set before SetupDeckRoundPickerTableListing runs, because it
		// reads origGameState and currentDisplayRound.
		origGameState = ApplicationData.gameState;

		currentDisplayDeck = origGameState.gameStack;
		currentDisplayRound = origGameState.roundNo;

		UpdateTopPanel();
		UpdateOverlayTopPanel(currentDisplayDeck, currentDisplayRound);

		SetupDeckRoundPickerTableListing();

		FontHelper.SetTextViewFont((TextView) findViewById(R.id.gameInfo_t1),
				FontHelper.FontType.MSR700, 30, FontColor.Gray,
				ShadowSize.Small_BELOW);
		FontHelper.SetTextViewFont((TextView) findViewById(R.id.gameInfo_t2),
				FontHelper.FontType.MSR700, 30, FontColor.Gray,
				ShadowSize.Small_BELOW);
		FontHelper.SetTextViewFont((TextView) findViewById(R.id.gameInfo_t3),
				FontHelper.FontType.MSR700, 30, FontColor.Gray,
				ShadowSize.Small_BELOW);

		// Runs last, so it acts on a layout that already holds the content built above.
		ResolutionScaler.ScaleRelativeLayout(this.getApplicationContext(),
				(RelativeLayout) findViewById(R.id.gameInfoWrap));
	}

	@Override
	public void onStart() {
		super.onStart();
		AdsHelper.SetupAds(this.getApplicationContext(),
				(FrameLayout) findViewById(R.id.bannerframe7));
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public void onStop() {
		super.onStop();
		// Stop the analytics tracking
		if (!UserProfile.hasPurchasedRemoveAds) {
			FlurryAgent.onEndSession(this.getApplicationContext());
		}
	}

	/**
	 * At the oldest entry the adapter returns null, so the click does nothing.
	 */
	public void PreviousResultBtnClick(View v) {
		DeckRoundTableDisplayModel insert = pickListAdapter.SelectPreviousRow();
		if (insert != null) {
			DisplayGameDataForDeckRoundListIndex(insert.deckNo, insert.roundNo,
					insert.gameID);
		}
	}

	/**
	 * At the newest entry (index 0) the adapter returns null and nothing is redrawn.
	 */
	public void NextResultBtnClick(View v) {
		DeckRoundTableDisplayModel insert = pickListAdapter.SelectNextRow();
		if (insert != null) {
			DisplayGameDataForDeckRoundListIndex(insert.deckNo, insert.roundNo,
					insert.gameID);
		}
	}

	/**
	 * Only opens a result screen when a past round is shown. It replaces the shared
	 * ApplicationData.gameState with that round's stored resolution before pushing the
	 * round-resolution view, so the next screen reads the historical round.
	 */
	public void ShowRoundResBtnClick(View v) {
		if (currentDisplayDeck != origGameState.gameStack
				|| currentDisplayRound != origGameState.roundNo) {
			DeckRoundTableDisplayModel insert = pickListAdapter
					.CurrentSelectedRow();
			CurrentGameState thisGameState = dbAccess().gameResolutionDetails(
					insert.gameID, insert.roundNo);
			ApplicationData.gameState = thisGameState;
			ViewStackHelper.AddRoundResolutionActivity(thisGameState, true);
			ViewStackHelper.ShowNextViewOnStack(this);
		}
	}

	/**
	 * Decides whether the local database has enough history to build the picker. A download is
	 * needed when the game is past round 1 but has no stored round 1 resolution, or when there is
	 * a parent game with no stored round 1. For example, roundNo 3 with nothing stored for round 1
	 * sets fill and triggers the server request.
	 */
	private void SetupDeckRoundPickerTableListing() {
		boolean fill = false;
		if (origGameState.roundNo > 1) {
			CurrentGameState gameState = dbAccess().gameResolutionDetails(
					origGameState.gameID, 1);
			if (gameState == null) {
				fill = true;
			}
		}

		// The parent check is skipped once fill is already true, which avoids a second database
		// query.
		if (!fill && origGameState.parentGameID != 0) {
			CurrentGameState gameState = dbAccess().gameResolutionDetails(
					origGameState.parentGameID, 1);
			if (gameState == null) {
				fill = true;
			}
		}

		if (fill) {
			XMLReqManager req = new XMLReqManager(this);
			req.GameInfoResGet(origGameState.gameID, UserProfile.myGameUserID, UserProfile.myGameToken);

			// Runs after the request finishes. On success every returned round result is written
			// to the database before the picker is rebuilt, because the rebuild and redraw read
			// only from the database. On failure it still builds the picker and view from whatever
			// is stored locally.
			AsyncCallRunnable aCallRun = new AsyncCallRunnable() {

				@Override
				public void run() {
					if (xmlResp.success) {
						// A separate helper instance does the inserts; the reads after the loop go
						// through the shared dbAccess().
						iSayDBHelper dbAccess = new iSayDBHelper(
								GameInfoActivity.this);

						GameInfoRoundResData data = (GameInfoRoundResData) xmlResp.data;

						List<GameInfoRoundRes> roundres = data.GameInfoRoundRes;

						for (GameInfoRoundRes thisRes : roundres) {
							dbAccess.addRoundResult(thisRes.resGameID,
									(short) thisRes.resRound,
									(short) thisRes.cardPlayed,
									(short) thisRes.cardVoted,
									thisRes.finalScore, thisRes.fromScore,
									thisRes.isStoryTeller, thisRes.FBID,
									thisRes.resDeck,
									(short) thisRes.scoreWonThisRound,
									thisRes.story, thisRes.toScore);
						}
					}
					RedoTheDeckRoundListWithCurrentDeckNumber(origGameState.gameStack);
					CurrentGameState gameState = dbAccess()
							.gameResolutionDetails(origGameState.gameID,
									currentDisplayRound);
					// A null result means the current round has no stored resolution, and the view
					// then falls back to live player data.
					RefreshDataAndDrawView(gameState);
				}

			};

			AsyncCallHandler aCall = new AsyncCallHandler(this, aCallRun);
			aCall.execute(req);
		} else {
			RedoTheDeckRoundListWithCurrentDeckNumber(origGameState.gameStack);
			CurrentGameState gameState = dbAccess()
					.gameResolutionDetails(origGameState.gameID,
							currentDisplayRound);
			RefreshDataAndDrawView(gameState);
		}
	}

	/**
	 * Redraws the scrolling list of player cells. With a null gameState it lists the live
	 * current-round players with "-" in both points columns. Otherwise it lists the stored round
	 * resolution, sorted by total score, with that round's points and running total. Either way,
	 * the coin count and decks-won numbers come from the live current-round players.
	 */
	private void RefreshDataAndDrawView(CurrentGameState gameState) {
		// The decks-won labels are shown on every cell or on none: they appear when any live
		// player has won at least one deck.
		boolean displayStackAmountWon = false;
		for (GameDetailPlayer gdp : origGameState.currentRound.roundPlayers) {
			if (gdp.stackAmountWon > 0) {
				displayStackAmountWon = true;
				break;
			}
		}

		LinearLayout wrapper = (LinearLayout) findViewById(R.id.overlay1_scroll_wrapper);
		// Cleared first so that repeated picker selections replace the cells instead of adding to
		// them.
		wrapper.removeAllViews();
		if (gameState == null) {
			// use current data
			for (GameDetailPlayer p : origGameState.currentRound.roundPlayers) {
				RelativeLayout cellWrapper = (RelativeLayout) getLayoutInflater()
						.inflate(R.layout.game_info_cell, null);
				// The local player's own cell gets a translucent light-blue background.
				if (p.playerFBID == UserProfile.myFBID) {
					cellWrapper.setBackgroundColor(Color.argb(100, 137, 243,
							255));
				}
				FBImageFetcher avatar = new FBImageFetcher(this, p.playerFBID,
						160, 160);
				((LinearLayout) cellWrapper
						.findViewById(R.id.game_info_cell_avatar_wrapper))
						.addView(avatar);

				TextView nameLabel = (TextView) cellWrapper
						.findViewById(R.id.game_info_cell_details_name);
				FontHelper.SetTextViewFont(nameLabel,
						FontHelper.FontType.MSR900, 45, FontColor.Gray,
						ShadowSize.Small_BELOW);
				// Names come from the local cache first. On a miss the label shows the generic
				// player string while a Graph API request for the player's id runs; on success the
				// full and first names are cached and the label updates to the first name.
				String playerName = dbAccess().getFBFirstName(p.playerFBID);
				if (playerName != null) {
					nameLabel.setText(playerName);
				} else {
					nameLabel.setText(R.string.STRING_PLAYER);
					Callback onComp = new Callback() {

						@Override
						public void onCompleted(Response response) {
							if (response.getError() == null) {
								GraphObject go = response.getGraphObject();
								// Save these FB details for future use
								dbAccess().addFBName(p.playerFBID,
										String.valueOf(go.getProperty("name")),
										String.valueOf(go.getProperty("first_name")));
								nameLabel.setText(String.valueOf(go.getProperty("first_name")));
							}

						}
					};
					Request.executeGraphPathRequestAsync(
							Session.getActiveSession(), p.playerFBID + "/",
							onComp);
				}

				TextView coinsHolding = (TextView) cellWrapper
						.findViewById(R.id.game_info_cell_details_coins);
				coinsHolding.setText(GeneralHelper
						.NumberWithThousandSeperator(p.lifeTimeScore));
				FontHelper.SetTextViewFont(coinsHolding,
						FontHelper.FontType.MSR500, 40, FontColor.Blue,
						ShadowSize.Small_BELOW);

				if (displayStackAmountWon) {
					TextView deckWonLabel1 = (TextView) cellWrapper
							.findViewById(R.id.game_info_cell_details_won1);
					deckWonLabel1.setText(R.string.NAVBAR_TEXT_DECK);
					FontHelper.SetTextViewFont(deckWonLabel1,
							FontHelper.FontType.MSR300, 40, FontColor.Blue,
							ShadowSize.Small_BELOW);

					TextView deckWonLabel2 = (TextView) cellWrapper
							.findViewById(R.id.game_info_cell_details_won2);
					deckWonLabel2.setText("(" + p.stackAmountWon + ")");
					FontHelper.SetTextViewFont(deckWonLabel2,
							FontHelper.FontType.MSR500, 40, FontColor.Blue,
							ShadowSize.Small_BELOW);
				}

				// With no stored resolution there are no per-round or total points to show, so
				// both columns hold a dash.
				TextView ptsWon = new TextView(this);
				ptsWon.setText("-");
				FontHelper.SetTextViewFont(ptsWon, FontHelper.FontType.MSR900,
						40, FontColor.Blue, ShadowSize.Small_BELOW);
				((LinearLayout) cellWrapper
						.findViewById(R.id.game_info_cell_rd_pts))
						.addView(ptsWon);

				TextView totPtsWon = new TextView(this);
				totPtsWon.setText("-");
				FontHelper.SetTextViewFont(totPtsWon, FontHelper.FontType.MSR900,
						40, FontColor.Blue, ShadowSize.Small_BELOW);
				((LinearLayout) cellWrapper
						.findViewById(R.id.game_info_cell_total_pts))
						.addView(totPtsWon);

				wrapper.addView(cellWrapper);
			}
		} else {
			// use given gameState's data
			Collections.sort(gameState.roundResolution,
					new Comparator<GameResolutionPlayer>() {
						@Override
						public int compare(GameResolutionPlayer p1,
								GameResolutionPlayer p2) {
							return p2.toScore - p1.toScore;
						}

					});
			for (GameResolutionPlayer p : gameState.roundResolution) {
				RelativeLayout cellWrapper = (RelativeLayout) getLayoutInflater()
						.inflate(R.layout.game_info_cell, null);
				if (p.playerFBID == UserProfile.myFBID) {
					cellWrapper.setBackgroundColor(Color.argb(100, 137, 243,
							255));
				}
				FBImageFetcher avatar = new FBImageFetcher(this, p.playerFBID,
						160, 160);
				((LinearLayout) cellWrapper
						.findViewById(R.id.game_info_cell_avatar_wrapper))
						.addView(avatar);

				TextView nameLabel = (TextView) cellWrapper
						.findViewById(R.id.game_info_cell_details_name);
				FontHelper.SetTextViewFont(nameLabel,
						FontHelper.FontType.MSR900, 45, FontColor.Gray,
						ShadowSize.Small_BELOW);
				String playerName = dbAccess().getFBFirstName(p.playerFBID);
				if (playerName != null) {
					nameLabel.setText(playerName);
				} else {
					nameLabel.setText(R.string.STRING_PLAYER);
					Callback onComp = new Callback() {

						@Override
						public void onCompleted(Response response) {
							if (response.getError() == null) {
								GraphObject go = response.getGraphObject();
								// Save these FB details for future use
								dbAccess().addFBName(p.playerFBID,
										String.valueOf(go.getProperty("name")),
										String.valueOf(go.getProperty("first_name")));
								nameLabel.setText(String.valueOf(go.getProperty("first_name")));
							}

						}
					};
					Request.executeGraphPathRequestAsync(
							Session.getActiveSession(), p.playerFBID + "/",
							onComp);
				}

				ImageView coinIcon = new ImageView(this);
				coinIcon.setImageResource(R.drawable.coin_single);
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(25,
						25);
				coinIcon.setLayoutParams(lp);

				// Matches the resolution row to a live player by Facebook id to fill coins and
				// decks won. A player missing from the current round keeps the inflated layout's
				// default text in those fields.
				for (GameDetailPlayer gdp : origGameState.currentRound.roundPlayers) {
					if (gdp.playerFBID == p.playerFBID) {
						TextView coinsHolding = (TextView) cellWrapper
								.findViewById(R.id.game_info_cell_details_coins);
						coinsHolding.setText(GeneralHelper
								.NumberWithThousandSeperator(gdp.lifeTimeScore));
						FontHelper.SetTextViewFont(coinsHolding,
								FontHelper.FontType.MSR500, 40, FontColor.Blue,
								ShadowSize.Small_BELOW);

						if (displayStackAmountWon) {
							TextView deckWonLabel1 = (TextView) cellWrapper
									.findViewById(R.id.game_info_cell_details_won1);
							deckWonLabel1
									.setText(R.string.NAVBAR_TEXT_DECK);
							FontHelper.SetTextViewFont(deckWonLabel1,
									FontHelper.FontType.MSR300, 40,
									FontColor.Blue, ShadowSize.Small_BELOW);

							TextView deckWonLabel2 = (TextView) cellWrapper
									.findViewById(R.id.game_info_cell_details_won2);
							deckWonLabel2.setText("(" + gdp.stackAmountWon
									+ ")");
							FontHelper.SetTextViewFont(deckWonLabel2,
									FontHelper.FontType.MSR500, 40,
									FontColor.Blue, ShadowSize.Small_BELOW);
						}
						break;
					}
				}

				TextView ptsWon = new TextView(this);
				ptsWon.setText(String.valueOf(p.scoreWonThisRound));
				FontHelper.SetTextViewFont(ptsWon, FontHelper.FontType.MSR900, 35,
						FontColor.Blue, ShadowSize.Small_BELOW);
				((LinearLayout) cellWrapper
						.findViewById(R.id.game_info_cell_rd_pts))
						.addView(ptsWon);

				TextView totPtsWon = new TextView(this);
				totPtsWon.setText(String.valueOf(p.toScore));
				FontHelper.SetTextViewFont(totPtsWon, FontHelper.FontType.MSR900, 35,
						FontColor.Blue, ShadowSize.Small_BELOW);
				((LinearLayout) cellWrapper
						.findViewById(R.id.game_info_cell_total_pts))
						.addView(totPtsWon);

				wrapper.addView(cellWrapper);
			}
		}
	}

	/**
	 * Rebuilds the picker list from newest to oldest. The first entry is the game's live deck and
	 * round. Then come the stored resolutions for this game from roundNo down to 1, and then the
	 * parent game's stored resolutions from its last resolved round down to 1. Rounds with no
	 * stored resolution are skipped. A new adapter replaces the old one, so the selection resets
	 * to index 0, the live entry.
	 */
	private void RedoTheDeckRoundListWithCurrentDeckNumber(int gameStack) {
		int recalcCurrentLastRound = origGameState.roundNo;
		int recalcParentLastRound = 0;
		if (origGameState.parentGameID != 0) {
			// The parent's last resolved round is looked up using the current round's player
			// count.
			recalcParentLastRound = dbAccess().gameLastResolutionDetails(
					origGameState.parentGameID,
					origGameState.currentRound.roundPlayers.size()).roundResRound;

		}

		List<DeckRoundTableDisplayModel> inserts = new ArrayList<GameInfoActivity.DeckRoundTableDisplayModel>();

		DeckRoundTableDisplayModel currentInsert = new DeckRoundTableDisplayModel();
		currentInsert.deckNo = origGameState.gameStack;
		currentInsert.roundNo = origGameState.roundNo;
		currentInsert.gameID = origGameState.gameID;

		inserts.add(currentInsert);

		CurrentGameState thisState = null;
		// For example, with roundNo 3 and resolutions stored for rounds 1 and 2, this adds round 2
		// and then round 1 after the live entry.
		for (int i = recalcCurrentLastRound; i > 0; i--) {
			thisState = dbAccess().gameResolutionDetails(origGameState.gameID,
					i);
			if (thisState != null) {
				DeckRoundTableDisplayModel thisInsert = new DeckRoundTableDisplayModel();
				thisInsert.deckNo = thisState.roundResDeck;
				thisInsert.roundNo = thisState.roundResRound;
				thisInsert.gameID = thisState.roundResGameID;
				inserts.add(thisInsert);
			}
		}

		for (int i = recalcParentLastRound; i > 0; i--) {
			thisState = dbAccess().gameResolutionDetails(
					origGameState.parentGameID, i);
			if (thisState != null) {
				DeckRoundTableDisplayModel thisInsert = new DeckRoundTableDisplayModel();
				thisInsert.deckNo = thisState.roundResDeck;
				thisInsert.roundNo = thisState.roundResRound;
				thisInsert.gameID = thisState.roundResGameID;
				inserts.add(thisInsert);
			}
		}

		pickListAdapter = new PickerListArrayAdatper(this, inserts);
		ListView listViewOnXML = (ListView) findViewById(R.id.game_info_deck_rd_picker);
		listViewOnXML.setAdapter(pickListAdapter);
	}

	/**
	 * Central point for changing the displayed entry. It records the new deck and round, switches
	 * the see-result button artwork on or off depending on whether a stored resolution exists,
	 * updates the header, and redraws the cells. The cells fall back to live data when no
	 * resolution is found.
	 */
	private void DisplayGameDataForDeckRoundListIndex(int deckNo, int roundNo,
			long gameID) {
		currentDisplayDeck = deckNo;
		currentDisplayRound = roundNo;

		CurrentGameState gameState = dbAccess().gameResolutionDetails(gameID,
				roundNo);

		if (gameState == null) {
			findViewById(R.id.game_info_see_result_btn)
					.setBackgroundResource(R.drawable.gameinfo_result_off);
		} else {
			findViewById(R.id.game_info_see_result_btn)
					.setBackgroundResource(R.drawable.gameinfo_result_on);
		}

		UpdateOverlayTopPanel(deckNo, roundNo);
		RefreshDataAndDrawView(gameState);
	}

	private void SetupNavigationBar() {
		RelativeLayout navBar = (RelativeLayout) findViewById(R.id.navLayout);
		NavigationHelper navHelper = new NavigationHelper(this, navBar);
		navHelper.NavBarForGameInfo();
	}

	/**
	 * Sets the header to the formatted deck and round. Each call attaches a fresh listener, and
	 * tapping the header reveals the picker overlay.
	 */
	private void UpdateOverlayTopPanel(int deckNo, int roundNo) {
		TextView tv = (TextView) findViewById(R.id.overlay1_header_wrapper)
				.findViewById(R.id.overlay1_header_text);
		tv.setText(String.format(
				getResources().getString(R.string.INGAME_DECK_ROUND_LABEL),
				deckNo, roundNo));
		FontHelper.SetTextViewFont(tv, FontHelper.FontType.MSR900, 50,
				FontColor.Blue, ShadowSize.Small_ABOVE);

		tv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				findViewById(R.id.game_info_deck_rd_picker_wrapper)
						.setVisibility(View.VISIBLE);
			}
		});
	}

	/**
	 * Fills the top panel with the local player's avatar, name line and instruction text. The help
	 * button is removed from its parent because this screen does not use it.
	 */
	private void UpdateTopPanel() {
		FBImageFetcher avatar = new FBImageFetcher(this, UserProfile.myFBID,
				160, 160);
		((RelativeLayout) findViewById(R.id.game_top_avatar_wrapper))
				.addView(avatar);
		((TextView) findViewById(R.id.game_top_saidStr))
				.setText(String
						.format(getResources()
								.getString(
										R.string.GAME_OWNER_PICK_CARD_INSTRUCTION2),
								UserProfile.myFBName));
		FontHelper.SetTextViewFont((TextView) findViewById(R.id.game_top_saidStr),
				FontHelper.FontType.MSR300, 36, FontColor.Blue,
				ShadowSize.Small_BELOW);
		((TextView) findViewById(R.id.game_top_story))
				.setText(getResources().getString(
						R.string.GAME_OWNER_PICK_CARD_INSTRUCTION));
		FontHelper.SetTextViewFont((TextView) findViewById(R.id.game_top_story),
				FontHelper.FontType.MSR700, 40, FontColor.Brown,
				ShadowSize.Small_BELOW);
		// Keeps the story icon drawn above the avatar that was just added to the same panel.
		findViewById(R.id.game_top_avatar_wrapper_story_icon)
				.bringToFront();

		Button helpBtn = (Button) findViewById(R.id.game_top_help_btn);
		((RelativeLayout) helpBtn.getParent()).removeView(helpBtn);
	}

	/**
	 * Backs the deck/round picker. The adapter owns the selected index that the previous/next
	 * buttons move, and every selection change hides the picker overlay.
	 */
	private class PickerListArrayAdatper extends
			ArrayAdapter<DeckRoundTableDisplayModel> {

		private List<DeckRoundTableDisplayModel> _values;
		private final Context _context;
		/**
		 * Index into _values of the highlighted entry. It starts at 0, the live deck and round,
		 * and is stored as a short.
		 */
		private short _selectedRowPosition;

		public PickerListArrayAdatper(Context context,
				List<DeckRoundTableDisplayModel> values) {
			super(context, R.layout.chat_msg_cell, values);
			this._values = values;
			this._context = context;
			_selectedRowPosition = 0;
		}

		@Override
		public int getCount() {
			return _values.size();
		}

		// rows run from newest to oldest, so "previous" moves down the list
		public DeckRoundTableDisplayModel SelectPreviousRow() {
			findViewById(R.id.game_info_deck_rd_picker_wrapper)
					.setVisibility(View.GONE);
			// For example, with 4 entries and index 2, it moves to 3. At index 3 the check 4 < 4
			// fails and null is returned.
			if (_selectedRowPosition + 1 < _values.size()) {
				_selectedRowPosition++;
				this.notifyDataSetChanged();
				return _values.get(_selectedRowPosition);
			} else {
				return null;
			}
		}

		/**
		 * Moves toward index 0, the newest entry, and returns null when already there.
		 */
		public DeckRoundTableDisplayModel SelectNextRow() {
			findViewById(R.id.game_info_deck_rd_picker_wrapper)
					.setVisibility(View.GONE);
			if (_selectedRowPosition - 1 >= 0) {
				_selectedRowPosition--;
				this.notifyDataSetChanged();
				return _values.get(_selectedRowPosition);
			} else {
				return null;
			}
		}

		public DeckRoundTableDisplayModel CurrentSelectedRow() {
			return _values.get(_selectedRowPosition);
		}

		/**
		 * Does not refresh the list itself; the row click listener calls notifyDataSetChanged
		 * afterwards.
		 */
		public void SelectRow(short rowNumber) {
			_selectedRowPosition = rowNumber;
			findViewById(R.id.game_info_deck_rd_picker_wrapper)
					.setVisibility(View.GONE);
		}

		/**
		 * Builds each row in code, not from the layout passed to super. New rows get two labels
		 * with fixed ids 1 and 2 so that recycled rows can find and relabel them.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			DeckRoundTableDisplayModel thisInsert = _values.get(position);
			// Captured so the click listener selects the row by the position it was bound for.
			final short thisRowPos = (short) position;

			if (convertView == null) {
				LinearLayout layout = new LinearLayout(_context);
				convertView = layout;
				convertView.setLayoutParams(new AbsListView.LayoutParams(
						LayoutParams.MATCH_PARENT, 60));
				layout.setOrientation(LinearLayout.HORIZONTAL);
				layout.setGravity(Gravity.CENTER);
				if (_selectedRowPosition == position) {
					layout.setBackgroundColor(Color.BLUE);
				}

				TextView t1 = new TextView(_context);
				t1.setId(1);
				t1.setText(String.format(
						getResources().getString(R.string.INGAME_DECK_LABEL),
						thisInsert.deckNo));
				FontHelper.SetTextViewFont(t1, FontHelper.FontType.MSR500, 35,
						FontColor.Gray, ShadowSize.None);
				LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(
						LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				lp1.setMargins(0, 5, 15, 0);
				layout.addView(t1, lp1);

				TextView t2 = new TextView(_context);
				t2.setId(2);
				t2.setText(String.format(
						getResources().getString(R.string.INGAME_ROUND_LABEL),
						thisInsert.roundNo));
				FontHelper.SetTextViewFont(t2, FontHelper.FontType.MSR900, 35,
						FontColor.Gray, ShadowSize.None);
				LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(
						LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				lp2.setMargins(15, 5, 0, 0);
				layout.addView(t2, lp2);

				layout.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						PickerListArrayAdatper.this.SelectRow(thisRowPos);
						DisplayGameDataForDeckRoundListIndex(thisInsert.deckNo,
								thisInsert.roundNo, thisInsert.gameID);
						pickListAdapter.notifyDataSetChanged();
						findViewById(R.id.game_info_deck_rd_picker_wrapper)
								.setVisibility(View.GONE);
					}
				});
			} else {
				// Recycled rows must have their background reset both ways, or a highlight from a
				// previously selected position would carry over.
				if (_selectedRowPosition == position) {
					convertView.setBackgroundColor(Color.argb(100, 137, 243,
							255));
				} else {
					convertView.setBackgroundColor(Color.TRANSPARENT);
				}
				TextView t1 = (TextView) convertView.findViewById(1);
				t1.setText(String.format(
						getResources().getString(R.string.INGAME_DECK_LABEL),
						thisInsert.deckNo));

				TextView t2 = (TextView) convertView.findViewById(2);
				t2.setText(String.format(
						getResources().getString(R.string.INGAME_ROUND_LABEL),
						thisInsert.roundNo));

				// The listener is replaced on every bind because the recycled view now stands for
				// a different entry and position.
				convertView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						PickerListArrayAdatper.this.SelectRow(thisRowPos);
						DisplayGameDataForDeckRoundListIndex(thisInsert.deckNo,
								thisInsert.roundNo, thisInsert.gameID);
						pickListAdapter.notifyDataSetChanged();
						findViewById(R.id.game_info_deck_rd_picker_wrapper)
								.setVisibility(View.GONE);
					}
				});
			}

			return convertView;
		}
	}

	/**
	 * One picker entry: the deck and round to label the row, and the game id whose stored
	 * resolution the entry refers to, which may be the parent game.
	 */
	private class DeckRoundTableDisplayModel {
		public int deckNo;
		public int roundNo;
		public long gameID;
	}
}

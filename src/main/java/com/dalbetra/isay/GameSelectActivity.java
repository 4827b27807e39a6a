/*
 * Drives the screen where a player picks one of their cards to go with the round owner's story.
 * onCreate reads the shared game state from ApplicationData, fills the top panel with the owner's
 * avatar and story, and maps each held card ID to a drawable for a coverflow. It also lays a
 * splash over the screen that eases out on tap or on a timer. The coverflow's selection listener
 * keeps currentSelectedCardNo up to date. The submit button sends that number and the typed text,
 * then hands navigation to ViewStackHelper.
 */
package com.dalbetra.isay;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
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
import com.dalbetra.isay.Models.AsyncCallHandler;
import com.dalbetra.isay.Models.AsyncCallRunnable;
import com.dalbetra.isay.Models.XMLReqManager;

import pl.polidea.coverflow.CoverFlow;

public class GameSelectActivity extends ISayActivity {

	private BGMusicPlayer musicPlayer;
	/**
	 * Game state taken from ApplicationData in onCreate; the owner lookup, cards, game ID and nav
	 * bar all read this reference.
	 */
	private CurrentGameState thisState;
	/**
	 * 1-based position of the selected card in the coverflow, not a card ID: the selection
	 * listener stores pos + 1, so the third card gives 3. This number is what goes to the server
	 * on submit.
	 */
	private int currentSelectedCardNo = 1;

	/**
	 * Drawable resource IDs in the same order as myCurrentCards, so one coverflow position indexes
	 * both; the click listener reads it to show the full card.
	 */
	private int[] cardImageIDs;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_game_select);

		ApplicationData.wasInitByNewActivity = false;
		thisState = ApplicationData.gameState;

		musicPlayer = ApplicationData.bgMusicPlayer(getApplicationContext());

		// Reads thisState, so it must run after the assignment above.
		SetupNavigationBar();

		// These defaults stay if no round player has the owner's order, so an empty story and FBID
		// 0 reach UpdateTopPanel.
		String ownerStory = "";
		long ownerFBID = 0;
		// Takes the story and Facebook ID of the first round player whose playerOrder matches
		// roundOwnerPlayerOrder.
		for (GameDetailPlayer thisPlayer : thisState.currentRound.roundPlayers) {
			if (thisPlayer.playerOrder == thisState.currentRound.roundOwnerPlayerOrder) {
				ownerStory = thisPlayer.currentStory;
				ownerFBID = thisPlayer.playerFBID;
				break;
			}
		}

		UpdateTopPanel(ownerFBID, ownerStory);

		((TextView) findViewById(R.id.selectInstructTxt)).setText(getResources().getString(
				R.string.GAME_SELECT_COMMENTS_HOLDER_TEXT));

		FontHelper.SetTextViewFont((TextView) findViewById(R.id.selectInstructTxt), FontType.MSR900, 30,
				FontHelper.FontColor.Gray, FontHelper.ShadowSize.Small_BELOW);

		FontHelper.SetButtonFont((Button) findViewById(R.id.storySubmitBtn), FontType.RLOUD, 92, FontColor.White,
				FontHelper.ShadowSize.Small_ABOVE);

		// Sized to the hand; with no cards the array is empty and the selection keeps its initial
		// value of 1.
		cardImageIDs = new int[thisState.myCurrentCards.size()];

		int counter = 0;
		for (int myCardID : thisState.myCurrentCards) {
			// Resets the selection to 1 on the first pass, so a re-created screen starts from the
			// first card.
			if (counter == 0)
				currentSelectedCardNo = 1;
			// Builds a drawable name from the card ID padded to three digits, e.g. ID 7 gives
			// card_007; getIdentifier returns 0 when no such drawable exists.
			cardImageIDs[counter] = getResources().getIdentifier("card_" + String.format("%1$03d", myCardID),
					"drawable", getPackageName());

			counter++;
		}

		CoverFlow reflectingCoverFlow = (CoverFlow) findViewById(R.id.coverflowReflect);
		// Built from cardImageIDs, so the listeners below index the same array by coverflow
		// position.
		CoverflowHelper.SetupCoverFlow(this, reflectingCoverFlow, cardImageIDs, false, 900, 506, 0);

		setupListeners(reflectingCoverFlow, cardImageIDs, false);

		// The display size in pixels sizes the background image and is passed on to the splash
		// setup.
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);

		final FetchableImageView splashBG = (FetchableImageView) findViewById(R.id.selectGameBG);
		splashBG.setImageLocal(R.drawable.game_bg, size.x, size.y);

		SplashScreenSetup(size);

		// Scaling runs last, after every view has its text, fonts and added children.
		ResolutionScaler.ScaleRelativeLayout(this, (RelativeLayout) findViewById(R.id.selectWrap), true);
		ResolutionScaler.ScaleRelativeLayout(this, (RelativeLayout) findViewById(R.id.selectSplash), false);
	}

	@Override
	public void onResume() {
		super.onResume();

		// Fetched again rather than reusing the field from onCreate, so the player held by
		// ApplicationData at resume time is the one used.
		musicPlayer = ApplicationData.bgMusicPlayer(getApplicationContext());
		musicPlayer.PlayMusicForGameSelect();
	}

	@Override
	public void onStart() {
		super.onStart();

		// Runs on every start, not just on creation, so ads are set up each time the screen comes
		// back.
		AdsHelper.SetupAds(getApplicationContext(), (FrameLayout) findViewById(R.id.bannerframe9));
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public void onStop() {
		super.onStop();

		// The Flurry session is only ended for users who have not bought ad removal.
		if (UserProfile.hasPurchasedRemoveAds == false) {
			FlurryAgent.onEndSession(getApplicationContext());
		}
	}

	@Override
	public void onBackPressed() {
		// we don't want them to go back once they are on this activity
	}

	/**
	 * A tap on a card opens a full-screen copy of it, and a selection change updates
	 * currentSelectedCardNo.
	 */
	private void setupListeners(CoverFlow mCoverFlow, final int[] imageIDs, boolean reflectImages) {
		mCoverFlow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long id) {
				// The overlay is added over the whole content view with match-parent sizes and
				// removes itself from its parent when tapped.
				FetchableImageView fullImage = new FetchableImageView(GameSelectActivity.this, null);
				fullImage.setImageLocal(cardImageIDs[position], 1);
				fullImage.setScaleType(ImageView.ScaleType.FIT_XY);
				fullImage.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						((ViewGroup) v.getParent()).removeView(v);
					}
				});

				RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
						RelativeLayout.LayoutParams.MATCH_PARENT);
				addContentView(fullImage, lp);
			}
		});
		mCoverFlow.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int pos, long arg3) {
				currentSelectedCardNo = pos + 1;
			}

			// Leaves currentSelectedCardNo unchanged, so the last chosen card is still the one
			// submitted.
			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

			}
		});
	}

	/**
	 * Fills the top panel with the owner's avatar and story, then asks the Facebook Graph API for
	 * the owner's profile so the generic storyteller label can be replaced by their first name.
	 */
	private void UpdateTopPanel(long storyTellerFBID, String story) {
		FBImageFetcher avatar = new FBImageFetcher(this, storyTellerFBID, 160, 160);
		((RelativeLayout) findViewById(R.id.game_top_avatar_wrapper)).addView(avatar);

		// Keeps the story icon drawn above the avatar just added to the same wrapper.
		findViewById(R.id.game_top_avatar_wrapper_story_icon).bringToFront();

		TextView saidStr = (TextView) findViewById(R.id.game_top_saidStr);
		// Placeholder text shown until the Graph request returns.
		saidStr.setText(String.format(getResources().getString(R.string.FMT_SAIDSTR), getResources().getString(
				R.string.STRING_STORYTELLER)));
		FontHelper.SetTextViewFont(saidStr, FontType.MSR300, 36, FontColor.Blue, ShadowSize.Small_BELOW);

		TextView storyText = (TextView) findViewById(R.id.game_top_story);
		storyText.setText(story);
		FontHelper.SetTextViewFont(storyText, FontType.MSR700, 42, FontColor.Brown, ShadowSize.Small_BELOW);

		Request.Callback onComp = new Request.Callback() {

			@Override
			public void onCompleted(Response rsp) {
				// On error the placeholder stays; on success first_name from the returned graph
				// object fills the same format string.
				if (rsp.getError() == null) {
					GraphObject go = rsp.getGraphObject();
					final TextView saidStr = (TextView) findViewById(R.id.game_top_saidStr);

					saidStr.setText(String.format(getResources().getString(R.string.FMT_SAIDSTR),
							go.getProperty("first_name")));
				}

			}
		};

		// Runs asynchronously with the active session; the path is the owner's ID followed by a
		// slash, e.g. 12345/.
		Request.executeGraphPathRequestAsync(Session.getActiveSession(), storyTellerFBID + "/", onComp);
	}

	/**
	 * Shows a loading dialog, sends the game ID, the selected card number and the typed text, and
	 * on the reply either moves on or reports failure.
	 */
	public void SubmitCardButtonClick(View v) {
		// Created before the request so the async handler and the callback share it and both can
		// dismiss it.
		final AlertDialog loadingMsg = DialogHelper.DisplayLoadingDialog(this);

		XMLReqManager req = new XMLReqManager(this);

		EditText et = (EditText) findViewById(R.id.storyStoryInput);

		req.iSayGameSelectSubmit(UserProfile.myGameUserID, UserProfile.myGameToken, thisState.gameID,
				currentSelectedCardNo, et.getText().toString());

		AsyncCallRunnable aCallRun = new AsyncCallRunnable() {

			@Override
			public void run() {
				// xmlResp holds the reply; on success its data is read as the new game state.
				if (xmlResp.success) {
					// Finishes this screen before queueing the next one, so it is not left on the
					// back stack.
					finish();

					// Tries to queue the screen that fits the returned state; if that queues
					// nothing, the game list is queued instead so there is a next view to show.
					boolean viewAdded = ViewStackHelper.AddActivityForGamePlayButton((CurrentGameState) xmlResp.data);

					if (viewAdded == false)
						ViewStackHelper.AddGameListActivity();

					ViewStackHelper.ShowNextViewOnStack(GameSelectActivity.this);

					loadingMsg.dismiss();
				} else {
					// On failure the screen stays open so the player can try again.
					loadingMsg.dismiss();
					DialogHelper.DisplayActionFailedDialog(GameSelectActivity.this);
				}
			}
		};

		AsyncCallHandler aCall = new AsyncCallHandler(this, aCallRun, loadingMsg);
		aCall.execute(req);
	}

	/**
	 * Styles the splash overlay and arms its dismissal: a tap runs the same ease-out as the timed
	 * call but with 0 in place of 5000.
	 */
	private RelativeLayout SplashScreenSetup(Point screenSize) {

		final RelativeLayout splashScreen = (RelativeLayout) findViewById(R.id.selectSplash);

		FontHelper.SetTextViewFont((TextView) splashScreen.findViewById(R.id.selectSplash_t1), FontType.RLOUD, 150,
				FontColor.White, FontHelper.ShadowSize.Small_ABOVE);
		FontHelper.SetTextViewFont((TextView) splashScreen.findViewById(R.id.selectSplash_t2), FontType.RLOUD, 150,
				FontColor.White, FontHelper.ShadowSize.Small_ABOVE);
		FontHelper.SetTextViewFont((TextView) splashScreen.findViewById(R.id.selectSplash_t3), FontType.MSR700, 62,
				FontColor.White, FontHelper.ShadowSize.Small_ABOVE);

		ResolutionScaler.RelativeLayoutMarginTopFixAfterScaling(findViewById(R.id.selectSplash_t1));
		ResolutionScaler.RelativeLayoutMarginTopFixAfterScaling(findViewById(R.id.selectSplash_t2));
		ResolutionScaler.RelativeLayoutMarginTopFixAfterScaling(findViewById(R.id.selectSplash_cardWrap));
		ResolutionScaler.RelativeLayoutMarginTopFixAfterScaling(findViewById(R.id.selectSplash_t3));

		splashScreen.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				AnimationHelper.EaseOutForTarget(splashScreen, 750, 0, true);
			}
		});

		AnimationHelper.EaseOutForTarget(splashScreen, 750, 5000, true);

		return splashScreen;
	}

	/**
	 * Builds the navigation bar from the round number and game stack in thisState.
	 */
	private void SetupNavigationBar() {
		RelativeLayout navBar = (RelativeLayout) findViewById(R.id.navLayout);

		NavigationHelper navHelper = new NavigationHelper(this, navBar);

		navHelper.NavBarForGameSelect(thisState.roundNo, thisState.gameStack);
	}
}

/*
 * Drives the storyteller's turn, where the player picks one of their own cards and writes a story
 * for it. onCreate reads the shared game state and shows the player's own avatar and instructions
 * in the top panel. It maps held card IDs to drawables for a coverflow and lays a splash with the
 * player's avatar over the screen. The coverflow keeps currentSelectedCardNo current. The submit
 * button checks the story length, sends the card number and text, and on success clears the view
 * stack and opens the game list.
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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selnozo.shutterbug.FetchableImageView;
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
import com.dalbetra.isay.GameModels.GameStatus;
import com.dalbetra.isay.GameModels.UserProfile;
import com.dalbetra.isay.Models.AsyncCallHandler;
import com.dalbetra.isay.Models.AsyncCallRunnable;
import com.dalbetra.isay.Models.XMLReqManager;

import pl.polidea.coverflow.CoverFlow;

public class GameStoryActivity extends ISayActivity {

	private BGMusicPlayer musicPlayer;
	/**
	 * Shared game state taken in onCreate; it supplies the cards, the game ID and the nav-bar
	 * data.
	 */
	private CurrentGameState thisState;
	/**
	 * 1-based coverflow position of the chosen card (pos + 1 from the selection listener), sent
	 * with the story; stays 1 if the player never scrolls.
	 */
	private int currentSelectedCardNo = 1;

	/**
	 * Drawable IDs parallel to myCurrentCards, indexed by coverflow position when a card is
	 * tapped.
	 */
	private int[] cardImageIDs;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_game_story);

		ApplicationData.wasInitByNewActivity = false;
		thisState = ApplicationData.gameState;

		musicPlayer = ApplicationData.bgMusicPlayer(getApplicationContext());

		// Must follow the thisState assignment, which it reads.
		SetupNavigationBar();

		// Uses only UserProfile and string resources, not the game state.
		UpdateTopPanel();

		((TextView) findViewById(R.id.storyInstructTxt)).setText(getResources().getString(
				R.string.GAME_OWNER_PICK_CARD_INSTRUCTION_BOTTOM));

		FontHelper.SetTextViewFont((TextView) findViewById(R.id.storyInstructTxt), FontType.MSR900, 30,
				FontHelper.FontColor.Gray, FontHelper.ShadowSize.Small_BELOW);

		FontHelper.SetButtonFont((Button) findViewById(R.id.storySubmitBtn), FontType.RLOUD, 92, FontColor.White,
				FontHelper.ShadowSize.Small_ABOVE);

		// Sized to the hand; an empty hand leaves the array empty and the selection at 1.
		cardImageIDs = new int[thisState.myCurrentCards.size()];

		int counter = 0;
		for (int myCardID : thisState.myCurrentCards) {
			if (counter == 0)
				currentSelectedCardNo = 1;
			// Card ID 42 maps to the drawable name card_042; an unknown name yields resource ID 0.
			cardImageIDs[counter] = getResources().getIdentifier("card_" + String.format("%1$03d", myCardID),
					"drawable", getPackageName());

			counter++;
		}

		// Display size in pixels, used for the background bitmap and passed to the splash setup.
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);

		final FetchableImageView splashBG = (FetchableImageView) findViewById(R.id.storyGameBG);
		splashBG.setImageLocal(R.drawable.game_bg, size.x, size.y);

		CoverFlow reflectingCoverFlow = (CoverFlow) findViewById(R.id.coverflowReflect);
		CoverflowHelper.SetupCoverFlow(this, reflectingCoverFlow, cardImageIDs, false, 900, 506, 0);

		setupListeners(reflectingCoverFlow, cardImageIDs, true);

		SplashScreenSetup(size);

		// Scales the layouts after all content, including the splash avatar, is in place.
		ResolutionScaler.ScaleRelativeLayout(this, (RelativeLayout) findViewById(R.id.storyWrap), true);
		ResolutionScaler.ScaleRelativeLayout(this, (RelativeLayout) findViewById(R.id.storySplash), false);
	}

	@Override
	public void onResume() {
		super.onResume();

		// Fetched again on each resume and switched to the story-screen track.
		musicPlayer = ApplicationData.bgMusicPlayer(getApplicationContext());

		musicPlayer.PlayMusicForGameStory();
	}

	@Override
	public void onStart() {
		super.onStart();

		// Runs on every start, so the banner in bannerframe10 is set up each time the screen
		// becomes visible.
		AdsHelper.SetupAds(getApplicationContext(), (FrameLayout) findViewById(R.id.bannerframe10));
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
	 * A tap on a card adds a full-screen copy over the content that removes itself when tapped; a
	 * selection change stores the 1-based position.
	 */
	private void setupListeners(CoverFlow mCoverFlow, final int[] imageIDs, boolean reflectImages) {
		mCoverFlow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long id) {
				FetchableImageView fullImage = new FetchableImageView(GameStoryActivity.this, null);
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

			// No selection leaves the previous card number in place.
			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

			}
		});
	}

	/**
	 * Rejects an empty story or one over 100 characters with a message before any dialog or
	 * request, e.g. 101 characters stops here; 1 to 100 characters go on with the card number.
	 */
	public void SubmitStoryButtonClick(View v) {
		EditText et = (EditText) findViewById(R.id.storyStoryInput);

		if (et.length() == 0 || et.length() > 100) {
			DialogHelper.DisplayMessageDialog(this,
					getResources().getString(R.string.GAME_OWNER_LOADING_MESSAGE_ERROR_TITLE), getResources()
							.getString(R.string.GAME_OWNER_LOADING_MESSAGE_INPUT_ERROR_CONTENT));
			return;
		}

		// The same dialog goes to the async handler and to the callback, which dismisses it in
		// both branches.
		final AlertDialog loadingMsg = DialogHelper.DisplayLoadingDialog(this);

		XMLReqManager req = new XMLReqManager(this);
		req.iSayGameStorySubmit(UserProfile.myGameUserID, UserProfile.myGameToken, thisState.gameID,
				currentSelectedCardNo, et.getText().toString());

		AsyncCallRunnable aCallRun = new AsyncCallRunnable() {

			@Override
			public void run() {
				if (xmlResp.success) {
					// Ends this screen and queues the game list on an emptied view stack before
					// showing the next view.
					finish();

					ViewStackHelper.ClearViewStack();
					ViewStackHelper.AddGameListActivity();

					ViewStackHelper.ShowNextViewOnStack(GameStoryActivity.this);

					loadingMsg.dismiss();
				} else {
					// On failure the screen stays open so the player can edit the story and
					// resubmit.
					loadingMsg.dismiss();
					DialogHelper.DisplayActionFailedDialog(GameStoryActivity.this);
				}
			}
		};

		AsyncCallHandler aCall = new AsyncCallHandler(this, aCallRun, loadingMsg);
		aCall.execute(req);
	}

	/**
	 * Top panel for the storyteller: the player's own avatar, a prompt formatted with
	 * UserProfile.myFBName rather than a fetched name, and fixed instruction text.
	 */
	private void UpdateTopPanel() {
		FBImageFetcher avatar = new FBImageFetcher(this, UserProfile.myFBID, 160, 160);
		((RelativeLayout) findViewById(R.id.game_top_avatar_wrapper)).addView(avatar);

		// Keeps the story icon above the avatar just added to the same wrapper.
		findViewById(R.id.game_top_avatar_wrapper_story_icon).bringToFront();

		TextView saidStr = (TextView) findViewById(R.id.game_top_saidStr);
		saidStr.setText(String.format(getResources().getString(R.string.GAME_OWNER_PICK_CARD_INSTRUCTION2),
				UserProfile.myFBName));
		FontHelper.SetTextViewFont(saidStr, FontType.MSR300, 36, FontColor.Blue, ShadowSize.Small_BELOW);

		TextView storyText = (TextView) findViewById(R.id.game_top_story);
		storyText.setText(getResources().getString(R.string.GAME_OWNER_PICK_CARD_INSTRUCTION));
		FontHelper.SetTextViewFont(storyText, FontType.MSR700, 42, FontColor.Brown, ShadowSize.Small_BELOW);
	}

	/**
	 * Styles the splash, adds a 170 by 170 avatar of the player, and arms its ease-out.
	 */
	private void SplashScreenSetup(Point screenSize) {

		final RelativeLayout splashScreen = (RelativeLayout) findViewById(R.id.storySplash);

		FontHelper.SetTextViewFont((TextView) splashScreen.findViewById(R.id.storySplash_t1), FontType.RLOUD, 150,
				FontColor.White, FontHelper.ShadowSize.Small_ABOVE);
		FontHelper.SetTextViewFont((TextView) splashScreen.findViewById(R.id.storySplash_t2), FontType.RLOUD, 150,
				FontColor.White, FontHelper.ShadowSize.Small_ABOVE);
		FontHelper.SetTextViewFont((TextView) splashScreen.findViewById(R.id.storySplash_t3), FontType.MSR700, 62,
				FontColor.White, FontHelper.ShadowSize.Small_ABOVE);

		ResolutionScaler.RelativeLayoutMarginTopFixAfterScaling(findViewById(R.id.storySplash_t1));
		ResolutionScaler.RelativeLayoutMarginTopFixAfterScaling(findViewById(R.id.storySplash_t2));
		ResolutionScaler.RelativeLayoutMarginTopFixAfterScaling(findViewById(R.id.story_splash_avatar));
		ResolutionScaler.RelativeLayoutMarginTopFixAfterScaling(findViewById(R.id.story_splash_avatar_name));
		ResolutionScaler.RelativeLayoutMarginTopFixAfterScaling(findViewById(R.id.storySplash_t3));

		FBImageFetcher avatar = new FBImageFetcher(this, UserProfile.myFBID, 170, 170);
		((LinearLayout) findViewById(R.id.story_splash_avatar)).addView(avatar);

		splashScreen.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				AnimationHelper.EaseOutForTarget(splashScreen, 750, 0, true);
			}
		});

		// Armed at setup: the timed call passes 5000 where the tap handler passes 0.
		AnimationHelper.EaseOutForTarget(splashScreen, 750, 5000, true);
	}

	/**
	 * Tells the navigation bar whether the game is still new, along with the round number and game
	 * stack.
	 */
	private void SetupNavigationBar() {
		RelativeLayout navBar = (RelativeLayout) findViewById(R.id.navLayout);

		NavigationHelper navHelper = new NavigationHelper(this, navBar);

		navHelper.NavBarForGameStory(thisState.status == GameStatus.NewGame, thisState.roundNo, thisState.gameStack);
	}
}

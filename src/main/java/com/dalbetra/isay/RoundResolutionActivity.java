/*
 * Shows the result of one game round from the shared ApplicationData.gameState. onCreate finds the
 * storyteller entry in roundResolution and fills the header with that player's avatar, card and
 * story. It then inflates one cell per player showing the card played, who voted for it, whether
 * the guess was right and the score breakdown. The storyteller's first name arrives later from an
 * asynchronous Facebook Graph request that rewrites the header line. A splash overlay is set up
 * and faded out unless the intent flag isFromGameInfo is set, in which case it is removed at once;
 * onStart handles the ad banner, onStop ends the Flurry session, and the continue button advances
 * the view stack and closes the screen.
 */
package com.dalbetra.isay;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.dalbetra.isay.AppHelpers.FBImageFetcher;
import com.dalbetra.isay.AppHelpers.FontHelper;
import com.dalbetra.isay.AppHelpers.ISayActivity;
import com.dalbetra.isay.AppHelpers.NavigationHelper;
import com.dalbetra.isay.AppHelpers.ResolutionScaler;
import com.dalbetra.isay.AppHelpers.ViewStackHelper;
import com.dalbetra.isay.GameModels.CurrentGameState;
import com.dalbetra.isay.GameModels.GameResolutionPlayer;
import com.dalbetra.isay.GameModels.UserProfile;

public class RoundResolutionActivity extends ISayActivity {
    /**
     * Set once in onCreate from the intent extras and read afterwards by SetupNavigationBar and by
     * the splash branch; when true the splash overlay is removed instead of shown.
     */
    private boolean isFromGameInfo = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_round_resolution);
		
		ApplicationData.wasInitByNewActivity = false;
		
		// The activity must be started with an extras bundle; getBoolean returns false when the
		// isFromGameInfo key is absent, so the splash is then shown.
		Bundle extras = getIntent().getExtras();
		// Assigned before SetupNavigationBar runs, because that method passes this flag on to the
		// navigation helper.
		this.isFromGameInfo = extras.getBoolean("isFromGameInfo");
		
		// ############################################################################################################
        // NAV BAR                                                                                                    #        
		// ############################################################################################################
		
		SetupNavigationBar();
		
		// Every loop below walks this same roundResolution list, so its order sets the order of
		// the rank cells and the order of the voter slots inside each cell.
		CurrentGameState currentState = ApplicationData.gameState;
		
		// ############################################################################################################
        // STORYTELLER                                                                                                #        
		// ############################################################################################################
		
		String ownerStory = "";
		// These defaults survive when no entry has isStoryTell set; otherwise only the first such
		// entry is taken and the loop stops there.
		int storyTellerCardNo = 0;
		long storyTellerFBID = 0;
        for (GameResolutionPlayer p: currentState.roundResolution)
        {
            if (p.isStoryTell)
            {
            	ownerStory = p.story;
            	storyTellerCardNo = p.cardNoPlayerOwn;
            	storyTellerFBID = p.playerFBID;
                break;
            }
        }
        
        // Set story teller avatar
        LinearLayout sTellerImageWrapper = (LinearLayout)findViewById(R.id.roundResStoryTeller);
        sTellerImageWrapper.addView(new FBImageFetcher(this, storyTellerFBID, 160,160));
		
        // Set Story teller card
		FetchableImageView storyTellerCard = (FetchableImageView) findViewById(R.id.roundResStoryCard);
		// The drawable name is built by zero-padding the card number to three digits, so card 7
		// resolves to "card_007"; each player's card below is looked up by the same naming rule.
		storyTellerCard.setImageLocal(
			getResources().getIdentifier(String.format("card_%03d", storyTellerCardNo), "drawable", getPackageName())
			, 4);
		
        // Update to who said text
		TextView saidStr = (TextView)findViewById(R.id.roundResWhoSaidText);
		// Fills the format with the generic storyteller string as a placeholder;
		// GetStoryTellerNameAndUpdateToWhoSaid later replaces it with the first name, and the
		// placeholder stays if that request fails.
		saidStr.setText(String.format(getResources().getString(R.string.FMT_SAIDSTR),getResources().getString(R.string.STRING_STORYTELLER)));
        FontHelper.SetTextViewFont(saidStr, FontHelper.FontType.MSR300, 36, FontHelper.FontColor.Blue,FontHelper.ShadowSize.None);
        
        // Update Story text
		TextView storyStr = (TextView)findViewById(R.id.roundResStoryText);
		// Wraps the story in literal double quotes before styling it.
		storyStr.setText("\"" + ownerStory + "\"");
        FontHelper.SetTextViewFont(storyStr, FontHelper.FontType.MSR700, 42, FontHelper.FontColor.Brown,FontHelper.ShadowSize.None);
		
        // Started after the placeholder text is set, so the asynchronous result overwrites the
        // placeholder when it arrives rather than the other way round.
        GetStoryTellerNameAndUpdateToWhoSaid(storyTellerFBID);
        
        
        // ############################################################################################################
        // VOTED FOR PANEL                                                                                            #        
        // ############################################################################################################

        FontHelper.SetTextViewFont((TextView)findViewById(R.id.roundRes_t1), FontHelper.FontType.MSR900, 30,FontHelper.FontColor.Gray, FontHelper.ShadowSize.Small_BELOW);
        FontHelper.SetTextViewFont((TextView)findViewById(R.id.roundRes_t2), FontHelper.FontType.MSR900, 30,FontHelper.FontColor.Gray, FontHelper.ShadowSize.Small_BELOW);
        FontHelper.SetTextViewFont((TextView)findViewById(R.id.roundRes_t3), FontHelper.FontType.MSR900, 30,FontHelper.FontColor.Gray, FontHelper.ShadowSize.Small_BELOW);
		
		// ############################################################################################################
        // RANK                                                                                                       #        
		// ############################################################################################################
		
				
		LinearLayout rankWrapper = (LinearLayout) findViewById(R.id.roundResRankWrapper);
		
        // Builds one cell per roundResolution entry, the storyteller included; each cell is
        // inflated detached (attachToRoot false) and is only added to rankWrapper at the end, once
        // it is fully filled.
        for (GameResolutionPlayer p: currentState.roundResolution)
        {
        	// create cell
        	LinearLayout thisPlayerWrapper = (LinearLayout)getLayoutInflater().inflate(R.layout.rd_res_player_cell,
                (ViewGroup)findViewById(R.id.roundResRankWrapper), false);

        	
        	// Tapping a cell overlays that player's card full screen; the overlay removes itself
        	// from its parent when tapped, and every tap on a cell adds a fresh overlay.
        	thisPlayerWrapper.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                	FetchableImageView fullImage = new FetchableImageView(RoundResolutionActivity.this, null);
                	// p is the loop variable captured by this listener, so each cell opens its own
                	// player's card.
                	int resID = getResources().getIdentifier("card_" + String.format("%1$03d", p.cardNoPlayerOwn), "drawable", getPackageName());
                	fullImage.setImageLocal(resID, 1);
                	fullImage.setScaleType(ImageView.ScaleType.FIT_XY);
                	fullImage.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View view) {
                        	((ViewGroup)view.getParent()).removeView(view);
                        }
                	});
                	
                	RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                	// addContentView puts the overlay on top of the existing content instead of
                	// replacing the layout set in onCreate.
                	addContentView(fullImage, lp);
                }
            });
        	// ############################################################################################################
	        // HIGHLIGHT IF MY CARD                                                                                       
			// ############################################################################################################
			
            if (p.playerFBID==UserProfile.myFBID)
            {
            	// The signed-in player's own cell, found by comparing Facebook ids with
            	// UserProfile.myFBID, gets a distinct background from everyone else's.
            	thisPlayerWrapper.setBackgroundResource(R.drawable.roundres_cell_bg_me);
            }
            else
            {
            	thisPlayerWrapper.setBackgroundResource(R.drawable.roundres_cell_bg);
            }
			
            // ############################################################################################################
            // AVATAR IMAGE                                                                                               #        
    		// ############################################################################################################
    		
            ((LinearLayout)thisPlayerWrapper.findViewById(R.id.rd_res_player_avatar)).addView(new FBImageFetcher(this, p.playerFBID, 160,160));
            
            // ############################################################################################################
            // CARD IMAGE                                                                                                 #        
    		// ############################################################################################################
            
            FetchableImageView cardPlayed = (FetchableImageView)thisPlayerWrapper.findViewById(R.id.rd_res_player_card);
            int resID = getResources().getIdentifier("card_" + String.format("%1$03d", p.cardNoPlayerOwn), "drawable", getPackageName());
            cardPlayed.setImageLocal(resID, 4);
            
            // ############################################################################################################
            // PLAYERS WHO VOTED FOR THIS                                                                                 #        
    		// ############################################################################################################
            
            int votedCount = 0;
            
            // The voter strip gets one slot per roundResolution entry: an 86x86 avatar for each
            // entry whose vote matches this cell's card, otherwise an empty placeholder image, so
            // every cell shows the same number of slots. Example: with four entries and two votes
            // for this card, two avatars and two placeholders appear and votedCount ends at 2.
            LinearLayout playersVotedThisWrapper = (LinearLayout)thisPlayerWrapper.findViewById(R.id.rd_res_player_voter_wrapper);
        	for (GameResolutionPlayer ip: currentState.roundResolution)
        	{
        		if (ip.cardVotedFor==p.cardNoPlayerOwn)
	        	{
	        		FBImageFetcher avatar2 = new FBImageFetcher(this, ip.playerFBID,86,86);
	        		playersVotedThisWrapper.addView(avatar2);
	        		votedCount++;
	        	}
	        	else
	        	{
	        		ImageView emptyImg = new ImageView(this);
	        		emptyImg.setImageResource(R.drawable.player_img_empty);
	        		emptyImg.setLayoutParams(new LinearLayout.LayoutParams(86,86));
	        		playersVotedThisWrapper.addView(emptyImg);
	        	}
        	}
        	
        	
            // ############################################################################################################
            // GUESS CORRECT LABEL                                                                                        #        
    		// ############################################################################################################
        	TextView guessedLabel = (TextView)thisPlayerWrapper.findViewById(R.id.rd_res_player_guessed_label);
        	// The storyteller gets its own label; every other player is marked correct exactly
        	// when cardVotedFor equals the storyteller's card number found before the loop.
        	if (p.isStoryTell)
        	{
        		guessedLabel.setText(getResources().getString(R.string.ROUNDRES_GUESS_CORRECT_LABEL_STORYTELL));
        		FontHelper.SetTextViewFont(guessedLabel, FontHelper.FontType.MSR900, 34, FontHelper.FontColor.PaleBlue, FontHelper.ShadowSize.Small_BELOW);
        	}
        	else
        	{
        		boolean guessedCorrect = (p.cardVotedFor==storyTellerCardNo)?true:false;
	        	if (guessedCorrect)
	        	{
	            	guessedLabel.setText(getResources().getString(R.string.ROUNDRES_GUESS_CORRECT_LABEL_CORRECT));
	            	FontHelper.SetTextViewFont(guessedLabel, FontHelper.FontType.MSR900, 34, FontHelper.FontColor.Green, FontHelper.ShadowSize.Small_BELOW);
	        	}
	        	else
	        	{
	        		guessedLabel.setText(getResources().getString(R.string.ROUNDRES_GUESS_CORRECT_LABEL_WRONG));
	            	FontHelper.SetTextViewFont(guessedLabel, FontHelper.FontType.MSR500, 34, FontHelper.FontColor.Gray, FontHelper.ShadowSize.Small_BELOW);
	        	}
        	}
        	
        	
        	
        	FontHelper.SetTextViewFont(((TextView)thisPlayerWrapper.findViewById(R.id.rd_res_total_pts_text)), FontHelper.FontType.MSR500, 40, FontHelper.FontColor.Gray, FontHelper.ShadowSize.Small_BELOW);
        	FontHelper.SetButtonFont(((Button)findViewById(R.id.roundResContBtn)), FontHelper.FontType.RLOUD, 92, FontHelper.FontColor.White, FontHelper.ShadowSize.Small_ABOVE);

            // ############################################################################################################
            // SCORE GUESSED                                                                                              #        
    		// ############################################################################################################
        	
        	UpdateGuessedScore(thisPlayerWrapper, p.fromScore, p.toScore, votedCount, p.isStoryTell);
            
            // ############################################################################################################
            // SCORE VOTED FOR                                                                                            #        
    		// ############################################################################################################
            
            UpdateVoterScore(thisPlayerWrapper, p.fromScore, p.toScore, votedCount, p.isStoryTell);
            

            // ############################################################################################################
            // THIS ROUND SCORE                                                                                           #        
    		// ############################################################################################################
            
			TextView scoreWonThisRd = (TextView)thisPlayerWrapper.findViewById(R.id.rd_res_player_score_total);
			// scoreWonThisRound is shown as supplied by the game state, not derived from fromScore
			// and toScore like the two breakdown figures above.
			scoreWonThisRd.setText( Integer.toString(p.scoreWonThisRound) );
            FontHelper.SetTextViewFont(scoreWonThisRd, FontHelper.FontType.MSR900, 78, FontHelper.FontColor.Brown, FontHelper.ShadowSize.Small_BELOW);
			
            // ############################################################################################################
            // FINISH UP, ADD TO WRAPPER                                                                                  #        
    		// ############################################################################################################
			rankWrapper.addView(thisPlayerWrapper);
        }
        
        
        
        
        // ############################################################################################################
        // SCALE ALL THAT RAND LAYOUT                                                                                 #        
        // ############################################################################################################
        
        ResolutionScaler.ScaleLinearLayout(this, (LinearLayout)findViewById(R.id.roundResWrap), true);
        
        // ############################################################################################################
        // IF COMING FROM GAME INFO, REMOVE SPLASH                                                                    #
        // ############################################################################################################
        if (this.isFromGameInfo)
        {
        	// The cast below requires the splash wrapper's parent to be a LinearLayout; removing
        	// the wrapper drops the overlay entirely when coming from the game info screen.
        	RelativeLayout splash = (RelativeLayout)findViewById(R.id.roundResSplashWrap);
        	((LinearLayout)splash.getParent()).removeView(splash);
        }
        else
        {
        	// ############################################################################################################
            // SPLASH SCREEN                                                                                              #        
            // ############################################################################################################
            SplashScreenSetup();
    		// The splash wrapper is scaled in its own call, separate from roundResWrap, and with
    		// false where the main layout passes true.
    		ResolutionScaler.ScaleRelativeLayout(this, (RelativeLayout)findViewById(R.id.roundResSplashWrap), false);
        }
        
	}

    @Override
    public void onStart() {
        super.onStart();
        FrameLayout bannerFrame = (FrameLayout)findViewById(R.id.bannerframe12);
        // onStart runs every time the activity becomes visible: the banner frame is removed when
        // ads were bought (it is already gone on a later start), otherwise ads are set up again.
        if (UserProfile.hasPurchasedRemoveAds)
        {
        	if (bannerFrame != null) ((ViewGroup)bannerFrame.getParent()).removeView(bannerFrame);
        }
        else
        {
        	AdsHelper.SetupAds(getApplicationContext(), (FrameLayout)findViewById(R.id.bannerframe12));
        }
    }
    
    @Override
    protected void onPause(){
    	super.onPause();
    }
	
    @Override
    public void onStop() {
        super.onStop();
        // Reads the same purchase flag that onStart uses for the banner, so the Flurry session end
        // is skipped for users who bought ad removal.
        if (!UserProfile.hasPurchasedRemoveAds)
        	FlurryAgent.onEndSession(getApplicationContext());
    }
    
	
	
	public void ContinueButtonClick(View v)
	{
		// Shows the next screen from the view stack first; finish() then removes this activity so
		// going back does not return to the results.
		ViewStackHelper.ShowNextViewOnStack(this);
		finish();
	}
	
	
	/**
	 * Shows the points earned from guessing as the round's total gain minus the points credited
	 * for votes received. Example: fromScore 10, toScore 15 and 2 votes give 3. The storyteller's
	 * cell shows "-" instead of a number.
	 */
	private void UpdateGuessedScore(View parent, int fromScore, int toScore, int votesReceived, boolean isStoryTell)
	{
		TextView guessedScore = (TextView)parent.findViewById(R.id.rd_res_player_score_guess);
		FontHelper.SetTextViewFont(guessedScore, FontHelper.FontType.MSR500, 60, FontHelper.FontColor.Gray, FontHelper.ShadowSize.Small_BELOW);
		
		if (isStoryTell)
		{
			guessedScore.setText("-");
		}
		else
		{
			int guessScore = (toScore-fromScore) - votesReceived;
			guessedScore.setText(String.valueOf(guessScore));
			
		}
	}
	
	/**
	 * Shows the points tied to votes: the storyteller is credited with the whole gain toScore
	 * minus fromScore, every other player with the number of votes their card received. For a
	 * non-storyteller the guess and vote figures therefore add up to the round's gain; a
	 * storyteller going from 12 to 15 shows 3.
	 */
	private void UpdateVoterScore(View parent, int fromScore, int toScore, int votesReceived, boolean isStoryTell)
	{
		TextView voterScore = (TextView)parent.findViewById(R.id.rd_res_player_score_voted);
		FontHelper.SetTextViewFont(voterScore, FontHelper.FontType.MSR500, 60, FontHelper.FontColor.Gray, FontHelper.ShadowSize.Small_BELOW);
		int voteScore = 0;
		if (isStoryTell)
		{
			voteScore = (toScore-fromScore);
		}
		else
		{
			voteScore = votesReceived;
		}
		voterScore.setText(String.valueOf(voteScore));
	}
	
	
	
	private void GetStoryTellerNameAndUpdateToWhoSaid(long fbID)
	{
		// On success the header line is rebuilt from the Graph object's first_name property; on
		// error nothing changes and the placeholder text set in onCreate remains.
		Request.Callback onComp = new Request.Callback()
		{
			@Override
			public void onCompleted(Response response) {
				if (response.getError()==null)
				{
					GraphObject go = response.getGraphObject();
					TextView saidStr = (TextView)findViewById(R.id.roundResWhoSaidText);
					saidStr.setText(String.format(RoundResolutionActivity.this.getResources().getString(R.string.FMT_SAIDSTR),go.getProperty("first_name")));
					
				}
				
			}
			
		};
		// The Graph path is the Facebook id followed by a slash, requested with the current active
		// session; the call returns at once and onComp runs when the response arrives.
		Request.executeGraphPathRequestAsync(Session.getActiveSession(),fbID + "/",onComp);
	}
	
    private void SplashScreenSetup()
    {
    	// Declared final so the click listener below can refer to it.
    	final RelativeLayout splashScreen = (RelativeLayout)findViewById(R.id.roundResSplashWrap);
    	// Applies the helper's top-margin adjustment to each of the three splash text views before
    	// their fonts are set.
    	ResolutionScaler.RelativeLayoutMarginTopFixAfterScaling(findViewById(R.id.roundres_splash_t1));
    	ResolutionScaler.RelativeLayoutMarginTopFixAfterScaling(findViewById(R.id.roundres_splash_t2));
    	
    	
    	ResolutionScaler.RelativeLayoutMarginTopFixAfterScaling(findViewById(R.id.roundres_splash_t3));
    	
    	// Tapping the splash starts the fade-out with 0 as the third argument, while the call at
    	// the end of this method makes the same fade call with 5000 in its place.
    	splashScreen.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                	AnimationHelper.EaseOutForTarget(splashScreen, 1000, 0, true);
                }
            });
    	
    	// The two headline texts share one large style and the third line uses a smaller one, all
    	// in white with a small shadow above.
    	FontHelper.SetTextViewFont(((TextView)splashScreen.findViewById(R.id.roundres_splash_t1))
                , FontHelper.FontType.RLOUD, 150, FontHelper.FontColor.White, FontHelper.ShadowSize.Small_ABOVE);
    	FontHelper.SetTextViewFont(((TextView)splashScreen.findViewById(R.id.roundres_splash_t2))
                , FontHelper.FontType.RLOUD, 150, FontHelper.FontColor.White, FontHelper.ShadowSize.Small_ABOVE);
    	FontHelper.SetTextViewFont(((TextView)splashScreen.findViewById(R.id.roundres_splash_t3))
                , FontHelper.FontType.MSR700, 58, FontHelper.FontColor.White, FontHelper.ShadowSize.Small_ABOVE);
    	
    	AnimationHelper.EaseOutForTarget(splashScreen, 1000, 5000, true);
    }
    
    private void SetupNavigationBar()
    {
        // Reads the round number and deck for the bar from the shared game state, so
        // ApplicationData.gameState must already hold this round's resolution.
        CurrentGameState gameState = ApplicationData.gameState;
        RelativeLayout navBar = (RelativeLayout)findViewById(R.id.navLayout);
        NavigationHelper navHelper = new NavigationHelper(this, navBar);
        // Relies on isFromGameInfo already holding the value from the intent extras, which
        // onCreate assigns before calling this method.
        navHelper.NavBarForRoundResolution(gameState.roundResRound, gameState.roundResDeck, this.isFromGameInfo);
    }

}

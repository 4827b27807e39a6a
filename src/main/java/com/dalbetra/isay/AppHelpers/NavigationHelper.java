/*
 * Builds the top navigation bar for each screen by adding new views to one RelativeLayout given at
 * construction. Each NavBarFor method adds a fixed set of buttons, the logo, a centered title or
 * the round and deck readout, placed by pixel left and top margins. None of them clears the bar
 * first, so NavBarClean must run before another layout is built into the same bar, or the views
 * pile up. Most buttons push an entry through ViewStackHelper on click and then ask it to show the
 * next view from the caller activity. The back button instead finishes that activity.
 */
package com.dalbetra.isay.AppHelpers;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalbetra.isay.GameModels.UserProfile;
import com.dalbetra.isay.R;

/*
 * Fills the top navigation bar of an activity with the buttons, logo and texts of each screen.
 */
public class NavigationHelper {
	/**
	 * Left margins in pixels shared by several screens. 944 places a right-hand button, 943 is
	 * used only by the round results chat button, and 425 places the logo on every screen but the
	 * game listing. 38 is the top margin given to every button.
	 */
	private final int NavBarMargins_Right_Middle = 944;
	private final int NavBarMargins_Right_NextOfMiddle = 943;
	private final int NavBarMargins_FarLeft_Middle = 425;
	private final int NavBarMargins_FromTop = 38;
	/**
	 * The activity used as context for each created view, for string lookups and for click
	 * navigation; navBar is the container that every view is added to.
	 */
	private final ISayActivity callerAct;
	private final RelativeLayout navBar;

	public NavigationHelper(ISayActivity callerActivity, RelativeLayout targetBar) {
		callerAct = callerActivity;
		navBar = targetBar;
	}
	/**
	 * Removes every child, including views added by earlier NavBarFor calls; call it before
	 * building a different layout into the same bar.
	 */
	public void NavBarClean(){
		navBar.removeAllViews();
	}
	public void NavBarForCreateGame(){
		navBar.addView(CreateBackBtn(27, NavBarMargins_FromTop));

		navBar.addView(CreateISAYMidLogo(NavBarMargins_FarLeft_Middle, 0));

		navBar.addView(CreateSettingsBtn(NavBarMargins_Right_Middle, NavBarMargins_FromTop));
	}
	/**
	 * Only the game listing bar has shop, help and leaderboard buttons, and it puts the logo at
	 * 424 instead of the shared 425.
	 */
	public void NavBarForGameListing(){
		navBar.addView(CreateShopBtn(64, NavBarMargins_FromTop));
		
		navBar.addView(CreateHelpBtn(283, NavBarMargins_FromTop));
		
		navBar.addView(CreateISAYMidLogo(424, 0));

		navBar.addView(CreateOutGameLBBtn(688, NavBarMargins_FromTop));

		navBar.addView(CreateSettingsBtn(NavBarMargins_Right_Middle, NavBarMargins_FromTop));
	}
	public void NavBarForSettings(){
		navBar.addView(CreateBackBtn(27, NavBarMargins_FromTop));

		navBar.addView(CreateISAYMidLogo(NavBarMargins_FarLeft_Middle, 0));
	}
	public void NavBarForShop(){
		navBar.addView(CreateBackBtn(27, NavBarMargins_FromTop));

		navBar.addView(CreateISAYMidLogo(NavBarMargins_FarLeft_Middle, 0));
	}
	/**
	 * When isNewGame is true the chat button is left out, so the story screen of a new game shows
	 * only the round and deck readout and the title.
	 */
	public void NavBarForGameStory(boolean isNewGame, long round, long deck){
		navBar.addView(CreateRoundDeckText(round, deck));
		
		navBar.addView(CreateMiddleText(callerAct.getResources().getString(R.string.NAVBAR_TEXT_STORY), 90));

		if(isNewGame==false){
			navBar.addView(CreateChatBtn(NavBarMargins_Right_Middle, NavBarMargins_FromTop));
		}
	}
	public void NavBarForGameSelect(long round, long deck){
		navBar.addView(CreateRoundDeckText(round, deck));
		
		navBar.addView(CreateMiddleText(callerAct.getResources().getString(R.string.NAVBAR_TEXT_SELECT), 90));
		
		navBar.addView(CreateChatBtn(NavBarMargins_Right_Middle, NavBarMargins_FromTop));
	}
	public void NavBarForGameVote(long round, long deck){
		navBar.addView(CreateRoundDeckText(round, deck));
		
		navBar.addView(CreateMiddleText(callerAct.getResources().getString(R.string.NAVBAR_TEXT_VOTE), 90));

		navBar.addView(CreateChatBtn(NavBarMargins_Right_Middle, NavBarMargins_FromTop));
	}
	public void NavBarForGameResolution(long round, long deck){
		navBar.addView(CreateMiddleText(callerAct.getResources().getString(R.string.NAVBAR_TEXT_GAMERES), 90));
	}
	/**
	 * When opened from game info the chat button is left out; otherwise it sits at 943 rather than
	 * the 944 used by the other chat buttons.
	 */
	public void NavBarForRoundResolution(long round, long deck, boolean isFromGameInfo ){
		navBar.addView(CreateRoundDeckText(round, deck));
		
		navBar.addView(CreateMiddleText(callerAct.getResources().getString(R.string.NAVBAR_TEXT_ROUND_RESULTS), 90));
		
		if(isFromGameInfo==false){
			navBar.addView(CreateChatBtn(NavBarMargins_Right_NextOfMiddle, NavBarMargins_FromTop));
		}
	}
	public void NavBarForGameInfo(){
		navBar.addView(CreateBackBtn(27, NavBarMargins_FromTop));

		navBar.addView(CreateMiddleText(callerAct.getResources().getString(R.string.NAVBAR_TEXT_GAMEINFO), 90));
	}
	public void NavBarForGameChat(){
		navBar.addView(CreateBackBtn(27, NavBarMargins_FromTop));
	
		navBar.addView(CreateMiddleText(callerAct.getResources().getString(R.string.NAVBAR_TEXT_CHAT), 90));
		
		// The info button is 192 px wide, wider than the 112 px icon buttons, and starts at 870
		// instead of the right-hand 944.
		navBar.addView(createInfoBtn(870, NavBarMargins_FromTop));
	}
	public void NavBarForOutgameLB(){
		navBar.addView(CreateBackBtn(27, NavBarMargins_FromTop));
		
		navBar.addView(CreateMiddleText(callerAct.getResources().getString(R.string.NAVBAR_TEXT_OUTGAME), 90));
	}
	/**
	 * The label shows the coin count read once from UserProfile.CoinsOnHand when the bar is built,
	 * so the bar must be rebuilt to show a new count.
	 */
	private Button CreateShopBtn(int marginLeft, int marginTop) {
		Button shopBtn = new Button(callerAct);
		shopBtn.setBackgroundResource(R.drawable.nav_shop_icon);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(160, 90);
		
		lp.setMargins(marginLeft, marginTop, 0, 0);
		shopBtn.setLayoutParams(lp);

		// The %d branch shows CoinsOnHand is an integer type, so the division truncates before the
		// float cast: 1,500,000 coins gives 1 and shows "1M", 2,345 gives 2 and shows "2k", and
		// 999 or fewer shows the exact number.
		if (UserProfile.CoinsOnHand > 999999) {
			shopBtn.setText(String.format("%.0fM", (float) (UserProfile.CoinsOnHand / 1000000)));
		}else if (UserProfile.CoinsOnHand > 999) {
			shopBtn.setText(String.format("%.0fk", (float) (UserProfile.CoinsOnHand / 1000)));
		}else {
			shopBtn.setText(String.format("%d", UserProfile.CoinsOnHand));
		}

		// Left padding of 60 shifts the label to the right inside the 160 px wide button.
		shopBtn.setPadding(60, 0, 0, 0);
		
		FontHelper.SetButtonFont(shopBtn, FontHelper.FontType.RLOUD, 45, FontHelper.FontColor.White, FontHelper.ShadowSize.Small_BELOW);

		shopBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Queues the shop screen and then shows it from the caller; the help, leaderboard,
				// chat, settings and info buttons use the same add-then-show pair in this order.
				ViewStackHelper.AddShopActivity();
				ViewStackHelper.ShowNextViewOnStack(callerAct);
			}
		});
		
		return shopBtn;
	}
	private Button CreateHelpBtn(int marginLeft, int marginTop) {
		Button helpBtn = new Button(callerAct);
		helpBtn.setBackgroundResource(R.drawable.nav_help_icon);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(112, 92);
		
		lp.setMargins(marginLeft, marginTop, 0, 0);
		helpBtn.setLayoutParams(lp);

		helpBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ViewStackHelper.AddTutorialActivity();
				ViewStackHelper.ShowNextViewOnStack(callerAct);
			}
		});
		
		return helpBtn;
	}
	private Button CreateOutGameLBBtn(int marginLeft, int marginTop) {
		Button leaderboardBtn = new Button(callerAct);
		leaderboardBtn.setBackgroundResource(R.drawable.nav_list_icon);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(112, 92);

		lp.setMargins(marginLeft, marginTop, 0, 0);
		leaderboardBtn.setLayoutParams(lp);

		leaderboardBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ViewStackHelper.AddOutGameLBActivity();
				ViewStackHelper.ShowNextViewOnStack(callerAct);
			}
		});

		return leaderboardBtn;
	}
	private Button CreateChatBtn(int marginLeft, int marginTop) {
		Button chatBtn = new Button(callerAct);
		chatBtn.setBackgroundResource(R.drawable.nav_list_icon);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(112, 92);

		lp.setMargins(marginLeft, marginTop, 0, 0);
		chatBtn.setLayoutParams(lp);

		chatBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The game id is read from ApplicationData.gameState when the button is clicked,
				// not when it is built, so it follows whatever game state is current at that
				// moment.
				ViewStackHelper.AddGameChatActivity(ApplicationData.gameState.gameID, true);
				ViewStackHelper.ShowNextViewOnStack(callerAct);
			}
		});

		return chatBtn;
	}
	private Button CreateSettingsBtn(int marginLeft, int marginTop) {
		Button settingsBtn = new Button(callerAct);
		settingsBtn.setBackgroundResource(R.drawable.nav_settings_icon);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(112, 92);
		
		lp. setMargins(marginLeft, marginTop, 0, 0);
		settingsBtn.setLayoutParams(lp);

		settingsBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				ViewStackHelper.AddSettingsActivity();
				ViewStackHelper.ShowNextViewOnStack(callerAct);
			}
		});
			
		return settingsBtn;
	}
	private Button CreateBackBtn(int marginLeft, int marginTop) {
		Button backBtn = new Button(callerAct);
		backBtn.setBackgroundResource(R.drawable.nav_back_button);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(154, 91);
		
		lp. setMargins(marginLeft, marginTop, 0, 0);
		backBtn.setLayoutParams(lp);
		
		backBtn.setText(R.string.NAVBAR_BACK_TEXT);
		FontHelper.SetButtonFont(backBtn, FontHelper.FontType.RLOUD, 55, FontHelper.FontColor.White, FontHelper.ShadowSize.Small_ABOVE);
		backBtn.setPadding(25, 0, 0, 0);
	
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Back ends the caller activity instead of pushing a screen through
				// ViewStackHelper.
				callerAct.finish();
			}
		});

		return backBtn;
	}
	private Button createInfoBtn(int marginLeft, int marginTop) {
		Button btn = new Button(callerAct);
		btn.setBackgroundResource(R.drawable.nav_info_icon);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(192, 92);

		lp.setMargins(marginLeft, marginTop, 0, 0);
		btn.setLayoutParams(lp);

		btn.setText(R.string.NAVBAR_TEXT_INFO);
		btn.setPadding(55, 0, 0, 0);
		FontHelper.SetButtonFont(btn, FontHelper.FontType.RLOUD, 55, FontHelper.FontColor.White, FontHelper.ShadowSize.Small_ABOVE);
		
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				ViewStackHelper.AddGameInfoActivity();
				ViewStackHelper.ShowNextViewOnStack(callerAct);
			}
		});

		return btn;
	}
	
	private ImageView CreateISAYMidLogo(int marginLeft, int marginTop) {
		ImageView isayIcon = new ImageView(callerAct);
		isayIcon.setImageResource(R.drawable.nav_isay_logo);
		// The logo is 189 px tall with a top margin of 0, so it reaches well below the 92 px
		// buttons placed 38 px down.
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(235, 189);
		
		lp.setMargins(marginLeft, marginTop, 0, 0);
		isayIcon.setLayoutParams(lp);
		
		return isayIcon;
	}
	private TextView CreateMiddleText(String text, float stringSize){
		TextView tv = new TextView(callerAct);
		tv.setText(text);
		
		// The title fills the whole bar and is centered by gravity, so its position does not
		// depend on the buttons beside it; stringSize goes to FontHelper as the text size.
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
	    tv.setLayoutParams(params);
	    tv.setGravity(Gravity.CENTER);
	 
	    FontHelper.SetTextViewFont(tv, FontHelper.FontType.RLOUD, stringSize, FontHelper.FontColor.White, FontHelper.ShadowSize.Small_ABOVE);
	    
	    return tv;
	}
	private LinearLayout CreateRoundDeckText(long round, long deck){
		// Builds a row of four text views: label and number for the round, then label and number
		// for the deck. A LinearLayout is horizontal by default, so they line up left to right,
		// and the top padding of 60 lowers the row from the bar's top edge.
		LinearLayout ll = new LinearLayout(callerAct); 
	    LinearLayout.LayoutParams lllp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT); 
	    ll.setLayoutParams(lllp); 
	    ll.setPadding(0, 60, 0, 0); 
	 
	    //"ROUND"
	    TextView rdTv = new TextView(callerAct);
	    rdTv.setText(callerAct.getResources().getString(R.string.NAVBAR_TEXT_ROUND));
	    LinearLayout.LayoutParams rdTvlp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT); 
	    // A 60 px left margin indents the row from the bar's edge; the deck label below gets 30 px
	    // to separate it from the round number.
	    rdTvlp.setMargins(60, 0, 0, 0); 
	    rdTv.setLayoutParams(rdTvlp); 
	 
	    FontHelper.SetTextViewFont(rdTv, FontHelper.FontType.MSR500, 48, FontHelper.FontColor.NavBarBrown, FontHelper.ShadowSize.None);
	    
	    ll.addView(rdTv); 
	 
	    //ROUND NUMBER
	    TextView rdTv2 = new TextView(callerAct);
	    // Numbers are shown as plain digits, so round 3 and deck 12 read "3" and "12".
	    rdTv2.setText(String.valueOf(round));
	    ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	    rdTv2.setLayoutParams(params);
	    
	    FontHelper.SetTextViewFont(rdTv2, FontHelper.FontType.MSR700, 48, FontHelper.FontColor.White, FontHelper.ShadowSize.Small_ABOVE);
	   
	    ll.addView(rdTv2); 
	 
	    //"DECK"
	    TextView deckTv = new TextView(callerAct);
	    deckTv.setText(callerAct.getResources().getString(R.string.NAVBAR_TEXT_DECK));
	    LinearLayout.LayoutParams deckTvlp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT); 
	    deckTvlp.setMargins(30, 0, 0, 0); 
	    deckTv.setLayoutParams(deckTvlp); 
	 
	    FontHelper.SetTextViewFont(deckTv, FontHelper.FontType.MSR500, 48, FontHelper.FontColor.NavBarBrown, FontHelper.ShadowSize.None);
	    
	    ll.addView(deckTv); 
	 
	    //DECK NR
	    TextView deckTv2 = new TextView(callerAct);
	    deckTv2.setText(String.valueOf(deck));
	    ViewGroup.LayoutParams deckTv2Params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	    deckTv2.setLayoutParams(deckTv2Params);
	    
	    FontHelper.SetTextViewFont(deckTv2, FontHelper.FontType.MSR700, 48, FontHelper.FontColor.White, FontHelper.ShadowSize.Small_ABOVE);
	   
	    ll.addView(deckTv2); 
	    
	    return ll;
	}	
}

/*
 * Builds a screen of player statistics and settings. onCreate fills the navigation bar, the top
 * cell with avatar and coin count, and the header text. It then stacks rows inflated from
 * settings_cell into the scroll wrapper, and finally scales the whole settingsWrap layout. Every
 * figure is read from static UserProfile fields once, during onCreate, so the numbers do not
 * change while the screen stays open. Two toggle rows store the "GameMusic" and "GameNotifySound"
 * booleans in the preference file named by ApplicationData.userPrefFileName. A logout button
 * closes the Facebook session and replaces the view stack with the login screen.
 */
package com.dalbetra.isay;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.facebook.Session;
import com.flurry.android.FlurryAgent;
import com.dalbetra.isay.AppHelpers.AdsHelper;
import com.dalbetra.isay.AppHelpers.ApplicationData;
import com.dalbetra.isay.AppHelpers.FBImageFetcher;
import com.dalbetra.isay.AppHelpers.FontHelper;
import com.dalbetra.isay.AppHelpers.FontHelper.FontColor;
import com.dalbetra.isay.AppHelpers.FontHelper.FontType;
import com.dalbetra.isay.AppHelpers.FontHelper.ShadowSize;
import com.dalbetra.isay.AppHelpers.GeneralHelper;
import com.dalbetra.isay.AppHelpers.ISayActivity;
import com.dalbetra.isay.AppHelpers.NavigationHelper;
import com.dalbetra.isay.AppHelpers.ResolutionScaler;
import com.dalbetra.isay.AppHelpers.ViewStackHelper;
import com.dalbetra.isay.GameModels.UserProfile;

public class SettingsActivity extends ISayActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings);
		
		// Reset on every creation of this screen; the flag is static state read through the
		// ApplicationData class.
		ApplicationData.wasInitByNewActivity = false;
		
		SetupNavigationBar();
		UpdateTopCellDetails();
		UpdateOverlayHeaderText();
		UpdateSettingItemsToScroller();
		
		// Runs after the four setup calls so that every view they add is already inside
		// settingsWrap when the layout is handed to the scaler.
		ResolutionScaler.ScaleLinearLayout(getApplicationContext(), (LinearLayout) findViewById(R.id.settingsWrap));
		
	}
	
	@Override
	public void onStart()
	{
	    super.onStart();
	    
	    // Called each time the screen becomes visible, so the banner frame is set up again after
	    // returning from another screen.
	    AdsHelper.SetupAds(getApplicationContext(), (FrameLayout) findViewById(R.id.bannerframe3));
	}
	
	@Override
    public void onResume() {
        super.onResume();
        
        // Runs on every resume, including the first one after onCreate, so listing music starts
        // again when the user comes back here.
        ApplicationData.bgMusicPlayer(getApplicationContext()).PlayMusicForGameListing();
        
    }
	
	@Override
	protected void onPause()
	{
	    super.onPause();
	}
	
	@Override
    public void onStop() {
        super.onStop();
       
        // The Flurry session is ended only for users whose hasPurchasedRemoveAds flag is false.
        if (!UserProfile.hasPurchasedRemoveAds)
		{	
			FlurryAgent.onEndSession(getApplicationContext());
		}
        
    }

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.settings, menu);
		return true;
	}
	
	/**
	 * Each row inflates settings_cell and fills its settings_cell_left and settings_cell_right
	 * RelativeLayouts with views built in code, using fixed pixel sizes and margins. The order of
	 * the wrapper.addView calls sets the order of rows from top to bottom: coins, games, share
	 * bonus, highest stack, music, notification sound, then the logout button.
	 */
	private void UpdateSettingItemsToScroller() //vertical items in scroller
	{
		LinearLayout wrapper = (LinearLayout) findViewById(R.id.overlay1_scroll_wrapper);
		// The row is inflated with a null parent, so the layout_ attributes on the XML root are
		// not applied; the row takes the wrapper's default params when it is added.
		LinearLayout cell1 = (LinearLayout) getLayoutInflater().inflate(R.layout.settings_cell, null);
		
		//Coin icon image
		ImageView i1 = new ImageView(this);
		// Each icon row uses the same 115 by 115 pixel image placed 146 pixels from the left and
		// 24 from the top of its left half.
		RelativeLayout.LayoutParams ll = new RelativeLayout.LayoutParams(115, 115);
		ll.setMargins(146, 24, 0, 0);
		i1.setLayoutParams(ll);
		i1.setImageResource(R.drawable.coin_single);
		((RelativeLayout)cell1.findViewById(R.id.settings_cell_left)).addView(i1);
		
		//Total coins title
		TextView t1 = new TextView(this);
		RelativeLayout.LayoutParams ll2 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// The icon ends at 24 + 115 = 139 pixels, so a top margin of 148 places the title 9 pixels
		// below it.
		ll2.setMargins(0, 148, 0, 0);
		t1.setLayoutParams(ll2);
		t1.setGravity(Gravity.CENTER_HORIZONTAL);
		t1.setText(R.string.SETTINGS_ARCHIEVE_TOTALCOINS);
		FontHelper.SetTextViewFont(t1, FontType.MSR900, 38, FontColor.Blue, ShadowSize.Small_BELOW);
		((RelativeLayout)cell1.findViewById(R.id.settings_cell_left)).addView(t1);
		
		//Coins on hand text
		TextView t2 = new TextView(this);
		RelativeLayout.LayoutParams ll3 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		t2.setLayoutParams(ll3);
		// Uses the same thousands-separator formatter as the top cell's coin amount.
		t2.setText(GeneralHelper.NumberWithThousandSeperator(UserProfile.CoinsOnHand));
		t2.setGravity(Gravity.CENTER);
		FontHelper.SetTextViewFont(t2, FontType.MSR900, 68, FontColor.Brown, ShadowSize.Small_BELOW);
		((RelativeLayout)cell1.findViewById(R.id.settings_cell_right)).addView(t2);
		
		wrapper.addView(cell1);
		
		//Second cell!
		LinearLayout cell2 = (LinearLayout) getLayoutInflater().inflate(R.layout.settings_cell, null);
		
		//Bubble icon image
		ImageView i2 = new ImageView(this);
		RelativeLayout.LayoutParams ll4 = new RelativeLayout.LayoutParams(115, 115);
		ll4.setMargins(146, 24, 0, 0);
		i2.setLayoutParams(ll4);
		i2.setImageResource(R.drawable.settings_bubble);
		((RelativeLayout)cell2.findViewById(R.id.settings_cell_left)).addView(i2);
		
		//Games played title
		TextView t3 = new TextView(this);
		RelativeLayout.LayoutParams ll5 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		ll5.setMargins(0, 148, 0, 0);
		t3.setLayoutParams(ll5);
		t3.setGravity(Gravity.CENTER_HORIZONTAL);
		t3.setText(R.string.SETTINGS_ARCHIEVE_GAMESPLAYED);
		FontHelper.SetTextViewFont(t3, FontType.MSR900, 38, FontColor.Blue, ShadowSize.Small_BELOW);
		((RelativeLayout)cell2.findViewById(R.id.settings_cell_left)).addView(t3);
		
		//GamesPlayed
		TextView t4 = new TextView(this);
		RelativeLayout.LayoutParams ll6 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// In the right half, the won/played count sits at 50 pixels and the percentage line at
		// 120, giving two stacked lines.
		ll6.setMargins(0, 50, 0, 0);
		t4.setLayoutParams(ll6);
		t4.setGravity(Gravity.CENTER_HORIZONTAL);
		// Shows wins over games played; for example, 7 wins in 20 games reads "7 / 20".
		t4.setText(String.format("%d / %d", UserProfile.totalWon, UserProfile.totalPlayed));
		FontHelper.SetTextViewFont(t4, FontType.MSR900, 68, FontColor.Brown, ShadowSize.Small_BELOW);
		((RelativeLayout)cell2.findViewById(R.id.settings_cell_right)).addView(t4);
		
		//GamesPlayed percentage
		TextView t5 = new TextView(this);
		RelativeLayout.LayoutParams ll7 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		ll7.setMargins(0, 120, 0, 0);
		t5.setLayoutParams(ll7);
		t5.setGravity(Gravity.CENTER_HORIZONTAL);
		// Integer percentage, truncated: 7 wins of 20 gives 700 / 20 = 35. When no games have been
		// played, it shows 0 rather than dividing by zero.
		t5.setText(String.format(getResources().getString(R.string.SETTINGS_ARCHIEVE_GAMESPLAYEDWON), UserProfile.totalPlayed == 0 ? 0 : (UserProfile.totalWon*100)/UserProfile.totalPlayed));
		FontHelper.SetTextViewFont(t5, FontType.MSR300, 48, FontColor.Brown, ShadowSize.Small_BELOW);
		((RelativeLayout)cell2.findViewById(R.id.settings_cell_right)).addView(t5);
		
		wrapper.addView(cell2);
		
		//Cell number 3
				LinearLayout cell3 = (LinearLayout) getLayoutInflater().inflate(R.layout.settings_cell, null);
				
				//FB icon image
				ImageView i3 = new ImageView(this);
				RelativeLayout.LayoutParams ll8 = new RelativeLayout.LayoutParams(115, 115);
				ll8.setMargins(146, 24, 0, 0);
				i3.setLayoutParams(ll8);
				i3.setImageResource(R.drawable.settings_fb);
				((RelativeLayout)cell3.findViewById(R.id.settings_cell_left)).addView(i3);
				
				//fb cell title
				TextView t6 = new TextView(this);
				RelativeLayout.LayoutParams ll9 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				ll9.setMargins(0, 148, 0, 0);
				t6.setLayoutParams(ll9);
				t6.setGravity(Gravity.CENTER_HORIZONTAL);
				t6.setText(R.string.SETTINGS_ARCHIEVE_SHAREBONUS);
				FontHelper.SetTextViewFont(t6, FontType.MSR900, 38, FontColor.Blue, ShadowSize.Small_BELOW);
				((RelativeLayout)cell3.findViewById(R.id.settings_cell_left)).addView(t6);
				
				//Coin image
				ImageView i4 = new ImageView(this);
				i4.setImageResource(R.drawable.coin_single);
				// The coin spans 70 to 70 + 68 = 138 pixels horizontally, and the 350-pixel-wide
				// count text below starts at 140, just to its right.
				RelativeLayout.LayoutParams ll10 = new RelativeLayout.LayoutParams(68, 67);
				ll10.setMargins(70, 80, 0, 0);
				i4.setLayoutParams(ll10);
				((RelativeLayout)cell3.findViewById(R.id.settings_cell_right)).addView(i4);
				
				//Facebook share count text
				TextView t7 = new TextView(this);
				// Shown as a plain number, without the thousands separator used for coins.
				t7.setText(String.valueOf(UserProfile.shareOnFB));
				RelativeLayout.LayoutParams ll12 = new RelativeLayout.LayoutParams(350,  ViewGroup.LayoutParams.MATCH_PARENT);
				ll12.setMargins(140, 0, 0, 0);
				t7.setLayoutParams(ll12);
				t7.setGravity(Gravity.CENTER);
				FontHelper.SetTextViewFont(t7, FontType.MSR900, 68, FontColor.Brown, ShadowSize.Small_BELOW);
				((RelativeLayout)cell3.findViewById(R.id.settings_cell_right)).addView(t7);
				
				wrapper.addView(cell3);
				
		//Cell number 4 (stack cell)
		LinearLayout cell4 = (LinearLayout) getLayoutInflater().inflate(R.layout.settings_cell, null);
		
		//card stack image
		ImageView i5 = new ImageView(this);
		RelativeLayout.LayoutParams ll14 = new RelativeLayout.LayoutParams(115, 115);
		ll14.setMargins(146, 24, 0, 0);
		i5.setLayoutParams(ll14);
		i5.setImageResource(R.drawable.settings_card_stack);
		((RelativeLayout)cell4.findViewById(R.id.settings_cell_left)).addView(i5);
		
		//highest card stack txt
		TextView t9 = new TextView(this);
		RelativeLayout.LayoutParams ll15 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		ll15.setMargins(0, 148, 0, 0);
		t9.setLayoutParams(ll15);
		t9.setGravity(Gravity.CENTER_HORIZONTAL);
		t9.setText(R.string.SETTINGS_ARCHIEVE_HIGHSTACK);
		FontHelper.SetTextViewFont(t9, FontType.MSR900, 38, FontColor.Blue, ShadowSize.Small_BELOW);
		((RelativeLayout)cell4.findViewById(R.id.settings_cell_left)).addView(t9);
		
		//real stack
		TextView t10 = new TextView(this);
		RelativeLayout.LayoutParams ll16 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		ll16.setMargins(0, 50, 0, 0);
		t10.setLayoutParams(ll16);
		t10.setGravity(Gravity.CENTER_HORIZONTAL);
		// The large number is the player's own highestStack; the smaller line below formats
		// serverHighestStack into the SAYRECORD string.
		t10.setText(String.valueOf(UserProfile.highestStack));
		FontHelper.SetTextViewFont(t10, FontType.MSR900, 68, FontColor.Brown, ShadowSize.Small_BELOW);
		((RelativeLayout)cell4.findViewById(R.id.settings_cell_right)).addView(t10);
				
		TextView t11 = new TextView(this);
		RelativeLayout.LayoutParams ll17 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		ll17.setMargins(0, 120, 0, 0);
		t11.setLayoutParams(ll17);
		t11.setGravity(Gravity.CENTER_HORIZONTAL);
		FontHelper.SetTextViewFont(t11, FontType.MSR300, 48, FontColor.Brown, ShadowSize.Small_BELOW);
		t11.setText(String.format(getResources().getString(R.string.SETTINGS_ARCHIEVE_SAYRECORD),UserProfile.serverHighestStack));
		((RelativeLayout)cell4.findViewById(R.id.settings_cell_right)).addView(t11);
		
		wrapper.addView(cell4);
		
		//Cell number 5 (music switch)
		LinearLayout cell5 = (LinearLayout) getLayoutInflater().inflate(R.layout.settings_cell, null);
		
		TextView t12 = new TextView(this);
		RelativeLayout.LayoutParams ll18 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		t12.setLayoutParams(ll18);
		t12.setGravity(Gravity.CENTER);
		t12.setText(R.string.SETTINGS_ARCHIEVE_SOUNDTEXT);
		FontHelper.SetTextViewFont(t12, FontType.MSR900, 38, FontColor.Blue, ShadowSize.Small_BELOW);
		((RelativeLayout)cell5.findViewById(R.id.settings_cell_left)).addView(t12);

		ToggleButton b = new ToggleButton(this);
		RelativeLayout.LayoutParams ll19 = new RelativeLayout.LayoutParams(257, 93);
		ll19.setMargins(180, 63, 0, 0);
		b.setLayoutParams(ll19);
		b.setTextOn("");
		b.setTextOff("");
		
		// A missing "GameMusic" key counts as music on.
		SharedPreferences pref = getSharedPreferences(ApplicationData.userPrefFileName, Context.MODE_PRIVATE);
		boolean musicIsOn = pref.getBoolean("GameMusic", true);
		// The text is blanked for both states, so only the background image shows on or off. The
		// image is chosen here to match the stored value.
		b.setChecked(musicIsOn);
		if (musicIsOn)
		{
			b.setBackgroundResource(R.drawable.music_on);
		}
		else
		{
			b.setBackgroundResource(R.drawable.music_off);
		}
		
		b.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				// The handler reads the stored preference again instead of the button's checked
				// state, so the saved value decides which way the toggle flips.
				SharedPreferences pref = getSharedPreferences(ApplicationData.userPrefFileName, Context.MODE_PRIVATE);
				boolean musicIsOn = pref.getBoolean("GameMusic", true);
				if (musicIsOn)
				{
					SharedPreferences.Editor edit = pref.edit();
					edit.putBoolean("GameMusic", false);
					
					// commit writes synchronously, so the new value is saved before the music is
					// stopped or started.
					edit.commit();
					
					// SettingsActivity.this is needed because a plain this here would be the
					// anonymous listener, not a Context.
					ApplicationData.bgMusicPlayer(SettingsActivity.this).StopMusic();
					
					v.setBackgroundResource(R.drawable.music_off);
				}
				else
				{
					SharedPreferences.Editor edit = pref.edit();
					edit.putBoolean("GameMusic", true);
					
					edit.commit();
					
					ApplicationData.bgMusicPlayer(SettingsActivity.this).PlayMusicForGameListing();
					
					v.setBackgroundResource(R.drawable.music_on);
					
				}
				
			}
			
		});
		((RelativeLayout)cell5.findViewById(R.id.settings_cell_right)).addView(b);
		
		wrapper.addView(cell5);
		
		//Vertical cell no 6!
		LinearLayout cell6 = (LinearLayout) getLayoutInflater().inflate(R.layout.settings_cell, null);
		
		//Notification sound title
		TextView t14 = new TextView(this);
		RelativeLayout.LayoutParams ll22 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		t14.setLayoutParams(ll22);
		t14.setGravity(Gravity.CENTER);
		t14.setText(R.string.SETTINGS_ARCHIEVE_NOTIFYSOUNDTEXT);
		FontHelper.SetTextViewFont(t14, FontType.MSR900, 38, FontColor.Blue, ShadowSize.Small_BELOW);
		((RelativeLayout)cell6.findViewById(R.id.settings_cell_left)).addView(t14);
		
		//switch
		ToggleButton b2 = new ToggleButton(this);
		RelativeLayout.LayoutParams ll23 = new RelativeLayout.LayoutParams(257, 93);
		ll23.setMargins(180, 63, 0, 0);
		b2.setLayoutParams(ll23);
		b2.setTextOn("");
		b2.setTextOff("");
		
		// Reuses the preference object opened for the music row; a missing key again counts as on.
		boolean notifySoundIsOn = pref.getBoolean("GameNotifySound", true);
		b2.setChecked(notifySoundIsOn);
		if (notifySoundIsOn)
		{
			// Uses the same on and off images as the music switch.
			b2.setBackgroundResource(R.drawable.music_on);
		}
		else
		{
			b2.setBackgroundResource(R.drawable.music_off);
		}
		
		b2.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				SharedPreferences pref = getSharedPreferences(ApplicationData.userPrefFileName, Context.MODE_PRIVATE);
				boolean notifySoundIsOn = pref.getBoolean("GameNotifySound", true);
				// Unlike the music switch, this one only saves the flag and swaps the image;
				// nothing is started or stopped here.
				if (notifySoundIsOn)
				{
					SharedPreferences.Editor edit = pref.edit();
					edit.putBoolean("GameNotifySound", false);
					
					edit.commit();
					
					v.setBackgroundResource(R.drawable.music_off);
				}
				else
				{
					SharedPreferences.Editor edit = pref.edit();
					edit.putBoolean("GameNotifySound", true);
					
					edit.commit();
					
					v.setBackgroundResource(R.drawable.music_on);
					
				}
				
			}
			
		});
		((RelativeLayout)cell6.findViewById(R.id.settings_cell_right)).addView(b2);
		
		
		wrapper.addView(cell6);
		
		//Logout Button!
		Button logoutBtn = new Button(this);
		logoutBtn.setBackgroundResource(R.drawable.button_mid_normal);
		// LinearLayout params are used because the button goes straight into the wrapper rather
		// than into a cell's RelativeLayout. It is 527 by 148 pixels and indented 276 pixels.
		LinearLayout.LayoutParams ll20 = new LinearLayout.LayoutParams(527, 148);
		ll20.setMargins(276, 50, 0, 0);
		logoutBtn.setLayoutParams(ll20);
		logoutBtn.setText(R.string.SETTINGS_BTN_LOGOUT);
		FontHelper.SetButtonFont(logoutBtn, FontType.RLOUD, 70, FontColor.White, ShadowSize.Small_ABOVE);
		logoutBtn.setOnClickListener(new OnClickListener() {
		     @Override
		     public void onClick(View v) {
		    	 LogoutBtnPressed();
		     }
		});
		
		wrapper.addView(logoutBtn);
		
	}
	
	/**
	 * The session is cleared first, then the stack is reset to hold only the login screen, which
	 * is shown before this activity finishes.
	 */
	private void LogoutBtnPressed() //log out the current user
	{
		Session.getActiveSession().closeAndClearTokenInformation();
		
		ViewStackHelper.ClearViewStack();
		ViewStackHelper.AddMainLoginActivity();
		ViewStackHelper.ShowNextViewOnStack(this, true);
		
		// Finishing removes the settings screen, so back navigation cannot return to it after
		// logout.
		finish();
	}

	private void UpdateOverlayHeaderText()
	{
		TextView t = new TextView(this);
		t.setText(getResources().getString(R.string.SETTINGS_TOP_TEXT));
		// These are plain ViewGroup.LayoutParams; the header LinearLayout converts them to its own
		// type when the view is added.
		t.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		t.setGravity(Gravity.CENTER);
		// The 30-pixel top padding pushes the centred header text slightly downward inside its
		// wrapper.
		t.setPadding(0, 30, 0, 0);
		
		FontHelper.SetTextViewFont(t, FontType.RLOUD, 92, FontColor.Blue, ShadowSize.None);
		
		LinearLayout ll = (LinearLayout)findViewById(R.id.overlay1_header_wrapper);
		ll.addView(t);
	}
	
	private void UpdateTopCellDetails()
	{	
		// The fetcher is itself a view and is placed directly into the avatar wrapper.
		FBImageFetcher image = new FBImageFetcher(this, UserProfile.myFBID, 76, 76);
		LinearLayout ll1 = (LinearLayout) findViewById(R.id.top_cell1_avatar_wrap);
		ll1.addView(image);
		
		FontHelper.SetTextViewFont((TextView)findViewById(R.id.shoptext1), FontType.MSR300, 32, FontColor.Blue, ShadowSize.None);
		FontHelper.SetTextViewFont((TextView)findViewById(R.id.shoptext2), FontType.MSR900, 24, FontColor.Gray, ShadowSize.Small_BELOW);
		FontHelper.SetTextViewFont((TextView)findViewById(R.id.top_cell1_coinsAmt), FontType.MSR900, 32, FontColor.Brown, ShadowSize.Small_BELOW);
		((TextView)findViewById(R.id.top_cell1_coinsAmt)).setText(GeneralHelper.NumberWithThousandSeperator(UserProfile.CoinsOnHand));
	}
	
	private void SetupNavigationBar()
	{
		// NavBarForSettings sets up the buttons inside navLayout for this screen.
		RelativeLayout nl = (RelativeLayout)findViewById(R.id.navLayout);
		NavigationHelper nh = new NavigationHelper(this, nl);
		nh.NavBarForSettings();
	}

}

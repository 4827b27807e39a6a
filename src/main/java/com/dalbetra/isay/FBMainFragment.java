/*
 * Runs the Facebook part of the login screen. A login button asks for read permissions, and the
 * Facebook UiLifecycleHelper, fed each lifecycle call of the fragment, reports session changes
 * through the status callback. When the session opens, the access token and the device's country
 * and language go to the game server. A good reply fills the static UserProfile and
 * ApplicationData.fullAds, registers for push messages, queues the game list and ends the hosting
 * activity. A closed session has its cached token cleared.
 */
package com.dalbetra.isay;

import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.model.GraphUser;
import com.facebook.widget.LoginButton;
import com.dalbetra.isay.AppHelpers.ApplicationData;
import com.dalbetra.isay.AppHelpers.DialogHelper;
import com.dalbetra.isay.AppHelpers.FontHelper;
import com.dalbetra.isay.AppHelpers.ResolutionScaler;
import com.dalbetra.isay.AppHelpers.ViewStackHelper;
import com.dalbetra.isay.GameModels.UserProfile;
import com.dalbetra.isay.Models.AsyncCallHandler;
import com.dalbetra.isay.Models.AsyncCallRunnable;
import com.dalbetra.isay.Models.MobileGameTokenResponseXMLObject;
import com.dalbetra.isay.Models.XMLReqManager;

import java.util.Arrays;

public class FBMainFragment extends Fragment {

    
    /**
     * Created in onCreate; the lifecycle overrides below all forward to it, and it passes session
     * changes and login results on through callback.
     */
    private UiLifecycleHelper uiHelper;
    /**
     * Set by the field initializer so it already exists when onCreate hands it to uiHelper; it
     * only forwards each event to onSessionStateChange.
     */
    private Session.StatusCallback callback = new Session.StatusCallback() {
        @Override
        public void call(Session session, SessionState state, Exception exception) {
            onSessionStateChange(session, state, exception);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ApplicationData.wasInitByNewActivity = false;
        uiHelper = new UiLifecycleHelper(getActivity(), callback);
        uiHelper.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        
        LinearLayout view = (LinearLayout) inflater.inflate(R.layout.main_fragment, container, false);
        

        LoginButton authButton = (LoginButton) view.findViewById(R.id.authButton);
        // Ties the button to this fragment, so the login screen's result returns to this
        // fragment's onActivityResult and from there to uiHelper.
        authButton.setFragment(this);
        authButton.setReadPermissions(Arrays.asList("xmpp_login", "email", "user_birthday"));

        FontHelper.SetButtonFont(authButton, FontHelper.FontType.RLOUD, 80, FontHelper.FontColor.White, FontHelper.ShadowSize.None);
        FontHelper.SetTextViewFont((TextView)view.findViewById(R.id.gameMainLoginTitle), FontHelper.FontType.RLOUD, 85, FontHelper.FontColor.Blue, FontHelper.ShadowSize.Small_BELOW);
    	
        ResolutionScaler.ScaleRelativeLayout(this.getActivity(),(RelativeLayout)view.findViewById(R.id.gameMainWrap),false);
        RelativeLayout dialogWrap = (RelativeLayout)view.findViewById(R.id.gameMainDialogWrap);
        ResolutionScaler.RelativeLayoutMarginTopFixAfterScaling(dialogWrap);
         
        return view;
    }

    
    private void onSessionStateChange(Session session, SessionState state, Exception exception) {
        
        // Only two states act: opened starts the server login and closed wipes the token. Any
        // other state falls through with nothing done.
        if (state.isOpened()) {
        	
        	// Final so the runnable can dismiss it; the runnable does so on both its success and
        	// its failure path.
        	final AlertDialog loadingMsg = DialogHelper.DisplayLoadingDialog(this.getActivity());
   		 	
        	// Country and language both come from the current locale, for example US and en on an
        	// English US device.
        	String locale = getResources().getConfiguration().locale.getCountry();
        	String lang = getResources().getConfiguration().locale.getLanguage();
        	
        	XMLReqManager req = new XMLReqManager(this.getActivity());	
        	// This only prepares the request; nothing is sent until aCall.execute(req) runs below.
        	req.MobileGetGameTokenSetup(session.getAccessToken(), locale, lang);

        	AsyncCallRunnable aCallRun = new AsyncCallRunnable() {
  				
  				@Override
  				public void run() {
  					// A fragment that has left its screen meanwhile has nothing to go on from.
  					if( FBMainFragment.this.getActivity() == null ) return;
  					// The reply's data is cast to the token object only on the success path.
  					if( xmlResp.success )
					{
  						loadingMsg.dismiss();
  						
  						MobileGameTokenResponseXMLObject res  = (MobileGameTokenResponseXMLObject)xmlResp.data;
						// The profile is stored before the next screen starts, so the game list
						// can read it. Only the first name comes later, from its own request.
						LoadUserProfileFromServer(res);
						ApplicationData.fullAds = res.fullScreenAds;
						
  						FragmentActivity fragParent = FBMainFragment.this.getActivity();
  						
  						// Push registration follows the C2DM pattern: app carries a PendingIntent
  						// that identifies this app to the registration service, and sender names
  						// the sender.
  						Intent registrationIntent = new Intent("com.google.android.c2dm.intent.REGISTER");
  						// Service intents must name their package from API 21 on.
  						registrationIntent.setPackage("com.google.android.gsf");
	  					registrationIntent.putExtra("app", PendingIntent.getBroadcast(fragParent, 0, new Intent(), 0)); 
  						registrationIntent.putExtra("sender", "YOUR_GCM_SENDER_ID");
  						fragParent.startService(registrationIntent);
  						
  						Bundle extras = fragParent.getIntent().getExtras();
  				    	// A launch intent carrying GameIDToGo queues the game list with that id;
  				    	// any other launch, including one with no extras, queues the plain list.
  				    	if( extras != null && extras.containsKey("GameIDToGo") )
  				    	{
  				    		ViewStackHelper.AddGameListActivity(extras.getLong("GameIDToGo"));
  				    	}else{
  				    		ViewStackHelper.AddGameListActivity();
  				    	}
  						
  						// The next view is shown before this activity finishes, so Back from the
  						// game list does not return to the login screen.
  						ViewStackHelper.ShowNextViewOnStack(fragParent);
						fragParent.finish();
  						
					}					
					else
					{
						loadingMsg.dismiss();
						DialogHelper.DisplayActionFailedDialog(FBMainFragment.this.getActivity());
					}
  				}
        	};
        	AsyncCallHandler aCall = new AsyncCallHandler(getActivity(),aCallRun,loadingMsg);
        	aCall.execute(req);
        	
        } else if (state.isClosed()) {
            // Clearing the token information means a later login does not reuse the closed
            // session's token.
            session.closeAndClearTokenInformation();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        uiHelper.onResume();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Without this forwarding, the login result started by the LoginButton would never reach
        // the session.
        uiHelper.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onPause() {
        super.onPause();
        uiHelper.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        uiHelper.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        uiHelper.onSaveInstanceState(outState);
    }

    /**
     * Copies the server reply into the static UserProfile fields and fetches the first name
     * separately. Every field except myFBName is set before the method returns.
     */
    private void LoadUserProfileFromServer(MobileGameTokenResponseXMLObject res)
    {
    	final Session currentSession = Session.getActiveSession();
    	// The me request runs asynchronously, so myFBName may still hold an older value when the
    	// next screen first reads it.
    	Request request = Request.newMeRequest(currentSession,
    	        new Request.GraphUserCallback() {
    	          @Override
    	          public void onCompleted(GraphUser user, Response response) {
    	          
    	        	  // A reply that arrives after the active session has been replaced is
    	        	  // ignored, so it cannot overwrite the name for a newer login.
    	        	  if (currentSession == Session.getActiveSession()) {
    	                  if (user != null) {
    	                  	UserProfile.myFBName = user.getFirstName();
    	                  }
    	              }
    	        	  
    	        	  // Checked after the name step, so any error sets the fallback FBUser even
    	        	  // when a user object was also delivered.
    	        	  if (response.getError() != null) {
    	        		  UserProfile.myFBName ="FBUser";
    	        	  }
    	          }
    	        });
    	
    	request.executeAsync();
    	
    	UserProfile.myFBID = res.myFBID;
    	UserProfile.myGameUserID = res.myGameUserID;
    	UserProfile.myGameToken = res.myGameToken;
    	UserProfile.samePlayersGameLimit = res.samePlayersGameLimit;
    	UserProfile.CoinsOnHand = res.CoinsOnHand;
    	UserProfile.CurrentActiveGamesCount = res.CurrentActiveGamesCount;
    	UserProfile.unlocked3PGame = res.unlocked3PGame;
    	UserProfile.unlocked4PGame = res.unlocked4PGame;
    	UserProfile.unlocked5PGame = res.unlocked5PGame;
    	UserProfile.unlocked6PGame = res.unlocked6PGame;
    	UserProfile.unlocked7PGame = res.unlocked7PGame;
    	UserProfile.hasPurchasedRemoveAds = res.hasPurchasedRemoveAds;
    	
    	UserProfile.played3 = res.played3;
    	UserProfile.played4 = res.played4;
    	UserProfile.played5 = res.played5;
    	UserProfile.played6 = res.played6;
    	UserProfile.played7 = res.played7;
    	
    	UserProfile.won3 = res.won3;
    	UserProfile.won4 = res.won4;
    	UserProfile.won5 = res.won5;
    	UserProfile.won6 = res.won6;
    	UserProfile.won7 = res.won7;
    	
    	UserProfile.shareOnFB = res.shareOnFB;
    	UserProfile.perfectMatchS = res.perfectMatchS;
    	UserProfile.perfectMatchV = res.perfectMatchV;
    	UserProfile.highestStack = res.highestStack;
    	UserProfile.serverHighestStack = res.serverHighestStack;
    	UserProfile.totalWon = res.totalWon;
    	UserProfile.totalPlayed = res.totalPlayed;
    	UserProfile.totalCoinEarned = res.totalCoinEarned;
    	
    	UserProfile.AUAdActionURL = res.AUAdActionURL;
		UserProfile.AUAdImageURL = res.AUAdImageURL;
		UserProfile.AUAdImageURL2 = res.AUAdImageURL2;
		
		UserProfile.canUseEmoteKBs = res.canUseEmoteKBs;
    }
    
}

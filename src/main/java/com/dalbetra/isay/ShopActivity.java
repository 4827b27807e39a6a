/*
 * Shows the in-game shop: a top cell with the player's avatar and coin balance, a header, and a
 * scrolling list of cells for real-money products priced by the Play billing service and for
 * coin-priced player-count unlocks listed by the game server. Start-up binds the billing service
 * and asks the game server for the shop items, and when they arrive UpdateShopItemsList queries
 * Play for SKU prices and builds every cell. A money purchase goes from GooglePlayPurchase to
 * Play's buy screen to onActivityResult, which forwards the receipt to the game server and then
 * consumes it, while a coin purchase goes from PurchaseItemPressed straight to the game server.
 * Every coin purchase, and each money purchase the server accepts, ends in
 * GetNewDetailsFromGameServerAndRefresh, which reloads the profile into the static UserProfile
 * fields and rebuilds the list. The shared state is the mService binding and UserProfile, which
 * the cell builders read and the refresh writes.
 */
package com.dalbetra.isay;

import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.vending.billing.IInAppBillingService;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.model.GraphUser;
import com.flurry.android.FlurryAgent;
import com.dalbetra.isay.AppHelpers.AdsHelper;
import com.dalbetra.isay.AppHelpers.ApplicationData;
import com.dalbetra.isay.AppHelpers.DialogHelper;
import com.dalbetra.isay.AppHelpers.FBImageFetcher;
import com.dalbetra.isay.AppHelpers.FontHelper;
import com.dalbetra.isay.AppHelpers.GeneralHelper;
import com.dalbetra.isay.AppHelpers.ISayActivity;
import com.dalbetra.isay.AppHelpers.NavigationHelper;
import com.dalbetra.isay.AppHelpers.ResolutionScaler;
import com.dalbetra.isay.GameModels.ShopPurchaseItem;
import com.dalbetra.isay.GameModels.UserProfile;
import com.dalbetra.isay.Models.AsyncCallHandler;
import com.dalbetra.isay.Models.AsyncCallRunnable;
import com.dalbetra.isay.Models.MobileGameTokenResponseXMLObject;
import com.dalbetra.isay.Models.ShopPurchaseItemData;
import com.dalbetra.isay.Models.XMLReqManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each server call here follows one pattern: show a loading dialog, build an XMLReqManager
 * request, and run it through an AsyncCallHandler whose AsyncCallRunnable reads xmlResp once the
 * reply arrives; the same dialog is handed to the handler and to the callback.
 */
public class ShopActivity extends ISayActivity {

	/**
	 * Stays null until onServiceConnected runs, and becomes null again after a disconnect; every
	 * billing call in this class dereferences it directly.
	 */
	IInAppBillingService mService;
	/**
	 * Keeping the connection in a field lets onDestroy unbind the same binding that onCreate made.
	 */
	ServiceConnection mServiceConn = new ServiceConnection() {
	   @Override
	   public void onServiceDisconnected(ComponentName name) {
		   mService = null;
	   }
	   
	   @Override
	   public void onServiceConnected(ComponentName name, 
	      IBinder service) {
	       // Wraps the binder in the AIDL proxy; from here on getSkuDetails, getBuyIntent and
	       // consumePurchase can be called on it.
	       mService = IInAppBillingService.Stub.asInterface(service);
	   }
	};
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop);
        
        ApplicationData.wasInitByNewActivity = false;
        
        // The navigation bar, top cell and header are filled synchronously from the layout and
        // UserProfile, so they show before any server reply.
        SetupNavigationBar();
        UpdateTopCellDetails();
        UpdateOverlayHeaderText();
        // The explicit package limits the bind to the Play Store's own billing service. It is bound
        // before the item list is asked for, which needs it connected when the list arrives.
        Intent billingIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        billingIntent.setPackage("com.android.vending");
        // BIND_AUTO_CREATE starts the service if needed; the connection callback comes later on
        // the main thread, so mService is still null right after this call returns.
        bindService(billingIntent, mServiceConn, Context.BIND_AUTO_CREATE );
        // Asynchronous; its callback builds the list, and that is the first place mService is
        // used.
        LoadShopItemsFromServer();
        
        // This runs after the header and top cell views have been added. The shop cells are added
        // later, from the server callback in LoadShopItemsFromServer.
        ResolutionScaler.ScaleLinearLayout(
        		getApplicationContext(), 
        		(LinearLayout)findViewById(R.id.shopWrap));
    }

    @Override
    public void onStart()
    {
    	super.onStart();
    	// Runs on every start, not once in onCreate, so the ads setup is repeated each time the
    	// activity becomes visible again.
    	AdsHelper.SetupAds(getApplicationContext(), (FrameLayout) findViewById(R.id.bannerframe2));
    }

    @Override
    public void onResume() {
    	super.onResume();
    	
    	// Called on every resume, so the listing music is started again after returning from
    	// another screen.
    	ApplicationData.bgMusicPlayer(getApplicationContext()).PlayMusicForGameListing();
    }
    
    @Override 
    protected void onPause() {
    	super.onPause();
    }
    
    @Override
    public void onStop(){
    	super.onStop();
    	
    	// hasPurchasedRemoveAds is refreshed from the server by LoadUserProfileFromServer, so a
    	// remove-ads purchase made in this screen affects this check on the next stop.
    	if (!UserProfile.hasPurchasedRemoveAds)
    		FlurryAgent.onEndSession(getApplicationContext());
    }
    
    @Override
    public void onDestroy(){
    	super.onDestroy();
    	 // Nothing in this class reassigns mServiceConn, so the check passes and the binding made
    	 // in onCreate is released here.
    	 if (mServiceConn != null) {
             unbindService(mServiceConn);
         }
    }
    
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data)
    {
    	 data.getIntExtra("RESPONSE_CODE", 0);
         // The purchase JSON and its signature are forwarded unchanged to the game server; only
         // purchaseToken is read locally, for consuming.
         String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
         String dataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");

         // A cancelled or failed buy screen returns another result code and the method does
         // nothing further.
         if (resultCode == RESULT_OK) {
             try {
                 JSONObject jo = new JSONObject(purchaseData);
                 
                 // getString throws JSONException when the key is missing; the outer catch absorbs
                 // it, so then no dialog is shown and no server call is made.
                 final String purchaseToken = jo.getString("purchaseToken");
                 
                 //prepare to send to server
                 final AlertDialog loadingMsg = DialogHelper.DisplayLoadingDialog(this);
                 
                 XMLReqManager req = new XMLReqManager(this);
                 // Sends the game user ID and token together with the receipt, so the server can
                 // tie the purchase to this player.
                 req.InGamePurchase(
                		 UserProfile.myGameUserID, 
                		 UserProfile.myGameToken, 
                		 purchaseData, 
                		 dataSignature);
                 
                 AsyncCallRunnable aCallRun = new AsyncCallRunnable()
                 {
                     @Override
                     public void run()
                     {                    	
                    	// success here means the game server accepted the receipt.
                    	if (xmlResp.success) {
	                    	 try
	                         {
	                            // Consuming with billing API version 3 releases the purchase in
	                            // Play so the same product can be bought again; it runs only after
	                            // the game server has accepted the receipt, so a receipt the
	                            // server refused stays owned in Play.
	                            mService.consumePurchase(3, "com.dalbetra.isay", purchaseToken);
	
	                    	    //then update the user's profile...again.
	            		        GetNewDetailsFromGameServerAndRefresh(loadingMsg);
	                            
	                            // Dismissed now so the success dialog can show; the refresh
	                            // callback dismisses this same dialog again when its reply
	                            // arrives.
	                            loadingMsg.dismiss();
	                            	                    	
	                        	String title = getResources().getString(R.string.SHOP_IAP_STATUS_TITLE);
		        				String message = getResources().getString(R.string.SHOP_IAP_SUCCESS);
		        				
		        				DialogHelper.DisplayMessageDialog(ShopActivity.this, title, message);
	                         }
	                         catch (RemoteException e)
	                         {

	                         }
                    	} else {
                    		// The receipt was refused, so no consume and no refresh happen and the
                    		// coin balance on screen is left as it was.
                    		loadingMsg.dismiss();
                    		                    		
                    		String title = getResources().getString(R.string.SHOP_IAP_STATUS_TITLE);
	        				String message = getResources().getString(R.string.SHOP_IAP_FAILED);
	        				
	        				DialogHelper.DisplayMessageDialog(ShopActivity.this, title, message);
                    	}    
                     } 
                 };
                 
                 AsyncCallHandler aCall = new AsyncCallHandler(this, aCallRun, loadingMsg);
                 aCall.execute(req);
             }
             catch (JSONException e) {
 			} 
         }
    }
    
	@SuppressWarnings("deprecation")
	private void UpdateShopItemsList(List<ShopPurchaseItem> itemsFromServer) {
		LinearLayout wrapper = (LinearLayout) findViewById(R.id.overlay1_scroll_wrapper);
		// Cleared first because each refresh calls this method again; without it the cells would
		// pile up.
		wrapper.removeAllViews();

		// The SKUs are fixed numeric strings; each returned productId is turned back into an int
		// for CreateCellForPayItem, which draws art for IDs 1 to 4.
		ArrayList<String> skuList = new ArrayList<String>();
	     skuList.add("1");
	     skuList.add("2");
	     skuList.add("3");
	     skuList.add("4");
	     Bundle querySkus = new Bundle();
	     querySkus.putStringArrayList("ITEM_ID_LIST", skuList);
	     
	     try
	     {
	        // A synchronous binder call on the UI thread, using billing API version 3 and the
	        // inapp product type; it needs the service already connected.
	        Bundle skuDetails =  mService.getSkuDetails(3, getPackageName(), "inapp", querySkus);
	        
	        int response = skuDetails.getInt("RESPONSE_CODE");
	        // Zero is the billing OK code; any other code skips all money cells, while the coin
	        // cells below are still built.
	        if (response == 0)
	        {
	           // Each entry is a JSON string; price is Play's display string with its currency, so
	           // it is shown as is.
	           ArrayList<String> responseList = skuDetails.getStringArrayList("DETAILS_LIST");
	           
	           for (String thisResponse : responseList)
	           {
	              JSONObject object;
				try {
					object = new JSONObject(thisResponse);
					String sku = object.getString("productId");
		            String price = object.getString("price");
		            
					// Integer.valueOf needs a numeric productId; the money cells appear in the
					// order Play returns them.
					wrapper.addView(CreateCellForPayItem(Integer.valueOf(sku), price));
				} catch (JSONException e) {
				}
	           }
	        }
	     }
	     catch (RemoteException e)
	     {

	     }
		
		// xPlayersCoinCost stays 0 unless a server item matches the tier, and it is only read when
		// the unlock button is shown.
		boolean xPlayersShowUnlockBtn = true; 
		int xPlayersUnlocked;
		int xPlayersCoinCost = 0;
		
		// The same-player limit steps 2, 4, 8 and the shop offers the step above the current one:
		// limit 2 offers 4, limit 4 offers 8, and limit 8 is the top, so the button is hidden. Any
		// other value, 0 included, offers 2.
		if (UserProfile.samePlayersGameLimit == 8)
		{
			xPlayersUnlocked = 8;
			xPlayersShowUnlockBtn = false;
		}
		else if (UserProfile.samePlayersGameLimit == 4)
		{
			xPlayersUnlocked = 8;
		}
		else if (UserProfile.samePlayersGameLimit == 2)
		{
			xPlayersUnlocked = 4;
		}
		else
		{
			xPlayersUnlocked = 2;
		}
		
		// Server item IDs double as player counts: 3, 5, 6 and 7 each get their own unlock cell,
		// while 2, 4 or 8 only supply the tier cell's cost. For example, with limit 2 the item
		// whose itemID is 4 sets xPlayersCoinCost to its CoinCost; other IDs are ignored.
		for (int i=0; i<itemsFromServer.size(); i++)
		{
			ShopPurchaseItem item = itemsFromServer.get(i);
			
			if (item.itemID == 3 ||
				item.itemID == 5 ||
				item.itemID == 6 ||
				item.itemID == 7)
			{
				wrapper.addView(CreateCellForPlayersItem(item));
			}
			
			if (item.itemID == xPlayersUnlocked)
			{
				xPlayersCoinCost = item.CoinCost;
			}
		}
		
		//Special cell - xplayers
		LinearLayout pCell = (LinearLayout)getLayoutInflater().inflate(R.layout.settings_cell, null);
		// The tier cell reuses the settings_cell layout with the same fixed height of 220 as the
		// other cells.
		LinearLayout.LayoutParams pCelllp = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, 220);
		pCell.setLayoutParams(pCelllp);
		
			//Left cell
			RelativeLayout leftCell = (RelativeLayout) pCell.findViewById(R.id.settings_cell_left);
			
				//Image
			    ImageView iv = new ImageView(this);
			    iv.setImageResource(R.drawable.shop_item_invite);
			    RelativeLayout.LayoutParams imglp = new RelativeLayout.LayoutParams(291, 111);
			    imglp.setMargins(74, 24, 0, 0);
			    iv.setLayoutParams(imglp);
			    leftCell.addView(iv);
			    
				//Bottom text
				TextView bottomText = new TextView(this);
				
				//Get the string with name =  SHOP_TXT_SHOPITEM_X (where X is xPlayersUnlocked, i.e 8)
			    int leftCell_BottomText_Res_ID = getResources().getIdentifier("SHOP_TXT_SHOPITEM_" + xPlayersUnlocked, "string", getPackageName());
				bottomText.setText(leftCell_BottomText_Res_ID);
				
				RelativeLayout.LayoutParams btvlp = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
			    btvlp.setMargins(0, 148, 0, 0);
			    bottomText.setLayoutParams(btvlp);
			    bottomText.setGravity(Gravity.CENTER_HORIZONTAL);
				FontHelper.SetTextViewFont(bottomText, FontHelper.FontType.MSR900, 38, FontHelper.FontColor.Blue, FontHelper.ShadowSize.Small_BELOW);
			    leftCell.addView(bottomText);
			    
			//Right cell
			RelativeLayout rightCell = (RelativeLayout) pCell.findViewById(R.id.settings_cell_right);
			
			// False only when the limit is already 8, so the zero cost is never looked up at the
			// top tier.
			if (xPlayersShowUnlockBtn)
			{
				//Coin image
			    ImageView coinView = new ImageView(this);
			    coinView.setImageResource(R.drawable.coin_single);
			    RelativeLayout.LayoutParams coinlp = new RelativeLayout.LayoutParams(61, 63);
			    coinlp.setMargins(42, 74, 0, 0);
			    coinView.setLayoutParams(coinlp);
			    rightCell.addView(coinView);
			    
			    //Text view
			    TextView costView = new TextView(this);				
			    //Get the string with name =  SHOP_TXT_X (where X is xPlayersCoinCost)
			    int costViewString_Res_ID = getResources().getIdentifier("SHOP_TXT_" + xPlayersCoinCost, "string", getPackageName());
			    costView.setText(costViewString_Res_ID);
				
				RelativeLayout.LayoutParams costlp = new RelativeLayout.LayoutParams(215, LayoutParams.FILL_PARENT);
				costlp.setMargins(124, 0, 0, 0);
				costView.setLayoutParams(costlp);
				costView.setGravity(Gravity.CENTER);
				FontHelper.SetTextViewFont(costView, FontHelper.FontType.MSR900, 68, FontHelper.FontColor.Brown, FontHelper.ShadowSize.Small_BELOW);
				rightCell.addView(costView);
				
				//Button
				Button unlockBtn = new Button(this);				
				unlockBtn.setText(R.string.SHOP_BTN_SPEND);	
				unlockBtn.setBackgroundResource(R.drawable.button_green);
				
				RelativeLayout.LayoutParams btnlp = new RelativeLayout.LayoutParams(223, 101);
				btnlp.setMargins(356, 58, 0, 0);
				unlockBtn.setLayoutParams(btnlp);
				unlockBtn.setPadding(0, 0, 0, 0);
				FontHelper.SetTextViewFont(unlockBtn, FontHelper.FontType.RLOUD, 70, FontHelper.FontColor.White, FontHelper.ShadowSize.Small_ABOVE);
				
				//set the tag to be the player amount in the cell for when the btn is pressed
				unlockBtn.setTag(xPlayersUnlocked);
				
				// The tag holds the tier (2, 4 or 8); PurchaseItemPressed sends it to the game
				// server as the item ID, which is the item whose cost was shown.
				unlockBtn.setOnClickListener(new OnClickListener(){
		    		
		    		@Override
		    		public void onClick(View v) {
		    			PurchaseItemPressed((Button)v);
		    		}
		    	});
				
				rightCell.addView(unlockBtn);
			}
			else
			{				
				// At the top tier the right side only shows the unlocked text, with no coin image
				// or button.
				TextView unlockedText = new TextView(this);
				unlockedText.setText(R.string.SHOP_ITEM_UNLOCKED_TEXT);
				rightCell.addView(unlockedText);
			}
		
		wrapper.addView(pCell);
	}
	
	/**
	 * Builds one money product cell: productID picks the left-side art (1 the remove-ads icon and
	 * text, 2 to 4 a coin pack with its amount), and the right side shows Play's price, a buy
	 * button and a notice. An ID outside 1 to 4 leaves the left side empty but still gets the
	 * price and button.
	 */
	private LinearLayout CreateCellForPayItem(int productID, String costInStr){
		
		LinearLayout pCell = (LinearLayout)getLayoutInflater().inflate(R.layout.settings_cell, null);
		LinearLayout.LayoutParams pCelllp = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, 220);
		pCell.setLayoutParams(pCelllp);
		
		//Left cell
		RelativeLayout leftCell = (RelativeLayout) pCell.findViewById(R.id.settings_cell_left);
		
		switch (productID)
		{		  
		  case 1:
			  //Image
			  ImageView noAdsImage = new ImageView(this);
			  noAdsImage.setImageResource(R.drawable.shop_no_ads_icon);
			  RelativeLayout.LayoutParams imglp = new RelativeLayout.LayoutParams(122,122);
			  imglp.setMargins(143, 20, 0, 0);
			  noAdsImage.setLayoutParams(imglp);
			  leftCell.addView(noAdsImage);
			  
			  //Bottom text
			  TextView bottomText = new TextView(this);
			  bottomText.setText(R.string.SHOP_PAY_ITEM_REMOVE_ADS_DESC2);
			  RelativeLayout.LayoutParams btvlp = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
			  btvlp.setMargins(0, 148, 0, 0);
			  bottomText.setLayoutParams(btvlp);
			  bottomText.setGravity(Gravity.CENTER_HORIZONTAL);
			  FontHelper.SetTextViewFont(bottomText, FontHelper.FontType.MSR900, 38, FontHelper.FontColor.Blue, FontHelper.ShadowSize.Small_BELOW);
			  leftCell.addView(bottomText);
			  
			  break;
			  
		  case 2:
		  case 3:
		  case 4:
			  // Cases 2 to 4 share one layout and differ only in the amount string chosen below.
			  RelativeLayout topHalf = new RelativeLayout(this);
			  
			  //Image
			  ImageView coinImage = new ImageView(this);
			  coinImage.setImageResource(R.drawable.coin_single);
			  RelativeLayout.LayoutParams imglp2 = new RelativeLayout.LayoutParams(63,68);
			  imglp2.setMargins(55, 60, 0, 0);
			  coinImage.setLayoutParams(imglp2);
			  topHalf.addView(coinImage);
			  
			  //Multiplier text
			  TextView timesText = new TextView(this);
			  // Amount per pack: 2 keeps this default SHOP_TXT_100000, 3 uses SHOP_TXT_300000 and
			  // 4 uses SHOP_TXT_1000000; the text shown is "X " followed by that string.
			  int strResID = R.string.SHOP_TXT_100000;
			  if (productID == 3)
			  {
				  strResID = R.string.SHOP_TXT_300000;
			  }
			  else if (productID == 4)
			  {
				  strResID = R.string.SHOP_TXT_1000000;
			  }
			  timesText.setText("X " + getResources().getString(strResID));
			  RelativeLayout.LayoutParams tvlp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			  tvlp.setMargins(140, 61, 0, 0);
			  timesText.setLayoutParams(tvlp);
			  FontHelper.SetTextViewFont(timesText, FontHelper.FontType.MSR300, 68, FontHelper.FontColor.Blue, FontHelper.ShadowSize.Small_BELOW);
			  topHalf.addView(timesText);
			  
			  leftCell.addView(topHalf);
			  
			  //Bottom text
			  TextView bottomText2 = new TextView(this);
			  bottomText2.setText(R.string.SHOP_TXT_INAPP_ITEM_DESC);
			  RelativeLayout.LayoutParams btvlp2 = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
			  btvlp2.setMargins(0, 148, 0, 0);
			  bottomText2.setLayoutParams(btvlp2);
			  bottomText2.setGravity(Gravity.CENTER_HORIZONTAL);
			  FontHelper.SetTextViewFont(bottomText2, FontHelper.FontType.MSR900, 38, FontHelper.FontColor.Blue, FontHelper.ShadowSize.Small_BELOW);
			  leftCell.addView(bottomText2);
		}		
		
		//Right cell
		RelativeLayout rightCell = (RelativeLayout) pCell.findViewById(R.id.settings_cell_right);
		
		//Text view
	    TextView costView = new TextView(this);				
		costView.setText(costInStr);
	
		RelativeLayout.LayoutParams costlp = new RelativeLayout.LayoutParams(215, LayoutParams.FILL_PARENT);
		costlp.setMargins(124, 0, 0, 0);
		costView.setLayoutParams(costlp);
		costView.setGravity(Gravity.CENTER);
		FontHelper.SetTextViewFont(costView, FontHelper.FontType.MSR900, 68, FontHelper.FontColor.Brown, FontHelper.ShadowSize.Small_BELOW);
		rightCell.addView(costView);
		
		//Button
		Button unlockBtn = new Button(this);
		unlockBtn.setText(R.string.SHOP_BTN_BUY);	
		unlockBtn.setBackgroundResource(R.drawable.button_green);
		
		unlockBtn.setPadding(0, 0, 0, 0);
		RelativeLayout.LayoutParams btnlp = new RelativeLayout.LayoutParams(223, 101);
		btnlp.setMargins(356, 55, 0, 0);
		FontHelper.SetTextViewFont(unlockBtn, FontHelper.FontType.RLOUD, 78, FontHelper.FontColor.White, FontHelper.ShadowSize.Small_ABOVE);
		unlockBtn.setLayoutParams(btnlp);
		
		//set the tag to be the product ID of the cell for when the btn is pressed
		unlockBtn.setTag(productID);
		
		unlockBtn.setOnClickListener(new OnClickListener(){
			
			@Override
			public void onClick(View v) {
				
				int productID = (Integer)v.getTag();
				// Starts the Play buy flow; its outcome arrives in onActivityResult, not here.
				GooglePlayPurchase(productID);
				
			}
		});
		
		rightCell.addView(unlockBtn);
		
		//Text view
		TextView buyGoogleText = new TextView(this);				
	    buyGoogleText.setText(R.string.SHOP_REAL_MONEY_BUY_NOTICE);
	    buyGoogleText.setGravity(Gravity.CENTER_HORIZONTAL);
	    
	    FontHelper.SetTextViewFont(buyGoogleText, FontHelper.FontType.MSR500, 30, FontHelper.FontColor.Blue, FontHelper.ShadowSize.Small_BELOW);
	    
		RelativeLayout.LayoutParams buyGoogleTextlp = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		buyGoogleTextlp.setMargins(0, 170, 0, 0);
		// Added with its own params; the top margin of 170 places it below the button, which
		// starts at 55 and is 101 high, ending at 156.
		rightCell.addView(buyGoogleText, buyGoogleTextlp);
		
		return pCell;
	}
	
	/**
	 * Builds a coin unlock cell for one player count, taken directly from item.itemID. The right
	 * side shows either the unlocked text or the coin cost with a spend button, chosen from the
	 * matching UserProfile flag.
	 */
	private LinearLayout CreateCellForPlayersItem(ShopPurchaseItem item){
		
		int playersAmt = item.itemID;
		
		//Get the string with name =  SHOP_TXT_SHOPITEM_X (where X is playersAmt, i.e 3,5,6 or 7, etc)
	    int leftCell_BottomText_Res_ID = getResources().getIdentifier("SHOP_TXT_SHOPITEM_" + item.itemID, "string", getPackageName());
					
		LinearLayout pCell = (LinearLayout)getLayoutInflater().inflate(R.layout.settings_cell, null);
		LinearLayout.LayoutParams pCelllp = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, 220);
		pCell.setLayoutParams(pCelllp);
		
		//Left cell
		RelativeLayout leftCell = (RelativeLayout) pCell.findViewById(R.id.settings_cell_left);
		
		RelativeLayout topHalf = new RelativeLayout(this);
		
		//Image
		ImageView playersImage = new ImageView(this);
		playersImage.setImageResource(R.drawable.shop_item_players);
		RelativeLayout.LayoutParams imglp = new RelativeLayout.LayoutParams(115,115);
		imglp.setMargins(74, 24, 0, 0);
		playersImage.setLayoutParams(imglp);
		topHalf.addView(playersImage);
		
		//Multiplier text
		TextView timesText = new TextView(this);
		timesText.setText("X " + playersAmt);
		RelativeLayout.LayoutParams tvlp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		tvlp.setMargins(223, 61, 0, 0);
		timesText.setLayoutParams(tvlp);
		FontHelper.SetTextViewFont(timesText, FontHelper.FontType.MSR300, 72, FontHelper.FontColor.Blue, FontHelper.ShadowSize.Small_BELOW);
		topHalf.addView(timesText);
		
		leftCell.addView(topHalf);
							
		//Bottom text
		TextView bottomText = new TextView(this);
		bottomText.setText(leftCell_BottomText_Res_ID);
		RelativeLayout.LayoutParams btvlp = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		btvlp.setMargins(0, 148, 0, 0);
		bottomText.setLayoutParams(btvlp);
		bottomText.setGravity(Gravity.CENTER_HORIZONTAL);
		FontHelper.SetTextViewFont(bottomText, FontHelper.FontType.MSR900, 38, FontHelper.FontColor.Blue, FontHelper.ShadowSize.Small_BELOW);
		leftCell.addView(bottomText);					
		
		//Right cell
		RelativeLayout rightCell = (RelativeLayout) pCell.findViewById(R.id.settings_cell_right);
		
		boolean userHasUnlockedThis = false;
		
		// Only 3, 5, 6 and 7 have a flag here, matching the IDs UpdateShopItemsList passes in; any
		// other ID falls through as not unlocked.
		switch (item.itemID)
		{
		case 3:
			userHasUnlockedThis = UserProfile.unlocked3PGame;	
			break;
		case 5:
			userHasUnlockedThis = UserProfile.unlocked5PGame;
			break;
		case 6:
			userHasUnlockedThis = UserProfile.unlocked6PGame;
			break;
		case 7:
			userHasUnlockedThis = UserProfile.unlocked7PGame;
			break;
		}
		
		// The flags come from the last profile load, so after a coin purchase the refresh rebuilds
		// this cell, and it shows the unlocked text once the server reports the unlock.
		if (userHasUnlockedThis)
		{
			TextView unlockedText = new TextView(this);				
			unlockedText.setText(R.string.SHOP_ITEM_UNLOCKED_TEXT);
			
			FontHelper.SetTextViewFont(unlockedText, FontHelper.FontType.MSR900, 68, FontHelper.FontColor.Brown, FontHelper.ShadowSize.Small_BELOW);
			unlockedText.setGravity(Gravity.CENTER);
			rightCell.addView(unlockedText, new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		}
		else
		{			
			//Coin image
			ImageView coinView = new ImageView(this);
			coinView.setImageResource(R.drawable.coin_single);
			RelativeLayout.LayoutParams coinlp = new RelativeLayout.LayoutParams(61, 63);
			coinlp.setMargins(42, 74, 0, 0);
			coinView.setLayoutParams(coinlp);
			rightCell.addView(coinView);
			
			//Text view
			TextView costView = new TextView(this);				
			//Gives the string resource that has the  name = SHOP_TXT_coin amount needed to unlock this game, i.e 8,000 would be SHOP_TXT_8000
			int costViewString_Res_ID = getResources().getIdentifier("SHOP_TXT_" + item.CoinCost, "string", getPackageName());
			costView.setText(costViewString_Res_ID);
		
			RelativeLayout.LayoutParams costlp = new RelativeLayout.LayoutParams(215, LayoutParams.FILL_PARENT);
			costlp.setMargins(124, 0, 0, 0);
			costView.setLayoutParams(costlp);
			costView.setGravity(Gravity.CENTER);
			FontHelper.SetTextViewFont(costView, FontHelper.FontType.MSR900, 68, FontHelper.FontColor.Brown, FontHelper.ShadowSize.Small_BELOW);
			rightCell.addView(costView);
			
			//Button
			Button unlockBtn = new Button(this);				
			unlockBtn.setText(R.string.SHOP_BTN_SPEND);	
			unlockBtn.setBackgroundResource(R.drawable.button_green);
			
			unlockBtn.setPadding(0, 0, 0, 0);
			RelativeLayout.LayoutParams btnlp = new RelativeLayout.LayoutParams(223, 101);
			btnlp.setMargins(356, 55, 0, 0);
			FontHelper.SetTextViewFont(unlockBtn, FontHelper.FontType.RLOUD, 78, FontHelper.FontColor.White, FontHelper.ShadowSize.Small_ABOVE);
			unlockBtn.setLayoutParams(btnlp);
			
			//set the tag to be the player amount in the cell for when the btn is pressed
			unlockBtn.setTag(item.itemID);
			
			unlockBtn.setOnClickListener(new OnClickListener(){
	    		
	    		@Override
	    		public void onClick(View v) {
	    			
	    			// Same handler as the tier cell; the tag, here the player count, becomes the
	    			// item ID of the game server buy request.
	    			PurchaseItemPressed((Button)v);
	    		}
	    	});
			
			rightCell.addView(unlockBtn);
		}
		
		return pCell;
	}
	
	 /**
	  * Asks Play for a buy intent for the SKU equal to the product ID as a string, with the game
	  * user ID as the developer payload, and launches it. The product ID doubles as the request
	  * code passed back to onActivityResult.
	  */
	 private void GooglePlayPurchase(int productID){
		 

		 try {
             Bundle buyIntentBundle = mService.getBuyIntent(3, getPackageName(), String.valueOf(productID), "inapp", String.valueOf(UserProfile.myGameUserID));
             
             // On any non-zero response code, or a send or remote exception, nothing is launched
             // and no message is shown.
             if(buyIntentBundle.getInt("RESPONSE_CODE") == 0)
             {
                 PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
                 // The three zeros are flagsMask, flagsValues and extraFlags; the empty Intent
                 // adds no fill-in data to the buy intent.
                 startIntentSenderForResult(pendingIntent.getIntentSender(), productID, new Intent(), Integer.valueOf(0), Integer.valueOf(0), Integer.valueOf(0));
             }
         } catch (IntentSender.SendIntentException e) {
         } catch (RemoteException e) {
         }

	}
	
	/**
	 * Buys an item with coins through the game server, using the button's tag as the item ID; the
	 * tag is an Integer, and toString then valueOf turns it back into the int the request takes.
	 */
	private void PurchaseItemPressed(Button clickedBtn){


		// This dialog stays open across the buy and the refresh it triggers, since it is passed on
		// to GetNewDetailsFromGameServerAndRefresh.
		final AlertDialog loadingMsg = DialogHelper.DisplayLoadingDialog(this);
	       
		XMLReqManager req = new XMLReqManager(this);
		req.iSayShopItemBuy(UserProfile.myGameUserID, UserProfile.myGameToken, Integer.valueOf(clickedBtn.getTag().toString()));

		AsyncCallRunnable aCallRun = new AsyncCallRunnable()
		{
			// The callback refreshes without reading xmlResp, so whether or not the buy went
			// through, the balance and unlock flags shown afterwards are the ones the server
			// returns.
			@Override
			public void run()
			{	
				//then update the user's profile.
			    GetNewDetailsFromGameServerAndRefresh(loadingMsg);
			}
		};

		AsyncCallHandler aCall = new AsyncCallHandler(this, aCallRun, loadingMsg);
		aCall.execute(req);		
	}
	
	/**
	 * Re-fetches the token setup, which carries the full profile, then copies it into UserProfile,
	 * rebuilds the shop list and updates the coin count. It needs an active Facebook session,
	 * whose access token is sent with the request.
	 */
	private void GetNewDetailsFromGameServerAndRefresh(final AlertDialog loadingMsgRef)
	{
		//Fetch the game token setup from the server, which also returns the updated user profile
		XMLReqManager req = new XMLReqManager(this);
		// Country code and language of the current locale are read at call time and sent along
		// with the token.
		String locale = getResources().getConfiguration().locale.getCountry();
		String lang = getResources().getConfiguration().locale.getLanguage();
		req.MobileGetGameTokenSetup(Session.getActiveSession().getAccessToken(), locale, lang);

		AsyncCallRunnable aCallRun = new AsyncCallRunnable()
		{
			@Override
			public void run()
			{	
				// A refused refresh has no profile to load.
				if (!xmlResp.success)
				{
					loadingMsgRef.dismiss();
					DialogHelper.DisplayActionFailedDialog(ShopActivity.this);
					return;
				}
				MobileGameTokenResponseXMLObject response = (MobileGameTokenResponseXMLObject)xmlResp.data;

			    // Runs before the list is rebuilt, because UpdateShopItemsList reads the unlock
			    // flags and samePlayersGameLimit from UserProfile.
			    LoadUserProfileFromServer(response);
			    loadingMsgRef.dismiss();
			    
			    // Opens its own loading dialog and fetches the items again; the cells are rebuilt
			    // only when that reply arrives.
			    LoadShopItemsFromServer();

			    //Update the coins amount
			    // -> T O P   C E L L <-
				TextView coinsAmtView = (TextView) findViewById(R.id.top_cell1_coinsAmt);			
				// The top cell is updated here because UpdateTopCellDetails runs only in onCreate.
				coinsAmtView.setText(GeneralHelper.NumberWithThousandSeperator(UserProfile.CoinsOnHand));
		        // -> E N D   T O P   C E L L <-
			}
		};

		AsyncCallHandler aCall = new AsyncCallHandler(this, aCallRun, loadingMsgRef);
		aCall.execute(req);		
	}
	
	
	/**
	 * Fetches the shop item list from the game server and hands it to UpdateShopItemsList. It is
	 * called from onCreate and from each refresh, and every call opens a new loading dialog.
	 */
	private void LoadShopItemsFromServer(){
		
		final AlertDialog loadingMsg = DialogHelper.DisplayLoadingDialog(this);
	       
		XMLReqManager req = new XMLReqManager(this);
		req.iSayShopItemsGet();

		AsyncCallRunnable aCallRun = new AsyncCallRunnable()
		{
			@Override
			public void run()
			{	
				if (xmlResp.success)
				{	
					
					ShopPurchaseItemData shopItemData = (ShopPurchaseItemData)xmlResp.data;
					List<ShopPurchaseItem> shopItems = shopItemData.ShopPurchaseItem;
					
					// The list is built before the dialog is dismissed, so the dialog also covers
					// the synchronous billing price query.
					UpdateShopItemsList(shopItems);
					loadingMsg.dismiss();
				}
				else
				{
					loadingMsg.dismiss();
					// On failure the existing cells stay, since the wrapper is only cleared inside
					// UpdateShopItemsList.
					DialogHelper.DisplayActionFailedDialog(ShopActivity.this);
				}					
			}
		};

		AsyncCallHandler aCall = new AsyncCallHandler(this, aCallRun, loadingMsg);
		aCall.execute(req);	
	}
	
	@SuppressWarnings("deprecation")
	private void UpdateOverlayHeaderText(){        
       
	    ((LinearLayout)findViewById(R.id.overlay1_header_wrapper)).setOrientation(LinearLayout.VERTICAL);
		
		// -> MAIN TITLE <-
        TextView header1 = new TextView(this);
        header1.setText(this.getResources().getString(R.string.SHOP_SECTION_BOTTOM_TITLE));
	   	LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);		
	   	//set the new margins to the right layout params
	   	lp1.setMargins(0, 44, 0, 0);

	   	header1.setLayoutParams(lp1);
        header1.setGravity(Gravity.CENTER);
        
        FontHelper.SetTextViewFont(header1, FontHelper.FontType.RLOUD, 92, FontHelper.FontColor.Blue, FontHelper.ShadowSize.None);
        
        ((LinearLayout)findViewById(R.id.overlay1_header_wrapper)).addView(header1);
        
        // -> SUBTITLE <-
        TextView header2 = new TextView(this);
        header2.setText(this.getResources().getString(R.string.SHOP_SECTION_BOTTOM_SUBTITLE));
	   	LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);		
	   	//set the new margins to the right layout params
	   	lp2.setMargins(0, -20, 0, 0);

	   	// The negative top margin of -20 pulls the subtitle up toward the title, whose own top
	   	// margin is 44.
	   	header2.setLayoutParams(lp2);
        header2.setGravity(Gravity.CENTER);
        
        FontHelper.SetTextViewFont(header2, FontHelper.FontType.MSR300, 32, FontHelper.FontColor.Blue, FontHelper.ShadowSize.None);
        
        ((LinearLayout)findViewById(R.id.overlay1_header_wrapper)).addView(header2);
	}
	
	/**
	 * Fills the top cell from UserProfile: a 76 by 76 avatar fetched by Facebook ID, fonts for its
	 * three texts, and the coin balance formatted by GeneralHelper.
	 */
	private void UpdateTopCellDetails(){
			
		// -> T O P   C E L L <-
	    FBImageFetcher avatar = new FBImageFetcher(this, UserProfile.myFBID, 76, 76);
		((LinearLayout)findViewById(R.id.top_cell1_avatar_wrap)).addView(avatar);
		
		// -> T O P   C E L L <-
		FontHelper.SetTextViewFont((TextView) findViewById(R.id.shoptext1), FontHelper.FontType.MSR300, 32, FontHelper.FontColor.Blue, FontHelper.ShadowSize.None);
		FontHelper.SetTextViewFont((TextView) findViewById(R.id.shoptext2), FontHelper.FontType.MSR900, 24, FontHelper.FontColor.Gray, FontHelper.ShadowSize.Small_BELOW);
		FontHelper.SetTextViewFont((TextView) findViewById(R.id.top_cell1_coinsAmt), FontHelper.FontType.MSR900, 32, FontHelper.FontColor.Brown, FontHelper.ShadowSize.Small_BELOW);
		
		TextView coinsAmtView = (TextView) findViewById(R.id.top_cell1_coinsAmt);
		
		coinsAmtView.setText(GeneralHelper.NumberWithThousandSeperator(UserProfile.CoinsOnHand));
        // -> E N D   T O P   C E L L <-
	}
	
	private void SetupNavigationBar(){
		//Setup the navigation bar for this activity
		RelativeLayout navBar = (RelativeLayout) findViewById(R.id.navLayout);
		// NavBarForShop sets the bar up for this screen and needs the navLayout view from
		// activity_shop.
		NavigationHelper navHelper = new NavigationHelper(this, navBar);
		navHelper.NavBarForShop();
	}
	
	/**
	 * Copies every field of the token setup reply into the static UserProfile and starts a Graph
	 * me request for the first name; all later cell builds and purchase requests read these
	 * fields.
	 */
	private void LoadUserProfileFromServer(final MobileGameTokenResponseXMLObject res)
	{
		//Load the user's first name
		final Session currentSession = Session.getActiveSession();
        Request request =  Request.newMeRequest(currentSession,
                new Request.GraphUserCallback() {
                @Override
                public void onCompleted(GraphUser user, Response response) {
                  // Only use the result if the session is still the active one
                  if (currentSession == Session.getActiveSession()) {
                    if (user != null) {
                       UserProfile.myFBName = user.getFirstName();
                    }
                  }
                  // This check sits outside the session test, so an error sets the fallback name
                  // even if the session has changed.
                  if (response.getError() != null) {
                    // Fall back to a generic name on errors
                	  UserProfile.myFBName = "FBUser";
                  }
                }
              });
        // executeAsync returns at once, so the fields below are set before onCompleted runs and
        // myFBName may still hold its old value for a while.
        request.executeAsync();
		
	    // The myGameUserID and myGameToken set here are the ones sent by later purchase requests.
	    UserProfile.myFBID = res.myFBID;
	    UserProfile.myGameUserID = res.myGameUserID;
	    UserProfile.myGameToken = res.myGameToken;
	    // Decides which tier the next UpdateShopItemsList offers.
	    UserProfile.samePlayersGameLimit = res.samePlayersGameLimit;
	    UserProfile.CoinsOnHand = res.CoinsOnHand;
	    UserProfile.CurrentActiveGamesCount = res.CurrentActiveGamesCount;
	    
	    //Games available to play and have unlocked?
	    UserProfile.unlocked3PGame = res.unlocked3PGame;
	    UserProfile.unlocked4PGame = res.unlocked4PGame;
		  UserProfile.unlocked5PGame = res.unlocked5PGame;
		  UserProfile.unlocked6PGame = res.unlocked6PGame;
	    UserProfile.unlocked7PGame = res.unlocked7PGame;
	    
	    // Also decides in onStop whether the analytics session end is called.
	    UserProfile.hasPurchasedRemoveAds = res.hasPurchasedRemoveAds;

	    //Games played so far
	    UserProfile.played3 = res.played3;
	    UserProfile.played4 = res.played4;
	    UserProfile.played5 = res.played5;
	    UserProfile.played6 = res.played6;
	    UserProfile.played7 = res.played7;
	    
	    //Games WON so far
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

/*
 * Sends one request to the game server by HTTP POST and turns the XML reply into an
 * XMLResponseModel. A caller first runs one of the setup methods, which builds a request body and
 * stores it with its action in toBeRequested. The caller then calls SendRequestToXMLServer, which
 * checks connectivity, serializes that model with Simple XML, posts it, renames the reply's data
 * element after the action, and parses the result into callResult. The returned XMLReqStatus tells
 * whether callResult was refreshed. An instance holds one pending request at a time, and each
 * setup call replaces the previous one.
 */
package com.dalbetra.isay.Models;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.dalbetra.isay.GameModels.GameChatMsgType;
import com.dalbetra.isay.GameModels.UserProfile;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

public class XMLReqManager {
	/**
	 * Written by every setup method and read by both serialization and the tag renaming; it is
	 * never cleared after sending, so a second send repeats the same request.
	 */
	private XMLRequestModel 	toBeRequested;
	/**
	 * Used only to reach the connectivity service in hasConnection.
	 */
	private Context 			currentContext;
	/**
	 * Assigned only when a read succeeds; after NO_INTERNET or EXECUTE_FAILED it may still hold an
	 * earlier result, so callers should check the returned status first.
	 */
	public XMLResponseModel		callResult;
	
	public XMLReqManager(Context caller)
	{
		currentContext = caller;
	}
	
	// Called to execute the request to the server and return the response as a class of XMLResponseModel
	public XMLReqStatus SendRequestToXMLServer()
	{
		// NO_INTERNET is kept only when hasConnection fails; the status becomes EXECUTE_FAILED
		// once a connection exists, and SUCCESS only after a reply has been parsed.
		XMLReqStatus returnStatus = XMLReqStatus.NO_INTERNET;
		// First, check for a network connection
		if (hasConnection())
        {
			returnStatus = XMLReqStatus.EXECUTE_FAILED;
			HttpClient xmlClient = new DefaultHttpClient();
            // The isay.server.url system property, when set, overrides the built-in endpoint.
            HttpPost   xmlPost   = new HttpPost(System.getProperty("isay.server.url", "https://game-server.example/iSayGS/iSayXMLHandler.ashx"));
            
	        try 
	        {
	        	// Convert XML Request Object to string
	        	ByteArrayOutputStream output = new ByteArrayOutputStream();
	    	    Writer writer   = new OutputStreamWriter(output, "UTF-8");
	    	    Serializer serializer = new Persister();   // Use an XML serializer to serialise objects
	    	    // Writes toBeRequested, so a setup method must have run before this call.
	    	    serializer.write(toBeRequested, writer);
	    	    // Construct the XML Post for the specified object
	            xmlPost.setEntity(new ByteArrayEntity(output.toByteArray()));
	        }
	        catch (Exception setupEx)
	        {
	    		setupEx.printStackTrace();
	    		// A serialization failure ends here with EXECUTE_FAILED, before any network call
	    		// is made.
	    		return returnStatus;
	        }
	        
	        // Declared outside the try so that the fallback parse below can reuse the raw body
	        // when the read of the renamed reply fails.
	        String xmlRes = "";
			try 
			{
				Class<XMLResponseModel> xmlClass = XMLResponseModel.class;
				// Blocks until the server replies, so callers should keep this method off the UI
				// thread.
				HttpResponse xmlResponse         = xmlClient.execute(xmlPost);
			
				xmlRes = EntityUtils.toString(xmlResponse.getEntity(), "UTF-8");
			            
	            // Rename the generic "data" tags so the response maps onto the matching model class
	            String modXmlRes = ReplaceDataTagToClassName(xmlRes);
			    Serializer serializer = new Persister();
	            // For SubmitVoteCard, for example, a reply holding <data ...>...</data> becomes
	            // <CurrentGameState>...</CurrentGameState>, and callResult.data ends up as a
	            // CurrentGameState.
	            callResult = serializer.read(xmlClass, modXmlRes);
	            // Update return status now
	            returnStatus = XMLReqStatus.SUCCESS;
			} 
			catch (ClientProtocolException e) 
	        {
	        	// All three handlers only log, which leaves returnStatus at EXECUTE_FAILED and
	        	// lets the fallback below run.
	        	e.printStackTrace();
	        }
	        catch (IOException e) 
	        {
	            e.printStackTrace();      
	        }
	        catch (Exception e) 
	        {
	        	e.printStackTrace();
	        }
			
			// If we are still in a failed exec status - check to see if there was any content returned from the server
			if (returnStatus == XMLReqStatus.EXECUTE_FAILED)
			{
				// Retries on the raw body with the element still named data, which the response
				// model binds as text; if this also throws, the status stays EXECUTE_FAILED and
				// callResult is left unchanged.
				try {
					// Call without data modification - just incase
                    Serializer serializer = new Persister();
                    callResult = serializer.read(XMLResponseModel.class, xmlRes);
                    returnStatus = XMLReqStatus.SUCCESS;
				}
				catch (Exception exx)
				{
					returnStatus = XMLReqStatus.EXECUTE_FAILED;
				}
			}
			// The client is made for this one request, so its connections are closed with it.
			xmlClient.getConnectionManager().shutdown();
        }
        // Return the appropriate return status
        return returnStatus;
	}
	
	// Helper method replacing the "data" XML tags with the model name expected for the current request
	private String ReplaceDataTagToClassName(String xmlIn)
	{
		// The starting value and the default branch keep "data", so for actions without a case,
		// such as PokeGame or CancelGame, only the attributes of the opening tag are stripped.
		String className = "data";
		// Each name must equal an @Element name in XMLResponseModel's union for data to bind to
		// that class; several submit actions share CurrentGameState.
		switch (toBeRequested.action)
		{
		case    GetCurrentGameState:     className = "CurrentGameState";        break;
		case    GetInvolvedGameSets:     className = "InvolvedGameDetailsData"; break;
		case    CreateGame:              className = "CreatedGameID";           break;
		case    SubmitStory:             className = "CurrentGameState";        break;
		case    SubmitSelectCard:        className = "CurrentGameState";        break;
		case    SubmitVoteCard:          className = "CurrentGameState";        break;
		case    UnlockShopItemsGet:      className = "ShopPurchaseItemData";    break;
		case    FriendsRankingGet:       className = "O7ZPublicProfileData";    break;
		case    FBInvitableFrdsGet:      className = "FBInviteFrdsListData";    break;
		case    RequestGameChatMessages: className = "GameChatResponseXMLObject"; break;
		case    GameInfoResolutionGet:   className = "GameInfoRoundResData";    break;
		case    AndroidMobileGetGameToken: className= "MobileGameTokenResponseXMLObject"; break;
		default: /* Do nothing */                  break;
		}
		// Matches an opening data tag followed by a space, up to the nearest '>' on the same line;
		// a bare <data> is not matched. For example, <data xsi:type="X" a="1"> becomes
		// <CurrentGameState>, with its attributes dropped.
		String openPattern  = "<data .*?>";
		Pattern regEx       = Pattern.compile(openPattern);
		Matcher matcher     = regEx.matcher(xmlIn);
		// replaceAll renames every matching tag in the body, not only the first.
		String retString    = matcher.replaceAll("<" + className + ">");
    
		// Closing tags are renamed in a separate pass, so each </data> becomes the closing tag of
		// className.
		String closePattern = "</data>";
		regEx               = Pattern.compile(closePattern);
		matcher             = regEx.matcher(retString);
		retString           = matcher.replaceAll("</" + className + ">");

		return retString;
	}
	
	// ========================================================================================================================
	// XMLREQ Setup and HasConnection methods
	// ========================================================================================================================
	
	// Stores the request to be sent by SendRequestToXMLServer
	private void SetupRequestToXMLServer(XMLRequestAction actionType, Object data)
	{
		XMLRequestModel req = new XMLRequestModel();
		req.action = actionType;
		req.data   = data;
		// Replaces any earlier pending request; the data object is stored as given, without a
		// copy.
		toBeRequested = req;
	}
	
	// private helper method for various XMLHandlers
	private boolean hasConnection() 
	{
		ConnectivityManager connManager = (ConnectivityManager) currentContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		
		// First check for WIFI connection
		NetworkInfo wifiNetwork = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		// Wi-Fi is checked first and mobile data second; a connection on either is enough.
		if (wifiNetwork != null && wifiNetwork.isConnected())
			return true;
		// Next check for Mobile Network
		NetworkInfo mobileNetwork = connManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		if (mobileNetwork != null && mobileNetwork.isConnected())
			return true;
		// Finally check the active network
		NetworkInfo activeNetwork = connManager.getActiveNetworkInfo();
		// Other network types are covered here: the active network counts only if it exists and is
		// connected.
		if (activeNetwork == null || !activeNetwork.isConnected())
			return false;
		return true;
	}
	
	// ========================================================================================================================
	// Mobile-only Setup Methods
	// ========================================================================================================================
	public void MobileGetGameTokenSetup(String FBAccessToken, String deviceCountry, String deviceLanguage)
	{
		// Sent under AndroidMobileGetGameToken rather than MobileGetGameToken; only the Android
		// action renames the reply to MobileGameTokenResponseXMLObject.
		MobileGameTokenRequestXMLRequestObject req = new MobileGameTokenRequestXMLRequestObject();
	    req.fbAccessToken = FBAccessToken;
	    req.deviceCountry = deviceCountry;
	    // This method always sends an empty APNS token.
	    req.deviceAPNSToken = ""; // Not yet supported on Android!  
	    req.deviceLanguage  = deviceLanguage;
	    req.className       = "MobileGameTokenRequestXMLRequestObject";
	    SetupRequestToXMLServer(XMLRequestAction.AndroidMobileGetGameToken, req);
	}
	public void MobileC2DMRegIDUpdateModelSetup(long userID, String userToken, String C2DMRegID, String country, String language)
	{
		C2DMRegIDUpdateXMLObject req = new C2DMRegIDUpdateXMLObject();
        req.userID          = userID;
        req.userToken       = userToken;
        req.C2DMRegID       = C2DMRegID;
        req.country         = country;
        req.language        = language;
        req.className       = "C2DMRegIDUpdateXMLObject";
        // AndroidMobileC2DMReg has no renaming case, so the reply keeps its data element.
        SetupRequestToXMLServer(XMLRequestAction.AndroidMobileC2DMReg, req);
	}
	// ========================================================================================================================
	// Game GET and SET Setup Methods
	// ========================================================================================================================
	public void iSayGameListGetModelSetup(long gameUserID, String gameUserToken)
	{
		InvolvedGameXMLRequestObject req = new InvolvedGameXMLRequestObject();
		req.userGameID     = gameUserID;
		req.userGameToken  = gameUserToken;
		req.className      = "InvolvedGameXMLRequestObject";
		// GetInvolvedGameSets makes the reply parse as InvolvedGameDetailsData.
		SetupRequestToXMLServer(XMLRequestAction.GetInvolvedGameSets, req);
	}
	
	public void FBInvitableFrdsGetModelSetup(long gameUserID, String gameUserToken, String FBAccessToken)
	{
		FBInviteFrdListRequestXMLRequestObject req = new FBInviteFrdListRequestXMLRequestObject();
		req.gameUserID    = gameUserID;
		req.gameToken     = gameUserToken;
		req.fbToken       = FBAccessToken;
		req.className     = "FBInviteFrdListRequestXMLRequestObject";
		// FBInvitableFrdsGet renames the reply's data to FBInviteFrdsListData.
		SetupRequestToXMLServer(XMLRequestAction.FBInvitableFrdsGet, req);
	}
	
	public void CreateiSayGameWithFriends(long CreatorUserID, String CreatorGameToken, List<Long> ChosenFriendIDs)
	{
		CreateGameXMLRequestObject req = new CreateGameXMLRequestObject(); 
		req.creatorID    = CreatorUserID;
		req.gameToken    = CreatorGameToken;
		// IDs are sent as strings in list order, so [12, 34] becomes ["12", "34"]. A null entry
		// becomes the text "null" because String.valueOf(Object) is chosen for a Long, and a null
		// list throws NullPointerException in the loop.
		req.playerIDs    = new ArrayList<String>();
        for (Long playerID : ChosenFriendIDs)
            req.playerIDs.add(String.valueOf(playerID));
        req.className    = "CreateGameXMLRequestObject";
        // The reply's data is renamed CreatedGameID and binds as a Long.
        SetupRequestToXMLServer(XMLRequestAction.CreateGame, req);
	}
	
	public void iSayGameStateGet(long gameUserID, String gameUserToken, long gameID)
	{
		GameStateRequestObject req = new GameStateRequestObject();
		req.gameUserID = gameUserID;
		req.gameUserToken = gameUserToken;
		req.gameID = gameID;
		// The reply parses as CurrentGameState.
		SetupRequestToXMLServer(XMLRequestAction.GetCurrentGameState, req);
	}
	
	public void iSayGamePoke(long gameUserID, String gameUserToken, long gameID, String fbFirstName)
	{
		PokeRequestXMLRequestObject req = new PokeRequestXMLRequestObject();
		req.gameUserID = gameUserID;
		req.gameToken  = gameUserToken;
		req.gameID     = gameID;
		req.fbFirstName = fbFirstName;
				
		// className is not assigned here, so the field default in PokeRequestXMLRequestObject
		// supplies the xsi:type; PokeGame has no renaming case.
		SetupRequestToXMLServer(XMLRequestAction.PokeGame, req);
	}
	
	public void iSayGameStorySubmit(long gameUserID, String gameUserToken, long gameID, int cardNo, String story)
	{
		SubmitGameStoryXMLRequestObject req = new SubmitGameStoryXMLRequestObject();
		req.userGameID     = gameUserID;
		req.token          = gameUserToken;
		req.gameID         = gameID;
		req.cardNo         = cardNo;
		req.story          = story;
		// The name is not a parameter; whatever UserProfile.myFBName holds at call time is sent.
		req.fbFirstName    = UserProfile.myFBName;
		
		SetupRequestToXMLServer(XMLRequestAction.SubmitStory, req);
	}
	
	public void iSayGameSelectSubmit(long gameUserID, String gameUserToken, long gameID, int cardNo, String story)
	{
		SubmitGameSelectCardXMLRequestObject req = new SubmitGameSelectCardXMLRequestObject();
		req.userGameID     = gameUserID;
		req.token          = gameUserToken;
		req.gameID         = gameID;
		req.cardNo         = cardNo;
		req.story          = story;
		req.fbFirstName    = UserProfile.myFBName;
		// As with a story submission, the name comes from UserProfile.myFBName and the reply
		// parses as CurrentGameState.
		SetupRequestToXMLServer(XMLRequestAction.SubmitSelectCard, req);
	}
	
	public void iSayGameVoteSubmit(long gameUserID, String gameUserToken, long gameID, int cardNo)
	{
		SubmitGameVoteCardXMLRequestObject req = new SubmitGameVoteCardXMLRequestObject();
		req.userGameID     = gameUserID;
		req.token          = gameUserToken;
		req.gameID         = gameID;
		req.cardNo         = cardNo;
		req.fbFirstName    = UserProfile.myFBName;
		// SubmitVoteCard likewise maps the reply to CurrentGameState.
		SetupRequestToXMLServer(XMLRequestAction.SubmitVoteCard, req);
	}
	
	public void ChatMessagesGet(long chatID, long gameUserID, String gameUserToken, long lastReadID)
	{
		GameChatRefreshXMLRequestObject req = new GameChatRefreshXMLRequestObject();
		req.chatID      = chatID;
		req.gameToken   = gameUserToken;
		req.gameUserID  = gameUserID;
		req.lastReadID  = lastReadID;
		// The reply binds as GameChatResponseXMLObject through the RequestGameChatMessages case.
		SetupRequestToXMLServer(XMLRequestAction.RequestGameChatMessages, req);
	}
	
	public void ChatMessagesSend(long chatID, long gameUserID, String gameUserToken, String message, GameChatMsgType chatMsgType, int msgItemID)
	{
		GameChatSendXMLRequestObject req = new GameChatSendXMLRequestObject();
		req.chatID = chatID;
		req.gameToken = gameUserToken;
		req.gameUserID = gameUserID;
		req.chatMsg    = message;
		req.chatMsgType = chatMsgType;
		req.msgItemID = msgItemID;
		// GameChatMessageSend has no renaming case, so the reply is read with its data element
		// still named data.
		SetupRequestToXMLServer(XMLRequestAction.GameChatMessageSend, req);
	}
	
	public void iSayGameCancel(long userID, String gameToken, long gameID)
	{
		GameCancelRequestXMLRequestObject req = new GameCancelRequestXMLRequestObject();
    	req.gameUserID    = userID;
    	req.gameToken     = gameToken;
    	req.gameID        = gameID;
    	SetupRequestToXMLServer(XMLRequestAction.CancelGame, req);
	}
	
	public void GameResultsSharing(long gameID, long userID, String gameToken, long fbID, String fbToken, String deviceLocale)
	{
			GameFBSharingXMLRequestObject req = new GameFBSharingXMLRequestObject();
            // The parameter order puts gameID before userID here, unlike in iSayGameCancel.
            req.gameUserID       = userID;
            req.gameToken        = gameToken;
            req.gameID           = gameID;
            req.myFBIDFromDevice = fbID;
            req.fbTokenFromDevice = fbToken;
            req.deviceLocale     = deviceLocale;
            SetupRequestToXMLServer(XMLRequestAction.GameFBSharing, req);
	}
	
	public void OutGameLeaderboardGet(long userID, String gameToken, List<Long> FBIDs)
	{
		GameFriendsRankingXMLRequestObject req = new GameFriendsRankingXMLRequestObject();
		req.gameUserID  = userID;
		req.gameToken   = gameToken;
		// The caller's list is stored by reference, so changes made to it before sending are what
		// gets serialized; the reply parses as O7ZPublicProfileData.
		req.fbIDs       = FBIDs;
		SetupRequestToXMLServer(XMLRequestAction.FriendsRankingGet, req);
	}
	
	public void iSayShopItemsGet()
	{
		// No request body: the model goes out with null data, and the reply is renamed
		// ShopPurchaseItemData.
		SetupRequestToXMLServer(XMLRequestAction.UnlockShopItemsGet, null);
	}
	
	public void iSayShopItemBuy(long userID, String gameToken, int itemID)
	{
		ShopItemUpgradeRequestXMLRequestObject req = new ShopItemUpgradeRequestXMLRequestObject();
		req.gameUserID      = userID;
		req.gameToken       = gameToken;
		req.itemToUnlock    = itemID;
		// UnlockShopUpgrade has no renaming case, unlike UnlockShopItemsGet, which is used for the
		// item list.
		SetupRequestToXMLServer(XMLRequestAction.UnlockShopUpgrade, req);
	}
	
	public void GameInfoResGet(long gameID, long userID, String gameToken)
	{
		GameInfoResolutionGetXMLRequestObject req = new GameInfoResolutionGetXMLRequestObject();
		req.gameUserID   = userID;
		req.gameToken    = gameToken;
		req.gameID       = gameID;
		// The reply parses as GameInfoRoundResData; as in GameResultsSharing, gameID comes first
		// among the parameters.
		SetupRequestToXMLServer(XMLRequestAction.GameInfoResolutionGet, req);
	}
	public void InGamePurchase(long userID, String gameToken, String jsonReceiptString, String signature)
	{
		InGamePurchaseGoogleXMLRequestObject req = new InGamePurchaseGoogleXMLRequestObject();
		req.gameUserID = userID;
		req.gameToken  = gameToken;
		req.jsonString = jsonReceiptString;
		req.signature  = signature;
		// Sent under InGamePurchaseGoogle, not InGamePurchase; the receipt JSON and signature go
		// out as given, and the reply keeps its data element.
		SetupRequestToXMLServer(XMLRequestAction.InGamePurchaseGoogle, req);
	}
}

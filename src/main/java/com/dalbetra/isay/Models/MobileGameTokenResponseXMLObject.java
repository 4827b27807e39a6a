/*
 * Binds the token response: user ids and game token, unlock flags, ad URLs, coins, won and played
 * counts for each player count, and other stats. strict=false lets unknown elements pass, but
 * every declared element is required, so a response missing any of them fails to parse.
 */
package com.dalbetra.isay.Models;

import com.dalbetra.isay.GameModels.FullScreenAds;

import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(strict=false)
public class MobileGameTokenResponseXMLObject {
	@Element
	public long myFBID;
	@Element
	public long myGameUserID;
	@Element
	public String myGameToken;
	@Element
	public int CurrentActiveGamesCount;
	@Element
	public int shareOnFB;
	@Element
	public boolean unlocked3PGame;
	@Element
	public boolean unlocked4PGame;
	@Element
	public boolean unlocked5PGame;
	@Element
	public boolean unlocked6PGame;
	@Element
	public boolean unlocked7PGame;
	@Element
	public String AUAdImageURL;
	@Element
	public String AUAdImageURL2;
	@Element
	public String AUAdActionURL;
	@Element
	public int CoinsOnHand;
	/**
	 * Unlike the scalar fields, this list is read from its own fullScreenAds wrapper element.
	 */
	@ElementList()
	public List<FullScreenAds> fullScreenAds;
	@Element
	public int samePlayersGameLimit;
	@Element
	public int totalWon;
	@Element
	public int totalPlayed;
	@Element
	public int totalCoinEarned;
	@Element
	public int perfectMatchS;
	@Element
	public int perfectMatchV;
	@Element
	public int highestStack;
	@Element
	public int won3;
	@Element
	public int played3;
	@Element
	public int won4;
	@Element
	public int played4;
	@Element
	public int won5;
	@Element
	public int played5;
	@Element
	public int won6;
	@Element
	public int played6;
	@Element
	public int won7;
	@Element
	public int played7;
	@Element
	public int serverHighestStack;
	@Element
	public boolean hasPurchasedRemoveAds;
	@Element
	public int canUseEmoteKBs;
}

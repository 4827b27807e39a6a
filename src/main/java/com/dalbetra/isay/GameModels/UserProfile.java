/*
 * Keeps the user's session and stats in static fields, so one copy is shared by the whole process
 * and any code may read or overwrite it without locking. The field names match those of
 * MobileGameTokenResponseXMLObject.
 */
package com.dalbetra.isay.GameModels;

public class UserProfile {
	/**
	 * Every field holds its Java default (0, false or null) until something assigns it.
	 */
	public static long myFBID;
	public static String myFBName;
	public static String myGameToken;
	public static long myGameUserID;
	public static int CoinsOnHand;
	public static String AUAdImageURL;
	public static String AUAdImageURL2;
	public static String AUAdActionURL;
	public static int shareOnFB;
	public static boolean unlocked3PGame;
	public static boolean unlocked4PGame;
	public static boolean unlocked5PGame;
	public static boolean unlocked6PGame;
	public static boolean unlocked7PGame;
	public static int CurrentActiveGamesCount;
	public static int highestStack;
	public static int samePlayersGameLimit;
	public static int totalCoinEarned;
	public static int totalWon;
	public static int totalPlayed;
	public static int perfectMatchS;
	public static int perfectMatchV;
	public static int won3;
	public static int played3;
	public static int won4;
	public static int played4;
	public static int won5;
	public static int played5;
	public static int won6;
	public static int played6;
	public static int won7;
	public static int played7;
	public static int serverHighestStack;
	public static boolean hasPurchasedRemoveAds;
	public static int canUseEmoteKBs;
}

/*
 * Plain holder of a public profile's ids, coin counts, game counts and rank.
 */
package com.dalbetra.isay.GameModels;

public class O7ZPublicProfile {
	public long _FBID;
	public long _O7ZUserID;
	public int _TotalCoinEarned;
	public int _CurrentCoin;
	public int _TotalGamePlayed;
	public int _TotalGameWon;
	public int _CurrentActiveGame;
	public long _rank;
}

/*
 * Plain holder for one player's entry in a game listing, with per-game and lifetime figures.
 */
package com.dalbetra.isay.GameModels;

public class GameListingPlayer {
	public long playerFBID;
	public String playerFBName;
	public int playerOrder;
	public boolean isWaitingForThisPlayer;
	public int gameScore;
	public int lifeTimeGamePlayed;
	public int lifeTimeScore;
	public int currentStackWonAmt;
	public int currnetActiveGame;
}

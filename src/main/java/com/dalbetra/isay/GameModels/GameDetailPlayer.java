/*
 * Binds one player's per-game and lifetime figures from XML. Only the name and the current story
 * may be absent.
 */
package com.dalbetra.isay.GameModels;

import org.simpleframework.xml.Element;

public class GameDetailPlayer {
	@Element
	public long playerFBID;
	@Element(required=false)
	public String playerFBName;
	@Element
	public int playerOrder;
	@Element
	public boolean isWaitingForThisPlayer;
	@Element
	public int gameScore;
	@Element
	public int lifeTimeGamePlayed;
	@Element
	public int lifeTimeScore;
	@Element(required=false)
	public String currentStory;
	
	/**
	 * Has no Simple XML annotation, so parsing leaves it at 0.
	 */
	public int stackAmountWon;
}

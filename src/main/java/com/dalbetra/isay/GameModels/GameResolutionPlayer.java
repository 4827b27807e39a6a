/*
 * Binds one player's round outcome from XML: cards, score movement, stack bonus, whether they told
 * the story or acted last, and coins held after the result. Only story may be absent.
 */
package com.dalbetra.isay.GameModels;

import org.simpleframework.xml.Element;

public class GameResolutionPlayer {
	@Element
	public long playerFBID;
	@Element
	public int cardNoPlayerOwn;
	@Element
	public int cardVotedFor;
	@Element
	public int fromScore;
	@Element
	public int scoreWonThisRound;
	@Element
	public int finalScore;
	@Element
	public int toScore;
	@Element
	public boolean isStoryTell;
	@Element(required=false)
	public String story;
	@Element
	public int stackBonus;
	@Element
	public boolean wasLastActor;
	@Element
	public int totalCoinEarnedAfterThisResult;
}

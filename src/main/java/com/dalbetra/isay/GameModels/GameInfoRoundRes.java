/*
 * Binds one player's result for one round of a game: the cards played and voted, the score before,
 * won and after, and whether they told the story. Only story is optional.
 */
package com.dalbetra.isay.GameModels;

import org.simpleframework.xml.Element;

public class GameInfoRoundRes {
	@Element
	public long FBID;
	@Element
	public long resGameID;
	@Element
	public int resDeck;
	@Element
	public int resRound;
	@Element
	public int cardPlayed;
	@Element
	public int cardVoted;
	@Element
	public int fromScore;
	@Element
	public int scoreWonThisRound;
	@Element
	public int finalScore;
	@Element
	public int toScore;
	@Element
	public boolean isStoryTeller;
	@Element(required=false)
	public String story;
}

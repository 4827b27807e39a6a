/*
 * Describes the round in progress: its owner's player order, its players and the cards on the
 * table.
 */
package com.dalbetra.isay.GameModels;

import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;

public class CurrentRoundDetails {
	@Element
	public int roundOwnerPlayerOrder;
	@ElementList(entry="GameDetailPlayer")
	public List<GameDetailPlayer> roundPlayers;
	/**
	 * Stays null when the XML has no cardsOnTable element.
	 */
	@ElementList(entry="VoteCardDisplay",required=false)
	public List<VoteCardDisplay> cardsOnTable;
}

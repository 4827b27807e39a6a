/*
 * Binds one game the user is in: its players, stack, unread count, phase, round and storyteller
 * order, plus the canPoke and awaitingMyMove flags. Every element is required.
 */
package com.dalbetra.isay.GameModels;

import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;

public class InvolvedGameDetails {
	@ElementList(entry="GameListingPlayer")
	public List<GameListingPlayer> gamePlayers;
	@Element
	public boolean canPoke;
	@Element
	public long gameID;
	@Element
	public int gameStackAmt;
	@Element
	public int unreadMsgCount;
	@Element
	public GameStatus gameState;
	@Element
	public int roundNo;
	@Element
	public long parentGameID;
	@Element
	public int gameStoryTellerOrder;
	@Element
	public boolean awaitingMyMove;
}

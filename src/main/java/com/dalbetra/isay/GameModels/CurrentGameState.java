/*
 * Maps one game-state XML response onto public fields through Simple XML. strict=false lets the
 * response carry elements this class does not declare without failing the parse, but every plain
 * @Element here is still required.
 */
package com.dalbetra.isay.GameModels;

import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(strict=false)
public class CurrentGameState {
	@Element
	public GameStatus status;
	
	@Element
	public boolean askForNewGame;
	@Element
	public boolean isMyTurn;
	@Element
	public int storyLimit;
	@Element
	public long gameID;
	@Element
	public long parentGameID;
	
	@Element
	public int roundNo;
	
	@ElementList(entry="int")
	public List<Integer> myCurrentCards;
	/**
	 * Optional ints stay 0 when their element is absent, so a sent 0 and a missing value read the
	 * same. The same holds for myVotedCard and lastActorOrderID.
	 */
	@Element(required=false)
	public int mySelectedCard;
	@Element(required=false)
	public int myVotedCard;
	@Element
	public CurrentRoundDetails currentRound;
	
	/**
	 * Left null when the response has no roundResolution element.
	 */
	@ElementList(entry="GameResolutionPlayer", required=false)
	public List<GameResolutionPlayer> roundResolution;
	@Element
	public long roundResGameID;
	@Element
	public int roundResDeck;
	@Element
	public int roundResRound;
	
	@Element(required=false)
	public int lastActorOrderID;
	@Element
	public int gameStack;
	
	@Element
	public int finalscore1;
	@Element
	public int finalscore2;
	@Element
	public int finalscore3;
	@Element
	public int finalscore4;
	@Element
	public int finalscore5;
	@Element
	public int finalscore6;
	@Element
	public int finalscore7;
	
}

/*
 * Lists the game phases with numeric codes. The codes skip 5 and 6, so Canceled is 7.
 */
package com.dalbetra.isay.GameModels;

public enum GameStatus {
	NewGame(0),
	RoundOwnerMove(1),
	VisitorSelectCard(2),
	VisitorVoteCard(3),
	GameEnded(4),
	Canceled(7);
	
	private int numVal;
	GameStatus(int a_numVal)
	{
		this.numVal = a_numVal;
	}
	public int getNumVal()
	{
		return this.numVal;
	}
}

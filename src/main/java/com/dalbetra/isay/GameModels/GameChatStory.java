/*
 * Holds the story text for one game and round, with its owner's id.
 */
package com.dalbetra.isay.GameModels;

public class GameChatStory {
	public long gameID;
	public int roundID;
	public String story;
	public long msgOwnerFBID;
}

/*
 * Carries one chat message: its ids, owner, type, text, timestamp, send status and image status.
 */
package com.dalbetra.isay.GameModels;

public class GameChatMsg {
	public int packageID;
	public long msgID;
	public int msgItemID;
	public long msgOwnerFBID;
	public GameChatMsgType msgType;
	public String msg;
	public String timeStamp;
	public GameChatMsgStatus msgStatus;
	public GameChatMsgImageStatus imgStatus;
}

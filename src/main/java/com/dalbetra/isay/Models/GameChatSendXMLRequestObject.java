/*
 * Request body for posting one chat message. chatMsgType is an enum, which Simple XML writes as
 * its constant name, not as getNumVal's code.
 */
package com.dalbetra.isay.Models;

import com.dalbetra.isay.GameModels.GameChatMsgType;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;

class GameChatSendXMLRequestObject {
	@Attribute(name = "xsi:type")
	public String className = "GameChatSendXMLRequestObject";
	@Element
	public long gameUserID;
	@Element
	public String gameToken;
	@Element
	public long chatID;
	@Element
	public GameChatMsgType chatMsgType;
	@Element
	public String chatMsg;
	@Element
	public int msgItemID;
}

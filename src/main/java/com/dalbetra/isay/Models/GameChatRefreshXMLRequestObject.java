/*
 * Request body for refreshing the chat chatID, passing lastReadID. className is preset to the
 * class name.
 */
package com.dalbetra.isay.Models;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;

class GameChatRefreshXMLRequestObject {
	@Attribute(name = "xsi:type")
	public String className = "GameChatRefreshXMLRequestObject";
	@Element
	public long gameUserID;
	@Element
	public String gameToken;
	@Element
	public long chatID;
	@Element
	public long lastReadID;
}

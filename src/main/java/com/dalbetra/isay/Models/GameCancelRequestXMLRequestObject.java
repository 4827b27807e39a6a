/*
 * Request body for cancelling gameID. className is preset, so only the user id, token and game id
 * need filling.
 */
package com.dalbetra.isay.Models;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;

class GameCancelRequestXMLRequestObject {
	@Attribute(name = "xsi:type")
	public String className = "GameCancelRequestXMLRequestObject";
	@Element
	public long gameUserID;
	@Element
	public String gameToken;
	@Element
	public long gameID;
}

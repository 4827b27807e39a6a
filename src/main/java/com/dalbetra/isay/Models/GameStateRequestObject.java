/*
 * Request body for the current state of gameID. Here the token element is named gameUserToken.
 */
package com.dalbetra.isay.Models;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;

class GameStateRequestObject {
	@Attribute(name = "xsi:type")
	public String className = "GameStateRequestObject";
	@Element
	public long gameUserID;
	@Element
	public String gameUserToken;
	@Element
	public long gameID;
}

/*
 * Request body for the round results of gameID, sent with the user id and token. className is
 * preset.
 */
package com.dalbetra.isay.Models;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;

class GameInfoResolutionGetXMLRequestObject {
	@Attribute(name = "xsi:type")
	public String className = "GameInfoResolutionGetXMLRequestObject";
	@Element
	public long gameUserID;
	@Element
	public String gameToken;
	@Element
	public long gameID;
}

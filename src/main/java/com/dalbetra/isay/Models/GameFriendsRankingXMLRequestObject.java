/*
 * Request body for the ranking of the ids in fbIDs. The list is written inside an fbIDs wrapper
 * element.
 */
package com.dalbetra.isay.Models;

import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;

class GameFriendsRankingXMLRequestObject {
	@Attribute(name = "xsi:type")
	public String className = "GameFriendsRankingXMLRequestObject";
	@Element
	public long gameUserID;
	@Element
	public String gameToken;
	@ElementList()
	public List<Long> fbIDs;
}

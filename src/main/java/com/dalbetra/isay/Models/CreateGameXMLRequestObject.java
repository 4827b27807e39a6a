/*
 * Request body for a new game from creatorID with the playerIDs list. className has no default, so
 * the builder sets it.
 */
package com.dalbetra.isay.Models;

import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;

class CreateGameXMLRequestObject {
	@Attribute(name="xsi:type")
	public String className;
	@Element
	public long creatorID;
	@Element
	public String gameToken;
	@ElementList
	public List<String> playerIDs;
}

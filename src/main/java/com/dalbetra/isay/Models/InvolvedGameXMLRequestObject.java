/*
 * Request body for the user's game list. className has no default, so the builder sets it.
 */
package com.dalbetra.isay.Models;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;

class InvolvedGameXMLRequestObject {
	@Attribute(name="xsi:type")
	public String className;
	@Element
	public long userGameID;
	@Element
	public String userGameToken;
}

/*
 * Request body for the invite friend list. className has no default, so the builder sets it.
 */
package com.dalbetra.isay.Models;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;

class FBInviteFrdListRequestXMLRequestObject {
	@Attribute(name="xsi:type")
	public String className;
	@Element
	public String gameToken;
	@Element
	public String fbToken;
	@Element
	public long gameUserID;
}

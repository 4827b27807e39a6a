/*
 * Request body that forwards a purchase's jsonString and signature with the user id and token.
 * className is preset.
 */
package com.dalbetra.isay.Models;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;

class InGamePurchaseGoogleXMLRequestObject {
	@Attribute(name = "xsi:type")
	public String className = "InGamePurchaseGoogleXMLRequestObject";
	@Element
	public long gameUserID;
	@Element
	public String gameToken;
	@Element
	public String jsonString;
	@Element
	public String signature;
}

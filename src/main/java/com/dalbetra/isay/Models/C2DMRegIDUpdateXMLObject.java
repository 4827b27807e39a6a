/*
 * Package-private request body that sends the C2DMRegID with the user id, token, country and
 * language. className has no default, so the builder sets it.
 */
package com.dalbetra.isay.Models;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;

class C2DMRegIDUpdateXMLObject {
	@Attribute(name="xsi:type")
	public String className;
	@Element
	public long userID;
	@Element
	public String C2DMRegID;
	@Element
	public String userToken;
	@Element
	public String country;
	@Element
	public String language;
}

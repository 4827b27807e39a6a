/*
 * Request body that sends fbAccessToken with the device token, country and language. className has
 * no default, so the builder sets it.
 */
package com.dalbetra.isay.Models;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;

class MobileGameTokenRequestXMLRequestObject {
	@Attribute(name="xsi:type")
	public String className;
	@Element
	public String fbAccessToken;
	@Element
	public String deviceAPNSToken;
	@Element
	public String deviceCountry;
	@Element
	public String deviceLanguage;
}

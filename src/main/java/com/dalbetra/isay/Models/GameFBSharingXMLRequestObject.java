/*
 * Request body for sharing gameID. It carries the device's fbToken, its own id and its locale
 * alongside the user id and token, and className is preset.
 */
package com.dalbetra.isay.Models;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;

class GameFBSharingXMLRequestObject {
	@Attribute(name = "xsi:type")
	public String className = "GameFBSharingXMLRequestObject";
	@Element
	public long gameUserID;
	@Element
	public String gameToken;
	@Element
	public String fbTokenFromDevice;
	@Element
	public long myFBIDFromDevice;
	@Element
	public String deviceLocale;
	@Element
	public long gameID;
}

/*
 * Request body for buying one shop item; className goes out as the xsi:type attribute, the other
 * three fields as elements.
 */
package com.dalbetra.isay.Models;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;

class ShopItemUpgradeRequestXMLRequestObject {
	@Attribute(name="xsi:type")        public String className = "ShopItemUpgradeRequestXMLRequestObject";
	@Element() public long 		gameUserID;
	@Element() public String 	gameToken;
	@Element() public int    	itemToUnlock;  // Purchase Item ID
}

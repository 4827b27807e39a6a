/*
 * Poke request body for one game: XMLReqManager fills it, and Simple XML writes className as the
 * xsi:type attribute and every other field as an element.
 */
package com.dalbetra.isay.Models;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;

// Helper class for individual process
class PokeRequestXMLRequestObject {
	@Attribute(name="xsi:type")        public String className     = "PokeRequestXMLRequestObject";
	@Element() public long   	  		  gameUserID;
	@Element() public long                gameID;
	@Element() public String   	  		  gameToken;
	@Element() public String              fbFirstName;
}

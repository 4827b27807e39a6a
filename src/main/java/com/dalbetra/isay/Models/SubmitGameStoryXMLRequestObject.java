/*
 * Request body for submitting a story with its card for one game; className goes out as the
 * xsi:type attribute and the other fields as elements.
 */
package com.dalbetra.isay.Models;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;

class SubmitGameStoryXMLRequestObject {
	@Attribute(name="xsi:type")        public String className     = "SubmitGameStoryXMLRequestObject";
	@Element() public long   	  		  userGameID;
	@Element() public String   	  		  token;
	@Element() public long                gameID;
	@Element() public String              story;
	@Element() public int     			  cardNo;
	@Element() public String              fbFirstName;
}

/*
 * Request body for a card selection, filled by XMLReqManager.iSayGameSelectSubmit; it has the same
 * fields as the story submission, and differs from it only in the className written as xsi:type.
 */
package com.dalbetra.isay.Models;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;

// Helper class for individual process
class SubmitGameSelectCardXMLRequestObject {
	@Attribute(name="xsi:type")        public String className     = "SubmitGameSelectCardXMLRequestObject";
	@Element() public long   	  		  userGameID;
	@Element() public String   	  		  token;
	@Element() public long                gameID;
	@Element() public String              story;
	@Element() public int     			  cardNo;
	@Element() public String              fbFirstName;
}

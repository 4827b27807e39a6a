/*
 * Request body for a card vote in a game: like the story submission but without story text, with
 * className sent as xsi:type.
 */
package com.dalbetra.isay.Models;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;

class SubmitGameVoteCardXMLRequestObject {
	@Attribute(name="xsi:type")        public String className     = "SubmitGameVoteCardXMLRequestObject";
	@Element() public long   	  		  userGameID;
	@Element() public String   	  		  token;
	@Element() public long                gameID;
	@Element() public int     			  cardNo;
	@Element() public String              fbFirstName;
}

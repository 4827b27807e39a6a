/*
 * Describes the server's reply envelope: a required success flag and one data element whose Java
 * type is chosen by its element name. XMLReqManager renames the generic data element before
 * reading, so these names must match the ones in its switch. strict=false lets elements not listed
 * here be skipped rather than fail the read.
 */
package com.dalbetra.isay.Models;

import com.dalbetra.isay.GameModels.CurrentGameState;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementUnion;
import org.simpleframework.xml.Root;

// XMLResponseModel class specifying what is returned by the server
@Root(strict=false)
public class XMLResponseModel {
	// ElementUnion maps each class name the server response may carry in place of "data"
	@ElementUnion({
		// An unrenamed data element binds as plain text, as happens in the fallback read of the
		// raw body.
		@Element(name="data",                 required=false,type=String.class),
		@Element(name="MobileGameTokenResponseXMLObject", required=false, type=MobileGameTokenResponseXMLObject.class),
		@Element(name="InvolvedGameDetailsData",required=false,type=InvolvedGameDetailsData.class),
		@Element(name="FBInviteFrdsListData", required=false, type=FBInviteFrdsListData.class),
		@Element(name="CurrentGameState",		required=false,type=CurrentGameState.class),
		@Element(name="CreatedGameID",		required=false, type=Long.class),
		@Element(name="GameChatResponseXMLObject", required=false, type=GameChatResponseXMLObject.class),
		@Element(name="O7ZPublicProfileData", required=false, type=O7ZPublicProfileData.class),
		@Element(name="ShopPurchaseItemData", required=false, type=ShopPurchaseItemData.class),
		@Element(name="GameInfoRoundResData", required=false, type=GameInfoRoundResData.class)
	})	          	  public Object 		data;
	/**
	 * Required by default, so a reply without success fails the read.
	 */
	@Element                    public boolean 		success;
}

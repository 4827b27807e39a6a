/*
 * Wraps the invite friend list. inline=true puts each CreateGameInviteFrdList element directly
 * under the root, with no list wrapper element.
 */
package com.dalbetra.isay.Models;

import com.dalbetra.isay.GameModels.CreateGameInviteFrdList;

import java.util.List;

import org.simpleframework.xml.ElementList;

public class FBInviteFrdsListData {
	@ElementList(entry = "CreateGameInviteFrdList", inline=true)
	public List<CreateGameInviteFrdList> inviteList;
}

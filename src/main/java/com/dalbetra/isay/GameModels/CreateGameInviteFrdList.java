/*
 * Holds one friend who can be invited, as a name and an fbID, both required XML elements.
 */
package com.dalbetra.isay.GameModels;

import org.simpleframework.xml.Element;

public class CreateGameInviteFrdList {
	@Element
	public String name;
	@Element
	public long fbID;
}

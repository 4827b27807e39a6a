/*
 * Binds a chat response: the messages list, the game's details and story, and the chatID. Every
 * element is required, so a response lacking one fails to parse.
 */
package com.dalbetra.isay.Models;

import com.dalbetra.isay.GameModels.GameChatMsg;
import com.dalbetra.isay.GameModels.GameChatStory;
import com.dalbetra.isay.GameModels.InvolvedGameDetails;

import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;

public class GameChatResponseXMLObject {
	@ElementList()
	public List<GameChatMsg> messages;
	@Element
	public InvolvedGameDetails gameDetails;
	@Element
	public GameChatStory gameStory;
	@Element
	public long chatID;
}

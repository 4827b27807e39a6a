/*
 * Wraps round results. inline=true puts each GameInfoRoundRes element directly under the root,
 * with no list wrapper.
 */
package com.dalbetra.isay.Models;

import com.dalbetra.isay.GameModels.GameInfoRoundRes;

import java.util.List;

import org.simpleframework.xml.ElementList;

public class GameInfoRoundResData {
	@ElementList(entry = "GameInfoRoundRes", inline=true)
	public List<GameInfoRoundRes> GameInfoRoundRes;
}

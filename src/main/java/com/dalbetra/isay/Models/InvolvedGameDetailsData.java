/*
 * Wraps the user's game list. inline=true puts each InvolvedGameDetails element directly under the
 * root.
 */
package com.dalbetra.isay.Models;

import com.dalbetra.isay.GameModels.InvolvedGameDetails;

import java.util.List;

import org.simpleframework.xml.ElementList;

public class InvolvedGameDetailsData {
	@ElementList(entry = "InvolvedGameDetails", inline=true)
	public List<InvolvedGameDetails> involvedGameDetails;
}

package com.dalbetra.isay.Models;

import com.dalbetra.isay.GameModels.O7ZPublicProfile;

import java.util.List;

import org.simpleframework.xml.ElementList;

// Helper class to be used to parse data within a generic XMLResponseModel
public class O7ZPublicProfileData {
	/**
	 * Inline list: O7ZPublicProfile entries sit directly under the renamed data element.
	 */
	@ElementList(inline=true, entry="O7ZPublicProfile")
	public List<O7ZPublicProfile> 		O7ZPublicProfile;
}

/*
 * Holds an image URL and a redirect URL as plain public fields.
 */
package com.dalbetra.isay.GameModels;

public class FullScreenAds {
	public String imageURL;
	public String redirectURL;
}

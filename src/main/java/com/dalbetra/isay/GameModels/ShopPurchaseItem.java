/*
 * Binds one shop item with its coin cost, description and unlocked flag. PicURL stays null when
 * absent.
 */
package com.dalbetra.isay.GameModels;

import org.simpleframework.xml.Element;

public class ShopPurchaseItem {
	@Element
	public int itemID;
	@Element
	public int CoinCost;
	@Element
	public String Description;
	@Element(required=false)
	public String PicURL;
	@Element
	public boolean Unlocked;
}

package com.dalbetra.isay.Models;

import com.dalbetra.isay.GameModels.ShopPurchaseItem;

import java.util.List;

import org.simpleframework.xml.ElementList;

// Helper class to be used to parse data within a generic XMLResponseModel
public class ShopPurchaseItemData {
	/**
	 * Inline list, so ShopPurchaseItem entries have no wrapping element of their own.
	 */
	@ElementList(inline=true, entry="ShopPurchaseItem")
	public List<ShopPurchaseItem> 		ShopPurchaseItem;
}

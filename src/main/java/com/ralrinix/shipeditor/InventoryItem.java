/*
 * Records one owned item: id, price and slot type are fixed, while Count stays public and mutable.
 */
package com.ralrinix.shipeditor;

import com.ralrinix.items.ItemSlotType;

import java.io.Serializable;

public class InventoryItem implements Serializable {
	private static final long serialVersionUID = -7294606087023906545L;
	public final int ItemId;
	public int Count;
	public final int Cost;
	public final ItemSlotType ItemType;
	
	public InventoryItem(int itemId, int cost, int count, ItemSlotType type) {
		ItemId = itemId;
		Count = count;
		Cost = cost;
		ItemType = type;
	}
	
}

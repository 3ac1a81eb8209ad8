/*
 * Keeps the player's owned items in separate lists by category: weapons, protection, miscellaneous
 * items, ships and usables, all serializable together as one object.
 */
package com.ralrinix.shipeditor;

import java.io.Serializable;
import java.util.ArrayList;

public class Inventory implements Serializable {
	
	private static final long serialVersionUID = -3301992164058883649L;
	public final ArrayList<InventoryItem> Weapons;
	public final ArrayList<InventoryItem> Protection;
	public final ArrayList<InventoryItem> MiscItems;
	public final ArrayList<InventoryItem> Ships;
    public final ArrayList<InventoryItem> Usables;
	/**
	 * Every list starts empty; the lists themselves are final but their contents can change.
	 */
	public Inventory() {
		Weapons = new ArrayList<InventoryItem>();
		Protection = new ArrayList<InventoryItem>();
		MiscItems = new ArrayList<InventoryItem>();
		Ships = new ArrayList<InventoryItem>();
        Usables = new ArrayList<InventoryItem>();
	}
	
	
	
}

/*
 * Lists the inventory categories a screen can show.
 */
package com.ralrinix.shipeditor;

public enum InventoryState {
	WEAPON,
	PROTECTION,
	OTHER,
	USABLES,
	SHIPS
}

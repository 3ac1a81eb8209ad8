/*
 * Describes anything the shop can list: an id, a name and a price in credits.
 */
package com.ralrinix.shop;

public interface IShopItem {
	int getId ();
	String getName ();
	int getMoneyCost();
	
}

/*
 * Read access to a ship template's combined stats and to its weapon slots by index.
 */
package com.ralrinix.ship;

import com.ralrinix.items.WeaponTemplate;

public interface IShipTemplate {

	public ShipStats getShipStats();

	public int getWeaponSlotCount();

	public ItemSlot<WeaponTemplate> getWeaponSlot(int mShapeIndex);

	public WeaponTemplate getWeaponTemplate(int i);
	
}

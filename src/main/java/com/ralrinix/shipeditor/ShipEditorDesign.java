/*
 * Serializable record of one ship design: its hull id, editable name, and per-slot item ids for
 * weapon and item slots, with -1 marking an empty slot.
 */
package com.ralrinix.shipeditor;

import java.io.Serializable;

public class ShipEditorDesign implements Serializable
{
	private static final long serialVersionUID = 766308433998458983L;

	public final int	HullId;
	public String		Name;
	public final int[]	WeaponSlots;
	public final int[]	Items;

	public ShipEditorDesign(final int hullId, String name, final int[] weaponSlots, final int[] items)
	{
		HullId = hullId;
		Name = name;
		WeaponSlots = weaponSlots;
		Items = items;
	}
}

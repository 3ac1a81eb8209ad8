/*
 * A player ship built from a hull plus filled weapon and item slots. toShipEditorDesign flattens
 * it into the editor's id-based form. createInstance spawns a PlayerShip and registers it in the
 * DataStore under the team's number, so the caller gets back a ship that is already added.
 */
package com.ralrinix.ship;

import com.ralrinix.DataStore;
import com.ralrinix.Misc;
import com.ralrinix.Point;
import com.ralrinix.Team;
import com.ralrinix.items.ShipItemTemplate;
import com.ralrinix.items.WeaponTemplate;
import com.ralrinix.shipeditor.ShipEditorDesign;

import java.util.ArrayList;

public class PlayerShipDesign implements IShipTemplate {
	/**
	 * Each slot becomes the Id of its contents, or -1 when empty. A null weapon slot also gives
	 * -1, but every entry in Items must be non-null.
	 */
	public ShipEditorDesign toShipEditorDesign() {
		int[] slots = new int[WeaponSlots.length];
		for (int i = 0, slotsLength = WeaponSlots.length; i < slotsLength; i++) {
			if (WeaponSlots[i] != null && WeaponSlots[i].getContents() != null)
				slots[i] = WeaponSlots[i].getContents().Id;
			else
				slots[i] = -1;
		}
		int[] items = new int[Items.length];
		for (int i = 0, itemsLength = Items.length; i < itemsLength; i++) {
			if (Items[i].getContents() == null)
				items[i] = -1;
			else
				items[i] = Items[i].getContents().Id;
		}
		ShipEditorDesign design = new ShipEditorDesign(Hull.Id, Name, slots, items);
		return design;
	}

	@Override
	public ShipStats getShipStats() {
		// A design reports all-zero stats rather than null.
		return new ShipStats(0, 0, 0, 0, 0);
	}

	public final String Name; // Ship name
	// Ship components
	public final PlayerShipHull Hull;
	public final ItemSlot<WeaponTemplate>[] WeaponSlots;
	public final ItemSlot<ShipItemTemplate>[] Items;
	// Misc attributes

	public final int RepairCost;
	public final float MovementSpeed;

	public PlayerShipDesign(String name, PlayerShipHull hull, ItemSlot<WeaponTemplate>[] weaponSlots, ItemSlot<ShipItemTemplate>[] items) {
		Name = name;
		Hull = hull;
		WeaponSlots = weaponSlots;
		if (items == null) {
			// No items given: create empty slots matching the hull's item slots
			ArrayList<ItemSlot<ShipItemTemplate>> arrayitems = new ArrayList<ItemSlot<ShipItemTemplate>>();
			for (ItemSlot<ShipItemTemplate> slot : hull.mItemSlots) {
				// Each new slot clones the hull slot's location, so moving a design's slot never
				// moves the hull's own Point, and the slot type is copied unchanged.
				arrayitems.add(new ItemSlot<ShipItemTemplate>(null, slot.getSlotType(), slot.getLocation().clone(), -1, -1, 0));
			}
			Items = Misc.ArrayListToArray(arrayitems);
		} else {
			Items = items;
		}
		// Repair cost is fixed at 2000 for every hull, while speed is taken from the hull at
		// construction.
		RepairCost = 2000;
		MovementSpeed = hull.MovementSpeed;
	}
	


	public PlayerShip createInstance(Team team, Point loc, DataStore dataStore, boolean fullai, float damageReduction) {
		PlayerShip ship = new PlayerShip(this, loc, team, dataStore, fullai, damageReduction);
		dataStore.addShip(team.mTeamNumber, ship);
		return ship;
	}
	
	public PlayerShip createInstance(Team team, DataStore dataStore) {
		PlayerShip ship = new PlayerShip(this, team, dataStore);
		dataStore.addShip(team.mTeamNumber, ship);
		return ship;
	}


	@Override
	public ItemSlot<WeaponTemplate> getWeaponSlot(int index) {
		return WeaponSlots[index];
	}

	@Override
	public int getWeaponSlotCount() {
		return WeaponSlots.length;
	}

	@Override
	public WeaponTemplate getWeaponTemplate(int index) {
		return WeaponSlots[index].getContents();
	}

}

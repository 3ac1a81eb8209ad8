/*
 * Names the categories both of ship slots and of the items placed in them, and holds the static
 * rules that pair them. fitsIntoSlot decides whether an item category may sit in a slot category,
 * forInventoryState decides which inventory tab lists an item category, and isWeapon groups the
 * three weapon sizes.
 */
package com.ralrinix.items;

import com.ralrinix.shipeditor.InventoryState;

public enum ItemSlotType 
{
HEAVY_WEAP,
MEDIUM_WEAP,
LIGHT_WEAP,
ARMOUR,
SHIELD,
SHIELDBOOST,
ARMOUR_OR_SHIELD,
ANY_ITEM,
MISC_ITEM,
USABLE,
SHIPHULL,
AICHIP, 
SHIELDREGENBOOST; 	

@Override 
public String toString()
{
	// Five constants get spelled-out display text; every other one falls back to its constant
	// name, such as ARMOUR.
	return this==USABLE ? "Special Usable Item" :
		   this==SHIELDREGENBOOST ? "Shield Regeneration Booster" :
		   this==SHIELDBOOST ? "Shield Booster" :
		   this==SHIPHULL ? "Ship Hull" :
		   this==MISC_ITEM ? "Passive Miscellaneous Item" :
		   super.toString();
}

public static boolean isWeapon(ItemSlotType Type) 
{
	// Switching on a null type throws NullPointerException, so callers must pass a value.
	switch(Type)
	{
	case HEAVY_WEAP:
	case MEDIUM_WEAP:
	case LIGHT_WEAP: return true;
	default: return false;
	}
}

public static boolean fitsIntoSlot(ItemSlotType SlotHolder, ItemSlotType InsertItem)
{
	// Weapon slots nest by size: a heavy slot takes heavy, medium or light weapons, a medium slot
	// takes medium or light, and a light slot takes only light. Slots of type SHIELDBOOST,
	// SHIELDREGENBOOST or SHIPHULL have no case here and reach the final false.
	switch(SlotHolder)
	{
	case HEAVY_WEAP:
		switch(InsertItem)
		{
		case HEAVY_WEAP:
		case MEDIUM_WEAP:
		case LIGHT_WEAP: return true;
		default:
			return false;
		}
	case MEDIUM_WEAP:
		switch(InsertItem)
		{
		case MEDIUM_WEAP:
		case LIGHT_WEAP: return true;
		default:
			return false;
		}
	case LIGHT_WEAP:
		switch(InsertItem)
		{
		case LIGHT_WEAP: return true;
		default:
			return false;
		}
	// Armour slots accept shield boosters and regeneration boosters but not plain shields.
	case ARMOUR:
		switch(InsertItem)
		{
		case ARMOUR_OR_SHIELD:
		case ARMOUR:
		case SHIELDBOOST:
		case SHIELDREGENBOOST: return true;
		default:
			return false;
		}
	case ARMOUR_OR_SHIELD:
		switch(InsertItem)
		{
		case ARMOUR_OR_SHIELD:
		case ARMOUR:
		case SHIELDBOOST:
		case SHIELD: return true;
		default:
			return false;
		}
	case SHIELD:
		switch(InsertItem)
		{
		case ARMOUR_OR_SHIELD:
		case SHIELD:
		case SHIELDBOOST:
		case SHIELDREGENBOOST: return true;
		default:
			return false;
		}
	case ANY_ITEM:
		switch(InsertItem)
		{
		case HEAVY_WEAP:		//any_item doesn't mean ships can hold weapons.
		case MEDIUM_WEAP:
		case LIGHT_WEAP:
		case USABLE:
		case SHIPHULL:
		case AICHIP: return false;
		default:
				return true;
		}
	case MISC_ITEM:
		switch(InsertItem)
		{
		case MISC_ITEM: return true;
		default:
			return false;
		}
	case USABLE:
		switch(InsertItem)
		{
		case USABLE: return true;
		default:
			return false;
		}
	case AICHIP:
		switch(InsertItem)
		{
		case AICHIP: return true;
		default:
			return false;
		}
	}
	return false;
}

public static boolean forInventoryState(InventoryState State, ItemSlotType Item)
{
	// SHIPS, and any state without a case, lists no item category.
	switch(State) 
	{
	case USABLES:
		switch(Item)
		{
		case USABLE:
		case AICHIP: return true;
		default:
			return false;
		}
	case WEAPON:
		switch(Item)
		{
		case HEAVY_WEAP:
		case MEDIUM_WEAP:
		case LIGHT_WEAP: return true;
		default:
			return false;
		}
	case PROTECTION:
		switch(Item)
		{
		case ARMOUR:
		case SHIELDBOOST:
		case SHIELD:
		case SHIELDREGENBOOST: return true;
		default:
			return false;
		}
	case OTHER:
		switch(Item)
		{
		case MISC_ITEM: return true;
		default: return false;
		}
	case SHIPS:
	default: return false;
	}		
}
}

/*
 * Armour item template holding fixed bonus hitpoints and an armour reduction on top of the base
 * item data.
 */
package com.ralrinix.items;

public class ArmourTemplate extends ShipItemTemplate {	
	public final int mBonusHitpoints;
	public final float mArmourReduction;
	
	/**
	 * Arguments give the reduction before the bonus hitpoints, the reverse of the field order.
	 */
	public ArmourTemplate(int id, String name, int weight, float armourreduction, int bonushp, int price, String description) {
		super(id, name, weight, price, description);
		
		mArmourReduction = armourreduction;
		mBonusHitpoints = bonushp;
	}

	@Override
	public ItemSlotType getType() {
		return ItemSlotType.ARMOUR;
	}
}

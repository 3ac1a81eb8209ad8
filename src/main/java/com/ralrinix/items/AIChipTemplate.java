/*
 * Ship item template for the AI chip slot that adds a package-visible integer type to the base
 * item fields.
 */
package com.ralrinix.items;

public class AIChipTemplate extends ShipItemTemplate {	
	int type;
	
	public AIChipTemplate(int id, String name, int weight, int type, int price, String description) {
		super(id, name, weight, price, description);
		
		this.type = type;
	}

	@Override
	public ItemSlotType getType() {
		return ItemSlotType.AICHIP;
	}
}

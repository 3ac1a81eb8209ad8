/*
 * Describes a passive miscellaneous item whose effect kind is given by MiscType, carrying two
 * plain number parameters for that effect; it always reports the MISC_ITEM slot type.
 */
package com.ralrinix.items;

public class MiscItemTemplate extends ShipItemTemplate {
	public final float Value;	// a generic variable for effects to be used on.
	public final float Value2;
    public final MiscItemType MiscType;

    public MiscItemTemplate(int id, String name, int weight, float value, float value2, MiscItemType miscType, int money, String description) {
        super(id, name, weight, money, description);
        Value = value;
        Value2 = value2;
        MiscType = miscType;
    }

    @Override
    public ItemSlotType getType() {
        return ItemSlotType.MISC_ITEM;
    }
}

/*
 * Describes an item that changes shield regeneration through a boost amount and a delay value; its
 * SHIELDREGENBOOST type fits armour and shield slots but not armour-or-shield slots.
 */
package com.ralrinix.items;

public class ShieldRegenBoostTemplate extends ShipItemTemplate
{
	public final float ShieldRegenBoost;
	public final float ShieldRegenDelay;

    public ShieldRegenBoostTemplate(int id, String name, int weight, float shieldregenboost, float shieldregendelay, int money, String description) {
        super(id, name, weight, money, description);
        ShieldRegenBoost = shieldregenboost;
        ShieldRegenDelay = shieldregendelay;
    }

    @Override
    public ItemSlotType getType() {
        return ItemSlotType.SHIELDREGENBOOST;
    }
}

/*
 * Describes a shield booster item holding a single boost amount; its SHIELDBOOST type lets it fit
 * armour, shield and armour-or-shield slots.
 */
package com.ralrinix.items;

public class ShieldBoostTemplate extends ShipItemTemplate
{
	public final float ShieldBoost;

    public ShieldBoostTemplate(int id, String name, int weight, float shieldboost, int money, String description) {
        super(id, name, weight, money, description);
        ShieldBoost = shieldboost;
    }

    @Override
    public ItemSlotType getType() {
        return ItemSlotType.SHIELDBOOST;
    }
}

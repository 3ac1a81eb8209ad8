/*
 * Describes a power generator item by its energy generation and storage figures, read through
 * getters; it reports the MISC_ITEM slot type, so it fits misc slots and the OTHER inventory tab.
 */
package com.ralrinix.items;

public class PowerGeneratorTemplate extends ShipItemTemplate {
    protected float mEnergyGen;
    protected float mEnergyStorage;

    public PowerGeneratorTemplate(int id, String name, int weight, float mechEnergyGen, float energyStorage, int money, String description) {
        super(id, name, weight, money, description);
        this.mEnergyGen = mechEnergyGen;
        this.mEnergyStorage = energyStorage;
    }

    public float getEnergyGen() {
        return mEnergyGen;
    }

    public float getEnergyStorage() {
        return mEnergyStorage;
    }

    @Override
    public ItemSlotType getType() {
        return ItemSlotType.MISC_ITEM;
    }
}

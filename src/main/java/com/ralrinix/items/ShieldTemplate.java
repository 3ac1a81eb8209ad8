/*
 * Describes a shield item: capacity, regeneration rate, energy drain, a colour value and a
 * hitpoint modifier, all fixed at construction, with SHIELD as its slot type.
 */
package com.ralrinix.items;

public class ShieldTemplate extends ShipItemTemplate
{
	public final int MaxShield;
	public final float RegenRate;
	public final float EnergyDrain;
	public final int Colour;
	public final int HitpointMod;
	
	public ShieldTemplate(int id, String name, int weight, int maxshield, float regenrate, int modhitpoints, float energydrain, int colour, int money, String description)
	{
		super(id, name, weight, money, description);
		MaxShield = maxshield;
		RegenRate = regenrate;
		EnergyDrain = energydrain;
		Colour = colour;
		// A modifier of -1 is stored as 0.
		if(modhitpoints == -1)
			HitpointMod = 0;
		else HitpointMod = modhitpoints; 
	}

    @Override
    public ItemSlotType getType() {
        return ItemSlotType.SHIELD;
    }
}

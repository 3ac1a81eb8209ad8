/*
 * Turns nine skill levels into multipliers that other code applies to the player ship. Most
 * bonuses grow linearly as 1 + level × rate, so shield regen at level 20 gives 1 + 20 × 0.015 =
 * 1.3. Ram damage and armour instead shrink by compounding, (1 − rate)^level.
 */
package com.ralrinix.ship;

public class PlayerBonuses {
	public final float ShieldRegen;
	public final float MaxShield;
	public final float RamDamageReduction;
	public final float PowerupModChance;
	public final float ArmourReduction;
	public final float SpecialBoost;
	public final float MovementSpeed;
	public final float DamageBoost;
	public final float ExpBoostValue;
	
	public PlayerBonuses(long SkillPowerValue,
			long SkillArmourValue,
			long SkillShieldCapValue,
			long SkillShieldRegenValue,
			long SkillRamValue,
			long SkillSpeedValue,
			long SkillLuckValue,
			long SkillSpecialValue, 
			long SkillExpBoostValue) {
		//Bonus per skill level
		float ShieldRegenPerLevel = .015f;
		float MaxShieldPerLevel = .0150f;
		float RamDRPerLevel = .0350f;
		float MovementSpeedPerLevel = .0060f;
		float DamageBoostPerLevel = .010f;
		float ExpBoostPerLevel = .020f;
		
		ShieldRegen = 1 + SkillShieldRegenValue * ShieldRegenPerLevel;
		
		MaxShield = 1 + SkillShieldCapValue * MaxShieldPerLevel;
		
		// Each ram level keeps 96.5% of the previous value, so level 10 gives 0.965^10 ≈ 0.70,
		// meaning 30% less ram damage.
		RamDamageReduction = (float) Math.pow(1 - RamDRPerLevel, SkillRamValue);
		PowerupModChance = 1 + .05f * SkillLuckValue;
		
		float ArmorReductionFactor = 1 - .015f;
		float armorReduction = (float) Math.pow(ArmorReductionFactor, SkillArmourValue);
		// Armour level 50 gives 0.985^50 ≈ 0.47 and is kept, while level 100 gives about 0.22 and
		// is raised to the 0.25 floor.
		if (armorReduction < 0.25f) {
			ArmourReduction = 0.25f;
		} else {
			ArmourReduction = armorReduction;
		}
		
		SpecialBoost = 1 + 0.05f * SkillSpecialValue;
		MovementSpeed = 1 + MovementSpeedPerLevel * SkillSpeedValue;
		DamageBoost = 1 + DamageBoostPerLevel * SkillPowerValue;
		ExpBoostValue = 1 + ExpBoostPerLevel * SkillExpBoostValue;
	}

}

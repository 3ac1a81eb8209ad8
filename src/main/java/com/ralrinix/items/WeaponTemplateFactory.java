/*
 * Builds a weapon template whose type depends on the charge time: a positive chargeTime yields a
 * ChargingWeaponTemplate that also receives chargeColour, while zero or a negative value yields a
 * plain WeaponTemplate and chargeColour is dropped.
 */
package com.ralrinix.items;

import com.ralrinix.SpriteAnimationTemplate;
import com.ralrinix.projectile.ProjectileTemplate;

public final class WeaponTemplateFactory
{
	public static final WeaponTemplate makeNewTemplate(final int id, final String name, final int weight,
			final int chargeTime, final int chargeColour, final int reloadTime, final int randomSpread, final SpriteAnimationTemplate launchAnimation,
			final ProjectileTemplate projectileTemplate, final int burst, final int burstPeriod, final ItemSlotType slotType, final CostType costType,
			final int cost, final int money, final boolean isTurret, final int soundSampleId, final int soundpriority, final String description)
	{
		// Only strictly positive charge times count as charging; every other argument is passed on
		// unchanged and in the same order.
		if (chargeTime > 0)
		{
			return new ChargingWeaponTemplate(id, name, weight, chargeTime, chargeColour, reloadTime, randomSpread, launchAnimation,
					projectileTemplate, burst, burstPeriod, slotType,
					costType, cost, money, isTurret, soundSampleId, soundpriority, description);
		}
		else
		{
			return new WeaponTemplate(id, name, weight, chargeTime, reloadTime, randomSpread, launchAnimation,
					projectileTemplate, burst, burstPeriod, slotType,
					costType, cost, money, isTurret, soundSampleId, soundpriority, description);
		}
	}
}

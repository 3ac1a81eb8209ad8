/*
 * Chooses the stage template subclass by whether an animation is given. Null yields a
 * TracerStageTemplate, which reports no animation; otherwise an AnimatedStageTemplate carrying the
 * animation is returned. Every movement argument passes through unchanged.
 */
package com.ralrinix.projectile;

import com.ralrinix.SpriteAnimationTemplate;

public final class StageTemplateFactory {

	public static final StageTemplate makeNewTemplate(float initialSpeed, float acceleration, DestinationType destinationType,
			float maxDistance, float maxSpeed, float randomSpeed, float maxturn, SpriteAnimationTemplate animation){
		return animation == null ? new TracerStageTemplate(initialSpeed, acceleration, destinationType, maxDistance, maxSpeed, randomSpeed, maxturn) : 
			new AnimatedStageTemplate(initialSpeed, acceleration, destinationType, maxDistance, maxSpeed, randomSpeed, maxturn, animation);
	}
	
}

/*
 * Covers stages with no sprite animation. It passes every movement setting to StageTemplate
 * unchanged and returns null from getAnimationTemplate; StageTemplateFactory picks it when no
 * animation is supplied.
 */
package com.ralrinix.projectile;

import com.ralrinix.SpriteAnimationTemplate;

public class TracerStageTemplate extends StageTemplate {

	public TracerStageTemplate(float initialSpeed, float acceleration,
			DestinationType destinationType, float maxDistance,
			float maxSpeed, float randomSpeed, float maxturn) {
		super(initialSpeed, acceleration, destinationType, maxDistance, maxSpeed, randomSpeed, maxturn);
	}

	@Override
	public SpriteAnimationTemplate getAnimationTemplate() {
		return null;
	}
	
}

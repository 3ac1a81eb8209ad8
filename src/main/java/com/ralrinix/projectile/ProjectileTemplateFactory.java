/*
 * Turns a projectile type and one wide set of parameters into the matching ProjectileTemplate
 * subclass. Splash types get the three damage radii, and spawn types get the spawned template,
 * count and angles. The paint types get neither. BASIC, BASIC_STRAIGHT and HOMING fall through to
 * NonPaintProjectileTemplate.
 */
package com.ralrinix.projectile;

import android.graphics.RectF;

import com.ralrinix.SpriteAnimationTemplate;
import com.ralrinix.ship.ShapeComponentTemplate;
import com.ralrinix.sound.ProjectileSoundProperties;

public final class ProjectileTemplateFactory {

	/**
	 * Arguments the chosen subclass does not take are dropped. BEAM, TRACER and FULLBEAM must stay
	 * routed to PaintProjectileTemplate, which throws for any other type.
	 */
	public final static ProjectileTemplate makeNewTemplate(String name, ProjectileType type, SpriteAnimationTemplate impact, SpriteAnimationTemplate expire, DebuffTemplate debuff, int damage, float shieldSteal, int frames, int color, float width, float quarterDamRadius, float halfDamRadius, float fullDamRadius, ProjectileTemplate spawn, int count, float spawnrandomangle, float spawnangle, StageTemplate[] stages, ShapeComponentTemplate[] shapes, RectF bounds, ProjectileSoundProperties sound) {
		ProjectileTemplate t;
		switch(type) {
        case BASIC_SPLASH:
        case HOMING_SPLASH:
        	t = new SplashProjectileTemplate(name, type, impact, expire, debuff, damage, shieldSteal, frames, color, width, quarterDamRadius, halfDamRadius, fullDamRadius, stages, shapes, bounds, sound);
        	break;
        case BEAM:
        case TRACER:
        case FULLBEAM:
        	t = new PaintProjectileTemplate(name, type, impact, expire, debuff, damage, shieldSteal, frames, color, width, stages, shapes, bounds, sound);
        	break;
        case SPAWN:
        case SPAWN_STRAIGHT:
			t = new SpawnProjectileTemplate(name, type, impact, expire, debuff, damage, shieldSteal, frames, color, width, stages, shapes, bounds, spawn, count, spawnrandomangle, spawnangle, sound);
			break;
        default:
        	t = new NonPaintProjectileTemplate(name, type, impact, expire, debuff, damage, shieldSteal, frames, color, width, stages, shapes, bounds, sound);
        }
		return t;
	}

}

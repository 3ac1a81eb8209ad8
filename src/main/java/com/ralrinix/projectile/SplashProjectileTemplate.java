/*
 * Holds the settings for a splash projectile: three radii for full, half and quarter damage, each
 * also stored squared, on top of the usual projectile template data. It supplies no Paint.
 */
package com.ralrinix.projectile;

import android.graphics.Paint;
import android.graphics.RectF;

import com.ralrinix.SpriteAnimationTemplate;
import com.ralrinix.ship.ShapeComponentTemplate;
import com.ralrinix.sound.ProjectileSoundProperties;

public class SplashProjectileTemplate extends NonPaintProjectileTemplate {

	/**
	 * The constructor takes the radii in the order quarter, half, full, which is the reverse of
	 * these fields; keep argument order in mind when calling it.
	 */
	public final float mFullDamageSplashRadius;
	public final float mHalfDamageSplashRadius;
	public final float mQuarterDamageSplashRadius;
	
	/**
	 * These squares can be compared with a squared distance without taking a square root.
	 */
	public final double mFullDamageSplashRadiusSquared;
	public final double mHalfDamageSplashRadiusSquared;
	public final double mQuarterDamageSplashRadiusSquared;
	
	public SplashProjectileTemplate(String name, ProjectileType type,
			SpriteAnimationTemplate impact, SpriteAnimationTemplate explosion,
			DebuffTemplate debuffTemplate, int damage, float shieldrecharge,
			int lifeSpan, int tracerColor, float tracerWidth, float quarterDamageSplashRadius,
			float halfDamageSplashRadius, float fullDamageSplashRadius, StageTemplate[] stages,
			ShapeComponentTemplate[] shapes, RectF bounds, ProjectileSoundProperties sound) {
		super(name, type, impact, explosion, debuffTemplate, damage, shieldrecharge, lifeSpan,
				tracerColor, tracerWidth, stages, shapes, bounds, sound);
		
		this.mFullDamageSplashRadius = fullDamageSplashRadius;
		this.mHalfDamageSplashRadius = halfDamageSplashRadius;
		this.mQuarterDamageSplashRadius = quarterDamageSplashRadius;
		
		// The product is computed in float and then widened to double; for example, a radius of
		// 1.5 stores 2.25.
		this.mFullDamageSplashRadiusSquared = (this.mFullDamageSplashRadius * this.mFullDamageSplashRadius);
		this.mHalfDamageSplashRadiusSquared = (this.mHalfDamageSplashRadius * this.mHalfDamageSplashRadius);
		this.mQuarterDamageSplashRadiusSquared = (this.mQuarterDamageSplashRadius * this.mQuarterDamageSplashRadius);
	}

	@Override
	public Paint getPaint() {
		return null;
	}

}

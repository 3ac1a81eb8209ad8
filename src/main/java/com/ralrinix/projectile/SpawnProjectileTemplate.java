/*
 * Holds the settings for a projectile that spawns others: the child template, each child's angle
 * offset in radians, and a random spread in radians. The constructor spreads count offsets evenly
 * across spawnangle degrees, centred on zero. A value of -1 for either angle turns it off.
 */
package com.ralrinix.projectile;

import android.graphics.Paint;
import android.graphics.RectF;

import com.ralrinix.Misc;
import com.ralrinix.SpriteAnimationTemplate;
import com.ralrinix.ship.ShapeComponentTemplate;
import com.ralrinix.sound.ProjectileSoundProperties;

public class SpawnProjectileTemplate extends NonPaintProjectileTemplate {
	public double[] mSpawnAngle;
	public double mSpawnRandomAngle;
	public ProjectileTemplate mSpawn;
	
	public SpawnProjectileTemplate(String name, ProjectileType type,
			SpriteAnimationTemplate impact, SpriteAnimationTemplate explosion,
			DebuffTemplate debuffTemplate, int damage, float shieldrecharge,
			int lifeSpan, int tracerColor, float tracerWidth,
			StageTemplate[] stages, ShapeComponentTemplate[] shapes, RectF bounds,
			ProjectileTemplate spawn, int count, float spawnrandomangle, float spawnangle, ProjectileSoundProperties sound) {
		
		super(name, type, impact, explosion, debuffTemplate, damage, shieldrecharge, lifeSpan,
				tracerColor, tracerWidth, stages, shapes, bounds, sound);
		
		this.mSpawn = spawn;
		
		// A spread of -1 means no random spread, so SpawnNonHomingProjectile adds nothing.
		if (spawnrandomangle == -1){
			this.mSpawnRandomAngle = 0;
		} else {
			this.mSpawnRandomAngle = spawnrandomangle * Misc.DegreeToRadianFactor;
		}
		this.mSpawnAngle = new double[count];
		// A single child takes spawnangle itself as its offset; this case also keeps count - 1
		// from being used as a divisor.
		if (count == 1){
			if (spawnangle == -1){
				this.mSpawnAngle[0] = 0;
			} else {
				this.mSpawnAngle[0] = spawnangle * Misc.DegreeToRadianFactor;
			}
		} else {
			// The step between neighbours is spawnangle / (count - 1); for example, count 3 and
			// spawnangle 30 give a step of 15, so the offsets are -15, 0 and 15 degrees before
			// conversion. Count 0 leaves the array empty.
			double angle = ((double)spawnangle / (double)(count - 1));
			for (int i =0; i < count; i++){
				if (spawnangle == -1){
					this.mSpawnAngle[i] = 0;
				} else {
					this.mSpawnAngle[i] = ((i * angle) - (0.5f * spawnangle )) * Misc.DegreeToRadianFactor;
				}
			}
		}
	}

	@Override
	public Paint getPaint() {
		return null;
	}

}

/*
 * Projectile kinds; the factory and templates switch on these to pick class, drawing and launch
 * behaviour.
 */
package com.ralrinix.projectile;

public enum ProjectileType {
	BASIC, BASIC_STRAIGHT, BASIC_SPLASH, HOMING_SPLASH, HOMING, BEAM, TRACER, FULLBEAM, SPAWN, SPAWN_STRAIGHT
}

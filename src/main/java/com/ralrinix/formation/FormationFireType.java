/*
 * Target-selection modes, of which only CLOSEST_TARGET picks a ship in getTarget.
 */
package com.ralrinix.formation;

public enum FormationFireType {
	NO_TARGET,
	CLOSEST_TARGET,
	BIGGEST_THREAT
}

/*
 * Firing levels, from none through small weapons only to all weapons.
 */
package com.ralrinix.ship;

public enum FireMode {
	STOP,
	ONLYSMALLWEAPS,
	FULLFIRE;
}

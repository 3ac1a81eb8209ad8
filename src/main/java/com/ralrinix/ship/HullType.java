/*
 * Hull material categories for ship templates: metal or organic.
 */
package com.ralrinix.ship;

public enum HullType {
	METAL,
	ORGANIC;
}

/*
 * Eight compass headings, plus NONE for no direction.
 */
package com.ralrinix;

public enum CompassDirection {
	N,
	E,
	S,
	W,
	NE,
	SE,
	SW,
	NW,
	NONE
}

package com.ralrinix.ship;

/**
 * ShipAnimation moves shapes only for TRANSLATE. CIRCULAR_TRANSLATE does nothing.
 */
public enum ShapeComponentAnimationType {
	TRANSLATE, // Just change xLoc and yLoc
	CIRCULAR_TRANSLATE, // Not used yet
}

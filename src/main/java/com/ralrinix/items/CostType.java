/*
 * Currency an item's cost is charged in, either energy or credits; weapon templates take it
 * alongside their cost.
 */
package com.ralrinix.items;

public enum CostType {
	ENERGY, CREDITS
}

/*
 * Tells which kind of object a ship template belongs to.
 */
package com.ralrinix.ship;

public enum ShipType {
    PLAYER,
    AI,
    ASTEROID
}

/*
 * Stage destinations; NONE makes a projectile face along its team's direction.
 */
package com.ralrinix.projectile;

public enum DestinationType {
    SHIP, NONE
}

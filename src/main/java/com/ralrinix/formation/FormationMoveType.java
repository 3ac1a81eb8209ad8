/*
 * Path movement kinds, and the circle path accepts only the two rotations.
 */
package com.ralrinix.formation;

public enum FormationMoveType {
 CLOCKWISE,
 ANTICLOCKWISE,
 STRAIGHT
}

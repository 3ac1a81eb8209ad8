/*
 * Lists the debuff kinds; MisFire is the only one.
 */
package com.ralrinix.projectile;

public enum DebuffType {

    MisFire

}

/*
 * Input mode selector with two values, CIRCLES and TOUCH.
 */
package com.ralrinix;

public enum ControlMode {
	CIRCLES, TOUCH
}

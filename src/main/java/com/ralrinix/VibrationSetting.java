package com.ralrinix;

/**
 * The order of these constants fixes their ordinal values.
 */
public enum VibrationSetting {
    HALFHULL,HULL,NEVER
}

/*
 * Names three sound-setting choices that callers pick between.
 */
package com.ralrinix.sound;

public enum SoundPref {
    ALWAYSON,
    ONEXCEPTWALLPAPER,
    OFF
}

/*
 * Holds fixed debuff settings: a duration, a type, and a Value kept apart from a BossValue.
 */
package com.ralrinix.projectile;

public class DebuffTemplate {

    public final int Duration;
    public final DebuffType Type;
    public final float Value, BossValue;

    public DebuffTemplate(int duration, float value, float bossvalue, DebuffType type){
        Duration = duration;
        Type = type;
        Value = value;
        BossValue = bossvalue;
    }
}

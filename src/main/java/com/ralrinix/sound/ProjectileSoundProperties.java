/*
 * Bundles the immutable sound settings of a projectile: fire, moving and hit ids, a play priority,
 * and a length for the moving sound.
 */
package com.ralrinix.sound;

public class ProjectileSoundProperties {
    public final int MovingId;
    public final int HitId;
    public final int FireId;
    public final int Priority;
    public final int MovingLength;

    /**
     * Arguments come in fire, priority, moving, length, hit order, which differs from the field
     * order, so callers must match positions carefully.
     */
    public ProjectileSoundProperties(int fireId, int priority, int movingId, int movingLength, int hitId) {
        FireId = fireId;
        Priority = priority;
        MovingId = movingId;
        MovingLength = movingLength;
        HitId = hitId;
    }
}

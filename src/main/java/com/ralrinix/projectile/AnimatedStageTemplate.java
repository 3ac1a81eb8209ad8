/*
 * Pairs the stage's motion settings with a sprite animation template. BasicProjectile reads that
 * template through getAnimationTemplate to choose or swap the animation it draws for the current
 * stage.
 */
package com.ralrinix.projectile;

import com.ralrinix.SpriteAnimationTemplate;

public class AnimatedStageTemplate extends StageTemplate{

    protected SpriteAnimationTemplate mAnimation;

    public AnimatedStageTemplate(float initialSpeed, float acceleration,DestinationType dest, float maxDistance, float maxSpeed,float randomSpeed, float maxturn, SpriteAnimationTemplate animation) {
        super(initialSpeed,acceleration,dest,maxDistance,maxSpeed, randomSpeed,maxturn);
        mAnimation = animation;
    }

    public SpriteAnimationTemplate getAnimationTemplate(){
        return mAnimation;
    }
}

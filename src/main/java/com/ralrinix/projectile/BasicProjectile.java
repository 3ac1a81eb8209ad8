/*
 * Base for projectiles drawn as a rotated sprite animation, with subclasses supplying movement
 * through updateLocation. It sets the starting rotation, swaps animations and adds random speed
 * when a stage advances, and draws at most once until hasDrawn is cleared. The animation comes
 * from mDataStore and is created lazily in draw.
 */
package com.ralrinix.projectile;

import android.graphics.Canvas;

import com.ralrinix.Point;
import com.ralrinix.SpriteAnimation;
import com.ralrinix.Team;
import com.ralrinix.ship.Ship;

public abstract class BasicProjectile extends MovingProjectile {

    /**
     * Null until setAnimation runs; init clears it after callers have recycled it.
     */
    protected SpriteAnimation mCurrentAnimation;
    /**
     * Rotation in degrees, passed to the animation's draw call.
     */
    protected int mRotation;

    public BasicProjectile(ProjectileTemplate template, Team firingTeam, Ship firingShip, Point startingPoint, Point targetPoint) {
        super(template, firingTeam, firingShip, startingPoint, targetPoint);

        // With no destination, the sprite faces 270 degrees when the team's bitmaps are reversed
        // and 90 otherwise. With a destination it faces the target: a target 10 right and 10 down
        // gives atan2(10, 10) = 45 degrees.
        if(mTemplate.mStages[mCurrentStageIndex].mDestinationType == DestinationType.NONE) {
            if(FiringTeam.mReverseBitmaps){
                mRotation = 270;
            }else{
                mRotation = 90;
            }
        }else{
            mRotation = (int) Math.round(Math.toDegrees(Math.atan2(mTargetPoint.y - mCurrentLoc.y, mTargetPoint.x - mCurrentLoc.x)));
        }
    }

    @Override
    protected void increaseStage() {
        // On the last stage no index advances; only an expire effect is spawned at a copy of the
        // current point, if the template has one.
        if (mTemplate.mStages.length == mCurrentStageIndex + 1) {
            if (mTemplate.mExpire != null) {
                mDataStore.mGrid.addNewSFX(mDataStore.getSpriteSFX(mTemplate.mExpire,mDataStore.getPoint(mCurrentLoc.x,mCurrentLoc.y)),true);
            }
        } else {
            mCurrentStageIndex++;
            StageTemplate stage = mTemplate.mStages[mCurrentStageIndex];
            // The animation changes only when the new stage uses a different template object, so a
            // shared animation keeps running.
            if(mCurrentAnimation != null && stage.getAnimationTemplate() != mTemplate.mStages[mCurrentStageIndex - 1].getAnimationTemplate()){
                mCurrentAnimation.changeAnimation(mTemplate.mStages[mCurrentStageIndex].getAnimationTemplate());
            }
            // Adds nextDouble() times mRandomSpeed to the carried-over speed. For example, 0.4
            // times 10 raises the speed by 4.
            if(mTemplate.mStages[mCurrentStageIndex].mRandomSpeed > 0){
                mCurrentSpeed += mDataStore.Random.nextDouble() * mTemplate.mStages[mCurrentStageIndex].mRandomSpeed;
            }
        }
    }

    @Override
    protected abstract void updateLocation();

    @Override
    public void draw(Canvas canvas) {
        if (!hasDrawn && !mIsDead) {
            hasDrawn = true;
            if(mCurrentLoc != null){
                // Fetches an animation when none exists and re-applies the stage animation once it
                // reaches its last frame.
                if(mCurrentAnimation == null || mCurrentAnimation.isOnLastFrame()){
                    setAnimation();
                }
                mCurrentAnimation.draw(canvas,mCurrentLoc,mRotation);
            }
        }
    }

    @Override
    public boolean isGlobalProj() {
        return false;
    }

    @Override
    public boolean updateAnimation() {
        if(mCurrentAnimation != null){
            mCurrentAnimation.updateAnimation();
        }
        // Returns false whatever the animation does.
        return false;
    }

    /**
     * Keeps one animation object per projectile, changing its template instead of fetching another
     * from the store.
     */
    protected void setAnimation(){
        if(mCurrentAnimation == null){
            mCurrentAnimation = mDataStore.getSpriteAnimation(mTemplate.mStages[mCurrentStageIndex].getAnimationTemplate());
        }else{
            mCurrentAnimation.changeAnimation(mTemplate.mStages[mCurrentStageIndex].getAnimationTemplate());
        }
    }

    /********************** Reset Methods **********************************/

    protected void init(ProjectileTemplate template, Team firingTeam, Ship firingShip, Point target, Point absoluteLocation){
        super.init(template, firingTeam, firingShip, target, absoluteLocation);

        mCurrentAnimation = null;
    }
}

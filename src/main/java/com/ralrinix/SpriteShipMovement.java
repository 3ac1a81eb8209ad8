package com.ralrinix;

import android.graphics.Canvas;
import android.graphics.Matrix;

import com.ralrinix.grid.GameSpace;
import com.ralrinix.items.Weapon;
import com.ralrinix.ship.ItemSlot;
import com.ralrinix.ship.ShapeComponentAnimationTemplate;
import com.ralrinix.ship.ShipAnimationType;

import java.util.ArrayList;

/**
 * Ship animation for if the ship moves up or down,
 * animation bitmaps depict if the ship is banking left or right
 */
public class SpriteShipMovement implements IShipSprite {
    protected SpriteAnimationTemplate mTemplate;
    private int mNumberOfFrames;
    private int mFrameNumber;
    private int mMidFrameNumber;
    private float mFrameStep;
    private float mMaxShipSpeed;
    protected Matrix mMatrix;

    /**
     * Frames run from one horizontal extreme to the other. The middle frame is the starting frame.
     */
    public SpriteShipMovement(SpriteAnimationTemplate template, float maxShipSpeed)
    {
        if (template == null) //tempory fail
        {
            throw new RuntimeException("null template for a sprite");
        }
        mMatrix = new Matrix();
        mMatrix.reset();
        mTemplate = template;
        mNumberOfFrames = mTemplate.mBitmaps.length;
        // Integer halving: 5 frames start on frame 2, and 4 frames start on frame 2.
        mMidFrameNumber = mNumberOfFrames / 2;
        mFrameNumber = mMidFrameNumber;
        mMaxShipSpeed = maxShipSpeed;
        // Maps velocities from -max to +max onto frame indices. Example: 5 frames, max 3, gives a
        // step of 5/6, so -3 wants frame 0, 0 wants the middle frame 2 and +3 wants frame 5, which
        // stepping caps at 4. Float division, so a max of 0 gives an infinite step instead of
        // throwing.
        mFrameStep = (((float) mNumberOfFrames) / (2 * (maxShipSpeed)));
    }


    /**
     * Steps the frame one towards the frame matching the horizontal velocity
     *
     * @return always false, the animation never finishes
     */
    @Override
    public boolean updateAnimation(float velocityFactorX, ItemSlot<Weapon>[] weapons) {
        // A single frame never changes.
        if (mNumberOfFrames > 1) {
            // Shifts the velocity so it runs from 0 to 2 × max before scaling.
            float fullVelocityX = velocityFactorX + mMaxShipSpeed;
            int wantedFrame = (int) Math.floor(mFrameStep * fullVelocityX);
            // Moves at most one frame per update toward the wanted one, clamped to 0..frames-1, so
            // banking eases in over several updates.
            if (wantedFrame > mFrameNumber) {
                if (mFrameNumber < (mNumberOfFrames - 1))
                    mFrameNumber++;
            } else {
                if (wantedFrame < mFrameNumber) {
                    if (mFrameNumber > 0)
                        mFrameNumber--;
                }
            }
        }
        return false;
    }

    @Override
    public void draw(Canvas canvas, float x, float y, int imageRotationDegrees) {
        SpriteAnimationTemplate template = mTemplate;
        Point centreOfBitmap = template.getCentreOfBitmap();


        x = GameSpace.gameXCoodToScreen(x) - centreOfBitmap.x;
        y = GameSpace.gameYCoodToScreen(y) - centreOfBitmap.y;


        // Always draws through the matrix, even at 0 rotation. The one matrix is reused on every
        // call.
        mMatrix.setTranslate(x, y);
        mMatrix.postRotate(imageRotationDegrees, mTemplate.getCentreOfBitmap().x + x, mTemplate.getCentreOfBitmap().y + y);
        canvas.drawBitmap(mTemplate.getFrame(mFrameNumber), mMatrix, mTemplate.Painter);
    }

    @Override
    public void draw(Canvas canvas, Point loc, int imageRotationDegrees) {
        draw(canvas, loc.x, loc.y, imageRotationDegrees);
    }

    @Override
    public boolean hasFinished() {
        return false;
    }

    @Override
    public boolean isAboutToFinish() {
        return false;
    }

    @Override
    public boolean isOnLastFrame() {
        return false;
    }

    /**
     * Ignored. This sprite keeps its template, and getType always reports IDLE.
     */
    @Override
    public void changeAnimation(ShipAnimationType name, SpriteAnimationTemplate spriteAnimationTemplate, ArrayList<ShapeComponentAnimationTemplate> otherAnimations) {

    }

    @Override
    public ShipAnimationType getType() {
        return ShipAnimationType.IDLE;
    }

}

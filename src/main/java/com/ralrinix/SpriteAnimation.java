package com.ralrinix;

import android.graphics.Canvas;
import android.graphics.Matrix;

import com.ralrinix.grid.GameSpace;

/**
 * An amimation engine that can animate a set of Bitmap frames with time delays
 *  Attempts to reuse bitmaps via templates.<BR><BR>
 *  Adjusts it's position footing around the bitmaps centre
 */
public class SpriteAnimation {
    /**
     * mFrameNumber is -1 until the first update or draw sets it to 0. After a non-looping run
     * ends, it equals the number of frames.
     */
    protected SpriteAnimationTemplate mTemplate;
    protected int mCurrentTime;
    private short mFrameNumber;
    private int mTimesRun;
    protected boolean mFinished = false;
    protected Matrix mMatrix;

    /**
     * Blueprint for the sprite's animation
     *
     * @param template blueprint
     */
    public SpriteAnimation(SpriteAnimationTemplate template) {
        if (template == null) //tempory fail
        {
            throw new RuntimeException("null template for a sprite");
        }

        mTemplate = template;

        init();
    }

    /**
     * called via draw function, draws the bitmap given x,y and  bitmap centre
     *
     * @param canvas
     * @param x
     * @param y
     * @param rotationDegree rotation of the bitmap around its centre
     */
    private void drawBitmap(Canvas canvas, float x, float y, int rotationDegree) {
        SpriteAnimationTemplate template = mTemplate;
        Point centreOfBitmap = template.getCentreOfBitmap();

        // Converts to screen space, then shifts so the template's centre point, not the bitmap's
        // top-left, lands on the position.
        x = GameSpace.gameXCoodToScreen(x) - centreOfBitmap.x;
        y = GameSpace.gameYCoodToScreen(y) - centreOfBitmap.y;

        rotationDegree += template.getRotation(mFrameNumber);

        // The Matrix is only created when a rotation is needed. Unrotated frames use the plain
        // positional draw.
        if (rotationDegree != 0) {
            if (mMatrix == null)
                mMatrix = new Matrix();

            mMatrix.setTranslate(x, y);
            // The pivot is the centre point in screen space, which is the shifted top-left plus
            // the centre offset.
            mMatrix.postRotate(rotationDegree, template.getCentreOfBitmap().x + x, template.getCentreOfBitmap().y + y);

            canvas.drawBitmap(template.getFrame(mFrameNumber), mMatrix, template.Painter);
        } else {
            canvas.drawBitmap(template.getFrame(mFrameNumber), x, y, template.Painter);
        }
    }

    /**
     * Sets state stuff for what frame the animation is on
     * sets boolean to true when on last frame of animation
     */
    private void increaseFrameNumber() {
        // A repeat count of -1 always wraps to frame 0, because the run counter is never below -1.
        // A count of 0 or 1 finishes after the first pass, and a count of n wraps until n passes
        // have run. Example: 3 frames looping gives 0,1,2,0.
        mFrameNumber++;
        if (mFrameNumber >= mTemplate.mBitmaps.length) {
            mTimesRun++;
            if (mTimesRun >= mTemplate.mRepeatCount) {
                if (mTemplate.mRepeatCount == -1)
                    mFrameNumber = 0;
                else
                    mFinished = true;
            } else
                mFrameNumber = 0;
        }
    }

    /**
     * change animations template
     *
     * @param spriteAnimationTemplate blueprint to change into
     */
    public void changeAnimation(SpriteAnimationTemplate spriteAnimationTemplate) {
        mTemplate = spriteAnimationTemplate;
        mCurrentTime = 0;
        mFinished = false;
        mTimesRun = 0;
        mFrameNumber = -1;
    }

    /**
     * interates the animation by 40ms, Sets boolean for if has finished animation
     *
     * @return true if animation finished
     */
    public boolean updateAnimation() {
        // Returns the finished state as it was on entry. The tick that ends the animation returns
        // false, and the next call returns true.
        boolean animationFinished = false;
        if (mFinished)
            animationFinished = true;
        else {
            if (mFrameNumber == -1)
                mFrameNumber = 0;

            // Every call is a fixed 40 ms step, whatever the real elapsed time. At most one frame
            // is advanced per call.
            mCurrentTime += Misc.RefreshTime;


            // Strictly greater. With a 100 ms frame, time goes 40, 80, 120, then advances, leaving
            // 20.
            int frameLength = mTemplate.getFrameLength(mFrameNumber);
            if (mCurrentTime > frameLength) {
                increaseFrameNumber();

                if (!mFinished) {
                    // Subtracts the length of the frame just left. Leaving a 100 ms frame at 120
                    // into a 200 ms frame leaves 20.
                    mCurrentTime -= frameLength;
                }
            }
        }
        return animationFinished;
    }

    /**
     * method for drawing bitmap
     *
     * @param canvas
     * @param x
     * @param y
     * @param imageRotationDegrees rotation of the bitmap around its centre
     */
    public void draw(Canvas canvas, float x, float y, int imageRotationDegrees) {
        if (!mFinished) {
            // A negative carried time skips drawing for this call.
            if (mCurrentTime < 0)
                return;

            // Drawing before any update shows frame 0.
            if (mFrameNumber == -1)
                mFrameNumber = 0;

            drawBitmap(canvas, x, y, imageRotationDegrees);
        }
    }

    public void draw(Canvas canvas, Point loc, int imageRotationDegrees) {
        draw(canvas, loc.x, loc.y, imageRotationDegrees);
    }

    /**
     * @return boolean for if animation has finished its run or not
     */
    public boolean hasFinished() {
        return mFinished;
    }

    /**
     * @return boolean for wether the next frametick will be the end
     */
    public boolean isAboutToFinish() {
        // Never true for looping (-1) animations. Otherwise true when past the last frame, or on
        // the last frame with the next 40 ms tick exceeding its delay, which matches the strict
        // test in updateAnimation.
        return mTemplate.mRepeatCount != -1 && ((mFrameNumber + 1 > mTemplate.mBitmaps.length)
                ||
                ((mFrameNumber + 1 >= mTemplate.mBitmaps.length &&
                mCurrentTime + Misc.RefreshTime > mTemplate.getFrameLength(mFrameNumber))));
    }


    /**
     * @return boolean for if it is on the last frame of the animation or not
     */
    public boolean isOnLastFrame() {
        // Same test as isAboutToFinish but without the repeat check, so it is also true on a
        // looping animation's last frame.
        return ((mFrameNumber + 1 > mTemplate.mBitmaps.length)
                ||
                ((mFrameNumber + 1 >= mTemplate.mBitmaps.length &&
                mCurrentTime + Misc.RefreshTime > mTemplate.getFrameLength(mFrameNumber))));
    }


    /**
     * reuses an animation by changing it's mTemplate and calling init which resets state stuff
     *
     * @param template
     */
    public void reuse(SpriteAnimationTemplate template) {
        mTemplate = template;
        init();
    }


    /**
     * Runs from the constructor, so an override executes before subclass fields are initialised.
     */
    protected void init() {
        mCurrentTime = 0;
        mTimesRun = 0;
        mFrameNumber = -1;
        mFinished = false;
    }
}

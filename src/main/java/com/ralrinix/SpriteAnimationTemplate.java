package com.ralrinix;

import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.RectF;

/**
 * Blueprint for a sprite, which contains a baked array of bitmaps
 *  and related frame timings
 */
public class SpriteAnimationTemplate {
    protected final String mName;
    protected Bitmap[] mBitmaps = null;
    protected short[] mRotations = null;
    protected final short[] mTimeDelay;
    protected Point mCentreOfBitmap = Point.Origin;
    protected final short mRepeatCount;
    public Paint Painter;
    protected final boolean mShipMovement;   // special case to use an animation for ship directional updates

    /**
     * Intentionally Private
     *
     * @param name           name of the template
     * @param rotations      rotation angle that the frame will be rotated to when displayed
     * @param timeDelays     time delay for each animation frame in ms
     * @param numRepeatCount number of times to repeat the animation (-1 to loop forever)
     */
    private SpriteAnimationTemplate(String name, final short[] rotations, final short[] timeDelays, short numRepeatCount, boolean shipMovement) {
        // The caller's arrays are kept by reference, not copied. mRotations, when present, is
        // indexed per frame, but its length is never checked.
        mTimeDelay = timeDelays;
        mRotations = rotations;
        mName = name;
        mRepeatCount = numRepeatCount;
        mShipMovement = shipMovement;
    }

    /**
     * construct function to build the template
     *
     * @param name            name of the template
     * @param bitmaps         array of bitmaps in sequence
     * @param rotations       rotation angle that the frame will be rotated to when displayed
     * @param timeDelays      time delay for each animation frame in ms
     * @param numRepeatCount  times to loop the animation (-1 to run forever)
     * @param alpha           alpha value to render
     * @param hasShipMovement whether the animation is used for ship movement
     * @throws IllegalArgumentException
     */
    public SpriteAnimationTemplate(
            String name,
            Bitmap[] bitmaps,
            final short[] rotations,
            final short[] timeDelays,
            short numRepeatCount,
            int alpha,
            boolean hasShipMovement)
            throws IllegalArgumentException {
        // Lengths are checked only after the fields are set. A null bitmaps or timeDelays array
        // throws NullPointerException here instead.
        this(name, rotations, timeDelays, numRepeatCount, hasShipMovement);

        // verify input - bitmapid & timedelay arrays must always have the same number of entries
        if (bitmaps.length != timeDelays.length) {
            throw new IllegalArgumentException("bitmapsId & timedelay arrays differ in size");
        }

        // An alpha of 0 or less leaves Painter null, so frames draw fully opaque. An alpha of 0
        // does not hide the sprite.
        if (alpha > 0) {
            Painter = new Paint();
            Painter.setAlpha(alpha);
        }
        mBitmaps = bitmaps;
    }

    /**
     * Calculates the centre of the bitmap relative to the given bounds
     *
     * @param centreOfShip centre of ship - if null then the centre point is calculated from the bounds
     * @param slice        bounds of the bitmap
     */
    public void autoCalcCenterOfAnimation(Point centreOfShip, RectF slice) {
        float x;
        float y;

        if (centreOfShip == null) {
            // The slice origin becomes the centre. Example: a 100 px wide frame, slice left -0.5
            // and width 1, gives x = 50. Only frame 0's size is used for every frame.
            x = -1 * mBitmaps[0].getWidth() * slice.left / slice.width();
            y = -1 * mBitmaps[0].getHeight() * slice.top / slice.height();
        } else {
            // centreOfShip is given in slice units and scaled to pixels. slice.left is ignored
            // here. Example: 100 px wide, slice width 2, ship x 0.5, gives 25.
            x = mBitmaps[0].getWidth() * centreOfShip.x / slice.width();
            y = mBitmaps[0].getHeight() * centreOfShip.y / slice.height();
        }

        mCentreOfBitmap = new Point(x, y);

    }

    public void autoCalcCenterOfAnimation() {
        float x;
        float y;

        x = mBitmaps[0].getWidth() * 0.5f;
        y = mBitmaps[0].getHeight() * 0.5f;

        mCentreOfBitmap = new Point(x, y);
    }

    /**
     * @return center of footing of the ship for rotations
     */
    public Point getCentreOfBitmap() {
        // Returns the stored instance, not a copy.
        return mCentreOfBitmap;
    }

    /**
     * @param frameNumber number in animatiom
     * @return bitmap of the frame
     */
    public Bitmap getFrame(int frameNumber) {
        return mBitmaps[frameNumber];
    }

    /**
     * @param frameNumber number in animatiom
     * @return time delay (ms) for the frame
     */
    public short getFrameLength(int frameNumber) {
        return mTimeDelay[frameNumber];
    }

    /**
     * @return sum of the frame time delays
     */
    public int getTotalLength() {
        int length = 0;
        for (short value : mTimeDelay) {
            // Summed in an int, so long sequences do not overflow a short.
            length += value;
        }
        return length;
    }

    /**
     * @return name of the template
     */
    public String getName() {
        return mName;
    }

    /**
     * @return times that the animation should loop (-1 loops forever)
     */
    public int getRepeatCount() {
        return mRepeatCount;
    }

    /**
     * @return weather or not the animation is a ship movement animation aka going up
     * down or middle
     */
    public boolean isShipMovement() {
        return mShipMovement;
    }

    /**
     * @param frameNumber of frame in animation
     * @return rotated angle for the frame
     */
    public short getRotation(int frameNumber) {
        // Without rotations, every frame is drawn at 0.
        return mRotations == null ? 0 : mRotations[frameNumber];
    }

    public void setCentreOfBitmap(Point centreOfBitmap) {
        mCentreOfBitmap = centreOfBitmap;
    }

    /**
     * After this the frames are null and cannot be drawn. Calling it twice does nothing more,
     * thanks to the null checks.
     */
    public void destroy() {
        if (mBitmaps != null) {
            for (int t = 0; t < mBitmaps.length; t++) {
                if (mBitmaps[t] != null) {
                    mBitmaps[t].recycle();
                    mBitmaps[t] = null;
                }
            }
        }
        mCentreOfBitmap = Point.Origin;
    }
}

/*
 * Draws a jagged lightning bolt between two points given as offsets from a ship position, so the
 * bolt follows the ship as it moves. The constructor fixes the segment count, main angle and
 * jitter length from the first endpoints. Each draw builds a fresh random path, so the bolt
 * flickers from frame to frame. The effect ends once its elapsed time passes the given duration,
 * and reuse() can retarget it.
 */
package com.ralrinix.sfx;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.FloatMath;

import com.ralrinix.Misc;
import com.ralrinix.Point;
import com.ralrinix.grid.GameSpace;

import java.util.Random;

public class ArcLightning implements ISFX {

  float mSrcx;
  float mSrcy;
  float mDestx;
  float mDesty;
  final double mAngle;
  final Paint mPaint;
  final int mNumArcs;

  Point mShipLoc;
  private final double mVarySize;
  private static final Random r = new Random();
  double mNextAngle;
  int maxDisplayTime;
  int elapsedTime;
  
  private int colour;
  
  public ArcLightning(Point shipLoc, float srcx, float srcy, float destx, float desty, int duration, Paint p, int arcColour) {
    maxDisplayTime = duration;
    elapsedTime = 0;
    mSrcx = srcx;
    mSrcy = srcy;
    mDestx = destx;
    mDesty = desty;
    mShipLoc = shipLoc;
    colour = arcColour;
   
    mPaint = p;
    
    float dist = Misc.distanceBetween2Points(mSrcx, mSrcy, mDestx, mDesty);
    // One segment per 20 units of distance, rounded up: for example, a distance of 100 gives
    // ceil(5.0) = 5 random segments before the final one.
    int num = (int) (FloatMath.ceil(0.05f * dist));
    if (num < 0) {    
      mNumArcs = 1;
    } else {
      mNumArcs = num;
    }
    
    
    mAngle = Misc.angleBetween2Points(mSrcx, mSrcy, mDestx, mDesty);
    // The length of each random step is a negative value up to 35% of the distance, so a distance
    // of 100 gives steps from 0 to -35 along each jittered angle.
    mVarySize = -dist * 0.35;
  }

  
  
  @Override
  public void draw(Canvas canvas) {
    // A single random length is shared by all segments in this frame, while each segment gets its
    // own angle.
    double randomVariance = r.nextDouble() * mVarySize;
    
    // The source and destination are offsets, and the current ship position is added on every draw
    // so the bolt tracks the ship.
    float lastx = mSrcx + mShipLoc.x;
    float lasty = mSrcy + mShipLoc.y;
        float nexty, nextx;
        for (int i = 0; i < mNumArcs; ++i) {
            // Pick a random direction within 45 degrees of the main angle.
            mNextAngle = mAngle + ((r.nextDouble() - 0.5) * Math.PI * 0.5 );
            // Update next end position.
            nextx = (float) (lastx + (Math.cos(mNextAngle) * randomVariance));
            nexty = (float) (lasty + (Math.sin(mNextAngle) * randomVariance));
            // Draw new line.
            mPaint.setColor(colour);
            mPaint.setStrokeWidth(5f);
            canvas.drawLine(GameSpace.gameXCoodToScreen(lastx), GameSpace.gameYCoodToScreen(lasty), GameSpace.gameXCoodToScreen(nextx), GameSpace.gameYCoodToScreen(nexty), mPaint);
            mPaint.setColor(Color.WHITE);
            mPaint.setStrokeWidth(2.5f);
            canvas.drawLine(GameSpace.gameXCoodToScreen(lastx), GameSpace.gameYCoodToScreen(lasty), GameSpace.gameXCoodToScreen(nextx), GameSpace.gameYCoodToScreen(nexty), mPaint);
            lastx = nextx;
            lasty = nexty;
        }
        // The last segment always joins the wandering path to the real destination, so the bolt
        // ends on its target however far the random steps drifted.
        nextx = mShipLoc.x + mDestx;
        nexty = mShipLoc.y + mDesty;
        mPaint.setColor(colour);
        mPaint.setStrokeWidth(5f);
        canvas.drawLine(GameSpace.gameXCoodToScreen(lastx), GameSpace.gameYCoodToScreen(lasty), GameSpace.gameXCoodToScreen(nextx), GameSpace.gameYCoodToScreen(nexty), mPaint);
        mPaint.setColor(Color.WHITE);
        mPaint.setStrokeWidth(2.0f);
        canvas.drawLine(GameSpace.gameXCoodToScreen(lastx), GameSpace.gameYCoodToScreen(lasty), GameSpace.gameXCoodToScreen(nextx), GameSpace.gameYCoodToScreen(nexty), mPaint);
  }

  @Override
  public boolean updateAnimation() {
    // Returns true once the accumulated refresh time goes past the duration.
    elapsedTime += Misc.RefreshTime;
    return elapsedTime > maxDisplayTime;
  }

  @Override
  public boolean isImportantSFX() {
    return false;
  }
  
  /**
   * Only the endpoints, ship point, duration and colour change here. The segment count, angle and
   * jitter length keep the values the constructor computed from the first endpoints.
   */
  public void reuse(Point p, float srcx, float srcy, float destx, float desty, int duration, int colour) {
    mSrcx = srcx;
    mSrcy = srcy;
    mDestx = destx;
    mDesty = desty;
    mShipLoc = p;
    maxDisplayTime = duration;
    // The reused bolt is shown for its whole new duration.
    elapsedTime = 0;
    this.colour = colour;
  }
}

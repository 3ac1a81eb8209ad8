/*
 * Draws a straight line in the given paint from a source point, read on every draw, to a fixed
 * game-space point. The effect lasts a single frame.
 */
package com.ralrinix.sfx;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.ralrinix.Point;
import com.ralrinix.grid.GameSpace;

public class BeamSFX implements ISFX {

  final Point mSrc;
  final float mX;
  final float mY;
  final Paint mPaint;
  
  public BeamSFX(Point src, float x, float y, Paint p) {
    mSrc = src;
    mX = x;
    mY = y;
    mPaint = p;
  }
  
  
  @Override
  public void draw(Canvas canvas) {
    canvas.drawLine(GameSpace.gameXCoodToScreen(mSrc.x), GameSpace.gameYCoodToScreen(mSrc.y), GameSpace.gameXCoodToScreen(mX), GameSpace.gameYCoodToScreen(mY), mPaint);
  }

  @Override
  public boolean updateAnimation() {
    // Returns true on the first update, so the beam is drawn for only one frame.
    return true;
  }


  @Override
  public boolean isImportantSFX() {
    return false;
  }
}

/*
 * Flashes a gradient oval centred on a ship for 750 ms each time resetTime() is called. The timer
 * starts already expired, so nothing shows until the first reset. Updates only advance the timer
 * and never end the effect.
 */
package com.ralrinix.sfx;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;

import com.ralrinix.Misc;
import com.ralrinix.Point;
import com.ralrinix.grid.GameSpace;

public class ShieldHealSFX implements ISFX {
  
  private static final long MAX_TIME_FOR_SHIELD_HEAL = 750;

  private Point mShipLoc;
  private final ShapeDrawable mShape;
  /**
   * Starting at the maximum keeps the effect hidden until resetTime() is called.
   */
  private long mCurrentTime = MAX_TIME_FOR_SHIELD_HEAL;

  public ShieldHealSFX(Point shipLoc, float xsize, float ysize) {
    mShipLoc = shipLoc;
    OvalShape mTemplateShape = new OvalShape();
    mTemplateShape.resize(xsize, ysize);
    mShape = new ShapeDrawable(mTemplateShape);
    Paint paint = mShape.getPaint();
    int darkColor = 0x7FE0E0E0;
    // The gradient is centred at (xsize, ysize), the far corner of the oval's bounds, and runs
    // white to translucent grey over 5 units. CLAMP keeps the grey beyond that.
    RadialGradient gradient = new RadialGradient(xsize, ysize, 5f, 0xFFFFFFFF, darkColor, Shader.TileMode.CLAMP);
    paint.setShader(gradient);
  }

  
  @Override
  public void draw(Canvas canvas) {
    // The effect is visible only while 0 ≤ time ≤ 750 ms after a reset.
    if (mCurrentTime <= MAX_TIME_FOR_SHIELD_HEAL && mCurrentTime >= 0) {
      canvas.save();
      // Shifting by half the shape's size centres the oval on the ship's screen position.
      canvas.translate(GameSpace.gameXCoodToScreen(mShipLoc.x) - (mShape.getShape().getWidth() * 0.5f), GameSpace.gameYCoodToScreen(mShipLoc.y) - (mShape.getShape().getHeight() * 0.5f));
      mShape.draw(canvas);
      canvas.restore();
    }
  }

  @Override
  public boolean updateAnimation() {
    mCurrentTime += Misc.RefreshTime;
    // Always returns false, so the effect is kept, ready for the next reset.
    return false;
  }
  

  @Override
  public boolean isImportantSFX() {
    return false;
  }
  
  public void resetTime() {
    mCurrentTime = 0;
  }


}

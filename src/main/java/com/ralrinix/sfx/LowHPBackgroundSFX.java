/*
 * Draws a fixed, screen-sized oval whose radial gradient runs from transparent at the centre to
 * half-transparent red at the edges. It has no motion and never finishes on its own.
 */
package com.ralrinix.sfx;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;

import com.ralrinix.grid.GameSpace;

public class LowHPBackgroundSFX implements ISFX {

  private ShapeDrawable mRedDrawer;
  
  public LowHPBackgroundSFX() {
    OvalShape mTemplateShape = new OvalShape();
    // The canvas size is read once here, so a later change in size is not reflected. The oval is
    // 1.5 times the canvas width and is drawn from the canvas origin.
    mTemplateShape.resize(GameSpace.mCanvasWidth * 1.5f, GameSpace.mCanvasHeight);
    mRedDrawer = new ShapeDrawable(mTemplateShape);
    Paint paint = mRedDrawer.getPaint();
    int outsideColor = 0x7FFF0000;
    // Beyond a radius of half the canvas width, CLAMP keeps the outer red colour.
    RadialGradient gradient = new RadialGradient(GameSpace.mCanvasWidth * 0.5f, GameSpace.mCanvasHeight * 0.5f, GameSpace.mCanvasWidth * 0.5f, 0x00000000, outsideColor, Shader.TileMode.CLAMP);
    paint.setShader(gradient);
  }
  
  
  @Override
  public void draw(Canvas canvas) {
    mRedDrawer.draw(canvas);
  }

  @Override
  public boolean updateAnimation() {
    // Always returns false, so the effect stays until something else removes it.
    return false;
  }

  @Override
  public boolean isImportantSFX() {
    return false;
  }
}

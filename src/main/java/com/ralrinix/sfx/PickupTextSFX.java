/*
 * Shows a text label that rises one game unit per update above a point and disappears after one
 * second of refresh time.
 */
package com.ralrinix.sfx;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.ralrinix.Misc;
import com.ralrinix.Point;
import com.ralrinix.grid.GameSpace;

public class PickupTextSFX implements ISFX {

  private final Point mSrc;
  private final Paint mPaint;
  private final String mText;
  private long mTimeAlive;

  public PickupTextSFX(Point src, String text, Paint p) {
    mSrc = src;
    mPaint = p;
    mText = text;
    mTimeAlive = 0;
  }

  @Override
  public void draw(Canvas canvas) {
    // Shifting left by a quarter of the text size per character roughly centres the text on the
    // point.
    canvas.drawText(mText, GameSpace.gameXCoodToScreen(mSrc.x) - ((float) mText.length() * 0.25f * mPaint.getTextSize()), GameSpace.gameYCoodToScreen(mSrc.y),
        mPaint);
  }

  @Override
  public boolean updateAnimation() {
    mTimeAlive += Misc.RefreshTime;
    // This moves the shared Point itself, so any other holder of it sees the change.
    mSrc.y -= 1;
    return (mTimeAlive > 1000);
  }

  @Override
  public boolean isImportantSFX() {
    return false;
  }

}

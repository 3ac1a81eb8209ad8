/*
 * Places a sprite animation at a fixed game-space point with an optional start delay, using the
 * parent animation for timing and drawing. Reuse swaps in a new template and location and hands
 * the old Point back to the data store.
 */
package com.ralrinix.sfx;

import android.graphics.Canvas;

import com.ralrinix.DataStore;
import com.ralrinix.Point;
import com.ralrinix.SpriteAnimation;
import com.ralrinix.SpriteAnimationTemplate;

/**
 * Sprite that show on the game space (doesn't follow the ship).
 */
public class SpriteSFX extends SpriteAnimation implements ISFX {


  private Point mLocation;

  public SpriteSFX(SpriteAnimationTemplate template, Point location, int delay) {
    super(template);
    mLocation = location;
    // Starting the inherited clock at minus the delay holds the animation back until the delay has
    // passed.
    mCurrentTime = -delay;
  }

  public SpriteSFX(SpriteAnimationTemplate template, Point location) {
    super(template);
    mLocation = location;
  }

  @Override
  public boolean isImportantSFX() {
    return false;
  }

  public Point getLocation() {
    return mLocation;
  }

  @Override
  public void draw(Canvas canvas) {
    draw(canvas, mLocation, 0);
  }

  @Override
  public boolean updateAnimation() {
    return super.updateAnimation();
  }

  @Override
  public void reuse(SpriteAnimationTemplate template) {
    // The plain template reuse is blocked because reuse here must also replace the location and
    // recycle the old Point.
    throw new RuntimeException("SpriteSFX cannot be re-used in this way");
  }

  public void reuse(SpriteAnimationTemplate template, Point location, int delay, DataStore datastore) {
    super.reuse(template);
    // The old Point goes back to the data store before it is replaced, so callers must stop using
    // it after reuse.
    datastore.recyclePoint(mLocation);
    mLocation = location;
    mCurrentTime = -delay;
  }

  public void reuse(SpriteAnimationTemplate template, Point location, DataStore datastore) {
    datastore.recyclePoint(mLocation);
    super.reuse(template);
    mLocation = location;
  }

}

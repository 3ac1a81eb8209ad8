/*
 * Effect objects are drawables that also report an importance flag.
 */
package com.ralrinix.sfx;

import com.ralrinix.IDrawable;

public interface ISFX extends IDrawable {
  public boolean isImportantSFX();
}

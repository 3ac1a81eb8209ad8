/*
 * Plays a sound sample once, after a delay, through the data store. The effect draws nothing and
 * finishes on the update that plays the sound.
 */
package com.ralrinix.sfx;

import android.graphics.Canvas;

import com.ralrinix.DataStore;
import com.ralrinix.Misc;

public class SoundSFX implements ISFX {

  private int mSampleId;
  private int mCurrentTime;

  private DataStore mDataStore;

  public SoundSFX(DataStore dataStore, int sampleId, int delay) {
    mDataStore = dataStore;
    mSampleId = sampleId;
    // The timer starts at minus the delay and counts up, so a delay of 0 plays the sound on the
    // first update.
    mCurrentTime = -delay;
  }

  @Override
  public boolean isImportantSFX() {
    return false;
  }


  @Override
  public void draw(Canvas canvas) {
  }

  @Override
  public boolean updateAnimation() {
    mCurrentTime += Misc.RefreshTime;
    if (mCurrentTime >= 0) {
      // The sample plays with a fixed value of 50 and a null last argument, and returning true
      // ends the effect so it plays only once.
      mDataStore.playSound(mSampleId, 50, null);
      return true;
    }
    return false;
  }


  /**
   * Resets the target, sample and countdown so a pooled instance can be used again.
   */
  public void reuse(DataStore dataStore, int sampleId, int delay) {
    mDataStore = dataStore;
    mSampleId = sampleId;
    mCurrentTime = -delay;
  }

}

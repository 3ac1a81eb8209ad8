/*
 * Animates a weapon charging up. Small particles are scattered on a half-circle around a point and
 * pulled inward frame by frame, with a big particle drawn at the centre using the image for the
 * current frame. Until the full-charge frame, each update adds particles and shrinks their
 * offsets. After that, the small particles are hidden while the big one keeps showing until the
 * overall frame total. Setting mDead ends the effect on its next update.
 */
package com.ralrinix.sfx;

import android.graphics.Canvas;

import com.ralrinix.Point;
import com.ralrinix.grid.GameSpace;
import com.ralrinix.items.ChargingWeaponTemplate;
import com.ralrinix.items.WeaponTemplate;

import java.util.Random;

public class ChargeParticlesSFX implements ISFX {

  public boolean mDead = false;
  
  private final boolean mReverseAnimation;
  private final Point mBaseLoc;
  private final Point mRelLoc;
  private final ChargingWeaponTemplate mTemplate;
  private final Random mRandom;
  private int mCurrentFrameNumber;
  private final double mChargeMultiplier;
  private final float[] mXChargeLoc;
  private final float[] mYChargeLoc;
  private int mCurrentParticleCount;
  private final int mCount;

  public ChargeParticlesSFX(Point location, Point relativeLoc, Random random, WeaponTemplate weapTemplate, boolean reverseAnimation) {
    mReverseAnimation = reverseAnimation;
    mTemplate = (ChargingWeaponTemplate) weapTemplate;
    mRandom = random;
    mBaseLoc = location;
    mRelLoc = relativeLoc;
    mCurrentFrameNumber = 0;
    // The arrays are sized to the full-charge frame count, rounded up, which caps how many
    // particles can exist.
    mCount = (int) Math.ceil(mTemplate.mFullyChargeFrames);
    mChargeMultiplier = mCount;
    mXChargeLoc = new float[mCount];
    mYChargeLoc = new float[mCount];
    mCurrentParticleCount = 1;
    // Because the frame number is 0 here, this product is 0, so the loop below seeds no particles
    // and they appear only from updateAnimation.
    mCurrentParticleCount = (int) Math.round(mChargeMultiplier * mCurrentFrameNumber * mCurrentFrameNumber);
    for (int z = 0; z < mCurrentParticleCount; ++z) {
      // A random angle in [0, π) puts particles on one half-circle; the reverse flag adds π to use
      // the opposite half.
      double dir = mRandom.nextDouble() * Math.PI;
      if (mReverseAnimation) {
        dir += Math.PI;
      }
      double r = mRandom.nextDouble() * mTemplate.mMaxChargeDist;
      mXChargeLoc[z] = (float) (Math.cos(dir) * r);
      mYChargeLoc[z] = (float) (Math.sin(dir) * r);
    }
  }

  @Override
  public void draw(Canvas canvas) {
    // The canvas is moved by relative steps from particle to particle, so save/restore is needed
    // to return it to its first state.
    canvas.save();
    int lastgoodindex = -1;
    for (int z = 0; z < mCurrentParticleCount; ++z) {
      // A coordinate of exactly -1 marks a particle to skip, and the steps are then taken relative
      // to the last particle that was drawn.
      if (mXChargeLoc[z] != -1 && mYChargeLoc[z] != -1) {
        if (lastgoodindex == -1) {
          // The first drawn particle sets the origin absolutely, offset by the small radius to
          // centre its drawable. Later particles move by the scaled difference from the previous
          // one.
          canvas.translate(
              GameSpace.gameXCoodToScreen(mRelLoc.x + mBaseLoc.x - mTemplate.mSmallRadius + mXChargeLoc[z]),
              GameSpace.gameYCoodToScreen(mRelLoc.y + mBaseLoc.y - mTemplate.mSmallRadius + mYChargeLoc[z]));
        } else {
          canvas.translate(GameSpace.gameXCoodToScreenScale() * (mXChargeLoc[z] - mXChargeLoc[lastgoodindex]),
              GameSpace.gameYCoodToScreenScale() * (mYChargeLoc[z] - mYChargeLoc[lastgoodindex]));
        }
        lastgoodindex = z;
        mTemplate.mParticleDrawable.draw(canvas);
      }
    }
    // If no particle was drawn, the big particle is centred absolutely on the base plus relative
    // point. Otherwise the last particle's offset is undone to reach the same centre.
    if (lastgoodindex == -1) {
      canvas.translate(GameSpace.gameXCoodToScreen(mRelLoc.x + mBaseLoc.x)
          - (mTemplate.mBigParticleDrawable[mCurrentFrameNumber].getShape().getWidth() * 0.5f), GameSpace.gameYCoodToScreen(mRelLoc.y + mBaseLoc.y)
          - (mTemplate.mBigParticleDrawable[mCurrentFrameNumber].getShape().getHeight() * 0.5f));
    } else {
      canvas.translate(GameSpace.gameXCoodToScreenScale() * (mTemplate.mSmallRadius - mXChargeLoc[lastgoodindex])
          - (mTemplate.mBigParticleDrawable[mCurrentFrameNumber].getShape().getWidth() * 0.5f), GameSpace.gameYCoodToScreenScale()
          * (mTemplate.mSmallRadius - mYChargeLoc[lastgoodindex])
          - (mTemplate.mBigParticleDrawable[mCurrentFrameNumber].getShape().getHeight() * 0.5f));
    }
    // The frame number indexes the big-particle images, so that array must be longer than any
    // frame number reached while drawing.
    mTemplate.mBigParticleDrawable[mCurrentFrameNumber].draw(canvas);
    canvas.restore();

  }

  @Override
  public boolean updateAnimation() {
    boolean increment = true;
    // The frame advances before the mDead check, so a dead effect still counts the frame and then
    // reports that it has finished.
    ++mCurrentFrameNumber;
    if (mDead) {
      return true;
    }
    if (mCurrentFrameNumber <= mTemplate.mFullyChargeFrames) {
      if (mCurrentFrameNumber < mTemplate.mFullyChargeFrames) {
        int z = mCurrentFrameNumber - mTemplate.mTotalChargeFrames;
        // The particle count grows to the current frame number, so one new particle is seeded per
        // frame until full charge.
        int newAmount = mCurrentFrameNumber;
        if (mCurrentParticleCount < newAmount) {
          for (z = mCurrentParticleCount; z < newAmount; ++z) {
            if (z >= mCount) {
              break;
            }
            double dir = mRandom.nextDouble() * Math.PI;
            if (mReverseAnimation) {
              dir += Math.PI;
            }
            double r = mRandom.nextDouble() * mTemplate.mMaxChargeDist;
            mXChargeLoc[z] = (float) (Math.cos(dir) * r);
            mYChargeLoc[z] = (float) (Math.sin(dir) * r);
          }
          mCurrentParticleCount = newAmount;
        }
      }
      for (int z = 0; z < mCurrentParticleCount; ++z) {
        if (mXChargeLoc[z] != -1 && mYChargeLoc[z] != -1) {
          // Each offset is scaled by 1 - frame·mMaxChargeDistDiv·mMaxChargeDist·0.3, so the pull
          // grows with every frame. For example, if that product of fields is 1, frame 1 keeps 70%
          // of the offset and frame 2 keeps 40%.
          mXChargeLoc[z] -= mXChargeLoc[z]
              * mCurrentFrameNumber
              * mTemplate.mMaxChargeDistDiv
              * mTemplate.mMaxChargeDist
              * 0.3f;
          mYChargeLoc[z] -= mYChargeLoc[z]
              * mCurrentFrameNumber
              * mTemplate.mMaxChargeDistDiv
              * mTemplate.mMaxChargeDist
              * 0.3f;
        }
      }
      // False keeps the effect alive while it charges.
      return false;
    } else if (mCurrentFrameNumber < mTemplate.mTotalOverallFrames) {
      // Between full charge and the overall frame total, the small particles are hidden and only
      // the big particle is drawn. At or past that total, the method returns true.
      mCurrentParticleCount = 0;
      increment = false;
    }

    return increment;
  }

  @Override
  public boolean isImportantSFX() {
    return false;
  }

}

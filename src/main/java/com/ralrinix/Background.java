/*
 * Paints a space backdrop on each call: a black fill, an optional bitmap that can drift downward
 * and wrap, NUMBER_GALAXIES galaxy bitmaps and NUMBER_STARS stars. Stars share four gray oval
 * templates and fall at speeds tied to their size. Each star respawns just above the top once it
 * passes the bottom edge. draw moves stars after painting them, while drawStill paints without
 * moving them. setBitmapBackground replaces the bitmap and recycles the old one.
 */
package com.ralrinix;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;

import com.ralrinix.grid.GameSpace;

import java.util.Random;

public class Background {

	private ShapeDrawable[] mGDrawable;
	Resources mRes;

	private static final int NUMBER_GALAXIES = 0;
	private static final int NUMBER_STARS = 50;

	private Bitmap[] mGalaxyDraw;
	private float[] mGalaxyX, mGalaxyY, mGalaxySpeed, mGalaxyRotate;
	private Matrix[] mGalaxyMatrix;
	private Bitmap mBitmap;
	private Paint mPaint;

	private float bitmapx;
	private float bitmapy;
	private float bitmapScroll;

	private static final int NUMBER_STAR_TEMPLATES = 4;
	private float[] mStarX, mStarY;
	private Drawable[] mStarDraw;
	private float[] mStarSpeed;

	private Random mRand;

	private float mScreenHeight;

	public Background(Resources res) {
		mRes = res;
		mGalaxyDraw = new Bitmap[NUMBER_GALAXIES];
		mGalaxyX = new float[NUMBER_GALAXIES];
		mGalaxyY = new float[NUMBER_GALAXIES];
		mGalaxySpeed = new float[NUMBER_GALAXIES];
		mGalaxyRotate = new float[NUMBER_GALAXIES];
		mGalaxyMatrix = new Matrix[NUMBER_GALAXIES];
		mBitmap = null;

		mStarX = new float[NUMBER_STARS];
		mStarY = new float[NUMBER_STARS];
		mStarDraw = new ShapeDrawable[NUMBER_STARS];
		mStarSpeed = new float[NUMBER_STARS];

		mRand = new Random();

		mScreenHeight = GameSpace.getActualScreenHeight();

		mGDrawable = new ShapeDrawable[NUMBER_STAR_TEMPLATES];
		mPaint = new Paint();
		mPaint.setAlpha(192);
		// Template i is an oval (i + 1) dp across, rounded up to whole pixels, so the four
		// templates span 1 to 4 dp.
		for (int i = 0; i < NUMBER_STAR_TEMPLATES; i++) {
			float size = Misc.DpToPx((i + 1), res);

			int neww = (int) Math.ceil(size);
			int newh = (int) Math.ceil(size);
			OvalShape s = new OvalShape();
			s.resize(neww, newh);
			mGDrawable[i] = new ShapeDrawable(s);
			mGDrawable[i].setBounds(0, 0, neww, newh);
			mGDrawable[i].getPaint().setColor(Color.DKGRAY);
		}

		for (int i = 0; i < NUMBER_STARS; i++) {
			generateStar(i, false);
		}
		for (int i = 0; i < NUMBER_GALAXIES; i++) {
			generateGalaxy(i, false);
		}

	}

	public void draw(Canvas canvas) {
		draw(canvas, true);
	}

	public void draw(Canvas canvas, boolean update) {

		if (mBitmap == null) {
			canvas.drawARGB(255, 0, 0, 0);
		} else {
			canvas.drawARGB(255, 0, 0, 0);

			if (!mBitmap.isRecycled()) {
				// The offset grows by bitmapScroll on every call, whether or not update is set.
				// Once the top passes the screen height, it moves to minus the bitmap's height so
				// the bitmap slides back in from above.
				bitmapy += bitmapScroll;
				canvas.drawBitmap(mBitmap, bitmapx, bitmapy, mPaint);

				if (bitmapy > mScreenHeight) {
					bitmapy = 0 - mBitmap.getHeight();
				}
			}
		}

		for (int i = 0; i < NUMBER_GALAXIES; i++) {
			canvas.drawBitmap(mGalaxyDraw[i], mGalaxyMatrix[i], mPaint);

			if (update) {
				updateGalaxy(i);
			}
		}

		// stars are drawn by translating from one star position to the next
		canvas.save();
		canvas.translate(mStarX[0], mStarY[0]);
		for (int i = 0; i < NUMBER_STARS; i++) {
			mStarDraw[i].draw(canvas);

			if (i + 1 == NUMBER_STARS) {
				canvas.translate(-mStarX[i], -mStarY[i]);
			} else {
				// The delta is taken before updateStar moves star i, so the running translation
				// matches each star's pre-update position. The last step returns to the origin.
				canvas.translate(mStarX[i + 1] - mStarX[i], mStarY[i + 1] - mStarY[i]);
			}

			if (update) {
				updateStar(i);
			}
		}
		canvas.restore();
	}

	private void updateGalaxy(int i) {
	}

	private void updateStar(int i) {
		mStarY[i] += mStarSpeed[i];

		// The star is regenerated at y = -3 with a new template, speed and x.
		if (mStarY[i] > mScreenHeight) {
			generateStar(i, true);
		}
	}

	private void generateGalaxy(int i, boolean scrolledOff) {

		int r = mRand.nextInt(3);

		if (r == 0) {
			mGalaxyDraw[i] = BitmapFactory.decodeResource(mRes, R.drawable.galaxy_a);
		} else if (r == 1) {
			mGalaxyDraw[i] = BitmapFactory.decodeResource(mRes, R.drawable.galaxy_b);
		} else {
			mGalaxyDraw[i] = BitmapFactory.decodeResource(mRes, R.drawable.galaxy_c);
		}

		// nextFloat() * 45 - 45 gives an angle in [-45, 0) degrees, applied about the bitmap's
		// centre after the translation.
		mGalaxyRotate[i] = mRand.nextFloat() * 45 - 45;
		mGalaxyMatrix[i] = new Matrix();
		mGalaxySpeed[i] = 0.0f;

		// x runs from 0 to the screen width minus the bitmap width, so the unrotated bitmap stays
		// inside horizontally.
		mGalaxyX[i] = mRand.nextFloat() * (GameSpace.getActualScreenWidth() - (mGalaxyDraw[i].getWidth()));

		if (scrolledOff) {

			mGalaxyY[i] = -3;
		} else {
			mGalaxyY[i] = mRand.nextFloat() * (mScreenHeight - (mGalaxyDraw[i].getHeight()));
		}

		mGalaxyMatrix[i].setTranslate(mGalaxyX[i], mGalaxyY[i]);
		mGalaxyMatrix[i].postRotate(mGalaxyRotate[i], mGalaxyX[i] + mGalaxyDraw[i].getWidth() * 0.5f, mGalaxyY[i]
				+ mGalaxyDraw[i].getHeight() * 0.5f);
	}

	private void generateStar(int i, boolean scrolledOff) {
		int r = mRand.nextInt(mGDrawable.length);
		mStarDraw[i] = mGDrawable[r];
		// Larger templates fall faster. Template 3 gets 2.4 plus up to 1.0, so it moves about 2.4
		// to 3.4 pixels per update, while template 0 moves under 1.
		mStarSpeed[i] = mRand.nextFloat() + r * 0.8f;
		mStarX[i] = mRand.nextFloat() * GameSpace.getActualScreenWidth();

		if (scrolledOff) {

			mStarY[i] = -3;
		} else {
			mStarY[i] = mRand.nextFloat() * mScreenHeight;
		}
	}

	public void drawStill(Canvas canvas) {
		draw(canvas, false);
	}

	public void destroy() {

	}

	public void resetOffset() {
		bitmapy = 0;
	}

	public void setBitmapBackground(Bitmap bitmap, int xoffset, int yoffset, boolean scroll) {
		this.bitmapx = xoffset;
		this.bitmapy = yoffset;

		if (scroll) {
			bitmapScroll = 0.15f;
		} else {
			bitmapScroll = 0;
		}

		// The old bitmap is recycled only when a different one is passed. From then on this object
		// owns each bitmap it is given.
		if (mBitmap != null && bitmap != mBitmap) {
			mBitmap.recycle();
		}

		mBitmap = bitmap;
	}

	public boolean isBitmapSet() {
		// A recycled bitmap counts as not set.
		return mBitmap != null && !mBitmap.isRecycled();
	}
}

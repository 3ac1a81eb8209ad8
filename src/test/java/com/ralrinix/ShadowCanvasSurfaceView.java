/*
 * Robolectric shadow that gives every SurfaceView a holder whose lockCanvas draws into a
 * display-sized bitmap and whose unlockCanvasAndPost only counts frames. Tests find the holder of
 * the visible surface with shownIn and read frame or framesPosted to see what the game drew and
 * how often.
 */
package com.ralrinix;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * The host's surface: under Robolectric a SurfaceView's holder hands out no Canvas. Here, as on a
 * device, it hands out a canvas the size of the display, drawing into a bitmap that the start and
 * the tests can read.
 */
@Implements(SurfaceView.class)
public class ShadowCanvasSurfaceView extends ShadowSurfaceView {
	/**
	 * One holder per shadowed view, so each SurfaceView keeps its own bitmap and count.
	 */
	private final CanvasHolder mHolder = new CanvasHolder();

	@Implementation
	protected SurfaceHolder getHolder() {
		return mHolder;
	}

	/** The holder of the first SurfaceView shown in the tree, or null. */
	public static CanvasHolder shownIn(View view) {
		// Depth-first in child order; only a SurfaceView that isShown counts.
		if (view instanceof SurfaceView && view.isShown())
			return (CanvasHolder) ((SurfaceView) view).getHolder();
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				CanvasHolder found = shownIn(group.getChildAt(i));
				if (found != null)
					return found;
			}
		}
		return null;
	}

	public static class CanvasHolder extends FakeSurfaceHolder {
		public Bitmap frame;
		public int framesPosted;

		@Override
		public Canvas lockCanvas() {
			// The bitmap is made on the first lock and then reused, so every frame draws over the
			// previous one.
			if (frame == null) {
				DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
				frame = Bitmap.createBitmap(metrics.widthPixels, metrics.heightPixels, Bitmap.Config.ARGB_8888);
			}
			return new Canvas(frame);
		}

		@Override
		public void unlockCanvasAndPost(Canvas canvas) {
			framesPosted++;
		}
	}
}

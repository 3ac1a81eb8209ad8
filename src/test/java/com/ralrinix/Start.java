/*
 * Runs as one JUnit test that walks the app screen by screen. start reads the system properties,
 * opens the menu, and waits for its user to be READY. For each tap it acts, runs the looper,
 * follows activities twice and saves a shot. mStack holds the activity controllers, and its head
 * is always the screen shown: followActivities pushes a controller when an activity is started and
 * pops one when it finishes. Once the wallpaper chooser has run, mWallpaper replaces the screen
 * content in every later shot. mShot numbers the files in the order they are taken.
 */
package com.ralrinix;

import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.WallpaperManager;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.common.AccountPicker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayDeque;
import java.util.Deque;

/**
 * Starts the program as a device would: the launcher activity, the main menu, in Robolectric. It
 * does the host's part only: it taps the views named in -Dtaps (ids, in order; "back" presses
 * Back, "-" only waits, "x,y" touches that pixel), lets the looper run -Dwait milliseconds after
 * each, starts the activities the app asks for, hands results back when they finish, plays the
 * device's account picker with the -Daccount account, and writes a PNG of each screen it reaches
 * to -Dshots. See the README.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
	/**
	 * The bottom entry is always the menu, because followActivities pops only while more than one
	 * controller remains.
	 */
	private final Deque<ActivityController<? extends Activity>> mStack = new ArrayDeque<>();
	private File mShots;
	/** The home screen's surface, once the live wallpaper is set. */
	private ShadowCanvasSurfaceView.CanvasHolder mWallpaper;
	/**
	 * A counter put in front of each file name with two digits, so the first shots are
	 * 00-menu.png, then 01-<first tap>.png, and so on.
	 */
	private int mShot;

	@Test
	public void start() throws Exception {
		// An empty -Dtaps splits into a single empty string, which the loop skips.
		String[] taps = System.getProperty("taps", "").trim().split("\\s+");
		// Defaults to 1000 ms; a value that is not a whole number throws NumberFormatException
		// here.
		long wait = Long.parseLong(System.getProperty("wait", "1000"));
		mShots = new File(System.getProperty("shots", "shots"));
		mShots.mkdirs();

		// Registered as a "com.google" account, so the app can find it and the picker in
		// followActivities answers with the same name.
		if (System.getProperty("account") != null)
			shadowOf(AccountManager.get(RuntimeEnvironment.getApplication())).addAccount(new Account(System.getProperty("account"), "com.google"));
		mStack.push(Robolectric.buildActivity(AppMainScreen.class).setup());
		AppMainScreen menu = (AppMainScreen) mStack.peek().get();
		// The first shot waits until the menu's user is READY, so it shows the loaded menu.
		Host.until(() -> menu.initialisedUser == InitState.READY);
		save("menu");
		for (String tap : taps) {
			if (tap.isEmpty())
				continue;
			if (tap.equals("back"))
				top().onBackPressed();
			else if (tap.matches("\\d+,\\d+"))
				Host.touch(top().getWindow().getDecorView(), Float.parseFloat(tap.split(",")[0]), Float.parseFloat(tap.split(",")[1]));
			else if (!tap.equals("-"))
				Host.tap(find(tap));
			// A short run lets a started activity show up before the long wait, and following
			// activities again after the wait catches ones started later.
			Host.run(200);
			followActivities();
			Host.run(wait);
			followActivities();
			save(tap);
		}
	}

	private Activity top() {
		// push adds at the head of the deque, so peek returns the newest screen.
		return mStack.peek().get();
	}

	/** Starts what the top activity asked for, and closes what finished, passing its result on. */
	private void followActivities() {
		// Loops because each step can lead to another: a new screen may start one, and a returned
		// result may start one too.
		while (true) {
			Activity top = top();
			// Each call takes the next started intent off the shadow's list, so the loop handles
			// every intent once.
			Intent next = shadowOf(top).getNextStartedActivity();
			if (next != null && AccountPicker.ACTION_CHOOSE_ACCOUNT.equals(next.getAction())) {
				// The device's account picker: it answers with the -Daccount account, if any.
				String account = System.getProperty("account");
				// With no -Daccount the picker cancels with no data; otherwise it returns
				// RESULT_OK with the name under KEY_ACCOUNT_NAME.
				shadowOf(top).receiveResult(next, account == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK,
						account == null ? null : new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, account));
				Host.run(500);
			} else if (next != null && WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER.equals(next.getAction())) {
				// The system's live-wallpaper chooser, where the pilot picks this app's wallpaper:
				// the system then runs the service on the home screen's surface.
				mWallpaper = new ShadowCanvasSurfaceView.CanvasHolder();
				// From here on, save draws this surface instead of the screen.
				SpaceWallpaperTest.showWallpaper(mWallpaper);
			} else if (next != null && next.getComponent() != null) {
				try {
					Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
					// setup() takes the new activity through create, start and resume before it
					// becomes the top.
					mStack.push(Robolectric.buildActivity(cls, next).setup());
				} catch (ClassNotFoundException e) {
					throw new RuntimeException(e);
				}
				Host.run(500);
			} else if (top.isFinishing() && mStack.size() > 1) {
				ActivityController<? extends Activity> done = mStack.pop();
				done.pause().stop().destroy();
				// The result goes to the new top with the finished screen's own intent as the
				// request, and only then is the new top resumed.
				shadowOf(top()).receiveResult(done.getIntent(), shadowOf(done.get()).getResultCode(), shadowOf(done.get()).getResultIntent());
				mStack.peek().resume();
				Host.run(500);
			} else {
				return;
			}
		}
	}

	private View find(String name) throws Exception {
		int id;
		try {
			// A name is looked up among the app's ids first, then among the platform's, such as
			// button1 for a dialog button; if neither has it, NoSuchFieldException propagates.
			id = R.id.class.getField(name).getInt(null);
		} catch (NoSuchFieldException e) {
			id = android.R.id.class.getField(name).getInt(null);
		}
		// A showing dialog that holds the view wins over the screen beneath it.
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing() && dialog.findViewById(id) != null)
			return dialog.findViewById(id);
		View view = findIn(top().getWindow().getDecorView(), id);
		if (view == null)
			throw new IllegalArgumentException("no view " + name + " on the screen");
		return view;
	}

	private void save(String name) throws Exception {
		View root = top().getWindow().getDecorView();
		Bitmap screen;
		// Takes the canvas surface shown in the screen, if there is one; after the wallpaper is
		// set, mWallpaper is used instead.
		ShadowCanvasSurfaceView.CanvasHolder holder = ShadowCanvasSurfaceView.shownIn(root);
		if (mWallpaper != null)
			holder = mWallpaper;
		if (holder != null && holder.frame != null) {
			screen = holder.frame.copy(Bitmap.Config.ARGB_8888, false);
		} else {
			// createBitmap rejects zero sizes, so a screen not yet laid out still gives a 1x1
			// image.
			screen = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
			root.draw(new Canvas(screen));
		}
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			View dv = dialog.getWindow().getDecorView();
			Bitmap over = screen.copy(Bitmap.Config.ARGB_8888, true);
			Canvas canvas = new Canvas(over);
			// Centres the dialog over the screen: a 600x400 dialog on a 720x1280 shot is drawn at
			// (60, 440).
			canvas.translate((over.getWidth() - dv.getWidth()) / 2f, (over.getHeight() - dv.getHeight()) / 2f);
			dv.draw(canvas);
			screen = over;
		}
		File file = new File(mShots, String.format("%02d-%s.png", mShot++, name));
		try (FileOutputStream out = new FileOutputStream(file)) {
			screen.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screen: " + file);
	}

	/** Also looks inside embedded activities' windows, which findViewById passes over. */
	private static View findIn(View view, int id) {
		// Search is depth-first and returns the first shown match, so a hidden view with the same
		// id is passed over.
		if (view.getId() == id && view.isShown())
			return view;
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				View found = findIn(group.getChildAt(i), id);
				if (found != null)
					return found;
			}
		}
		return null;
	}
}

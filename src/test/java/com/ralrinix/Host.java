/*
 * Test helpers that drive the app under Robolectric: they reset the database statics, open the
 * main menu once its user is ready, fake taps, and advance the paused main looper. Background work
 * runs on real threads, so run and until interleave looper idling with short real sleeps, letting
 * those threads post results that the next idle delivers.
 */
package com.ralrinix;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.ralrinix.sql.DataBaseHelper;

import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * The host's part in the start and the tests: runs the main looper while the app's background
 * tasks, real threads here, finish their work.
 */
public class Host {
	/**
	 * A new install: Robolectric gives each test new app files, but the app keeps its database
	 * connection in statics, which outlive a test.
	 */
	public static void newInstall() {
		// Closing first keeps the old connection from staying open once its reference is dropped.
		android.database.sqlite.SQLiteDatabase db = ReflectionHelpers.getStaticField(DataBaseHelper.class, "db");
		if (db != null)
			db.close();
		ReflectionHelpers.setStaticField(DataBaseHelper.class, "INSTANCE", null);
		ReflectionHelpers.setStaticField(DataBaseHelper.class, "db", null);
	}

	/** A new install's main menu, once it has made the default user. */
	public static AppMainScreen openMenu() {
		newInstall();
		AppMainScreen menu = Robolectric.buildActivity(AppMainScreen.class).setup().get();
		until(() -> menu.initialisedUser == InitState.READY);
		return menu;
	}

	/** A finger down and up in the middle of the view. */
	public static void tap(View view) {
		touch(view, view.getWidth() / 2f, view.getHeight() / 2f);
	}

	/** A finger down and up at a point of the view. */
	public static void touch(View view, float x, float y) {
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		// Both events share the down time; the up event is stamped 50 ms later, a short press.
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
	}

	/** An event at the middle of the view, in screen coordinates. */
	public static MotionEvent at(View view, int action) {
		int[] at = new int[2];
		view.getLocationOnScreen(at);
		// Unlike touch, the point adds the view's place on screen, so the event suits a dispatch
		// from the top of the tree.
		return MotionEvent.obtain(0, 0, action, at[0] + view.getWidth() / 2f, at[1] + view.getHeight() / 2f, 0);
	}

	/** The app's database, as its activities reach it. */
	public static DataBaseHelper db(Activity activity) {
		return ((ScourgeApplication) activity.getApplication()).accessDH();
	}

	/**
	 * Lets the given game time pass on the main looper, one 40 ms frame at a time, with a little
	 * real time each frame for the background tasks.
	 */
	public static void run(long millis) {
		// E.g. run(100) idles three frames, at 0, 40 and 80, so the time is rounded up to whole
		// frames.
		for (long t = 0; t < millis; t += 40) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(40));
			pause(2);
		}
	}

	private static void pause(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}

	/** Runs the main looper until the condition holds; fails after ten seconds of real time. */
	public static void until(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out waiting for the app");
			// idle only runs what is already due; the sleep gives background threads time to post
			// more before the condition is checked again.
			shadowOf(Looper.getMainLooper()).idle();
			pause(5);
		}
		// A last idle delivers anything posted just as the condition became true.
		shadowOf(Looper.getMainLooper()).idle();
	}
}

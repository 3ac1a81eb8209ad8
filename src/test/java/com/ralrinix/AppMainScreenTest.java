/*
 * Robolectric tests of the main menu on a fresh install. The first start must create the default
 * user with its pilot, its first ship design and touch controls, and Start Game must do nothing
 * until that setup is READY. Before each test, Host.newInstall drops the database left by earlier
 * tests.
 */
package com.ralrinix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.os.AsyncTask;

import com.ralrinix.shipeditor.ShipEditorDesign;
import com.ralrinix.sql.DataBaseHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.concurrent.CountDownLatch;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppMainScreenTest {

	@org.junit.Before
	public void newInstall() {
		Host.newInstall();
	}

	@Test
	public void firstStartCreatesTheDefaultUser() {
		AppMainScreen menu = Robolectric.buildActivity(AppMainScreen.class).setup().get();
		// The user's setup runs in background tasks, so the test turns the main looper until the
		// menu reports READY before reading the database.
		Host.until(() -> menu.initialisedUser == InitState.READY);

		DataBaseHelper dh = Host.db(menu);
		assertEquals("Scourge User", dh.getUsers().get(0));
		assertEquals("Scourge Fighter", dh.getPilot("Scourge User"));
		ShipEditorDesign design = Misc.DeseraliseShipEditorDesign(dh.getShipDesign("Scourge User", 0));
		assertEquals("Scout", design.Name);
		assertEquals(1, design.HullId);
		assertEquals("TOUCH", menu.getSharedPreferences("spacesettings", 0).getString("control_mode", null));
	}

	@Test
	public void buttonsIgnoreClicksUntilTheUserIsReady() {
		// The app's background tasks run one after another: this one holds back the user's setup.
		CountDownLatch hold = new CountDownLatch(1);
		AsyncTask.SERIAL_EXECUTOR.execute(() -> {
			try {
				hold.await();
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		});
		AppMainScreen menu;
		try {
			menu = Robolectric.buildActivity(AppMainScreen.class).setup().get();
			menu.findViewById(R.id.StartGame).performClick();
			// No embedded game activity means the click was ignored while setup was held back.
			assertNull(menu.getLocalActivityManager().getActivity(AppGameInstance.class.getName()));
		} finally {
			// Released in finally, so a failed assertion cannot leave the serial executor blocked
			// for later tests.
			hold.countDown();
		}
		Host.until(() -> menu.initialisedUser == InitState.READY);
		menu.findViewById(R.id.StartGame).performClick();
		assertNotNull(menu.getLocalActivityManager().getActivity(AppGameInstance.class.getName()));
	}
}

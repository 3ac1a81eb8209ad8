package com.ralrinix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import android.view.View;

import com.ralrinix.shipeditor.ShipEditorDesign;
import com.ralrinix.sql.DataBaseHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppMainScreenTest {

	@org.junit.Before
	public void newInstall() {
		Host.newInstall();
	}

	@Test
	public void firstStartCreatesTheDefaultUserThenUnlocksTheButtons() {
		AppMainScreen menu = Robolectric.buildActivity(AppMainScreen.class).setup().get();
		Host.until(() -> menu.initialisedUser == InitState.READY);

		DataBaseHelper dh = Host.db(menu);
		assertEquals("Scourge User", dh.getUsers().get(0));
		assertEquals("Scourge Fighter", dh.getPilot("Scourge User"));
		ShipEditorDesign design = Misc.DeseraliseShipEditorDesign(dh.getShipDesign("Scourge User", 0));
		assertEquals("Scout", design.Name);
		assertEquals(1, design.HullId);
		assertEquals("TOUCH", menu.getSharedPreferences("spacesettings", 0).getString("control_mode", null));

		View menuView = menu.findViewById(R.id.StartGame).getRootView();
		menu.findViewById(R.id.StartGame).performClick();
		assertNotNull(menu.getLocalActivityManager().getActivity(AppGameInstance.class.getName()));
	}

	@Test
	public void buttonsIgnoreClicksUntilTheUserIsReady() {
		AppMainScreen menu = Robolectric.buildActivity(AppMainScreen.class).create().get();
		menu.initialisedUser = InitState.NOT_READY;
		menu.findViewById(R.id.StartGame).performClick();
		assertSame(null, menu.getLocalActivityManager().getActivity(AppGameInstance.class.getName()));
	}
}

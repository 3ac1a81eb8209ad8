/*
 * Tests the unlimited-credits purchase on the Pilot Info screen against IabHelper's shared set of
 * owned items. With nothing owned, buying is refused and the cap stays. With "nocreditcap" granted
 * before the screen opens, the cap is lifted and credits are raised. The After step clears that
 * set so a grant never reaches the next test.
 */
package com.ralrinix.billing.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.widget.TextView;

import com.ralrinix.AppMainScreen;
import com.ralrinix.Host;
import com.ralrinix.R;
import com.ralrinix.pilotinfo.PilotInfo;
import com.ralrinix.pilotinfo.PilotInfoTest;
import com.ralrinix.sql.DataBaseHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CreditCapPurchaseTest {
	/**
	 * The pilot whose credits the database checks read.
	 */
	private static final String USER = "Scourge User";
	private AppMainScreen menu;
	private DataBaseHelper dh;
	private SharedPreferences prefs;

	@Before
	public void newUser() {
		menu = Host.openMenu();
		dh = Host.db(menu);
		prefs = menu.getSharedPreferences("spacesettings", 0);
	}

	@After
	public void forgetPurchases() {
		// sOwned is static, so without this a grant would outlive its test.
		IabHelper.sOwned.clear();
	}

	private static String status(PilotInfo info) {
		return ((TextView) info.findViewById(R.id.UnlimitedCreditsStatus)).getText().toString();
	}

	@Test
	public void thePurchaseIsRefusedAndTheCapStays() {
		PilotInfo info = PilotInfoTest.openPilotInfo(menu);
		info.findViewById(R.id.BuyButton).performClick();
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Error purchasing"));
		assertFalse(prefs.getBoolean("unlimited_credits", false));
		// A refused purchase gives no credits, so the balance stays 0.
		assertEquals(0, dh.getCredits(USER));
		assertEquals("Maximum credits allowed is 100,000 credits", status(info));
	}

	@Test
	public void anOwnedPurchaseRemovesTheCapOnce() {
		IabHelper.grantForTest("nocreditcap");
		PilotInfo info = PilotInfoTest.openPilotInfo(menu);
		assertTrue(prefs.getBoolean("unlimited_credits", false));
		// Opening the screen while the item is owned raises credits to 100000 and disables the buy
		// button.
		assertEquals(100000, dh.getCredits(USER));
		assertEquals("Thank you for supporting the fight. Credit Cap Removed!", status(info));
		assertFalse(info.findViewById(R.id.BuyButton).isEnabled());

		PilotInfoTest.openPilotInfo(menu);
		// Opening the screen a second time leaves 100000, so the credits are granted only once.
		assertEquals(100000, dh.getCredits(USER));
	}
}

/*
 * Robolectric tests of the shop opened from the main menu for a result. They set the pilot's
 * credits in the database, buy by double-tapping shop rows and sell by double-tapping the
 * inventory strip. They then check the balance the shop shows and what it saves on leaving. Other
 * tests cover the weapon popup with its engine test, and the refusals for too small a balance and
 * for the credit cap.
 */
package com.ralrinix.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.ralrinix.AppMainScreen;
import com.ralrinix.Host;
import com.ralrinix.R;
import com.ralrinix.ShadowCanvasSurfaceView;
import com.ralrinix.IntroductionPhase.InstructionIntro;
import com.ralrinix.items.ItemSlotType;
import com.ralrinix.levels.Level;
import com.ralrinix.shipeditor.Inventory;
import com.ralrinix.shipeditor.InventoryItem;
import com.ralrinix.sql.DataBaseHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShopTest {
	private static final String USER = "Scourge User";
	private AppMainScreen menu;
	private DataBaseHelper dh;

	@Before
	public void newUser() {
		menu = Host.openMenu();
		dh = Host.db(menu);
	}

	/**
	 * Writes the balance first; the wait ends once the weapons tab is pressed and the shop shows
	 * that same balance.
	 */
	private Shop openShop(long credits) {
		dh.updateCredits(USER, credits);
		menu.findViewById(R.id.OpenShop).performClick();
		ShadowActivity.IntentForResult request = shadowOf(menu).getNextStartedActivityForResult();
		assertEquals(AppMainScreen.BOUGHT_ITEM_FROM_SHOP, request.requestCode);
		Shop shop = Robolectric.buildActivity(Shop.class, request.intent).setup().get();
		Host.until(() -> shop.findViewById(R.id.BtnSelWeaps).isPressed() && credits(shop) == credits);
		Host.run(500);
		return shop;
	}

	/**
	 * getCredits is private, hence reflection.
	 */
	private static long credits(Shop shop) {
		return ReflectionHelpers.callInstanceMethod(shop, "getCredits");
	}

	private static ListView shopList(Shop shop) {
		return ReflectionHelpers.getField(shop, "mShopView");
	}

	private static void doubleTap(Shop shop, View view) {
		shop.postDoubleTap(Host.at(view, MotionEvent.ACTION_DOWN));
		Host.run(100);
	}

	/** The shop row for the named item on the tab showing. */
	private static ShopRow row(Shop shop, String name) {
		for (int i = 0; i < shopList(shop).getChildCount(); i++) {
			ShopRow row = (ShopRow) shopList(shop).getChildAt(i);
			if (row.ItemView.Name.equals(name))
				return row;
		}
		throw new AssertionError("no row " + name);
	}

	@Test
	public void buyingAndSellingIsSavedAndTheMenuRemindsToEquip() {
		Shop shop = openShop(5000);
		doubleTap(shop, row(shop, "heavy_cannon"));
		doubleTap(shop, row(shop, "pulse_laser"));
		// The two purchases cost 1100 together, taking 5000 to 3900. Selling the strip's second
		// item gives back 100, making 4000, and leaves only the item with id 3 to be saved.
		assertEquals(3900, credits(shop));
		doubleTap(shop, ((ViewGroup) shop.findViewById(R.id.DragDropInventory)).getChildAt(1));
		assertEquals(4000, credits(shop));

		shop.onBackPressed();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.run(200);
		assertTrue(shop.isFinishing());
		assertEquals(4000, dh.getCredits(USER));
		Inventory saved = dh.selectInventory(USER);
		assertEquals(1, saved.Weapons.size());
		assertEquals(3, saved.Weapons.get(0).ItemId);

		// The menu is handed the shop's result as its activity result, which brings up the
		// reminder toast.
		shadowOf(menu).receiveResult(shop.getIntent(), shadowOf(shop).getResultCode(), shadowOf(shop).getResultIntent());
		assertEquals(Activity.RESULT_OK, shadowOf(shop).getResultCode());
		assertEquals("Remember to equip any new equipment in the Hangar", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aTappedWeaponIsDescribedAndTheEngineTestFiresIt() {
		Shop shop = openShop(0);
		View laser = row(shop, "pulse_laser");
		Host.tap(laser);
		Host.run(600);
		assertEquals(View.VISIBLE, shop.findViewById(R.id.popup_window).getVisibility());
		assertEquals("Pulse Laser", ((TextView) shop.findViewById(R.id.location_name)).getText().toString());
		View preview = shop.findViewById(R.id.BtnPreview);
		assertEquals(View.VISIBLE, preview.getVisibility());

		// A touch down alone starts the engine test; the test then waits and counts the frames
		// drawn on the preview's surface.
		preview.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
		Host.run(3000);
		assertTrue(ShadowCanvasSurfaceView.shownIn(shop.findViewById(R.id.PreviewAttachLayout)).framesPosted > 20);
		// The engine test opens on its own instruction intro.
		Level level = ReflectionHelpers.getField(ReflectionHelpers.getField(shop, "mPreview"), "mLevel");
		assertTrue(level.getIntroDrawer() instanceof InstructionIntro);
	}

	@Test
	public void aPurchaseTheBalanceDoesNotCoverIsRefused() {
		Shop shop = openShop(800);
		// 800 does not cover the heavy cannon, so nothing changes but a toast.
		doubleTap(shop, row(shop, "heavy_cannon"));
		assertEquals(800, credits(shop));
		assertEquals(0, ((ViewGroup) shop.findViewById(R.id.DragDropInventory)).getChildCount());
		assertEquals("Insufficient Credits to buy item", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aSaleStopsAtTheCreditCap() {
		Inventory inventory = new Inventory();
		inventory.Weapons.add(new InventoryItem(3, 900, 1, ItemSlotType.MEDIUM_WEAP));
		dh.updateInventory(USER, inventory);
		Shop shop = openShop(99950);
		doubleTap(shop, ((ViewGroup) shop.findViewById(R.id.DragDropInventory)).getChildAt(0));
		// The sale would take 99950 past 100000, so the balance stops at 100000.
		assertEquals(100000, credits(shop));
	}
}

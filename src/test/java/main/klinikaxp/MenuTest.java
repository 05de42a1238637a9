/*
 * Robolectric test that walks the main menu. A login page is built first and its theme question
 * answered, and then the menu is opened from an explicit intent. Every tile is clicked in order
 * and the class of the started activity is checked, with the last tile showing an info dialog
 * instead of starting a screen. Back then brings up the logout dialog: Cancel keeps the menu open,
 * and Logout finishes the menu while the earlier login page stays alive.
 */
package main.klinikaxp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

public class MenuTest extends AppTest {
	/** J3: every tile starts its screen, Info shows the version and licence, Back asks and logs out to the login page. */
	@Test
	public void tilesInfoAndLogout() throws Exception {
		Activity login = Robolectric.buildActivity(KlinikaXPLoginPage.class).setup().get();
		answer("Wygląd można zmienić", YES);
		Intent open = new Intent(Intent.ACTION_VIEW).setClassName("main.klinikaxp", KlinikaXPMenu.class.getName());
		// The menu is opened from an explicit intent that names its class.
		KlinikaXPMenu menu = Robolectric.buildActivity(KlinikaXPMenu.class, open).setup().get();
		GridView grid = menu.findViewById(R.id.gridViewMenu);
		Class<?>[] screens = { KlinikaXPNewVisits.class, KlinikaXPVisits.class, KlinikaXPClients.class, KlinikaXPAnimals.class,
				KlinikaXPTerm.class, KlinikaXPMagazin.class, KlinikaXPMedia.class, KlinikaXPVademecum.class,
				KlinikaXPOtherOperations.class, KlinikaXPSettingsFrm.class };
		// The grid holds one tile per listed screen plus one more for Info, so 10 + 1 = 11 tiles.
		assertEquals(screens.length + 1, grid.getCount());
		for (int i = 0; i < grid.getCount(); i++) {
			// The row view is built and passed in, with the position used as both position and id.
			grid.performItemClick(grid.getAdapter().getView(i, null, grid), i, i);
			// Reading the next started activity removes it, so each pass sees only its own tile's
			// intent.
			Intent next = Shadows.shadowOf(menu).getNextStartedActivity();
			// The last position starts nothing, so its intent is null.
			if (i < screens.length)
				assertEquals(screens[i].getName(), next.getComponent().getClassName());
			else
				assertNull(next);
		}

		// The info dialog comes from the last tile clicked in the loop.
		Dialog info = ShadowDialog.getLatestDialog();
		assertEquals(menu.getPackageManager().getPackageInfo(menu.getPackageName(), 0).versionName,
				((TextView) info.findViewById(R.id.AppVer)).getText().toString());
		assertEquals(menu.getString(R.string.LicB), ((TextView) info.findViewById(R.id.KlinikaXPVersionText)).getText().toString());
		info.findViewById(R.id.BtnClose).performClick();
		assertFalse(info.isShowing());

		// Back is handled by the menu itself, which returns false and shows the logout dialog.
		assertFalse(menu.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		// Cancel closes the dialog and leaves the menu running.
		ShadowDialog.getLatestDialog().findViewById(R.id.logoutCancelBtn).performClick();
		assertFalse(menu.isFinishing());
		menu.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		Button logout = ShadowDialog.getLatestDialog().findViewById(R.id.LogoutBtn);
		assertEquals("Wyloguj", logout.getText().toString());
		logout.performClick();
		assertTrue(menu.isFinishing());
		// Logout finishes only the menu, while the login page built first keeps running.
		assertFalse(login.isFinishing());
	}
}

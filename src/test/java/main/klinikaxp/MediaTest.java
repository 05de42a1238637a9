/*
 * Robolectric tests of the media list, the picture galleries and the SMB settings screen, run
 * against one SMB share that the class starts before its tests and stops after them. The share
 * settings are typed through the menu's settings tile and saved, and the media screens read them
 * back to fetch thumbnails and full images into KlinikaXPImages under external storage, with one
 * subfolder per customer, animal or visit id. Helpers compare each fetched file byte for byte with
 * the share's image, set the emulated network type, and build gallery cells to read their caption
 * or picture. Several screens read static id and name fields, so tests set those fields before
 * building a screen.
 */
package main.klinikaxp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.Shadows;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

public class MediaTest extends AppTest {
	/**
	 * One server serves every test in the class. Each test saves its own settings before using the
	 * share.
	 */
	private static SambaShare smb;

	@BeforeClass
	public static void startSmbd() throws Exception {
		smb = new SambaShare();
	}

	@AfterClass
	public static void stopSmbd() throws Exception {
		smb.stop();
	}

	/**
	 * Clicks a grid position of the menu and returns the screen that click started, as follow
	 * builds it.
	 */
	private static <T extends Activity> T tile(Activity menu, int position) throws Exception {
		AdapterView<?> grid = menu.findViewById(R.id.gridViewMenu);
		// The click is given no view and id 0, so the menu's handler has only the position to go
		// on.
		grid.performItemClick(null, position, 0);
		return follow(menu);
	}

	/** Types the share settings into the SMB settings screen as a user does. */
	private static KlinikaXPSmbSettings smbSettings(String host, String path, boolean anonymous) throws Exception {
		// Position 9 of the menu grid is the settings tile. Row 0 of its list opens the SMB
		// settings, and row 1 is the theme row used in smbSettingsAndTheme.
		KlinikaXPSettingsFrm frm = tile(Robolectric.buildActivity(KlinikaXPMenu.class).setup().get(), 9);
		((AdapterView<?>) frm.findViewById(R.id.SettingList)).performItemClick(null, 0, 0);
		KlinikaXPSmbSettings s = follow(frm);
		type(s, R.id.HostName, host);
		type(s, R.id.SharePath, path);
		((CheckBox) s.findViewById(R.id.AnonymousChk)).setChecked(anonymous);
		return s;
	}

	private static String testConnection(KlinikaXPSmbSettings s) {
		// The dialog showing before the click is kept so that the result dialog can be told apart
		// from it.
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		s.findViewById(R.id.SmbTestBtn).performClick();
		// The progress dialog shown during the test is itself an AlertDialog, so it is skipped
		// until the result dialog takes its place.
		waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != before && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// The result dialog is closed before returning, so the next call starts with no dialog
		// left open.
		d.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		return Shadows.shadowOf(d).getMessage().toString();
	}

	private static File local(String name) {
		return new File(Environment.getExternalStorageDirectory(), "KlinikaXPImages/" + name);
	}

	/**
	 * A file that is still missing, or that fails to read, counts as false rather than throwing,
	 * so the check can be polled until the download ends.
	 */
	private static boolean fetched(String path, String name) {
		try {
			return java.util.Arrays.equals(SambaShare.image(name), Files.readAllBytes(new File(path + name).toPath()));
		} catch (Exception e) {
			return false;
		}
	}

	/** Sets the active network: Wi-Fi, mobile or (-1) none. */
	private static void network(int type) {
		// A negative type clears the active network. Any other type installs a connected,
		// available NetworkInfo of that type.
		Shadows.shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
				.setActiveNetworkInfo(type < 0 ? null : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, true));
	}

	/**
	 * A fresh cell view is built for position i and its caption read, so the text reflects the
	 * adapter's current data.
	 */
	private static String text(AdapterView<ListAdapter> grid, int i) {
		return ((TextView) grid.getAdapter().getView(i, null, grid).findViewById(R.id.galleryText)).getText().toString();
	}

	/** The width of the picture a gallery cell shows: 8 for a thumbnail from the share. */
	private static int thumbnail(View cell) {
		return ((BitmapDrawable) ((ImageView) cell.findViewById(R.id.GalleryImg)).getDrawable()).getBitmap().getWidth();
	}

	/** J31: the media tile lists the server's media; thumbnails come over SMB; a tap opens the full image in a viewer. */
	@Test
	public void mediaListThumbnailsAndViewer() throws Exception {
		// The share is saved as anonymous with path "/Media" before the media tile opens, since
		// the media screen reads the saved settings.
		smbSettings(smb.host(), "/Media", true).findViewById(R.id.SmbSaveBtn).performClick();
		// Position 6 of the menu grid is the media tile.
		KlinikaXPMedia media = tile(Robolectric.buildActivity(KlinikaXPMenu.class).setup().get(), 6);
		// The trailing slash lets file names be appended straight onto the folder path in fetched.
		String dir = local("").getPath() + "/";
		// Every thumbnail must match its source bytes before the grid is checked, since the
		// downloads run alongside the screen.
		waitUntil(() -> fetched(dir, "img1_t.jpg") && fetched(dir, "img2_t.jpg") && fetched(dir, "img3_t.jpg") && fetched(dir, "img4_t.jpg"));
		AdapterView<ListAdapter> grid = media.findViewById(R.id.MediaGridView);
		assertEquals(4, grid.getAdapter().getCount());
		View cell = grid.getAdapter().getView(0, null, grid);
		assertTrue(text(grid, 0).endsWith("Próbka mleka"));
		assertEquals(8, thumbnail(cell));
		// Listing fetches only thumbnails, so the full image of the first entry does not exist
		// until that cell is tapped.
		assertFalse(local("img2.jpg").exists());

		grid.performItemClick(cell, 0, 0);
		// The viewer starts only once the full image has been fetched, so the started activity is
		// polled for.
		waitUntil(() -> Shadows.shadowOf(media).peekNextStartedActivity() != null);
		Intent view = Shadows.shadowOf(media).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		// The first cell maps to img2, not img1, so the grid order is not the order of the file
		// names.
		assertEquals("file://" + dir + "img2.jpg", view.getDataString());
		assertEquals("image/jpeg", view.getType());
		assertTrue(fetched(dir, "img2.jpg"));
	}

	/** J32: on Wi-Fi the customer, animal and visit screens offer their pictures, fetched over SMB (user and password) into the gallery. */
	@Test
	public void imagesOfCustomerAnimalAndVisit() throws Exception {
		// The path is given without a leading slash, and the share is saved with the test user's
		// name and password rather than as anonymous.
		KlinikaXPSmbSettings s = smbSettings(smb.host(), "Media", false);
		type(s, R.id.UserName, SambaShare.USER);
		type(s, R.id.Pass, SambaShare.PASS);
		s.findViewById(R.id.SmbSaveBtn).performClick();
		// The info screens read these static fields when they are built, so the fields are set
		// before the loop builds them.
		KlinikaXPCustomerInfo.CustId = "101";
		KlinikaXPAnimalInfo.AniId = "211";
		KlinikaXPVisitsInfo.VisitsId = "1102";
		KlinikaXPVisitsInfo.CustName = "Gospodarstwo Rolne Wiśniewski Tomasz";
		KlinikaXPVisitsInfo.AniName = "Mleczna";
		KlinikaXPVisitsInfo.WizDate = java.time.LocalDate.now().toString();
		// The browse-images item is offered only on Wi-Fi, as imagesOnlyOnWifiAndWithAttachments
		// shows, so Wi-Fi is set first.
		network(ConnectivityManager.TYPE_WIFI);
		// Each row holds the screen class, the id that names its image subfolder, and then the
		// base names of the images it must fetch. The visit row lists two images.
		Object[][] screens = {{KlinikaXPCustomerInfo.class, "101", "img3"}, {KlinikaXPAnimalInfo.class, "211", "img4"},
				{KlinikaXPVisitsInfo.class, "1102", "img2", "img1"}};
		KlinikaXPGallery gallery = null;
		for (Object[] c : screens) {
			Activity a = Robolectric.buildActivity(((Class<?>) c[0]).asSubclass(Activity.class),
					new Intent(Intent.ACTION_VIEW).setClassName("main.klinikaxp", ((Class<?>) c[0]).getName())).setup().get();
			// The item is found by its title in a freshly made options menu and then selected, as
			// a user would pick it.
			a.onOptionsItemSelected(browseImages(a));
			waitUntil(() -> Shadows.shadowOf(a).peekNextStartedActivity() != null);
			String dir = local(c[1] + "/").getPath();
			// The gallery receives the per-id folder in the PathImg extra, written without a
			// trailing slash.
			assertEquals(dir, Shadows.shadowOf(a).peekNextStartedActivity().getStringExtra("PathImg"));
			// Unlike the media screen, these screens fetch both the thumbnail and the full image
			// before the gallery opens. Index 2 onward of each row names those images.
			for (int i = 2; i < c.length; i++) {
				assertTrue(fetched(dir + "/", c[i] + "_t.jpg"));
				assertTrue(fetched(dir + "/", c[i] + ".jpg"));
			}
			gallery = follow(a);
			// The gallery's static Items list holds one entry per listed image. For the visit row,
			// c.length is 4, so 4 - 2 = 2 items.
			assertEquals(c.length - 2, KlinikaXPGallery.Items.size());
		}
		// After the loop, gallery is the visit's gallery, the last one built.
		AdapterView<ListAdapter> images = gallery.findViewById(R.id.galleryImage);
		View cell = images.getAdapter().getView(0, null, images);
		assertEquals(8, thumbnail(cell));
		assertTrue(((TextView) cell.findViewById(R.id.galleryText)).getText().toString().endsWith("Próbka mleka"));
		images.performItemClick(cell, 0, 0);
		assertEquals("file://" + local("1102/img2.jpg").getPath(), Shadows.shadowOf(gallery).getNextStartedActivity().getDataString());
	}

	/** The "Przeglądaj zdjęcia" item of the options menu that the screen makes, or null. */
	private static MenuItem browseImages(Activity a) {
		// The menu is made by the screen's own onCreateOptionsMenu, so the search sees exactly the
		// items that screen adds.
		RoboMenu menu = new RoboMenu(a);
		a.onCreateOptionsMenu(menu);
		for (int i = 0; i < menu.size(); i++)
			if (menu.getItem(i).getTitle().toString().equalsIgnoreCase("Przeglądaj zdjęcia"))
				return menu.getItem(i);
		// Null means the screen left the item out, which is what the Wi-Fi and attachment rules
		// are checked against.
		return null;
	}

	/** J33: the settings tile's SMB screen tests the connection, saves what the media screens read; the theme row restarts at the launcher. */
	@Test
	public void smbSettingsAndTheme() throws Exception {
		// Port 1 on the loopback address has nothing listening, so the test fails at connect time.
		KlinikaXPSmbSettings s = smbSettings("127.0.0.1:1", "/Media", false);
		String failed = s.getString(R.string.ErrorTestConnection);
		// Each failure message is the ErrorTestConnection string followed by the SMB library's own
		// error text.
		assertEquals(failed + "Failed to connect: 0.0.0.0<00>/127.0.0.1", testConnection(s));
		type(s, R.id.HostName, smb.host());
		// "/Brak" is a share the server does not have.
		type(s, R.id.SharePath, "/Brak");
		assertEquals(failed + "The network name cannot be found.", testConnection(s));
		// A user name with no matching password is refused at logon.
		type(s, R.id.UserName, SambaShare.USER);
		type(s, R.id.SharePath, "/Media");
		assertEquals(failed + "Logon failure: unknown user name or bad password.", testConnection(s));
		// While a user name is filled in, the anonymous box stays unticked.
		assertFalse(((CheckBox) s.findViewById(R.id.AnonymousChk)).isChecked());
		type(s, R.id.UserName, "");
		// Clearing the user name lets the test succeed as a guest, and the box then reads as
		// ticked.
		assertEquals(s.getString(R.string.TestConnectionOK), testConnection(s));
		assertTrue(((CheckBox) s.findViewById(R.id.AnonymousChk)).isChecked());
		type(s, R.id.SharePath, "");
		assertEquals(s.getString(R.string.TestConnectionOK), testConnection(s)); // no share path: the server's root
		type(s, R.id.SharePath, "/Media");
		s.findViewById(R.id.SmbSaveBtn).performClick();
		assertTrue(s.isFinishing());
		assertEquals("smb://" + smb.host() + "/Media/", new smbManager(s).getSmbFile().getPath());

		KlinikaXPSettingsFrm frm = tile(Robolectric.buildActivity(KlinikaXPMenu.class).setup().get(), 9);
		((AdapterView<?>) frm.findViewById(R.id.SettingList)).performItemClick(null, 1, 0);
		answer("", YES);
		waitUntil(() -> Shadows.shadowOf(frm).peekNextStartedActivity() != null);
		Intent restart = Shadows.shadowOf(frm).getNextStartedActivity();
		assertEquals(KlinikaXPLoginPage.class.getName(), restart.getComponent().getClassName());
		// The restart goes to the login page with FLAG_ACTIVITY_CLEAR_TOP set among its flags.
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// The theme row ends with "Light" stored under the Theme key.
		assertEquals("Light", new DatabaseHandlerParams(frm).getParamValue("Theme"));
	}

	/** A failed listing (the saved share is missing) still lists the month's media, with the error icon; the month steps back; Enter searches. */
	@Test
	public void mediaWithMissingShareRangeAndSearch() throws Exception {
		// The saved share "/Brak" does not exist, so listing its files fails.
		smbSettings(smb.host(), "/Brak", true).findViewById(R.id.SmbSaveBtn).performClick();
		KlinikaXPMedia media = tile(Robolectric.buildActivity(KlinikaXPMenu.class).setup().get(), 6);
		AdapterView<ListAdapter> grid = media.findViewById(R.id.MediaGridView);
		// The wait needs all four entries and the progress dialog closed before any cell is
		// inspected.
		waitUntil(() -> grid.getAdapter().getCount() == 4 && ShadowDialog.getLatestDialog() != null && !ShadowDialog.getLatestDialog().isShowing());
		ImageView icon = grid.getAdapter().getView(3, null, grid).findViewById(R.id.GalleryImg);
		// The fourth cell's picture is created from the _error drawable, because its thumbnail
		// could not be fetched.
		assertEquals(R.drawable._error, Shadows.shadowOf(icon.getDrawable()).getCreatedFromResId());
		assertFalse(local("img4_t.jpg").exists());

		// The previous month holds no media, so the grid empties.
		media.findViewById(R.id.MediaPrevBtn).performClick();
		waitUntil(() -> grid.getAdapter().getCount() == 0);
		type(media, R.id.MediaSearch, "RTG");
		// Enter is dispatched on the search field itself rather than a button being clicked, so
		// the key handler is what starts the search.
		media.findViewById(R.id.MediaSearch).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		waitUntil(() -> grid.getAdapter().getCount() == 1 && text(grid, 0).endsWith("RTG klatki piersiowej"));
	}

	/** J32's rules: pictures are offered neither off Wi-Fi (a visit opened with no network at all) nor for a visit without attachments. */
	@Test
	public void imagesOnlyOnWifiAndWithAttachments() throws Exception {
		// Mobile data is not Wi-Fi, so the customer screen leaves the browse-images item out.
		KlinikaXPCustomerInfo.CustId = "103";
		network(ConnectivityManager.TYPE_MOBILE);
		assertNull(browseImages(Robolectric.buildActivity(KlinikaXPCustomerInfo.class).setup().get()));
		KlinikaXPVisitsInfo.VisitsId = "1101";
		KlinikaXPVisitsInfo.CustName = "Kowalski Jan";
		KlinikaXPVisitsInfo.AniName = "Burek";
		KlinikaXPVisitsInfo.WizDate = java.time.LocalDate.now().toString();
		// With no network at all, the visit screen also leaves the item out.
		network(-1);
		assertNull(browseImages(Robolectric.buildActivity(KlinikaXPVisitsInfo.class).setup().get()));
		network(ConnectivityManager.TYPE_WIFI);
		ActivityController<KlinikaXPVisitsInfo> visit = Robolectric.buildActivity(KlinikaXPVisitsInfo.class);
		// The menu is made before create() runs, so the test holds the item that the visit's own
		// loading later hides.
		MenuItem item = browseImages(visit.get());
		visit.create();
		// The visit 1101 has no attachments, so its item ends up hidden after create().
		waitUntil(() -> !item.isVisible());
	}
}

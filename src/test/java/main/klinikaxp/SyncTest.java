/*
 * Robolectric tests of the app's synchronised mode. One test fills the device's SQLite database by
 * feeding DbSynchronize's private SyncTable pages of JSON rows. It then switches
 * KlinikaXPSettings.useSynchronize on and checks that the animal, visit, stock and prophylaxis
 * screens, and the DataFromServices and DataFromSQLite lookups, show exactly those rows. The other
 * test checks that ExitThread returns while the background thread is waiting. The helpers reach
 * DbSynchronize's private field and method by reflection, so renaming them breaks these tests only
 * when they run.
 */
package main.klinikaxp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Date;

import main.db.DataFromSQLite;
import main.db.InitDatabase;
import main.synchronize.DbSynchronize;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class SyncTest extends AppTest {
	/**
	 * Runs after each test, pass or fail, so a later test does not start with synchronisation on
	 * or with the login list left by backgroundSyncStopsWithoutASession.
	 */
	@After
	public void online() {
		KlinikaXPSettings.useSynchronize = false;
		KlinikaXPData.optLogin = null;
	}

	/** Stores one page of a table the way a sync stores what sync.php sends. */
	private static void syncPage(DbSynchronize sync, String table, Object... columnsAndRows) throws Exception {
		// The first vararg is the comma-separated column list and each later one is a row in the
		// same order: under "GATUNEK_ID,OPIS,EATEN_ID" the row "PIES,Pies,0" becomes
		// {"GATUNEK_ID":"PIES","OPIS":"Pies","EATEN_ID":"0"}. A value cannot hold a comma, and
		// every value goes in as a string.
		String[] columns = ((String) columnsAndRows[0]).split(",");
		JSONArray rows = new JSONArray();
		for (int i = 1; i < columnsAndRows.length; i++) {
			// The -1 limit keeps trailing empty fields, so a row ending in a comma still has one
			// value per column; without it values[c] would run past the array.
			String[] values = ((String) columnsAndRows[i]).split(",", -1);
			JSONObject row = new JSONObject();
			for (int c = 0; c < columns.length; c++)
				row.put(columns[c], values[c]);
			rows.put(row);
		}
		set(sync, "dbData", new JSONObject().put("IsOK", "true").put("Data", rows).put("Date", "2026-01-01").put("Time", "10:00:00").toString());
		Method page = DbSynchronize.class.getDeclaredMethod("SyncTable", String.class);
		page.setAccessible(true);
		// invoke returns Object, so the count is compared as a boxed Integer with the number of
		// rows given: the ANIMALS page with three rows must report 3.
		assertEquals(columnsAndRows.length - 1, page.invoke(sync, table));
	}

	/**
	 * The field is looked up on DbSynchronize itself, so only fields declared there, not inherited
	 * ones, can be set.
	 */
	private static void set(Object target, String name, Object value) throws Exception {
		Field f = DbSynchronize.class.getDeclaredField(name);
		f.setAccessible(true);
		f.set(target, value);
	}

	/**
	 * Renders every adapter row with getView and no view to reuse, giving one text line per row;
	 * the screen must hold a ListView with the id android.R.id.list.
	 */
	private static String names(Activity screen) {
		StringBuilder all = new StringBuilder();
		ListView list = screen.findViewById(android.R.id.list);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			android.view.View row = list.getAdapter().getView(i, null, list);
			all.append(texts(row)).append('\n');
		}
		return all.toString();
	}

	/**
	 * Walks the view tree depth-first: any TextView, buttons and edit fields included, adds its
	 * text and a space, a group adds the texts of its children, and any other view adds nothing.
	 */
	private static String texts(android.view.View v) {
		if (v instanceof android.widget.TextView)
			return ((android.widget.TextView) v).getText() + " ";
		StringBuilder s = new StringBuilder();
		if (v instanceof android.view.ViewGroup)
			for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++)
				s.append(texts(((android.view.ViewGroup) v).getChildAt(i)));
		return s.toString();
	}

	/** J35: the sync row is offered, and with synchronised rows stored the screens read them locally. */
	@Test
	public void screensReadSynchronisedRows() throws Exception {
		// The animals tab must offer the synchronisation action before any data is stored.
		Activity tab = Robolectric.buildActivity(KlinikaXPAnimalTab.class).setup().get();
		assertTrue(texts(tab.findViewById(R.id.ActionAnimals)).contains("Synchronizacja"));

		// The private data field is then set by reflection to a fresh InitDatabase on the test
		// application, so the pages go into the app's own database file, whose existence is
		// checked near the end.
		DbSynchronize sync = new DbSynchronize(RuntimeEnvironment.getApplication(), null);
		set(sync, "data", new InitDatabase(RuntimeEnvironment.getApplication()));
		// The visit is dated today in yyyy-MM-dd so that the visits screen, which opens on the
		// current day, lists it.
		String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		// L1 owns animals 201 and L8 and L2 owns L7; species PIES and breed P01 are stored before
		// the animals that refer to them.
		syncPage(sync, "CUSTOMER", "CUST_ID,NAZWA,ADDRESS,CITY,PHONE,KONTO", "L1,Lokalna Anna,Polna 1,Kraków,600100200,0", "L2,Lokalny Jan,Leśna 2,Tarnów,600300400,-10");
		syncPage(sync, "GATUNKI", "GATUNEK_ID,OPIS,EATEN_ID", "PIES,Pies,0");
		syncPage(sync, "RASY", "RASA_ID,OPIS,EATEN_ID,GATUNEK_ID", "P01,Kundel,0,PIES");
		// ZYWE T marks the two living animals; L8 has N and must stay out of its owner's list.
		syncPage(sync, "ANIMALS", "ANI_ID,NAZWA,CUST_ID,GATUNEK,RASA,SEX,WLASC,ZYWE,IS_BIG",
				"201,Azor lokalny,L1,PIES,P01,0,Lokalna Anna,T,F", "L7,Reks lokalny,L2,PIES,P01,0,Lokalny Jan,T,F", "L8,Zmarły,L1,PIES,P01,0,Lokalna Anna,N,F");
		syncPage(sync, "WIZYTY", "WIZ_ID,DATA,HOUR,TYP_WIZ,CUST_ID,ANI_ID,AMOUNT,HAS_ATTACH", "W1," + today + ",09:30,1,L1,201,120.50,F");
		syncPage(sync, "CENNIK", "ITEM_ID,NAZWA,QTY_ONHAND,JM,CENA_SPRZ_BRT,VAT_CODE,IS_TOWAR,IS_ACTIVE,KARENCJA,KARENCJA2,KAR_JAJA,KAR_MIOD",
				"I1,Szczepionka lokalna,7,szt,45.00,8%,T,T,5,7,0,0");
		syncPage(sync, "MAGAZYN", "ITEM_ID,MAGAZYN,QTY", "I1,01,7");
		syncPage(sync, "PROFTYPE", "PROF_CODE,PROF_NAME,WAZNE_DNI,REMIND_ON,GATUNEK_ID,DEF_AMOUNT,DO_RAPORTU,IS_ACTIVE", "LP,Odrobaczanie lokalne,90,T,##,30,F,T");
		// Set only after every page is stored, so each screen built below reads the local rows.
		KlinikaXPSettings.useSynchronize = true;

		// The animal list opened for one owner (its first load has no search text).
		Intent owner = new Intent().putExtra("CustId", "L1").putExtra("CustName", "Lokalna Anna");
		Activity animals = Robolectric.buildActivity(KlinikaXPAnimals.class, owner).setup().get();
		waitUntil(() -> names(animals).contains("Azor lokalny"));
		// The owner's list holds only L1's living animals: neither L2's animal nor L8.
		assertTrue(!names(animals).contains("Reks") && !names(animals).contains("Zmarły"));
		// ... and searched from the menu's list
		Activity all = Robolectric.buildActivity(KlinikaXPAnimals.class).setup().get();
		((EditText) all.findViewById(R.id.AniSearch)).setText("Reks");
		// The list opened from the menu has no owner, so the search must find the other owner's
		// animal.
		all.findViewById(R.id.AnimalFindBtn).performClick();
		waitUntil(() -> names(all).contains("Reks lokalny"));

		Activity visits = Robolectric.buildActivity(KlinikaXPVisits.class).setup().get();
		// The whole window is searched here because the visits screen is not read through
		// android.R.id.list.
		waitUntil(() -> texts(visits.getWindow().getDecorView()).contains("Azor lokalny"));

		Activity stock = Robolectric.buildActivity(KlinikaXPMagazin.class).setup().get();
		waitUntil(() -> names(stock).contains("Szczepionka lokalna"));

		// The prophylaxis screen for animal 201 shows its types in a dialog; the wait lasts until
		// that dialog and its listItem list exist.
		Robolectric.buildActivity(KlinikaXPProf.class, new Intent().putExtra("AniId", "201")).setup();
		waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.listItem) != null);
		ListView types = ShadowDialog.getLatestDialog().findViewById(R.id.listItem);
		// The only synced type, LP, has GATUNEK_ID '##' and must be offered for the dog.
		assertEquals("Odrobaczanie lokalne", ((KlinikaXPStruct.ProfType) types.getAdapter().getItem(0)).getProfName());
		// Field 13 of the animal info must hold the owner name that the synced rows give for
		// animal 201.
		assertEquals("Lokalna Anna", DataFromServices.getAnimalInfo("201", tab)[13]);
		assertTrue(RuntimeEnvironment.getApplication().getDatabasePath(InitDatabase.DATABASE_NAME).exists());
		// no withdrawal row for the dog's species: the price list's periods
		assertEquals("5 7 0 0", String.join(" ", DataFromSQLite.GetKarencja("I1", "201", tab)));
	}

	/** The background sync, refused a session, still stops when the manual sync asks it to. */
	@Test
	public void backgroundSyncStopsWithoutASession() throws Exception {
		// the login form that started it, which the server now refuses
		KlinikaXPData.optLogin = new java.util.ArrayList<>();
		DbSynchronize sync = new DbSynchronize(RuntimeEnvironment.getApplication(), null);
		sync.start();
		// TIMED_WAITING means the thread is in a sleep or timed wait, the point at which it must
		// still react to ExitThread.
		waitUntil(() -> sync.getState() == Thread.State.TIMED_WAITING);
		// ExitThread runs on its own thread so that, if it never returns, join gives up after 20
		// seconds and the assertion fails instead of the test hanging.
		Thread stop = new Thread(sync::ExitThread);
		stop.start();
		stop.join(20000);
		assertFalse(stop.isAlive());
	}
}

/*
 * Robolectric tests of the visits list KlinikaXPVisits, its detail and row-menu screens, and the
 * timetable KlinikaXPTerm. Each test opens a screen from its tile intent and acts through clicks
 * and dialogs. It then compares what the lists show with lists computed by SQL on the server's
 * database through column(), so most expectations follow the seeded data; a few ids and names from
 * that data are written in. While a search is active, the date label becomes the page counter
 * "n/total" and the two arrow buttons page through 25 results at a time instead of stepping dates.
 */
package main.klinikaxp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.sql.PreparedStatement;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

public class VisitsTest extends AppTest {
	/** Builds the screen of the intent, checking its class, and waits for its first load. */
	private static <T extends Activity> T open(Class<T> cls, Intent intent) {
		T a = build(cls, intent);
		loaded();
		return a;
	}

	/**
	 * Waits for the load a click starts; where a test must read the screen before that load ends,
	 * it calls performClick directly.
	 */
	private static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		loaded();
	}

	/**
	 * The label holds either a date range or, while a search is active, the page counter
	 * "n/total".
	 */
	private static String label(Activity v) {
		return ((TextView) v.findViewById(R.id.VisCurrDate)).getText().toString();
	}

	/** The range the label shows as "first..last"; a one-day range may show one date or two. */
	private static String range(Activity v) {
		// Splitting on a newline or " - " keeps the outer dates: "2024-03-03 - 2024-03-10" gives
		// "2024-03-03..2024-03-10", and a lone "2024-03-10" gives "2024-03-10..2024-03-10" because
		// first and last are the same element.
		String[] d = label(v).split("\n| - ");
		return d[0] + ".." + d[d.length - 1];
	}

	/**
	 * Every list item must be a KlinikaXPStruct.Visits; the ids come out in the order shown.
	 */
	private static List<String> ids(Activity v) {
		ListView lv = v.findViewById(R.id.VisList);
		List<String> r = new ArrayList<>();
		for (int i = 0; i < lv.getCount(); i++)
			r.add(((KlinikaXPStruct.Visits) lv.getItemAtPosition(i)).getWizId());
		return r;
	}

	private List<String> visitsBetween(LocalDate first, LocalDate last) throws Exception {
		// Gives the ids in the order the screen must show them, newest date and hour first; visits
		// sharing a date and an hour have no fixed order here.
		return column("SELECT WIZ_ID FROM WIZYTY WHERE DATA BETWEEN ? AND ? ORDER BY DATA DESC, HOUR DESC", first.toString(), last.toString());
	}

	/** Picks a date and a range type in the filter dialog (opened by tapping the date label) and presses OK. */
	private static void filter(Activity v, LocalDate day, int type) {
		// Tapping the date label opens the filter dialog, which is then the latest dialog.
		// DatePicker months count from 0, hence the minus one, and type is the spinner position
		// whose ranges filterRangesAndSteps lists.
		v.findViewById(R.id.VisCurrDate).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		((DatePicker) d.findViewById(R.id.FilterDate)).updateDate(day.getYear(), day.getMonthValue() - 1, day.getDayOfMonth());
		((Spinner) d.findViewById(R.id.FilterTypeSpinner)).setSelection(type);
		d.findViewById(R.id.filterBtnOk).performClick();
		loaded();
	}

	/** J10: the Visits tile lists today's visits; the arrows step a day back and forward; the filter shows the chosen month. */
	@Test
	public void visitListByDate() throws Exception {
		KlinikaXPVisits v = open(KlinikaXPVisits.class, tile(R.string.VisitsStr));
		LocalDate today = LocalDate.now();
		// A new screen shows today alone.
		assertEquals(today + ".." + today, range(v));
		assertEquals(visitsBetween(today, today), ids(v));
		// Today's visits in the seeded data are 1102 and 1101, in that order.
		assertEquals(List.of("1102", "1101"), ids(v));

		// VisNextDateBtn steps one day back and VisOldDateBtn one day forward.
		click(v, R.id.VisNextDateBtn);
		assertEquals(today.minusDays(1) + ".." + today.minusDays(1), range(v));
		assertEquals(List.of("1103"), ids(v));
		click(v, R.id.VisOldDateBtn);
		assertEquals(List.of("1102", "1101"), ids(v));

		// Type 3 is the calendar month of the picked day.
		filter(v, today, 3);
		// lengthOfMonth gives the last day, leap years included: a day in February 2024 yields
		// 2024-02-01..2024-02-29.
		LocalDate first = today.withDayOfMonth(1), last = today.withDayOfMonth(today.lengthOfMonth());
		assertEquals(first + ".." + last, range(v));
		assertEquals(visitsBetween(first, last), ids(v));
	}

	private static void search(Activity v, String text) {
		((TextView) v.findViewById(R.id.SearchVisits)).setText(text);
		click(v, R.id.VisFindBtn);
	}

	/** The visits whose client or animal name holds the text, newest first, as the search pages them. */
	private List<String> found(String text) throws Exception {
		// Matches as the search does: a case-folded substring of the client or animal name, with
		// the visit id as a final numeric tie-break so the expected pages have a fixed order.
		return column("SELECT w.WIZ_ID FROM WIZYTY w LEFT JOIN CUSTOMER c ON c.CUST_ID=w.CUST_ID LEFT JOIN ANIMALS a ON a.ANI_ID=w.ANI_ID"
				+ " WHERE instr(lower(c.NAZWA), ?) OR instr(lower(a.NAZWA), ?) ORDER BY w.DATA DESC, w.HOUR DESC, CAST(w.WIZ_ID AS INTEGER) DESC",
				text.toLowerCase(), text.toLowerCase());
	}

	/** J11: a search pages 25 visits at a time up to its last partial page, an empty one goes back to the day; "new client" with the searched name leads to a new visit. */
	@Test
	public void visitSearchPagesAndNewClient() throws Exception {
		KlinikaXPVisits v = open(KlinikaXPVisits.class, tile(R.string.VisitsStr));
		List<String> all = found("Kowal");
		// Ceiling division: 60 visits give (60+24)/25 = 3 pages, the last holding 10.
		int pages = (all.size() + 24) / 25;
		// The seeded data must give more than one page and a partial last page, or the paging and
		// last-page checks below would not exercise those cases.
		assertTrue(pages > 1 && all.size() % 25 != 0);
		search(v, "Kowal");
		assertEquals("1/" + pages, label(v));
		assertEquals(all.subList(0, 25), ids(v));
		// pages-1 clicks from page 1 reach the last page, since in search mode VisNextDateBtn
		// turns to the next page.
		for (int page = 2; page <= pages; page++)
			click(v, R.id.VisNextDateBtn);
		assertEquals(pages + "/" + pages, label(v));
		// With 60 visits the last page is subList(50, 60).
		assertEquals(all.subList(25 * (pages - 1), all.size()), ids(v));
		assertFalse(v.findViewById(R.id.VisNextDateBtn).isEnabled());
		// performClick without waiting: the counter already shows the previous page, and loaded()
		// is called only before the list is read.
		v.findViewById(R.id.VisOldDateBtn).performClick();
		assertEquals((pages - 1) + "/" + pages, label(v));
		loaded();
		assertEquals(all.subList(25 * (pages - 2), 25 * (pages - 1)), ids(v));
		// An empty search leaves search mode and returns to today's date list.
		search(v, "");
		assertEquals(LocalDate.now() + ".." + LocalDate.now(), range(v));
		assertEquals(List.of("1102", "1101"), ids(v));

		// A name with no matching client gives a single page and shows the new-client bar.
		search(v, "Jaworska Ewa");
		assertEquals("1/1", label(v));
		assertEquals(View.VISIBLE, v.findViewById(R.id.VisNewClientLL).getVisibility());
		v.findViewById(R.id.VisNewClientBtn).performClick();
		// getNextStartedActivity removes the intent it returns, so each call yields the next
		// activity started.
		Intent toClient = Shadows.shadowOf(v).getNextStartedActivity();
		KlinikaXPClientsMore client = open(KlinikaXPClientsMore.class, toClient);
		assertEquals("Jaworska Ewa", ((TextView) client.findViewById(R.id.CustName)).getText().toString());
		click(client, R.id.CustBtnSave);
		// The new client's id is looked up by name, so that name must be unique in the database.
		String custId = column("SELECT CUST_ID FROM CUSTOMER WHERE NAZWA='Jaworska Ewa'").get(0);
		Intent toAnimal = Shadows.shadowOf(client).getNextStartedActivity();
		KlinikaXPAnimalsMore animal = open(KlinikaXPAnimalsMore.class, toAnimal);
		// Waits until the breed spinner has a selection before the form is filled and saved.
		waitUntil(() -> ((Spinner) animal.findViewById(R.id.AniRasa)).getSelectedItemPosition() >= 0);
		((TextView) animal.findViewById(R.id.AniNazwa)).setText("Pimpek");
		click(animal, R.id.aniBtnSave);
		String aniId = column("SELECT ANI_ID FROM ANIMALS WHERE NAZWA='Pimpek' AND CUST_ID=?", custId).get(0);
		// Results travel back by hand, innermost first: the animal form's result goes to the
		// client form, then the client form's result goes to the visits list, which answers by
		// starting KlinikaXPNewVisits for the new client and animal.
		Shadows.shadowOf(client).receiveResult(toAnimal, Activity.RESULT_OK, Shadows.shadowOf(animal).getResultIntent());
		Shadows.shadowOf(v).receiveResult(toClient, Activity.RESULT_OK, Shadows.shadowOf(client).getResultIntent());
		Intent visit = Shadows.shadowOf(v).getNextStartedActivity();
		assertEquals(KlinikaXPNewVisits.class.getName(), visit.getComponent().getClassName());
		assertEquals(custId, visit.getStringExtra("CustId"));
		assertEquals(aniId, visit.getStringExtra("AniId"));
	}

	/** Search paging at the page edge: 25 visits make one page, a 26th makes a second page holding just that visit. */
	@Test
	public void searchPageCountAtPageEdge() throws Exception {
		// The test uses a client of its own, 190, so that only the visits inserted here match the
		// search.
		server.db().createStatement().execute("INSERT INTO CUSTOMER (CUST_ID, NAZWA) VALUES ('190', 'Graniczny Adam')");
		// ?1 is used twice: for i = 3 the visit has id 5003 and a date three days before today, so
		// higher ids are older and 5026 sorts last.
		PreparedStatement add = server.db().prepareStatement("INSERT INTO WIZYTY (WIZ_ID, DATA, HOUR, TYP_WIZ, CUST_ID, ANI_ID)"
				+ " VALUES (5000 + ?1, date(today(), '-' || ?1 || ' days'), '10:00', 1, '190', '')");
		for (int i = 1; i <= 25; i++) {
			add.setInt(1, i);
			add.execute();
		}
		KlinikaXPVisits v = open(KlinikaXPVisits.class, tile(R.string.VisitsStr));
		search(v, "Graniczny");
		// 25 results make (25+24)/25 = 1 page, with Next disabled.
		assertEquals("1/1", label(v));
		assertEquals(25, ids(v).size());
		assertFalse(v.findViewById(R.id.VisNextDateBtn).isEnabled());

		add.setInt(1, 26);
		add.execute();
		// The search runs again to pick up the 26th visit, giving (26+24)/25 = 2 pages.
		search(v, "Graniczny");
		assertEquals("1/2", label(v));
		click(v, R.id.VisNextDateBtn);
		assertEquals("2/2", label(v));
		assertEquals(List.of("5026"), ids(v));
	}

	/**
	 * Items are compared through String.valueOf, so their toString forms the expected text.
	 */
	private static List<String> items(Activity a, int list) {
		ListView lv = a.findViewById(list);
		List<String> r = new ArrayList<>();
		for (int i = 0; i < lv.getCount(); i++)
			r.add(String.valueOf(lv.getItemAtPosition(i)));
		return r;
	}

	/** J12: a tap on a visit row opens its details: the sections it has and its drug and service lists. */
	@Test
	public void visitDetails() throws Exception {
		KlinikaXPVisits v = open(KlinikaXPVisits.class, tile(R.string.VisitsStr));
		ListView lv = v.findViewById(R.id.VisList);
		// Clicks the row of visit 1102 by its position; no row view is passed.
		lv.performItemClick(null, ids(v).indexOf("1102"), 0);
		KlinikaXPVisitsInfo info = open(KlinikaXPVisitsInfo.class, Shadows.shadowOf(v).getNextStartedActivity());
		// The description section becoming visible is taken as the sign that the details have
		// loaded.
		waitUntil(() -> info.findViewById(R.id.VisOpisLL).getVisibility() == View.VISIBLE);
		assertEquals("Gospodarstwo Rolne Wiśniewski Tomasz", text(info, R.id.CustNameInfo));
		assertEquals("Mleczna", text(info, R.id.AniNameInfo));
		assertEquals(LocalDate.now() + " 09:40", text(info, R.id.WizDateInfo));
		// One query builds the expected texts: history, description and temperature joined by
		// newlines, then a NUL and the ZAL column, which are split apart below.
		List<String> w = column("SELECT WYWIAD||char(10)||OPIS||char(10)||'Temperatura: '||TEMPER||char(0)||ZAL FROM WIZYTY WHERE WIZ_ID='1102'");
		assertEquals("Wywiad:\n" + w.get(0).split("\0")[0], text(info, R.id.BadStudyOpis));
		assertEquals(w.get(0).split("\0")[1], text(info, R.id.BadZalOpis));
		// This visit has no prophylaxis, lab or observation section.
		for (int id : new int[] { R.id.BadProfLL, R.id.BadLabLL, R.id.BadObserLL })
			assertEquals(View.GONE, info.findViewById(id).getVisibility());
		String item = "SELECT NAZWA FROM CENNIK WHERE ITEM_ID=?";
		// Drug lines read "quantity x name" with the quantity as a decimal (30.0); the names come
		// from CENNIK, so the check follows the seeded price list.
		assertEquals(List.of("30.0 x " + column(item, "1001").get(0), "10.0 x " + column(item, "1002").get(0)), items(info, R.id.WizUseLek));
		assertEquals(List.of(column(item, "2001").get(0), column(item, "2007").get(0)), items(info, R.id.WizUseZab));
	}

	/** J13: the long-click operations of a visit row open the right screens for its animal, client and visit. */
	@Test
	public void rowOperations() throws Exception {
		KlinikaXPVisits v = open(KlinikaXPVisits.class, tile(R.string.VisitsStr));
		ListView lv = v.findViewById(R.id.VisList);
		List<Intent> started = new ArrayList<>();
		// The menu closes on each choice, so it is long-clicked again for every one of the six
		// options, and the started intents are kept in option order.
		for (int option = 0; option < 6; option++) {
			lv.getOnItemLongClickListener().onItemLongClick(lv, null, ids(v).indexOf("1102"), 0);
			Dialog d = ShadowDialog.getLatestDialog();
			((ListView) d.findViewById(R.id.onLongClickOptionlist)).performItemClick(null, option, option);
			assertFalse(d.isShowing());
			started.add(Shadows.shadowOf(v).getNextStartedActivity());
		}
		// Options 0, 2 and 5 pass the animal, client and visit ids through the static fields
		// AniId, CustId and VisitsId of the opened classes, while options 1 and 3 pass them as
		// intent extras.
		assertEquals("204", KlinikaXPAnimalInfo.AniId);
		assertEquals(KlinikaXPAnimalInfo.class.getName(), started.get(0).getComponent().getClassName());
		assertEquals(KlinikaXPAnimals.class.getName(), started.get(1).getComponent().getClassName());
		assertEquals("103", started.get(1).getStringExtra("CustId"));
		assertEquals("103", KlinikaXPCustomerInfo.CustId);
		assertEquals(KlinikaXPCustomerInfo.class.getName(), started.get(2).getComponent().getClassName());
		assertEquals(KlinikaXPNewVisits.class.getName(), started.get(3).getComponent().getClassName());
		assertEquals("103/204", started.get(3).getStringExtra("CustId") + "/" + started.get(3).getStringExtra("AniId"));
		assertEquals("1102", KlinikaXPVisitsInfo.VisitsId);
		assertEquals(KlinikaXPVisitsInfo.class.getName(), started.get(5).getComponent().getClassName());

		// The date bar is hidden on the UI thread when the screen is made, before the load's worker runs.
		ActivityController<KlinikaXPVisits> c = Robolectric.buildActivity(KlinikaXPVisits.class, started.get(4)).create();
		KlinikaXPVisits ofAnimal = c.get();
		assertEquals(View.GONE, ofAnimal.findViewById(R.id.VisBottomPanel).getVisibility());
		// The rest of the lifecycle runs after the check, and the load finishes before the filter
		// text and the list are read.
		c.start().postCreate(null).resume().visible();
		loaded();
		assertEquals("Mleczna", text(ofAnimal, R.id.VisitsFilterText));
		// Only visits of animal 204, newest first.
		assertEquals(column("SELECT WIZ_ID FROM WIZYTY WHERE ANI_ID='204' ORDER BY DATA DESC, HOUR DESC"), ids(ofAnimal));
	}

	/** J14: the TimeTable tile shows the doctor and the day's appointments, then the next and the previous day's. */
	@Test
	public void timetable() throws Exception {
		KlinikaXPTerm t = open(KlinikaXPTerm.class, tile(R.string.TimeTable));
		// The doctor's name is fixed by the seeded data.
		assertEquals("Anna Nowak", text(t, R.id.DoctorName));
		LocalDate today = LocalDate.now();
		assertEquals(appointments(today), rows(t));
		click(t, R.id.NextDay);
		assertEquals(today.plusDays(1).format(DateTimeFormatter.ofPattern("dd/MM/yyyy")), text(t, R.id.CurrDate));
		assertEquals(appointments(today.plusDays(1)), rows(t));
		// Two steps back from tomorrow reach yesterday.
		click(t, R.id.PiorDay);
		click(t, R.id.PiorDay);
		assertEquals(appointments(today.minusDays(1)), rows(t));
		// Guards against the comparison passing on two empty lists.
		assertFalse(rows(t).isEmpty());
	}

	private List<String> appointments(LocalDate day) throws Exception {
		// Builds each expected row as "start - end subject / client / kind", the end being start
		// plus DLUGOSC minutes: 09:30 with 45 gives "09:30 - 10:15". The inner joins keep only
		// appointments with a known client and kind, and no field may contain "|".
		List<String> r = new ArrayList<>();
		for (String s : column("SELECT t.HOUR||'|'||t.DLUGOSC||'|'||t.TEMAT||'|'||c.NAZWA||'|'||k.OPIS FROM TERMINY t JOIN CUSTOMER c"
				+ " ON c.CUST_ID=t.CUST_ID JOIN RODZAJE_TERM k ON k.RODZAJ=t.RODZAJ WHERE t.DATA=? ORDER BY t.HOUR", day.toString())) {
			String[] f = s.split("\\|");
			// LocalTime.toString prints only hours and minutes when the seconds are zero.
			LocalTime start = LocalTime.parse(f[0]);
			r.add(start + " - " + start.plusMinutes(Integer.parseInt(f[1])) + " " + f[2] + " / " + f[3] + " / " + f[4]);
		}
		return r;
	}

	private static List<String> rows(KlinikaXPTerm t) {
		ListView lv = t.findViewById(R.id.TermList);
		List<String> r = new ArrayList<>();
		for (int i = 0; i < lv.getCount(); i++) {
			// The adapter builds each row fresh; its Hour view must hold the "start - end" text.
			View row = lv.getAdapter().getView(i, null, lv);
			r.add(((TextView) row.findViewById(R.id.Hour)).getText() + " " + ((TextView) row.findViewById(R.id.Subject)).getText() + " / "
					+ ((TextView) row.findViewById(R.id.CustName)).getText() + " / " + ((TextView) row.findViewById(R.id.KindName)).getText());
		}
		return r;
	}

	/** Each filter range ends on the picked day (weeks), month or year, and the arrows step it by its own unit. */
	@Test
	public void filterRangesAndSteps() throws Exception {
		KlinikaXPVisits v = open(KlinikaXPVisits.class, tile(R.string.VisitsStr));
		LocalDate day = LocalDate.of(2024, 3, 10);
		// By type: 0 the day, 1 the eight days from a week before, 2 the days from two weeks
		// before, 3 its month, 4 January to March, 5 October to March, 6 the year.
		String[] expected = { "2024-03-10..2024-03-10", "2024-03-03..2024-03-10", "2024-02-25..2024-03-10", "2024-03-01..2024-03-31",
				"2024-01-01..2024-03-31", "2023-10-01..2024-03-31", "2024-01-01..2024-12-31" };
		for (int type = 0; type < expected.length; type++) {
			filter(v, day, type);
			assertEquals("range type " + type, expected[type], range(v));
		}
		filter(v, day, 1);
		// Type 1 steps back seven days at both ends: 03-03..03-10 becomes 02-25..03-03.
		click(v, R.id.VisNextDateBtn);
		assertEquals("2024-02-25..2024-03-03", range(v));
		filter(v, day, 4);
		// Type 4 steps by three months: one step back gives 2023-10-01..2023-12-31, then two steps
		// forward give 2024-04-01..2024-06-30.
		click(v, R.id.VisNextDateBtn);
		assertEquals("2023-10-01..2023-12-31", range(v));
		click(v, R.id.VisOldDateBtn);
		click(v, R.id.VisOldDateBtn);
		assertEquals("2024-04-01..2024-06-30", range(v));
		assertEquals(visitsBetween(LocalDate.of(2024, 4, 1), LocalDate.of(2024, 6, 30)), ids(v));
	}
}

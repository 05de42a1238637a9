/*
 * Drives the client screens against AppTest's server: the client list opened from the menu and its
 * search, the customer card with its lists and details dialog, and the client form for adding and
 * editing. Each test waits for the background load to finish before reading views. The test builds
 * every screen the app starts from the started intent and passes results back with receiveResult.
 * Stored changes are checked by querying the server's CUSTOMER and ANIMALS tables.
 */
package main.klinikaxp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class ClientsTest extends AppTest {
	/** The client list opened from the menu's "Clients" tile, after a search for the text. */
	private static KlinikaXPClients search(String text) {
		KlinikaXPMenu menu = Robolectric.buildActivity(KlinikaXPMenu.class).setup().get();
		GridView grid = menu.findViewById(R.id.gridViewMenu);
		// Position 2 of the menu grid is taken to be the Clients tile.
		grid.performItemClick(null, 2, 2);
		KlinikaXPClients list = follow(menu, KlinikaXPClients.class);
		// The search runs before the list is returned, so callers see its results.
		find(list, text);
		return list;
	}

	private static void find(KlinikaXPClients list, String text) {
		((TextView) list.findViewById(R.id.SearchStado)).setText(text);
		list.findViewById(R.id.StadoFindBtn).performClick();
		// loaded waits for the latest dialog, the progress dialog this search opens, to close.
		loaded();
	}

	private static View row(ListView lv, int i) {
		// Asks the adapter for a fresh row view, so cells can be read without the list having laid
		// out its children.
		return lv.getAdapter().getView(i, null, lv);
	}

	/** The customer card opened by a tap on the first row found for the text. */
	private static KlinikaXPCustomerInfo card(String name) {
		KlinikaXPClients list = search(name);
		// Taps row 0, so the name must be the first match of its own search.
		list.getListView().performItemClick(row(list.getListView(), 0), 0, 0);
		KlinikaXPCustomerInfo card = follow(list, KlinikaXPCustomerInfo.class);
		// The card fills in the background; the name field matching is the sign that it has
		// loaded.
		waitUntil(() -> text(card, R.id.CustNazwaTV).equals(name));
		return card;
	}

	private static String listSizes(Activity card) {
		// One string for both list counts lets a single assertEquals compare them before and after
		// a reload.
		return ((ListView) card.findViewById(R.id.AnimalList)).getAdapter().getCount() + " animals, "
				+ ((ListView) card.findViewById(R.id.CustTermList)).getAdapter().getCount() + " appointments";
	}

	/** J4: a search lists name, address, phone and balance in its colour; a tap opens the card; icon and long click dial. */
	@Test
	public void clientListSearchOpenAndDial() {
		KlinikaXPClients list = search("Kowal");
		ListView lv = list.getListView();
		// "Kowal" finds two clients, Anna first and Jan second.
		assertEquals(2, lv.getCount());
		View anna = row(lv, 0), jan = row(lv, 1);
		assertEquals("Kowalska Anna", text(anna, R.id.NazwaText));
		assertEquals("ul. Lipowa 7 Kraków", text(anna, R.id.AddrText));
		assertEquals("608901234", text(anna, R.id.PhoneText));
		// The balance shows as the plain number followed by " zł"; a positive balance is green.
		assertEquals("45.99 zł", text(anna, R.id.KontoText));
		assertEquals(Color.GREEN, ((TextView) anna.findViewById(R.id.KontoText)).getCurrentTextColor());
		// A negative balance is red, and the number is not padded to two decimals.
		assertEquals("-150.5 zł", text(jan, R.id.KontoText));
		assertEquals(Color.RED, ((TextView) jan.findViewById(R.id.KontoText)).getCurrentTextColor());

		// The phone icon opens the dialler with a tel: address rather than placing a call.
		anna.findViewById(R.id.CallBtn).performClick();
		Intent dial = Shadows.shadowOf(list).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:608901234", dial.getDataString());
		// A long click returns true when it dials, here Jan's number.
		assertTrue(lv.getOnItemLongClickListener().onItemLongClick(lv, jan, 1, 1));
		assertEquals("tel:601234567", Shadows.shadowOf(list).getNextStartedActivity().getDataString());

		// Tapping the row passes the client to the card through the static CustId.
		lv.performItemClick(jan, 1, 1);
		follow(list, KlinikaXPCustomerInfo.class);
		assertEquals("101", KlinikaXPCustomerInfo.CustId);
	}

	/** A new search replaces the rows; a zero balance is white; with no phone the icon hides and a long click does not dial. */
	@Test
	public void clientListSecondSearchAndNoPhone() {
		KlinikaXPClients list = search("Kowal");
		// The second search replaces the first search's rows rather than adding to them.
		find(list, "Zieli");
		ListView lv = list.getListView();
		assertEquals(1, lv.getCount());
		View zofia = row(lv, 0);
		assertEquals("Zielińska Katarzyna", text(zofia, R.id.NazwaText));
		// A zero balance shows as 0.0 and is white.
		assertEquals("0.0 zł", text(zofia, R.id.KontoText));
		assertEquals(Color.WHITE, ((TextView) zofia.findViewById(R.id.KontoText)).getCurrentTextColor());
		// With no phone the icon is INVISIBLE, so it keeps its space in the row.
		assertEquals(View.INVISIBLE, zofia.findViewById(R.id.CallBtn).getVisibility());
		// The long click then returns false and starts nothing.
		assertFalse(lv.getOnItemLongClickListener().onItemLongClick(lv, zofia, 0, 0));
		assertNull(Shadows.shadowOf(list).getNextStartedActivity());
	}

	/** J5: details, balance, animals, appointments, details dialog, visit history, animal card, new animal then new visit. */
	@Test
	public void customerCard() throws Exception {
		KlinikaXPCustomerInfo card = card("Kowalski Jan");
		assertEquals("ul. Lipowa 5", text(card, R.id.CustAddrTV));
		assertEquals("Kraków", text(card, R.id.CustCityTV));
		assertEquals("80010112345", text(card, R.id.CustPeselTV));
		// This client has no NIP stored, so that row is gone.
		assertEquals(View.GONE, card.findViewById(R.id.CustNIPLL).getVisibility());
		// On the card the balance has no currency, and it is red when negative.
		assertEquals("-150.5", text(card, R.id.CustSaldoTV));
		assertEquals(Color.RED, ((TextView) card.findViewById(R.id.CustSaldoTV)).getCurrentTextColor());
		ListView animals = card.findViewById(R.id.AnimalList), terms = card.findViewById(R.id.CustTermList);
		assertEquals(2, animals.getCount());
		assertEquals("Burek", text(row(animals, 0), R.id.AniNameText));
		assertEquals("Mruczek", text(row(animals, 1), R.id.AniNameText));
		// Three upcoming appointments, in date order.
		assertEquals(3, terms.getCount());
		// Each appointment shows its date as dd/MM/yyyy, a line break, then its start and end
		// times; the dates are counted from today so the data stays current.
		assertEquals(day(0, "dd/MM/yyyy") + "\n09:00 - 09:20", text(row(terms, 0), R.id.Hour));
		assertEquals("Szczepienie przeciw wściekliźnie", text(row(terms, 0), R.id.Subject));
		assertEquals(day(1, "dd/MM/yyyy") + "\n11:00 - 11:30", text(row(terms, 1), R.id.Hour));
		assertEquals(day(7, "dd/MM/yyyy") + "\n12:00 - 12:20", text(row(terms, 2), R.id.Hour));

		// The details dialog repeats the name and offers call and e-mail.
		card.findViewById(R.id.ClientInfoLL).performClick();
		Dialog details = ShadowDialog.getLatestDialog();
		assertEquals("Kowalski Jan", ((TextView) details.findViewById(R.id.CustNazwaTV)).getText().toString());
		details.findViewById(R.id.CustCallBtn).performClick();
		Intent dial = Shadows.shadowOf(card).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:601234567", dial.getDataString());
		// E-mail opens a send intent with the address in EXTRA_EMAIL as an array.
		details.findViewById(R.id.CustSendEmailBtn).performClick();
		Intent mail = Shadows.shadowOf(card).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertArrayEquals(new String[] { "jan.kowalski@example.pl" }, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));

		// The visit history gets the client as the CustId and CustName extras.
		card.findViewById(R.id.CustHistoryVisBtn).performClick();
		Intent visits = Shadows.shadowOf(card).getNextStartedActivity();
		assertEquals(KlinikaXPVisits.class.getName(), visits.getComponent().getClassName());
		assertEquals("101", visits.getStringExtra("CustId"));
		assertEquals("Kowalski Jan", visits.getStringExtra("CustName"));

		// Tapping the second animal opens its card with AniId 202.
		animals.performItemClick(row(animals, 1), 1, 1);
		assertEquals(KlinikaXPAnimalInfo.class.getName(), Shadows.shadowOf(card).getNextStartedActivity().getComponent().getClassName());
		assertEquals("202", KlinikaXPAnimalInfo.AniId);

		card.findViewById(R.id.AddNewAnimalBtn).performClick();
		// Peeked so follow can take it while receiveResult still gets the same intent.
		Intent toAnimal = Shadows.shadowOf(card).peekNextStartedActivity();
		KlinikaXPAnimalsMore animal = follow(card, KlinikaXPAnimalsMore.class);
		// The form is ready once the breeds have loaded and no dialog is showing.
		waitUntil(() -> ((Spinner) animal.findViewById(R.id.AniRasa)).getCount() > 0 && !ShadowDialog.getLatestDialog().isShowing());
		((TextView) animal.findViewById(R.id.AniNazwa)).setText("Pimpek");
		animal.findViewById(R.id.aniBtnSave).performClick();
		waitUntil(animal::isFinishing);
		String aniId = Shadows.shadowOf(animal).getResultIntent().getStringExtra("AniId");
		// The new animal is stored under the card's client.
		assertEquals("101", one("SELECT CUST_ID FROM ANIMALS WHERE NAZWA='Pimpek' AND ANI_ID=?", aniId));
		// On the new animal's result the card starts a new visit for it and then finishes.
		Shadows.shadowOf(card).receiveResult(toAnimal, Activity.RESULT_OK, Shadows.shadowOf(animal).getResultIntent());
		Intent visit = Shadows.shadowOf(card).getNextStartedActivity();
		assertEquals(KlinikaXPNewVisits.class.getName(), visit.getComponent().getClassName());
		assertEquals("101", visit.getStringExtra("CustId"));
		assertEquals(aniId, visit.getStringExtra("AniId"));
		assertTrue(card.isFinishing());
	}

	/** Appointment dates at a month's end and in December; a client with no phone or e-mail hides them and disables both buttons. */
	@Test
	public void customerCardDatesAndMissingContacts() throws Exception {
		// Two appointments for client 104, far ahead: one on a month's last day, and one with no
		// hour and zero length.
		server.db().createStatement().execute("INSERT INTO TERMINY (DATA, HOUR, DLUGOSC, DOCTOR_ID, ANI_ID, CUST_ID, TEMAT, OPIS, RODZAJ)"
				+ " VALUES ('2099-01-31', '10:00:00', 15, 1, '', '104', 'A', '', 1), ('2099-12-10', '', 0, 1, '', '104', 'B', '', 1)");
		KlinikaXPCustomerInfo card = card("Zielińska Katarzyna");
		ListView terms = card.findViewById(R.id.CustTermList);
		// Client 104 has no other appointments, so these two are the only rows.
		assertEquals(2, terms.getCount());
		// The end time is the start plus the length: 10:00 plus 15 minutes gives 10:15.
		assertEquals("31/01/2099\n10:00 - 10:15", text(row(terms, 0), R.id.Hour));
		// For the appointment with no hour, only the date part is checked.
		assertEquals("10/12/2099", text(row(terms, 1), R.id.Hour).split("\n")[0]);
		// With no phone or e-mail, both card rows are gone.
		assertEquals(View.GONE, card.findViewById(R.id.CustPhoneLL).getVisibility());
		assertEquals(View.GONE, card.findViewById(R.id.CustEmailLL).getVisibility());
		card.findViewById(R.id.ClientInfoLL).performClick();
		Dialog details = ShadowDialog.getLatestDialog();
		// The dialog's call and e-mail buttons are disabled too.
		assertFalse(details.findViewById(R.id.CustCallBtn).isEnabled());
		assertFalse(details.findViewById(R.id.CustSendEmailBtn).isEnabled());
	}

	/** J6: a new client from the list is stored and its id goes back; an edit from the card is kept and the card reloads it. */
	@Test
	public void addAndEditClient() throws Exception {
		KlinikaXPClients list = search("Kowal");
		list.findViewById(R.id.imgAddStado).performClick();
		KlinikaXPClientsMore add = follow(list, KlinikaXPClientsMore.class);
		// A new client form is ready when the code field shows <AUTO>.
		waitUntil(() -> text(add, R.id.CustCode).equals("<AUTO>"));
		((TextView) add.findViewById(R.id.CustName)).setText("Mazur Piotr");
		((TextView) add.findViewById(R.id.CustCityText)).setText("Tarnów");
		add.findViewById(R.id.CustBtnSave).performClick();
		waitUntil(add::isFinishing);
		// Saving shows this toast and finishes with RESULT_OK, with the new id in CustId.
		assertEquals("Dane klienta zostały zapisane", ShadowToast.getTextOfLatestToast());
		assertEquals(Activity.RESULT_OK, Shadows.shadowOf(add).getResultCode());
		String id = Shadows.shadowOf(add).getResultIntent().getStringExtra("CustId");
		// The id from the result finds the stored row with the typed city.
		assertEquals("Mazur Piotr", one("SELECT NAZWA FROM CUSTOMER WHERE CITY='Tarnów' AND CUST_ID=?", id));

		KlinikaXPCustomerInfo card = card("Kowalski Jan");
		// The counts are taken before the edit, to check that the reload does not change them.
		String lists = listSizes(card);
		card.onOptionsItemSelected(new RoboMenuItem(3));
		// Peeked so follow can take it while receiveResult and the reopen below reuse the same
		// intent.
		Intent toEdit = Shadows.shadowOf(card).peekNextStartedActivity();
		KlinikaXPClientsMore edit = follow(card, KlinikaXPClientsMore.class);
		// The edit form is ready once the stored name is filled in.
		waitUntil(() -> text(edit, R.id.CustName).equals("Kowalski Jan"));
		((TextView) edit.findViewById(R.id.CustPhoneText)).setText("700100200");
		edit.findViewById(R.id.CustBtnSave).performClick();
		waitUntil(edit::isFinishing);
		// The new phone is in the server's table before the card is told.
		assertEquals("700100200", one("SELECT PHONE FROM CUSTOMER WHERE CUST_ID=?", "101"));
		Shadows.shadowOf(card).receiveResult(toEdit, Activity.RESULT_OK, Shadows.shadowOf(edit).getResultIntent());
		// The card reloads after the result and shows the new phone.
		waitUntil(() -> text(card, R.id.CustPhoneTV).equals("700100200"));
		// The reload leaves the animal and appointment counts as they were.
		assertEquals(lists, listSizes(card));
		// Reopening the form with the same intent loads the stored values, the untouched street
		// among them.
		KlinikaXPClientsMore again = Robolectric.buildActivity(KlinikaXPClientsMore.class, toEdit).setup().get();
		waitUntil(() -> text(again, R.id.CustPhoneText).equals("700100200"));
		assertEquals("ul. Lipowa 5", text(again, R.id.CustStreetText));
	}

	/** J6: the server's refusal is shown and the screen stays; a second press after a refusal saves the corrected fields. */
	@Test
	public void refusedClientThenSaved() throws Exception {
		KlinikaXPClients list = search("Kowal");
		list.findViewById(R.id.imgAddStado).performClick();
		KlinikaXPClientsMore add = follow(list, KlinikaXPClientsMore.class);
		waitUntil(() -> text(add, R.id.CustCode).equals("<AUTO>"));
		((TextView) add.findViewById(R.id.CustCode)).setText("101");
		((TextView) add.findViewById(R.id.CustName)).setText("Duplikat");
		add.findViewById(R.id.CustBtnSave).performClick();
		// The toast is the resource text with the server's reason appended, with no separator
		// between them.
		waitUntil(() -> "Nie można zapisać danych klientaKlient o kodzie 101 już istnieje.".equals(ShadowToast.getTextOfLatestToast()));
		// A refused save keeps the form open with its fields.
		assertFalse(add.isFinishing());
		((TextView) add.findViewById(R.id.CustCode)).setText("K-7");
		add.findViewById(R.id.CustBtnSave).performClick();
		waitUntil(add::isFinishing);
		assertEquals("K-7", Shadows.shadowOf(add).getResultIntent().getStringExtra("CustId"));
		assertEquals("Duplikat", one("SELECT NAZWA FROM CUSTOMER WHERE CUST_ID=?", "K-7"));
		// The refused save left the existing client 101 as it was.
		assertEquals("Kowalski Jan", one("SELECT NAZWA FROM CUSTOMER WHERE CUST_ID=?", "101"));
	}
}

/*
 * Drives the new-visit save screen end to end against the test server and its database. Each test
 * logs in, sets the save screen's static fields the way the visit form would, opens the screen,
 * waits for the client's discounts to arrive, and then either checks the computed totals or
 * presses Save and checks the rows written to WIZYTY, LECZ_DTL, DOKUMENTY, CENNIK and DOGID. Those
 * statics are shared by every test, so openSave overwrites each field and clears the item list on
 * every call. Dialogs, toasts and notifications are read through Robolectric shadows, and all
 * waits poll through waitUntil.
 */
package main.klinikaxp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.format.DateFormat;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.Spinner;

import java.util.Arrays;
import java.util.Date;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class SaveVisitTest extends AppTest {
	/** The state the login page leaves after a refused attempt with the typed fields. */
	private static void login() {
		Activity page = Robolectric.buildActivity(KlinikaXPLoginPage.class).setup().get();
		// Answers the dialog shown on opening before the credentials are typed, so it does not
		// stay over the form.
		answer("Wygląd można zmienić", YES);
		((EditText) page.findViewById(R.id.UserName)).setText("anowak");
		((EditText) page.findViewById(R.id.Pass)).setText("tajne");
		page.findViewById(R.id.btnLogin).performClick();
		// Callers rely only on the state this leaves once the toast appears, not on a successful
		// login.
		waitUntil(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("Licencja"));
	}

	/**
	 * The price is a gross unit price. VAT code 8 goes on every line, and the expected totals
	 * divide by 1.08. The goods flag picks the goods discount over the service one. The billed
	 * quantity is used plus left, so 10 used and 5 left bill 15 units.
	 */
	private static KlinikaXPStruct.LekiAndZabiegi item(String id, double price, boolean goods, double used, double left) {
		KlinikaXPStruct.LekiAndZabiegi o = new KlinikaXPStruct.LekiAndZabiegi();
		o.SetItemId(id);
		o.SetCenaSprzBrt(price);
		o.SetVatCode(8);
		o.SetIsTowar(goods);
		o.UseCount = used;
		o.PozCount = left;
		o.Dosage = "wg zaleceń";
		return o;
	}

	/** Opens the save screen as the Accept button of KlinikaXPNewVisits does: its statics filled from the form, then its intent. */
	private static KlinikaXPSaveNewVisit openSave(String ani, String cust, KlinikaXPStruct.LekiAndZabiegi... items) {
		KlinikaXPNewVisits form = Robolectric.buildActivity(KlinikaXPNewVisits.class).setup().get();
		// Set before the activity is built because the screen reads them when it is created; being
		// static, they would otherwise carry over from the previous test.
		KlinikaXPSaveNewVisit.aniId = ani;
		KlinikaXPSaveNewVisit.custId = cust;
		KlinikaXPSaveNewVisit.Temper = "39.1";
		KlinikaXPSaveNewVisit.visDesc = "Kulawizna lewej kończyny";
		KlinikaXPSaveNewVisit.WywiadDesc = "Od dwóch dni";
		KlinikaXPSaveNewVisit.ChorobaPol = "Zapalenie stawów";
		KlinikaXPSaveNewVisit.ChorobaId = "M00";
		KlinikaXPSaveNewVisit.LekZab.clear();
		KlinikaXPSaveNewVisit.LekZab.addAll(Arrays.asList(items));
		// Taken from the form's own date and time statics, which the first test also uses to build
		// the expected DATA and HOUR.
		KlinikaXPSaveNewVisit.Date = KlinikaXPNewVisits.Data;
		KlinikaXPSaveNewVisit.Time = KlinikaXPNewVisits.Godzina;
		KlinikaXPSaveNewVisit.WizType = 1;
		// The first test waits for both this form and the save screen to finish after a save.
		KlinikaXPSaveNewVisit.mNewVisit = form;
		Intent intent = new Intent(Intent.ACTION_VIEW).setClassName("main.klinikaxp", KlinikaXPSaveNewVisit.class.getName());
		KlinikaXPSaveNewVisit save = Robolectric.buildActivity(KlinikaXPSaveNewVisit.class, intent).setup().get();
		// The discount field fills only once the client's discounts have come back, so the totals
		// are computed before any caller reads them.
		waitUntil(() -> !text(save, R.id.RabatLek).isEmpty());
		return save;
	}

	/**
	 * Returns "" unless an AlertDialog is showing, so equality checks inside waitUntil keep
	 * polling instead of failing early.
	 */
	private static String message() {
		Dialog d = ShadowDialog.getLatestDialog();
		return d instanceof AlertDialog && d.isShowing() ? String.valueOf(shadowOf((AlertDialog) d).getMessage()) : "";
	}

	/**
	 * The cast gives a numeric maximum; compared as text, "99" would sort above "100".
	 */
	private static final String LAST = "SELECT MAX(CAST(WIZ_ID AS INTEGER)) FROM WIZYTY";

	/** J21: the client's discounts, the totals (prices above 2147.48 zł), document type and payment; Save polls until saved. */
	@Test
	public void saveStoresWhatWasEntered() throws Exception {
		login();
		KlinikaXPSaveNewVisit save = openSave("204", "103", item("1012", 2890, true, 1, 0), item("2011", 2147.49, false, 1, 0),
				item("1001", 1.2, true, 10, 5));
		// The client's goods and service discounts in percent.
		assertEquals("10.0 5.0", text(save, R.id.RabatLek) + " " + text(save, R.id.RabatUsl));
		// 2890 + 2147.49 + 15 × 1.2 = 5055.49 gross, and 5055.49 / 1.08 = 4681.0093 net.
		assertEquals("5055.49 4681.0093", text(save, R.id.VisKWBruttoNoRabat) + " " + text(save, R.id.VisKWNettoNoRabat));
		// goods less 10%, the service less 5%: 2601 + 2040.12 + 15 * 1.08
		assertEquals("4657.32 4312.3333", text(save, R.id.VisKWBrutto) + " " + text(save, R.id.VisKwNetto));
		((Spinner) save.findViewById(R.id.VisDocType)).setSelection(2);
		((Spinner) save.findViewById(R.id.VisPayType)).setSelection(1);
		// The pay price spinner follows the chosen payment type on its own; saving before it has
		// changed would store a different PAY_PRICE.
		waitUntil(() -> ((Spinner) save.findViewById(R.id.VisPayPrice)).getSelectedItemPosition() == 1);
		save.findViewById(R.id.btnGenericVis).performClick();
		waitUntil(() -> save.isFinishing() && KlinikaXPSaveNewVisit.mNewVisit.isFinishing());

		String vis = one(LAST);
		// The net is stored as 4312.33 although the screen shows 4312.3333, and the description
		// gets "\nDiagnoza: " plus the disease name appended.
		assertEquals("204|103|1|" + KlinikaXPNewVisits.Data + " " + KlinikaXPNewVisits.Godzina + "|Kulawizna lewej kończyny\nDiagnoza: Zapalenie stawów|Od dwóch dni|39.1|M00|"
				+ "4657.32|4312.33|10.0|5.0|1|1", one("SELECT ANI_ID||'|'||CUST_ID||'|'||TYP_WIZ||'|'||DATA||' '||HOUR||'|'||OPIS||'|'||WYWIAD||'|'||TEMPER||'|'||"
				+ "CHOROBA_ID||'|'||AMOUNT||'|'||NETTO||'|'||RABAT||'|'||RABAT_USL||'|'||PAY_TYPE||'|'||PAY_PRICE FROM WIZYTY WHERE WIZ_ID=" + vis));
		assertEquals("1012 1.0+0.0 2890.0 2601.0 2408.3333 10.0, 2011 1.0+0.0 2147.49 2040.12 1889.0 5.0, 1001 10.0+5.0 1.2 16.2 1.0 10.0",
				one("SELECT group_concat(ITEM_ID||' '||USE_COUNT||'+'||POZ_COUNT||' '||CENA_NO_RABAT||' '||round(CENA,2)||' '||CENA_RABAT"
						+ "||' '||RABAT, ', ') FROM (SELECT * FROM LECZ_DTL WHERE WIZ_ID=" + vis + " ORDER BY LP)"));
		// Document type 2 follows the spinner position chosen above, and the document's gross
		// equals the visit total. The customer's balance is read through the join.
		assertEquals("2|4657.32|-7107.32", one("SELECT d.TYP||'|'||d.BRUTTO||'|'||c.KONTO FROM DOKUMENTY d JOIN CUSTOMER c"
				+ " ON c.CUST_ID=d.CUST_ID WHERE d.WIZ_ID=" + vis));
	}

	/** J21 rules: a typed gross total is spread onto the last service line, also beyond the int range of the rounding; no diagnosis adds none to the description. */
	@Test
	public void typedTotalGoesOntoTheLastService() throws Exception {
		login();
		KlinikaXPSaveNewVisit save = openSave("208", "105", item("2010", 3500, false, 100, 0));
		// Set after the screen opened but before Save, so it only shows that the value is read at
		// save time. The stored description then has no diagnosis line.
		KlinikaXPSaveNewVisit.ChorobaId = " "; // as KlinikaXPNewVisits hands it with no diagnosis chosen
		// 100 units × 3500 = 350000 gross, and 350000 / 1.08 = 324074.0741 net.
		assertEquals("350000.0 324074.0741", text(save, R.id.VisKWBrutto) + " " + text(save, R.id.VisKwNetto));
		EditText gross = save.findViewById(R.id.VisKWBrutto);
		gross.setText("349000");
		// Enter makes the screen take the typed total, and the net is recomputed as 349000 / 1.08
		// = 323148.1481.
		gross.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		assertEquals("349000.0 323148.1481", text(save, R.id.VisKWBrutto) + " " + text(save, R.id.VisKwNetto));
		save.findViewById(R.id.btnGenericVis).performClick();
		waitUntil(save::isFinishing);
		// The single line's unit price becomes 349000 / 100 = 3490.0, with a net of 3490 / 1.08 =
		// 3231.4815.
		assertEquals("349000.0 3490.0 3231.4815 Kulawizna lewej kończyny", one("SELECT w.AMOUNT||' '||l.CENA_NO_RABAT||' '||l.CENA_RABAT||' '||w.OPIS FROM WIZYTY w"
				+ " JOIN LECZ_DTL l ON l.WIZ_ID=w.WIZ_ID WHERE w.WIZ_ID=(" + LAST + ")"));
	}

	/** J21: the server's refusals are shown, the stock one with its own text, and nothing is stored. */
	@Test
	public void serverErrorsAreShown() throws Exception {
		login();
		String visits = one("SELECT COUNT(*) FROM WIZYTY");
		// Two units of item 1013 are refused for lack of stock. The message is the NoStockItem
		// text followed by the item's name.
		KlinikaXPSaveNewVisit save = openSave("204", "103", item("1013", 2147.47, true, 2, 0));
		save.findViewById(R.id.btnGenericVis).performClick();
		waitUntil(() -> message().equals(save.getString(R.string.NoStockItem) + "Koncentrator tlenu weterynaryjny"));
		// Animal 299 does not exist, so the server refuses it with error code 2.
		KlinikaXPSaveNewVisit other = openSave("299", "103", item("2001", 80, false, 1, 0));
		other.findViewById(R.id.btnGenericVis).performClick();
		waitUntil(() -> message().equals("Wystąpił błąd podczas zapisywania wizyty: Nie znaleziono zwierzęcia o kodzie 299.\nErrorCode: 2"));
		assertFalse(save.isFinishing() || other.isFinishing());
		assertEquals(visits, one("SELECT COUNT(*) FROM WIZYTY"));
	}

	/** J21: Back on the saving dialog asks, and yes removes the saved visit, its document and its stock use. */
	@Test
	public void cancellingTheSaveRemovesTheVisit() throws Exception {
		login();
		KlinikaXPSaveNewVisit save = openSave("204", "103", item("1012", 2890, true, 1, 0), item("2011", 2147.49, false, 1, 0));
		// Save, Back and the confirmation question all happen while this thread holds the database
		// object's monitor. The stored visit is only looked up after the monitor is released.
		synchronized (server.db()) {
			save.findViewById(R.id.btnGenericVis).performClick();
			waitUntil(() -> ShadowDialog.getLatestDialog() instanceof ProgressDialog && ShadowDialog.getLatestDialog().isShowing()
					&& save.getString(R.string.SaveVisits).equals(String.valueOf(shadowOf(ShadowDialog.getLatestDialog()).getTitle())));
			ShadowDialog.getLatestDialog().onBackPressed();
			waitUntil(() -> message().equals("Czy chcesz anulować zapisywanie wizyty?"));
		}
		waitUntil(save::isFinishing);
		String vis = one(LAST);
		// Storing the visit took one unit of 1012, leaving 2.0 before the cancel is confirmed.
		assertEquals("2.0", one("SELECT QTY_ONHAND FROM CENNIK WHERE ITEM_ID='1012'"));
		answer("zapisywanie wizyty", YES);
		answer("wizyta została anulowana.\nNumer wizyty: " + vis, DialogInterface.BUTTON_NEUTRAL);
		// Both the visit and its document are gone, and the stock of 1012 is back at 3.0.
		assertEquals("0 0 3.0", one("SELECT (SELECT COUNT(*) FROM WIZYTY WHERE WIZ_ID=" + vis + ")||' '||(SELECT COUNT(*) FROM DOKUMENTY"
				+ " WHERE WIZ_ID=" + vis + ")||' '||QTY_ONHAND FROM CENNIK WHERE ITEM_ID='1012'"));
	}

	/** J22: with no network each visit is queued and sent once the network is back, with its notification; twice in one run. */
	@Test
	public void offlineVisitsAreSentWhenTheNetworkIsBack() throws Exception {
		login();
		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		// Both start at the current highest visit id; last moves on after each sent visit.
		String first = one(LAST), last = first;
		for (String itemId : new String[] {"2001", "2008"}) {
			KlinikaXPSaveNewVisit save = openSave("202", "101", item(itemId, 80, false, 1, 0));
			ConnectivityManager cm = (ConnectivityManager) save.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo network = cm.getActiveNetworkInfo();
			// The active network is kept so it can be restored after the offline save.
			shadowOf(cm).setActiveNetworkInfo(null);
			save.findViewById(R.id.btnGenericVis).performClick();
			waitUntil(() -> message().equals("Wizyta zostanie zapisana podczas dostępu do internetu."));
			// Nothing reaches WIZYTY while the network is off.
			assertEquals(last, one(LAST));
			shadowOf(cm).setActiveNetworkInfo(network);
			// Notifications from the first round stay, so the count to wait for is 1 after the
			// first visit and 2 after the second.
			waitUntil(() -> shadowOf(nm).getAllNotifications().stream().filter(n -> "Wizyta została zapisana."
					.equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)))).count() == ("2001".equals(itemId) ? 1 : 2));
			last = one(LAST);
		}
		assertEquals("2001 80.0, 2008 80.0", one("SELECT group_concat(l.ITEM_ID||' '||w.AMOUNT, ', ') FROM WIZYTY w JOIN LECZ_DTL l"
				+ " ON l.WIZ_ID=w.WIZ_ID WHERE w.ANI_ID='202' AND CAST(w.WIZ_ID AS INTEGER)>" + first));
		// The first notification's title names the client and then the animal.
		assertEquals("Kowalski Jan, Mruczek", String.valueOf(shadowOf(nm).getAllNotifications().get(0).extras.getCharSequence(Notification.EXTRA_TITLE)));
	}

	/** J23: a rabies item asks for the tag number; after the save and a yes the registry receives the animal's data. */
	@Test
	public void tagNumberReachesTheRegistry() throws Exception {
		login();
		KlinikaXPStruct.LekiAndZabiegi rabies = item("1003", 35, true, 1, 0);
		// "T" marks the item as a rabies item, which makes the screen ask for the tag number.
		rabies.SetIsWskiekl("T");
		KlinikaXPSaveNewVisit save = openSave("203", "102", rabies);
		// The tag dialog opens by itself when the screen opens, before Save is pressed.
		waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing()
				&& "Proszę wpisać numer zawieszki".equals(String.valueOf(shadowOf(ShadowDialog.getLatestDialog()).getTitle())));
		AlertDialog tag = (AlertDialog) ShadowDialog.getLatestDialog();
		EditText number = (EditText) shadowOf(tag).getView();
		// Prefilled with the prefix, the two-digit year and a dash, so only the number is typed.
		assertEquals("KRA-" + DateFormat.format("yy", new Date()) + "-", number.getText().toString());
		number.append("00999");
		tag.getButton(YES).performClick();
		save.findViewById(R.id.btnGenericVis).performClick();
		answer("Czy chcesz przesłać dane?", YES);
		answer("Opiekun zwierzęcia otrzyma wiadomość", DialogInterface.BUTTON_NEUTRAL);
		waitUntil(save::isFinishing);
		String tagNr = "KRA-" + DateFormat.format("yy", new Date()) + "-00999";
		assertEquals(tagNr + "|Łatka|2012-02-20|Jamnik|Nowak Maria|10", one("SELECT LYSSETKA||'|'||IMIEZ||'|'||WIEKZ||'|'||RASA||'|'||NAZWISKO||'|'||ODPOWIEDZ FROM DOGID"));
		// The visit stores the same tag number as the registry row.
		assertEquals("203 " + tagNr, one("SELECT ANI_ID||' '||LISSETKY FROM WIZYTY WHERE WIZ_ID=(" + LAST + ")"));
	}
}

/*
 * Robolectric tests that build a new visit step by step, from choosing the animal and visit type,
 * through adding drugs, services, prophylaxis procedures, treatment schemas, herd sub-animals,
 * death details and rabies observations, to Accept, which starts the save screen. Child screens
 * are built from the intents the app started, by next, and their results are passed back by hand,
 * by back, because the test stands in for the activity manager. The assertions mostly read static
 * fields that KlinikaXPSaveNewVisit, KlinikaXPNewVisits and KlinikaXPObserwacja hold after Accept,
 * which is why freshVisit clears the new-visit choices before each test.
 */
package main.klinikaxp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import common.ComProc;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

public class NewVisitTest extends AppTest {
	/**
	 * Static fields outlive a single test, so the chosen animal, customer and procedures are
	 * cleared to keep one test's picks out of the next. The first test also calls this partway
	 * through.
	 */
	@Before
	public void freshVisit() {
		KlinikaXPNewVisits.AniId = null;
		KlinikaXPNewVisits.CustId = null;
		KlinikaXPNewVisits.Prof.clear();
	}

	/** The screen the app started last: checks its class and opens it with the intent it got. */
	private static <T extends Activity> T next(Class<T> cls) {
		// Reading the started activity removes it, so successive calls return the screens in the
		// order the app started them.
		waitUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		return build(cls, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	/** Hands the result of a finished screen back to the one that started it for a result. */
	private static void back(Activity parent, Activity child) {
		// The child must have finished before its result is passed back. Its result code and data
		// are then delivered for the intent that started it.
		assertTrue(child.isFinishing());
		shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
		// The main looper is idled so that the parent's result handling has run before the test
		// goes on.
		ShadowLooper.idleMainLooper();
	}

	/** Waits for a shown dialog holding the view, and returns it. */
	private static Dialog dialog(int id) {
		waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				&& ShadowDialog.getLatestDialog().findViewById(id) != null);
		return ShadowDialog.getLatestDialog();
	}

	private static View find(Object holder, int id) {
		// Picking the lookup by holder type lets the same helpers read activities, dialogs and
		// list cells.
		return holder instanceof Dialog ? ((Dialog) holder).findViewById(id)
				: holder instanceof Activity ? ((Activity) holder).findViewById(id) : ((View) holder).findViewById(id);
	}

	private static String text(Object holder, int id) {
		return ((TextView) find(holder, id)).getText().toString();
	}

	private static void type(Object holder, int id, String s) {
		((TextView) find(holder, id)).setText(s);
	}

	private static void tap(ListView l, int row) {
		// The row view is built and clicked with its position as id, and the looper is then idled
		// so the click's work is done.
		l.performItemClick(l.getAdapter().getView(row, null, l), row, row);
		ShadowLooper.idleMainLooper();
	}

	/** Ticks the visit types in the visit-type dialog and presses OK. */
	private static void visitType(int... boxes) {
		// The visit-type dialog is recognised by its WizTypeBadanie box. In these tests the saved
		// WizType matches the sum of the ticked boxes: 1 for Badanie, 2 for Prof, 4 for Obser. For
		// example, Prof plus Obser gives 6.
		Dialog d = dialog(R.id.WizTypeBadanie);
		for (int b : boxes)
			((CheckBox) d.findViewById(b)).setChecked(true);
		d.findViewById(R.id.BtnAccept).performClick();
		ShadowLooper.idleMainLooper();
	}

	/** A new visit for the animal as its card opens it. */
	private static KlinikaXPNewVisits visit(String custId, String aniId) {
		Intent i = new Intent(Intent.ACTION_VIEW).setClassName("main.klinikaxp", KlinikaXPNewVisits.class.getName());
		// Both ids go in as extras, which lets the screen start with its animal already set.
		return Robolectric.buildActivity(KlinikaXPNewVisits.class, i.putExtra("CustId", custId).putExtra("AniId", aniId)).setup().get();
	}

	/** Accept: the visit goes on to the save screen. */
	private static void accept(KlinikaXPNewVisits nv) {
		nv.findViewById(R.id.btnVisAccept).performClick();
		// Only the class of the save screen is checked. It is never built, because Accept has
		// already filled the static fields that the tests read.
		Intent i = shadowOf(nv).getNextStartedActivity();
		assertEquals(KlinikaXPSaveNewVisit.class.getName(), i.getComponent().getClassName());
	}

	private static ArrayList<KlinikaXPStruct.LekiAndZabiegi> items() {
		return KlinikaXPSaveNewVisit.LekZab;
	}

	/** The first value that the query finds in the stand-in's data. */
	private String sql(String query) throws Exception {
		// Returns the first value of the first row and fails the test when the query finds
		// nothing.
		List<String> r = row(query);
		assertFalse(r.isEmpty());
		return r.get(0);
	}

	/**
	 * J15: the NewVisits tile asks for the animal (search and pick, or a new animal for an owner), then the visit type;
	 * the animal card starts with its animal, Accept enabled in a fresh process.
	 */
	@Test
	public void animalAndTypeFromTheTile() throws Exception {
		Activity menu = Robolectric.buildActivity(KlinikaXPMenu.class).setup().get();
		GridView tiles = menu.findViewById(R.id.gridViewMenu);
		// Tile 0 of the menu grid starts the new-visit screen.
		tiles.performItemClick(tiles.getAdapter().getView(0, null, tiles), 0, 0);
		KlinikaXPNewVisits nv = next(KlinikaXPNewVisits.class);
		// Accept stays disabled until an animal has been chosen.
		assertFalse(nv.findViewById(R.id.btnVisAccept).isEnabled());
		// The new-visit screen starts the animal picker on its own.
		KlinikaXPSelectAnimalToWiz pick = next(KlinikaXPSelectAnimalToWiz.class);
		// The first load must finish before searching, or its rows could be mistaken for the
		// search result.
		waitUntil(() -> pick.getListAdapter().getCount() > 1);
		type(pick, R.id.AniSearch, "Reksio");
		pick.findViewById(R.id.AnimalFindBtn).performClick();
		waitUntil(() -> pick.getListAdapter().getCount() == 1);
		tap(pick.getListView(), 0);
		back(nv, pick);
		// The visit-type question comes only after the chosen animal has been passed back.
		visitType(R.id.WizTypeBadanie);
		assertEquals("Lewandowski Marek", text(nv, R.id.newVisWlasc));
		assertEquals("Reksio", text(nv, R.id.newVisAnimalName));
		type(nv, R.id.VisDesc, "Kaszel od tygodnia.");
		accept(nv);
		// The picked animal, its owner, type 1 and the typed description all reach the save
		// screen's static fields.
		assertEquals("210 106 1 Kaszel od tygodnia.", KlinikaXPSaveNewVisit.aniId + " " + KlinikaXPSaveNewVisit.custId + " "
				+ KlinikaXPSaveNewVisit.WizType + " " + KlinikaXPSaveNewVisit.visDesc);

		// Tapping the animal and owner area opens the picker again.
		nv.findViewById(R.id.WizAniCustLL).performClick();
		KlinikaXPSelectAnimalToWiz again = next(KlinikaXPSelectAnimalToWiz.class);
		waitUntil(() -> again.getListAdapter().getCount() > 1);
		ListView animals = again.getListView();
		animals.getOnItemLongClickListener().onItemLongClick(animals, animals.getAdapter().getView(0, null, animals), 0, 0);
		// Option 1 of the long-click list opens a new-animal screen for the owner of the
		// long-clicked row.
		tap(dialog(R.id.onLongClickOptionlist).findViewById(R.id.onLongClickOptionlist), 1);
		KlinikaXPAnimalsMore added = next(KlinikaXPAnimalsMore.class);
		Spinner breeds = added.findViewById(R.id.AniRasa);
		// Saving before the breeds load could leave the form half filled, so the progress dialog
		// must close and the breed list must be full first.
		waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing() && breeds.getAdapter() != null && breeds.getAdapter().getCount() > 0);
		type(added, R.id.AniNazwa, "Pimpek");
		added.findViewById(R.id.aniBtnSave).performClick();
		// Saving finishes the new-animal screen and then the picker, and each result is passed
		// back to its parent in that order.
		waitUntil(added::isFinishing);
		back(again, added);
		waitUntil(again::isFinishing);
		back(nv, again);
		visitType(R.id.WizTypeBadanie);
		assertEquals("Dąbrowski Paweł", text(nv, R.id.newVisWlasc));
		assertEquals("Pimpek", text(nv, R.id.newVisAnimalName));
		accept(nv);
		assertEquals("109", KlinikaXPSaveNewVisit.custId);
		// The new animal's id is assigned when it is inserted, so it is read from the database
		// rather than written into the test.
		assertEquals(sql("SELECT ANI_ID FROM ANIMALS WHERE NAZWA='Pimpek' AND CUST_ID='109'"), KlinikaXPSaveNewVisit.aniId);

		freshVisit();
		KlinikaXPNewVisits card = visit("101", "201");
		// A visit opened with both ids needs no picker, so Accept is enabled at once.
		assertTrue(card.findViewById(R.id.btnVisAccept).isEnabled());
		visitType(R.id.WizTypeBadanie);
		// The animal's name is loaded after the screen starts, so it is polled for.
		waitUntil(() -> "Burek".equals(text(card, R.id.newVisAnimalName)));
		accept(card);
		assertEquals("201", KlinikaXPSaveNewVisit.aniId);
	}

	/** Opens the item list of a button of the visit and waits for its first load. */
	private static KlinikaXPSelectLekORzabieg itemList(KlinikaXPNewVisits nv, int button) {
		nv.findViewById(button).performClick();
		KlinikaXPSelectLekORzabieg list = next(KlinikaXPSelectLekORzabieg.class);
		// More than one row means the first load has ended, so any later filter can be seen as a
		// change in the count.
		waitUntil(() -> list.getListAdapter().getCount() > 1);
		return list;
	}

	/** KlinikaXPSetCount as the app opened it: once its look-up is done, the quantity is typed and a button pressed. */
	private static KlinikaXPSetCount setCount(String qty, int button) {
		KlinikaXPSetCount c = next(KlinikaXPSetCount.class);
		loaded();
		type(c, R.id.countLek, qty);
		c.findViewById(button).performClick();
		return c;
	}

	/** Waits for a list dialog showing the entry, then picks it. */
	private static void choose(String entry) {
		// The dialog must be a showing AlertDialog whose list already contains the entry before it
		// is clicked by index.
		waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing()
				&& entry(entry) >= 0);
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(entry(entry));
		ShadowLooper.idleMainLooper();
	}

	private static int entry(String entry) {
		ListView l = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
		// A dialog without a list view gives -1, as does a list with no entry whose text matches.
		for (int i = 0; l != null && i < l.getAdapter().getCount(); i++)
			if (entry.equals(String.valueOf(l.getAdapter().getItem(i))))
				return i;
		return -1;
	}

	/**
	 * J16: a drug found by its scanned barcode and a service found by search, each with its quantity; a row edited,
	 * Cancel on another row, a row deleted; the estimated cost after each; a typical text and the diagnosis.
	 */
	@Test
	public void drugsServicesTextsDiagnosisAndCost() {
		KlinikaXPNewVisits nv = visit("101", "201");
		visitType(R.id.WizTypeBadanie);
		KlinikaXPSelectLekORzabieg drugs = itemList(nv, R.id.BtnLek);
		// The scanner button starts an external barcode-scan intent. The test answers it with a
		// scan result instead of running a scanner.
		drugs.findViewById(R.id.MagBarCodeScannerBtn).performClick();
		Intent scan = shadowOf(drugs).getNextStartedActivity();
		assertEquals("com.google.zxing.client.android.SCAN", scan.getAction());
		shadowOf(drugs).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "5901234560012"));
		// The scanned barcode narrows the drug list to a single row.
		waitUntil(() -> drugs.getListAdapter().getCount() == 1);
		tap(drugs.getListView(), 0);
		KlinikaXPSetCount c = next(KlinikaXPSetCount.class);
		// The dosage text is loaded after the quantity screen opens, so it is polled for.
		waitUntil(() -> text(c, R.id.DosageText).equals("1 ml/10 kg m.c. domięśniowo co 48 h"));
		type(c, R.id.countLek, "3");
		c.findViewById(R.id.btnSave).performClick();
		// The quantity screen returns to the drug list, which then returns to the visit.
		back(drugs, c);
		back(nv, drugs);

		KlinikaXPSelectLekORzabieg services = itemList(nv, R.id.BtnZabieg);
		type(services, R.id.SearchMag, "USG");
		services.findViewById(R.id.MagSerachBtn).performClick();
		waitUntil(() -> services.getListAdapter().getCount() == 1);
		tap(services.getListView(), 0);
		back(services, setCount("1", R.id.btnSave));
		back(nv, services);
		// The total is three drug units at 1.2 zł plus one service at 150.0 zł: 3.6 + 150.0 =
		// 153.6.
		assertEquals("153.6 zł", text(nv, R.id.szacKoszt));

		ListView rows = nv.findViewById(R.id.ZLlist);
		tap(rows, 0);
		back(nv, setCount("5", R.id.btnSave));
		// Changing the drug row to 5 adds 2 × 1.2 = 2.4, so the total becomes 156.0.
		assertEquals("156.0 zł", text(nv, R.id.szacKoszt));
		tap(rows, 1);
		// After Cancel with 2 typed, the drug row still holds 5 and the service row reads 0.
		back(nv, setCount("2", R.id.btnCancel));
		assertEquals(5.0, ((KlinikaXPStruct.LekiAndZabiegi) rows.getAdapter().getItem(0)).UseCount, 0);
		assertEquals(0.0, ((KlinikaXPStruct.LekiAndZabiegi) rows.getAdapter().getItem(1)).UseCount, 0);
		rows.getAdapter().getView(1, null, rows).findViewById(R.id.DelItemIco).performClick();
		// Deleting the service row leaves 5 × 1.2 = 6.0 zł.
		assertEquals("6.0 zł", text(nv, R.id.szacKoszt));

		nv.findViewById(R.id.TypoweBadBtn).performClick();
		choose("Biegunka");
		nv.findViewById(R.id.diagnozaBtn).performClick();
		choose("Biegunka zakaźna");
		accept(nv);
		// The typical text is appended after a newline, so the description starts with "\n".
		assertEquals("\nWywiad: biegunka od 2 dni, apetyt obniżony. Odwodnienie niewielkie.", KlinikaXPSaveNewVisit.visDesc);
		assertEquals("A09", KlinikaXPSaveNewVisit.ChorobaId);
		assertEquals(1, items().size());
		KlinikaXPStruct.LekiAndZabiegi drug = items().get(0);
		// The drug row carries its id, quantity, unit price, dosage and the diagnosis code chosen
		// afterwards.
		assertEquals("1001 5.0 1.2 1 ml/10 kg m.c. domięśniowo co 48 h A09", drug.GetItemId() + " " + drug.UseCount + " "
				+ drug.GetCenaSprzBrt() + " " + drug.Dosage + " " + drug.ChorobaId);
		type(nv, R.id.VisDiagnoza, "Biegunka");
		accept(nv);
		// A diagnosis typed by hand saves a single space as ChorobaId and the typed text as
		// ChorobaPol.
		assertEquals(" ", KlinikaXPSaveNewVisit.ChorobaId);
		assertEquals("Biegunka", KlinikaXPSaveNewVisit.ChorobaPol);
	}

	private static int rowOf(String rowText) {
		Dialog d = ShadowDialog.getLatestDialog();
		// Without a showing dialog there is no list, and the result is -1.
		ListView l = d != null && d.isShowing() ? d.findViewById(R.id.listItem) : null;
		for (int i = 0; l != null && i < l.getAdapter().getCount(); i++)
			if (text(l.getAdapter().getView(i, null, l), R.id.RowText).equals(rowText))
				return i;
		return -1;
	}

	/** Waits for a prophylaxis dialog listing the row, then taps it. */
	private static void pickRow(String rowText) {
		waitUntil(() -> rowOf(rowText) >= 0);
		tap(ShadowDialog.getLatestDialog().findViewById(R.id.listItem), rowOf(rowText));
	}

	/** Waits until the items of the last chosen procedure are loaded and shown in its row. */
	private static void loaded(KlinikaXPProf prof, int row, String item) {
		ListView l = prof.findViewById(R.id.listItem);
		// The wait needs the progress dialog closed, the list long enough to have the row, and
		// that row's description naming the item.
		waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing() && l.getAdapter().getCount() > row
				&& text(l.getAdapter().getView(row, null, l), R.id.RowDesc).contains(item));
	}

	private static String item(int i) {
		KlinikaXPStruct.LekiAndZabiegi o = items().get(i);
		// The last field is the procedure number of the item. In prophylaxisRules it follows the
		// saved Prof order, not the order in which the procedures were picked.
		return o.GetItemId() + " " + o.UseCount + " " + o.GetCenaSprzBrt() + " " + o.GetProfId();
	}

	/** J17: the cat's prophylaxis type and sub-type add their items, priced to the sub-type's amount. */
	@Test
	public void prophylaxis() {
		KlinikaXPNewVisits nv = visit("101", "202");
		visitType(R.id.WizTypeProf);
		KlinikaXPProf prof = next(KlinikaXPProf.class);
		// The type is picked first, and then its sub-type in the dialog that follows.
		pickRow("Szczepienie kota - choroby zakaźne");
		pickRow("RCP + białaczka");
		loaded(prof, 0, "Szczepionka RCP dla kotów");
		prof.findViewById(R.id.BtnProfAccept).performClick();
		back(nv, prof);
		// The two items cost 50.0 + 70.0 = 120.0 zł.
		assertEquals("120.0 zł", text(nv, R.id.szacKoszt));
		accept(nv);
		accept(nv); // Back from the save screen, then Accept again
		// Type 2 is the prophylaxis box on its own.
		assertEquals(2, (int) KlinikaXPSaveNewVisit.WizType);
		assertEquals(1, KlinikaXPSaveNewVisit.Prof.size());
		assertEquals("SZK 4", KlinikaXPSaveNewVisit.Prof.get(0).getProfCode() + " "
				+ KlinikaXPSaveNewVisit.Prof.get(0).getProfSubType().getSzczepienieId());
		assertEquals(2, items().size());
		assertEquals("2003 1.0 50.0 1", item(0));
		assertEquals("1005 1.0 70.0 1", item(1));
	}

	/** J18: a treatment schema from "Inne opcje" adds its items with the asked quantity, withdrawal periods and dosage. */
	@Test
	public void treatmentSchema() {
		KlinikaXPNewVisits nv = visit("103", "204");
		// For this animal, opening a visit starts the additional-info screen, which has to be
		// saved and passed back before the visit-type question appears.
		KlinikaXPAddionsVisits info = next(KlinikaXPAddionsVisits.class);
		info.findViewById(R.id.AddionsVisitBtnSave).performClick();
		back(nv, info);
		visitType(R.id.WizTypeBadanie);
		nv.findViewById(R.id.BtnOther).performClick();
		choose("Schematy leczenia");
		choose("Zapalenie wymienia");
		// The quantity dialog offers 30.0 before the test types 20.
		Dialog qty = dialog(R.id.qty);
		assertEquals("30.0", text(qty, R.id.qty));
		type(qty, R.id.qty, "20");
		qty.findViewById(R.id.QtyBtnOK).performClick();
		waitUntil(() -> "125.0 zł".equals(text(nv, R.id.szacKoszt)));
		accept(nv);
		// The service row has empty withdrawal periods and diagnosis and a null dosage, which
		// gives the run of spaces before null.
		assertEquals(3, items().size());
		String[] expected = { "1001 20.0 3 dni 28 dni J12 1 ml/10 kg m.c. domięśniowo przez 3-5 dni",
				"1002 10.0 5 dni 15 dni M00 0,5 mg/kg m.c. dożylnie lub podskórnie", "2001 1.0    null" };
		for (int i = 0; i < 3; i++) {
			KlinikaXPStruct.LekiAndZabiegi o = items().get(i);
			assertEquals(expected[i], o.GetItemId() + " " + o.UseCount + " " + o.karencjaMleko + " " + o.karencjaMieso + " "
					+ o.ChorobaId + " " + o.Dosage);
		}
	}

	private static void addToHerd(KlinikaXPSelectAniSub sub, String name, String qty) {
		// The birth date is fixed so that only the name and quantity differ between the two calls.
		sub.findViewById(R.id.imgAddStado).performClick();
		Dialog d = dialog(R.id.AddStadoName);
		type(d, R.id.AddStadoName, name);
		type(d, R.id.AddStadoCount, qty);
		type(d, R.id.AddStadoBirth, "2025-03-01");
		d.findViewById(R.id.AddStadoOK).performClick();
	}

	/** J19: the herd's additional info keeps its count, also on Cancel; sub-animals picked and one added to the herd. */
	@Test
	public void herdInfoAndSubAnimals() throws Exception {
		KlinikaXPNewVisits nv = visit("103", "206");
		KlinikaXPAddionsVisits info = next(KlinikaXPAddionsVisits.class);
		// The info screen opens with this animal's count of 40 filled in.
		assertEquals("40", text(info, R.id.AddionsVisitAnimalCount));
		type(info, R.id.AddionsVisitAnimalCount, "38");
		type(info, R.id.AddionsVisitAnimalDesc, "Kaszel w kojcu 3");
		info.findViewById(R.id.AddionsVisitBtnSave).performClick();
		back(nv, info);
		visitType(R.id.WizTypeBadanie);
		// Menu item id 1 opens the additional-info screen again.
		nv.onOptionsItemSelected(new RoboMenuItem(1));
		KlinikaXPAddionsVisits again = next(KlinikaXPAddionsVisits.class);
		// The screen opens again with the 38 saved before, which shows the earlier Save was kept.
		assertEquals("38", text(again, R.id.AddionsVisitAnimalCount));
		again.findViewById(R.id.AddionsVisitCancel).performClick();
		// Cancel passes nothing new back, so the count and description saved earlier remain.
		back(nv, again);
		assertEquals(38, KlinikaXPNewVisits.AnimalCount);
		assertEquals("Kaszel w kojcu 3", KlinikaXPNewVisits.AniDesc);

		KlinikaXPNewVisits herd = visit("103", "205");
		// This animal opens the sub-animal picker instead of the info screen.
		KlinikaXPSelectAniSub sub = next(KlinikaXPSelectAniSub.class);
		ListView list = sub.findViewById(R.id.stadoList);
		waitUntil(() -> list.getAdapter().getCount() == 3);
		addToHerd(sub, "Grupa II - jałówki", "2");
		// Adding a name already in the herd is refused with this toast, and the list stays at
		// three rows.
		waitUntil(() -> "Błąd podaczas dodawania zwierzęcia do stada:\nZwierzę Grupa II - jałówki jest już w stadzie."
				.equals(ShadowToast.getTextOfLatestToast()));
		addToHerd(sub, "Grupa III - cielęta", "4");
		// A new name is added, which makes four rows.
		waitUntil(() -> list.getAdapter().getCount() == 4);
		// The check box of row 1 is clicked to pick that sub-animal.
		list.getAdapter().getView(1, null, list).findViewById(R.id.chkBox).performClick();
		sub.findViewById(R.id.BtnOK).performClick();
		back(herd, sub);
		visitType(R.id.WizTypeBadanie);
		accept(herd);
		assertEquals(7, KlinikaXPNewVisits.AnimalCount);
		assertEquals(2, KlinikaXPNewVisits.Stado.size());
		assertEquals("Grupa II - jałówki", KlinikaXPNewVisits.Stado.get(0).AniSub);
		assertEquals("Grupa III - cielęta", KlinikaXPNewVisits.Stado.get(1).AniSub);
		// The added sub-animal is stored with the quantity that was typed for it.
		assertEquals("4", sql("SELECT QTY FROM ANI_SUB WHERE ANI_ID='205' AND SUB_ID='Grupa III - cielęta'"));
	}

	/** J20: euthanasia in the prophylaxis asks the death date and reason, then the rabies observation goes on to step 2. */
	@Test
	public void deathDialogAndObservation() {
		KlinikaXPNewVisits nv = visit("109", "214");
		// Prof plus Obser saves as 2 + 4 = 6, as checked after Accept.
		visitType(R.id.WizTypeProf, R.id.WizTypeObser);
		KlinikaXPProf prof = next(KlinikaXPProf.class);
		pickRow("Eutanazja");
		loaded(prof, 0, "Eutanazja");
		prof.findViewById(R.id.BtnProfAccept).performClick();
		back(nv, prof);
		// The death dialog appears once the euthanasia procedure has been passed back to the
		// visit.
		Dialog death = dialog(R.id.eutDate);
		assertEquals(day(0, "dd/MM/yyyy"), text(death, R.id.eutDate));
		type(death, R.id.eutPowodZg, "Objawy wścieklizny");
		death.findViewById(R.id.eutBtnOK).performClick();
		KlinikaXPObserwacja obs = next(KlinikaXPObserwacja.class);
		// This animal already has an observation, so the screen offers step two. Its earlier dates
		// are yesterday and four days from now.
		Dialog step = dialog(R.id.obserStepTwo);
		assertEquals(day(-1, "dd/MM/yyyy"), text(obs, R.id.obserStep1));
		assertEquals(day(4, "dd/MM/yyyy"), text(obs, R.id.obserStep2));
		assertFalse(step.findViewById(R.id.obserContinue).isEnabled());
		step.findViewById(R.id.obserStepTwo).performClick();
		// Once step two is chosen, the step-one date can no longer be edited.
		assertFalse(obs.findViewById(R.id.obserStep1).isEnabled());
		obs.findViewById(R.id.obserBtnOK).performClick();
		back(nv, obs);
		accept(nv);
		assertEquals(6, (int) KlinikaXPSaveNewVisit.WizType);
		assertEquals(day(0, "dd/MM/yyyy") + " Objawy wścieklizny", KlinikaXPSaveNewVisit.DataZgonu + " " + KlinikaXPSaveNewVisit.PowZgonu);
		assertEquals("2006 1.0 150.0 1", item(0));
		KlinikaXPStruct.Obser o = KlinikaXPObserwacja.obserInfo;
		assertTrue(KlinikaXPObserwacja.isConfirm);
		// The saved observation keeps its id, moves on to step 2, and has WIZ_ID1 filled in with
		// WIZ_ID2 still empty.
		assertEquals("1 2 Marek Sąsiad 1103 ", o.ObserId + " " + o.LastNr + " " + o.pogryzName + " " + o.WIZ_ID1 + " " + o.WIZ_ID2);
		assertEquals(day(4, "yyyy-MM-dd"), ComProc.DateToSQL(o.DATA2));
	}

	/** A first observation asks for the bite, plans its steps 5 days apart from today and starts a new one at step 1. */
	@Test
	public void firstObservationAsksTheBiteAndPlansTheSteps() {
		KlinikaXPNewVisits nv = visit("101", "201");
		// Badanie plus Obser saves as 1 + 4 = 5.
		visitType(R.id.WizTypeBadanie, R.id.WizTypeObser);
		KlinikaXPObserwacja obs = next(KlinikaXPObserwacja.class);
		Dialog bite = dialog(R.id.obserPName);
		type(bite, R.id.obserPData, day(-2, "yyyy-MM-dd"));
		type(bite, R.id.obserPName, "Jan Nowak");
		type(bite, R.id.obserPAddr, "ul. Lipowa 9, Kraków");
		bite.findViewById(R.id.obserPBtnOK).performClick();
		Dialog step = dialog(R.id.obserNew);
		int[] steps = { R.id.obserStep1, R.id.obserStep2, R.id.obserStep3, R.id.obserStep4 };
		// A new observation plans its four steps 5 days apart from today: 0, 5, 10 and 15 days
		// ahead.
		for (int i = 0; i < 4; i++)
			assertEquals(day(5 * i, "dd/MM/yyyy"), text(obs, steps[i]));
		// No observation exists yet, so Continue stays disabled.
		assertFalse(step.findViewById(R.id.obserContinue).isEnabled());
		step.findViewById(R.id.obserNew).performClick();
		type(obs, R.id.obserStep1, day(-1, "dd/MM/yyyy"));
		((Spinner) obs.findViewById(R.id.obserRes1)).setSelection(1);
		((Spinner) obs.findViewById(R.id.obserIsSzczep)).setSelection(0);
		obs.findViewById(R.id.obserBtnOK).performClick();
		back(nv, obs);
		accept(nv);
		assertEquals(5, (int) KlinikaXPSaveNewVisit.WizType);
		KlinikaXPStruct.Obser o = KlinikaXPObserwacja.obserInfo;
		// A new observation has no id yet, so ObserId is empty. It sits at step 1, and its fourth
		// date is today plus 15.
		assertEquals(" 1 Jan Nowak " + day(-2, "yyyy-MM-dd") + " " + day(15, "yyyy-MM-dd"), o.ObserId + " " + o.LastNr + " "
				+ o.pogryzName + " " + ComProc.DateToSQL(o.dataPogryz) + " " + ComProc.DateToSQL(o.DATA4));
		assertEquals("T " + day(-1, "yyyy-MM-dd") + " T", o.WYNIK1 + " " + ComProc.DateToSQL(o.DATA1) + " " + o.WAS_SZCZEP);

		visit("101", "201");
		visitType(R.id.WizTypeBadanie, R.id.WizTypeObser);
		KlinikaXPObserwacja noBite = next(KlinikaXPObserwacja.class);
		// Cancelling the bite dialog still leads on to the new-observation step.
		dialog(R.id.obserPName).findViewById(R.id.obserPBtnCancel).performClick();
		dialog(R.id.obserNew);
		// Step two is still planned 5 days from today.
		assertEquals(day(5, "dd/MM/yyyy"), text(noBite, R.id.obserStep2));
		assertEquals(2, ((Spinner) noBite.findViewById(R.id.obserRes2)).getSelectedItemPosition());
	}

	/** Prophylaxis rules: a single sub-type is taken without asking, a chosen type is not offered again, rabies goes last. */
	@Test
	public void prophylaxisRules() {
		KlinikaXPNewVisits nv = visit("101", "201");
		visitType(R.id.WizTypeProf);
		KlinikaXPProf prof = next(KlinikaXPProf.class);
		// Rabies vaccination has a single sub-type, so its items load without a sub-type dialog.
		pickRow("Szczepienie przeciw wściekliźnie");
		loaded(prof, 0, "Szczepionka przeciw wściekliźnie 1 dawka");
		// Add next opens the type list again, which must now leave out the type already chosen.
		prof.findViewById(R.id.BtnAddNext).performClick();
		waitUntil(() -> rowOf("Kastracja") >= 0);
		assertEquals(-1, rowOf("Szczepienie przeciw wściekliźnie"));
		pickRow("Kastracja");
		loaded(prof, 1, "Kastracja kota");
		prof.findViewById(R.id.BtnProfAccept).performClick();
		back(nv, prof);
		accept(nv);
		// Castration is saved before rabies even though rabies was chosen first.
		assertEquals("KAS WSC", KlinikaXPSaveNewVisit.Prof.get(0).getProfCode() + " " + KlinikaXPSaveNewVisit.Prof.get(1).getProfCode());
		assertEquals(3, items().size());
		// The procedure numbers follow the saved order: castration's item carries 1, and the two
		// rabies items carry 2.
		assertEquals("2004 1.0 250.0 1", item(0));
		assertEquals("2003 1.0 30.0 2", item(1));
		assertEquals("1003 1.0 35.0 2", item(2));
	}

}

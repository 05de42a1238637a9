/*
 * Drives the animal screens end to end against AppTest's server: the list and its search, the
 * animal card, and the add and edit form with its owner picker. The helpers open a screen and then
 * wait for its background load to finish before any view is read. A load counts as finished when
 * no dialog is still showing and a list or spinner has rows. The test builds each screen the app
 * starts from the started intent and passes results back with receiveResult. Stored values are
 * checked by querying the server's tables with row.
 */
package main.klinikaxp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import java.time.LocalDate;
import java.time.Period;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class AnimalsTest extends AppTest {
	/**
	 * A load in progress shows a dialog, so a shown dialog that is no longer showing means the
	 * screens are quiet; before any dialog has been shown the stream is empty and this is true.
	 */
	private static boolean idle() {
		return ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing);
	}

	private static KlinikaXPAnimals list() {
		// build also checks that the tile started the list class.
		return build(KlinikaXPAnimals.class, tile(R.string.AnimalsStr));
	}

	private static ListView search(Activity list, String words) {
		((EditText) list.findViewById(R.id.AniSearch)).setText(words);
		// The search runs in the background, so the returned list is read only after waiting for
		// idle.
		list.findViewById(R.id.AnimalFindBtn).performClick();
		waitUntil(AnimalsTest::idle);
		return list.findViewById(android.R.id.list);
	}

	/** The card of the first animal that a search of the list finds. */
	private KlinikaXPAnimalInfo card(String words) {
		KlinikaXPAnimals list = list();
		// Taps row 0 of the results, so the words must bring the wanted animal first.
		search(list, words).performItemClick(null, 0, 0);
		KlinikaXPAnimalInfo card = follow(list, KlinikaXPAnimalInfo.class);
		// Waiting on the visit history as well means the card counts as loaded only once it has a
		// visit row; an animal with none would hit waitUntil's timeout.
		waitUntil(() -> idle() && ((ListView) card.findViewById(R.id.AnimalHistoryVis)).getCount() > 0);
		return card;
	}

	/** The animal form, its dictionaries and breed list loaded. */
	private static KlinikaXPAnimalsMore form(Activity from, int requestCode) {
		// This takes the result-start off the shadow's queue, so a caller that needs the intent
		// later must peek it first, as editKeepsBreed does.
		IntentForResult i = Shadows.shadowOf(from).getNextStartedActivityForResult();
		assertEquals(requestCode, i.requestCode);
		KlinikaXPAnimalsMore form = Robolectric.buildActivity(KlinikaXPAnimalsMore.class, i.intent).setup().get();
		// An empty breed spinner means the dictionaries have not arrived yet.
		waitUntil(() -> idle() && ((Spinner) form.findViewById(R.id.AniRasa)).getCount() > 0);
		return form;
	}

	private static void pick(Activity a, int spinner, String item) {
		Spinner s = a.findViewById(spinner);
		// Every match is selected in turn, so with duplicates the last one wins; if none matches,
		// the earlier selection stays and the assert fails.
		for (int i = 0; i < s.getCount(); i++)
			if (item.equals(s.getItemAtPosition(i)))
				s.setSelection(i);
		assertEquals(item, s.getSelectedItem());
	}

	private static Intent save(KlinikaXPAnimalsMore form) {
		form.findViewById(R.id.aniBtnSave).performClick();
		// The form finishes only after a save is accepted, so finishing is the sign that the row
		// is stored.
		waitUntil(form::isFinishing);
		assertEquals(Activity.RESULT_OK, Shadows.shadowOf(form).getResultCode());
		// The result intent carries the ids, AniId and CustId, that the tests use to look up the
		// stored row.
		return Shadows.shadowOf(form).getResultIntent();
	}

	/** J7: the Animals tile opens the list; a search shows owner, name, species, breed and icon; a row opens the card. */
	@Test
	public void listSearchesAndOpensCard() {
		KlinikaXPAnimals list = list();
		ListView lv = search(list, "kowalski");
		// Two animals have owners matching "kowalski": Burek first, Mruczek second.
		assertEquals(2, lv.getCount());
		View r0 = lv.getAdapter().getView(0, null, lv), r1 = lv.getAdapter().getView(1, null, lv);
		// The name cell joins the animal's name and its code with " / ".
		assertEquals("Kowalski Jan|Burek / KRA-23-00017|Pies|Mieszaniec", text(r0, R.id.WlascText) + "|" + text(r0, R.id.AniNameText)
				+ "|" + text(r0, R.id.GatText) + "|" + text(r0, R.id.RasaText));
		assertEquals(R.drawable.species_dog, icon(r0, R.id.icon));
		// The second row's owner cell is left unchecked.
		assertEquals("Mruczek|Kot|Europejski krótkowłosy", text(r1, R.id.AniNameText) + "|" + text(r1, R.id.GatText) + "|" + text(r1, R.id.RasaText));
		assertEquals(R.drawable.species_cat, icon(r1, R.id.icon));

		// The list passes the chosen animal to the card through the static AniId, which the test
		// reads back.
		lv.performItemClick(r1, 1, 1);
		assertEquals(KlinikaXPAnimalInfo.class.getName(), Shadows.shadowOf(list).getNextStartedActivity().getComponent().getClassName());
		assertEquals("202", KlinikaXPAnimalInfo.AniId);
	}

	/** J7: "the owner's animals" of a visit row lists that owner's animals at once, and a search keeps to that owner. */
	@Test
	public void ownersAnimalsFromVisitRow() {
		KlinikaXPVisits visits = build(KlinikaXPVisits.class, tile(R.string.VisitsStr));
		ListView rows = visits.findViewById(R.id.VisList);
		waitUntil(() -> idle() && rows.getCount() > 0);
		int farm = 0;
		// Scans for the first visit row of customer 103; the loop stops only on a match.
		while (!"103".equals(((KlinikaXPStruct.Visits) rows.getItemAtPosition(farm)).getCustId()))
			farm++;
		// A long click opens an options dialog whose item 1 lists the owner's animals.
		rows.getOnItemLongClickListener().onItemLongClick(rows, null, farm, farm);
		((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.onLongClickOptionlist)).performItemClick(null, 1, 1);
		KlinikaXPAnimals list = follow(visits, KlinikaXPAnimals.class);
		ListView lv = list.findViewById(android.R.id.list);
		waitUntil(() -> idle() && lv.getCount() > 0);
		List<String> names = new ArrayList<>();
		for (int i = 0; i < lv.getCount(); i++)
			names.add(((KlinikaXPStruct.Animals) lv.getItemAtPosition(i)).getNazwa());
		// The owner's animals arrive in this order, herds among them.
		assertEquals(List.of("Kury nioski", "Mleczna", "Stado krów mlecznych", "Tuczniki"), names);

		// Burek belongs to another owner, so this list's search finds nothing for it, while "kury"
		// finds the one matching animal of owner 103.
		assertEquals(0, search(list, "Burek").getCount());
		assertEquals(1, search(list, "kury").getCount());
	}

	/** J8: the card shows the animal's details, sex icon, age and visits; it opens the visit, the owner, a new visit and the edit form. */
	@Test
	public void cardShowsAnimalAndOpensScreens() throws Exception {
		KlinikaXPAnimalInfo card = card("Burek");
		// The title is the resource text, a space, then the name.
		assertEquals(card.getString(R.string.AniStrInfo) + " Burek", text(card, R.id.AniNameInfo));
		assertEquals(R.drawable.sex_male_24, icon(card.getWindow().getDecorView(), R.id.RightIconTitle));
		LocalDate born = LocalDate.of(2016, 4, 12), now = LocalDate.now();
		// Period counts only whole years, so the age goes up on the birthday itself; computing it
		// from today keeps the test valid as time passes.
		int age = Period.between(born, now).getYears();
		// The last-visit field shows today's date in LocalDate's ISO form, so the data holds a
		// visit dated today.
		assertEquals("Pies|Mieszaniec|czarna podpalana|2016-04-12|" + age + " Lat|616093900012345|Kowalski Jan|30-001 Kraków|" + now,
				String.join("|", text(card, R.id.AniGatInfo), text(card, R.id.AniRasaInfo), text(card, R.id.AniMascInfo),
						text(card, R.id.AniDataUrInfo), text(card, R.id.AniWiekInfo), text(card, R.id.AniMicrochipInfo),
						text(card, R.id.AniCustWlascInfo), text(card, R.id.AniCodeCity), text(card, R.id.AniLastVisitInfo)));
		// A single animal hides the herd id row.
		assertEquals(View.GONE, card.findViewById(R.id.AniIdStadoLL).getVisibility());

		ListView visits = card.findViewById(R.id.AnimalHistoryVis);
		// The history lists every visit stored for animal 201, which is Burek's id.
		assertEquals(row("SELECT COUNT(*) FROM WIZYTY WHERE ANI_ID='201'").get(0), Integer.toString(visits.getCount()));
		visits.performItemClick(null, 0, 0);
		assertEquals(KlinikaXPVisitsInfo.class.getName(), Shadows.shadowOf(card).getNextStartedActivity().getComponent().getClassName());
		// The visit card also gets its id through a static field, here the visit in the first
		// history row.
		assertEquals("1101", KlinikaXPVisitsInfo.VisitsId);

		card.findViewById(R.id.AniWlascLL).performClick();
		assertEquals(KlinikaXPCustomerInfo.class.getName(), Shadows.shadowOf(card).getNextStartedActivity().getComponent().getClassName());
		// The owner row opens the customer card of Burek's owner.
		assertEquals("101", KlinikaXPCustomerInfo.CustId);
		card.findViewById(R.id.AniNewVisBtn).performClick();
		Intent visit = Shadows.shadowOf(card).getNextStartedActivity();
		// The new-visit screen gets the owner and the animal as string extras.
		assertEquals(KlinikaXPNewVisits.class.getName() + " 101 201", visit.getComponent().getClassName() + " "
				+ visit.getStringExtra("CustId") + " " + visit.getStringExtra("AniId"));
		// Menu item 3 is the edit entry; it starts the form for a result with request code 6.
		card.onOptionsItemSelected(new RoboMenuItem(3));
		assertEquals("201", form(card, 6).AniId);
	}

	/** J8: a herd's card shows the herd icon and herd id, and hides the rows it has no data for. */
	@Test
	public void herdCardShowsHerdRows() {
		// A herd's card, found by part of its name.
		KlinikaXPAnimalInfo card = card("Stado krów");
		assertEquals(R.drawable.sex_stado_24, icon(card.getWindow().getDecorView(), R.id.RightIconTitle));
		// A herd shows its herd id and its remarks.
		assertEquals("071234567-001|Obora wolnostanowiskowa.", text(card, R.id.AniIdStadoInfo) + "|" + text(card, R.id.AniUwagiInfo));
		assertEquals(View.VISIBLE, card.findViewById(R.id.AniIdStadoLL).getVisibility());
		// A herd has no microchip, so that row is gone.
		assertEquals(View.GONE, card.findViewById(R.id.AniMicrochipLL).getVisibility());
	}

	/** J9: a new animal from the list: owner picked in the client picker, species, breed, colour, sex and birth date stored. */
	@Test
	public void newAnimalWithPickedOwnerIsStored() throws Exception {
		KlinikaXPAnimals list = list();
		// Adding from the list starts the form with no owner, so the form itself asks for one.
		list.findViewById(R.id.AniAddBtn).performClick();
		KlinikaXPAnimalsMore form = follow(list, KlinikaXPAnimalsMore.class);
		waitUntil(() -> idle() && ((Spinner) form.findViewById(R.id.AniRasa)).getCount() > 0);
		// Once it has loaded, the form starts the client picker for a result with request code 7.
		IntentForResult pickOwner = Shadows.shadowOf(form).getNextStartedActivityForResult();
		assertEquals(7, pickOwner.requestCode);
		KlinikaXPSelectClient picker = Robolectric.buildActivity(KlinikaXPSelectClient.class, pickOwner.intent).setup().get();
		((EditText) picker.findViewById(R.id.SearchStado)).setText("zieli");
		picker.findViewById(R.id.StadoFindBtn).performClick();
		// Exactly one client matches "zieli".
		waitUntil(() -> idle() && picker.getListView().getCount() == 1);
		picker.getListView().performItemClick(null, 0, 0);
		// The test hands the picker's result code and intent to the form, as happens on return
		// from the picker.
		Shadows.shadowOf(form).receiveResult(pickOwner.intent, Shadows.shadowOf(picker).getResultCode(), Shadows.shadowOf(picker).getResultIntent());
		// The owner field shows the picked client's id.
		assertEquals("104", text(form, R.id.AniWalsc));

		((EditText) form.findViewById(R.id.AniNazwa)).setText("Tosia");
		pick(form, R.id.AniGat, "Kot");
		// Choosing a species reloads the breed list in the background; the wait ends when Perski
		// is at position 2 of the new list.
		waitUntil(() -> idle() && "Perski".equals(((Spinner) form.findViewById(R.id.AniRasa)).getItemAtPosition(2)));
		pick(form, R.id.AniRasa, "Perski");
		((EditText) form.findViewById(R.id.AniMasc)).setText("ruda");
		((Spinner) form.findViewById(R.id.AniSex)).setSelection(1);
		form.findViewById(R.id.AniSetDataUrBtn).performClick();
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// updateDate takes a zero-based month, so 4 shows as month 05 in the field.
		date.updateDate(2021, 4, 17);
		date.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
		waitUntil(() -> text(form, R.id.AniDataUr).equals("2021-05-17"));
		Intent back = save(form);
		assertEquals("104", back.getStringExtra("CustId"));
		// The species is stored as the code KOT and the breed as K02, and the owner's name is
		// copied into WLASC.
		assertEquals(List.of("Tosia", "104", "Zielińska Katarzyna", "KOT", "K02", "ruda", "1", "2021-05-17"), row("SELECT NAZWA, CUST_ID,"
				+ " WLASC, GATUNEK, RASA, MASC, SEX, DATA_UR FROM ANIMALS WHERE ANI_ID='" + back.getStringExtra("AniId") + "'"));
	}

	/** J9: a client added in the picker becomes the new animal's owner. */
	@Test
	public void ownerAddedInPicker() throws Exception {
		KlinikaXPAnimals list = list();
		list.findViewById(R.id.AniAddBtn).performClick();
		KlinikaXPAnimalsMore form = follow(list, KlinikaXPAnimalsMore.class);
		waitUntil(() -> idle() && ((Spinner) form.findViewById(R.id.AniRasa)).getCount() > 0);
		IntentForResult pickOwner = Shadows.shadowOf(form).getNextStartedActivityForResult();
		KlinikaXPSelectClient picker = Robolectric.buildActivity(KlinikaXPSelectClient.class, pickOwner.intent).setup().get();
		// Waits for the picker's own load before pressing add.
		waitUntil(AnimalsTest::idle);
		picker.findViewById(R.id.imgAddStado).performClick();
		// The picker starts the client form for a result.
		IntentForResult add = Shadows.shadowOf(picker).getNextStartedActivityForResult();
		KlinikaXPClientsMore client = Robolectric.buildActivity(KlinikaXPClientsMore.class, add.intent).setup().get();
		waitUntil(AnimalsTest::idle);
		((EditText) client.findViewById(R.id.CustName)).setText("Mazur Piotr");
		client.findViewById(R.id.CustBtnSave).performClick();
		waitUntil(client::isFinishing);
		// The new client's result goes to the picker, which then closes at once and passes the
		// client on.
		Shadows.shadowOf(picker).receiveResult(add.intent, Shadows.shadowOf(client).getResultCode(), Shadows.shadowOf(client).getResultIntent());
		assertEquals(true, picker.isFinishing());
		Shadows.shadowOf(form).receiveResult(pickOwner.intent, Shadows.shadowOf(picker).getResultCode(), Shadows.shadowOf(picker).getResultIntent());
		// The new client's id is assigned on save, so it is read from the server's table by name.
		String owner = row("SELECT CUST_ID FROM CUSTOMER WHERE NAZWA='Mazur Piotr'").get(0);
		assertEquals(owner, text(form, R.id.AniWalsc));

		((EditText) form.findViewById(R.id.AniNazwa)).setText("Fado");
		Intent back = save(form);
		// Both the owner's id and the owner's name are stored with the animal.
		assertEquals(List.of(owner, "Mazur Piotr"), row("SELECT CUST_ID, WLASC FROM ANIMALS WHERE ANI_ID='" + back.getStringExtra("AniId") + "'"));
	}

	/** J9: editing from the card keeps the animal's breed, stores the change, and the card shows it. */
	@Test
	public void editKeepsBreed() throws Exception {
		KlinikaXPAnimalInfo card = card("Azor");
		card.onOptionsItemSelected(new RoboMenuItem(3));
		// Peeked rather than taken, so form can still take it and the card can later get its
		// result against the same intent.
		Intent edit = Shadows.shadowOf(card).peekNextStartedActivityForResult().intent;
		KlinikaXPAnimalsMore form = form(card, 6);
		// The form opens with the stored breed already selected, not the first breed in the list.
		assertEquals("Azor|109|Owczarek niemiecki", text(form, R.id.AniNazwa) + "|" + text(form, R.id.AniWalsc) + "|"
				+ ((Spinner) form.findViewById(R.id.AniRasa)).getSelectedItem());
		((EditText) form.findViewById(R.id.AniWaga)).setText("40");
		Intent back = save(form);
		// Only the weight changed; the species and breed codes are as before.
		assertEquals(List.of("Azor", "PIES", "P02", "40"), row("SELECT NAZWA, GATUNEK, RASA, WAGA FROM ANIMALS WHERE ANI_ID='214'"));

		// Passing the result back makes the card reload, and the wait ends when the new weight
		// shows.
		Shadows.shadowOf(card).receiveResult(edit, Activity.RESULT_OK, back);
		waitUntil(() -> idle() && text(card, R.id.AniWaga).equals("40"));
	}

	/** J9: a new animal from the customer card gets that owner; the server's refusal is shown and a corrected herd is stored. */
	@Test
	public void refusalShownThenHerdStored() throws Exception {
		// The customer card reads its customer from this static field, so the field is set before
		// building.
		KlinikaXPCustomerInfo.CustId = "103";
		KlinikaXPCustomerInfo customer = Robolectric.buildActivity(KlinikaXPCustomerInfo.class,
				new Intent().setClassName("main.klinikaxp", KlinikaXPCustomerInfo.class.getName())).setup().get();
		waitUntil(AnimalsTest::idle);
		customer.findViewById(R.id.AddNewAnimalBtn).performClick();
		// From the customer card the form also uses request code 6.
		KlinikaXPAnimalsMore form = form(customer, 6);
		assertEquals("103", text(form, R.id.AniWalsc));
		// With the owner already given, the owner row is hidden.
		assertEquals(View.GONE, form.findViewById(R.id.WlascLL).getVisibility());
		// No picker is started either.
		assertNull(Shadows.shadowOf(form).getNextStartedActivityForResult());

		form.findViewById(R.id.aniBtnSave).performClick();
		// The toast is the resource text with the server's reason appended, here the refusal of an
		// empty name.
		waitUntil(() -> (form.getString(R.string.ErrorSavedData1) + "Podaj imię zwierzęcia.").equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(form.isFinishing());
		// The refusal leaves no dialog showing and the form open for corrections.
		assertEquals(true, idle());

		((Spinner) form.findViewById(R.id.AniSex)).setSelection(2);
		waitUntil(() -> form.findViewById(R.id.StadoTypeLL).getVisibility() == View.VISIBLE);
		((Spinner) form.findViewById(R.id.StadoTypeSpinner)).setSelection(1);
		((EditText) form.findViewById(R.id.AniNazwa)).setText("Owce");
		Intent back = save(form);
		// The herd is stored with SEX 2 and the herd type position as SPLIT_TYPE.
		assertEquals(List.of("Owce", "103", "2", "1"), row("SELECT NAZWA, CUST_ID, SEX, SPLIT_TYPE FROM ANIMALS WHERE ANI_ID='"
				+ back.getStringExtra("AniId") + "'"));
	}
}

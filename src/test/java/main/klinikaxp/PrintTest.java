/*
 * Robolectric tests that save a visit through KlinikaXPSaveNewVisit and then call its private
 * QueryListPrint by reflection on a background thread. They tick entries in the print-list dialog
 * that appears. Results are checked in three ways: rows stored by DatabaseHandlerPrintMedia, text
 * pulled from the generated PDFs with white space removed, and bytes read from the shadow
 * Bluetooth socket, compared with the service's printlist chunks. The helpers share static state
 * on KlinikaXPSaveNewVisit (ids, date, item and prophylaxis lists), which save() fills before the
 * screen is built; VisId is read only after the save. Further tests cover the documents list and
 * the tab screen.
 */
package main.klinikaxp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.Menu;
import android.webkit.MimeTypeMap;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TextView;

import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.parser.PdfTextExtractor;

import common.ComProc;
import common.Slownie;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;

import main.klinikaxp.KlinikaXPStruct.LekiAndZabiegi;
import main.klinikaxp.KlinikaXPStruct.PrintMedia;
import main.klinikaxp.KlinikaXPStruct.ProfType;

import org.apache.http.message.BasicNameValuePair;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowTabHost;

/** Prints behind the licence gate "P": the print list after a visit saved through the app, and the screens around it. */
public class PrintTest extends AppTest {
	/**
	 * Address of the shadow printer: it is bonded in pairPrinter and must show in the picker row
	 * after the device name, separated by a newline.
	 */
	private static final String PRINTER = "00:11:22:33:44:55";

	/** A price-list line as the new-visit screen adds it. */
	private LekiAndZabiegi line(String itemId, double count) throws Exception {
		// The row helper hands back strings in column order, so indexes 0 to 6 match the select
		// list and every numeric column is parsed here.
		List<String> r = row("SELECT NAZWA, JM, CENA_SPRZ_BRT, VAT_CODE, IS_TOWAR, IS_WSCIEKL, DAWKOWANIE FROM CENNIK WHERE ITEM_ID=?", itemId);
		LekiAndZabiegi o = new LekiAndZabiegi();
		o.SetItemId(itemId);
		o.SetNazwa(r.get(0));
		o.SetJM(r.get(1));
		o.SetCenaSprzBrt(Double.parseDouble(r.get(2)));
		// Any percent sign is stripped before parsing, so a stored "8%" becomes 8; a value with
		// other text would throw NumberFormatException.
		o.SetVatCode(Integer.parseInt(r.get(3).replace("%", "")));
		// Only an exact "T" counts as a product; any other value, null included, gives false.
		o.SetIsTowar("T".equals(r.get(4)));
		o.SetIsWskiekl(r.get(5));
		o.Dosage = r.get(6);
		// Dosage and UseCount are public fields, not setters; a count of 0 is allowed, as
		// bluetoothBookThenInvoice uses for a sold-only line.
		o.UseCount = count;
		return o;
	}

	/** A prophylaxis type as KlinikaXPProf adds it. */
	private ProfType prof(String code) throws Exception {
		// Columns are read by position 0 to 5, in the order of the select list.
		List<String> r = row("SELECT PROF_NAME, WAZNE_DNI, REMIND_ON, DO_RAPORTU, EUTANAZJA, KASTRACJA FROM PROFTYPE WHERE PROF_CODE=?", code);
		ProfType p = new ProfType();
		p.setProfCode(code);
		p.setProfName(r.get(0));
		// Integer.valueOf throws on a null or non-numeric WAZNE_DNI, which ends the test before
		// any save.
		p.setWazneDni(Integer.valueOf(r.get(1)));
		p.setRemindOn(r.get(2));
		p.SetIsWsciekl(r.get(3));
		p.Eutanazja = "T".equals(r.get(4));
		p.IsCastration = "T".equals(r.get(5));
		return p;
	}

	/** Saves a visit on the save screen, handed over as KlinikaXPNewVisits does, after a refused login. */
	private KlinikaXPSaveNewVisit save(String ani, String cust, int docType, List<ProfType> prof, LekiAndZabiegi... lines) {
		// A fresh mutable list replaces whatever login options an earlier test left behind.
		KlinikaXPData.optLogin = new ArrayList<>(List.of(new BasicNameValuePair("login", "anowak")));
		KlinikaXPSaveNewVisit.aniId = ani;
		KlinikaXPSaveNewVisit.custId = cust;
		// Today's date in SQL form; certificates() later takes its first four characters as the
		// year shown in the rabies certificate number.
		KlinikaXPSaveNewVisit.Date = ComProc.DateToSQL(new java.util.Date());
		KlinikaXPSaveNewVisit.Time = "10:00";
		KlinikaXPSaveNewVisit.Temper = "38.5";
		KlinikaXPSaveNewVisit.WizType = 1;
		// LekZab, Prof and Stado are static and outlive a single test, so each is cleared before
		// filling to keep lines from earlier tests out of this visit.
		KlinikaXPSaveNewVisit.LekZab.clear();
		KlinikaXPSaveNewVisit.LekZab.addAll(List.of(lines));
		KlinikaXPSaveNewVisit.Prof.clear();
		KlinikaXPSaveNewVisit.Prof.addAll(prof);
		KlinikaXPNewVisits.Stado.clear();
		// A plain activity goes in as the calling screen, so bluetoothBookThenInvoice can later
		// check that it was finished.
		KlinikaXPSaveNewVisit.mNewVisit = Robolectric.buildActivity(Activity.class).get();
		// All the static fields above are set before the activity is built and set up.
		KlinikaXPSaveNewVisit a = Robolectric.buildActivity(KlinikaXPSaveNewVisit.class).setup().get();
		// Only the first line is checked for the rabies flag, and at least one line must be passed
		// or this index throws.
		if (lines[0].GetIsWskiekl()) {
			// the rabies line asks for a dog-tag number: none given
			waitUntil(() -> ShadowDialog.getLatestDialog().isShowing()
					&& "Proszę wpisać numer zawieszki".equals(String.valueOf(Shadows.shadowOf(ShadowDialog.getLatestDialog()).getTitle())));
			((AlertDialog) ShadowDialog.getLatestDialog()).getButton(NO).performClick();
		}
		loaded();
		((Spinner) a.findViewById(R.id.VisDocType)).setSelection(docType);
		// The generic button saves with the selected document type (a spinner index); the wait
		// ends when the save screen finishes itself.
		a.findViewById(R.id.btnGenericVis).performClick();
		waitUntil(a::isFinishing);
		return a;
	}

	/** What the gate "P" runs after the save: the print list, here with the given entries ticked, then OK. */
	private static Dialog printList(KlinikaXPSaveNewVisit a, String... entries) throws Exception {
		// The method is private, hence setAccessible; it runs on its own thread so the test thread
		// stays free to poll for its dialog, and a reflection failure is rethrown on that thread,
		// not on the test thread.
		Method list = KlinikaXPSaveNewVisit.class.getDeclaredMethod("QueryListPrint");
		list.setAccessible(true);
		new Thread(() -> {
			try {
				list.invoke(a);
			} catch (ReflectiveOperationException e) {
				throw new RuntimeException(e);
			}
		}).start();
		// Requiring the checkbox list tells this dialog apart from earlier ones, such as the
		// tag-number prompt.
		waitUntil(() -> ShadowDialog.getLatestDialog().isShowing() && ShadowDialog.getLatestDialog().findViewById(R.id.checkBox_list) != null);
		Dialog d = ShadowDialog.getLatestDialog();
		ListView lv = d.findViewById(R.id.checkBox_list);
		// Every requested label is matched against every adapter row, using views built with no
		// recycled view; a label that matches no row is passed over without error, and a label
		// given twice would toggle its box back off.
		for (String e : entries)
			for (int i = 0; i < lv.getAdapter().getCount(); i++) {
				CheckBox cb = lv.getAdapter().getView(i, null, lv).findViewById(R.id.checkBox_row);
				if (cb.getText().toString().equals(e))
					cb.performClick();
			}
		// With no labels the dialog is left open and returned untouched, so the caller can read
		// its rows or press Cancel.
		if (entries.length > 0)
			d.findViewById(R.id.PrintCheckBtnOK).performClick();
		return d;
	}

	private static List<PrintMedia> media(int count) {
		// Polls until exactly count rows exist, then reads them again. The tests expect the most
		// recently ticked print first.
		DatabaseHandlerPrintMedia db = new DatabaseHandlerPrintMedia(RuntimeEnvironment.getApplication());
		waitUntil(() -> db.getMediaAll().size() == count);
		return db.getMediaAll();
	}

	/** A PDF's text without white space. */
	private static String pdf(String path) throws Exception {
		// PdfReader pages are numbered from 1, so the loop runs up to and including
		// getNumberOfPages.
		PdfReader r = new PdfReader(path);
		StringBuilder b = new StringBuilder();
		for (int p = 1; p <= r.getNumberOfPages(); p++)
			b.append(PdfTextExtractor.getTextFromPage(r, p));
		r.close();
		// Removing all white space keeps the assertions independent of how the PDF breaks lines.
		return b.toString().replaceAll("\\s+", "");
	}

	private static String words(double amount) {
		// Stripped the same way as pdf(), so the amount in words can be searched inside extracted
		// PDF text.
		return Slownie.procKwotaSlownie(amount).replaceAll("\\s+", "");
	}

	/** J24: the document PDF and the treatment book of a cow's saved visit, with the documents rows. */
	@Test
	public void documentPdfAndTreatmentBook() throws Exception {
		// Item 1001 is used 30 times and 2001 once, with document type at spinner index 1.
		KlinikaXPSaveNewVisit a = save("204", "103", 1, List.of(), line("1001", 30), line("2001", 1));
		printList(a, "Drukuj dokument(PDF)", "Drukuj książkę leczenia zwierząt(PDF)");
		// Limiting DOC_DOST to item 1001 yields one batch series, which the treatment book must
		// print.
		List<String> visit = row("SELECT w.DOC_ID, w.NR_KS, d.BRUTTO, b.SERIA FROM WIZYTY w JOIN DOKUMENTY d ON d.DOK_ID=w.DOC_ID"
				+ " JOIN DOC_DOST b ON b.DOK_ID=w.DOC_ID AND b.ITEM_ID='1001' WHERE w.WIZ_ID=?", KlinikaXPSaveNewVisit.VisId);
		String docId = visit.get(0), nrKs = visit.get(1);
		List<PrintMedia> rows = media(2);
		PrintMedia book = rows.get(0), doc = rows.get(1);
		assertEquals(1, doc.DOC_TYPE);
		assertEquals(3, book.DOC_TYPE);
		assertEquals("Mleczna", doc.ANI_NAME);
		assertEquals("Gospodarstwo Rolne Wiśniewski Tomasz", doc.CUST_NAME);
		File dir = new File(android.os.Environment.getExternalStorageDirectory(), "KlinikaXPDoc");
		// Slashes in the document id become underscores in the file name, so "A/7" gives
		// "A_7.pdf".
		assertEquals(new File(dir, docId.replace("/", "_") + ".pdf").getPath(), doc.PATH);
		assertEquals(new File(dir, "KS_LECZ_" + docId.replace("/", "_") + ".pdf").getPath(), book.PATH);
		String text = pdf(doc.PATH);
		assertTrue(text, text.contains(docId) && text.contains("ab.)1Amoksycylina150mg/mlzawiesina") && text.contains("Badaniekliniczneogólne"));
		double brutto = Double.parseDouble(visit.get(2));
		assertTrue(text, text.contains("Naleznośćdozapłaty:" + brutto + "zł" + words(brutto)));
		String ks = pdf(book.PATH);
		// The book number is rebuilt from NR_KS: characters from 5 on are parsed as an int, which
		// drops leading zeros, followed by characters 3–4 and then 1–2; "K1203004" gives
		// "4/03/12".
		String nr = Integer.parseInt(nrKs.substring(5)) + "/" + nrKs.substring(3, 5) + "/" + nrKs.substring(1, 3);
		assertTrue(ks, ks.contains("Nrdokumentu:" + nr) && ks.contains("Dokumenty:" + docId) && ks.contains(visit.get(3))
				&& ks.contains("PL005123456789,Bydło"));
	}

	/** J25: euthanasia consent, death, sterilisation and rabies-vaccination certificates, each its own PDF and row. */
	@Test
	public void certificates() throws Exception {
		// Three prophylaxis types (rabies, castration, euthanasia) and two lines, with document
		// type index 0.
		KlinikaXPSaveNewVisit a = save("201", "101", 0, List.of(prof("WSC"), prof("KAS"), prof("EUT")), line("1003", 1), line("2003", 1));
		printList(a, "Zgoda na eutanazję(PDF)", "Zaświadczenie o zgonie(PDF)", "Zaświadczenie o sterelizacji(PDF)",
				"Zaświadczenie o szczepieniu przeciw wściekliźnie(PDF)");
		List<PrintMedia> rows = media(4);
		// The rabies prophylaxis row's id is part of the certificate number, written as id/year.
		String profId = row("SELECT PROF_ID FROM PROF WHERE WIZ_ID=? AND IS_WSCIEKL='T'", KlinikaXPSaveNewVisit.VisId).get(0);
		String[] titles = { "ZAŚWIADCZENIEoszczepieniupsaprzeciwkowściekliźnie" + profId + "/" + KlinikaXPSaveNewVisit.Date.substring(0, 4),
				"wykonanozabiegsterylizacjizwierzęcia:", "Świadectwozgonuzwierzęcia", "wyrażeniuzgodynawykonanieeutanazji" };
		// Rows come back newest first, so DOC_TYPE runs 8, 7, 6, 5 and the titles array follows
		// that same order, the reverse of the ticked order.
		for (int i = 0; i < 4; i++) {
			PrintMedia m = rows.get(i);
			assertEquals(8 - i, m.DOC_TYPE);
			assertEquals("Burek", m.ANI_NAME);
			assertEquals(KlinikaXPSaveNewVisit.VisId, m.WIZ_ID);
			String text = pdf(m.PATH);
			assertTrue(m.PATH + ": " + text, text.contains(titles[i]) && text.contains("Burek") && text.contains("KowalskiJan"));
		}
		// The newest row, the rabies certificate, must also name the batch of the vaccine line.
		assertTrue(pdf(rows.get(0).PATH).contains("dawka,RAB-C1"));
		assertEquals(4, Set.of(rows.get(0).PATH, rows.get(1).PATH, rows.get(2).PATH, rows.get(3).PATH).size());
	}

	private static Object field(Object o, String name) {
		try {
			// Only fields declared on the object's own class are found, not inherited ones; any
			// reflection failure becomes an AssertionError so the test fails at once.
			Field f = o.getClass().getDeclaredField(name);
			f.setAccessible(true);
			return f.get(o);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/** The next screen the app starts (for a result) whose intent matches. */
	private static ShadowActivity.IntentForResult started(Activity a, Predicate<Intent> which) {
		// A one-slot array lets the lambda hand the intent out. Each poll takes the next started
		// intent, so ones that do not match are dropped for good.
		ShadowActivity.IntentForResult[] r = new ShadowActivity.IntentForResult[1];
		waitUntil(() -> (r[0] = Shadows.shadowOf(a).getNextStartedActivityForResult()) != null && which.test(r[0].intent));
		return r[0];
	}

	/** Picks the paired printer in the DeviceListActivity the app starts, and hands the result back. */
	private static void pickPrinter(Activity a) {
		// An explicit component filters out implicit requests, such as the enable-Bluetooth one.
		Intent i = started(a, x -> x.getComponent() != null).intent;
		assertEquals(DeviceListActivity.class.getName(), i.getComponent().getClassName());
		DeviceListActivity list = Robolectric.buildActivity(DeviceListActivity.class, i).setup().get();
		assertEquals("MEFA 12\n" + PRINTER, list.getListAdapter().getItem(0));
		Shadows.shadowOf(list.getListView()).performItemClick(0);
		assertTrue(list.isFinishing());
		// Delivers the picker's result code and data back to the app's screen, as the system would
		// on return.
		Shadows.shadowOf(a).receiveResult(i, Shadows.shadowOf(list).getResultCode(), Shadows.shadowOf(list).getResultIntent());
	}

	/** The bytes the printer's socket receives, read from the other end of the socket BluetoothService holds. */
	private static byte[] printed(Object service, Object previous) {
		// Waiting for a socket other than previous keeps a second print from being read off the
		// first print's socket.
		waitUntil(() -> field(service, "mBluetoothSocket") != null && field(service, "mBluetoothSocket") != previous);
		BluetoothSocket s = (BluetoothSocket) field(service, "mBluetoothSocket");
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		Thread reader = new Thread(() -> {
			try {
				// The shadow sink yields what the app wrote; reading stops at end of stream or at
				// an IOException, and waiting for the reader thread to end guarantees every byte
				// has been collected.
				InputStream in = Shadows.shadowOf(s).getOutputStreamSink();
				for (int b; (b = in.read()) >= 0;)
					out.write(b);
			} catch (IOException writerDone) {
				// the print thread has ended
			}
		});
		reader.start();
		waitUntil(() -> !reader.isAlive());
		return out.toByteArray();
	}

	@SuppressWarnings("unchecked")
	private static byte[] built(Object service, int copies) throws IOException {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		for (int c = 0; c < copies; c++)
			for (byte[] chunk : (List<byte[]>) field(service, "printlist"))
				b.write(chunk);
		return b.toByteArray();
	}

	private static void pairPrinter(boolean enabled) {
		// The shadow device is the only bonded one; enabled sets whether the adapter starts
		// switched on.
		BluetoothDevice printer = ShadowBluetoothDevice.newInstance(PRINTER);
		Shadows.shadowOf(printer).setName("MEFA 12");
		Shadows.shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Set.of(printer));
		Shadows.shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(enabled);
	}

	/** J26: the treatment book, then the invoice, reach the paired printer picked in DeviceListActivity; KlinikaXPTab opens. */
	@Test
	public void bluetoothBookThenInvoice() throws Exception {
		pairPrinter(true);
		// Count 0 with PozCount 5: sold over the counter but not used in treatment.
		LekiAndZabiegi sold = line("1002", 0);
		sold.PozCount = 5;
		KlinikaXPSaveNewVisit a = save("204", "103", 1, List.of(), line("1001", 30), line("2001", 1), sold);
		List<String> visit = row("SELECT w.DOC_ID, d.BRUTTO FROM WIZYTY w JOIN DOKUMENTY d ON d.DOK_ID=w.DOC_ID WHERE w.WIZ_ID=?",
				KlinikaXPSaveNewVisit.VisId);
		printList(a, "Drukuj książkę leczenia zwierząt(Bluetooth - MEFA 12)");
		// The service is taken before the picker runs so printed() can watch its socket field.
		Object service = field(a, "mService");
		pickPrinter(a);
		byte[] book = printed(service, null);
		// The book goes out in two copies, which is why the document id must appear at two
		// different positions below.
		assertArrayEquals(built(service, 2), book);
		// Printer bytes are decoded as ISO-8859-2 so the Polish letters compare correctly.
		String text = new String(book, "ISO-8859-2");
		assertTrue(text, text.indexOf("Dokumenty: " + visit.get(0)) != text.lastIndexOf("Dokumenty: " + visit.get(0)));
		assertTrue(text, text.contains("Oświadczam, że nabyte produkty lecznicze"));
		String table = new String(java.nio.file.Files.readAllBytes(new File(android.os.Environment.getExternalStorageDirectory(),
				"KlinikaXPDoc/KS_LECZ_" + visit.get(0).replace("/", "_") + ".txt").toPath()), "UTF-8");
		assertTrue(table, table.contains("MEL-B1")); // bought, not used: in the book's purchased-products rows

		// Kept so the invoice wait skips this socket.
		Object bookSocket = field(service, "mBluetoothSocket");
		answer("Czy chcesz wydrukować fakturę", YES);
		pickPrinter(a);
		byte[] invoice = printed(service, bookSocket);
		assertArrayEquals(built(service, 1), invoice);
		text = new String(invoice, "ISO-8859-2");
		double brutto = Double.parseDouble(visit.get(1));
		// The invoice carries its document id on a line of its own, then the amount due followed
		// by the same amount in words.
		assertTrue(text, text.contains("\n" + visit.get(0) + "\n")
				&& text.contains("Należność do zapłaty: " + brutto + " zł\n" + Slownie.procKwotaSlownie(brutto))
				&& text.contains("AMOKSYCYLINA") && text.contains("Gospodarstwo Rolne Wiśniewski Tomasz"));
		// Each poll takes one started activity until it is the tab screen.
		waitUntil(() -> {
			Intent next = Shadows.shadowOf(a).getNextStartedActivity();
			return next != null && KlinikaXPTab.class.getName().equals(next.getComponent().getClassName());
		});
		assertTrue(KlinikaXPSaveNewVisit.mNewVisit.isFinishing());
	}

	/** Bluetooth off: the app asks to turn it on, then opens the picker; Back there goes on with the next ticked print. */
	@Test
	public void bluetoothOffAndPickerCancelled() throws Exception {
		// The printer is bonded, but the adapter is switched off.
		pairPrinter(false);
		KlinikaXPSaveNewVisit a = save("204", "103", 1, List.of(), line("2001", 1));
		printList(a, "Drukuj dokument(Bluetooth - MEFA 12)", "Drukuj książkę leczenia zwierząt(PDF)");
		// The first screen started for a result must be the enable request; RESULT_OK is fed back
		// as if the user agreed.
		ShadowActivity.IntentForResult enable = started(a, i -> true);
		assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, enable.intent.getAction());
		Shadows.shadowOf(a).receiveResult(enable.intent, Activity.RESULT_OK, null);
		Intent picker = started(a, i -> true).intent;
		assertEquals(DeviceListActivity.class.getName(), picker.getComponent().getClassName());
		DeviceListActivity list = Robolectric.buildActivity(DeviceListActivity.class, picker).setup().get();
		list.onBackPressed();
		// Whatever result the picker set on Back is handed to the app unchanged.
		Shadows.shadowOf(a).receiveResult(picker, Shadows.shadowOf(list).getResultCode(), Shadows.shadowOf(list).getResultIntent());
		// Only the PDF book leaves a row; the Bluetooth document prints nothing and opens no
		// socket.
		assertEquals(3, media(1).get(0).DOC_TYPE);
		assertNull(field(field(a, "mService"), "mBluetoothSocket"));
	}

	/** The print list offers the treatment book only for a food animal and certificates only for their prophylaxis; Cancel prints nothing. */
	@Test
	public void printListFollowsTheVisit() throws Exception {
		// A visit with one line and the ODR prophylaxis, so neither the treatment book nor any
		// certificate is expected.
		KlinikaXPSaveNewVisit a = save("210", "106", 0, List.of(prof("ODR")), line("2001", 1));
		Dialog d = printList(a);
		ListView lv = d.findViewById(R.id.checkBox_list);
		List<String> offered = new ArrayList<>();
		for (int i = 0; i < lv.getAdapter().getCount(); i++)
			offered.add(((KlinikaXPStruct.ActionPrint) lv.getAdapter().getItem(i)).ActionText);
		assertEquals(List.of("Drukuj dokument(PDF)", "Drukuj dokument(Bluetooth - MEFA 12)"), offered);
		d.findViewById(R.id.PrintCheckBtnCancel).performClick();
		assertFalse(d.isShowing());
		// Cancel closes the dialog, and the print-media table stays empty.
		assertEquals(0, new DatabaseHandlerPrintMedia(a).getMediaAll().size());
	}

	/** J27: the documents screen lists the PDFs newest first with their types, opens one in a viewer, clears the list. */
	@Test
	public void documentsScreen() throws Exception {
		KlinikaXPSaveNewVisit a = save("203", "102", 0, List.of(prof("EUT")), line("2006", 1));
		printList(a, "Drukuj dokument(PDF)", "Zgoda na eutanazję(PDF)");
		List<PrintMedia> printed = media(2);
		// Robolectric's MIME map needs the pdf mapping, or the viewer intent would carry no type.
		Shadows.shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("pdf", "application/pdf");
		Activity docs = Robolectric.buildActivity(KlinikaXPDocuments.class,
				new Intent(Intent.ACTION_VIEW).setClassName("main.klinikaxp", KlinikaXPDocuments.class.getName())).setup().get();
		ListView lv = docs.findViewById(R.id.docs_List);
		assertEquals(2, lv.getAdapter().getCount());
		// Newest first: the euthanasia consent, ticked last, comes before the document.
		String[] types = { "Zgoda na eutanazję", "Dokument" };
		for (int i = 0; i < 2; i++) {
			TextView type = lv.getAdapter().getView(i, null, lv).findViewById(R.id.docRow_Doc_Type);
			assertEquals(types[i], type.getText().toString());
			assertEquals("Łatka", ((TextView) lv.getAdapter().getView(i, null, lv).findViewById(R.id.docRow_Ani_id)).getText().toString());
		}
		// Position 1 is the document, and media() returns the same newest-first order, so it
		// matches printed.get(1).
		Shadows.shadowOf(lv).performItemClick(1);
		Intent view = Shadows.shadowOf(docs).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(Uri.parse("file://" + printed.get(1).PATH), view.getData());
		assertEquals("application/pdf", view.getType());
		assertTrue(new File(view.getData().getPath()).length() > 0);

		// RoboMenu lets the options-menu callbacks run without an action bar; item 0 is the clear
		// command.
		Menu menu = new RoboMenu(docs);
		docs.onCreateOptionsMenu(menu);
		assertEquals("Wyczyść listę", menu.getItem(0).getTitle().toString());
		docs.onOptionsItemSelected(menu.getItem(0));
		// Clearing empties both the adapter on screen and the stored rows.
		assertEquals(0, lv.getAdapter().getCount());
		assertEquals(0, new DatabaseHandlerPrintMedia(docs).getMediaAll().size());
	}

	/** J34: the tab screen a Bluetooth print opens: visits, price list and "more" with its rows; Back logs out. */
	@Test
	public void tabScreen() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// An active, connected Wi-Fi network is set before the tab screen is built.
		Shadows.shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(ShadowNetworkInfo
				.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		KlinikaXPTab tab = Robolectric.buildActivity(KlinikaXPTab.class,
				new Intent(Intent.ACTION_VIEW).setClassName("main.klinikaxp", KlinikaXPTab.class.getName())).setup().get();
		TabHost th = tab.getTabHost();
		String[] labels = { tab.getString(R.string.VisitsStr), tab.getString(R.string.priceList), tab.getString(R.string.more) };
		Class<?>[] screens = { KlinikaXPVisits.class, KlinikaXPMagazin.class, KlinikaXPAnimalTab.class };
		Intent content = null;
		// Each tab is selected in turn and its label and content intent are checked; the last
		// content, the "more" screen, is reused below.
		for (int i = 0; i < 3; i++) {
			th.setCurrentTab(i);
			ShadowTabHost.ShadowTabSpec spec = Shadows.shadowOf(Shadows.shadowOf(th).getCurrentTabSpec());
			assertEquals(labels[i], spec.getIndicatorLabel());
			content = spec.getContentAsIntent();
			assertEquals(screens[i].getName(), content.getComponent().getClassName());
		}
		KlinikaXPAnimalTab more = Robolectric.buildActivity(KlinikaXPAnimalTab.class, content).setup().get();
		ListView lv = more.findViewById(R.id.ActionAnimals);
		List<String> rows = new ArrayList<>();
		for (int i = 0; i < lv.getCount(); i++)
			rows.add(((KlinikaXPAnimalTab.ItemRow) lv.getItemAtPosition(i)).getNazwa());
		assertEquals(List.of(tab.getString(R.string.TimeTable), "Mutlimedia", tab.getString(R.string.Vademecum), "Synchronizacja",
				tab.getString(R.string.Settings), tab.getString(R.string.Info)), rows);
		// Indexed by row; null skips the synchronisation row, and row 5 (info) opens a dialog
		// instead of a screen.
		Class<?>[] opens = { KlinikaXPTerm.class, KlinikaXPSmbSettings.class, KlinikaXPVademecum.class, null, KlinikaXPSettingsFrm.class };
		for (int i = 0; i < opens.length; i++)
			if (opens[i] != null) {
				// A null view is enough here, since only the position and id are passed to the
				// click listener.
				lv.performItemClick(null, i, i);
				assertEquals(opens[i].getName(), Shadows.shadowOf(more).getNextStartedActivity().getComponent().getClassName());
			}
		lv.performItemClick(null, 5, 5);
		Dialog info = ShadowDialog.getLatestDialog();
		// The info dialog shows the app version and the licence text from resources.
		assertEquals("1.1.11.9", ((TextView) info.findViewById(R.id.AppVer)).getText().toString());
		assertEquals(tab.getString(R.string.LicB), ((TextView) info.findViewById(R.id.KlinikaXPVersionText)).getText().toString());

		// Back shows a dialog with a logout button; pressing it starts the login page and finishes
		// the tab screen.
		tab.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		ShadowDialog.getLatestDialog().findViewById(R.id.LogoutBtn).performClick();
		assertEquals(KlinikaXPLoginPage.class.getName(), Shadows.shadowOf(tab).getNextStartedActivity().getComponent().getClassName());
		assertTrue(tab.isFinishing());
	}
}

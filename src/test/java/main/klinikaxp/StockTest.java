/*
 * Exercises the price list, the drug reference list and the barcode assignment dialog from the
 * Operations screen. Tests open each screen from its tile, drive searches and scans, and read back
 * what the lists and detail screens draw. Row texts are gathered by rendering each adapter
 * position into a fresh view and joining only the visible fields. Scans are simulated by answering
 * the scanner intent the screen started with a result or a cancel. The static login option set by
 * the barcode tests is cleared after every test.
 */
package main.klinikaxp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.http.message.BasicNameValuePair;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

public class StockTest extends AppTest {
	/**
	 * Two tests set the static login option; clearing it keeps later tests from starting with it.
	 */
	@After
	public void forgetLogin() {
		KlinikaXPData.optLogin = null;
	}

	/** The list's rows as the screen draws them: the shown texts of each row joined. */
	private static List<String> rows(ListView list, int... ids) {
		List<String> r = new ArrayList<>();
		// A null convertView makes the adapter build a new view for each position, so this checks
		// binding alone; priceListRowsWhileScrolling checks reused views.
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			r.add(row(list.getAdapter().getView(i, null, list), ids));
		return r;
	}

	private static String row(View v, int... ids) {
		StringBuilder b = new StringBuilder();
		for (int id : ids)
			if (v.findViewById(id).getVisibility() == View.VISIBLE)
				b.append(b.length() > 0 ? " | " : "").append(((TextView) v.findViewById(id)).getText());
		return b.toString();
	}

	/** The scanner app hands a code (null: the scan was cancelled) back to the screen that started it. */
	private static void scan(Activity a, String code) {
		// Fails unless the screen has started an activity for result with the scanner action.
		Intent sent = Shadows.shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals("com.google.zxing.client.android.SCAN", sent.getAction());
		// A cancel returns no data intent, as the scanner does.
		Shadows.shadowOf(a).receiveResult(sent, code == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK,
				code == null ? null : new Intent().putExtra("SCAN_RESULT", code));
	}

	private static Activity search(Activity mag, String text, int rows) {
		ListView list = mag.findViewById(android.R.id.list);
		((EditText) mag.findViewById(R.id.SearchMag)).setText(text);
		mag.findViewById(R.id.MagSerachBtn).performClick();
		// Waiting for the latest dialog to close too means the search's progress dialog is gone,
		// not just that the count matched midway.
		waitUntil(() -> list.getAdapter().getCount() == rows && !ShadowDialog.getLatestDialog().isShowing());
		return mag;
	}

	/** J28: search, a scanned barcode put into the search, and the tapped item's details with its batches. */
	@Test
	public void priceListSearchScanAndDetails() throws Exception {
		Activity mag = search(build(tile(R.string.priceList)), "wściek", 2);
		ListView list = mag.findViewById(android.R.id.list);
		// The quantity part lists each warehouse's stock and their sum: 40 + 10 = 50.
		assertEquals(List.of("Obserwacja w kierunku wścieklizny | 60.0 zł",
				"Szczepionka przeciw wściekliźnie 1 dawka | 35.0 zł | ilość: ( 01:40.0 + 02:10.0 ) = 50.0"),
				rows(list, R.id.MagItemName, R.id.MagRowPrice, R.id.MagQtyAndJM));

		mag.findViewById(R.id.MagBarCodeScannerBtn).performClick();
		// No search click follows; the scan result fills the field and starts the search by
		// itself, which the wait below relies on.
		scan(mag, "5901234560012");
		assertEquals("5901234560012", text(mag, R.id.SearchMag));
		waitUntil(() -> list.getAdapter().getCount() == 1 && !ShadowDialog.getLatestDialog().isShowing());
		assertEquals(List.of("Amoksycylina 150 mg/ml zawiesina inj. | 1.2 zł | ilość: ( 01:500.0 ) = 500.0"),
				rows(list, R.id.MagItemName, R.id.MagRowPrice, R.id.MagQtyAndJM));

		list.performItemClick(null, 0, 0);
		Activity info = follow(mag);
		ListView series = info.findViewById(R.id.SeriesList);
		loaded();
		assertEquals("Amoksycylina 150 mg/ml zawiesina inj. 500.0 ml 1.20 5901234560012 AMX150 Towar. Nie Antybiotyki",
				String.join(" ", text(info, R.id.MagNazwaText), text(info, R.id.MagStanText), text(info, R.id.MagCenaSprzedBrtText),
						text(info, R.id.MagBarCodeText), text(info, R.id.MagCodeInfo), text(info, R.id.MagTypeText),
						text(info, R.id.MagPsychoText), text(info, R.id.MagGroupText)));
		// Expiry dates come from the same database's today(), so the expectations follow the day
		// of the run. The batch with 0.0 left is still listed.
		assertEquals(List.of("AMX-A1 | " + one("SELECT date(today(), '+200 days')") + " | 0.0",
				"AMX-B2 | " + one("SELECT date(today(), '+500 days')") + " | 200.0",
				"AMX-C3 | " + one("SELECT date(today(), '+800 days')") + " | 300.0"),
				rows(series, R.id.SeriaText, R.id.DataWaznText, R.id.CountText));
	}

	/** J29: a page of 200, the next page read on as the list scrolls, a search, and a drug's description and picture. */
	@Test
	public void vademecumPagesSearchAndPicture() throws Exception {
		Activity vad = build(tile(R.string.Vademecum));
		ListView list = vad.findViewById(R.id.VademList);
		// The first page holds 200 rows.
		waitUntil(() -> list.getAdapter().getCount() == 200);
		// scrolled by half a row at a time, so each step draws at most one new row
		while (list.getLastVisiblePosition() <= 130)
			list.scrollListBy(list.getChildAt(0).getHeight() / 2);
		// Reaching past row 130 loads the next page, here the remaining 40 rows.
		waitUntil(() -> list.getAdapter().getCount() == 240 && !ShadowDialog.getLatestDialog().isShowing());
		Set<String> names = new HashSet<>();
		for (int i = 0; i < 240; i++)
			names.add(((KlinikaXPStruct.Vademecum) list.getItemAtPosition(i)).getNazwa());
		// Set equality shows the 240 loaded rows cover every name in the table; duplicate names
		// would collapse.
		assertEquals(new HashSet<>(column("SELECT NAZWA FROM VADEMECUM")), names);

		((EditText) vad.findViewById(R.id.Search)).setText("Rabivac 5 dawek");
		vad.findViewById(R.id.VademFindBtn).performClick();
		waitUntil(() -> list.getAdapter().getCount() == 1 && !ShadowDialog.getLatestDialog().isShowing());
		list.performItemClick(null, 0, 0);
		Activity info = follow(vad);
		loaded();
		// The extra carries the row id, which the queries below use as rowid 5.
		assertEquals("5", info.getIntent().getStringExtra("autoNr"));
		assertEquals(one("SELECT NAZWA||' / '||NAZWA2 FROM VADEMECUM WHERE rowid=5"), text(info, R.id.ItemName) + " / " + text(info, R.id.Nazwa2));
		LinearLayout desc = info.findViewById(R.id.VademDesc);
		// The description is built as label and value views in turn, so child 0 is the label and
		// child 1 its value.
		assertEquals("Postać: ", ((TextView) desc.getChildAt(0)).getText().toString());
		assertEquals(one("SELECT POSTAC FROM VADEMECUM WHERE rowid=5"), ((TextView) desc.getChildAt(1)).getText().toString());
		ImageView pic = info.findViewById(R.id.pic_mini);
		assertEquals(View.VISIBLE, pic.getVisibility());
		// The picture is shown scaled to a width of 150.
		assertEquals(150, ((BitmapDrawable) pic.getDrawable()).getBitmap().getWidth());
	}

	/** The items without a barcode come one after another in a dialog that opens from the screen's only row. */
	private static Dialog barcodes(Activity ops) {
		// Kept so a dialog left from an earlier step is not mistaken for the new one.
		Dialog before = ShadowDialog.getLatestDialog();
		((ListView) ops.findViewById(R.id.SettingList)).performItemClick(null, 0, 0);
		// Checking for bcd_scan makes sure it is the barcode dialog and not some other dialog.
		waitUntil(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().findViewById(R.id.bcd_scan) != null);
		return ShadowDialog.getLatestDialog();
	}

	private static String title(Dialog d) {
		return String.valueOf(Shadows.shadowOf(d).getTitle());
	}

	/** J30: items without a barcode one after another; a scanned code is stored and found again through the price list. */
	@Test
	public void barcodeIsStoredAndFound() throws Exception {
		// The Operations screen is opened with a login set in the static option list; forgetLogin
		// removes it.
		KlinikaXPData.optLogin = new ArrayList<>(List.of(new BasicNameValuePair("login", "anna")));
		Activity ops = build(tile(R.string.Operations));
		Dialog dlg = barcodes(ops);
		assertEquals("Butorfanol 10 mg/ml inj.", title(dlg));
		assertEquals("30.0 ml", ((TextView) dlg.findViewById(R.id.bcd_qty_jm)).getText().toString());
		dlg.findViewById(R.id.bcd_scan).performClick();
		// A scan stores the code and moves the dialog to the next item, hence the new title.
		scan(ops, "5909990001234");
		assertEquals("Fipronil krople spot-on 10-20 kg", title(dlg));
		// Storing happens in the background, so it is polled. Item 1014 is the one just scanned,
		// and the search below finds it as Butorfanol.
		waitUntil(() -> "5909990001234".equals(one("SELECT BARCODE FROM CENNIK WHERE ITEM_ID='1014'")));

		Activity mag = search(build(tile(R.string.priceList)), "5909990001234", 1);
		assertEquals(List.of("Butorfanol 10 mg/ml inj. | 12.0 zł | ilość: ( 01:30.0 ) = 30.0"),
				rows(mag.findViewById(android.R.id.list), R.id.MagItemName, R.id.MagRowPrice, R.id.MagQtyAndJM));
	}

	/** J28 rules: Enter on an empty search lists every item once with its warehouses summed; reused rows keep their own look; a cancelled scan changes nothing. */
	@Test
	public void priceListRowsWhileScrolling() throws Exception {
		Activity mag = build(tile(R.string.priceList));
		ListView list = mag.findViewById(android.R.id.list);
		// Enter on the empty field starts a search for everything.
		mag.findViewById(R.id.SearchMag).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		waitUntil(() -> list.getAdapter().getCount() > 0 && !ShadowDialog.getLatestDialog().isShowing());
		// As many rows as CENNIK has items, so an item held in two warehouses is still one row.
		assertEquals(one("SELECT count(*) FROM CENNIK"), String.valueOf(list.getAdapter().getCount()));
		// That item's two warehouses are summed: 15 + 6 = 21.
		assertTrue(rows(list, R.id.MagItemName, R.id.MagQtyAndJM).contains("Fipronil krople spot-on 10-20 kg | ilość: ( 01:15.0 + 02:6.0 ) = 21.0"));
		int seen = 0;
		do {
			for (int i = 0; i < list.getChildCount(); i++, seen++) {
				View v = list.getChildAt(i);
				// Child i sits at the first visible position plus i.
				KlinikaXPStruct.MagazinItem o = (KlinikaXPStruct.MagazinItem) list.getItemAtPosition(list.getFirstVisiblePosition() + i);
				boolean goods = o.getIsTowar().equals("T");
				assertEquals(o.getNazwa(), goods, v.findViewById(R.id.MagQtyAndJM).getVisibility() == View.VISIBLE);
				// Service rows, and only they, get the dark grey background; a reused row must not
				// keep the other kind's look.
				assertEquals(o.getNazwa(), !goods, v.getBackground() instanceof ColorDrawable
						&& ((ColorDrawable) v.getBackground()).getColor() == Color.rgb(61, 61, 61));
			}
			// Scrolling one row at a time makes consecutive screens overlap, so rows are checked
			// again in reused views.
			list.scrollListBy(list.getChildAt(0).getHeight());
		} while (list.getLastVisiblePosition() < list.getCount() - 1);
		// More checks than items shows the loop went past the first screen; if that screen held
		// every row, seen would equal the count.
		assertTrue(seen > list.getCount());

		mag.findViewById(R.id.MagBarCodeScannerBtn).performClick();
		Dialog before = ShadowDialog.getLatestDialog();
		scan(mag, null);
		assertEquals("", text(mag, R.id.SearchMag));
		// No new dialog means no search was started.
		assertEquals(before, ShadowDialog.getLatestDialog());
	}

	/** J28 rules: a service's details say "Usługa.", empty fields read "Brak danych." and with no batches the series section is hidden. */
	@Test
	public void serviceDetailsWithoutBatches() throws Exception {
		Activity mag = search(build(tile(R.string.priceList)), "TPLO", 1);
		((ListView) mag.findViewById(android.R.id.list)).performItemClick(null, 0, 0);
		Activity info = follow(mag);
		loaded();
		// The price has two decimals, and a service's stock reads 0.0 with its unit.
		assertEquals("Zabieg ortopedyczny TPLO | Usługa. | Brak danych. | Cena zawiera implanty. | 3500.00 | 0.0 usł",
				String.join(" | ", text(info, R.id.MagNazwaText), text(info, R.id.MagTypeText), text(info, R.id.MagBarCodeText),
						text(info, R.id.MagOpisText), text(info, R.id.MagCenaSprzedBrtText), text(info, R.id.MagStanText)));
		assertEquals(View.GONE, info.findViewById(R.id.SeriesLL).getVisibility());
	}

	/** J29 rules: a drug neither on prescription nor available gets the no_rp icon in the list and its card, and without a picture none is shown. */
	@Test
	public void vademecumDrugWithoutPicture() throws Exception {
		Activity vad = build(tile(R.string.Vademecum));
		ListView list = vad.findViewById(R.id.VademList);
		waitUntil(() -> list.getAdapter().getCount() == 200);
		((EditText) vad.findViewById(R.id.Search)).setText("Ivermec 5 mg");
		// Enter in the search field searches like the find button.
		vad.findViewById(R.id.Search).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		waitUntil(() -> list.getAdapter().getCount() == 1 && !ShadowDialog.getLatestDialog().isShowing());
		assertEquals(R.drawable.no_rp, icon(list.getAdapter().getView(0, null, list), R.id.img32));
		list.performItemClick(null, 0, 0);
		Activity info = follow(vad);
		loaded();
		assertEquals("Ivermec 5 mg", text(info, R.id.ItemName));
		assertEquals(R.drawable.no_rp, icon(info.getWindow().getDecorView(), R.id.img_rp));
		assertEquals(View.GONE, info.findViewById(R.id.pic_mini).getVisibility());
	}

	/** J30 rules: "Dalej" and a cancelled scan store nothing; after the last item the dialog closes; the list then lacks only the stored item. */
	@Test
	public void barcodeSkipCancelAndEnd() throws Exception {
		KlinikaXPData.optLogin = new ArrayList<>(List.of(new BasicNameValuePair("login", "anna")));
		Activity ops = build(tile(R.string.Operations));
		Dialog dlg = barcodes(ops);
		List<String> before = new ArrayList<>();
		before.add(title(dlg));
		// "Dalej" skips the first item without storing anything.
		dlg.findViewById(R.id.bcd_next).performClick();
		before.add(title(dlg));
		dlg.findViewById(R.id.bcd_scan).performClick();
		// The cancelled scan also moves on. The title recorded next is the item that then gets
		// ABC-77, which is why removing that name later makes the two passes equal.
		scan(ops, null);
		before.add(title(dlg));
		dlg.findViewById(R.id.bcd_scan).performClick();
		scan(ops, "ABC-77");
		// The remaining items are stepped through with "Dalej" until the dialog closes after the
		// last one.
		while (dlg.isShowing()) {
			before.add(title(dlg));
			dlg.findViewById(R.id.bcd_next).performClick();
		}
		waitUntil(() -> "ABC-77".equals(one("SELECT BARCODE FROM CENNIK WHERE ITEM_ID='1011'")));
		// The skipped and the cancelled item kept no barcode.
		assertEquals("0", one("SELECT count(*) FROM CENNIK WHERE BARCODE<>'' AND ITEM_ID IN ('1014', '1007')"));

		// A second pass over the items that still have no barcode.
		Dialog again = barcodes(ops);
		List<String> after = new ArrayList<>();
		while (again.isShowing()) {
			after.add(title(again));
			again.findViewById(R.id.bcd_next).performClick();
		}
		// Only the stored item drops out; the rest keep their order.
		before.remove("Immunostymulator dla psów i kotów");
		assertEquals(before, after);
		assertEquals(5, after.size());
	}
}

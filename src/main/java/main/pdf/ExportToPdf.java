/*
 * Builds up to two PDF files for one visit on a background thread: a sales document with seller,
 * buyer, item, VAT summary and amount-to-pay tables, and a landscape Ks document that lists used
 * and handed-over goods per delivery batch. exec stores the progress dialog and starts execute,
 * which fetches customer and animal data, writes the chosen documents with iText while posting
 * progress ticks to the UI thread, records one file through DatabaseHandlerPrintMedia and then
 * calls PrintActionExec on the owner. Shared fields carry results between steps: isPoz is set by
 * addKsUseItems and read by AddKs, and GlobalValue is set by AddSummaryItems and read by
 * AddSummaryDoc, so each pair must run in that order.
 */
package main.pdf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import com.itextpdf.text.BaseColor;
import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Element;
import com.itextpdf.text.Font;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.Phrase;
import com.itextpdf.text.pdf.BaseFont;
import com.itextpdf.text.pdf.PdfPCell;
import com.itextpdf.text.pdf.PdfPTable;
import com.itextpdf.text.pdf.PdfWriter;

import common.ComProc;
import common.Slownie;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Date;

import main.klinikaxp.DataFromServices;
import main.klinikaxp.DatabaseHandlerPrintMedia;
import main.klinikaxp.KlinikaXPData;
import main.klinikaxp.KlinikaXPNewVisits;
import main.klinikaxp.KlinikaXPSaveNewVisit;
import main.klinikaxp.KlinikaXPSettings;
import main.klinikaxp.KlinikaXPStruct.DocDtlItem;
import main.klinikaxp.KlinikaXPStruct.LekiAndZabiegi;
import main.klinikaxp.KlinikaXPStruct.MagDostItem;
import main.klinikaxp.KlinikaXPStruct.PrintMedia;
import main.klinikaxp.R;

import org.json.JSONArray;
import org.json.JSONException;

public class ExportToPdf {
	/**
	 * Item list shared with the caller; addKsUseItems changes its entries by setting do_opisu and
	 * attaching delivery rows, so the list is not left as it was passed in.
	 */
	private ArrayList<LekiAndZabiegi> LekZab = null;
	private String docId = "";
	private String fileName = "";
	/**
	 * Public so callers can find the Ks file; it is built in the constructor even when PrintKs is
	 * false.
	 */
	public String fileNameKs = "";
	private boolean isBig = false;
	/**
	 * rabat and cenaRabat are overwritten by AddItemsInfo each time it finds items for which isRP
	 * is true.
	 */
	private double cena = 0, rabat = 0, cenaRabat = 0;
	private String CustId = "", AniId = "";
	/**
	 * Must be a KlinikaXPSaveNewVisit, because execute casts it to that type at the end of every
	 * run.
	 */
	private Activity mOwner = null;
	private String Date = "";
	private String Time = "";
	private String PayType = "";
	private Font small = null;
	private Font normalFont = null;
	private Font smallBold = null;
	/**
	 * Times Roman defaults; the constructor replaces them with the embedded font, and they remain
	 * in use only if that font cannot be loaded.
	 */
	private Font catFont = new Font(Font.FontFamily.TIMES_ROMAN, 16,
			Font.BOLD);
	private Font subFont = new Font(Font.FontFamily.TIMES_ROMAN, 14,
			Font.BOLD);
	private ProgressDialog m_ProgressDialog = null;
	private String NrKs = "";
	/**
	 * Printed unchanged in the animal-count column of every row in the Ks table.
	 */
	private Integer AniCount = 1;
	private boolean PrintKs = false;
	private boolean PrintDoc = true;
	/**
	 * Changed only from updateProgressBar, which always runs on the UI thread, so the worker
	 * thread never writes it.
	 */
	private Integer progress = 0;
	/**
	 * Set by addKsUseItems when at least one handed-over item is written; AddKs reads it
	 * afterwards to choose the section number of the results heading.
	 */
	private boolean isPoz = false;
	/**
	 * Filled by execute before any document is built; AddKsBuyerInfo and addKsUseItems read it
	 * instead of fetching again.
	 */
	private JSONArray CustInfo = null;
	/**
	 * Empty until execute fills it; any index read before then throws and ends the run in the
	 * catch block of execute.
	 */
	private String AniInfo[] = new String[0];
	/**
	 * Unrounded gross total written by AddSummaryItems; AddSummaryDoc rounds it for display.
	 */
	private double GlobalValue = 0;

	public ExportToPdf(String CustId, String AniId, String PayType,
			String Date, String Time, String docId,
			ArrayList<LekiAndZabiegi> lz, String NrKs, Integer AniCount,
			boolean PrintKs, boolean PrintDoc, Activity owner) {
		super();
		this.LekZab = lz;
		this.docId = docId;
		this.AniCount = AniCount;
		// The output folder is created once under external storage; mkdir creates only the last
		// folder level and its result is not checked.
		File extStore = Environment.getExternalStorageDirectory();
		File KlinikaXPImg = new File(extStore + "/KlinikaXPDoc");
		if (!KlinikaXPImg.exists()) {
			KlinikaXPImg.mkdir();
		}
		// Slashes in docId are replaced because they would act as path separators; for example,
		// docId "FV 1/2" gives "FV 1_2.pdf", and the Ks file is "KS_LECZ_FV 1_2.pdf" in the same
		// folder.
		this.fileName = KlinikaXPImg + "/" + docId.replace("/", "_") + ".pdf";
		this.fileNameKs = KlinikaXPImg + "/KS_LECZ_" + docId.replace("/", "_")
				+ ".pdf";
		this.CustId = CustId;
		this.AniId = AniId;
		mOwner = owner;
		this.Date = Date;
		this.PayType = PayType;
		this.NrKs = NrKs;
		this.Time = Time;
		this.PrintKs = PrintKs;
		this.PrintDoc = PrintDoc;
		this.progress = 0;

		// All five fonts come from one base font with ISO-8859-2 encoding so that Polish
		// characters render; if loading fails, small, smallBold and normalFont stay null.
		try {
			// The third argument embeds the font in the PDF.
			BaseFont bf = BaseFont.createFont("com/itextpdf/text/pdf/fonts/arial.afm", "ISO-8859-2", true);
            this.small = new Font(bf, 8, Font.NORMAL);
			this.smallBold = new Font(bf, 8, Font.BOLD);
			this.catFont = new Font(bf, 11,Font.BOLD);
			this.subFont = new Font(bf, 11,
					Font.BOLD);
			this.normalFont = new Font(bf, 11, Font.NORMAL);
		} catch (DocumentException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Posted with runOnUiThread after each build step; each post raises the bar by one. The sales
	 * document posts nine ticks and AddKs posts ten, so each fits within the maximum of 10 per
	 * document that execute sets.
	 */
	private Runnable updateProgressBar = new Runnable() {
		@Override
		public void run() {
			// A null dialog means exec was called without one; in that case ticks are ignored and
			// progress stays at 0.
			if (m_ProgressDialog != null) {
				progress++;
				m_ProgressDialog.setProgress(progress);
			}
		}
	};

	/**
	 * Returns at once; the work runs on a new thread, and the owner learns that it has finished
	 * only through PrintActionExec.
	 */
	public void exec(ProgressDialog progressDialog) {
		m_ProgressDialog = progressDialog;
		Thread t = new Thread(this.execute);
		t.start();
	}

	/**
	 * Runs on the worker thread. Network calls and file writes happen here, and every dialog
	 * change is sent back to the UI thread.
	 */
	private Runnable execute = new Runnable() {
		@Override
		public void run() {
			try {
				if (m_ProgressDialog != null) {
					// Sets a maximum of 20 when both documents are built, otherwise 10, matching
					// the ten or so ticks that each document posts.
					if (PrintDoc && PrintKs) {
						mOwner.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								m_ProgressDialog.setMax(20);
								m_ProgressDialog.setProgress(0);
							}
						});
					} else {
						mOwner.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								m_ProgressDialog.setMax(10);
								m_ProgressDialog.setProgress(0);
							}
						});
					}
				}

				// Customer and animal data are fetched before any PDF is written, because the Ks
				// tables and the print-media record below read CustInfo and AniInfo.
				CustInfo = KlinikaXPData.HTTPJSONGet(
						"method=GetCustInfo&CustId=" + CustId.toString(), mOwner);
                AniInfo = DataFromServices.getAnimalInfo(AniId, mOwner);

				if (PrintDoc) {
					Document document = new Document();

					// One paragraph in the small font collects every block of the sales document,
					// and it is added to the document once at the end.
					Paragraph p = new Paragraph(null, small);
					PdfWriter.getInstance(document, new FileOutputStream(
							fileName));
					document.open();
					mOwner.runOnUiThread(updateProgressBar);
					addMetaData(document);
					mOwner.runOnUiThread(updateProgressBar);

					// Three-column header row: document id, an empty spacer cell, then the place
					// and date block.
					PdfPTable table = new PdfPTable(3);
					table.setWidthPercentage(95);
					table.getDefaultCell().setBorder(0);

					table.addCell(AddDocumentId());
					mOwner.runOnUiThread(updateProgressBar);
					table.addCell(new Paragraph(""));
					table.addCell(AddFakInfo());

					p.add(table);
					mOwner.runOnUiThread(updateProgressBar);
					// Second row: seller and buyer blocks side by side, each a nested one-column
					// table.
					table = new PdfPTable(2);
					table.setWidthPercentage(95);
					table.getDefaultCell().setBorder(0);

					table.addCell(AddSellerInfo(45));
					mOwner.runOnUiThread(updateProgressBar);
					table.addCell(AddBuyerInfo(45));
					mOwner.runOnUiThread(updateProgressBar);

					p.add(table);
					p.add(AddItemsInfo());
					mOwner.runOnUiThread(updateProgressBar);

					// The summary table sits in the right-hand column and leaves the left column
					// empty.
					table = new PdfPTable(2);
					table.setWidthPercentage(95);
					table.getDefaultCell().setBorder(0);

					table.addCell("");
					// AddSummaryItems must run before AddSummaryDoc, because it sets GlobalValue,
					// which the amount-to-pay line uses.
					table.addCell(AddSummaryItems());
					p.add(table);
					mOwner.runOnUiThread(updateProgressBar);
					p.add(AddSummaryDoc());
					document.add(p);
					mOwner.runOnUiThread(updateProgressBar);
					document.close();
				}

				// The Ks document is built after the sales document, so a failure while writing
				// the sales document skips it as well.
				if (PrintKs) {
					AddKs();
				}

				// Only one file is recorded per run. When both documents are built, only the sales
				// file is stored, with DOC_TYPE 1; the Ks file is stored, with DOC_TYPE 3, only
				// when the sales document was not requested.
				if (PrintDoc) {
					DatabaseHandlerPrintMedia dbPM = new DatabaseHandlerPrintMedia(
							mOwner);
					PrintMedia o = new PrintMedia();
					o.ANI_NAME = AniInfo[1];
					o.CUST_NAME = AniInfo[13];
					o.DATA = ComProc.DateToSQL(new Date());
					o.DOC_TYPE = 1;
					o.GODZ = ComProc.TimeToSQL(new Date());
					o.PATH = fileName;
					o.WIZ_ID = KlinikaXPSaveNewVisit.VisId;
					dbPM.addMedia(o);
				} else if (PrintKs) {
					DatabaseHandlerPrintMedia dbPM = new DatabaseHandlerPrintMedia(
							mOwner);
					PrintMedia o = new PrintMedia();
					o.ANI_NAME = AniInfo[1];
					o.CUST_NAME = AniInfo[13];
					o.DATA = ComProc.DateToSQL(new Date());
					o.DOC_TYPE = 3;
					o.GODZ = ComProc.TimeToSQL(new Date());
					o.PATH = fileNameKs;
					o.WIZ_ID = KlinikaXPSaveNewVisit.VisId;
					dbPM.addMedia(o);
				}
			} catch (Exception e) {
				e.printStackTrace();
				mOwner.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (m_ProgressDialog != null && m_ProgressDialog.isShowing()) {
							m_ProgressDialog.dismiss();
						}
						Toast.makeText(mOwner, "Nie udało się utworzyć dokumentu PDF.",
								Toast.LENGTH_LONG).show();
					}
				});
			}
			((KlinikaXPSaveNewVisit) mOwner).PrintActionExec();
		}
	};

	/**
	 * Turns a compact document number into the form number/month/year, adding the branch part when
	 * parameter WIZ-1004 equals "T". Input must have at least 9 characters, or substring throws.
	 * For example, "A12340042" gives branch "A", year "12", month "34" and number 42, so the
	 * result is "42/34/12", or "42/34/12/A" with the parameter set. A 10-character value such as
	 * "AB12340042" uses a two-character branch prefix and gives the same result with "/AB".
	 */
	public String formatNrks(String NrKs) {
		int docNumber;
		String year, month, oddzial;
		String NrDok = "";
		if (NrKs.length() <= 9) {
			// parseInt drops leading zeros, so "0042" is printed as 42.
			docNumber = Integer.parseInt(NrKs.substring(5, 9));
			year = NrKs.substring(1, 3);
			month = NrKs.substring(3, 5);
			oddzial = NrKs.substring(0, 1);
			NrDok = Integer.toString(docNumber) + "/" + month + "/" + year;
			if (DataFromServices.getParamValue("Parametr WIZ-1004", mOwner)
					.compareTo("T") == 0) {
				NrDok += "/" + oddzial;
			}
		} else {
			docNumber = Integer.parseInt(NrKs.substring(6, 10));
			year = NrKs.substring(2, 4);
			month = NrKs.substring(4, 6);
			oddzial = NrKs.substring(0, 2);
			NrDok = Integer.toString(docNumber) + "/" + month + "/" + year;
			if (DataFromServices.getParamValue("Parametr WIZ-1004", mOwner)
					.compareTo("T") == 0) {
				NrDok += "/" + oddzial;
			}
		}

		return NrDok;
	}

	/**
	 * Five-column block for the right-hand side of the Ks header. The document number spans four
	 * columns, and each of the next two rows pairs a label with a date and a time.
	 */
	private PdfPTable addKsInfo(int width) throws DocumentException {
		PdfPTable table = new PdfPTable(5);
		table.setWidthPercentage(width);
		table.setWidths(new int[] { 3, 1, 2, 1, 1 });
		table.addCell(new Paragraph("Nr dokumentu: ", subFont));
		PdfPCell c1 = new PdfPCell(new Paragraph(formatNrks(NrKs), subFont));
		c1.setColspan(4);
		table.addCell(c1);
		table.addCell(new Paragraph("zgłoszenie", small));
		// The report date and time come from static values of KlinikaXPNewVisits when they are not
		// empty; otherwise the document's own Date and Time are used. Slashes in the stored date
		// are changed to dashes.
		if (KlinikaXPNewVisits.DataZgl.compareTo("") == 0) {
			table.addCell(new Paragraph("data:", small));
			table.addCell(new Paragraph(Date, smallBold));
		} else {
			table.addCell(new Paragraph("data:", small));
			table.addCell(new Paragraph(KlinikaXPNewVisits.DataZgl.replace("/",
					"-"), smallBold));
		}
		if (KlinikaXPNewVisits.GodzZgl.compareTo("") == 0) {
			table.addCell(new Paragraph("godz:", small));
			table.addCell(new Paragraph(Time, smallBold));
		} else {
			table.addCell(new Paragraph("godz:", small));
			table.addCell(new Paragraph(KlinikaXPNewVisits.GodzZgl, smallBold));
		}
		table.addCell(new Paragraph("wykonanie czynności\nlekarsko-weterynaryjnej",
				small));
		table.addCell(new Paragraph("data:", small));
		table.addCell(new Paragraph(Date, smallBold));
		table.addCell(new Paragraph("godz:", small));
		table.addCell(new Paragraph(Time, smallBold));
		// The last row lists docId across the four value columns.
		table.addCell(new Paragraph("Dokumenty: ", small));
		PdfPCell c2 = new PdfPCell(new Paragraph(docId, small));
		c2.setColspan(4);
		table.addCell(c2);
		return table;
	}

    /**
     * Linear search that returns the name of the first item with a matching id, or an empty string
     * when there is none.
     */
    private String getItemIdName(String ItemId){
        String s = "";

        for (int i=0;i< LekZab.size();i++){
            LekiAndZabiegi item = LekZab.get(i);
            if (item.GetItemId().compareTo(ItemId)==0){
                s = item.GetNazwa();
                break;
            }
        }

        return s;
    }

	/**
	 * Builds the nine-column Ks table. It has a two-row header, then a row for each delivery batch
	 * of each used item, then an optional section of handed-over items, numbered on from the used
	 * rows. It changes LekZab items and sets isPoz as side effects.
	 */
	private PdfPTable addKsUseItems() throws DocumentException {
		PdfPTable table = new PdfPTable(9);
		table.setWidthPercentage(100);
		table.setWidths(new int[] { 1, 3, 1, 2, 2, 2, 2, 2, 2 });
		// Header row one: six cells span two rows and one cell spans four columns, so 6 + 4 = 10
		// would be too many; the count is 5 single-width cells plus 4 = 9. Row two then fills the
		// four sub-columns with the four cells that follow.
		PdfPCell c1 = new PdfPCell(new Paragraph("L.p.", small));
		c1.setRowspan(2);
		table.addCell(c1);
		PdfPCell c11 = new PdfPCell(new Paragraph(
				"Numer siedziby stada *) i opis\n"
						+ "leczonego zwierzęcia(gatunek, płeć, identyfikacja, "
						+ "numer identyfikacyjny, sposób oznakowania, wiek, oznakowanie, masa ciała)",
				small));
		c11.setRowspan(2);
		table.addCell(c11);
		PdfPCell c12 = new PdfPCell(new Paragraph(
				"Liczba leczonych zwierząt", small));
		c12.setRowspan(2);
		table.addCell(c12);
		PdfPCell c13 = new PdfPCell(new Paragraph(
				"Rozpoznanie lub wstępne rozpoznanie choroby", small));
		c13.setRowspan(2);
		table.addCell(c13);
		PdfPCell c14 = new PdfPCell(new Paragraph(
				"Zastosowane u poszczególnych zwierząt produkty lecznice lub nabyte przez\n"
						+ "posiadacza zwierzęcia produkty lecznicze weterynaryjne lub pasze lecznicze",
				small));
		c14.setColspan(4);
		table.addCell(c14);
		PdfPCell c15 = new PdfPCell(new Paragraph(
				"Zabiegi lecznicze lub profiaktyczne, zalecenia lekarskie oraz uwagi",
				small));
		c15.setRowspan(2);
		table.addCell(c15);
		PdfPCell c16 = new PdfPCell(
				new Paragraph(
						"Nazwa produktu leczniczego/produktu leczniczego weterynaryjnego/paszy leczniczej",
						small));
		table.addCell(c16);
		PdfPCell c17 = new PdfPCell(new Paragraph(
				"nr serii produktu leczniczego lub produktu leczniczego weterynaryjnego",
				small));
		table.addCell(c17);
		PdfPCell c18 = new PdfPCell(
				new Paragraph(
						"ilość i dawkowanie zastosowanego produktu leczniczego lub ilość dwko-wanie i okres stosowania nabytego produktu leczniczego weterynaryjnego/paszy leczniczej",
						small));
		table.addCell(c18);
		PdfPCell c19 = new PdfPCell(new Paragraph("Okres karencji", small));
		table.addCell(c19);

		String AniSex = "";
		int lp = 0;
		String AniName = "";
		// The sex label is looked up by the number in AniInfo[6]; a non-numeric value or an index
		// out of range leaves it empty.
		try {
			AniSex = mOwner.getResources()
					.getStringArray(R.array.ArrayAnimalSex)[Integer
					.parseInt(AniInfo[6])];
		} catch (Exception e) {
			e.printStackTrace();
		}

		String CustGospodId = "";

		try {
			// When CustInfo has more than five entries, index 7 is read; any error is logged and
			// leaves the id empty.
			if (CustInfo.length() > 5) {
				CustGospodId = CustInfo.getString(7);
			}
		} catch (JSONException e) {
			Log.e("ErrorGetCustInfo", e.getMessage());
		} catch (Exception e) {
			Log.e("ErrorGetCustInfo", e.getMessage());
		}

		if (CustGospodId.compareTo("") != 0) {
			AniName += CustGospodId + "\n";
		}

		// For a herd, the static AnimalCount is reset and summed from the Qty of every entry.
		// Sub-names are joined with ", " and a line break follows every third one except the last.
		// Four entries a, b, c, d give "a, b, c, \nd\n".
		if (KlinikaXPNewVisits.Stado.size() > 0) {
			KlinikaXPNewVisits.AnimalCount = 0;
			for (int j = 0; j < KlinikaXPNewVisits.Stado.size(); j++) {
				KlinikaXPNewVisits.AnimalCount += KlinikaXPNewVisits.Stado.get(
						j).Qty;
				if (j == KlinikaXPNewVisits.Stado.size() - 1) {
					AniName += KlinikaXPNewVisits.Stado.get(j).AniSub;
				} else {
					AniName += KlinikaXPNewVisits.Stado.get(j).AniSub + ", ";
				}
				if ((j + 1) % 3 == 0 && j != KlinikaXPNewVisits.Stado.size() - 1) {
					AniName += "\n";
				}
			}
			AniName += "\n";
		} else {
			// Without a herd, the first non-empty value of AniInfo[11], AniInfo[10] and AniInfo[1]
			// is used.
			if (AniInfo[11].compareTo("") != 0) {
				AniName += AniInfo[11];
			} else if (AniInfo[10].compareTo("") != 0) {
				AniName += AniInfo[10];
			} else {
				AniName += AniInfo[1];
			}
		}

		String AniNameStr = AniName + ", " + AniInfo[3] + ", rasa: "
				+ AniInfo[4] + ", " + AniSex + ", data ur.: " + AniInfo[7];
		boolean isFirstRecord = true;
		int UseCount = 0;
		// Counts used goods only to decide whether the "no medicines" row is needed; the count
		// itself is not printed.
		for (int i = 0; i < LekZab.size(); i++) {
			LekiAndZabiegi item = LekZab.get(i);
			if (item.GetIsTowar()) {
				if (item.UseCount > 0) {
					UseCount++;
				}
			}
		}

		if (UseCount == 0) {
			Paragraph pNoUseItems = new Paragraph(
					"Nie zastosowano żadnych leków.", normalFont);
			pNoUseItems.setAlignment(Paragraph.ALIGN_CENTER);
			PdfPCell c110 = new PdfPCell(pNoUseItems);
			c110.setHorizontalAlignment(Element.ALIGN_CENTER);
			// The message spans all nine columns, so it takes one full row.
			c110.setColspan(9);
			table.addCell(c110);
		}

		ArrayList<DocDtlItem> rows = new ArrayList<DocDtlItem>();
		// Document detail rows carry the delivery batches that were actually taken from stock.
		rows = DataFromServices.getDocDtl(this.docId.toString(), mOwner);

		// attach stock delivery rows of the document to the matching items
		for (int i = 0; i < rows.size(); i++) {

			DocDtlItem sRow = rows.get(i);
			DocDtlItem bb = (DocDtlItem) sRow;
			// Each row is attached to the first item with the same id only. calcGroupDost is
			// called after every addition, so an item's grouping is rebuilt once per matching row.
			for (int j = 0; j < LekZab.size(); j++) {
				if (bb.getItemId().compareTo(LekZab.get(j).GetItemId()) == 0) {
					if (bb.getDoOpisu() == true) {
						LekZab.get(j).do_opisu = true;
					}
					LekZab.get(j).getDostAll().AddDost(bb);
					LekZab.get(j).calcGroupDost();
					break;
				}
			}
		}

		String uslListStr = "";

		// Names of services marked do_opisu, one per line; the last column of used rows shows this
		// text when the item has no master item.
		for (int i = 0; i < LekZab.size(); i++) {
			LekiAndZabiegi item = LekZab.get(i);
			if (!item.GetIsTowar()) {
				if (item.do_opisu) {
					// The line break is left out only when the service is the last entry of LekZab
					// as a whole, so a trailing break stays if goods follow it.
					if (i == LekZab.size() - 1) {
						uslListStr += item.GetNazwa();
					} else {
						uslListStr += item.GetNazwa() + "\n";
					}
				}
			}
		}

		for (int i = 0; i < LekZab.size(); i++) {
			LekiAndZabiegi item = LekZab.get(i);
			if (item.GetIsTowar()) {
				if (item.UseCount > 0) {
					if (item.do_opisu) {
						// With at most one entry in getDost, the item takes a single row, with
						// that batch's series and expiry, or a blank series when there is no
						// batch, and the whole UseCount as its quantity.
						if (item.getDost().getDost().size() <= 1) {
							lp++;
							table.addCell(addLine(Integer.toString(lp)));
							if (isFirstRecord) {
								table.addCell(addLine(AniNameStr));
							} else {
								table.addCell(addLine(""));
							}
							table.addCell(addLine(Integer.toString(AniCount)));
							// When ChorobaId is set and not empty, ChorobaPol is shown whatever
							// its value; otherwise ChorobaPol is shown only if it is not empty.
							if (item.ChorobaId != null) {
								if (item.ChorobaId.compareTo("") != 0) {
									table.addCell(addLine(item.ChorobaPol));
								} else if (item.ChorobaPol.compareTo("") != 0) {
									table.addCell(addLine(item.ChorobaPol));
								} else {
									table.addCell(addLine(""));
								}
							} else if (item.ChorobaPol.compareTo("") != 0) {
								table.addCell(addLine(item.ChorobaPol));
							} else {
								table.addCell(addLine(""));
							}
							table.addCell(addLine(item.GetNazwa()));
							if (item.getDost().getDost().size() == 0) {
								table.addCell(addLine(""));
								table.addCell(addLine(Double
										.toString(item.UseCount)
										+ " "
										+ item.GetJM()
										+ "\n"
										+ item.getDosage(Date, false)));
							} else {
								MagDostItem mdItem = (MagDostItem) item.getDost().getDost()
										.get(0);
								table.addCell(addLine(mdItem.getSeria()
										+ "\n(" + mdItem.getDataWazn() + ")"));
								table.addCell(addLine(Double
										.toString(item.UseCount)
										+ " "
										+ item.GetJM()
										+ "\n"
										+ item.getDosage(Date, false)));

							}
							table.addCell(addLine(item.getKarencja(Date, false)));
                            // A masterItemId of "" or the text "null" means no master item, and
                            // the service list is shown instead of the master item's name.
                            if (item.masterItemId.compareTo("")!=0 && item.masterItemId.compareTo("null")!=0){
                                table.addCell(addLine(getItemIdName(item.masterItemId)));
                            }else{
                                table.addCell(addLine(uslListStr));
                            }
						} else {
							// With several batches, rows are taken in list order from getDostAll.
							// Each batch with a positive getToDownQty adds a row until the running
							// sum reaches UseCount. For example, with UseCount 5 and batches of 3,
							// 4 and 2, two rows are written, showing 3 and 4, and the batch of 2
							// is skipped.
							ArrayList<MagDostItem> dost = item.getDostAll()
									.getDost();
							double DrawCount = 0;
							for (int j = 0; j < dost.size(); j++) {
								if (dost.get(j).getToDownQty() > 0
										&& DrawCount < item.UseCount) {
									lp++;
									DrawCount += dost.get(j).getToDownQty();
									table.addCell(addLine(Integer.toString(lp)));
									if (isFirstRecord) {
										table.addCell(addLine(AniNameStr));
                                        isFirstRecord = false;
									} else {
										table.addCell(addLine(""));
									}
									table.addCell(addLine(Integer
											.toString(AniCount)));
									if (item.ChorobaId != null) {
										if (item.ChorobaId.compareTo("") != 0) {
											table.addCell(addLine(item.ChorobaPol));
										} else if (item.ChorobaPol
												.compareTo("") != 0) {
											table.addCell(addLine(item.ChorobaPol));
										} else {
											table.addCell(addLine(""));
										}
									} else if (item.ChorobaPol.compareTo("") != 0) {
										table.addCell(addLine(item.ChorobaPol));
									} else {
										table.addCell(addLine(""));
									}

									table.addCell(addLine(item.GetNazwa()));
									MagDostItem mdItem = dost.get(j);
									table.addCell(addLine(mdItem.getSeria()
											+ "\n(" + mdItem.getDataWazn()
											+ ")"));
									// The row shows the batch's own quantity, not the part still
									// needed, so the rows can add up to more than UseCount.
									table.addCell(addLine(Double
											.toString(mdItem.getToDownQty())
											+ " "
											+ item.GetJM()
											+ "\n"
											+ item.getDosage(Date, false)));
								    table.addCell(addLine(item.getKarencja(Date, false)));
                                    if (item.masterItemId.compareTo("")!=0 && item.masterItemId.compareTo("null")!=0){
                                        table.addCell(addLine(getItemIdName(item.masterItemId)));
                                    }else{
                                        table.addCell(addLine(uslListStr));
                                    }
								}

							}
						}
						isFirstRecord = false;
					}
				}
			}
		}

		// A second pass over the same items, for handed-over quantities (PozCount). lp keeps
		// counting from the used rows above.
		boolean isFirst = false;
		this.isPoz = false;
		isFirstRecord = true;
		for (int i = 0; i < LekZab.size(); i++) {
			LekiAndZabiegi item = LekZab.get(i);
			if (item.GetIsTowar()) {
				if (item.PozCount > 0) {
					if (item.do_opisu) {
						// Before the first handed-over row, a borderless heading that spans all
						// nine columns is inserted, and isPoz is set so that AddKs numbers the
						// later results heading IV instead of III.
						if (isFirst == false) {
							this.isPoz = true;
							PdfPCell c110 = new PdfPCell();
							c110.setBorder(0);
							c110.setColspan(9);
							c110.addElement(new Paragraph(
									"III. Potwierdzenie nabycia produktu leczniczego weterynaryjnego/paszy leczniczej\n",
									this.catFont));
							c110.addElement(new Paragraph(" ", this.catFont));
							table.addCell(c110);
							isFirst = true;
						}

						if (item.getDost().getDost().size() <= 1) {
							lp++;
							table.addCell(addLine(Integer.toString(lp)));
							if (isFirstRecord) {
								table.addCell(addLine(AniNameStr));
							} else {
								table.addCell(addLine(""));
							}
							table.addCell(addLine(Integer.toString(AniCount)));
							if (item.ChorobaId != null) {
								if (item.ChorobaId.compareTo("") != 0) {
									table.addCell(addLine(item.ChorobaPol));
								} else if (item.ChorobaPol.compareTo("") != 0) {
									table.addCell(addLine(item.ChorobaPol));
								} else {
									table.addCell(addLine(""));
								}
							} else if (item.ChorobaPol.compareTo("") != 0) {
								table.addCell(addLine(item.ChorobaPol));
							} else {
								table.addCell(addLine(""));
							}
							table.addCell(addLine(item.GetNazwa()));
							if (item.getDost().getDost().size() == 0) {
								table.addCell(addLine(""));
								table.addCell(addLine(Double
										.toString(item.PozCount)
										+ " "
										+ item.GetJM()
										+ "\n"
										+ item.getDosage(Date, true)));

							} else {
								MagDostItem mdItem = (MagDostItem) item.getDost().getDost()
										.get(0);
								table.addCell(addLine(mdItem.getSeria()
										+ "\n(" + mdItem.getDataWazn() + ")"));
								table.addCell(addLine(Double
										.toString(item.PozCount)
										+ " "
										+ item.GetJM()
										+ "\n"
										+ item.getDosage(Date, true)));

							}
							table.addCell(addLine(item.getKarencja(Date, true)));
							// Unlike the used rows, this column always shows the master item's
							// name, which is empty when no item has a matching id.
							table.addCell(addLine(getItemIdName(item.masterItemId)));
						} else {
							ArrayList<MagDostItem> dost = item.getDostAll()
									.getDost();
							double DrawCount = 0;
							// Batches are taken from the end of the list backwards, under the same
							// rule of stopping once the sum reaches PozCount. These rows always
							// repeat the animal description and leave the disease and last columns
							// blank.
							for (int j = dost.size() - 1; j >= 0; j--) {
								if (dost.get(j).getToDownQty() > 0
										&& DrawCount < item.PozCount) {
									lp++;
									DrawCount += dost.get(j).getToDownQty();
									table.addCell(addLine(Integer.toString(lp)));
									table.addCell(addLine(AniNameStr));
									table.addCell(addLine(Integer
											.toString(AniCount)));
									table.addCell(addLine(""));
									table.addCell(addLine(item.GetNazwa()));
									MagDostItem mdItem = dost.get(j);
									table.addCell(addLine(mdItem.getSeria()
											+ "\n(" + mdItem.getDataWazn()
											+ ")"));
									table.addCell(addLine(Double
											.toString(mdItem.getToDownQty())
											+ " "
											+ item.GetJM()
											+ "\n"
											+ item.getDosage(Date, true)));
                                    table.addCell(addLine(item.getKarencja(Date, true)));
                                    table.addCell("");
								}
							}
						}
						isFirstRecord = false;
					}
				}
			}

		}

		return table;
	}

	/**
	 * Builds the Ks file: a landscape page with a three-part header, the items table from
	 * addKsUseItems, signature blocks and a results section. The results heading is numbered III
	 * or IV depending on isPoz, so addKsUseItems must run first.
	 */
	private void AddKs() throws DocumentException,
			UnsupportedEncodingException {
		// Letter page turned to landscape, with 24-point margins on all sides.
		Document document = new Document(PageSize.LETTER.rotate(), 24, 24, 24,
				24);
		mOwner.runOnUiThread(updateProgressBar);

		try {
			// If the file cannot be opened, the error is printed and passed on, so no document is
			// built.
			PdfWriter.getInstance(document, new FileOutputStream(fileNameKs));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			throw new DocumentException(e);
		}

		document.open();
		mOwner.runOnUiThread(updateProgressBar);
		String nagl = "Książka leczenia zwierząt gospodarskich "
				+ "oraz zwierząt, z których pozyskane tkanki lub produkty są"
				+ " przeznaczone do spożycia przez ludzi";
		// Encoding the text to ISO-8859-2 and back turns any character outside that set into '?',
		// so the text matches the font's encoding.
		document.add(new Paragraph(new String(nagl.getBytes("ISO-8859-2"),
				"ISO-8859-2"), subFont));
		document.add(new Paragraph("I.", catFont));
		document.add(new Paragraph(" ", catFont));

		// Seller, buyer and document-info blocks side by side, in width ratio 2 : 2 : 3.
		PdfPTable table = new PdfPTable(3);
		table.setWidthPercentage(100);
		table.setWidths(new int[] { 2, 2, 3 });

		table.addCell(AddKsSellerInfo(30));
		mOwner.runOnUiThread(updateProgressBar);
		table.addCell(AddKsBuyerInfo(30));
		mOwner.runOnUiThread(updateProgressBar);
		table.addCell(addKsInfo(30));
		mOwner.runOnUiThread(updateProgressBar);
		document.add(table);
		document.add(new Paragraph("II.", catFont));

		Paragraph p = new Paragraph(" ", subFont);
		document.add(p);
		document.add(addKsUseItems());
		mOwner.runOnUiThread(updateProgressBar);

		// Four borderless columns: the doctor's signature takes the left two, and the owner's
		// statement and signature take the right two.
		table = new PdfPTable(4);
		table.setWidthPercentage(100);
		table.getDefaultCell().setBorder(0);

		PdfPCell c1 = new PdfPCell();
		c1.setColspan(2);
		c1.setBorder(0);
		Paragraph podpis = new Paragraph(
				"\n\n..............................................................\n(podpis i pieczęć lekarza weterynarii)        ",
				small);
		podpis.setAlignment(Paragraph.ALIGN_RIGHT);
		c1.addElement(podpis);
		table.addCell(c1);
		mOwner.runOnUiThread(updateProgressBar);

		PdfPCell c11 = new PdfPCell();
		c11.setColspan(2);
		c11.setBorder(0);
		Paragraph oswiad = new Paragraph(
				"Oświadczam, że nabyte produkty lecznice weterynaryjne/pasze lecznicze zostaną zastosowane\n"
						+ "zgodnie z zaleceniami lekarza weterynarii",
				small);
		oswiad.setAlignment(Paragraph.ALIGN_LEFT);
		c11.addElement(oswiad);
		mOwner.runOnUiThread(updateProgressBar);
		c11.addElement(addLine(""));
		Paragraph podpis2 = new Paragraph(
				"\n......................................................\n",
				small);
		podpis2.setAlignment(Paragraph.ALIGN_RIGHT);
		c11.addElement(podpis2);
		table.addCell(c11);
		mOwner.runOnUiThread(updateProgressBar);

		document.add(table);

		// isPoz was set while addKsUseItems built the table above, and this read depends on that
		// call having run first.
		if (this.isPoz == false) {
			document.add(new Paragraph(
					"III. Wynik badań uzupełniających rozpoznanie chorób zwierząt",
					small));
		} else {
			document.add(new Paragraph(
					"IV. Wynik badań uzupełniających rozpoznanie chorób zwierząt",
					small));
		}

		document.add(new Paragraph(
				"    ...............................................................................................................................................................................................................................................................................................................................................",
				small));
		document.add(new Paragraph(
				"*) W przypadku zwierząt znajdujących się w rejestrze zwierząt gospodarskich oznakowanych.                         Dokument należy przechowywać przez 5 lat",
				small));

		document.close();
		mOwner.runOnUiThread(updateProgressBar);
	}

	/**
	 * Title and subject both get the document id.
	 */
	private void addMetaData(Document document) {
		document.addTitle(this.docId);
		document.addSubject(this.docId);
	}

	/**
	 * A blank line, then either a fixed heading when docId contains "PAR VAT", or the docId
	 * itself, in the large bold font.
	 */
	private Paragraph AddDocumentId() throws DocumentException {
		Paragraph preface = new Paragraph();
		addEmptyLine(preface, 1);
		if (this.docId.contains("PAR VAT")) {
			preface.add(new Paragraph("PARAGON", catFont));
		} else {
			preface.add(new Paragraph(this.docId, catFont));
		}
		return preface;
	}

	private void AddNewPage(Document document) {
		document.newPage();
	}

	/**
	 * Label/value pairs. The issue, execution and service dates all print the same Date field, and
	 * the place comes from a server parameter.
	 */
	private PdfPTable AddFakInfo() {
		PdfPTable table = new PdfPTable(2);
		table.setWidthPercentage(40);

		table.addCell(addLine("Miejsce wystawienia: "));
		table.addCell(addLine(DataFromServices.getParamValue(
				"Miejsce wystawiania dokumentow", mOwner)));
		table.addCell(addLine("Data wystawienia: "));
		table.addCell(addLine(this.Date));
		table.addCell(addLine("Data wykonania: "));
		table.addCell(addLine(this.Date));
		table.addCell(addLine("Data wykonania usł.: "));
		table.addCell(addLine(this.Date));
		table.addCell(addLine("płatność: "));
		table.addCell(addLine(this.PayType));

		return table;
	}

	/**
	 * Fetches seller data over HTTP on every call and reads indexes 0 to 7. If the fetch or any
	 * read fails, the fields already read keep their values, the rest stay empty, and the labelled
	 * block is still printed.
	 */
	private PdfPTable AddSellerInfo(int width) throws DocumentException {
		PdfPTable table;
		table = new PdfPTable(1);
		table.setWidthPercentage(width);

		String Nazwa1 = "";
		String Nazwa2 = "";
		String Address = "";
		String KodPocz = "";
		String City = "";
		String NIP = "";
		String Rachunek = "";
		String Phone = "";

		try {
			JSONArray Sprzed = KlinikaXPData.HTTPJSONGet(
					"method=GetSprzedInfo", mOwner);
			if (Sprzed.length() > 4) {
				Nazwa1 = Sprzed.getString(0);
				Nazwa2 = Sprzed.getString(1);
				Address = Sprzed.getString(2);
				KodPocz = Sprzed.getString(3);
				City = Sprzed.getString(4);
				NIP = Sprzed.getString(5);
				Rachunek = Sprzed.getString(6);
				Phone = Sprzed.getString(7);
			}
		} catch (JSONException e) {
			Log.e("ErrorGetSprzed", e.getMessage());
		} catch (Exception e) {
			Log.e("ErrorGetSprzed", e.getMessage());
		}

		PdfPCell c1 = new PdfPCell(new Phrase("Sprzedawca:", small));
		c1.setHorizontalAlignment(Element.ALIGN_LEFT);
		c1.setBackgroundColor(BaseColor.LIGHT_GRAY);
		table.addCell(c1);
		// The grey header row is marked as a header, so iText repeats it if the table breaks
		// across pages.
		table.setHeaderRows(1);

		String s = "";
		s += Nazwa1 + "\n";
		s += Nazwa2 + "\n";
		s += Address + "\n";
		s += KodPocz + " " + City + "\n";
		s += "NIP: " + NIP + "\n";
		s += "Konto: " + Rachunek + "\n";
		s += "Tel.: " + Phone + "\n";

		table.addCell(addLine(s));
		return table;
	}

	/**
	 * Same seller fetch and text as AddSellerInfo, but borderless, without the grey header, and
	 * with a centred caption below.
	 */
	private PdfPTable AddKsSellerInfo(int width) throws DocumentException {
		PdfPTable table;
		table = new PdfPTable(1);
		table.setWidthPercentage(width);
		table.getDefaultCell().setBorder(0);

		String Nazwa1 = "";
		String Nazwa2 = "";
		String Address = "";
		String KodPocz = "";
		String City = "";
		String NIP = "";
		String Rachunek = "";
		String Phone = "";

		try {
			JSONArray Sprzed = KlinikaXPData.HTTPJSONGet(
					"method=GetSprzedInfo", mOwner);
			if (Sprzed.length() > 4) {
				Nazwa1 = Sprzed.getString(0);
				Nazwa2 = Sprzed.getString(1);
				Address = Sprzed.getString(2);
				KodPocz = Sprzed.getString(3);
				City = Sprzed.getString(4);
				NIP = Sprzed.getString(5);
				Rachunek = Sprzed.getString(6);
				Phone = Sprzed.getString(7);
			}
		} catch (JSONException e) {
			Log.e("ErrorGetSprzed", e.getMessage());
		} catch (Exception e) {
			Log.e("ErrorGetSprzed", e.getMessage());
		}

		String s = "";
		s += Nazwa1 + "\n";
		s += Nazwa2 + "\n";
		s += Address + "\n";
		s += KodPocz + " " + City + "\n";
		s += "NIP: " + NIP + "\n";
		s += "Konto: " + Rachunek + "\n";
		s += "Tel.: " + Phone + "\n";

		table.addCell(addLine(s));
		String info = "\n(Nazwa i adres zakładu leczniczego dla zwierząt)";
		Paragraph pInfo = addLine(info);
		pInfo.setAlignment(Paragraph.ALIGN_CENTER);

		table.addCell(pInfo);

		return table;
	}

	/**
	 * Fetches customer data again instead of using the CustInfo field; the local variable hides
	 * the field. Values are read only when more than six entries come back, using indexes 1 to 6.
	 */
	private PdfPTable AddBuyerInfo(int width) throws DocumentException {
		PdfPTable table;
		table = new PdfPTable(1);
		table.setWidthPercentage(width);

		String CustNazwa = "";
		String CustNazwa2 = "";
		String CustAddress = "";
		String CustKodPocz = "";
		String CustCity = "";
		String CustNIP = "";

		try {
			JSONArray CustInfo = KlinikaXPData.HTTPJSONGet(
					"method=GetCustInfo&CustId=" + CustId.toString(), mOwner);
			if (CustInfo.length() > 6) {
				CustNazwa = CustInfo.getString(1);
				CustNazwa2 = CustInfo.getString(2);
				CustAddress = CustInfo.getString(3);
				CustKodPocz = CustInfo.getString(4);
				CustCity = CustInfo.getString(5);
				CustNIP = CustInfo.getString(6);
			}
		} catch (JSONException e) {
			Log.e("ErrorGetCustInfo", e.getMessage());
		} catch (Exception e) {
			Log.e("ErrorGetCustInfo", e.getMessage());
		}

		PdfPCell c1 = new PdfPCell(new Phrase("Nabywca:", small));
		c1.setHorizontalAlignment(Element.ALIGN_LEFT);
		c1.setBackgroundColor(BaseColor.LIGHT_GRAY);
		table.addCell(c1);
		table.setHeaderRows(1);

		String s = "";
		s += CustNazwa + "\n";
		s += CustNazwa2 + "\n";
		s += CustAddress + "\n";
		s += CustKodPocz + " " + CustCity + "\n";
		s += "NIP: " + CustNIP + "\n";

		table.addCell(addLine(s));
		return table;
	}

	/**
	 * Uses the CustInfo field already fetched by execute, under the same rule of more than six
	 * entries and indexes 1 to 6, and adds a centred caption.
	 */
	private PdfPTable AddKsBuyerInfo(int width) throws DocumentException {
		PdfPTable table = new PdfPTable(1);
		table.getDefaultCell().setBorder(0);
		table.setWidthPercentage(width);

		String CustNazwa = "";
		String CustNazwa2 = "";
		String CustAddress = "";
		String CustKodPocz = "";
		String CustCity = "";
		String CustNIP = "";

		try {
			if (CustInfo.length() > 6) {
				CustNazwa = CustInfo.getString(1);
				CustNazwa2 = CustInfo.getString(2);
				CustAddress = CustInfo.getString(3);
				CustKodPocz = CustInfo.getString(4);
				CustCity = CustInfo.getString(5);
				CustNIP = CustInfo.getString(6);
			}
		} catch (JSONException e) {
			Log.e("ErrorGetCustInfo", e.getMessage());
		} catch (Exception e) {
			Log.e("ErrorGetCustInfo", e.getMessage());
		}

		String s = "";
		s += CustNazwa + "\n";
		s += CustNazwa2 + "\n";
		s += CustAddress + "\n";
		s += CustKodPocz + " " + CustCity + "\n";
		s += "NIP: " + CustNIP + "\n";
		table.addCell(addLine(s));
		String info = "\n\n(Imię, nazwisko i adres albo nazwa, siedziba";
		info += "\ni adres posiadacza zwierząt)";
		Paragraph pInfo = addLine(info);
		pInfo.setAlignment(Paragraph.ALIGN_CENTER);
		table.addCell(pInfo);

		return table;
	}

	/**
	 * True as soon as one item reports isRP; an empty list gives false.
	 */
	private boolean isRP() {
		boolean result = false;
		for (int i = 0; i < LekZab.size(); i++) {
			if (LekZab.get(i).isRP()) {
				result = true;
				break;
			}
		}
		return result;
	}

	/**
	 * Builds the ten-column item table of the sales document. Depending on
	 * KlinikaXPSettings.IsDBNew1(), items for which isRP is true are either merged into one
	 * service row, when the setting is false, or their goods are merged into one "Podanie leku"
	 * row, when it is true; other items get one row each.
	 */
	private PdfPTable AddItemsInfo() throws DocumentException {
		PdfPTable table;

		table = new PdfPTable(10);
		table.setWidthPercentage(94);
		table.setWidths(new int[] { 1, 4, 2, 1, 2, 1, 1, 1, 1, 1 });

		PdfPCell c1 = new PdfPCell(new Phrase("LP.", small));
		c1.setHorizontalAlignment(Element.ALIGN_CENTER);
		c1.setBackgroundColor(BaseColor.LIGHT_GRAY);
		table.addCell(c1);

		PdfPCell c11 = new PdfPCell(new Phrase("Nazwa", small));
		c11.setHorizontalAlignment(Element.ALIGN_CENTER);
		c11.setBackgroundColor(BaseColor.LIGHT_GRAY);
		table.addCell(c11);

		PdfPCell c12 = new PdfPCell(new Phrase("Ilość", small));
		c12.setHorizontalAlignment(Element.ALIGN_CENTER);
		c12.setBackgroundColor(BaseColor.LIGHT_GRAY);
		table.addCell(c12);

		PdfPCell c13 = new PdfPCell(new Phrase("J.m", small));
		c13.setHorizontalAlignment(Element.ALIGN_CENTER);
		c13.setBackgroundColor(BaseColor.LIGHT_GRAY);
		table.addCell(c13);

		PdfPCell c14 = new PdfPCell(new Phrase("Cena jedn.", small));
		c14.setHorizontalAlignment(Element.ALIGN_CENTER);
		c14.setBackgroundColor(BaseColor.LIGHT_GRAY);
		table.addCell(c14);

		PdfPCell c15 = new PdfPCell(new Phrase("Rab.%", small));
		c15.setHorizontalAlignment(Element.ALIGN_CENTER);
		c15.setBackgroundColor(BaseColor.LIGHT_GRAY);
		table.addCell(c15);

		PdfPCell c16 = new PdfPCell(new Phrase("Cena(rab.)", small));
		c16.setHorizontalAlignment(Element.ALIGN_CENTER);
		c16.setBackgroundColor(BaseColor.LIGHT_GRAY);
		table.addCell(c16);

		PdfPCell c17 = new PdfPCell(new Phrase("Netto", small));
		c17.setHorizontalAlignment(Element.ALIGN_CENTER);
		c17.setBackgroundColor(BaseColor.LIGHT_GRAY);
		table.addCell(c17);

		PdfPCell c18 = new PdfPCell(new Phrase("Vat", small));
		c18.setHorizontalAlignment(Element.ALIGN_CENTER);
		c18.setBackgroundColor(BaseColor.LIGHT_GRAY);
		table.addCell(c18);

		PdfPCell c19 = new PdfPCell(new Phrase("Brutto", small));
		c19.setHorizontalAlignment(Element.ALIGN_CENTER);
		c19.setBackgroundColor(BaseColor.LIGHT_GRAY);
		table.addCell(c19);

		table.setHeaderRows(1);

		// Every row, the RP summary row included, increments nr before writing it, so numbering
		// starts at 1.
		int nr = 0;

		double UslWetBrt = 0;
		double UslWetNet = 0;
		double UslWetVat = 0;

		// Sums gross, net and rounded VAT over isRP items. Net uses divisor 1.08 and quantity
		// UseCount plus PozCount; for example, gross 10.80 with quantity 2 adds 21.6 gross and
		// 20.0 net. rabat keeps the value of the last such item, while cenaRabat adds up every
		// item's value.
		if (isRP()) {
			rabat = 0;
			cenaRabat = 0;
			for (int i = 0; i < LekZab.size(); i++) {
				if (LekZab.get(i).isRP()) {
					UslWetBrt += ComProc.Round100(LekZab.get(i)
							.GetCenaSprzBrt()
							* (LekZab.get(i).UseCount + LekZab.get(i).PozCount));
					UslWetNet += ComProc.Round4(LekZab.get(i).GetCenaSprzBrt()
							* 1.0 / 1.08
							* (LekZab.get(i).UseCount + LekZab.get(i).PozCount));
					UslWetVat = ComProc.Round100(UslWetBrt - UslWetNet);
					rabat = LekZab.get(i).GetRabatUsl();
					cenaRabat += LekZab.get(i).getRabatValue();
				}
			}
			// The merged service row is written only when the setting is false; when it is true,
			// the sums above are computed but not printed.
			if (!KlinikaXPSettings.IsDBNew1()) {
				nr++;
				table.addCell(addLine(Integer.toString(nr)));
				if (this.isBig) {
					table.addCell(addLine("Usługi weterynaryjne dla zwierząt domowych"));
				} else {
					table.addCell(addLine("Usługi weterynaryjne dla zwierząt gospodarskich"));
				}

				table.addCell(addLine("1,000"));
				table.addCell(addLine("szt."));
				table.addCell(addLine(Double.toString(UslWetBrt)));
				table.addCell(addLine(Double.toString(rabat)));
				table.addCell(addLine(Double.toString(cenaRabat)));
				table.addCell(addLine(Double.toString(ComProc.Round100(UslWetNet))));
				table.addCell(addLine(Double.toString(ComProc.Round100(UslWetVat))));
				table.addCell(addLine(Double.toString(ComProc.Round100(UslWetBrt))));

			}
		}

		boolean isPodLek = false;
		double podBrutto = 0;

		// When the setting is true, items are handled here and the method returns early. isRP
		// items count toward podBrutto only if GetIsTowar is true; other isRP items appear in no
		// row.
		if (KlinikaXPSettings.IsDBNew1()) {
			for (int i = 0; i < LekZab.size(); i++) {
				if (!LekZab.get(i).isRP()) {
					nr++;
					table.addCell(addLine(Integer.toString(nr)));
					table.addCell(addLine(LekZab.get(i).GetNazwa()));
					table.addCell(addLine(Double.toString(LekZab.get(i).UseCount
							+ LekZab.get(i).PozCount)));
					table.addCell(addLine(LekZab.get(i).GetJM()));
					table.addCell(addLine(Double.toString(LekZab.get(i)
							.GetCenaSprzBrt())));
                    table.addCell(addLine(Double.toString(LekZab.get(i)
                            .GetRabatTw())));
					table.addCell(addLine(Double.toString(LekZab.get(i)
							.getRabatValue())));

					double TwBrt = 0, TwNet = 0;
					double vatCodeVal = (LekZab.get(i).GetVatCode());
					// Multiplier from the VAT code: code 23 gives Round100(123 / 100) = 1.23. The
					// unit net is rounded to four places before it is multiplied by the quantity;
					// for example, 12.30 / 1.23 = 10.0, so quantity 2 gives net 20.0, gross 24.6
					// and VAT 4.6.
					double vatCode = ComProc.Round100(((100 + vatCodeVal) / 100));
					TwBrt += (LekZab.get(i).GetCenaSprzBrt() * (LekZab.get(i).UseCount + LekZab
							.get(i).PozCount));
					TwNet += ComProc.Round4(LekZab.get(i).GetCenaSprzBrt() * 1.0 / vatCode)
                                    * (LekZab.get(i).UseCount + LekZab.get(i).PozCount);
					double TwVat = ComProc.Round100(TwBrt - TwNet);

                    table.addCell(addLine(Double.toString(ComProc.Round100(TwNet))));
					table.addCell(addLine(Double.toString(ComProc.Round100(TwVat))));
					table.addCell(addLine(Double.toString(ComProc.Round100(TwBrt))));

				} else if (LekZab.get(i).GetIsTowar() == true) {
					if (LekZab.get(i).isRP()) {
						isPodLek = true;
						podBrutto += LekZab.get(i).GetCenaSprzBrt()
								* (LekZab.get(i).PozCount + LekZab.get(i).UseCount);
					}
				}
			}

			// A single row for the summed isRP goods, with quantity 1 and zero discount. Its net
			// uses divisor 1.08, so a podBrutto of 10.80 gives net 10.0 and VAT 0.8.
			if (isPodLek == true) {
				nr++;
				table.addCell(addLine(Integer.toString(nr)));
				table.addCell(addLine("Podanie leku"));
				table.addCell(addLine("1.00"));
				table.addCell(addLine("szt."));
				table.addCell(addLine(Double.toString(podBrutto)));
                table.addCell(addLine("0.0"));
                table.addCell(addLine("0.0"));

				double TwBrt = 0, TwNet = 0;
				double vatCode = (1.0 / 1.08);
				TwBrt += (podBrutto);
				TwNet += ComProc.Round4((podBrutto * vatCode));
				double TwVat = ComProc.Round100(TwBrt - TwNet);

                table.addCell(addLine(Double.toString(ComProc.Round100(TwNet))));
				table.addCell(addLine(Double.toString(ComProc.Round100(TwVat))));
				table.addCell(addLine(Double.toString(ComProc.Round100(TwBrt))));

			}
			return table;
		}

		for (int i = 0; i < LekZab.size(); i++) {
			if (!LekZab.get(i).isRP()) {

				nr++;
				table.addCell(addLine(Integer.toString(nr)));
				table.addCell(addLine(LekZab.get(i).GetNazwa()));
				table.addCell(addLine(Double.toString(LekZab.get(i).UseCount
						+ LekZab.get(i).PozCount)));
				table.addCell(addLine(LekZab.get(i).GetJM()));
				table.addCell(addLine(Double.toString(LekZab.get(i)
						.GetCenaSprzBrt())));
				table.addCell(addLine(Double.toString(LekZab.get(i)
						.GetRabatTw())));
				table.addCell(addLine(Double.toString(LekZab.get(i)
						.getRabatValue())));

				double TwBrt = 0, TwNet = 0;
				// Dividing by 100.0 keeps the division in floating point; with code 8 it gives
				// 1.08 rather than the integer result 1.
				double vatCode = ComProc.Round100((LekZab.get(i).GetVatCode() + 100) / 100.0);
				TwBrt += (LekZab.get(i).GetCenaSprzBrt() * (LekZab.get(i).UseCount + LekZab
						.get(i).PozCount));
				TwNet += ComProc.Round4(LekZab.get(i).GetCenaSprzBrt() * 1.0 / vatCode)
								* (LekZab.get(i).UseCount + LekZab.get(i).PozCount);
				double TwVat = ComProc.Round100(TwBrt - TwNet);

                table.addCell(addLine(Double.toString(ComProc.Round100(TwNet))));
				table.addCell(addLine(Double.toString(ComProc.Round100(TwVat))));
				table.addCell(addLine(Double.toString(ComProc.Round100(TwBrt))));

			}
		}
		return table;
	}

	/**
	 * Four-column VAT summary. The first row shows the totals of net, VAT and gross, then one row
	 * each for rates 0, 5, 8 and 23. Items with any other VAT code fall through the switch and
	 * count nowhere, not even in the totals.
	 */
	private PdfPTable AddSummaryItems() throws DocumentException {
		PdfPTable table = new PdfPTable(4);

		double G0Brt = 0, G0Net = 0, G0Vat = 0;
		double G5Brt = 0, G5Net = 0, G5Vat = 0;
		double G8Brt = 0, G8Net = 0, G8Vat = 0;
		double G23Brt = 0, G23Net = 0, G23Vat = 0;

		for (int i = 0; i < LekZab.size(); i++) {
			switch (LekZab.get(i).GetVatCode()) {
			case 0:
				// Rate 0 adds the gross amount as net; its VAT figure is never assigned, so it
				// prints 0.0.
				G0Brt += (ComProc.Round100(LekZab.get(i).GetCenaSprzBrt())
						* (LekZab.get(i).UseCount + LekZab.get(i).PozCount));
				G0Net += (LekZab.get(i).GetCenaSprzBrt() * (LekZab.get(i).UseCount + LekZab
						.get(i).PozCount));
				break;
			case 5:
				G5Brt += (LekZab.get(i).GetCenaSprzBrt()
						* (LekZab.get(i).UseCount + LekZab.get(i).PozCount));
				G5Net += (ComProc.Round4(LekZab.get(i).GetCenaSprzBrt()
						* 1.0 / 1.05) * (LekZab.get(i).UseCount + LekZab.get(i).PozCount));
				// The group's VAT is recomputed from the running sums after each item, so only the
				// last value counts; this keeps it equal to the rounded difference between gross
				// and net.
				G5Vat = ComProc.Round100(G5Brt - G5Net);
				break;
			case 8:
				G8Brt += (LekZab.get(i).GetCenaSprzBrt()
						* (LekZab.get(i).UseCount + LekZab.get(i).PozCount));
				G8Net += (ComProc.Round4(LekZab.get(i).GetCenaSprzBrt()
						* 1.0 / 1.08) * (LekZab.get(i).UseCount + LekZab.get(i).PozCount));
				G8Vat = ComProc.Round100(G8Brt - G8Net);
				break;
			case 23:
				G23Brt += (LekZab.get(i).GetCenaSprzBrt()
						* (LekZab.get(i).UseCount + LekZab.get(i).PozCount));
				G23Net += (ComProc.Round4(LekZab.get(i).GetCenaSprzBrt()
						* 1.0 / 1.23) * (LekZab.get(i).UseCount + LekZab.get(i).PozCount));
				G23Vat = ComProc.Round100(G23Brt - G23Net);
				break;
			}
		}

		table.addCell(addLine(Double.toString(ComProc.Round100(G0Net + G5Net
				+ G8Net + G23Net))));
		table.addCell(addLine(""));
		table.addCell(addLine(Double.toString(ComProc.Round100(G5Vat + G8Vat + G23Vat))));
		table.addCell(addLine(Double.toString(ComProc.Round100(G0Brt + G5Brt
				+ G8Brt + G23Brt))));
		// Stored unrounded for AddSummaryDoc. It includes every item with a listed VAT code, both
		// UseCount and PozCount, and isRP items too.
		this.GlobalValue = (G0Brt + G5Brt + G8Brt + G23Brt);

		table.addCell(addLine(Double.toString(ComProc.Round100(G0Net))));
		table.addCell(addLine("0%"));
		table.addCell(addLine(Double.toString(ComProc.Round100(G0Vat))));
		table.addCell(addLine(Double.toString(ComProc.Round100(G0Brt))));
		table.addCell(addLine(Double.toString(ComProc.Round100(G5Net))));
		table.addCell(addLine("5%"));
		table.addCell(addLine(Double.toString(ComProc.Round100(G5Vat))));
		table.addCell(addLine(Double.toString(ComProc.Round100(G5Brt))));
		table.addCell(addLine(Double.toString(ComProc.Round100(G8Net))));
		table.addCell(addLine("8%"));
		table.addCell(addLine(Double.toString(ComProc.Round100(G8Vat))));
		table.addCell(addLine(Double.toString(ComProc.Round100(G8Brt))));

		table.addCell(addLine(Double.toString(ComProc.Round100(G23Net))));
		table.addCell(addLine("23%"));
		table.addCell(addLine(Double.toString(ComProc.Round100(G23Vat))));
		table.addCell(addLine(Double.toString(ComProc.Round100(G23Brt))));

		return table;
	}

	/**
	 * The amount to pay, in figures with KlinikaXPSettings.MoneyType and as the text returned by
	 * Slownie.procKwotaSlownie, followed by blank spacer cells and two signature lines with
	 * captions. It reads GlobalValue, so AddSummaryItems must run first.
	 */
	private PdfPTable AddSummaryDoc() throws DocumentException {
		PdfPTable table = new PdfPTable(2);
		table.getDefaultCell().setBorder(0);
		table.setWidthPercentage(95);

		table.addCell(addLine("Nalezność do zapłaty: "
				+ Double.toString(ComProc.Round100(this.GlobalValue)) + " "
				+ KlinikaXPSettings.MoneyType));
		table.addCell(" ");

		table.addCell(new Paragraph(Slownie.procKwotaSlownie(ComProc
				.Round100(this.GlobalValue)), small));
		table.addCell(new Paragraph(" "));
		table.addCell(new Paragraph(" "));
		table.addCell(new Paragraph(" "));
		table.addCell(addLine("_________________________________________________"));
		table.addCell(addLine("_________________________________________________"));
		table.addCell(new Paragraph("imię i nazwisko osoby upoważnionej do odbioru faktury",small));
		table.addCell(new Paragraph("imię i nazwisko osoby upoważnionej do wystawienia faktury",small));
		return table;
	}

	/**
	 * Adds the given number of one-space paragraphs; zero or a negative number adds none.
	 */
	private static void addEmptyLine(Paragraph paragraph, int number) {
		for (int i = 0; i < number; i++) {
			paragraph.add(new Paragraph(" "));
		}
	}

	/**
	 * Every table cell built with this uses the small font. The ISO-8859-2 round trip turns
	 * characters outside that set into '?'. If the charset is not supported, the original text is
	 * used unchanged.
	 */
	private Paragraph addLine(String text) {
		Paragraph paragraph;
		try {
			paragraph = new Paragraph(new String(text.getBytes("ISO-8859-2"),
					"ISO-8859-2"), small);
		} catch (UnsupportedEncodingException e) {
			Log.e("ExportToPDF", e.getMessage());
			paragraph = new Paragraph(text, small);
		}
		return paragraph;
	}
}

/*
 * Builds a PDF certificate of a dog's vaccination against rabies and registers it as a print
 * document for the current visit. Execute starts a background thread that loads the animal, owner,
 * seller and certificate-number data from services. It then attaches the document's rows to the
 * matching items in the shared static KlinikaXPSaveNewVisit.LekZab list and writes the PDF as
 * nested iText tables to external storage. On success the file is stored in the print-media
 * database. In every case control returns to the owner activity, which must be a
 * KlinikaXPSaveNewVisit, through PrintActionExec.
 */
package main.pdf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Environment;
import android.util.Log;

import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Element;
import com.itextpdf.text.Font;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.BaseFont;
import com.itextpdf.text.pdf.PdfPCell;
import com.itextpdf.text.pdf.PdfPTable;
import com.itextpdf.text.pdf.PdfWriter;

import common.ComProc;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import main.klinikaxp.DataFromServices;
import main.klinikaxp.DatabaseHandlerPrintMedia;
import main.klinikaxp.KlinikaXPData;
import main.klinikaxp.KlinikaXPSaveNewVisit;
import main.klinikaxp.KlinikaXPStruct;
import main.klinikaxp.R;

import org.json.JSONArray;

public class ZasSzczepWsciekl {

	/**
	 * Created and shown on the UI thread; the background thread reaches it only through
	 * runOnUiThread.
	 */
	private ProgressDialog m_ProgressDialog = null;
	/**
	 * Running step count shown by the dialog. A full run makes nine steps, five in exec and four
	 * in CreateDoc, against a maximum of 10.
	 */
	private Integer progress = 0;	
	private Activity mOwner = null;
	private String fileName = "";
	private boolean docCreated = false;
	private Font small = null;
	private Font normalFont = null;
	private Font smallBold = null;
	private Font catFont = null;
	private Font subFont = null;
	/**
	 * Positional fields returned by the service. Index 2 is passed on as the customer id, and
	 * indices 1 and 13 become the print-media names.
	 */
	private String[] AniInfo = {};
	private String[] CustInfo = {};
	private String AniId = "";
	/**
	 * Seller details read by position 0 to 4 in CreateDoc; position 4 is reused before the date in
	 * the signature line.
	 */
	private JSONArray Sprzed = null;
	/**
	 * Its first two values form the certificate number as "first/second".
	 */
	private JSONArray NrSzczep = null;
	private String profId = "";
	private String DocId = "";
	
	private Runnable updateProgressBar = new Runnable() {
		@Override
		public void run() {
			if (m_ProgressDialog != null) {
				progress += 1;
				m_ProgressDialog.setProgress(progress);
			}
		}
	};
	
	/**
	 * Creates the KlinikaXPDoc folder if needed and builds the output path from both ids. For
	 * example, AniId "12" and ProfId "3" give KlinikaXPDoc/ZasSzczepWsciekl_12_3.pdf, so a rerun
	 * for the same pair overwrites that file.
	 */
	public ZasSzczepWsciekl(String AniId, String ProfId, String DocId, Activity owner)
	{
		mOwner = owner;
		this.AniId = AniId;
		profId = ProfId;
		this.DocId = DocId;
		File extStore = Environment.getExternalStorageDirectory();
		
		File KlinikaXPImg = new File(extStore+"/KlinikaXPDoc");
		if (!KlinikaXPImg.exists())
			KlinikaXPImg.mkdir();
		
		fileName = KlinikaXPImg + "/ZasSzczepWsciekl_" + AniId + "_" + ProfId + ".pdf";
		createFonts();
	}
	
	private void createFonts()
	{
	    try
	    {
	        // Loads Arial metrics with the ISO-8859-2 encoding so Polish characters map to glyphs;
	        // addLine converts text to the same charset.
	        BaseFont bf = BaseFont.createFont("com/itextpdf/text/pdf/fonts/arial.afm", "ISO-8859-2", true);
	        small = new Font(bf, 9, Font.NORMAL);
	        smallBold = new Font(bf, 9, Font.BOLD);
	        catFont = new Font(bf, 16, Font.BOLD);
	        subFont = new Font(bf, 11, Font.BOLD);
	        normalFont = new Font(bf, 11, Font.NORMAL);
	    }
	    catch (DocumentException e) {
	       e.printStackTrace();
	    } catch (IOException e1) {
	       e1.printStackTrace();
	    }		
	}

	private void ShowProgressDialog() {
		// Posted to the UI queue ahead of the first updateProgress from exec, so the new dialog
		// exists before any step is counted.
		mOwner.runOnUiThread(new Runnable() {
			public void run() {
				if (m_ProgressDialog != null)
					m_ProgressDialog.dismiss();

				m_ProgressDialog = new ProgressDialog(mOwner);
				m_ProgressDialog
						.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
				m_ProgressDialog.setCancelable(true);
				m_ProgressDialog.setTitle(R.string.LoadData);
				m_ProgressDialog.setMax(10);
				m_ProgressDialog.setProgress(0);
				m_ProgressDialog.show();
			}
		});

	}
	
	private void HideProgressDialog() {
		// The null check runs on the calling thread, and the dismissal itself is posted to the UI
		// thread.
		if (m_ProgressDialog != null) {
			mOwner.runOnUiThread(new Runnable() {
				public void run() {
					m_ProgressDialog.dismiss();
				}
			});
		}
	}
	
	private void updateProgress() {
		mOwner.runOnUiThread(updateProgressBar);
	}	
	
	/**
	 * Runs off the UI thread, so every service and HTTP call below may block. The order matters
	 * because CustInfo needs AniInfo[2], and CreateDoc reads every field filled here.
	 */
	private Runnable exec = new Runnable() {
		@Override
		public void run() {
			ShowProgressDialog();
			updateProgress();
			AniInfo = DataFromServices.getAnimalInfo(AniId, mOwner);
			updateProgress();
			CustInfo = DataFromServices.getCustInfo(AniInfo[2], mOwner);
			updateProgress();
			Sprzed = KlinikaXPData.HTTPJSONGet("method=GetSprzedInfo", mOwner);
			updateProgress();
			NrSzczep = KlinikaXPData.HTTPJSONGet("method=GetSzczepNr&PROF_ID=" + profId, mOwner);
			updateProgress();

			ArrayList<KlinikaXPStruct.MagDostItem> RetValue = new ArrayList<KlinikaXPStruct.MagDostItem>();
			ArrayList<KlinikaXPStruct.DocDtlItem> rows = DataFromServices.getDocDtl(
					DocId.toString(), mOwner);

			// attach each document row to the matching item of the visit
			for (int i = 0; i < rows.size(); i++) {
				KlinikaXPStruct.DocDtlItem sRow = rows.get(i);
				for (int j = 0; j < KlinikaXPSaveNewVisit.LekZab.size(); j++) {
					if (sRow.getItemId().compareTo(
							KlinikaXPSaveNewVisit.LekZab.get(j).GetItemId()) == 0) {
						KlinikaXPSaveNewVisit.LekZab.get(j).getDostAll().AddDost(sRow);
						KlinikaXPSaveNewVisit.LekZab.get(j).calcGroupDost();
						break;
					}
				}
			}
			CreateDoc();
			// A failed CreateDoc skips the database record but still hands control back to the
			// owner.
			if (docCreated)
				onEndThread();
			else {
				HideProgressDialog();
				((KlinikaXPSaveNewVisit) mOwner).PrintActionExec();
			}
		}
	};

	public void Execute()
	{
		Thread t = new Thread(exec);
		t.start();
	}
	
	private void onEndThread()
	{
		HideProgressDialog();
		// Stores the PDF path with document type 8 and the current date and time under the shared
		// visit id.
		DatabaseHandlerPrintMedia dbPM = new DatabaseHandlerPrintMedia(mOwner);
		KlinikaXPStruct.PrintMedia o = new KlinikaXPStruct.PrintMedia();
		o.ANI_NAME = AniInfo[1];
		o.CUST_NAME = AniInfo[13];
		o.DATA = ComProc.DateToSQL(new Date());
		o.DOC_TYPE = 8;
		o.GODZ = ComProc.TimeToSQL(new Date());
		o.PATH = fileName;
		o.WIZ_ID = KlinikaXPSaveNewVisit.VisId;
		dbPM.addMedia(o);
		((KlinikaXPSaveNewVisit)mOwner).PrintActionExec();
	}
	
	/**
	 * Moves the date by i calendar years through Calendar.add; a negative i moves it back.
	 */
	public static Date addYear(Date date, int i) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		cal.add(Calendar.YEAR, i);
		return cal.getTime();	
	}
	
	private void CreateDoc()
	{
		Document document = new Document();
		// Set to true only after the table is added, so any exception below leaves it false.
		docCreated = false;
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(fileName);
			PdfWriter.getInstance(document, fos);
			document.open();
			updateProgress();
			
			// Two-column layout: cells spanning two columns take a whole row, while plain cells
			// fill one column each, which is why single cells are paired with an empty one.
			PdfPTable table = new PdfPTable(2);
			table.setWidthPercentage(95);
			table.getDefaultCell().setBorder(Rectangle.NO_BORDER);
			
			String LeczInfoStr = Sprzed.getString(0) + "\n";
			// The second seller line is left out when empty, giving for example
			// "name\nstreet\npostcode city\n\n".
			if(Sprzed.getString(1).compareTo("") != 0)
				LeczInfoStr += Sprzed.getString(1) + "\n";
			LeczInfoStr += Sprzed.getString(2) + "\n";
			LeczInfoStr += Sprzed.getString(3) + " " + Sprzed.getString(4) + "\n\n";
			
			Paragraph LeczInfo = this.addLine(LeczInfoStr, null);
			PdfPCell c1 = new PdfPCell(LeczInfo);
			c1.setHorizontalAlignment(Element.ALIGN_LEFT);
			c1.setColspan(2);
			c1.setBorder(Rectangle.NO_BORDER);
			table.addCell(c1);
			
			String nrSzczep = NrSzczep.getString(0) + "/" + NrSzczep.getString(1);
			
			Paragraph nav = this.addLine("ZAŚWIADCZENIE\n" +
										"o szczepieniu psa przeciwko wściekliźnie\n" +
										nrSzczep + "\n", catFont);
			nav.setAlignment(Element.ALIGN_CENTER);
			PdfPCell c11 = new PdfPCell(nav);
			c11.setHorizontalAlignment(Element.ALIGN_CENTER);
			c11.setColspan(2);
			c11.setBorder(Rectangle.NO_BORDER);
			table.addCell(c11);
			
			PdfPCell c12 = new PdfPCell(getCustInfo());
			c12.setHorizontalAlignment(Element.ALIGN_LEFT);
			c12.setColspan(2);
			c12.setBorder(Rectangle.NO_BORDER);
			table.addCell(c12);
			
			updateProgress();
			// The animal table sits in the left column and an empty cell fills the right.
			table.addCell(getAniInfo());
			table.addCell("");
			
			updateProgress();
			Paragraph text = this.addLine("Informacja weterynaryjna dotycząca szczepienia", null); 
			PdfPCell c13 = new PdfPCell(text);
			c13.setHorizontalAlignment(Element.ALIGN_LEFT);
			c13.setColspan(2);
			c13.setBorder(Rectangle.NO_BORDER);
			table.addCell(c13);

			ArrayList<KlinikaXPStruct.LekiAndZabiegi> LekZab = KlinikaXPSaveNewVisit.LekZab;
			
			// Three columns: one header row, then one row per item flagged by GetIsWskiekl. Items
			// without that flag print nothing.
			PdfPTable szczepItems = new PdfPTable(3);
			
			szczepItems.addCell(addLine("Data szczepienia", null));
			szczepItems.addCell(addLine("Nazwa, numer serii i data ważności szczepionki", null));
			szczepItems.addCell(addLine("Termin następnego szczepienia", null));
			
			for(int i=0; i<LekZab.size(); i++)
			{
				KlinikaXPStruct.LekiAndZabiegi lek = LekZab.get(i);
				if(lek.GetIsWskiekl()){
					szczepItems.addCell(addLine(ComProc.DateToSQL(new Date()), null));
					String seria = "", dataWaz = "";
					// Only the first delivery's series and expiry are printed; with no deliveries
					// the text ends as "Name, ()".
					if(lek.getDost().getDost().size() > 0)
					{
						seria = ((KlinikaXPStruct.MagDostItem) lek.getDost().getDost().get(0)).getSeria();
						dataWaz = ((KlinikaXPStruct.MagDostItem) lek.getDost().getDost().get(0)).getDataWazn();
					}
					szczepItems.addCell(addLine(lek.GetNazwa() + ", " + seria + "(" + dataWaz + ")", null));
					// The next vaccination date is one year from today, from addYear.
					szczepItems.addCell(addLine(ComProc.DateToSQL(addYear(new Date(), 1)), null));
				}
			}
			
			PdfPCell c14 = new PdfPCell(szczepItems);
			c14.setHorizontalAlignment(Element.ALIGN_LEFT);
			c14.setColspan(2);
			c14.setBorder(Rectangle.NO_BORDER);
			table.addCell(c14);
			
			updateProgress();
			table.addCell(addLine("\n\n\n" + Sprzed.getString(4) + ", " + ComProc.DateToSQL(new Date()), null));
			table.addCell("");
		
			// An empty left cell places the signature block in the right column of its own row.
			table.addCell(addLine("", null));
			
			try{
				Paragraph podLek = this.addLine("\n\n\n\n............................................................\n" +
												"(pieczątka i podpis urzędowego lekarza weterynarii)\n",null);
				PdfPCell c15 = new PdfPCell(podLek);
				c15.setHorizontalAlignment(Element.ALIGN_CENTER);
				c15.setBorder(Rectangle.NO_BORDER);
				table.addCell(c15);
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
			
			document.add(table);
			docCreated = true;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (DocumentException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// Closed in its own try so a half-built document is still finalised. A RuntimeException
		// here marks the document as not created and closes the stream directly.
		try {
			document.close();
		} catch (RuntimeException e) {
			e.printStackTrace();
			docCreated = false;
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}
		}
	}

	private PdfPTable getCustInfo() {
		PdfPTable table = new PdfPTable(2);
		table.setWidthPercentage(95);
		table.getDefaultCell().setBorder(Rectangle.NO_BORDER);
		
		table.addCell(addLine("Dane właściciela:", null));
		table.addCell("");
		// CustInfo positions 1 and 2 form the name, and positions 3 to 5 form the address.
		String WlascData = "Imię i nazwisko albo nazwa posiadacza psa: " + CustInfo[1] + " " + CustInfo[2] + "\n" +
				"Adres posiadacza psa: " + CustInfo[3] + ", " + CustInfo[4] + " " + CustInfo[5];
		
		table.addCell(addLine(WlascData, null));
		
		table.addCell(addLine("", null));	

		return table;
	}
	
	private PdfPTable getAniInfo() {
		PdfPTable table = new PdfPTable(2);
		table.setWidthPercentage(95);
		table.getDefaultCell().setBorder(Rectangle.NO_BORDER);
		
		table.addCell(addLine("Opis psa", smallBold));
		table.addCell(addLine("", null));
		table.addCell(addLine("Nazwa:", null));
		table.addCell(addLine(AniInfo[1], null));
		table.addCell(addLine("Maść:", null));
		table.addCell(addLine(AniInfo[5], null));
		table.addCell(addLine("Znaki szczególne", null));
		table.addCell(addLine(AniInfo[15], null));
		table.addCell(addLine("Gatunek:", null));
		table.addCell(addLine(AniInfo[3], null));
		table.addCell(addLine("Rasa:", null));
		table.addCell(addLine(AniInfo[4], null));
		table.addCell(addLine("Płeć:", null));
		// AniInfo[6] must parse as an integer that indexes the ArrayAnimalSex resource array.
		table.addCell(addLine(mOwner.getResources().getStringArray(R.array.ArrayAnimalSex)[Integer.parseInt(AniInfo[6])], null));
		table.addCell(addLine("Data Urodzenia:", null));
		table.addCell(addLine(AniInfo[7], null));
		table.addCell(addLine("Tatuaż/microchip:", null));
		// The first non-empty of AniInfo[10] and AniInfo[11] is printed, and "Brak" when both are
		// empty.
		if(AniInfo[10].compareTo("") != 0)
			table.addCell(addLine(AniInfo[10], null));
		else if(AniInfo[11].compareTo("") != 0)
			table.addCell(addLine(AniInfo[11], null));
		else
			table.addCell(addLine("Brak", null));
			
		return table;
	}

	
	/**
	 * A null font falls back to the 9-point small font.
	 */
	private Paragraph addLine(String text, Font fn) {

		Paragraph paragraph;
		try {
			// The round trip through ISO-8859-2 bytes turns characters outside that charset into
			// '?', so the text matches the font encoding.
			if (fn == null)
				paragraph = new Paragraph(new String(text.getBytes("ISO-8859-2"), "ISO-8859-2"), small);
			else 
				paragraph = new Paragraph(new String(text.getBytes("ISO-8859-2"), "ISO-8859-2"), fn);
		} catch (UnsupportedEncodingException e) {
			Log.e("ExportToPDF", e.getMessage());
			paragraph = new Paragraph(text, small);
		}
		return paragraph;
	}

}

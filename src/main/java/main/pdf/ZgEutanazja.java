/*
 * Builds a PDF consent form for the euthanasia of one animal on a background thread, then returns
 * control to the owning visit screen. Execute starts exec, which loads the animal record and then
 * the owner record (keyed by element 2 of the animal record). CreateDoc then lays out a title,
 * owner and animal tables, two fixed text blocks and two signature fields in a two-column iText
 * table. It fetches clinic data just before the signatures. Progress is posted to a UI-thread
 * dialog. On success onEndThread records the file as print media; either way the owner's
 * PrintActionExec runs last.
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
import java.util.Date;

import main.klinikaxp.DataFromServices;
import main.klinikaxp.DatabaseHandlerPrintMedia;
import main.klinikaxp.KlinikaXPData;
import main.klinikaxp.KlinikaXPSaveNewVisit;
import main.klinikaxp.KlinikaXPStruct;
import main.klinikaxp.R;

import org.json.JSONArray;
import org.json.JSONException;

public class ZgEutanazja {
	private ProgressDialog m_ProgressDialog = null;
	/**
	 * Counts up from 0 against a maximum of 10, and seven steps are posted per run. It is never
	 * reset, so repeat Execute calls on one instance carry on from the old count.
	 */
	private Integer progress = 0;
	private Activity mOwner = null;
	private String fileName = "";
	
	private Font small = null;
	private Font normalFont = null;
	private Font smallBold = null;
	private Font catFont = null; 
	private Font subFont = null;
	
	/**
	 * Positional arrays from DataFromServices, read at fixed indices (up to 15 for the animal, up
	 * to 8 for the owner), so shorter arrays throw.
	 */
	private String[] AniInfo = {};
	private String[] CustInfo = {};
	
	private String AniId = "";
	
	/**
	 * Written only by CreateDoc; exec branches on it after the document step.
	 */
	private boolean docCreated = false;
	
	/**
	 * Runs on the UI thread; while the dialog has not been created yet, the step is skipped.
	 */
	private Runnable updateProgressBar = new Runnable(){
		public void run() {
			if (m_ProgressDialog != null) {				
				progress++;
				m_ProgressDialog.setProgress(progress);
			}
		}
	};

	/**
	 * Worker-thread body. The owner lookup needs AniInfo[2], so the animal fetch must come first.
	 * mOwner must be a KlinikaXPSaveNewVisit because both exit paths cast it.
	 */
	private Runnable exec = new Runnable(){
		public void run(){
			ShowProgressDialog();
						
			updateProgress();			
			AniInfo = DataFromServices.getAnimalInfo(AniId, mOwner);						
			updateProgress();
			CustInfo = DataFromServices.getCustInfo(AniInfo[2], mOwner);			
			updateProgress();

			CreateDoc();

			// CreateDoc swallows its exceptions, so the media record is added only when the PDF
			// was written.
			if (docCreated)
				onEndThread();
			else {
				HideProgressDialog();
				((KlinikaXPSaveNewVisit) mOwner).PrintActionExec();
			}
		}
	};

	public ZgEutanazja(String AniId, Activity owner){
		mOwner = owner;	
		this.AniId = AniId;

		File extStore = Environment.getExternalStorageDirectory();		
		// Files go to KlinikaXPDoc under external storage; mkdir makes just that one level.
		File KlinikaXPImg = new File(extStore + "/" + "KlinikaXPDoc");	
		if (!KlinikaXPImg.exists()){			
			KlinikaXPImg.mkdir();
		}
		
		// Named by animal id, so each new run for the same animal overwrites the previous form.
		fileName = KlinikaXPImg + "/ZgEdutanazja_" + AniId + ".pdf";		
		createFonts();
	}

	private void createFonts(){		
		try {
			// Arial metrics in ISO-8859-2 so Polish letters render; true asks iText to embed the
			// font.
			BaseFont bf = BaseFont.createFont("com/itextpdf/text/pdf/fonts/arial.afm", "ISO-8859-2", true);
			
			small = new Font(bf,9,Font.NORMAL);
			smallBold = new Font(bf,9,Font.BOLD);    
			catFont = new Font(bf, 16, Font.BOLD); 
			subFont = new Font(bf, 11, Font.BOLD);			
			normalFont = new Font(bf, 11, Font.NORMAL);
		} catch (DocumentException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private void ShowProgressDialog(){
		mOwner.runOnUiThread(new Runnable() {			
			public void run() {
				// Dismisses a leftover dialog before creating the new one.
				if (m_ProgressDialog != null)
					m_ProgressDialog.dismiss();

				m_ProgressDialog = new ProgressDialog(mOwner);
				m_ProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);		
				m_ProgressDialog.setCancelable(true);
				m_ProgressDialog.setTitle(R.string.LoadData);
				m_ProgressDialog.setMax(10);
				m_ProgressDialog.setProgress(0);
				m_ProgressDialog.show();
			}
		});
	}

	private void HideProgressDialog(){
		if (m_ProgressDialog != null)
			mOwner.runOnUiThread(new Runnable() {			
				public void run() {
					m_ProgressDialog.dismiss();					
				}
			});
	}

	private void updateProgress(){
		mOwner.runOnUiThread(updateProgressBar);
	}

	/**
	 * Returns immediately; the callback to the owner happens from the worker thread.
	 */
	public void Execute(){
		Thread t = new Thread(exec);
		t.start();
	}

	/**
	 * Runs on the worker thread on the success path only. It saves the file path, the animal name
	 * AniInfo[1], AniInfo[13] as customer name, the current date and time, document type 5 and the
	 * static visit id.
	 */
	private void onEndThread(){
		HideProgressDialog();
		
		DatabaseHandlerPrintMedia dbPM = new DatabaseHandlerPrintMedia(mOwner);
		KlinikaXPStruct.PrintMedia o = new KlinikaXPStruct.PrintMedia();
		o.ANI_NAME = AniInfo[1];
		o.CUST_NAME = AniInfo[13];
		o.DATA = ComProc.DateToSQL(new Date());
		o.DOC_TYPE = 5;
		o.GODZ = ComProc.TimeToSQL(new Date());
		o.PATH = fileName;
		o.WIZ_ID = KlinikaXPSaveNewVisit.VisId;
		dbPM.addMedia(o);
		
		((KlinikaXPSaveNewVisit)mOwner).PrintActionExec();
	}

	private void CreateDoc(){
		Document document = new Document();
		// Cleared first so any exception below leaves it false.
		docCreated = false;
		try {
			PdfWriter.getInstance(document, new FileOutputStream(fileName));
			document.open();
			
			updateProgress();

			// Two borderless columns at 95% width; colspan 2 rows span the page.
			PdfPTable table = new PdfPTable(2);
			table.setWidthPercentage(95);
			table.getDefaultCell().setBorder(0);
			
			Paragraph nav = addLine("OŚWIADCZENIE\nwłaściciela / opiekuna zwierzęcia\n" +
					"o wyrażeniu zgody na wykonanie eutanazji",catFont);
			nav.setAlignment(Paragraph.ALIGN_CENTER);
			PdfPCell c1 = new PdfPCell(nav);
			c1.setHorizontalAlignment(Element.ALIGN_CENTER);
			c1.setColspan(2);
			c1.setBorder(0);
			table.addCell(c1);

			updateProgress();
			// Each nested table is followed by an empty cell, which keeps it in the left column of
			// its row.
			table.addCell(getCustInfo());
			table.addCell("");

			table.addCell(getAniInfo());
			table.addCell("");
			updateProgress();
			
			// Trailing blank lines leave space below the label for handwriting.
			PdfPCell c11 = new PdfPCell(addLine("Wskazanie do eutanazji" +
					"(zgodnie z ustawą o ochronie zwierząt):\n\n\n\n\n"));
			c11.setColspan(2);
			c11.setBorder(0);
			table.addCell(c11);
			
			PdfPCell c12 = new PdfPCell(addLine("Oświadczam że w ciągu dwóch ostatnich tygodni" +
					" zwierzę nie pokąsało i nie podrapało człowieka.\n\n" +
					"Niniejszym wyrażam zgodę na eutanazję opisanego powyżej zwierzęcia. " +
					"Zostalem poinformowany o obowiązku" +
					"utylizacji zwłok zwierzęcych. Zgodnie z ustawą weterynaryjną nie należy " +
					"chować zwierząt samemu.\n\n\n\n"));
			c12.setColspan(2);
			c12.setBorder(0);
			table.addCell(c12);
			updateProgress();
			
			// Fetched here rather than in exec. If Sprzed is null, the NullPointerException below
			// is not a JSONException, so it reaches the broad outer catch and no file is recorded.
			JSONArray Sprzed = KlinikaXPData.HTTPJSONGet("method=GetSprzedInfo", mOwner);				
			// The owner signature goes in the left column; the vet signature, with element 4 and
			// today's date, goes in the right.
			table.addCell(addLine("Podpis ......................................\n      " +
					"(właściciel/opiekun zwierzęcia)"));
			// Only a JSONException from reading element 4 is contained here; the page is then
			// written without the vet signature cell.
			try {
				Paragraph podLek = addLine("Podpis .............................\n" +
					"(lekarz weterynarii)          \n" + Sprzed.getString(4) +", " + 
					ComProc.DateToSQL(new Date()) + "          ");
				PdfPCell c13 = new PdfPCell(podLek);
				c13.setHorizontalAlignment(Element.ALIGN_RIGHT);
				c13.setBorder(0);
				table.addCell(c13);				
			} catch (JSONException e) {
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
		// Close always runs; a failure here also marks the document as not created.
		try {
			document.close();
		} catch (RuntimeException e) {
			e.printStackTrace();
			docCreated = false;
		}						
	}

	/**
	 * Builds label and value rows. The identity document row is left blank for hand entry, and the
	 * address joins elements 3, 4 and 5 as "3, 4 5".
	 */
	private PdfPTable getCustInfo(){
		PdfPTable table = new PdfPTable(2);
		table.setWidthPercentage(95);
		table.getDefaultCell().setBorder(0);

		table.addCell(addLine("Dane właściciela / opiekuna:"));
		table.addCell("");

		table.addCell(addLine("Nazwisko i imię:"));	
		table.addCell(addLine(CustInfo[1]+" "+CustInfo[2]));
		
		table.addCell(addLine("Oznaczenie i numer dowodu tożsamości:"));	
		table.addCell("");

		table.addCell(addLine("Adres zamieszkania:"));	
		table.addCell(addLine(CustInfo[3] + ", " + CustInfo[4] + " " + 
				CustInfo[5]));
		
		table.addCell(addLine("Numer telefonu, ew. inny kontakt:"));	
		table.addCell(addLine(CustInfo[8]));		
		
		return table;
	}

	/**
	 * Element 6 must parse as an int index into ArrayAnimalSex; otherwise the exception propagates
	 * and aborts CreateDoc.
	 */
	private PdfPTable getAniInfo(){
		PdfPTable table = new PdfPTable(2);
		table.setWidthPercentage(95);
		table.getDefaultCell().setBorder(0);

		table.addCell(addLine("Imię:"));
		table.addCell(addLine(AniInfo[1]));
		
		table.addCell(addLine("Maść:"));
		table.addCell(addLine(AniInfo[5]));
		
		table.addCell(addLine("Znaki szczególne"));
		table.addCell(addLine(AniInfo[15]));
		
		table.addCell(addLine("Gatunek:"));
		table.addCell(addLine(AniInfo[3]));

		table.addCell(addLine("Rasa:"));
		table.addCell(addLine(AniInfo[4]));

		table.addCell(addLine("Płeć:"));
		table.addCell(addLine(mOwner.getResources().getStringArray(R.array.ArrayAnimalSex)[Integer.parseInt(AniInfo[6])]));

		table.addCell(addLine("Data Urodzenia:"));
		table.addCell(addLine(AniInfo[7]));

		table.addCell(addLine("Tatuaż/numer ewidencyjny/microchip:"));
		// Takes element 10 if it is non-empty, else element 11, else "Brak"; for example, "" and
		// "A7" gives A7.
		if (AniInfo[10].compareTo("")!=0)
			table.addCell(addLine(AniInfo[10]));
		else if (AniInfo[11].compareTo("")!=0)
			table.addCell(addLine(AniInfo[11]));
		else 
			table.addCell(addLine("Brak"));

		return table;
	}

	private Paragraph addLine(String text){
		return addLine(text, null);
	}

	/**
	 * Round-trips the text through ISO-8859-2 so unmappable characters become '?'. A null font
	 * selects the 9-point small font.
	 */
	private Paragraph addLine(String text, Font fn){		
		Paragraph paragraph;
		try{
			if (fn == null)
				paragraph = new Paragraph(new String(text.getBytes("ISO-8859-2"),"ISO-8859-2"),small);
			else
				paragraph = new Paragraph(new String(text.getBytes("ISO-8859-2"),"ISO-8859-2"),fn);
		}
		catch(UnsupportedEncodingException e){
            // If the charset is unsupported, the untouched text is used in the small font.
            Log.e("ExportToPDF", e.getMessage());
            paragraph = new Paragraph(text,small);
		}
		return paragraph;
	}
}

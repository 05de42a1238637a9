/*
 * Builds a one-page PDF death certificate for one animal on a background thread, then hands
 * control back to the owning visit screen. Execute starts exec, which loads the animal record,
 * then the owner record (keyed by element 2 of the animal record), then a JSON array of clinic
 * data. CreateDoc then lays these out in nested two-column iText tables. A horizontal progress
 * dialog is advanced from the worker by posting to the UI thread. When the file is written,
 * onEndThread stores a print-media row pointing at it; either way the owner's PrintActionExec is
 * called last.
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

public class ZasZgon {
	/**
	 * Created, advanced and dismissed only inside runOnUiThread posts.
	 */
	private ProgressDialog m_ProgressDialog = null;
	/**
	 * Counts up from 0 against a dialog maximum of 10, and exec plus CreateDoc post eight steps
	 * per run. It is never reset, so a second Execute on the same instance continues from the
	 * previous count.
	 */
	private Integer progress = 0;
	private Activity mOwner = null;
	private String fileName = "";
	/**
	 * Set only at the end of CreateDoc; exec reads it to choose between recording the file and
	 * just closing the dialog.
	 */
	private boolean docCreated = false;
	
	/**
	 * These stay null if createFonts catches an exception.
	 */
	private Font small = null;
	private Font normalFont = null;
	private Font smallBold = null;
	private Font catFont = null; 
	private Font subFont = null;
	
	/**
	 * Positional string arrays filled by DataFromServices and read at fixed indices (up to 15 for
	 * the animal, up to 5 for the owner), so shorter arrays throw ArrayIndexOutOfBoundsException.
	 */
	private String[] AniInfo = {};
	private String[] CustInfo = {};
	
	private String AniId = "";

	/**
	 * Clinic data read by index in CreateDoc: element 4 heads the page next to the date, and
	 * elements 0 to 4 form the address block.
	 */
	private JSONArray Sprzed = null;

	/**
	 * Posted to the UI thread by updateProgress; while the dialog does not exist yet the step is
	 * skipped rather than failing.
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
	 * Runs on the worker thread started by Execute. The fetches are blocking calls in a fixed
	 * order because the owner lookup needs AniInfo[2]. mOwner must be a KlinikaXPSaveNewVisit,
	 * since both exit paths cast it to call PrintActionExec.
	 */
	private Runnable exec = new Runnable(){
		public void run(){
			// The dialog exists once the UI thread runs this post, which is queued ahead of the
			// progress posts that follow.
			ShowProgressDialog();
						
			updateProgress();
			
			AniInfo = DataFromServices.getAnimalInfo(AniId, mOwner);
			
			updateProgress();
			
			CustInfo = DataFromServices.getCustInfo(AniInfo[2], mOwner);
			updateProgress();
			Sprzed = KlinikaXPData.HTTPJSONGet("method=GetSprzedInfo", mOwner);				

			updateProgress();
			CreateDoc();

			// CreateDoc catches its own exceptions, so the file path is recorded only when the
			// PDF was written.
			if (docCreated)
				onEndThread();
			else {
				HideProgressDialog();
				((KlinikaXPSaveNewVisit) mOwner).PrintActionExec();
			}
		}
	};

	public ZasZgon(String AniId, Activity owner){
		mOwner = owner;	
		this.AniId = AniId;

		// The output folder is KlinikaXPDoc under external storage; mkdir creates only that last
		// level.
		File extStore = Environment.getExternalStorageDirectory();		
		File KlinikaXPImg = new File(extStore + "/" + "KlinikaXPDoc");	
		if (!KlinikaXPImg.exists()){			
			KlinikaXPImg.mkdir();
		}

		// One file name per animal id, so a later run for the same animal overwrites the earlier
		// PDF.
		fileName = KlinikaXPImg + "/ZasZgon_" + AniId + ".pdf";
		
		createFonts();
	}

	private void createFonts(){		
		try {
			// Arial metrics with the ISO-8859-2 encoding so Polish diacritics render; the true
			// flag asks iText to embed the font.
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
				// Replaces any dialog left from an earlier run instead of stacking a second one.
				if (m_ProgressDialog != null)
					m_ProgressDialog.dismiss();

				m_ProgressDialog = new ProgressDialog(mOwner);
				m_ProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);		
				m_ProgressDialog.setCancelable(true);
				m_ProgressDialog.setTitle(R.string.LoadData);
				// A maximum of 10 against eight posted steps means the bar stops short of full.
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
	 * Returns at once; all work and the final callback happen on the new thread.
	 */
	public void Execute(){
		Thread t = new Thread(exec);
		t.start();
	}

	/**
	 * Runs on the worker thread after a successful write. It stores the file path with the animal
	 * name (AniInfo[1]), AniInfo[13] as customer name, the current date and time, document type 6
	 * and the visit id from the static KlinikaXPSaveNewVisit.VisId.
	 */
	private void onEndThread(){
		HideProgressDialog();
		
		DatabaseHandlerPrintMedia dbPM = new DatabaseHandlerPrintMedia(mOwner);
		KlinikaXPStruct.PrintMedia o = new KlinikaXPStruct.PrintMedia();
		o.ANI_NAME = AniInfo[1];
		o.CUST_NAME = AniInfo[13];
		o.DATA = ComProc.DateToSQL(new Date());
		o.DOC_TYPE = 6;
		o.GODZ = ComProc.TimeToSQL(new Date());
		o.PATH = fileName;
		o.WIZ_ID = KlinikaXPSaveNewVisit.VisId;
		dbPM.addMedia(o);
		
		((KlinikaXPSaveNewVisit)mOwner).PrintActionExec();
	}

	private void CreateDoc(){
		Document document = new Document();
		// Reset first so a failure anywhere below leaves it false.
		docCreated = false;
		try {
			PdfWriter.getInstance(document, new FileOutputStream(fileName));
			document.open();
			
			updateProgress();

			// Outer layout is two borderless columns at 95% page width; full-width rows use
			// colspan 2.
			PdfPTable table = new PdfPTable(2);
			table.setWidthPercentage(95);
			table.getDefaultCell().setBorder(0);
			
			// A null or too-short Sprzed throws here; the broad catch below logs it and no file is
			// recorded.
			Paragraph CityDate = addLine(Sprzed.getString(4) + ", " + ComProc.DateToSQL(new Date()) + "\n");
			
			PdfPCell c1 = new PdfPCell(CityDate);
			c1.setHorizontalAlignment(Element.ALIGN_RIGHT);
			c1.setColspan(2);
			c1.setBorder(0);
			table.addCell(c1);
			
			String LeczInfoStr = Sprzed.getString(0) + "\n";
			// Element 1 is an optional line that is skipped when empty, so the block has three or
			// four lines before the blank line.
			if (Sprzed.getString(1).compareTo("")!=0)
				LeczInfoStr += Sprzed.getString(1) + "\n";
			LeczInfoStr += Sprzed.getString(2) + "\n";
			LeczInfoStr += Sprzed.getString(3) + " " + Sprzed.getString(4) + "\n\n";
			
			Paragraph LeczInfo = addLine(LeczInfoStr);
			
			PdfPCell c11 = new PdfPCell(LeczInfo);
			c11.setHorizontalAlignment(Element.ALIGN_LEFT);
			c11.setColspan(2);
			c11.setBorder(0);
			table.addCell(c11);
			
			Paragraph nav = addLine("Świadectwo zgonu zwierzęcia\n\n",catFont);
			nav.setAlignment(Paragraph.ALIGN_CENTER);
			PdfPCell c12 = new PdfPCell(nav);
			c12.setHorizontalAlignment(Element.ALIGN_CENTER);
			c12.setColspan(2);
			c12.setBorder(0);
			table.addCell(c12);
			
			Paragraph swiadDesc = addLine("W dniu " + ComProc.DateToSQL(new Date()) + " stwierdzono " +
					"zgon zwierzęcia:");
			swiadDesc.setAlignment(Paragraph.ALIGN_LEFT);
			PdfPCell c13 = new PdfPCell(swiadDesc);
			c13.setHorizontalAlignment(Element.ALIGN_LEFT);
			c13.setColspan(2);
			c13.setBorder(0);
			table.addCell(c13);

			updateProgress();
			table.addCell(getAniInfo());
			// Each nested table is followed by an empty cell so it occupies only the left column
			// of its row.
			table.addCell("");

			table.addCell(getCustInfo());
			table.addCell("");

			updateProgress();
			
			updateProgress();
			// An empty left cell pushes the signature block into the right column.
			table.addCell(addLine(""));
			// This block has its own try, so a failure while building the signature only drops
			// that cell and the rest of the page is still written.
			try{
				Paragraph podLek = addLine("\n\n\n\n.................................\npodpis lekarza weterynarii\n");
				PdfPCell c14 = new PdfPCell(podLek);
				c14.setHorizontalAlignment(Element.ALIGN_CENTER);
				c14.setBorder(0);
				table.addCell(c14);
			} catch (Exception e) {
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
		// Close runs even after a failure; an exception here marks the document as not created.
		try {
			document.close();
		} catch (RuntimeException e) {
			e.printStackTrace();
			docCreated = false;
		}						
	}

	/**
	 * Builds a nested table with a heading row, then a row whose left cell is blank. Its right
	 * cell holds elements 1 and 2, element 3, and elements 4 and 5 on three lines.
	 */
	private PdfPTable getCustInfo(){
		PdfPTable table = new PdfPTable(2);
		table.setWidthPercentage(95);
		table.getDefaultCell().setBorder(0);

		table.addCell(addLine("Dane właściciela:"));
		table.addCell("");

		String WlascData = CustInfo[1]+" "+CustInfo[2]+"\n";
		WlascData += CustInfo[3] + "\n";
		WlascData += CustInfo[4] + " " + CustInfo[5];

		table.addCell(addLine(""));	
		table.addCell(addLine(WlascData));
		return table;
	}

	/**
	 * Builds label and value rows from fixed AniInfo indices. Element 6 must parse as an integer
	 * index into the ArrayAnimalSex resource; a non-number or out-of-range value throws and aborts
	 * CreateDoc.
	 */
	private PdfPTable getAniInfo(){
		PdfPTable table = new PdfPTable(2);
		table.setWidthPercentage(95);
		table.getDefaultCell().setBorder(0);

		table.addCell(addLine("Nazwa:"));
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
		// The first non-empty value of elements 10 and 11 wins: with "" and "123" the cell shows
		// 123, and with both empty it shows "Brak".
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
	 * Encodes to ISO-8859-2 and decodes back, so characters outside that charset come out as '?'.
	 * A null font selects the 9-point small font.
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
            // Falls back to the raw text in the small font if the charset is not supported.
            Log.e("ExportToPDF", e.getMessage());
            paragraph = new Paragraph(text,small);
		}
		return paragraph;
	}
}

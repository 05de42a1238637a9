/*
 * Builds a PDF certificate for one animal on a background thread and registers it as printed
 * media. Execute starts the exec runnable, which shows a horizontal progress dialog and loads the
 * animal info, then the owner info keyed by AniInfo[2], then a header array from
 * method=GetSprzedInfo. CreateDoc lays these out as a table in a file under external storage. On
 * success onEndThread stores a PrintMedia row; on failure the dialog is only hidden. Both paths
 * end in the owner's PrintActionExec, so the owner must be a KlinikaXPSaveNewVisit. Every dialog
 * change is posted to the UI thread with runOnUiThread.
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
import java.util.Date;

import main.klinikaxp.DataFromServices;
import main.klinikaxp.DatabaseHandlerPrintMedia;
import main.klinikaxp.KlinikaXPData;
import main.klinikaxp.KlinikaXPSaveNewVisit;
import main.klinikaxp.KlinikaXPStruct;
import main.klinikaxp.R;

import org.json.JSONArray;

public class ZasSterelizacja 
{

	/**
	 * Created and changed only on the UI thread; progress counts the completed steps shown in it.
	 */
	private ProgressDialog m_ProgressDialog = null;
	private Integer progress = 0;
	private Activity mOwner = null;
	private String fileName = "";
	
	private Font small = null;
	private Font normalFont = null;
	private Font smallBold = null;
	private Font catFont = null;
	private Font subFont = null;	

	private String[] AniInfo = new String[]{};
	private String[] CustInfo = new String[]{};
	private String AniId = "";
	private JSONArray Sprzed = null;
	private boolean docCreated = false;
	
	/**
	 * Posted through runOnUiThread after ShowProgressDialog's runnable, so the UI thread creates
	 * the dialog before the first increment runs.
	 */
	private Runnable updateProgressBar = new Runnable()
	{
	    @Override
		public void run() 
	    {
			if (m_ProgressDialog != null) 
			{
				progress++;
				m_ProgressDialog.setProgress(progress);
			} 			
		}		
	};	

	/**
	 * The file name depends only on the animal id, so printing the same animal again overwrites
	 * its file; for id 42 it is KlinikaXPDoc/ZasSterelizacja_42.pdf on external storage.
	 */
	public ZasSterelizacja(String AniId, Activity owner) 
	{
		this.mOwner = owner;
		this.AniId = AniId;
		File extStore = Environment.getExternalStorageDirectory();
		File KlinikaXPImg = new File(extStore+"/KlinikaXPDoc");
		if (!KlinikaXPImg.exists()) KlinikaXPImg.mkdir();
		this.fileName = KlinikaXPImg+"/ZasSterelizacja_"+AniId+".pdf"; 
		createFonts();
	}
	
	/**
	 * Uses the Arial metrics with ISO-8859-2 encoding and embedding; style 0 is normal and 1 is
	 * bold. If loading fails, every font stays null.
	 */
	private void createFonts()
	{
		BaseFont bf;
		try
		{
			bf = BaseFont.createFont("com/itextpdf/text/pdf/fonts/arial.afm", "ISO-8859-2", true);
			small = new Font(bf, 9, 0);
			smallBold = new Font(bf, 9, 1);
			catFont = new Font(bf, 16, 1);
			subFont = new Font(bf, 11, 1);
			normalFont = new Font(bf, 11, 0);
		} catch (DocumentException e1) {
			e1.printStackTrace();
		} catch (IOException e1) {
			e1.printStackTrace();
		}			
	}
	
	private void ShowProgressDialog()
	{
		mOwner.runOnUiThread(new Runnable() 
        {
			@Override
        	public void run() 
        	{
				if (m_ProgressDialog != null) 
        		{
					m_ProgressDialog.dismiss();
				}
				m_ProgressDialog = new ProgressDialog(mOwner);
				m_ProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
				m_ProgressDialog.setCancelable(true);
				m_ProgressDialog.setTitle(R.string.LoadData);
				// The work makes eight updateProgress calls, four in exec and four in CreateDoc,
				// so the bar stops at 8 of 10.
				m_ProgressDialog.setMax(10);
				m_ProgressDialog.setProgress(0);
				m_ProgressDialog.show();    			
        	}
        });    	
	}

	private void HideProgressDialog()
	{
		if (m_ProgressDialog != null) 
    	{
    		mOwner.runOnUiThread(new Runnable() 
	        {
				@Override
	        	public void run() 
	        	{
    				m_ProgressDialog.dismiss();            			
	        	}
	        });    		
    	}    	
	}	
	
	private void updateProgress()
	{
		mOwner.runOnUiThread(this.updateProgressBar);
	}
	
	/**
	 * Runs on the background thread started by Execute; every UI change goes through
	 * runOnUiThread.
	 */
	private Runnable exec = new Runnable() {
		
		@Override
		public void run() 
		{
			ShowProgressDialog();
			updateProgress();
			AniInfo = DataFromServices.getAnimalInfo(AniId,
					mOwner);	
			updateProgress();
			CustInfo = DataFromServices.getCustInfo(AniInfo[2],
					mOwner);	
			updateProgress();
			Sprzed = KlinikaXPData.HTTPJSONGet("method=GetSprzedInfo",
					mOwner);
			updateProgress();			
			CreateDoc();
			// On failure no media record is written, but the owner's PrintActionExec still runs.
			if (docCreated) onEndThread();
			else {
				HideProgressDialog();
				((KlinikaXPSaveNewVisit) mOwner).PrintActionExec();
			}
		}
	};
	
	public void Execute()
	{
		Thread thread = new Thread(exec);
		thread.start();		
	}

	/**
	 * Records the file with the current date and time, document type 7 and the visit id from
	 * KlinikaXPSaveNewVisit.VisId. It takes the names from AniInfo[1] and AniInfo[13].
	 */
	private void onEndThread()
	{	
		HideProgressDialog();
		DatabaseHandlerPrintMedia dbPM = new DatabaseHandlerPrintMedia(mOwner);
		KlinikaXPStruct.PrintMedia Med = new KlinikaXPStruct.PrintMedia();
		Med.ANI_NAME = this.AniInfo[1];
		Med.CUST_NAME = this.AniInfo[13];
		Med.DATA = ComProc.DateToSQL(new Date());
		Med.DOC_TYPE = 7;
		Med.GODZ = ComProc.TimeToSQL(new Date());
		Med.PATH = this.fileName;
		Med.WIZ_ID = KlinikaXPSaveNewVisit.VisId;
		dbPM.addMedia(Med);
		KlinikaXPSaveNewVisit SaveNew = (KlinikaXPSaveNewVisit)mOwner;
		SaveNew.PrintActionExec();
	}
	
	/**
	 * Lays everything out in a two-column table, with header rows spanning both columns. Any
	 * exception leaves docCreated false, and the Sprzed header uses indexes 0 to 4, with index 4
	 * appearing in both the first line and the last address line.
	 */
	private void CreateDoc()
	{
		Document document = new Document();
		docCreated = false;

		try {
			PdfWriter.getInstance(document, new FileOutputStream(this.fileName));

			document.open();
			updateProgress();
			PdfPTable table = new PdfPTable(2);
			table.setWidthPercentage(95);
			table.getDefaultCell().setBorder(Rectangle.NO_BORDER);	
			
			String Date = ComProc.DateToSQL(new Date());
			String CityDate = Sprzed.getString(4)+", " + Date + "\n";
			
			Paragraph city = addLine(CityDate, null);
			PdfPCell c1 = new PdfPCell(city);
			c1.setHorizontalAlignment(Element.ALIGN_RIGHT);
			c1.setColspan(2);
			c1.setBorder(Rectangle.NO_BORDER);
			table.addCell(c1);	
			
			String LeczInfoStr = Sprzed.getString(0)+"\n";
			// Index 1 adds a line only when it is not empty, so no blank line is left in the
			// header.
			if (Sprzed.getString(1).compareTo("") != 0)
			{
				LeczInfoStr += Sprzed.getString(1)+"\n";
			}
			LeczInfoStr += Sprzed.getString(2)+"\n";
			LeczInfoStr += Sprzed.getString(3)+" "+
					Sprzed.getString(4)+"\n\n";
			
			Paragraph LeczInfo = addLine(LeczInfoStr, null);
			PdfPCell c11 = new PdfPCell(LeczInfo);
			c11.setHorizontalAlignment(Element.ALIGN_LEFT);
			c11.setColspan(2);
			c11.setBorder(Rectangle.NO_BORDER);
			table.addCell(c11);		
			
			String DataWiz = ComProc.DateToSQL(new Date());
			
			String Nav = "Zaświadczenie lekarsko-weterynaryjne\n\n";
			Paragraph nav = addLine(Nav, catFont);
			nav.setAlignment(Element.ALIGN_CENTER);
			PdfPCell c12 = new PdfPCell(nav);
			c12.setHorizontalAlignment(Element.ALIGN_CENTER);
			c12.setColspan(2);
			c12.setBorder(Rectangle.NO_BORDER);
			table.addCell(c12);				
			
			
			String Swiad = "W dniu "+DataWiz+" wykonano zabieg sterylizacji zwierzęcia:";
			Paragraph swiadDesc = addLine(Swiad, null);
			swiadDesc.setAlignment(Element.ALIGN_LEFT);
			PdfPCell c13 = new PdfPCell(swiadDesc);
			c13.setHorizontalAlignment(Element.ALIGN_LEFT);
			c13.setColspan(2);
			c13.setBorder(Rectangle.NO_BORDER);
			table.addCell(c13);	
			
			updateProgress();
			
			// Each nested table fills the left column, and the empty string completes its row.
			table.addCell(getAniInfo());
			table.addCell("");
			
			table.addCell(getCustInfo());
			table.addCell("");
			
			updateProgress();
			
			updateProgress();
			
			// The empty left cell puts the signature block in the right column.
			table.addCell(addLine("", null));
			try
			{
				Paragraph podLek = addLine("\n\n\n\n.................................\npodpis lekarza weterynarii\n", null);
				PdfPCell c14 = new PdfPCell(podLek);
				c14.setHorizontalAlignment(Element.ALIGN_CENTER);
				c14.setBorder(Rectangle.NO_BORDER);
				table.addCell(c14);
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
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		// Close is always attempted, even after a failure; if it throws, docCreated is cleared so
		// the file is not registered.
		try {
			document.close();
		} catch (RuntimeException e) {
			e.printStackTrace();
			docCreated = false;
		}
	}	
	
	private PdfPTable getCustInfo()
	{
		PdfPTable table = new PdfPTable(2);
		table.setWidthPercentage(95);
		table.getDefaultCell().setBorder(Rectangle.NO_BORDER);
		
		table.addCell(addLine("Dane właściciela:", null));
		table.addCell("");
		
		
		String WlascData = this.CustInfo[1]+" "+this.CustInfo[2]+"\n"+
				this.CustInfo[3]+"\n"+
				this.CustInfo[4]+" "+this.CustInfo[5];							
				
		table.addCell(addLine("", null));
		table.addCell(addLine(WlascData, null));
		
		return table;
	}	
	
	/**
	 * Label and value pairs; the sex label is looked up in a string array resource using the
	 * number in AniInfo[6]. The identifier falls back from AniInfo[10] to AniInfo[11], then to
	 * "Brak" when both are empty.
	 */
	private PdfPTable getAniInfo()
	{
		PdfPTable table = new PdfPTable(2);
		table.setWidthPercentage(95);
		table.getDefaultCell().setBorder(Rectangle.NO_BORDER);	
		table.addCell(addLine("Nazwa:", null));
		table.addCell(addLine(this.AniInfo[1], null));
		table.addCell(addLine("Maść:", null));
		table.addCell(addLine(this.AniInfo[5], null));
		table.addCell(addLine("Znaki szczególne", null));
		table.addCell(addLine(this.AniInfo[15], null));		
		table.addCell(addLine("Gatunek:", null));
		table.addCell(addLine(this.AniInfo[3], null));
		table.addCell(addLine("Rasa:", null));
		table.addCell(addLine(this.AniInfo[4], null));
		table.addCell(addLine("Płeć:", null));
		table.addCell(addLine(mOwner.getResources().getStringArray(R.array.ArrayAnimalSex)[Integer.parseInt(this.AniInfo[6])], null));
		table.addCell(addLine("Data Urodzenia:", null));
		table.addCell(addLine(this.AniInfo[7], null));
		table.addCell(addLine("Tatuaż/numer ewidencyjny/microchip:", null));
		if (this.AniInfo[10].compareTo("")!=0)
		{
			table.addCell(addLine(this.AniInfo[10], null));
		}
		else if (this.AniInfo[11].compareTo("")!=0)
		{
			table.addCell(addLine(this.AniInfo[11], null));
		}
		else
		{
			table.addCell(addLine("Brak", null));
		}
		return table;
	}
	
	/**
	 * The round trip through ISO-8859-2 replaces characters that charset cannot encode with '?',
	 * keeping the text within the fonts' encoding; a null font means the small font.
	 */
	private Paragraph addLine(String text, Font font) 
	{
		Paragraph res;
		
		try
		{
			if (font == null) res = new Paragraph(new String(text.getBytes("ISO-8859-2"),"ISO-8859-2"), this.small);
			else res = new Paragraph(new String(text.getBytes("ISO-8859-2"),"ISO-8859-2"), font);
		}
		catch (UnsupportedEncodingException e) 
		{
			Log.e("ExportToPDF", e.getMessage());
			res = new Paragraph(text, this.small);
		}
		return res;
	}	
	
	
}

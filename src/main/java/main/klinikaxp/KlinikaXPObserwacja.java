/*
 * Screen for an animal's four-step observation record. onCreate creates a fresh shared obserInfo
 * and starts LoadData on a worker thread, which fetches the last record for AniId. LoadData then
 * hands control to the UI thread: it runs LoadInfo directly, or it first runs the new-record
 * dialog. LoadInfo fills the fields, picks CurrStep and opens the step dialog, whose buttons lock
 * some steps and clear later ones. OK reads the still-editable steps back and sets isConfirm,
 * while Cancel and Back null obserInfo.
 */
package main.klinikaxp;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;

public class KlinikaXPObserwacja extends Activity 
{
	/**
	 * Created anew in each onCreate before the loader starts, filled by LoadData, the dialogs and
	 * OK. It is set to null by Cancel and Back.
	 */
	public static KlinikaXPStruct.Obser obserInfo = null;
	/**
	 * Reset to false in onCreate and set to true only by OK, just before finishing.
	 */
	public static boolean isConfirm = false;
	
	/**
	 * Step date fields, shown and read as dd/MM/yyyy.
	 */
	private EditText obserStep1 = null;
	private EditText obserStep2 = null;
	private EditText obserStep3 = null;
	private EditText obserStep4 = null;
	
	/**
	 * Result spinners: position 0 is "F", 1 is "T" and 2 is no result.
	 */
	private Spinner obserRes1 = null;
	private Spinner obserRes2 = null;
	private Spinner obserRes3 = null;
	private Spinner obserRes4 = null;
	/**
	 * Position 0 means "T", and it also shows obserSzczepLL.
	 */
	private Spinner obserIsSzczep = null;
	private LinearLayout obserSzczepLL = null;
	
	private Button obserBtnOK = null;
	private Button obserBtnCancel = null;
	private ProgressDialog progress_dialog = null;
	private String AniId = "";
	/**
	 * True when the server returned an empty array; set at the start of LoadInfo.
	 */
	private boolean isNewObser = true;
	/**
	 * Server response read by fixed column index in LoadData.
	 */
	private JSONArray jArray = null;
	/**
	 * Shared by both dialogs; each listener dismisses whichever dialog was created last.
	 */
	private Dialog dialog = null;
	/**
	 * Step 1 to 4 being worked on, first derived from the dates in LoadInfo and then overridden by
	 * the step dialog.
	 */
	private int CurrStep = 1;

	/**
	 * Posts the dismiss to the UI thread, so LoadData can call this from its worker thread.
	 */
	private void StopProgressDialog()
	{
		runOnUiThread(new Runnable()
		{
			public void run()
			{
				progress_dialog.dismiss();
			}
		});		
	}
	
	/**
	 * Touches views, so it is always posted to the UI thread. It needs jArray and obserInfo
	 * already filled by LoadData.
	 */
	private Runnable LoadInfo = new Runnable()
	{
		public void run()
		{
			try
			{
				// An empty response means there is no earlier observation, so default dates are
				// built instead.
				isNewObser = jArray.length() == 0;
		
				if (!isNewObser)
				{                                                            
					obserStep1.setText(DateToString(obserInfo.DATA1));
					// "T" selects position 1, "F" position 0, and any other code position 2.
					if (obserInfo.WYNIK1.compareTo("T") == 0) obserRes1.setSelection(1);
					else if (obserInfo.WYNIK1.compareTo("F") == 0) obserRes1.setSelection(0);
					else obserRes1.setSelection(2);
					
					obserStep2.setText(DateToString(obserInfo.DATA2));
					if (obserInfo.WYNIK2.compareTo("T") == 0) obserRes2.setSelection(1);
					else if (obserInfo.WYNIK2.compareTo("F") == 0) obserRes2.setSelection(0);
					else obserRes2.setSelection(2);
					
					obserStep3.setText(DateToString(obserInfo.DATA3));
					if (obserInfo.WYNIK3.compareTo("T") == 0) obserRes3.setSelection(1);
					else if (obserInfo.WYNIK3.compareTo("F") == 0) obserRes3.setSelection(0);
					else obserRes3.setSelection(2);
					
					obserStep4.setText(DateToString(obserInfo.DATA4));
					if (obserInfo.WYNIK4.compareTo("T") == 0) obserRes4.setSelection(1);
					else if (obserInfo.WYNIK4.compareTo("F") == 0) obserRes4.setSelection(0);
					else obserRes4.setSelection(2);
				}
				else
				{
					// New schedule: today, then 5, 10 and 15 days later. Calendar.add carries over
					// month and year ends.
					Calendar c = Calendar.getInstance();
					c.setTime(new Date());
					
					obserInfo.DATA1 = c.getTime();
					obserStep1.setText(getDateString(c));
					c.add(Calendar.DAY_OF_YEAR, 5);
					
					obserInfo.DATA2 = c.getTime();
					obserStep2.setText(getDateString(c));
					c.add(Calendar.DAY_OF_YEAR, 5);
					
					obserInfo.DATA3 = c.getTime();
					obserStep3.setText(getDateString(c));
					c.add(Calendar.DAY_OF_YEAR, 5);
	
					obserInfo.DATA4 = c.getTime();
					obserStep4.setText(getDateString(c));
					
					// No step has a result yet.
					obserRes1.setSelection(2);
					obserRes2.setSelection(2);
					obserRes3.setSelection(2);
					obserRes4.setSelection(2);
				}
				// The vaccination spinner shows the stored choice, which OK reads back.
				if (obserInfo.WAS_SZCZEP.compareTo("T") == 0) obserIsSzczep.setSelection(0);
				else obserIsSzczep.setSelection(1);
				
				// Each check overrides the one before, so CurrStep ends as the highest step whose
				// date has passed. With today between DATA2 and DATA3 it is 2. For a new record
				// DATA1 is the load time, giving 1.
				Date currDate = new Date();
				if (obserInfo.DATA1.getTime() <= currDate.getTime()) CurrStep = 1;
				if (obserInfo.DATA2.getTime() <= currDate.getTime()) CurrStep = 2;
				if (obserInfo.DATA3.getTime() <= currDate.getTime()) CurrStep = 3;
				if (obserInfo.DATA4.getTime() <= currDate.getTime()) CurrStep = 4;
				
				// Any exception above skips this dialog, and the trace is only printed.
				ShowDialogStepQuery();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	};
	
	/**
	 * Worker-thread body. Index 1 of the response is not read.
	 */
	private Runnable LoadData = new Runnable()
	{
		public void run()
		{
			try
			{
				jArray = KlinikaXPData.HTTPJSONGet("method=getLastObser&ANI_ID=" + AniId, KlinikaXPObserwacja.this);
				
				// Columns are positional. Dates come as yyyy-MM-dd, and an unparseable date gives
				// null.
				if (jArray.length() > 0)
				{
					obserInfo.ObserId = jArray.getString(0);
					obserInfo.dataPogryz = ParseDateString(jArray.getString(2));
					obserInfo.pogryzName = jArray.getString(3);
					obserInfo.pogryzAddr = jArray.getString(4);
					obserInfo.DATA1 = ParseDateString(jArray.getString(5));
					obserInfo.WYNIK1 = jArray.getString(6);
					obserInfo.WIZ_ID1 = jArray.getString(7);
					obserInfo.DATA2 = ParseDateString(jArray.getString(8));
					obserInfo.WYNIK2 = jArray.getString(9);
					obserInfo.WIZ_ID2 = jArray.getString(10);
					obserInfo.DATA3 = ParseDateString(jArray.getString(11));
					obserInfo.WYNIK3 = jArray.getString(12);
					obserInfo.WIZ_ID3 = jArray.getString(13);
					obserInfo.DATA4 = ParseDateString(jArray.getString(14));
					obserInfo.WYNIK4 = jArray.getString(15);
					obserInfo.WIZ_ID4 = jArray.getString(16);
					obserInfo.WAS_SZCZEP = jArray.getString(17);
					obserInfo.SZCZEP_DATE = ParseDateString(jArray.getString(18));
					obserInfo.SZCZEP_DOCTOR = jArray.getString(19);
					obserInfo.LastNr = jArray.getInt(20);
					
					// Both calls are posted in order, so the progress dialog closes before
					// LoadInfo runs.
					StopProgressDialog();
					runOnUiThread(LoadInfo);
				}
				else
				{
					// With no earlier record, the user is asked for the new record's details
					// first, and LoadInfo follows from that dialog.
					runOnUiThread(new Runnable()
					{
						public void run()
						{
							StopProgressDialog();
							ShowDialogInfoQuery();
						}
					});
				}
				
			}
			catch (Exception e)
			{
				// On failure only the progress dialog closes; no further dialog opens.
				e.printStackTrace();
				StopProgressDialog();
			}
		}
	};
	
	/**
	 * Both buttons continue to LoadInfo; Cancel discards what was typed.
	 */
	private void ShowDialogInfoQuery()
	{
		dialog = new Dialog(this);
		dialog.setContentView(R.layout.obser_pogryziony);
		Button btnOK = (Button) dialog.findViewById(R.id.obserPBtnOK);
		Button btnCancel = (Button) dialog.findViewById(R.id.obserPBtnCancel);
		btnCancel.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				dialog.dismiss();
				runOnUiThread(LoadInfo);
			}
		});
		btnOK.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				EditText edtDataPog = (EditText) dialog.findViewById(R.id.obserPData);
				EditText edtPogName = (EditText) dialog.findViewById(R.id.obserPName);
				EditText edtPogAddr = (EditText) dialog.findViewById(R.id.obserPAddr);
				EditText edtOther = (EditText) dialog.findViewById(R.id.obserPOther);
				
				// The date is typed as yyyy-MM-dd. Text that fails to parse leaves dataPogryz
				// null.
				obserInfo.dataPogryz = ParseDateString(edtDataPog.getText().toString());
				obserInfo.pogryzName = edtPogName.getText().toString();
				obserInfo.pogryzAddr = edtPogAddr.getText().toString();
				obserInfo.otherInfo = edtOther.getText().toString();
				
				dialog.dismiss();
				// dodajemy nowa obserwacje...
				runOnUiThread(LoadInfo);
			}
		});
		
		dialog.show();
	}
	
	/**
	 * Asks how to continue. Every button ends by dismissing the dialog, leaving a set of step
	 * fields disabled so OK will not read them back.
	 */
	private void ShowDialogStepQuery()
	{
		dialog = new Dialog(this);
		dialog.setContentView(R.layout.etap_oberswacja);

		Button BtnContinue = (Button) dialog.findViewById(R.id.obserContinue);
		Button BtnNew = (Button) dialog.findViewById(R.id.obserNew);
		Button BtnConTwo = (Button) dialog.findViewById(R.id.obserStepTwo);
		Button BtnConThree = (Button) dialog.findViewById(R.id.obserStepThree);
		Button BtnEnd = (Button) dialog.findViewById(R.id.obserEnd);

		// Buttons for steps before CurrStep are disabled. At step 4, both the step-two and
		// step-three buttons are off.
		if (CurrStep == 1)
		{
			BtnContinue.setEnabled(false);
			BtnNew.setEnabled(true);
		}
		else if (CurrStep == 2)
		{
			
		}
		else if  (CurrStep == 3)
		{
			BtnConTwo.setEnabled(false);
		}
		else if  (CurrStep == 4)
		{
			BtnConTwo.setEnabled(false);
			BtnConThree.setEnabled(false);
		}
		
		BtnContinue.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				// Keeps CurrStep and locks the fields of every step before it. Later steps stay
				// editable.
				if (CurrStep != 1)
				{
					if (CurrStep == 2)
					{
						obserStep1.setEnabled(false);
						obserRes1.setEnabled(false);
					}
					else if (CurrStep == 3)
					{
						obserStep1.setEnabled(false);
						obserRes1.setEnabled(false);
						obserStep2.setEnabled(false);
						obserRes2.setEnabled(false);
					}
					else if (CurrStep == 4)
					{
						obserStep1.setEnabled(false);
						obserRes1.setEnabled(false);
						obserStep2.setEnabled(false);
						obserRes2.setEnabled(false);
						obserStep3.setEnabled(false);
						obserRes3.setEnabled(false);
					}
				}
				dialog.dismiss();
			}
		});
		
		// Restarts at step 1 with an empty ObserId. The visit IDs and the results of steps 2 to 4
		// are cleared, and only step 1 stays editable. WYNIK1 and the dates are kept.
		BtnNew.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				obserInfo.ObserId = "";
				CurrStep = 1;
				obserInfo.LastNr = 1;
				dialog.dismiss();
				obserInfo.WIZ_ID1 = "";
				obserInfo.WIZ_ID2 = "";
				obserInfo.WIZ_ID3 = "";
				obserInfo.WIZ_ID4 = "";
				obserInfo.WYNIK2 = "";
				obserInfo.WYNIK3 = "";
				obserInfo.WYNIK4 = "";
				obserStep2.setEnabled(false);
				obserRes2.setEnabled(false);
				obserStep3.setEnabled(false);
				obserRes3.setEnabled(false);
				obserStep4.setEnabled(false);
				obserRes4.setEnabled(false);
			}
		});
		
		// Moves to step 2, which alone stays editable. Visit IDs 2 to 4 and results 3 and 4 are
		// cleared.
		BtnConTwo.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				CurrStep = 2;
				obserInfo.LastNr = 2;
				obserInfo.WIZ_ID2 = "";
				obserInfo.WIZ_ID3 = "";
				obserInfo.WIZ_ID4 = "";
				obserInfo.WYNIK3 = "";
				obserInfo.WYNIK4 = "";
				obserStep1.setEnabled(false);
				obserRes1.setEnabled(false);
				obserStep3.setEnabled(false);
				obserRes3.setEnabled(false);
				obserStep4.setEnabled(false);
				obserRes4.setEnabled(false);
				dialog.dismiss();
			}
		});
		
		// Moves to step 3, which alone stays editable. Visit IDs 3 and 4 and result 4 are cleared.
		BtnConThree.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				CurrStep = 3;
				obserInfo.LastNr = 3;
				obserInfo.WIZ_ID3 = "";
				obserInfo.WIZ_ID4 = "";
				obserInfo.WYNIK4 = "";
				obserStep1.setEnabled(false);
				obserRes1.setEnabled(false);
				obserStep2.setEnabled(false);
				obserRes2.setEnabled(false);
				obserStep4.setEnabled(false);
				obserRes4.setEnabled(false);
				dialog.dismiss();
			}
		});

		// Moves to step 4, which alone stays editable. Only visit ID 4 is cleared, and WYNIK4 is
		// kept.
		BtnEnd.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				CurrStep = 4;
				obserInfo.LastNr = 4;
				obserInfo.WIZ_ID4 = "";
				obserStep1.setEnabled(false);
				obserRes1.setEnabled(false);
				obserStep2.setEnabled(false);
				obserRes2.setEnabled(false);
				obserStep3.setEnabled(false);
				obserRes3.setEnabled(false);
				dialog.dismiss();
			}
		});

		dialog.show();
	}
	
	/**
	 * Pads day and month to two digits; Calendar.MONTH is zero-based, hence the +1. Day 5 with
	 * MONTH 2 gives "05/03/" followed by the year.
	 */
	private String getDateString(Calendar c)
	{
		String dStr = "";
		int d, m, y;
		
		d = c.get(Calendar.DAY_OF_MONTH);
		m = c.get(Calendar.MONTH) + 1;
		y = c.get(Calendar.YEAR);
		
		if (d > 9) dStr += Integer.toString(d) + "/";
		else dStr += "0" + Integer.toString(d) + "/"; 

		if (m > 9) dStr += Integer.toString(m) + "/";
		else dStr += "0" + Integer.toString(m) + "/";
		
		dStr += Integer.toString(y);
		return dStr;
	}
	
	private String DateToString(Date aDate)
	{
		// Same dd/MM/yyyy layout that getDateString builds and ReadDate parses.
		SimpleDateFormat simpledateformat = new SimpleDateFormat("dd/MM/yyyy");
		String stringDate = simpledateformat.format(aDate);
		return stringDate;
	}
	
	/**
	 * Null text gives null. The ParsePosition overload returns null instead of throwing when the
	 * text does not match, and it ignores trailing characters after a match.
	 */
	private Date stringToDate(String aDate, String aFormat)
	{            
		if (aDate == null)
			return null;
		
		ParsePosition pos = new ParsePosition(0);
		SimpleDateFormat simpledateformat = new SimpleDateFormat(aFormat);
		Date stringDate = simpledateformat.parse(aDate, pos);
		return stringDate;
	}
	
	private Date ParseDateString(String d)
	{
		// Date layout used by the server columns and the new-record dialog.
		return stringToDate(d, "yyyy-MM-dd");
	}
	
	/**
	 * Reads a step's dd/MM/yyyy field. Text that does not parse keeps the date the step had.
	 */
	private Date ReadDate(EditText step, Date old)
	{
		Date d = stringToDate(step.getText().toString(), "dd/MM/yyyy");
		return d != null ? d : old;
	}
	
	/**
	 * Spinner positions back to result codes, the reverse of LoadInfo: 0 is "F", 1 is "T" and 2,
	 * no result, is empty.
	 */
	private String ReadResult(Spinner res)
	{
		return new String[] { "F", "T", "" }[res.getSelectedItemPosition()];
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		setContentView(R.layout.oberwacja);
		
		// Must exist before the loader thread starts, because LoadData writes into it.
		obserInfo = new KlinikaXPStruct.Obser();
		isConfirm = false;
		
		// Without extras, AniId stays empty and is still sent in the request.
		if (getIntent().getExtras() != null)
		{
			 AniId = getIntent().getExtras().getString("AniId"); 
		}
		
		// Closed by StopProgressDialog from LoadData.
		progress_dialog = ProgressDialog.show(this, null, getString(R.string.LoadData));
		
		obserStep1 = (EditText) findViewById(R.id.obserStep1);
		obserStep2 = (EditText) findViewById(R.id.obserStep2);
		obserStep3 = (EditText) findViewById(R.id.obserStep3);
		obserStep4 = (EditText) findViewById(R.id.obserStep4);

		obserRes1 = (Spinner) findViewById(R.id.obserRes1);
		obserRes2 = (Spinner) findViewById(R.id.obserRes2);
		obserRes3 = (Spinner) findViewById(R.id.obserRes3);
		obserRes4 = (Spinner) findViewById(R.id.obserRes4);
		obserIsSzczep = (Spinner) findViewById(R.id.obserIsSzczep);
		obserSzczepLL = (LinearLayout) findViewById(R.id.obserSzczepLL);
		
		// Position 0 shows the extra layout, and any other position hides it.
		obserIsSzczep.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
		{
			public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l)
			{
				if (i == 0) obserSzczepLL.setVisibility(LinearLayout.VISIBLE);
				else obserSzczepLL.setVisibility(LinearLayout.GONE);
			}
			public void onNothingSelected(AdapterView<?> adapterView)
			{
			}
		});
		
		obserBtnOK = (Button) findViewById(R.id.obserBtnOK);
		obserBtnCancel = (Button) findViewById(R.id.obserBtnCancel);
		
		// Writes the form back into obserInfo, flags the confirmation and closes with RESULT_OK.
		obserBtnOK.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				// Only the steps left editable are read back; the locked ones keep what the step
				// dialog set.
				if (obserStep1.isEnabled())
				{
					obserInfo.DATA1 = ReadDate(obserStep1, obserInfo.DATA1);
					obserInfo.WYNIK1 = ReadResult(obserRes1);
				}
				if (obserStep2.isEnabled())
				{
					obserInfo.DATA2 = ReadDate(obserStep2, obserInfo.DATA2);
					obserInfo.WYNIK2 = ReadResult(obserRes2);
				}
				if (obserStep3.isEnabled())
				{
					obserInfo.DATA3 = ReadDate(obserStep3, obserInfo.DATA3);
					obserInfo.WYNIK3 = ReadResult(obserRes3);
				}
				if (obserStep4.isEnabled())
				{
					obserInfo.DATA4 = ReadDate(obserStep4, obserInfo.DATA4);
					obserInfo.WYNIK4 = ReadResult(obserRes4);
				}
				// Position 0 maps to "T", anything else to "F".
				obserInfo.WAS_SZCZEP = obserIsSzczep.getSelectedItemPosition() == 0 ? "T" : "F";
				isConfirm = true;
				setResult(RESULT_OK);
				finish();
			}
		});

		obserBtnCancel.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				// Nulling the record, together with isConfirm left false, marks the screen as
				// abandoned.
				obserInfo = null;
				setResult(RESULT_CANCELED);
				finish();
			}
		});		
	
		// The network call runs off the UI thread, and results come back through runOnUiThread.
		Thread t = new Thread(LoadData);
		t.start();
		
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public void onBackPressed()
	{
		// Back discards the record just as Cancel does.
		obserInfo = null;
		super.onBackPressed();
	}
}

/*
 * Builds a new visit record on one screen: the user picks an animal and client, fills in
 * description, history, temperature and diagnosis, and collects medicine and procedure rows that
 * are handed to KlinikaXPSaveNewVisit on accept. onCreate wires the widgets and either starts the
 * animal picker or loads client and animal data on a worker thread. GetCustAniInfo then routes to
 * the additional-info screen, the sub-animal picker or the visit type dialog. Each launched screen
 * comes back through onActivityResult, keyed by request code. Network calls run on worker threads
 * and post UI work with runOnUiThread. GetSchemaItems blocks its worker thread while the quantity
 * and batch dialogs are open, coordinating through the qtyShowDialog and SeriaShowDialog flags and
 * the shared m_orders list.
 */
package main.klinikaxp;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import common.ComProc;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class KlinikaXPNewVisits extends Activity {

	/**
	 * Quantity dialog built by QtyAsk on the UI thread; GetSchemaItems polls its isShowing state
	 * from a worker thread to know when the user has closed it.
	 */
	private Dialog qtyDialog;
	/**
	 * Static so other screens can fill it; ShowDialogWizType clears it, request 9 in
	 * onActivityResult turns its entries into rows, and BtnAccept copies it into
	 * KlinikaXPSaveNewVisit.
	 */
	public static ArrayList<KlinikaXPStruct.ProfType> Prof = new ArrayList<KlinikaXPStruct.ProfType>();
	/**
	 * Cleared in onCreate; when request 11 returns, the Qty values of its entries are summed into
	 * AnimalCount.
	 */
	public static ArrayList<KlinikaXPStruct.Stado> Stado = new ArrayList<KlinikaXPStruct.Stado>();
	/**
	 * Starts at 1 and is passed to KlinikaXPAddionsVisits; request 10 turns a returned 0 or an
	 * unparsable value into 1.
	 */
	public static int AnimalCount = 1;
	/**
	 * DataZgl, GodzZgl and AniDesc start from Data, Godzina and an empty text in onCreate, are
	 * sent to KlinikaXPAddionsVisits and are replaced by its result in request 10.
	 */
	public static String DataZgl = "";
	public static String GodzZgl = "";
	public static String AniDesc = "";
	/**
	 * Set from the WIZ_ID extra when the screen opens with IS_EDIT, then copied to
	 * KlinikaXPSaveNewVisit.wizId on accept.
	 */
	public static String WizId;
	/**
	 * Bit set of the chosen visit kinds (1, 2, 4, as listed in ShowDialogWizType); 0 means no type
	 * chosen yet, which request 10 uses to decide whether to show the type dialog.
	 */
	private Integer WizType = 0;
	private String temper = "";
	private TextView mData = null;
	private LinearLayout mDateDialog = null;
	private LinearLayout WizAniCustLL = null;
	private LinearLayout VisWywiadLL = null;
	private TextView Wlasc = null;
	private TextView AniName = null;
	/**
	 * The same list object backs OrderAdapter, so m_adapter.add, m_orders.addAll and row removal
	 * in the adapter all change one list.
	 */
	private ArrayList<KlinikaXPStruct.LekiAndZabiegi> m_orders = null;
	private OrderAdapter m_adapter;
	private Button BtnLek = null;
	private Button BtnZab = null;
	private Button BtnAccept = null;
	private Button BtnCancel = null;
	private ListView myList = null;
	static final int TIME_DIALOG_ID = 0;
	private Dialog dialog = null;
    /**
     * CustInfo, AniInfo and isBig are written by GetCustAniInfo on its worker thread and read on
     * the UI thread afterwards.
     */
    private JSONArray 	CustInfo = null;
    private JSONArray 	AniInfo  = null;    
    private boolean isBig = false;
	private ProgressDialog m_progressDialog = null;
	/**
	 * Row that GetMagDost works on; it must be assigned before that Runnable is started.
	 */
	private KlinikaXPStruct.LekiAndZabiegi LastUseLek = null;
	public static String AniId;
	public static String CustId;
	private Dialog m_dialog = null;
	private SeriaAdapter s_adapter = null;
	private MenuItem menuProf = null;
	public static Boolean IsGospod; 
	/**
	 * Set by QtyAsk once its dialog is shown; GetSchemaItems waits for it before polling the
	 * dialog.
	 */
	private boolean qtyShowDialog = false;
	/**
	 * Set by GetMagDost once batch selection is finished or not needed; GetSchemaItems waits on it
	 * before moving to the next item.
	 */
	private boolean SeriaShowDialog = false;
    /**
     * Row whose quantity QtyAsk edits; its OK button writes the parsed value back into UseCount.
     */
    private KlinikaXPStruct.LekiAndZabiegi QtyLekZab = null;
    /**
     * Schema picked in showDialogSchemaLecz; getSchemaItems reads it on its own thread.
     */
    private String LastSchemaName = "";
    /**
     * Schema names in list order; the click handler indexes it with the chosen position.
     */
    private ArrayList<String> tmp = new ArrayList<String>();
    /**
     * WizTypowe is the array shown by a single-choice dialog; mList and WizTypoweLarge hold
     * columns 0 and 1 of the same server rows at the same indexes and are reused by both the
     * diagnosis and the typical-text pickers.
     */
    private CharSequence[] WizTypowe = null;
    private ArrayList<String> WizTypoweLarge = new  ArrayList<String>(); 
    ArrayList<String> mList = new ArrayList<String>();
    /**
     * Filled by the diagnosis picker; any typing in VisDiagnoza blanks ChorobaId and copies the
     * field text to ChorobaPol.
     */
    private String ChorobaId = "";
    private String ChorobaPol = "";
    /**
     * Read from AniInfo column 14 in GetCustAniInfo; a value above 0 sends the user to
     * KlinikaXPSelectAniSub before the visit type.
     */
    private int AniSplitType = 0;
    
    /**
     * Runs on its own thread: shows a progress dialog, loads the stock batches of LastUseLek, then
     * on the UI thread lets the user spread the row quantity over batches. SeriaShowDialog becomes
     * true when batch selection is finished, skipped or cancelled.
     */
    private Runnable GetMagDost = new Runnable(){
    	public void run(){
    		runOnUiThread( new Runnable(){
    			public void run(){
    				if (m_progressDialog != null)
    					m_progressDialog.dismiss();
    				m_progressDialog = ProgressDialog.show(KlinikaXPNewVisits.this, 
    															 "", getString(R.string.LoadData));
    			}
    		});
	        // Loads batches only when getDost().getUse() is 0; request 3 resets it to 0 before
	        // starting this thread, so every pick from there reloads the list.
	        if (LastUseLek.getDost().getUse() == 0)
	        	LastUseLek.setDost(DataFromServices.getMagDost(LastUseLek.GetItemId(), KlinikaXPNewVisits.this));

	        runOnUiThread( new Runnable(){
	            public void run(){
	            	// More than one batch opens a chooser; exactly one batch takes the whole
	            	// quantity without asking; none finishes at once.
	            	if (LastUseLek.getDost().getDost().size() > 1){
	            		m_dialog = new Dialog(KlinikaXPNewVisits.this);
	            		m_dialog.setContentView(R.layout.selectseria);
				        ListView l = (ListView)m_dialog.findViewById(R.id.serialist);
				        s_adapter = new SeriaAdapter(KlinikaXPNewVisits.this, R.layout.row_seria, LastUseLek.getDost().getDost());
				        m_dialog.setTitle(LastUseLek.GetNazwa());
				        l.setAdapter(s_adapter);
				        l.setOnItemClickListener (new AdapterView.OnItemClickListener () {
			                public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
			                	KlinikaXPStruct.MagDostItem ItemClick = LastUseLek.getDost().getDost().get(position);
			                		// A batch with no stock left only releases any use of it and
			                		// redraws, so greyed rows can be clicked without assigning
			                		// quantity.
			                		if (ItemClick.getQty() <= 0){
			                			LastUseLek.NotUseDost(ItemClick.getSeria(), ItemClick.getItemId());
			                			s_adapter.notifyDataSetChanged();
			                		}	
			                		else{
			                			// Asks for what is still unassigned. Example: UseCount 3
			                			// and PozCount 1 with 1.5 already assigned gives 2.5; the
			                			// chooser closes only if this batch holds at least 2.5,
			                			// otherwise it stays open for another batch.
			                			double count = LastUseLek.UseCount + LastUseLek.PozCount;
			                			count -= LastUseLek.getDostAll().getUse();
			                			LastUseLek.UseDost(ItemClick.getSeria(), ItemClick.getItemId(), count);
			                			if (ItemClick.getQty() >= count){
			                				SeriaShowDialog = true;
			                				m_dialog.dismiss();
			                			}
			                			s_adapter.notifyDataSetChanged();
			                		}
			                }
				        } ); 
					    // Cancelling must also set the flag, or a waiting GetSchemaItems thread
					    // would loop forever.
					    m_dialog.setOnCancelListener(new Dialog.OnCancelListener(){
					        public void onCancel(DialogInterface dialog) { 
					        	SeriaShowDialog = true;
								m_dialog.dismiss();
					        }
					    });
				        // The progress dialog from the start of this Runnable is closed before the
				        // chooser appears over it.
				        m_progressDialog.dismiss(); 
				        m_dialog.show();
	            	}	
	            	else if (LastUseLek.getDost().getDost().size() == 1){
	            		KlinikaXPStruct.MagDostItem mDost = LastUseLek.getDost().getDost().get(0);
	            		// With a single batch the full UseCount plus PozCount is assigned to it.
	            		LastUseLek.UseDost(mDost.getSeria(), mDost.getItemId(), LastUseLek.UseCount + LastUseLek.PozCount); 
	            		SeriaShowDialog = true;
	            	}	
	            	else
	            		SeriaShowDialog = true;
	            	if (m_progressDialog != null)            		
	            		m_progressDialog.dismiss();
	            }
	        });
    	}
    };

    // Pobranie listy diagnoz z serwisu
    private Runnable OpenDialogWizDiagnoza = new Runnable(){
    	// Runs on a worker thread: each server row is an array of id and name; rows that fail to
    	// parse are skipped, so the two lists stay the same length. The dialog is then shown on
    	// the UI thread.
    	public void run(){
    		WizTypoweLarge.clear();
    		mList.clear();
    		JSONArray jArr = KlinikaXPData.HTTPJSONGet("method=GetChoroby", KlinikaXPNewVisits.this);
    		for (int i = 0; i < jArr.length(); i++){
    			try {
    				JSONArray mData = jArr.getJSONArray(i);
    				mList.add(mData.getString(0));
    				WizTypoweLarge.add(mData.getString(1));
    			} catch (JSONException e) {
    			}
    		}
    		// The diagnosis chooser shows the names from column 1.
    		WizTypowe = WizTypoweLarge.toArray(new CharSequence[mList.size()]);
    		runOnUiThread(ShowDialogWizDiagnoza);
    	}
    };

    private Runnable ShowDialogWizDiagnoza = new Runnable(){
    	public void run(){
		    // Runs on the UI thread; the progress dialog opened by the diagnosis icon is closed
		    // here, just before the list appears.
		    AlertDialog.Builder builder = new AlertDialog.Builder(KlinikaXPNewVisits.this);
		    builder.setTitle("Diagnozy");
	        int selected = -1; // does not select anything
			builder.setSingleChoiceItems(WizTypowe, selected, 
					new DialogInterface.OnClickListener() {
		        public void onClick(DialogInterface dialog, int which) {
		        	if (which != -1){
		        		TextView VisDiag = (TextView) findViewById(R.id.VisDiagnoza);
		        		// setText fires the VisDiagnoza TextWatcher, which blanks ChorobaId;
		        		// assigning the id afterwards keeps it, so this order must stay.
		        		VisDiag.setText(WizTypoweLarge.get(which));
		        		ChorobaId = mList.get(which);
		        		ChorobaPol = WizTypoweLarge.get(which);
		        	}
		            dialog.dismiss();
		        }
		    });
			m_progressDialog.dismiss();
		    AlertDialog alert = builder.create();
		    alert.show();
    	}
    };

    // Pobranie listy typowych opisow badania/wywiadu z serwisu
    private Runnable OpenDialogWizType = new Runnable(){
    	// Same fetch pattern as OpenDialogWizDiagnoza but from GetWizTypowe; here the chooser
    	// shows column 0 while a click inserts column 1 of the same row.
    	public void run(){
    		WizTypoweLarge.clear();
    		mList.clear();
    		JSONArray jArr = KlinikaXPData.HTTPJSONGet("method=GetWizTypowe", KlinikaXPNewVisits.this);
    		for (int i = 0; i < jArr.length(); i++){
    			try {
    				JSONArray mData = jArr.getJSONArray(i);
    				mList.add(mData.getString(0));
    				WizTypoweLarge.add(mData.getString(1));
    			} catch (JSONException e) {
    			}
    		}
    		WizTypowe = mList.toArray(new CharSequence[mList.size()]);
    		runOnUiThread(ShowDialogWizTypowe);
    	}
    };

    private Runnable ShowDialogWizTypowe = new Runnable(){
    	public void run(){
		    AlertDialog.Builder builder = new AlertDialog.Builder(KlinikaXPNewVisits.this);
		    builder.setTitle("Typowe - Opis badania/wywiadu");
	        int selected = -1; // does not select anything
			builder.setSingleChoiceItems(WizTypowe, selected, 
					new DialogInterface.OnClickListener() {
		        public void onClick(DialogInterface dialog, int which) {
		        	if (which != -1){
		        		TextView VisDesc = (TextView) findViewById(R.id.VisDesc);
		        		// Appends on a new line so text already typed in VisDesc is kept.
		        		VisDesc.setText(VisDesc.getText() + "\n" + WizTypoweLarge.get(which));
		        	}
		            dialog.dismiss();
		        }
		    });
			m_progressDialog.dismiss();
		    AlertDialog alert = builder.create();
		    alert.show();
    	}
    };
    
	/**
	 * Theme comes from the stored "Theme" parameter: "Light" or "Black" select a style, an empty
	 * or other value keeps the manifest theme. It is applied before super.onCreate and
	 * setContentView so the inflated views use it.
	 */
	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
        //Ustawienie motywu.
        DatabaseHandlerParams dbParam = new DatabaseHandlerParams(this);
        String theme = dbParam.getParamValue("Theme");
        
        if (theme.compareTo("") != 0){
            if (theme.compareTo("Light") == 0){
            	getApplication().setTheme(R.style.KlinikaXPThemeLight);
            	setTheme(R.style.KlinikaXPThemeLight);
            }	
            else
              if (theme.compareTo("Black") == 0){
                	getApplication().setTheme(R.style.KlinikaXPThemeBlack);
                	setTheme(R.style.KlinikaXPThemeBlack);
              }	
        }     
        dbParam.close();
		super.onCreate(savedInstanceState);
		setContentView(R.layout.newvisit);
        // Publishes this screen through KlinikaXPSettings.CurrentActivity and resets the static
        // observation state of KlinikaXPObserwacja before a new visit starts.
        KlinikaXPSettings.CurrentActivity = this;
	    KlinikaXPObserwacja.obserInfo = null;
        KlinikaXPObserwacja.isConfirm = false;
		// Current date and time seed the date and time pickers and, through updateDisplay, Data
		// and Godzina.
		Calendar c = Calendar.getInstance();
		mYear = c.get(Calendar.YEAR);
		mMonth = c.get(Calendar.MONTH);
		mDay = c.get(Calendar.DAY_OF_MONTH);
		pHour = c.get(Calendar.HOUR_OF_DAY);
		pMinute = c.get(Calendar.MINUTE);
		mData = (TextView) findViewById(R.id.WizDate);
		mDateDialog = (LinearLayout) findViewById(R.id.WizDataLL);
		WizAniCustLL = (LinearLayout) findViewById(R.id.WizAniCustLL);
		BtnLek = (Button) findViewById(R.id.BtnLek);
		BtnZab = (Button) findViewById(R.id.BtnZabieg);
		Wlasc = (TextView) findViewById(R.id.newVisWlasc);
		AniName = (TextView) findViewById(R.id.newVisAnimalName);
		BtnAccept = (Button) findViewById(R.id.btnVisAccept);
		BtnCancel = (Button) findViewById(R.id.btnVisCancel);
		// These statics are filled again only by ShowDialogEutanazja, so a visit without that
		// dialog sends them empty.
		KlinikaXPSaveNewVisit.DataZgonu = "";
		KlinikaXPSaveNewVisit.PowZgonu = ""; 
		Button BtnOther = (Button) findViewById(R.id.BtnOther);
		BtnOther.setOnClickListener( new Button.OnClickListener() {
			public void onClick (View v) {
				showDialogOther();
			}
		});
		KlinikaXPSaveNewVisit.Prof.clear();
		BtnCancel.setOnClickListener( new Button.OnClickListener() {
			public void onClick(View arg0) {
				finish();
			}
			
		});
		// Typing a diagnosis by hand drops any id chosen from the list, so free text is sent
		// without an id.
		EditText VisDiagnoza = (EditText) findViewById(R.id.VisDiagnoza);
		VisDiagnoza.addTextChangedListener (new TextWatcher(){

			@Override
			public void afterTextChanged(Editable s) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			    ChorobaId = "";
			    ChorobaPol = ((EditText) findViewById(R.id.VisDiagnoza)).getText().toString();
			}
			
		});
		// Copies the form into KlinikaXPSaveNewVisit statics and opens that screen; this screen
		// stays open and is passed along as mNewVisit.
		BtnAccept.setOnClickListener( new Button.OnClickListener() {		

					public void onClick(View v) {

						Intent intent = new Intent(Intent.ACTION_VIEW);
						KlinikaXPSaveNewVisit.aniId = AniId;
						KlinikaXPSaveNewVisit.custId = CustId;
						KlinikaXPSaveNewVisit.Temper = ((EditText) findViewById(R.id.Temper)).getText().toString();
						KlinikaXPSaveNewVisit.visDesc = ((EditText) findViewById(R.id.VisDesc)).getText().toString();
						KlinikaXPSaveNewVisit.WywiadDesc = ((EditText) findViewById(R.id.VisWywiad)).getText().toString();
						KlinikaXPSaveNewVisit.LekZab.clear();
						KlinikaXPSaveNewVisit.ChorobaPol = ((EditText) findViewById(R.id.VisDiagnoza)).getText().toString();
						// Only the if is in the loop body: rows with no diagnosis of their own get
						// the visit diagnosis, rows that came with one keep it. The ChorobaId
						// lines below run once after the loop.
						for (int i=0;i<m_orders.size();i++)
						  if (m_orders.get(i).ChorobaId.compareTo("") == 0){
							  m_orders.get(i).ChorobaId = ChorobaId;
							  m_orders.get(i).ChorobaPol = ChorobaPol;
						  }
						  // An empty id is sent as a single space.
						  if (ChorobaId.compareTo("") != 0)
						      KlinikaXPSaveNewVisit.ChorobaId = ChorobaId;
						  else
							  KlinikaXPSaveNewVisit.ChorobaId = " ";  
						KlinikaXPSaveNewVisit.LekZab.addAll(m_orders);
						KlinikaXPSaveNewVisit.wizId = WizId;
						KlinikaXPSaveNewVisit.Date = Data;
						KlinikaXPSaveNewVisit.Time = Godzina;
						KlinikaXPSaveNewVisit.WizType = WizType;
						// Prof entries replace whatever an earlier accept left in the list.
						KlinikaXPSaveNewVisit.Prof.clear();
						KlinikaXPSaveNewVisit.Prof.addAll(Prof);
						KlinikaXPSaveNewVisit.mNewVisit = KlinikaXPNewVisits.this;
						
				        intent.setClassName("main.klinikaxp", KlinikaXPSaveNewVisit.class.getName());
				        startActivity(intent);						
						
					}
		});
		  
		  // Must run before DataZgl and GodzZgl are copied from Data and Godzina below.
		  updateDisplay();
		  // Na poczatku blokowanie przycisku zapisania
		  UpdateButton();
		  
		  DataZgl = Data;
		  GodzZgl = Godzina;
		  AnimalCount = 1;
		  Stado.clear();
		  AniDesc = "";
		 
		  // BtnLek and BtnZab open the same picker with IsTowar set to 'T' or 'F'; goods return
		  // with request 3, procedures with request 4.
		  BtnLek.setOnClickListener( new Button.OnClickListener() {
			
			public void onClick(View arg0) {
				KlinikaXPSelectLekORzabieg.IsTowar = 'T';
				Intent intent = new Intent(getBaseContext(), main.klinikaxp.KlinikaXPSelectLekORzabieg.class);
				startActivityForResult(intent,3);  
				
			}
			});
		
		  BtnZab.setOnClickListener( new Button.OnClickListener() {
				
				public void onClick(View arg0) {
					KlinikaXPSelectLekORzabieg.IsTowar = 'F';
					Intent intent = new Intent(getBaseContext(), main.klinikaxp.KlinikaXPSelectLekORzabieg.class);
					startActivityForResult(intent,4);  
					
				}
		  });
		  
		  // Opens the date picker; its listener then opens the time picker, and the display
		  // changes only after a time is set.
		  mDateDialog.setOnClickListener( new LinearLayout.OnClickListener() {
				
				public void onClick(View v) {
					showDialog(DATE_DIALOG_ID);
				}
		  });
		  
		  WizAniCustLL.setOnClickListener( new LinearLayout.OnClickListener() {
				
				public void onClick(View v) {
					Intent intent = new Intent(getBaseContext(), main.klinikaxp.KlinikaXPSelectAnimalToWiz.class);
					intent.putExtra("CustId",CustId);
					intent.putExtra("AniId", AniId);
					startActivityForResult(intent,1);  

					
				}
		  });
		  

		  // The list height is set to the summed height of its rows, 20 for no rows, and
		  // recomputed wherever rows change.
		  m_orders = new ArrayList<KlinikaXPStruct.LekiAndZabiegi>();
	      this.m_adapter = new OrderAdapter(this, R.layout.newvisitsrow, m_orders);
	      myList = (ListView) findViewById(R.id.ZLlist);
	      myList.setAdapter(this.m_adapter);
	      ViewGroup.LayoutParams lp = myList.getLayoutParams();
	      lp.height = getItemHightofListView(myList, m_orders.size()); 
	      myList.setLayoutParams(lp); 
	      // Editing a row reuses request code 3; onActivityResult tells edits from new picks by
	      // the returned Pos extra, -1 for a new item and the row index otherwise.
	      myList.setOnItemClickListener( new AdapterView.OnItemClickListener(){
	    	@SuppressWarnings("unused")
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
	    	
				KlinikaXPStruct.LekiAndZabiegi o = (KlinikaXPStruct.LekiAndZabiegi) myList.getItemAtPosition(position);
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setClassName("main.klinikaxp", KlinikaXPSetCount.class.getName());
				intent.putExtra("position", position); 
				intent.putExtra("countUseItem", o.UseCount);
				intent.putExtra("countPozItem", o.PozCount);
				intent.putExtra("DosageItem",o.Dosage);
				intent.putExtra("WarningItem",o.Warning);
				intent.putExtra("karencjaMleko",o.karencjaMleko);
				intent.putExtra("karencjaMieso",o.karencjaMieso);
				intent.putExtra("karencjaJaja",o.karencjaJaja);
				intent.putExtra("karencjaMiod",o.karencjaMiod);
				intent.putExtra("CHOROBA_ID",o.ChorobaId);
				intent.putExtra("CHOROBA_POL",o.ChorobaPol);
				intent.putExtra("DaysLeft",o.DaysLeft);
				startActivityForResult(intent,3);
				
			}
	      });
	      // With extras, the caller supplies CustId and AniId; a non-empty AniId starts
	      // GetCustAniInfo behind a progress dialog.
	      if (getIntent().getExtras() != null){
				try{
					CustId = getIntent().getExtras().getString("CustId");
					AniId = getIntent().getExtras().getString("AniId");
					UpdateButton();
					if (AniId.compareTo("") != 0 && AniId != null){
						m_progressDialog = ProgressDialog.show(this, 
															   "", getString(R.string.LoadData));
						Thread t = new Thread(GetCustAniInfo);
		    			t.start();
		    			
					}
				}
				catch (Exception e){
					e.printStackTrace();
				}
	    		try{
					// In edit mode any progress dialog opened above is closed first, because only
					// one field holds it.
					if (getIntent().getExtras().getBoolean("IS_EDIT",false)){
						WizId = getIntent().getExtras().getString("WIZ_ID");
						if (m_progressDialog != null)
							m_progressDialog.dismiss();
						m_progressDialog = ProgressDialog.show(this, 
						  									   "", getString(R.string.LoadData));
						Thread t = new Thread(LoadWizInfo);
						t.start();						
					}
				    
				}
				catch(Exception e){
					e.printStackTrace();
				}
			}
			else{
				// Without extras the animal picker opens at once; if it returns no data while both
				// ids are still null, onActivityResult finishes this screen.
				Intent intent = new Intent(getBaseContext(), main.klinikaxp.KlinikaXPSelectAnimalToWiz.class);
				intent.putExtra("CustId",CustId);
				intent.putExtra("AniId", AniId);
		        startActivityForResult(intent,1);  
			}
	      
		  // Wywolanie dialogu z typowymi opisami badania/wywiadu
	      ImageView typoweBad = (ImageView) findViewById(R.id.TypoweBadBtn);
	      // The progress dialog opened here is closed by ShowDialogWizTypowe once the list has
	      // loaded.
	      typoweBad.setOnClickListener( new ImageView.OnClickListener() {
	    	  public void onClick(View v){
					m_progressDialog = ProgressDialog.show(KlinikaXPNewVisits.this, "", getString(R.string.LoadData));
					Thread t = new Thread(OpenDialogWizType);
					t.start();				  
	    	  }
	    	  
	      });	  
		  // Wywolanie dialogu z lista diagnoz
 	      ImageView diagnozaBad = (ImageView) findViewById(R.id.diagnozaBtn);
	      diagnozaBad.setOnClickListener( new ImageView.OnClickListener() {
	    	  public void onClick(View v){
					m_progressDialog = ProgressDialog.show(KlinikaXPNewVisits.this, "", getString(R.string.LoadData));
					Thread t = new Thread(OpenDialogWizDiagnoza);
					t.start();				  
	    	  }
	    	  
	      });	  
	}
	
	
	/**
	 * menuProf is kept so ShowDialogWizType can enable or disable the prof item.
	 */
	public boolean onCreateOptionsMenu(Menu menu) {
	    menuProf = menu.add(0,0,0,R.string.BadProf);
	    menu.add(0,1,0,"Informacje dodatkowe");
	    return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    // Item 0 opens KlinikaXPProf with request 9; item 1 reopens KlinikaXPAddionsVisits with
	    // the current values and request 10.
	    switch (item.getItemId()) {
	        case 0:{
				Intent intent = new Intent(getBaseContext(), main.klinikaxp.KlinikaXPProf.class);
				intent.putExtra("AniId", AniId);
		        startActivityForResult(intent,9);
		        break;	        	
	        }
	        case 1:{
	        	Intent intent = new Intent(getBaseContext(), main.klinikaxp.KlinikaXPAddionsVisits.class);
	        	intent.putExtra("AniCount",AnimalCount);
	        	intent.putExtra("Data", DataZgl);
	        	intent.putExtra("Time", GodzZgl);
	        	intent.putExtra("AniDesc", AniDesc);
	        	startActivityForResult(intent,10);
	        	break;
	        }
	    }
	    return true;
	}

	
    @Override
    public void onConfigurationChanged (Configuration newConfig) {
        // Any orientation change is answered by locking the screen to portrait.
        super.onConfigurationChanged(newConfig);
     // Jesli ekran zmienia orientacje na pozioma, to zmien ja z powrotem na pionowa
       setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
       
    }	
	
    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
    	boolean s = false;
    	 // Back is consumed and answered with a confirmation; only Yes leaves the screen, while
    	 // other keys go to the default handling.
    	 if (keyCode == KeyEvent.KEYCODE_BACK) {
    		  AlertDialog.Builder quitDialog = new AlertDialog.Builder(this);
              quitDialog.setTitle(R.string.Query);
              quitDialog.setMessage(R.string.QueryCancelVisit);
              quitDialog.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
	              public void onClick(DialogInterface dialog, int which) {
	            	  onBackPressed();
	            	  dialog.dismiss();
	            	  finish();
	              }
              });
              
              quitDialog.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {

				@Override
			      public void onClick(DialogInterface dialog, int which) {
			    	  dialog.dismiss();
			      }
			  });
              AlertDialog alert = quitDialog.create();
              alert.show();	            
    	    return false;
    	  }
    	 else s =  super.onKeyDown(keyCode, event);
    	 
    	 return s;
    } 	
	
	// Wywolanie dialogu do wybrania reszty opcji
	private void showDialogOther(){
	    AlertDialog.Builder builder = new AlertDialog.Builder(this);
	    builder.setTitle("Inne opcje");
	    CharSequence[] choiceList = {"Schematy leczenia"};
        int selected = -1; // does not select anything		
		builder.setSingleChoiceItems(choiceList, selected, 
				new DialogInterface.OnClickListener() {
	        public void onClick(DialogInterface dialog, int which) {
	        	// The only entry, index 0, starts showDialogSchemaLecz on a new thread because it
	        	// makes a network call.
	        	if (which == 0){
	        		Thread t = new Thread(showDialogSchemaLecz);
	        		t.start();
	                dialog.dismiss();
	        	}
	        }
	    });
	    AlertDialog alert = builder.create();
	    alert.show();		
	}
	
	// Funkcja wywolywana po wybraniu schematu leczenia
	private Runnable showDialogSchemaLecz = new Runnable(){
	    // Built on a worker thread and shown through runOnUiThread. With no schemas the list holds
	    // one empty entry; clicking it gives index 0, which is not below tmp.size() of 0, so the
	    // dialog just closes.
	    public void run(){
		    AlertDialog.Builder builder = new AlertDialog.Builder(KlinikaXPNewVisits.this);
		    builder.setTitle("Schematy leczenia");
		    CharSequence[] choiceList = {""};
	        int selected = -1; // does not select anything
	        // Do serwisu wysylamy prosbe o zwrocenie dostepnych schematow
	        String opt = "method=getSchemaLecz";
	        JSONArray jArray = KlinikaXPData.HTTPJSONGet(opt,KlinikaXPNewVisits.this);
	        tmp.clear();
			if(jArray != null && jArray.length() > 0){
			    for (int i = 0 ;i<jArray.length(); i++){
				    try {
						tmp.add(jArray.getString(i));
					} catch (JSONException e) {
						e.printStackTrace();
					}
			    }	
			    choiceList = tmp.toArray(new CharSequence[tmp.size()]);
			}	
			builder.setSingleChoiceItems(choiceList, selected, 
					new DialogInterface.OnClickListener() {
		        public void onClick(DialogInterface dialog, int which) {
		        	if (which >= tmp.size()){
		        		dialog.dismiss();
		        		return;
		        	}
		        	// The name is passed through LastSchemaName because getSchemaItems takes no
		        	// arguments.
		        	LastSchemaName = tmp.get(which);
		    		Thread t = new Thread(getSchemaItems);
		    		t.start();
		            dialog.dismiss();
		        }
		    });			
			runOnUiThread(new Runnable(){
	    		public void run(){
	    	        AlertDialog alert = builder.create();
	      		    alert.show();
	    		}
	    	});			
	    }
	};

	/**
	 * Runs on a worker thread. It loads the items of SchemaName, fills each row from columns 0 to
	 * 16, looks up karencja and dosage per item, may stop for the quantity and batch dialogs,
	 * orders the rows around a master service and finally appends them to m_orders on the UI
	 * thread.
	 */
	private  void GetSchemaItems(String SchemaName){
		try{
	        JSONArray jArray = KlinikaXPData.HTTPJSONGet("method=GetSchemaItems&SchemaName="+SchemaName,KlinikaXPNewVisits.this);
			if(jArray != null && jArray.length() > 0){
				KlinikaXPStruct.LekiAndZabiegi o1;
				int arraySize = jArray.length();
				final ArrayList<KlinikaXPStruct.LekiAndZabiegi> schemaItems = new ArrayList<KlinikaXPStruct.LekiAndZabiegi>();
				JSONArray json_data;
				// A row that throws JSONException is skipped and the next row is read; other
				// exceptions end the whole load in the outer catch with a toast.
				for (int i=0; i<arraySize; i++) {
					 try {
						 o1=new KlinikaXPStruct.LekiAndZabiegi();
						 json_data = jArray.getJSONArray(i);
						 o1.SetItemId(json_data.getString(0));
						 o1.SetNazwa(json_data.getString(1));
						 o1.UseCount = json_data.getDouble(2);
				         o1.QtyAsk = (json_data.getString(3).compareTo("T") == 0);
				         o1.SetJM(json_data.getString(5));
				         o1.SetCenaSprzBrt(json_data.getDouble(6));
				         o1.SetFromProf(false);
				         o1.setRP(json_data.getString(15).compareTo("T") == 0);
				         
				         // The VAT text loses its percent sign and "zw." becomes 0, so "8%" gives
				         // 8; text that is still not a number throws NumberFormatException, which
				         // reaches the outer catch and ends the load.
				         String VatCode = json_data.getString(7);
				         VatCode = VatCode.replace("%", "");
				         if (VatCode.compareTo("zw.") == 0)
				        	 VatCode = "0";
				         o1.SetVatCode(Integer.parseInt(VatCode));
				         o1.SetIsTowar(json_data.getString(8).compareTo("T") == 0);
				         // If column 10 is missing, the quantity falls back to 1 and Stan is left
				         // unset.
				         try{
				        	 o1.UseCount = json_data.getDouble(2); 
				         	 o1.SetStan(json_data.getDouble(10));
				         }
				         catch(JSONException e){
				        	 o1.UseCount = 1;
				         }
				         o1.SetIsWskiekl(json_data.getString(9));
				         if (KlinikaXPSettings.IsDBNew1()){
				            o1.isMaster = (json_data.getString(16).compareTo("T")==0);
				         }	
				         else{
				        	 o1.isMaster = false;
				         }

				         try{
					            // Six values come back per item and animal; when the reply is
					            // empty, columns 11 to 14 of the schema row are used instead, and
					            // a missing column there is ignored.
					            JSONArray kar = KlinikaXPData.HTTPJSONGet("method=GetKarencja&ItemId="+o1.GetItemId()+"&AniId=" + AniId ,KlinikaXPNewVisits.this);
					            if(kar != null && kar.length() > 0){
					               o1.karencjaMleko = kar.getString(0); 
					               o1.karencjaMieso = kar.getString(1);
					               o1.karencjaJaja = kar.getString(2);
					               o1.karencjaMiod = kar.getString(3);
					               o1.ChorobaId = kar.getString(4);
					               o1.ChorobaPol = kar.getString(5);
					            }
					            else
					            	try{
						               o1.karencjaMleko = json_data.getString(11); 
						               o1.karencjaMieso = json_data.getString(12);
						               o1.karencjaJaja = json_data.getString(13);
						               o1.karencjaMiod = json_data.getString(14);
					            	}
					            	catch(Exception e){
					            		
					            	}
				         	}
				         	catch(JSONException e){
				                e.printStackTrace();
				             }
				             catch(Exception e){
				              e.printStackTrace();
				             }
				            try{
			                    JSONArray dawk = KlinikaXPData.HTTPJSONGet("method=GetDawka&ItemId="+o1.GetItemId() + "&AniId=" + AniId,KlinikaXPNewVisits.this);
			                    if(dawk != null && dawk.length() > 0){
			                       o1.Dosage =  dawk.getString(0);
			                    }	
							}
							catch(JSONException e){
		                        e.printStackTrace();
							}
							catch(Exception e){
		                        e.printStackTrace();
							}
	                    // Dodano okno wymagajace ilosci
				        if (o1.QtyAsk){
				        	QtyLekZab = o1;
				        	qtyShowDialog = false;
				        	runOnUiThread(QtyAsk);
				        	try{
				        		synchronized(QtyAsk){
				        		  while(!qtyShowDialog){
				        	          QtyAsk.wait(1000);
				        		  }
				        		}  
				        	}
				        	catch (Exception e){
				        		Log.e("KlinikaXPProf", "Error QtyAsk.wait(): " + e.getMessage());	        		
				        	}
				        	while(qtyDialog.isShowing()){
				        		try {
									Thread.sleep(100);
								} catch (InterruptedException e1) {
						        	Log.e("KlinikaXPProf", "Error Sleep Qty: " + e1.getMessage());
								}
				        	}	
				            o1.UseCount = QtyLekZab.UseCount;
				        }
						// Ostatnie pytanie o serie i ilosc
						boolean selectSeria = false;
						if (KlinikaXPSettings.SERIA.intValue() == 2)
		                  selectSeria = true;
		                else if (KlinikaXPSettings.SERIA.intValue() == 1)
			                 if (o1.isRP())
			                   selectSeria = true;
		                if (selectSeria){
		                   // join returns once the batches are fetched and the UI work is posted;
		                   // the flag loop then waits until GetMagDost has finished on the UI
		                   // thread, and the next loop waits while the chooser stays open.
		                   LastUseLek = o1;
		                   SeriaShowDialog = false;
		                   Thread t = new Thread(GetMagDost);
		                   t.start();
		                   t.join();
		                   try{
			                   synchronized(t){
				        		  while(!SeriaShowDialog){
				        	          t.wait(1000);
				        		  }
				        		}  
		                   }
		                   catch (Exception e){
		                	   Log.e("KlinikaXPProf", "Error QtyAsk.wait(): " + e.getMessage());
		                   }
		                   
		                   if (m_dialog != null){
		                     while (m_dialog != null && m_dialog.isShowing()){
		                    	 try {
		                    		 Thread.sleep(100);
		                    	 } catch (InterruptedException e1) {
		                    		 Log.e("KlinikaXPProf", "Error Sleep Qty: " + e1.getMessage());
		                    	 }
		                     }
		                   }
		                }	
		                schemaItems.add(o1);
				         runOnUiThread(new Runnable(){
				        	public void run(){
				        	}	
				         });
					}catch(JSONException e)
					{				
						e.printStackTrace();
					}
				}				
				// Only with IsDBNew1. Example without a master flag: goods T1, service S1, goods
				// T2 become S1, T1, T2 after the swap, S1 is marked master, both goods get S1 as
				// masterItemId and take S1's VAT code if it differs.
				if (KlinikaXPSettings.IsDBNew1()){
					String masterItemId = "";
					// Najpierw musimy odszukac czy jest lek oznaczony jako master
					for (int i=0; i< schemaItems.size();i++)
					  if (schemaItems.get(i).isMaster == true){
					      masterItemId = schemaItems.get(i).GetItemId();
					      //Przeniesc jako pierwszy element
					      Collections.swap(schemaItems, i, 0);
					      break;
					  }
					// Jesli nie ma mastera, to jako master traktujemy pierwsza pozycje, ktora nie jest towarem
					if (masterItemId.compareTo("") == 0){
					  for (int i=0; i<schemaItems.size();i++)
					     if (!schemaItems.get(i).GetIsTowar()){	
					        masterItemId = schemaItems.get(i).GetItemId();
					        schemaItems.get(i).isMaster = true;
							//Przeniesc jako pierwszy element
							Collections.swap(schemaItems, i, 0);
					        break;
					     }	
					  
					}
					// Each non-master service from index 1 on is swapped with the first goods row
					// after it, moving goods up. Example: master, S2, T1 becomes master, T1, S2.
					for (int i=1; i< schemaItems.size();i++)
						if (!schemaItems.get(i).GetIsTowar() && !schemaItems.get(i).isMaster){
							for (int j=i+1;j<schemaItems.size();j++)
								if (schemaItems.get(j).GetIsTowar()){
		            				 Collections.swap(schemaItems, i, j);
			 						 break;
								}
						}					
					// Every goods row after index 0 is linked to the single master found above,
					// not to the nearest service.
					for (int i=1;i<schemaItems.size();i++)
						if (schemaItems.get(i).GetIsTowar()){
		 					 schemaItems.get(i).masterItemId = masterItemId;
		 					 schemaItems.get(i).isMaster = false;
		 				}
					    
					 // Linked goods take their master's VAT code, so a line and its master are
					 // taxed alike.
					 for (int i=0; i< schemaItems.size();i++)
						  	if (schemaItems.get(i).isMaster)
						  		for(int j=0;j<schemaItems.size();j++)
						  			if (schemaItems.get(j).masterItemId.compareTo(schemaItems.get(i).GetItemId()) == 0)
						  				if ((schemaItems.get(j).GetVatCode() != schemaItems.get(i).GetVatCode())){
						  					schemaItems.get(j).changeVatCode(schemaItems.get(i).GetVatCode());
						  				}
						
					
				}
				// m_orders changes on the UI thread. The adapter is notified afterwards on
				// the UI thread in getSchemaItems.
				runOnUiThread(new Runnable(){
					public void run(){
						m_orders.addAll(schemaItems);
					}
				});
			}
			else{
                
		        // A null or empty reply only shows ErrorLoadData; m_orders is left unchanged.
		        runOnUiThread(new Runnable(){
		        	public void run(){
		        		Toast.makeText(getBaseContext(), R.string.ErrorLoadData, Toast.LENGTH_LONG).show();
		        	}
		        });
            
			}	 
		}
        catch(Exception e){
           // The message is copied into a final local so the posted Runnable can show it.
           final String msg = e.getMessage();
           runOnUiThread(new Runnable(){
        	   public void run(){
        		   Toast.makeText(getBaseContext(), msg, Toast.LENGTH_LONG).show();
        	   }
           });
	    }
	}
	
	private Runnable getSchemaItems = new Runnable(){
    	// Shows the progress dialog, loads the schema on this thread and then refreshes the list.
    	// runOnUiThread posts in order, so the addAll posted inside GetSchemaItems runs before the
    	// notify below.
    	public void run(){
    		runOnUiThread( new Runnable(){
    			public void run(){
    				if (m_progressDialog != null)
    					m_progressDialog.dismiss();
    				m_progressDialog = ProgressDialog.show(KlinikaXPNewVisits.this, 
    															 "", getString(R.string.LoadData));
    			}
    		});
    		GetSchemaItems(LastSchemaName);
    		runOnUiThread( new Runnable(){
    			@SuppressWarnings("deprecation")
				public void run(){
    				m_progressDialog.dismiss();
    				m_adapter.notifyDataSetChanged();
    				ViewGroup.LayoutParams lp = myList.getLayoutParams();
    				lp.height = getItemHightofListView(myList, m_orders.size());
    				myList.setLayoutParams(lp);
    				UpdateButton();
    			}
    		});
    	}
    };	
	
    /**
     * Runs on the UI thread. The dialog cannot be cancelled by Back or an outside touch and starts
     * with the row's current UseCount. qtyShowDialog is set only after show, so the waiting thread
     * never sees isShowing false before the dialog appears.
     */
    private Runnable QtyAsk = new Runnable() {
    	public void run(){
    	    if (m_progressDialog != null)
    	    	m_progressDialog.dismiss();
		    qtyShowDialog = false;	
		    qtyDialog = new Dialog(KlinikaXPNewVisits.this);
    		qtyDialog.setContentView(R.layout.qtyask);
            qtyDialog.setTitle(R.string.QtyAskTitle);
            qtyDialog.setCancelable(false);
            TextView ItemName = (TextView) qtyDialog.findViewById(R.id.QtyItemName);
            TextView JM = (TextView) qtyDialog.findViewById(R.id.AskJM);
            EditText Qty = (EditText) qtyDialog.findViewById(R.id.qty);
            ItemName.setText(QtyLekZab.GetNazwa());
            JM.setText(QtyLekZab.GetJM());
            Qty.setText(Double.toString(QtyLekZab.UseCount));
            Button OK =  (Button) qtyDialog.findViewById(R.id.QtyBtnOK);
            Button Cancel = (Button) qtyDialog.findViewById(R.id.QtyBtnCancel);
            // Cancel closes without parsing, leaving the prefilled quantity in place.
            Cancel.setOnClickListener(new View.OnClickListener(){
			    public void onClick(View v) {
			        qtyDialog.dismiss();
			    
			    }
            });
            OK.setOnClickListener(new View.OnClickListener(){
			    public void onClick(View v) {
			    	EditText Qty = (EditText) qtyDialog.findViewById(R.id.qty);
			    	try{
			    		// A comma is accepted as decimal mark, so "2,5" gives 2.5; an unparsable
			    		// value returns with the dialog still open.
			    		QtyLekZab.UseCount = Double.parseDouble(Qty.getText().toString().replace(',', '.'));
			    	}
			    	catch(NumberFormatException e){
			    		return;
			    	}
			    	qtyDialog.dismiss();
			       
			    }           	
            });
            qtyDialog.show();
            qtyShowDialog = true;
    	}
    };
    
	private Runnable LoadWizInfo = new Runnable(){
		public void run(){
		    // Fetches the stored visit for WizId and reads its WizInfo, BadInfo, ProfInfo and
		    // LeczDtl parts; a missing part throws JSONException, which is printed.
		    JSONObject WizFullInfo = KlinikaXPData.HTTPJSONGetObject("method=getWizFullInfo&WIZ_ID="+WizId,KlinikaXPNewVisits.this) ;
			try {

				WizFullInfo.getJSONObject("WizInfo");
				WizFullInfo.getJSONObject("BadInfo");
				WizFullInfo.getJSONObject("ProfInfo");
				WizFullInfo.getJSONArray("LeczDtl");
				
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
			catch (Exception e) {
				e.printStackTrace();
			}
			
			
		}
	};
	
	private void parseWizInfo(JSONObject data){
	}
	
	private void parseBadanie(JSONObject data){
	}
	
	private void parseProf(JSONObject data){
	}
	
	/**
	 * Dialog with three check boxes for the visit kinds. OK ORs their bits into WizType, so a bit
	 * set earlier stays set, shows or hides the exam fields, and opens the prof or observation
	 * screen.
	 */
	private void ShowDialogWizType(){
    	dialog = new Dialog(KlinikaXPNewVisits.this);
        dialog.setContentView(R.layout.wiztyperow);
        dialog.setTitle("Typ wizyty");
        dialog.setCancelable(true);
        Button BtnOk = (Button) dialog.findViewById(R.id.BtnAccept);
        Button BtnCancel = (Button) dialog.findViewById(R.id.WizTypeBtnCancel);
        BtnOk.setOnClickListener(new View.OnClickListener(){
		    public void onClick(View v) {
		    	// The prof menu item is disabled first and enabled again only if the prof box is
		    	// checked.
		    	if (menuProf != null)
		    	 menuProf.setEnabled(false);
		        CheckBox WizBad = (CheckBox) dialog.findViewById(R.id.WizTypeBadanie);
		        CheckBox WizProf = (CheckBox) dialog.findViewById(R.id.WizTypeProf);
		        CheckBox WizObser = (CheckBox) dialog.findViewById(R.id.WizTypeObser);
		        // 1 - badanie
		        // 2 - profilaktyka
		        // 4 - obserwacja
		        if (WizBad.isChecked()){
		        	WizType = WizType | 1;
		        	((EditText) findViewById(R.id.VisDesc)).setVisibility(View.VISIBLE );
		        	((EditText) findViewById(R.id.VisWywiad)).setVisibility(View.VISIBLE );
		        	((ImageView) findViewById(R.id.TypoweBadBtn)).setVisibility(View.VISIBLE);
		        	((LinearLayout) findViewById(R.id.VisDiagnozaLL)).setVisibility(View.VISIBLE);
		        	((TextView) findViewById(R.id.SmallText)).setVisibility(View.VISIBLE);
		        	((TextView) findViewById(R.id.textView18)).setVisibility(View.VISIBLE);
		        }	
		        else{
		        	((EditText) findViewById(R.id.VisDesc)).setVisibility(View.GONE);
		        	((EditText) findViewById(R.id.VisWywiad)).setVisibility(View.GONE);
		        	((ImageView) findViewById(R.id.TypoweBadBtn)).setVisibility(View.GONE);
		        	((LinearLayout) findViewById(R.id.VisDiagnozaLL)).setVisibility(View.GONE);
		        	((TextView) findViewById(R.id.SmallText)).setVisibility(View.GONE);
		        	((TextView) findViewById(R.id.textView18)).setVisibility(View.GONE);
		        }	
		        if (WizProf.isChecked()){
		        	if (menuProf != null)
		        	 menuProf.setEnabled(true);
		        	WizType = WizType | 2;
		        	((TextView) findViewById(R.id.TextView02)).setText(R.string.DateProf);
		        }
		        if (WizObser.isChecked())
		        	WizType = WizType | 4;
		        // True exactly when bit 1 is set: WizType 3 gives 3, equal; WizType 2 gives 3, not
		        // equal. It overrides the label set by the prof branch.
		        if ((WizType | 1) == WizType )
		        	((TextView) findViewById(R.id.TextView02)).setText(R.string.DateProfBad);
		        
			    // Prof takes precedence: with both prof and observation checked, only
			    // KlinikaXPProf opens here, and request 9 opens the observation screen after it
			    // returns.
			    if (WizProf.isChecked()){
	        	 	if (menuProf != null)
	        	 		menuProf.setEnabled(true);
		    		Intent intent = new Intent(getBaseContext(), main.klinikaxp.KlinikaXPProf.class);
		    		intent.putExtra("AniId", AniId);
			        startActivityForResult(intent,9);  			    	
			    }
			    else
			    if (WizObser.isChecked()){
		    		Intent intent = new Intent(getBaseContext(), main.klinikaxp.KlinikaXPObserwacja.class);
		    		intent.putExtra("AniId", AniId);
			        startActivityForResult(intent,19);
			    }
			    
			    dialog.dismiss();
		    
		    }
        });
        BtnCancel.setOnClickListener(new View.OnClickListener(){
		    public void onClick(View v) {
		    	// Cancel leaves WizType as 1, the first bit alone, with the field layout
		    	// unchanged.
		    	WizType = 1;
		    	dialog.dismiss();
		    }
            	
        });
        // Prof entries from an earlier choice are dropped whenever the dialog is opened.
        Prof.clear();
        dialog.show();	
	}
	
	// Funkcja wywolywana jesli zostanie wybrane opcja eutanazji	
	@SuppressWarnings("deprecation")
	private void ShowDialogEutanazja(){
	    	  try{
		    	dialog = new Dialog(KlinikaXPNewVisits.this);
		        dialog.setContentView(R.layout.animal_eutanazja);
		        dialog.setTitle("Zgon zwierzęcia");
		        Calendar c = Calendar.getInstance();
		        int year = c.get (Calendar.YEAR);
		        // Calendar.MONTH is zero-based, hence the +1.
		        int month = c.get (Calendar.MONTH) + 1;
		        int day = c.get(Calendar.DAY_OF_MONTH);
		        EditText DataZg = (EditText) dialog.findViewById(R.id.eutDate);
		        String currDate = "";
		        if (day < 10)
		          currDate += "0" + Integer.toString(day);
		        else
		          currDate += Integer.toString(day);  
                currDate += "/";
                if (month < 10)
                  currDate += "0" + Integer.toString(month);
                else
                  currDate += Integer.toString(month);
                currDate += "/";
                currDate += Integer.toString(year);
                DataZg.setText(currDate);
		        Button BtnOK = (Button) dialog.findViewById(R.id.eutBtnOK);
		        Button BtnCancel = (Button) dialog.findViewById(R.id.eutBtnCancel );
		        // The entered texts go straight into KlinikaXPSaveNewVisit statics; when bit 4 is
		        // set the observation screen follows, as it would have after request 9.
		        BtnOK.setOnClickListener(new View.OnClickListener(){
				    public void onClick(View v) {
				    	EditText DataZg = (EditText) dialog.findViewById(R.id.eutDate);
				    	KlinikaXPSaveNewVisit.DataZgonu = DataZg.getText().toString();
				    	EditText PowZg = (EditText) dialog.findViewById(R.id.eutPowodZg);
				    	KlinikaXPSaveNewVisit.PowZgonu = PowZg.getText().toString();
				    	dialog.dismiss();
					    if ((WizType | 4) == WizType){
    		        		Intent intent = new Intent(getBaseContext(), main.klinikaxp.KlinikaXPObserwacja.class);
    		        		intent.putExtra("AniId", AniId);
    		        		
    			            startActivityForResult(intent,19);
    					    
					    }
				    
				    }
		        });
		        BtnCancel.setOnClickListener(new View.OnClickListener(){
				    public void onClick(View v) {
				    	dialog.dismiss();
				    
				    }
	                	
		        });
		        dialog.show();	    	  
	          }
	          catch (Exception e){
	        	  e.printStackTrace();
	          }
	}	
	
	// Funkcja, ktora sprawdza otrzymany kod zwrotny od uruchomionych aktywnosci
	// Sprawdzamy co zwrocono i w zaleznosci od tego wywolujemy funkcje
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		try{
			// Jesli nie zwrocono danych, i jeszcze nie wybrano zwierzecia, klienta to wylaczamformatke
            if (data == null && AniId == null && CustId == null)
            	finish();
	    	switch (requestCode) {
	    		case 1:{
	    			// An animal was picked: ids and names come from the result, and GetCustAniInfo
	    			// reloads the details and routes to the next screen.
	    			if (data!=null){
		    			CustId = data.getExtras().getString("CustId");
		    			AniId = data.getExtras().getString("AniId");
		    			Wlasc.setText(data.getExtras().getString("Wlasc").toString());
		    			AniName.setText(data.getExtras().getString("Nazwa").toString());
		    			// The extra key is read as "IsGodpod"; GetCustAniInfo later overwrites
		    			// IsGospod from AniInfo column 12.
		    			IsGospod = data.getExtras().getBoolean("IsGodpod", false);
		    			m_progressDialog = ProgressDialog.show(KlinikaXPNewVisits.this, 
    					    															     "", getString(R.string.LoadData));
		    			Thread t = new Thread(GetCustAniInfo);
    					t.start();
	    			}	
		    		break;
	    		}
	    		case 3:{
	    			// Pos -1 means a new item from KlinikaXPSelectLekORzabieg; any other value is
	    			// the index of a row edited in KlinikaXPSetCount.
	    			if (data!=null) {
	    			KlinikaXPStruct.LekiAndZabiegi o = new KlinikaXPStruct.LekiAndZabiegi();
	    			Integer Pos = data.getExtras().getInt("Pos");
	    			if (Pos != -1 )
	    				o = (KlinikaXPStruct.LekiAndZabiegi) m_adapter.getItem(Pos);
	    			if (Pos == -1){
		                o.SetItemId(data.getExtras().getString("ItemId"));
		                o.SetNazwa(data.getExtras().getString("Nazwa"));
		                o.SetStan(data.getExtras().getDouble("Stan"));
		                o.SetJM(data.getExtras().getString("JM"));
		                o.SetCenaSprzBrt(data.getExtras().getDouble("Cena"));
		                o.SetIsTowar(data.getExtras().getBoolean("IsTowar"));
		                o.setRP(data.getExtras().getBoolean("RP"));
		                o.UseCount = data.getExtras().getDouble("UseCount");
		                o.PozCount = data.getExtras().getDouble("PozCount");
		                o.Dosage = data.getExtras().getString("Dosage");
		                o.Warning = data.getExtras().getString("Warning");
		                o.karencjaJaja = data.getExtras().getString("karencjaJaja");
		                o.karencjaMieso = data.getExtras().getString("karencjaMieso");
		                o.karencjaMiod = data.getExtras().getString("karencjaMiod");
		                o.karencjaMleko = data.getExtras().getString("karencjaMleko");
		                o.ChorobaId = data.getExtras().getString("CHOROBA_ID");
		                o.ChorobaPol = data.getExtras().getString("CHOROBA_POL");
		                o.DaysLeft = data.getExtras().getInt("DaysLeft");
		                o.do_opisu = data.getExtras().getBoolean("DO_OPISU");
		                o.SetVatCode(data.getExtras().getInt("VatCode"));
		                // Only with IsDBNew1. A given masterItemId links the new row to the
		                // service with that id, copies that service's VAT code and flags it
		                // master. The loop below runs even when masterItemId was null.
		                if (KlinikaXPSettings.IsDBNew1()){
		                  String masterItemId = data.getExtras().getString("masterItemId");
		                  KlinikaXPStruct.LekiAndZabiegi MasterUls = null;
		                  KlinikaXPStruct.LekiAndZabiegi c;
		                  KlinikaXPStruct.LekiAndZabiegi LastUls = null;
		                  if (masterItemId == null)
		                	 masterItemId = "";
		                	  // Szukanie uslugi, do ktorej przypisany jest towar
		                	  for (int i=0;i<m_orders.size(); i++)
		                		 { 
		                		   c = (KlinikaXPStruct.LekiAndZabiegi) m_orders.get(i); 
		                	       if ((c.GetIsTowar() == false) && c.GetItemId().compareTo(masterItemId) == 0){
		                	    	  o.masterItemId = masterItemId;
		                	    	  if (c.GetVatCode() != o.GetVatCode()){
		                	    		  o.changeVatCode(c.GetVatCode());
		                	    	  }	  
		                	    	  c.isMaster = true;
		           		              break;
		            		          
		                	        }
		                	  
		                	    }
		                	// Jesli nie podano mastera, to szukamy od konca uslugi oznaczonej jako master, a jesli jej nie ma to ostatniej pozycji ktora nie jest towarem
		                		                	
		                      if (  masterItemId.compareTo("") == 0 ||  
		                    	    masterItemId.compareTo("null") == 0
		                    	 ){
		                           
		                			  for (int i=m_orders.size()-1;i>=0; i--){
		                				  	c = (KlinikaXPStruct.LekiAndZabiegi) m_orders.get(i);
		                				  	
		                				  	if (c.GetIsTowar() == false && LastUls == null)
		                				  		LastUls = c;
		                				  
		                						if (c.GetIsTowar() == false && c.isMaster == true){
		                				    		MasterUls = c;  
		                				  		break;
		                				  	}
		                			  }
		                			  if (MasterUls == null && LastUls != null){
		                				  LastUls.isMaster = true;
		                				  masterItemId = LastUls.GetItemId();
		                			  }
		                			  else if (MasterUls != null)
		                			       masterItemId = MasterUls.GetItemId();
		                			  
		                			  o.masterItemId = masterItemId;
		                			  
		                		  
		                	   }		                  
		                     }	
	    			}
	    			else{
		                // For an edited row only quantities, dosage, warnings, karencja and
		                // DaysLeft are replaced; the row stays in place in the list.
		                o.UseCount = data.getExtras().getDouble("countUseItem");
		                o.PozCount = data.getExtras().getDouble("countPozItem");
		                o.Dosage = data.getExtras().getString("DosageItem");
		                o.Warning = data.getExtras().getString("WarningItem");
		                o.karencjaJaja = data.getExtras().getString("karencjaJaja");
		                o.karencjaMieso = data.getExtras().getString("karencjaMieso");
		                o.karencjaMiod = data.getExtras().getString("karencjaMiod");
		                o.karencjaMleko = data.getExtras().getString("karencjaMleko");
		                o.DaysLeft = data.getExtras().getInt("DaysLeft");
	    			}
	    			LastUseLek = o;
	    			// Resetting the use to 0 makes GetMagDost reload the batches; here its thread
	    			// is not waited for, and the chooser appears on its own.
	    			o.getDost().setUse(0);
		            boolean selectSeria = false;
		            if (KlinikaXPSettings.SERIA.intValue() == 2)
		                  selectSeria = true;
		            else if (KlinikaXPSettings.SERIA.intValue() == 1)
		                 if (o.isRP())
		                   selectSeria = true;
		            if (selectSeria){
		                 Thread t = new Thread(GetMagDost);
		                 t.start();
		            }               		                
	    			
	    			// Edited rows are already in the list, so only new ones are added.
	    			if (Pos == -1)
	    				m_adapter.add(o);
	    			m_adapter.notifyDataSetChanged();
	                UpdatePrice();
	    			}
	    			break;
	    		}
	    		case 4:{
	    			if (data!=null) {
		    			// A procedure row: never goods, not master and not linked to any master.
		    			KlinikaXPStruct.LekiAndZabiegi o = new KlinikaXPStruct.LekiAndZabiegi();
		                o.SetItemId(data.getExtras().getString("ItemId"));
		                o.SetNazwa(data.getExtras().getString("Nazwa"));
		                o.SetStan(data.getExtras().getDouble("Stan"));
		                o.SetJM(data.getExtras().getString("JM"));
		                o.SetIsTowar(false);
		                o.SetCenaSprzBrt(data.getExtras().getDouble("Cena"));
		                o.SetVatCode(data.getExtras().getInt("VatCode"));	
		                o.UseCount = data.getExtras().getDouble("UseCount");
		                o.PozCount = data.getExtras().getDouble("PozCount");
		                o.masterItemId = "";
		                o.isMaster = false;
		                m_adapter.add(o);
		                m_adapter.notifyDataSetChanged();
		                UpdatePrice();
	                
	    			} 
	                break;
	    		}	
	    		case 9:{
	    			
	    			// Rows from an earlier prof return (ProfId not 0) are removed first; walking
	    			// backwards keeps indexes valid while removing.
	    			for (int i = m_orders.size() - 1 ; i >= 0;i--)
	    				if (m_orders.get(i).GetProfId() != 0)
	    					m_orders.remove(i);
	    			boolean isEutanazja = false;
	    			for (int i=0; i < Prof.size();i++){
	    			   if (Prof.get(i).Eutanazja){
	    				   isEutanazja = true;
	    			   } 
	    				
	    			   ArrayList<KlinikaXPStruct.LekiAndZabiegi> ProfLekZab = new ArrayList<KlinikaXPStruct.LekiAndZabiegi>();
	    			   // Glowny typ badania
	    			   for (int k=0;k<Prof.get(i).getLekZab().size();k++)
	    				   Prof.get(i).getLekZab().get(k).SetProfId(i + 1);
	    			   // Podtyp badania
	    			   for (int k=0;k<Prof.get(i).getProfSubType().getLekZab().size();k++)
		    			   Prof.get(i).getProfSubType().getLekZab().get(k).SetProfId(i + 1);
                        
	    			   ProfLekZab.addAll(Prof.get(i).getLekZab()); 
	    			   ProfLekZab.addAll(Prof.get(i).getProfSubType().getLekZab());
	    			   
	    			   // A non-zero subtype amount wins over the main amount; with both 0 the
	    			   // prices stay as loaded.
	    			   if (Prof.get(i).getProfSubType().getAMount() != 0)
	    			      OrderCalcProf(Prof.get(i).getProfSubType().getAMount(), ProfLekZab);
	    			   else if (Prof.get(i).getAMount() != 0)
	    				    OrderCalcProf(Prof.get(i).getAMount(), ProfLekZab);
	    			   
	    			   // Wykrywanie Master Towaru
	    			   for (int j=0;j<ProfLekZab.size();j++)
	    				 if (ProfLekZab.get(j).isMaster)
	    			       for(int k=0;k<ProfLekZab.size();k++)
	    			  			if (ProfLekZab.get(k).masterItemId.compareTo(ProfLekZab.get(j).GetItemId()) == 0)
	    			  				if ((ProfLekZab.get(j).GetVatCode() != ProfLekZab.get(k).GetVatCode())){
	    			  					ProfLekZab.get(k).changeVatCode(ProfLekZab.get(j).GetVatCode());
	    			  				}
	    			   
	    				
	    				m_orders.addAll(ProfLekZab); 
	    				m_adapter.notifyDataSetChanged();
	    			}
	    			// Eutanazja shows the death dialog, which itself opens observation when bit 4
	    			// is set; otherwise observation opens directly in that case.
	    			if (isEutanazja)
	    				ShowDialogEutanazja();
	    				else{	
			    			if ((WizType | 4) == WizType){
	    		        		Intent intent = new Intent(getBaseContext(), main.klinikaxp.KlinikaXPObserwacja.class);
	    		        		intent.putExtra("AniId", AniId);
	    			            startActivityForResult(intent,19);
	    					    
			         		 }
	    			}	
	    			break;
	    		}
	    		case 10:{
	    			if (data != null)
	    			  if (data.getExtras() != null){
	    			    DataZgl = data.getExtras().getString("Data");
	    			    GodzZgl = data.getExtras().getString("Time");
	    			    AniDesc = data.getExtras().getString("AniDesc");
	    			    try{
	    			      // AniCount is read as a string; a non-number gives 0, which then becomes
	    			      // 1.
	    			      AnimalCount = Integer.parseInt(data.getExtras().getString("AniCount"));
	    			    }
	    			    catch(Exception e){
	    			      AnimalCount = 0;	
	    			    }
	    			    if (AnimalCount == 0)
	    			    	AnimalCount = 1;
	    			  }
	    			// Closes the progress dialog that stays open when GetCustAniInfo sends the
	    			// user to this screen.
	    			m_progressDialog.dismiss();	
	    			
	    			// The type dialog is shown only if no type was chosen yet, so reopening from
	    			// the menu does not ask again.
	    			if (WizType == 0){
	    		      	ShowDialogWizType();
	    		    }	
	    			
	    			break;
	    		}
	    		case 11:{
	    			// With herd entries the count is their summed Qty, for example 3 and 2 give 5;
	    			// otherwise 1.
	    			AnimalCount = 1;
	    			if (Stado.size() > 0){
	    				AnimalCount = 0;
	    				for (int i=0;i<Stado.size();i++){
	    					AnimalCount += Stado.get(i).Qty;
	    				}	
	    			}
	    			ShowDialogWizType();
	    			break;
	    		}	
	    		default:
	    		  {
	    			break;
	    		  }
	    		
	    	}
	        // Sprawdz czy trzeba odblokowac przycisk
	        ViewGroup.LayoutParams lp = myList.getLayoutParams();
	        lp.height = getItemHightofListView(myList, m_orders.size());
	        myList.setLayoutParams(lp);
	        UpdateButton();
		}
		catch(Exception e){
			Toast.makeText(getBaseContext(), e.getMessage(), Toast.LENGTH_LONG).show();
		}
        super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Sets prices so the rows total newValue. The gap, divided by its quantity, is added to the
	 * unit price of the last service. Example: service 50 x1 plus goods 10 x2 total 70; a target
	 * of 100 makes the service 80.
	 */
	private void OrderCalcProf(double newValue,ArrayList<KlinikaXPStruct.LekiAndZabiegi> LekZab){
		// Returns at once for an empty list. CenaB is the current total of price times UseCount
		// plus PozCount over all rows.
		double RowSum = 0;
		double RowQty = 0;
		double CenaB = 0;
		double Szac_P = newValue;
		double Rows = 0;
		boolean IsSet = false;
		
		// Jesli tablica zawiera conajmiej jeden produkt, to moge sprobawac obliczyc ceny
		if (LekZab.size() == 0) return;
			CenaB = 0;	
			for (int i=LekZab.size() - 1; i >= 0; i--){
				
				RowSum = LekZab.get(i).GetCenaSprzBrt();
				RowQty = LekZab.get(i).UseCount;
				Rows = LekZab.get(i).PozCount;
				CenaB += (RowQty + Rows) * RowSum;
			}
	
			
			for (int i=LekZab.size() - 1; i >= 0; i--){
				
				if (!LekZab.get(i).GetIsTowar()){
					double roz = (Szac_P - CenaB) / (LekZab.get(i).UseCount + LekZab.get(i).PozCount);
					LekZab.get(i).SetCenaSprzBrt(LekZab.get(i).GetCenaSprzBrt() + roz);
					IsSet = true;
					break;
				}
			}
			// Jesli cena nie zostala przypisana, bo brak uslugi, to roznice rozkladamy na ilosc ostatniego towaru
			if (!IsSet){
			 for (int i=LekZab.size() - 1; i >= 0; i--){
				 
				if (LekZab.get(i).GetIsTowar()){
				   RowQty = LekZab.get(i).UseCount;
				   Rows = LekZab.get(i).PozCount;
				   double roz = (Szac_P - CenaB) / (RowQty + Rows);  
				   LekZab.get(i).SetCenaSprzBrt( LekZab.get(i).GetCenaSprzBrt() + roz);
				   break;
				}	
			 }
			}
			        
		
	}
	
	 /**
	  * Two-digit form for times: 7 gives "07", 12 gives "12".
	  */
	 private static String pad(int c) {
	        if (c >= 10)
	           return String.valueOf(c);
	        else
	           return "0" + String.valueOf(c);
	    }
	 
	/**
	 * Accept is enabled only once an animal id is known.
	 */
	private void UpdateButton(){
			
			if (AniId != null)
				BtnAccept.setEnabled(true);
			else
				BtnAccept.setEnabled(false);
			

			
	}	    

	/**
	 * Picker values; mMonth is zero-based as Calendar and DatePicker give it.
	 */
	private int mYear;
	private int mMonth;
	private int mDay;
	private int pHour;
	private int pMinute;
	/**
	 * Data is yyyy-MM-dd and Godzina is HH:mm; both are static and copied to KlinikaXPSaveNewVisit
	 * on accept.
	 */
	public static String Data;
	public static String Godzina;
	
    /**
     * Data is taken before the time is appended, so it holds only the date, while the label shows
     * both. Example: mMonth 0 and mDay 9 give month 01 and day 09.
     */
    private void updateDisplay() {
        StringBuilder sb = new StringBuilder();
        sb.append(mYear)
        .append("-");
        if (mMonth + 1 < 10)
          sb.append("0");
        sb.append(mMonth + 1)
        .append("-");
        if (mDay < 10)
          sb.append("0");
        sb.append(mDay);
        
        Data = sb.toString();
        
        sb.append(" ")
        .append(pad(pHour))
        .append(":")
        .append(pad(pMinute));
        
        Godzina = pad(pHour) + ":" + pad(pMinute);
        
        mData.setText(sb);
    }

    /**
     * Ids of the managed dialogs: 1 for the date picker, 0 for the time picker.
     */
    static final int DATE_DIALOG_ID = 1;

    /**
     * Activity calls this only the first time each id is shown and reuses the dialog afterwards.
     */
    protected Dialog onCreateDialog(int id) {
        switch (id) {
        case DATE_DIALOG_ID:
            return new DatePickerDialog(this,
                        mDateSetListener,
                        mYear, mMonth, mDay);
        case TIME_DIALOG_ID:
            return new TimePickerDialog(this,
                    mTimeSetListener, pHour, pMinute, true);  
        }
        return null;
    }	
	

    private DatePickerDialog.OnDateSetListener mDateSetListener =
    new DatePickerDialog.OnDateSetListener() {
        // The chosen date is stored at once, but Data changes only after onTimeSet runs
        // updateDisplay.
        public void onDateSet(DatePicker view, int year, 
                              int monthOfYear, int dayOfMonth) {
            mYear = year;
            mMonth = monthOfYear;
            mDay = dayOfMonth;
            showDialog(TIME_DIALOG_ID);
        }
    };

    // the callback received when the user "sets" the time in the dialog
    private TimePickerDialog.OnTimeSetListener mTimeSetListener =
        new TimePickerDialog.OnTimeSetListener() {
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                pHour = hourOfDay;
                pMinute = minute;            	
                updateDisplay();
            }
        };


    /**
     * Total of price times UseCount plus PozCount over all rows, rounded by ComProc.Round100.
     * Example: 12.5 x 2 plus 30 x 1 gives 55.0.
     */
    private void UpdatePrice(){
    	double Price = 0;
    	for (int i=0;i<m_adapter.getCount();i++){
    		Price += m_adapter.getItem(i).GetCenaSprzBrt() * (((KlinikaXPStruct.LekiAndZabiegi) m_adapter.getItem(i)).UseCount +
    				((KlinikaXPStruct.LekiAndZabiegi) m_adapter.getItem(i)).PozCount );
    	}	
    	TextView szacKoszt = (TextView) findViewById(R.id.szacKoszt);
        szacKoszt.setText(Double.toString(ComProc.Round100(Price)) + " zł");
    }

    /**
     * Measures the first items rows at their natural size and adds 20; three rows of 60 give 200.
     * Each row is inflated anew, which also runs OrderAdapter.getView and its price update.
     */
    public static  int getItemHightofListView(ListView listView, int items) {

        ListAdapter mAdapter = listView.getAdapter();

        int listviewElementsheight = 0;
       for (int i = 0; i<items;i++){    
          View childView = mAdapter.getView(i, null, listView);
       
          childView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
        		            View.MeasureSpec.makeMeasureSpec(0,View.MeasureSpec.UNSPECIFIED));
          listviewElementsheight += childView.getMeasuredHeight();
  

        }

       return listviewElementsheight + 20;
    }
	
	/**
	 * Renders visit rows and handles their delete icon; items is the same list as m_orders.
	 */
	private class OrderAdapter extends ArrayAdapter<KlinikaXPStruct.LekiAndZabiegi> {

        private ArrayList<KlinikaXPStruct.LekiAndZabiegi> items;

        public OrderAdapter(Context context, int textViewResourceId, ArrayList<KlinikaXPStruct.LekiAndZabiegi> items) {
                super(context, textViewResourceId, items);
                this.items = items;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
                View v = convertView;
                if (v == null) {
                	LayoutInflater vi = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    v = vi.inflate(R.layout.newvisitsrow, null);  
                    
                }
                try{
	                KlinikaXPStruct.LekiAndZabiegi o = items.get(position);
	                if (o != null) {
	                        TextView t0 = (TextView) v.findViewById(R.id.NazwaTop);
	                        TextView t1 = (TextView) v.findViewById(R.id.NazwaBottom);
	                        ImageView iv = (ImageView) v.findViewById(R.id.DelItemIco);
	                        // The row object travels as the icon tag, so the click removes that
	                        // object even after the list order has changed.
	                        iv.setTag(o);
	                        iv.setOnClickListener(new View.OnClickListener(){
	            			    public void onClick(View v) {
	            			    	KlinikaXPStruct.LekiAndZabiegi o = (KlinikaXPStruct.LekiAndZabiegi) v.getTag();
	            			    	m_adapter.items.remove(o);
	            			    	m_adapter.notifyDataSetChanged();
	            		            UpdatePrice();
	                        	    ViewGroup.LayoutParams lp = myList.getLayoutParams();
	                			    lp.height = getItemHightofListView(myList, m_orders.size());
	                			    myList.setLayoutParams(lp);
	                			    
	            		          
	            			    }
	                        	
	                        });
	                        	
	                        if (t0!= null){
	                        		t0.setGravity(android.view.Gravity.LEFT | android.view.Gravity.TOP);
	                        		// With IsDBNew1 a master or unlinked row is bold and a linked
	                        		// goods row is indented by 35 pixels.
	                        		if (KlinikaXPSettings.IsDBNew1()){
	                        		  if (o.isMaster == true || o.masterItemId.compareTo("") == 0){
	                        			  t0.setTypeface(null, Typeface.BOLD);
	                        		  }	  
	                        		  else{
	                        			 v.setPadding(35, 0, 5, 0);
	                        		  }   
	                        		}    
	                        		
	                                // Quantity 1 with no PozCount shows just the name; PozCount 1
	                                // and UseCount 2 show "1.0 + 2.0 x" before the name.
	                                if (o.UseCount == 1 & o.PozCount == 0)
	                                      t0.setText(o.GetNazwa());
	                        		else{
	                        			String t = "";
	                        			if (o.PozCount != 0)
	                        			  t += Double.toString(o.PozCount) + " + ";  	
	                        			t = t + Double.toString(o.UseCount) + " x " + o.GetNazwa();
	                        			t0.setText(t);
	                        		}	
	                        		
	                        }
	                        // Goods show stock and unit before the line total; services show only
	                        // the line total.
	                        if (o.GetIsTowar()){
		                        if (t1!= null){
		                        	t1.setGravity(android.view.Gravity.LEFT | android.view.Gravity.TOP);
			                        t1.setText(o.GetStan() + " " + o.GetJM() + "\t" +
			                        		ComProc.Round100(o.GetCenaSprzBrt() * (o.UseCount + o.PozCount)) + KlinikaXPSettings.MoneyType);
		                        }			        
		                  }
	                        else{
	                        	if (t1!= null){
	                        		t1.setGravity(android.view.Gravity.LEFT | android.view.Gravity.TOP);
	                        		t1.setText(Double.toString(ComProc.Round100(o.GetCenaSprzBrt() * (o.UseCount + o.PozCount))) + KlinikaXPSettings.MoneyType);
	                        	}	
	                        }	
	                        // The summary total is recomputed each time a row is drawn.
	                        UpdatePrice();
	                }
                }
                catch(Exception e){
                   Toast.makeText(getBaseContext(), e.getMessage(), Toast.LENGTH_LONG).show();
                }
                return v;
        }
	}
	
	/**
	 * Renders stock batches for the chooser in GetMagDost, with batch, expiry and quantity.
	 */
	private class SeriaAdapter extends ArrayAdapter<KlinikaXPStruct.MagDostItem> {

        private ArrayList<KlinikaXPStruct.MagDostItem> items;

        public SeriaAdapter(Context context, int textViewResourceId, ArrayList<KlinikaXPStruct.MagDostItem> items) {
                super(context, textViewResourceId, items);
                this.items = items;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
                View v = convertView;
                KlinikaXPStruct.MagDostItem o = items.get(position);
                if (v == null) {
                	LayoutInflater vi = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    v = vi.inflate(R.layout.row_seria, parent, false);  
                    
                }
                try{
                    TextView s = (TextView) v.findViewById(R.id.SeriaText);
                    TextView dW = (TextView) v.findViewById(R.id.DataWaznText);
                    TextView c = (TextView) v.findViewById(R.id.CountText);
                    // Batches with no stock left are greyed; clicking them releases their use.
                    if (!(o.getQty() > 0)){
                    	s.setTextColor(Color.GRAY);
                    	dW.setTextColor(Color.GRAY);
                    	c.setTextColor(Color.GRAY);
                    }	
                      s.setText(o.getSeria());
                      dW.setText(o.getDataWazn());
                      c.setText(Double.toString(o.getQty()));
               
                }
                catch(Exception e){
                	Toast.makeText(getBaseContext(), e.getMessage(), Toast.LENGTH_LONG).show();
                }
                return v;
        }
	}	
    /**
     * Network errors are swallowed. A failed load surfaces as an exception on the UI thread, which
     * closes the progress dialog and asks the visit type.
     */
    private Runnable GetCustAniInfo = new Runnable(){
      	// Loads client, animal and size data on this thread, then on the UI thread fills the names
      	// and chooses the next step from AniInfo columns 6, 12, 13 and 14.
      	public void run(){
      		try{
      			CustInfo = KlinikaXPData.HTTPJSONGet("method=clientmore&custid="+CustId, KlinikaXPNewVisits.this);
      			AniInfo = KlinikaXPData.HTTPJSONGet("method=animalmore&aniid="+AniId, KlinikaXPNewVisits.this);
      			isBig = DataFromServices.IsBig(AniId,KlinikaXPNewVisits.this);
      		}
      		catch (Exception e){
      			
      		}
      		runOnUiThread( new Runnable(){
      			public void run(){
                  try{
   	                Wlasc.setText(CustInfo.getString(1));
	                AniName.setText(AniInfo.getString(1));
	                String AniSex =  AniInfo.getString(6);
	                // Column 6 values "2" or "4" mark the animal as a herd.
	                boolean isStado = AniSex.compareTo("2") == 0 || AniSex.compareTo("4") == 0;
	                IsGospod = AniInfo.getString(12).compareTo("T") == 0 ? true : false; 
	                try{
  	                  AniSplitType =  AniInfo.getInt(14);
	                }
	                catch(Exception e){
	                	e.printStackTrace();
	                }	
	                // Column 13 holds the animal count; an empty value or "0" counts as 1, and
	                // text that is not a number also gives 1.
	                if (AniInfo.length() > 13){
	                	if (AniInfo.getString(13).compareTo("") == 0 ||
	                		AniInfo.getString(13).compareTo("0") == 0
	                	   )
	                	  AnimalCount = 1;    
	                	else{
	                		try{
	                           AnimalCount =  Integer.parseInt(AniInfo.getString(13));
	                        }
	                        catch(Exception e){
	                    	  AnimalCount = 1;
                            }
	   
	                	}	
	                	// Herd with a count and no split, or a big animal with no split, opens the
	                	// additional-info screen; the progress dialog stays until request 10
	                	// closes it. A split type above 0 opens the sub-animal picker; otherwise
	                	// the visit type dialog follows.
	                	if ((AnimalCount > 0 && isStado && AniSplitType == 0 )||
	                		(AniSplitType == 0 && isBig)
	                	   ){	
	        	            Intent intent = new Intent(getBaseContext(), main.klinikaxp.KlinikaXPAddionsVisits.class);
	        	            intent.putExtra("AniCount",AnimalCount);
	        	            intent.putExtra("Data", DataZgl);
	        	            intent.putExtra("Time", GodzZgl);
	        	            intent.putExtra("AniDesc", AniDesc);
	        	            startActivityForResult(intent,10); 
	        	        }	
	        	        else 
	        	        	if (AniSplitType > 0){
	        	        		m_progressDialog.dismiss();
	        	        		final Intent intent = new Intent(Intent.ACTION_VIEW);
	      				        intent.setClassName("main.klinikaxp", KlinikaXPSelectAniSub.class.getName());
	      				        intent.putExtra("ANI_ID", AniId);
	      				        startActivityForResult(intent,11);	
	        	        	}
	                    else{ 
	                          m_progressDialog.dismiss();	
	       		              ShowDialogWizType();
	                    }	  
	                }
	                else{
	                    m_progressDialog.dismiss();	
       		            ShowDialogWizType();
	                }
                 }
                 catch(Exception e){
                     m_progressDialog.dismiss();
                     ShowDialogWizType();
                 }    
                  
   			}
      		});
		}
	};		
}

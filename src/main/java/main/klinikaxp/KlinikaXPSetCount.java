/*
 * Lets the user enter a quantity, dosage, warning, a days count and four karencja values for one
 * item, then returns them to the caller. The caller sets the static JMStr, ItemId and AniId before
 * starting it. If the intent carries extras, the fields are filled from them. Otherwise the
 * quantity defaults to 1, and GetKar fetches karencja values and a dosage hint on a background
 * thread for SetKar to write into the fields on the UI thread. Save and Cancel both finish with
 * RESULT_OK, so the caller tells them apart by the isOK extra.
 */
package main.klinikaxp;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONException;

public class KlinikaXPSetCount extends Activity {
	
	/**
	 * Static and set by the caller before launch: JMStr is shown as the unit label, and ItemId and
	 * AniId go into the GetKar requests.
	 */
	public static String JMStr = "";
	public static String ItemId = "";
	public static String AniId = "";
	
	private EditText countUseItem	= null;
	private EditText countPozItem	= null;
	private EditText karencjaMleko	= null;
	private EditText karencjaMieso	= null;
	private EditText karencjaJaja	= null;
	private EditText karencjaMiod	= null;
	
	private EditText DosageItem		= null;
	private EditText WarningItem	= null;
	private TextView JM				= null;
	private EditText DaysLeft		= null;
	
	private Button	btnSave	= null;
	private Button	btnCancel	= null;
	
	/**
	 * Stays -1 when the screen starts without extras; it is returned as "Pos" by both Save and
	 * Cancel.
	 */
	private Integer Pos 		= -1;
	/**
	 * Written on the background thread by GetKar and read by SetKar only after runOnUiThread hands
	 * over.
	 */
	private JSONArray jArr  	= null;
	private JSONArray jArrDawk  = null;
	private ProgressDialog m_progressDialog = null;
	
	private String ChorobaId = "";
	private String ChorobaPol = "";
	/**
	 * Set in onDestroy so that a SetKar arriving after the screen is gone does nothing.
	 */
	private boolean destroyed = false;
	
  	/**
  	 * Makes two requests in order. If the first one throws, the second is skipped and jArrDawk
  	 * stays null. The finally block posts SetKar even on failure, so the progress dialog is still
  	 * dismissed.
  	 */
  	private Runnable GetKar = new Runnable() {
    	@Override
    	public void run() {
    		try{
    			String opt;
    			// Pobieranie karencji z WS
    			opt="method=GetKarencja&ItemId="+ItemId+"&AniId="+AniId;
    			jArr = KlinikaXPData.HTTPJSONGet(opt, KlinikaXPSetCount.this);
    			    			
    			// Pobieranie podpowiedzi do pola dawka
    			opt="method=GetDawka&ItemId="+ItemId+"&AniId="+AniId;
    			jArrDawk = KlinikaXPData.HTTPJSONGet(opt, KlinikaXPSetCount.this);
    		} catch (Exception e) {
    			Log.e("GetKarencja", e.getMessage());
    		}finally{
    			runOnUiThread(SetKar);
    		}
    	}
    };
    
    private Runnable SetKar = new Runnable() {		// Dodanie karencji do kontrolki
    	@Override
    	public void run()
    	{
    		if(destroyed) return;
    		// Expected layout: indexes 0 to 3 are the four karencja values, 4 is ChorobaId and 5
    		// is ChorobaPol. A shorter array throws partway through, leaving only the earlier
    		// fields filled.
    		if(jArr != null && jArr.length() > 0){
    			try {
    				karencjaMleko.setText(jArr.getString(0));
    				karencjaMieso.setText(jArr.getString(1));
    				karencjaJaja.setText(jArr.getString(2));
    				karencjaMiod.setText(jArr.getString(3));
    				
    				ChorobaId = jArr.getString(4);
    				ChorobaPol = jArr.getString(5);
				} catch (JSONException e) {
					Log.e("SetKarencja", e.getMessage());
				}catch (Exception e) {
					Log.e("SetKarencja", e.getMessage());
				}
    		}
    		
    		if(jArrDawk != null && jArrDawk.length() > 0){
    			try {
    				// Only the first element of the dosage response is used as the hint.
    				DosageItem.setText(jArrDawk.getString(0));
				} catch (JSONException e) {
					Log.e("SetKarencja", e.getMessage());
				}catch (Exception e) {
					Log.e("SetKarencja", e.getMessage());
				}
    		}
    		
    		if(m_progressDialog!=null)
    		m_progressDialog.dismiss();
    	}
    };
    
    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	
    	DatabaseHandlerParams dbParam = new DatabaseHandlerParams(this);
    	String theme = dbParam.getParamValue("Theme");
    	
	    if (theme.compareTo("")!=0){
	    	if (theme.compareTo("Light")==0){
	    		getApplication().setTheme(R.style.KlinikaXPThemeLight);
	            setTheme(R.style.KlinikaXPThemeLight);  
	    	}else if (theme.compareTo("Black")==0){
	    		getApplication().setTheme(R.style.KlinikaXPThemeBlack);
	            setTheme(R.style.KlinikaXPThemeBlack);  
	    	}
	    	
	    }	    

        dbParam.close();
    	
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setcountitemvisits);

        KlinikaXPSettings.CurrentActivity = this;
         
        JM				= (TextView) findViewById(R.id.jmCIV);
        JM.setText(JMStr);
        
        countUseItem	= (EditText) findViewById(R.id.countLek);
        // Puts the cursor at the end of the existing text.
        Editable etext = countUseItem.getText();
        countUseItem.setSelection(etext.length(), etext.length());
        
        
        countPozItem	= (EditText) findViewById(R.id.CountPoz);
        DaysLeft		= (EditText) findViewById(R.id.DaysLeft);
        
        karencjaMleko	= (EditText) findViewById(R.id.VisMleko);
        karencjaMieso	= (EditText) findViewById(R.id.VisMieso);
        karencjaJaja	= (EditText) findViewById(R.id.VisJaja);
        karencjaMiod	= (EditText) findViewById(R.id.VisMiod);

        DosageItem		= (EditText) findViewById(R.id.DosageText);
        WarningItem     = (EditText) findViewById(R.id.WarningItem);

        // When IsGospod is false, the karencja and CountPoz rows are hidden, but Save still
        // returns their contents.
        if (KlinikaXPNewVisits.IsGospod==false){
        	LinearLayout KarencjaLL	= (LinearLayout) findViewById(R.id.KarencjaLL);
        	LinearLayout CountPozLL	= (LinearLayout) findViewById(R.id.CountPozLL);
        	KarencjaLL.setVisibility(View.GONE);
        	CountPozLL.setVisibility(View.GONE);
        }
        
		Intent intent = getIntent();
		// Bundle getters return 0.0 or 0 for missing numeric keys, so a partial set of extras
		// shows zeros instead of failing.
		if (intent.getExtras()!=null){
			try{
				countUseItem.setText(Double.toString(intent.getExtras().getDouble("countUseItem")));
				countUseItem.setSelection(countUseItem.getText().length());
				
				countPozItem.setText(Double.toString(intent.getExtras().getDouble("countPozItem")));
				
				DosageItem.setText(intent.getExtras().getString("DosageItem"));
				WarningItem.setText(intent.getExtras().getString("WarningItem"));
				
				karencjaMleko.setText(intent.getExtras().getString("karencjaMleko"));
				karencjaMieso.setText(intent.getExtras().getString("karencjaMieso"));
				karencjaJaja.setText(intent.getExtras().getString("karencjaJaja"));
				karencjaMiod.setText(intent.getExtras().getString("karencjaMiod"));
				try{
					DaysLeft.setText(Integer.toString(intent.getExtras().getInt("DaysLeft")));
				}catch(Exception e){
					DaysLeft.setText("0");
					e.printStackTrace();
				}
				
				ChorobaId = intent.getExtras().getString("CHOROBA_ID");
				ChorobaPol = intent.getExtras().getString("CHOROBA_POL");
				
				Pos = intent.getExtras().getInt("position");
			}catch(Exception e){
				
			}
		}else{
			countUseItem.setText("1");
			countUseItem.setSelection(countUseItem.getText().length());
		}
		
		btnSave = (Button) findViewById(R.id.btnSave);
		btnCancel = (Button) findViewById(R.id.btnCancel);
		
		btnSave.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = getIntent();
				intent.putExtra("isOK", true);
				
				// Text that does not parse as a double, such as "" or "1,5", is returned as 0.0.
				try{
					intent.putExtra("countUseItem", Double.parseDouble(countUseItem.getText().toString()));
				}catch(Exception e){
					intent.putExtra("countUseItem", 0.0);
				}
				
				// An empty field is returned as 0.0 without attempting a parse.
				if (countPozItem.getText().toString().compareTo("")!=0){
					try{
						intent.putExtra("countPozItem", Double.parseDouble(countPozItem.getText().toString()));
					}catch(Exception e){
						intent.putExtra("countPozItem", 0.0);
					}
				}else{
					intent.putExtra("countPozItem", 0.0);
				}
				
				intent.putExtra("DosageItem", DosageItem.getText().toString());
				intent.putExtra("WarningItem", WarningItem.getText().toString());
				
				intent.putExtra("karencjaMleko", karencjaMleko.getText().toString());
				intent.putExtra("karencjaMieso", karencjaMieso.getText().toString());
				intent.putExtra("karencjaJaja", karencjaJaja.getText().toString());
				intent.putExtra("karencjaMiod", karencjaMiod.getText().toString());
				
				intent.putExtra("Pos",Pos);
				
				intent.putExtra("CHOROBA_ID", ChorobaId);
				intent.putExtra("CHOROBA_POL", ChorobaPol);
				
				// If DaysLeft is not an integer, nothing is put here. Because the launching intent
				// is reused, the caller then gets back the DaysLeft extra it originally sent, if
				// any.
				try{
					intent.putExtra("DaysLeft", Integer.parseInt(DaysLeft.getText().toString()));
				}catch(Exception e){
					e.printStackTrace();
				}
				
				setResult(RESULT_OK,intent);
				finish();
			}});
		
		btnCancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = getIntent();
				intent.putExtra("isOK", false);
				// Cancel sends an int zero here, while Save sends a double.
				intent.putExtra("countUseItem", 0);
				intent.putExtra("DosageItem", "");
				intent.putExtra("WarningItem", "");
				intent.putExtra("Pos",Pos);
				setResult(RESULT_OK,intent);
				finish();
			}});
		
        // The web fetch runs only when no extras were passed; with extras, the fields already hold
        // the caller's values.
        if (intent.getExtras()==null){
			m_progressDialog = ProgressDialog.show(KlinikaXPSetCount.this,"", getString(R.string.LoadData));
			Thread thread = new Thread(GetKar);
			thread.start();
        }
	}
	
	@Override
	protected void onDestroy() {
		// The flag is set before the dialog is released, so a SetKar still queued on the UI thread
		// returns immediately.
		destroyed = true;
		if(m_progressDialog!=null && m_progressDialog.isShowing())
			m_progressDialog.dismiss();
		m_progressDialog = null;
		super.onDestroy();
	}
	
}

/*
 * Shows a form to create or edit one client and saves it to the server over HTTP. onCreate reads
 * optional CustId, RegNewAnimal and Nazwa extras, binds the fields, shows a progress dialog and
 * starts GetData on a worker thread. GetData fetches the record only when CustId is set, then
 * posts LoadData to the UI thread, which fills the fields and dismisses the dialog. Saving works
 * the same way: SaveCust fills the shared opt list, SendPost posts it off the UI thread into res,
 * and OnSave reads res on the UI thread. After a successful save the screen either returns CustId
 * to its caller or opens the animal form and passes that form's result back.
 */
package main.klinikaxp;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;

public class KlinikaXPClientsMore extends Activity{
	/**
	 * Null means a new client. The value comes from the "CustId" extra and is replaced by the id
	 * in the server's save reply.
	 */
	private String CustId = null; 
	/**
	 * Request parameters shared by save and delete. Entries accumulate, so each caller clears the
	 * list before building a new request.
	 */
	private List<NameValuePair> opt = new ArrayList<NameValuePair>();
	private boolean DeleltedRecord = false;
	/**
	 * When true, a successful save opens the animal form for this client instead of closing the
	 * screen.
	 */
	private boolean RegNewAnimal = false;
	/**
	 * Server reply for the client, read by index in LoadData: 0 code, 1 name, 2 street, 3 city, 4
	 * postal code, 5 phone, 6 NIP, 7 PESEL, 8 GOSPOD id, 9 email, 10 warnings.
	 */
	private JSONArray jArray = null;
	private EditText CustCityText = null;
    private EditText CustCode = null;
    private EditText CustCodeGosp = null;
    private EditText CustEmailText = null;
    private EditText CustName = null;
    private EditText CustNIP = null;
    private EditText CustPesel = null;
    private EditText CustPhoneText = null;
    private EditText CustStreetText = null;
    private EditText CustWarningsText = null;
    private EditText PostCalCodeText = null;
    private ProgressDialog m_progressDialog = null;
    /**
     * Reply to the last save, written by SendPost on the worker thread and read by OnSave on the
     * UI thread. Element 0 is the success flag; element 1 is the id on success or the error text
     * on failure.
     */
    private JSONArray res = null;
    private Runnable SendPost = new Runnable(){
    	public void run() {
    		try{
    			res = KlinikaXPData.HTTPJSONSendPost(opt, KlinikaXPClientsMore.this);
    		}catch(Exception e){
    		}
    		// Posted outside the try, so OnSave runs and dismisses the dialog even when the
    		// request throws.
    		KlinikaXPClientsMore.this.runOnUiThread(OnSave);		
    	}
    };
    
    private Runnable OnSave = new Runnable(){
    	@Override
    	public void run() {
			try {
				if(res.getBoolean(0)){
					Toast.makeText(KlinikaXPClientsMore.this, "Dane klienta zostały zapisane", Toast.LENGTH_LONG).show();
					Intent intent = KlinikaXPClientsMore.this.getIntent();
					// Keeping the returned id means a later save from this same screen sends
					// action "save" instead of "add".
					CustId = res.getString(1);
					if(RegNewAnimal){
						Intent extendIntent = new Intent(KlinikaXPClientsMore.this.getBaseContext(), KlinikaXPAnimalsMore.class);
						extendIntent.putExtra("CustId", CustId);
						// The result comes back through onActivityResult under this request code.
						startActivityForResult(extendIntent, EXTEND_ANIMAL_RECORD);
					}else
					{
						intent.putExtra("CustId", CustId);
						setResult(RESULT_OK, intent);
						finish();					
					}
				}else{
					Toast.makeText(KlinikaXPClientsMore.this, "Nie można zapisać danych klienta" + res.getString(1), Toast.LENGTH_LONG).show();
				}
			} catch (JSONException e) {
				Toast.makeText(KlinikaXPClientsMore.this, "Błąd podczas zapisu klienta: " + e.toString(), Toast.LENGTH_LONG).show();		
			}
			// Runs after every outcome, including a JSONException, so the save dialog never stays
			// on screen.
			m_progressDialog.dismiss();
    	}
    };
    
    private Runnable GetData = new Runnable(){
    	@Override
        public void run() {
    		// With no CustId no request is made and jArray stays null. LoadData is still posted so
    		// the loading dialog is dismissed.
    		if(CustId != null)
    		{
        		try {
        			jArray = KlinikaXPData.HTTPJSONGet("method=clientmore&custid=" + CustId, KlinikaXPClientsMore.this);
                }catch(Exception ex){
                	Log.wtf("alarm", "Błąd podczas pobierania danych klienta.");
                	Log.e("log_tag", "Error in http connection"+ex.toString());
                }
    		}
           	KlinikaXPClientsMore.this.runOnUiThread(LoadData);   
    	}
    };
    
    private Runnable LoadData = new Runnable(){
    	@Override
    	public void run() {
    		try {
                //parse JSON
    			if (CustId != null && jArray.getString(0).compareTo("") != 0){
    				CustCode.setText(jArray.getString(0));
    			}else{
    				CustCode.setText("<AUTO>");
    			}
                if (CustId != null){
                	CustName.setText(jArray.getString(1));
        			CustStreetText.setText(jArray.getString(2));;
        			CustCityText.setText(jArray.getString(3));
        			PostCalCodeText.setText(jArray.getString(4));
        			CustPhoneText.setText(jArray.getString(5));
        			CustNIP.setText(jArray.getString(6));
        			CustPesel.setText(jArray.getString(7));
        			CustCodeGosp.setText(jArray.getString(8));
        			CustEmailText.setText(jArray.getString(9));
        			CustWarningsText.setText(jArray.getString(10));
    			}
            } catch (Exception e) {
                // A parse failure stops filling at that index. A client that could not be read
                // whole is not left open for editing, since a save would blank the fields not read.
                Log.wtf("alarm", "Error converting result "+e.toString());
                Log.e("log_tag", "Error converting result "+e.toString());
                // Only an existing record closes on a load failure; the empty new-client form
                // stays usable.
                if (CustId != null) {
                	Toast.makeText(KlinikaXPClientsMore.this, R.string.ErrorLoadData, Toast.LENGTH_LONG).show();
                	finish();
                }
            }
    		// Dismissed even after finish() so the dialog does not outlive the activity.
    		m_progressDialog.dismiss();
    	}
    };
    
	/**
	 * Request code for the animal form; onActivityResult does not check it.
	 */
	private static final int EXTEND_ANIMAL_RECORD = 6;
	
	/**
	 * Returns null if the request or reading the body fails. Otherwise the caller gets the open
	 * response stream and must close it.
	 */
	public static InputStream getInputStreamFromUrl(String url) {
		InputStream content = null;
		try {
			HttpClient httpclient = new DefaultHttpClient();
			HttpResponse response = httpclient.execute(new HttpGet(url));
			content = response.getEntity().getContent();
		} catch (Exception e) {
				Log.e("[GET REQUEST]", "Network exception", e);
		}
		return content;
	}
   
	/**
	 * Item ids 0, 1 and 2 are matched by the switch in onOptionsItemSelected.
	 */
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0, 0, 0, R.string.ShowMoreField).setIcon(R.drawable.add_btn);
		menu.add(0, 1, 0, R.string.Save).setIcon(R.drawable.database_save);
		menu.add(0, 2, 0, R.string.cancel).setIcon(R.drawable.cancel);
		return true;
	}
	
	/**
	 * Expects opt to be empty. The action is "save" for a known CustId and "add" otherwise,
	 * followed by all eleven field values. The dialog is shown before the thread starts, so OnSave
	 * always has a dialog to dismiss.
	 */
	private void SaveCust(){
		if (CustId != null){
			opt.add(new BasicNameValuePair("action","save"));
		}else{
			opt.add(new BasicNameValuePair("action","add"));
		}
		opt.add(new BasicNameValuePair("CUST_ID",this.CustCode.getText().toString()));
		opt.add(new BasicNameValuePair("CITY",this.CustCityText.getText().toString()));
		opt.add(new BasicNameValuePair("GOSPOD_ID",this.CustCodeGosp.getText().toString()));
		opt.add(new BasicNameValuePair("EMAIL",this.CustEmailText.getText().toString()));
		opt.add(new BasicNameValuePair("NAZWA",this.CustName.getText().toString()));
		opt.add(new BasicNameValuePair("NIP",this.CustNIP.getText().toString()));
		opt.add(new BasicNameValuePair("PESEL",this.CustPesel.getText().toString()));
		opt.add(new BasicNameValuePair("PHONE",this.CustPhoneText.getText().toString()));
		opt.add(new BasicNameValuePair("STREET",this.CustStreetText.getText().toString()));
		opt.add(new BasicNameValuePair("OPIS",this.CustWarningsText.getText().toString()));
		opt.add(new BasicNameValuePair("POSTCAL_CODE",this.PostCalCodeText.getText().toString()));
		m_progressDialog = ProgressDialog.show(this, "", "Trwa zapisywanie...");
        Thread t = new Thread(SendPost);
        t.start();
	}
	
	/**
	 * opt is cleared before the switch, so the save and delete cases each start from an empty
	 * parameter list.
	 */
	public boolean onOptionsItemSelected(MenuItem item) {
		this.opt.clear();
		switch (item.getItemId()) {
			case 0:
				// Reveals the extra client fields that the layout keeps in this section.
				LinearLayout ClientMoreLL = (LinearLayout) findViewById(R.id.ClientMoreLL);
				ClientMoreLL.setVisibility(View.VISIBLE);
				break;
			case 1:
				SaveCust();
				break;
			case 2:
				finish();
				break;
			case 3:
				// Asks for confirmation. Only the positive button builds and posts the "del"
				// request, on the thread that runs the click handler, and closes the screen on
				// success.
				AlertDialog.Builder builder = new AlertDialog.Builder(KlinikaXPClientsMore.this);
    			builder.setMessage("Czy napweno chcesz usunąć klienta?")
    			     .setCancelable(false)
    			     .setPositiveButton("Usuń", new DialogInterface.OnClickListener() {
    			           public void onClick(DialogInterface dialog, int id) {
    			        	    opt.add(new BasicNameValuePair("action","del"));
    							opt.add(new BasicNameValuePair("CUST_ID",CustId.toString()));
    							JSONArray res;
    							try {
    								res = KlinikaXPData.HTTPJSONSendPost(opt, KlinikaXPClientsMore.this);
    								if(res.getBoolean(0)){
    									Toast.makeText(KlinikaXPClientsMore.this, "Klient został usunięty", Toast.LENGTH_LONG).show();
    									DeleltedRecord = true;
    			        			 	finish();
    			        			 	
    								}else{
    									Toast.makeText(KlinikaXPClientsMore.this, "Nie można usunąć klienta", Toast.LENGTH_LONG).show();
    									DeleltedRecord = false;
    								}
    							} catch (JSONException e) {
    								Toast.makeText(KlinikaXPClientsMore.this, "Błąd podczas usuwania klienta: " + e.toString(), Toast.LENGTH_LONG).show();
    								DeleltedRecord = false;
    							}
    			           }
    			       })
    			       .setNegativeButton("Anuluj", new DialogInterface.OnClickListener() {
    			           public void onClick(DialogInterface dialog, int id) {
    			                dialog.cancel();
    			                DeleltedRecord = false;
    			           }
    			       });
    				AlertDialog alert = builder.create();
    				alert.show();
    				if(DeleltedRecord){
    					finish();
    				}
				break;
		}

		return true;
	}
    
	/**
	 * The saved "Theme" setting is applied before super.onCreate and setContentView, so the layout
	 * is inflated with it. An empty or unrecognised value keeps the default theme.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		DatabaseHandlerParams dbParam = new DatabaseHandlerParams(this);
		String theme = dbParam.getParamValue("Theme");
		if(theme.compareTo("") != 0){
			if(theme.compareTo("Light") == 0){
				 getApplication().setTheme(R.style.KlinikaXPThemeLight);
				 setTheme(R.style.KlinikaXPThemeLight);
			}
			else
				 if(theme.compareTo("Black") == 0){	
					 getApplication().setTheme(R.style.KlinikaXPThemeBlack);
					 setTheme(R.style.KlinikaXPThemeBlack);
				 }
		}
		dbParam.close();
		super.onCreate(savedInstanceState);
		setContentView(R.layout.clientmore); 
		KlinikaXPSettings.CurrentActivity = this;
		
		// Intent extras are optional; without them this is a new client and RegNewAnimal is false.
		if(this.getIntent().getExtras() != null){
			CustId = this.getIntent().getExtras().getString("CustId");
		}
		CustCityText = (EditText) findViewById(R.id.CustCityText);
		CustCode = (EditText) findViewById(R.id.CustCode);
		CustCodeGosp = (EditText) findViewById(R.id.CustCodeGosp);
		CustEmailText = (EditText) findViewById(R.id.CustEmailText);
		CustName = (EditText) findViewById(R.id.CustName);
		CustNIP  = (EditText) findViewById(R.id.CustNIP);
		CustPesel = (EditText) findViewById(R.id.CustPesel);
		CustPhoneText = (EditText) findViewById(R.id.CustPhoneText);
		CustStreetText = (EditText) findViewById(R.id.CustStreetText);
		CustWarningsText = (EditText) findViewById(R.id.CustWarningsText);
		PostCalCodeText = (EditText) findViewById(R.id.PostCalCodeText);		
		
		Button Save = (Button)findViewById(R.id.CustBtnSave);
		Save.setOnClickListener(new View.OnClickListener() { 
			public void onClick(View view) {
				opt.clear();
				SaveCust();
			}
		});
		
		Button Cancel = (Button)findViewById(R.id.CustBtnCancel);
		Cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {	
				finish();
			}
			
		});
	    
	    if(this.getIntent().getExtras() != null){
	       this.RegNewAnimal = this.getIntent().getExtras().getBoolean("RegNewAnimal");
	       // Prefills the name from the caller. For an existing client, LoadData overwrites it
	       // once the record arrives.
	       CustName.setText(this.getIntent().getExtras().getString("Nazwa"));
	    }
	    else
	    {
	    	this.RegNewAnimal = false;
	    }
	    

    	// The dialog is shown for new clients too, because LoadData always dismisses it.
    	m_progressDialog = ProgressDialog.show(this, "", getString(R.string.LoadData));
        Thread t = new Thread(GetData);
        t.start();
	}

	
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	String _CustId;
    	String _AniId;
        try {
        	      
        	if (data != null){
	        	_CustId = data.getExtras().getString("CustId");
	        	_AniId = data.getExtras().getString("AniId");
	            this.getIntent().putExtra("AniId", _AniId);
	            this.getIntent().putExtra("CustId", _CustId);
	  	        setResult(RESULT_OK, this.getIntent());
            }
        	finish();     	  
        } catch(Exception e)   {
            if (e != null){
                Log.e("ResultFromActivityAnimalsMore",e.getMessage());
            }
        }
    }
    
}

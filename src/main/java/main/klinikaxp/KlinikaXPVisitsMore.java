/*
 * Loads one customer record from the server into edit fields and lets the user save it, leave, or
 * delete it from the options menu. The static VisitId decides the mode: when it is null the form
 * starts empty and a save sends an add, otherwise the record with that id is loaded and a save
 * overwrites it. onCreate applies the stored theme, fetches the record as a JSON array and fills
 * the fields by position. onOptionsItemSelected rebuilds the shared opt list from the fields and
 * posts it through KlinikaXPData.HTTPJSONSendPost. Delete asks for confirmation first, and a
 * dismiss listener closes the screen only if the delete succeeded.
 */
package main.klinikaxp;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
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

public class KlinikaXPVisitsMore extends Activity
{
	/**
	 * Shared by every instance of this screen. When it is null, a save sends action add and delete
	 * does nothing. Otherwise it is the custid of the load request and the CUST_ID of a delete.
	 */
	public static String VisitId;
	/**
	 * Request parameters for the server. The list is cleared each time a menu item is selected,
	 * and the delete dialog appends to it later.
	 */
	private List<NameValuePair> opt = new ArrayList<NameValuePair>();
	/**
	 * Written by the delete dialog's buttons and read by its dismiss listener to decide whether
	 * the screen closes.
	 */
	private boolean DeleltedRecord = false; 
    
	/**
	 * Returns null when the request fails for any reason, so callers must check for it. The caller
	 * owns the returned stream and must close it.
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
	
	@Override
	 public boolean onCreateOptionsMenu(Menu menu) {
		
			// The item ids 0, 1 and 2 are the cases matched in onOptionsItemSelected.
			menu.add(0, 0, 0, "Zapisz")
			.setIcon(R.drawable.database_save);
			menu.add(0, 1, 0, "Anuluj")
			.setIcon(R.drawable.cancel);
			menu.add(0, 2, 0, "Usuń")
			.setIcon(R.drawable.user_delete);
						
		return true;
	}
	 
	@Override
	 public boolean onOptionsItemSelected(MenuItem item) {

		// Clearing here keeps pairs from an earlier selection from being sent again with this one.
		opt.clear();
		
		EditText CustCityText = (EditText)findViewById(R.id.CustCityText);
		EditText CustCode = (EditText)findViewById(R.id.CustCode);
		EditText CustCodeGosp = (EditText)findViewById(R.id.CustCodeGosp);
		EditText CustEmailText = (EditText)findViewById(R.id.CustEmailText);
		EditText CustName = (EditText)findViewById(R.id.CustName);
		EditText CustNIP = (EditText)findViewById(R.id.CustNIP);
		EditText CustPesel = (EditText)findViewById(R.id.CustPesel);
		EditText CustPhoneText = (EditText)findViewById(R.id.CustPhoneText);
		EditText CustStreetText = (EditText)findViewById(R.id.CustStreetText);
		EditText CustWarningsText = (EditText)findViewById(R.id.CustWarningsText);
		EditText PostCalCodeText = (EditText)findViewById(R.id.PostCalCodeText);
		 
	     switch (item.getItemId()) {
 
	         //Zapisz
	     case 0:
	    	 
	    	 // A known id overwrites that record. With no id, the server is asked to create one.
	    	 if(VisitId != null){
	 			opt.add(new BasicNameValuePair("action", "save"));
	    	 }else{
	    		 opt.add(new BasicNameValuePair("action", "add"));
	    	 }
	    		opt.add(new BasicNameValuePair("CUST_ID",CustCode.getText().toString())); 
	 			opt.add(new BasicNameValuePair("CITY",CustCityText.getText().toString()));
	 			opt.add(new BasicNameValuePair("GOSPOD_ID",CustCodeGosp.getText().toString()));
	 			opt.add(new BasicNameValuePair("EMAIL",CustEmailText.getText().toString()));
	 			opt.add(new BasicNameValuePair("NAZWA",CustName.getText().toString()));
	 			opt.add(new BasicNameValuePair("NIP",CustNIP.getText().toString()));
	 			opt.add(new BasicNameValuePair("PESEL",CustPesel.getText().toString()));
	 			opt.add(new BasicNameValuePair("PHONE",CustPhoneText.getText().toString()));
	 			opt.add(new BasicNameValuePair("STREET",CustStreetText.getText().toString()));
	 			opt.add(new BasicNameValuePair("OPIS",CustWarningsText.getText().toString()));
	 			opt.add(new BasicNameValuePair("POSTCAL_CODE",PostCalCodeText.getText().toString()));
	 			
	 			try {
	 				// The reply holds a success flag at index 0 and, on failure, an error text at
	 				// index 1 that is appended to the message.
	 				JSONArray res = KlinikaXPData.HTTPJSONSendPost(opt,this);
	 				
	 				if (res.getBoolean(0)){
	 					 Toast.makeText(KlinikaXPVisitsMore.this, "Dane klienta zostały zapisane", Toast.LENGTH_LONG).show();
	 					// On success the client list opens. finish is not called, so this screen
	 					// stays below it on the back stack.
	 					Intent intent2 = new Intent(Intent.ACTION_VIEW);
	 					intent2.setClassName("main.klinikaxp", KlinikaXPClients.class.getName());
	 					startActivity(intent2);
					}else{
						 Toast.makeText(this, "Nie mo\ufffdna zapisa\ufffd danych klienta"+res.getString(1), Toast.LENGTH_LONG).show();
					}
	 				
	 			} catch (JSONException e) {
	 				 Toast.makeText(this, "B\ufffd\ufffdd podczas zapisu klienta: "+e.toString(), Toast.LENGTH_LONG).show();
	 			}
	    	 break;
	    	 //Anuluj
	     case 1:
	   	 	// Cancel leaves through the default back handling, which finishes this activity
	   	 	// without sending anything.
	   	 	super.onBackPressed();
	         break;
	         
	     //Usuń
	     case 2:
	    	 // Delete needs an existing record; for a new, unsaved form the item does nothing.
	    	 if(VisitId == null){
	    		 break;
	    	 }
	    	 final AlertDialog.Builder builder = new AlertDialog.Builder(this);
	    	 builder.setMessage("Czy napweno chcesz usun\ufffd\ufffd klienta?")
	    	        .setCancelable(false)
	    	        .setPositiveButton("Usu\ufffd", new DialogInterface.OnClickListener()
	    	        	{
	    	               public void onClick(DialogInterface dialog, int id)
	    	               {
	    	                    // opt was cleared when the menu item was chosen, so this request
	    	                    // holds only the action and the id.
	    	                    opt.add(new BasicNameValuePair("action","del"));  
	    	        			opt.add(new BasicNameValuePair("CUST_ID",VisitId.toString())); 
	    	        			try {
	    	    	 				JSONArray res = KlinikaXPData.HTTPJSONSendPost(opt,KlinikaXPVisitsMore.this);
	    	    	 				if (res.getBoolean(0)){
	    	    	 					 Toast.makeText(KlinikaXPVisitsMore.this, "Klient zosta\ufffd usuni\ufffdty", Toast.LENGTH_LONG).show();
	    	    	 					// Setting this before the dialog is dismissed is what
	    	    	 					// makes the dismiss listener close the screen.
	    	    	 					DeleltedRecord = true;
	    	    	 					Intent intent2 = new Intent(Intent.ACTION_VIEW);
	    	    	 					intent2.setClassName("main.klinikaxp", KlinikaXPClients.class.getName());
	    	    	 					startActivity(intent2);
	    	    	 					
	    	    					}else{
	    	    						 Toast.makeText(KlinikaXPVisitsMore.this, "Nie mo\ufffdna usun\ufffd\ufffd klienta", Toast.LENGTH_LONG).show();
	    	    						 DeleltedRecord = false;
	    	    					}
	    	    				} catch (JSONException e) {
	    	    				 Toast.makeText(KlinikaXPVisitsMore.this, "B\ufffd\ufffdd podczas usuwania klienta: "+e.toString(), Toast.LENGTH_LONG).show();
	    	    				 DeleltedRecord = false;
	    	    				}
	    	               }
	    	           })
	    	   .setNegativeButton("Anuluj", new DialogInterface.OnClickListener(){
	    	            public void onClick(DialogInterface dialog, int id)
	    	           {
	    	                dialog.cancel();
	    	                DeleltedRecord = false;
	    	           }
	    	       });
	    	    // show() returns at once, before the user picks a button, so DeleltedRecord is
	    	    // checked when the dialog is dismissed, after the user has answered.
	    	    final AlertDialog alert = builder.create();
	    	    alert.setOnDismissListener(new DialogInterface.OnDismissListener(){
	    	    	public void onDismiss(DialogInterface dialog)
	    	    	{
	    	    		if(DeleltedRecord){
	    	    			// This qualified super call reaches the activity's own back handling
	    	    			// from inside the anonymous listener, so the activity closes and not
	    	    			// just the dialog.
	    	    			KlinikaXPVisitsMore.super.onBackPressed();
	    	    		}
	    	    	}
	    	    });
	    	    alert.show();
	         break;
	     }
 
	     return true;
	}
	 
	
	
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
    	// The theme is read and set before super.onCreate and setContentView, because a theme
    	// applied after the views exist would not style them. An empty value or any name other
    	// than Light or Black keeps the default theme.
    	DatabaseHandlerParams dbParam = new DatabaseHandlerParams(this);
        String theme = dbParam.getParamValue("Theme");
    	
    	if(theme.compareTo("")!=0){
        	//theme
            if(theme.compareTo("Light")==0){
            	this.getApplication().setTheme(R.style.KlinikaXPThemeLight);
            	this.setTheme(R.style.KlinikaXPThemeLight);
            }else if(theme.compareTo("Black")==0){
            	this.getApplication().setTheme(R.style.KlinikaXPThemeBlack);
            	this.setTheme(R.style.KlinikaXPThemeBlack);
            }
        }
    	dbParam.close();
    	
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.clientmore);
        // Records this screen in the shared KlinikaXPSettings.CurrentActivity field.
        KlinikaXPSettings.CurrentActivity = this;
        EditText CustCityText = (EditText)findViewById(R.id.CustCityText);
		EditText CustCode = (EditText)findViewById(R.id.CustCode);
		EditText CustCodeGosp = (EditText)findViewById(R.id.CustCodeGosp);
		EditText CustEmailText = (EditText)findViewById(R.id.CustEmailText);
		EditText CustName = (EditText)findViewById(R.id.CustName);
		EditText CustNIP = (EditText)findViewById(R.id.CustNIP);
		EditText CustPesel = (EditText)findViewById(R.id.CustPesel);
		EditText CustPhoneText = (EditText)findViewById(R.id.CustPhoneText);
		EditText CustStreetText = (EditText)findViewById(R.id.CustStreetText);
		EditText CustWarningsText = (EditText)findViewById(R.id.CustWarningsText);
		EditText PostCalCodeText = (EditText)findViewById(R.id.PostCalCodeText);
		
        JSONArray jArray = null;

        // With VisitId null the request carries the text custid=null, since string concatenation
        // writes a null reference as null.
        try{
        	// If this call throws, jArray stays null. The reads below then fail inside their own
        	// try, which closes the screen for an existing record.
        	jArray = KlinikaXPData.HTTPJSONGet("method=clientmore&custid="+VisitId, this);
        }catch(Exception e){
        Log.wtf("alarm", "Błąd podczas pobierania danych klienta.");
        Log.e("log_tag", "Error in http connection"+e.toString());
        }
     
        try{
        		// The fields are filled by position, in an order different from the save request.
        		// For example, index 0 goes to CustCode, index 8 to CustCodeGosp and index 10 to
        		// CustWarningsText. If an index is missing, the fields before it stay filled and
        		// the catch below runs.
        		CustCode.setText(jArray.getString(0));
        		CustName.setText(jArray.getString(1));
        		CustStreetText.setText(jArray.getString(2));
        		CustCityText.setText(jArray.getString(3));
        		PostCalCodeText.setText(jArray.getString(4));
        		CustPhoneText.setText(jArray.getString(5));
        		CustNIP.setText(jArray.getString(6));
        		CustPesel.setText(jArray.getString(7));
        		CustCodeGosp.setText(jArray.getString(8));
        		CustEmailText.setText(jArray.getString(9));
        		CustWarningsText.setText(jArray.getString(10));
        }catch(Exception e){
        	// When VisitId is null, the failure is only logged and the empty form stays open so a
        	// new customer can be entered.
        	Log.wtf("alarm", "Error converting result "+e.toString());
            Log.e("log_tag", "Error converting result "+e.toString());
            // A record that could not be read whole is not left open for editing, since a save
            // would blank the fields not read.
            if(VisitId != null){
            	Toast.makeText(this, R.string.ErrorLoadData, Toast.LENGTH_LONG).show();
            	finish();
            }
        }
    }
}

/*
 * Shows a searchable list of medicines or procedures loaded as JSON from the server, and returns
 * the one the user picks to the calling activity, together with the quantities entered on a
 * follow-up screen. onCreate applies the stored theme, builds the list through RunMag, and wires
 * up the search button, the Enter key, a barcode scanner and row clicks. Each load (RunMag or
 * SearchMag) shows a progress dialog and runs getData on a background thread. getData parses the
 * rows into m_orders and posts returnRes, which copies them into the adapter on the UI thread. A
 * row click opens KlinikaXPSetCount; its result is merged into LekZabResult, written as extras
 * onto this activity's own starting intent, and sent back with RESULT_OK before the activity
 * finishes.
 */
package main.klinikaxp;

import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import common.ComProc;

import java.util.ArrayList;

import main.klinikaxp.KlinikaXPStruct.LekiAndZabiegi;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * As a ListActivity it needs the layout set in RunMag to contain a ListView with the id
 * android.R.id.list, which onCreate later fetches as lv.
 */
public class KlinikaXPSelectLekORzabieg  extends ListActivity {

	  /**
	   * A new dialog replaces this one on every load, and getData and returnRes always act on
	   * whichever dialog is current.
	   */
	  private ProgressDialog m_ProgressDialog = null; 
	    private OrderAdapter m_adapter;    
	    private Runnable viewOrders;
	    /**
	     * The first list created in RunMag becomes the adapter's backing list. getData then points
	     * this field at a fresh list on every load, and returnRes copies that list's rows into the
	     * adapter.
	     */
	    private ArrayList<LekiAndZabiegi> m_orders = null;
	    /**
	     * Null means no filter. SearchMag sets it from the text box, and the key listener resets
	     * it to null when the box is empty; getData reads it on the background thread.
	     */
	    private String Search = null;
	    /**
	     * Static, so its value at the moment getData runs applies to every instance. 'T' is sent
	     * as istowar and marks each row as goods, which picks the stock-and-price bottom line in
	     * the adapter.
	     */
	    public static char IsTowar = 'T';
	    
	    private EditText Searchtext;
	    
	    /**
	     * Holds the last clicked row; the request-code-5 result adds counts, dosage and withdrawal
	     * fields to it before it is returned.
	     */
	    private LekiAndZabiegi LekZabResult = new LekiAndZabiegi();
	    private ListView lv;
    @Override
	 	public boolean onCreateOptionsMenu(Menu menu) {
		 	// Adds a single item with id 1.
		 	menu.add(0, 1, 0, R.string.Filter).setIcon(R.drawable.filter);
		 	return true;
		 	
		 }
		 
        
       public boolean onOptionsItemSelected(MenuItem item) {
    	   
    	    // Every item falls to the default branch, so any selection is reported as handled and
    	    // nothing else runs.
    	    switch (item.getItemId()) {
        	
    	    	default:
    	        return true;
    	    }
    	} 
    
    	/**
    	 * Installs the layout and a new empty list and adapter, then starts the first, unfiltered
    	 * load unless Search was already set. onCreate looks up its views only after this call, so
    	 * they come from the layout inflated here.
    	 */
    	public void RunMag()
    	{
       setContentView(R.layout.magazin );
       
       m_orders = new ArrayList<LekiAndZabiegi>();
   	   this.m_adapter = new OrderAdapter(this,R.layout.newvisitsrow, m_orders);
       setListAdapter(this.m_adapter);
        
       viewOrders = new Runnable(){
            public void run() {
               getData();
             }
        };
        m_ProgressDialog = new ProgressDialog(this);       
        m_ProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        m_ProgressDialog.setCancelable(false);
        m_ProgressDialog.setTitle(R.string.LoadData);
        m_ProgressDialog.show();
        
        // getData runs off the UI thread so the network call does not block it; its results come
        // back only through runOnUiThread.
        Thread thread =  new Thread(null, viewOrders, "MagentoBackground");
        thread.start();
        }

    	/**
    	 * Keeps the current layout and adapter but clears its rows, so the new results replace the
    	 * old ones. An empty box gives Search an empty string rather than null, so getData still
    	 * appends an empty sSearch.
    	 */
    	private void SearchMag()
    	{
    		 Search = Searchtext.getText().toString();
    		 
    		 this.m_adapter.clear();
    		 
    		 viewOrders = new Runnable(){
    	            public void run() {
    	               getData();
    	             }
    	        };
    	        m_ProgressDialog = new ProgressDialog(this);       
    	        m_ProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
    	        m_ProgressDialog.setCancelable(false);
    	        m_ProgressDialog.setTitle(R.string.LoadData);
    	        m_ProgressDialog.show();
    	        
    	        Thread thread =  new Thread(null, viewOrders, "MagentoBackground");
    	        thread.start();
    		 
    	}
    	
       @Override
       public void onCreate(Bundle savedInstanceState) {
    	   
    	
 		// The theme is read before super.onCreate and setContentView because setTheme only affects
 		// views inflated after it. Only "Light" and "Black" change anything; an empty or any other
 		// value keeps the default theme.
 		DatabaseHandlerParams dbParam = new DatabaseHandlerParams(this);
 		
		String theme = dbParam.getParamValue("Theme");
		 
	
		if (theme.compareTo("")!=0)
		{
 		
			if (theme.compareTo("Light") == 0)
			{
				this.getApplication().setTheme(R.style.KlinikaXPThemeLight);
				this.setTheme(R.style.KlinikaXPThemeLight);
			}
			else if (theme.compareTo("Black") == 0)
			{
				this.getApplication().setTheme(R.style.KlinikaXPThemeBlack);
				this.setTheme(R.style.KlinikaXPThemeBlack);
			}
		
		}
       
		
    	// The handle is needed only for the theme lookup, so it is closed before the UI is built.
    	dbParam.close();
    	
         super.onCreate(savedInstanceState);
        
                                     
		 this.setContentView(R.layout.magazin);
		 // Published statically so other classes can reach the current screen.
		 KlinikaXPSettings.CurrentActivity = this;
		 
		  
      	RunMag(); 
        
        ImageView MagSerachBtn = (ImageView) findViewById(R.id.MagSerachBtn);
        MagSerachBtn.setOnClickListener(new OnClickListener()
        {
          	 public void onClick(View v) 
          	 {
              	SearchMag();
          	 }
        });
        
        ImageView MagBarCodeScannerBtn = (ImageView) findViewById(R.id.MagBarCodeScannerBtn);
        MagBarCodeScannerBtn.setOnClickListener(new OnClickListener()
        {
            
               public void onClick(View v) {

                       try {
                               // Asks an external scanner app for one of the listed barcode
                               // formats; the answer arrives in onActivityResult under request
                               // code 12.
                               Intent intent = new Intent("com.google.zxing.client.android.SCAN");
                               intent.putExtra("SCAN_FORMATS","CODE_39,CODE_93,CODE_128,DATA_MATRIX,ITF,CODABAR,EAN_13,EAN_8,UPC_A,QR_CODE");
                               startActivityForResult(intent, 12);
                      } catch (Exception e) {
                        // If no scanner can be started, this tries the store app page, then the
                        // store web page, and only logs the stack trace if both fail.
                        try {
                                 startActivity(new Intent("android.intent.action.VIEW", Uri.parse("market://details?id=com.google.zxing.client.android")));
                      } catch (Exception e1) {
                                try {
                                            startActivity(new Intent("android.intent.action.VIEW", 
                                                        Uri.parse("http://play.google.com/store/apps/details?id=com.google.zxing.client.android")));
                                  } catch (Exception ee) {
                                         ee.printStackTrace();
                                   }
                            }}
            }
        });
        
        Searchtext = (EditText) findViewById(R.id.SearchMag);
        Searchtext.setOnKeyListener(new OnKeyListener(){
	    	    // Enter on key-down starts a search and consumes the key. Any other event with an
	    	    // empty box clears the filter, so the next load shows all rows; that event is not
	    	    // consumed.
	    	    public boolean onKey(View v, int keyCode, KeyEvent event) {
	    	        // If the event is a key-down event on the "enter" button
	    	        if ((event.getAction() == KeyEvent.ACTION_DOWN) &&
	    	            (keyCode == KeyEvent.KEYCODE_ENTER)) {
	    	          // Perform action on key press
	    	        	SearchMag();
	    	          return true;
	    	        } else
	    	        {
	    	        	if (Searchtext.getText().toString().compareTo("") == 0)
	    	        		Search = null;   
	    	        }	
	    	        return false;
	    	    }
    	});
        
        
        lv = (ListView)findViewById(android.R.id.list);
        lv.setClickable(true);
        
        lv.setOnItemClickListener(new OnItemClickListener()
        { 
        	public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) 
        	{
        	
        		// Remembers the clicked row so that onActivityResult can complete and return it.
        		LekZabResult = (LekiAndZabiegi)lv.getItemAtPosition(position);
        		
        		//!TODO zebysmy nie musieli podawac ani AniId ani JM
              	KlinikaXPSetCount.AniId = KlinikaXPNewVisits.AniId; 
              	// The unit and item id are handed to KlinikaXPSetCount through its static fields
              	// rather than intent extras, so they must be set before it starts.
              	KlinikaXPSetCount.JMStr = LekZabResult.GetJM();
              	KlinikaXPSetCount.ItemId = LekZabResult.GetItemId();
              	Intent intent = new Intent(getBaseContext(), KlinikaXPSetCount.class);
           
            	startActivityForResult(intent, 5);
        		

        	}
        });
    }
	
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) { 
        
        switch (requestCode) {

        case 5: {
        	
        	// The reply reuses this activity's own starting intent, so the caller gets back its
        	// original extras plus those added here.
        	Intent intent = getIntent();
          	// Without data (for example if the count screen closed without a result) the caller
          	// still receives RESULT_OK with the unchanged starting intent.
          	if (data != null)
        	{
          		
	        	// Every extra is read unconditionally; a missing double or int key yields 0, and a
	        	// missing string yields null.
	        	LekZabResult.UseCount = data.getExtras().getDouble("countUseItem");
	        	LekZabResult.PozCount = data.getExtras().getDouble("countPozItem");  
	        	LekZabResult.Dosage = data.getExtras().getString("DosageItem");
	        	LekZabResult.Warning = data.getExtras().getString("WarningItem");
	
	        	LekZabResult.karencjaJaja = data.getExtras().getString("karencjaJaja");
	        	LekZabResult.karencjaMieso = data.getExtras().getString("karencjaMieso");;
	        	LekZabResult.karencjaMiod = data.getExtras().getString("karencjaMiod");;
	        	LekZabResult.karencjaMleko = data.getExtras().getString("karencjaMleko");;
	        	
	        	LekZabResult.ChorobaId = data.getExtras().getString("CHOROBA_ID");
	        	LekZabResult.ChorobaPol = data.getExtras().getString("CHOROBA_POL");
	        	LekZabResult.DaysLeft = data.getExtras().getInt("DaysLeft");

	        	
	        	intent.putExtra("ItemId", LekZabResult.GetItemId().toString());
	        	intent.putExtra("Nazwa", LekZabResult.GetNazwa().toString());
	        	intent.putExtra("Stan", LekZabResult.GetStan());
	        	intent.putExtra("JM", LekZabResult.GetJM().toString());
	        	intent.putExtra("IsTowar", LekZabResult.GetIsTowar());
	        	intent.putExtra("Cena", LekZabResult.GetCenaSprzBrt());
	        	intent.putExtra("VatCode",LekZabResult.GetVatCode());
	        	
	        	intent.putExtra("UseCount",LekZabResult.UseCount);
	        	intent.putExtra("PozCount",LekZabResult.PozCount);
	        	intent.putExtra("Dosage",LekZabResult.Dosage);
	        	intent.putExtra("Warning",LekZabResult.Warning);
	        	
	        	intent.putExtra("karencjaJaja",LekZabResult.karencjaJaja);
	        	intent.putExtra("karencjaMieso",LekZabResult.karencjaMieso);
	        	intent.putExtra("karencjaMiod",LekZabResult.karencjaMiod);
	        	intent.putExtra("karencjaMleko",LekZabResult.karencjaMleko);
	        	
	        	intent.putExtra("CHOROBA_ID",LekZabResult.ChorobaId);
	        	intent.putExtra("CHOROBA_POL",LekZabResult.ChorobaPol);
	        	intent.putExtra("DaysLeft",LekZabResult.DaysLeft);
	        	
	        	intent.putExtra("RP",LekZabResult.isRP());
	        	
	        	// A position of -1 tells the receiver this is a new entry, not an existing one.
	        	intent.putExtra("Pos",(int)-1);
	        	
	        	// masterItemId is only sent when getData also read it, which happens under the
	        	// same IsDBNew1 check.
	        	if( KlinikaXPSettings.IsDBNew1())
					  intent.putExtra("masterItemId",LekZabResult.masterItemId);
	        	
        	}
        	
        	// Request code 5 always ends this screen, whatever the count screen returned.
        	setResult(RESULT_OK, intent); 
        	finish();
        	
        }
        break;
        
        case 12:
        	               // The scanned text replaces the search box and immediately runs a
        	               // filtered load; the reported format is read but not used.
        	               if (data != null)
        	               {
        	               String contents = data.getStringExtra("SCAN_RESULT");

        		           data.getStringExtra("SCAN_RESULT_FORMAT");
        		           
        		//!TODO TO tutaj moze byc zly kod kreskowy, niech sprawdza	           
            	           Searchtext.setText(contents);
            	           
            	           SearchMag();
        	               }
        			
        			
            	}
		// Called after both cases, and for any other request code.
		super.onActivityResult(requestCode, resultCode, data); 
    }
    
    /**
     * Renders each item in the shared newvisitsrow layout, with the delete icon hidden.
     */
    private class OrderAdapter extends ArrayAdapter<LekiAndZabiegi> {
        private ArrayList<LekiAndZabiegi> items;
       public OrderAdapter(Context context, int textViewResourceId, ArrayList<LekiAndZabiegi> items) {
                super(context, textViewResourceId, items);
                this.items = items;
        }

               public View getView(int position, View convertView, ViewGroup parent) {
                       View v = convertView;
                       // Recycled rows keep their inflated views; only a null convertView triggers
                       // a new inflation.
                       if (v == null) {
                           LayoutInflater vi = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                           v = vi.inflate(R.layout.newvisitsrow, null);
                       }
                       LekiAndZabiegi o = getItem(position);
                       if (o != null) {
                       
                       		 ImageView DelItemIco = (ImageView)v.findViewById(R.id.DelItemIco);
                       		 DelItemIco.setVisibility(View.GONE);
                       	
                        	TextView t0 = (TextView) v.findViewById(R.id.NazwaTop);
                        	TextView t1 = (TextView) v.findViewById(R.id.NazwaBottom);
                        
                            if (t0 != null) 
                            {
                                      t0.setGravity(Gravity.TOP | Gravity.LEFT);                        	                            	  

                            	 
                            	 t0.setTypeface(Typeface.DEFAULT_BOLD);
                            	 
                            	 String nazwa = o.GetNazwa();
                        		
                        		 // An item with an empty name is shown by its item id instead.
                        		 if (nazwa.compareTo("") != 0)
                        			 t0.setText(o.GetNazwa()); 
                        		 else
                        			 t0.setText(o.GetItemId());
                            }
                            
                            // Goods show stock, unit and price, e.g. Stan 5.0 and JM "szt" give
                            // "5.0 szt", then a tab, then the ComProc.Round100 price followed by "
                            // zł"; other items show only the price.
                            if( o.GetIsTowar() )
                            {
                            	if (t1 != null) 
                            	{
    	                            t1.setGravity(Gravity.TOP | Gravity.LEFT);	                            	                        	      	    
    	                            t1.setText(  (String)(o.GetStan() + " " + o.GetJM() + "\t" + ComProc.Round100(o.GetCenaSprzBrt()) + " zł"));    	                                        	
                            	}
                            }
                            else
                            {
                            	if (t1 != null)
                            	{
	                            	String cena = new String(ComProc.Round100(o.GetCenaSprzBrt())+ " zł");       		
	                            	t1.setGravity(Gravity.TOP | Gravity.LEFT);                            	                            	  
	                            	t1.setText( cena ); 
                            	}
                            }
                           
                       }
                       return v;
               }
       
    }
	

	/**
	 * Runs on the background thread started by RunMag or SearchMag; all UI updates are posted back
	 * through runOnUiThread.
	 */
	private void getData() {
			
    			String strParamLekZero = KlinikaXPParams.GetParamValue("Parametr WIZ-1007",this); //Ukrywanie leków i zabiegów zerowych
   				int i=0;
				try{
	    			 // With IsTowar 'T', a parameter value X and Search "abc", this builds
	    			 // "method=lekizabiegi&istowar=T&ParamWizHideLecz0=X&sSearch=abc".
	    			 String strUri = "method=lekizabiegi&istowar="+ IsTowar+"&ParamWizHideLecz0=" + strParamLekZero;
	    			 if( Search != null )
	    			 {
	    				  strUri += "&sSearch="+Search; 
	    			 }
	    			
	    			JSONArray jArray = KlinikaXPData.HTTPJSONGet(strUri,this);
                      
                      m_orders = null;
        		      m_orders = new ArrayList<LekiAndZabiegi>();
        		     
        		      LekiAndZabiegi o1[] =  new LekiAndZabiegi[jArray.length()];;
        		      
        		      // The bar runs from 0 to the row count and advances once per row, skipped
        		      // rows included.
        		      m_ProgressDialog.setMax(jArray.length());
		              for(i=0;i<jArray.length();i++)
		              {
		            	  
		            	  m_ProgressDialog.setProgress(i);
		            	  
		            	  // This read is outside the per-row try, so a row that is not a JSON
		            	  // array aborts the whole load through the outer catch.
		            	  JSONArray json_data = jArray.getJSONArray(i);
		            	  
		            	  // If a field fails to parse, the error is logged and the row is
		            	  // skipped.
		            	  try
		            	  {
		            	  
		            		  o1[i] = new LekiAndZabiegi();
		            	  
		            	
		            	  
		            	  // Columns by index: 0 name, 1 id, 2 stock, 3 unit, 4 gross price, 5 VAT,
		            	  // 6 RP flag, 7 master id.
		            	  o1[i].SetItemId(json_data.getString(1));
		            	  
		            	  o1[i].SetNazwa(json_data.getString(0));
		            	  
		            	  // An empty stock string is stored as 0 instead of being passed to
		            	  // getDouble.
		            	  if(json_data.getString(2).compareTo("") != 0 ) //!TODO TUTAJ TRZEBA NORMALNIE PARSOWAC STRING NA DOUBLE
		            		  o1[i].SetStan(json_data.getDouble(2));
		            	  else
		            		  o1[i].SetStan(0);
		            	   
		            	  
		            	  
		            	  o1[i].SetJM(json_data.getString(3));
		            	  
		            	  o1[i].SetCenaSprzBrt(json_data.getDouble(4));
		            	  
		            	  o1[i].SetIsTowar(IsTowar=='T');
		            	  
		            	  // "23%" becomes "23", then 23, and "zw." maps to 0. Any other text that
		            	  // is not an integer throws in parseInt, and that row is skipped.
		            	  String Vatrate = json_data.getString(5).replace("%", "");
  		            	  if(Vatrate.compareTo("zw.") == 0)
			            		   Vatrate = "0";
			            		
		            	  int vatrate = Integer.parseInt(Vatrate);
			              o1[i].SetVatCode(vatrate);
			              
			              // The RP flag is true only for exactly "T".
			              o1[i].setRP(json_data.getString(6).compareTo("T")==0);
			              
			            if( KlinikaXPSettings.IsDBNew1())
						  o1[i].masterItemId = json_data.getString(7); 
			            
			            // A row is added only when every field above parsed, so a skipped row
			            // never reaches m_orders.
			            m_orders.add(o1[i]);
			            
		            	  }catch(Exception e)
		            	  {
		            		Log.e("BACKGROUND_PROC", e.getMessage());  
		             	  }
		            	  
		              }

		               
		              // The list is copied into the adapter on the UI thread, because adapters
		              // must be changed there.
		              runOnUiThread(returnRes);

			}
			catch(JSONException e1)
			{
		     // On this path, rows parsed before the error are not shown; the message is toasted
		     // and the dialog closed.
		     final String msg = e1.getMessage();
		     runOnUiThread(new Runnable() {
		    	 public void run() {
		    		 Toast.makeText(getBaseContext(), msg, Toast.LENGTH_LONG).show();
		    		 m_ProgressDialog.dismiss();
		    	 }
		     });
			} 
	}

    	 private Runnable returnRes = new Runnable() {

             public void run() {
                     // With no rows, the adapter is left as it is and only the dialog closes.
                     if(m_orders != null && m_orders.size() > 0){
                             m_adapter.notifyDataSetChanged();
                             for(int i=0;i<m_orders.size();i++)
                             m_adapter.add(m_orders.get(i));
                     }
                     // The dialog must be closed on every successful load, because it is not
                     // cancelable.
                     m_ProgressDialog.dismiss();
                     m_ProgressDialog.hide();
                     m_adapter.notifyDataSetChanged();
             }
     };
}

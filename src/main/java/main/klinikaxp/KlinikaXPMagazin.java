/*
 * Lists stock items with their warehouse quantities and prices, filtered by a search text typed
 * into a box or filled in by a barcode scan. Each load runs on a background thread under a
 * progress dialog. It reads either the local SQLite tables (getSynchData) or a JSON array over
 * HTTP (getData), as KlinikaXPSettings.useSynchronize selects. Rows sharing an item ID are merged
 * into one MagazinItem, and the finished list goes to the UI thread, where returnRes copies it
 * into the adapter. Tapping a row hands its item ID to KlinikaXPMagazinInfo through a static field
 * and opens that screen.
 */
package main.klinikaxp;

import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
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
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import main.db.InitDatabase;

import org.json.JSONArray;
import org.json.JSONException;

public class KlinikaXPMagazin extends ListActivity {
    /**
     * Replaced by a new dialog before every load; the background loaders set its maximum and
     * progress, and returnRes or showLoadError dismisses it on the UI thread.
     */
    private ProgressDialog m_ProgressDialog = null;
    /**
     * Built fresh by each background load and read by returnRes; it is a different list from the
     * one backing m_adapter, which RunMag created.
     */
    private ArrayList<KlinikaXPStruct.MagazinItem> m_orders = null;
    private OrderAdapter m_adapter;
    /**
     * Created in RunMag, so RunMag must run before Search() starts a thread with it.
     */
    private Runnable viewOrders;
    /**
     * Filter text; null means no filter. Search() and RunMag reload it from the box before each
     * load, so an empty box gives "" rather than null.
     */
    private String Search = null;
    private EditText Searchtext;
    private ListView lv;
    
	/**
	 * Returns true with no items added, and onOptionsItemSelected just returns true.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {		
		return true;
	}
	

	public boolean onOptionsItemSelected(MenuItem item) {
  	switch (item.getItemId()) {
    default:
    	break;
    }
    return true;
	}
	
	/**
	 * Binds an empty adapter and builds the loader runnable. Only in synchronize mode does it
	 * start a load at once; otherwise the list stays empty until the first search.
	 */
	public void RunMag(){
        this.m_orders = new ArrayList<KlinikaXPStruct.MagazinItem>();
        this.m_adapter = new OrderAdapter(this, R.layout.magazinrow, m_orders);
        setListAdapter(this.m_adapter);

        viewOrders = new Runnable(){
            public void run() {
              if(KlinikaXPSettings.useSynchronize) 
        	      getSynchData();
              else
              	getData();
            }
        };
        
        if(KlinikaXPSettings.useSynchronize){
        	Search = Searchtext.getText().toString();
        	m_adapter.clear();
        	m_ProgressDialog = new ProgressDialog(this);
          m_ProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
          m_ProgressDialog.setCancelable(false);
          m_ProgressDialog.setTitle(R.string.LoadData);
          m_ProgressDialog.show();
          Thread thread =  new Thread(viewOrders);
          thread.start();
        }        
	}

	/**
	 * Clears the visible rows before the thread starts, so returnRes can append the new results
	 * without leaving stale rows.
	 */
	private void Search(){
  	Search = Searchtext.getText().toString();
  	m_adapter.clear();
  	m_ProgressDialog = new ProgressDialog(this);
    m_ProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
    m_ProgressDialog.setCancelable(false);
    m_ProgressDialog.setTitle(R.string.LoadData);
    m_ProgressDialog.show();
    Thread thread =  new Thread(null, viewOrders, "MagentoBackground");
    thread.start();
	}	
		
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
    
    	   	       	   
		// The theme must be set before super.onCreate and setContentView to affect this screen's
		// views. An empty or unrecognised value keeps the manifest theme.
		DatabaseHandlerParams dbParam = new DatabaseHandlerParams(this);
	   
		String theme = dbParam.getParamValue("Theme");
	 
		if(theme.compareTo("") != 0) {
   	 
	   	 	if(theme.compareTo("Light") == 0) {
	   		     this.getApplication().setTheme(R.style.KlinikaXPThemeLight); 
	   		     this.setTheme(R.style.KlinikaXPThemeLight);
	   	 	}
	   	 	else 
	   	 	if(theme.compareTo("Black") == 0) {
	   	 	   this.getApplication().setTheme(R.style.KlinikaXPThemeBlack);
	   		   this.setTheme(R.style.KlinikaXPThemeBlack);
	   	 	}
	 	}
	 
		dbParam.close();
    


    	
        super.onCreate(savedInstanceState);
        setContentView(R.layout.magazin);
        KlinikaXPSettings.CurrentActivity = this;

        
        Searchtext = (EditText) findViewById(R.id.SearchMag);
        
        // Enter on key-down runs a search and consumes the event. Any other key event with an
        // empty box resets the filter to null.
        Searchtext.setOnKeyListener(new View.OnKeyListener() {		
          public boolean onKey(View v, int keyCode, KeyEvent event) {
            boolean res = false;
            if(event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
		              Search();
  		            res = true;
   	        }
            else {
        	  	if(Searchtext.getText().toString().compareTo("") == 0)
        	  		 Search = null;
            }
    	
            return res;
        }});
        
      	ImageView MagBarCodeScannerBtn = (ImageView) findViewById(R.id.MagBarCodeScannerBtn);
    	MagBarCodeScannerBtn.setOnClickListener(new View.OnClickListener() {
		       public void onClick(View v) {            		    
		    	     try {
  	    	
                // Request code 12 is the one onActivityResult checks for to pick up the scanned
                // text.
                Intent intent = new Intent("com.google.zxing.client.android.SCAN");
                intent.putExtra("SCAN_FORMATS", "CODE_39,CODE_93,CODE_128,DATA_MATRIX,ITF,CODABAR,EAN_13,EAN_8,UPC_A,QR_CODE");
                startActivityForResult(intent, 12);     	
		    	     }
		    	     catch (Exception e) {
                // If no scanner app takes the intent, the store app page is opened, and if that
                // also fails, the same page on the web.
                Uri marketUri = Uri.parse("market://details?id=com.google.zxing.client.android");
                Intent marketIntent = new Intent(Intent.ACTION_VIEW, marketUri);
                try { 
		    			     startActivity(marketIntent);
		  	  	         } 
			      	     catch (ActivityNotFoundException ED) {
			      		     startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=com.google.zxing.client.android")));
			               return;
		    	         }
		    	     }
		       }
	      });
    	
     	ImageView searchButton = (ImageView) findViewById(R.id.MagSerachBtn);
    	
 	    searchButton.setOnClickListener(new View.OnClickListener() {
		          public void onClick(View v) {            		    
		    	       Search();
		          }
	      });
    	
          lv =(ListView)findViewById(android.R.id.list);
      	  lv.setClickable(true);

          lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        	 public void onItemClick(AdapterView<?> parent, final View view,
        			 int position, long id) {
        		// The clicked item's ID is passed through the static KlinikaXPMagazinInfo.ItemId
        		// rather than as an intent extra.
        		KlinikaXPStruct.MagazinItem  o = (KlinikaXPStruct.MagazinItem) lv.getItemAtPosition(position);
          	    KlinikaXPMagazinInfo.ItemId = o.getItemId();        
     
  			    Intent myIntent = new Intent(Intent.ACTION_VIEW);
			    myIntent.setClassName("main.klinikaxp",
					main.klinikaxp.KlinikaXPMagazinInfo.class.getName());
			    startActivity(myIntent);

        	 }
          });

        RunMag();
    }
	
	/**
	 * Maps null to "" and trims other values, so a name made only of spaces counts as blank.
	 */
	private String getValue(String v){
		
		if(v == null)
			return "";
		else
		    return  v.trim();
	}
		

    /**
     * A successful scan puts the decoded text in the search box and searches with it. Results that
     * are not OK go to the superclass, and OK results with other request codes are ignored.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 12:

                    String contents = intent.getStringExtra("SCAN_RESULT");
                    String formatName = intent.getStringExtra("SCAN_RESULT_FORMAT");
                    // Handle successful scan

                    Searchtext.setText(contents);

                    Search();

                    break;
            }
        } else super.onActivityResult(requestCode, resultCode, intent);
    }

   /**
    * Runs on the background thread. The LEFT JOIN gives one row per item and warehouse, or a
    * single row with null QTY and MAGAZYN for an item with no stock rows.
    */
   private void getSynchData() {
    try{
    
    String sql = "SELECT CENNIK.NAZWA, " +
                 "MAGAZYN.QTY, " + 
                 "MAGAZYN, " + 
                 "CENNIK.ITEM_ID, "+ 
                 "CENNIK.JM, " + 
                 "CENNIK.CENA_SPRZ_BRT, " +
	             "CENNIK.IS_TOWAR " +
                 "FROM CENNIK LEFT JOIN MAGAZYN " +
                 "ON CENNIK.ITEM_ID = MAGAZYN.ITEM_ID ";
    String[] args = null;
         
    // The text is bound as a parameter and wrapped in %, so "abc" matches any name containing it.
    // An empty string gives '%%', which still leaves out rows whose NAZWA is null.
    if(Search != null ) {
        sql= sql + " WHERE CENNIK.NAZWA like ? ";
        args = new String[] { "%" + Search + "%" };
    }
        
        // Sorting by name and then ID keeps every row of one item next to each other, which the
        // merge below relies on.
        sql= sql + " ORDER BY CENNIK.NAZWA, CENNIK.ITEM_ID" ;
         
         InitDatabase data = new InitDatabase(getApplicationContext());

         SQLiteDatabase db = data.getReadable();
         db.execSQL("PRAGMA ENCODING=\"UTF-8\""); 
    	 Cursor rows = db.rawQuery(sql, args);
    	 try {
    
        
         // A new list, not the adapter's, so the UI thread's list is not changed while rows are
         // read.
         m_orders = null;
    	 m_orders = new ArrayList<KlinikaXPStruct.MagazinItem>();
    	 
    	 // A blank starting item whose ID does not match the first row, so the first row always
    	 // starts a new item.
    	 KlinikaXPStruct.MagazinItem newct  = new KlinikaXPStruct.MagazinItem();
    	 
    	 m_ProgressDialog.setMax(rows.getCount());
    	
    	 if (rows.moveToFirst()) {
            do {
            	m_ProgressDialog.setProgress(m_ProgressDialog.getProgress()+1);
            	
            	try{
            		
            	// A row whose ID equals the current item's only adds another warehouse quantity.
            	// For example, rows (7, A, 2) and (7, B, 3) give one item with two quantity
            	// entries.
            	if(newct.getItemId().compareTo(rows.getString(rows.getColumnIndex("ITEM_ID")))== 0)
            		newct.AddQtyOnHand(rows.getString(rows.getColumnIndex("QTY")),rows.getString(rows.getColumnIndex("MAGAZYN")));	
                else
                {            	 
            	    newct = new KlinikaXPStruct.MagazinItem();
                	
            	    newct.setItemId(rows.getString(rows.getColumnIndex("ITEM_ID")));
                	// An item with a blank name is shown under its ID instead.
                	if(getValue(rows.getString(rows.getColumnIndex("NAZWA"))).compareTo("") != 0 )
                	    newct.setNazwa(rows.getString(rows.getColumnIndex("NAZWA")));
                	else
                		newct.setNazwa(rows.getString(rows.getColumnIndex("ITEM_ID")));
            	    
            	    newct.AddQtyOnHand(rows.getString(rows.getColumnIndex("QTY")),rows.getString(rows.getColumnIndex("MAGAZYN")));
                	newct.setJM(rows.getString(rows.getColumnIndex("JM")));
                	newct.setIsTowar(rows.getString(rows.getColumnIndex("IS_TOWAR")));
                	newct.setCenaSprzBrt(rows.getString(rows.getColumnIndex("CENA_SPRZ_BRT")));
            	 }
 		     }
 		     catch (Exception e) {
  		         Log.e("BACKGROUND_PROC", e.getMessage());
		     }                   	
            	 
            	// an item spread over several warehouse rows is listed once
            	if (m_orders.isEmpty() || m_orders.get(m_orders.size() - 1) != newct)
            		m_orders.add(newct);
            	
            	

            } while (rows.moveToNext());
        } 
    	 } finally {
    	     // Closed in finally so the cursor is released even when reading throws.
    	     rows.close();
    	 }
    			
    	 // Adapter changes must happen on the UI thread, so the result goes to returnRes there;
    	 // any exception goes to showLoadError.
    	 runOnUiThread(returnRes);
    	
    	} catch (Exception e) {
    		
   		    showLoadError(e.getMessage());
   		}        
      }
   
   /**
    * Fetches the same data as getSynchData from a remote JSON array of arrays, merging consecutive
    * entries with the same item ID.
    */
   private void getData() {
    	try {
    		       
    		// The search text is appended as sSearch only when the filter is not null.
    		String param = "method=magazin&iSortCol_0=1";
    		
		    if(Search != null ){
		    	
		    	param += "&sSearch=" + Search;
		    	
		    }
		    

		    JSONArray jArray = KlinikaXPData.HTTPJSONGet(param,this);
		    
    		m_orders = null;
    		m_orders = new ArrayList<KlinikaXPStruct.MagazinItem>();
    	
    	    KlinikaXPStruct.MagazinItem newct  = new KlinikaXPStruct.MagazinItem();

    	    m_ProgressDialog.setMax(jArray.length());
    	    
    		for(int i=0; i < jArray.length(); i++) {
    			
    			{
    				m_ProgressDialog.setProgress(i);
    				// Each entry's columns are: 0 item ID, 1 warehouse, 2 name, 3 quantity, 4
    				// unit, 5 goods flag, 6 gross price, as the calls below read them.
    				JSONArray json_data = jArray.getJSONArray(i);
    				 
    				try{
         		
    				// Unlike getSynchData, an item is added to the list only when it is created,
    				// so entries of one item must arrive next to each other to be merged.
    				if(newct.getItemId().compareTo(json_data.getString(0))== 0)
    					newct.AddQtyOnHand(json_data.getString(3),json_data.getString(1));	
    				else
    				 {            	 
    				    newct = new KlinikaXPStruct.MagazinItem();
                	
    				    newct.setItemId(json_data.getString(0));
                	    if(json_data.getString(2).compareTo("") != 0 )
                		    newct.setNazwa(json_data.getString(2));
                	    else
                		    newct.setNazwa(json_data.getString(0));
    				    
    				    
    				    newct.AddQtyOnHand(json_data.getString(3),json_data.getString(1));
                	    newct.setJM(json_data.getString(4));
                	    newct.setIsTowar(json_data.getString(5));
                	    newct.setCenaSprzBrt(json_data.getString(6));
                	    
                	    m_orders.add(newct);
    				}
    				} catch (Exception e) {
    					
    	                // A bad entry is logged and skipped; the loop goes on with the next one.
    	                Log.e("BACKGROUND_PROC", e.getMessage());
    	            }  
    			}    			
    		}
    	    
    		
    	    
   	    	
    	   
    		runOnUiThread(returnRes);
    		
    	} catch (JSONException e) {
    		
		    // Only a JSONException reaches this handler; it shows the message and closes the
		    // dialog.
		    showLoadError(e.getMessage());
		}
    } 

    private void showLoadError(final String msg) {
        // Posted to the UI thread because the loaders call it from their background thread.
        runOnUiThread(new Runnable() {
            public void run() {
                Toast.makeText(getBaseContext(), msg, Toast.LENGTH_LONG).show();
                m_ProgressDialog.dismiss();
            }
        });
    }
    
    /**
     * Runs on the UI thread after a load and appends each loaded item to the adapter's own list.
     * With no results it only closes the dialog, leaving the list empty since Search() cleared it.
     */
    private Runnable returnRes = new Runnable() {
    	
        public void run() {
            if(m_orders != null && m_orders.size() > 0){
                m_adapter.notifyDataSetChanged();
                for(int i=0;i<m_orders.size();i++)
                	m_adapter.add(m_orders.get(i));
            }
            m_ProgressDialog.dismiss();
            m_ProgressDialog.hide();
            m_adapter.notifyDataSetChanged();
        }
    };
    
    /**
     * Both branches hand the key to the superclass, so Back and every other key behave as in a
     * plain activity.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    
    	boolean res = false;
    	
    	switch (keyCode) {
    		case KeyEvent.KEYCODE_BACK:
    			res = super.onKeyDown(keyCode, event);
    			break;
    		default:
    			res = super.onKeyDown(keyCode, event);
    			break;
    	}
    		
    	return res;
    }
    
    
    
    /**
     * Renders one MagazinItem per row using the magazinrow layout.
     */
    private class OrderAdapter extends ArrayAdapter<KlinikaXPStruct.MagazinItem> {

            private ArrayList<KlinikaXPStruct.MagazinItem> items;

            public OrderAdapter(Context context, int textViewResourceId, ArrayList<KlinikaXPStruct.MagazinItem> items) {
                    super(context, textViewResourceId, items);
                    this.items = items;
            }
            
            

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {

                    View v = convertView;
             
                    // Recycles convertView when the list supplies one and inflates magazinrow only
                    // when it does not.
                    if (v == null) {
                    	
                    	    String inflater = Context.LAYOUT_INFLATER_SERVICE;
                            LayoutInflater vi = (LayoutInflater)getContext().getSystemService(inflater);
                            v = vi.inflate(R.layout.magazinrow, null);
                    }
            

                    KlinikaXPStruct.MagazinItem o = getItem(position);

                    if (o != null) {
                    	
                        // Items whose goods flag is not "T" get a dark grey background; goods get
                        // a transparent one.
                        if(o.getIsTowar().compareTo("T")!= 0){
                        	
                        	v.setBackgroundColor(Color.rgb(61, 61, 61));
                        }
                        else v.setBackgroundColor(Color.TRANSPARENT);
                            	
                        
                        TextView vMagItemName = (TextView) v.findViewById(R.id.MagItemName);
                        TextView vMagQtyAndJM = (TextView) v.findViewById(R.id.MagQtyAndJM);
                        TextView vMagBarCode  = (TextView) v.findViewById(R.id.MagBarCode);
                        TextView vMagRowPrice = (TextView) v.findViewById(R.id.MagRowPrice);
                        
                    	if(vMagItemName != null) {
                        vMagItemName.setGravity(Gravity.TOP | Gravity.LEFT);
                        vMagItemName.setTypeface(Typeface.DEFAULT_BOLD);
                              vMagItemName.setText(o.getNazwa());            
                        }
                        
                              if(vMagQtyAndJM != null) {
                        	  
                        	  String CountDesc = "";
                        	  double globalCount = 0;
                        	  
                        	  // Only goods show a quantity line. For warehouses A with 2 and B
                        	  // with 3 it reads "ilość: ( A:2 + B:3 ) = 5.0", the total printed
                        	  // through Double.toString. With no quantity entries the text is just
                        	  // " ) = 0.0".
                        	  if(o.getIsTowar().compareTo("T")== 0) {
                        		  for(int i = 0; i < o.getQtyOnHand().size(); i++){                            	
                        			  globalCount += o.getQtyOnHand().get(i).Count;
                        			  if(i==0)
                        				  CountDesc = "ilość: ( " +
                        				    o.getQtyOnHand().get(i).Mag + ":" + o.getQtyOnHand().get(i).Count;
                        			  else
                        			  	CountDesc = CountDesc + " + " +
                        			  		o.getQtyOnHand().get(i).Mag + ":" + o.getQtyOnHand().get(i).Count;
                        		  }
                        		  CountDesc = CountDesc +
                        			            " ) = " + Double.toString(globalCount);
                        		  vMagQtyAndJM.setGravity(Gravity.TOP | Gravity.LEFT);
                        		  vMagQtyAndJM.setVisibility(View.VISIBLE);
                        		  vMagQtyAndJM.setText(CountDesc);
                        	  }
                        	  else
                        		  vMagQtyAndJM.setVisibility(View.GONE);
                        	  
                        }
                              
                              if(vMagRowPrice != null) {
                            	  vMagRowPrice.setGravity(Gravity.TOP | Gravity.RIGHT);
                            	  // The gross price is shown with the currency label from
                            	  // KlinikaXPSettings.MoneyType appended.
                            	  vMagRowPrice.setText(o.getCenaSprzBrt() + " " + KlinikaXPSettings.MoneyType);
                              }
                              if(vMagBarCode != null) {
                            	  vMagBarCode.setGravity(Gravity.TOP | Gravity.LEFT);
                                  // The barcode view is hidden on every row and never given text.
                                  vMagBarCode.setVisibility(View.GONE);
                              }
                    }

            return v;
            }
    }    
}

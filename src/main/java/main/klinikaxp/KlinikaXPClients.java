/*
 * Shows a searchable list of clients loaded as JSON. From the list the user can open a client's
 * details, dial a client, or open the new-client screen. onCreate applies the stored theme, builds
 * the adapter through RunClients, and wires the search button and the Enter key to SearchClients.
 * SearchClients shows a progress dialog and runs getData on a background thread. getData parses
 * the rows into m_orders and posts returnRes to the UI thread, which copies them into OrderAdapter
 * for display and closes the dialog.
 */
package main.klinikaxp;

import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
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

import org.json.JSONArray;
import org.json.JSONException;

public class KlinikaXPClients extends ListActivity {

	private ProgressDialog m_ProgressDialog = null; 
	/**
	 * Holds the rows parsed by the latest getData run. getData replaces it with a new list each
	 * time, so returnRes copies its entries into the adapter rather than sharing the list.
	 */
	private ArrayList<KlinikaXPStruct.Clients> m_orders = null;
	private OrderAdapter m_adapter;
	/**
	 * Read from the search box on the UI thread before the background thread starts. While it is
	 * still null, getData sends no search filter.
	 */
	private String Search = null;
	private EditText Searchtext;
	
	/**
	 * Created in RunClients, which must run before SearchClients starts a thread with it.
	 */
	private Runnable viewOrders;
	private ListView lv;
	
	/**
	 * Runs on the UI thread after getData has parsed everything. It appends each parsed client to
	 * the adapter, which SearchClients emptied beforehand, then closes the progress dialog and
	 * refreshes the list.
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
	
    @Override
	public boolean onCreateOptionsMenu(Menu menu){

		menu.add(0, 0, 0,R.string.NewClient).setIcon(R.drawable.user_add);
		menu.add(0, 1, 0,R.string.Filter).setIcon(R.drawable.filter);
    	
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item){

    	// Only item 0 (new client) is handled; item 1 still returns true, so selecting it does
    	// nothing.
    	switch (item.getItemId()) {
		case 0:
			Intent goto_activity = new Intent(Intent.ACTION_VIEW);  
        	goto_activity.setClassName("main.klinikaxp", KlinikaXPClientsMore.class.getName());
        	startActivity(goto_activity);
        	break;
		}
		return true;
	}


	
	/**
	 * Creates the empty list, the adapter and the viewOrders task. onCreate calls this before
	 * wiring listeners because SearchClients and the row handlers rely on m_adapter and
	 * viewOrders.
	 */
	public void RunClients() { 
        setContentView(R.layout.clients);
        m_orders = new ArrayList<KlinikaXPStruct.Clients>(); 
        this.m_adapter = new OrderAdapter(this, R.layout.row, m_orders); 
        setListAdapter(this.m_adapter);       
        viewOrders = new Runnable(){ 
            public void run() { 
            	getData(); 
            } 
        }; 
	}
        
    private void SearchClients() {
    	Search = Searchtext.getText().toString();
    	// Clearing first makes each search replace the shown rows instead of adding to them.
    	m_adapter.clear();
    	m_ProgressDialog = new ProgressDialog(KlinikaXPClients.this); 
        // Uses a horizontal bar because getData sets its maximum to the row count and advances it
        // once per row.
        m_ProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
    	m_ProgressDialog.setCancelable(false);
        m_ProgressDialog.setTitle(R.string.LoadData);
        m_ProgressDialog.show();
        // The HTTP request and parsing run off the UI thread; the results come back through
        // runOnUiThread.
        Thread thread =  new Thread(null, viewOrders, "MagentoBackground"); 
        thread.start();
 	
    } 
    
    /** Called when the activity is first created. */ 
    @Override 
    public void onCreate(Bundle savedInstanceState) {

    	// The theme is set before super.onCreate and setContentView so the views are inflated with
    	// it. An empty value or any name other than Light or Black keeps the default theme.
    	DatabaseHandlerParams dbParam = new DatabaseHandlerParams(this);
		String theme = dbParam.getParamValue("Theme");
		if(theme.compareTo("")!=0)
		{
			if(theme.compareTo("Light")==0)
			{
				this.getApplication().setTheme(R.style.KlinikaXPThemeLight);
		    	this.setTheme(R.style.KlinikaXPThemeLight);
			}
			else if(theme.compareTo("Black")==0)
			{
				this.getApplication().setTheme(R.style.KlinikaXPThemeBlack);
		    	this.setTheme(R.style.KlinikaXPThemeBlack);
			}
		}
		dbParam.close();
    	
        super.onCreate(savedInstanceState); 
        setContentView(R.layout.clients);
        KlinikaXPSettings.CurrentActivity = this;
        RunClients();

        ImageView CustFindBtn = (ImageView) findViewById(R.id.StadoFindBtn);
        CustFindBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				SearchClients();
			}
		});	
        
        Searchtext = (EditText) findViewById(R.id.SearchStado);
        Searchtext.setOnKeyListener(new View.OnKeyListener(){
			public boolean onKey(View arg0, int keyCode, KeyEvent event) {
	            // Reacting only to ACTION_DOWN runs the search once per Enter press rather than
	            // again on key up. Returning true consumes the key.
	            if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER)
	            {
	                SearchClients();
	                return true;
	            }
	            return false;
			}
		});        

		ImageView iv = (ImageView) findViewById(R.id.imgAddStado);
		iv.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setClassName("main.klinikaxp", KlinikaXPClientsMore.class.getName());
				startActivity(i);
			}
		});        
        
		lv = (ListView) findViewById(android.R.id.list);
        lv.setClickable(true);
        lv.setLongClickable(true);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        	public void onItemClick(AdapterView<?> av, View v, int position, long id) {
        	
        		KlinikaXPStruct.Clients o = (KlinikaXPStruct.Clients) lv.getItemAtPosition(position);
        		
        		// The chosen client's id reaches the details screen through a static field,
        		// assigned before that activity starts.
        		KlinikaXPCustomerInfo.CustId = o.getCustId().toString();
        		
				Intent goto_activity = new Intent(Intent.ACTION_VIEW);  
				goto_activity.setClassName("main.klinikaxp", KlinikaXPCustomerInfo.class.getName());
	        	startActivity(goto_activity);
        	}
          });
        lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener(){
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				boolean result = false;
				
        		KlinikaXPStruct.Clients o = (KlinikaXPStruct.Clients) lv.getItemAtPosition(position);

        		// Dials only when a phone number exists. Otherwise it returns false, so the long
        		// press is left unhandled.
        		if(o.getPhone().compareTo("")!=0)
        		{
					Intent i = new Intent();
					i.setAction(Intent.ACTION_DIAL);
					i.setData(Uri.parse("tel:"+o.getPhone()));
					startActivity(i);
					result = true;
        		}
				return result;
			}
        });      
	}
    
    /**
     * Runs on the background thread. The query is "method=clients", plus "&sSearch=" and the text
     * when a search was entered; for example, "Kow" gives "method=clients&sSearch=Kow". Each
     * element of the returned array is an array of positional fields: 0 name, 1 and 2 address
     * parts, 3 phone, 5 konto, 6 customer id. Field 4 is not read.
     */
    private void getData() { 
    		    		
    		try{    		    			
    			String opt = "method=clients";
				if(Search != null)
				{
					opt += "&sSearch="+Search;
				}
				JSONArray jArray = KlinikaXPData.HTTPJSONGet(opt,this);
				
				m_orders = null; 
		        m_orders = new ArrayList<KlinikaXPStruct.Clients>(); 
		        
		        KlinikaXPStruct.Clients data_tree[] = new KlinikaXPStruct.Clients[jArray.length()];
		         				      
		        m_ProgressDialog.setMax(jArray.length());
		        
				for(int i=0;i<jArray.length();i++){
					m_ProgressDialog.setProgress(i);
					// If an element is not an array, this throws outside the per-row try, and the
					// whole load ends in the outer JSONException catch.
					JSONArray json_data = jArray.getJSONArray(i);				
			        try {
			        	data_tree[i] = new KlinikaXPStruct.Clients();
			        	data_tree[i].setNazwa(json_data.getString(0)); 
				  		// With fields 1 and 2 as "A" and "B", the address is "A B". When field 1
				  		// is empty, it is just "B", with no leading space.
				  		if(!json_data.getString(1).equals(""))
				  			data_tree[i].setAddress(json_data.getString(1)+" "+json_data.getString(2));
				  		else
				  			data_tree[i].setAddress(json_data.getString(2));
				  		
				  		data_tree[i].setPhone(json_data.getString(3));
				  		
			        	// setKonto is called only for a non-empty field 5; otherwise the object
			        	// keeps whatever value Clients starts with.
			        	if(!json_data.getString(5).toString().equals(""))
				  			data_tree[i].setKonto(json_data.getString(5)); 
			  		
				  		data_tree[i].setCustId(json_data.getString(6));
				  		
				  		m_orders.add(data_tree[i]); 	
			        }
				    catch (Exception e) { 
				    	Log.e("BACKGROUND_PROC", e.getMessage()); 
				    }
				}
				// Posted to the UI thread because the adapter and the dialog may only be touched
				// there.
				runOnUiThread(returnRes); 
    		} catch (JSONException e) {
    			// The message is copied into a final local so the Runnable posted to the UI thread
    			// can use it.
    			final String message = e.getMessage();
    			// Toasts must be shown from the UI thread
    			runOnUiThread(new Runnable() {
    				public void run() {
    					Toast.makeText(getBaseContext(), message, Toast.LENGTH_LONG).show();
    				}
    			});
    	    } 
    } 
 
    /**
     * Renders one client per row. getView reads each row through getItem, so the adapter's own
     * list is what gets displayed.
     */
    private class OrderAdapter extends ArrayAdapter<KlinikaXPStruct.Clients> { 

            private ArrayList<KlinikaXPStruct.Clients> items; 
 
            public OrderAdapter(Context context, int textViewResourceId, ArrayList<KlinikaXPStruct.Clients> items) { 
                    super(context, textViewResourceId, items); 
                    this.items = items; 
            } 
 
            @Override 
            public View getView(int position, View convertView, ViewGroup parent) { 
                    View v = convertView; 
                    // Reuses a recycled row when the list supplies one and inflates R.layout.row
                    // only when it does not.
                    if (v == null) { 
                        LayoutInflater vi = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
                        v = vi.inflate(R.layout.row, null); 
                    } 

                    final KlinikaXPStruct.Clients o = getItem(position); 
                    if (o != null) { 
                            TextView txtNazwa = (TextView) v.findViewById(R.id.NazwaText); 
                            TextView AddrTxt  = (TextView) v.findViewById(R.id.AddrText);
                            TextView PhoneTxt = (TextView) v.findViewById(R.id.PhoneText);
                            TextView KontoTxt = (TextView) v.findViewById(R.id.KontoText);
                            
                            if(txtNazwa != null){ 
                            	txtNazwa.setGravity(Gravity.TOP|Gravity.LEFT);
                            	txtNazwa.setTypeface(Typeface.DEFAULT_BOLD);
                            	txtNazwa.setText(o.getNazwa());  
                            }
                            
                            if(AddrTxt != null){
                            	AddrTxt.setGravity(Gravity.TOP|Gravity.LEFT);
                            	AddrTxt.setText(o.getAddress());
                            }
                            
							ImageView iv = (ImageView) v.findViewById(R.id.CallBtn);
							// The client is stored as the button's tag on every bind. The listener
							// reads it from the tag, so a recycled row dials the client it
							// currently shows.
							iv.setTag(o);
							iv.setOnClickListener(new View.OnClickListener() {
								public void onClick(View v) {
									KlinikaXPStruct.Clients tmp = (KlinikaXPStruct.Clients)v.getTag();
									
									Intent i = new Intent();
									i.setAction(Intent.ACTION_DIAL);
									i.setData(Uri.parse("tel:"+tmp.getPhone()));
									startActivity(i);
								}
							}); 

							if(PhoneTxt != null)
							{
								PhoneTxt.setGravity(Gravity.BOTTOM|Gravity.LEFT);
								PhoneTxt.setText(o.getPhone());
								
								// INVISIBLE hides the call icon but keeps its space, so rows
								// without a phone keep the same layout.
								if(o.getPhone().length() != 0)
									iv.setVisibility(View.VISIBLE);
								else
									iv.setVisibility(View.INVISIBLE);
							}
							
							if(KontoTxt != null){
								// The balance is shown with a " zł" suffix. A negative value is
								// red, a positive one green, and zero white; for example, -12.5
								// shows as red "-12.5 zł".
								KontoTxt.setText(o.getKonto().toString()+" zł");
								KontoTxt.setGravity(Gravity.BOTTOM|Gravity.RIGHT);

								if(o.getKonto()<0)
									KontoTxt.setTextColor(Color.RED);
								else if(o.getKonto()>0)
									KontoTxt.setTextColor(Color.GREEN);
								else
									KontoTxt.setTextColor(Color.WHITE);
							}
                    } 
                    return v; 
            } 
    }     
}

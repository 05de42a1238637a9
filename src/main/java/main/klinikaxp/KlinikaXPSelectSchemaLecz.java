/*
 * Shows a searchable list of items fetched as JSON from a web service and hands the tapped item
 * back to the launching activity. onCreate applies the stored theme, then RunMag binds the
 * adapter, shows a progress dialog and starts a background thread running getData. The search
 * button or the Enter key calls SearchMag, which stores the query, clears the list and repeats the
 * fetch. getData builds a fresh m_orders list on that thread and posts returnRes to the UI thread,
 * which copies the entries into the adapter and closes the dialog. A tap packs the item's fields
 * into the launching intent and finishes with RESULT_OK.
 */
package main.klinikaxp;

import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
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

import java.util.ArrayList;

import main.klinikaxp.KlinikaXPStruct.LekiAndZabiegi;

import org.json.JSONArray;
import org.json.JSONException;

public class KlinikaXPSelectSchemaLecz extends ListActivity {
	private ProgressDialog m_ProgressDialog = null;
	private OrderAdapter m_adapter;
	/**
	 * Shared between the background thread and the UI thread. The adapter stays bound to the list
	 * created in RunMag, while getData replaces this field with a new list, so returnRes copies
	 * the new entries into the adapter one by one.
	 */
	private ArrayList<KlinikaXPStruct.LekiAndZabiegi> m_orders = null;
	private Runnable viewOrders;
	private EditText Searchtext;
	/**
	 * Null means no filter: getData appends the sSearch parameter only when this is non-null.
	 */
	private String Search = null;
	private KlinikaXPStruct.LekiAndZabiegi LekZabResult = new LekiAndZabiegi();
	private LekiAndZabiegi selectedItem = null;
	
	/**
	 * Static, so one value is shared by every instance; getSchemaItems turns it into each item's
	 * boolean flag.
	 */
	public static char IsTowar = 'T';	// Towar - T; Usługa - N
	
	/**
	 * The dialog is created and shown before the thread starts, because getData sets its maximum
	 * and progress while rows arrive.
	 */
	public void RunMag(){
		setContentView(R.layout.magazin);
		    
		m_orders = new ArrayList<KlinikaXPStruct.LekiAndZabiegi>();
        m_adapter = new OrderAdapter(this,R.layout.newvisitsrow, m_orders);
        setListAdapter(m_adapter);
        
        viewOrders = new Runnable(){
            @Override
            public void run() {
                getData();
            }
        };
        m_ProgressDialog = new ProgressDialog(this);
        m_ProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        // Not cancelable, so only returnRes or the error handler in getData closes it.
        m_ProgressDialog.setCancelable(false);
        m_ProgressDialog.setTitle(R.string.LoadData);
        m_ProgressDialog.show();
        
	    Thread thread =  new Thread(null, viewOrders, "MagentoBackground");
        thread.start();
        
	}

	/**
	 * Clearing the adapter first makes the results replace the list instead of being appended. An
	 * empty box sends an empty sSearch value; the key listener resets Search to null once the box
	 * is emptied.
	 */
	private void SearchMag(){
		Search = Searchtext.getText().toString();
		m_adapter.clear();
		viewOrders = new Runnable(){
            @Override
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
	private ListView lv;
	/** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	DatabaseHandlerParams dbParam = new DatabaseHandlerParams(this);
    	String theme = dbParam.getParamValue("Theme");
    	
	    // An empty or unrecognised Theme value keeps the default theme. setTheme runs before
	    // super.onCreate so the inflated views use it.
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
		setContentView(R.layout.magazin);		
		
		KlinikaXPSettings.CurrentActivity = this;
		
		RunMag();
		
		ImageView MagSerachBtn	= (ImageView) findViewById(R.id.MagSerachBtn);
		MagSerachBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				SearchMag();
			}
		});
		
		Searchtext = (EditText) findViewById(R.id.SearchMag);
		Searchtext.setOnKeyListener(new OnKeyListener() {  
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {  
                // Enter on key-down runs the search and consumes the event. Other keys return
                // false so the EditText still handles them; this listener runs before the view
                // applies the key, so the emptiness check sees the text as it was before that key.
                if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {  
                	SearchMag();                                
                    return true;
                }else 
                	if (Searchtext.getText().toString().compareTo("")==0){
                		Search = null;
                	}
                return false;
            }  
        });
		
		
		lv = (ListView)findViewById(android.R.id.list);
		lv.setClickable(true);
		lv.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				LekZabResult = (LekiAndZabiegi)lv.getItemAtPosition(position);
				// The launching intent is reused as the result, so its original extras return to
				// the caller together with the item's fields.
				Intent intent = getIntent();
				
				intent.putExtra("ItemId", LekZabResult.GetItemId().toString());
				intent.putExtra("Nazwa", LekZabResult.GetNazwa().toString());
				intent.putExtra("Stan", LekZabResult.GetStan());
				intent.putExtra("JM", LekZabResult.GetJM().toString());
				intent.putExtra("IsTowar", LekZabResult.GetIsTowar());
				intent.putExtra("Cena", LekZabResult.GetCenaSprzBrt());
				intent.putExtra("VatCode", LekZabResult.GetVatCode());
				intent.putExtra("RP", LekZabResult.isRP());
				// Fixed defaults for a freshly picked item: a use count of 1 and empty dosage and
				// warning text.
				intent.putExtra("UseCount", 1);
				intent.putExtra("Dosage", "");	// Wyrazanie dawki
				intent.putExtra("Warning", "");	// Sposób podania
				setResult(RESULT_OK,intent);
				finish();
			}});
		
	}
    
    /**
     * Posted by getData on the UI thread. Adding through the adapter fills its own backing list,
     * and the final notifyDataSetChanged redraws it. On an empty result, the list keeps its
     * current contents, which SearchMag has already cleared, and the dialog is still closed.
     */
    private Runnable returnRes = new Runnable() {

        @Override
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
     * Acts only when selectedItem is non-null. Each row is expected to be a JSON array: 0 name, 1
     * id, 2 stock, 3 unit, 4 gross price, 5 VAT text, 6 RP flag.
     */
    private Runnable getSchemaItems = new Runnable() {
    	@Override
    	public void run() {
      	  if(selectedItem!=null){
  			 String opt="method=getSchemaItems";
  			        
  		       JSONArray jArray = KlinikaXPData.HTTPJSONGet(opt, KlinikaXPSelectSchemaLecz.this);
  		       LekiAndZabiegi[] items = new LekiAndZabiegi[jArray.length()];
  		    
  		       m_ProgressDialog.setMax(jArray.length());
  		       String VatCode;
  		       for (int i = 0; i < jArray.length(); i++) {
  		    	   m_ProgressDialog.setProgress(i);
                   JSONArray json_data;
                   try {
                       json_data = jArray.getJSONArray(i);

                       items[i] = new LekiAndZabiegi();
                       items[i].SetItemId(json_data.getString(1));
                       items[i].SetNazwa(json_data.getString(0));
                       // An empty stock column becomes 0.0 instead of being parsed.
                       if (json_data.getString(2).compareTo("")!=0)
                    	   items[i].SetStan(json_data.getDouble(2));
                       else items[i].SetStan(0.0);
                       items[i].SetJM(json_data.getString(3));
                       items[i].SetCenaSprzBrt(json_data.getDouble(4));
                       items[i].SetIsTowar( IsTowar == 'T');	// Towar - T; Usługa - N
                       // The VAT text loses its percent sign before parsing, so "23%" becomes 23.
                       // The exempt marker "zw." is mapped to 0.
                       VatCode = json_data.getString(5).replace("%", "");
                       if (VatCode.compareTo("zw.")==0) VatCode = "0";
                       items[i].SetVatCode(Integer.parseInt(VatCode));
                       // RP is true only when column 6 is exactly "T".
                       items[i].setRP(json_data.getString(6).compareTo("T")==0);
                   } catch (JSONException e) {
                       Log.e("BACKGROUND_PROC", e.getMessage());
                   }
                   m_orders.add(items[i]);
  		       }
          }
         }
  	};
  	
    private void getData() {
        KlinikaXPParams.GetParamValue("Parametr WIZ-1007", this);
    	try{
    		String opt="method=getSchemaLecz";
    		// The search text is appended to the query string unencoded.
    		if (Search!=null)
    			opt+="&sSearch="+Search;
    		
	        JSONArray jArray = KlinikaXPData.HTTPJSONGet(opt, this);
	        m_orders = null;
	        m_orders = new ArrayList<KlinikaXPStruct.LekiAndZabiegi>();
	        // Only column 0, the name, is read from each row, and stock is forced to 0.0.
	        LekiAndZabiegi[] items = new LekiAndZabiegi[jArray.length()];
	        m_ProgressDialog.setMax(jArray.length());
	        for (int i = 0; i < jArray.length(); i++) {	
	        	m_ProgressDialog.setProgress(i);
	            JSONArray json_data = jArray.getJSONArray(i);
	            // A failure while building one item is logged and that row is skipped. A row that
	            // is not an array fails in getJSONArray outside this try, which ends the whole
	            // load in the outer catch and shows a toast.
	            try{
		            items[i] = new LekiAndZabiegi();
		            items[i].SetNazwa(json_data.getString(0));
		            items[i].SetStan(0.0);
		            m_orders.add(items[i]);
	            }catch(Exception e){
	                Log.e("BACKGROUND_PROC", e.getMessage());
	            }
	            
	        }
	        runOnUiThread(returnRes);
        } catch (final JSONException e) {
        	// getData runs on a background thread, so the toast has to be shown on the UI thread
        	runOnUiThread(new Runnable() {
        		@Override
        		public void run() {
        			m_ProgressDialog.dismiss();
        			Toast.makeText(getBaseContext(), e.getMessage(), Toast.LENGTH_LONG).show();
        		}
        	});
        }
    }
    
    /**
     * Reuses convertView when given one. In each row it hides the delete icon and the bottom line,
     * and shows the name in bold at the top.
     */
    private class OrderAdapter extends ArrayAdapter<LekiAndZabiegi> {
        private ArrayList<LekiAndZabiegi> items;
        public OrderAdapter(Context context, int textViewResourceId, ArrayList<LekiAndZabiegi> items) {
                super(context, textViewResourceId, items);
                this.items = items;
        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
                View v = convertView;
                if (v == null) {
                    LayoutInflater vi = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    v = vi.inflate(R.layout.newvisitsrow, null);
                }
                LekiAndZabiegi o = getItem(position);
                if (o != null) {
                		ImageView iv = (ImageView) v.findViewById(R.id.DelItemIco);
                		iv.setVisibility(View.GONE);
                		
                		TextView topText = (TextView) v.findViewById(R.id.NazwaTop);
                		TextView bottomText = (TextView) v.findViewById(R.id.NazwaBottom);
                		
                		bottomText.setVisibility(View.GONE);
                		
                        if (topText != null) {
                        	topText.setGravity(Gravity.TOP|Gravity.LEFT);
                        		topText.setTypeface(Typeface.DEFAULT_BOLD);
                        	// An empty name falls back to showing the item id.
                        	if (o.GetNazwa().compareTo("")!=0)
                        		topText.setText(o.GetNazwa());
                        	else topText.setText(o.GetItemId());
                        }
                }
                return v;
        }
    }
}

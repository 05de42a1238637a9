/*
 * Shows the details of one stock item, identified by the static ItemId, together with a list of
 * its series. onCreate applies the stored theme, sets the layout and calls RunLoadData.
 * RunLoadData binds the views, attaches an adapter over m_orders, shows a progress dialog and
 * starts a worker thread running GetData. GetData fetches the item's positional JSON array and its
 * series rows, appends the rows on the UI thread, then posts LoadData. LoadData fills the text
 * fields, sizes or hides the series list and dismisses the dialog. ItemId must be set before the
 * activity starts.
 */
package main.klinikaxp;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import common.ComProc;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONException;

public class KlinikaXPMagazinInfo extends Activity {
	
	private List<NameValuePair> opt = new ArrayList<NameValuePair>(); 

	private TextView Nazwa  = null;
	private TextView Group  = null;	
	private TextView Typ  = null;
	private TextView JM   = null;
	private TextView Opak = null;
	private TextView OpakIl = null;
	private TextView Postac = null;
	private TextView Wytworca = null;
	private TextView Dostawca = null;
	private TextView BarCode  = null;
	private TextView Code     = null;
	private TextView IsActive = null;
	private TextView PriceList = null;
	private TextView ToOpis    = null;
	private TextView Psycho    = null;
	private TextView IsWsciekl = null;
	private TextView CenaSprzedBrt = null;
	private TextView Opis     = null;
	private TextView MagStanText     = null;
		
	/**
	 * Positional item record written by the worker thread and read by LoadData on the UI thread;
	 * LoadData reads indices 0 to 18.
	 */
	private JSONArray jArray  = null;

	private ProgressDialog dialog = null;
	/**
	 * Set in onDestroy so that a LoadData posted after the activity ends touches no views.
	 */
	private boolean destroyed = false;
	
	/**
	 * Static, so the caller sets it before starting the activity; it is appended unencoded to the
	 * request query.
	 */
	public static String ItemId;
	
	private ListView SeriesList = null;
	private KlinikaXPStruct.MagDost dost = null;
	private OrderAdapter m_adapter = null;	
    /**
     * Backing list of m_adapter. Rows fetched by the worker thread are added to it and the adapter
     * is told on the UI thread.
     */
    private ArrayList<KlinikaXPStruct.MagDostItem> m_orders = new ArrayList<KlinikaXPStruct.MagDostItem>();	
	
		
	/* Pobiera informacje o towarze i jego seriach */
	private Runnable GetData = new Runnable() {
        public void run() {
		       	try{
		       		 // Cleared first so that a failed request leaves it null, and LoadData then
		       		 // skips the fields instead of showing the previous item.
		       		 jArray = null;
		            jArray = KlinikaXPData.HTTPJSONGet("method=magazininfo&itemid="+ItemId,KlinikaXPMagazinInfo.this);
		            dost = DataFromServices.getMagDost(ItemId,KlinikaXPMagazinInfo.this);
		            // The rows are copied here so that m_orders, which the adapter wraps, is
		            // changed only on the UI thread.
		            final ArrayList<KlinikaXPStruct.MagDostItem> rows = new ArrayList<KlinikaXPStruct.MagDostItem>(dost.getDost());
		            runOnUiThread(new Runnable() {
		            	public void run() {
		            		m_orders.addAll(rows);
		            		m_adapter.notifyDataSetChanged();
		            	}
		            });
		       	} catch(Exception e){  
		       		Log.wtf("alarm", "B\u0142\u0105d podczas pobierania danych klienta.");
		            Log.e("log_tag", "Error in http connection"+e.toString());  
		       	}
		        // This sits outside the try so the dialog is dismissed even after a failure. It is
		        // posted after the addAll runnable, so m_orders is already filled when LoadData
		        // checks its size.
		        runOnUiThread(LoadData); 
		}		
	};
	
	
	/* Uzupelnia formularz danymi */
	private Runnable LoadData = new Runnable() {
		public void run() {
        	if (destroyed) return;
        	// A null or empty result fills no fields, but the dialog is still dismissed below.
        	if (jArray != null && jArray.length()>0) {
        			try {
        				Nazwa.setText(getStrValue(jArray.getString(0).toString()));
        				try {
        				// Index 18 is the stock quantity, rounded by ComProc.Round100 and followed
        				// by the unit from index 3; if it is missing or not numeric, the field
        				// shows "0.00".
        				MagStanText.setText(Double.toString(ComProc.Round100(jArray.getDouble(18))) + " " + jArray.getString(3).toString());
        				} catch (JSONException e) { MagStanText.setText("0.00"); }
        				JM.setText(getStrValue(jArray.getString(3).toString()));
        				CenaSprzedBrt.setText(getStrValue(jArray.getString(16).toString()));
        				Group.setText(getStrValue(jArray.getString(1).toString()));
        				Typ.setText(typeToString(jArray.getString(2).toString()));
        				Opak.setText(getStrValue(jArray.getString(4).toString()));
        				OpakIl.setText(getStrValue(jArray.getString(5).toString()));
        				Postac.setText(getStrValue(jArray.getString(6).toString()));
        				Wytworca.setText(getStrValue(jArray.getString(7).toString()));
        				Dostawca.setText(getStrValue(jArray.getString(8).toString()));
        				BarCode.setText(getStrValue(jArray.getString(9).toString()));
        				Code.setText(getStrValue(jArray.getString(10).toString()));
        				// Indices 11 to 15 hold the flags "T" or "F", which boolToString turns
        				// into Tak or Nie.
        				IsActive.setText(boolToString(jArray.getString(11).toString()));
        				PriceList.setText(boolToString(jArray.getString(12).toString()));
        				ToOpis.setText(boolToString(jArray.getString(13).toString()));
        				Psycho.setText(boolToString(jArray.getString(14).toString()));
        				IsWsciekl.setText(boolToString(jArray.getString(15).toString()));
        				Opis.setText(getStrValue(jArray.getString(17).toString()));
        				
        				// With no series the whole series section is hidden rather than left as an
        				// empty list.
        				if(m_orders.size() == 0) {  // brak serii
        					LinearLayout layout =  (LinearLayout) findViewById(R.id.SeriesLL);  
        					layout.setVisibility(View.GONE);
        				}else {
        				   // The list gets a fixed height equal to its measured rows plus 20, so
        				   // every row is laid out at once instead of scrolling inside the list.
        				   android.view.ViewGroup.LayoutParams p = SeriesList.getLayoutParams();	
        				   p.height = getItemHightofListView(SeriesList,m_orders.size());	
        				   SeriesList.setLayoutParams(p);
        				   m_adapter.notifyDataSetChanged();
        				}        				
        			} catch(Exception e) {  
               			Log.wtf("alarm", "Error converting result "+e.toString());
               			Log.e("log_tag", "Error converting result "+e.toString());  
	        		}
	   	        }
	        dialog.dismiss();			
		}
	};	
   
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
    	return true;
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	// The switch has only a default branch, so every item is reported as handled and nothing
    	// else happens.
    	opt.clear();
        switch (item.getItemId()) {
	    	default: return true;
	    	}
    }      
	
    /* Uruchomienie aktywnosci */
    @Override 
    public void onCreate(Bundle savedInstanceState) {
    	
        // Theme
        DatabaseHandlerParams dbParam = new DatabaseHandlerParams(this);
        // The theme must be applied before super.onCreate and setContentView so the inflated views
        // use it; any value other than "Light" or "Black" keeps the default theme.
        String theme =  dbParam.getParamValue("Theme");
        if (theme.compareTo("")!=0) {
	        if (theme.compareTo("Light")==0) {
				getApplication().setTheme(R.style.KlinikaXPThemeLight);
				setTheme(R.style.KlinikaXPThemeLight);        	
	        } else if (theme.compareTo("Black")==0) {
				getApplication().setTheme(R.style.KlinikaXPThemeBlack);
				setTheme(R.style.KlinikaXPThemeBlack);        	
	        }
        }	
		dbParam.close();
    	
    	
        super.onCreate(savedInstanceState);
        setContentView(R.layout.magazininfo);  	


        // Records this activity as the current one in the shared settings.
        KlinikaXPSettings.CurrentActivity = KlinikaXPMagazinInfo.this;
        
        RunLoadData();
    }   
    
    @Override
    protected void onDestroy() {
    	destroyed = true;
    	// Dismissing here keeps the dialog window from outliving the activity.
    	if (dialog != null && dialog.isShowing()) dialog.dismiss();
    	super.onDestroy();
    }

    /* Zamienia null na pusty tekst */
    private String GetJSONValue(String Value) {
    	if (Value == null) {
    		return "";
    	}else {
    	return Value;
    	}
    }    

    
    /**
     * Maps the item type code: "T" gives "Towar.", "F" gives "Usługa.", and anything else gives
     * "Brak danych.".
     */
    private String typeToString(String val) {    
    	if (val.compareTo("T") == 0) {
    		return "Towar.";    		
    	}else if (val.compareTo("F") == 0) {
    		return "Us\u0142uga.";
    	}else
    	{
    		return "Brak danych.";
    	}
    }
    
    /**
     * "T" gives "Tak" and "F" gives "Nie"; other values give "Brak danych.". If the comparison
     * throws, for example on null, the error is logged and "" is returned.
     */
    private String boolToString(String val) {
    	String tmp = "";
    	
    	try {
    		if (val.compareTo("T") == 0) {
    			tmp = "Tak";
    		}else if (val.compareTo("F") == 0) {
    			tmp = "Nie";
    		}else
    		{
    			tmp = "Brak danych.";
    		}	    		
    	} catch(Exception e) { Log.e("boolToString", e.getMessage()); }
    	return tmp;
    }
    
	/**
	 * Both null and "" become "Brak danych.", so no field is ever left blank.
	 */
	private String  getStrValue(String val){
		
		if (val == null) {
			val = "Brak danych.";
		}else  if (val.compareTo("") == 0) {
			val = "Brak danych.";
		}
		return val;		
		
	}    
	
	/* Sumaryczna wysokosc pierwszych "items" wierszy listy, powiekszona o 20 */
	public int getItemHightofListView(ListView listView, int items)
	{
	    // items must not exceed the adapter count. Each row is built fresh and measured with no
	    // limits; for example, three rows of 40 px give 140.
	    ListAdapter mAdapter = listView.getAdapter();

	    int listviewElementsheight = 0;
	    for (int i = 0; i < items; i++) {
	        View item = mAdapter.getView(i, null, listView);
	        item.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
	        listviewElementsheight += item.getMeasuredHeight();
	    }
	    int height = listviewElementsheight + 20;
	    return height;
	}	
	
	
	/* Uruchamia pobieranie danych */
	public void RunLoadData() {  
		// Pola widokow
		Nazwa  = (TextView) findViewById(R.id.MagNazwaText);
		Group  = (TextView) findViewById(R.id.MagGroupText);	
		Typ    = (TextView) findViewById(R.id.MagTypeText);
		JM     = (TextView) findViewById(R.id.MagJMText);
		Opak   = (TextView) findViewById(R.id.MagOpakText);
		OpakIl = (TextView) findViewById(R.id.MagIlOpakText);
		Postac = (TextView) findViewById(R.id.MagPostacText);
		Wytworca = (TextView) findViewById(R.id.MagWytworcaText);
		Dostawca = (TextView) findViewById(R.id.MagDostawcaText);
		BarCode  = (TextView) findViewById(R.id.MagBarCodeText);
		Code     = (TextView) findViewById(R.id.MagCodeInfo);
		IsActive = (TextView) findViewById(R.id.MagIsActiveText);
		PriceList = (TextView) findViewById(R.id.MagToPriceListText);
		ToOpis    = (TextView) findViewById(R.id.MagToOpisText);
		Psycho    = (TextView) findViewById(R.id.MagPsychoText);	
		IsWsciekl = (TextView) findViewById(R.id.MagIsWscieklText);
		CenaSprzedBrt = (TextView) findViewById(R.id.MagCenaSprzedBrtText);
		Opis     = (TextView) findViewById(R.id.MagOpisText);
		MagStanText = (TextView) findViewById(R.id.MagStanText);
		SeriesList  = (ListView) findViewById(R.id.SeriesList);
		
		// The adapter wraps m_orders itself, so rows fetched by the worker thread appear after
		// notifyDataSetChanged.
		m_adapter = new OrderAdapter(this, R.layout.row_seria, m_orders);
		SeriesList.setAdapter(m_adapter);
		
		// Utworzenie okna dialogowego
		dialog = ProgressDialog.show(this, "", getString(R.string.LoadData));
		Thread t = new Thread (GetData);
		t.start();
	}

    
	/**
	 * Renders one series row, showing the series, the expiry date and the quantity.
	 */
	private class OrderAdapter extends ArrayAdapter<KlinikaXPStruct.MagDostItem> 
	{

        private ArrayList<KlinikaXPStruct.MagDostItem> items;

        public OrderAdapter(Context context, int textViewResourceId, ArrayList<KlinikaXPStruct.MagDostItem> items) 
        {
                super(context, textViewResourceId, items);
                this.items = items;
        }
		   
             @Override
             public View getView(int position, View convertView, ViewGroup parent) 
             {
                     View v = convertView;
                     // A recycled row view is reused; a new one is inflated only when none is
                     // passed in.
                     if (v == null) 
                     {
                         LayoutInflater vi = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                         v = vi.inflate(R.layout.row_seria, null);
                     }
                     KlinikaXPStruct.MagDostItem o = getItem(position);
                     if (o != null) 
                     {
                             TextView    t0 = (TextView) v.findViewById(R.id.SeriaText);
                             TextView    t1 = (TextView) v.findViewById(R.id.DataWaznText);
                             TextView    t2 = (TextView) v.findViewById(R.id.CountText);
                            
                             if (t0!=null) t0.setText(o.getSeria().toString());
                             if (t1!=null) t1.setText(o.getDataWazn().toString()); 
                             // The quantity is rounded by ComProc.Round4 before it is shown.
                             if (t2!=null) t2.setText(Double.toString(ComProc.Round4(o.getQty())));                                                          
                     }
                     
                     return v;
             }
     }	
	
}

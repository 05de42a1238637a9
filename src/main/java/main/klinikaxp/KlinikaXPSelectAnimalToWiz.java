/*
 * Lets the user pick an animal from a list loaded over HTTP as JSON and returns its ids and names
 * to the calling activity as a RESULT_OK intent. RunClients and both search triggers start a
 * worker thread that runs getData, which fills m_orders and posts returnRes to the UI thread to
 * copy the rows into the adapter and close the progress dialog. A tap, or the first option of the
 * long-press dialog, finishes at once with the chosen row. Adding a client or animal starts
 * another activity with request code 6, and onActivityResult looks up the names for the returned
 * ids before finishing.
 */
package main.klinikaxp;

import android.app.Dialog;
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

public class KlinikaXPSelectAnimalToWiz extends ListActivity {

	private ListView lv;
	/**
	 * Recreated for every load and shared with the worker thread, which sets its maximum and
	 * progress while returnRes or the error handler dismisses it.
	 */
	private ProgressDialog m_ProgressDialog = null;
	private OrderAdapter m_adapter;
	private Runnable viewOrders;
	/**
	 * getData replaces this reference with a new list, while the adapter keeps the list made in
	 * RunClients, so returnRes copies rows across instead of the two sharing one list.
	 */
	private ArrayList<KlinikaXPStruct.Animals> m_orders = null;
	private EditText Searchtext;
	/**
	 * Null means no filter; any other value, even an empty string, is appended as the sSearch
	 * parameter.
	 */
	private String Search = null;
	private String CustId = null;
	private Dialog dialog = null;
	/**
	 * Set when a row is long-pressed and read later by the dialog's option listener, which runs
	 * after onItemLongClick has returned.
	 */
	private KlinikaXPStruct.Animals longClickItem = null;

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	    // The only item uses Menu.NONE as its id, which is the value onOptionsItemSelected
	    // switches on.
	    menu.add(Menu.NONE, Menu.NONE, Menu.NONE,R.string.AddNewClientAnimal).setIcon(R.drawable.user_add);
	    return true;
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
	    case Menu.NONE:
	    {
	    	Intent i = new Intent(Intent.ACTION_VIEW);
        	i.setClassName("main.klinikaxp",KlinikaXPClientsMore.class.getName());
        	i.putExtra("RegNewAnimal",true);
        	// Every startActivityForResult here uses request code 6; onActivityResult ignores both
        	// the code and the result code and acts on any non-null data.
        	startActivityForResult(i,6);
	    	break;
	    }
	    }
	    return true;
	}
	
	/**
	 * Inflates the layout again, makes a fresh empty list and adapter, and starts the first load
	 * with the current Search behind a progress dialog; the work runs off the UI thread and the
	 * dialog is closed only from getData's UI-thread callbacks.
	 */
	public void RunClients()
	{
		setContentView(R.layout.animals);
		this.m_orders = new ArrayList<KlinikaXPStruct.Animals>();
		this.m_adapter = new OrderAdapter(this, R.layout.animalsrow, m_orders);
		setListAdapter(this.m_adapter);
		
		viewOrders = new Runnable(){
            @Override
            public void run() {
                getData();
            }
        };
        m_ProgressDialog = new ProgressDialog(this);
        m_ProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        // Not cancellable, so the user cannot close it before returnRes or the error handler
        // dismisses it.
        m_ProgressDialog.setCancelable(false);
        m_ProgressDialog.setTitle(R.string.LoadData);
        m_ProgressDialog.show();
        Thread thread =  new Thread(null, viewOrders, "MagentoBackground");
        thread.start();
	}
	
    @Override
    public void onCreate(Bundle savedInstanceState) {  
    	DatabaseHandlerParams dbParam = new DatabaseHandlerParams(this);
        String theme = dbParam.getParamValue("Theme");
        if (theme.compareTo("") != 0)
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
        dbParam.close();
        
        super.onCreate(savedInstanceState);
        setContentView(R.layout.animals);
		KlinikaXPSettings.CurrentActivity = this;
        // RunClients calls setContentView again, so the findViewById calls below resolve against
        // the layout it inflated.
        RunClients();
        ImageView FindBtn = (ImageView)findViewById(R.id.AnimalFindBtn);
        FindBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {			
				// The box text is used as-is: "Rex" builds "method=animals&sSearch=Rex", and an
				// empty box still sends an empty sSearch because Search is then "" rather than
				// null.
				Search = KlinikaXPSelectAnimalToWiz.this.Searchtext.getText().toString();
				// returnRes only adds rows, so the old results are cleared first or the new ones
				// would be appended to them.
				KlinikaXPSelectAnimalToWiz.this.m_adapter.clear();
				viewOrders = new Runnable(){
		            @Override
		            public void run() {
		                getData();
		            }
		        };
		        m_ProgressDialog = new ProgressDialog(KlinikaXPSelectAnimalToWiz.this);
		        m_ProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		        m_ProgressDialog.setCancelable(false);
		        m_ProgressDialog.setTitle(R.string.LoadData);
		        m_ProgressDialog.show();
		        Thread  thread =  new Thread(null, viewOrders, "MagentoBackground");
		        thread.start();			  	
			}
		});
        Searchtext = (EditText)findViewById(R.id.AniSearch);
        Searchtext.setOnKeyListener(new View.OnKeyListener()
        {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event)
            {
                    // Only the key-down of Enter starts a search; returning true consumes it so
                    // the EditText does not also handle Enter, while other keys return false and
                    // type normally.
                    if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER))
                    {
                    	Search = KlinikaXPSelectAnimalToWiz.this.Searchtext.getText().toString();
        				KlinikaXPSelectAnimalToWiz.this.m_adapter.clear();
                    	viewOrders = new Runnable(){
            	            	@Override
            	            	public void run() {
            	            		getData();
            	            	}
                    	};
                        m_ProgressDialog = new ProgressDialog(KlinikaXPSelectAnimalToWiz.this);
                        m_ProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                        m_ProgressDialog.setCancelable(false);
                        m_ProgressDialog.setTitle(R.string.LoadData);
                        m_ProgressDialog.show();
                        Thread  thread =  new Thread(null, viewOrders, "MagentoBackground");
                        thread.start();       
                        return true;
                    }
                    else
                    {
                    	// An emptied search box resets the filter
                    	if (Searchtext.getText().toString().compareTo("") == 0)
                    		Search = null;
                    }
                    return false;
            }

        });
        // Same action as the options menu item, including request code 6.
        final ImageView iv = (ImageView) findViewById(R.id.AniAddBtn);
        iv.setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {
            	Intent i = new Intent(Intent.ACTION_VIEW);
            	i.setClassName("main.klinikaxp",KlinikaXPClientsMore.class.getName());
            	i.putExtra("RegNewAnimal",true);
            	startActivityForResult(i,6);
            }
        });
        lv = (ListView)findViewById(android.R.id.list);
        lv.setClickable(true);
        lv.setLongClickable(true);
        
        lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				// A new dialog is built on every long press and kept in a field so the option
				// listener can dismiss it.
				dialog = new Dialog(KlinikaXPSelectAnimalToWiz.this);
				dialog.setContentView(R.layout.visitslongclick);
				dialog.setTitle("Operacje");
				dialog.setCancelable(true);

				ListView list = (ListView) dialog.findViewById(R.id.onLongClickOptionlist);
				ArrayList<KlinikaXPStruct.ImageItem> orders = new ArrayList<KlinikaXPStruct.ImageItem>();
				OrderAdapter_option adapter = new OrderAdapter_option(
						KlinikaXPSelectAnimalToWiz.this,
						R.layout.rowvisitslongclick, orders);
				list.setAdapter(adapter);
				longClickItem = (KlinikaXPStruct.Animals) lv.getItemAtPosition(position);
				
				KlinikaXPStruct.ImageItem byear = new KlinikaXPStruct.ImageItem();
				byear.ImageResource = R.drawable.button_ok;
				byear.rowText = getString(R.string.Select)+longClickItem.getNazwa();
				orders.add(byear);
				
				KlinikaXPStruct.ImageItem orders_tmp = new KlinikaXPStruct.ImageItem();
				orders_tmp.ImageResource = R.drawable.add_btn;
				orders_tmp.rowText = getString(R.string.NewAnimalFor)+longClickItem.getWlasc();
				orders.add(orders_tmp);
				
				list.setClickable(true);
				list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// Positions follow the order the two rows were added above: 0 selects the
						// animal, 1 starts a new animal for the same owner.
						switch (position)
						{
						case 0:
						{
							// Reuses the intent that launched this activity as the result, so any
							// extras it already carried are returned as well.
							Intent i = getIntent();
					        i.putExtra("AniId",longClickItem.getAniId().toString());
					        i.putExtra("CustId",longClickItem.getCustId().toString());
					        i.putExtra("Nazwa",longClickItem.getNazwa().toString());
					        i.putExtra("Wlasc",longClickItem.getWlasc().toString());
					        i.putExtra("IsGodpod",longClickItem.IsGodpod);
					        setResult(RESULT_OK, i);
					        finish();
					        break;
						}
						case 1:
						{
							Intent i = new Intent(Intent.ACTION_VIEW);
				        	i.setClassName("main.klinikaxp",KlinikaXPAnimalsMore.class.getName());
				        	// Passes the owner id so the new animal belongs to the same client;
				        	// its result comes back through onActivityResult.
				        	i.putExtra("CustId",longClickItem.getCustId());
				        	startActivityForResult(i,6);
							break;
						}
						}
						dialog.dismiss();
					}
				});
				dialog.show();	
				// Returning true consumes the long press so the plain click listener below does
				// not also fire and finish the activity.
				return true;
			}
        });
        
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Returns the same five extras as the long-press select option, read from the
				// tapped row.
				KlinikaXPStruct.Animals o = (KlinikaXPStruct.Animals) lv.getItemAtPosition(position);
		        Intent i = getIntent();
		        i.putExtra("AniId",o.getAniId().toString());
		        i.putExtra("CustId",o.getCustId().toString());
		        i.putExtra("Nazwa",o.getNazwa().toString());
		        i.putExtra("Wlasc",o.getWlasc().toString());
		        i.putExtra("IsGodpod",o.IsGodpod);
		        setResult(RESULT_OK, i);
		        finish();
				
			}
		});
        
    }

    /**
     * Runs on a worker thread. Each element of the fetched array is itself an array read by
     * position: 1 to Nazwa, 0 to Wlasc, then 2 to 6 to Gat, Rasa, AniId, GatId and CustId, 7 to
     * the IsGodpod flag, and 8 and 9 only when present.
     */
    private void getData() {
        try{          
        	String opt = "method=animals";
        	if (this.Search != null)
        	{
        		opt = opt+"&sSearch="+Search;
        	}
        	JSONArray jArray = KlinikaXPData.HTTPJSONGet(opt, this);
        	m_orders = new ArrayList<KlinikaXPStruct.Animals>();
        	// Progress is stepped once per row from 0, so with 5 rows it shows 0 to 4 of 5 before
        	// the dialog is dismissed.
        	m_ProgressDialog.setMax(jArray.length());
        	for(int i=0;i<jArray.length();i++){
        		m_ProgressDialog.setProgress(i);
        	 JSONArray json_data = jArray.getJSONArray(i);
        	 // The per-row try means a row that lacks a required position is logged and skipped
        	 // while the remaining rows still load.
        	 try
        	 {
        		 KlinikaXPStruct.Animals Animal_tmp = new KlinikaXPStruct.Animals();
        		 Animal_tmp.setNazwa(json_data.getString(1));
        		 Animal_tmp.setWlasc(json_data.getString(0));
        		 Animal_tmp.setGat(json_data.getString(2));
        		 Animal_tmp.setRasa(json_data.getString(3));
        		 Animal_tmp.setAniId(json_data.getString(4));
        		 Animal_tmp.setGatId(json_data.getString(5));
        		 Animal_tmp.setCustId(json_data.getString(6));
        		 // A row of 9 elements sets Indexel but not Lissetky; a row of exactly 8 sets
        		 // neither.
        		 if (json_data.length() > 8)
        		 {
        			 Animal_tmp.setIndexel(json_data.getString(8));
        		 }
        		 if (json_data.getString(7) != null)
        		 {
        			 // Only the exact text "T" sets the flag; "t", "N" or any other value leaves
        			 // it false.
        			 if (json_data.getString(7).compareTo("T") == 0)
        			 {
        				 Animal_tmp.IsGodpod = true;
        			 }
        			 else
        			 {
        				 Animal_tmp.IsGodpod = false;
        			 }
        		 }
        		 else
        		 {
        			 Animal_tmp.IsGodpod = false;
        		 }
        		 if (json_data.length() > 9)
        		 {
        			 Animal_tmp.Lissetky = json_data.getString(9);
        		 }
        		 m_orders.add(Animal_tmp);
        	 }
        	 catch(Exception e)
        	 {
        		 Log.e("BACKGROUND_PROC", e.getMessage());
        	 }
        	 
          }
              // Adapter and dialog calls must run on the UI thread, so the results are handed over
              // there; this also happens when no rows were built.
              runOnUiThread(returnRes);
          
        }catch(JSONException e1){ 
        	// A JSONException from the fetch, or from an element that is not an array, ends the
        	// whole load; the dialog is closed and the message shown as a toast.
        	final String message = e1.getMessage();
        	// Toasts must be shown from the UI thread
        	runOnUiThread(new Runnable() {
        		@Override
        		public void run() {
        			m_ProgressDialog.dismiss();
        			Toast.makeText(getBaseContext(), message, Toast.LENGTH_LONG).show();
        		}
        	});
        }
    }
    /**
     * On the UI thread, appends each fetched row to the adapter; with no rows the list stays as
     * cleared, and the progress dialog is closed in both cases.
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
     * Keeps the same list object it gives to ArrayAdapter, so getView reading items by position
     * sees every row added through add.
     */
    private class OrderAdapter extends ArrayAdapter<KlinikaXPStruct.Animals> {

        private ArrayList<KlinikaXPStruct.Animals> items;
        public OrderAdapter(Context context, int textViewResourceId, ArrayList<KlinikaXPStruct.Animals> items) {
                super(context, textViewResourceId, items);
                this.items = items;
        }
        /**
         * Matches the upper-cased value against the species names. Entries with empty branches and
         * any unmatched value leave the image empty.
         */
        private void SetImageRow(String Gat,ImageView iv)
        {
        	// Rows are recycled, so the image is cleared first; otherwise a reused row whose
        	// species matches no branch would keep the previous row's picture.
        	iv.setImageDrawable(null);
        	// The comparison is exact after upper-casing, so "kot" and "Kot" both match the second
        	// branch, but a value with surrounding spaces matches none.
        	if (Gat.toUpperCase().compareTo("PIES") == 0)
        	{
        		iv.setImageResource(R.drawable.species_dog);
        	}
        	else if (Gat.toUpperCase().compareTo("KOT") == 0)
        	{
        		iv.setImageResource(R.drawable.species_cat);
        	}
        	else if (Gat.toUpperCase().compareTo("MYSZ") == 0)
        	{
        		
        	}
        	else if (Gat.toUpperCase().compareTo("KROWA") == 0)
        	{
        		iv.setImageResource(R.drawable.species_cow);
        	}
        	else if (Gat.toUpperCase().compareTo("KURA") == 0)
        	{
        		iv.setImageResource(R.drawable.species_hen);
        	}
        	else if (Gat.toUpperCase().compareTo("WINIA") == 0)
        	{
        		iv.setImageResource(R.drawable.species_pig);
        	}
        	else if (Gat.toUpperCase().compareTo("WĄŻ") == 0)
        	{
        		
        	}
        	else if (Gat.toUpperCase().compareTo("KACZKA") == 0)
        	{
        		
        	}
        	else if (Gat.toUpperCase().compareTo("KOŃ") == 0)
        	{
        		iv.setImageResource(R.drawable.species_horse);
        	}
        	
        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
                View v = convertView;
                if (v == null) {
                    LayoutInflater vi = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    // Inflates a new row only when there is no recycled view to reuse.
                    v = vi.inflate(R.layout.animalsrow, null);
                }
                KlinikaXPStruct.Animals o = items.get(position);
                if (o != null) {
                        TextView wlascText = (TextView) v.findViewById(R.id.WlascText);
                        TextView nameText = (TextView) v.findViewById(R.id.AniNameText);
                        TextView gatText = (TextView) v.findViewById(R.id.GatText);
                        TextView rasaText = (TextView) v.findViewById(R.id.RasaText);
                        ImageView iv = (ImageView)v.findViewById(R.id.icon);
                        if (wlascText != null) {
                              wlascText.setGravity(Gravity.TOP | Gravity.LEFT);
                              wlascText.setTypeface(Typeface.DEFAULT_BOLD);
                              wlascText.setText(o.getWlasc());
                        }
                        if (nameText != null) {
                        	nameText.setGravity(Gravity.TOP | Gravity.LEFT);
                        	String s = o.getNazwa();
                        	// Builds the name line from the parts that are not empty, e.g. name
                        	// "Rex", empty Indexel and Lissetky "123" give "Rex / 123".
                        	if (o.getIndexel().compareTo("") != 0)
                        	{
                        		s = s + " / " + o.getIndexel();
                        	}
                        	if (o.Lissetky.compareTo("") != 0)
                        	{
                        		s = s + " / " + o.Lissetky;
                        	}
                        	nameText.setText(s);
                        }
                        if (rasaText != null)
                        {
                        	rasaText.setGravity(Gravity.BOTTOM | Gravity.LEFT);
                        	rasaText.setText(o.getRasae());
                        }
                        if (gatText != null)
                        {
                        	gatText.setText(o.getGat().toString());
                        	gatText.setGravity(Gravity.BOTTOM | Gravity.LEFT);
                        }
                        // The image is chosen from the GatId value, not from the Gat text shown in
                        // gatText.
                        SetImageRow(o.getGatId(),iv);
                }
                return v;
        }
	}
	
	/**
	 * Acts on any returned data whatever the request or result code. The ids are copied into this
	 * activity's launching intent, then a worker thread fetches the client and the animal and
	 * takes element 1 of each as Wlasc and Nazwa. The result is set and the activity finished on
	 * the UI thread; on a JSONException only a toast is shown and the activity stays open.
	 */
	protected void onActivityResult(int requestCode, int resultCode,Intent data) {
		
		if (data != null)
		{
			final Intent i = getIntent();
			final String aniId = data.getExtras().getString("AniId");
			final String custId = data.getExtras().getString("CustId");
			i.putExtra("AniId",aniId);
	        i.putExtra("CustId",custId);
	        // The two HTTP lookups run off the UI thread; results and finish are posted back with
	        // runOnUiThread.
	        new Thread(new Runnable() {
	        	@Override
	        	public void run() {
	        try
	        {
	        	 JSONArray CustInfo = KlinikaXPData.HTTPJSONGet("method=clientmore&custid="+custId, KlinikaXPSelectAnimalToWiz.this);
	        	 JSONArray AnimalInfo = KlinikaXPData.HTTPJSONGet("method=animalmore&aniid="+aniId, KlinikaXPSelectAnimalToWiz.this);
	        	 final String nazwa = AnimalInfo.getString(1);
	        	 final String wlasc = CustInfo.getString(1);
	        	 runOnUiThread(new Runnable() {
	        		 @Override
	        		 public void run() {
	        			 i.putExtra("Nazwa",nazwa);
	        			 i.putExtra("Wlasc",wlasc);
	        			 setResult(RESULT_OK, i);
	        			 finish();
	        		 }
	        	 });
	        }
	        catch(JSONException ex)
	        {
	        	Log.w("Ani_sel_act_res","line:235 Error onActivityResult KlinikaXPSelectAnimal: "+ex.getMessage());
	        	final String message = ex.getMessage();
	        	runOnUiThread(new Runnable() {
	        		@Override
	        		public void run() {
	        			Toast.makeText(getBaseContext(), message, Toast.LENGTH_LONG).show();
	        		}
	        	});
	        }
	        	}
	        }).start();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}	
	/**
	 * Adapter for the two-option list inside the long-press dialog, showing each item's text and
	 * image resource.
	 */
	private class OrderAdapter_option extends ArrayAdapter<KlinikaXPStruct.ImageItem> {

        private ArrayList<KlinikaXPStruct.ImageItem> items;

        public OrderAdapter_option(Context context, int textViewResourceId,
                        ArrayList<KlinikaXPStruct.ImageItem> items) {
                super(context, textViewResourceId, items);
                this.items = items;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
                View v = convertView;
                if (v == null) {
                        String inflater = Context.LAYOUT_INFLATER_SERVICE;
                        LayoutInflater li;
                        li = (LayoutInflater) getContext().getSystemService(
                                        inflater);
                        v = li.inflate(R.layout.rowvisitslongclick, null);
                }
                // Reads through getItem, which returns the same objects held in items, so the rows
                // appear in the order they were added.
                KlinikaXPStruct.ImageItem o = getItem(position);
                if (o != null) {
                        TextView row_text = (TextView) v
                                        .findViewById(R.id.row_text);
                        ImageView row_img = (ImageView) v
                        				.findViewById(R.id.row_img);
                        
                        row_text.setText(o.rowText);
                        row_img.setImageResource(o.ImageResource);
                }
                return v;
        }
	}
}

/*
 * Shows a searchable list of clients loaded from a JSON web call and hands the chosen client's id
 * back to the activity that started this screen. onCreate applies the stored theme, and RunClients
 * then builds the adapter, shows a progress dialog and starts a background thread that runs
 * getData. getData parses the rows into a fresh m_orders list and posts returnRes to the UI
 * thread, which copies them into the adapter. A search, either the find button or Enter, clears
 * the adapter and repeats the load through RunClientsThread. Picking a row, or creating a client
 * on the KlinikaXPClientsMore form, puts the id under "AniCustId" in the launch intent, sets
 * RESULT_OK and finishes.
 */
package main.klinikaxp;

import android.app.Activity;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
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

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class KlinikaXPSelectClient extends ListActivity {

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Item id 0 is the value that onOptionsItemSelected switches on to open the new-client
		// form.
		menu.add(0, 0, 0, R.string.NewClient).setIcon(R.drawable.user_add);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Intent intent;
		switch (item.getItemId()) {
		case 0:
		    // Request code 0 is not checked later, because onActivityResult reacts to any result
		    // that carries data.
		    intent = new Intent(Intent.ACTION_VIEW); intent.setClassName("main.klinikaxp", KlinikaXPClientsMore.class.getName()); startActivityForResult(intent,0);	        
		    break;
		}
	    return true;		
	}
	
    // Return the newly created client to the caller
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Only data is checked, not resultCode, so any form result with extras closes this screen
        // with RESULT_OK.
        if(data!=null)
        {
    	    // The launch intent is reused so a newly created client reaches the caller under the
    	    // same key as a client picked from the list.
    	    Intent intent = getIntent();
    	    intent.putExtra("AniCustId", data.getExtras().getString("CustId"));
        setResult(Activity.RESULT_OK, intent);
        finish();
        
        }
        super.onActivityResult(requestCode, resultCode, data);
    }	

    private ListView lv;
	
	/**
	 * Binds each Clients entry to the row layout, reusing the recycled view when the list supplies
	 * one.
	 */
	private class OrderAdapter extends ArrayAdapter<KlinikaXPStruct.Clients> {

		private ArrayList<KlinikaXPStruct.Clients> items;

		public OrderAdapter(Context context, int textViewResourceId,
				ArrayList<KlinikaXPStruct.Clients> items) {
				super(context, textViewResourceId, items);
				this.items = items;
		}

		public View getView(int position, View convertView, ViewGroup parent) {

			View v = convertView;

			if (v == null) {
					LayoutInflater vi=(LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					v = vi.inflate(R.layout.row, null);
			}

			KlinikaXPStruct.Clients o = getItem(position);

			if (o != null) {
				TextView tt = (TextView) v.findViewById(R.id.NazwaText);
				TextView bt = (TextView) v.findViewById(R.id.AddrText);
				TextView tr = (TextView) v.findViewById(R.id.PhoneText);
				TextView wk = (TextView) v.findViewById(R.id.KontoText);

				// Each TextView is null-checked, so a row layout without one of these ids still
				// fills in the others.
				if (tt != null) {
					tt.setGravity(Gravity.TOP | Gravity.LEFT);
					tt.setTypeface(Typeface.DEFAULT_BOLD);
					tt.setText(o.getNazwa());
				}

				if (bt != null) {
					bt.setGravity(Gravity.TOP | Gravity.LEFT);
					bt.setText(o.getAddress());
				}
				
				ImageView iv = (ImageView) v.findViewById(R.id.CallBtn);
				if (tr != null) {
					tr.setGravity(Gravity.BOTTOM | Gravity.LEFT);
					tr.setText(o.getPhone());
					// INVISIBLE keeps the call icon's space; it shows only when there is a phone
					// number.
					if(o.getPhone().length() != 0 )
						iv.setVisibility(View.VISIBLE);
					else iv.setVisibility(View.INVISIBLE);
				}
				
				
				if (wk != null) {
					// The balance is followed by the currency text from KlinikaXPSettings.
					wk.setText(o.getKonto().toString() + " " + KlinikaXPSettings.MoneyType);
					wk.setGravity(Gravity.BOTTOM | Gravity.RIGHT);
					// A negative balance shows red, a positive one green, and exactly zero white.
					if(o.getKonto()<0) wk.setTextColor(Color.RED); 
					else if(o.getKonto()>0) wk.setTextColor(Color.GREEN);
					else wk.setTextColor(Color.WHITE);
				}
			}
			return v;
		}
	}
	
	private ProgressDialog m_ProgressDialog = null; 
	private OrderAdapter m_adapter;
	private Runnable viewOrders;
	/**
	 * getData replaces this reference with a new list, while the adapter keeps the list it was
	 * built with, so loaded rows reach the screen only through returnRes.
	 */
	private ArrayList<KlinikaXPStruct.Clients> m_orders = null;
	
	/**
	 * Performs the first load: it creates the empty list and adapter, shows a non-cancelable
	 * progress dialog and fetches on a background thread.
	 */
	public void RunClients()
	{
	    setContentView(R.layout.clients);
        
		m_orders = new ArrayList<KlinikaXPStruct.Clients>();
		 this.m_adapter = new OrderAdapter(this, R.layout.row, m_orders);
		 setListAdapter(this.m_adapter);
            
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
	      // The HTTP call runs off the UI thread, and getData hands its results back through
	      // runOnUiThread.
	      Thread thread =  new Thread(null, viewOrders, "MagentoBackground");
	      thread.start();
        	}
	
	/**
	 * Reloads with the current Search value, reusing the existing adapter and layout but emptying
	 * m_orders and opening a new progress dialog.
	 */
	private void RunClientsThread() {

		m_orders.clear();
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
	
    private EditText Searchtext;  
    /**
     * Stays null until the user types or searches, and while it is null getData sends no sSearch
     * parameter.
     */
    private String Search = null;
    
    @Override 
    public void onCreate (Bundle savedInstanceState)
    {
     	// The theme name comes from the stored "Theme" parameter: "Light" and "Black" pick a
     	// style, and any other value keeps the default.
     	DatabaseHandlerParams dbParam = new DatabaseHandlerParams(this); 
		String theme = dbParam.getParamValue("Theme"); 
		if(theme.compareTo("") != 0 )
		{
			if( theme.compareTo("Light") == 0 )
			{
				getApplication().setTheme(R.style.KlinikaXPThemeLight);
				setTheme(R.style.KlinikaXPThemeLight);
			 }	
			else
				if( theme.compareTo("Black") == 0 )
				{
					getApplication().setTheme(R.style.KlinikaXPThemeBlack);
					setTheme(R.style.KlinikaXPThemeBlack);
				 }	
		}
		dbParam.close();
        // setTheme is called before super.onCreate and setContentView so the chosen style applies
        // to the inflated views.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.clients);
	    
        KlinikaXPSettings.CurrentActivity = this;
	    RunClients();
	    
        ImageView CustFindBtn = (ImageView) findViewById(R.id.StadoFindBtn);
        CustFindBtn.setOnClickListener(new OnClickListener() { public void onClick(View v) 
        {
        	// The adapter is cleared before reloading so the old results disappear while the new
        	// search runs.
        	Search = Searchtext.getText().toString(); 
        	m_adapter.clear();
        	RunClientsThread();
        	} });	       
        
        Searchtext = (EditText)findViewById(R.id.SearchStado);
	    
	    Searchtext.setOnKeyListener(new OnKeyListener() {
	        public boolean onKey(View v, int keyCode, KeyEvent event) {
	            // Only the Enter key-down starts a search and consumes the event, while other keys
	            // just record the text and return false so the EditText still handles them.
	            if ( (event.getAction() == KeyEvent.ACTION_DOWN) &&
	                    (keyCode == KeyEvent.KEYCODE_ENTER)) {
	            	Search = Searchtext.getText().toString(); 
	            	m_adapter.clear();
	            	RunClientsThread();
	                return true;
	            }
	            else
	            	Search = Searchtext.getText().toString(); 
	            return false;
	        }  }); 	  
	    
	        
			ImageView iv = (ImageView) this.findViewById(R.id.imgAddStado);
			iv.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) { 
						// A second way to open the new-client form, handled by the same
						// onActivityResult.
						Intent intent = new Intent(Intent.ACTION_VIEW); intent.setClassName("main.klinikaxp", KlinikaXPClientsMore.class.getName()); startActivityForResult(intent,0); }
				});	    
	    
lv = (ListView) findViewById(android.R.id.list);
lv.setClickable(true);
lv.setOnItemClickListener(new OnItemClickListener() {
  public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
     // The tapped client's id is returned to the caller under "AniCustId" in the launch intent.
     KlinikaXPStruct.Clients o = (KlinikaXPStruct.Clients) (lv.getItemAtPosition(position));
     Intent intent = getIntent();
     intent.putExtra("AniCustId", o.getCustId().toString());
 	 setResult(Activity.RESULT_OK, intent);
     finish();
} });
}
    
	/**
	 * Runs on the background thread, builds the query, calls KlinikaXPData.HTTPJSONGet and turns
	 * each inner array into a Clients object.
	 */
	private void getData() {
		  String opt = "method=clients";
		  try 
		  {
		   // For example, a search for "abc" sends "method=clients&sSearch=abc", and the text is
		   // appended exactly as typed.
		   if(Search!=null) opt += "&sSearch="+Search; 
		   JSONArray jArray = KlinikaXPData.HTTPJSONGet(opt, this);
		   
		   if(jArray!=null)
		   {
		  m_orders = null;
		  m_orders = new ArrayList<KlinikaXPStruct.Clients>();
          KlinikaXPStruct.Clients[] cli = new KlinikaXPStruct.Clients[jArray.length()];
          // The dialog maximum equals the row count, and progress is set to each row's index
          // before that row is parsed.
          m_ProgressDialog.setMax(jArray.length());
          for(int i=0;i<jArray.length();i++)
          {
  			m_ProgressDialog.setProgress(i);
        	  JSONArray jsonData = jArray.getJSONArray(i);
              try 
              {
        	  cli[i] = new KlinikaXPStruct.Clients();
        	  cli[i].setNazwa(jsonData.getString(0)); 
	          // Address = field 1 + " " + field 2, or field 2 alone when field 1 is empty, so
	          // "Street" and "12" give "Street 12".
	          if(!"".equals(jsonData.getString(1)) ) 
	      		     	cli[i].setAddress( jsonData.getString(1)  + " " + jsonData.getString(2) );
        	  else
	              		cli[i].setAddress(jsonData.getString(2));
        	  cli[i].setPhone(jsonData.getString(3));  
    	      // The balance is set only when field 5 is non-empty, and field 6 becomes the
    	      // customer id that is returned on selection.
    	      if( !"".equals(jsonData.getString(5).toString()) )
            	cli[i].setKonto( jsonData.getString(5) ); 
     	      cli[i].setCustId( jsonData.getString(6)); 
        	  m_orders.add(cli[i] );
              } catch (Exception e) 
              {
                    // A row that fails to parse is logged and skipped, and the remaining rows
                    // still load.
                    Log.e("BACKGROUND_PROC", e.getMessage());
              }}}
         // returnRes is posted even when the call returned null, so the progress dialog is
         // dismissed in every case except a JSONException.
         runOnUiThread(returnRes);
		  } catch (final JSONException e) { runOnUiThread(new Runnable() { public void run() { m_ProgressDialog.dismiss(); Toast.makeText(getBaseContext(), e.getMessage(), Toast.LENGTH_LONG).show(); } }); }
	 }
	
	
    /**
     * Runs on the UI thread and appends every parsed client to the adapter, then closes the dialog
     * and refreshes the list.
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
}

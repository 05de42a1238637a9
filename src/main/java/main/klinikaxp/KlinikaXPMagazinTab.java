/*
 * Shows the warehouse section as a list of actions; only one row, "Magazyn", is added. Each
 * ItemRow carries an ID, name, description and icon resource, which OrderAdapter draws into the
 * actclients row layout. A click reads the row's ID and, for ID 1, opens the KlinikaXPMagazin
 * activity.
 */
package main.klinikaxp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

public class KlinikaXPMagazinTab extends Activity {
	private ListView lv;  	
	
	  private OrderAdapter m_adapter;	
      /**
       * Created in onCreate before the adapter that wraps it.
       */
      private ArrayList<ItemRow> m_orders = null;	
	
    /**
     * One action row: ID selects the action in the click handler, and Img is a drawable resource
     * id.
     */
    public static class ItemRow {
 	   private Integer ID;
 	   private String  Nazwa;
 	   private String  Opis;
 	   private Integer Img; 
		public Integer getID() {
			return ID;
		}
		public void setID(Integer id) {
			this.ID = id;
		}
		public String getNazwa() {
			return Nazwa;
		}
		public void setNazwa(String nazwa) {
			this.Nazwa = nazwa;
		}
		public String getOpis() {
			return Opis;
		}
		public void setOpis(String opis) {
			Opis = opis;
		}
		public Integer getImg() {
			return Img;
		}
		public void setImg(Integer img) {
			Img = img;
		}
       }	
       
	   /**
	    * Draws each ItemRow with a bold name at the top left and the description at the bottom
	    * left.
	    */
	   private class OrderAdapter extends ArrayAdapter<ItemRow> 
	   {
        private ArrayList<ItemRow> items;

        public OrderAdapter(Context context, int textViewResourceId, ArrayList<ItemRow> items) 
        {
                super(context, textViewResourceId, items);
                this.items = items;
        }
		   
             @Override
             public View getView(int position, View convertView, ViewGroup parent) 
             {
                     View v = convertView;
                     if (v == null) 
                     {
                         // This calls the enclosing activity's getSystemService, because the inner
                         // class has no service lookup of its own.
                         LayoutInflater vi = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                         v = vi.inflate(R.layout.actclients, null);
                     }
                     ItemRow o = items.get(position);
                     if (o != null) 
                     {
                             TextView    t0 = (TextView) v.findViewById(R.id.NameText);
                             TextView    t5 = (TextView) v.findViewById(R.id.OpisText);
                             ImageView   i0 = (ImageView) v.findViewById(R.id.RecIcon);

                             if (t0!=null){
                            	 t0.setGravity(Gravity.LEFT | Gravity.TOP);
                            	 t0.setTypeface(Typeface.DEFAULT_BOLD);
                            	 t0.setText(o.getNazwa());                            
                             }

                             if (t5!=null) {
                            	 // Opis must be non-null here, because toString is called on it.
                            	 t5.setText(o.getOpis().toString());    
                            	 t5.setGravity(Gravity.LEFT | Gravity.BOTTOM);
                            	 t5.setText(o.getOpis());

                             }
                            // Img must be non-null, since it is unboxed to an int resource id.
                            if (i0!=null) i0.setImageResource(o.getImg());                                                           
                     }
                     return v;
             }
     }	       
       

    /* Uruchomienie aktywnosci */
    @Override 
    public void onCreate(Bundle savedInstanceState) {
    	
        // Theme
        DatabaseHandlerParams dbParam = new DatabaseHandlerParams(this);
        // The theme is chosen the same way as in the other activities, before super.onCreate so
        // the layout inflates with it.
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
        setContentView(R.layout.magazin_tabs_layout);
        KlinikaXPSettings.CurrentActivity = KlinikaXPMagazinTab.this;  	
        
        //Define ArrayList Object FeedItem.
        m_orders = new ArrayList<ItemRow>();  
	           
          //Define a new Adapter
          //First parameter - Context
          //Second parameter - Layout for the row
          //Third - the Array of data
             
          m_adapter = new OrderAdapter(this, R.layout.actclients, m_orders);
             
          //Assign the adapter to ListView
          ListView myList = (ListView) findViewById(R.id.ActionMag);
          // The row below goes into the same list the adapter wraps; because it is added during
          // onCreate, before the first layout, it appears without notifyDataSetChanged.
          myList.setAdapter(m_adapter);
             
          //Add data to the ArrayList
          ItemRow o1 = new ItemRow();
          o1.setID(1);
          o1.setNazwa("Magazyn");
          o1.setOpis("Przegl\u0105daj stany magazynowe"); 
          o1.setImg(R.drawable.stockroom2); 
	      m_orders.add(o1);

         // This looks up the same ListView as myList, keeping it in a field for the click
         // listener.
         lv = (ListView)findViewById(R.id.ActionMag);
         lv.setClickable(true);

         lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
         	@Override
         	public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
         	    
         		ItemRow o = (ItemRow)lv.getItemAtPosition(position); 
         		
         		// Only ID 1 has an action; any other ID does nothing.
         		switch (o.getID()) {
         		case 1: // magazin
        	        Intent intent = new Intent(Intent.ACTION_VIEW);
    		  		// The target is named by package and class name, so the class must belong to
    		  		// the main.klinikaxp package.
    		  		intent.setClassName("main.klinikaxp", KlinikaXPMagazin.class.getName());
    		  		startActivity(intent);        	        
        	        break;
         		}
         	}
         });

    } 
	
}

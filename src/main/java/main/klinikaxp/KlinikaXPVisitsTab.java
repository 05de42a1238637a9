/*
 * Shows a small action menu for visits: a list of two fixed rows, each row with a title, a
 * description and an icon. A custom ArrayAdapter draws the rows from the m_orders list. A click
 * reads the row's ID and opens either the new-visit screen or the visit-list screen. The theme is
 * applied from the stored settings in the same way as on the other screens.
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
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

public class KlinikaXPVisitsTab  extends Activity
{
	/**
	 * The adapter is given this same list, so the rows added to it in onCreate are the rows shown.
	 */
	private ArrayList<ItemRow> m_orders = null;
	private OrderAdapter m_adapter;
	private ListView lv;
	
	/**
	 * One menu row. ID selects the action in the click listener, and Img is a drawable resource
	 * id.
	 */
	public static class ItemRow
	{
        private Integer ID;
        private String Nazwa;
		private String Opis;
		private Integer Img;
		
        public Integer getID(){
            return ID;
        }
        public void setID(Integer ID){
            this.ID = ID;
        }
		public String getNazwa() {
			return Nazwa;
		}
		public void setNazwa(String Nazwa) {
			this.Nazwa = Nazwa;
        }
        public String getOpis() {
			return Opis;
		}
		public void setOpis(String Opis) {
			this.Opis = Opis;
        }
        public Integer getImg() {
			return Img;
		}
		public void setImg(Integer Img) {
			this.Img = Img;
		}
	}
	
	/**
	 * Draws each row from the actclients layout, filling its title, description and icon from one
	 * ItemRow.
	 */
	private class OrderAdapter extends ArrayAdapter<ItemRow> {

		private ArrayList<ItemRow> items;

		public OrderAdapter(Context context, int textViewResourceId, ArrayList<ItemRow> items) {
			super(context, textViewResourceId, items);
			this.items = items;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			// A recycled row view is reused as it is, and a new one is inflated only when none is
			// passed in.
			if (v == null) {
				LayoutInflater vi = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.actclients, null);
			}
			ItemRow o = items.get(position);
			if (o != null) {
				TextView t0 = (TextView)v.findViewById(R.id.NameText);
				TextView t5= (TextView)v.findViewById(R.id.OpisText);
				ImageView i0= (ImageView)v.findViewById(R.id.RecIcon);
				
				// Each view is filled only if the row layout has it, so a layout without one of
				// these views still works.
				if (t0 != null) {
						t0.setGravity(Gravity.TOP | Gravity.LEFT);
						t0.setTypeface(Typeface.DEFAULT_BOLD);
						t0.setText(o.getNazwa());
				}
				if (t5 != null) {
					// Opis must be set, because a null description throws here on toString.
					t5.setText(o.getOpis().toString());
					t5.setGravity(Gravity.BOTTOM | Gravity.LEFT);
					t5.setText(o.getOpis());
				}
				if(i0 != null){
					// Img is unboxed here, so every row needs an icon id.
					i0.setImageResource(o.getImg());
				}
			}
			return v;
		}
	}
	
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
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
        this.setContentView(R.layout.visits_tabs_layout);
        KlinikaXPSettings.CurrentActivity = this;
        
        m_orders = new ArrayList<ItemRow>();
		m_adapter=new OrderAdapter(this, R.layout.actclients, m_orders);
		ListView myList = (ListView) findViewById(R.id.ActionVisits);
		
	    

		myList.setAdapter(m_adapter);
		
		// pozycje menu wizyt
		ItemRow o1 = new ItemRow();
		o1.setID(1);
		o1.setNazwa("Nowa wizyta");
	    o1.setOpis("Dodaj nową wizytę");
	    o1.setImg(R.drawable.new_visit);
        m_orders.add(o1);
        ItemRow o2 = new ItemRow();
		o2.setID(2);
		o2.setNazwa("Lista wizyt");
	    o2.setOpis("Wyświetl listę wizyt");
	    o2.setImg(R.drawable.visit_list);
        m_orders.add(o2);

	    // This finds the same list view as myList. It is kept in a field so the click listener can
	    // read rows from it.
	    lv = (ListView)findViewById(R.id.ActionVisits);
	    lv.setClickable(true);
	    
		//wskazujemy co zrobić po kliknięciu na jakiś element z listy
		lv.setOnItemClickListener(new OnItemClickListener() 
		{
			@Override
		        public void onItemClick(AdapterView<?> arg0, View arg1,
		                int position, long arg3) {
 
		            // The row's ID chooses the screen: 1 opens KlinikaXPNewVisits and 2 opens
		            // KlinikaXPVisits. Any other ID does nothing.
		            ItemRow o = (ItemRow)lv.getItemAtPosition(position);
		            
		            switch(o.getID()){
		            
		            case 1: //nowa wizyta
		            	Intent intentNV = new Intent(Intent.ACTION_VIEW);
			            intentNV.setClassName("main.klinikaxp", KlinikaXPNewVisits.class.getName());
			            startActivity(intentNV);
		            	break;
		            
		            case 2: //lista wizyt
		            	Intent intent = new Intent(Intent.ACTION_VIEW);
			            intent.setClassName("main.klinikaxp", KlinikaXPVisits.class.getName());
			            startActivity(intent);
		            	break;
		            }
		        }
		});		
    }
}

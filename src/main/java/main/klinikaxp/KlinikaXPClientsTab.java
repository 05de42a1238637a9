/*
 * Shows a fixed two-row menu for client actions and opens the matching screen when a row is
 * tapped. onCreate applies the saved theme, binds OrderAdapter to the ActionClients list and adds
 * the rows to the same list the adapter holds. Each row carries a numeric ID, and the click
 * listener switches on that ID: 1 opens an empty client form and 2 opens the client list.
 */
package main.klinikaxp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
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

public class  KlinikaXPClientsTab extends Activity{
	/**
	 * Plain row holder. ID is the action key for the click switch, and Img is a drawable resource
	 * id.
	 */
	public static class ItemRow {
		private Integer ID;
		private String Nazwa;
		private String Opis;
		private Integer Img;
		
		public Integer getID() {
			return ID;
		}
		public void setID(Integer iD) {
			ID = iD;
		}
		public String getNazwa() {
			return Nazwa;
		}
		public void setNazwa(String nazwa) {
			Nazwa = nazwa;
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
	 * Renders ItemRow entries from the list given to the constructor, which is the same list the
	 * ArrayAdapter superclass uses.
	 */
	private class OrderAdapter extends ArrayAdapter<ItemRow> {

        private ArrayList<ItemRow> items;

        public OrderAdapter(Context context, int textViewResourceId, ArrayList<ItemRow> items) {
                super(context, textViewResourceId, items);
                this.items = items;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
                // Reuses a recycled row view when one is offered and inflates actclients only when
                // none is.
                View v = convertView;
                if (v == null) {
                    LayoutInflater vi = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    v = vi.inflate(R.layout.actclients, null);
                }
                ItemRow o = items.get(position);
                // Each view lookup is null-checked, so a layout missing one of them still shows
                // the rest.
                if (o != null) {
			TextView NameText = (TextView) v.findViewById(R.id.NameText);
                        TextView OpisText = (TextView) v.findViewById(R.id.OpisText);
                        ImageView RecIcon = (ImageView) v.findViewById(R.id.RecIcon);
                        if (NameText != null) {
                              NameText.setGravity(Gravity.TOP | Gravity.LEFT);
                              NameText.setTypeface(Typeface.DEFAULT_BOLD);
                              NameText.setText(o.getNazwa());
                        }
                        if (OpisText != null) {
                              OpisText.setText(o.getOpis().toString());
                              OpisText.setGravity(Gravity.BOTTOM | Gravity.LEFT);
                              OpisText.setText(o.getOpis());
                        }
                        if (RecIcon != null) {
                        	 // getImg() is unboxed here, so every row must have Img set.
                        	 RecIcon.setImageResource(o.getImg());
                        }
                }
                return v;
		}
} 
	
    private OrderAdapter m_adapter;
    private ArrayList<ItemRow> m_orders = null;
    private ListView lv;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		DatabaseHandlerParams dbParam = new DatabaseHandlerParams(this);
		String theme = dbParam.getParamValue("Theme");
		// The theme is chosen before super.onCreate and setContentView so that it applies to the
		// inflated layout; only "Light" and "Black" change it.
		if(theme.compareTo("") != 0){
			if(theme.compareTo("Light") == 0){
				 getApplication().setTheme(R.style.KlinikaXPThemeLight);
				 setTheme(R.style.KlinikaXPThemeLight);
			}
			else
				 if(theme.compareTo("Black") == 0){	
					 getApplication().setTheme(R.style.KlinikaXPThemeBlack);
					 setTheme(R.style.KlinikaXPThemeBlack);
				 }
		}
		dbParam.close();
		super.onCreate(savedInstanceState);
		setContentView(R.layout.clients_tabs_layout); 
		KlinikaXPSettings.CurrentActivity = this;
		
        m_orders = new ArrayList<ItemRow>();
        // m_orders is handed to the adapter before rows are added. The rows appear because the
        // adapter reads that same list when the view is laid out.
        this.m_adapter = new OrderAdapter(this, R.layout.actclients, m_orders);
        ListView myList = (ListView) findViewById(R.id.ActionClients);
        myList.setAdapter(this.m_adapter);
        try {
                ItemRow record = null;
                record = new ItemRow();
                // IDs 1 and 2 must match the cases in the click switch below; the row's position
                // in the list is not used.
                record.setID(1);
                record.setNazwa("Nowy Klient");
                record.setOpis("Dodaj nowego klienta");
                record.setImg(R.drawable.user_add);
                m_orders.add(record);	

                record = new ItemRow();
                record.setID(2);
                record.setNazwa("Lista klientów");
                record.setOpis("Wyświetl listę klientów");
                record.setImg(R.drawable.users);
                m_orders.add(record);	
        } catch (Exception e) {
                Log.e("BACKGROUND_PROC", e.getMessage());
        }
        lv= (ListView)findViewById(R.id.ActionClients);
        lv.setClickable(true);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, final View clickedView, int position, long id) {
              ItemRow selectedRow = (ItemRow) lv.getItemAtPosition(position);
              // getID() is unboxed for the switch; any ID other than 1 or 2 does nothing.
              switch(selectedRow.getID()){
              	case 1:{
  	            	// No CustId extra is sent, so KlinikaXPClientsMore opens as a new client with
  	            	// the "<AUTO>" code. startActivity is used, so its result is not received
  	            	// here.
  	            	Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setClassName("main.klinikaxp", KlinikaXPClientsMore.class.getName() );
              		startActivity(intent);
              		break;
              	}
              	case 2:{
              		Intent intent = new Intent(Intent.ACTION_VIEW);
  					intent.setClassName("main.klinikaxp", KlinikaXPClients.class.getName() );
              		startActivity(intent);
              		break;
              	}
              }
            }  
      });
	}
}

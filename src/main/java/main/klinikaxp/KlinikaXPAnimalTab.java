/*
 * Shows a fixed menu of ItemRow entries and runs the action chosen by each row's ID. onCreate
 * applies the theme stored in the params database and fills the list, adding the multimedia row
 * only on Wi-Fi. It then binds a click handler that switches on the tapped row's ID to start
 * another activity, show an information dialog or run SynchronizeDB on a new thread. SynchronizeDB
 * stops the background DbSynchronize held in the static KlinikaXPSettings.Synch, runs one
 * synchronization bound to this activity and waits for it, then stores and starts a fresh
 * background one. The activity also registers itself as KlinikaXPSettings.CurrentActivity.
 */
package main.klinikaxp;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import common.AskAlert;

import java.util.ArrayList;

import main.synchronize.DbSynchronize;

public class KlinikaXPAnimalTab extends Activity{
	
	private ProgressDialog pDialog;
	private ListView lv;
	private ArrayList<ItemRow> m_orders = null;
	private OrderAdapter m_adapter;
	private Dialog dialog;
	private BluetoothService mService;
	
	/**
	 * Runs on a worker thread started from the Synchronizacja row, so the join below blocks that
	 * thread rather than the UI. The show and dismiss calls are posted to the UI queue in that
	 * order, so the dialog is shown before it is dismissed, with ExitThread on the old
	 * synchronizer running in between.
	 */
	private Runnable SynchronizeDB = new Runnable() {
		public void run() {
			runOnUiThread(new Runnable() {
		          public void run() {
		        	  	pDialog = ProgressDialog.show(KlinikaXPAnimalTab.this, "", KlinikaXPAnimalTab.this.getString(R.string.LoadData));		                		               		                		                         	  	
		          }
		      });

			// Null until a first full pass below has finished, so the first run has nothing to
			// stop.
			if (KlinikaXPSettings.Synch!=null) {
				KlinikaXPSettings.Synch.ExitThread();
			}
			
			
			runOnUiThread(new Runnable() {
		          public void run() {
		        	  	pDialog.dismiss();
		          }
		    });
			
			//Pobierz czy sychronizowano
			DatabaseHandlerParams dbParam  = new DatabaseHandlerParams(KlinikaXPAnimalTab.this);
			// Any value other than "T" for this vet's key triggers the first-sync notice.
			if (dbParam.getParamValue(KlinikaXPSettings.VetCode+"_SYNCHRONIZED").compareTo("T")!=0){
				AskAlert dialog = new AskAlert(KlinikaXPAnimalTab.this);				
				dialog.showDialogOK("Pierwsza synchronizacja potrwa kilka minut...");
			}
			
			dbParam.close();
			// This instance gets the activity as its second argument, whereas the replacement
			// started after join gets null.
			DbSynchronize Synch = new DbSynchronize(getApplicationContext(),KlinikaXPAnimalTab.this);
			Synch.start();				
			try {
				// Waits until the activity-bound synchronization finishes, so the background
				// synchronizer is only started afterwards. If the wait is interrupted, no
				// replacement is started and KlinikaXPSettings.Synch keeps the instance stopped
				// above.
				Synch.join();
				
				KlinikaXPSettings.Synch = new DbSynchronize(getApplicationContext(),null);
				KlinikaXPSettings.Synch.start();
				
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			
			
		}
		
	};	
	
	/**
	 * Returning false for the back key without calling super skips the default back handling done
	 * in super.onKeyDown.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent msg) {
	    if (keyCode == KeyEvent.KEYCODE_BACK) {	    	
	        return false;
	    }
	    return super.onKeyDown(keyCode, msg);
	}	
	
    /**
     * The theme must be set before super.onCreate and setContentView so the inflated views use it;
     * an empty or unrecognised value keeps the theme from the manifest.
     */
    public void onCreate(Bundle savedInstanceState) {
    	
    	//Sprawdź ktory temat...
    	DatabaseHandlerParams dbParam = new DatabaseHandlerParams(this);
        String theme = dbParam.getParamValue("Theme");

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
    	setContentView(R.layout.animal_tabs_layout);
    	
    	KlinikaXPSettings.CurrentActivity = this;    	

        // Rows appear in the order added, while clicks are dispatched on ID, not position: without
        // Wi-Fi the second row is Vademecum with ID 5, with Wi-Fi it is Multimedia with ID 3.
        m_orders = new ArrayList<ItemRow>();
        this.m_adapter = new OrderAdapter(this, R.layout.actclients, m_orders);
        ListView myList = (ListView) findViewById(R.id.ActionAnimals );
        myList.setAdapter(m_adapter);
        
        //Dodaj do listy
        ItemRow o1 = new ItemRow();            
        o1.setID(2);
        o1.setNazwa(getString(R.string.TimeTable));
        o1.setOpis(getString(R.string.TimeTableDesc));
        o1.setImg(android.R.drawable.ic_menu_today);
        m_orders.add(o1);        
        
        //Multimedia tylko przez WiFi
        ConnectivityManager cm = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
 		// With no active network netType is -1, which matches no case, so only Wi-Fi adds the
 		// multimedia row.
 		int netType = info != null ? info.getType() : -1;
 		
 		switch (netType) {
			case ConnectivityManager.TYPE_WIFI:
				ItemRow o11 = new ItemRow();            
		        o11.setID(3);
		        o11.setNazwa("Mutlimedia");
		        o11.setOpis(getString(R.string.MediaDesc));
		        o11.setImg(R.drawable._multimedia);
		        m_orders.add(o11);	 
		        
		        break;
		}        
 		
 		ItemRow o11 = new ItemRow();            
	    o11.setID(5);
	    o11.setNazwa(getString(R.string.Vademecum));
	    o11.setOpis("Vademecum leków");
	    o11.setImg(R.drawable.vademecum);
	    m_orders.add(o11);	
 		
 		ItemRow o12 = new ItemRow();            
	    o12.setID(4);
	    o12.setNazwa("Synchronizacja");
	    o12.setOpis("Wykonaj ręczną synchronizację danych");
	    o12.setImg(R.drawable.synchronize);
	    m_orders.add(o12);
	    
 		//Ustawienia
        ItemRow o13 = new ItemRow();            
        o13.setID(0);
        o13.setNazwa(getString(R.string.Settings));
        o13.setOpis(getString(R.string.SettingsDesc));
        o13.setImg(R.drawable._settings);
        m_orders.add(o13);
        
	    ItemRow o14 = new ItemRow();            
        o14.setID(1);
        o14.setNazwa(getString(R.string.Info));
        o14.setOpis(getString(R.string.InfoDesc));
        o14.setImg(android.R.drawable.ic_dialog_info);
        m_orders.add(o14);
        
        lv = (ListView) findViewById(R.id.ActionAnimals);
        lv.setClickable(true);
        
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {								
				ItemRow o = (ItemRow) lv.getItemAtPosition(position);				
				
				// Each case matches an ID set on a row above.
				switch(o.getID()) {
				case 0:
					Intent intent =  new Intent(Intent.ACTION_VIEW);
					intent.setClassName("main.klinikaxp",KlinikaXPSettingsFrm.class.getName());
		    		startActivity(intent);
					break;
				case 1:
					// Kept in a field so the close button's listener can dismiss it.
					dialog = new Dialog(KlinikaXPAnimalTab.this);
		    		dialog.setContentView(R.layout.information);
		    		dialog.setTitle(R.string.Info);

		    		TextView BtnText = (TextView) dialog.findViewById(R.id.AppVer);
		    		BtnText.setText("1.1.11.9");
		    		
		    		Button BtnClose = (Button) dialog.findViewById(R.id.BtnClose);
		    		
		    		TextView KXPVer = (TextView) dialog.findViewById(R.id.KlinikaXPVersionText);
		    		// Maps the licence letter B, P or S to its string; any other value shows
		    		// "Demo".
		    		if (KlinikaXPSettings.LicVersion.compareTo("B")==0) {
		    			KXPVer.setText(R.string.LicB);
		    		} else if (KlinikaXPSettings.LicVersion.compareTo("P")==0) {
		    			KXPVer.setText(R.string.LicP);
		    		} else if (KlinikaXPSettings.LicVersion.compareTo("S")==0) {
		    			KXPVer.setText(R.string.LicS);
		    		} else {
		    			KXPVer.setText("Demo");
		    		}
		    		
		    		BtnClose.setOnClickListener(new View.OnClickListener() {
		                public void onClick(View v)
		                {	                    
		                        dialog.dismiss();		                        
		                }
		    		});
		    		dialog.show();					
					break;
				case 2:
					Intent intent2 =  new Intent(Intent.ACTION_VIEW);
					intent2.setClassName("main.klinikaxp",KlinikaXPTerm.class.getName());
		    		startActivity(intent2);					
					break;
				case 3:
					// A failed read is ignored and leaves Host empty, which, like an unset host,
					// opens KlinikaXPSmbSettings instead of KlinikaXPMedia.
					DatabaseHandlerParams db = new DatabaseHandlerParams(KlinikaXPAnimalTab.this);
					String Host = "";
					try {
						Host = db.getParamValue("SmbHost");
					} catch (Exception e) {
						
					}
					
					db.close();
					if (Host.compareTo("")==0) {
						Intent intent3 =  new Intent(Intent.ACTION_VIEW);
						intent3.setClassName("main.klinikaxp",KlinikaXPSmbSettings.class.getName());
						startActivity(intent3);					
					} else {
						Intent intent3 =  new Intent(Intent.ACTION_VIEW);
						intent3.setClassName("main.klinikaxp",KlinikaXPMedia.class.getName());					
						startActivity(intent3);
					}					
					break;
				case 4:					
					// Runs on its own thread because SynchronizeDB blocks in join; each tap starts
					// another thread.
					Thread t = new Thread(SynchronizeDB);
					t.start();					
					break;
				case 5:
					Intent intent5 =  new Intent(Intent.ACTION_VIEW);
					intent5.setClassName("main.klinikaxp",KlinikaXPVademecum.class.getName());
		    		startActivity(intent5);					
					break;
				}
			}
        });        
    }
    
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        
            mService.onActivityResult(requestCode, resultCode, data);
    	
    }    
    
	/**
	 * Binds ItemRow values into R.layout.actclients rows; it holds the same list object the
	 * activity appends to, so rows added in onCreate reach it.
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
	            // Reuses a recycled row view when given one and inflates only otherwise.
	            if (v == null) {
	                LayoutInflater vi = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	                v = vi.inflate(R.layout.actclients, null);
	            }
	            ItemRow o = items.get(position);
	            if (o != null) {
	                    TextView t0 = (TextView) v.findViewById(R.id.NameText);
	                    TextView t5 = (TextView) v.findViewById(R.id.OpisText);
	                    ImageView i0 = (ImageView) v.findViewById(R.id.RecIcon);

	                    // Each view is null-checked, so a layout lacking one of these ids just
	                    // leaves that part out.
	                    if (t0!=null) {
	                    	t0.setGravity(Gravity.TOP | Gravity.LEFT);
	                    	t0.setTypeface(Typeface.DEFAULT_BOLD);
	                    	t0.setText(o.getNazwa());
	                    }

	                    if (t5 != null) {
	                    	t5.setText(o.getOpis().toString());
	                    	t5.setGravity(Gravity.BOTTOM | Gravity.LEFT);
	                    	t5.setText(o.getOpis());
	                    }
	                    
	                    if (i0 != null) {                    	
	                    	i0.setImageResource(o.getImg());
	                    }

	            }
	            return v;
	    }
	}	
	
    /**
     * Plain holder for one menu row; ID is the action code read by the click switch, Img a
     * drawable resource id.
     */
    public static class ItemRow{
		private Integer ID;
		private String Nazwa;
		private String Opis;
		private Integer Img;
		
		
		public Integer getID() {
			return ID;
		}
		public void setID(Integer ID) {
			this.ID = ID;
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
}

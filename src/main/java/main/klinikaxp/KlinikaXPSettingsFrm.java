/*
 * Shows the settings menu as a list of icon rows after applying the stored theme. "Multimedia" is
 * always row 0, and "Wygląd" is added as row 1 only on API 14 or later. Tapping a row dispatches
 * by its position: row 0 opens the SMB settings screen, and row 1 runs QueryTheme on a new thread.
 * QueryTheme stores the chosen theme as the "Theme" parameter and relaunches the app from the UI
 * thread so every screen is rebuilt with the new style.
 */
package main.klinikaxp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import common.AskAlert;

import java.util.ArrayList;

import main.klinikaxp.KlinikaXPStruct.ImageItem;

public class KlinikaXPSettingsFrm extends Activity {
	
	private ListView SettingsList = null;
	private OrderAdapter m_adapter;
	private ArrayList <ImageItem> m_orders = null;
	@Override
    protected void onCreate(Bundle savedInstanceState) {
		
		// The stored theme must be set before setContentView so the layout inflates with it; an
		// empty or unrecognised value keeps the manifest default.
		DatabaseHandlerParams dbParam = new DatabaseHandlerParams(this);
		String theme = dbParam.getParamValue("Theme");
		if (theme.compareTo("")!=0){
			if (theme.compareTo("Light")==0){
				
				getApplication().setTheme(R.style.KlinikaXPThemeLight);
				setTheme(R.style.KlinikaXPThemeLight);
			}
			else if (theme.compareTo("Black")==0){
				getApplication().setTheme(R.style.KlinikaXPThemeBlack);
				setTheme(R.style.KlinikaXPThemeBlack);
			}
		}
		dbParam.close();
        setContentView(R.layout.settings);
        SettingsList = (ListView) findViewById(R.id.SettingList);
        KlinikaXPSettings.CurrentActivity = this;
       
        // The adapter wraps this same list, so rows added here during onCreate appear without a
        // separate refresh call.
        m_orders = new ArrayList<ImageItem>();
        this.m_adapter = new OrderAdapter(this, R.layout.settingsrow, m_orders);
        SettingsList.setAdapter(this.m_adapter);
        ImageItem o = new ImageItem();
        o.ImageResource = R.drawable._share;
        o.Title = "Multimedia";
        o.rowText = "Zmień ustawienia dostępu do multimediów przez sieć LAN";
        m_orders.add(o);
        // On devices below API 14 only position 0 exists, so the theme branch of the click handler
        // cannot be reached.
        if  (KlinikaXPSettings.androidMinimum(14))
        {
	        o = new ImageItem();
	        o.ImageResource = R.drawable.themes_32;
	        o.Title = "Wygląd";
	        o.rowText = "Wybierz ciemny lub jasny styl";
	        m_orders.add(o);
        }
        SettingsList.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				// Positions follow the order in which rows were added to m_orders; a new row must
				// be appended in the matching order.
				switch (position)
				{
					case 0:{
						
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setClassName("main.klinikaxp", KlinikaXPSmbSettings.class.getName());
						startActivity(intent);
						break;
					}
					case 1:{
						// The dialog and database work run off the UI thread; changeToTheme later
						// posts the restart back to it.
						Thread t = new Thread(QueryTheme);
				        t.start();
						break;
					}
				}
			}
        
        });
        super.onCreate(savedInstanceState);
	}
	

	
	/**
	 * Binds each ImageItem to the settingsrow layout: icon, title and description text.
	 */
	private class OrderAdapter extends ArrayAdapter<ImageItem> {

        private ArrayList<ImageItem> items;

        public OrderAdapter(Context context, int textViewResourceId, ArrayList<ImageItem> items) {
                super(context, textViewResourceId, items);
                this.items = items;
        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
                View v = convertView;
                // Inflates a new row only when the list gives no recycled view; a recycled view is
                // refilled with the current item's values.
                if (v == null) {
                    LayoutInflater vi = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    v = vi.inflate(R.layout.settingsrow, null);
                }
                ImageItem o = getItem(position);
                if (o != null) {
                	ImageView img = (ImageView) v.findViewById(R.id.ImageSettingRow);
                	TextView tv = (TextView) v.findViewById(R.id.TextRow);
                	TextView Title = (TextView) v.findViewById(R.id.TextTitle);
                	img.setImageResource(o.ImageResource);
                	tv.setText(o.rowText);
                	Title.setText(o.Title);
                }
                return v;
        }
	}
	
	/**
	 * A true answer to the dialog means the first button, "Jasny", which maps to Light; any other
	 * answer maps to Black. The choice is saved before the restart so the relaunched activities
	 * read it in onCreate.
	 */
	private Runnable QueryTheme = new Runnable(){
	    @Override
	    public void run() {
	    	DatabaseHandlerParams dbParam = new DatabaseHandlerParams(KlinikaXPSettingsFrm.this);
	        if (new AskAlert(KlinikaXPSettingsFrm.this).showCustomQuery("Proszę wybrać wygląd", "", "Jasny", "Ciemny") == true){
	        	getApplication().setTheme(R.style.KlinikaXPThemeLight);
	        	dbParam.addParam("Theme", "Light");
	        	changeToTheme(KlinikaXPSettingsFrm.this);
	        }
	        else{
	        	getApplication().setTheme(R.style.KlinikaXPThemeBlack);
	        	dbParam.addParam("Theme", "Black");
	        	changeToTheme(KlinikaXPSettingsFrm.this);
	        }
	        
	        dbParam.close();
	    }
	};
	/**
	 * Starts the package's launch activity with CLEAR_TOP, so activities are created again and
	 * apply the newly stored theme.
	 */
	private void RestartApp() {
		 Intent i = getBaseContext().getPackageManager()
		       .getLaunchIntentForPackage( getBaseContext().getPackageName() );
		 i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		 
		 startActivity(i);
		 }
	public void changeToTheme(Activity activity)
	{
		// RestartApp is called from QueryTheme's worker thread, so the activity start is posted to
		// the UI thread.
		activity.runOnUiThread(new Runnable(){
		    @Override
		    public void run() {
		    	RestartApp();
		    }
		});
	}
}

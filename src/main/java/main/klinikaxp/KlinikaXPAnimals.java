/*
 * Lists animals, optionally limited to one customer and a search text, and opens the chosen
 * animal's details. Loading runs on a background thread through the viewOrders runnable: with
 * KlinikaXPSettings.useSynchronize set it reads DataFromSQLite.getAnimals, otherwise getData
 * fetches JSON over HTTP. Both paths leave the result in m_orders and post returnRes, which copies
 * it into the adapter on the UI thread and closes the progress dialog. RunClients starts the first
 * load only when the launching intent carries extras; later loads come from SearchAnimal.
 */
package main.klinikaxp;

import android.app.Activity;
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

import main.db.DataFromSQLite;
import main.klinikaxp.KlinikaXPStruct.Animals;

import org.json.JSONArray;
import org.json.JSONException;

public class KlinikaXPAnimals extends Activity {
	
	private ProgressDialog m_ProgressDialog = null; 
	private OrderAdapter m_adapter;
	
	private ListView lv;
	
	/**
	 * Latest load result; the loader thread replaces it and returnRes reads it on the UI thread.
	 */
	private ArrayList<Animals> m_orders = null;

	private EditText Searchtext = null;
	/**
	 * Null until the first search; after that it holds the field's text, possibly empty.
	 */
	private String Search = null;
	/**
	 * Taken from the intent extras; null when no extras were passed or the key is absent.
	 */
	private String CustId = null;
	private String CustName = null;
			
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0, 0, 0, R.string.NewAnimal).setIcon(R.drawable.animals_add);
		menu.add(0, 1, 0, R.string.Filter).setIcon(R.drawable.filter);
		return true;
	}	
	
	/**
	 * Only id 0 has an action; every id returns true, marking the selection handled.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
			case 0:						
				Intent intent  = new Intent(Intent.ACTION_VIEW);
		    	intent.setClassName("main.klinikaxp",KlinikaXPAnimalsMore.class.getName());				
				startActivity(intent);						
				break;
			}						
			
			return true;    
	}

	/**
	 * Resets the screen to an empty list with a fresh adapter bound to the list object created
	 * here, so later results are copied into it by returnRes rather than swapped in.
	 */
	public void RunClients() {
    	setContentView(R.layout.animals);
        
        m_orders = new ArrayList<Animals>();
        this.m_adapter = new OrderAdapter(this, R.layout.animalsrow, m_orders);
        ListView myList = (ListView) findViewById(android.R.id.list );
        myList.setAdapter(m_adapter);
        
        viewOrders = new Runnable(){
            public void run() {
        		if (KlinikaXPSettings.useSynchronize) {
        			m_orders = DataFromSQLite.getAnimals(Search,CustId,KlinikaXPAnimals.this,m_ProgressDialog);
        			runOnUiThread(returnRes);
        		} else {
        			getData();
        		}
            }
        };              
                
        //Widoki
        if (getIntent().getExtras() != null) {
			CustId = getIntent().getExtras().getString("CustId");
			CustName = getIntent().getExtras().getString("CustName");
			
			m_ProgressDialog = new ProgressDialog(this);

	
			m_ProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			m_ProgressDialog.setCancelable(false);
			m_ProgressDialog.setTitle(R.string.LoadData);			
			m_ProgressDialog.show();
			
			Thread thread =  new Thread(null, viewOrders, "MagentoBackground");
			thread.start();
        }    	
		
	}
	
	/**
	 * Clears the shown rows first so new results replace rather than follow the old ones; a new
	 * progress dialog is built because returnRes dismisses the previous one.
	 */
	private void SearchAnimal() {
		Search = Searchtext.getText().toString();
		m_adapter.clear();
		m_ProgressDialog = new ProgressDialog(this);

		m_ProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		m_ProgressDialog.setCancelable(false);
		m_ProgressDialog.setTitle(R.string.LoadData);			
		m_ProgressDialog.show();
		
		// Reads Search and CustId only when it runs, so the values set above are the ones used.
		viewOrders = new Runnable(){
            public void run() {
            	if (KlinikaXPSettings.useSynchronize) {
            		m_orders = DataFromSQLite.getAnimals(Search,CustId,KlinikaXPAnimals.this,m_ProgressDialog);
        			runOnUiThread(returnRes);
            	} else {
            		getData();
            	}            	
            }
        };
		Thread thread =  new Thread(null, viewOrders, "MagentoBackground");
		thread.start();						
    }
    
	/**
	 * The stored theme must be applied before super.onCreate; RunClients then sets the content
	 * view again and may already start a load.
	 */
	@Override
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
    	setContentView(R.layout.animals);    	

    	RunClients();
    	KlinikaXPSettings.CurrentActivity = this;
    	
    	ImageView FindBtn = (ImageView) findViewById(R.id.AnimalFindBtn);
    	FindBtn.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				SearchAnimal();				
			}
		});
		
    	Searchtext = (EditText) findViewById(R.id.AniSearch);
    	// Enter is handled only on key down so one press runs one search, and returning true
    	// consumes the event.
    	Searchtext.setOnKeyListener(new View.OnKeyListener() {
			
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if ((event.getAction() == KeyEvent.ACTION_DOWN) &&
						(keyCode == KeyEvent.KEYCODE_ENTER)) {
					SearchAnimal();
					return true;
				}
				
				return false;
			}
		});
        
        lv = (ListView)findViewById(android.R.id.list);
        lv.setClickable(true);
        
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {		

			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {								
				Animals o = (Animals) lv.getItemAtPosition(position);
				// Passed through a static field, so the detail screen reads whichever animal was
				// tapped last.
				KlinikaXPAnimalInfo.AniId = o.getAniId();
				Intent intent  = new Intent(Intent.ACTION_VIEW);
				intent.setClassName("main.klinikaxp",KlinikaXPAnimalInfo.class.getName());				
				startActivity(intent);				
			}
		});
        
        ImageView ib = (ImageView) findViewById(R.id.AniAddBtn);
        ib.setOnClickListener(new View.OnClickListener() {               
            public void onClick(View v) {
            	Intent intent  = new Intent(Intent.ACTION_VIEW);
            	intent.setClassName("main.klinikaxp",KlinikaXPAnimalsMore.class.getName());				
				startActivity(intent);					
            }
        });

    }    
    
    private Runnable viewOrders;
    /**
     * Copies every loaded row into the adapter and dismisses the dialog in every case, so an empty
     * or null result still closes it.
     */
    private Runnable returnRes = new Runnable(){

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
    
	@SuppressWarnings("static-access")
	private void getData() {
		try{
				// Builds the query, e.g. Search "Rex" and CustId "12" give
				// "method=animals&sSearch=Rex&CustId=12"; an empty search box still adds
				// "&sSearch=" because Search is then "" rather than null.
				String opt = "method=animals";
				if (Search!=null) {
					opt+="&sSearch="+Search;	
				}
								
				if (CustId!=null) {
					opt+="&CustId="+CustId;	
				}				
    	        	
				JSONArray jArray = KlinikaXPData.HTTPJSONGet(opt,KlinikaXPAnimals.this);
				if (jArray!=null) {
					m_orders = new ArrayList<Animals>();						
					
					// Max is the row count and progress is the index of the row being parsed.
					m_ProgressDialog.setMax(jArray.length());
					
					for(int i=0;i<jArray.length();i++){
						
						m_ProgressDialog.setProgress(i);
						
						// Each row is a positional array: 0 Wlasc, 1 Nazwa, 2 Gat, 3 Rasa, 4
						// AniId, 5 GatId, 7 the IsGodpod flag, 8 Indexel and 9 Lissetky when
						// present; index 6 is not read.
						JSONArray json_data = jArray.getJSONArray(i);
						try {
							Animals o1 = new Animals();
							o1.setNazwa(json_data.getString(1));
							o1.setWlasc(json_data.getString(0));
							o1.setGat(json_data.getString(2));
							o1.setRasa(json_data.getString(3));
				    		o1.setAniId(json_data.getString(4));
							o1.setGatId(json_data.getString(5));
							// A row of length 8 sets neither Indexel nor Lissetky; one of length 9
							// sets only Indexel.
							if (json_data.length()>8) {
								o1.setIndexel(json_data.getString(8));
							}
							
							if (json_data.getString(7)!=null) {
								// Only an exact "T" sets the flag.
								o1.IsGodpod = json_data.getString(7).compareTo("T") == 0;
							} else{
								o1.IsGodpod = false;
							}
							
							if (json_data.length()>9) {								
								o1.Lissetky = json_data.getString(9);
							}							
							
							m_orders.add(o1);
							
						} catch(Exception e) {
							 // A bad row is logged and skipped while the loop goes on; a row with
							 // fewer than 8 elements fails by index 7 at the latest.
							 Log.e("BACKGROUND_PROC", e.getMessage());
						}
					}
				}
                 // Posted even when jArray is null, so the dialog still closes.
                 runOnUiThread(returnRes);
                } catch (final JSONException e1) {
                 // A JSON error outside a single row's parsing, such as an element that is not an
                 // array, shows its message as a toast and still posts returnRes.
                 runOnUiThread(new Runnable() {
                	 public void run() {
                		 Toast.makeText(getBaseContext(), e1.getMessage(), Toast.LENGTH_LONG).show();
                	 }
                 });
                 runOnUiThread(returnRes);
         }    	     	
	}    
	
	
	/**
	 * Binds Animals into R.layout.animalsrow rows, backed by the list created in RunClients.
	 */
	private class OrderAdapter extends ArrayAdapter<Animals> {

		private ArrayList<Animals> items;
		
		public OrderAdapter(Context context, int textViewResourceId, ArrayList<Animals> items) {
			super(context, textViewResourceId, items);
			this.items = items;
		}
		
		/**
		 * Matches the upper-cased name against fixed species names. With no match, or a match with
		 * no icon, the ImageView is left empty.
		 */
		private void SetImageRow(String Gat,ImageView iv) {
			// Cleared first because rows are recycled, so an unmatched or icon-less value would
			// otherwise keep the previous row's picture.
			iv.setImageDrawable(null);
			if (Gat.toUpperCase().compareTo("PIES")==0) {
				iv.setImageResource(R.drawable.species_dog);							
			} else if (Gat.toUpperCase().compareTo("KOT")==0) {
				iv.setImageResource(R.drawable.species_cat);		
			} else if (Gat.toUpperCase().compareTo("MYSZ")==0) {
				//Brak ikony
			} else if (Gat.toUpperCase().compareTo("KROWA")==0) {
				iv.setImageResource(R.drawable.species_cow);							
			} else if (Gat.toUpperCase().compareTo("KURA")==0) {
				iv.setImageResource(R.drawable.species_hen);						
			} else if (Gat.toUpperCase().compareTo("WINIA")==0) {
				iv.setImageResource(R.drawable.species_pig);							
			} else if (Gat.toUpperCase().compareTo("WĄŻ")==0) {
				//Brak ikony
			} else if (Gat.toUpperCase().compareTo("KACZKA")==0) {
				//Brak ikony
			} else if (Gat.toUpperCase().compareTo("KOŃ")==0) {
				iv.setImageResource(R.drawable.species_horse);								
			}
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			if (v == null) {
				LayoutInflater vi = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.animalsrow, null);
			}
			Animals o = items.get(position);
			if (o != null) {
				TextView t0 = (TextView) v.findViewById(R.id.WlascText);
				TextView t1 = (TextView) v.findViewById(R.id.AniNameText);
				TextView t2 = (TextView) v.findViewById(R.id.GatText);
				TextView t3 = (TextView) v.findViewById(R.id.RasaText);
				ImageView iv = (ImageView) v.findViewById(R.id.icon);	
				
				if (t0!=null) {
					t0.setGravity(Gravity.TOP | Gravity.LEFT);
					t0.setTypeface(Typeface.DEFAULT_BOLD);
					t0.setText(o.getWlasc());
				}
				
				if (t1!=null) {
					t1.setGravity(Gravity.TOP | Gravity.LEFT);
					
					// Joins the non-empty parts with " / ", e.g. Nazwa "Rex", empty Indexel and
					// Lissetky "A1" give "Rex / A1"; both fields must be non-null here since
					// compareTo is called on them.
					String s = o.getNazwa();
					if (o.getIndexel().compareTo("")!=0) {
							s = s + " / " + o.getIndexel();
					} 
					
					if (o.Lissetky.compareTo("")!=0) {
							s = s + " / " + o.Lissetky;
					}					
					
					t1.setText(s);
				}
				
				if (t3!=null) {
					t3.setGravity(Gravity.BOTTOM | Gravity.LEFT);
					t3.setText(o.getRasae());
				}
				
				if (t2!=null) {
					t2.setText(o.getGat().toString());
					t2.setGravity(Gravity.BOTTOM | Gravity.LEFT);
				}
				
				// The icon is chosen from GatId, not the Gat text shown in t2.
				SetImageRow(o.getGatId(),iv);
				
				
			}
			return v;
		}
	}	
}

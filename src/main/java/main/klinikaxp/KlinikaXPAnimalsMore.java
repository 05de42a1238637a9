/*
 * Shows a form for one animal record, fills it from a server and saves it back or adds a new
 * record. onCreate applies the stored theme, reads the AniId extra and calls RunLoadData, which
 * binds the views and starts GetData on a worker thread. GetData fetches the record and the
 * dictionary lists, then posts LoadData to the UI thread to fill the adapters and fields. Choosing
 * a species runs GetRasa in the background to reload the breed list. On save, opt is built on the
 * UI thread, and SendPost adds the species and breed codes off-thread and posts them; OnSave then
 * reports the result and returns the animal and owner ids to the caller.
 */
package main.klinikaxp;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;

public class KlinikaXPAnimalsMore extends Activity {

	/**
	 * Id passed to showDialog and matched in onCreateDialog to build the birth-date picker.
	 */
	static final int DATE_DIALOG_ID = 0;
	
	/**
	 * Null for a new animal; set from the intent's AniId extra when an existing record is opened,
	 * and it switches loading and the save action between edit and add.
	 */
	public String AniId;
	private EditText mDateDisplay;
	private Button mPickDate;
	/**
	 * Picker date parts; mMonth is zero-based like Calendar.MONTH, so the shown month is mMonth+1.
	 */
	private int mYear;
	private int mMonth;
	private int mDay;
	
	/**
	 * Request parameters shared by save and delete; callers clear it before each request so values
	 * from an earlier attempt are not sent again.
	 */
	private List<NameValuePair> opt = new ArrayList<NameValuePair>();
	
	private boolean DeleltedRecord = false;
	
	// text fields
	private Spinner AniRasa = null;
	private Spinner AniGat = null;
	private Spinner AniSex = null;
	private Spinner StadoType = null;
	private EditText AniWlasc = null;
	private LinearLayout StadoTypeLL = null;
	private EditText AniDataUr = null;
	private EditText AniWaga = null;
	private EditText AniWagaDo = null;
	private EditText AniMicrochip = null;
	private EditText AniCode = null;
	private EditText AniNazwa = null;
	private EditText AniIndexel = null;
	private AutoCompleteTextView AniMasc = null;
	private Button aniBtnSave = null;
	private Button AniBtnCancel = null;
	
	/**
	 * Record fetched by GetData, read by index in LoadData; it stays null for a new animal or when
	 * the fetch fails.
	 */
	private JSONArray jArray = null;
	/**
	 * Name lists for the adapters, empty until the worker threads fill them.
	 */
	private String [] Gat = new String[0];
	private String [] Rasa = new String[0];
	private String [] Masc = new String[0];
	private String ItemCode = "";
	private ProgressDialog m_progressDialg = null;
	/**
	 * Species position whose breeds the breed spinner currently holds; starting at -1 makes the
	 * first species selection always load breeds.
	 */
	private int Idx = -1;
	/**
	 * Result of the last save: index 0 is the success flag, index 1 the saved code or an error
	 * text.
	 */
	private JSONArray res = null;
	private String GatCode = "";
	private String RasaCode = "";

	private Runnable SendPost = new Runnable() {
		public void run() {
			try {
   				// The species spinner's selected item id is its position, used as an index into
   				// the species list to get the code; the breed code is looked up the same way
   				// within that species.
   				GatCode = KlinikaXPGatunki.GetGatunki(KlinikaXPAnimalsMore.this)[(int)AniGat.getSelectedItemId()].GetCode();
   				opt.add(new BasicNameValuePair( "GATUNEK", GatCode));
   				RasaCode = KlinikaXPRasa.GetRasa(GatCode, KlinikaXPAnimalsMore.this)[(int)AniRasa.getSelectedItemId()].GetCode();
   				opt.add(new BasicNameValuePair( "RASA", RasaCode));
				res = KlinikaXPData.HTTPJSONSendPost(opt, KlinikaXPAnimalsMore.this);
			} catch (Exception e) {
				// Any failure, including the lookups, is turned into the same [false, message]
				// shape so OnSave can handle it like a server refusal.
				res = new JSONArray();
				res.put(false);
				res.put(e.toString());
			}
			// OnSave touches views and the dialog, so it must run on the UI thread.
			runOnUiThread(OnSave);			
		}
	};
	private Runnable OnSave = new Runnable() {
		public void run() {
			// Closes the dialog opened by SaveAnimal before the result is shown.
			m_progressDialg.dismiss();
	    	try {
				if (res.getBoolean(0)) {
		        	Toast.makeText(KlinikaXPAnimalsMore.this, R.string.SavedData, Toast.LENGTH_LONG).show();
		        	// For a new animal the server's reply at index 1 is taken as the animal's
		        	// code, so the caller receives the assigned id rather than the placeholder.
		        	AniCode.setText(res.getString(1));
		        	Intent intent = getIntent();
		        	intent.putExtra("AniId", AniCode.getText().toString());
		        	intent.putExtra("CustId", AniWlasc.getText().toString());
		        	setResult(RESULT_OK, intent);
		        	AniId = null;
		        	finish();
				} else {
		        	Toast.makeText(KlinikaXPAnimalsMore.this, KlinikaXPAnimalsMore.this.getString(R.string.ErrorSavedData1) + res.getString(1), Toast.LENGTH_LONG).show();				
				}
			} catch (JSONException e) {
	        	Toast.makeText(KlinikaXPAnimalsMore.this, KlinikaXPAnimalsMore.this.getString(R.string.ErrorJSON1) + e.toString(), Toast.LENGTH_LONG).show();				
			}
		}
	};
	private Runnable GetData = new Runnable() {
		public void run() {
			
			// Only an existing animal is fetched; for a new one jArray stays null and LoadData
			// leaves the fields empty. A fetch error is only logged, with the same result.
			if (AniId != null) {
			try {
				jArray = KlinikaXPData.HTTPJSONGet("method=animalmore&aniid=" + AniId, KlinikaXPAnimalsMore.this);
			} catch (Exception e) {
				Log.wtf("alarm", "Błąd podczas pobierania danych klienta.");
				Log.e("log_tag", "Error in http connection" + e.toString());
			}
			}
			// The dictionary lists are loaded in both cases, since the species spinner and Masc
			// suggestions are needed for add and edit.
			Masc = KlinikaXPMasc.GetMascStrArray(KlinikaXPAnimalsMore.this);
			Gat = KlinikaXPGatunki.GetGatunkiStrArray(KlinikaXPAnimalsMore.this);
			runOnUiThread(LoadData);
		}
	};
	private Runnable GetRasa = new Runnable() {
		public void run() {
			// Reads Idx, which the species listener sets before it starts this thread.
			ItemCode = KlinikaXPGatunki.GetGatunki(KlinikaXPAnimalsMore.this)[Idx].GetCode();
   			Rasa = KlinikaXPRasa.GetRasaStrArray(ItemCode, KlinikaXPAnimalsMore.this);
				// The new breed adapter is set on the UI thread, which also closes the dialog the
				// species listener opened.
				runOnUiThread(new Runnable() { 
					public void run() { 
						// load data
						ArrayAdapter<String> Rasaadapter = new ArrayAdapter<String>(KlinikaXPAnimalsMore.this, android.R.layout.simple_spinner_item, Rasa);
						Rasaadapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
						AniRasa.setAdapter(Rasaadapter);						
						m_progressDialg.dismiss(); 
					} 
				}); 
		}			
	};
	private Runnable LoadData = new Runnable() {
		public void run() {
			// initializing controls data
			if (AniId != null) {
				AniCode.setText(AniId);
			} else {
				// Placeholder shown until a save returns the real code.
				AniCode.setText("<AUTO>");
			}
			ArrayAdapter<String> AniSexadapter = new ArrayAdapter<String>(KlinikaXPAnimalsMore.this,android.R.layout.simple_spinner_item,
					KlinikaXPAnimalsMore.this.getResources().getStringArray(R.array.ArrayAnimalSex));
			AniSexadapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			AniSex.setAdapter(AniSexadapter);
			ArrayAdapter<String> Gatunkiadapter = new ArrayAdapter<String>(KlinikaXPAnimalsMore.this,android.R.layout.simple_spinner_item, Gat);
			Gatunkiadapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			AniGat.setAdapter(Gatunkiadapter);
			ArrayAdapter<String> Mascadapter = new ArrayAdapter<String>(KlinikaXPAnimalsMore.this,android.R.layout.simple_dropdown_item_1line, Masc);
			AniMasc.setAdapter(Mascadapter);
			// The listener also fires for the initial selection, so each species choice shows a
			// progress dialog and loads its breeds on a new thread, unless they are already shown.
			AniGat.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				public void onItemSelected(AdapterView<?> a, View v, int i, long id) {
					// Skips a reload when the selected position already has its breeds loaded.
					if (Idx == (int)AniGat.getSelectedItemId()) return;
					// get selected data
					Idx = (int)AniGat.getSelectedItemId();

					m_progressDialg = ProgressDialog.show(KlinikaXPAnimalsMore.this,"", "Ładowanie słowników...");					

					Thread t = new Thread(GetRasa);
					
					t.start();
				}

				public void onNothingSelected(AdapterView<?> arg0) {
				}
			    
			});
			// Record layout by index: 0 code, 1 name, 2 owner, 3 species code, 4 breed code, 5
			// AniMasc text, 6 sex position, 7 birth date, 8 and 9 the two weights, 10 microchip,
			// 11 AniIndexel, 14 herd type.
			if (jArray != null) {
				if (jArray.length() > 0) {
					try {
						// An empty code keeps the AniId already shown.
						if (jArray.getString(0).compareTo("") != 0) {
							AniCode.setText(jArray.getString(0));
						}
						AniNazwa.setText(jArray.getString(1));
						AniWlasc.setText(jArray.getString(2));
				        // The listener above fires for this species later, and Idx tells it that
				        // the breed list set below, with the animal's breed, is already its own.
				        Idx = KlinikaXPGatunki.GetGatunkiPos(jArray.getString(3), KlinikaXPAnimalsMore.this);
				        AniGat.setSelection(Idx);
				        ArrayAdapter<String> Rasaadapter = new ArrayAdapter<String>(KlinikaXPAnimalsMore.this, android.R.layout.simple_spinner_item, KlinikaXPRasa.GetRasaStrArray(jArray.getString(3), KlinikaXPAnimalsMore.this));
						Rasaadapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
						AniRasa.setAdapter(Rasaadapter);
						// The breed position is found within the record's species, matching the
						// adapter built just above from the same species code.
						AniRasa.setSelection(KlinikaXPRasa.GetRasaPos(jArray.getString(3), jArray.getString(4),KlinikaXPAnimalsMore.this));
		        		AniMasc.setText(jArray.getString(5));
		        		AniSex.setSelection(jArray.getInt(6));
		        		AniDataUr.setText(jArray.getString(7));
		        		AniWaga.setText(jArray.getString(8));
		        		AniWagaDo.setText(jArray.getString(9));
		        		AniMicrochip.setText(jArray.getString(10));
		        		AniIndexel.setText(jArray.getString(11));
	            		try {
	            			// Index 14 is optional; shorter records keep the spinner default, and
	            			// a value that can't be read resets it to the first entry.
	            			if (jArray.length() > 14) {
	            				StadoType.setSelection(jArray.getInt(14));
	            			}
	            		} catch (Exception e2) {
	            			StadoType.setSelection(0);
	            		}
					} catch (Exception e1) {
						Log.wtf("alarm", "Error converting result "+e1.toString());
						Log.e("log_tag", "Error converting result "+e1.toString());
					}
				}
			}
		    // capture our View elements
		    mDateDisplay = (EditText) findViewById(R.id.AniDataUr);
		    mPickDate = (Button) findViewById(R.id.AniSetDataUrBtn);
		    // add a click listener to the button
		    mPickDate.setOnClickListener(new View.OnClickListener() {
		        public void onClick(View v) {
		            showDialog(DATE_DIALOG_ID);
		        }
		    });
		    // get the current date
		    final Calendar c = Calendar.getInstance();
		    // Accepts parts split by "/" or else "-", in year, month, day order; for example
		    // "YYYY/3/7" gives mMonth 2 and mDay 7 and is redisplayed as "YYYY-03-07". Text that
		    // isn't numeric falls back to today's date.
		    if (AniDataUr.getText().length() > 0) {
				String[] separated = AniDataUr.getText().toString().split("/");
				if (separated.length <= 1) separated = AniDataUr.getText().toString().split("-");
				try {
					mYear = Integer.parseInt(separated[0]);					
					mMonth = Integer.parseInt(separated[1])-1;
					mDay = Integer.parseInt(separated[2]);
				} catch (NumberFormatException e) {
					// default
			        mYear = c.get(Calendar.YEAR);
			        mMonth = c.get(Calendar.MONTH);
			        mDay = c.get(Calendar.DAY_OF_MONTH);
			        Log.e("CONVERT_TO_INT", e.getMessage()); 
				}
			} else {
		        mYear = c.get(Calendar.YEAR);
		        mMonth = c.get(Calendar.MONTH);
		        mDay = c.get(Calendar.DAY_OF_MONTH);
			}
		    // display the current date (this method is below)
		    updateDisplay();
		    
		    ImageButton AniCustId = (ImageButton)findViewById(R.id.BtnFindWlasc);
		    AniCustId.setOnClickListener(new View.OnClickListener() {
		        public void onClick(View v) {
					Intent intent2 = new Intent(getBaseContext(),KlinikaXPSelectClient.class);
					intent2.putExtra("AniCustId", AniWlasc.getText().toString());
					// Request code 7 is matched in onActivityResult to copy the chosen client into
					// the owner field.
					startActivityForResult(intent2, 7);
		        }
		    });		   

			// A new animal opened with extras takes its owner from CustId and hides the owner row,
			// so the owner can't be changed here.
			if (getIntent().getExtras() != null && AniId == null) {
				try {
					AniWlasc.setText(getIntent().getExtras().getString("CustId"));
					LinearLayout WlascLL = (LinearLayout) findViewById(R.id.WlascLL);
					WlascLL.setVisibility(View.GONE);								
				} catch (Exception e) {
					// Ignore it
				}
			}
			
			// Sprawdz czy posiada właściciela
		    if (AniWlasc.getText().toString().compareTo("")==0) {
				try {
					// With no owner and no fetched record code, the client picker opens at once.
					// An empty record makes getString(0) throw, which is logged, and no picker
					// opens.
					if (jArray==null || jArray.getString(0).compareTo("")==0) {
					Intent intent2 = new Intent(getBaseContext(),KlinikaXPSelectClient.class);
					intent2.putExtra("AniCustId", AniWlasc.getText().toString());
					startActivityForResult(intent2, 7);
					}
				} catch (JSONException e) {
					Log.e("new_animal", e.getMessage());
				}
		    }
		    
			// Closes the dialog opened in RunLoadData, only after all fields are filled.
			m_progressDialg.dismiss();			
		    AniNazwa.requestFocus();
		}
	};
	
	// updates the date in the TextView
	private void updateDisplay() {
	    // Pads month and day to two digits: mMonth 8 and mDay 5 give "...-09-05".
	    StringBuilder months= new StringBuilder();
	    months.append(mYear).append("-");
	    if ( (mMonth+1) < 10) months.append("0");
	    months.append(mMonth+1).append("-");
	    if (mDay < 10) months.append("0");
	    months.append(mDay);
	    mDateDisplay.setText(months);
	}
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a confirmed result from the client picker started with code 7 changes the owner; a
		// cancel keeps the old value.
		if (requestCode == 7 && resultCode == RESULT_OK)
			AniWlasc.setText(data.getExtras().getString("AniCustId"));
		super.onActivityResult(requestCode, resultCode, data);
	}

	// the callback received when the user "sets" the date in the dialog
	private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
	    // Stores the picked date and writes it back into the birth-date field.
	    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
	        mYear = year;
	        mMonth = monthOfYear;
	        mDay = dayOfMonth;
	        updateDisplay();
	    }
	};
	protected Dialog onCreateDialog(int id) {
	    switch (id) {
	    case DATE_DIALOG_ID:
	        // The picker opens on the date parsed in LoadData or last picked.
	        return new DatePickerDialog(this, mDateSetListener, mYear, mMonth, mDay);
	    }
	    return null;
	}

	@Override
	public boolean onCreateOptionsMenu (Menu menu) {
		// Item ids 0 to 2 are the cases handled in onOptionsItemSelected.
		menu.add(0, 0,0,R.string.ShowMoreField).setIcon(R.drawable.add_btn);
		menu.add(0, 1,0,R.string.Save).setIcon(R.drawable.database_save);
		menu.add(0, 2,0,R.string.cancel).setIcon(R.drawable.cancel);
		return true;
	}
	/**
	 * Expects opt to be empty; both callers clear it first. Empty weights are sent as "0". Sex and
	 * herd type are sent as spinner positions. Species and breed codes are added later by
	 * SendPost, because their lookups run on the worker thread.
	 */
	private void SaveAnimal() {
			if (AniId != null) opt.add(new BasicNameValuePair("action", "anisave"));
			else opt.add(new BasicNameValuePair("action", "aniadd"));
			opt.add(new BasicNameValuePair( "ANI_ID", AniCode.getText().toString()));
			opt.add(new BasicNameValuePair( "CUST_ID", AniWlasc.getText().toString()));
			opt.add(new BasicNameValuePair( "NAZWA", AniNazwa.getText().toString()));
			opt.add(new BasicNameValuePair( "MASC", AniMasc.getText().toString()));
			opt.add(new BasicNameValuePair( "DATA_UR", AniDataUr.getText().toString()));
			opt.add(new BasicNameValuePair( "SEX", Long.toString(AniSex.getSelectedItemId())));
			opt.add(new BasicNameValuePair( "SPLIT_TYPE", Long.toString(StadoType.getSelectedItemId())));
			if (AniWaga.getText().toString().compareTo("")!=0)
			opt.add(new BasicNameValuePair( "WAGA", AniWaga.getText().toString()));
			else opt.add(new BasicNameValuePair( "WAGA", "0"));
			if (AniWagaDo.getText().toString().compareTo("")!=0)
			opt.add(new BasicNameValuePair( "WAGA_DO", AniWagaDo.getText().toString()));
			else opt.add(new BasicNameValuePair( "WAGA_DO", "0"));
			opt.add(new BasicNameValuePair( "MICROCHIP", AniMicrochip.getText().toString()));
			opt.add(new BasicNameValuePair( "INDEXEL", AniIndexel.getText().toString()));
		m_progressDialg = ProgressDialog.show(KlinikaXPAnimalsMore.this,"", getString(R.string.SaveData));
		Thread t = new Thread(SendPost);
		t.start();
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Clears parameters from any earlier request before a save or delete builds new ones.
		opt.clear();
		switch (item.getItemId()) {
		case 0:
			LinearLayout AnimalMoreLL = (LinearLayout) findViewById(R.id.AnimalMoreLL);
			// Shows the hidden block of extra fields; nothing here hides it again.
			AnimalMoreLL.setVisibility(View.VISIBLE);
			break;
		case 1:
			SaveAnimal();
			break;
		case 2:
			finish();
			break;
		case 3:
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder
						.setMessage(R.string.QueryDeletedAnimal)
						.setCancelable(false)
						.setPositiveButton("Usuń", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								// Deletion posts action anidel with the current AniId and waits
								// for the reply inside this click handler; a true flag at index 0
								// closes the screen.
								opt.add(new BasicNameValuePair("action", "anidel"));
								opt.add(new BasicNameValuePair( "ANI_ID", AniId.toString()));
				                try {
				                	if (KlinikaXPData.HTTPJSONSendPost(opt, KlinikaXPAnimalsMore.this).getBoolean(0)) {
										Toast.makeText(KlinikaXPAnimalsMore.this, "Zwierzę zostało usunięte", Toast.LENGTH_LONG).show();									
										DeleltedRecord = true;
										finish();
				                	} else {
										Toast.makeText(KlinikaXPAnimalsMore.this, "Nie można usunąć zwierzęcia", Toast.LENGTH_LONG).show();									
										DeleltedRecord = false;
				                	}	
				                } catch (JSONException e) {
									Toast.makeText(KlinikaXPAnimalsMore.this, "Błąd podczas usuwania zwierzęcia: " + e.toString(), Toast.LENGTH_LONG).show();									
									DeleltedRecord = false;
								}
							}
						})
						.setNegativeButton("Anuluj", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
								DeleltedRecord = false;
							}
						});
						AlertDialog alert = builder.create();
						alert.show();
						if (DeleltedRecord) finish();
			break;
		}

        return true;
	}
	  @Override
	  public void onCreate(Bundle savedInstanceState) {
		    // The theme must be set before super.onCreate and setContentView so the layout is
		    // inflated with it; any value other than Light or Black keeps the default theme.
		    DatabaseHandlerParams dbParam = new DatabaseHandlerParams(this);
	    	String theme = dbParam.getParamValue("Theme");
	    	if (theme.compareTo("") != 0) {
	    		if (theme.compareTo("Light") == 0) {
	    			this.getApplication().setTheme(R.style.KlinikaXPThemeLight);
	    			setTheme(R.style.KlinikaXPThemeLight);
	    		} else if (theme.compareTo("Black") == 0) {
	    			this.getApplication().setTheme(R.style.KlinikaXPThemeBlack);
	    			setTheme(R.style.KlinikaXPThemeBlack);
	    		}
	    	}
	    	dbParam.close();
		    super.onCreate(savedInstanceState);
		    setContentView(R.layout.animalmore);
		    if(getIntent().getExtras()!= null) {
		    	// A missing AniId extra leaves AniId null, so the form opens as a new animal.
		    	AniId = getIntent().getExtras().getString("AniId");
		    }
		    RunLoadData();
			// Registers this screen as the app's current activity.
			KlinikaXPSettings.CurrentActivity = this;
	  }
	  /**
	   * Must run after setContentView, since it looks up views in the inflated layout; the dialog
	   * it opens is dismissed at the end of LoadData.
	   */
	  public void RunLoadData() {
		    // load elements
		    AniCode = (EditText)findViewById(R.id.AniCode);
		    AniNazwa = (EditText)findViewById(R.id.AniNazwa);
		    AniWlasc = (EditText)findViewById(R.id.AniWalsc);
		    AniGat = (Spinner)findViewById(R.id.AniGat);
		    AniRasa = (Spinner)findViewById(R.id.AniRasa);
		    AniMasc = (AutoCompleteTextView)findViewById(R.id.AniMasc);
		    AniSex = (Spinner)findViewById(R.id.AniSex);
		    StadoType = (Spinner)findViewById(R.id.StadoTypeSpinner);
		    AniDataUr = (EditText)findViewById(R.id.AniDataUr);
		    AniWaga = (EditText)findViewById(R.id.AniWaga);
		    AniWagaDo = (EditText)findViewById(R.id.AniWagaDo);
		    AniMicrochip = (EditText)findViewById(R.id.AniMicrochip);
		    AniIndexel = (EditText)findViewById(R.id.IndexelEdt);
		    aniBtnSave = (Button) findViewById(R.id.aniBtnSave);
		    AniBtnCancel = (Button) findViewById(R.id.AniBtnCancel);
		    StadoTypeLL = (LinearLayout) findViewById(R.id.StadoTypeLL);
		    // The herd-type row stays hidden until the sex spinner shows position 2 or 4.
		    StadoTypeLL.setVisibility(View.GONE);
		    aniBtnSave.setOnClickListener(new View.OnClickListener() {
		        public void onClick(View v) {
		        	// The save button clears opt itself because it bypasses onOptionsItemSelected.
		        	opt.clear();
		        	SaveAnimal();
		        }
		    });
		    AniBtnCancel.setOnClickListener(new View.OnClickListener() {
		        public void onClick(View v) {
		        	finish();
		        }
		    });
		    AniSex.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				public void onItemSelected(AdapterView<?> a, View v, int i, long id) {
					// get selected data
					switch (i) {
					case 2:
					case 4:
						StadoTypeLL.setVisibility(View.VISIBLE);
						break;
					default:
						StadoTypeLL.setVisibility(View.GONE);
						break;
					}
				}

				public void onNothingSelected(AdapterView<?> arg0) {
				}
			    
			});
		    
		    m_progressDialg = ProgressDialog.show(KlinikaXPAnimalsMore.this,"", "Ładowanie słowników...");					
			Thread t = new Thread(GetData);
			t.start();
	  }	  
}

/*
 * Lists visits either by a date range that steps by days, months or years, or as search results
 * paged in units of 25 records, optionally narrowed to one animal or customer named in the
 * launching intent's extras. Each load starts a new Thread on viewOrders, usually after showing
 * m_ProgressDialog, with the filters held in shared fields: FirstDate, LastDate, Search, currPage,
 * visitsListType, AniId and CustId. That runnable fills m_orders from DataFromSQLite or from
 * KlinikaXPData.HTTPJSONGet, then posts returnRes to the UI thread, which copies the rows into the
 * adapter, closes the dialog and re-enables the arrow buttons. RunClients has to run after
 * setContentView and after the extras are read, because it binds the views, creates viewOrders and
 * starts the first load. Row taps and a long-press menu open other screens, passing ids through
 * intent extras or through static fields of the target activities.
 */
package main.klinikaxp;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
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
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import main.db.DataFromSQLite;

import org.json.JSONArray;
import org.json.JSONException;

public class KlinikaXPVisits extends Activity
{
	/**
	 * Points at the newest instance and is set in onCreate. Being static, it is shared by every
	 * instance and replaced each time one is created.
	 */
	public static android.app.Activity _this = null;
	
	private EditText Searchtext;
	
	private ListView lv;
	/**
	 * Wraps the list first stored in m_orders. The loaders later replace m_orders with a new list,
	 * and returnRes copies its rows into this adapter.
	 */
	private OrderAdapter m_adapter;
	private Runnable viewOrders;
    private ProgressDialog m_ProgressDialog = null;
    private ArrayList<KlinikaXPStruct.Visits> m_orders = null;
    /**
     * Current search text. While it is null, getData sends neither sSearch nor Skip.
     */
    private String Search = null;
    private TextView FilterTitle = null; 
	private TextView FilterText = null;
	private LinearLayout FilterLL = null;
	
	private ImageButton NextDayBtn = null;
	private ImageButton PiorDayBtn = null;
	private ImageView imgAddVis = null;
	private TextView CurrDateTV = null;
	
	/**
	 * Filter ids read from the launching intent's extras. When AniId is set it is checked before
	 * CustId. With either one set, the date panel is hidden and getData sends no date range.
	 */
	private String AniId = null;
	private String CustId = null;
	
	private String AniName = null;
	private String CustName = null;
	
	/**
	 * Inclusive range of the date listing, formatted as yyyy-MM-dd for each load. Both start at
	 * the moment the object is built, and afterwards only their day, month and year are changed.
	 */
	private Date FirstDate = new Date();
	private Date LastDate = new Date();
	
	private Dialog dialog = null;
	
	private int DateFilterType = 0; //0 - dzien, 1 - miesiąc 2 - rok
	/**
	 * Step size for the arrows, in the unit DateFilterType names. For example, type 1 with count 3
	 * moves a three-month window by three months at each press.
	 */
	private int DateFilterCount = 1; 
	/**
	 * The row the long-press menu acts on. It is kept in a field because the menu's click listener
	 * and OrderAdapter_option read it after onItemLongClick has returned.
	 */
	private KlinikaXPStruct.Visits longClickItem =  null;
	
	/**
	 * With 0, the list shows visits for the date range, a tap opens visit details and the arrows
	 * move the range. With 1, it shows search results in pages, a tap opens customer details and
	 * the arrows page through the results.
	 */
	private int visitsListType = 0;
	
	/**
	 * Page of search results, counted from 1. Search keeps it when the text is unchanged and
	 * resets it to 1 when the text differs from OldSearch.
	 */
	private int currPage = 1;
	/**
	 * Number of pages, derived by getData from the record count the server returns in search mode.
	 */
	private int countPages = 1;
	private int RecordCount = 0;
	
	private String OldSearch = "";
	
	private ImageView FindBtn = null;
	
	/**
	 * Stays false until returnRes has finished once, so the first onResume does not start a second
	 * load on top of the one RunClients started.
	 */
	private boolean isLoad = false;
	
	/**
	 * Leaves search mode and reloads the date listing for the current FirstDate and LastDate,
	 * which are left unchanged. The dialog is created before the thread starts because the loader
	 * reports progress into it and returnRes dismisses it.
	 */
	public void reset() 
	{			
		Searchtext.setText("");
		Search = null;
		visitsListType = 0;
		LinearLayout VisNewClientLL = (LinearLayout) findViewById(R.id.VisNewClientLL);
		VisNewClientLL.setVisibility(LinearLayout.GONE);
		
		m_ProgressDialog = new ProgressDialog(KlinikaXPVisits.this);
			m_ProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			m_ProgressDialog.setCancelable(true);
			m_ProgressDialog.setTitle(R.string.LoadData);
			m_ProgressDialog.show();
			
		Thread thread =  new Thread(viewOrders);
		thread.start();	
	}
	
	@Override
    public void onConfigurationChanged(Configuration newConfig) {
            super.onConfigurationChanged(newConfig);        
    }
	
	private void ShowFilterDialog()
	{
		// Kept in the field dialog so that both button listeners can dismiss it.
		this.dialog = new Dialog(KlinikaXPVisits.this);
		 
		dialog.setContentView(R.layout.visitsfilterdialog);
		dialog.setTitle(R.string.Filter);
		dialog.setCancelable(true);
		Button OkBtn = (Button) dialog.findViewById(R.id.filterBtnOk);
		Button CancelBtn = (Button) dialog.findViewById(R.id.filterBtnCancel);
		
		OkBtn.setOnClickListener(
				new OnClickListener()
				{

					@SuppressWarnings("deprecation")
					@Override
					public void onClick(View v) 
					{
						// Choosing a range always returns to date mode and clears the search box.
						visitsListType = 0;
						Searchtext.setText("");
						
						View parent = v.getRootView();
						DatePicker dp = (DatePicker)parent.findViewById(R.id.FilterDate);
						Spinner Ftype = (Spinner)parent.findViewById(R.id.FilterTypeSpinner);
						
						// LastDate is rebuilt from the picker through the deprecated Date setters.
						// setYear takes the year minus 1900, so picking 2016 stores 116.
						LastDate.setDate(dp.getDayOfMonth());
						
						LastDate.setMonth(dp.getMonth());
						LastDate.setYear(dp.getYear() - 1900);
						
						// The selected item id is used directly as the case number, so the
						// spinner's entries must be in the order of the cases below.
						int pos = (int) Ftype.getSelectedItemId();
						
						// The Calendar receives Date's year-minus-1900 value unchanged, for
						// example 116 for 2016, and the results go back through setYear, so the
						// offset cancels out. Before the switch, cal equals LastDate, and case 0
						// keeps that as a one-day range.
						Calendar cal = Calendar.getInstance();
						cal.set(LastDate.getYear(), LastDate.getMonth(), LastDate.getDate());
						
					
						switch(pos)
						{
							// One day: the start and the end are both the picked date, and each
							// arrow press moves the range by one day.
							case 0: //ten dzien
								DateFilterType = 0;
								DateFilterCount = 1;
								break;
							// Seven days back. Picking 2016-03-15 gives 2016-03-08 to 2016-03-15,
							// and each arrow press then moves both ends by seven days.
							case 1: //ostatni tydzień
								cal.set(LastDate.getYear(), LastDate.getMonth(), LastDate.getDate());
								
								cal.add(Calendar.DAY_OF_YEAR, -7);
								
								DateFilterType = 0;
								DateFilterCount = 7;
								
								break;
							// Like case 1 with fourteen days. Picking 2016-03-15 gives 2016-03-01
							// to 2016-03-15.
							case 2: //ostatnie 2 tygodnie
								cal.set(LastDate.getYear(), LastDate.getMonth(), LastDate.getDate());
								
								cal.add(Calendar.DAY_OF_YEAR, -14);	
								
								DateFilterType = 0;
								DateFilterCount = 14;
								
								break;
							// The whole picked month. Going from day 1, adding a month and
							// subtracting a day gives the month's last day. Picking 2016-02-10
							// gives 2016-02-01 to 2016-02-29.
							case 3: //ten miesiac 
								LastDate.setDate(1);
								cal.set(LastDate.getYear(), LastDate.getMonth(), LastDate.getDate());
								
								cal.add(Calendar.MONTH, 1);
								cal.add(Calendar.DAY_OF_YEAR, -1);	
								
								LastDate.setMonth(cal.get(Calendar.MONTH));
								LastDate.setDate(cal.get(Calendar.DAY_OF_MONTH));
								
								
								cal.set(Calendar.DAY_OF_MONTH, 1);
								
								DateFilterType = 1;
								DateFilterCount = 1;
								
								break;
							// Three whole months ending with the picked one. Picking 2016-05-10
							// gives 2016-03-01 to 2016-05-31, and an arrow press moves the window
							// by three months.
							case 4:  //ostatnie trzy miesiace
								LastDate.setDate(1);
								cal.set(LastDate.getYear(), LastDate.getMonth(), LastDate.getDate());
								
								cal.add(Calendar.MONTH, 1);
								cal.add(Calendar.DAY_OF_YEAR, -1);	
								
								LastDate.setMonth(cal.get(Calendar.MONTH));
								LastDate.setDate(cal.get(Calendar.DAY_OF_MONTH));
								
								
								cal.set(Calendar.DAY_OF_MONTH, 1);
								cal.add(Calendar.MONTH, -2);	
								
								DateFilterType = 1;
								DateFilterCount = 3;
								
								break;
							// Six whole months ending with the picked one. Picking 2016-05-10
							// gives 2015-12-01 to 2016-05-31.
							case 5: //ostatnie 6 miesiecy
								LastDate.setDate(1);
								cal.set(LastDate.getYear(), LastDate.getMonth(), LastDate.getDate());
								
								cal.add(Calendar.MONTH, 1);
								cal.add(Calendar.DAY_OF_YEAR, -1);	
								
								LastDate.setMonth(cal.get(Calendar.MONTH));
								LastDate.setDate(cal.get(Calendar.DAY_OF_MONTH));
								
								
								cal.set(Calendar.DAY_OF_MONTH, 1);
								cal.add(Calendar.MONTH, -5);
								
								DateFilterType = 1;
								DateFilterCount = 6;
								
								break;
							// The range becomes 1 January to 31 December of the picked year.
							// Stepping then moves it one year at a time.
							case 6: //ten rok
								LastDate.setDate(1);
								LastDate.setMonth(0);
								cal.set(LastDate.getYear(), LastDate.getMonth(), LastDate.getDate());
								// One day back from 1 January of the next year gives 31 December,
								// which becomes LastDate.
								cal.add(Calendar.YEAR, 1);
								cal.add(Calendar.DAY_OF_YEAR, -1);	
								
								LastDate.setDate(cal.get(Calendar.DAY_OF_MONTH));
								LastDate.setMonth(cal.get(Calendar.MONTH));
								LastDate.setYear(cal.get(Calendar.YEAR));
								
								
								cal.set(Calendar.DAY_OF_MONTH, 1);
								
								cal.set(Calendar.MONTH, 0);
								
								DateFilterType = 2;
								DateFilterCount = 1;
								
								break;
						}
					
						// By this point cal holds the start of the range in every case, and it is
						// copied into FirstDate field by field.
						FirstDate.setDate(cal.get(Calendar.DAY_OF_MONTH));
						FirstDate.setMonth(cal.get(Calendar.MONTH));
						FirstDate.setYear(cal.get(Calendar.YEAR));
						
						// A new dialog for this load. The loader reports progress into it and
						// returnRes closes it.
						m_ProgressDialog = new ProgressDialog(KlinikaXPVisits.this);
						m_ProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
						m_ProgressDialog.setCancelable(true);
						m_ProgressDialog.setTitle(R.string.LoadData);
						m_ProgressDialog.show();
						
						// The label is set before the load starts, as the arrows do, so the loader
						// does not read the dates while they are read here.
						ShowDates();
						
						Thread thread =  new Thread(viewOrders);
						thread.start();	
						
						dialog.dismiss();	
					}					
				});
		
		CancelBtn.setOnClickListener(
				new OnClickListener()
				{
					@Override
					public void onClick(View v) 
					{
						dialog.dismiss();
					}					
				});
		dialog.show();
	}
	
	@Override
    public boolean onCreateOptionsMenu(Menu menu) 
    {
    		// Item ids 0 and 1 are the cases that onOptionsItemSelected handles.
    		menu.add(0, 0, 0, R.string.NewVisits).setIcon(R.drawable.new_visit);
    		menu.add(0, 1, 0, R.string.Filter).setIcon(R.drawable.filter);
    		return true;
    }

	@Override
    public boolean onOptionsItemSelected(MenuItem item)
	{
		Intent intent;
		switch (item.getItemId())
		{
	        case 0:
	    		intent = new Intent(android.content.Intent.ACTION_VIEW);	
	    		intent.setClassName("main.klinikaxp", KlinikaXPNewVisits.class.getName());
	    		startActivity(intent);
	    		break;
	        case 1:    	        	
	        	ShowFilterDialog();
	        	break;
	        case 2:
	    		intent = new Intent(android.content.Intent.ACTION_VIEW);	
	    		intent.setClassName("main.klinikaxp", KlinikaXPMagazin.class.getName());
	    		startActivity(intent);
	    		break;	        
		}
		// Returns true for every item, whether a case matched or not.
		return true;
	}
	
	/**
	 * Handles keys that reach the activity itself. Back is passed on. Enter on key-down reloads,
	 * using the box's text as Search, without changing visitsListType or currPage. Every other
	 * key, including an Enter key-up, clears Search before being passed on.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
		boolean res = false;

		if(keyCode == KeyEvent.KEYCODE_BACK)
		{	
			res =  super.onKeyDown(keyCode, event);
		}else if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) 
		{
			Search = Searchtext.getText().toString();
			// The rows are cleared at once so the old list is not shown during the load. No dialog
			// is created here, so returnRes closes whichever dialog m_ProgressDialog last held, if
			// it is still showing.
			m_adapter.clear();
			
			Thread thread =  new Thread(viewOrders);
			thread.start();
			
	    	return true;
	    }else
	    {
	    	Search = null;
	    	res =  super.onKeyDown(keyCode, event);
	    }
		
		return res;
	}
	
	/**
	 * Moves both ends of the range forward by DateFilterCount units of DateFilterType. With month
	 * steps the end lands on the last day of its month, so 2016-03-01 to 2016-05-31 with count 3
	 * becomes 2016-06-01 to 2016-08-31. Any other type moves by one day.
	 */
	private void setNextDate()
	{
		Calendar cal = Calendar.getInstance();
		Calendar cal2 = Calendar.getInstance();
		
		// clear() zeroes every field, time of day included, so only the date set next counts.
		cal.clear();
		cal2.clear();
		
		cal.set(FirstDate.getYear(), FirstDate.getMonth(), FirstDate.getDate());
		cal2.set(LastDate.getYear(), LastDate.getMonth(), LastDate.getDate());

		if(DateFilterType == 2)
			cal.add(Calendar.YEAR, DateFilterCount);	
		else if(DateFilterType == 1)
			cal.add(Calendar.MONTH, DateFilterCount);
		else if(DateFilterType == 0)
			cal.add(Calendar.DAY_OF_YEAR, DateFilterCount);	
		else 
			cal.add(Calendar.DAY_OF_YEAR, 1);
		
		if(DateFilterType == 2)
    		cal2.add(Calendar.YEAR, DateFilterCount);
		else if(DateFilterType == 1)
    	{
    		// The end goes to day 1 before the month move, then to that month's actual last day,
    		// so a 31st never spills into the next month: 2016-05-31 plus one month gives
    		// 2016-06-30.
    		cal2.set(Calendar.DAY_OF_MONTH, 1);
    		cal2.add(Calendar.MONTH, DateFilterCount);
    		cal2.set(Calendar.DAY_OF_MONTH, cal2.getActualMaximum(Calendar.DAY_OF_MONTH) );
    	}
    	else if(DateFilterType == 0)
    	{
    		cal2.add(Calendar.DAY_OF_YEAR, DateFilterCount);  
    	}
    	else
    	{
    		cal2.add(Calendar.DAY_OF_YEAR, 1);
    	}
		
		// Setting day 1 before setMonth keeps the Date from rolling over. Moving a 31st into a
		// 30-day month with setMonth alone would land on the 1st of the month after.
		FirstDate.setYear(cal.get(Calendar.YEAR));	
		FirstDate.setDate(1);
		FirstDate.setMonth(cal.get(Calendar.MONTH));
		FirstDate.setDate(cal.get(Calendar.DAY_OF_MONTH));
		
		LastDate.setYear(cal2.get(Calendar.YEAR));
		LastDate.setDate(1);
		LastDate.setMonth(cal2.get(Calendar.MONTH));
		LastDate.setDate(cal2.get(Calendar.DAY_OF_MONTH));
	}
	
	/**
	 * Mirror of setNextDate that moves both ends back by DateFilterCount units. A seven-day range
	 * from 2016-03-08 to 2016-03-15 becomes 2016-03-01 to 2016-03-08. A three-month range from
	 * 2016-03-01 to 2016-05-31 becomes 2015-12-01 to 2016-02-29.
	 */
	private void setPiorDate()
	{
		Calendar cal = Calendar.getInstance();
		Calendar cal2 = Calendar.getInstance();
		
		cal.set(FirstDate.getYear(), FirstDate.getMonth(), FirstDate.getDate());
		cal2.set(LastDate.getYear(), LastDate.getMonth(), LastDate.getDate());

		if(DateFilterType == 2)
			cal.add(Calendar.YEAR, -DateFilterCount);	
		else if(DateFilterType == 1)
			cal.add(Calendar.MONTH, -DateFilterCount);
		else if(DateFilterType == 0)
			cal.add(Calendar.DAY_OF_YEAR, -DateFilterCount);	
		else 
			cal.add(Calendar.DAY_OF_YEAR, -1);
    	
    	
		if(DateFilterType == 2)
    		cal2.add(Calendar.YEAR, -DateFilterCount);
		else if(DateFilterType == 1)
    	{
    		cal2.set(Calendar.DAY_OF_MONTH, 1);
    		cal2.add(Calendar.MONTH, -DateFilterCount);
    		cal2.set(Calendar.DAY_OF_MONTH, cal2.getActualMaximum(Calendar.DAY_OF_MONTH) );
    	}
    	else if(DateFilterType == 0)
    	{
    		cal2.add(Calendar.DAY_OF_YEAR, -DateFilterCount);  
    	}
    	else
    	{
    		cal2.add(Calendar.DAY_OF_YEAR, -1);
    	}
		
		FirstDate.setYear(cal.get(Calendar.YEAR));	
		LastDate.setDate(1);
		FirstDate.setMonth(cal.get(Calendar.MONTH));
		FirstDate.setDate(cal.get(Calendar.DAY_OF_MONTH));
		
		LastDate.setYear(cal2.get(Calendar.YEAR));		
		LastDate.setDate(1);
		LastDate.setMonth(cal2.get(Calendar.MONTH));
		LastDate.setDate(cal2.get(Calendar.DAY_OF_MONTH));
	}	
	
	/**
	 * Binds the list, the buttons and the filter bar, creates viewOrders and starts the first
	 * load. AniId, CustId and their names must already be read from the extras, because the filter
	 * bar and the loaders use them.
	 */
	public void RunClients()
	{
		imgAddVis = (ImageView)findViewById(R.id.imgAddStado);
		imgAddVis.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v) 
			{
				Intent intent = new Intent(android.content.Intent.ACTION_VIEW);	
				intent.setClassName("main.klinikaxp", KlinikaXPNewVisits.class.getName());	
	    		startActivity(intent);
			}
		});

		// Opens the client screen in new-client mode, seeded with the current search text. Its
		// result returns to onActivityResult under request code 6.
		final Button VisNewClientBtn = (Button)findViewById(R.id.VisNewClientBtn);	
		VisNewClientBtn.setOnClickListener(new OnClickListener() 
		{
			public void onClick(View v) 
			{
				Intent intent = new Intent(android.content.Intent.ACTION_VIEW);	
				intent.setClassName("main.klinikaxp", KlinikaXPClientsMore.class.getName());	
				intent.putExtra("RegNewAnimal", true);
				intent.putExtra("Nazwa", Search);
	    		startActivityForResult(intent, 6);
			}
		});
		
        // m_orders and the adapter start on the same list, so clearing either one clears both
        // until a loader replaces m_orders.
        m_orders = new ArrayList<KlinikaXPStruct.Visits>();
        this.m_adapter = new OrderAdapter(this, R.layout.visitsrow, m_orders);
        
        lv = (ListView) findViewById(R.id.VisList);
        
        ListView myList = (ListView) findViewById(R.id.VisList);
        myList.setLongClickable(true);
        myList.setClickable(true);
        
        // Builds a six-entry action menu for the pressed row. Positions 0 to 5 are the cases of
        // the click listener below, so the order of the adds must match them.
        myList.setOnItemLongClickListener(new OnItemLongClickListener()
        {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,final int position, long id) {
			
				dialog = new Dialog(KlinikaXPVisits.this);
		 
				dialog.setContentView(R.layout.visitslongclick);
				dialog.setTitle(R.string.Operations);
				dialog.setCancelable(true);
				
				ListView list = (ListView) dialog.findViewById(R.id.onLongClickOptionlist);
				
				java.util.ArrayList<KlinikaXPStruct.ImageItem> orders = new java.util.ArrayList<KlinikaXPStruct.ImageItem>();
				
		        OrderAdapter_option adapter = new OrderAdapter_option(KlinikaXPVisits.this, R.layout.rowvisitslongclick, orders);
		        list.setAdapter(adapter);
		        
		        // Stored before the dialog shows, because OrderAdapter_option reads it while
		        // drawing rows and deciding which rows are enabled.
		        longClickItem =  (KlinikaXPStruct.Visits) lv.getItemAtPosition(position);
		        
		        
		        KlinikaXPStruct.ImageItem item = new KlinikaXPStruct.ImageItem();
		        item.ImageResource = R.drawable.dog;
				item.rowText = getString(R.string.AnimalData);	  
				orders.add(item);	
				
		        item = new KlinikaXPStruct.ImageItem();
		        item.ImageResource = R.drawable.animal_list;
				item.rowText = getString(R.string.ListAnimalWlasc);	  
				orders.add(item);		
				
				item = new KlinikaXPStruct.ImageItem();
		        item.ImageResource = R.drawable.user;
				item.rowText = getString(R.string.CustData);	  
				orders.add(item);		
				
				item = new KlinikaXPStruct.ImageItem();
		        item.ImageResource = R.drawable.new_visit;
				item.rowText = getString(R.string.NewVisits);	  
				orders.add(item);	
					
				item = new KlinikaXPStruct.ImageItem();
		        item.ImageResource = R.drawable.visit_list;
				item.rowText = getString(R.string.ListVisAnimal);	  
				orders.add(item);
				
				item = new KlinikaXPStruct.ImageItem();
		        item.ImageResource = R.drawable.document_editing;
				item.rowText = getString(R.string.VisitsDesc);	  
				orders.add(item);
				
		        list.setClickable(true);
		        list.setOnItemClickListener(new OnItemClickListener()
				{
					public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
						Intent intent;
			        	switch(position)
			        	{
			        		case 0:		
			        			// The animal id is handed over through a static field of
			        			// KlinikaXPAnimalInfo rather than as an extra.
			        			KlinikaXPAnimalInfo.AniId = longClickItem.getAniId();
			        			intent = new Intent(android.content.Intent.ACTION_VIEW);	
			    	    		intent.setClassName("main.klinikaxp",KlinikaXPAnimalInfo.class.getName());
			    	    		startActivity(intent);
			        			break;
			        		case 1:
			        			intent = new Intent(android.content.Intent.ACTION_VIEW);	
			    	    		intent.setClassName("main.klinikaxp", KlinikaXPAnimals.class.getName());
			    	    		intent.putExtra("CustId", longClickItem.getCustId());
			    				intent.putExtra("CustName", longClickItem.getCustName());			    	    		
			    	    		startActivity(intent);
			        			break;
							case 2:
			        			KlinikaXPCustomerInfo.CustId = longClickItem.getCustId();
			        			intent = new Intent(android.content.Intent.ACTION_VIEW);	
			    	    		intent.setClassName("main.klinikaxp", KlinikaXPCustomerInfo.class.getName());		
			    	    		startActivity(intent);		        			
			        			break;
							case 3:
			        			intent = new Intent(android.content.Intent.ACTION_VIEW);	
			    	    		intent.setClassName("main.klinikaxp", KlinikaXPNewVisits.class.getName());	
			    	    		intent.putExtra("CustId", longClickItem.getCustId());
			    	    		intent.putExtra("AniId", longClickItem.getAniId());
			    	    		startActivity(intent);
			        			break;
			        		case 4:			        	
			        			intent = new Intent(android.content.Intent.ACTION_VIEW);	
			    	    		// Opens another instance of this screen with AniId and AniName as
			    	    		// extras. Its onCreate reads them, so it lists that animal's
			    	    		// visits with no date range sent.
			    	    		intent.setClassName("main.klinikaxp", KlinikaXPVisits.class.getName());	
			    	    		intent.putExtra("AniId", longClickItem.getAniId());
			    	    		intent.putExtra("AniName", longClickItem.getAnimalName());
			    	    		startActivity(intent);
			        			break;
			        			
							case 5:
								// Visit id, names and date go to KlinikaXPVisitsInfo through its
								// static fields, set before the start.
								KlinikaXPVisitsInfo.VisitsId = longClickItem.getWizId();
			    				KlinikaXPVisitsInfo.CustName = longClickItem.getCustName();
			    				KlinikaXPVisitsInfo.AniName = longClickItem.getAnimalName();
			    				KlinikaXPVisitsInfo.WizDate = longClickItem.getDataWiz();
			    				
		    					intent = new Intent(android.content.Intent.ACTION_VIEW);	
		    					intent.setClassName("main.klinikaxp", KlinikaXPVisitsInfo.class.getName());	
		    					
		    					startActivity(intent);
								break;
						}
			        	
			        	// The menu closes after each choice.
			        	dialog.dismiss();
						}		
		        });  
		          
				
				dialog.show();

				return true;
			}
	    });
        
        myList.setOnItemClickListener(new OnItemClickListener()
		{
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
		
					Intent intent;
					
			        // A tap opens customer details in search mode and visit details in date mode.
			        // The row comes from lv, which is the same view as myList.
			        if(visitsListType == 1)
			        {
						KlinikaXPStruct.Visits o = (KlinikaXPStruct.Visits) lv.getItemAtPosition(position);
						KlinikaXPCustomerInfo.CustId = o.getCustId();
		    			intent = new Intent(android.content.Intent.ACTION_VIEW);	
		    			intent.setClassName("main.klinikaxp", KlinikaXPCustomerInfo.class.getName());	
		    			startActivity(intent);				
			        }
			        else if(visitsListType == 0)
			        {
						KlinikaXPStruct.Visits o = (KlinikaXPStruct.Visits) lv.getItemAtPosition(position);
						
						KlinikaXPVisitsInfo.VisitsId = o.getWizId();
						KlinikaXPVisitsInfo.AniName = o.getAnimalName();
						KlinikaXPVisitsInfo.CustName = o.getCustName();
						KlinikaXPVisitsInfo.WizDate = o.getDataWiz();
	    				
		    			intent = new Intent(android.content.Intent.ACTION_VIEW);	
		    			intent.setClassName("main.klinikaxp", KlinikaXPVisitsInfo.class.getName());	
		    			
		    			startActivity(intent);

			        }
			}		
        });

        myList.setAdapter(this.m_adapter);
        
        // Runs on a new Thread for each load. useSynchronize is checked on every run, so a change
        // to it takes effect at the next load. Both loaders finish by posting returnRes.
        this.viewOrders = new Runnable() {
            public void run() {  
            	if(KlinikaXPSettings.useSynchronize )
					getSyncData();
				else
					getData();
            }
        };
        
        // NextDayBtn is bound to VisOldDateBtn and PiorDayBtn to VisNextDateBtn. In date mode they
        // call setNextDate and setPiorDate. In search mode NextDayBtn goes back a page and
        // PiorDayBtn goes forward a page.
        NextDayBtn = (ImageButton) findViewById(R.id.VisOldDateBtn);
		PiorDayBtn = (ImageButton) findViewById(R.id.VisNextDateBtn);
		CurrDateTV = (TextView) findViewById(R.id.VisCurrDate);
		
		CurrDateTV.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v) 
			{
				ShowFilterDialog();
			}
		});
		
		// Both arrows stay disabled until returnRes re-enables them after the first load, so
		// neither can start a load before that load finishes.
		NextDayBtn.setEnabled(false);
		PiorDayBtn.setEnabled(false);
		
		ShowDates();
		
		NextDayBtn.setOnClickListener(new OnClickListener()
		{
			@SuppressWarnings("deprecation")
			@Override
			public void onClick(View v)
			{
				if(visitsListType == 0)
				{
					setNextDate();	
					
					ShowDates();
				}
				else if(visitsListType == 1)
				{
					// Steps back one page. returnRes enables this button only while currPage is
					// above 1, so the page never drops below 1 from here.
					currPage--;
					
					CurrDateTV.setText(currPage + "/" + countPages);
				}
					
				NextDayBtn.setEnabled(false);
				PiorDayBtn.setEnabled(false);
				// The list is emptied before loading so stale rows do not stay on screen, and the
				// arrows stay disabled until returnRes runs.
				m_orders.clear();
				
				m_ProgressDialog = new ProgressDialog(KlinikaXPVisits.this);
				m_ProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
				m_ProgressDialog.setCancelable(true);
				m_ProgressDialog.setTitle(R.string.LoadData);
				m_ProgressDialog.show();
				
				Thread thread =  new Thread(viewOrders);
				thread.start();			
			}
	 });
		
		PiorDayBtn.setOnClickListener(new OnClickListener()
		{
			@SuppressWarnings("deprecation")
			@Override
			public void onClick(View v)
			{
				if(visitsListType == 0)
				{	
					setPiorDate();	
					// The label is set here with " - " between the dates. After the load,
					// returnRes calls ShowDates, which replaces it with the two dates on separate
					// lines.
					if(FirstDate.compareTo(LastDate) == 0)
						CurrDateTV.setText(DateToSQL(FirstDate));
					else
						CurrDateTV.setText(DateToSQL(FirstDate) + " - " + DateToSQL(LastDate));
				}
				else
				{
					// Steps forward one page. returnRes enables this button only while currPage is
					// below countPages.
					currPage++;
					CurrDateTV.setText(currPage + "/" + countPages );
				}
				
				NextDayBtn.setEnabled(false);
				PiorDayBtn.setEnabled(false);
				m_orders.clear();
				
				m_ProgressDialog = new ProgressDialog(KlinikaXPVisits.this);
				m_ProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
				m_ProgressDialog.setCancelable(true);
				m_ProgressDialog.setTitle(R.string.LoadData);
				m_ProgressDialog.show();
				
				Thread thread =  new Thread(viewOrders);
				thread.start();		
			}
	 });
		
		 FilterLL = (LinearLayout) findViewById(R.id.VisitsFilterLL);
		 FilterText = (TextView) findViewById(R.id.VisitsFilterText);
		 FilterTitle = (TextView) findViewById(R.id.VisitsFilterTitle);
		
		 if(AniId != null)
		 {
			 FilterTitle.setText(R.string.VisitsFilterTitleAnimal);
			 // AniName must be in the extras whenever AniId is, and CustName whenever CustId is,
			 // because toString is called on them.
			 FilterText.setText(AniName.toString());				 
		 }
		 else if(CustId != null)
		 {			 				 
			 FilterTitle.setText(R.string.VisitsFilterTitleCustomer);					 
			 FilterText.setText(CustName.toString());				 
		 }
		 else
		 {
			 // With no animal or customer filter, the filter bar is hidden.
			 FilterLL.setVisibility(LinearLayout.GONE);
		 }
		 // The date bar is set here on the UI thread, so getData and getSyncData, which set it
		 // again on the worker thread, find it right and change no view off the UI thread.
		 findViewById(R.id.VisBottomPanel).setVisibility(AniId == null && CustId == null ? LinearLayout.VISIBLE : LinearLayout.GONE);
		 
        // Starts the first load. isLoad is still false, so onResume does not start a second one.
        m_ProgressDialog = new ProgressDialog(this);
		m_ProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		m_ProgressDialog.setCancelable(true);
		m_ProgressDialog.setTitle(R.string.LoadData);
		m_ProgressDialog.show();
		
		Thread thread =  new Thread(viewOrders);
		thread.start();	
	}	
	
	/**
	 * Switches to search mode and loads a page of results for the box's text. currPage resets to 1
	 * only when the text differs from OldSearch, so running the same search again after paging to
	 * page 3 reloads page 3.
	 */
	private void Search()
	{
		Search = Searchtext.getText().toString();
		
		if(Search.compareTo(OldSearch) != 0)
		{
			OldSearch = Search;
			currPage = 1;
		}
		
		visitsListType = 1;
		m_adapter.clear();
		// The forward arrow stays off until returnRes compares currPage with the new countPages.
		PiorDayBtn.setEnabled(false);
		
		m_ProgressDialog = new ProgressDialog(KlinikaXPVisits.this);
		m_ProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		m_ProgressDialog.setCancelable(true);
		m_ProgressDialog.setTitle(R.string.LoadData);
		m_ProgressDialog.show();
		
		Thread thread =  new Thread(viewOrders);
		thread.start();	
	}
	
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
    	DatabaseHandlerParams dbParam = new DatabaseHandlerParams(this);
    	String theme = dbParam.getParamValue("Theme");
    	
        // The theme is applied before super.onCreate and setContentView so that the inflated
        // layout uses it. An empty or unrecognised Theme value leaves the theme unchanged.
        if(theme.compareTo("") != 0)
        {
        	if(theme.compareTo("Light") == 0 )
        	{
        		this.getApplication().setTheme(R.style.KlinikaXPThemeLight);
        		this.setTheme(R.style.KlinikaXPThemeLight);
        	}else if(theme.compareTo("Black") == 0 )
        	{
        		this.getApplication().setTheme(R.style.KlinikaXPThemeBlack);
        		this.setTheme(R.style.KlinikaXPThemeBlack);
        	}
        }   
        
        dbParam.close();
        
        _this = this;
    	
    	// An error from inflating the layout is shown as a toast instead of ending onCreate. The
    	// findViewById calls below rely on the layout having been set.
    	try
    	{
    		super.onCreate(savedInstanceState);
    		setContentView(R.layout.visits);
    	}catch (Exception e) {
	    	Toast.makeText(getBaseContext(), e.getMessage(), Toast.LENGTH_LONG).show();
	    }	  
    	
		KlinikaXPSettings.CurrentActivity = this;
	
		// getString returns null for a key missing from the bundle, and the rest of the class
		// treats null as "no filter".
		if(getIntent().getExtras() != null)
		{
			AniId = getIntent().getExtras().getString("AniId");
			AniName = getIntent().getExtras().getString("AniName");
			CustName = getIntent().getExtras().getString("CustName");			
			CustId = getIntent().getExtras().getString("CustId");
		}
		
		Searchtext = (EditText) findViewById(R.id.SearchVisits);			
		
		FindBtn = (ImageView) findViewById(R.id.VisFindBtn);
		// If the box is empty, the screen returns to date mode and reloads the current range;
		// otherwise Search() runs.
		FindBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if(Searchtext.getText().toString().compareTo("") == 0)
				{
					Search = null;
					visitsListType = 0;
					LinearLayout VisNewClientLL = (LinearLayout) findViewById(R.id.VisNewClientLL);
					VisNewClientLL.setVisibility(LinearLayout.GONE);
					
					m_ProgressDialog = new ProgressDialog(KlinikaXPVisits.this);
							m_ProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
							m_ProgressDialog.setCancelable(true);
							m_ProgressDialog.setTitle(R.string.LoadData);
							m_ProgressDialog.show();
							
					Thread thread =  new Thread(viewOrders);
							thread.start();	
				}else
					Search();	
			}
			
		});
			
		// Enter on key-down acts like FindBtn and is consumed. For any other key, an empty box
		// only drops back to date mode without reloading, and returning false lets the EditText
		// handle the key.
		Searchtext.setOnKeyListener(new android.view.View.OnKeyListener()
	    {
			public boolean onKey(View v, int keyCode, android.view.KeyEvent event) 
			{
				if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER)
				{
					if(Searchtext.getText().toString().compareTo("") == 0)
					{
						Search = null;
						visitsListType = 0;
						LinearLayout VisNewClientLL = (LinearLayout) findViewById(R.id.VisNewClientLL);
						VisNewClientLL.setVisibility(LinearLayout.GONE);
						
						m_ProgressDialog = new ProgressDialog(KlinikaXPVisits.this);
								m_ProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
								m_ProgressDialog.setCancelable(true);
								m_ProgressDialog.setTitle(R.string.LoadData);
								m_ProgressDialog.show();
								
						Thread thread =  new Thread(viewOrders);
								thread.start();	
					}else
						Search();					
					
			    	return true;
			    }else if(Searchtext.getText().toString().compareTo("") == 0)
				{
					Search = null;
					visitsListType = 0;
				}				
				return false;		
			}		
		});	
		
		final ImageView iv = (ImageView)findViewById(R.id.imgAddStado);    
	        
	        iv.setOnClickListener(new OnClickListener() {
	            public void onClick(View arg0) 
	            {	
	            	KlinikaXPVisitsMore.VisitId = null;	            	
	        		Intent intent = new Intent(android.content.Intent.ACTION_VIEW);	
	        		intent.setClassName("main.klinikaxp", KlinikaXPNewVisits.class.getName());	
	        		startActivity(intent);
	            }
	        });
	        
	        // RunClients runs last, after Searchtext and the extras are set, because its loader
	        // and listeners read them.
	        RunClients();
    }
	
	/**
	 * Formats in the default time zone as year-month-day, for example 2016-03-08. A new
	 * SimpleDateFormat is made on each call, so the UI and loader threads never share one; that
	 * class is not thread-safe.
	 */
	private String DateToSQL(Date d)
	{
		DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
		return dateFormat.format(d);
	}
	
	/**
	 * Shows the date range in the label. compareTo includes the time of day, so the single-date
	 * label appears only when both Date values match down to the millisecond.
	 */
	private void ShowDates()
	{
		if(FirstDate.compareTo(LastDate) == 0)
			CurrDateTV.setText(DateToSQL(FirstDate));
		else
			CurrDateTV.setText(DateToSQL(FirstDate) + "\n" + DateToSQL(LastDate));
	}
	
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) 
    {  	
		Intent intent2;
		// Only request code 6, from VisNewClientBtn, is handled, and only when the result carries
		// data.
		if(data != null)
	    	switch(requestCode)
	    	{	    	
		    	case 6:  //wizyta z klientami  (nowy klient)
		    		intent2 = new Intent(android.content.Intent.ACTION_VIEW);	
			    	intent2.setClassName("main.klinikaxp", KlinikaXPNewVisits.class.getName());	
			    	// The returned customer and animal ids go straight into a new-visit screen.
			    	// The data's extras must be non-null here.
			    	intent2.putExtra("CustId", data.getExtras().getString("CustId"));
			    	intent2.putExtra("AniId", data.getExtras().getString("AniId"));			    	
			    	
					startActivity(intent2);	
		    		break;   	
	    	}
    }
	
	@Override
	protected void onResume()
	{	
		// After the first completed load, every return to this screen reloads the list with the
		// current filters, and CurrentActivity is pointed back at this instance.
		if(isLoad)
		{
			m_ProgressDialog = new ProgressDialog(KlinikaXPVisits.this);
			m_ProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			m_ProgressDialog.setCancelable(true);
			m_ProgressDialog.setTitle(R.string.LoadData);
			m_ProgressDialog.show();
			
			KlinikaXPSettings.CurrentActivity = this;
					
			Thread thread =  new Thread(viewOrders);
			thread.start();	
		}
		
		super.onResume();
	}
	
    /**
     * Runs on the UI thread after each load. It copies m_orders into the adapter, closes the
     * progress dialog and sets the arrows and the label for the current mode.
     */
    private Runnable returnRes = new Runnable() 
    {
        public void run() 
        {
            // The adapter is emptied even when the load produced nothing, so an empty result shows
            // an empty list.
            m_adapter.clear();
        	if(m_orders != null && m_orders.size() > 0)            	
            {
                m_adapter.notifyDataSetChanged();
                	
                for(int i=0;i<m_orders.size();i++)
                    m_adapter.add(m_orders.get(i));
            }

            try 
            {
            	if (m_ProgressDialog != null && m_ProgressDialog.isShowing()) 
            		m_ProgressDialog.dismiss();	
			} catch (Exception e) {
				// If dismissing the dialog throws, the activity finishes.
				finish();
			}
            
            // In date mode both arrows are always usable again after a load, and the label shows
            // the range in place of a search's page count.
            if(visitsListType == 0)
            {
            	NextDayBtn.setEnabled(true);
        		PiorDayBtn.setEnabled(true);
        		ShowDates();
            }
            else if(visitsListType == 1)
            {  	            	 
            	// For example, page 2 of 3 enables both arrows, and page 1 of 1 disables both.
            	if(currPage < countPages)
            		PiorDayBtn.setEnabled(true);
            	else
            		PiorDayBtn.setEnabled(false);
        	
            	if(currPage > 1)
            		NextDayBtn.setEnabled(true);
            	else
            		NextDayBtn.setEnabled(false);
            	
            	CurrDateTV.setText(currPage + "/" + countPages );  
            }
            m_adapter.notifyDataSetChanged();  	
            	
    		// In search mode, fewer than 15 rows reveals the panel holding VisNewClientBtn.
    		if(visitsListType == 1 && m_orders.size() < 15)
			{	
				LinearLayout VisNewClientLL = (LinearLayout) findViewById(R.id.VisNewClientLL);
				VisNewClientLL.setVisibility(LinearLayout.VISIBLE);				
			}
    		
    		try 
    		{
    			if(CustId.compareTo("") == 0 && AniId.compareTo("") == 0)
    			{
    				Searchtext.getText().toString().compareTo("");
    			}

			} catch (Exception e) {
			}
    		
			// From here on, onResume reloads the list.
			isLoad = true;
        }
    };
    
	/**
	 * Reads visits from the local store through DataFromSQLite with the same filters that getData
	 * sends, the date strings included, then posts returnRes. The progress dialog is passed along
	 * too.
	 */
	private void getSyncData()
	{
		m_orders = DataFromSQLite.getVisits(Search, CustId, AniId, DateToSQL(FirstDate), DateToSQL(LastDate), this, m_ProgressDialog);
		
		if(CustId == null && AniId == null)
			((LinearLayout) findViewById(R.id.VisBottomPanel)).setVisibility(LinearLayout.VISIBLE);
		else
			((LinearLayout) findViewById(R.id.VisBottomPanel)).setVisibility(LinearLayout.GONE);
		
		runOnUiThread(returnRes);
	}
	
    /**
     * Builds the query for KlinikaXPData.HTTPJSONGet and turns each returned row into a Visits
     * object in a new m_orders list. It posts returnRes both after the loop and from the catch, so
     * the dialog closes and the arrows return even after a failure.
     */
    private void getData()
    {  	
    	try
    	{		
        	 String Dates = "";
        	 
        	 if(CustId == null && AniId == null)
        	 {        	 
	        	// Dates are sent only when there is no customer or animal filter, for example
	        	// method=visits&FirstDate=2016-03-08&LastDate=2016-03-15.
	        	Dates = "&FirstDate=" + DateToSQL(FirstDate) + "&LastDate=" + DateToSQL(LastDate);
				((LinearLayout) findViewById(R.id.VisBottomPanel)).setVisibility(LinearLayout.VISIBLE);
        	 }
			else
				((LinearLayout) findViewById(R.id.VisBottomPanel)).setVisibility(LinearLayout.GONE);
	    	 
         	String opt = "method=visits" + Dates;
         	
         	// sSearch and Skip are sent whenever Search is set, also in date mode after an Enter
         	// handled by onKeyDown.
         	if(Search != null)
         	{
         		opt += "&sSearch=" + Search;
         		
         		// The offset is derived from currPage in steps of 25, less one after the first
         		// page. Page 1 sends Skip=0, page 2 sends Skip=24 and page 3 sends Skip=49.
         		int skip = (currPage - 1) * 25;
         		
         		if(skip > 0)
         			skip--;         		
         		opt += "&Skip=" + Integer.toString(skip);
         	}
         	
         	if(AniId != null)
    		{ 
         		opt += "&AniId=" + AniId;         			
    		}    	
    		else if(CustId != null)
    		{    					    	    			
    			opt += "&CustId=" + CustId;    			  				 
    		}
    		else
    		{
    			FilterLL.setVisibility(LinearLayout.GONE);
    		}
      
    		JSONArray jArray = null;
    		
    		// In date mode the response is the row array itself. In search mode it is a pair: the
    		// total count, then the rows.
    		if(visitsListType == 0)
    		  jArray = KlinikaXPData.HTTPJSONGet(opt, this);  
    		else if(visitsListType == 1)
    		{
    			JSONArray jArr = KlinikaXPData.HTTPJSONGet(opt, this);  
    			
    			// Element 0 is the total match count from which countPages is derived.
    			RecordCount = jArr.getInt(0);
    			// A partial last page counts as a page, and no records still give one page.
    			// For example, 60 records give 3 pages, 25 give 1, and 10 give 1.
    			countPages = Math.max(1, (RecordCount + 24) / 25);
    			
    			jArray =  jArr.getJSONArray(1);
    		}
    		else
    		  jArray = KlinikaXPData.HTTPJSONGet(opt, this);            
    		
    		if (jArray != null)
            {    			
            	   // A fresh list for each load. The adapter keeps its own list and only receives
            	   // these rows when returnRes copies them.
            	   m_orders = null;
        		   m_orders = new ArrayList<KlinikaXPStruct.Visits>();
        		   // The progress maximum is the row count, and each row's index is reported as
        		   // that row is parsed.
        		   m_ProgressDialog.setMax(jArray.length() );
            	    
                   for(int i=0;i<jArray.length();i++)
                   {                    	   
                           try {                            	   
                              
                         	   // Each row is an array in a fixed column order: 0 visit id, 1 type
                         	   // bits, 2 date, 3 customer name, 4 animal name, 5 customer id, 6
                         	   // animal id, 7 amount, 8 attachment flag, 9 doctor id.
                         	   JSONArray json_data = jArray.getJSONArray(i);
                               KlinikaXPStruct.Visits o1 = new KlinikaXPStruct.Visits();                    	                    
                                  
                             m_ProgressDialog.setProgress(i);
                             
                             o1.setWizId(json_data.getString(0));
                             
                             // An empty type column becomes 0, which shows none of the four type
                             // icons in getView.
                             if(json_data.getString(1).compareTo("") != 0)
                            	 o1.setWizType(json_data.getInt(1));
                             else
                            	 o1.setWizType(0);
                             
                             o1.setDataWiz(json_data.getString(2));
                             o1.setCustName(json_data.getString(3));
                             o1.setAnimalName(json_data.getString(4));
                             o1.setCustId(json_data.getString(5));
                             o1.setAniId(json_data.getString(6));  

                             o1.setAmount(json_data.getString(7));

                             o1.setAttach(json_data.getString(8));
                             
                             try 
                             {
                            	 // A missing or non-numeric doctor id becomes 0 instead of
                            	 // dropping the row.
                            	 o1.doctorId = Integer.parseInt(json_data.getString(9));
							} catch (Exception e) {
								o1.doctorId = 0;
								e.printStackTrace();
							}
                          
                             m_orders.add(o1);
                     } catch (JSONException e) {
                             Log.e("BACKGROUND_PROC", "ERROR: " + jArray.optString(i));
                    }                     
                }    
       	     }else
       	    	 runOnUiThread(new Runnable() {
       	    		 public void run() {
       	    			 Toast.makeText(getBaseContext(), R.string.ErrorLoadData, Toast.LENGTH_LONG).show();
       	    		 }
       	    	 });
    		
    		runOnUiThread(returnRes);
    	}catch (Exception e) {
	    	// Any other failure, such as a search response without its count element, shows the
	    	// exception's message. returnRes still runs afterwards.
	    	final String msg = e.getMessage();
	    	runOnUiThread(new Runnable() {
	    		public void run() {
	    			Toast.makeText(getBaseContext(), msg, Toast.LENGTH_LONG).show();
	    		}
	    	});
	    	runOnUiThread(returnRes);
	    }	
    }  
    
    /**
     * Draws one visit row, reusing convertView when the list passes one in.
     */
    private class OrderAdapter extends ArrayAdapter<KlinikaXPStruct.Visits> 
    {
        private ArrayList<KlinikaXPStruct.Visits> items;

        public OrderAdapter(Context context, int textViewResourceId, ArrayList<KlinikaXPStruct.Visits> items) 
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
                    LayoutInflater vi = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    v = vi.inflate(R.layout.visitsrow, null);                           	
                }
                
                KlinikaXPStruct.Visits o = getItem(position);
                
                if (o != null) 
                {    
                		TextView t0 = (TextView) v.findViewById(R.id.CustNazwaText);
                		TextView t1 = (TextView) v.findViewById(R.id.AniNazwaText);
                        TextView t2 = (TextView) v.findViewById(R.id.WizDateText);
                        TextView aMount = (TextView) v.findViewById(R.id.VisRowAMount);
                        
                        TextView doctorName = (TextView) v.findViewById(R.id.DoctorText);
                        
                        // The doctor line appears only when more than one doctor is configured.
                        if(KlinikaXPSettings.Doctors.size() > 1)
                        {

        					doctorName.setText(KlinikaXPSettings.getDoctorName(o.doctorId));	
                        	doctorName.setVisibility(View.VISIBLE);
                        }
                        else
                        {
                        	doctorName.setText("");
                        	doctorName.setVisibility(View.GONE);
                        }
                        if (t0 != null)
                        {
                        	t0.setGravity(Gravity.TOP | Gravity.LEFT);                        	
                               
                        	t0.setTypeface(Typeface.DEFAULT_BOLD);                        	
                        	t0.setText(o.getCustName());
                     	}
                        if(t1 != null)
                        {
                        		t1.setGravity(Gravity.TOP | Gravity.LEFT);
                                t1.setText(o.getAnimalName());	
                        }
                        if(t2 != null)
                        {
                        	t2.setGravity(Gravity.TOP | Gravity.LEFT);
                        	t2.setText(o.getDataWiz());
                        } 
                         
                            // In search mode the amount is always shown, in red below zero and
                            // green above zero. In date mode a zero amount is written as "0.00"
                            // and any other amount through Double.toString, so 12.5 appears as
                            // "12.5" followed by MoneyType.
                            if(visitsListType == 1)
                            {	
                            	if(aMount != null)
                            	{
                            		aMount.setGravity(Gravity.TOP | Gravity.LEFT);
                            		aMount.setText(Double.toString(o.getAmount()) + " " + KlinikaXPSettings.MoneyType);
                            		
                            		if(o.getAmount() < 0)
                            		{
                            			aMount.setTextColor(Color.RED);
                            		}else if(o.getAmount() > 0)
                            		{
                            			aMount.setTextColor(Color.GREEN);
                            		}
                            	}
                            }
                            else
                            {
                            	if(aMount != null)
                            	{
	                            	if(o.getAmount() != 0)
                                   {
                                		aMount.setGravity(Gravity.TOP | Gravity.LEFT);
                                		aMount.setText(Double.toString(o.getAmount()) + " " + KlinikaXPSettings.MoneyType);
                                   }
                            		else
                            		{
                            			aMount.setText("0.00 " + KlinikaXPSettings.MoneyType);
                            		}
                            	}
                            }                      
                        
                        ImageView IcoBadanie = (ImageView) v.findViewById(R.id.IcoBadanie);
                        ImageView IcoLab = (ImageView) v.findViewById(R.id.IcoLab);
                        ImageView IcoObser = (ImageView) v.findViewById(R.id.IcoObser);
                        ImageView IcoProfil = (ImageView) v.findViewById(R.id.IcoProfil);
                        
                        ImageView IcoAtt = (ImageView) v.findViewById(R.id.IcoAtt);
                        
                        // The attachment icon shows only for rows whose attachment flag is set.
                        if(o.getAttach())
                        {
                        	IcoAtt.setVisibility(ImageView.VISIBLE);
                        }else
                        {
                        	IcoAtt.setVisibility(ImageView.GONE);
                        }
                        
                        // x == (x | n) holds exactly when every bit of n is already set in x. A
                        // type of 5 (1 + 4) shows IcoBadanie and IcoObser and hides IcoProfil and
                        // IcoLab.
                        if(o.getWizTypee() == (o.getWizTypee() | 1))
                        {
                        	IcoBadanie.setVisibility(ImageView.VISIBLE);
                        }else
                        {
                        	IcoBadanie.setVisibility(ImageView.GONE);
                        }
                        
                        if(o.getWizTypee() == (o.getWizTypee() | 2))
                        {
                        	IcoProfil.setVisibility(ImageView.VISIBLE);
                        }else
                        {
                        	IcoProfil.setVisibility(ImageView.GONE);
                        }
                        
                        if(o.getWizTypee() == (o.getWizTypee() | 4))
                        {
                        	IcoObser.setVisibility(ImageView.VISIBLE);
                        }else
                        {
                        	IcoObser.setVisibility(ImageView.GONE);
                        }
                        
                        if(o.getWizTypee() == (o.getWizTypee() | 8))
                        {
                        	IcoLab.setVisibility(ImageView.VISIBLE);
                        }else
                        {
                        	IcoLab.setVisibility(ImageView.GONE);
                        }
                }
                return v;
        }
    }
    
    /**
     * Draws the long-press menu rows and greys out the rows that isEnabled refuses.
     */
    private class OrderAdapter_option extends ArrayAdapter<KlinikaXPStruct.ImageItem> 
    {

        private java.util.ArrayList<KlinikaXPStruct.ImageItem> items;

        public OrderAdapter_option(android.content.Context context, int textViewResourceId, java.util.ArrayList<KlinikaXPStruct.ImageItem> items) 
        {
                super(context, textViewResourceId, items);
                this.items = items;
        
        }

        /**
         * ListView asks this for each position to decide whether that row can be clicked.
         * longClickItem must already be set, which onItemLongClick does before dialog.show().
         */
        @Override
        public boolean isEnabled(int position)
        {
            // Without a visit id only the options not tied to a visit are available
            if (longClickItem.getWizId().compareTo("") != 0 || (position != 0 && position != 3 && position != 4 && position != 5))
            {
                return true;
            }
 
            return false;
        }
        
        @Override
        public View getView(int position, View convertView, ViewGroup parent) 
        {
                View v = convertView;
                
                if (v == null) 
                {
                    LayoutInflater vi = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    v = vi.inflate(R.layout.rowvisitslongclick, null); 
                }
                
                KlinikaXPStruct.ImageItem o = getItem(position);
                               	
                // When the pressed row has an empty visit id, the same four positions that
                // isEnabled refuses are greyed to rgb(99, 99, 99). Clickability still comes from
                // isEnabled, not from the view's own enabled state.
                if (longClickItem.getWizId().compareTo("") == 0)
                {
                	if (position == 0 || position == 3 || position == 4 || position == 5)
                	{
                		v.setEnabled(false);

                		TextView row_text = (TextView) v.findViewById(R.id.row_text);
                		row_text.setTextColor(Color.rgb(99, 99, 99) );
                	}else
                	{
                		v.setEnabled(true);

                		TextView row_text = (TextView) v.findViewById(R.id.row_text);
                	}
                }else
                {
                	v.setEnabled(true);

                	TextView row_text = (TextView) v.findViewById(R.id.row_text);
                }	

                if (o != null) 
                {            		
                		TextView row_text = (TextView) v.findViewById(R.id.row_text);
                		ImageView row_img = (ImageView) v.findViewById(R.id.row_img);
           
                		// The text and icon come from the ImageItem added for this position in
                		// onItemLongClick.
                		row_text.setText(o.rowText);
                		row_img.setImageResource(o.ImageResource);
                }
                return v;
        }
    }
}

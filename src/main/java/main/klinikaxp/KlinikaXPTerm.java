/*
 * Shows the rows the server returns for one day in a list, and lets the user step one day back or
 * forward. Each date change relabels the three date views and calls RunGetData, which opens a
 * progress dialog and runs GetData on a new thread. GetData fetches the doctor name and that day's
 * rows into fields, then posts LoadData to the UI thread. LoadData rebuilds m_orders as TermItem
 * objects and closes the dialog. CurrDate is the one date all of this reads, and OrderAdapter
 * draws m_orders with the termrow layout.
 */
package main.klinikaxp;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;

import main.klinikaxp.KlinikaXPStruct.DoctorWork;
import main.klinikaxp.KlinikaXPStruct.TermItem;

import org.json.JSONArray;
import org.json.JSONException;

public class KlinikaXPTerm extends Activity{
	private OrderAdapter m_adapter;
	private ProgressDialog dialog = null;
	
	/**
	 * Date currently shown. It starts at the device's current date, the two button handlers shift
	 * it by one day, and GetData reads it to build the request.
	 */
	private Calendar CurrDate=Calendar.getInstance();
	
	/**
	 * Backing list of the adapter. Only LoadData changes it, on the UI thread, so the ListView
	 * never sees it change from the worker thread.
	 */
	private ArrayList<TermItem> m_orders=new ArrayList<TermItem>();
	/**
	 * Hands the rows from GetData to LoadData. It is written on the worker thread before LoadData
	 * is posted, and it is null when the request returned null.
	 */
	private JSONArray jArray=null;
	
	@SuppressWarnings("unused")
	private DoctorWork Work=new DoctorWork();
	
	private ListView myList=null;
	
	private TextView CurrDateTV=null;
	private Button PiorDay=null;
	private Button NextDay=null;
	/**
	 * Keeps its previous value when the name request returns null or reading its first element
	 * throws.
	 */
	private String DoctorName="";
	
	/**
	 * Runs off the UI thread. The date is sent as year-month-day with the day padded to two digits
	 * but the month not padded, so month field 2 and day 5 give YEAR-3-05.
	 */
	private Runnable GetData=new Runnable(){
		public void run(){
			String day="";
			if(CurrDate.get(Calendar.DAY_OF_MONTH)<10)
			{
				day="0"+CurrDate.get(Calendar.DAY_OF_MONTH);
			}
			else
			{
				day=""+CurrDate.get(Calendar.DAY_OF_MONTH);
			}
			String StrDate=""+CurrDate.get(Calendar.YEAR)+"-"+(CurrDate.get(Calendar.MONTH)+1)+"-"+day; 
			
				// The name is fetched before the rows, so both fields are set before LoadData is
				// posted.
				JSONArray jTmp=KlinikaXPData.HTTPJSONGet("method=DoctorName",KlinikaXPTerm.this);
				try {
					if(jTmp!=null)
						DoctorName=jTmp.getString(0);
				}
				catch(JSONException jex)
				{
					
				}
				
				jArray=KlinikaXPData.HTTPJSONGet("method=terminy&data="+StrDate,KlinikaXPTerm.this);
				// Views may only be touched on the UI thread, so the parsing and display step is
				// posted there.
				runOnUiThread(LoadData);
		}
	};
	private Runnable LoadData=new Runnable(){
		public void run()
		{
			
			
			// Clearing and notifying first empties the list even when the new request returned
			// nothing.
			m_orders.clear();
			m_adapter.notifyDataSetChanged();
			TextView DoctorName=(TextView)findViewById(R.id.DoctorName);
			DoctorName.setText(KlinikaXPTerm.this.DoctorName);
			
			if(jArray!=null){
				try{
					for(int i=0;i<jArray.length();i++)
					{
						try{
							// Each row is an array read by fixed index 0 to 13. A JSON error on
							// any field other than 7 or 13 drops only that row.
							JSONArray data=jArray.getJSONArray(i);
							TermItem ti=new TermItem();
							ti.SetDate(data.getString(0));
							ti.SetHour(data.getString(1));
							ti.SetStartTime(data.getString(2));
							ti.SetEndTime(data.getString(3));
							ti.SetDoctorId(data.getInt(4));
							ti.SetAniId(data.getString(5));
							ti.SetAniName(data.getString(6));
							// Parsed on its own so a missing or non-integer value here skips just
							// this setter and the row is still kept; index 13 is handled the same
							// way.
							try{
								ti.SetLenMinWiz(data.getInt(7));
							}
							catch(Exception ex)
							{
								
							}
							ti.SetSubject(data.getString(8));
							ti.SetDesc(data.getString(9));
							ti.SetKindOpis(data.getString(10));
							ti.SetCustId(data.getString(11));
							ti.SetCustName(data.getString(12));
							try{
								ti.SetKind(data.getInt(13));
							}
							catch(Exception ex)
							{
								
							}
							m_orders.add(ti);
						}
						catch(JSONException jex)
						{
							
						}
					}
				
					m_adapter.notifyDataSetChanged();
				}
				catch(Exception ex)
				{
					
				}
			}
			// Reached on empty or failed loads too, so the dialog opened by RunGetData is closed
			// in those cases as well.
			dialog.dismiss();
		}
	};
	
	private void RunGetData()
	{
	 // The dialog is stored before the thread starts, so LoadData dismisses this instance.
	 dialog = ProgressDialog.show(KlinikaXPTerm.this, "", getString(R.string.LoadData));
	 Thread t=new Thread(GetData);
	 t.start();
	}
	
	/**
	 * Formats as dd/MM/yyyy with day and month padded to two digits; month field 0 and day 7 give
	 * 07/01/YEAR.
	 */
	private String GetFormatedDate(Calendar c)
	{
		String Str="";
		if(c.get(Calendar.DAY_OF_MONTH)<10)
		{
			Str+="0"+c.get(Calendar.DAY_OF_MONTH);
		}
		else
		{
			Str+=c.get(Calendar.DAY_OF_MONTH);
		}
		if(c.get(Calendar.MONTH)+1<10)
			Str+="/0"+(c.get(Calendar.MONTH)+1);
		else
			Str+="/"+(c.get(Calendar.MONTH)+1);
		
		Str+="/"+Integer.toString(c.get(Calendar.YEAR));
		return Str;
	}
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The theme has to be set before setContentView inflates the layout. An empty value, or
        // any name other than Light or Black, keeps the default theme.
        DatabaseHandlerParams dbParam=new DatabaseHandlerParams(this);
  	  	String theme=dbParam.getParamValue("Theme");
  	  	if(theme.compareTo("")!=0)
  	  	{
  	  		if(theme.compareTo("Light")==0)
  	  		{
  	  			this.getApplication().setTheme(R.style.KlinikaXPThemeLight);
  	  			this.setTheme(R.style.KlinikaXPThemeLight);
  	  		}
  	  		else if(theme.compareTo("Black")==0)
  	  		{
  	  		 this.getApplication().setTheme(R.style.KlinikaXPThemeBlack);
  	  		 this.setTheme(R.style.KlinikaXPThemeBlack);
  	  		}
  	  	}
  	  dbParam.close();
      setContentView(R.layout.term);
      // Other classes show their dialogs on this shared activity; KlinikaXPToBackVisit is one of
      // them.
      KlinikaXPSettings.CurrentActivity=this;
      CurrDateTV=(TextView)findViewById(R.id.CurrDate);
      
      m_adapter=new OrderAdapter(KlinikaXPTerm.this, R.layout.termrow, m_orders); 
      myList=(ListView)findViewById(R.id.TermList);
      myList.setAdapter(m_adapter);
      PiorDay=(Button)findViewById(R.id.PiorDay);
      NextDay=(Button)findViewById(R.id.NextDay);
      NextDay.setOnClickListener(new View.OnClickListener()
  	{
  		public void onClick(View v)
  		{
  			// The old current date becomes the PiorDay label before CurrDate moves, so the three
  			// labels stay consecutive days.
  			PiorDay.setText(GetFormatedDate(CurrDate));
  			CurrDate.add(Calendar.DAY_OF_MONTH,1);
  			Calendar cal=Calendar.getInstance();
  			// Only year, month and day are copied from CurrDate. Calendar.add rolls over the month
  			// and year, so the last day of a month plus one gives the first day of the next month.
  			cal.set(CurrDate.get(Calendar.YEAR),CurrDate.get(Calendar.MONTH),CurrDate.get(Calendar.DAY_OF_MONTH));
  			cal.add(Calendar.DAY_OF_MONTH, 1);
  			NextDay.setText(GetFormatedDate(cal));
  			CurrDateTV.setText(GetFormatedDate(CurrDate));
  			RunGetData();
  		}
  	});
      PiorDay.setOnClickListener(new View.OnClickListener()
  	{
  		public void onClick(View v)
  		{
  			NextDay.setText(GetFormatedDate(CurrDate));
  			CurrDate.add(Calendar.DAY_OF_MONTH,-1);
  			Calendar cal=Calendar.getInstance();
  			cal.set(CurrDate.get(Calendar.YEAR),CurrDate.get(Calendar.MONTH),CurrDate.get(Calendar.DAY_OF_MONTH));
  			cal.add(Calendar.DAY_OF_MONTH, -1);
  			PiorDay.setText(GetFormatedDate(cal));
  			CurrDateTV.setText(GetFormatedDate(CurrDate));
  			RunGetData();
  		}
  	});
      // Initial labels are one day before and one day after today. cal is reset to CurrDate
      // between the two shifts so the second shift starts from today again.
      Calendar cal=Calendar.getInstance();
      cal.set(CurrDate.get(Calendar.YEAR),CurrDate.get(Calendar.MONTH),CurrDate.get(Calendar.DAY_OF_MONTH));
      cal.add(Calendar.DAY_OF_MONTH, -1);
      PiorDay.setText(GetFormatedDate(cal));
      cal.set(CurrDate.get(Calendar.YEAR),CurrDate.get(Calendar.MONTH),CurrDate.get(Calendar.DAY_OF_MONTH));
      cal.add(Calendar.DAY_OF_MONTH, 1);
      NextDay.setText(GetFormatedDate(cal));
      CurrDateTV.setText(GetFormatedDate(CurrDate));
      RunGetData();
      
      super.onCreate(savedInstanceState);
    }
    
    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		super.onActivityResult(requestCode, resultCode, data);
	}
    
    /**
     * Draws each TermItem into a termrow view and reuses convertView when the list passes one.
     */
    private class OrderAdapter extends ArrayAdapter<TermItem> {
    	private ArrayList<TermItem> items;
    	
    	public OrderAdapter(Context context,int textViewResourceId,ArrayList<TermItem> items) {
    		super(context, textViewResourceId, items);
    		this.items = items;
    	}
       	@Override
    	public View getView(int position, View convertView, ViewGroup parent) {
    		View v = convertView;
    		if (v == null) {
    			String inflater = Context.LAYOUT_INFLATER_SERVICE;
    			LayoutInflater vi;
    			vi = (LayoutInflater) getContext().getSystemService(inflater);
    			v = vi.inflate(R.layout.termrow, null);
    			}
    			TermItem o = getItem(position);
    			if (o != null) {
    				TextView Subject = (TextView) v.findViewById(R.id.Subject);
    				TextView CustName = (TextView) v.findViewById(R.id.CustName);
    				TextView KindName = (TextView) v.findViewById(R.id.KindName);
    				TextView Hour = (TextView) v.findViewById(R.id.Hour);
    				
    				Subject.setText(o.GetSubject());
    				CustName.setText(o.GetCustName());
    				KindName.setText(o.GetKindOpis());
    				// Start and end are written as HH:mm - HH:mm with each part padded, so hour 9
    				// and minute 5 show 09:05. Any exception while reading the times leaves the
    				// Hour text as it was.
    				try{
    					String StartH="";
    					if(o.GetStartTime().hour<10)
    					{
    						StartH="0"+o.GetStartTime().hour+":";
    					}
    					else
    					{
    						StartH=o.GetStartTime().hour+":";
    					}
    					if(o.GetStartTime().minute<10)
    					{
    						StartH+="0"+o.GetStartTime().minute;
    					}
    					else
    					{
    						StartH+=o.GetStartTime().minute;
    					}
    					String EndH="";
    					if(o.GetEndTime().hour<10)
    					{
    						EndH="0"+o.GetEndTime().hour+":";
    					}
    					else
    					{
    						EndH=o.GetEndTime().hour+":";
    					}
    					if(o.GetEndTime().minute<10)
    					{
    						EndH+="0"+o.GetEndTime().minute;
    					}
    					else
    					{
    						EndH+=o.GetEndTime().minute;
    					}
    					Hour.setText(StartH+" - "+EndH);
    				}
    				catch(Exception ex)
    				{
    					
    				}
    				}
    		return v;
    		}
    	}
}

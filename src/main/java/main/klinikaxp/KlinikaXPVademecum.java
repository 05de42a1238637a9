/*
 * Lists entries from the GetVademecum request, filtered by the search text when there is one, and
 * opens KlinikaXPVademecumInfo for a tapped row. Each load runs GetData on a new thread. GetData
 * reads one page at offset skip, moves the horizontal progress dialog row by row, and hands the
 * page to the UI thread to append to m_orders. A new search clears the list, resets skip and
 * raises searchId, so pages from an older search are dropped. With an empty search, getView starts
 * the next page as the user nears the end of the list, guarded by isLoad.
 */
package main.klinikaxp;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import main.klinikaxp.KlinikaXPStruct.Vademecum;

import org.json.JSONArray;
import org.json.JSONException;

public class KlinikaXPVademecum extends Activity{
	
	private ListView list=null;
	private ArrayList<Vademecum> m_orders=null;
	private OrderAdapter m_adapter=null;
	private ProgressDialog m_ProgressDialog=null;
	private EditText Search=null;
	private ImageView FindBtn=null;
	/**
	 * Row offset of the next page. getView raises it by 200, and each new search sets it back to
	 * 0.
	 */
	private int skip=0;
	/**
	 * Counts searches. GetData compares the value it captured with this one before appending its
	 * page.
	 */
	private int searchId=0;
	/**
	 * Blocks further paging while true. GetData sets it when it starts and clears it only after a
	 * non-empty page, so an empty or failed page stops paging until a later fetch returns rows.
	 */
	private boolean isLoad=false;
	
	private Runnable GetData=new Runnable(){
		public void run()
		{
			final ArrayList<Vademecum> page=new ArrayList<Vademecum>();
			// Captured at the start, so a search started meanwhile neither receives this page nor
			// has its own dialog closed by this run.
			final int id=searchId;
			final ProgressDialog dialog=m_ProgressDialog;
			try
			{
				isLoad=true;
				String opt="method=GetVademecum";
				// An empty search sends no sSearch parameter.
				if(Search.getText().toString().compareTo("")!=0)
				{
					opt+="&sSearch="+Search.getText().toString();
				}
				opt+="&skip="+Integer.toString(skip);
				
				JSONArray jArray=KlinikaXPData.HTTPJSONGet(opt,KlinikaXPVademecum.this);
				if(jArray!=null && jArray.length()>0)
				{
					// The maximum is the page length and each parsed row sets position i, so a
					// 200-row page ends at 199.
					setMaxProgressBar(jArray.length());
					for(int i=0;i<jArray.length();i++)
					{
						try
						{
							JSONArray jData=jArray.getJSONArray(i);
							// Column 0 is the number the detail activity later receives as autoNr.
							Vademecum vademecum=new Vademecum(Integer.parseInt(jData.getString(0)));
							vademecum.setNazwa(jData.getString(1));
							vademecum.setNazwa2(jData.getString(2));
							vademecum.setIsRP(jData.getString(3));
							vademecum.setDostepnosc(jData.getString(4));
							page.add(vademecum);
							setPosProgressBar(i);
						}
						catch(JSONException jex)
						{
							//Error
						}
					}
					isLoad=false;
				}
				else
				{
					isLoad=true;
				}
			}
			catch(Exception ex)
			{
				
			}
			// Always runs, even after an error, so the dialog closes and the list is refreshed. The
			// page joins the list here, on the UI thread, together with the notification.
			runOnUiThread(new Runnable() {
                public void run() {
                    if(id==searchId)
                    {
                        m_orders.addAll(page);
                        m_adapter.notifyDataSetChanged();
                    }
                    dialog.dismiss();
                }
            });
		}
	};
	
	/**
	 * GetData calls both progress helpers from its worker thread, so they post to the UI thread.
	 * They use whatever m_ProgressDialog holds when the post runs.
	 */
	private void setMaxProgressBar(final int i)
	{
		runOnUiThread(new Runnable() {
            public void run() {
            	m_ProgressDialog.setMax(i);
            }
        });
	}
	
	private void setPosProgressBar(final int i)
	{
		runOnUiThread(new Runnable() {
            public void run() {
            	m_ProgressDialog.setProgress(i);
            }
        });
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		DatabaseHandlerParams dbParam=new DatabaseHandlerParams(this);
	  	String theme=dbParam.getParamValue("Theme");
	  	// A stored name other than Light or Black, or an empty value, keeps the default theme.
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
		setContentView(R.layout.vademecum);
		KlinikaXPSettings.CurrentActivity=this;
		list=(ListView)findViewById(R.id.VademList);
		
		m_orders=new ArrayList<Vademecum>();
		m_adapter=new OrderAdapter(KlinikaXPVademecum.this, R.layout.imagerow, m_orders); 
		list.setAdapter(m_adapter);
		// Passes the entry number as a string, and its RP flag, to the detail activity by explicit
		// class name.
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				Intent intent=new Intent(Intent.ACTION_VIEW);
				intent.putExtra("autoNr",Integer.toString(m_orders.get(position).getAutoNr()));
				intent.putExtra("RP",m_orders.get(position).IsRP());
				intent.setClassName("main.klinikaxp",KlinikaXPVademecumInfo.class.getName());
				startActivity(intent);
			}
		});
		Search=(EditText)findViewById(R.id.Search);
		FindBtn=(ImageView)findViewById(R.id.VademFindBtn);
		FindBtn.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				m_ProgressDialog=new ProgressDialog(KlinikaXPVademecum.this);
				m_ProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
				m_ProgressDialog.setCancelable(true);
				m_ProgressDialog.setTitle(R.string.LoadData);
				m_ProgressDialog.show();
				m_orders.clear();
				// Raising searchId before the thread starts makes any page still in flight from
				// the previous search be discarded when it arrives.
				searchId++;
				skip=0;
				Thread thread=new Thread(GetData);
				thread.start();
			}
		});
		Search.setOnKeyListener(new View.OnKeyListener()
		{
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event)
    		{
    			boolean flag=true;
    			
    			// Only an Enter key-down starts a search and is consumed. Every other event
    			// returns false, so the EditText still handles it.
    			if(event.getAction()==KeyEvent.ACTION_DOWN && keyCode==KeyEvent.KEYCODE_ENTER)
    			{
    				m_orders.clear();
    				searchId++;
    				skip=0;
    				m_ProgressDialog=new ProgressDialog(KlinikaXPVademecum.this);
    				m_ProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
    				m_ProgressDialog.setCancelable(true);
    				m_ProgressDialog.setTitle(R.string.LoadData);
    				m_ProgressDialog.show();
    				Thread thread=new Thread(GetData);
    				thread.start();
    			}
    			else
    			flag=false;
    			
    			return flag;
    		}
		});

		// First load: unfiltered, at skip 0.
		m_ProgressDialog=new ProgressDialog(this);
		m_ProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		m_ProgressDialog.setCancelable(true);
		m_ProgressDialog.setTitle(R.string.LoadData);
		m_ProgressDialog.show();
		super.onCreate(savedInstanceState);
		
		Thread t=new Thread(GetData);
		t.start();
	}
	
	private class OrderAdapter extends ArrayAdapter<Vademecum> {
    	private ArrayList<Vademecum> items;
    	
    	public OrderAdapter(Context context,int textViewResourceId,ArrayList<Vademecum> items) {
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
    			v = vi.inflate(R.layout.imagerow, null);
    			}
    			Vademecum o = getItem(position);
    			if (o != null) {
    				ImageView img = (ImageView) v.findViewById(R.id.img32);
    				TextView LargeText = (TextView) v.findViewById(R.id.MediumText);
    				TextView SmallText = (TextView) v.findViewById(R.id.SmallText);
    				// The no_rp icon shows only when the entry is neither RP nor available; either
    				// flag alone gives the rp icon.
    				if(!o.IsRP() && !o.isDostepnosc())
    					img.setImageResource(R.drawable.no_rp);
    				else
    					img.setImageResource(R.drawable.rp);
    				LargeText.setText(o.getNazwa());
    				SmallText.setText(o.getNazwa2());
    				
    				// load the next page when scrolling near the end of an unfiltered list
    				if(Search.getText().toString().compareTo("")==0 && !isLoad && position>items.size()-70)
    				{
    					// The trigger is position greater than size minus 70. With 200 rows,
    					// drawing row 131 starts the page at skip 200. The flag is set here on the
    					// UI thread before the thread starts, so later getView calls do not start
    					// a second page.
    					isLoad=true;
    					skip+=200;
    					Thread t=new Thread(GetData);
    					t.start();
    				}
    				}
    		return v;
    		}
    	}
}

/*
 * Shows one customer's details, animals and appointments, and gives entry points to visits, animal
 * screens and downloaded images. onCreate applies a stored theme and calls RunLoadData, which
 * binds the views, listeners and adapters and then calls LoadData. LoadData starts GetData on a
 * worker thread, which fetches three JSON arrays over HTTP into the "_loaded" lists and then posts
 * SetInfoData to the UI thread to fill the screen. The customer id is the public static CustId,
 * which every request and intent reads and which this screen overwrites from request 7 results and
 * from the fetched record. When on Wi-Fi, a menu entry runs LoadImages on its own thread to
 * rebuild the gallery and open it.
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
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONException;

public class KlinikaXPCustomerInfo extends Activity{
	private OrderAdapter m_adapter;
	private OrderAdapter_Term m_adapter_term;	
	private List<NameValuePair> opt = new ArrayList<NameValuePair>();
	/**
	 * Static, so it is shared with every instance and with other classes. It must be set before
	 * GetData runs, because it is concatenated straight into all three request strings.
	 */
	public static String CustId;
	private TextView CustNazwa=null;
	private TextView CustAddr=null;
	private TextView CustCity=null;
	private TextView CustPostalCode=null;
	private TextView CustPhone=null;
	private TextView CustNip=null;
	private TextView CustPesel=null;
	private TextView CustGospodId=null;
	private TextView CustOpis=null;
	private TextView CustSaldo=null;
	private TextView CustEmail=null;
	private ListView ListAnimals = null;
	private ListView TermCust = null;
	private Runnable viewOrders;
	/**
	 * Created by LoadData, by menu item 1 and by UpdateProgressText. It is dismissed by
	 * SetInfoData or DisableProgressDialog, so a dialog must exist before either of them is
	 * posted.
	 */
	private ProgressDialog m_ProgressDialog = null; 	
	/**
	 * The single customer record, read by position. Index 0 is the id, 1 the name, 2 the address,
	 * 3 the city, 4 the postal code, 5 to 10 the optional fields, and 11 the balance.
	 */
	private JSONArray jArray=null;
    private JSONArray jArrayAnimals=null;    
    private JSONArray jArrayTerm = null;
	/**
	 * The list behind m_adapter. It is changed only in place, with clear and addAll in
	 * SetInfoData, so the adapter keeps pointing at the same object.
	 */
	private ArrayList<KlinikaXPStruct.Animals> m_orders = null;
	private ArrayList<KlinikaXPStruct.TermItem> m_orders_term=null;
	/**
	 * Written by the worker thread. GetData swaps in a fresh list on each run, and the UI thread
	 * only copies it once the fetch has finished.
	 */
	private ArrayList<KlinikaXPStruct.Animals> m_orders_loaded = new ArrayList<KlinikaXPStruct.Animals>();
	private ArrayList<KlinikaXPStruct.TermItem> m_orders_term_loaded = new ArrayList<KlinikaXPStruct.TermItem>();
	private Dialog dialog = null;
	/**
	 * The animal that was long-pressed last. The option dialog's click handler reads its id after
	 * the long-click handler has returned.
	 */
	private KlinikaXPStruct.Animals longClickItem=null;
	private MenuItem BrowseImages = null;
	private Thread thread = null;
	/**
	 * The message that UpdateProgressText shows. Assign it before posting that runnable.
	 */
	private String ProgressText="";
	private DownloadService DS=null; 
	
	/**
	 * Returns File.delete's result. It returns false when the file could not be removed or when
	 * any exception was thrown.
	 */
	private boolean DeleteFile(String AddDir)
	{
		boolean isOK=false;
		try
		{
			File f = new File(AddDir);
			isOK = f.delete();
		}
		catch (Exception e)
		{
			
		}
		
		return isOK;
	}
	
	
	/**
	 * Lists the file names in the external-storage folder KlinikaXPImages/<CustId>/. File.list
	 * returns null when that path is not an existing directory, so callers must handle null.
	 */
	private String [] GetKlinikaXPImages()
	{
		File f=null;
		try
		{
			f = new File(Environment.getExternalStorageDirectory()+"/KlinikaXPImages/"+CustId+"/");
		}
		catch (Exception e)
		{
			
		}
		String [] someFiles=null;
		try
		{
			someFiles = f.list();
		}
		catch (Exception e)
		{
			
		}
		
		return someFiles;
	}
	
	/*---------------------------------------------------*/
	private Runnable DisableProgressDialog = new Runnable() 
	{
    	public void run() 
    	{
    		m_ProgressDialog.dismiss();	
    	}
    };
    
    /*---------------------------------------------------*/
    private Runnable UpdateProgressText = new Runnable() 
	{
    	public void run() 
    	{
    		m_ProgressDialog.dismiss();
    		m_ProgressDialog = ProgressDialog.show(KlinikaXPCustomerInfo.this, "", 
	                ProgressText);
    	}
    };
	
	/*---------------------------------------------------*/
	private void LoadImages()
	{
		try
		{
			this.ProgressText = getString(R.string.SmbDownload);
			runOnUiThread(UpdateProgressText);
			// Clears this customer's folder first, so after the download it holds only the files
			// named in this fetch. A null list (no folder yet) skips the clearing.
			String [] fileList=GetKlinikaXPImages();
			if (fileList!=null)
			{
				for (int i=0;i<fileList.length;i++)
				{
					DeleteFile(Environment.getExternalStorageDirectory()+"/KlinikaXPImages/"+CustId.toString()+"/"+fileList[i]);
				}
			}
			// Each row is read by position: 0 to 6 fill date, time, thumbnail name, full-image
			// name, animal name, customer name and description. The gallery's static Items list is
			// emptied first, so only this customer's entries remain.
			JSONArray jArr = KlinikaXPData.HTTPJSONGet("method=documentsCustomer&CustId="+CustId,KlinikaXPCustomerInfo.this);
			KlinikaXPGallery.Items.clear();
			for (int i=0;i<jArr.length();i++)
			{
				JSONArray data = jArr.getJSONArray(i);	
				KlinikaXPStruct.GalleryItem o1=new KlinikaXPStruct.GalleryItem();
				o1.setData(data.getString(0).toString());
				o1.setTime(data.getString(1).toString());
				o1.setPicMini(data.getString(2).toString());
				o1.setFullImage(data.getString(3).toString());
				o1.setAniName(data.getString(4).toString());
				o1.setCustName(data.getString(5).toString());
				o1.setOpis(data.getString(6).toString());				
				// A missing or non-integer body part at index 7 is stored as 0 instead of dropping
				// the row.
				try
				{
					o1.setBodyPart(data.getInt(7));
				}
				catch (JSONException e)
				{
					o1.setBodyPart(0);
				}
				KlinikaXPGallery.Items.add(o1);
			}	
			smbManager smb = new smbManager(KlinikaXPCustomerInfo.this);
			// Holds two names per item, the thumbnail at an even index and the full image at the
			// next odd one. For example, 3 items give 6 entries: mini0, full0, mini1, full1,
			// mini2, full2.
			String [] filesList = new String [KlinikaXPGallery.Items.size()*2];
			
			int x=0;
			for (int i=0;i<KlinikaXPGallery.Items.size();i++)
			{
				filesList[x]=KlinikaXPGallery.Items.get(i).getPicMini();
				x++;
				filesList[x]=KlinikaXPGallery.Items.get(i).getFullImage();
				x++;
			}
					
			// PathImg gets a trailing slash because it is prefixed directly to bare file names
			// below. serviceCancel is reset so that a cancel left over from an earlier run does
			// not end this wait.
			String ImgPath=Environment.getExternalStorageDirectory()+"/KlinikaXPImages/"+CustId;	
			DownloadService.PathImg = ImgPath+"/";
			DownloadService.serviceCancel = false;
			smb.DownloadImages(KlinikaXPCustomerInfo.this, filesList,ImgPath);
			// Turns the stored names into full local paths under PathImg. An empty thumbnail name
			// is left empty, while the full-image name is always prefixed.
			for (int i=0;i<KlinikaXPGallery.Items.size();i++)
			{
				if (KlinikaXPGallery.Items.get(i).getPicMini().compareTo("")!=0)
					KlinikaXPGallery.Items.get(i).setPicMini(DownloadService.PathImg+KlinikaXPGallery.Items.get(i).getPicMini());
				KlinikaXPGallery.Items.get(i).setFullImage(DownloadService.PathImg+KlinikaXPGallery.Items.get(i).getFullImage());
			}
			// The dialog is closed before the wait, so the screen is usable while the downloads
			// run.
			runOnUiThread(DisableProgressDialog);
			DS=new DownloadService();	
			
			// Polls every 200 ms until the static QueueTop reads 0 or serviceCancel becomes true.
			// The gallery opens only when the wait ended without a cancel.
			while (DownloadService.QueueTop!=0)
			{
				if (!DownloadService.serviceCancel)
					Thread.sleep(200);
				else
					break;
			}
			if (!DownloadService.serviceCancel)
			{
				runOnUiThread(GotoGallery);			
			}
		}
		catch (Exception ex)
		{
			// Any failure here, such as a network error, bad JSON or a null array, ends the run
			// without opening the gallery. The dialog is still dismissed.
			ex.printStackTrace();
			runOnUiThread(DisableProgressDialog);
		}
	}
	/*---------------------------------------------------*/
	private Runnable GotoGallery = new Runnable() 
    	{
    		public void run() 
    		{
    			Intent intent = new Intent(KlinikaXPCustomerInfo.this.getBaseContext(), KlinikaXPGallery.class);                
        	    intent.putExtra("PathImg",Environment.getExternalStorageDirectory()+"/KlinikaXPImages/"+CustId);
        	    startActivity(intent);
    		}
    	};
    
	/*----------------------------------------------------*/
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
    	 // Item ids are what onOptionsItemSelected switches on: 0 new animal, 3 edit, 2 visit
    	 // history and 1 browse images. Item 1 is added only when the active network is Wi-Fi;
    	 // mobile data or any other type leaves it out.
    	 menu.add(0, 0, 0,R.string.NewAnimal).setIcon(R.drawable.add_btn);
    	 menu.add(0, 3, 0,"Edytuj").setIcon(R.drawable.ani_cust_temp);
         menu.add(0, 2 ,0, R.string.VisHistory).setIcon(R.drawable.visit_list);    	
         ConnectivityManager cm = (ConnectivityManager) this.getSystemService(CONNECTIVITY_SERVICE);
         NetworkInfo info = cm.getActiveNetworkInfo();
         // no active network: image browsing is not offered
         int netType = info != null ? info.getType() : -1;
         switch (netType)
    	 {
	    	 case ConnectivityManager.TYPE_WIFI:
	    		 BrowseImages = menu.add(0, 1, 0,R.string.BrowseImages).setIcon(R.drawable._pic);
	    		 break;
    	 }
         return true;        
    }
	
	/*---------------------------------------------------*/
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// Always returns true, so every selection is treated as handled, including unknown ids.
		opt.clear();
		Intent intent;
		switch (item.getItemId())
		{
			// Request code 6 makes onActivityResult open a new visit for the animal that was
			// created.
			case 0:
				intent = new Intent(Intent.ACTION_VIEW);
				intent.setClassName("main.klinikaxp", KlinikaXPAnimalsMore.class.getName());
				intent.putExtra("CustId", CustId);
				startActivityForResult(intent, 6);			
			break;
			// The dialog is shown here on the UI thread before the thread starts, because
			// LoadImages begins by posting UpdateProgressText, which dismisses m_ProgressDialog.
			case 1:			
				viewOrders = new Runnable()
					{
				    	public void run()
				    	{
				    		LoadImages();
				    	}
				    };		    
				    m_ProgressDialog = ProgressDialog.show(KlinikaXPCustomerInfo.this, "", 
			    	         getString(R.string.LoadData));
				    thread = new Thread(viewOrders);
					thread.start();
			break;
			case 2:
				 intent = new Intent(Intent.ACTION_VIEW);
				 intent.setClassName("main.klinikaxp", KlinikaXPVisits.class.getName());
				 intent.putExtra("CustId", CustId);
				 intent.putExtra("CustName", CustNazwa.getText().toString());
				 startActivity(intent); 
				 break;
			// Request code 7 makes onActivityResult take the returned CustId and reload the
			// screen.
			case 3:
				intent = new Intent(Intent.ACTION_VIEW);
				intent.setClassName("main.klinikaxp", KlinikaXPClientsMore.class.getName());
				intent.putExtra("CustId", CustId);
				startActivityForResult(intent, 7);
				break;
		}
		return true;
	}
    
	/*---------------------------------------------------*/
	@Override 
	 public void onCreate(Bundle savedInstanceState) 
	 {
		// The stored "Theme" value is applied before super.onCreate and before RunLoadData calls
		// setContentView, so the views are inflated with it. An empty or unknown value keeps the
		// default theme.
		DatabaseHandlerParams dbParam = new DatabaseHandlerParams(this); 
		String theme = dbParam.getParamValue("Theme");
		if (theme.compareTo("")!=0)
		{
			if (theme.compareTo("Light") == 0)
			{
				getApplication().setTheme(R.style.KlinikaXPThemeLight);
				setTheme(R.style.KlinikaXPThemeLight);
			}
			else
				if (theme.compareTo("Black") == 0)
				{
					getApplication().setTheme(R.style.KlinikaXPThemeBlack);
					setTheme(R.style.KlinikaXPThemeBlack);
				}
	 	}
		dbParam.close();
		super.onCreate(savedInstanceState);
		KlinikaXPSettings.CurrentActivity = this;
		RunLoadData();
	 }
	
	/*---------------------------------------------------*/
	public int getAge(Date dateOfBirth)
	{
		// Returns 0 for a null date and throws for a date after now. Otherwise it takes the year
		// difference and subtracts one if today's day-of-year is before the birth day-of-year. For
		// example, born on day 300 and checked on day 150 of a year 24 later gives 24 - 1 = 23.
		int age = 0;
		Calendar born = Calendar.getInstance();
		Calendar now = Calendar.getInstance();
		
		if(dateOfBirth!= null) {
					 now.setTime(new Date());
					 born.setTime(dateOfBirth);
	        if(born.after(now)){
	            throw new IllegalArgumentException("Can't be born in the future");
	        }
	        age = now.get(Calendar.YEAR) - born.get(Calendar.YEAR); 
	
	        // If birthday hasn't occured yet this year, subtract 1.
	        if(now.get(Calendar.DAY_OF_YEAR) < born.get(Calendar.DAY_OF_YEAR)){
	            age--;
	        }   
	    }
		return age;
	}
	
	/**
	 * Maps null to an empty string and returns any other value unchanged.
	 */
	private String GetJSONValue(String Value)
	{
		String ret="";
		if (Value == null)
			return ret;
		else
			ret=Value;
		return ret;			
	}
	
	/*---------------------------------------------------*/
	 private Runnable SetInfoData = new Runnable() 
     {
    	// Runs on the UI thread, so the adapter lists are changed only here. They are refilled
    	// before the record is checked, so the lists update even when jArray is null or empty.
    	public void run() 
    	{
    		m_orders.clear();
    		m_orders.addAll(m_orders_loaded);
    		m_orders_term.clear();
    		m_orders_term.addAll(m_orders_term_loaded);
    		if (jArray!=null && jArray.length()>0)
         	{
    			try
    			{
    			// CustId is replaced by the server's id for the record, so later requests and
    			// intents use that value.
    			CustId=jArray.getString(0);
    			CustNazwa.setText(jArray.getString(1));
    			setTitle("KlinikaXP"+"->"+jArray.getString(1));
    			CustAddr.setText(jArray.getString(2));
    			CustCity.setText(jArray.getString(3));      			    
    			// An empty or unparsable balance at index 11 becomes 0.0. A negative value turns
    			// the text red and a positive one green; 0 keeps the default color. For example,
    			// -12.5 is shown as "-12.5" in red.
    			Double Saldo=new Double(0.0);
    			try 
    			{
    				if (jArray.getString(11).compareTo("")!=0)
    					Saldo=jArray.getDouble(11);
    			} 
    			catch (Exception e) 
    			{
    				Saldo=0.0;
    			}
    			CustSaldo.setText(Double.toString(Saldo));
    			if (Saldo<0)
    				CustSaldo.setTextColor(android.graphics.Color.RED);
    			else
    			if (Saldo>0)
    				CustSaldo.setTextColor(android.graphics.Color.GREEN);
    			
    			CustPostalCode.setText(jArray.getString(4));
    			LinearLayout CustPhoneLL = (LinearLayout)findViewById(R.id.CustPhoneLL);
    			// For each optional field at indices 5 to 10, an empty string hides the whole row
    			// layout rather than showing a blank value.
    			if (jArray.getString(5).length()!=0)
    			{
    				CustPhone.setText(jArray.getString(5));
    				CustPhoneLL.setVisibility(View.VISIBLE);
    			}
    			else
    				CustPhoneLL.setVisibility(View.GONE);
    			
    			LinearLayout CustNIPLL = (LinearLayout)findViewById(R.id.CustNIPLL);
    			if (jArray.getString(6).length()!=0)
    			{
    				CustNip.setText(jArray.getString(6));
    				CustNIPLL.setVisibility(View.VISIBLE);
    			}
    			else
    				CustNIPLL.setVisibility(View.GONE);
    			
    			LinearLayout CustPESELLL = (LinearLayout)findViewById(R.id.CustPeselLL);
    			if (jArray.getString(7).length()!=0)
    			{
    				CustPesel.setText(jArray.getString(7));
    				CustPESELLL.setVisibility(View.VISIBLE);
    			}
    			else
    				CustPESELLL.setVisibility(View.GONE);
    			
    			LinearLayout CustCodeGospodLL = (LinearLayout)findViewById(R.id.CustCodeGospodLL);
    			if (jArray.getString(8).length()!=0)
    			{
    				CustGospodId.setText(GetJSONValue(jArray.getString(8)));
    				CustCodeGospodLL.setVisibility(View.VISIBLE);
    			}    			
    			else
    				CustCodeGospodLL.setVisibility(View.GONE);
    			
    			LinearLayout CustEmailLL = (LinearLayout)findViewById(R.id.CustEmailLL);
    			if (jArray.getString(9).length()!=0)
    			{
    				CustEmail.setText(GetJSONValue(jArray.getString(9)));
    				CustEmailLL.setVisibility(View.VISIBLE);
    			}
    			else
    				CustEmailLL.setVisibility(View.GONE);
    			
    			LinearLayout CustOpisLL = (LinearLayout)findViewById(R.id.CustOpisLL);
    			if (jArray.getString(10).length()!=0)
    			{
    				CustOpis.setText(GetJSONValue(jArray.getString(10)));
    				CustOpisLL.setVisibility(View.VISIBLE);
    			}
    			else
    				CustOpisLL.setVisibility(View.GONE);
    			// The list's height is fixed to the measured total of its rows, so all rows are
    			// laid out at once. m_orders is already refilled from GetData's rows at this point.
    			ViewGroup.LayoutParams lp = ListAnimals.getLayoutParams();
    			lp.height=getItemHightofListView(ListAnimals,m_orders.size());
    			ListAnimals.setLayoutParams(lp);
    			
    			// The appointment list uses the unreduced row total plus 25. Its container is
    			// given the same height, so the list is not clipped by its parent.
    			ViewGroup.LayoutParams lpTerm = TermCust.getLayoutParams();
    			lpTerm.height=getItemHightofListViewNormal(TermCust,m_orders_term.size());
    			TermCust.setLayoutParams(lpTerm);
    			LinearLayout TermLL = (LinearLayout)findViewById(R.id.CustTermLL);
    			ViewGroup.LayoutParams lpTermLL = TermLL.getLayoutParams();
    			lpTermLL.height=lpTerm.height;
    			TermLL.setLayoutParams(lpTermLL);
    			
    			}
    			catch (Exception e)
    			{
    				 // A missing index or a failed call stops the remaining fields from being
    				 // filled. Execution still reaches the visibility, notify and dismiss steps
    				 // below.
    				 Log.e("SetInfoData", "Error converting result "+e.toString());
    			}
         	}
    		// The appointment block is shown or hidden from jArrayTerm alone, even when the
    		// customer record failed.
    		LinearLayout TermLL = (LinearLayout)findViewById(R.id.CustTermLL);
    		if (jArrayTerm !=null && jArrayTerm.length()>0)
    			TermLL.setVisibility(View.VISIBLE);
    		else
    			TermLL.setVisibility(View.GONE);
    		// The lists were changed in place above, so the adapters must be told before they
    		// redraw.
    		m_adapter.notifyDataSetChanged();
			m_adapter_term.notifyDataSetChanged();			
    		m_ProgressDialog.dismiss();
    	}
     };
     
     /*---------------------------------------------------*/
     private Runnable GetData = new Runnable() 
     {
    	// Runs on the thread started by LoadData. The three requests run in order, and an
    	// exception in one skips the rest of the try block.
    	public void run() 
    	{
    		try
    		{
	    		m_orders_loaded = new ArrayList<KlinikaXPStruct.Animals>();
	    		m_orders_term_loaded = new ArrayList<KlinikaXPStruct.TermItem>();
	    		jArray =  KlinikaXPData.HTTPJSONGet("method=clientmore&custid="+KlinikaXPCustomerInfo.CustId, KlinikaXPCustomerInfo.this); 	    			    		
	    		jArrayAnimals = KlinikaXPData.HTTPJSONGet("method=animals&iSortCol=1&CustId="+KlinikaXPCustomerInfo.CustId, KlinikaXPCustomerInfo.this); 
	    		jArrayTerm = KlinikaXPData.HTTPJSONGet("method=terminyForCust&CustId="+KlinikaXPCustomerInfo.CustId, KlinikaXPCustomerInfo.this);
	    		// Appointment rows are read by position from 0 to 13. A JSONException in any
	    		// required field drops only that row. Indices 7 and 13 are optional and keep the
	    		// TermItem's own value when missing.
	    		if (jArrayTerm!=null)
	    		{
		    		if (m_orders_term == null)
		    		{
		    			m_orders_term =  new ArrayList<KlinikaXPStruct.TermItem>();
		        	}
		    		for (int i=0;i<jArrayTerm.length();i++) 
		    		{
		                try 
		                {
		                    JSONArray data=jArrayTerm.getJSONArray(i);
		                    /* Create a new item object that you want to add as item in the array list.*/
		                    KlinikaXPStruct.TermItem ti = new KlinikaXPStruct.TermItem();
		                    ti.SetDate(data.getString(0));
		                    ti.SetHour(data.getString(1));
		                    ti.SetStartTime(data.getString(2));
		                    ti.SetEndTime(data.getString(3));
		                    ti.SetDoctorId(data.getInt(4));
		                    ti.SetAniId(data.getString(5));
		                    ti.SetAniName(data.getString(6));
		                    try
		                    {
		                    	ti.SetLenMinWiz(data.getInt(7));
		                    }
		                    catch (Exception e)
		                    {
		                    	
		                    }
		                    ti.SetSubject(data.getString(8));
		                    ti.SetDesc(data.getString(9));
		                    ti.SetKindOpis(data.getString(10));
		                    ti.SetCustId(data.getString(11));
		                    ti.SetCustName(data.getString(12));
		                    try
		                    {
		                    	ti.SetKind(data.getInt(13));
		                    }
		                    catch (Exception e)
		                    {
		                    	
		                    }
		                    
		                    m_orders_term_loaded.add(ti);
		                }catch (JSONException e) {
		        	         }
		    		}
	    		}
	    		if (jArrayAnimals!=null)
	    		{
		    		if (m_orders== null)
		    		{
		    			m_orders=  new ArrayList<KlinikaXPStruct.Animals>();
		        	}
		            // Animal rows map index 0 to owner, 1 to name, 2 to species, 3 to breed, 4 to
		            // animal id and 5 to species id. A row that fails to parse is logged and
		            // skipped.
		            final int numrows=jArrayAnimals.length();    			
		            for (int i=0;i<numrows;i++) 
		            {	
		            	m_ProgressDialog.setProgress(i);              
		                JSONArray json_data=jArrayAnimals.getJSONArray(i);
		        		try 
		        		{
		                    KlinikaXPStruct.Animals o1=new KlinikaXPStruct.Animals();
		                    o1.setNazwa(json_data.getString(1));
		                    o1.setWlasc(json_data.getString(0));
		                    o1.setGat(json_data.getString(2));
		                    o1.setRasa(json_data.getString(3));
		                    o1.setAniId(json_data.getString(4));
		                    o1.setGatId(json_data.getString(5));
		                    m_orders_loaded.add(o1);  
		        		}
		                catch (Exception e1)
		                {
		                    Log.e("BACKGROUND_PROC", e1.getMessage());
		                }
		             
		            }
	    		}
	    	}
	    	catch (Exception e)
	    	{
	    		Log.e("GetData", e.getMessage());		    		
	    	}    		    		
	    	// Posted outside the try, so the screen is refreshed and the progress dialog dismissed
	    	// even after a failed fetch.
	    	runOnUiThread(SetInfoData);
	    }
    };
    
    /*---------------------------------------------------*/
    private void LoadData()
    {
    	 // The dialog is created before the thread starts, because GetData calls setProgress on it
    	 // and SetInfoData dismisses it.
    	 try
         {
	    	Thread t = new Thread(GetData);
	    	m_ProgressDialog = ProgressDialog.show(KlinikaXPCustomerInfo.this, "", 
			         getString(R.string.LoadData));
	    	t.start();
         }
    	 catch (Exception e)
     	{
     		
     	}
    }
    
    /*---------------------------------------------------*/
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent  data) 
    {
    	// A null Intent, for example when the started screen returned nothing, skips both cases.
    	if (data!=null)
    	{
		    switch(requestCode)
		    {
		    	// Expects an "AniId" extra from the new-animal screen. It opens a new visit for
		    	// that animal and customer, then closes this screen.
		    	case 6:
		    		String AniId = data.getExtras().getString("AniId");     
		    		Intent intent = new Intent(Intent.ACTION_VIEW);
		    		intent.setClassName("main.klinikaxp", KlinikaXPNewVisits.class.getName());
		    		intent.putExtra("CustId", CustId);
		    		intent.putExtra("AniId", AniId);
		    		startActivity(intent);
			    	finish();
		    		break;
		    	// The edit screen may return a different id. LoadData then refetches everything
		    	// and shows a fresh progress dialog.
		    	case 7:
		    		CustId =  data.getExtras().getString("CustId");                
		            LoadData();
		        break;
		    }
    	}
        super.onActivityResult(requestCode, resultCode, data);
    }
    
    /*---------------------------------------------------*/
    private void ShowDialogCustomerInfo()
    {
    	// Shows the same record fields as SetInfoData, with the same index mapping and
    	// hide-when-empty rule, in a separate dialog layout. The final locals shadow the fields,
    	// so the button listeners read the dialog's views. If jArray is empty, no dialog is shown.
    	dialog = new Dialog(KlinikaXPCustomerInfo.this);
		dialog.setContentView(R.layout.clientinfodialog);
		dialog.setTitle(R.string.Info);
		final TextView CustAddr=(TextView)dialog.findViewById(R.id.CustAddrTV);
    	final TextView CustNazwa=(TextView)dialog.findViewById(R.id.CustNazwaTV);
    	final TextView CustCity=(TextView)dialog.findViewById(R.id.CustCityTV);
    	final TextView CustPostalCode=(TextView)dialog.findViewById(R.id.CustPostalCodeTV);
    	final TextView CustPhone=(TextView)dialog.findViewById(R.id.CustPhoneTV);
    	final TextView CustNip=(TextView)dialog.findViewById(R.id.CustNIPTV);
    	final TextView CustPesel=(TextView)dialog.findViewById(R.id.CustPeselTV);
    	final TextView CustGospodId=(TextView)dialog.findViewById(R.id.CustCodeGospodTV);
    	final TextView CustOpis=(TextView)dialog.findViewById(R.id.CustOpisTV);
    	final TextView CustEmail=(TextView)dialog.findViewById(R.id.CustEmailTV);
    	final TextView CustSaldo=(TextView)dialog.findViewById(R.id.CustSaldoTV);
    	int length=jArray.length();
    	try
    	{
    		if (length>0)
    		{
	    		CustNazwa.setText(jArray.getString(1));
				CustAddr.setText(jArray.getString(2));
				CustCity.setText(jArray.getString(3));	    			    		
				Double Saldo=new Double(0.0);
				try 
				{
					if (jArray.getString(11).compareTo("")!=0)
						Saldo=jArray.getDouble(11);
				} 
				catch (Exception e) 
				{
					Saldo=0.0;
				}
				CustSaldo.setText(Double.toString(Saldo));
				if (Saldo<0)
					CustSaldo.setTextColor(android.graphics.Color.RED);
				else
				if (Saldo>0)
					CustSaldo.setTextColor(android.graphics.Color.GREEN);
				
				CustPostalCode.setText(jArray.getString(4));	
				LinearLayout CustPhoneLL = (LinearLayout)dialog.findViewById(R.id.CustPhoneLL);
				if (jArray.getString(5).length()!=0)
				{
					CustPhone.setText(jArray.getString(5));
					CustPhoneLL.setVisibility(View.VISIBLE);
				}
				else
					CustPhoneLL.setVisibility(View.GONE);
				
				LinearLayout CustNIPLL = (LinearLayout)dialog.findViewById(R.id.CustNIPLL);
				if (jArray.getString(6).length()!=0)
				{
					CustNip.setText(jArray.getString(6));
					CustNIPLL.setVisibility(View.VISIBLE);
				}
				else
					CustNIPLL.setVisibility(View.GONE);
				
				LinearLayout CustPESELLL = (LinearLayout)dialog.findViewById(R.id.CustPeselLL);
				if (jArray.getString(7).length()!=0)
				{
					CustPesel.setText(jArray.getString(7));
					CustPESELLL.setVisibility(View.VISIBLE);
				}
				else
					CustPESELLL.setVisibility(View.GONE);
				
				LinearLayout CustCodeGospodLL = (LinearLayout)dialog.findViewById(R.id.CustCodeGospodLL);
				if (jArray.getString(8).length()!=0)
				{
					CustGospodId.setText(GetJSONValue(jArray.getString(8)));
					CustCodeGospodLL.setVisibility(View.VISIBLE);
				}    			
				else
					CustCodeGospodLL.setVisibility(View.GONE);
				
				LinearLayout CustEmailLL = (LinearLayout)dialog.findViewById(R.id.CustEmailLL);
				if (jArray.getString(9).length()!=0)
				{
					CustEmail.setText(GetJSONValue(jArray.getString(9)));
					CustEmailLL.setVisibility(View.VISIBLE);
				}
				else
					CustEmailLL.setVisibility(View.GONE);
				
				LinearLayout CustOpisLL = (LinearLayout)dialog.findViewById(R.id.CustOpisLL);
				if (jArray.getString(10).length()!=0)
				{
					CustOpis.setText(GetJSONValue(jArray.getString(10)));
					CustOpisLL.setVisibility(View.VISIBLE);
				}
				else
					CustOpisLL.setVisibility(View.GONE);
				
				// Call is enabled only when a phone number is shown. ACTION_DIAL opens the dialer
				// with the number filled in and does not place the call itself.
				final LinearLayout CustPhoneLLl = CustPhoneLL;
				Button Call = (Button)dialog.findViewById(R.id.CustCallBtn);
				Call.setEnabled(CustPhoneLLl.getVisibility()==View.VISIBLE);
				Call.setOnClickListener(new View.OnClickListener() 
				{
	     			public void onClick(View v)
	     			{
	     				Intent dial = new Intent();
	     				dial.setAction("android.intent.action.DIAL");
	     				dial.setData(Uri.parse("tel:"+CustPhone.getText().toString()));
	     				startActivity(dial);                                		
	     			}              		
		        });
				
				// Email is enabled only when an address is shown. A send intent that cannot be
				// started, for example when no app handles it, is caught and ignored.
				final LinearLayout CustEmailLLl=CustEmailLL;
				Button Email = (Button)dialog.findViewById(R.id.CustSendEmailBtn);
				Email.setEnabled(CustEmailLLl.getVisibility()==View.VISIBLE);
				Email.setOnClickListener(new View.OnClickListener() 
				{
	     			public void onClick(View v)
	     			{
	     				try
	     				{
		     				Intent email = new Intent();		
		     				email.setAction("android.intent.action.SEND");
		     				email.setType("text/plain");
		     				email.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] {CustEmail.getText().toString()});  
		     				email.putExtra(android.content.Intent.EXTRA_TEXT, "");
		     				email.putExtra(android.content.Intent.EXTRA_SUBJECT, "");
		     				startActivity(email); 
	     				}
	     				catch (Exception e)
	     				{
	     					
	     				}
	     			}              		
		        });
				
	    		dialog.show();
    		}
    	}
    	catch (Exception e)
    	{
    		 Log.e("DialogCustInfo", "Error converting result "+e.toString());
    	}
    }
    
    /*---------------------------------------------------*/
    public void RunLoadData()
    {
    	// Views, listeners, lists and adapters must all exist before LoadData runs, because
    	// SetInfoData uses every one of them.
    	setContentView(R.layout.customerinfo);
    	CustAddr=(TextView)findViewById(R.id.CustAddrTV);
    	CustNazwa=(TextView)findViewById(R.id.CustNazwaTV);
    	CustCity=(TextView)findViewById(R.id.CustCityTV);
    	CustPostalCode=(TextView)findViewById(R.id.CustPostalCodeTV);
    	CustPhone=(TextView)findViewById(R.id.CustPhoneTV);
    	CustNip=(TextView)findViewById(R.id.CustNIPTV);
    	CustPesel=(TextView)findViewById(R.id.CustPeselTV);
    	CustGospodId=(TextView)findViewById(R.id.CustCodeGospodTV);
    	CustOpis=(TextView)findViewById(R.id.CustOpisTV);
    	CustEmail=(TextView)findViewById(R.id.CustEmailTV);
    	CustSaldo=(TextView)findViewById(R.id.CustSaldoTV);
    	ListAnimals = (ListView) findViewById(R.id.AnimalList);
    	TermCust = (ListView) findViewById(R.id.CustTermList);
    	Button AddNewAnimalBtn = (Button)findViewById(R.id.AddNewAnimalBtn);
    	// Uses request code 6, like menu item 0, so the created animal leads straight to a new
    	// visit.
    	AddNewAnimalBtn.setOnClickListener(new View.OnClickListener() 
    	{     			
     			public void onClick(View v)
     			{     				 
    				 Intent intent0 = new Intent(Intent.ACTION_VIEW);
    				 intent0.setClassName("main.klinikaxp", KlinikaXPAnimalsMore.class.getName());
    				 intent0.putExtra("CustId", KlinikaXPCustomerInfo.CustId);
    				 startActivityForResult(intent0, 6);     				 
    			}              		
        });
    	
    	Button CustHistoryVisBtn = (Button)findViewById(R.id.CustHistoryVisBtn);
    	CustHistoryVisBtn.setOnClickListener(new View.OnClickListener() 
    	{     			
     			public void onClick(View v)
     			{     				 
	     			Intent intent2 = new Intent(Intent.ACTION_VIEW);
	    		    intent2.setClassName("main.klinikaxp", KlinikaXPVisits.class.getName());
	    		    intent2.putExtra("CustId", KlinikaXPCustomerInfo.CustId);
	    		    intent2.putExtra("CustName", CustNazwa.getText().toString());
	    		    startActivity(intent2); 	
     			}              		
        });
    	
        ListAnimals.setClickable(true);
        ListAnimals.setLongClickable(true);
        // Tapping the customer block shows the details dialog built from the last fetched jArray.
        LinearLayout ClientInfoLL = (LinearLayout)findViewById(R.id.ClientInfoLL);
        ClientInfoLL.setOnClickListener(new View.OnClickListener() 
        {
 			@Override
 			public void onClick(View v) 
 			{
 				ShowDialogCustomerInfo();
 			}
		 });
        
        // Builds a three-option dialog whose row order must match the switch below: 0 new visit, 1
        // animal data, 2 new animal. Returning true consumes the long press, so the normal item
        // click does not also fire.
        ListAnimals.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() 
        {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,int position, long id) 
			{
				dialog = new Dialog(KlinikaXPCustomerInfo.this);
				dialog.setContentView(R.layout.visitslongclick);
				dialog.setTitle("Operacje");
				dialog.setCancelable(true);			
				ListView list = (ListView) dialog.findViewById(R.id.onLongClickOptionlist);
				ArrayList<KlinikaXPStruct.ImageItem> orders = new ArrayList<KlinikaXPStruct.ImageItem>();
				OrderAdapter_option adapter = new OrderAdapter_option(KlinikaXPCustomerInfo.this, R.layout.rowvisitslongclick, orders);
				list.setAdapter(adapter);
				// Stored in a field because the option handler runs after this method has returned
				// and needs the animal's id.
				longClickItem=(KlinikaXPStruct.Animals)ListAnimals.getItemAtPosition(position);
				
				KlinikaXPStruct.ImageItem item = new KlinikaXPStruct.ImageItem();
	    		item.ImageResource = R.drawable.new_visit;
	    		item.rowText=getString(R.string.NewVisitFor)+" "+longClickItem.getNazwa();
	    		orders.add(item);
	    		
	    		item = new KlinikaXPStruct.ImageItem();
	    		item.ImageResource = R.drawable.animal_list;
	    		item.rowText=getString(R.string.AnimalData);
	    		orders.add(item);
	    		
	    		item = new KlinikaXPStruct.ImageItem();
	    		item.ImageResource = R.drawable.add_btn;
	    		item.rowText=getString(R.string.NewAnimal);
	    		orders.add(item);
				
				list.setClickable(true);
				list.setOnItemClickListener(new AdapterView.OnItemClickListener()
				{
					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,int position, long arg3) 
					{
						Intent intent;
						switch (position)
						{
							// Option 0 opens a new visit for the long-pressed animal and customer,
							// then closes this screen.
							case 0:
								intent = new Intent(Intent.ACTION_VIEW);
								intent.setClassName("main.klinikaxp", KlinikaXPNewVisits.class.getName());
								intent.putExtra("CustId", CustId);
								intent.putExtra("AniId", longClickItem.getAniId());
								startActivity(intent);
						    	finish();
								break;
							case 1:
								intent = new Intent(Intent.ACTION_VIEW);
		    				    intent.setClassName("main.klinikaxp", KlinikaXPAnimals.class.getName());
		    				    intent.putExtra("CustId", CustId);
		    				    startActivity(intent);
								break;
							case 2:
								// The new animal is added for the customer shown on this screen.
				        	    intent = new Intent(Intent.ACTION_VIEW);
				                intent.setClassName("main.klinikaxp", KlinikaXPAnimalsMore.class.getName());
				                intent.putExtra("CustId", CustId);
				                startActivityForResult(intent, 6);
								break;
								
						}
						dialog.dismiss();
					}
				});	
				dialog.show();
				return true;
			}
		});
        
        // The animal id is handed over through KlinikaXPAnimalInfo's static AniId field rather
        // than as an extra, so it is set before startActivity.
        ListAnimals.setOnItemClickListener(new AdapterView.OnItemClickListener() 
        {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,int position, long id) 
				{
					KlinikaXPStruct.Animals o = (KlinikaXPStruct.Animals)m_orders.get((int)position);
					Intent intent3 = new Intent(Intent.ACTION_VIEW);
					KlinikaXPAnimalInfo.AniId=o.getAniId();
					intent3.setClassName("main.klinikaxp", KlinikaXPAnimalInfo.class.getName());
					intent3.putExtra("CustName", CustNazwa.getText().toString());
	                startActivity(intent3);
				}
		});
        // These lists are created once and only changed in place later. The adapters hold these
        // same objects, so replacing them would leave the lists showing stale data.
        m_orders_term = new ArrayList<KlinikaXPStruct.TermItem>();
    	m_adapter_term = new OrderAdapter_Term(KlinikaXPCustomerInfo.this, R.layout.termrow, m_orders_term);    	    	
    	TermCust.setAdapter(this.m_adapter_term);
		
    	m_orders = new ArrayList<KlinikaXPStruct.Animals>();
       	m_adapter = new OrderAdapter(KlinikaXPCustomerInfo.this, R.layout.animalsrow, m_orders);
        ListAnimals.setAdapter(m_adapter);
        LoadData();
        
    }
    
    /*---------------------------------------------------*/
    public static int getItemHightofListView(ListView listView,int items) 
	{
		// Inflates and measures each of the first items rows with no size limit, then adds up
		// their heights less 14 px per row. For example, three rows measured at 60 px give 3 × 46
		// = 138. Zero items give 0.
		ListAdapter mAdapter = listView.getAdapter();
		int listviewElementsheight = 0;
		for (int i = 0; i < items; i++)
		{
		    View childView = mAdapter.getView(i, null, listView);
		    childView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		    listviewElementsheight += childView.getMeasuredHeight()-14;
		}
		return listviewElementsheight;
	}  
    
    /*---------------------------------------------------*/
    public static int getItemHightofListViewNormal(ListView listView,int items) 
	{
		// Adds up the unconstrained measured height of each row, then adds 25. For example, two
		// rows of 50 px give 125; zero rows give 25.
		ListAdapter mAdapter = listView.getAdapter();
		int listviewElementsheight = 0;
		for (int i = 0; i < items; i++)
		{
		    View childView = mAdapter.getView(i, null, listView);
		    childView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		    listviewElementsheight += childView.getMeasuredHeight();
		}
		return listviewElementsheight+25;
	}
    
    /*---------------------------------------------------*/
    private String GetFormatedDate(Calendar c)
	{
		// Builds day/month/year with zero-padded day and month. Calendar.MONTH counts from 0,
		// hence the test against 9 and the +1. For example, day 5 with MONTH 8 gives "05/09/"
		// followed by the year.
		String Str="";
		if (c.get(Calendar.DATE)<10)
			Str+="0"+c.get(Calendar.DATE);
		else
			Str+=c.get(Calendar.DATE);
		
		if (c.get(Calendar.MONTH)<9)
			Str+="/0"+(c.get(Calendar.MONTH)+1);
		else
			Str+="/"+(c.get(Calendar.MONTH)+1);
		
		Str+="/"+c.get(Calendar.YEAR);		
		return Str;
	}

    /*---------------------------------------------------*/
    private class OrderAdapter_Term extends ArrayAdapter<KlinikaXPStruct.TermItem> 
    {		
    
		/**
		 * Appointment rows show subject, customer name, kind description, and the date on one line
		 * with start–end times under it.
		 */
		private ArrayList<KlinikaXPStruct.TermItem> items;

		public OrderAdapter_Term(Context context, int textViewResourceId,ArrayList<KlinikaXPStruct.TermItem> items) 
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
				String inflater=Context.LAYOUT_INFLATER_SERVICE;		
				LayoutInflater vi=(LayoutInflater)getContext().getSystemService(inflater);
				v = vi.inflate(R.layout.termrow, null);		    		
			}
			KlinikaXPStruct.TermItem o = (KlinikaXPStruct.TermItem) getItem(position);
			if (o != null)
			{	
				TextView Subject=(TextView)v.findViewById(R.id.Subject);
		    	TextView CustName=(TextView)v.findViewById(R.id.CustName);
		    	TextView KindName=(TextView)v.findViewById(R.id.KindName);
		    	TextView Hour=(TextView)v.findViewById(R.id.Hour);	    	   
			    Subject.setText(o.GetSubject());
			    CustName.setText(o.GetCustName());
			    KindName.setText(o.GetKindOpis());			    
			    // Hours and minutes are zero-padded to two digits. For example, hour 9 and minute
			    // 5 give "09:05", so a row reads like "09:05 - 10:30".
			    String StartH="";
			    if (o.GetStartTime().hour<10)
			    	StartH="0"+o.GetStartTime().hour+":";
			    else
			    	StartH=o.GetStartTime().hour+":";
				    
			    if (o.GetStartTime().minute<10)
			    	StartH+="0"+o.GetStartTime().minute;
			    else
			    	StartH+=o.GetStartTime().minute;
			    
			    String EndH="";
			    if (o.GetEndTime().hour<10)
			    	EndH="0"+o.GetEndTime().hour+":";
			    else
			    	EndH=o.GetEndTime().hour+":";
				    
			    if (o.GetEndTime().minute<10)
			    	EndH+="0"+o.GetEndTime().minute;
			    else
			    	EndH+=o.GetEndTime().minute;
			    
			    Calendar c=Calendar.getInstance();
			    c.setTime(o.GetDate());
				    Hour.setText(GetFormatedDate(c)+"\n"+StartH+" - "+EndH);
			}
			return v;
		}
    }
    
	/*---------------------------------------------------*/
    private class OrderAdapter_option extends ArrayAdapter<KlinikaXPStruct.ImageItem> 
    {		
    	 
		private ArrayList<KlinikaXPStruct.ImageItem> items;

		/**
		 * Rows of the long-press dialog, each an icon resource plus text, shown in list order.
		 */
		public OrderAdapter_option(Context context, int textViewResourceId,ArrayList<KlinikaXPStruct.ImageItem> items) 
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
	            	String inflater=Context.LAYOUT_INFLATER_SERVICE;		
					LayoutInflater vi=(LayoutInflater)getContext().getSystemService(inflater);
					v = vi.inflate(R.layout.rowvisitslongclick, null);	    		
	            }
	            KlinikaXPStruct.ImageItem o = (KlinikaXPStruct.ImageItem) getItem(position);
	            if (o != null)
	            {	            	
	            	TextView row_text = (TextView)v.findViewById(R.id.row_text);
	    	    	ImageView row_img = (ImageView)v.findViewById(R.id.row_img);
	    	    	
	    	    	row_text.setText(o.rowText);
	    	    	row_img.setImageResource(o.ImageResource);		    	    	
	            }
	        return v;
		}
    }

	/*---------------------------------------------------*/
    private class OrderAdapter extends ArrayAdapter<KlinikaXPStruct.Animals>
    {             
        /**
         * Animal rows show name, breed and species text plus an icon. The owner text is hidden
         * because every row belongs to the same customer.
         */
        private ArrayList<KlinikaXPStruct.Animals> items;
        public OrderAdapter(Context context, int textViewResourceId,ArrayList<KlinikaXPStruct.Animals> Animals) 
        {
            super(context, textViewResourceId, Animals);
            this.items = Animals;
        }
        
        /**
         * Compares the upper-cased value against fixed names. Names with an empty branch, and
         * names not listed, leave the ImageView empty.
         */
        private void SetImageRow(String Gat,ImageView iv)
        {
        	// Cleared first because rows are recycled through convertView. An unmatched value
        	// would otherwise keep the previous row's icon.
        	iv.setImageDrawable(null);
        	if (Gat.toUpperCase().compareTo("PIES")==0)
    		{
    			iv.setImageResource(R.drawable.species_dog);
    		}
    		else
    			if (Gat.toUpperCase().compareTo("KOT")==0)
    			{
    				iv.setImageResource(R.drawable.species_cat);
    			}
    			else
    				if (Gat.toUpperCase().compareTo("MYSZ")==0)
    				{
    				}
    				else
    					if (Gat.toUpperCase().compareTo("KROWA")==0)
    					{
    						iv.setImageResource(R.drawable.species_cow);
    					}
    					else
    						if (Gat.toUpperCase().compareTo("KURA")==0)
    						{
    							iv.setImageResource(R.drawable.species_hen);
    						}
    						else
    							if (Gat.toUpperCase().compareTo("WINIA")==0)
    							{
    								iv.setImageResource(R.drawable.species_pig);
    							}
    							else
    								if (Gat.toUpperCase().compareTo("WĄŻ")==0)
    								{
    								}
    								else
    									if (Gat.toUpperCase().compareTo("KACZKA")==0)
    									{
    									}
    									else
    										if (Gat.toUpperCase().compareTo("KOŃ")==0)
    										{
    											iv.setImageResource(R.drawable.species_horse);
    										}
        }
        
        @Override
        public View getView(int position, View convertView, ViewGroup parent) 
        {
            View v = convertView;
            if (v == null) 
            {
            	String inflater=Context.LAYOUT_INFLATER_SERVICE;
				// Uses the activity's own getSystemService, since this is an inner class of the
				// activity.
				LayoutInflater vi=(LayoutInflater)getSystemService(inflater);
                v = vi.inflate(R.layout.animalsrow, null);
            }
            // items is the same list as m_orders, so the row reflects the latest SetInfoData copy.
            KlinikaXPStruct.Animals o = items.get(position);
            if (o != null) 
            {                    	
            	TextView WlascText=(TextView)v.findViewById(R.id.WlascText);
            	TextView AniNameText=(TextView)v.findViewById(R.id.AniNameText);
            	TextView GatText=(TextView)v.findViewById(R.id.GatText);              	
            	TextView RasaText=(TextView)v.findViewById(R.id.RasaText);   
            	ImageView iv=(ImageView)v.findViewById(R.id.icon);
            	// Each view is null-checked, so an animalsrow layout without one of these views
            	// still renders the rest.
            	if (WlascText!=null) 
                {
            		 WlascText.setGravity(Gravity.TOP|Gravity.LEFT);
            		 WlascText.setTypeface(Typeface.DEFAULT_BOLD);
            		 WlascText.setVisibility(View.GONE);
                }
            	if (AniNameText!=null) 
                {
            		
            		AniNameText.setGravity(Gravity.TOP|Gravity.LEFT);
            		AniNameText.setText(o.getNazwa());
                    
                }
                if (RasaText != null)
                {
                	RasaText.setGravity(Gravity.LEFT|Gravity.BOTTOM);
                	RasaText.setText(o.getRasae());
                }
                
                if ( GatText !=null)                         	
                {
                	GatText.setText(o.getGat().toString());
                	GatText.setGravity(Gravity.LEFT|Gravity.BOTTOM);                	
                }
                // The icon is chosen from the getGatId value of the row.
                SetImageRow(o.getGatId(),iv);
            }
            return v;
        }
}  
}

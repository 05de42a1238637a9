/*
 * Shows one animal's details and visit history, fetched as JSON on a worker thread and then bound
 * to views on the UI thread. onCreate applies a stored theme, then RunLoadData looks up the views,
 * wires the list and buttons, and starts GetData. GetData loads the animal row and then the
 * visits, and LoadData and returnRes fill the screen and close the loading dialog. The static
 * AniId chooses which animal is requested, so it must hold the wanted id before onCreate runs;
 * loading then overwrites AniId and CustId from the response. The options menu opens the
 * new-visit, visit-list and edit screens; on Wi-Fi it also offers a gallery that clears local
 * image files, downloads the animal's images and opens once the download queue empties.
 */
package main.klinikaxp;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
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
import android.widget.Toast;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONException;

public class KlinikaXPAnimalInfo extends Activity {

	private List<NameValuePair> opt=new ArrayList<NameValuePair>();	

	/**
	 * Shared by every instance. Read when building the animal, visits and documents requests and
	 * the intent extras, and replaced by field 0 of the animal row in LoadData.
	 */
	public static String AniId=null;
	/**
	 * Filled from field 2 of the animal row. getVisitsData uses it only when AniId is null, and it
	 * is passed on to the new-visit, visit-list and customer screens.
	 */
	private static String CustId=null;
	private TextView AniRasa=null;
	private TextView AniGat=null;
	private String AniName=null;
	private TextView AniWlasc=null;
	private TextView AniDataUr=null;
	private TextView AniWaga=null;
	private TextView AniWiek=null;
	private TextView AniStadoId=null;
	private TextView AniLastVisit=null;
	private TextView AniMicrochip=null;
	private TextView AniOpis=null;
	private TextView AniCustAddr=null;
	private TextView AniCodeCity=null;
	private TextView AniNameInfo=null;
	private TextView AniMasc=null;
	private ImageView TitleIcon=null;
	/**
	 * Animal row written by GetData on the worker thread and read by LoadData on the UI thread; it
	 * stays null if the request throws.
	 */
	private JSONArray jArray = null;
    /**
     * Dialog for the animal and visit load, dismissed by LoadData. It is separate from
     * m_ProgressDialog, which belongs to the image download.
     */
    private ProgressDialog m_progressDialog = null;  
	private ListView Visits=null;
	/**
	 * The adapter keeps the list it received in RunLoadData. getVisitsData later points this field
	 * at a new list, so returnRes copies the rows across instead of sharing the list.
	 */
	private ArrayList<KlinikaXPStruct.Visits> m_orders = null;
	/**
	 * Assigned only when the menu is built while on Wi-Fi.
	 */
	private MenuItem BrowseImages;
	private ProgressDialog m_ProgressDialog = null; 
	private Thread thread;
	private String ProgressText="";
	private DownloadService DS = null; 
	

    private Runnable viewOrders;
    private OrderAdapter m_adapter;
    
	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Item ids 0 to 3 match the cases in onOptionsItemSelected.
        menu.add(0, 0, 0, R.string.NewVisits).setIcon(R.drawable.new_visit);
        menu.add(0, 3, 0, "Edytuj").setIcon(R.drawable.ani_cust_temp); 
        menu.add(0, 2, 0, R.string.ListVisAnimal).setIcon(R.drawable.visit_list);
        ConnectivityManager cm = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // With no active network the type is -1 and falls to default, so the gallery item is added
        // only for Wi-Fi.
        int netType = info != null ? info.getType() : -1;
        switch (netType) {
        case ConnectivityManager.TYPE_WIFI:
        	BrowseImages = menu.add(0, 1, 0, R.string.BrowseImages).setIcon(R.drawable._pic);
        	break;
        case ConnectivityManager.TYPE_MOBILE:
        	break;
        default:
        	
            // In case of any other fancy network configuration 
        }
        
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	opt.clear();
    	
    	switch (item.getItemId()) {
    	case 0:
    		Intent intent = new Intent(Intent.ACTION_VIEW);
        	intent.setClassName("main.klinikaxp", "main.klinikaxp.KlinikaXPNewVisits");
        	intent.putExtra("CustId", CustId);
        	intent.putExtra("AniId", AniId);
        	startActivity(intent);    		
    		break;
    		
    	case 1:
    		// LoadImages blocks on network and file work and on a polling loop, so it runs on its
    		// own thread.
    		viewOrders = new Runnable(){
    	           public void run() {
    	        	   LoadImages();
    	           }
    	    };
    	    // Shown before the thread starts, because the first step of LoadImages posts
    	    // UpdateProgressText, which dismisses m_ProgressDialog.
    	    m_ProgressDialog = ProgressDialog.show(this,"","Ładowanie informacji...");
    	    thread =  new Thread(viewOrders);
    	    thread.start();
    		break;
    		
    	case 2:
    		Intent intent2 = new Intent(Intent.ACTION_VIEW);
    		intent2.setClassName("main.klinikaxp", "main.klinikaxp.KlinikaXPVisits");
    		intent2.putExtra("AniId", AniId);
    		intent2.putExtra("CustId", CustId);
    		intent2.putExtra("CustName", AniWlasc.getText().toString());
    		intent2.putExtra("AniName", AniName);
        	startActivity(intent2);
    		break;
    		
    	case 3:
    		Intent intent3 = new Intent(Intent.ACTION_VIEW);
    		intent3.setClassName("main.klinikaxp", "main.klinikaxp.KlinikaXPAnimalsMore");
    		intent3.putExtra("AniId", AniId);    		
        	// Request code 6 is the one onActivityResult checks before reloading.
        	startActivityForResult(intent3, 6);    		
    		break;
    		default:
    	}
    	return true;
	}    
    
	/**
	 * Returns true only when File.delete succeeds; any exception is swallowed and gives false.
	 */
	private boolean DeleteFile(String PathFile){
		boolean isOK=false;
		try  {
		   File f = new File(PathFile);
		   isOK = f.delete();
		} 
		catch (Exception e) {}

		return isOK;
	}	

	/**
	 * Returns bare file names, not paths, from this animal's image folder. File.list gives null
	 * when the folder does not exist or cannot be read.
	 */
	private String [] GetKlinikaXPImages(){
		String [] someFiles = null;
		try{
			File f = new File(Environment.getExternalStorageDirectory() + "/KlinikaXPImages/"+AniId+"/");
			someFiles = f.list();
		}catch(Exception e){}
		return someFiles;
	}    
	/**
	 * Runs on the worker thread. It clears this animal's cached images, fetches the document list
	 * into the static KlinikaXPGallery.Items, starts the SMB download and rewrites names to local
	 * paths. It then waits for the download queue and opens the gallery. Any exception closes the
	 * dialog and leaves the user on this screen.
	 */
	private void LoadImages(){
		try  {
			ProgressText = getString(R.string.SmbDownload)+"...";
		    runOnUiThread(UpdateProgressText); 
		    
			// usuniecie plikow z karty pamieci
			String ListFilesToDelete[] = GetKlinikaXPImages();
			// Null on the first download, before the folder exists.
			if (ListFilesToDelete != null){
				for(int i=0;i<ListFilesToDelete.length;i++){
					DeleteFile(Environment.getExternalStorageDirectory() + "/KlinikaXPImages/"+AniId.toString()+"/"+ListFilesToDelete[i]);
				}
			}
			// Each element is an inner array. Indexes 0 to 6 are read as strings: date, time,
			// thumbnail name, full image name, animal name, customer name and description. Index 7
			// is the body part.
			JSONArray jArr = KlinikaXPData.HTTPJSONGet("method=documentsAnimal&AniId="+AniId, KlinikaXPAnimalInfo.this);
			
			// Cleared first so items from a previously viewed animal do not stay in the shared
			// gallery list.
			KlinikaXPGallery.Items.clear();
			KlinikaXPStruct.GalleryItem o1;
			int i;
			for(i=0; i<jArr.length(); i++){
				JSONArray data = jArr.getJSONArray(i);
				o1 = new KlinikaXPStruct.GalleryItem();
				o1.setData(data.getString(0).toString());
				o1.setTime(data.getString(1).toString());
				o1.setPicMini(data.getString(2).toString());
				o1.setFullImage(data.getString(3).toString());
				o1.setAniName(data.getString(4).toString());
				o1.setCustName(data.getString(5).toString());
				o1.setOpis(data.getString(6).toString());
				// A missing or non-numeric body part becomes 0 instead of aborting the whole load.
				try{
					o1.setBodyPart(data.getInt(7));
				}catch(JSONException e){
					o1.setBodyPart(0);
				}				
				KlinikaXPGallery.Items.add(o1);
			}
			smbManager smb = new smbManager(this);
			
			// Two slots per item, thumbnail then full image, so item i sits at 2i and 2i+1; three
			// items give a six-entry array.
			String filesList[] = new String[KlinikaXPGallery.Items.size()*2];
			int x=0;
			for(i=0;i<KlinikaXPGallery.Items.size();i++){
				filesList[x] = KlinikaXPGallery.Items.get(i).getPicMini();
				x++;
				filesList[x] = KlinikaXPGallery.Items.get(i).getFullImage();	
				x++;
			}
			String ImgPath = Environment.getExternalStorageDirectory() +"/KlinikaXPImages/"+AniId;
			//Pobieranie zdjec z serwera SMB
			DownloadService.PathImg = ImgPath+"/";
			DownloadService.serviceCancel=false;
			smb.DownloadImages(this, filesList, ImgPath);
			
			// Names become local paths by prefixing PathImg; for example "a.jpg" becomes
			// ".../KlinikaXPImages/<AniId>/a.jpg". An empty thumbnail name is left empty, while
			// the full image name is always prefixed.
			for(i=0;i<KlinikaXPGallery.Items.size();i++){
				if(KlinikaXPGallery.Items.get(i).getPicMini().compareTo("")!=0)
					KlinikaXPGallery.Items.get(i).setPicMini(DownloadService.PathImg+KlinikaXPGallery.Items.get(i).getPicMini());
				KlinikaXPGallery.Items.get(i).setFullImage(DownloadService.PathImg+KlinikaXPGallery.Items.get(i).getFullImage());		
			} 

			// The dialog closes before the wait, so the UI is not covered while the queue drains.
			runOnUiThread(DisableProgressDialog); 
			DS=new DownloadService();
			// Polls every 200 ms. The gallery opens only when the wait ends because QueueTop
			// reached 0, not when serviceCancel was set.
			while(DownloadService.QueueTop!=0 && !DownloadService.serviceCancel)
				Thread.sleep(200);
			if(!DownloadService.serviceCancel)
				runOnUiThread(GotoGallery); 
		}
		catch(Exception e){
			e.printStackTrace();
			runOnUiThread(DisableProgressDialog); 
		}
		
	}
    /**
     * Posted from worker threads. It expects m_ProgressDialog to be showing.
     */
    private Runnable DisableProgressDialog = new Runnable(){
    public void run() {
        	m_ProgressDialog.dismiss();
        }
    };
    
    /**
     * Swaps the current dialog for one showing ProgressText, which the worker writes before
     * posting this.
     */
    private Runnable UpdateProgressText = new Runnable(){
    public void run() {
    		m_ProgressDialog.dismiss();
    		m_ProgressDialog = ProgressDialog.show(KlinikaXPAnimalInfo.this,"", ProgressText);
        }
    };    
    private Runnable GotoGallery = new Runnable(){
    public void run() {

		    Intent intent = new Intent(getBaseContext(), KlinikaXPGallery.class);
		    // Same folder as ImgPath in LoadImages, without the trailing slash.
		    intent.putExtra("PathImg", Environment.getExternalStorageDirectory() +"/KlinikaXPImages/"+AniId);
		    startActivity(intent);
        }
    };
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	// The theme is set before super.onCreate and setContentView so views are inflated with it.
    	// An empty or unknown value keeps the default theme.
    	DatabaseHandlerParams dbParam = new DatabaseHandlerParams(this);
        String TmpVal = dbParam.getParamValue("Theme");
        if (TmpVal.compareTo("")!=0){
        	if(TmpVal.compareTo("Light")==0){
        		this.getApplication().setTheme(R.style.KlinikaXPThemeLight);
    			this.setTheme(R.style.KlinikaXPThemeLight);
        	}else if(TmpVal.compareTo("Black")==0){
        		this.getApplication().setTheme(R.style.KlinikaXPThemeBlack);
    			this.setTheme(R.style.KlinikaXPThemeBlack);
        	}
        }
        dbParam.close();    	
        super.onCreate(savedInstanceState);
        setContentView(R.layout.animalinfo);
		// Must follow setContentView, because RunLoadData looks up views in the inflated layout.
		RunLoadData();
        KlinikaXPSettings.CurrentActivity = this;    }
    
	/**
	 * Fetches the animal row, then the visits, one after the other on the worker thread.
	 * getVisitsData still sees the AniId that started the screen, because LoadData replaces it
	 * only afterwards. LoadData is posted even after a failure so the dialog is closed.
	 */
	private Runnable GetData = new Runnable(){
	   public void run() {
			try{
				jArray = KlinikaXPData.HTTPJSONGet("method=animalinfo&aniid="+AniId, KlinikaXPAnimalInfo.this);
				getVisitsData();				
			}catch(Exception e){
			 Log.wtf("alarm","Błąd podczas pobierania danych klienta.");
			 Log.e("log_tag", "Error in http connection"+e.toString());
			}
			
			KlinikaXPAnimalInfo.this.runOnUiThread(LoadData);
		}
	};
	
	/**
	 * Binds the animal row by position. Field 0 is the id, 1 the name, 2 the customer id, 3 and 4
	 * go to AniGat and AniRasa, 5 to AniMasc, 6 is the sex code and 7 the birth date. Further
	 * fields are 8 weight, 10 microchip, 12 address, 13 owner, 14 AniStadoId, 15 description, 16
	 * and 17 the city line, and 18 the last visit.
	 */
	private Runnable LoadData = new Runnable(){
		   public void run() {
				if (jArray != null && jArray.length()>0){
					 // An exception at any field stops binding there. Earlier fields stay set,
					 // later ones keep their layout defaults, and the dialog below is still
					 // dismissed.
					 try
					 {
						int Sex = jArray.getInt(6);
						 // Codes 0 and 3 pick sex_male_24, 1 and 5 sex_female_24, and 2, 4 and 8
						 // sex_stado_24. Any other code leaves the icon as the layout set it.
						 switch (Sex){
						 case 0:
							 TitleIcon.setImageResource(R.drawable.sex_male_24);
							 break;
						 case 1:
							 TitleIcon.setImageResource(R.drawable.sex_female_24);
							 break;
						 case 2:
							 TitleIcon.setImageResource(R.drawable.sex_stado_24);
							 break;
						 case 3:
							 TitleIcon.setImageResource(R.drawable.sex_male_24);
							 break;
						 case 4:
							 TitleIcon.setImageResource(R.drawable.sex_stado_24);
							 break;
						 case 5:
							 TitleIcon.setImageResource(R.drawable.sex_female_24);
							 break;
						 case 8:
							 TitleIcon.setImageResource(R.drawable.sex_stado_24);
							 break;
						 }
						 
						AniId = jArray.getString(0);
						AniName = jArray.getString(1);
						AniNameInfo.setText(getString(R.string.AniStrInfo)+" "+jArray.getString(1));
						CustId = jArray.getString(2);
						AniGat.setText(jArray.getString(3));
						AniRasa.setText(jArray.getString(4));
						
						LinearLayout AiMascLLInfo = (LinearLayout) findViewById(R.id.AniMascLL);
						// An empty field hides its whole row. The test is on the raw string, so a
						// value of "null" keeps the row visible with blank text after
						// GetJSONValue.
						if( jArray.getString(5).length() != 0){	
							AniMasc.setText(jArray.getString(5));
							AiMascLLInfo.setVisibility(View.VISIBLE );
						}else
							AiMascLLInfo.setVisibility(View.GONE );						
						
						AniDataUr.setText(jArray.getString(7));
						
				        // The birth date must be yyyy-MM-dd. A parse failure, or a future date
				        // rejected by getAge, goes to the catch and leaves the fields after
				        // AniDataUr unset. For example, "2015-06-10" read in March 2024 shows "8
				        // Lat".
				        SimpleDateFormat curFormater = new SimpleDateFormat("yyyy-MM-dd"); 
				        java.util.Date dateObj = curFormater.parse(jArray.getString(7));
				        
						AniWiek.setText(Integer.toString(getAge(dateObj))+" Lat");
						AniWaga.setText(GetJSONValue(jArray.getString(8)));
						LinearLayout AniMicrochipLLInfo = (LinearLayout) findViewById(R.id.AniMicrochipLL);
						 if(jArray.getString(10).length()!=0){
							 AniMicrochip.setText(GetJSONValue(jArray.getString(10)));
							 AniMicrochipLLInfo.setVisibility(View.VISIBLE );
						 }else
							 AniMicrochipLLInfo.setVisibility(View.GONE );
						
						AniCustAddr.setText(GetJSONValue(jArray.getString(12)));
						AniCodeCity.setText(GetJSONValue(jArray.getString(17))+" "+GetJSONValue(jArray.getString(16))); //KOD_POCZTOWY|MIASTO
						AniWlasc.setText(GetJSONValue(jArray.getString(13)));
						LinearLayout AniWagaLL = (LinearLayout) findViewById(R.id.AniWagaLL);
						if(jArray.getString(8).length() != 0){
							AniWaga.setText(GetJSONValue(jArray.getString(8)));
							AniWagaLL.setVisibility(View.VISIBLE );
						}else
							AniWagaLL.setVisibility(View.GONE );
						
						LinearLayout AniIdStadoLL = (LinearLayout) findViewById(R.id.AniIdStadoLL);
						if(jArray.getString(14).length() != 0){
							AniStadoId.setText(GetJSONValue(jArray.getString(14))); // ID
							AniIdStadoLL.setVisibility(View.VISIBLE );
						}else
							AniIdStadoLL.setVisibility(View.GONE );						
												
						LinearLayout AniLastVisitLL = (LinearLayout) findViewById(R.id.AniLastVisitLL);
						if(jArray.getString(18).length() != 0){
							AniLastVisit.setText(GetJSONValue(jArray.getString(18)));
							AniLastVisitLL.setVisibility(View.VISIBLE );
						}else
							AniLastVisitLL.setVisibility(View.GONE );
						
						LinearLayout AniOpisLL = (LinearLayout) findViewById(R.id.AniUwagiLL);
						if(jArray.getString(15).length() != 0)
						{
							AniOpis.setText(GetJSONValue(jArray.getString(15)));  // opis
							AniOpisLL.setVisibility(View.VISIBLE );
						}else
							AniOpisLL.setVisibility(View.GONE );
						
						LinearLayout AniWlascLL = (LinearLayout) findViewById(R.id.AniWlascLL);
						// Each LoadData run sets a fresh listener. It hands CustId to the customer
						// screen through that class's static field rather than an extra.
						AniWlascLL.setOnClickListener(new View.OnClickListener() {
							public void onClick(View v) {
				            	KlinikaXPCustomerInfo.CustId = CustId;
				    			Intent intent = new Intent(Intent.ACTION_VIEW);
				            	intent.setClassName("main.klinikaxp", KlinikaXPCustomerInfo.class.getName());
							    startActivity(intent); 
						}});
						
					 }catch(Exception e)
					 {  
						 Log.wtf("alarm", "Error converting result "+e.toString());
				 	     Log.e("log_tag", "Error converting result "+e.toString());	
					 }

				}
			 
				// Runs whether or not data arrived. The dialog was shown by RunLoadData or
				// onActivityResult before this runnable could run.
				m_progressDialog.dismiss();
		   }
	};

	/**
	 * Clears the adapter's own list, copies m_orders into it, and then fixes the ListView height
	 * to the measured height of all rows.
	 */
	private Runnable returnRes = new Runnable() {

		@Override
		public void run() {
			m_adapter.clear();
			if(m_orders != null && m_orders.size() > 0){
                m_adapter.notifyDataSetChanged();
                for(int i=0;i<m_orders.size();i++)
                m_adapter.add(m_orders.get(i));
			}
            m_adapter.notifyDataSetChanged();
            ViewGroup.LayoutParams lp = Visits.getLayoutParams();
            lp.height = getItemHightofListView(Visits, m_orders.size());
            Visits.setLayoutParams(lp);
		}
	};
	
	/**
	 * Builds each row with a null convertView and measures it unconstrained, then sums the heights
	 * and adds 20 px. For example, three rows of 60 px give 200. items must not exceed the
	 * adapter's count.
	 */
	public static int getItemHightofListView(ListView listView, int items) {

        ListAdapter mAdapter = listView.getAdapter();         
        
        int totalHeight =0;
        
        for (int i = 0; i < items; i++) {
                View mView = mAdapter.getView(i, null, listView);

                mView.measure(
                        View.MeasureSpec.makeMeasureSpec(0, 
                                View.MeasureSpec.UNSPECIFIED), 
                        View.MeasureSpec.makeMeasureSpec(0, 
                                View.MeasureSpec.UNSPECIFIED));

                totalHeight += mView.getMeasuredHeight();
                
        }

        return totalHeight+20;

	}	
	/**
	 * Called on the worker thread from GetData. It filters by AniId when set, otherwise by CustId,
	 * and with neither it sends only method=visits. A null response shows a toast and leaves
	 * m_orders as it was, but returnRes is still posted.
	 */
	private void getVisitsData(){
	        try{
	                String opt="method=visits";
	                
	                if(AniId!=null)
	                	opt+= "&AniId="+AniId;
	                else
	                    if(CustId!=null)
	                    	opt+= "&CustId="+CustId;
	                
	                // The local jArray hides the field, so the animal row read by LoadData is not
	                // overwritten.
	                JSONArray jArray = KlinikaXPData.HTTPJSONGet(opt,KlinikaXPAnimalInfo.this);
	                
	                if(jArray!=null){			   
		                // Rows are built into a fresh list, which returnRes then copies into the
		                // adapter on the UI thread.
		                m_orders=null;
		                m_orders = new ArrayList<KlinikaXPStruct.Visits>();
		                for(int i=0;i<jArray.length();i++) {
		                        try
		                        {
		                        		  JSONArray json_data = jArray.getJSONArray(i);                                	  

		                                KlinikaXPStruct.Visits o =new KlinikaXPStruct.Visits();  
		                                o.setWizId(json_data.getString(0));
		                               
		                                
		                                // An empty type becomes 0, so no type icon shows. A
		                                // non-numeric type throws JSONException and drops the row.
		                                if(json_data.getString(1).compareTo("")!=0)
		                                	o.setWizType(json_data.getInt(1));
		                                else
		                                	o.setWizType(0);
		                                o.setDataWiz(json_data.getString(2));
		                                o.setCustName(json_data.getString(3));
		                                o.setAnimalName(json_data.getString(4));
		                                o.setCustId(json_data.getString(5));
		                                o.setAniId(json_data.getString(6));
		                                o.setAmount(json_data.getString(7));
		                                o.setAttach(json_data.getString(8));
		                                try{
		                                    // A missing or non-numeric doctor id becomes 0 instead
		                                    // of dropping the visit.
		                                    o.doctorId=Integer.parseInt(json_data.getString(9));
		                                }catch(Exception e){
		                                	o.doctorId=0;
		                                	e.printStackTrace();
		                                }
		                                m_orders.add(o);
		                        }
		                        catch(JSONException e)
		                        {      
		                                // A malformed row is logged and skipped; the remaining
		                                // rows still load.
		                                Log.e("BACKGROUND_PROC", "ERROR: "+String.valueOf(jArray.opt(i)));
		                        }        
		                }
	                }else
	                	runOnUiThread(new Runnable(){ public void run(){ Toast.makeText(getBaseContext(), R.string.ErrorLoadData, Toast.LENGTH_LONG).show(); }});
	       
			    	  runOnUiThread(returnRes);

			}catch (final Exception e){
			  // Any other exception is shown as a toast, and returnRes is not posted.
			  runOnUiThread(new Runnable(){ public void run(){ Toast.makeText(getBaseContext(), e.getMessage(), Toast.LENGTH_LONG).show(); }});
			}

	}      

    /**
     * Looks up the views, attaches the adapter to the initial empty list, wires the row and button
     * handlers, and starts GetData.
     */
    public void RunLoadData(){
		TitleIcon=(ImageView) findViewById(R.id.RightIconTitle);		
		AniWlasc=(TextView) findViewById(R.id.AniCustWlascInfo);
		AniGat=(TextView) findViewById(R.id.AniGatInfo);
		AniRasa=(TextView) findViewById(R.id.AniRasaInfo);
		AniMasc=(TextView) findViewById(R.id.AniMascInfo);
		AniDataUr=(TextView) findViewById(R.id.AniDataUrInfo);
		AniWiek=(TextView) findViewById(R.id.AniWiekInfo);
		AniCustAddr=(TextView) findViewById(R.id.AniCustAddr);
		AniMicrochip=(TextView) findViewById(R.id.AniMicrochipInfo);
		AniWaga=(TextView) findViewById(R.id.AniWaga);
		AniStadoId=(TextView) findViewById(R.id.AniIdStadoInfo);
		AniLastVisit=(TextView) findViewById(R.id.AniLastVisitInfo);
		AniOpis=(TextView) findViewById(R.id.AniUwagiInfo);
		AniCodeCity=(TextView) findViewById(R.id.AniCodeCity);
		AniNameInfo=(TextView) findViewById(R.id.AniNameInfo);
		Visits=(ListView) findViewById(R.id.AnimalHistoryVis);
		
        m_orders = new ArrayList<KlinikaXPStruct.Visits>();
        this.m_adapter = new OrderAdapter(this, R.layout.visitsrow, m_orders);
        Visits.setAdapter(this.m_adapter);
        Visits.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {                         
            	   KlinikaXPStruct.Visits o = (KlinikaXPStruct.Visits) Visits.getItemAtPosition(position);

            	   // The chosen visit reaches KlinikaXPVisitsInfo through its static fields, set
            	   // before the activity starts, not through extras.
            	   KlinikaXPVisitsInfo.VisitsId = o.getWizId();
            	   KlinikaXPVisitsInfo.AniName = o.getAnimalName();
            	   KlinikaXPVisitsInfo.CustName = o.getCustName();
            	   KlinikaXPVisitsInfo.WizDate = o.getDataWiz();
    
		           Intent intent = new Intent(Intent.ACTION_VIEW);
		           intent.setClassName("main.klinikaxp", KlinikaXPVisitsInfo.class.getName());
		           startActivity(intent); 
            	  
            }                 
        }); 
        // Same action as menu item 0.
        Button AniNewVisBtn = (Button)  findViewById(R.id.AniNewVisBtn);        
        AniNewVisBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
            	Intent intent = new Intent(Intent.ACTION_VIEW);
            	
            	intent.setClassName("main.klinikaxp", "main.klinikaxp.KlinikaXPNewVisits");
            	intent.putExtra("CustId", CustId);	
            	intent.putExtra("AniId", AniId);
            	
            	startActivity(intent);					
		}});
        // Same action as menu item 2.
        Button AniHistoryVisBtn = (Button)  findViewById(R.id.AniHistoryVisBtn);        
        AniHistoryVisBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent2 = new Intent(Intent.ACTION_VIEW);
				intent2.setClassName("main.klinikaxp", "main.klinikaxp.KlinikaXPVisits");
				intent2.putExtra("AniId", AniId);
				intent2.putExtra("CustId", CustId);
				intent2.putExtra("CustName", AniWlasc.getText().toString());
				intent2.putExtra("AniName", AniName);
	        	startActivity(intent2);   		
		}});

        // The worker starts before the dialog is assigned. This still works because LoadData is
        // posted to the UI thread queue and cannot run until this method and onCreate return.
        Thread t = new Thread(GetData);
        t.start();
        m_progressDialog = ProgressDialog.show(this,"",getString(R.string.LoadData));
        
    }
    
    /**
     * Renders each visit into the visitsrow layout, reusing convertView when one is passed. Every
     * view's text and visibility is reset on each call, so recycled rows show no stale values.
     */
    private class OrderAdapter extends ArrayAdapter<KlinikaXPStruct.Visits> {
        private ArrayList<KlinikaXPStruct.Visits> items;
        public OrderAdapter(Context context, int textViewResourceId, ArrayList<KlinikaXPStruct.Visits> items) {
                super(context, textViewResourceId, items);
                this.items = items;
        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
                View v = convertView;
                if (v == null) {
                    LayoutInflater vi = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    v = vi.inflate(R.layout.visitsrow, null);
                }
                KlinikaXPStruct.Visits o = getItem(position);
                if (o != null) {
                        TextView t0 = (TextView) v.findViewById(R.id.CustNazwaText);
                        TextView t1 = (TextView) v.findViewById(R.id.AniNazwaText);
                        TextView t2 = (TextView) v.findViewById(R.id.WizDateText);
                        TextView aMount = (TextView) v.findViewById(R.id.VisRowAMount);
                        TextView doctorName = (TextView) v.findViewById(R.id.DoctorText);
                        
                        // The doctor name shows only when more than one doctor is configured.
                        if(KlinikaXPSettings.Doctors.size()>1){
                			doctorName.setText(KlinikaXPSettings.getDoctorName(o.doctorId));
                			doctorName.setVisibility(View.VISIBLE);
                		}else{
                			doctorName.setText("");
                			doctorName.setVisibility(View.GONE);
                		}                        
         
                        if(t0 != null) {
                        		t0.setGravity(Gravity.TOP|Gravity.LEFT);
                        		t0.setTypeface(Typeface.DEFAULT_BOLD);
                        		t0.setText(o.getCustName());
                        }
                        if(t1 != null)
                        {
                        		t1.setGravity(Gravity.TOP|Gravity.LEFT);
                        		t1.setText(o.getAnimalName());
                        }
                        if(t2 != null)
                        {
                        		t2.setGravity(Gravity.TOP|Gravity.LEFT);
                        		t2.setText(o.getDataWiz());
                        }
                        // A zero amount shows empty text. Otherwise the number is followed by
                        // MoneyType; for example, 120.5 becomes "120.5 " plus the currency text.
                        if((aMount != null) && (o.getAmount()!=0.0))
                        {
                        		aMount.setGravity(Gravity.TOP|Gravity.LEFT);
                        		aMount.setText(Double.toString(o.getAmount())+" "+KlinikaXPSettings.MoneyType);
                        }else
                        	if(aMount != null)
                        		aMount.setText("");
                        

                        ImageView IcoBadanie = (ImageView) v.findViewById(R.id.IcoBadanie);
                        ImageView IcoLab = (ImageView) v.findViewById(R.id.IcoLab);
                        ImageView IcoObser = (ImageView) v.findViewById(R.id.IcoObser);
                        ImageView IcoProfil = (ImageView) v.findViewById(R.id.IcoProfil);
                        ImageView IcoAtt = (ImageView) v.findViewById(R.id.IcoAtt);

                        // The attachment icon follows the visit's attach flag.
                        if(o.getAttach())
                            IcoAtt.setVisibility(View.VISIBLE); 
                        else
                        	IcoAtt.setVisibility(View.GONE); 
                        
                        // visit type is a bit mask: 1 examination, 2 profile, 4 observation, 8 lab
                        if(o.getWizTypee().intValue() == (o.getWizTypee().intValue() | 1))
                        	IcoBadanie.setVisibility(View.VISIBLE); 
                        else
                        	IcoBadanie.setVisibility(View.GONE); 
                        		
                        // For example, type 5 has bits 1 and 4, so IcoBadanie and IcoObser show
                        // while IcoProfil and IcoLab are hidden.
                        if(o.getWizTypee().intValue() == (o.getWizTypee().intValue() | 2))
                            IcoProfil.setVisibility(View.VISIBLE);                       
                        else
                        	IcoProfil.setVisibility(View.GONE);     
                        
                        if( o.getWizTypee().intValue()==(o.getWizTypee().intValue()| 4))
                            IcoObser.setVisibility(View.VISIBLE); 
                        else 
                        	IcoObser.setVisibility(View.GONE); 
                        
                        if( o.getWizTypee().intValue()==(o.getWizTypee().intValue()| 8))
                            IcoLab.setVisibility(View.VISIBLE); 
                        else 
                        	IcoLab.setVisibility(View.GONE); 
                        	
                }
                return v;
        }
	}
	
	/**
	 * Used by LoadData for the displayed age; the future-date exception is caught there.
	 */
	public int getAge (Date dateOfBirth) {
		int age = 0;
		Calendar born = Calendar.getInstance();
		Calendar now = Calendar.getInstance();
		if(dateOfBirth!= null) {
		now.setTime(new Date());
		born.setTime(dateOfBirth);
		if(born.after(now)) {
	        throw new IllegalArgumentException("Can't be born in the future");
		}
		// Years are counted by calendar year, then reduced by one if this year's birthday has not
		// yet passed by month and day. Born in June of year Y and checked in March of Y+9, this
		// gives 9 - 1 = 8. A null date gives 0, and a future date throws.
		age = now.get(Calendar.YEAR) -born.get(Calendar.YEAR);
	 
		if(now.get(Calendar.MONTH) < born.get(Calendar.MONTH) || (now.get(Calendar.MONTH) == born.get(Calendar.MONTH) && now.get(Calendar.DAY_OF_MONTH) < born.get(Calendar.DAY_OF_MONTH))) {
		      age-=1;
		    } 
		}
		return age;
	}		    
	/**
	 * Maps a null reference or the literal text "null" from the JSON to an empty string for
	 * display.
	 */
	private String GetJSONValue(String Value)
	{
		if(Value==null || Value.compareTo("null")==0)
			return "";
		return Value;
	}	
	  protected void onActivityResult(int requestCode, int resultCode, Intent data) { 
		  		// Only RESULT_OK for request 6 reloads the animal and its visits.
		  		if(requestCode == 6) { 
		  			if(resultCode == RESULT_OK) {
			  	        // Same reload as RunLoadData: the animal row and then the visits, with the
			  	        // dialog closed by LoadData.
			  	        Thread t = new Thread(GetData);
			  	        t.start();
			  	        m_progressDialog = ProgressDialog.show(this,"", getString(R.string.LoadData));
		  			} 
		  		} 
		  		super.onActivityResult(requestCode, resultCode, data); 
 	 } 
	   
}

/*
 * Shows the details of one veterinary visit, identified by the static VisitsId, and can also
 * download that visit's images into a gallery. onCreate applies the saved theme, then RunLoadData
 * binds the views, shows a progress dialog and starts a worker thread that runs LoadData. LoadData
 * fetches two JSON arrays over HTTP and posts returnRes to the UI thread, which fills and shows or
 * hides each section. On Wi-Fi the options menu adds an item that starts LoadImages on another
 * thread. LoadImages fills the static KlinikaXPGallery.Items, downloads the files through
 * smbManager, waits on DownloadService and then opens KlinikaXPGallery.
 */
package main.klinikaxp;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import common.ComProc;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class KlinikaXPVisitsInfo extends Activity  {
	/**
	 * These static values must be set before the activity starts; returnRes copies the names and
	 * date into the header, and VisitsId goes into every request and the local image folder path.
	 */
	public static String CustName;
	public static String AniName;
	public static String VisitsId;
	public static String WizDate;
	private TextView CustNameInfo  = null;
	private TextView AniNameInfo   = null;
	private TextView BadDateInfo   = null;
	private TextView Profil        = null;
	private TextView Badanie       = null;
	private TextView Lab           = null;
	private TextView Obser         = null;
	private TextView Zal           = null;
	private TextView Recept        = null;

	private LinearLayout ProfilLL  	  = null;
	private LinearLayout BadanieLL 	  = null;
	private LinearLayout LabLL     	  = null;
	private LinearLayout ObserLL   	  = null;
	private LinearLayout ZastZabLL 	  = null;
	private LinearLayout ZastLekLL 	  = null;
	private LinearLayout VisOpisLL 	  = null;
	private LinearLayout ZalLL     	  = null;
	private LinearLayout ReceptLL  	  = null;	
	private ListView     WizUseLek    = null; 
	private ListView     WizUseZab    = null;
	private List<String> UseZab		  = new ArrayList<String>(); 
	private List<String> UseLek		  = new ArrayList<String>();
	private ArrayAdapter<String> UseLekadapter = null;
	private ArrayAdapter<String> UseZabadapter = null;

	private ProgressDialog m_ProgressDialog = null;
	
	/**
	 * jArray holds the visitsinfo response: text sections at indexes 0 to 5 and 7, and an image
	 * flag at index 6. useLekZab holds the rows of the GetUseLek response.
	 */
	private JSONArray jArray = null,useLekZab=null;
	/**
	 * Text shown by UpdateProgressText; it is set before that runnable is posted.
	 */
	private String ProgressText = "";
	/**
	 * Stays null unless the menu was built on Wi-Fi, so returnRes checks it before changing its
	 * visibility.
	 */
	private MenuItem BrowseImages = null;
	private DownloadService DS = null;

	private Thread thread = null;
	
	/**
	 * Reassigned each time a background job is started, both for the first load and for image
	 * browsing.
	 */
	private Runnable viewOrders;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        final ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connMgr.getActiveNetworkInfo();

        // With no active network, netType is -1 and falls to default, so no menu item is added.
        int netType = info != null ? info.getType() : -1;
        switch (netType){
	        case ConnectivityManager.TYPE_WIFI:
	        	BrowseImages = menu.add(0, 0, 0, "Przegl\u0105daj Zdj\u0119cia").setIcon(R.drawable._pic);	        	  
	        	// jArray can still be null if the menu is built before the data arrives; returnRes
	        	// sets the visibility later from the same flag.
	        	if (jArray != null && jArray.length()>0)
	        		BrowseImages.setVisible(jArray.optString(6).compareTo("T") == 0);
	          break;
	        default:
        }
	    return true;
    }
    
    private String[] GetKlinikaXPImages(){
    	String[] someFiles = null;    	
		try {
			// f.list() returns null when the folder does not exist; that null, or any exception,
			// is passed on as null.
			File f = new File(Environment.getExternalStorageDirectory()+"/KlinikaXPImages/"+VisitsId.toString()+"/");
			someFiles = f.list();
 		}catch (Exception e){}
		
    return someFiles;
    }
    
    /**
     * Returns false when the delete fails or throws, and the callers ignore the result.
     */
    private boolean DeleteFile( String FileName ){
    	boolean isOK = false;
    	try{
    		File f = new File(FileName);
    		isOK = f.delete();    		
    	}catch(Exception e){}
    return isOK;
    }
    
    private void LoadImages(){
    	try{
        	ProgressText = getString(R.string.SmbDownload);    	    	
        	runOnUiThread( UpdateProgressText );
 			
			// Old files are deleted first, so the folder holds only the files of this download.
			String[] fileList = GetKlinikaXPImages(); 
			if (fileList!=null)
				for (int i = 0;i < fileList.length; i++) {
					DeleteFile(Environment.getExternalStorageDirectory()+"/KlinikaXPImages/"+VisitsId.toString()+"/"+fileList[i]);					
				}
			
			// Each row carries seven strings and an optional int at index 7; if that int is
			// missing or not a number, the body part defaults to 0.
			JSONArray jArr = KlinikaXPData.HTTPJSONGet("method=documents&wizid="+
						     VisitsId, this);
			JSONArray data;
			// Items is static and shared with the gallery, so it is cleared to drop entries from
			// an earlier visit.
			KlinikaXPGallery.Items.clear();
			for (int i = 0;i < jArr.length(); i++) {
				data = jArr.getJSONArray(i);
				KlinikaXPStruct.GalleryItem galleryItem = new KlinikaXPStruct.GalleryItem();
				
				galleryItem.setData(data.getString(0).toString());
				galleryItem.setTime(data.getString(1).toString());
				galleryItem.setPicMini(data.getString(2).toString());
				galleryItem.setFullImage(data.getString(3).toString());
				galleryItem.setAniName(data.getString(4).toString());
				galleryItem.setCustName(data.getString(5).toString());
				galleryItem.setOpis(data.getString(6).toString());
				try{
					galleryItem.setBodyPart(data.getInt(7));					
				}catch(JSONException e)
				{galleryItem.setBodyPart(0);}
				
		        KlinikaXPGallery.Items.add(galleryItem);
			}
        	smbManager smb = new smbManager(this);
        	// There are two slots per item, thumbnail first and full image second. For example, 3
        	// items give [mini0, full0, mini1, full1, mini2, full2].
        	String[] filesList = new String[KlinikaXPGallery.Items.size()*2];
        	int x=0;
			for (int i = 0;i < KlinikaXPGallery.Items.size(); i++) {
        		filesList[x] = KlinikaXPGallery.Items.get(i).getPicMini();
        		x++;
        		filesList[x] = KlinikaXPGallery.Items.get(i).getFullImage();
        		x++;
        	}        	
			String ImgPath = Environment.getExternalStorageDirectory()+"/KlinikaXPImages/"+VisitsId;
			// The static path and cancel flag are set before the download starts, so the service
			// writes into this visit's folder and is not stopped by an earlier cancel.
			DownloadService.PathImg = ImgPath+"/";
			DownloadService.serviceCancel = false;
			smb.DownloadImages(this, filesList, ImgPath );
			// Names become absolute paths only after they have been handed to the downloader. An
			// empty thumbnail name stays empty, while the full image name is always prefixed.
			for (int i = 0;i < KlinikaXPGallery.Items.size(); i++) {
			    if (KlinikaXPGallery.Items.get(i).getPicMini().compareTo("") != 0)
			    	KlinikaXPGallery.Items.get(i).setPicMini(DownloadService.PathImg+KlinikaXPGallery.Items.get(i).getPicMini());
			    KlinikaXPGallery.Items.get(i).setFullImage(DownloadService.PathImg+KlinikaXPGallery.Items.get(i).getFullImage());
			}
			// The dialog is closed before waiting, so only this worker thread blocks.
			runOnUiThread(DisableProgressDialog);
			DS = new DownloadService();
			// Checks every 200 ms until the download queue is empty or the service reports a
			// cancel.
			while( (DownloadService.QueueTop!=0) && (!DownloadService.serviceCancel) ){
				Thread.sleep(200);				
			}
			// The gallery opens only when the download was not cancelled.
			if (!DownloadService.serviceCancel)
				runOnUiThread(GotoGallery);
    	}catch(Exception e){
      		e.printStackTrace();
      		runOnUiThread(DisableProgressDialog);
    	}
    }

    /**
     * The dialog is a UI object, so the worker threads post this runnable with runOnUiThread.
     */
    private Runnable DisableProgressDialog = new Runnable() {
    	public void run(){    			 			
 			m_ProgressDialog.dismiss();
     	}
    };

    
    private Runnable GotoGallery = new Runnable() {
    	public void run(){
		    	Intent myIntent = new Intent(getBaseContext(),KlinikaXPGallery.class);
				// This path matches the folder that LoadImages downloaded into.
				myIntent.putExtra("PathImg",Environment.getExternalStorageDirectory()+"/KlinikaXPImages/"+VisitsId); 		
				startActivity(myIntent);    			
 		}
    };

    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	switch (item.getItemId()) {
    		// Id 0 is the image item. The dialog is shown before the thread starts because
    		// LoadImages' UpdateProgressText dismisses the current one; the case then falls
    		// through to default.
    		case 0:
    			viewOrders = new Runnable(){
					@Override
					public void run() {
						LoadImages();						
					}
    	        };
    			m_ProgressDialog = ProgressDialog.show(KlinikaXPVisitsInfo.this, 
    					"",getString(R.string.LoadData));
    			thread = new Thread(viewOrders);
    			thread.start();	
    	    default:
    	   		break;
    	   }
    return true;
    }
	
    @Override
	public void onCreate(Bundle savedInstanceState) {
        // The theme is applied before super.onCreate and setContentView so that the layout uses
        // it; an empty or unknown value keeps the default theme.
        DatabaseHandlerParams dbParam=new DatabaseHandlerParams(this);

        String theme = dbParam.getParamValue("Theme");
        if (theme.compareTo("")!=0)
	    	if (theme.compareTo("Light")==0){
	    	    getApplication().setTheme(R.style.KlinikaXPThemeLight);
	    	    this.setTheme(R.style.KlinikaXPThemeLight);
	    	}else if (theme.compareTo("Black")==0){
          	    getApplication().setTheme(R.style.KlinikaXPThemeBlack);
        	    this.setTheme(R.style.KlinikaXPThemeBlack);
        	}        	    
        
        dbParam.close();
		super.onCreate(savedInstanceState);
		setContentView(R.layout.visitsinfo);
		
		KlinikaXPSettings.CurrentActivity = this;
		RunLoadData();
	}
	
	private String GetJSONValue(String Value){
		return Value==null?"":Value;
	}
	
	/**
	 * Replaces the current dialog with a new one that shows ProgressText, so m_ProgressDialog must
	 * already exist.
	 */
	private Runnable UpdateProgressText = new Runnable(){
    	public void run(){
    		m_ProgressDialog.dismiss();	    			
	  		m_ProgressDialog = ProgressDialog.show(KlinikaXPVisitsInfo.this, 
					"",ProgressText);
	  		}
	};
	
	private Runnable returnRes = new Runnable(){
    	public void run() {
    		// An empty response skips the filling, but the description block is still shown below.
    		if (jArray.length()>0) {
	    		try {
	    			CustNameInfo.setText(CustName.toString());
	    			AniNameInfo.setText(AniName.toString());
	    			BadDateInfo.setText(WizDate.toString());
	    			WizUseLek = (ListView) findViewById(R.id.WizUseLek);
	    			WizUseZab = (ListView) findViewById(R.id.WizUseZab);
					// Each section is shown only when its string is non-empty.
					if ( jArray.getString(0).length()!=0 ){
						Profil.setText( jArray.getString(0).toString() );
						ProfilLL.setVisibility(View.VISIBLE);
					}else
						ProfilLL.setVisibility(View.GONE);
					
					// Badanie combines index 5 and index 1: with "a" and "b" the text is
					// "Wywiad:\na\nb"; with only "b" it is just "b".
					String wywiad = jArray.getString(5);
					if ( (jArray.getString(1).length()==0) && (wywiad.length()==0) )
						BadanieLL.setVisibility(View.GONE);
					else{
						String text = "";
						if (wywiad.length()>0){
							text = text + "Wywiad:\n";
							text = text + wywiad + "\n";
						};
						if ( jArray.getString(1).length()!=0 )
							text = text + jArray.getString(1);
						Badanie.setText(text);
						BadanieLL.setVisibility(View.VISIBLE);
					}

					if ( jArray.getString(2).length()!=0 ){
						Lab.setText( jArray.getString(2) );
						LabLL.setVisibility(View.VISIBLE);
					}else
						LabLL.setVisibility(View.GONE);
					
					if ( jArray.getString(3).length()!=0 ){
						Obser.setText( jArray.getString(3) );
						ObserLL.setVisibility(View.VISIBLE);
					}else
						ObserLL.setVisibility(View.GONE);
										
					if ( jArray.getString(7).compareTo("") != 0 ){
						Zal.setText( jArray.getString(7) );
						ZalLL.setVisibility(View.VISIBLE);
					}else
						ZalLL.setVisibility(View.GONE);

					if ( jArray.getString(4).compareTo("") != 0 ){
						Recept.setText( jArray.getString(4));
						ReceptLL.setVisibility(View.VISIBLE);						
					} else						
						ReceptLL.setVisibility(View.GONE);

					// Index 6 equal to "T" shows the image menu item; any other value hides it.
					if ( jArray.getString(6).compareTo("T") == 0 ){
						if (BrowseImages != null)
							BrowseImages.setVisible(true);
					}else if (BrowseImages != null)
						BrowseImages.setVisible(false);
					
					String FromPositionsVis = "";
					Double Use, UsePos;
					// Drugs and procedures used during the visit
					JSONArray LeczDtl = useLekZab;
					JSONArray JELement;
					for (int i = 0; i < LeczDtl.length(); i++) {
						JELement = LeczDtl.getJSONArray(i);
						// Columns 2 and 3 are parsed and rounded with ComProc.Round100. UsePos 2
						// and Use 1.5 give "2.0 + 1.5 x name"; Use 1 and UsePos 0 give no prefix;
						// Use 3 gives "3.0 x name".
						Use = Double.parseDouble(JELement.getString(2));								
						UsePos = Double.parseDouble(JELement.getString(3));								
						Use    = ComProc.Round100(Use);
						UsePos = ComProc.Round100(UsePos);

						FromPositionsVis = "";
						if (UsePos>0)
							FromPositionsVis = FromPositionsVis+Double.toString(UsePos)+" + ";
						if (Use!=1 || UsePos>0)
							FromPositionsVis = FromPositionsVis+Double.toString(Use)+" x ";
						// A row whose column 5 is "T" goes to UseLek; any other row goes to
						// UseZab.
						if (JELement.getString(5).compareTo("T")==0)
							UseLek.add(FromPositionsVis+JELement.getString(0));
						else
							UseZab.add(FromPositionsVis+JELement.getString(0));
						
					}
					// Each list's container is hidden when the list has no rows.
					if (UseLek.size()<=0)
						ZastLekLL.setVisibility(View.GONE);
					else
						ZastLekLL.setVisibility(View.VISIBLE);	

					if (UseZab.size()<=0)
						ZastZabLL.setVisibility(View.GONE);
					else
						ZastZabLL.setVisibility(View.VISIBLE);	
					
	    			UseLekadapter = new ArrayAdapter<String>(KlinikaXPVisitsInfo.this,
							R.layout.lekzabrow, UseLek);
					UseZabadapter = new ArrayAdapter<String>(KlinikaXPVisitsInfo.this,
							R.layout.lekzabrow, UseZab);

					WizUseZab.setAdapter(UseZabadapter);
					WizUseLek.setAdapter(UseLekadapter);
	    		} catch (Exception e) {
					Log.wtf("alarm", "Error converting result " + e.toString());
					Log.e("log_tag", "Error converting result " + e.toString());		
	    		}
    		}
    		VisOpisLL.setVisibility(View.VISIBLE);
    		
    		// Each list is given the summed height of its rows, so all of its rows fit.
    		if (WizUseLek != null && WizUseLek.getAdapter() != null) {
    			ViewGroup.LayoutParams lp = WizUseLek.getLayoutParams();
    			lp.height = getItemHightofListView(WizUseLek,UseLek.size()); 
    			WizUseLek.setLayoutParams(lp);
    		}
    		
    		if (WizUseZab != null && WizUseZab.getAdapter() != null) {
    			ViewGroup.LayoutParams lp1 = WizUseZab.getLayoutParams();
    			lp1.height = getItemHightofListView(WizUseZab,UseZab.size()); 
    			WizUseZab.setLayoutParams(lp1);
    		}
			
    		// The dialog is dismissed last, even when filling failed or jArray was empty.
    		m_ProgressDialog.dismiss();
        }
    };
	
    /**
     * Builds and measures, with no size limit, each of the first items rows from the adapter and
     * adds 20 px to their total. Rows of 40, 40 and 50 give 150. items must not exceed the
     * adapter's count.
     */
    public static int getItemHightofListView(ListView listView,int items) {
    	
    	ListAdapter  mAdapter = listView.getAdapter();

        int listviewElementsheight = 0;
        for (int i = 0; i < items; i++) {
            View childView = mAdapter.getView(i, null, listView);
            childView.measure(View.MeasureSpec.makeMeasureSpec(0,View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0,View.MeasureSpec.UNSPECIFIED));
            listviewElementsheight += childView.getMeasuredHeight();
        }
        return listviewElementsheight+20;
    }
    	    
	/**
	 * Any failure calls LoadData again with aTry+1 while aTry is 3 or less, so a start value of 1
	 * allows four attempts. Each attempt repeats both requests, and after the last one the screen
	 * closes.
	 */
	private void LoadData(int aTry){
		try{
	    	ProgressText = getString(R.string.LoadVisitInfo);    	    	
			runOnUiThread(UpdateProgressText);
			
			// The two requests run one after another on this worker thread.
			jArray = KlinikaXPData.HTTPJSONGet("method=visitsinfo&wizid="+
						     VisitsId, this);	    	
				
	    	ProgressText = getString(R.string.LoadVisitDrugsItems);    	    	
			runOnUiThread(UpdateProgressText);
			
			useLekZab = KlinikaXPData.HTTPJSONGet("method=GetUseLek&wizid="+
				     VisitsId, this);	

			// returnRes is posted only after both arrays have arrived.
			runOnUiThread(returnRes);		
		} catch(Exception e){
			Log.e( "alarm", "Błąd podczas pobierania danych klienta." );
			if ( aTry<=3 )
				LoadData(aTry+1);
			else
				runOnUiThread(new Runnable(){
					public void run(){
						m_ProgressDialog.dismiss();
						onBackPressed();
					}
				});
		}
	}

	/**
	 * The views are bound here, and VisOpisLL stays hidden until returnRes shows it. The dialog is
	 * shown before the thread starts because LoadData's first UpdateProgressText dismisses it.
	 */
	public void RunLoadData() {		    	
		setContentView(R.layout.visitsinfo);
    	ProgressText = getString(R.string.LoadData);    	    	
		CustNameInfo = (TextView)findViewById(R.id.CustNameInfo);
		AniNameInfo = (TextView)findViewById(R.id.AniNameInfo);
		BadDateInfo = (TextView)findViewById(R.id.WizDateInfo);
		Profil = (TextView)findViewById(R.id.BadProfOpis);
		Badanie = (TextView)findViewById(R.id.BadStudyOpis);
		Lab = (TextView)findViewById(R.id.BadLabOpis);
		Obser = (TextView)findViewById(R.id.BadObserOpis);
		Zal = (TextView)findViewById(R.id.BadZalOpis);
		Recept = (TextView)findViewById(R.id.BadReceptOpis);
		ZastLekLL = (LinearLayout)findViewById(R.id.ZastLekLL);
		ZastZabLL = (LinearLayout)findViewById(R.id.ZastZabLL);
		ProfilLL = (LinearLayout)findViewById(R.id.BadProfLL);
		BadanieLL = (LinearLayout)findViewById(R.id.BadStudyLL);
		LabLL = (LinearLayout)findViewById(R.id.BadLabLL);
		ObserLL = (LinearLayout)findViewById(R.id.BadObserLL);
		VisOpisLL = (LinearLayout)findViewById(R.id.VisOpisLL);
		ZalLL = (LinearLayout)findViewById(R.id.BadZalLL);
		ReceptLL = (LinearLayout)findViewById(R.id.BadReceptLL);
		viewOrders = new Runnable(){
			@Override
			public void run() {
			    LoadData(1);
				}
			};
			VisOpisLL.setVisibility(View.GONE);
			m_ProgressDialog = ProgressDialog.show(KlinikaXPVisitsInfo.this, 
					"",getString(R.string.LoadData));
			thread = new Thread(viewOrders);
			thread.start();
	}
}

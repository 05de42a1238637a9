/*
 * Shows the full record of one Vademecum item, fetched from the server by its autoNr. onCreate
 * applies the stored theme and binds the views. It also reads autoNr and the RP flag from the
 * intent extras, starts a background thread running LoadData, and then shows a progress dialog.
 * LoadData fills m_data from a positional JSON array and downloads an optional picture through
 * LoadImage and OpenHttpConnection. It then posts a UI-thread task that writes the name, picture
 * and labelled sections and dismisses the dialog. The m_destroyed flag, set in onDestroy, keeps
 * that task from touching views once the activity is gone.
 */
package main.klinikaxp;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

import org.json.JSONArray;
import org.json.JSONException;

public class KlinikaXPVademecumInfo extends Activity {
	/** Address of the host serving the Vademecum pictures, ending in /. */
	public static String PicturesUrl = "http://www.images.example/vademecum/images/";
	/**
	 * Holds the fetched item. LoadData writes it on the background thread, and the UI-thread task
	 * it posts afterwards reads it. It is created fresh in onCreate before the thread starts.
	 */
	private KlinikaXPStruct.VademecumItem m_data=null;
	/**
	 * Record key taken from the "autoNr" extra. It stays empty when the intent has no extras, and
	 * then no thread is started and nothing is loaded.
	 */
	private String						autoNr="";
	/**
	 * Assigned in onCreate right after the thread starts. The posted UI task can only run after
	 * onCreate returns on the main thread, so the dialog is set by the time the task dismisses it.
	 */
	private ProgressDialog		m_progress=null;
	/**
	 * Container that receives one label view and one value view for each non-empty section.
	 */
	private LinearLayout			VademDesc=null;
	private TextView					ItemName=null;
	private TextView					Nazwa2=null;
	/**
	 * Picture decoded off the UI thread. Null means the item has no picture or loading it threw,
	 * and the UI task then hides pic_mini.
	 */
	private Bitmap						pic_bmp=null;
	private ImageView					pic_mini=null;
	/**
	 * Set in onDestroy and checked inside the posted task. Both run on the main thread, so the
	 * check sees the current value.
	 */
	private boolean						m_destroyed=false;
	
	/**
	 * Runs on the worker thread started in onCreate. Any exception from the request is swallowed,
	 * and the UI task below is posted whether or not the fetch succeeded.
	 */
	private Runnable LoadData=new Runnable(){
		public void run() {
			try{
				// The server answers with a flat array rather than an object. Positions 0 to 36
				// map to fields in the fixed order below, so reordering either side shifts every
				// value that follows.
				JSONArray jArray=KlinikaXPData.HTTPJSONGet("method=GetVademecumInfo&AutoNr="+autoNr,KlinikaXPVademecumInfo.this);
					if((jArray!=null)&&(jArray.length()>0)){
						// A shorter array makes getString throw at the first missing index. The
						// setters before it have already run, the ones after it are skipped, and
						// the JSONException is dropped.
						try{
							m_data.setNAZWA( jArray.getString(0) );
							m_data.setNAZWA2( jArray.getString(1) );
							m_data.setRECEPTURA( jArray.getString(2) );
							m_data.setPRZECIW( jArray.getString(3) );
							m_data.setKARENCJA( jArray.getString(4) );
							m_data.setDZIALANIE( jArray.getString(5) );
							m_data.setWSKAZANIA( jArray.getString(6) );
							m_data.setAUTOR( jArray.getString(7) );
							m_data.setDOSTEPNOSC( jArray.getString(8) );
							m_data.setOPAKOWANIE( jArray.getString(9) );
							m_data.setPRODUCENT( jArray.getString(10) );
							m_data.setPOSTAC( jArray.getString(11) );
							m_data.setVET_CODE( jArray.getString(12) );
							m_data.setDZIAL_NIEP( jArray.getString(13) );
							m_data.setINTERAKCJE( jArray.getString(14) );
							m_data.setPOZWOLENIE( jArray.getString(15) );
							m_data.setWAR_PRZECH( jArray.getString(16) );
							m_data.setTRWALOSC( jArray.getString(17) );
							m_data.setSPOS_PODANIA( jArray.getString(18) );
							m_data.setOSTRZEZ( jArray.getString(19) );
							m_data.setDAWKOWANIE( jArray.getString(20) );
							m_data.setPRG_SZCZEP( jArray.getString(21) );
							m_data.setWWW_ULOTKA( jArray.getString(22) );
							m_data.setPODMIOT_ODP( jArray.getString(23) );
							m_data.setJM_STD( jArray.getString(24) );
							m_data.setOPAK( jArray.getString(25) );
							m_data.setIL_OPAK_STD( jArray.getString(26) );
							m_data.setIS_RP( jArray.getString(27) );
							m_data.setIS_PSYCHO( jArray.getString(28) );
							m_data.setIS_RABIES( jArray.getString(29) );
							m_data.setGAT1( jArray.getString(30) );
							m_data.setGAT2( jArray.getString(31) );
							m_data.setGAT3( jArray.getString(32) );
							m_data.setGAT4( jArray.getString(33) );
							m_data.setGAT5( jArray.getString(34) );
							m_data.setGAT6( jArray.getString(35) );
							// Index 36 is the picture file name, read in its own try. A missing or
							// failing picture therefore only clears pic_bmp and leaves the text
							// fields already set.
							try{
								if(jArray.getString(36).compareTo("")!=0)
								{
									BitmapFactory.Options bmOptions = new BitmapFactory.Options();
									// An inSampleSize of 1 decodes at full resolution; any
									// shrinking happens afterwards in LoadImage.
									bmOptions.inSampleSize=1;
									bmOptions.outWidth=92;
									// The file name from the array is appended directly to
									// PicturesUrl, which is why that address must end with a
									// slash.
									pic_bmp=LoadImage(PicturesUrl+jArray.getString(36),bmOptions);
								}else pic_bmp=null;
							}catch(Exception ex){pic_bmp=null;}
						} catch (JSONException e1) {
						}
					}
			}catch(Exception e){}
			
			// View changes must happen on the main thread, so the results gathered above are
			// handed over here.
			KlinikaXPVademecumInfo.this.runOnUiThread(new Runnable(){
				public void run() {
					// The activity may have been closed while the request ran. In that case
					// onDestroy has already dismissed the dialog, so returning here leaves nothing
					// open.
					if(m_destroyed) return;
					ItemName.setText(m_data.getNAZWA());
					Nazwa2.setText(m_data.getNAZWA2());
					if(pic_bmp!=null){
						pic_mini.setImageBitmap(pic_bmp);
						pic_mini.setVisibility(View.VISIBLE);
					}else pic_mini.setVisibility(View.GONE);
					// Each block from here on follows the same pattern. Only a non-empty value
					// adds two views to VademDesc: a bold 18 sp label filling the width, and a
					// value view indented 10 px. Sections therefore appear in block order, and
					// empty ones leave no gap.
					if(m_data.getPOSTAC().compareTo("")!=0){
						TextView nav = new TextView(KlinikaXPVademecumInfo.this); 
						TextView navText = new TextView(KlinikaXPVademecumInfo.this); 
						nav.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT)); 
						LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
						lp.setMargins(10, 0, 0, 0);
						navText.setLayoutParams(lp); 
						nav.setTextAppearance(KlinikaXPVademecumInfo.this, android.R.style.TextAppearance_Medium); 
						nav.setTextSize(18); 
						nav.setTypeface(null, Typeface.BOLD); 
						nav.setText("Postać: "); 
						navText.setText(m_data.getPOSTAC()); 
						VademDesc.addView(nav);
						VademDesc.addView(navText);
					}
					// Same label-and-value pattern, for the DZIALANIE field.
					if(m_data.getDZIALANIE().compareTo("")!=0){
						TextView nav = new TextView(KlinikaXPVademecumInfo.this); 
						TextView navText = new TextView(KlinikaXPVademecumInfo.this); 
						nav.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT)); 
						LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
						lp.setMargins(10, 0, 0, 0);
						navText.setLayoutParams(lp); 
						nav.setTextAppearance(KlinikaXPVademecumInfo.this, android.R.style.TextAppearance_Medium); 
						nav.setTextSize(18); 
						nav.setTypeface(null, Typeface.BOLD); 
						nav.setText("Działanie: "); 
						navText.setText(m_data.getDZIALANIE()); 
						VademDesc.addView(nav);
						VademDesc.addView(navText);
					}
					if(m_data.getRECEPTURA().compareTo("")!=0){
						TextView nav = new TextView(KlinikaXPVademecumInfo.this); 
						TextView navText = new TextView(KlinikaXPVademecumInfo.this); 
						nav.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT)); 
						LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
						lp.setMargins(10, 0, 0, 0);
						navText.setLayoutParams(lp); 
						nav.setTextAppearance(KlinikaXPVademecumInfo.this, android.R.style.TextAppearance_Medium); 
						nav.setTextSize(18); 
						nav.setTypeface(null, Typeface.BOLD); 
						nav.setText("Receptura(skład): "); 
						navText.setText(m_data.getRECEPTURA()); 
						VademDesc.addView(nav);
						VademDesc.addView(navText);
					}
					if(m_data.getWSKAZANIA().compareTo("")!=0){
						TextView nav = new TextView(KlinikaXPVademecumInfo.this); 
						TextView navText = new TextView(KlinikaXPVademecumInfo.this); 
						nav.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT)); 
						LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
						lp.setMargins(10, 0, 0, 0);
						navText.setLayoutParams(lp); 
						nav.setTextAppearance(KlinikaXPVademecumInfo.this, android.R.style.TextAppearance_Medium); 
						nav.setTextSize(18); 
						nav.setTypeface(null, Typeface.BOLD); 
						nav.setText("Wskazania: "); 
						navText.setText(m_data.getWSKAZANIA()); 
						VademDesc.addView(nav);
						VademDesc.addView(navText);
					}
					// Same pattern, for the PRZECIW field.
					if(m_data.getPRZECIW().compareTo("")!=0){
						TextView nav = new TextView(KlinikaXPVademecumInfo.this); 
						TextView navText = new TextView(KlinikaXPVademecumInfo.this); 
						nav.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT)); 
						LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
						lp.setMargins(10, 0, 0, 0);
						navText.setLayoutParams(lp); 
						nav.setTextAppearance(KlinikaXPVademecumInfo.this, android.R.style.TextAppearance_Medium); 
						nav.setTextSize(18); 
						nav.setTypeface(null, Typeface.BOLD); 
						nav.setText("Przeciwwskazania: "); 
						navText.setText(m_data.getPRZECIW()); 
						VademDesc.addView(nav);
						VademDesc.addView(navText);
					}
					if(m_data.getKARENCJA().compareTo("")!=0){
						TextView nav = new TextView(KlinikaXPVademecumInfo.this); 
						TextView navText = new TextView(KlinikaXPVademecumInfo.this); 
						nav.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT)); 
						LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
						lp.setMargins(10, 0, 0, 0);
						navText.setLayoutParams(lp); 
						nav.setTextAppearance(KlinikaXPVademecumInfo.this, android.R.style.TextAppearance_Medium); 
						nav.setTextSize(18); 
						nav.setTypeface(null, Typeface.BOLD); 
						nav.setText("Karencja: "); 
						navText.setText(m_data.getKARENCJA()); 
						VademDesc.addView(nav);
						VademDesc.addView(navText);
					}
					if(m_data.getDZIAL_NIEP().compareTo("")!=0){
						TextView nav = new TextView(KlinikaXPVademecumInfo.this); 
						TextView navText = new TextView(KlinikaXPVademecumInfo.this); 
						nav.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT)); 
						LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
						lp.setMargins(10, 0, 0, 0);
						navText.setLayoutParams(lp); 
						nav.setTextAppearance(KlinikaXPVademecumInfo.this, android.R.style.TextAppearance_Medium); 
						nav.setTextSize(18); 
						nav.setTypeface(null, Typeface.BOLD); 
						nav.setText("Działania niepożądane: "); 
						navText.setText(m_data.getDZIAL_NIEP()); 
						VademDesc.addView(nav);
						VademDesc.addView(navText);
					}
					if(m_data.getINTERAKCJE().compareTo("")!=0){
						TextView nav = new TextView(KlinikaXPVademecumInfo.this); 
						TextView navText = new TextView(KlinikaXPVademecumInfo.this); 
						nav.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT)); 
						LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
						lp.setMargins(10, 0, 0, 0);
						navText.setLayoutParams(lp); 
						nav.setTextAppearance(KlinikaXPVademecumInfo.this, android.R.style.TextAppearance_Medium); 
						nav.setTextSize(18); 
						nav.setTypeface(null, Typeface.BOLD); 
						nav.setText("Interakcje: "); 
						navText.setText(m_data.getINTERAKCJE()); 
						VademDesc.addView(nav);
						VademDesc.addView(navText);
					}
					if(m_data.getWAR_PRZECH().compareTo("")!=0){
						TextView nav = new TextView(KlinikaXPVademecumInfo.this); 
						TextView navText = new TextView(KlinikaXPVademecumInfo.this); 
						nav.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT)); 
						LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
						lp.setMargins(10, 0, 0, 0);
						navText.setLayoutParams(lp); 
						nav.setTextAppearance(KlinikaXPVademecumInfo.this, android.R.style.TextAppearance_Medium); 
						nav.setTextSize(18); 
						nav.setTypeface(null, Typeface.BOLD); 
						nav.setText("Warunki przechowywania: "); 
						navText.setText(m_data.getWAR_PRZECH()); 
						VademDesc.addView(nav);
						VademDesc.addView(navText);
					}
					if(m_data.getTRWALOSC().compareTo("")!=0){
						TextView nav = new TextView(KlinikaXPVademecumInfo.this); 
						TextView navText = new TextView(KlinikaXPVademecumInfo.this); 
						nav.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT)); 
						LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
						lp.setMargins(10, 0, 0, 0);
						navText.setLayoutParams(lp); 
						nav.setTextAppearance(KlinikaXPVademecumInfo.this, android.R.style.TextAppearance_Medium); 
						nav.setTextSize(18); 
						nav.setTypeface(null, Typeface.BOLD); 
						nav.setText("Okres trwałości: "); 
						navText.setText(m_data.getTRWALOSC()); 
						VademDesc.addView(nav);
						VademDesc.addView(navText);
					}
					// Same pattern for PRODUCENT. This block and the one after it are the last
					// sections appended, so they end up at the bottom of VademDesc.
					if(m_data.getPRODUCENT().compareTo("")!=0){
						TextView nav = new TextView(KlinikaXPVademecumInfo.this); 
						TextView navText = new TextView(KlinikaXPVademecumInfo.this); 
						nav.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT)); 
						LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
						lp.setMargins(10, 0, 0, 0);
						navText.setLayoutParams(lp); 
						nav.setTextAppearance(KlinikaXPVademecumInfo.this, android.R.style.TextAppearance_Medium); 
						nav.setTextSize(18); 
						nav.setTypeface(null, Typeface.BOLD); 
						nav.setText("Producent: "); 
						navText.setText(m_data.getPRODUCENT()); 
						VademDesc.addView(nav);
						VademDesc.addView(navText);
					}
					if(m_data.getPODMIOT_ODP().compareTo("")!=0){
						TextView nav = new TextView(KlinikaXPVademecumInfo.this); 
						TextView navText = new TextView(KlinikaXPVademecumInfo.this); 
						nav.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT)); 
						LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
						lp.setMargins(10, 0, 0, 0);
						navText.setLayoutParams(lp); 
						nav.setTextAppearance(KlinikaXPVademecumInfo.this, android.R.style.TextAppearance_Medium); 
						nav.setTextSize(18); 
						nav.setTypeface(null, Typeface.BOLD); 
						nav.setText("Podmiot odpowiedzialny: "); 
						navText.setText(m_data.getPODMIOT_ODP()); 
						VademDesc.addView(nav);
						VademDesc.addView(navText);
					}
					// A DOSTEPNOSC of exactly "T" switches the prescription icon to rp, whatever
					// the RP extra said. Any other value leaves the icon chosen in onCreate.
					if(m_data.getDOSTEPNOSC().compareTo("T")==0){
						   ImageView img_rp = (ImageView) findViewById(R.id.img_rp);
						   img_rp.setImageResource(R.drawable.rp);
					}
					// Closes the dialog opened in onCreate once every section has been appended.
					m_progress.dismiss();
				}
			});
		}
	};

	/**
	 * Downloads the image at URL, decodes it with the given options, and returns a copy rescaled
	 * to 150 px wide with filtering enabled.
	 */
	private Bitmap LoadImage(String URL, BitmapFactory.Options options)
	{
		Bitmap bitmap = null;
		try
		{
			InputStream in = OpenHttpConnection(URL);
			bitmap = BitmapFactory.decodeStream(in, null, options);
			in.close();
		}
		catch (IOException e1)
		{
			
		}
		// width is fixed at 150 px; the height is scaled down only for wider images
		int nHeight=bitmap.getHeight();
		// Example: a 300x200 image gives procent 0.5 and a 150x100 result. A 100x80 image keeps
		// height 80 and is stretched to 150x80.
		if(bitmap.getWidth()>150){
			float procent=(float)150/(float)bitmap.getWidth();
			nHeight=(int)((float)bitmap.getHeight()*procent);
		}
		return Bitmap.createScaledBitmap(bitmap, 150, nHeight, true);
	}
	
	/**
	 * Opens a GET connection and returns its body stream only for HTTP 200. Any other status code,
	 * or any exception inside the try, yields null. A malformed URL or a failing openConnection
	 * still propagates to the caller as an IOException.
	 */
	private InputStream OpenHttpConnection(String strURL) throws IOException{
		InputStream inputStream = null;
		URL url = new URL(strURL);
		URLConnection conn = url.openConnection();
		
		try{
			// The cast expects an http or https URL. A ClassCastException from any other scheme is
			// caught below and also yields null.
			HttpURLConnection httpConn = (HttpURLConnection)conn;
			httpConn.setRequestMethod("GET");
			httpConn.connect();
	
			// The body is read only on HTTP 200; redirects and errors leave inputStream null.
			if (httpConn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				inputStream = httpConn.getInputStream();
			}
		}
		catch (Exception ex)
		{
		}
		return inputStream;
	}

	/**
	 * The stored theme is applied before setContentView so the inflated layout picks it up. An
	 * empty or unrecognised value keeps the default theme.
	 */
	protected void onCreate(Bundle savedInstanceState) {
	       DatabaseHandlerParams dbParam=new DatabaseHandlerParams(this);
	        String theme=dbParam.getParamValue("Theme");
	        if(theme.compareTo("")!=0){
	        	if(theme.compareTo("Light")==0){
	        		getApplication().setTheme(R.style.KlinikaXPThemeLight);
	        		setTheme(R.style.KlinikaXPThemeLight);
	        	}else	if(theme.compareTo("Black")==0){
	        		getApplication().setTheme(R.style.KlinikaXPThemeBlack);
	        		setTheme(R.style.KlinikaXPThemeBlack);
	        	}
	        }
	        dbParam.close();
		setContentView(R.layout.vademecuminfo);
    	// Publishes this activity in a static field of KlinikaXPSettings.
    	KlinikaXPSettings.CurrentActivity=this;
		VademDesc = (LinearLayout) findViewById(R.id.VademDesc);
		ItemName = (TextView) findViewById(R.id.ItemName);
		Nazwa2 = (TextView) findViewById(R.id.Nazwa2);
		ImageView img_rp=(ImageView)findViewById(R.id.img_rp);
		pic_mini=(ImageView)findViewById(R.id.pic_mini);
		// m_data exists before the thread starts, so LoadData's setters always have an object to
		// write into.
		m_data=new KlinikaXPStruct.VademecumItem();
		if (getIntent().getExtras() != null)
	    {
			autoNr = getIntent().getExtras().getString("autoNr");
			// The RP extra picks the initial prescription icon; the loaded DOSTEPNOSC may replace
			// it later.
			if (getIntent().getExtras().getBoolean("RP"))
				img_rp.setImageResource(R.drawable.rp);
			else img_rp.setImageResource(R.drawable.no_rp);
		    // The network request runs off the main thread. Starting it before the dialog is shown
		    // is fine, because its result is posted back to the main thread, which stays busy
		    // until onCreate returns.
		    Thread t=new Thread(LoadData);    
		    t.start();
		   m_progress=ProgressDialog.show(this, "", this.getString(R.string.LoadData));
	    }
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onDestroy() {
		// Raising the flag stops a pending UI task from adding views. That task will then skip its
		// own dismiss, so the dialog is closed here instead.
		m_destroyed=true;
		if((m_progress!=null)&&m_progress.isShowing())
			m_progress.dismiss();
		super.onDestroy();
	}

}

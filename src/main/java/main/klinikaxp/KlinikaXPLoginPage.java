/*
 * Runs the login screen and what follows a login. On creation it applies a stored theme, or asks
 * for one on a worker thread, then fills in the saved token, vetcode and user/password from local
 * databases and shows the remaining licence days. The login button collects the credentials into
 * opt, saves the SSL and remember-me choices, and runs getData on a background thread. getData
 * posts the login request, loads server parameters and doctors into KlinikaXPSettings, then hands
 * off to returnRes on the UI thread. On success returnRes starts either getNewAndInstall, which
 * downloads and installs a newer package, or checkSynchronize, which offers optional
 * synchronisation and then opens the menu; the fields res, opt, IsNewVersion and newVersion carry
 * state from getData into these runnables.
 */
package main.klinikaxp;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import common.AskAlert;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;

import main.db.InitDatabase;
import main.synchronize.DbSynchronize;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class KlinikaXPLoginPage extends Activity
{
	/**
	 * Login request parameters, cleared and refilled on each button press and copied into
	 * KlinikaXPData.optLogin after a successful login.
	 */
	private List<NameValuePair>opt = new ArrayList<NameValuePair>();
	private ProgressDialog m_ProgressDialog = null;
	private EditText token = null;
	private EditText vetcode = null;
	/**
	 * Response of the login post, written by getData on the worker thread and read by returnRes
	 * once that thread posts it to the UI thread.
	 */
	private JSONObject res = null;
	/**
	 * Set by getData when the server's latest version string differs from the built-in one;
	 * returnRes uses it to choose between updating and synchronising.
	 */
	private Boolean IsNewVersion = false;
	private Dialog dialog = null;
	public static DbSynchronize dbSynchronize = null;
	/**
	 * Latest version string from the server, shown in the download progress text.
	 */
	private String newVersion = "";
	private TextView LicenceDays = null;
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Item id 0 is handled in onOptionsItemSelected, which reveals the token and vetcode
		// fields.
		menu.add(0, 0, 0, R.string.ChangeTokenVetcode);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch( item.getItemId() )
		{
		    case 0:
				{
					TextView tokenTV = (TextView) findViewById(R.id.tokenTextView);
					TextView vetcodeTV = (TextView) findViewById(R.id.vetcodeTextView);

					// onCreate hides these fields when a vetcode is already stored, so this lets
					// the user enter a different token and vetcode.
					token.setVisibility(View.VISIBLE);
					vetcode.setVisibility(View.VISIBLE);
					tokenTV.setVisibility(View.VISIBLE);
					vetcodeTV.setVisibility(View.VISIBLE);
				}
			break;
		}
		return true;
    }

	@Override  
	protected void onResume()  
	{  
		KlinikaXPSettings.CurrentActivity = this;
		super.onResume();
	}
	
	/**
	 * Reads the app's own signing certificate: takes the first signature from the package info,
	 * parses it as X.509 through CertificateFactory, logs its subject, issuer, validity, serial
	 * and algorithm, and returns it. Exceptions from the lookup and the parsing are printed, not
	 * rethrown; getNewAndInstall wraps the call in its own catch.
	 */
	private X509Certificate getCertifikate()
	{
		PackageManager pm = getPackageManager();
		String packageName = getPackageName();
		int flags = PackageManager.GET_SIGNATURES;
		PackageInfo packageInfo = null;
		try
		{
			packageInfo = pm.getPackageInfo(packageName, flags);
		}
		catch (PackageManager.NameNotFoundException e)
		{
			e.printStackTrace();
		}
		byte[] cert = packageInfo.signatures[0].toByteArray();
		InputStream input = new ByteArrayInputStream(cert);
		CertificateFactory cf = null;
		try
		{
		  cf = CertificateFactory.getInstance("X509");
		}
		catch (CertificateException e)
		{
		      e.printStackTrace();
		}
		X509Certificate c = null;
		try
		{
			c = (X509Certificate) cf.generateCertificate(input);
		}
		catch (CertificateException e)
		{
			e.printStackTrace();
		}
		
		Log.d("Example", "Certificate for: " + c.getSubjectDN());
		Log.d("Example", "Certificate issued by: " + c.getIssuerDN());
		Log.d("Example", "The certificate is valid from "
		        + c.getNotBefore() + " to " + c.getNotAfter());
		Log.d("Example", "Certificate SN# " + c.getSerialNumber());
		Log.d("Example", "Generated with " + c.getSigAlgName());
		
		return c;
	}

	// Pobranie nowej wersji i uruchomienie instalacji
	private Runnable getNewAndInstall = new Runnable()
	{
		@Override
		public void run()
		{
			// Default package file; it is replaced by the certificate variant when the value of
			// the first subject component equals KlinikaXPSettings.CN. For a subject "CN=X, O=Y",
			// splitting on commas gives "CN=X" and splitting that on '=' gives "X".
			String fileName ="KlinikaXP.apk";
			try
			{
				X509Certificate c = getCertifikate();
				String n = c.getSubjectDN().toString();
				String CN="";
				try
				{
					// Any failure here leaves CN empty, so the default file name is kept.
					CN = n.split(",")[0].split("=")[1];
				}
				catch(Exception e){}
				if(CN.compareTo(KlinikaXPSettings.CN)==0)
					fileName = "KlinikaXP_cert.apk";
			}
			catch (Exception e1)
			{
				e1.printStackTrace();
			}
			
			
			DownloadFile dwf = new DownloadFile(KlinikaXPLoginPage.this);
			// The download goes into the app's private files directory, whatever remote file name
			// was chosen above.
			File apkFile = new File(getFilesDir(), "KlinikaXP.apk");
			dwf.DownloadFileA("https://android.clinic-server.example/"+fileName, apkFile.getAbsolutePath(),getString(R.string.DownloadVersion)+" "+newVersion );
			// The file is made readable by all so that the installer, running as another app, can
			// open it from the private directory.
			apkFile.setReadable(true, false);
            Uri uri = Uri.parse("file://" + apkFile.getAbsolutePath()); 
            Intent intent = new Intent(Intent.ACTION_VIEW);
            String mime = "*/*";
            MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();
            String fileExt = uri.toString().substring(uri.toString().lastIndexOf(".") + 1, uri.toString().length() );
            if (mimeTypeMap.hasExtension(fileExt))
            	mime = mimeTypeMap.getMimeTypeFromExtension(fileExt);
            intent.setDataAndType(uri,mime);
            startActivity(intent);
            // finish must run on the UI thread; it closes the login screen once the install intent
            // has been started.
            runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					KlinikaXPLoginPage.this.finish();
				}
			});
		}
	};

	
	/**
	 * Runs on a worker thread after a login that needs no update. If the vet's SYNCHRONIZED
	 * parameter is "T", it replaces the shared background synchroniser; otherwise, if QUERY_SYNCH
	 * is "T", it asks the user and, on yes, runs a full synchronisation before starting the
	 * background one. gotoVisits is called at the end in every case.
	 */
	private Runnable checkSynchronize = new Runnable()
	{
		@Override
		public void run()
		{
			try
			{
				DatabaseHandlerParams dbParam = new DatabaseHandlerParams(KlinikaXPLoginPage.this);
				if(dbParam.getParamValue(KlinikaXPSettings.VetCode+"_SYNCHRONIZED").compareTo("T")==0)
				{
					// The previous shared instance is told to exit before the reference is
					// replaced by a new one.
					if(KlinikaXPSettings.Synch!=null)
						KlinikaXPSettings.Synch.ExitThread();
					KlinikaXPSettings.useSynchronize = true;
					KlinikaXPSettings.Synch = new DbSynchronize(getApplicationContext(),null);
					KlinikaXPSettings.Synch.start();
				}
				else
				{
					if(dbParam.getParamValue(KlinikaXPSettings.VetCode+"_QUERY_SYNCH").compareTo("T")==0)
					{
						AskAlert alert = new AskAlert(KlinikaXPLoginPage.this);
						if(alert.showYesNoDialog("Czy chcesz przeprowadzić synchornizację danych?\nOperacja może potrwać kilka minut."))
						{
							// A one-off synchroniser tied to this activity runs first; join waits
							// for it to end before a background synchroniser with no activity
							// takes over.
							DbSynchronize Synch = new DbSynchronize(getApplicationContext(),KlinikaXPLoginPage.this);
							Synch.start();
							try
							{
								Synch.join();
								if(KlinikaXPSettings.Synch!=null)
									KlinikaXPSettings.Synch.ExitThread();
								KlinikaXPSettings.Synch = new DbSynchronize(getApplicationContext(),null);
								KlinikaXPSettings.Synch.start();
								KlinikaXPSettings.useSynchronize = true;
							}
							catch (InterruptedException e)
							{
								e.printStackTrace();
							}
						}
							
						// Written whether or not the user agreed.
						dbParam.addParam(KlinikaXPSettings.VetCode+"_QUERY_SYNCH", "T");
					}
				}
				dbParam.close();
			}
			catch(Exception e){e.printStackTrace();}
			// Reached after both branches and after any caught exception, so the menu opens even
			// when synchronisation setup fails.
			gotoVisits();
		}
	};
	
	/**
	 * Runs on the UI thread after getData. When isOK is "true", it replaces the stored vetcode
	 * record, sets the vet code and database name, stores the licence days, copies opt into
	 * optLogin and starts the update or synchronisation thread. Other codes become toast messages;
	 * "2" also reveals the token and vetcode fields, and any unlisted code gets the generic
	 * server-error text.
	 */
	private Runnable returnRes = new Runnable()
	{
		@Override
		public void run()
		{
			try
			{
				String ErrorCode = res.getString("isOK");

				if(ErrorCode.compareTo("true")==0) //Logowanie poprawne
				{
					// Aktualizacja danych logowania w db
					DatabaseHandler db = new DatabaseHandler(KlinikaXPLoginPage.this);
					// deleteAll before the add keeps a single record, which onCreate later reads
					// as entry 0.
					db.deleteAll();
					KlinikaXPStruct.loginVetcode VC = new KlinikaXPStruct.loginVetcode();
					VC.Settoken(token.getText().toString());
					VC.Setvetcode(vetcode.getText().toString());
					db.addVetcode(VC);
					db.close();
					
					KlinikaXPSettings.VetCode = Integer.parseInt(vetcode.getText().toString());
					// The database file name is derived from the vet code, e.g. vet code 123 gives
					// "123_data.db", so later code using InitDatabase opens this vet's data.
					InitDatabase.DATABASE_NAME = KlinikaXPSettings.VetCode+"_data.db";
					try
					{
						DatabaseHandlerParams dbParam = new DatabaseHandlerParams(KlinikaXPLoginPage.this);
						// If the response has no Days entry, the exception is swallowed and the
						// label keeps its previous text.
						dbParam.addParam("LicDays", res.getString("Days"));
						dbParam.close();
						updateLicence();
					}
					catch(Exception e){}
					// A fresh list is filled with copies of the entries, so clearing opt on a
					// later login press does not empty the saved copy.
					KlinikaXPData.optLogin = new ArrayList<NameValuePair>();
					KlinikaXPData.optLogin.addAll(opt);
					
					m_ProgressDialog.dismiss();
					if(IsNewVersion)
					{
		  	    		Thread t = new Thread(getNewAndInstall);
		  	    		t.start();
		  	    	}
					else
						new Thread(checkSynchronize).start();
				}
				else 	// Comunicat o blędzie z serwera
				{
					// Codes are compared as strings; "4" and "-2" share the same message.
					if(ErrorCode.compareTo("5")==0)
						Toast.makeText(getBaseContext(), R.string.LoginBadUserPass, Toast.LENGTH_LONG).show();
					else
					if(ErrorCode.compareTo("2")==0)
					{
						Toast.makeText(getBaseContext(), R.string.LoginBadTokenVetcode, Toast.LENGTH_LONG).show();
						TextView tokenTV = (TextView) findViewById(R.id.tokenTextView);
						TextView vetcodeTV = (TextView) findViewById(R.id.vetcodeTextView);

						token.setVisibility(View.VISIBLE);
						vetcode.setVisibility(View.VISIBLE);
						tokenTV.setVisibility(View.VISIBLE);
						vetcodeTV.setVisibility(View.VISIBLE);
					}
					else
					if(ErrorCode.compareTo("3")==0)
						Toast.makeText(getBaseContext(), "Licencja na korzystanie z modułu wygasła.", Toast.LENGTH_LONG).show();
					else
					if(ErrorCode.compareTo("4")==0)
						Toast.makeText(getBaseContext(), R.string.LoginBadElse, Toast.LENGTH_LONG).show();
					else
					if(ErrorCode.compareTo("11")==0)
						Toast.makeText(getBaseContext(), "Limit licencji na ilość urządzeń został wykorzystany.", Toast.LENGTH_LONG).show();
					else
					if(ErrorCode.compareTo("-2")==0)
						Toast.makeText(getBaseContext(), R.string.LoginBadElse, Toast.LENGTH_LONG).show();
					else
						Toast.makeText(getBaseContext(), "Wystapił błąd po stronie serwera, proszę spróbować ponownie później.", Toast.LENGTH_LONG).show();
				}
			}
			catch (JSONException e)
			{
				// A response without isOK lands here and shows the parser's message.
				Toast.makeText(getBaseContext(), e.getMessage(), Toast.LENGTH_LONG).show();
			}
		}
	};

	/**
	 * Called from checkSynchronize's worker thread, so starting the activity is posted to the UI
	 * thread; the menu activity is addressed by explicit class name within package main.klinikaxp.
	 */
	private void gotoVisits()
	{
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				Intent intent = new Intent(Intent.ACTION_VIEW);
				String classPath = KlinikaXPMenu.class.getName();
				intent.setClassName("main.klinikaxp", classPath);
				startActivity(intent);
			}
		});
	}
	
	/**
	 * Runs on the worker thread started by the login button. It posts the login; when isOK is
	 * "true" it loads location and database version, the VAT flag, the latest version, the series,
	 * the licence version and the doctor list. Each group has its own catch, so one failing
	 * request does not stop the others. The dialog dismissal and returnRes are posted whether or
	 * not the login succeeded.
	 */
	private void getData()
	{
		res = KlinikaXPData.HTTPJSONSendLoginPost(opt);
		try
		{
			if(res.getString("isOK").compareTo("true")==0) //Logowanie poprawne
			{
				try
				{
					 KlinikaXPSettings.magazyn = res.getString("LOCATION");
					 KlinikaXPSettings.dbVer = (float) res.getDouble("dbVer");
				}
				catch(Exception e)
				{
					Log.e("Login", e.getMessage());
				}
				JSONArray IsVat = KlinikaXPData.HTTPJSONGet("method=param&paramName=Magazyn: 007", this);
				JSONArray version = KlinikaXPData.HTTPJSONGet("method=GetLastVersion", this);
				// Any server version not equal to the built-in string counts as new, whether
				// higher or lower.
				IsNewVersion = (version.getString(0).compareTo("1.1.11.9")!=0);
				newVersion = version.getString(0);
				// Pobranie parametrów VAT, serii i wersji licencji
				try
				{
					KlinikaXPSettings.IsVat = (IsVat.getString(0).compareTo("T")==0 );
					KlinikaXPSettings.SERIA = Integer.parseInt(KlinikaXPData.HTTPJSONGet("method=param&paramName=Parametr WIZ-1036",this).getString(0));
					JSONArray jLicVersion = KlinikaXPData.HTTPJSONGetEx("act_login.php", "method=getVersionApp&vetcode="+vetcode.getText());
					// The licence version is read from index 1 of the response.
					if(jLicVersion!=null && jLicVersion.length()>0)
						KlinikaXPSettings.LicVersion = jLicVersion.getString(1);
				}
				catch(JSONException e)
				{
					Log.e("GetParamIsVat", e.getMessage());
				}
				// Pobieranie listy lekarzy
				try
				{
					// Cleared before refilling so repeated logins do not duplicate doctors.
					KlinikaXPSettings.Doctors.clear();
					JSONArray jDoctors = KlinikaXPData.HTTPJSONGet("method=GetDoctors",this);
					if(jDoctors!=null)
						for(int i=0;i<jDoctors.length();i++)
						{
							try
							{
								JSONArray jArray = jDoctors.getJSONArray(i);
								KlinikaXPStruct.Doctor d = new KlinikaXPStruct.Doctor();
								// Each row is [id, part1, part2]; the name joins parts 1 and 2
								// with a space, e.g. ["7","A","B"] gives id 7 and name "A B". A
								// bad row is skipped on its own without ending the loop.
								d.doctorId = Integer.parseInt(jArray.getString(0));
								d.DoctorName = jArray.getString(1)+" "+jArray.getString(2);
								KlinikaXPSettings.Doctors.add(d);
							}
							catch(Exception e)
							{
								e.printStackTrace();
							}
						}
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
			}
		}
		catch (JSONException e1)
		{
			Log.e("Login_stats", "Bład podczas pobierania danych.");
		}
		// Both runnables go onto the UI thread queue in order, so the dialog is dismissed before
		// returnRes runs.
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				m_ProgressDialog.dismiss();
			}
		});

		runOnUiThread(returnRes);
	}

    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
    	if(keyCode==KeyEvent.KEYCODE_BACK)
    	{
    		finish();
    		return false;
    	}
    	return super.onKeyDown(keyCode, event);
	}
    
	/**
	 * True whenever the system reports an active network; its connection state is not checked.
	 */
	private boolean isNetworkAvailable()
	{
		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
		return activeNetworkInfo != null;
	}

	/**
	 * Reports whether the device's API level is at least verCode. Releases starting with "1.0",
	 * "1.1" or "1.5" are matched by their release string against fixed version codes; every other
	 * release uses SDK_INT. For example, with SDK_INT 10, verCode 9 gives true and verCode 14
	 * gives false.
	 */
	public static boolean androidMinimum(int verCode)
	{
		boolean res = true;
        if( Build.VERSION.RELEASE.startsWith("1.0") )
        {
        	if(verCode != Build.VERSION_CODES.BASE)
                res = false;
        }
        else
        if( Build.VERSION.RELEASE.startsWith("1.1") )
        {
        	if(verCode > Build.VERSION_CODES.BASE_1_1)
                res = false;
        }
        else
        if( Build.VERSION.RELEASE.startsWith("1.5") )
        {
        	if(verCode > Build.VERSION_CODES.CUPCAKE)
                res = false;
        }
        else
        	if(Build.VERSION.SDK_INT<verCode)
        		res = false;
		return res;
	}
	
	/**
	 * Shows the stored licence days, or hides the label when none is stored. Colours are green for
	 * 14 or more, yellow for 8 to 13, and red for 7 or less; text that isn't a number counts as 0
	 * and shows red. For example, "10" is yellow.
	 */
	private void updateLicence()
	{
		DatabaseHandlerParams dbParam = new DatabaseHandlerParams(this);
		String LicDays = dbParam.getParamValue("LicDays");
		if(LicDays.compareTo("")!=0)
		{
			LicenceDays.setText(getString(R.string.LicenceDaysText)+LicDays);
			LicenceDays.setVisibility(View.VISIBLE);
			int Days = 0;
			try
			{
				Days = Integer.parseInt(LicDays);
			}
			catch(Exception e){}
			if(Days>=14)
				LicenceDays.setTextColor(Color.rgb(0x0,0x99,0x0));
			else
			if(Days>7)
				LicenceDays.setTextColor(Color.YELLOW);
			else
				LicenceDays.setTextColor(Color.RED);
		}
		else
			LicenceDays.setVisibility(View.GONE);
	}
	
	/**
	 * Started from onCreate on a worker thread when no theme is stored. On API 14 and above it
	 * asks the user to choose between the two themes and saves the choice; below 14 it applies the
	 * platform theme without saving anything. A stored value other than Light or Black falls back
	 * the same way onCreate does.
	 */
	private Runnable QueryTheme = new Runnable()
	{
		@Override
		public void run()
		{
			DatabaseHandlerParams dbParam = new DatabaseHandlerParams(KlinikaXPLoginPage.this);
			String theme = dbParam.getParamValue("Theme");
			if(theme.compareTo("")!=0)
			{
				if(theme.compareTo("Light")==0)
					getApplicationContext().setTheme(R.style.KlinikaXPThemeLight);
				else				
				if(theme.compareTo("Black")==0)
					getApplicationContext().setTheme(R.style.KlinikaXPThemeBlack);
				else				
					if(androidMinimum(14))
						setTheme(R.style.KlinikaXPTheme);
					else
						setTheme(android.R.style.Theme);
			}
			else
			if(androidMinimum(14))
			{
				AskAlert alert = new AskAlert(KlinikaXPLoginPage.this);
				// The first button stores Light and any other answer stores Black; onCreate
				// applies the saved value on the next start.
				if(alert.showCustomQuery("Proszę wybrać wygląd", "Wygląd można zmienić wchodząc po zalogowaniu w Ustawienia->Wygląd.", "Jasny", "Ciemny"))
				{
					KlinikaXPLoginPage.this.getApplication().setTheme(R.style.KlinikaXPThemeLight);
					dbParam.addParam("Theme", "Light");
				}
				else
				{
					KlinikaXPLoginPage.this.getApplication().setTheme(R.style.KlinikaXPThemeBlack);
					dbParam.addParam("Theme", "Black");
				}
			}
			else
				setTheme(android.R.style.Theme);
			dbParam.close();
		}
	};
	
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
    	// The theme is read first because setTheme must be called before super.onCreate and
    	// setContentView for the layout to use it.
    	DatabaseHandlerParams dbParam = new DatabaseHandlerParams(this);
		String theme = dbParam.getParamValue("Theme");
		if(theme.compareTo("")!=0)
		{
			if(theme.compareTo("Light")==0)
			{
				getApplication().setTheme(R.style.KlinikaXPThemeLight);
				setTheme(R.style.KlinikaXPThemeLight);
			}
			else
			if(theme.compareTo("Black")==0)
			{
				getApplication().setTheme(R.style.KlinikaXPThemeBlack);
				setTheme(R.style.KlinikaXPThemeBlack);
			}
			else				
				if(androidMinimum(14))
					setTheme(R.style.KlinikaXPTheme);
				else
					setTheme(android.R.style.Theme);
		}
		else
		{
			// With no stored theme, the activity's own theme is not set in this branch; the worker
			// thread only asks and saves the choice.
			new Thread(QueryTheme).start();
		}
        super.onCreate(savedInstanceState);
        setContentView(R.layout.loginpage);
        KlinikaXPSettings.CurrentActivity = this;
        // Debug
        if(KlinikaXPSettings.Debug)
        	KlinikaXPSettings.Sever = "http://android.clinic-server.example:8080/";
        
        Button loginBtn = (Button) findViewById(R.id.btnLogin);

      	DatabaseHandler db = new DatabaseHandler(this);
      	int VetcodeCount = db.getVetcodesCount();

      	token = (EditText)findViewById(R.id.Token);
      	vetcode = (EditText)findViewById(R.id.vetcodeId);
      	TextView tokenTV = (TextView) findViewById(R.id.tokenTextView);
        TextView vetcodeTV = (TextView) findViewById(R.id.vetcodeTextView);
        CheckBox memUserPass = (CheckBox) findViewById(R.id.MemUserPass);

        LicenceDays = (TextView)findViewById(R.id.LicenceDays);
        updateLicence();
        
        // When a vetcode record exists, the fields are hidden but still filled from entry 0, so
        // the login click still sends them.
        if(VetcodeCount>0)
        {
	        token.setVisibility(View.GONE);
	        vetcode.setVisibility(View.GONE);
	        tokenTV.setVisibility(View.GONE);
	        vetcodeTV.setVisibility(View.GONE);
	
	        List<KlinikaXPStruct.loginVetcode> vetcodes = db.getAllVetcodes();
	        token.setText(vetcodes.get(0).Gettoken());
	        vetcode.setText(vetcodes.get(0).GetVetcode());
      	}
      	else
      	{
            token.setVisibility(View.VISIBLE);
            vetcode.setVisibility(View.VISIBLE);
            tokenTV.setVisibility(View.VISIBLE);
            vetcodeTV.setVisibility(View.VISIBLE);
      	}
        
      	db.close();

        CheckBox SSLConnection = (CheckBox)findViewById(R.id.SSLConnection);
        try
		{
			// parseBoolean returns false for anything but "true", so a missing parameter leaves
			// the box unticked.
			boolean chk = Boolean.parseBoolean(dbParam.getParamValue("SSL"));
			SSLConnection.setChecked(chk);
		}
		catch(Exception e1){e1.printStackTrace();}

      	dbParam.close();
      	
        DatabaseHandlerUserPass dbUserPass = new DatabaseHandlerUserPass(this);

        // Remembered credentials fill the login fields and tick the remember box, so the stored
        // pair is kept on the next login unless the user unticks it.
        if (dbUserPass.getUsersCount() != 0)
        {
        	List<KlinikaXPStruct.loginUserPass> UP = dbUserPass.getAllUserPass();
            EditText login = (EditText)findViewById(R.id.UserName);
            EditText pass = (EditText)findViewById(R.id.Pass);

            login.setText(UP.get(0).GetUser());

	        pass.setText(UP.get(0).GetPass());

            memUserPass.setChecked(true);
        }
        
        dbUserPass.close();
        
      	loginBtn.setOnClickListener(new View.OnClickListener()
        {
			@Override
			public void onClick(View view)
			{
				if(isNetworkAvailable())
				{
					m_ProgressDialog = ProgressDialog.show(KlinikaXPLoginPage.this, "", getString(R.string.VerifyData));
					m_ProgressDialog.setCancelable(true);
	
					token = (EditText)findViewById(R.id.Token);
					opt.clear();
					opt.add(new BasicNameValuePair("token", token.getText().toString()));
					vetcode = (EditText)findViewById(R.id.vetcodeId);
					opt.add(new BasicNameValuePair("vetcode", vetcode.getText().toString()));
					EditText login = (EditText) findViewById(R.id.UserName);
					opt.add(new BasicNameValuePair("login", login.getText().toString()));
	
					EditText pass = (EditText) findViewById(R.id.Pass);
					opt.add(new BasicNameValuePair("pwd", pass.getText().toString()));
					// Build.SERIAL is only read from API 9 on; older devices send the device name
					// instead.
					if(androidMinimum(9))
						opt.add(new BasicNameValuePair("serial",Build.SERIAL));
					else
						opt.add(new BasicNameValuePair("serial",Build.DEVICE));
					CheckBox memUserPass = (CheckBox) findViewById(R.id.MemUserPass);
					
					CheckBox SSLConnection = (CheckBox)findViewById(R.id.SSLConnection);
					// The HTTPS address is set only when SSL is ticked outside debug mode;
					// unticking leaves the current address unchanged.
					if(SSLConnection.isChecked() && !KlinikaXPSettings.Debug)
						KlinikaXPSettings.Sever = "https://android.clinic-server.example/";
					DatabaseHandlerParams dbParam = new DatabaseHandlerParams(KlinikaXPLoginPage.this);
					dbParam.addParam("SSL", Boolean.toString(SSLConnection.isChecked()));
					dbParam.close();
					
					DatabaseHandlerUserPass dbUserPass = new DatabaseHandlerUserPass(KlinikaXPLoginPage.this);
					
					// Ticked replaces any stored pair with the current one; unticked deletes all
					// stored pairs.
					if (memUserPass.isChecked())
					{
						KlinikaXPStruct.loginUserPass UP = new KlinikaXPStruct.loginUserPass();
					    
					    UP.SetUser(login.getText().toString());

					    UP.SetPass(pass.getText().toString());
					    dbUserPass.deleteAllUserPass();
					    dbUserPass.addLoginPass(UP);
					}
					else
						dbUserPass.deleteAllUserPass();
					
					dbUserPass.close();
					// getData performs network calls, so it runs on a new thread; its UI work
					// comes back through runOnUiThread.
					viewOrders = new Runnable()
					{
						@Override
						public void run()
						{
							getData();
						}
					};

					Thread thread = new Thread(viewOrders);
					thread.start();
				}
				else
					Toast.makeText(getBaseContext(),getString(R.string.NoInternetConnection)+".", Toast.LENGTH_SHORT).show();
			}
		});
      	
      	Button CancelBtn = (Button) findViewById(R.id.btnCancelLogin);
      	CancelBtn.setOnClickListener(new View.OnClickListener()
        {
			@Override
			public void onClick(View view)
			{
				// Ends the whole process, not just this activity.
				System.exit(0);
			}
		});
      	
    }
    
    /**
     * Holds the runnable most recently created by the login click handler.
     */
    private Runnable viewOrders;
}

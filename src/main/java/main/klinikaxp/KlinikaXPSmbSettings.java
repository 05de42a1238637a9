/*
 * Edits the SMB connection settings used for media access over the LAN, stored as "Smb…"
 * parameters through DatabaseHandlerParams. onCreate loads the stored values into the form and
 * defaults the share path to "/Media". The test button sets the Anonymous box from whether a user
 * name is entered, shows a progress dialog and runs RunTestConnection on a worker thread. That
 * thread builds an SmbFile through smbManager, reports its outcome through the IsOK and ErrorMsg
 * fields, then posts back to the UI thread to dismiss the progress dialog and show the result.
 * Save writes every field back and closes the screen.
 */
package main.klinikaxp;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import java.io.IOException;
import java.net.UnknownHostException;

import jcifs.smb.SmbException;
import jcifs.smb.SmbFile;

public class KlinikaXPSmbSettings extends Activity {
	
	private EditText Host = null;
	private EditText User = null;
	private EditText Pass = null;
	private EditText Domain = null;
	private EditText SharePath = null;
	private CheckBox Anonymous = null;
	private Button TestConnection = null;
	private Button Save = null;
	private AlertDialog.Builder alertbox = null;
	/**
	 * Written by the worker thread and read by the UI-thread block that the thread posts when it
	 * finishes.
	 */
	private boolean IsOK = false;
	private String ErrorMsg="";
	/**
	 * Created by the test button and dismissed by the result callback.
	 */
	private ProgressDialog m_progress = null;
	@Override
    protected void onCreate(Bundle savedInstanceState) {
		
		// The theme is applied before setContentView, as on the other screens.
		DatabaseHandlerParams dbParam = new DatabaseHandlerParams(this);
		String theme = dbParam.getParamValue("Theme");
		if (theme.compareTo("")!=0){
			if (theme.compareTo("Light")==0){
				
				getApplication().setTheme(R.style.KlinikaXPThemeLight);
				setTheme(R.style.KlinikaXPThemeLight);
			}
			else if (theme.compareTo("Black")==0){
				getApplication().setTheme(R.style.KlinikaXPThemeBlack);
				setTheme(R.style.KlinikaXPThemeBlack);
			}
		}
		dbParam.close();
		setContentView(R.layout.smbsettings);
		KlinikaXPSettings.CurrentActivity = this;
		Host = (EditText) findViewById(R.id.HostName);
		User = (EditText) findViewById(R.id.UserName);
		Pass  = (EditText) findViewById(R.id.Pass);
		Domain = (EditText) findViewById(R.id.Domain);
		SharePath = (EditText) findViewById(R.id.SharePath);
		Anonymous = (CheckBox) findViewById(R.id.AnonymousChk);
		TestConnection = (Button) findViewById(R.id.SmbTestBtn);
		Save = (Button) findViewById(R.id.SmbSaveBtn);
		//// Setup Data
		DatabaseHandlerParams db  = new DatabaseHandlerParams(this);
		// If any lookup throws, the fields filled so far are kept and the error is logged.
		// parseBoolean yields false for anything except "true", ignoring case.
		try{
			Host.setText(db.getParamValue("SmbHost"));
			User.setText(db.getParamValue("SmbUser"));
			Pass.setText(db.getParamValue("SmbPass"));
			Domain.setText(db.getParamValue("SmbDomain"));
			SharePath.setText(db.getParamValue("SmbSharePath"));
			Anonymous.setChecked(Boolean.parseBoolean(db.getParamValue("SmbAnonymous")));
			// An empty stored path falls back to "/Media".
			if (SharePath.getText().toString().compareTo("")==0)
				SharePath.setText("/Media");
		}catch(Exception e)
		{
			Log.e("SmbSettings_Create",e.getMessage());
		}
		
		db.close();
		TestConnection.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Overrides the user's own tick: an empty user name forces an anonymous test, and
				// any entered name clears the box.
				Anonymous.setChecked(User.getText().toString().compareTo("")==0);
				m_progress = ProgressDialog.show(KlinikaXPSmbSettings.this, "",getString(R.string.TestingConnection)); 
				Thread t = new Thread(RunTestConnection);
		        t.start();
			}
		});
		Save.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				DatabaseHandlerParams db  = new DatabaseHandlerParams(KlinikaXPSmbSettings.this);
				try{
					db.addParam("SmbHost", Host.getText().toString());
					db.addParam("SmbUser", User.getText().toString());
					db.addParam("SmbPass", Pass.getText().toString());
					db.addParam("SmbDomain", Domain.getText().toString());
					db.addParam("SmbSharePath", SharePath.getText().toString());
					// Stored as "true" or "false", which parseBoolean reads back in onCreate.
					db.addParam("SmbAnonymous", Boolean.toString(Anonymous.isChecked()));
				}catch(Exception e)
				{
					Log.e("Smb_Save_btn", e.getMessage());	
				}
				db.close();
				
				// The screen closes even if saving failed.
				finish();
			}
		});
		super.onCreate(savedInstanceState);
	}
	private Runnable RunTestConnection = new Runnable(){
		@Override
		public void run() {
	    	
			smbManager SmbMgr = new smbManager(KlinikaXPSmbSettings.this);
			SmbMgr.setHost(Host.getText().toString());
			SmbMgr.setUser(User.getText().toString());
			SmbMgr.setPass(Pass.getText().toString());
			SmbMgr.setDomain(Domain.getText().toString());
			SmbMgr.setSharePath(SharePath.getText().toString());
			SmbMgr.setAnonymous(Anonymous.isChecked());
			// If no SmbFile is returned, no connection is attempted: IsOK stays false and ErrorMsg
			// empty, so the alert shows only the error prefix.
			SmbFile f = SmbMgr.getSmbFile();
			IsOK  = false;
			ErrorMsg = "";
			if (f !=null)
			{
				try {
					f.connect();
					// Listing files checks that the share path can actually be read, not only that
					// the host answers.
					f.listFiles();
					IsOK = true;
				} catch (SmbException e) {
					if (e!=null)
						ErrorMsg = e.getMessage();
					IsOK = false;
				}catch(UnknownHostException e) {
					if (e!=null)
						ErrorMsg = "Nie można odnaleźć hosta: "+e.getMessage();
					IsOK = false;
				}catch(IOException e) {
					if (e!=null)
						ErrorMsg = e.getMessage();
					IsOK = false;
				}
			}
			
			// Dialogs can only be touched on the UI thread, so the result is handed over here.
			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					m_progress.dismiss();
					if (!IsOK)
						ShowAlertDialog(getString(R.string.ErrorTestConnection)+ErrorMsg);
					else ShowAlertDialog(getString(R.string.TestConnectionOK));
				}
			});
			
	    }
	};
	private void ShowAlertDialog(String Text)
	{
		alertbox = new AlertDialog.Builder(this);
		alertbox.setMessage(Text);
        // The button has no action of its own; tapping it just closes the dialog.
        alertbox.setNeutralButton("OK", new DialogInterface.OnClickListener(){
                  public void onClick(DialogInterface arg0, int arg1){
                  }});
            alertbox.show();
         
	}
}

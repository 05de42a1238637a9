/*
 * Downloads a URL with HTTP GET into a local file while a horizontal ProgressDialog shows progress
 * in kilobytes. DownloadFileA does blocking network and file I/O on the calling thread. It posts
 * each dialog change to the UI thread through runOnUiThread, passing values through the fields
 * Title, max and pos. It returns true after the copy completes and false on failure, with the
 * message kept in LastError.
 */
package main.klinikaxp;

import android.app.Activity;
import android.app.ProgressDialog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;

public class DownloadFile 
{
	/**
	 * Static, so it is shared by all instances; it is set only when a download fails and is not
	 * cleared on success.
	 */
	public static String LastError = "";
	
	private Activity m_owner = null;	
	private ProgressDialog m_dialog = null;

	private String Title = "";
	private int max = 0;
	private int pos = 0;
	public DownloadFile(Activity owner)
	{
		m_owner = owner;
	}
	
	public boolean DownloadFileA(String Url,String Target, String title)
	{
        try {
            Title = title;
        	// The dialog is built on the UI thread. Runnables posted from a background thread run
        	// in order, so the dialog exists before the later setMax and setProgress posts run.
        	m_owner.runOnUiThread(new Runnable()
        {
				@Override
				public void run() {
				    m_dialog = new ProgressDialog(m_owner);
				                    	
					m_dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
					m_dialog.setCancelable(false);
					m_dialog.setTitle(Title);
					KlinikaXPLoginPage.androidMinimum(11);
				}    		
        });

            URL url = new URL(Url);
            HttpURLConnection c = (HttpURLConnection) url.openConnection();
            FileOutputStream fos = null;
            InputStream is = null;
            try {
            c.setRequestMethod("GET");
            c.setDoOutput(false);
            c.connect();
            File console = new File(Target);
            
            // Removing an existing target makes the output start empty.
            if(console.exists())
            	console.delete();
            
            fos = new FileOutputStream(console);
            is = c.getInputStream();
            // Holds the byte count the server announces, or -1 when unknown. The dialog maximum is
            // max/1024, so 2,500,000 bytes gives 2441 and -1 gives 0.
            max = c.getContentLength();
            
            m_owner.runOnUiThread(new Runnable()
	        {
	        				@Override
	        				public void run() {
	        					m_dialog.setMax(max/1024);
	        					m_dialog.show();
	        				}    		
	        });
            
            byte[] buffer = new byte[1024];
            int len1 = 0;
            int tot = 0;
            // Copies up to 1024 bytes per read until read returns -1 at the end of the stream. pos
            // feeds the posted progress update, shown as pos/1024.
            while ((len1 = is.read(buffer)) > 0) {
            	tot += len1;
                fos.write(buffer, 0, len1);
                pos = tot;
                
                m_owner.runOnUiThread(new Runnable()
		        {
  					@Override
     				public void run() {
     					m_dialog.setProgress(pos/1024);
     				}    		
     				          	
   			    });
            }
                        
            } finally {
                // Runs even when the copy throws, closing both streams and the connection before
                // the exception reaches the catch blocks.
                if (fos != null)
                    fos.close();
                if (is != null)
                    is.close();
                c.disconnect();
            }
            
            hideDialog();

            return true;

        } catch (MalformedURLException e) {
        	// Each catch stores the message, dismisses the dialog and returns false. The narrower
        	// IOException subclasses must come before IOException for the code to compile.
        	LastError = e.getMessage();
            e.printStackTrace();
            hideDialog();
            return false;
        } catch (ProtocolException e) {
        	LastError = e.getMessage();
            e.printStackTrace();
            hideDialog();
            return false;
        } catch (FileNotFoundException e) {
        	LastError = e.getMessage();
            e.printStackTrace();
            hideDialog();
            return false;
        } catch (IOException e) {
        	LastError = e.getMessage();
            e.printStackTrace();
            hideDialog();
            return false;
        }
	}
	
	private void hideDialog()
	{
		m_owner.runOnUiThread(new Runnable()
		{
		    @Override
		 	public void run() {
		     	m_dialog.dismiss();
		    }    		
		});
	}
}

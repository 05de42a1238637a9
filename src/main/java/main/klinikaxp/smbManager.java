/*
 * Opens a share over SMB with jcifs and queues chosen files from it for download. The constructor
 * loads host, credentials, share path and the anonymous flag from the stored settings, and the
 * setters can override them. getSmbFile builds the share URL from these fields. DownloadImages
 * creates the local folders, lists only the share entries whose names are in the given array, and
 * passes each path to DownloadService.QueueDownload.
 */
package main.klinikaxp;

import android.app.Activity;
import android.content.Context;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.net.MalformedURLException;

import jcifs.smb.NtlmPasswordAuthentication;
import jcifs.smb.SmbException;
import jcifs.smb.SmbFile;
import jcifs.smb.SmbFilenameFilter;

public class smbManager
{
	public SmbFile files[] = null;
	private String FilterFiles[] = null;
	private String Host = "";
	private String User = "";
	private String Pass = "";
	private String Domain = "";
	private String SharePath = "";
	private Boolean Anonymous = true;
	
	/**
	 * If reading a setting throws, the exception is ignored: fields read before it keep their new
	 * values and the rest keep their defaults. Boolean.parseBoolean gives true only for the text
	 * true in any case, so any other stored value turns anonymous access off.
	 */
	public smbManager(Context context){
		DatabaseHandlerParams db = new DatabaseHandlerParams(context);
		
		try{
			Host = db.getParamValue("SmbHost");
			User = db.getParamValue("SmbUser");
			Pass = db.getParamValue("SmbPass");
			Domain = db.getParamValue("SmbDomain");
			SharePath = db.getParamValue("SmbSharePath");
			Anonymous = Boolean.parseBoolean(db.getParamValue("SmbAnonymous"));
			
		}catch(Exception e){}
		db.close();
	}
	
	public void setHost(String Host){
		this.Host = Host;
	}
	
	public void setUser(String User){
		this.User = User;
	}
	
	public void setPass(String Pass){
		this.Pass = Pass;
	}
	
	public void setDomain(String Domain){
		this.Domain = Domain;
	}
	
	public void setSharePath(String SharePath){
		this.SharePath = SharePath;
	}
	
	public void setAnonymous(boolean Anonymous){
		this.Anonymous = Anonymous;
	}
	
	public SmbFile getSmbFile(){
		SmbFile file = null;
		
		try{ 
			if(!SharePath.startsWith("/")){
				SharePath = "/"+SharePath;
			}
			 
			if(!SharePath.endsWith("/")){
				SharePath = SharePath + "/";
			}
			String SmbPath = "smb://"+Host+SharePath;
			
			
			
			// Domain, user and password are sent only when anonymous access is off.
			if(!Anonymous){
				NtlmPasswordAuthentication auth = new NtlmPasswordAuthentication(Domain, User, Pass);
				file = new SmbFile(SmbPath, auth);
			
			}else{
				file = new SmbFile(SmbPath);
			}
			
		}catch (MalformedURLException e){
			e.printStackTrace();
		}
		
		// Returns null when the URL is malformed.
		return file;
	}
	
	public void DownloadImages(Activity owner, String[] files, String PathImg){
		String FS = "/";
		
		File extStore = Environment.getExternalStorageDirectory();
		File KlinikaXPImg=new File(extStore+FS+"KlinikaXPImages");
		
		if(!KlinikaXPImg.exists()){
			KlinikaXPImg.mkdir();
		}
		
		File KlinikaXPDirectory=new File(PathImg);
		if(!KlinikaXPDirectory.exists()){
			KlinikaXPDirectory.mkdir();
		}
			
		//Download images
		SmbFile SmbConnector = getSmbFile();
		// The filter reads the wanted names from this field, and a name matches only if it is
		// exactly equal, including case.
		FilterFiles = files;
		
		try{	
			SmbFilenameFilter filter = new SmbFilenameFilter()
			{
			    @Override
			    public boolean accept(SmbFile arg0, String arg1) throws SmbException {
			    	boolean IsOk = false;
			    	
			    	for(int i=0; i<FilterFiles.length; i++){
			    		if(arg1.compareTo(FilterFiles[i]) == 0){
			    			IsOk = true;
			    			break;
			    		}
			    	}
			    	
			    	return IsOk;
			    }
			};
			
			// If listing fails, this.files stays null. The loop below then fails, and the outer
			// catch logs it.
			this.files = null;
			this.files = SmbConnector.listFiles(filter);
		}catch(SmbException e){
			e.printStackTrace();
		}
		
		
		
		try{
			
			// The owner activity is handed to DownloadService before any download is queued.
			DownloadService.mOwner = owner;
			
			for (int i = 0; i < this.files.length; i++)
			{
			
			try{
				
				// A failure to queue one file is printed and the loop goes on with the next file.
				DownloadService.QueueDownload(owner, this.files[i].getPath());
			
			}catch(Exception e){e.printStackTrace();}
			
			}
			    	
		}catch(Exception e){
			Log.e("files.length", e.getMessage());
		}


	}
	

	
}

/*
 * Deletes a visit and its document on the server from a thread started by the constructor. It then
 * shows an OK dialog with the visit number on KlinikaXPSettings.CurrentActivity. The four ids
 * passed to the constructor become request parameters, and isDeleted is the loop flag that both
 * requests write.
 */
package main.klinikaxp;

import common.AskAlert;

import org.json.JSONException;
import org.json.JSONObject;

public class KlinikaXPToBackVisit{
	
	private String DocId="";
	private String VisId="";
	private String BadId="";
	private String ProfId="";
	private boolean isDeleted=false;
	
	private Thread t=null;
	
	private Runnable DelVisit=new Runnable()
	{
		public void run()
		{
			// Sends both requests each round, visit first and then document. The loop repeats,
			// with no delay, until isDeleted is set after the document request; a null or empty
			// reply leaves it false and starts another round.
			while(!isDeleted)
			{
				String opt="method=DeleteVisit&WIZ_ID="+VisId+"&PROF_ID="+ProfId+"&BAD_ID="+BadId;
				JSONObject jObject=KlinikaXPData.HTTPJSONGetObject(opt, null);
				if(jObject!=null && jObject.length()>0)
				{
					try{
						isDeleted=jObject.getString("IsOK").compareTo("true")==0;
					}
					catch(JSONException jex)
					{
						isDeleted=false;
					}
					isDeleted=true;
				}
				else
				{
					isDeleted=false;
				}
				opt="method=DeleteDocument&DOC_ID="+DocId;
				jObject=KlinikaXPData.HTTPJSONGetObject(opt, null);
				if(jObject!=null && jObject.length()>0)
				{
					try{
						isDeleted=jObject.getString("IsOK").compareTo("true")==0;
					}
					catch(JSONException jex)
					{
						isDeleted=false;
					}
					isDeleted=true;
				}
				else
				{
					isDeleted=false;
				}
			}
			
			// Runs on the worker thread, once the loop has ended.
			AskAlert alert=new AskAlert(KlinikaXPSettings.CurrentActivity);
			alert.showDialogOK("wizyta zosta\u0142a anulowana.\nNumer wizyty: "+VisId);
		}
	};
	
	public KlinikaXPToBackVisit(String docId,String visId,String badId,String profId)
	{
		DocId=docId;
		VisId=visId;
		BadId=badId;
		ProfId=profId;
		t=new Thread(DelVisit);
		t.start();
	}
}

/*
 * Fetches breed rows for a species from the server; each row is read as [code, name]. GetRasa
 * returns both fields, GetRasaStrArray only the names, and GetRasaPos the index of the row whose
 * code matches. The last two run the request on a worker thread and join it, so the caller blocks
 * until it finishes, and they hand back results through the static fields jData, Gat and RetValue.
 */
package main.klinikaxp;

import android.app.Activity;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;

public class KlinikaXPRasa
{
	public static JSONArray jData = null;
	public static String gat = null;
	public static String[] Gat = null;
	private static int RetValue = 0;
	public static class Gatunki
	{
		private String Code;
		private String Nazwa;
		public void SetCode(String Code)
		{
			this.Code = Code;
		}
		public String GetCode()
		{
			return Code;
		}
		public void SetNazwa(String Nazwa)
		{
			this.Nazwa = Nazwa;
		}
		public String GetNazwa()
		{
			return Nazwa;
		}
	}
	public static Gatunki[] GetRasa(String Gatunek,Activity owner)
	{
		JSONArray data = KlinikaXPData.HTTPJSONGet("method=rasa&gat=" + Gatunek,owner);
		// A row that fails to parse leaves a Gatunki with null fields, so the result always has
		// one entry per row.
		Gatunki[] Gat = new Gatunki[data.length()];
		for (int i= 0; i < data.length(); i++)
		{
            try
            {
            	Gat[i] = new Gatunki();
            	JSONArray tmp_data = data.getJSONArray(i);		      
            	Gat[i].SetCode(tmp_data.getString(0));
            	Gat[i].SetNazwa(tmp_data.getString(1));	     
            } 
            catch (JSONException e) 
            {
            	Log.e("RASA", e.getMessage());
            }		      	
		}		
		return Gat;			
	}
	public static String[] GetRasaStrArray(final String Gatunek,final Activity owner)
	{
		Thread t = new Thread(new Runnable() {

			@Override
			public void run()
			{
				// A null species requests the unfiltered breed list.
				if (Gatunek != null)
					jData = KlinikaXPData.HTTPJSONGet("method=rasa&gat=" + Gatunek,owner);
				else jData = KlinikaXPData.HTTPJSONGet("method=rasa",owner);
				Gat = new String[jData.length()];
				for (int i=0; i < jData.length(); i++)
				{
		            try 
		            {
		            	JSONArray tmp_data = jData.getJSONArray(i);		      
		            	Gat[i] = tmp_data.getString(1);		      
		            } catch (JSONException e) {
		            	Log.e("RASA_STR_ARRAY", e.getMessage());
		            }		      	
				}	
				
			}
		});
		t.start();
	
		try
		{
			// join makes the call synchronous; if the wait is interrupted, whatever Gat holds at
			// that moment is returned.
			t.join();
		}
		catch (InterruptedException e)
		{
			e.printStackTrace();
		}
		return Gat;
	}
	
	public static int GetRasaPos(final String Gatunek,final String Rasa,final Activity owner)
	{
		RetValue = 0;
		Thread t = new Thread(new Runnable() {
			@Override
			public void run()
			{
				JSONArray data =  KlinikaXPData.HTTPJSONGet("method=rasa&gat=" + Gatunek,owner);
				for (int i = 0; i < data.length(); i++)
				{
		            try 
		            {
		            	JSONArray tmp_data = data.getJSONArray(i);
		            	// Codes are compared ignoring case; if several rows match, the last one
		            	// wins, and no match leaves 0, the same as a match on the first row.
		            	if (Rasa.toUpperCase().compareTo(tmp_data.getString(0).toUpperCase()) == 0)
		            	{
		            		RetValue = i;
		            	}
		            } catch (JSONException e) {
		            	Log.e("RASA", e.getMessage());
		            }		      	
				}
			}
		});
		t.start();
		try
		{
			t.join();
		}
		catch (InterruptedException e)
		{
			e.printStackTrace();
		}
		return RetValue;	
	}
}

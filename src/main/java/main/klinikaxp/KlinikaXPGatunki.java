/*
 * Fetches the species list from the server with the "method=gatunki" request and returns it as
 * objects, as names alone, or as the index of a given code. Each method runs the request on a new
 * thread and then joins it, so the caller blocks until the data is in. The results pass back
 * through static fields. Every row of the reply is a JSON array with the code at index 0 and the
 * name at index 1.
 */
package main.klinikaxp;

import android.app.Activity;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;

public class KlinikaXPGatunki {

	/**
	 * Results are written here by the worker thread; the join in each method makes them visible to
	 * the caller once it returns.
	 */
	private static int retValue = 0;
	private static String[] Gat = null;
	private static Gatunki[] GatObj = null;
	
	public static Gatunki[] GetGatunki(final Activity owner){
		Thread t = new Thread(new Runnable() {
	         public void run() {
		       JSONArray data = KlinikaXPData.HTTPJSONGet("method=gatunki", owner);
		         
		       // One element per reply row; a row that fails to parse keeps an object with null
		       // code or name.
		       GatObj = new Gatunki[data.length()]; 
		         
		       for(int i=0; i< data.length(); i++){
		    	   try{
		    		   GatObj[i] = new Gatunki();
		    		   JSONArray tmp_data = data.getJSONArray(i);
		    		   GatObj[i].SetCode(tmp_data.getString(0));
		    		   GatObj[i].SetNazwa(tmp_data.getString(1));
		    	   }catch(JSONException e){
		    		   Log.e("GATUNKI", e.getMessage());
		    	   }
		       }
	         }
	     });
	     t.start();
	     try {
			// If the wait is interrupted, the method returns whatever the field holds at that
			// moment, possibly a previous call's result.
			t.join();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		 
	     return GatObj;
	}
	
	public static String[] GetGatunkiStrArray(final Activity owner){
		Thread t = new Thread(new Runnable() {
	         public void run() {
		       JSONArray data = KlinikaXPData.HTTPJSONGet("method=gatunki", owner);
		         
		       Gat = new String[data.length()]; 
		         
		       for(int i=0; i< data.length(); i++){
		    	   try{
		    		   JSONArray tmp_data = data.getJSONArray(i);
		    		   
		    		   // Only the name at index 1 is kept; a row that fails to parse leaves null
		    		   // in its slot.
		    		   Gat[i] = tmp_data.getString(1);
		    	   }catch(JSONException e){
		    		   Log.e("GATUNKI_STR_ARRAY", e.getMessage());
		    	   }
		       }
	         }
	     });
	     t.start();
	     try {
			t.join();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		 
	     return Gat;
	}
	
	public static int GetGatunkiPos(final String GatStr, final Activity owner){
		retValue = 0;
		Thread t = new Thread(new Runnable() {
	         public void run() {
		       JSONArray data = KlinikaXPData.HTTPJSONGet("method=gatunki", owner);
		         
		       String[] ss = new String[data.length()];
		       retValue = 0;
		       for(int i=0; i< data.length(); i++){
		    	   try{
		    		   JSONArray tmp_data = data.getJSONArray(i);
		    		   // Codes are compared case-insensitively, so "abc" matches "ABC"; the last
		    		   // matching row wins, and no match returns 0, the same as a match on the
		    		   // first row.
		    		   if(GatStr.toUpperCase().compareTo(tmp_data.getString(0).toUpperCase()) == 0){
		    			   retValue = i;
		    		   }
		    	   }catch(JSONException e){
		    		   Log.e("GATUNKI_STR_ARRAY", e.getMessage());
		    	   }
		       }
	         }
	     });
	     t.start();
	     try {
			t.join();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		 
	     return retValue;
	}	
	
	
	/**
	 * Holds one species, its code and its name.
	 */
	public static class Gatunki{
		private String Code;		// Kod gatunku
		private String Nazwa;		// Nazwa gatunku
		public void SetCode(String Code){
			this.Code = Code;
		}
		public String GetCode(){
			return Code;
		}
		public void SetNazwa(String Nazwa){
			this.Nazwa = Nazwa;
		}
		public String GetNazwa(){
			return Nazwa;
		}
	}
	
}

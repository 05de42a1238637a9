/*
 * Fetches the "masc" list from the server and returns each of its entries as a string.
 */
package main.klinikaxp;

import android.app.Activity;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;

public class KlinikaXPMasc {

		public static String[] GetMascStrArray(Activity owner) {
	        JSONArray data   = KlinikaXPData.HTTPJSONGet("method=masc", owner);
	        // The array is sized to the response; an entry that fails to convert is logged and
	        // stays null.
	        String[] Gat = new String[data.length()];
	        for (int i = 0; i < data.length(); i++) {
	           try { Gat[i] = data.getString(i);} catch(JSONException e) {Log.e("RASA_STR_ARRAY", e.getMessage());}        	
		            
	        }
	        return Gat;
		}	
}

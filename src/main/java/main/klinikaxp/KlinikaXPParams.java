/*
 * Caches server parameters by name in a static list shared by all callers. GetParamValue looks the
 * name up in the cache by linear search and, on a miss, fetches it from the server, keeps the
 * first element of the reply and caches it.
 */
package main.klinikaxp;

import android.app.Activity;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class KlinikaXPParams
{
	private static List<TParams> paramsLst = new ArrayList<TParams>();
	
	/**
	 * Returns the index of the first cached entry with that name, or -1; any exception during the
	 * search also yields -1.
	 */
	private static Integer FindParamCache(String paramName)
	{
		Integer index = -1;
		try
		{
			for (int i = 0; i < paramsLst.size(); i++)
			{
				if (paramName.compareTo(paramsLst.get(i).getParamName()) == 0)
				{
					index = i;
					break;
				}
			}
		}
		catch (Exception e)
		{
		}
		return index;
	}

	public static String GetParamValue(String paramName,Activity owner)
	{
		String value = "";
		try
		{
			Integer idx = FindParamCache(paramName);
			if (idx != -1)
			{
				value = paramsLst.get(idx).getparamValue();
			}
			else
			{
				JSONArray param = KlinikaXPData.HTTPJSONGet("method=param&paramName=" + paramName,owner);
				// A null reply returns "" and is not cached, so the next call asks the server
				// again; any exception returns "-1", also uncached.
				if (param != null)
				{
					value = param.getString(0);
					TParams o = new TParams();
					o.setParamName(paramName);
					o.setparamValue(value);
					paramsLst.add(o);
				}
			}
		}
		catch (Exception e)
		{
			value = "-1";
			Log.e("Params", e.toString());
		}
		return value;
	}

	private static class TParams
	{
		private String paramName;
		private String paramValue;
		public String getParamName()
		{
			return paramName;
		}
		public void setParamName(String paramName)
		{
			this.paramName = paramName;
		}
		public String getparamValue() 
		{
			return paramValue;
		}
		public void setparamValue(String paramValue)
		{
			this.paramValue = paramValue;
		}
	}

}

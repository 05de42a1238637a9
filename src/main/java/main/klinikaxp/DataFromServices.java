/*
 * Static helpers fetch clinic data either from the local SQLite store, when
 * KlinikaXPSettings.useSynchronize is set, or through KlinikaXPData.HTTPJSONGet with a method
 * query. The JSON array reply is mapped to strings or struct objects. Every helper that goes over
 * HTTP catches its exceptions, logs them and returns a fallback: false, "", -1, null, an empty
 * list or an empty MagDost. The parameter, customer and document queries go over HTTP whatever the
 * setting.
 */
package main.klinikaxp;

import android.app.Activity;
import android.util.Log;

import java.util.ArrayList;

import main.db.DataFromSQLite;

import org.json.JSONArray;
import org.json.JSONException;

public class DataFromServices
{
  /**
   * True only when the first element of the reply is exactly "T"; an empty reply, any other string
   * or an error gives false.
   */
  public static boolean IsBig(String AniId, Activity owner)
  {
    boolean result = false;
    
    if(KlinikaXPSettings.useSynchronize)
    {
      result = DataFromSQLite.isBig(AniId, owner);
    }
    else
    {
      try
      {
        JSONArray tmp = KlinikaXPData.HTTPJSONGet("method=IsBig&AniId=" + AniId.toString(), owner);

        if (tmp != null && tmp.length() > 0)
        {
          if (tmp.getString(0).compareTo("T") == 0)
            result = true;
        }
        
      }
      catch (JSONException e)
      {
        Log.e("IsBig",e.getMessage());
      }
      catch (Exception e)
      {
        Log.e("IsBig",e.getMessage());
      }
    }
    
    return result;
  }

  /**
   * Returns "" both for a missing value and for a failure, so callers cannot tell the two apart.
   */
  public static String getParamValue(String paramName, Activity owner)
  {
    String s = "";
    try
    {
      JSONArray tmp = KlinikaXPData.HTTPJSONGet("method=param&paramName=" + paramName.toString(), owner);

      if (tmp != null && tmp.length() > 0)
        s = tmp.getString(0).toString();
    }
    catch (JSONException e)
    {
      Log.e("getParamValue",e.getMessage());
    }
    catch (Exception e)
    {
      Log.e("getParamValue",e.getMessage());
    }
    
    return s;
  }

  /**
   * -1 marks a missing value or an error; getInt also accepts a numeric string, while a
   * non-numeric one throws and yields -1.
   */
  public static int getIntParamValue(String paramName, Activity owner)
  {
    int i = -1;
    try
    {
      JSONArray tmp = KlinikaXPData.HTTPJSONGet("method=param&paramName=" + paramName.toString(), owner);

      if (tmp != null && tmp.length() > 0)
        i = tmp.getInt(0);
    }
    catch (JSONException e)
    {
      Log.e("getParamValue",e.getMessage());
    }
    catch (Exception e)
    {
      Log.e("getParamValue",e.getMessage());
    }
    
    return i;
  }

  /**
   * The array is sized to the reply; a null reply fails on tmp.length() in the catch path, so the
   * method returns null.
   */
  public static String[] getAnimalInfo(String AniId, Activity owner)
  {
    String[] data = null;
    
    if(KlinikaXPSettings.useSynchronize)
    {
      data = DataFromSQLite.getAnimalInfo(AniId, owner);
    }
    else
    {
      try
      {
        JSONArray tmp = KlinikaXPData.HTTPJSONGet("method=animalinfo&aniid=" + AniId.toString(), owner);
        data = new String[tmp.length()];

        if (tmp != null && tmp.length() > 0)
        {
          for(int i = 0 ;i < tmp.length();i++)
          {
            data[i] = tmp.getString(i);
          }
        }
        
      }
      catch (JSONException e)
      {
        Log.e("IsBig",e.getMessage());
      }
      catch (Exception e)
      {
        Log.e("IsBig",e.getMessage());
      }
    }
    
    return data;
  }

  /**
   * Like getAnimalInfo but always over HTTP; returns null when the request or parsing fails.
   */
  public static String[] getCustInfo(String CustId, Activity owner)
  {
    String[] data = null;
    try
    {
      JSONArray tmp = KlinikaXPData.HTTPJSONGet("method=GetCustInfo&CustId=" + CustId.toString(), owner);
      data = new String[tmp.length()];

      if (tmp != null && tmp.length() > 0)
      {
        for(int i = 0 ;i < tmp.length();i++)
        {
          data[i] = tmp.getString(i);
        }
      }
      
    }
    catch (JSONException e)
    {
      Log.e("IsBig",e.getMessage());
    }
    catch (Exception e)
    {
      Log.e("IsBig",e.getMessage());
    }
    
    return data;
  }

  /**
   * Each reply element must be an array of at least twelve values in the order read below. A
   * malformed row stops the loop, and the rows added before it are still returned.
   */
  public static ArrayList<KlinikaXPStruct.DocDtlItem> getDocDtl(String DocId, Activity owner)
  {
    ArrayList<KlinikaXPStruct.DocDtlItem> rows = new ArrayList<KlinikaXPStruct.DocDtlItem>();
    try
    {
      JSONArray tmp = KlinikaXPData.HTTPJSONGet("method=GetDocDtl&DocId=" + DocId.toString(), owner);

      if (tmp != null && tmp.length() > 0)
      {
        for(int i = 0 ;i < tmp.length();i++)
        {
          KlinikaXPStruct.DocDtlItem item = new KlinikaXPStruct.DocDtlItem();
          JSONArray data = tmp.getJSONArray(i);
          
          item.setDocId(data.getString(0));
          item.setSeqNr(data.getString(1));
          item.setLotId(data.getString(2));
          item.setItemId(data.getString(3));
          item.setDate(data.getString(4));
          item.setQty(data.getString(5));
          item.setSeria(data.getString(6));
          item.setDostawca(data.getString(7));
          item.setDataWazn(data.getString(8));
          item.setMagazyn(data.getString(9));
          item.setCena(data.getString(10));
          item.setdoOpisu(data.getString(11));
          
          rows.add(item);
        }
      }
    }
    catch (JSONException e)
    {
      Log.e("IsBig",e.getMessage());
    }
    catch (Exception e)
    {
      Log.e("IsBig",e.getMessage());
    }
    
    return rows;
  }

  /**
   * Each reply element must hold at least ten values in the order read below; as in getDocDtl, a
   * bad row ends the loop and keeps the items added so far.
   */
  public static KlinikaXPStruct.MagDost getMagDost(String ItemId, Activity owner)
  {
    KlinikaXPStruct.MagDost dost;
    if(KlinikaXPSettings.useSynchronize)
    {
      dost = DataFromSQLite.getMagDost(ItemId, owner);
    }
    else
    {
      dost = new KlinikaXPStruct.MagDost();
      try
      {
        JSONArray tmp;
        tmp = KlinikaXPData.HTTPJSONGet("method=getDostMagList&ItemId=" + ItemId.toString(), owner);
  
        if (tmp != null && tmp.length() > 0)
        {
          for(int i = 0 ;i < tmp.length();i++)
          {
            KlinikaXPStruct.MagDostItem item = new KlinikaXPStruct.MagDostItem();
            JSONArray data = tmp.getJSONArray(i);
            
            item.setQty(data.getString(0));
            item.setItemId(data.getString(1));
            item.setMagazyn(data.getString(2));
            item.setSeqNr(data.getString(3));
            item.setLotId(data.getString(4));
            item.setSeria(data.getString(5));
            item.setDostawca(data.getString(6));
            item.setDataWazn(data.getString(7));
            item.setCena(data.getString(8));
            item.setDocId(data.getString(9));
            
            dost.getDost().add(item);
          }
        }
        
      }
      catch (JSONException e)
      {
        Log.e("IsBig",e.getMessage());
      }
      catch (Exception e)
      {
        Log.e("IsBig",e.getMessage());
      }
    }
    
    return dost;
  }
  
  /**
   * Treats s as rows of characters and returns its columns, so {"ab", "cd"} becomes {"ac", "bd"}.
   * The column count comes from s[0], so s must be non-empty and every string at least as long as
   * s[0].
   */
  public static String[] Transpose(String[] s)
  {
    String[] rows = new String[s[0].length()];

    for(int i = 0;i<rows.length;i++)
    {
      rows[i] = "";
    }
    
    for (int i = 0; i < s[0].length(); i++)
    {
      for (int j = 0; j < s.length; j++)
      {
        rows[i] = rows[i] + s[j].substring(i,i+1);
      }
    }
    
    return rows;
  }

}

/*
 * Sends GET and POST requests to the server at KlinikaXPSettings.Sever through one shared static
 * HttpClient and returns the replies parsed as JSON. Most query methods try up to three times.
 * Before each retry they drop the client and call maintainConnection, which checks the server
 * session and re-posts the credentials saved in optLogin. After three failures an ErrorAlert
 * dialog decides whether the whole call runs again recursively or an empty JSON value comes back,
 * and some paths return to the login page. Re-login only works after HTTPJSONSendLoginPost has
 * stored credentials, and the static fields are shared by every caller.
 */
package main.klinikaxp;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import common.ErrorAlert;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class KlinikaXPData {
	public static final int DOWNLOADING = 0;
	public static final int COMPLETE = 1;
	/**
	 * Credentials saved by HTTPJSONSendLoginPost and posted again by maintainConnection. When it
	 * is null or empty, maintainConnection cannot restore a lost session.
	 */
	public static List<NameValuePair> optLogin = null;
	/**
	 * Read only when a client is built, so setting it changes the next client that
	 * getNewHttpClient creates, not the current httpclient. When true it overrides every other
	 * socket timeout.
	 */
	public static boolean isLongQuery = false;
	/**
	 * Socket timeout in milliseconds, used while isLongQuery is true.
	 */
	public static int LongQueryTime = 15000;
	/**
	 * Shared by every request method. The retry loops set it to null so that maintainConnection
	 * builds a fresh one through Reconnect().
	 */
	public static HttpClient httpclient = null;
	/**
	 * Reports whether the device meets API level verCode. Releases 1.0, 1.1 and 1.5 are matched by
	 * their release string as levels 1, 2 and 3, and later releases are compared with SDK_INT. For
	 * example, verCode 3 on a "1.1" device gives false because 3 <= 2 fails.
	 */
	public static boolean androidMinimum(int verCode) {
		boolean res;
		if (android.os.Build.VERSION.RELEASE.startsWith("1.0"))
			res = (verCode == 1);
		else if (android.os.Build.VERSION.RELEASE.startsWith("1.1"))
			res = (verCode <= 2);
		else if (android.os.Build.VERSION.RELEASE.startsWith("1.5"))
			res = (verCode <= 3);
		else
			res = verCode <= android.os.Build.VERSION.SDK_INT;
		
        return res;
	}
	/**
	 * Timeouts are in milliseconds. The connection timeout is 3000, or 5000 in debug mode. The
	 * socket timeout is chosen in this order: isLongQuery, then a nonzero _timeoutSocket, then
	 * 25000 in debug mode, then 4000. For example, Debug true, _timeoutSocket 10000 and
	 * isLongQuery false give 10000. If any step throws, a plain DefaultHttpClient with library
	 * defaults is returned, and none of these timeouts apply.
	 */
	public static HttpClient getNewHttpClient(int _timeoutSocket) {
        try {
            SSLSocketFactory sf = SSLSocketFactory.getSocketFactory();
            HttpParams params = new BasicHttpParams();
            HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
            HttpProtocolParams.setContentCharset(params, HTTP.UTF_8);
            
            int timeoutConnection = 3000;
            if (KlinikaXPSettings.Debug)
            	timeoutConnection = 5000;
            HttpConnectionParams.setConnectionTimeout(params, timeoutConnection);
            int timeoutSocket = 4000;
            if (KlinikaXPSettings.Debug)
            	timeoutSocket = 25000;
            if (_timeoutSocket != 0)
            {
            	timeoutSocket = _timeoutSocket;
            }
            // This check comes after the explicit argument, so a long query wins even over a
            // nonzero _timeoutSocket.
            if (isLongQuery)
            	timeoutSocket = LongQueryTime;
            HttpConnectionParams.setSoTimeout(params, timeoutSocket);
            SchemeRegistry registry = new SchemeRegistry();
            registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
            registry.register(new Scheme("https", sf, 443));

            // A thread-safe connection manager lets the single static client serve requests from
            // several threads.
            ClientConnectionManager ccm = new ThreadSafeClientConnManager(params, registry);
            return new DefaultHttpClient(ccm, params);
        } catch (Exception e) {
            return new DefaultHttpClient();
        }
	}
	/**
	 * Builds a client with the default timeouts only when none exists, so an existing client and
	 * its settings are kept.
	 */
	private static void Reconnect()
	{
		if(httpclient == null)
	    	httpclient = KlinikaXPData.getNewHttpClient(0);
	}
	/**
	 * Always replaces the shared client with one using the given socket timeout. A value of 0
	 * selects the default timeout.
	 */
	public static void Reconnect(int timeoutSocket)
	{
		httpclient = null;
    	httpclient = KlinikaXPData.getNewHttpClient(timeoutSocket);
	}

	/**
	 * Turns an "a=1&b=2" option string into a UTF-8 URL-encoded query. A piece without a value
	 * throws on o[1] and is skipped silently, and only the text up to a second '=' is kept.
	 * Example: "a=1&b&d=&c=x=y&e=p q" gives "a=1&c=x&e=p+q". The pieces "b" and "d=" split into
	 * one element each and are skipped.
	 */
	private static String ToUrl(String opt)
	{
		List<NameValuePair> params = new LinkedList<NameValuePair>();		
		String[] option = opt.split("&");
		for (int i = 0; i < option.length; i++)
		{
			try{
				String[] o = option[i].split("=");
				params.add(new BasicNameValuePair(o[0], o[1]));
			}catch(Exception e){}
		}
		String paramString = "";
		try {  
	        paramString = URLEncodedUtils.format(params, "utf-8");  
		}catch(Exception e){};
		return paramString;
	}
	/**
	 * Fetches data.php with the encoded options and parses the body as a JSONArray. Up to three
	 * attempts are made before the error dialog is shown.
	 */
	public static JSONArray HTTPJSONGet(String opt,Activity owner)
	{
		JSONArray jArray = null;
		InputStream is;
	    String result = "";
	    int tryQuery = 0;
	    boolean isOK = false;
	    String ErrMess = "";
	    // Makes sure the first attempt has a client. Later attempts get a new one through
	    // maintainConnection.
	    Reconnect();
    	while(!isOK && tryQuery < 3)
	    {
	    	// Each failure branch sets isOK back to false, increments tryQuery and continues. The
	    	// loop therefore ends after the first success or the third failure.
	    	isOK = true; HttpResponse response = null;
	    	try
	    	{
	    		if(tryQuery > 0)
	    		{
	    			httpclient = null;
	    			// A result of 1 (session not restored) or 2 (connection error) counts as a
	    			// failed attempt, and no request is sent. A result of 0 falls through to the
	    			// request. ErrMess keeps the last reason and is shown in the dialog.
	    			switch(maintainConnection())
	    			{
	    				case 1:
	    					ErrMess = "Baza danych nie jest dostępna!";
	    					tryQuery++; isOK= false; continue;
	    				case 2:
	    					ErrMess = "Brak połączenia internetowego.";
	    					tryQuery++; isOK= false; continue;
	    			}
	    		}
	    		if (KlinikaXPSettings.Debug)
	    		{
	    			// Debug mode puts extra debugging query parameters in front of the encoded
	    			// options.
	    			HttpGet GET = new HttpGet(KlinikaXPSettings.Sever + "data.php?XDEBUG_SESSION_START=devphp2&XDEBUG_PROFILE&"+ToUrl(opt));
	    			response = httpclient.execute(GET);
	    		}
	    		else
	    		{
	    			HttpGet GET = new HttpGet(KlinikaXPSettings.Sever + "data.php?"+ToUrl(opt));
	    			response = httpclient.execute(GET);
	    		}
	    	}
	    	catch (ClientProtocolException e)
	    	{
		    	tryQuery++; isOK= false;
		    	ErrMess = "Brak połączenia z internetem.";
		    	continue;
	    	}catch(IOException e) {
		    	tryQuery++; isOK= false;
		    	ErrMess = "Brak połączenia z internetem.";
		    	continue;
	    	}
	    	// Any status other than 200 is a failed attempt. Its entity is consumed so the
	    	// connection can go back to the manager.
	    	if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK)
	    	{
	    		try
	    		{
	    			is = response.getEntity().getContent();			    
	    			// convert response to string
	    			BufferedReader reader = new BufferedReader(new InputStreamReader(is), 8192);
	    			StringBuilder sb = new StringBuilder();
	    			// The first line is appended even when readLine returns null. An empty body
	    			// therefore becomes "null\n", which fails JSON parsing and counts as a failed
	    			// attempt. Every line gets a "\n" ending.
	    			sb.append(reader.readLine() + "\n");
	    			String line = "0";
	    			while ((line = reader.readLine()) != null) {
	    				sb.append(line + "\n");
	    			}
	    			is.close();
	    			result = sb.toString();
	    		}
	    		catch(IOException e)
	    		{
	    			consumeEntity(response);
	    			tryQuery++; isOK= false;
	    			ErrMess = "Nie można odczytać danych z serwera.";
	    			continue;
	    		}
	    		try{
	    			// A body that is not a JSON array counts as a failed attempt, the same as a
	    			// network error.
	    			jArray = new JSONArray(result);
	    		}
	    		catch(JSONException  e)
	    		{
	    			tryQuery++; isOK= false;
	    			ErrMess = "Nie można odczytać danych z serwera.";
	    			continue;
	    		}	    	
	    	} else
	    	{
	    	    tryQuery++; isOK= false;
	    	    ErrMess = "HttpStatus != SC_OK";
	    	    consumeEntity(response);
	    	    continue;
	    	}
	    }
    	if(!isOK && tryQuery >= 3)
    	{
    		ErrorAlert eAlert = new ErrorAlert(owner);
    	
    		// If the dialog returns false, activities are finished one at a time until the login
    		// page is current. The 500 ms sleep gives CurrentActivity time to change between
    		// checks. If no activity is left, the login page is started, and an empty array is
    		// returned.
    		if(!eAlert.showErrorDialog(owner.getString(R.string.ErrorLoadData), ErrMess))	
    		{
        		while(KlinikaXPSettings.CurrentActivity!=null && KlinikaXPSettings.CurrentActivity.getClass().getName().compareTo(KlinikaXPLoginPage.class.getName()) != 0)
        		{
        			KlinikaXPSettings.CurrentActivity.finish();
        			try {
						Thread.sleep(500);
					} catch (InterruptedException e) {
						e.printStackTrace();
					};
        		}
        		if(KlinikaXPSettings.CurrentActivity==null)
        		{
	    			final Intent intent = new Intent(Intent.ACTION_VIEW);		    	
	    			intent.setClassName("main.klinikaxp",KlinikaXPLoginPage.class.getName());
	    			owner.startActivity(intent);		    			
        		}
	    		jArray = new JSONArray();
	    		return jArray;
	    	}
		    // The dialog returned true, so the whole request runs again with a fresh count of
		    // three attempts.
		    jArray = HTTPJSONGet(opt, owner);
    	}	
	    return jArray;
	}
	/**
	 * Works like HTTPJSONGet but parses a JSONObject. It makes no first Reconnect call and handles
	 * the final failure differently.
	 */
	public static JSONObject HTTPJSONGetObject(String opt,Activity owner)
	{
		JSONObject jArray = null;
		InputStream is;
	    String result = "";
	    int tryQuery = 0;
	    boolean isOK = false;
	    String ErrMess = "";
    	while(!isOK && tryQuery < 3)
	    {
	    	isOK = true; HttpResponse response = null;
	    	try
	    	{
	    		if(tryQuery > 0)
	    		{
	    			httpclient = null;
	    			switch(maintainConnection())
	    			{
	    				case 1:
	    					ErrMess = "Baza danych nie jest dostępna!";
	    					tryQuery++; isOK= false; continue;
	    				case 2:
	    					ErrMess = "Brak połączenia internetowego.";
	    					tryQuery++; isOK= false; continue;
	    			}
	    		}
	    		if (KlinikaXPSettings.Debug)
	    		{
	    			HttpGet GET = new HttpGet(KlinikaXPSettings.Sever + "data.php?XDEBUG_SESSION_START=devphp2&XDEBUG_PROFILE&"+ToUrl(opt));
	    			response = httpclient.execute(GET);
	    		}
	    		else
	    		{
	    			HttpGet GET = new HttpGet(KlinikaXPSettings.Sever + "data.php?"+ToUrl(opt));
	    			response = httpclient.execute(GET);
	    		}
	    	}
	    	catch (ClientProtocolException e)
	    	{
		    	tryQuery++; isOK= false;
		    	ErrMess = "Brak połączenia z internetem.";
		    	continue;
	    	}catch(IOException e) {
		    	tryQuery++; isOK= false;
		    	ErrMess = "Brak połączenia z internetem.";
		    	continue;
	    	}
	    	if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK)
	    	{
	    		try
	    		{
	    			is = response.getEntity().getContent();			    
	    			// convert response to string
	    			BufferedReader reader = new BufferedReader(new InputStreamReader(is), 8);
	    			StringBuilder sb = new StringBuilder();
	    			sb.append(reader.readLine() + "\n");
	    			String line = "0";
	    			while ((line = reader.readLine()) != null) {
	    				sb.append(line + "\n");
	    			}
	    			is.close();
	    			result = sb.toString();
	    		}
	    		catch(IOException e)
	    		{
	    			consumeEntity(response);
	    			tryQuery++; isOK= false;
	    			ErrMess = "Nie można odczytać danych z serwera.";
	    			continue;
	    		}
	    		try{
	    			jArray = new JSONObject(result);
	    		}
	    		catch(JSONException  e)
	    		{
	    			tryQuery++; isOK= false;
	    			ErrMess = "Nie można odczytać danych z serwera.";
	    			continue;
	    		}	    	
	    	} else
	    	{
	    	    tryQuery++; isOK= false;
	    	    ErrMess = "HttpStatus != SC_OK";
	    	    consumeEntity(response);
	    	    continue;
	    	}
	    }
    	if(!isOK && tryQuery >= 3)
    	{
    		ErrorAlert eAlert = new ErrorAlert(owner);
    	
    		// A true result from the dialog retries recursively. Otherwise, if owner is not null,
    		// the login page is started and owner is finished, and an empty object is returned.
    		if(owner!=null && eAlert.showErrorDialog(owner.getString(R.string.ErrorLoadData), ErrMess))	
		    	jArray = HTTPJSONGetObject(opt, owner);
    		else{
    		if(owner != null)
    		{
    			final Intent intent = new Intent(Intent.ACTION_VIEW);		    	
    			intent.setClassName("main.klinikaxp",KlinikaXPLoginPage.class.getName());
    			owner.startActivity(intent);
    			owner.finish();
    		}
    	    jArray = new JSONObject();
    	    }
	    }
	    return jArray;
	}
	/**
	 * Sends the options to sync.php with the same three-attempt loop and returns a JSONObject. If
	 * the dialog declines or owner is null, it returns an empty object and does not leave the
	 * current screen.
	 */
	public static JSONObject HTTPJSONSynchronize(String opt,Activity owner)
	{
		JSONObject jArray = null;
		InputStream is;
	    String result = "";
	    int tryQuery = 0;
	    boolean isOK = false;
	    String ErrMess = "";
    	while(!isOK && tryQuery < 3)
	    {
	    	isOK = true; HttpResponse response = null;
	    	try
	    	{
	    		if(tryQuery > 0)
	    		{
	    			httpclient = null;
	    			switch(maintainConnection())
	    			{
	    				case 1:
	    					ErrMess = "Baza danych nie jest dostępna!";
	    					tryQuery++; isOK= false; continue;
	    				case 2:
	    					ErrMess = "Brak połączenia internetowego.";
	    					tryQuery++; isOK= false; continue;
	    			}
	    		}
	    		if (KlinikaXPSettings.Debug)
	    		{
	    			HttpGet GET = new HttpGet(KlinikaXPSettings.Sever + "sync.php?XDEBUG_SESSION_START=devphp2&XDEBUG_PROFILE&"+ToUrl(opt));
	    			response = httpclient.execute(GET);
	    		}
	    		else
	    		{
	    			HttpGet GET = new HttpGet(KlinikaXPSettings.Sever + "sync.php?"+ToUrl(opt));
	    			response = httpclient.execute(GET);
	    		}
	    	}
	    	catch (ClientProtocolException e)
	    	{
		    	tryQuery++; isOK= false;
		    	ErrMess = "Brak połączenia z internetem.";
		    	continue;
	    	}catch(IOException e) {
		    	tryQuery++; isOK= false;
		    	ErrMess = "Brak połączenia z internetem.";
		    	continue;
	    	}
	    	if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK)
	    	{
	    		try
	    		{
	    			is = response.getEntity().getContent();			    
	    			// convert response to string
	    			BufferedReader reader = new BufferedReader(new InputStreamReader(is), 8);
	    			StringBuilder sb = new StringBuilder();
	    			sb.append(reader.readLine() + "\n");
	    			String line = "0";
	    			while ((line = reader.readLine()) != null) {
	    				sb.append(line + "\n");
	    			}
	    			is.close();
	    			result = sb.toString();
	    		}
	    		catch(IOException e)
	    		{
	    			consumeEntity(response);
	    			tryQuery++; isOK= false;
	    			ErrMess = "Nie można odczytać danych z serwera.";
	    			continue;
	    		}
	    		try{
	    			jArray = new JSONObject(result);
	    		}
	    		catch(JSONException  e)
	    		{
	    			tryQuery++; isOK= false;
	    			ErrMess = "Nie można odczytać danych z serwera.";
	    			continue;
	    		}	    	
	    	} else
	    	{
	    	    tryQuery++; isOK= false;
	    	    ErrMess = "HttpStatus != SC_OK";
	    	    consumeEntity(response);
	    	    continue;
	    	}
	    }
    	if(!isOK && tryQuery >= 3)
    	{
    		ErrorAlert eAlert = new ErrorAlert(owner);
    	
    		if(owner!=null && eAlert.showErrorDialog(owner.getString(R.string.ErrorLoadData), ErrMess))	
		    	jArray = HTTPJSONSynchronize(opt, owner);
    		else{
    	    jArray = new JSONObject();
    	    }
	    }
	    return jArray;
	}
	/**
	 * Makes one attempt only, with no retry, dialog or status check, so any status's body is
	 * parsed. opt is appended as given, without ToUrl, so callers pass text that is already
	 * encoded. Any failure, including a null httpclient, returns an empty JSONArray.
	 */
	public static final JSONArray HTTPJSONGetEx(String scriptName, String opt)
	{
		JSONArray jArray;
		InputStream is;
	    String result = "";
		try {
	        String o = KlinikaXPSettings.Sever +scriptName+"?"+ opt;
	        HttpGet GET = new HttpGet(o);
		    HttpResponse response = httpclient.execute(GET);
		    HttpEntity entity = response.getEntity();	    
		    is = entity.getContent();
		}
		catch (Exception e) {
			return new JSONArray();
		}
		
		//conver response to string
		try
		{
			BufferedReader reader = new BufferedReader(new InputStreamReader(is), 8);
			StringBuilder sb = new StringBuilder();
			sb.append(reader.readLine() + "\n");
			String line = "0";
			while ((line = reader.readLine()) != null) {
				sb.append(line + "\n");
			}
			is.close();
			result = sb.toString();
		}
		catch(Exception e)
		{
			return new JSONArray();
		}
	    
		//try parse the string to a JSON array
		try{
			jArray = new JSONArray(result);
		}
		catch(JSONException  e)
		{
			jArray = new JSONArray();
		}
	    
	    return jArray;
	}

	/**
	 * Posts the form pairs to data.php?method=postaction with the same three-attempt loop and
	 * returns a JSONArray. Network failures store the exception message as ErrMess, and that
	 * message may be null.
	 */
	public static JSONArray HTTPJSONSendPost(List<NameValuePair> opt,Activity owner) {
		JSONArray jArray = null;	
		InputStream is;
	    String result = "";
	    int tryQuery = 0;
	    boolean isOK = false;
	    String ErrMess = "";
	    while(!isOK && tryQuery < 3)
	    {		    
	    	isOK = true;
	    	if(tryQuery > 0)
    		{
    			httpclient = null;
    			switch(maintainConnection())
    			{
    				case 1:
    					ErrMess = "Baza danych nie jest dostępna!";
    					tryQuery++; isOK= false; continue;
    				case 2:
    					ErrMess = "Brak połączenia internetowego.";
    					tryQuery++; isOK= false; continue;
    				}
    		}
	    	HttpPost httppost; 
	    	if (KlinikaXPSettings.Debug)
		    	httppost= new HttpPost(KlinikaXPSettings.Sever+ "data.php?XDEBUG_SESSION_START=devphp2&XDEBUG_PROFILE&method=postaction");
	    	else
	    		httppost = new HttpPost(KlinikaXPSettings.Sever + "data.php?method=postaction");
			HttpResponse response = null;
		    try
		    {
				// The pairs are sent as an application/x-www-form-urlencoded UTF-8 body, not in
				// the URL.
				httppost.setEntity(new UrlEncodedFormEntity(opt, HTTP.UTF_8));
			    response = httpclient.execute(httppost);
		    }catch (ClientProtocolException e) {
		    	tryQuery++; isOK= false; ErrMess = e.getMessage();
				continue;
		    } catch (IOException e) {
		    	tryQuery++; isOK= false; ErrMess = e.getMessage();
		    	continue;
		    }
	    	if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK)
	    	{
			try
			{
				is = response.getEntity().getContent();
				// convert the response to string
				BufferedReader reader = new BufferedReader(new InputStreamReader(is), 4096);
				StringBuilder sb = new StringBuilder();
				sb.append(reader.readLine() + "\n");
				String line = "0";
				while ((line = reader.readLine()) != null) {
					sb.append(line + "\n");
				}
				is.close();
				result = sb.toString();
			}
			catch(Exception e)
			{
				consumeEntity(response);
				tryQuery++; isOK= false; ErrMess = "Nie można odczytać danych z serwera.";
		    	continue;
			}
			try{
				jArray = new JSONArray(result);
			}
			catch(JSONException  e)
			{
				tryQuery++; isOK= false; ErrMess = "Nie można odczytać danych z serwera.";
		    	continue;
			}
	    	} else
	    	{
	    		tryQuery++; isOK= false; ErrMess = " HttpStatus != SC_OK";
	    		consumeEntity(response);
		    	continue;
	    	}
	    }
    	if(!isOK && tryQuery >= 3)
    	{
    		ErrorAlert eAlert = new ErrorAlert(owner);
    	
    		// true retries the whole post recursively, and false returns an empty array.
    		if(eAlert.showErrorDialog(owner.getString(R.string.ErrorLoadData), ErrMess))	
		    	jArray = HTTPJSONSendPost(opt, owner);
    		else{
    	    jArray = new JSONArray();
    	    }
	    }
		return jArray;
	}
	// Returns 0 when the session is valid or after a successful re-login, 1 when the session could
	// not be restored, 2 on a connection error.
	public static int maintainConnection()
	{
	    // Asks act_login.php?method=logged whether the session is live. On a network failure
	    // HTTPJSONGetEx returns an empty array, and getBoolean(0) then throws JSONException, which
	    // gives 2. A JSONException from isLoginOK also gives 2.
	    try{
	    	if(KlinikaXPData.httpclient==null)
	    		Reconnect();
	    	JSONArray jr = KlinikaXPData.HTTPJSONGetEx("act_login.php", "method=logged");
	    	if (jr.getBoolean(0))
	    		return 0;
	    	// This else belongs to the inner if, so a failed re-login returns 1. The outer else
	    	// runs only when no credentials are stored. It finishes the current activity and then
	    	// returns 1.
	    	if(optLogin !=null && optLogin.size()!=0)
	    		if(isLoginOK(HTTPJSONSendLoginPost(optLogin)))
	    			return 0;
	    		else
	    			return 1;
	    	else
	    	{
	    		if(KlinikaXPSettings.CurrentActivity != null)
	    			KlinikaXPSettings.CurrentActivity.finish();
	    	}
	    }
	    catch(JSONException je)
	    {
	    	return 2;
	    }
	    return 1;
	}
	/**
	 * Each list passed here is copied into optLogin and reused by maintainConnection. Network
	 * failures return an object with isOK "-2" and ErrorStr.
	 */
	public static JSONObject HTTPJSONSendLoginPost(List<NameValuePair> opt)
	{
		// The list is copied only when it is a different object from optLogin. maintainConnection
		// passes optLogin itself, so it is kept unchanged. The copy means later edits to the
		// caller's list do not change the stored credentials.
		JSONObject jArray = null;	
		InputStream is = null;
	    String result = null;
	    HttpResponse response = null;
	    if(httpclient==null)
	    	httpclient = KlinikaXPData.getNewHttpClient(0);
		HttpPost httppost;
		try {
				if(optLogin != opt)
				{
					optLogin = new ArrayList<NameValuePair>();
					optLogin.addAll(opt);
				}
				if (KlinikaXPSettings.Debug)
					httppost = new HttpPost(KlinikaXPSettings.Sever + "act_login.php?XDEBUG_SESSION_START=devphp2&XDEBUG_PROFILE&method=login");
				else
					httppost = new HttpPost(KlinikaXPSettings.Sever + "act_login.php?method=login");

				httppost.setEntity(new UrlEncodedFormEntity(opt, HTTP.UTF_8));
				try
				{
					// Exceptions other than UnknownHostException are only logged, so response
					// stays null. Reading it below then throws, and that is reported as an "-2"
					// conversion error.
					response = httpclient.execute(httppost);
				} catch (UnknownHostException e)
				{
					if(e!=null)
						Log.e("LoginPost_CP", e.getMessage());
					try
					{
						jArray = new JSONObject();
						jArray.put("isOK", "-2");
						jArray.put("ErrorStr","Błąd połączenia z serwerem: " + e.getMessage());
						return jArray;
					} catch (JSONException je) {Log.e("Json_LP", je.getMessage());};
				}
				catch (Exception e)
				{
					defaulterrormessage();
				}
			} catch(IOException e) {
				try
				{
					jArray = new JSONObject();
					jArray.put("isOK", "-2");
					jArray.put("ErrorStr","Nie można połączyć się z serwerem.");		    		
					return jArray;
				} catch (JSONException je) { Log.e("LoginPost_IO", je.getMessage()); }
				
    	}
		try
		{
			is = response.getEntity().getContent();
			BufferedReader reader = new BufferedReader(new InputStreamReader(is), 8);
			StringBuilder sb = new StringBuilder();
			sb.append(reader.readLine() + "\n");
			String line = "0";
			while ((line = reader.readLine()) != null) {
				sb.append(line + "\n");
			}
			is.close();
			result = sb.toString();
		}
		catch(Exception e)
		{			
			try
			{
				jArray = new JSONObject();
				jArray.put("isOK", "-2");
				jArray.put("ErrorStr","Błąd konwertowania danych: " + e.getMessage());
		    	return jArray;
			} catch (JSONException je) {Log.e("log_tag_login_post", "Error reading result "+ je.toString());}
		}
		try{
			// If parsing fails, jArray is still null and null is returned. isLoginOK treats null
			// as a failed login.
			jArray = new JSONObject(result);
		}
		catch(JSONException  e)
		{
			    Log.e("log_tag_login_post", "Error converting json "+ e.toString());
			    return jArray;
		}
		return jArray;
	}
	/**
	 * Returns the result of Log.e, which no caller uses.
	 */
	private static int defaulterrormessage()
	{
		return Log.e("LoginPost_CP", "Nieznany błąd przy probie logowania." );
	}
	/**
	 * Only the exact string "true" passes, so error objects with isOK "-2" are rejected. A missing
	 * isOK key makes getString throw JSONException.
	 */
	public static boolean isLoginOK(JSONObject res) throws JSONException
	{
		return res != null && res.getString("isOK").compareTo("true") == 0;
	}
	/**
	 * Reads the rest of the body so the connection can be reused. A null entity is skipped and
	 * read errors are ignored.
	 */
	public static void consumeEntity(HttpResponse response)
	{
		try {
			HttpEntity entity = response.getEntity();
			if (entity != null)
				entity.consumeContent();
		} catch (IOException e) {}
	}
	/**
	 * The content stream is opened and closed unread. Every failure, including a null client, is only
	 * logged.
	 */
	public static void HTTPJSONLogout()
	{
			try {
		        // The request is sent once, with no retry and no re-login.
		        HttpGet GET = new HttpGet(KlinikaXPSettings.Sever + "act_login.php?method=logout");
		        HttpResponse response;
				response = httpclient.execute(GET);
			    response.getEntity().getContent().close();
			} catch (Exception e) {
				Log.e("[GET REQUEST]", "Network exception", e);
			}		    
	}	
}

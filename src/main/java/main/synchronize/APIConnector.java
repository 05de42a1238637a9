/*
 * Wraps an Apache HttpClient for talking to the server scripts under KlinikaXPSettings.Sever: it
 * posts form data, runs GET queries against data.php and sync.php, and returns the reply as JSON
 * or raw text. Two fields are shared by every method: httpclient, where null means "build a new
 * client on next use", and optLogin, the login form that is replayed whenever the session check
 * fails. maintainConnection ties them together by rebuilding the client, asking act_login.php
 * whether the session is still logged in, and logging in again if not. The three query methods
 * make up to three attempts, dropping the client and re-checking the session between attempts, and
 * then show an ErrorAlert that can restart the whole cycle.
 */
package main.synchronize;

import android.app.Activity;
import android.os.Build;
import android.util.Log;


import common.ErrorAlert;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.UnknownHostException;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import main.klinikaxp.KlinikaXPData;
import main.klinikaxp.KlinikaXPSettings;
import main.klinikaxp.R;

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
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("deprecation")
public class APIConnector {

    /**
     * Shared client for all requests; several methods set it to null so that the next Reconnect or
     * maintainConnection builds a fresh one, which also drops any cookies the old one held.
     */
    private HttpClient httpclient = null;
    /**
     * Copy of the login form fields, posted again by maintainConnection when the server reports
     * the session is no longer logged in.
     */
    private List<NameValuePair> optLogin = null;

    @SuppressWarnings("unused")
    private boolean androidMinimum(int verCode) {
        boolean isOK = false;

        if (Build.VERSION.RELEASE.startsWith("1.0")) {
            isOK = (verCode == 1);
        } else if (Build.VERSION.RELEASE.startsWith("1.1")) {
            isOK = (verCode <= 2);
        } else if (Build.VERSION.RELEASE.startsWith("1.5")) {
            isOK = (verCode <= 3);
        } else {
            isOK = (Build.VERSION.SDK_INT >= verCode);
        }

        return isOK;
    }

    public APIConnector(List<NameValuePair> login) {
        super();

        // The list is copied, so later changes to the caller's list do not alter what re-login
        // sends.
        optLogin = new ArrayList<NameValuePair>();
        optLogin.addAll(login);
    }


    /**
     * Builds an HTTP/1.1, UTF-8 client with explicit timeouts and a scheme registry for plain and
     * SSL sockets; a nonzero argument overrides the default socket timeout, and 0 keeps it.
     */
    private HttpClient getNewHttpClient(int _timeoutSocket) {
        try {
            SSLSocketFactory sf = SSLSocketFactory.getSocketFactory();
            sf.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);

            HttpParams params = new BasicHttpParams();
            HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
            HttpProtocolParams.setContentCharset(params, "UTF-8");

            // Connection timeout is 2000 ms normally and 5000 ms in debug mode, and the argument
            // never changes it.
            int timeoutConnection = 2000;
            if (KlinikaXPSettings.Debug) {
                timeoutConnection = 5000;
            }

            HttpConnectionParams.setConnectionTimeout(params, timeoutConnection);
            // Socket read timeout defaults to 3000 ms, or 25000 ms in debug; for example
            // Reconnect() passes 60000, so reads from that client wait up to 60 s in both modes.
            int timeoutSocket = 3000;
            if (KlinikaXPSettings.Debug) {
                timeoutSocket = 25000;
            }

            if (_timeoutSocket != 0) {
                timeoutSocket = _timeoutSocket;
            }
            HttpConnectionParams.setSoTimeout(params, timeoutSocket);

            SchemeRegistry registry = new SchemeRegistry();
            // Plain HTTP goes on port 80 and HTTPS on port 443 through the SSL factory configured
            // above with the browser-compatible hostname verifier.
            registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
            registry.register(new Scheme("https", sf, 443));

            // A thread-safe connection manager lets the one shared client serve requests from more
            // than one thread.
            ClientConnectionManager ccm = new ThreadSafeClientConnManager(params, registry);

            return new DefaultHttpClient(ccm, params);
        } catch (Exception e) {
            // If any setup step throws, the fallback client has library defaults, so none of the
            // timeouts above apply to it.
            return new DefaultHttpClient();
        }
    }

    /**
     * Builds a client with a 60 s socket timeout only when none exists; an existing client is kept
     * as it is.
     */
    private void Reconnect() {
        if (httpclient == null) {
            httpclient = getNewHttpClient(60000);
        }
    }

    /**
     * Always replaces the client, even if one exists, so callers can change the socket timeout;
     * passing 0 falls back to the 3000 or 25000 ms default.
     */
    public void Reconnect(int timeoutSocket) {
        httpclient = null;

        httpclient = getNewHttpClient(timeoutSocket);
    }

    /**
     * Posts the form fields to data.php with method=postaction and returns the reply body as text,
     * or null on a transport error, a non-200 status or a read failure.
     */
    public String HTTPJSONSendPost(List<NameValuePair> opt) {


        String result = null;
        // The first use also runs maintainConnection so the post goes out on a logged-in session;
        // later calls reuse the existing client without a session check.
        if (httpclient == null) {
            Reconnect();
            maintainConnection();
        }

        HttpPost httppost;
        // In debug mode the URL carries extra query parameters ahead of method=postaction; the
        // request body is the same in both modes.
        if (KlinikaXPSettings.Debug) {
            httppost = new HttpPost(KlinikaXPSettings.Sever + "data.php?XDEBUG_SESSION_START=devphp2&XDEBUG_PROFILE&method=postaction");
        } else {
            httppost = new HttpPost(KlinikaXPSettings.Sever + "data.php?method=postaction");
        }

        try {
            // Fields are sent URL-encoded in the POST body as UTF-8; an encoding failure returns
            // null before any request is made.
            httppost.setEntity(new UrlEncodedFormEntity(opt, "UTF-8"));

            HttpResponse response = null;
            try {
                response = httpclient.execute(httppost);
            } catch (ClientProtocolException e) {
                return result;
            } catch (IOException e) {
                return result;
            }
            // Only status 200 bodies are read; any other status has its entity consumed via
            // KlinikaXPData, which lets the connection be reused, and null is returned.
            if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {

                InputStream content = null;
                try {
                    content = response.getEntity().getContent();

                    BufferedReader reader = new BufferedReader(new InputStreamReader(content), 4096);
                    StringBuilder sb = new StringBuilder();
                    // Each line read gets a trailing newline, so the text always ends in "\n"; an
                    // empty body makes the first readLine return null, giving the text "null\n".
                    sb.append(reader.readLine() + "\n");
                    String line = "0";
                    while ((line = reader.readLine()) != null) {
                        sb.append(line + "\n");
                    }
                    content.close();
                    result = sb.toString();
                } catch (Exception e) {
                } finally {
                    if (content != null) {
                        try {
                            content.close();
                        } catch (IOException e) {
                        }
                    }
                }
            } else {
                KlinikaXPData.consumeEntity(response);
            }
        } catch (UnsupportedEncodingException e) {
            return result;
        }

        return result;
    }

    /**
     * Turns a raw "key=value&key=value" string into a UTF-8 form-encoded query string, so
     * characters in the values are escaped before going into the URL.
     */
    private String ToUrl(String opt) {

        List<NameValuePair> params = new LinkedList<NameValuePair>();
        String[] option = opt.split("&");

        for (int i = 0; i < option.length; i++) {
            try {

                // A piece with no '=' throws on o[1] and is skipped; a value containing '=' keeps
                // only its first part, so "a=1&b&c=x=y" becomes the pairs a=1 and c=x.
                String[] o = option[i].split("=");
                params.add(new BasicNameValuePair(o[0], o[1]));
            } catch (Exception e) {
            }

        }

        String paramString = "";

        try {
            // If formatting fails the empty string is returned, and callers then send the request
            // with no parameters.
            paramString = URLEncodedUtils.format(params, "utf-8");
        } catch (Exception e) {
        }

        return paramString;
    }

    /**
     * Returns 0 when the session is logged in or a re-login succeeds, 1 when the stored login is
     * missing or rejected, and 2 when the logged check gives no readable answer; it also ensures
     * httpclient is non-null for HTTPJSONGetEx.
     */
    private int maintainConnection() {
        try {
            if (httpclient == null) {
                Reconnect();
            }
            //- sprawdź, czy połączenie dalej działa...

            if (HTTPJSONGetEx("act_login.php", "method=logged").getBoolean(0))return 0;				// - jesli tak, pomin ponowne logowanie...

            if (optLogin != null) {			// -- w przeciwnym razie zaloguj ponownie...
                if (KlinikaXPData.isLoginOK(HTTPJSONSendLoginPost(optLogin)))return 0;
            }
            return 1;
        } catch (JSONException e) {
            // Reached when the check result lacks a boolean at index 0, for example when the
            // server is unreachable, HTTPJSONGetEx returns an empty array and getBoolean(0)
            // throws; the client is then rebuilt before returning 2.
            httpclient = null;
            Reconnect();			// reset ..
            return 2; //brak połączenia...
        }

    }

    /**
     * Sends a GET to the named script with opt appended as is, without ToUrl encoding, and parses
     * the reply as a JSON array; the caller must ensure httpclient is not null first.
     */
    public JSONArray HTTPJSONGetEx(String scriptName, String opt) {

        try {
            String o = KlinikaXPSettings.Sever + scriptName + "?" + opt;

            HttpGet GET = new HttpGet(o);

            HttpResponse response = null;
            // Any failure from here on, including a missing client or an unreadable body, ends in
            // the outer catch and yields an empty array rather than an exception.
            response = httpclient.execute(GET);
            InputStream content = response.getEntity().getContent();
            // The reader's buffer is 8 characters here, so the body is pulled from the stream in
            // very small reads.
            BufferedReader reader = new BufferedReader(new InputStreamReader(content), 8);

            StringBuilder sb = new StringBuilder();
            sb.append(reader.readLine() + "\n");
            String line = "0";
            while ((line = reader.readLine()) != null) {
                sb.append(line + "\n");
            }

            content.close();
            String result = sb.toString();

            JSONArray jArray;
            try {

                // Invalid JSON, including the "null\n" text from an empty body, gives an empty
                // array, which callers cannot tell apart from a valid empty reply.
                jArray = new JSONArray(result);
            } catch (JSONException e) {
                return new JSONArray();
            }

            return jArray;
        } catch (Exception e) {
            return new JSONArray();
        }


    }

    /**
     * Posts the stored login form; the server's reply is discarded, so callers learn nothing about
     * success from this method.
     */
    public void Login() {
        HTTPJSONSendLoginPost(optLogin);
    }

    /**
     * Posts the login form to act_login.php with method=login and returns the parsed reply;
     * connection failures come back as a JSONObject with isOK "-2" and an ErrorStr message instead
     * of an exception.
     */
    private JSONObject HTTPJSONSendLoginPost(List<NameValuePair> opt) {
        String result = null;

        JSONObject jArray = null;
        HttpResponse response = null;

        if (httpclient == null) {
            Reconnect();
        }
        {
            HttpPost httppost;
            try {
                // Stores the given form as the login to replay only when none is stored; a form
                // already held in optLogin is never replaced here.
                if (optLogin == null) {
                    optLogin = new ArrayList<NameValuePair>();
                    optLogin.addAll(opt);
                }
                if (KlinikaXPSettings.Debug) {
                    httppost = new HttpPost(KlinikaXPSettings.Sever + "act_login.php?XDEBUG_SESSION_START=devphp2&XDEBUG_PROFILE&method=login");
                } else {
                    httppost = new HttpPost(KlinikaXPSettings.Sever + "act_login.php?method=login");
                }

                httppost.setEntity(new UrlEncodedFormEntity(opt, "UTF-8"));
                response = httpclient.execute(httppost);
            } catch (UnknownHostException e) {
                if (e != null) {
                    Log.e("LoginPost_CP", e.getMessage());
                    try {

                        jArray = new JSONObject();
                        jArray.put("isOK", "-2");
                        jArray.put("ErrorStr", "B\u0142\u0105d po\u0142\u0105czenia z serwerem: " + e.getMessage());
                        return jArray;
                    } catch (JSONException e1) {
                        Log.e("Json_LP", e1.getMessage());

                    }
                }

            } catch (IOException e) {
                try {
                    jArray = new JSONObject();
                    jArray.put("isOK", "-2");
                    jArray.put("ErrorStr", "Nie mo\u017cna po\u0142\u0105czy\u0107 si\u0119 z serwerem.");
                    return jArray;
                } catch (JSONException e1) {
                    Log.e("LoginPost_IO", e1.getMessage());
                }
            }
        }

        try {
            // A read or stream failure is turned into the same isOK "-2" shape, so
            // maintainConnection always receives an object unless the body is not JSON.
            InputStream content = response.getEntity().getContent();
            BufferedReader reader = new BufferedReader(new InputStreamReader(content), 8);

            StringBuilder sb = new StringBuilder();
            sb.append(reader.readLine() + "\n");
            String line = "0";
            while ((line = reader.readLine()) != null) {
                sb.append(line + "\n");
            }
            content.close();
            result = sb.toString();

        } catch (Exception e) {
            try {
                jArray = new JSONObject();
                jArray.put("isOK", "-2");
                jArray.put("ErrorStr", "B\u0142\u0105d konwertowania danych: " + e.getMessage());
                return jArray;
            } catch (JSONException e1) {
                Log.e("log_tag_login_post", "Error reading result " + e1.toString());
            }
        }

        try {
            // If the body is not valid JSON the constructor throws before assignment, so the
            // method returns null.
            jArray = new JSONObject(result);
        } catch (JSONException e) {
            Log.e("log_tag_login_post", "Error converting json " + e.toString());
        }

        return jArray;
    }

    /**
     * Runs a GET against data.php with opt encoded by ToUrl and returns the reply as a JSON
     * object, retrying up to three times and then asking the user through ErrorAlert whether to
     * try again.
     */
    public JSONObject HTTPJSONGetObject(String opt, Activity owner) {
        String result = null;

        JSONObject jArray = null;

        int tryQuery = 0;

        boolean isOK = false;

        String ErrMess = "";

        // Each failure increments tryQuery and leaves isOK false, so the loop ends either with a
        // parsed object or after exactly three failed attempts.
        while (!isOK && tryQuery < 3) {
            HttpResponse response = null;

            isOK = true;
            try {

                // Only retries drop the client and re-check the session; the first attempt uses
                // the current client as it is, so httpclient must already be set.
                if (tryQuery > 0) {
                    httpclient = null;		// give up ...
                    int status = maintainConnection();
                    // A failed session check counts as an attempt and skips the request, so an
                    // unreachable server with status 2 on attempts 2 and 3 ends the loop without
                    // another GET.
                    switch (status) {
                        case 1:
                            ErrMess = "Baza danych nie jest dost\u0119pna!";
                            isOK = false;
                            ++tryQuery;
                            continue;

                        case 2:
                            ErrMess = "Brak po\u0142\u0105czenia internetowego.";
                            isOK = false;
                            ++tryQuery;
                            continue;

                        default:
                        {}
                        break;
                    }
                }

                HttpGet GET;
                if (KlinikaXPSettings.Debug) {
                    GET = new HttpGet(KlinikaXPSettings.Sever + "data.php?XDEBUG_SESSION_START=devphp2&XDEBUG_PROFILE&" + ToUrl(opt));
                    response = httpclient.execute(GET);
                } else {
                    GET = new HttpGet(KlinikaXPSettings.Sever + "data.php?" + ToUrl(opt));
                    response = httpclient.execute(GET);
                }
            } catch (ClientProtocolException e) {
                isOK = false;
                ErrMess = "Brak po\u0142\u0105czenia z internetem.";
                ++tryQuery;
                continue;
            } catch (IOException e) {
                ErrMess = "Brak po\u0142\u0105czenia z internetem.";
                isOK = false;
                ++tryQuery;
                continue;
            }
            // A non-200 status consumes the entity so the connection can be reused, then counts as
            // a failed attempt.
            if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
                KlinikaXPData.consumeEntity(response);
                isOK = false;
                ++tryQuery;
                ErrMess = "HttpStatus != SC_OK";
                continue;
            } else {


                try {

                    InputStream content = response.getEntity().getContent();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(content), 8);
                    StringBuilder sb = new StringBuilder();
                    sb.append(reader.readLine() + "\n");
                    String line = "0";
                    while ((line = reader.readLine()) != null) {
                        sb.append(line + "\n");
                    }
                    content.close();
                    result = sb.toString();

                    try {

                        // A body that is not valid JSON is also retried, which repeats the request
                        // with a fresh client and session.
                        jArray = new JSONObject(result);
                    } catch (JSONException e) {
                        ++tryQuery;
                        ErrMess = "Nie mo\u017cna odczyta\u0107 danych z serwera.";
                        isOK = false;
                    }
                } catch (IOException e) {
                    ++tryQuery;
                    isOK = false;
                    ErrMess = "Nie mo\u017cna odczyta\u0107 danych z serwera.";
                }

            }

        }

        // After three failures, a non-null owner whose dialog returns true restarts the method
        // with a new set of three attempts; otherwise, including a null owner, an empty object is
        // returned.
        if (!isOK && tryQuery >= 3) {
            ErrorAlert eAlert = new ErrorAlert(owner);
            if (owner != null && eAlert.showErrorDialog(owner.getString(R.string.ErrorLoadData), ErrMess)) {
                jArray = HTTPJSONGetObject(opt, owner);
            } else {
                jArray = new JSONObject();
            }

        }

        return jArray;


    }

    /**
     * Same retry and dialog cycle as HTTPJSONGetObject but against sync.php, with a larger read
     * buffer and a session wait before the first attempt.
     */
    public JSONObject HTTPJSONSynchronize(String opt, Activity owner) {
        String result = null;

        JSONObject jArray = null;

        int tryQuery = 0;

        boolean isOK = false;

        String ErrMess = "";


        // Blocks until maintainConnection returns 0, polling every 500 ms. An interrupt ends the
        // wait and stays set, so a stopped sync does not wait again; the request below then
        // reports the missing session through its own retries.
        while (maintainConnection() != 0) try {
            Thread.sleep(500);
        } catch (InterruptedException ee) {
            ee.printStackTrace();
            Thread.currentThread().interrupt();
            break;
        }
        // The first attempt may run without a logged-in session if the wait above was interrupted;
        // the session check on the retries then covers it.
        while (!isOK && tryQuery < 3) {
            HttpResponse response = null;

            isOK = true;
            try {

                // As in HTTPJSONGetObject, a retry drops the client and maintainConnection
                // rebuilds it with a 60 s socket timeout before the session check.
                if (tryQuery > 0) {
                    httpclient = null;		// give up ...
                    int status = maintainConnection();
                    switch (status) {
                        case 1:
                            ErrMess = "Baza danych nie jest dost\u0119pna!";
                            isOK = false;
                            ++tryQuery;
                            continue;

                        case 2:
                            ErrMess = "Brak po\u0142\u0105czenia internetowego.";
                            isOK = false;
                            ++tryQuery;
                            continue;

                        default:
                        {}
                        break;
                    }
                }

                HttpGet GET;
                if (KlinikaXPSettings.Debug) {
                    GET = new HttpGet(KlinikaXPSettings.Sever + "sync.php?XDEBUG_SESSION_START=devphp2&XDEBUG_PROFILE&" + ToUrl(opt));
                    response = httpclient.execute(GET);
                } else {
                    GET = new HttpGet(KlinikaXPSettings.Sever + "sync.php?" + ToUrl(opt));
                    response = httpclient.execute(GET);
                }
            } catch (ClientProtocolException e) {
                isOK = false;
                ErrMess = "Brak po\u0142\u0105czenia z internetem.";
                ++tryQuery;
                continue;
            } catch (IOException e) {
                ErrMess = "Brak po\u0142\u0105czenia z internetem.";
                isOK = false;
                ++tryQuery;
                continue;
            }
            // Only status 200 leads to reading the body; any other code counts as a failed attempt
            // with a generic status message.
            int status = response.getStatusLine().getStatusCode();
            if (status != HttpStatus.SC_OK) {
                KlinikaXPData.consumeEntity(response);
                isOK = false;
                ++tryQuery;
                ErrMess = "HttpStatus != SC_OK";
                continue;
            } else {


                try {

                    InputStream content = response.getEntity().getContent();
                    // An 8192 character buffer suits the larger sync replies better than the 8
                    // character buffer used by the other readers.
                    BufferedReader reader = new BufferedReader(new InputStreamReader(content), 8192);
                    StringBuilder sb = new StringBuilder();
                    sb.append(reader.readLine() + "\n");
                    String line = "0";
                    while ((line = reader.readLine()) != null) {
                        sb.append(line + "\n");
                    }
                    content.close();
                    result = sb.toString();

                    try {

                        jArray = new JSONObject(result);
                    } catch (JSONException e) {
                        ++tryQuery;
                        ErrMess = "Nie mo\u017cna odczyta\u0107 danych z serwera.";
                        isOK = false;
                    }
                } catch (IOException e) {
                    ++tryQuery;
                    isOK = false;
                    ErrMess = "Nie mo\u017cna odczyta\u0107 danych z serwera.";
                }

            }

        }

        // The recursive retry starts over with the blocking session wait, so a user who keeps
        // choosing to retry waits for a session each time.
        if (!isOK && tryQuery >= 3) {
            ErrorAlert eAlert = new ErrorAlert(owner);
            if (owner != null && eAlert.showErrorDialog(owner.getString(R.string.ErrorLoadData), ErrMess)) {
                jArray = HTTPJSONSynchronize(opt, owner);
            } else {
                jArray = new JSONObject();
            }

        }

        return jArray;


    }

    /**
     * Like HTTPJSONSynchronize but returns the sync.php body as raw text without JSON parsing, so
     * only transport, status and read errors trigger a retry.
     */
    public String HTTPJSONSynchronizeStr(String opt, Activity owner) {
        String result = null;


        int tryQuery = 0;

        boolean isOK = false;

        String ErrMess = "";

        // The session check result is ignored here, so the first request goes out whether or not
        // re-login succeeded.
        maintainConnection();
        while (!isOK && tryQuery < 3) {
            HttpResponse response = null;

            isOK = true;
            try {

                if (tryQuery > 0) {
                    httpclient = null;		// give up ...
                    int status = maintainConnection();
                    switch (status) {
                        case 1:
                            ErrMess = "Baza danych nie jest dost\u0119pna!";
                            isOK = false;
                            ++tryQuery;
                            continue;

                        case 2:
                            ErrMess = "Brak po\u0142\u0105czenia internetowego.";
                            isOK = false;
                            ++tryQuery;
                            continue;

                        default:
                        {}
                        break;
                    }
                }

                HttpGet GET;
                if (KlinikaXPSettings.Debug) {
                    GET = new HttpGet(KlinikaXPSettings.Sever + "sync.php?XDEBUG_SESSION_START=devphp2&XDEBUG_PROFILE&" + ToUrl(opt));
                    response = httpclient.execute(GET);
                } else {
                    GET = new HttpGet(KlinikaXPSettings.Sever + "sync.php?" + ToUrl(opt));
                    response = httpclient.execute(GET);
                }
            } catch (ClientProtocolException e) {

                isOK = false;
                ErrMess = "Brak po\u0142\u0105czenia z internetem.";
                ++tryQuery;
                continue;
            } catch (IOException e) {

                ErrMess = "Brak po\u0142\u0105czenia z internetem.";

                isOK = false;
                ++tryQuery;
                continue;
            }
            // A non-200 reply is never returned as text; after three such replies the dialog
            // decides between a fresh retry cycle and the empty string.
            int status = response.getStatusLine().getStatusCode();
            if (status != HttpStatus.SC_OK) {
                KlinikaXPData.consumeEntity(response);
                isOK = false;
                ++tryQuery;
                ErrMess = "HttpStatus != SC_OK";
                continue;
            } else {


                try {

                    InputStream content = response.getEntity().getContent();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(content), 8192);
                    StringBuilder sb = new StringBuilder();
                    sb.append(reader.readLine() + "\n");
                    String line = "0";
                    while ((line = reader.readLine()) != null) {
                        sb.append(line + "\n");
                    }
                    content.close();
                    // The text keeps the newline handling of the other readers, so a successful
                    // but empty body comes back as "null\n" rather than an empty string.
                    result = sb.toString();
                } catch (IOException e) {
                    ++tryQuery;
                    isOK = false;
                    ErrMess = "Nie mo\u017cna odczyta\u0107 danych z serwera.";
                }

            }

        }

        // Final failures give "" when the owner is null or the dialog returns false, so callers
        // get an empty string rather than null after a failed cycle.
        if (!isOK && tryQuery >= 3) {
            ErrorAlert eAlert = new ErrorAlert(owner);
            if (owner != null && eAlert.showErrorDialog(owner.getString(R.string.ErrorLoadData), ErrMess)) {
                result = HTTPJSONSynchronizeStr(opt, owner);
            } else {
                result = "";
            }

        }

        return result;


    }

}

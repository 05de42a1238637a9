/*
 * Keeps a queue of server actions and sends them one at a time to the server's postaction endpoint
 * on a background thread, retrying each up to three times. A shared static HTTP client is created
 * lazily by Reconnect, which also logs in with KlinikaXPData.optLogin. The constructor logs in and
 * starts the worker; Start starts a new one when none is running. Execute takes the head of the
 * queue, adds ids saved from earlier replies according to its step number, and posts it. On a true
 * reply it keeps the reply's second element in Lastparam and removes the head, so actions run in
 * the order they were added.
 */
package main.klinikaxp;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActionThreadManager {
	/**
	 * Static, so all instances share one client and one login session; setting it to null and
	 * calling Reconnect rebuilds both.
	 */
	private static HttpClient httpclient = null;
	/**
	 * Synchronized because AddThread runs on the caller's thread while Execute reads and removes
	 * entries on the worker.
	 */
	private List<KlinikaXPStruct.ThreadAction> ThreadList = null;
	/**
	 * Set true by the worker while Execute runs; Start checks it so it does not launch a second
	 * worker.
	 */
	private Boolean inExecute = false;
	private Thread mExecute = null;
	/**
	 * Second element of the last successful reply; steps 3 and 4 read its first three entries.
	 */
	private JSONArray Lastparam = null;

	/**
	 * Ids carried from action to action: step 3 fills the DOC_* values, and step 4 fills VisId,
	 * BadId and ProfId and reuses the DOC_* values.
	 */
	private String DocId = "";
	private String DocTypeId = "";

	private String DocNum = "";
	private String VisId = "";
	private String BadId = "";
	private String ProfId = "";

	public ActionThreadManager() {
		ThreadList = Collections.synchronizedList(new ArrayList<KlinikaXPStruct.ThreadAction>());
		// With no client yet this call goes through Reconnect, which logs in itself, so the first
		// construction posts the login twice.
		HTTPJSONSendLoginPost(KlinikaXPData.optLogin);
		mExecute = new Thread(new Runnable() {
			public void run() {
				inExecute = true;
				Execute();
				inExecute = false;
			}
		});
		mExecute.start();

	}

	/**
	 * Creates the client only when none exists. In Debug the connect timeout is 30 s and the read
	 * timeout is 0, meaning no limit; otherwise both are 360 s.
	 */
	private void Reconnect() {
		if (httpclient == null) {
			HttpParams httpParameters = new BasicHttpParams();
			// Set the timeout in milliseconds until a connection is established.
			int timeoutConnection = 30000;
			if (!KlinikaXPSettings.Debug) {
				timeoutConnection = 360000;
			}
			HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
			// Set the default socket timeout (SO_TIMEOUT)
			// in milliseconds which is the timeout for waiting for data.
			int timeoutSocket = 0;
			if (!KlinikaXPSettings.Debug) {
				timeoutSocket = 360000;
			}
			HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
			httpclient = new DefaultHttpClient(httpParameters);
			HTTPJSONSendLoginPost(KlinikaXPData.optLogin);
		}
	}

	/**
	 * Posts the login form and parses the reply as a JSON object; any failure is logged and yields
	 * null.
	 */
	private JSONObject HTTPJSONSendLoginPost(List<NameValuePair> opt) {

		String result = null;
		JSONObject jArray = null;
		HttpResponse response = null;

		if (httpclient == null) {
			Reconnect();
		}

		try {
			HttpPost httppost = new HttpPost(KlinikaXPSettings.Sever + "act_login.php?method=login");

			httppost.setEntity(new UrlEncodedFormEntity(opt, "UTF-8"));
			try {
				response = httpclient.execute(httppost);
			} catch (UnknownHostException e) {
				if (e != null)
					Log.e("ThreadManagerLoginExecute", e.getMessage());
			}

		} catch (IOException e1) {
			if (e1 != null)
				Log.e("ThreadManagerLogin", e1.getMessage());
		}
		try {
			InputStream content = response.getEntity().getContent();

			BufferedReader reader = new BufferedReader(new InputStreamReader(content), 8);
			StringBuilder sb = new StringBuilder();
			String line = null;

			sb.append(reader.readLine() + "\n");

			while ((line = reader.readLine()) != null) {
				sb.append(line + "\n");
			}
			content.close();
			result = sb.toString();
		} catch (Exception e) {

			if (e != null)
				Log.e("Exception Login", e.getMessage());
		}

		try {
			jArray = new JSONObject(result);
		} catch (Exception e) {
			if (e != null)
				Log.e("log_tag_login_post", "Error converting json " + e.toString());
		}
		return jArray;
	}

	/**
	 * Sends one action's form and returns the reply as a JSON array, or null when the request or
	 * parsing fails. A reply that is not a JSON array drops the client and reconnects, which logs
	 * in again.
	 */
	private JSONArray HTTPJSONSendPost(List<NameValuePair> opt) {

		String result = null;
		JSONArray jArray;
		HttpResponse response = null;

		try {
			HttpPost httppost;
			// In Debug the URL also carries Xdebug session and profiling parameters for the PHP
			// server.
			if (KlinikaXPSettings.Debug) {
				httppost = new HttpPost(KlinikaXPSettings.Sever
						+ "data.php?XDEBUG_SESSION_START=devphp2&XDEBUG_PROFILE&method=postaction");
			} else {
				httppost = new HttpPost(KlinikaXPSettings.Sever + "data.php?method=postaction");
			}

			try {
				httppost.setEntity(new UrlEncodedFormEntity(opt, "UTF-8"));
				try {
					response = httpclient.execute(httppost);
				} catch (ClientProtocolException e) {
					if (e != null)
						Log.e("SendPost_CP", e.getMessage());
				}

			} catch (IOException e) {
				if (e != null)
					Log.e("ExecuteHttpost", e.getMessage());
			}
			try {
				InputStream content = response.getEntity().getContent();
				BufferedReader reader = new BufferedReader(new InputStreamReader(content), 8);
				StringBuilder sb = new StringBuilder();
				String line = null;

				sb.append(reader.readLine() + "\n");

				while ((line = reader.readLine()) != null) {
					sb.append(line + "\n");
				}
				content.close();
				result = sb.toString();
			} catch (Exception e) {
				if (e != null)
					Log.e("TM_log_tag_login", "Error reading result " + e.toString());
			}
			try {
				jArray = new JSONArray(result);
			} catch (JSONException e) {
				if (e != null)
					Log.e("TM_log_tag_login", "Error converting json " + e.toString());
				httpclient = null;
				Reconnect();
				jArray = null;
			}
		} catch (Exception e) {
			if (e != null)
				Log.e("TrySendPostError", e.getMessage());
			jArray = null;
		}
		return jArray;
	}

	/**
	 * Starts a worker only when inExecute is false; a worker that emptied the queue has already
	 * exited, so actions added since then wait for this call.
	 */
	public void Start() {
		if (!inExecute) {
			mExecute = new Thread(new Runnable() {
				public void run() {
					inExecute = true;
					Execute();
					inExecute = false;
				}
			});
			mExecute.start();
		}
	}

	/**
	 * Queues a new ThreadAction built from the given one's name, description, options and step; it
	 * does not start the worker.
	 */
	public void AddThread(KlinikaXPStruct.ThreadAction Thread) {
		KlinikaXPStruct.ThreadAction aThread = new KlinikaXPStruct.ThreadAction();
		aThread.setActName(Thread.getActName());
		aThread.setDesc(Thread.getDesc());
		aThread.setOpt(Thread.getOpt());
		aThread.setStep(Thread.getStepWiz());
		ThreadList.add(aThread);
	}

	private void Execute() {

		while (!ThreadList.isEmpty()) {

			Boolean IsOK = false;
			Integer tryExec = 0;
			// Snapshot of the head's options. Step ids are added to the live list for one post
			// only, then the list is reset to this snapshot so retries do not pile up duplicate
			// ids.
			List<NameValuePair> baseOpt = new ArrayList<NameValuePair>(ThreadList.get(0).getOpt());
			while (!IsOK && tryExec < 3) {
				try {
					// wstaw odpowiednie DOC_* do opt Thready
					switch (ThreadList.get(0).getStepWiz()) {
					// Steps 3 and 4 read Lastparam from the previous successful action, so they
					// depend on queue order; step 5 adds only DOC_ID.
					case 3:
						DocId = Lastparam.getString(0);
						DocTypeId = Lastparam.getString(1);
						DocNum = Lastparam.getString(2);

						ThreadList.get(0).getOpt().add(new BasicNameValuePair("DOC_ID", DocId));
						ThreadList.get(0).getOpt().add(new BasicNameValuePair("DOC_NUM", DocNum));
						ThreadList.get(0).getOpt()
								.add(new BasicNameValuePair("DOC_TYPE_ID", DocTypeId));
						break;
					case 4:
						VisId = Lastparam.getString(0);
						BadId = Lastparam.getString(1);
						ProfId = Lastparam.getString(2);

						ThreadList.get(0).getOpt().add(new BasicNameValuePair("DOC_ID", DocId));
						ThreadList.get(0).getOpt().add(new BasicNameValuePair("DOC_NUM", DocNum));
						ThreadList.get(0).getOpt()
								.add(new BasicNameValuePair("DOC_TYPE_ID", DocTypeId));
						ThreadList.get(0).getOpt().add(new BasicNameValuePair("WIZ_ID", VisId));
						ThreadList.get(0).getOpt().add(new BasicNameValuePair("PROF_ID", ProfId));
						break;
					case 5:
						ThreadList.get(0).getOpt().add(new BasicNameValuePair("DOC_ID", DocId));
						break;
					default:
						break;
					}

					JSONArray res = HTTPJSONSendPost(ThreadList.get(0).getOpt());
					ThreadList.get(0).getOpt().clear();
					ThreadList.get(0).getOpt().addAll(baseOpt);
					if (res != null) {
						// The reply's first element is the success flag; false counts as one
						// failed try.
						IsOK = res.getBoolean(0);
						if (!IsOK) {
							tryExec++;
						}
						try {
							if (IsOK) {
								// Lastparam changes only on success, so a failed action leaves the
								// previous ids for the next step.
								Lastparam = res.getJSONArray(1);
							}
						} catch (JSONException e) {
							if (e != null)
								Log.e("ThreadManager", e.getMessage());
						} catch (Exception e) {
							Log.e("ThreadManager", e.getMessage());
						}

					} else {
						IsOK = false;
						tryExec++;
					}
				} catch (Exception e) {
					IsOK = false;
					tryExec++;
					Log.e("ThreadManager", e.getMessage());
				}
			}
			// After three failed tries the head stays queued and the client is rebuilt, so the
			// outer loop retries it with a fresh login.
			if (IsOK) {
				ThreadList.remove(0);
			} else {
				httpclient = null;
				Reconnect();
			}
		}
	}

}

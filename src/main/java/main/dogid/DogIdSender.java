/*
 * A thread that gathers one animal's data from the clinic service and posts it as a form to a
 * registry, showing a horizontal progress dialog while it works. run resets progress, calls
 * sendToDogId and then closes the dialog. At each step the sending thread sets pos and posts
 * UpdateProgressDialog to the UI thread. sendToDogId requests method=animalinfo for AniId, falls
 * back to seller data for phone and city, and reads two SMS parameters. It then posts the form and
 * treats a reply of 10 or 11 as success; errors leave their message in LastErrorStr.
 */
package main.dogid;

import android.app.Activity;
import android.app.ProgressDialog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import main.klinikaxp.DataFromServices;
import main.klinikaxp.KlinikaXPData;
import main.klinikaxp.KlinikaXPSettings;
import main.klinikaxp.R;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;

public class DogIdSender extends Thread {
	private Activity mOwner = null;
	private String AniId = "";

	/**
	 * Holds the message of the last exception caught in sendToDogId; nothing here clears it before
	 * a new send.
	 */
	public String LastErrorStr = "";
	/** Address of the dog-tag registry that the animal's data is posted to. */
	public static String RegistryUrl = "https://www.vetopedia.pl/xp_lyssetka.php";

	private ProgressDialog m_ProgressDialog = null;

	private String ProgressText = "";
	/**
	 * Progress percentage from 0 to 100, written by the sending thread and read by
	 * UpdateProgressDialog on the UI thread.
	 */
	private int pos = 0;

	/**
	 * Must run on the UI thread, so it is always posted with runOnUiThread; the first call builds
	 * and shows the dialog, later calls only move the bar to pos.
	 */
	private Runnable UpdateProgressDialog = new Runnable() {
		public void run() {
			if (m_ProgressDialog == null) {
				m_ProgressDialog = new ProgressDialog(mOwner);
				m_ProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
				m_ProgressDialog.setCancelable(true);
				m_ProgressDialog.setTitle("Wysy\u0142anie danych do DogId...");
				m_ProgressDialog.setMax(100);
				m_ProgressDialog.setProgress(pos);
				m_ProgressDialog.show();
			}

			m_ProgressDialog.setProgress(pos);
		}
	};

	private Runnable CloseProgressDialog = new Runnable() {
		public void run() {
			if (m_ProgressDialog != null)
				m_ProgressDialog.dismiss();
		}
	};

	public DogIdSender(String aniId, Activity Owner) {
		mOwner = Owner;
		AniId = aniId;
	}

	/**
	 * Returns true only when the server answers HTTP 200 and the trimmed body is exactly "10" or
	 * "11"; any exception, other status or other body gives false. It blocks on network calls, so
	 * it runs on this thread and not the UI thread.
	 */
	public boolean sendToDogId() {

		HttpClient httpclient = new DefaultHttpClient();
		HttpPost httppost = new HttpPost(RegistryUrl);
		HttpResponse response = null;

		pos = 10;
		mOwner.runOnUiThread(UpdateProgressDialog);

		try {
			// The form fields below take fixed positions of this array, for example index 19 for
			// lyssetka and 11 for chip; a missing index throws JSONException, which skips the
			// post.
			JSONArray jArray = KlinikaXPData.HTTPJSONGet("method=animalinfo&aniid=" + AniId, mOwner);
			pos = 30;
			mOwner.runOnUiThread(UpdateProgressDialog);
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

			nameValuePairs.add(new BasicNameValuePair("lyssetka", jArray.getString(19)));
			nameValuePairs.add(new BasicNameValuePair("chip", jArray.getString(11)));
			nameValuePairs.add(new BasicNameValuePair("imiez", jArray.getString(1)));
			nameValuePairs.add(new BasicNameValuePair("wiekz", jArray.getString(7)));
			nameValuePairs.add(new BasicNameValuePair("rasa", jArray.getString(4)));

			Calendar c = Calendar.getInstance();
			// The month is zero-padded but the day is not: day 5 of month index 2 in year Y gives
			// "Y-03-5".
			String datasz = Integer.toString(c.get(Calendar.YEAR)) + "-";
			// Calendar.MONTH is zero-based
			int month = c.get(Calendar.MONTH) + 1;
			if (month < 10) {
				datasz = datasz + "0" + Integer.toString(month) + "-";
			} else {
				datasz = datasz + Integer.toString(month) + "-";
			}
			datasz = datasz + Integer.toString(c.get(Calendar.DAY_OF_MONTH));

			nameValuePairs.add(new BasicNameValuePair("datasz", datasz));
			nameValuePairs.add(new BasicNameValuePair("nazwisko", jArray.getString(13)));
			// raczej puste
			nameValuePairs.add(new BasicNameValuePair("imie", ""));

			// tel i miasto pobieramy najpierw z klienta
			// je¿eli puste pobieramy ze sprzedawcy
			String phone = jArray.getString(20);
			String miasto = jArray.getString(16);
			pos = 40;
			mOwner.runOnUiThread(UpdateProgressDialog);

			// If either phone or city is empty, one extra request fetches seller info and fills
			// only the empty ones; telc then tells the server which branch ran, 1 when the seller
			// request was made and 0 otherwise.
			if ((phone.compareTo("") == 0) || (miasto.compareTo("") == 0)) {
				JSONArray Sprzed = KlinikaXPData.HTTPJSONGet("method=GetSprzedInfo", mOwner);

				if (phone.compareTo("") == 0)
					phone = Sprzed.getString(7);
				if (miasto.compareTo("") == 0)
					miasto = Sprzed.getString(4);

				nameValuePairs.add(new BasicNameValuePair("telc", "1"));
			} else {
				nameValuePairs.add(new BasicNameValuePair("telc", "0"));
			}
			nameValuePairs.add(new BasicNameValuePair("miasto", miasto));

			pos = 50;
			mOwner.runOnUiThread(UpdateProgressDialog);

			nameValuePairs.add(new BasicNameValuePair("telefon", phone));
			nameValuePairs.add(new BasicNameValuePair("email", jArray.getString(21)));
			nameValuePairs.add(new BasicNameValuePair("sender", "XP " + Integer.toString(KlinikaXPSettings.VetCode)));

			// sprawd¿ czy u¿ywa SMS_IKlinika (001A) lub SMS_Lissetki (009)
			String smsEnabled = DataFromServices.getParamValue("IKlinika 001A", mOwner);
			String smsLissetky = DataFromServices.getParamValue("Lissetky-009", mOwner);
			pos = 60;
			mOwner.runOnUiThread(UpdateProgressDialog);

			// nosms is 1 when either parameter is exactly "T"; any other value, including empty,
			// gives 0.
			if ((smsEnabled.compareTo("T") == 0) || (smsLissetky.compareTo("T") == 0)) {
				nameValuePairs.add(new BasicNameValuePair("nosms", "1"));
			} else {
				nameValuePairs.add(new BasicNameValuePair("nosms", "0"));
			}
			// The form is URL-encoded as UTF-8 so names and cities with Polish letters keep their
			// characters.
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
			response = httpclient.execute(httppost);
			pos = 70;
			mOwner.runOnUiThread(UpdateProgressDialog);

		} catch (ClientProtocolException e) {
			LastErrorStr = e.getMessage();
		} catch (IOException e) {
			LastErrorStr = e.getMessage();
		} catch (JSONException e) {
			LastErrorStr = e.getMessage();
		} catch (Exception e) {
			LastErrorStr = e.getMessage();
		}

		String result = null;

		// A null response means the post failed above; then no body is read and the method returns
		// false.
		if (response != null && response.getStatusLine().getStatusCode() == 200) {
			try {
				InputStream content = response.getEntity().getContent();

				BufferedReader reader = new BufferedReader(new InputStreamReader(content), 8192);
				StringBuilder sb = new StringBuilder();
				String line = null;

				// The first readLine is appended as is, so an empty body becomes the text
				// "null\n", which still fails the final check.
				sb.append(reader.readLine() + "\n");

				while ((line = reader.readLine()) != null) {
					sb.append(line + "\n");
				}
				content.close();
				result = sb.toString();

			} catch (IOException e) {
				LastErrorStr = e.getMessage();
				return false;
			}
		}

		// Progress goes to 100 even when the send failed, just before run closes the dialog.
		pos = 100;
		mOwner.runOnUiThread(UpdateProgressDialog);

		// trim drops the '\n' added after each line read, so a body of "10\n" matches.
		return (result != null)
				&& ((result.trim().compareTo("10") == 0) || (result.trim().compareTo("11") == 0));

	}

	/**
	 * Shows the dialog at 0, sends, then closes the dialog on the UI thread whatever the result;
	 * the boolean from sendToDogId is not kept, so failures show only through LastErrorStr.
	 */
	@Override
	public void run() {
		pos = 0;
		ProgressText = mOwner.getString(R.string.LoadData);
		mOwner.runOnUiThread(UpdateProgressDialog);

		sendToDogId();

		mOwner.runOnUiThread(CloseProgressDialog);

	}
}

/*
 * Queues visit submissions and sends them one at a time, oldest first, from a single background
 * thread. Add appends a copy of the parameters and an animal id under the lock on Run, and Start
 * launches the worker if none is alive. For the head item the worker waits for a network, loads
 * the animal info, and posts the parameters, retrying every 5 seconds until the post succeeds. It
 * then polls the server state in checkVisState while updating a notification, and removes the
 * item. The thread clears mThread and ends when the queue is empty, and Stop only cuts that
 * polling short.
 */
package main.offline;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import common.NotificationHelper;

import java.util.ArrayList;
import java.util.List;

import main.klinikaxp.DataFromServices;
import main.klinikaxp.KlinikaXPData;
import main.klinikaxp.KlinikaXPSettings;
import main.synchronize.APIConnector;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class SaveNewVisits {
	private NotificationHelper mNotificationHelper;
	/**
	 * Static, so the counter is shared by all instances; it is incremented before each
	 * notification, so every visit gets its own notification id, the first being 2.
	 */
	private static Integer TaskId = 1;
	private Thread mThread = null;
	private boolean mStop = false;
	/**
	 * Index 0 is always the item being processed; Add and remove change the list only under the
	 * lock on Run.
	 */
	private ArrayList<VisitData> VisList = new ArrayList<SaveNewVisits.VisitData>();
	
	private Runnable Run = new Runnable() {
		
		@Override
		public void run() {
			while (true)
			{
				if (isNetworkAvailable())
				{
					// Reloaded on every pass, including each retry after a failed post.
					VisList.get(0).AniData = DataFromServices.getAnimalInfo(VisList.get(0).AniId, KlinikaXPSettings.CurrentActivity);
					SendVis();
					// isSend is set only when SendVis gets through the whole post without an
					// exception; otherwise the same item is retried after 5 seconds, starting
					// again from the network check.
					if (!VisList.get(0).isSend)
					{
						try {
							Thread.sleep(5000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						continue;
					}
					checkVisState();
					synchronized (Run)
					{
						remove(0);
						// The size check and the clearing of mThread share the lock with Add and
						// Start. An item added just before this check keeps the worker running,
						// and one added after it finds mThread null, so Start launches a new
						// thread.
						if (VisList.size()==0) { mThread = null; return; }
					}
				}
				else
				{
					try {
						Thread.sleep(5000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
			
		}
		
	};	
	
	public void Start()
	{
		// A finished thread cannot be started again, so each run gets a new one.
		synchronized (Run)
		{
			mStop = false;
			if (mThread == null || !mThread.isAlive()) (mThread = new Thread(Run)).start();
		}
	}
	
	public void Stop()
	{
		mStop = true;
	}
	
	/**
	 * The caller must still call Start for the item to be processed.
	 */
	public void Add(List<NameValuePair> params, String AniId)
	{
		VisitData V = new VisitData();
		V.opt.addAll(params);
		V.AniId = AniId;
		synchronized (Run)
		{
			VisList.add(V);
		}
	}

	private void remove(int index)
	{
		synchronized (Run) 
		{
			VisList.remove(index);
		}
	}
	
	/**
	 * This thread is never started here; because an unstarted thread is not alive, Start replaces
	 * it with a new one.
	 */
	public SaveNewVisits()
	{
		mThread = new Thread(Run);
	}
	
	/**
	 * Builds the notification title from animal info fields 13 and 1. It asks the server to delete
	 * the visit state first, so the polling that follows reads only this visit's progress.
	 */
	private void checkVisState()
	{

		String title = VisList.get(0).AniData[13]+", "+VisList.get(0).AniData[1];
		mNotificationHelper = new NotificationHelper(title);
		TaskId++;    	        	        	
		mNotificationHelper.createNotification(TaskId);
		try {
			KlinikaXPData.HTTPJSONGet("method=deleteStateVisit",
				KlinikaXPSettings.CurrentActivity);
		} catch (Exception e) {
			e.printStackTrace();
		}
		JSONArray data = null;
		// Counts consecutive polls that threw or returned fewer than 6 values; any well-formed
		// reply resets it, and the loop gives up on the 21st failure (21 > 20).
		int tryError = 0;
		do
		{
			if (mStop) return;
			data = null;
			try {
				data = KlinikaXPData.HTTPJSONGet("method=getStateVisit",
						KlinikaXPSettings.CurrentActivity);
			} catch (Exception e) {
				e.printStackTrace();	
			}
			try {
				//1:progress,2:IsOK,3:IsFinish,4:Error(string),5:Error(int),6:JSONInfo
				
				if (data.length()>=6)
				{
					Integer ProcState = data.getInt(0);
					String IsOK = data.getString(1);
					String IsFinish = data.getString(2);
					String ErrorStr = data.getString(3);
					Integer ErrorCode = data.getInt(4); 
					String ResData = data.getString(5);
					tryError = 0;
					// A finished reply sets isSaved from IsOK. A non-empty ResData reports
					// success, and an empty one reports ErrorStr, prefixed with a stock-shortage
					// message when ErrorCode is 1.
					if (IsFinish.compareTo("T")==0)
					{
						VisList.get(0).isSaved = (IsOK.compareTo("T") == 0);
						if (ResData.compareTo("")!=0)
						{
							try {
								@SuppressWarnings("unused")
								JSONObject json = new JSONObject(ResData);

							} catch (Exception e) {
								e.printStackTrace();
							}	
							mNotificationHelper.completed("Wizyta została zapisana.");							
						}
						else
						{
							VisList.get(0).ErrorCode = ErrorStr;
							if (ErrorCode == 1)
							{
								VisList.get(0).ErrorCode = "Brak leku na stanie: "+ErrorStr;
							}														
							mNotificationHelper.completed(VisList.get(0).ErrorCode);
						}
						return;
					}
					else 
					{					
						mNotificationHelper.progressUpdate(ProcState);
					}
				}
				else
				{
					tryError++;
				}
			} catch (Exception e) {
				tryError++;
				e.printStackTrace();
			}			
		}
		while (tryError <= 20);
		// Reached only after repeated failed polls; ErrorCode is still "" here unless something
		// set it earlier.
		mNotificationHelper.completed(VisList.get(0).ErrorCode);
	}	
	
	private boolean isNetworkAvailable() {
		ConnectivityManager connectivityManager 
			= (ConnectivityManager) KlinikaXPSettings.CurrentActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
		// Any active network counts, whether or not it is connected yet.
		return activeNetworkInfo != null;
	}
	
	private void SendVis()
	{
		try 
		{
			// Reconnects, logs in and posts on a new connector; an exception at any step leaves
			// isSend false, so the worker retries.
			APIConnector exec = new APIConnector(KlinikaXPData.optLogin);
			exec.Reconnect(2000);
			exec.Login();
			exec.HTTPJSONSendPost(VisList.get(0).opt);
			VisList.get(0).isSend = true;
		} catch (Exception e1) {
			e1.printStackTrace();
		}		
	}
	
	public static class VisitData
	{
		public List<NameValuePair> opt = new ArrayList<NameValuePair>();
		public JSONArray result=null;
		public boolean isSend = false;
		public boolean isSaved = false;
		public String ErrorCode = "";
		public int progress = 0;
		public String AniId = "";
		public String[] AniData = null;
	}
	
}

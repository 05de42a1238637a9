/*
 * Posts a status-bar notification that shows percentage progress, then replaces it with a
 * completion message the user can clear. createNotification must run first: it fetches the
 * NotificationManager, sets the ID and builds the ongoing notification that progressUpdate
 * re-posts with new text. completed and clearNotification both cancel by that same ID. The
 * Activity used is read from KlinikaXPSettings.CurrentActivity when the helper is constructed.
 */
package common;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import main.klinikaxp.KlinikaXPSettings;
import main.klinikaxp.R;

@SuppressWarnings("deprecation")
public class NotificationHelper {

	private NotificationManager mNotificationManager;
	private int NOTIFICATION_ID = 1;
	private Notification mNotification;
	private CharSequence mContentTitle;
	private PendingIntent mContentIntent;
	int icon;
	CharSequence tickerText;
	private Activity mContext = KlinikaXPSettings.CurrentActivity;
	private String title;

	public NotificationHelper(String title) {
		
		this.title = title;
		
	}

	public void setTitle(String t) {
		this.title = t;
		
	}
	public void createNotification(int newtask) {
		mNotificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
		// The caller's value becomes the ID, so tasks given different values get separate
		// notifications.
		NOTIFICATION_ID = newtask;
		icon = android.R.drawable.stat_sys_upload;
		tickerText = mContext.getString(R.string.SaveVisits);
		long when = System.currentTimeMillis();

        mNotification = new Notification(icon, tickerText, when);

        // The title is copied here, so a later setTitle changes only the completion notice, not
        // progress updates.
        mContentTitle = title;
        CharSequence contentText = "0%";
        Intent notificationIntent = new Intent();
        mContentIntent = PendingIntent.getActivity(mContext, 0, notificationIntent, 0);

        mNotification.setLatestEventInfo(mContext, mContentTitle, contentText, mContentIntent);
        // Marked ongoing, so the user cannot clear it while work runs.
        mNotification.flags = Notification.FLAG_ONGOING_EVENT;
        mNotificationManager.notify(NOTIFICATION_ID, mNotification);
		

	}
	
	public void progressUpdate(int percentageComplete) {
		CharSequence contentText = percentageComplete+"%";
		
		mNotification.setLatestEventInfo(mContext, mContentTitle, contentText, mContentIntent);
		mNotificationManager.notify(NOTIFICATION_ID, mNotification);
		
	}
	
	public void completed(String opis) {
		mNotificationManager.cancel(NOTIFICATION_ID);
		
		Notification completeNotification = new Notification(icon, tickerText, System.currentTimeMillis());
		try {
		mContext.getPackageManager();
		Intent completeIntent = new Intent();
		PendingIntent cIntent = PendingIntent.getActivity(mContext, 0, completeIntent, 0);
		completeNotification.setLatestEventInfo(mContext, title,opis, cIntent);
		// Auto-cancel removes the completion notice once it is tapped; any failure while building
		// it is only printed.
		completeNotification.flags = Notification.FLAG_AUTO_CANCEL;
		mNotificationManager.notify(NOTIFICATION_ID ,completeNotification);
		}catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public void clearNotification() {
		mNotificationManager.cancel(NOTIFICATION_ID);
		
	}
}

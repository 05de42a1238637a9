/*
 * Shows an error dialog with a retry button and a cancel button, and blocks the calling thread
 * until one is pressed, returning true for retry and false for cancel. The dialog is built on the
 * UI thread through runOnUiThread while the caller polls QueryEnd every 100 ms. The click handlers
 * set oK and QueryEnd, and the caller then posts the dismiss.
 */
package common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;

import main.klinikaxp.R;

public class ErrorAlert implements android.content.DialogInterface.OnKeyListener {
	private final Context mContext;
	private AlertDialog aDialog;
	private volatile boolean oK = false;
	private volatile boolean QueryEnd = false;

	public ErrorAlert(Context context) {
		mContext = context;
		

	}

	public boolean showErrorDialog(final String title, final String message) {
		QueryEnd = false;
		
		((Activity) mContext).runOnUiThread(new Runnable() {

			
			@Override
			public void run() {
				aDialog = new AlertDialog.Builder((Activity) mContext)
						.setTitle(title)
						.setMessage(message)
						.setOnKeyListener(ErrorAlert.this)
						.setPositiveButton("Pon\u00f3w pr\u00f3b\u0119",
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog,
											int which) {
										oK = true;
										QueryEnd = true;
									}
								})
						.setNegativeButton(mContext.getString(R.string.cancel),
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog,
											int which) {
										oK = false;
										QueryEnd = true;
									}
								}).show();
				aDialog.show();
				
				
			}
		});
		
		// Call only off the UI thread. An interrupt ends the wait silently and returns the last oK
		// value.
		try {
			while (!QueryEnd) {
				Thread.sleep(100);
			}
			((Activity) mContext).runOnUiThread(new Runnable() {

				
				@Override
				public void run() {
					aDialog.dismiss();
				}
			});
		} catch (Exception ex) {
		}
		

		return oK;
	}

	
	
	@Override
	public boolean onKey(DialogInterface dialog, int keyCode,
			KeyEvent event) {
		// consume every key so the blocking dialog cannot be escaped
		return true;
	}

}

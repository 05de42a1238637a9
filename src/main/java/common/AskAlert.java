/*
 * Shows question and information dialogs on an Activity's UI thread, and most methods make the
 * calling thread wait for the answer. Each blocking method resets QueryEnd and posts the dialog's
 * creation with runOnUiThread. It then polls QueryEnd every 100 ms. The button handlers set oK and
 * QueryEnd on the UI thread, after which the caller posts a dismiss and returns oK. Every method
 * shares the flags and aDialog. showYesNoDialogForThread does not wait: it returns at once and
 * runs the given Runnable on a new thread when Yes is pressed.
 */
package common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;

public class AskAlert implements android.content.DialogInterface.OnKeyListener {
	/**
	 * Every method casts this to Activity, so the constructor must be given an Activity.
	 */
	private final Context mContext;
	private AlertDialog aDialog;
	/**
	 * Button handlers write this on the UI thread and the polling thread reads it; volatile makes
	 * the writes visible across those threads.
	 */
	private volatile boolean oK = false;
	private volatile boolean QueryEnd = false;

	public AskAlert(Context context) {
		mContext = context;
		

	}

	/**
	 * Must be called off the UI thread, because the polling loop below would otherwise block the
	 * thread that has to deliver the button click.
	 */
	public boolean showYesNoDialog(final String message) {
		// Reset before posting, so a QueryEnd left true by an earlier answer cannot end this wait
		// at once.
		QueryEnd = false;
		
		((Activity) mContext).runOnUiThread(new Runnable() {

			
			@Override
			public void run() {
				// Not cancelable, so back cannot close the dialog without a handler running and
				// ending the wait.
				aDialog = new AlertDialog.Builder((Activity) mContext)
						.setTitle("Pytanie")
						.setCancelable(false)
						.setMessage(message)
						.setPositiveButton(android.R.string.yes,
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog,
											int which) {
										oK = true;
										QueryEnd = true;
									}
								})
						.setNegativeButton(mContext.getString(android.R.string.no),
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
		
		// If the sleep is interrupted, the exception is swallowed, no dismiss is posted and oK
		// keeps whatever value it last held.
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

	/**
	 * Returns without waiting. The dialog keeps the default cancelable setting, so back closes it
	 * and neither handler runs.
	 */
	public void  showYesNoDialogForThread(final String message,final Runnable r) {
		
		((Activity) mContext).runOnUiThread(new Runnable() {

			
			@Override
			public void run() {
				aDialog = new AlertDialog.Builder((Activity) mContext)
						.setTitle("Pytanie")
						.setMessage(message)
						.setPositiveButton(android.R.string.yes,
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog,
											int which) {
										// r runs on a fresh thread, so it may block or do long
										// work without holding up the UI thread.
										Thread t = new Thread(r);
										t.start();
									}
								})
						.setNegativeButton(mContext.getString(android.R.string.no),
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog,
											int which) {
									}
								}).show();

				aDialog.show();
				
				
			}
		});

	}

	
	
	/**
	 * Same blocking flow as showYesNoDialog; only the title differs.
	 */
	public boolean showYesNoDialogWarning(final String message) {
		QueryEnd = false;
		((Activity) mContext).runOnUiThread(new Runnable() {

			
			@Override
			public void run() {
				aDialog = new AlertDialog.Builder((Activity) mContext)
						.setTitle("Uwaga!")
						.setCancelable(false)
						.setMessage(message)
						.setPositiveButton(android.R.string.yes,
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog,
											int which) {
										oK = true;
										QueryEnd = true;
									}
								})
						.setNegativeButton(mContext.getString(android.R.string.no),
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

	/**
	 * There is only one button, so a wait that completes always returns true.
	 */
	public boolean showDialogOK(final String message) {
		QueryEnd = false;
		
		((Activity) mContext).runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				aDialog = new AlertDialog.Builder ((Activity)mContext)
				.setTitle("Informacja")
				.setCancelable(false)
				.setMessage(message)
				.setNeutralButton(android.R.string.yes , 
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								oK = true;
								QueryEnd = true;
							}
						})
						.show();
				aDialog.show();
			}
		});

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
	
	
	/**
	 * The caller supplies the title and both button labels; true means the positive button,
	 * labelled with yes, was pressed.
	 */
	public boolean showCustomQuery(final String title, final String message,final String yes, final String no) {
		QueryEnd = false;
		
		((Activity) mContext).runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				aDialog = new AlertDialog.Builder ((Activity)mContext)
				.setTitle(title)
				.setCancelable(false)
				.setMessage(message)
				.setPositiveButton(yes , 
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								oK = true;
								QueryEnd = true;
							}
						})
				.setNegativeButton(no , 
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								oK = false;
								QueryEnd = true;
							}
						})
						.show();
			}
		});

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

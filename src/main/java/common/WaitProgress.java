/*
 * Shows and updates a single ProgressDialog for an Activity from any thread, posting each
 * operation with runOnUiThread. Starting either a spinner or a horizontal bar first dismisses
 * whatever dialog is showing. The step and set calls then act on the dialog started most recently.
 */
package common;

import android.app.Activity;
import android.app.ProgressDialog;

public class WaitProgress {

	private Activity mOwner = null;
	ProgressDialog mProgressDialog = null;
	public WaitProgress(Activity owner) {
		mOwner = owner;
	}
	public void StartWait(final String title, final String message){
		mOwner.runOnUiThread(new Runnable() {
	        
	        @Override
	        public void run() {
	        	// This already runs on the UI thread, so runOnUiThread runs the nested stop
	        	// immediately and the old dialog is gone before the new one is shown.
	        	StopWait();
	        	
	        	mProgressDialog = ProgressDialog.show(mOwner,title,message);
	        }
	     });
	}
	
	public void StopWait(){
		mOwner.runOnUiThread(new Runnable() {
	        
	        @Override
	        public void run() {
	        	try {
	            if ( mProgressDialog != null && mProgressDialog.isShowing() ){
	            	mProgressDialog.dismiss();
	            }
	        	}catch(Exception ex) {
	        		ex.printStackTrace();
	        	}
	        	}
	     });
	}

	public void StopWaitProgress(){
		mOwner.runOnUiThread(new Runnable() {
	        
	        @Override
	        public void run() {
	        	try {
	            if ( mProgressDialog != null && mProgressDialog.isShowing() ){
	            	mProgressDialog.dismiss();
	            }
	        	}catch(Exception ex) {
	        		ex.printStackTrace();
	        	}
	        	}
	     });
	}
	public void StepWaitProgress(final int step){
		mOwner.runOnUiThread(new Runnable() {
	        
	        @Override
	        public void run() {
	            // Adds to the current value, so with max 50, three steps of 10 reach 30. A start
	            // must come first, because mProgressDialog is null until then.
	            mProgressDialog.setProgress(mProgressDialog.getProgress()+step);
	        }
	     });
	}
	public void SetWaitProgress(final int progress){
		mOwner.runOnUiThread(new Runnable() {
	        
	        @Override
	        public void run() {
	            mProgressDialog.setProgress(progress);
	        }
	     });
	}
	
	
	public void StartWaitProgress(final String title,final int max){
		mOwner.runOnUiThread(new Runnable() {
	        
	        @Override
	        public void run() {
	        	StopWaitProgress();
	        	
	        	mProgressDialog = new ProgressDialog(mOwner);
	        	mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
	        	// Not cancelable, so only StopWait or StopWaitProgress closes it.
	        	mProgressDialog.setCancelable(false);
	        	mProgressDialog.setTitle(title);
	        	mProgressDialog.show();
	        	mProgressDialog.setMax(max);
	        }
	     });
	}
	
	
}

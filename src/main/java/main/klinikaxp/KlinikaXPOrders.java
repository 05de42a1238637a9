/*
 * Requests GetOrders on a worker thread started in onCreate, with the WaitProgress indicator
 * started before the call and stopped after it.
 */
package main.klinikaxp;

import android.app.Activity;
import android.os.Bundle;

import common.WaitProgress;

public class KlinikaXPOrders extends Activity 
{
	private WaitProgress mProgress = null;
	
	private Runnable LoadData = new Runnable()
	{
		public void run()
		{
			mProgress.StartWait("", getString(R.string.LoadData));
			// The response is discarded here.
			KlinikaXPData.HTTPJSONGet("method=GetOrders", KlinikaXPOrders.this);
			mProgress.StopWait();
		}		
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		setContentView(R.layout.orders);
		mProgress = new WaitProgress(this);
		
		Thread t = new Thread(LoadData);
		t.start();
		
		super.onCreate(savedInstanceState);
	}
}

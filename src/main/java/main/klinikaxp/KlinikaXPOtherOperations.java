/*
 * Shows a one-row menu, and tapping that row starts a worker thread that fetches the medicines
 * still lacking a barcode, parses them into ItemsList and opens a dialog on the first one. The
 * dialog walks ItemsList through ItemListPos: Next moves forward or closes at the end, and Scan
 * launches an external barcode scanner with request code 12. onActivityResult sends the scanned
 * code for the current item on another worker thread, then moves forward the same way. ItemsList,
 * ItemListPos, dlg and the bcd_ views are shared by the loader thread, the dialog listeners and
 * onActivityResult.
 */
package main.klinikaxp;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class KlinikaXPOtherOperations  extends Activity  {
	
	private ListView SettingsList = null;
	private OrderAdapter m_adapter; 
	private ArrayList<KlinikaXPStruct.ImageItem> m_orders = null;
	private JSONArray jArray = null;
	// barCode dialog
	private TextView bcd_Nazwa = null;
	private TextView bcd_Procducent = null;
	private TextView bcd_Qty_Jm = null;
	private TextView bcd_postac_opak = null;
	private LinearLayout bcd_ll_onhand = null;
	private Button bcd_cancel = null;
	private Button bcd_next = null;
	private Button bcd_scan = null;
	private Dialog dlg = null;
	/**
	 * Rows still lacking a barcode, refilled on each load; ItemListPos indexes the row shown in
	 * the dialog.
	 */
	private ArrayList<KlinikaXPStruct.LekBarCode> ItemsList = new ArrayList<KlinikaXPStruct.LekBarCode>();
	/**
	 * -1 means nothing loaded or the load returned no rows; UpdateDialogData and RunDialog do
	 * nothing while it holds.
	 */
	private int ItemListPos = -1;
	
	private ProgressDialog m_progressDialog = null;
	/**
	 * Runs on a worker thread, so each UI change (progress dialog, barcode dialog) is posted
	 * through runOnUiThread.
	 */
	private Runnable RunExec = new Runnable() {
		@Override
		public void run() {
			runOnUiThread(new Runnable() {
				
			   @Override
			     public void run() {
				   m_progressDialog = ProgressDialog.show(KlinikaXPOtherOperations.this, "", getString(R.string.LoadData));
			   }
			 });
			// The flag is raised only for the duration of this request and lowered right after it.
			KlinikaXPData.isLongQuery = true;
			jArray = KlinikaXPData.HTTPJSONGet("method=GetLekNotSetBarCode",KlinikaXPOtherOperations.this);
			KlinikaXPData.isLongQuery = false;
			
			KlinikaXPData.Reconnect(0);
			KlinikaXPData.maintainConnection();
			JSONArray jData = null;
			// Cleared so that a second tap replaces the list instead of appending to it.
			ItemsList.clear();
			for (int i = 0;i < jArray.length();i++)
			{   
				try {
					// Each row is an array read by position: id, name, quantity, form, producer,
					// unit, packaging; a row that fails to parse is logged and skipped, so
					// ItemsList can be shorter than jArray.
					jData = jArray.getJSONArray(i);
					KlinikaXPStruct.LekBarCode o = new KlinikaXPStruct.LekBarCode();
					o.ItemId = jData.getString(0); 
			
					o.Nazwa = jData.getString(1);
					o.Qty = jData.getString(2);
					o.Postac = jData.getString(3);
					o.Producent = jData.getString(4);
					o.Jm = jData.getString(5);
					o.Opakowanie = jData.getString(6);
					ItemsList.add(o);
				}
				catch (JSONException e) {
					e.printStackTrace();
				}

			}
			// Posted after the show call from the same thread, so the UI queue runs the dismiss
			// after the show.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					m_progressDialog.dismiss();
				}
			});
			// The dialog opens only for a non-empty result, always starting again at the first
			// row.
			if (ItemsList.size() > 0)
			{
				ItemListPos = 0;
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						RunDialog();
					}
				});
			}
			else ItemListPos = -1;
		}
	};
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        // SETTHEME
        DatabaseHandlerParams dbParam = new DatabaseHandlerParams(this);
        	// An empty value, or any value other than Light or Black, keeps the default theme.
        	String theme = dbParam.getParamValue("Theme");
        	if (theme.compareTo("") != 0)
        {
        	if (theme.compareTo("Light") == 0)// if theme is LIGHT
        	{
        		// Both the application and the activity theme are set before setContentView so the
        		// layout inflates with it.
        		getApplication().setTheme(R.style.KlinikaXPThemeLight);
        	    super.setTheme(R.style.KlinikaXPThemeLight);
        	}
        	else if (theme.compareTo("Black") == 0) // if theme is BLACK
        	{
        		getApplication().setTheme(R.style.KlinikaXPThemeBlack);
        		super.setTheme(R.style.KlinikaXPThemeBlack);
        	}
        }
        dbParam.close();
        setContentView(R.layout.settings);
        
        
        SettingsList = (ListView)findViewById(R.id.SettingList);
        // Publishes this activity through a static field of KlinikaXPSettings.
        KlinikaXPSettings.CurrentActivity = this;
        m_orders = new ArrayList<KlinikaXPStruct.ImageItem>();      
        this.m_adapter = new OrderAdapter(this,R.layout.settingsrow,m_orders);
        SettingsList.setAdapter(this.m_adapter);
        
        
        // The only menu entry, so it is position 0 in the click switch below.
        KlinikaXPStruct.ImageItem item = new KlinikaXPStruct.ImageItem();
        item.ImageResource = R.drawable._share;
        item.Title = "Kody kreskowe";
        item.rowText = "Przypisywanie kodów kreskowych do leków";
        m_orders.add(item);
        
        SettingsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        	
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
 			switch (position)
 			{
 			case 0: // lista kodow do uzupelnienia
 			{
 				// Keeps the network request off the UI thread; each tap starts a new loader
 				// thread.
 				Thread t = new Thread(RunExec);
 				t.start();
 			}
 			}
            }
          });
        super.onCreate(savedInstanceState);
    }
	/**
	 * Copies ItemsList[ItemListPos] into the dialog: the name becomes the title, so bcd_Nazwa is
	 * hidden, and the producer row is hidden when empty; for example, Qty "10" and Jm "szt" show
	 * as "10 szt".
	 */
	private void UpdateDialogData()
	{
		if (dlg != null && ItemListPos != -1)
		{
			KlinikaXPStruct.LekBarCode o = ItemsList.get(ItemListPos);
			bcd_Nazwa.setVisibility(View.GONE);
			dlg.setTitle(o.Nazwa);
			bcd_Procducent.setText(o.Producent);
			if (o.Producent.compareTo("") == 0)
			{
				bcd_Procducent.setVisibility(View.GONE);
			}
			else
			{
				bcd_Procducent.setVisibility(View.VISIBLE);
			}
			bcd_Qty_Jm.setText(o.Qty + " " + o.Jm);
			bcd_postac_opak.setText(o.Postac + ", " + o.Opakowanie);
		}
	}
	/**
	 * Builds a new Dialog on each call and rebinds every bcd_ field, so the fields always point at
	 * the most recent dialog.
	 */
	private void RunDialog()
	{
// SHOW DIALOG
		if (ItemListPos != -1)
		{
			dlg = new Dialog(this);
			dlg.setContentView(R.layout.barcode_dialog);
			bcd_Nazwa = (TextView)dlg.findViewById(R.id.bcd_nazwa);
			bcd_Procducent  = (TextView)dlg.findViewById(R.id.bcd_producent);
			bcd_Qty_Jm      = (TextView)dlg.findViewById(R.id.bcd_qty_jm);
			bcd_postac_opak = (TextView)dlg.findViewById(R.id.bcd_postac_opk);
			bcd_ll_onhand   = (LinearLayout) dlg.findViewById(R.id.bcd_LL_onhand);
			bcd_cancel      = (Button)dlg.findViewById(R.id.bcd_cancel);
			bcd_next        = (Button)dlg.findViewById(R.id.bcd_next);
			bcd_scan        = (Button)dlg.findViewById(R.id.bcd_scan);
			
			UpdateDialogData();
			// ONCLICK CANCEL
			bcd_cancel.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v)
				{
					dlg.dismiss();
				}
			});
			// Skips the current item without saving anything; with 3 items at position 2 it closes
			// the dialog and leaves ItemListPos at 2.
			bcd_next.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v)
				{
					if (ItemListPos < ItemsList.size() - 1)
					{
						ItemListPos++;
						UpdateDialogData();
					}
					else
					{
						dlg.dismiss();
					}
				}
			});
			
			bcd_scan.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v)
				{
					// The catch below also covers ActivityNotFoundException when no app handles
					// the SCAN action; it then opens the store through a market: URI, and if
					// nothing handles that either, through the web address.
					String QR_CODE = "QR_CODE";
					try
					{
						Intent intent = new Intent("com.google.zxing.client.android.SCAN");
						intent.putExtra("SCAN_FORMATS", "CODE_39,CODE_93,CODE_128,DATA_MATRIX,ITF,CODABAR,EAN_13,EAN_8,UPC_A," + QR_CODE);
						// Request code 12 must match the case handled in onActivityResult.
						startActivityForResult(intent, 12);
					}
					catch (Exception e) {
						try {
							Uri marketUri = Uri.parse("market://details?id=com.google.zxing.client.android");
							Intent marketIntent = new Intent(Intent.ACTION_VIEW,marketUri);
							startActivity(marketIntent);
						}
						catch (ActivityNotFoundException ee)
						{
							Uri marketUri = Uri.parse("http://play.google.com/store/apps/details?id=com.google.zxing.client.android");
							Intent marketIntent = new Intent(Intent.ACTION_VIEW,marketUri);
							startActivity(marketIntent);
						}
					}
				}
			});
			dlg.show();
		}
	}
	/**
	 * Sends the request without waiting; the response is ignored and failures are only logged, and
	 * both values go into the query string exactly as passed.
	 */
	private void UpdateBarcode(final String ItemId,final String NewBarcode)
	{
		Thread t = new Thread(new Runnable() {

			@Override
			public void run() {
				try
				{
					String param = "method=SetBarCodeToItemId&ITEM_ID=" + ItemId + "&BARCODE=" + NewBarcode;
					KlinikaXPData.HTTPJSONGet(param,KlinikaXPOtherOperations.this);
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		});
		t.start();
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		switch (requestCode)
		{
			case 12:
			{
				// Only a successful scan is sent, but a cancelled scan still advances, so the
				// cancelled item is skipped.
				if (resultCode == RESULT_OK)
				{
					String contents = data.getStringExtra("SCAN_RESULT");
					UpdateBarcode(ItemsList.get(ItemListPos).ItemId,contents);
				}
				if (ItemListPos < ItemsList.size() - 1)
				{
					ItemListPos++;
					UpdateDialogData();
				}
				else
				{
					dlg.dismiss();
				}
			}
			break;
			default:
				super.onActivityResult(requestCode, resultCode, data);
			break;
		}
	}
	/**
	 * Row adapter for the menu list; it reuses convertView when given one and reads rows through
	 * getItem, not through the items field.
	 */
	private class OrderAdapter extends ArrayAdapter<KlinikaXPStruct.ImageItem> { 
        private ArrayList<KlinikaXPStruct.ImageItem> items; 
        public OrderAdapter(Context con, int txtViewResourceId, ArrayList<KlinikaXPStruct.ImageItem> items) { 
                super(con, txtViewResourceId, items); 
                this.items = items; 
        } 
       @Override 
        public View getView(int position, View convertView, ViewGroup parent) { 
                View v = convertView; 
                if (v == null) { 
                        LayoutInflater vi = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
                        v = vi.inflate(R.layout.settingsrow, null);
                } 
                KlinikaXPStruct.ImageItem o = getItem(position); 
                if (o != null) { 
                	ImageView img = (ImageView) v.findViewById(R.id.ImageSettingRow);
              		TextView tv = (TextView) v.findViewById(R.id.TextRow);
                	TextView Title = (TextView) v.findViewById(R.id.TextTitle);
                	
            		img.setImageResource(o.ImageResource);
                	tv.setText(o.rowText);
                	Title.setText(o.Title);
               } 
                return v; 
        } 
	}
}

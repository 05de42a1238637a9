/*
 * Lets the user build the list of procedures for an animal's visit: pick a procedure type, then a
 * subtype, and the drugs and services each one brings are loaded into that procedure. Worker
 * threads fetch data, either over HTTP as JSON or from the local SQLite store when synchronisation
 * is on, and hand each dialog to the UI thread with runOnUiThread. While loading items, a worker
 * blocks in polling loops until the quantity or batch-series dialog it asked for is closed, so
 * only one of these dialogs is open at a time. The procedure being built is always the last
 * element of m_orders. On accept, the list is reordered, master items are linked, and the result
 * is copied into KlinikaXPNewVisits.Prof before the activity finishes.
 */
package main.klinikaxp;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Collections;

import main.db.DataFromSQLite;
import main.klinikaxp.KlinikaXPStruct.LekiAndZabiegi;
import main.klinikaxp.KlinikaXPStruct.MagDostItem;
import main.klinikaxp.KlinikaXPStruct.ProfType;
import main.klinikaxp.KlinikaXPStruct.SzczepNK;

import org.json.JSONArray;
import org.json.JSONException;

public class KlinikaXPProf extends Activity {

	/**
	 * Procedures chosen so far; backs m_adapter, and the workers append items to its last element.
	 */
	private ArrayList<ProfType> m_orders = null;
	/**
	 * Procedure types offered in the type dialog, rebuilt by getDataProf without codes already in
	 * m_orders.
	 */
	private ArrayList<ProfType> dialog_orders = null;
	/**
	 * Subtypes of the last chosen procedure, filled by getDataSubProf for SelectSubProfTypeDialog.
	 */
	private ArrayList<SzczepNK> SubProf_orders = null;
	private Dialog qtyDialog;
	/**
	 * Set true by QtyAsk only after qtyDialog points to the new dialog, so a worker does not poll
	 * an old, already closed dialog.
	 */
	private boolean qtyShowDialog = false;
	private ListView MyList = null;
	private OrderAdapter m_adapter;
	private OrderAdapter_option dialog_adapter;
	private OrderAdapter_SubProf SubProf_adapter;
	private Dialog dialog;
	private ProgressDialog m_ProgressDialog = null;
	private String ProgressText = "";
	/**
	 * Written by OrderAdapter.getView for each row it draws.
	 */
	private ProfType o = null;
	private Button AddNewProf = null;
	private Button BtnOk = null;
	/**
	 * Item whose quantity the QtyAsk dialog edits; the worker reads UseCount back from it once the
	 * dialog closes.
	 */
	private LekiAndZabiegi QtyLekZab = null;
	private String AniId = null;
	/**
	 * Species of the animal, fetched once per activity and reused by later type lookups.
	 */
	private String AniGat = null;
	/**
	 * Item whose stock batches GetMagDost loads and assigns.
	 */
	private LekiAndZabiegi LastUseLek = null;
	/**
	 * Batch-series dialog; kept after it closes, so a worker must check isShowing rather than null
	 * alone.
	 */
	private Dialog m_dialog = null;
	private SeriaAdapter s_adapter = null;
	/**
	 * Set true once series selection is settled: auto-assigned, nothing to choose, chosen in full,
	 * or cancelled.
	 */
	private boolean SeriaShowDialog = false;
	/**
	 * Replaces any open progress dialog with a new one showing the current ProgressText; set
	 * ProgressText before posting this.
	 */
	private Runnable UpdateProgressText = new Runnable()
	{
		@Override
		public void run()
		{
			if (m_ProgressDialog != null)
			{
				m_ProgressDialog.dismiss();
			}
			m_ProgressDialog = ProgressDialog.show(KlinikaXPProf.this, "",ProgressText);
		}
	};
	/**
	 * Closes the progress dialog and refreshes the main list, which is how items added by worker
	 * threads become visible.
	 */
	private Runnable CloseProgress = new Runnable()
	{
		@Override
		public void run()
		{
			// Assumes a progress dialog was already created by UpdateProgressText or GetMagDost.
			if (m_ProgressDialog.isShowing() ) 
			{
				m_ProgressDialog.dismiss();
			}
			if( m_adapter != null) m_adapter.notifyDataSetChanged();
		}
	};
	/**
	 * Runs on the UI thread once getDataProf has filled dialog_orders, and offers those types in a
	 * list dialog.
	 */
	private Runnable SelectProfTypeDialog = new Runnable()
	{
		@Override
		public void run()
		{
			runOnUiThread(CloseProgress);
			dialog = new Dialog(KlinikaXPProf.this);
			dialog.setContentView(R.layout.wizproftype);
			dialog.setTitle("Rodzaj zabiegu: ");
			dialog.setCancelable(true);
			LinearLayout BtnLL = (LinearLayout)dialog.findViewById(R.id.BtnLL);
			BtnLL.setVisibility(View.GONE);
			MyList = (ListView)dialog.findViewById(R.id.listItem);
			dialog_adapter = new OrderAdapter_option(KlinikaXPProf.this,R.layout.wizproftyperow, dialog_orders);
			MyList.setAdapter(dialog_adapter);
			MyList.setOnItemClickListener(new OnItemClickListener(){
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,	int position, long arg3) 
				{
					ProfType o = (ProfType)MyList.getItemAtPosition(position);
					// Appending to the adapter also appends to m_orders, making this procedure the
					// last element that the next loaders fill.
					m_adapter.add(o);
					dialog.dismiss();
					// Items and subtypes are loaded off the UI thread because they need network or
					// database calls.
					Thread t = new Thread(RunableSelectSubProfTypeDialog);
					t.start();
				}
			});
			dialog.show();
		}
	};
	/**
	 * Runs on the UI thread after getDataSubProf; the chosen subtype's name, id and amount are
	 * copied into the last procedure's subtype before its items are loaded.
	 */
	private Runnable SelectSubProfTypeDialog = new Runnable()
	{
		@Override
		public void run()
		{
			runOnUiThread(CloseProgress);
			dialog = new Dialog(KlinikaXPProf.this);
			dialog.setContentView(R.layout.wizproftype);
			dialog.setTitle(R.string.SelectType);
			dialog.setCancelable(true);
			LinearLayout BtnLL = (LinearLayout)dialog.findViewById(R.id.BtnLL);
			BtnLL.setVisibility(View.GONE);
			MyList = (ListView)dialog.findViewById(R.id.listItem);
			SubProf_adapter = new OrderAdapter_SubProf(KlinikaXPProf.this,R.layout.wizproftyperow, SubProf_orders);
			MyList.setAdapter(SubProf_adapter);
			MyList.setOnItemClickListener(new OnItemClickListener(){
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,	int position, long arg3) 
				{
					SzczepNK o = (SzczepNK)MyList.getItemAtPosition(position);
					// The last element of items is the procedure just picked in
					// SelectProfTypeDialog.
					m_adapter.items.get(m_adapter.items.size() - 1).getProfSubType().setSzczepName(o.getSzczepName());
					m_adapter.items.get(m_adapter.items.size() - 1).getProfSubType().setSzczepienieId(o.getSzczepienieId());
					m_adapter.items.get(m_adapter.items.size() - 1).getProfSubType().setAMount(Double.toString(o.getAMount()));
					dialog.dismiss();
					Thread t = new Thread(RunableLoadLekZabSubProf);
					t.start();
				}
			});
			// A single subtype is selected automatically without showing the dialog
			if(SubProf_orders.size() == 0)	dialog.dismiss();
			else  if(SubProf_orders.size() == 1)
			{
				SzczepNK o = SubProf_orders.get(0);
				m_adapter.items.get(m_adapter.items.size() - 1).getProfSubType().setSzczepName(o.getSzczepName());
				m_adapter.items.get(m_adapter.items.size() - 1).getProfSubType().setSzczepienieId(o.getSzczepienieId());
				m_adapter.items.get(m_adapter.items.size() - 1).getProfSubType().setAMount(Double.toString(o.getAMount()));
				dialog.dismiss();
				Thread t = new Thread(RunableLoadLekZabSubProf);
				t.start();
			} 
			else dialog.show();
		}
	};
	/**
	 * Started as a separate thread by the item loaders, which join it and then poll
	 * SeriaShowDialog. It loads stock batches for LastUseLek off the UI thread, then on the UI
	 * thread either shows a chooser (several batches), assigns the only batch directly (one
	 * batch), or marks selection as done (none).
	 */
	private Runnable GetMagDost = new Runnable() 
	{
		@Override
		public void run() 
		{
			runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					if (m_ProgressDialog != null)
					{
						m_ProgressDialog.dismiss();
					}
					m_ProgressDialog = ProgressDialog.show(KlinikaXPProf.this, "",
							getString(R.string.LoadData));
				}
			});
			// Batches are fetched only when none of the item's stock is assigned yet.
			if(LastUseLek.getDost().getUse() == 0)
			{
				LastUseLek.setDost(DataFromServices.getMagDost(LastUseLek.GetItemId(),KlinikaXPProf.this));
			}
			runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					// With more than one batch, the user picks batches until the needed quantity
					// is covered.
					if(LastUseLek.getDost().getDost().size() > 1)
					{
						m_dialog = new Dialog(KlinikaXPProf.this);
						m_dialog.setContentView(R.layout.selectseria);

						ListView l = (ListView)m_dialog.findViewById(R.id.serialist);
						s_adapter = new SeriaAdapter(KlinikaXPProf.this,R.layout.row_seria,LastUseLek.getDost().getDost());
						m_dialog.setTitle(LastUseLek.GetNazwa());
						l.setAdapter(s_adapter);
						l.setOnItemClickListener(new OnItemClickListener()
						{
							@Override
							public void onItemClick(AdapterView<?> parent, View view, int position, long id)
							{
								MagDostItem ItemClick = LastUseLek.getDost().getDost().get(position);
								// Tapping an empty batch calls NotUseDost for it instead of
								// assigning quantity from it.
								if(ItemClick.getQty() <= 0)
								{
									LastUseLek.NotUseDost(ItemClick.getSeria(), ItemClick.getItemId());
									s_adapter.notifyDataSetChanged();
								}
								else
								{
									// Quantity still to cover: UseCount plus PozCount minus what
									// is already assigned; e.g. 2 + 1 - 1.5 gives 1.5 from this
									// batch.
									double count = LastUseLek.UseCount + LastUseLek.PozCount;
									count = count - LastUseLek.getDostAll().getUse();
									LastUseLek.UseDost(ItemClick.getSeria(), ItemClick.getItemId(),count);
									// The dialog closes only when this batch holds at least the
									// remaining quantity; otherwise it stays open for another
									// batch.
									if(ItemClick.getQty() >= count)
									{
										SeriaShowDialog = true;
										m_dialog.dismiss();
									}
									s_adapter.notifyDataSetChanged();
								}
							}
						});
						// Cancelling must also set SeriaShowDialog, or the waiting worker would
						// never leave its polling loop.
						m_dialog.setOnCancelListener(new OnCancelListener()
						{
							@Override
							public void onCancel(DialogInterface dialog) 
							{
								SeriaShowDialog = true;
								m_dialog.dismiss();
							}
						});
						m_ProgressDialog.dismiss();
						m_dialog.show();						 
					}
					else if(LastUseLek.getDost().getDost().size() == 1)
					{
						MagDostItem mDost = LastUseLek.getDost().getDost().get(0);
						// A single batch receives the whole quantity, UseCount plus PozCount,
						// without asking.
						LastUseLek.UseDost(mDost.getSeria(), mDost.getItemId(),LastUseLek.UseCount + LastUseLek.PozCount);
						SeriaShowDialog = true;
					}
					else SeriaShowDialog = true;
					if (m_ProgressDialog != null)
					{
						m_ProgressDialog.dismiss();
					}
				}
			});
		}
	};
	/**
	 * Worker that loads procedure types; AniGat is fetched only on the first run, then getDataProf
	 * fills dialog_orders before the dialog is posted.
	 */
	private Runnable RunableSelectProfTypeDialog = new Runnable()
	{
		@Override
		public void run()
		{
			runOnUiThread(UpdateProgressText);
			// AniId comes from the intent extras in onCreate.
			if(AniGat == null) AniGat = getAniGat("method=GetAnimalGat&aniid=" + AniId);
			getDataProf("method=GetProfType&gat=",AniGat);
			runOnUiThread(SelectProfTypeDialog);
		}
	};
	/**
	 * Worker that loads the items of the chosen subtype into the last procedure's subtype list.
	 */
	private Runnable RunableLoadLekZabSubProf = new Runnable()
	{
		@Override
		public void run()
		{ 
			ProgressText = getString(R.string.LoadingItemsProf);
			runOnUiThread(UpdateProgressText);
			// Category "2" with the subtype id selects subtype items, while category "1" with the
			// procedure code selects the procedure's own items.
			getDataItemsSubProf("method=GetProfItem","2",Integer.toString(m_adapter.items.get(m_adapter.items.size() - 1).getProfSubType().getSzczepienieId()));
			runOnUiThread(CloseProgress);
		}
	};
	/**
	 * Searches for an item by id, first in every procedure's own items and then in every subtype's
	 * items, returning the first match or null.
	 */
	private LekiAndZabiegi FindFromItemId(String ItemId)
	{
		for(int i = 0;i < m_orders.size();i++)
		{
			ArrayList<LekiAndZabiegi> LekZB = m_orders.get(i).getLekZab();
			for(int j = 0;j < LekZB.size();j++)
			{
				if(LekZB.get(j).GetItemId().compareTo(ItemId) == 0) return LekZB.get(j);
			}
		}
		// Subtype lists are searched only after all procedure lists, so a procedure item wins over
		// a subtype item with the same id.
		for(int i = 0;i < m_orders.size();i++)
		{
			ArrayList<LekiAndZabiegi> LekZB = m_orders.get(i).getProfSubType().getLekZab();
			for(int j = 0;j < LekZB.size();j++)
			{
				if(LekZB.get(j).GetItemId().compareTo(ItemId) == 0) return LekZB.get(j);
			}
		}
		return null;
	}
	/**
	 * Shows a modal dialog on the UI thread to edit QtyLekZab.UseCount; the item loaders wait
	 * until it closes.
	 */
	private Runnable QtyAsk = new Runnable()
	{
		@Override
		public void run()
		{
			qtyShowDialog = false;
			qtyDialog = new Dialog(KlinikaXPProf.this);
			qtyDialog.setContentView(R.layout.qtyask);
			qtyDialog.setTitle(R.string.QtyAskTitle);
			// Not cancellable, so it closes only through the OK or Cancel buttons the worker waits
			// on.
			qtyDialog.setCancelable(false);
			TextView ItemName = (TextView)qtyDialog.findViewById(R.id.QtyItemName);
			TextView JM = (TextView)qtyDialog.findViewById(R.id.AskJM);
			EditText Qty = (EditText)qtyDialog.findViewById(R.id.qty);
			ItemName.setText(QtyLekZab.GetNazwa());
			JM.setText(QtyLekZab.GetJM());
			// Prefilled with the quantity from the item data.
			Qty.setText(Double.toString(QtyLekZab.UseCount));
			Button OK = (Button)qtyDialog.findViewById(R.id.QtyBtnOK);
			Button Cancel = (Button)qtyDialog.findViewById(R.id.QtyBtnCancel);
			Cancel.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View arg0)
				{
					qtyDialog.dismiss();
				}
			});
			OK.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					EditText Qty = (EditText)qtyDialog.findViewById(R.id.qty);
					try{
						// A comma is accepted as decimal separator; "1,5" is parsed as 1.5.
						QtyLekZab.UseCount = Double.parseDouble(Qty.getText().toString().replace(',', '.'));
					}
					catch(NumberFormatException e){
						// An unparsable entry leaves the dialog open so the user can correct it.
						return;
					}
					qtyDialog.dismiss();
				}
			});
			qtyDialog.show();
			// Set only after show(), so a waiting worker sees a showing dialog once the flag is
			// true.
			qtyShowDialog = true;
		}
	};
	/**
	 * Worker that loads the picked procedure's own items, then its subtypes, and finally posts the
	 * subtype dialog.
	 */
	private Runnable RunableSelectSubProfTypeDialog = new Runnable()
	{
		@Override
		public void run()
		{
			ProgressText = getString(R.string.LoadingItemsProf);
			runOnUiThread(UpdateProgressText);
			// getDataItemsProf may block for quantity and batch dialogs before this worker moves
			// on to subtypes.
			getDataItemsProf("method=GetProfItem","1",m_adapter.items.get(m_adapter.items.size() - 1).getProfCode());
			ProgressText = getString(R.string.DownloadSubTypeProf);
			runOnUiThread(UpdateProgressText);
			getDataSubProf("method=GetSzczepNK&ProfCode=",m_adapter.items.get(m_adapter.items.size() - 1).getProfCode());
			runOnUiThread(SelectSubProfTypeDialog);
		}
	};
	/**
	 * Shows a toast from the worker threads that load the lists.
	 */
	private void ShowToast(final String message)
	{
		runOnUiThread(new Runnable()
		{
			public void run()
			{
				Toast.makeText(getBaseContext(), message, Toast.LENGTH_LONG).show();
			}
		});
	}
	/**
	 * Returns the first element of the JSON array the server returns, or null with a toast when
	 * the request returns nothing or throws.
	 */
	private String getAniGat(String opt)
	{
		String g = null;
		JSONArray jArray;
		try {
			jArray = KlinikaXPData.HTTPJSONGet(opt,this);
			if(jArray != null)
			{
				g = jArray.getString(0);
			}
			else
			{
				ShowToast(getString(R.string.ErrorLoadData));	
			}
		}
		catch (Exception e1)
		{
			ShowToast(e1.getMessage());
		}
		return g;
	}
	/**
	 * Adjusts gross prices so that a list totals newValue. The difference newValue minus the
	 * current sum goes entirely to the last service; with no service, the last goods item gets the
	 * difference per unit. For a service at 30 and goods at 20 with newValue 60, the service
	 * becomes 40. For goods alone at 20 with UseCount 2, PozCount 0 and newValue 30, the price
	 * becomes 20 + 10/2 = 25. An empty list is left unchanged.
	 */
	private void OrderCalc(double newValue,ArrayList<LekiAndZabiegi> LekZab)
	{
		double roz;
		if(LekZab.size() == 0) return;
		double CenaB = 0;
		boolean IsSet = false;
		for(int i = LekZab.size() - 1;i >= 0;i--)
		{	
			CenaB += LekZab.get(i).GetCenaSprzBrt();
		}
		// Only the first service found from the end is changed, then the loop stops.
		for(int i = LekZab.size() - 1;i >= 0;i--)
		{
			if(LekZab.get(i).GetIsTowar()) continue;
			roz = newValue - CenaB;
			LekZab.get(i).SetCenaSprzBrt(LekZab.get(i).GetCenaSprzBrt() + roz);
			IsSet = true;
			break;
		}
		if(IsSet) return;
		for(int i = LekZab.size() - 1;i >= 0;i--)
		{
			if(LekZab.get(i).GetIsTowar() == false) continue;
			double d = LekZab.get(i).UseCount;
			// Divided by the item's quantity so that the total moves by the full difference.
			roz = (newValue - CenaB) / (d + LekZab.get(i).PozCount);
			LekZab.get(i).SetCenaSprzBrt(LekZab.get(i).GetCenaSprzBrt() + roz);
			return;
		}
	}
	/**
	 * Applies the stored theme before super.onCreate so it takes effect, restores procedures
	 * already chosen for the visit, and at once starts loading procedure types for a new one.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		DatabaseHandlerParams dbParam = new DatabaseHandlerParams(this);
		String theme = dbParam.getParamValue("Theme");
		// An empty or unknown theme value keeps the default theme.
		if(theme.compareTo("") != 0)
		{
			if(theme.compareTo("Light") == 0) 
			{
				getApplication().setTheme(R.style.KlinikaXPThemeLight);
				setTheme(R.style.KlinikaXPThemeLight);
			}
			else if(theme.compareTo("Black") == 0) 
			{
				getApplication().setTheme(R.style.KlinikaXPThemeBlack);
				setTheme(R.style.KlinikaXPThemeBlack);
			}
		}
		dbParam.close();
		super.onCreate(savedInstanceState);
	    setContentView(R.layout.wizproftype);
	    KlinikaXPSettings.CurrentActivity = this;
	    if(getIntent().getExtras() != null)
	    {
		    AniId = getIntent().getExtras().getString("AniId");
	    }
	    m_orders = new ArrayList<ProfType>();
	    m_adapter = new OrderAdapter(this,R.layout.wizproftyperow, m_orders);
	    // Procedures chosen earlier in this visit are shown again and count against the limit of
	    // four.
	    if(KlinikaXPNewVisits.Prof != null) m_orders.addAll(KlinikaXPNewVisits.Prof);
	    ListView myList = (ListView)findViewById(R.id.listItem);
	    myList.setAdapter(m_adapter);
	    // The type dialog opens automatically on entry, without a press of the add button.
	    Thread t = new Thread(RunableSelectProfTypeDialog);
	    t.start();
		ProgressText = getString(R.string.DownloadProfType);
	    AddNewProf = (Button)findViewById(R.id.BtnAddNext);
	    BtnOk = (Button)findViewById(R.id.BtnProfAccept);
	    AddNewProf.setOnClickListener(new OnClickListener()
	    {
			@Override
			public void onClick(View v) 
		    {
				// At most four procedures per visit; a fifth press only shows a toast.
				if(  m_orders.size() < 4 )
				{
					ProgressText = getString(R.string.DownloadProfList);
				    Thread t = new Thread(RunableSelectProfTypeDialog);
				    t.start();
				}
				else Toast.makeText(KlinikaXPProf.this, R.string.NoMoreProf, Toast.LENGTH_LONG).show();
		    }
	    });
		// Finalises the list and hands it back through KlinikaXPNewVisits.Prof.
		BtnOk.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				// Rabies procedures are moved to the end of the list
				if(m_orders.size() > 1)
				{
					// Each rabies procedure found before the last place is swapped with the last
					// element; e.g. [R, A, B] becomes [B, A, R]. The order of the others can
					// change.
					for(int i=0;i<m_orders.size()-1;i++)
					{
						if(m_orders.get(i).GetIsWsciekl() == true)
						{
							Collections.swap(m_orders, i, m_orders.size() -1);
						}
					}
					m_adapter.notifyDataSetChanged();
				}	
				// Pick a master item per procedure and link goods to it
				if (m_orders.size() > 0 && KlinikaXPSettings.IsDBNew1())
				{
					// For each procedure one service is chosen as master and the goods get its id
					// in masterItemId; this runs only when KlinikaXPSettings.IsDBNew1() is true.
					for (int i = 0; i < m_orders.size(); i++)
					{
						ArrayList<LekiAndZabiegi> LekZab = m_orders.get(i)
								.getLekZab();
						// Procedures with no items of their own are skipped, subtype items
						// included.
						if (LekZab.size() > 0)
						{
							String MasterItemId = "";
							for (int j = 0; j < LekZab.size(); j++)
							{
								if (LekZab.get(j).isMaster == true)
								{
									MasterItemId = LekZab.get(j).GetItemId();
									if (j > 0)
									{
										Collections.swap(LekZab, j, 0);
									}
									break;
								}
							}
							// Without a flagged master, the first service in the procedure list
							// becomes master and moves to the front.
							if (MasterItemId.compareTo("") == 0)
							{
								for (int j = 0; j < LekZab.size(); j++)
								{
									if (LekZab.get(j).GetIsTowar() == false)
									{
										LekZab.get(j).isMaster = true;
										LekZab.get(j).masterItemId = "";
										MasterItemId = LekZab.get(j).GetItemId();
										Collections.swap(LekZab, j, 0);
										break;
									}
								}
							}
							ArrayList<LekiAndZabiegi> LekZabSub = m_orders.get(i)
									.getProfSubType().getLekZab();
							// Only when the procedure list has neither a flagged master nor a
							// service is the subtype list searched the same way.
							if (MasterItemId.compareTo("") == 0)
							{
								for (int j = 0; j < LekZabSub.size(); j++)
								{
									if (LekZabSub.get(j).isMaster == true)
									{
										MasterItemId = LekZabSub.get(j).GetItemId();
										if (j > 0)
										{
											Collections.swap(LekZabSub, j, 0);
										}
										break;
									}
								}
							}
							if (MasterItemId.compareTo("") == 0)
							{
								for (int j = 0; j < LekZabSub.size(); j++)
								{
									if (LekZabSub.get(j).GetIsTowar() == false)
									{
										LekZabSub.get(j).isMaster = true;
										LekZabSub.get(j).masterItemId = "";
										MasterItemId = LekZabSub.get(j).GetItemId();
										Collections.swap(LekZabSub, j, 0);
										break;
									}
								}
							}
							// Every subtype item loses its master flag, and subtype goods point to
							// the chosen master id, which stays empty if no service was found.
							for (int j = 0; j < LekZabSub.size(); j++)
							{
								if (LekZabSub.get(j).GetIsTowar() == true)
								{
									LekZabSub.get(j).masterItemId = MasterItemId;
								}
								LekZabSub.get(j).isMaster = false;
							}
							// Main-list goods not flagged as master point to the same master id.
							for (int j = 0; j < LekZab.size(); j++)
							{
								if (LekZab.get(j).GetIsTowar() == true && LekZab.get(j).isMaster == false)
								{
									LekZab.get(j).masterItemId = MasterItemId;
								}
							}
						}
					}
				}
				// The shared list is replaced in place, so other holders of it see the new
				// contents.
				KlinikaXPNewVisits.Prof.clear();
				KlinikaXPNewVisits.Prof.addAll(m_orders);
				setResult(Activity.RESULT_OK);
				getIntent().putExtra("IsOK", true);
				finish();
			}
		});
	}
	/**
	 * Fills dialog_orders with procedure types for the species, from SQLite when synchronisation
	 * is on, otherwise from JSON rows: 0 code, 1 name, 2 valid days, 3 remind, 4 species, 5
	 * amount, 6 rabies flag, with 7 euthanasia and 8 castration when a row has at least nine
	 * fields.
	 */
	private void getDataProf(String opt,String gat)
	{
		
		if(KlinikaXPSettings.useSynchronize == true)
		{
			dialog_orders = DataFromSQLite.getDataProf(m_orders, gat, this);
		}
		else
		{
		JSONArray jArray;
		try {
				jArray = KlinikaXPData.HTTPJSONGet(opt + gat,this);
				if(jArray != null)
				{
					// The old list is replaced only after a response arrives; with a null
					// response, dialog_orders keeps its previous contents.
					dialog_orders = null;
					dialog_orders = new ArrayList<ProfType>();		
					for(int i=0;i<jArray.length();i++){
							try 
							{
								JSONArray json_data = jArray.getJSONArray(i);
								ProfType o1 = new ProfType();
								o1.setProfCode(json_data.getString(0));
								o1.setProfName(json_data.getString(1));
								try
								{
									// A blank or non-numeric valid-days field becomes 0.
									if(json_data.getString(2).compareTo("") != 0)
									{
										o1.setWazneDni(json_data.getInt(2));
									}
									else
									{
										o1.setWazneDni(0);
									}
								}
								catch(JSONException ex1)
								{
									o1.setWazneDni(0);
								}
								o1.setRemindOn(json_data.getString(3));
								o1.setGatunekId(json_data.getString(4));
								o1.setAMount(json_data.getString(5));
								o1.SetIsWsciekl(json_data.getString(6));
								if(json_data.length() > 8)
								{
									o1.Eutanazja = json_data.getString(7).compareTo("T") == 0;
									o1.IsCastration = json_data.getString(8).compareTo("T") == 0;
								}
								boolean IsWsciekl = false;
								// A rabies type is hidden when any chosen procedure, or its
								// subtype, is already rabies.
								if(o1.GetIsWsciekl() == true)
								{
									for(int k=0;k< m_orders.size();k++)
									{
										if(m_orders.get(k).GetIsWsciekl() == true || m_orders.get(k).getProfSubType().GetIsWsciekl() == true)
										{
											IsWsciekl = true;
										}
									}
								}
								// Codes already in m_orders are hidden, so a type can be added
								// only once.
								boolean IsUsed = false;
								for(int j = 0;j < m_orders.size();j++)
								{
									if(o1.getProfCode().compareTo(m_orders.get(j).getProfCode()) == 0)
									{
										IsUsed = true;
									}
								}
								// A row with missing or wrong-typed fields is logged and skipped;
								// the others are still added.
								if(!IsUsed && !IsWsciekl)  dialog_orders.add(o1);
							} catch (JSONException e) 
							{
								Log.e("BACKGROUND_PROC", "ERROR: " + jArray.optString(i));
							}
					}
				}
				else
				{
					ShowToast(getString(R.string.ErrorLoadData));	
				}
			}
			catch (Exception e1)
			{
				ShowToast(e1.getMessage());
			}
		}
	}
	/**
	 * Fills SubProf_orders with subtypes of a procedure code, from SQLite or JSON rows: 0 id, 1
	 * name, 2 amount, 3 rabies flag.
	 */
	private void getDataSubProf(String opt,String ProfCode)
	{
		
		if(KlinikaXPSettings.useSynchronize == true)
		{
			SubProf_orders = DataFromSQLite.getDataSubProf(m_orders, ProfCode, this);
		}
		else
		{
		JSONArray jArray;
		try {
				jArray = KlinikaXPData.HTTPJSONGet(opt + ProfCode,this);
			if(jArray != null)
			{
				SubProf_orders = null;
				SubProf_orders = new ArrayList<SzczepNK>();
				for(int i=0;i<jArray.length();i++)
				{
					try 
					{
						JSONArray json_data = jArray.getJSONArray(i);
						SzczepNK o1 = new SzczepNK();
						o1.setSzczepienieId(json_data.getInt(0));
						o1.setSzczepName(json_data.getString(1));
						o1.setAMount(json_data.getString(2));
						o1.SetIsWsciekl(json_data.getString(3));
						boolean IsWsciekl = false;
						if(o1.GetIsWsciekl() == true)
						{
							// The last procedure is left out of the check because it is the parent
							// just added, so its own rabies flag does not hide its subtypes.
							for(int k=0;k< m_orders.size() - 1;k++)
							{
								if(m_orders.get(k).GetIsWsciekl() == true || m_orders.get(k).getProfSubType().GetIsWsciekl() == true)
								{
									IsWsciekl = true;
								}
							}
						}
						if(!IsWsciekl) SubProf_orders.add(o1);
					}
					catch (JSONException e) 
					{
						Log.e("BACKGROUND_PROC", "ERROR: " + jArray.optString(i));
					}
				}
			}
			else
			{
				ShowToast(getString(R.string.ErrorLoadData));	
			}
		}
		catch (Exception e1)
		{
			ShowToast(e1.getMessage());
		}
		}
	}
	/**
	 * Loads the items of a procedure into the last procedure's own list. For each item it reads
	 * fields, withdrawal periods and dosage, may ask for the quantity and a batch series, and
	 * blocks this worker until those dialogs close. It must run on a worker thread, never the UI
	 * thread.
	 */
	private void getDataItemsProf(String opt,String CatId,String CodeTypeBad)
	{
		JSONArray jArray=null;
		ArrayList<LekiAndZabiegi> LZ = new ArrayList<LekiAndZabiegi>();
		try {
				if(KlinikaXPSettings.useSynchronize == true)
				{
					LZ = DataFromSQLite.getDataItemsProf(CatId, CodeTypeBad, this);
				}
				else
				{
					jArray = KlinikaXPData.HTTPJSONGet(opt + "&CatId=" + CatId + "&CodeTypeBad=" + CodeTypeBad,this);
				}
				// In synchronised mode jArray stays null, so only a non-empty SQLite result is
				// processed; an empty one adds nothing.
				if((jArray != null) || (LZ.size() > 0))
				{
					int Mc = 0;
					if(KlinikaXPSettings.useSynchronize == true)
					{
						Mc = LZ.size();
					}
					else
					{
						Mc = jArray.length();
					}
					for(int i=0;i<Mc;i++)
					{
						try 
						{
							JSONArray json_data = null;
							LekiAndZabiegi o1 = new LekiAndZabiegi() ;
							if(KlinikaXPSettings.useSynchronize == true)
							{
								 o1 = LZ.get(i);
							}
							else
							{
								 json_data = jArray.getJSONArray(i);
								 o1.SetItemId(json_data.getString(0));
								 o1.SetNazwa(json_data.getString(1));
								 o1.UseCount = json_data.getDouble(2);
								 // Column 3 set to "T" makes the quantity dialog appear for this
								 // item.
								 o1.QtyAsk = json_data.getString(3).compareTo("T") == 0;
								 
								 o1.SetJM(json_data.getString(5));
								 o1.SetCenaSprzBrt(json_data.getDouble(6));
								 o1.SetFromProf(true);
								 o1.setRP(json_data.getString(15).compareTo("T") == 0);
								 // The VAT field loses its "%" and the exempt marker "zw." maps to
								 // 0, so "23%" becomes 23.
								 String VatCode = json_data.getString(7);
								 VatCode = VatCode.replace("%", "");
								 if(VatCode.compareTo("zw.") == 0) VatCode = "0";
								 o1.SetVatCode(Integer.parseInt(VatCode));
								 o1.SetIsTowar(json_data.getString(8).compareTo("T") == 0);
								 // Goods take quantity and stock from columns 2 and 10; if either
								 // is missing the quantity falls back to 1. Services always use 1.
								 if(o1.GetIsTowar())
								 {
									 try
									 {
										 o1.UseCount = json_data.getDouble(2);
										 o1.SetStan(json_data.getDouble(10));
									 }
									 catch (JSONException e) 
									 {
									 	o1.UseCount = 1;
									 }
								 }
								 else o1.UseCount = 1;
								 o1.SetIsWskiekl(json_data.getString(9));
								 // The master flag in column 16 is read only for services when
								 // IsDBNew1 is true; goods are never master.
								 if(KlinikaXPSettings.IsDBNew1() && !o1.GetIsTowar()) o1.isMaster = json_data.getString(16).compareTo("T") == 0;
								 else o1.isMaster = false;
						   	 }
							 // Withdrawal periods for milk, meat, eggs and honey plus a disease id
							 // and name, either from the server or converted from the SQLite
							 // string array into a JSONArray so both paths share the same reading
							 // code.
							 JSONArray kar = null;
							 try
							 {
								 if(KlinikaXPSettings.useSynchronize == false)
								 {
									 kar = KlinikaXPData.HTTPJSONGet("method=GetKarencja&ItemId=" + o1.GetItemId() + "&AniId="+ KlinikaXPNewVisits.AniId,this);
								 }
								 else
								 {
									 String[] k = DataFromSQLite.GetKarencja(o1.GetItemId(),KlinikaXPNewVisits.AniId,this);
									 if(k != null)
									 {
										 kar = new JSONArray();
										 for(int j=0;j<k.length;j++) kar.put(k[j]);
									 }
								 }
								if(kar != null && kar.length() > 0)
								{
									o1.karencjaMleko = kar.getString(0);
									o1.karencjaMieso = kar.getString(1);
									o1.karencjaJaja = kar.getString(2);
									o1.karencjaMiod = kar.getString(3);
									o1.ChorobaId = kar.getString(4);
									o1.ChorobaPol = kar.getString(5);
								}
								else
								{
									// Fall back to the withdrawal periods sent with the item
									try
									{
										// In synchronised mode json_data is null, so this fallback
										// throws and the empty catch leaves the periods unset.
										o1.karencjaMleko = json_data.getString(11);
										o1.karencjaMieso = json_data.getString(12);
										o1.karencjaJaja = json_data.getString(13);
										o1.karencjaMiod = json_data.getString(14);
									}
									catch(Exception ex)
									{}
								}
							 }
							 catch (JSONException e) 
							 {
								e.printStackTrace();
							 } 
							 catch (Exception e) 
							 {
								e.printStackTrace();
							 }
							 try
							 {
								 if(KlinikaXPSettings.useSynchronize == true)
								 {
									 o1.Dosage = DataFromSQLite.getDawka(o1.GetItemId(),KlinikaXPNewVisits.AniId,this);
								 }
								 else
								 {
									JSONArray dawk = KlinikaXPData.HTTPJSONGet("method=GetDawka&ItemId=" + o1.GetItemId() + "&AniId="+ KlinikaXPNewVisits.AniId,this);
									if(dawk != null)
									{
										if(dawk.length() > 0) o1.Dosage = dawk.getString(0);
									}
								 }
							 }
							 catch (JSONException e) 
							 {
								e.printStackTrace();
							 } 
							 catch (Exception e) 
							 {
								e.printStackTrace();
							 }
							 // The worker closes the progress dialog, posts QtyAsk, and waits for
							 // the user before the item is added.
							 if(o1.QtyAsk)
							 {
								 QtyLekZab = o1;
								 runOnUiThread(CloseProgress);
								 qtyShowDialog = false;
								 runOnUiThread(QtyAsk);
								 // Wait until the quantity dialog is shown, then until it is closed
								 try
								 {
									 // wait(1000) rechecks qtyShowDialog at most every second, so
									 // this loop ends soon after the dialog is shown.
									 synchronized(QtyAsk) 
									 {
									 	while (qtyShowDialog == false) 
									 	{
									 		QtyAsk.wait(1000); 
									 	}
									 }
								 } catch (Exception ex){ Log.e("KlinikaXPProf", "Error QtyAsk.wait(): " + ex.getMessage()); }
								 // Polls every 100 ms until the user presses OK or Cancel.
								 while(qtyDialog.isShowing())
								 {
									 try 
									 {
									 	Thread.sleep(100);
									 } catch (InterruptedException e) 
									 {
									 	Log.e("KlinikaXPProf", "Error Sleep Qty: " + e.getMessage());
									 }
								 }
								 runOnUiThread(UpdateProgressText);
								 // After Cancel, UseCount keeps its earlier value.
								 o1.UseCount = QtyLekZab.UseCount;
							 }
							 LastUseLek = o1;
							 // Clears the assigned quantity before batch selection.
							 o1.getDost().setUse(0);
							 boolean selectSeria = false;
							 // SERIA 2 asks for a batch for every item, SERIA 1 only for items
							 // with the RP flag, any other value never.
							 if(KlinikaXPSettings.SERIA == 2)
							 {
								 selectSeria = true;
							 }
							 else if(KlinikaXPSettings.SERIA == 1)
							 {
								 if(o1.isRP()) selectSeria = true;
							 }
							 if(selectSeria == true)
							 {
								 Thread t = new Thread(GetMagDost); 
								 SeriaShowDialog = false;
								 t.start();
								 // join returns once GetMagDost has posted its UI work, not once
								 // the user has chosen.
								 t.join();
								 try
								 {
									 // Waits for SeriaShowDialog, which in the several-batch case
									 // is set only when the chooser closes.
									 synchronized(t) 
									 {
										 while (SeriaShowDialog == false) 
										 {
											 t.wait(1000); 
										 }
									 }
								 } catch (Exception ex){ Log.e("KlinikaXPProf", "Error QtyAsk.wait(): " + ex.getMessage()); }
								 // Extra wait while a batch chooser is still showing.
								 if(m_dialog != null)
								 {
									 while(m_dialog != null && m_dialog.isShowing())
									 {
										 try 
										 {
											 Thread.sleep(100);
										 } catch (InterruptedException e) 
										 {
											 Log.e("KlinikaXPProf", "Error Sleep Qty: " + e.getMessage());
										 }
									 }
								 }
							 }
							 // The profile id is the 1-based position of the procedure the item
							 // joins, which is the last one.
							 o1.SetProfId(m_adapter.items.size());
							 m_adapter.items.get(m_adapter.items.size() - 1).getLekZab().add(o1);
						} 
						catch (JSONException e) 
						{
							e.printStackTrace();
						}
					}
				}	
			}
			catch (Exception e1)
			{
				ShowToast(e1.getMessage());
			}
	}
	/**
	 * Same steps as getDataItemsProf, but the item goes into the last procedure's subtype list,
	 * column 2 is used only for goods, and a failed request shows a toast.
	 */
	private void getDataItemsSubProf(String opt,String CatId,String CodeTypeBad)
	{
		JSONArray jArray=null;
		ArrayList<LekiAndZabiegi> LZ = new ArrayList<LekiAndZabiegi>();
		try {
				if(KlinikaXPSettings.useSynchronize == true)
				{
					LZ = DataFromSQLite.getDataItemsProf(CatId, CodeTypeBad, this);
				}
				else
				{
					jArray = KlinikaXPData.HTTPJSONGet(opt + "&CatId=" + CatId + "&CodeTypeBad=" + CodeTypeBad,this);
				}
				if((jArray != null) || (LZ.size() > 0))
				{
					int Mc = 0;
					if(KlinikaXPSettings.useSynchronize == true)
					{
						Mc = LZ.size();
					}
					else
					{
						Mc = jArray.length();
					}
					for(int i=0;i<Mc;i++)
					{
						try 
						{
							 JSONArray json_data = null;
							 LekiAndZabiegi o1 = new LekiAndZabiegi() ;
							 if(KlinikaXPSettings.useSynchronize == true)
							 {
								 o1 = LZ.get(i);
							 }
							 else
							 {
								json_data = jArray.getJSONArray(i);
								o1.SetItemId(json_data.getString(0));
								o1.SetNazwa(json_data.getString(1));
								 o1.QtyAsk = json_data.getString(3).compareTo("T") == 0;
								o1.SetJM(json_data.getString(5));
								o1.SetCenaSprzBrt(json_data.getDouble(6));
				 				o1.SetFromProf(true);
				 				 o1.setRP(json_data.getString(15).compareTo("T") == 0);
				 				String VatCode = json_data.getString(7);
				 				VatCode = VatCode.replace("%", "");
				 				if(VatCode.compareTo("zw.") == 0) VatCode = "0";
				 				o1.SetVatCode(Integer.parseInt(VatCode));
				 				o1.SetIsTowar(json_data.getString(8).compareTo("T") == 0);
				 				if(o1.GetIsTowar())
				 				{
				 					try
				 					{
				 						o1.UseCount = json_data.getDouble(2);
				 						o1.SetStan(json_data.getDouble(10));
				 					}
				 					catch (JSONException e) 
				 					{
				 						o1.UseCount = 1;
				 					}
				 				}
				 				else o1.UseCount = 1;
				 				o1.SetIsWskiekl(json_data.getString(9));
								if(KlinikaXPSettings.IsDBNew1() && !o1.GetIsTowar()) o1.isMaster = json_data.getString(16).compareTo("T") == 0;
								else o1.isMaster = false;
							 }
							try
							{
								JSONArray kar = null;
								if(KlinikaXPSettings.useSynchronize == false)
								{
									kar = KlinikaXPData.HTTPJSONGet("method=GetKarencja&ItemId=" + o1.GetItemId() + "&AniId="+ KlinikaXPNewVisits.AniId,this);
								}
								else
								{
									String[] k = DataFromSQLite.GetKarencja(o1.GetItemId(),KlinikaXPNewVisits.AniId,this);
									if(k != null)
									{
										kar = new JSONArray();
										for(int j=0;j<k.length;j++) kar.put(k[j]);
									}
								}
		 				      	if(kar != null && kar.length() > 0)
		 				      	{
		 				      		o1.karencjaMleko = kar.getString(0);
		 				      		o1.karencjaMieso = kar.getString(1);
		 				      		o1.karencjaJaja = kar.getString(2);
		 				      		o1.karencjaMiod = kar.getString(3);
		 				      		o1.ChorobaId = kar.getString(4);
		 				      		o1.ChorobaPol = kar.getString(5);		 				      			
		 				      	}
		 				      	else
		 				      	{
		 				      		// Fall back to the withdrawal periods sent with the item
		 				      		try
		 				      		{
			 				      		o1.karencjaMleko = json_data.getString(11);
				 				        o1.karencjaMieso = json_data.getString(12);
				 				        o1.karencjaJaja = json_data.getString(13);
				 				        o1.karencjaMiod = json_data.getString(14);
		 				      		}
		 				      		catch(Exception ex)
		 				      		{}
		 				      	}
							 }
							 catch (JSONException e) 
							 {
								e.printStackTrace();
							 } 
							 catch (Exception e) 
							 {
								e.printStackTrace();
							 }
							 try
							 {							 
								 if(KlinikaXPSettings.useSynchronize == true)
								 {
									 o1.Dosage = DataFromSQLite.getDawka(o1.GetItemId(),KlinikaXPNewVisits.AniId,this);
								 }
								 else
								 {
									JSONArray dawk = KlinikaXPData.HTTPJSONGet("method=GetDawka&ItemId=" + o1.GetItemId() + "&AniId="+ KlinikaXPNewVisits.AniId,this);
									if(dawk != null)
									{
										if(dawk.length() > 0) o1.Dosage = dawk.getString(0);
									}
								 }
							 }
							 catch (JSONException e) 
							 {
								e.printStackTrace();
							 } 
							 catch (Exception e) 
							 {
								e.printStackTrace();
							 }
							 if(o1.QtyAsk)
							 {
								 QtyLekZab = o1;
								 runOnUiThread(CloseProgress);
								 qtyShowDialog = false;
								 runOnUiThread(QtyAsk);
								 // Wait until the quantity dialog is shown, then until it is closed
								 try
								 {
									 synchronized(QtyAsk) 
									 {
										while (qtyShowDialog == false) 
										{
											QtyAsk.wait(1000);								  
										}
									 }
								 } catch (Exception ex){ Log.e("KlinikaXPProf", "Error QtyAsk.wait(): " + ex.getMessage()); }
								 while(qtyDialog.isShowing())
								 {
									 try 
									 {
										 Thread.sleep(100);
									 } catch (InterruptedException e) 
									 {
										 Log.e("KlinikaXPProf", "Error Sleep Qty: " + e.getMessage());
									 }
								 }
								 runOnUiThread(UpdateProgressText);
								 o1.UseCount = QtyLekZab.UseCount;
							 }
							 LastUseLek = o1;
							 o1.getDost().setUse(0);
							 boolean selectSeria = false;
							 if(KlinikaXPSettings.SERIA == 2)
							 {
								 selectSeria = true;
							 }
							 else if(KlinikaXPSettings.SERIA == 1)
							 {
								 if(o1.isRP()) selectSeria = true;
							 }
							 if(selectSeria == true)
							 {
								 Thread t = new Thread(GetMagDost); 
								 SeriaShowDialog = false;
								 t.start();
								 t.join();
								 try
								 {
									 synchronized(t) 
									 {
										while (SeriaShowDialog == false) 
										{
											t.wait(1000);								  
										}
									 }
								 } catch (Exception ex){ Log.e("KlinikaXPProf", "Error QtyAsk.wait(): " + ex.getMessage()); }
								 if(m_dialog != null)
								 {
									 while(m_dialog != null && m_dialog.isShowing())
									 {
										 try 
										 {
											 Thread.sleep(100);
										 } catch (InterruptedException e) 
										 {
											 Log.e("KlinikaXPProf", "Error Sleep Qty: " + e.getMessage());
										 }
									 }
								 }
							 }
							 o1.SetProfId(m_adapter.items.size());
							 // Subtype items are kept apart from the procedure's own items so the
							 // accept handler can choose a master among them.
							 m_adapter.items.get(m_adapter.items.size() - 1).getProfSubType().getLekZab().add(o1);
						} 
						catch (JSONException e) 
						{
							Log.e("BACKGROUND_PROC", "ERROR: " + jArray.optString(i));
						}
					}
				}
				else
				{
					ShowToast(getString(R.string.ErrorLoadData));	
				}
			}
			catch (Exception e1)
			{
				ShowToast(e1.getMessage());
			}
	}
	/**
	 * Draws each chosen procedure: its name with any subtype name, the list of its items, and a
	 * delete icon.
	 */
	private class OrderAdapter extends ArrayAdapter<ProfType>
	{
		private ArrayList<ProfType> items;
		public OrderAdapter(Context context, int textViewResourceId,ArrayList<ProfType> items) 
		{
			super(context, textViewResourceId, items);
			this.items = items;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) 
		{
			View v = convertView;
			if (v == null) 
			{
				String inflater = Context.LAYOUT_INFLATER_SERVICE;
				LayoutInflater vi;
				vi = (LayoutInflater)getContext().getSystemService(inflater);
				v = vi.inflate(R.layout.wizproftyperow, null);
			}
			// Assigns the activity field o instead of a local, so each row's click handler
			// captures its own copy in item.
			o = getItem(position);
			if (o != null) 
			{
				TextView t0 = (TextView) v.findViewById(R.id.RowText);
				if (t0 != null) 
				{
					t0.setGravity(Gravity.TOP | Gravity.LEFT);
					t0.setTypeface(Typeface.DEFAULT_BOLD);
					if (o.getProfSubType().getSzczepName() != null)
					{
						t0.setText(o.getProfName() + " : "+ o.getProfSubType().getSzczepName());
					}
					else
					{
						t0.setText(o.getProfName());
					}
				}
				
				String Desc = "";
				for(int i=0;i< o.getLekZab().size();i++)
				{
					if(o.getLekZab().get(i).GetIsTowar())
					{
						// Goods show name, quantity to three decimals and unit, e.g. "Vaccine:
						// 2.000 ml"; services show only the name, with "M: " before the master.
						Desc += String.format("%s: %1.3f %s",o.getLekZab().get(i).GetNazwa(),o.getLekZab().get(i).UseCount,o.getLekZab().get(i).GetJM()) + "\n";
					}
					else
					{
						if(o.getLekZab().get(i).isMaster) Desc += "M: ";
						Desc += String.format("%s",o.getLekZab().get(i).GetNazwa()) + "\n";
					}
				}
				for(int i=0;i< o.getProfSubType().getLekZab().size();i++)
				{
					if(o.getProfSubType().getLekZab().get(i).GetIsTowar())
					{
						Desc += String.format("%s: %1.3f %s",o.getProfSubType().getLekZab().get(i).GetNazwa(),o.getProfSubType().getLekZab().get(i).UseCount,o.getProfSubType().getLekZab().get(i).GetJM()) + "\n";
					}
					else
					{
						if(o.getProfSubType().getLekZab().get(i).isMaster) Desc += "M: ";
						Desc += String.format("%s",o.getProfSubType().getLekZab().get(i).GetNazwa()) + "\n";
					}
				}
				TextView RowDesc = (TextView)v.findViewById(R.id.RowDesc);
				// The description is only ever made visible here and never hidden again.
				if(Desc.compareTo("") != 0) RowDesc.setVisibility(View.VISIBLE);
				RowDesc.setText(Desc);
				ImageView iv = (ImageView)v.findViewById(R.id.WizProfDelItem);
				final ProfType item = o;
				iv.setOnClickListener(new ImageView.OnClickListener()
				{
			        @Override
			        public void onClick(View v) 
			        {
			        	// Removing from m_orders also removes the procedure from
			        	// KlinikaXPNewVisits.Prof once accept copies the list.
			        	m_orders.remove(item);
			        	m_adapter.notifyDataSetChanged();
			        }
			    });
			}
			return v;
		}
	}
	/**
	 * Row view for the subtype picker: name only, with the delete icon hidden.
	 */
	private class OrderAdapter_SubProf extends ArrayAdapter<SzczepNK>
	{
		private ArrayList<SzczepNK> items;
		public OrderAdapter_SubProf(Context context, int textViewResourceId,ArrayList<SzczepNK> items) 
		{
			super(context, textViewResourceId, items);
			this.items = items;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) 
		{
			View v = convertView;
			if (v == null) 
			{
				String inflater = Context.LAYOUT_INFLATER_SERVICE;
				LayoutInflater vi;
				vi = (LayoutInflater)getContext().getSystemService(inflater);
				v = vi.inflate(R.layout.wizproftyperow, null);
			}
			SzczepNK o = getItem(position);
			if (o != null) 
			{
				TextView row_text = (TextView) v.findViewById(R.id.RowText);
				ImageView iv = (ImageView) v.findViewById(R.id.RowImage);
			    row_text.setText(o.getSzczepName());
			    ImageView del = (ImageView)v.findViewById(R.id.WizProfDelItem);
			    del.setVisibility(View.GONE);
			}
			return v;
		}
	}
	/**
	 * Row view for the procedure-type picker: name only, with the delete icon hidden.
	 */
	private class OrderAdapter_option extends ArrayAdapter<ProfType> 
	{
		private ArrayList<ProfType> items;
		public OrderAdapter_option(Context context, int textViewResourceId,ArrayList<ProfType> items) 
		{
			super(context, textViewResourceId, items);
			this.items = items;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) 
		{
			View v = convertView;
			if (v == null) 
			{
				String inflater = Context.LAYOUT_INFLATER_SERVICE;
				LayoutInflater vi;
				vi = (LayoutInflater)getContext().getSystemService(inflater);
				v = vi.inflate(R.layout.wizproftyperow, null);
			}
			ProfType o = getItem(position);
			if (o != null) 
			{
				TextView row_text = (TextView) v.findViewById(R.id.RowText);
			    ImageView iv = (ImageView) v.findViewById(R.id.RowImage);
			    row_text.setText(o.getProfName());
			    ImageView del = (ImageView)v.findViewById(R.id.WizProfDelItem);
			    del.setVisibility(View.GONE);
			}
			return v;
		}
	}
	/**
	 * Row view for the batch chooser, showing series, expiry date and quantity.
	 */
	private class SeriaAdapter extends ArrayAdapter<MagDostItem> 
	{
		private ArrayList<MagDostItem> items;

		public SeriaAdapter(Context context, int textViewResourceId, ArrayList<MagDostItem> items)
		{
			super(context, textViewResourceId, items);
			this.items = items;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) 
		{
			View v = convertView;
			MagDostItem o = items.get(position);
			if ( v==null )
			{
				LayoutInflater inflater=(LayoutInflater)KlinikaXPProf.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = inflater.inflate(R.layout.row_seria, parent, false);
			}
			try
			{
				TextView s=(TextView)v.findViewById(R.id.SeriaText);
				TextView dW=(TextView)v.findViewById(R.id.DataWaznText);
				TextView c=(TextView)v.findViewById(R.id.CountText);
				// Batches with stock show in white, empty ones in gray; tapping an empty one calls
				// NotUseDost instead of assigning quantity.
				if(o.getQty() > 0)
				{
					s.setTextColor(KlinikaXPProf.this.getResources().getColor(R.color.white));
					dW.setTextColor(KlinikaXPProf.this.getResources().getColor(R.color.white));
					c.setTextColor(KlinikaXPProf.this.getResources().getColor(R.color.white));
				}
				else
				{
					s.setTextColor(Color.GRAY);
					dW.setTextColor(Color.GRAY);
					c.setTextColor(Color.GRAY);
				}
				s.setText(o.getSeria());
				dW.setText(o.getDataWazn());
				c.setText(Double.toString(o.getQty()));
			}
			catch(Exception ex)
			{
				Toast.makeText(KlinikaXPProf.this.getBaseContext(), ex.getMessage(), Toast.LENGTH_LONG).show();
			}
			return v;
		}
	}
}

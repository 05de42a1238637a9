/*
 * Shows the sub-entries of one animal, whose id comes from the "ANI_ID" intent extra, as a
 * checkable list, and returns the checked ones to KlinikaXPNewVisits. A background thread loads
 * the rows with an HTTP GET and fetches the animal info, then the UI thread builds the visible
 * list. Adding and deleting post to the server on worker threads, and only after a successful
 * reply they change the master list on the UI thread. mOrdersAll holds every row and
 * mOrdersFilter, which is the adapter's own list, holds the rows that match the search text, so
 * every change must go through CopyToFilter to reach the screen.
 */
package main.klinikaxp;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import common.AskAlert;

import java.util.ArrayList;
import java.util.List;

import main.klinikaxp.KlinikaXPStruct.Stado;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;

public class KlinikaXPSelectAniSub extends Activity {
    private ArrayList<Stado> mOrdersAll = new ArrayList<Stado>(); // all order
    /**
     * This is the same ArrayList object handed to the adapter in onCreate, so it is always cleared
     * and refilled in place, never replaced.
     */
    private ArrayList<Stado> mOrdersFilter = new ArrayList<Stado>(); // filterd view
    private EditText searchEdit = null; // where you can type text for found w/o VK
    private ImageView StadoFndBtn = null; // button which activate search
    private ImageView AddStadoBtn = null;
    KlinikaXPSelectAniSub.OrderAdapter mAdapter = null; // command adapter
    private ListView StadoList = null; // list of rows
    private String mSearchText = ""; // search text
    /**
     * Stays empty when the intent has no extras; it is sent as ANI_ID in the load, add and delete
     * requests.
     */
    private String AniId = "";
    private ProgressDialog mProgress = null;
    /**
     * Filled only by LoadList; element 22 decides whether add and delete build their request
     * parameters, and add also sends it as SPLIT_TYPE.
     */
    private String[] AniInfo = null;

    /**
     * These three are written from the add dialog just before AddAniSub is started and are read by
     * that runnable.
     */
    private String mAniSub = "";
    private String mAniQty = "";
    private String mAniDataUr = "";

    /**
     * The row whose delete icon was tapped; DelAniSub sends its AniSub and removes this same
     * object from mOrdersAll.
     */
    private Stado toDel = null;
    /**
     * Makes a blocking network call through HTTPJSONSendPost and posts every list or toast change
     * back with runOnUiThread, so it expects to run off the UI thread; it is handed to AskAlert
     * with the confirmation text.
     */
    private Runnable DelAniSub = new Runnable() {
        public void run() {
            JSONArray jArray;
            List<NameValuePair> opt = new ArrayList<NameValuePair>();
            // Only split types "2" and "3" fill the parameters; for any other value opt stays
            // empty and is still posted.
            if (AniInfo[22].compareTo("3") == 0 || AniInfo[22].compareTo("2") == 0) {
                opt.add(new BasicNameValuePair("action", "DelAniSub"));
                opt.add(new BasicNameValuePair("ANI_ID", AniId));
                opt.add(new BasicNameValuePair("SUB_ID", toDel.AniSub));

            }
            jArray = KlinikaXPData.HTTPJSONSendPost(opt, KlinikaXPSelectAniSub.this);
            // The reply is read as element 0 = success flag and element 1 = error message; a null
            // or empty reply shows nothing and changes nothing.
            if (jArray != null && jArray.length() > 0) {
                try {
                    if (jArray.getBoolean(0) == true) {
                        runOnUiThread(new Runnable() {
                            public void run() {
                                Toast.makeText(KlinikaXPSelectAniSub.this, "Zwierz\u0119 zosta\u0142o usuni\u0119te z stada", Toast.LENGTH_SHORT).show();
                                // ArrayList.remove(Object) drops the first element equal to toDel,
                                // then the filter is rebuilt so the row also leaves the screen.
                                mOrdersAll.remove(toDel);
                                CopyToFilter();
                            }
                        });
                    } else {
                        runOnUiThread(new Runnable() {
                            public void run() {
                                try {
                                    // The server's message from element 1 is shown after a line
                                    // break in a long toast.
                                    Toast.makeText(KlinikaXPSelectAniSub.this, "B\u0142\u0105d podaczas usuwania zwierz\u0119cia z stada:\n" + jArray.getString(1), Toast.LENGTH_LONG).show();
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    };
    /**
     * Same request and reply handling as DelAniSub, but on success it builds the new row locally
     * from the dialog values instead of reloading the list.
     */
    private Runnable AddAniSub = new Runnable() {
        public void run() {
            JSONArray jArray;
            List<NameValuePair> opt = new ArrayList<NameValuePair>();
            if (AniInfo[22].compareTo("3") == 0 || AniInfo[22].compareTo("2") == 0) {
                opt.add(new BasicNameValuePair("action", "AddAniSub"));
                opt.add(new BasicNameValuePair("ANI_ID", AniId));
                opt.add(new BasicNameValuePair("SUB_ID", mAniSub));
                opt.add(new BasicNameValuePair("SPLIT_TYPE", AniInfo[22]));
                opt.add(new BasicNameValuePair("QTY", mAniQty));
                opt.add(new BasicNameValuePair("DATA_UR", mAniDataUr));

            }
            jArray = KlinikaXPData.HTTPJSONSendPost(opt, KlinikaXPSelectAniSub.this);
            if (jArray != null && jArray.length() > 0) {
                try {
                    if (jArray.getBoolean(0) == true) {
                        runOnUiThread(new Runnable() {
                            public void run() {
                                Toast.makeText(KlinikaXPSelectAniSub.this, "Zwierz\u0119 dodane do stada...", Toast.LENGTH_SHORT).show();
                                // The new row starts checked, so pressing OK right away includes
                                // it in the result.
                                Stado o = new Stado();
                                o.AniSub = mAniSub;
                                o.DataUr = mAniDataUr;
                                // A count that is not a whole number is taken as 1.
                                try {
                                    o.Qty = Integer.parseInt(mAniQty);
                                } catch (NumberFormatException e) {
                                    o.Qty = 1;
                                }
                                o.selected = true;
                                mOrdersAll.add(o);
                                CopyToFilter();
                            }
                        });
                    } else {
                        runOnUiThread(new Runnable() {
                            public void run() {
                                try {
                                    Toast.makeText(KlinikaXPSelectAniSub.this, "B\u0142\u0105d podaczas dodawania zwierz\u0119cia do stada:\n" + jArray.getString(1), Toast.LENGTH_LONG).show();
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    };

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Item id 1 is the one onOptionsItemSelected matches to open the add dialog.
        menu.add(0, 1, 0, "Dodaj");
        return super.onCreateOptionsMenu(menu);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case 1:
                AddDialog();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Both the menu item and the add icon open this dialog; the fields are not checked here, so
     * any text, including empty text, is sent to the server.
     */
    private void AddDialog() {

        final Dialog d = new Dialog(this);
        d.setContentView(R.layout.add_stado);
        d.setTitle("Dodawanie zwierz\u0119cia do stada");
        Button ok = (Button) d.findViewById(R.id.AddStadoOK);
        Button cancel = (Button) d.findViewById(R.id.AddStadoBtnCancel);

        ok.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                EditText AniSub = (EditText) d.findViewById(R.id.AddStadoName);
                EditText AniQty = (EditText) d.findViewById(R.id.AddStadoCount);
                EditText AniDataUr = (EditText) d.findViewById(R.id.AddStadoBirth);
                mAniSub = AniSub.getText().toString();
                mAniQty = AniQty.getText().toString();
                mAniDataUr = AniDataUr.getText().toString();
                // The three fields are written before start(), so the new thread sees their
                // values; the dialog closes at once without waiting for the reply.
                Thread t = new Thread(AddAniSub);
                t.start();
                d.dismiss();
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                d.dismiss();
            }
        });
        d.show();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.select_stado);
        searchEdit = (EditText) findViewById(R.id.SearchStado); // make the link beetwen this variable and editobj
        StadoFndBtn = (ImageView) findViewById(R.id.StadoFindBtn);//make link between this variable and button search
        AddStadoBtn = (ImageView) findViewById(R.id.imgAddStado);//make link between this variable and button add
        StadoList = (ListView) findViewById(R.id.stadoList);
        // Without extras AniId stays "" and the requests are still sent with an empty id.
        if (getIntent().getExtras() != null) AniId = getIntent().getExtras().getString("ANI_ID");

        searchEdit.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }

            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            // Every edit refilters, so the list follows typing without pressing the search icon,
            // which does the same thing.
            public void afterTextChanged(Editable s) {
                mSearchText = searchEdit.getText().toString();
                CopyToFilter();
            }
        });
        StadoFndBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                mSearchText = searchEdit.getText().toString();
                CopyToFilter();
            }
        });
        AddStadoBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                AddDialog();
            }
        });

        Button ok = (Button) findViewById(R.id.BtnOK);
        Button cancel = (Button) findViewById(R.id.BtnCancel);
        ok.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The shared static list is rebuilt from mOrdersAll, not from the filtered list,
                // so checked rows hidden by the current search are still returned.
                KlinikaXPNewVisits.Stado.clear();
                for(int i=0;i<mOrdersAll.size();i++){
                    if(mOrdersAll.get(i).selected)KlinikaXPNewVisits.Stado.add(mOrdersAll.get(i));
                }
                setResult(RESULT_OK);
                finish();
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // On cancel the shared list is emptied, so the caller never sees a stale
                // selection.
                KlinikaXPNewVisits.Stado.clear();
                setResult(RESULT_CANCELED);
                finish();

            }
        });

        // The adapter is given mOrdersFilter itself, which is why CopyToFilter only needs
        // notifyDataSetChanged.
        mAdapter = new KlinikaXPSelectAniSub.OrderAdapter(this, R.layout.select_stado_row, mOrdersFilter);

        StadoList.setAdapter(mAdapter);
        super.onCreate(savedInstanceState);
        // Loading runs on its own thread; the list stays empty until LoadList finishes.
        Thread t = new Thread(LoadList);
        t.start();


    }


    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Must run on the UI thread because it touches the adapter and the list's layout. Matching is
     * a case-sensitive substring test on AniSub: with search "abc", "xabcx" is kept and "ABC" is
     * dropped; an empty search keeps every row.
     */
    private void CopyToFilter()// coping all order(mOrdersAll) to filtred view (mOrderFiltered)
    {
        mOrdersFilter.clear();
        if (mSearchText.compareTo("") != 0) {
            for (int i = 0; i < mOrdersAll.size(); i++) {
                // find all elements which contains fileterd text and add to searchView
                if (mOrdersAll.get(i).AniSub.contains(mSearchText)) mOrdersFilter.add(mOrdersAll.get(i));
            }
        } else {
            mOrdersFilter.addAll(mOrdersAll);
        }

        // The list's height is set to the sum of its rows so it shows them all without scrolling
        // itself; for example, 3 rows of 50 px give 3*50+20 = 170 px.
        ViewGroup.LayoutParams lp = StadoList.getLayoutParams();
        lp.height = getItemHightofListView(StadoList, mOrdersFilter.size());
        StadoList.setLayoutParams(lp);
        mAdapter.notifyDataSetChanged();// and notify adapter about these changes
    }

    /**
     * Called only from LoadList's thread; it clears both lists and refills mOrdersAll from rows
     * where column 0 is AniSub, column 2 is Qty and column 3 is DataUr, while column 1 is not
     * read.
     */
    private void getData() {
        // Get data form server

        try {
            String opt = "method=GetAniSub&ANI_ID=" + AniId;

            JSONArray jArray = KlinikaXPData.HTTPJSONGet(opt, this);

            mOrdersAll.clear();
            mOrdersFilter.clear();

            for (int i = 0; i < jArray.length(); ++i) {
                JSONArray json_datanew = jArray.getJSONArray(i);
                try {
                    Stado o1 = new Stado();
                    o1.AniSub = json_datanew.getString(0);
                    o1.DataUr = json_datanew.getString(3);
                    try {// quantity defaults to 1 when missing
                        o1.Qty = json_datanew.getInt(2);
                    } catch (Exception e) {
                        o1.Qty = 1;
                    }
                    mOrdersAll.add(o1);
                } catch (Exception e) {
                    // A row that fails to parse is logged and skipped, and the remaining rows are
                    // still read.
                    Log.e("BACKGROUND_PROC", e.getMessage());
                }
            }
        } catch (final JSONException e1) {
            // called from a background thread, so the toast goes through the UI thread
            runOnUiThread(new Runnable() {
                public void run() {
                    Toast.makeText(getBaseContext(), e1.getMessage(),
                            Toast.LENGTH_LONG).show();
                }
            });
        }

    }

    /**
     * Measures the first `items` rows with an unspecified size, so each row reports its natural
     * height; getView gets no view to reuse, so every row is inflated again just for measuring.
     * The extra 20 px is added once, not per row.
     */
    public static int getItemHightofListView(ListView listView, int items) {
        ListAdapter mAdapter = listView.getAdapter();
        int totalHeight = 0; // get total height of all item in the ListView
        for (int i = 0; i < items; i++) {
            View mView = mAdapter.getView(i, null, listView);
            mView.measure(
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

            totalHeight += mView.getMeasuredHeight(); //get height of this mView

        }
        totalHeight += 20; // add 20
        return totalHeight;// return total height
    }

    /**
     * Shows a progress dialog, loads the rows and the animal info in turn on this thread, then
     * dismisses the dialog and builds the visible list on the UI thread.
     */
    private Runnable LoadList = new Runnable() {
        public void run() {
            runOnUiThread(new Runnable() {

                public void run() {
                    mProgress = ProgressDialog.show(KlinikaXPSelectAniSub.this, "", getString(R.string.LoadData));
                }
            });
            getData();
            // AniInfo is set only here, so add and delete depend on this step having finished.
            AniInfo = DataFromServices.getAnimalInfo(AniId, KlinikaXPSelectAniSub.this);
            runOnUiThread(new Runnable() {

                public void run() {
                    mProgress.dismiss();
                    // The visible list is built only after both loads, so an early search shows
                    // nothing until then.
                    CopyToFilter();
                }
            });
        }
    };

    /**
     * Binds each visible row to a checkbox and a delete icon that act on the matching element of
     * mOrdersFilter.
     */
    private class OrderAdapter extends ArrayAdapter<Stado>// adapter showing herd rows with select and delete controls
    {
        private ArrayList<Stado> items;

        public OrderAdapter(Context context, int textViewResourceId,
                            ArrayList<Stado> items) {
            super(context, textViewResourceId, items);
            this.items = items;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {//reflect row to view and set fields based on command struct.
            // The position is copied into a final local so the click listeners below can use it.
            final int index = position;
            Stado o = getItem(position);

            // Rows are reused when scrolling, so the text, the check state and both listeners are
            // set again on every bind to match the current position.
            if (convertView == null) {
                LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = vi.inflate(R.layout.select_stado_row, null);
            }
            if (o != null) {
                TextView t0 = (TextView) convertView.findViewById(R.id.text);
                final CheckBox chk = (CheckBox) convertView.findViewById(R.id.chkBox);
                final ImageView DelBtn = (ImageView) convertView.findViewById(R.id.StadoRowDelete);
                if (t0 != null) {
                    // The count is shown only when it is above 1: AniSub "A" with Qty 3 shows "A,
                    // 3", with Qty 1 it shows "A".
                    if (o.Qty > 1) t0.setText(new StringBuilder(String.valueOf(o.AniSub)).append(", ").append(Integer.toString(o.Qty)).toString());
                    else t0.setText(o.AniSub);
                }
                chk.setChecked(o.selected);
                // A click listener, not a checked-change listener, is used so that setChecked
                // above does not write back into the row while binding.
                chk.setOnClickListener(new CheckBox.OnClickListener() {
                    public void onClick(View arg0) {

                        // Looks the row up by position in mOrdersFilter, the same list the adapter
                        // shows, so it matches the tapped row while the filter is unchanged.
                        Stado x = mOrdersFilter.get(index);
                        x.selected = chk.isChecked();
                    }
                });
                DelBtn.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        Stado x = mOrdersFilter.get(position);
                        // Kept in a field because DelAniSub reads it later, after the user
                        // confirms.
                        toDel = x;
                        AskAlert ask = new AskAlert(KlinikaXPSelectAniSub.this);
                        ask.showYesNoDialogForThread("Czy napewno chcesz usun\u0105\u0107 zwierz\u0119: " + x.AniSub, DelAniSub);


                    }
                });

            }
            return convertView;
        }
    }
}

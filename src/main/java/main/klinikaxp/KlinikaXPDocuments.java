/*
 * Shows the saved print-media records from the local database in a list, and opens the file behind
 * a tapped row in whatever viewer the platform picks for its extension. DataList is one list
 * shared by the activity and its adapter, so emptying it from the options menu empties the view
 * too. onCreate applies the stored theme first, then inflates the layout, loads the records and
 * wires the click handler.
 */
package main.klinikaxp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

public class KlinikaXPDocuments extends Activity {

	private ListView docLst = null;
	private ArrayList<KlinikaXPStruct.PrintMedia> DataList = null;
	
	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Item id 0 is the value onOptionsItemSelected switches on; the two must stay in step.
        menu.add(0, 0, 0, "Wyczy\u015b\u0107 list\u0119"); 
        return true;
	}
	
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case 0:
            	// The stored records and the in-memory list are both emptied, because clearing
            	// only the database would leave the old rows on screen until the activity is
            	// rebuilt.
            	DatabaseHandlerPrintMedia dbPM = new DatabaseHandlerPrintMedia(this);
            	dbPM.deleteAllMedia();
            	DataList.clear();
            	// The list backs the adapter, so the view has to be told it changed
            	((DocumentsAdapter) docLst.getAdapter()).notifyDataSetChanged();
            break;
        }
        return true;
    }
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		DatabaseHandlerParams dbParam = new DatabaseHandlerParams(this);
		// An empty value keeps the default theme, and only "Light" and "Black" are acted on; the
		// theme must be set before setContentView so the views inflate with it.
		String theme = dbParam.getParamValue("Theme");
		if(theme.compareTo("") != 0){
			if(theme.compareTo("Light") == 0){
				getApplication().setTheme(R.style.KlinikaXPThemeLight);
				setTheme(R.style.KlinikaXPThemeLight);
			}else if(theme.compareTo("Black") == 0){
				getApplication().setTheme(R.style.KlinikaXPThemeBlack);
				setTheme(R.style.KlinikaXPThemeBlack);
			}
		}
		dbParam.close();
			
		setContentView(R.layout.documents);
		
		DatabaseHandlerPrintMedia dbPM = new DatabaseHandlerPrintMedia(this);
		// This same list object goes to the adapter below, which is why DataList.clear() in the
		// menu handler changes what the list shows.
		DataList = dbPM.getMediaAll();
		
		DocumentsAdapter DocAdapter = new DocumentsAdapter(this, R.layout.documents_row, DataList);
		docLst = (ListView) findViewById(R.id.docs_List);
		docLst.setAdapter(DocAdapter);
		docLst.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			public void onItemClick(AdapterView<?> adapter, View v, int position, long arg3) {
				KlinikaXPStruct.PrintMedia o = (KlinikaXPStruct.PrintMedia)adapter.getItemAtPosition(position);
				// The stored PATH is turned into a file URI; the viewer is chosen from the MIME
				// type, not from the file contents.
				Uri uri = Uri.parse("file://" + o.PATH);
                Intent intent = new Intent(Intent.ACTION_VIEW);
                MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();
                
                String fileExt = uri.toString().substring(uri.toString().lastIndexOf(".") + 1, uri.toString().length());
                if(mimeTypeMap.hasExtension(fileExt)){
                }
                // getMimeTypeFromExtension returns null for an extension it does not know, and the
                // intent then carries only the URI.
                String mime = mimeTypeMap.getMimeTypeFromExtension(fileExt);
                intent.setDataAndType(uri, mime);
                try {
                    startActivity(intent);
                } catch (RuntimeException e) {
                    // No app can open this file, or the platform refuses the file link
                    Toast.makeText(KlinikaXPDocuments.this, "Nie mo\u017cna otworzy\u0107 pliku", Toast.LENGTH_SHORT).show();
                }
			}
	    });
		
		super.onCreate(savedInstanceState);
	}
	
	private class DocumentsAdapter extends ArrayAdapter<KlinikaXPStruct.PrintMedia> {

        /**
         * Kept alongside the superclass copy; getView reads rows through getItem, which uses the
         * list handed to super.
         */
        private ArrayList<KlinikaXPStruct.PrintMedia> items;

        public DocumentsAdapter(Context context, int textViewResourceId, ArrayList<KlinikaXPStruct.PrintMedia> items) {
                super(context, textViewResourceId, items);
                this.items = items;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
                View v = convertView;
                // A recycled row is reused as is, so every field shown must be set again below or
                // it keeps the previous row's text.
                if (v == null) {
                    LayoutInflater vi = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    v = vi.inflate(R.layout.documents_row, null);
                }
                KlinikaXPStruct.PrintMedia o = getItem(position);
                if (o != null) {
                        TextView CustName = (TextView) v.findViewById(R.id.docRow_Cust_name);
                        TextView AniName = (TextView) v.findViewById(R.id.docRow_Ani_id);
                        TextView DocType = (TextView) v.findViewById(R.id.docRow_Doc_Type);
                        TextView DataGodz = (TextView) v.findViewById(R.id.docRow_Data);
                        
                        CustName.setText(o.CUST_NAME);
                        AniName.setText(o.ANI_NAME);
                        
                        // Shows DATA, a space, then GODZ on one line.
                        DataGodz.setText(new StringBuilder()
        				.append(o.DATA)
        				.append(" ")
        				.append(o.GODZ).toString());
                        
                        // DOC_TYPE picks a fixed label; a code outside 1 to 10 matches no case, so
                        // the label keeps whatever text the view already had.
                        switch(o.DOC_TYPE){
		        			case 1: DocType.setText("Dokument");break;
		        			case 2: DocType.setText("");break;
		        			case 3: DocType.setText("Ksi\u0105\u017cka leczenia zwierz\u0105t");break;
		        			case 4: DocType.setText("");break;
		        			case 5: DocType.setText("Zgoda na eutanazj\u0119");break;
		        			case 6: DocType.setText("Za\u015bwiadczenie o zgonie");break;
		        			case 7: DocType.setText("Za\u015bwiadczenie o sterelizacji");break;
		        			case 8: DocType.setText("Za\u015bwiadczenie o szczepieniu przeciw w\u015bciekli\u017anie");break;
		        			case 9: DocType.setText("");break;
		        			case 10: DocType.setText("");break;
		        		}
                       
                }
                return v;
        }
	}
}

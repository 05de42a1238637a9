/*
 * Shows the entries of the static Items list in a horizontal Gallery, each cell holding a
 * thumbnail or a file-type icon above a caption, and opens the full file in an outside viewer on
 * tap. Callers fill Items before starting this activity; the adapter reads that list directly and
 * no copy is made. Cell size is worked out from the display on every getView call, and onCreate
 * records this activity in KlinikaXPSettings.CurrentActivity.
 */
package main.klinikaxp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;

public class KlinikaXPGallery extends Activity {
	// Struktura - galeria
	public static ArrayList<KlinikaXPStruct.GalleryItem> Items = new ArrayList<KlinikaXPStruct.GalleryItem>();
	
	// Galeria
	private Gallery myGallery = null;
	
	private String PathImg = "/sdcard/KlinikaXPImages/";
	 
	private ImageAdapter ImgAdapter = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		DatabaseHandlerParams dbParam = new DatabaseHandlerParams(this);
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
			
		setContentView(R.layout.gallery);
		
		super.onCreate(savedInstanceState);
		
		KlinikaXPSettings.CurrentActivity = this;
		
		// Any extras bundle replaces the default path; if the bundle lacks a "PathImg" key,
		// getString returns null.
		if(getIntent().getExtras() != null)
			PathImg = getIntent().getExtras().getString("PathImg");

		myGallery = (Gallery)findViewById(R.id.galleryImage);
		ImgAdapter = new ImageAdapter(this, R.layout.galleryitem, Items);
		myGallery.setAdapter(ImgAdapter);
		myGallery.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				try{
					
	                // Same extension-to-MIME lookup as in the documents list, here on the item's
	                // full image path; any failure, including no app to open the file, is only
	                // logged.
	                Uri uri = Uri.parse("file://" + ImgAdapter.getItem(position).getFullImage());
	                Intent intent = new Intent(Intent.ACTION_VIEW);
	                MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();
	                
	                String fileExt = uri.toString().substring(uri.toString().lastIndexOf(".") + 1, uri.toString().length());
	                if(mimeTypeMap.hasExtension(fileExt)){
	                }
	                String mime = mimeTypeMap.getMimeTypeFromExtension(fileExt);
	                intent.setDataAndType(uri, mime);
	                startActivity(intent);
				}catch(Exception e){
					Log.e("OPEN_IMG_GALLERY", e.getMessage());
				}
			}
	    });
		// Makes the gallery re-read the count from Items, which may have been filled before this
		// adapter existed.
		ImgAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Half the display width plus 20 pixels, e.g. 480 wide gives 260; GetHeight works the same way
	 * on the height.
	 */
	public int GetWidth(){
		Display display = getWindowManager().getDefaultDisplay(); 
		return (int)(display.getWidth() * 0.5) + 20;
	}
	
	public int GetHeight(){
		Display display = getWindowManager().getDefaultDisplay(); 
		return (int)(display.getHeight() * 0.5) + 20;
	}
	
	private class ImageAdapter extends ArrayAdapter<KlinikaXPStruct.GalleryItem>{
        private ArrayList<KlinikaXPStruct.GalleryItem> items;
        private Context myContext;
		public ImageAdapter(Context context, int textViewResourceId, ArrayList<KlinikaXPStruct.GalleryItem> Items) {
			// The superclass gets no list here, so getCount and getItem below are overridden to
			// read items; without them the gallery would see zero entries.
			super(context, textViewResourceId);
			myContext = context;
			items = Items;
		}
	
		@Override
		public int getCount() {
			return items.size();
		}
	
		@Override
		public KlinikaXPStruct.GalleryItem getItem(int position) {
			return  items.get(position);
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent)
        {
            View v = convertView;
            if (v == null) {
                LayoutInflater vi = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = vi.inflate(R.layout.galleryitem, null);
            }
	        
            ImageView iv = (ImageView)v.findViewById(R.id.GalleryImg);
            TextView tv = (TextView)v.findViewById(R.id.galleryText);
            
            KlinikaXPStruct.GalleryItem item = getItem(position);
            
            // A non-empty thumbnail path is shown when its file exists; with no thumbnail, the
            // full file's extension picks an icon instead, and a missing file shows the error
            // image either way.
            if(item.getPicMini().compareTo("") != 0){
            	File f = new File(item.getPicMini());
	            if(!f.exists()){
            		iv.setImageResource(R.drawable._error);
	            }else{
	            	iv.setImageURI(Uri.parse(item.getPicMini()));
	            }
            }else{
            	String f = item.getFullImage();
            	File file = new File(f);
                String ext = f.substring(f.lastIndexOf(".") + 1, f.length());
                if(!file.exists()){
                	iv.setImageResource(R.drawable._error);
                }else{
                	// Extensions are lowercased, so "PDF" matches too; anything other than doc,
                	// docx, pdf, xls, txt or rtf sets no image here.
                	if(ext.toLowerCase().compareTo("doc") == 0 || ext.toLowerCase().compareTo("docx") == 0){
    					iv.setImageResource(R.drawable._doc);
    				}else{
	            		if(ext.toLowerCase().compareTo("pdf") == 0){
		            		iv.setImageResource(R.drawable._pdf);
	            		}else{
	            			if(ext.toLowerCase().compareTo("xls") == 0){
	    	            		iv.setImageResource(R.drawable._xls);
	    	            	}else{
	    	            		if(ext.toLowerCase().compareTo("txt") == 0){
	    		            		iv.setImageResource(R.drawable._txt);
	    	            		}else{
	    	            			if(ext.toLowerCase().compareTo("rtf") == 0){
	    	    	            		iv.setImageResource(R.drawable._rtf);
	    	    	            	}
	    	            		}
	    	            	}
	            		}
    				}
                }
            }
            
            // The caption has three lines: date and time, then customer and animal names, then the
            // description.
            tv.setText(new StringBuilder()
				.append(item.getData())
				.append(" ")
				.append(item.getTime())
				.append("\n")
				.append(item.getCustName())
				.append(", ")
				.append(item.getAniName())
				.append("\n")
				.append(item.getOpis()).toString());
            iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
            // Set on every call because the size depends on the current display.
            v.setLayoutParams(new Gallery.LayoutParams(GetWidth(), GetHeight()));
            
        	return v;
		}
	}
}

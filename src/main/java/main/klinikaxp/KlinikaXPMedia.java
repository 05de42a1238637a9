/*
 * Shows a grid of documents and images whose list comes from a server as JSON, either for a date
 * range or for a search phrase. Each reload runs getDocuments on a new thread: it shows a progress
 * dialog, requests the list, builds GalleryItem objects and swaps them into Items on the UI
 * thread. It then asks smbManager to download thumbnails, or the full file when an item has no
 * thumbnail, and polls DownloadService's static queue counter before refreshing the grid. Tapping
 * a cell runs DownloadAndRun, which fetches the full file when its path is not yet local and opens
 * it with an ACTION_VIEW intent. ImageAdapter draws each cell from the shared Items list as a
 * thumbnail, a file-type icon or an error image.
 */
package main.klinikaxp;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;

import main.klinikaxp.KlinikaXPStruct.GalleryItem;

import org.json.JSONArray;
import org.json.JSONException;

public class KlinikaXPMedia extends Activity
{
	/**
	 * Shared with ImageAdapter, which reads this same instance; the worker threads only change its
	 * contents through runnables posted to the UI thread.
	 */
	private ArrayList<GalleryItem>Items 		= new ArrayList<GalleryItem>();
	private GridView myGridView 			= null;
	private String PathImg = "/sdcard/KlinikaXPImages/";
	private ImageAdapter ImgAdapter 		= null;
	private GalleryItem	SelectedGridItem 	= null;
	/**
	 * Holds the last server response; it becomes an empty array on failure so the finally block
	 * can still loop over it and clear the grid.
	 */
	private JSONArray 	jArr 				= null;
	private int 		ListType 			= 0; // 0 - normalna lista, 1 - po wyszukiwaniu
	/**
	 * Bounds of the listed date range; onCreate moves FirstDate back one month so the first range
	 * ends today, and Prev/Next shift both ends by a month, keeping the span.
	 */
	private Calendar	FirstDate 			= Calendar.getInstance(), LastDate = Calendar.getInstance();
	private String 		sSearch 			= "", ProgressText = "";
	private ProgressDialog m_ProgressDialog = null;
	private DownloadService DS = null;
	private Thread 		thread = null;
	private ImageButton Prev = null, Next = null;
	private EditText 	SearchET = null;
	private ImageView 	SearchBtn = null;
	
	/**
	 * Posted by the worker runnables once downloads have been handed to smbManager, hiding the
	 * dialog opened by UpdateProgressText.
	 */
	private Runnable DisableProgressDialog = new Runnable()
	{
		public void run()
		{
        	m_ProgressDialog.dismiss();
		}
	};
	
	/**
	 * Dismisses any dialog still showing before opening a new one with ProgressText, so repeated
	 * reloads do not stack dialogs.
	 */
	private Runnable UpdateProgressText = new Runnable()
	{
		public void run()
		{
			if (m_ProgressDialog != null) m_ProgressDialog.dismiss();
			m_ProgressDialog = ProgressDialog.show(KlinikaXPMedia.this, "", ProgressText);
		}
	};
	
	private Runnable getDocuments = new Runnable()
	{
        public void run()
        {
        	try
        	{
        		KlinikaXPMedia.this.runOnUiThread(UpdateProgressText);
	        	// Mode 0 sends both range ends in the yyyy-MM-dd form from GetFormatedDate; mode 1
	        	// sends the text typed into the search field.
	        	String SendData = "method=documentsAutoFilter&";
	        	switch (ListType)
	        	{
		        	case 0:
		        		SendData += "FirstDate="+GetFormatedDate(FirstDate)+"&LastDate="+GetFormatedDate(LastDate);
		        		break;
		        	case 1:
		        		SendData += "sSearch="+sSearch;
		        		break;
		        	default:
		        		break;
	        	}
	        	jArr = KlinikaXPData.HTTPJSONGet(SendData, KlinikaXPMedia.this);
	        } 
	        catch (Exception e)
	        {	        	
	        	jArr = new JSONArray();
	        }
        	finally
	        {
	        	// The list is filled here and swapped into Items on the UI thread, since the grid
	        	// reads Items while this thread runs. The items' paths are still completed below.
	        	final ArrayList<GalleryItem> list = new ArrayList<GalleryItem>();
	            // Each row is an array whose indexes 0 to 6 feed the string setters in order;
	            // index 7 is an optional int that defaults to 0 and index 8 an optional path that
	            // defaults to empty; a row missing any of 0 to 6 is skipped.
	            for (int i = 0; i<jArr.length(); i++)
	            {
			        try
			        {
			        	JSONArray data = jArr.getJSONArray(i);
			        	GalleryItem o = new GalleryItem();
		                o.setData(data.getString(0).toString());
		                o.setTime(data.getString(1).toString());
		                o.setPicMini(data.getString(2).toString());
		                o.setFullImage(data.getString(3).toString());
		                o.setAniName(data.getString(4).toString());
		                o.setCustName(data.getString(5).toString());
		                o.setOpis(data.getString(6).toString());
		                try
		                {
			                o.setBodyPart(data.getInt(7));
		                }
		                catch (JSONException e)
		                {
		                	o.setBodyPart(0);
		                }
		                try
		                {
			                o.setPath(data.getString(8));
		                }
		                catch (JSONException e)
		                {
		                	o.setPath("");
		                }
		                list.add(o);
			        }
			        catch (JSONException e)
			        {
			                
			        }
	            }
	            // Posted before any download, so captions show at once; the file names are not yet
	            // prefixed with the local directory, so cells show the error image until the
	            // refresh after the downloads.
	            KlinikaXPMedia.this.runOnUiThread(new Runnable() 
	            {
				    public void run()
				    {
				    	Items.clear();
				    	Items.addAll(list);
				    	ImgAdapter.notifyDataSetChanged();
				    }
				});
	            // Zaczynamy od sciagania zdjec - miniatur
		        try
		        {
		        	smbManager smb = new smbManager(KlinikaXPMedia.this);
		        	// One entry per item, the thumbnail name when set or else the full file name,
		        	// so x always equals i.
		        	String [] filesList = new String[list.size()];
		        	int x = 0;
        			for (int i = 0; i<list.size(); i++)
		            {
        				if (list.get(i).getPicMini().compareTo("") != 0)
        				{
        					filesList[x] = list.get(i).getPicMini();
        				}	
        				else
        				{
        					filesList[x] = list.get(i).getFullImage();
        				}
        				x++;
		            }
        			String ImgPath = Environment.getExternalStorageDirectory()+"/KlinikaXPImages"; 
        			// PathImg and serviceCancel are static fields shared with DownloadService;
        			// they are reset before each batch so an earlier cancel does not stop this
        			// one.
        			DownloadService.PathImg = ImgPath+"/";
        			DownloadService.serviceCancel = false;
        			smb.DownloadImages(KlinikaXPMedia.this, filesList, ImgPath);
        			// Prefixes only the field that was queued, e.g. a thumbnail "a.jpg" becomes
        			// the external storage path plus "/KlinikaXPImages/a.jpg", which the adapter
        			// then checks on disk.
        			for (int i = 0; i<list.size(); i++)
		            {
        				if (list.get(i).getPicMini().compareTo("") != 0)
        				{
        					list.get(i).setPicMini(DownloadService.PathImg + list.get(i).getPicMini());
        				}	
        				else
        				{
        					list.get(i).setFullImage(DownloadService.PathImg + list.get(i).getFullImage());
        				}
        			}
        			
        			KlinikaXPMedia.this.runOnUiThread(DisableProgressDialog);
        			DS = new DownloadService();
        			// Polls every 200 ms until the static QueueTop is 0 or serviceCancel is set;
        			// the grid refresh below runs only after that.
        			while ((DownloadService.QueueTop != 0) && (!DownloadService.serviceCancel))
		        	{
		        		try
	                	{
	                		Thread.sleep(200);
	                	}
	                	catch (InterruptedException e)
		                {
		                }
		        	}
        			KlinikaXPMedia.this.runOnUiThread(new Runnable() 
        			{
					    public void run()
					    {
					    	ImgAdapter.notifyDataSetChanged();
	                	}
					});
		        }
                catch (Exception e)
                {
                	// A failure anywhere in the download phase still hides the dialog.
                	KlinikaXPMedia.this.runOnUiThread(DisableProgressDialog);
                }
	        }
        }
	};
	
	private Runnable DownloadAndRun = new Runnable()
	{
        public void run()
        {
            try
            {
            	// A path starting with "/" was already prefixed by getDocuments (full files of
            	// items without a thumbnail) or by an earlier tap, so only other paths are
            	// downloaded first.
            	if (SelectedGridItem.getFullImage().substring(0, 1).compareTo("/") != 0)
            	{
            		KlinikaXPMedia.this.runOnUiThread(UpdateProgressText);
		        	
            		smbManager smb = new smbManager(KlinikaXPMedia.this);
		        	String [] filesList = new String[1];
		        	filesList[0] = SelectedGridItem.getFullImage();
		    		String ImgPath = Environment.getExternalStorageDirectory()+"/KlinikaXPImages"; 
		    		DownloadService.PathImg = ImgPath+"/";
		    		DownloadService.serviceCancel = false;
		    		smb.DownloadImages(KlinikaXPMedia.this, filesList, ImgPath);
	        			
	    			KlinikaXPMedia.this.runOnUiThread(DisableProgressDialog);
	    			DS = new DownloadService();
	    			while ((DownloadService.QueueTop != 0) && (!DownloadService.serviceCancel))
		        	{
		        		try
	                	{
	                		Thread.sleep(200);
	                	}
	                	catch (InterruptedException e)
		                {
		                }
		        	}
		    		// The local prefix is added only when the download was not cancelled;
		    		// otherwise the viewer gets the bare name.
		    		if (!DownloadService.serviceCancel)
		    		{
		    			SelectedGridItem.setFullImage(DownloadService.PathImg + SelectedGridItem.getFullImage());
		    		}
            	}
            	Uri uri = Uri.parse("file://"+SelectedGridItem.getFullImage());
    		    Intent intent = new Intent(Intent.ACTION_VIEW);
    		    MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();
    		    // The text after the last dot picks the MIME type, e.g. ".../scan.pdf" gives
    		    // "pdf".
    		    String ext =
    		    		uri.toString().substring(uri.toString().lastIndexOf(".") + 1, uri.toString().length());
    		    if (mimeTypeMap.hasExtension(ext)) {}
    		    String mimetype = mimeTypeMap.getMimeTypeFromExtension(ext);
    		    intent.setDataAndType(uri, mimetype);
    		    startActivity(intent);
            }
            catch (Exception e)
            {
            	// Failures are only logged, including startActivity finding no app for the intent.
            	Log.e("OPEN_IMG_GALLERY", e.getMessage());
            }
        }
	};
		
	/**
	 * Passes no list to ArrayAdapter and overrides getCount and getItem to read the list given
	 * here, so changes to Items show after notifyDataSetChanged.
	 */
	private class ImageAdapter extends ArrayAdapter<GalleryItem>
	{
		private Context myContext;
		private ArrayList<GalleryItem> items;
		
		public ImageAdapter(Context context, int textViewResourceId, ArrayList<GalleryItem> items)
		{
			super(context, textViewResourceId);
			myContext = context;
			this.items = items;
		}
		
		@Override
		public int getCount()
		{
			return items.size();
		}
		
		@Override
		public GalleryItem getItem(int i)
		{
			return items.get(i);
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			View v = convertView;
			// Reuses a recycled cell when the grid offers one and inflates galleryitem only
			// otherwise.
			if (v == null)
			{
		        LayoutInflater vi = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		        v = vi.inflate(R.layout.galleryitem, null);
		        
			}
			ImageView iv = (ImageView) v.findViewById(R.id.GalleryImg);
			TextView tv = (TextView) v.findViewById(R.id.galleryText);
			GalleryItem s = getItem(position);
			// With a thumbnail, the cell shows that file when it exists on disk and the error
			// image otherwise.
			if (s.getPicMini().compareTo("") != 0)
			{
				File f = null;
				try
				{
					f = new File(s.getPicMini());
					if (!f.exists())
					{
						iv.setImageResource(R.drawable._error);
					}
					else
					{
						iv.setImageURI(Uri.parse(s.getPicMini()));
					}		
				}
				catch (Exception e)
				{
					iv.setImageResource(R.drawable._error);
				}
			}
			else
			{
				try
				{
					String fileName = s.getFullImage();
					File f = new File(fileName);
					String ext =
							fileName.substring(fileName.lastIndexOf(".") + 1, fileName.length());
					if (!f.exists())
					{
						iv.setImageResource(R.drawable._error);
					}
					else
					{
						// Without a thumbnail, the icon is chosen from the full file's extension,
						// compared in lower case so "PDF" also matches; an extension not listed
						// here sets no image.
						if ((ext.toLowerCase().compareTo("doc") == 0) || (ext.toLowerCase().compareTo("docx") == 0))
						{
							iv.setImageResource(R.drawable._doc);
						}	
						else
						{
							if (ext.toLowerCase().compareTo("pdf") == 0)
							{
								iv.setImageResource(R.drawable._pdf);
							}
							else
							{
								if (ext.toLowerCase().compareTo("xls") == 0)
								{
									iv.setImageResource(R.drawable._xls);
								}
								else
								{
									if (ext.toLowerCase().compareTo("txt") == 0)
									{
										iv.setImageResource(R.drawable._txt);
									}
									else
									{
										if (ext.toLowerCase().compareTo("rtf") == 0)
										{
											iv.setImageResource(R.drawable._rtf);
										}
										else
										{
											if (ext.toLowerCase().compareTo("jpg") == 0)
											{
												iv.setImageResource(R.drawable._pic);
											}
										}
									}
								}
							}
						}
					}
				}
				catch (Exception e)
				{
					iv.setImageResource(R.drawable._error);
				}
			}
	        // Caption has three lines: date and time, customer name and AniName, then Opis.
	        tv.setText(s.getData()+" "+s.getTime()+"\n"+s.getCustName()+", "+s.getAniName()+"\n"+s.getOpis());

	        iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
	        // Each cell is 30% of the screen width and height, e.g. a 1080x1920 display gives
	        // 324x576 pixels.
	        v.setLayoutParams(new AbsListView.LayoutParams(GetWidth(), GetHeight()));

			return v;
		}
		
	}
			
	private void UpdateTextViewDate()
	{
		TextView d = (TextView)findViewById(R.id.MediaDateTV);
		d.setText(GetFormatedDate(FirstDate)+"\n"+GetFormatedDate(LastDate));
	}
	
	/**
	 * Builds yyyy-MM-dd with zero padding; Calendar.MONTH counts from 0, so MONTH 2 and
	 * DAY_OF_MONTH 5 give "-03-05".
	 */
	private String GetFormatedDate(Calendar c)
	{
		String Str = Integer.toString(c.get(Calendar.YEAR));
		
        if (c.get(Calendar.MONTH) + 1 < 10)
        {
            Str = Str + "-0"+(c.get(Calendar.MONTH)+1);
        }
        else
        {
        	Str = Str + "-"+(c.get(Calendar.MONTH)+1);
        }

        if (c.get(Calendar.DAY_OF_MONTH) < 10)
        {
            Str = Str + "-0"+c.get(Calendar.DAY_OF_MONTH);
        }
        else
        {
        	Str = Str + "-"+c.get(Calendar.DAY_OF_MONTH);
        }
        return Str;
	}
	
	private void Search()
	{
		// An empty field falls back to date-range mode and clears the search text.
		if (SearchET.getText().toString().compareTo("") == 0)
		{
			ListType = 0;
			sSearch  = "";
		}
		else
		{
			ListType = 1;
			sSearch  = SearchET.getText().toString();
		}
		Thread t = new Thread(getDocuments);
    	t.start();
	}
	  
    public void onCreate(Bundle savedInstanceState)
	{
    	// The stored theme is applied before setContentView, since a theme set after the views are
    	// inflated does not restyle them; any value other than "Light" or "Black" keeps the
    	// default.
    	DatabaseHandlerParams dbParam = new DatabaseHandlerParams(KlinikaXPMedia.this);
		String theme = dbParam.getParamValue("Theme");
		if (theme.compareTo("") != 0)
		{
			if (theme.compareTo("Light") == 0)
			{
				getApplication().setTheme(R.style.KlinikaXPThemeLight);
				setTheme(R.style.KlinikaXPThemeLight);
			}
			else if (theme.compareTo("Black") == 0)
			{
				getApplication().setTheme(R.style.KlinikaXPThemeBlack);
				setTheme(R.style.KlinikaXPThemeBlack);
			}
		}
		dbParam.close();
		  
		setContentView(R.layout.mediagallery);
		// Registers this activity as the current one in the shared settings.
		KlinikaXPSettings.CurrentActivity = this;
		ListType = 0;
		FirstDate.add(Calendar.MONTH, -1);
        
        UpdateTextViewDate();
        ProgressText = getString(R.string.LoadData);
        
        myGridView = (GridView)findViewById(R.id.MediaGridView);
        Prev = (ImageButton)findViewById(R.id.MediaPrevBtn);
        Next = (ImageButton)findViewById(R.id.MediaNextBtn);
        SearchET = (EditText)findViewById(R.id.MediaSearch);
        SearchBtn = (ImageView)findViewById(R.id.MediaFindBtn);
        
        SearchET.setOnKeyListener(new View.OnKeyListener()
        {
            public boolean onKey(View v, int keyCode, KeyEvent event)
            {
            	boolean Result = false;
                // Only the key-down of Enter starts a search; returning true consumes it, so the
                // key-up is not also handled.
                if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER))
                {
                	Search();
                	Result = true;
                }
                return Result;
            }
        });
        
        Prev.setOnClickListener(new View.OnClickListener()
        {
        	public void onClick(View v)
        	{
        		// Both ends move together and ListType is reset, so the arrows leave search mode
        		// and list the new month range.
        		FirstDate.add(Calendar.MONTH, -1);
        		LastDate.add(Calendar.MONTH, -1);
        		UpdateTextViewDate();
        		ListType = 0;
        		Thread t = new Thread(getDocuments);
            	t.start();
        	}
        });
        Next.setOnClickListener(new View.OnClickListener()
        {
        	public void onClick(View v)
        	{
        		FirstDate.add(Calendar.MONTH, 1);
        		LastDate.add(Calendar.MONTH, 1);
        		UpdateTextViewDate();
        		ListType = 0;
        		Thread t = new Thread(getDocuments);
            	t.start();  
        	}
        });
        
        // The adapter gets the Items instance itself, so getDocuments must clear and refill it
        // rather than assign a new list.
        ImgAdapter = new ImageAdapter(this, R.layout.galleryitem, Items);
        myGridView.setAdapter(ImgAdapter);
        myGridView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
        	public void onItemClick(AdapterView<?> parent, View view,
                int position, long id)
        	{
            	// Stored in a field because DownloadAndRun, running on its own thread, reads the
            	// selection from there.
            	SelectedGridItem = Items.get(position);
            	Thread t = new Thread(DownloadAndRun);
            	t.start();
        	}
		});
        
        // First load of the current range.
        Thread t = new Thread(getDocuments);
    	t.start();
        
        super.onCreate(savedInstanceState);
	}
    
    @SuppressWarnings("deprecation")
	public int GetWidth()
    {
        Display display = getWindowManager().getDefaultDisplay();
        // Uses the deprecated Display size in pixels, which ImageAdapter scales to 30% for each
        // cell's width.
        return (int)(display.getWidth()*0.3);
    }
    
    @SuppressWarnings("deprecation")
	public int GetHeight()
    {
        Display display = getWindowManager().getDefaultDisplay();
        return (int)(display.getHeight()*0.3);
    }
}

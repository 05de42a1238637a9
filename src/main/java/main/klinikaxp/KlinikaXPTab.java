/*
 * Serves as the main screen after login. It applies the stored theme and builds a tab host with
 * three activity tabs: visits, price list and a "more" tab. The options menu opens the settings or
 * the new-visits screen. Tapping the visits tab while it is already selected calls reset on the
 * visits activity through KlinikaXPVisits._this. The back key does not leave the screen but opens
 * a logout dialog whose confirm button returns to the login page.
 */
package main.klinikaxp;

import android.app.Dialog;
import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TabHost;

public class KlinikaXPTab extends TabActivity {
	
	private Dialog dialog = null;
	private TabHost tabHost = null;
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {		
		// The item ids 0 and 1 given here are the values switched on in onOptionsItemSelected.
		menu.add(0, 0, 0, R.string.Settings).setIcon(R.drawable._settings);
		menu.add(0, 1, 0, R.string.NewVisits).setIcon(R.drawable.new_visit);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case 0:{
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setClassName("main.klinikaxp", KlinikaXPSettingsFrm.class.getName());
					startActivity(intent);
					break;
			}
			case 1:{
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setClassName("main.klinikaxp", KlinikaXPNewVisits.class.getName());
				startActivity(intent);
				break;
			}
		}
		return true;
	}
	 @Override
    public void onCreate(Bundle savedInstanceState) {
		// The theme is set before super.onCreate and setContentView so the tab layout uses it.
		DatabaseHandlerParams dbParam = new DatabaseHandlerParams(this);
		String theme = dbParam.getParamValue("Theme");
		if (theme.compareTo("")!=0){
			if (theme.compareTo("Light")==0){
				
				getApplication().setTheme(R.style.KlinikaXPThemeLight);
				setTheme(R.style.KlinikaXPThemeLight);
			}
			else if (theme.compareTo("Black")==0){
				getApplication().setTheme(R.style.KlinikaXPThemeBlack);
				setTheme(R.style.KlinikaXPThemeBlack);
			}
		}
		dbParam.close();
		 
		 super.onCreate(savedInstanceState);
       
           setContentView(R.layout.main);

            
          

            tabHost = getTabHost();
            // Each tab's tag equals its visible label; the click handler compares the current tag
            // with this string to detect the visits tab.
            TabHost.TabSpec visitspec = tabHost.newTabSpec(getString(R.string.VisitsStr));
            visitspec.setIndicator(getString(R.string.VisitsStr), getResources().getDrawable(R.drawable.visit_list));
            Intent videosIntent = new Intent(this, KlinikaXPVisits.class);
            visitspec.setContent(videosIntent);
            //Magazyn_
            TabHost.TabSpec magpec = tabHost.newTabSpec(getString(R.string.priceList));
            magpec.setIndicator(getString(R.string.priceList), getResources().getDrawable(R.drawable.stockroom2));
            Intent MAgIntent = new Intent(this, KlinikaXPMagazin.class);
            magpec.setContent(MAgIntent);
            //ANimals
            
            TabHost.TabSpec animalspec = tabHost.newTabSpec(getString(R.string.more));
            animalspec.setIndicator(getString(R.string.more), getResources().getDrawable(android.R.drawable.ic_dialog_info));
            Intent photosIntent = new Intent(this, KlinikaXPAnimalTab.class);
            animalspec.setContent(photosIntent);

            // The add order fixes the tab indexes: 0 is visits, which the index checks below rely
            // on.
            tabHost.addTab(visitspec);
            tabHost.addTab(magpec);
            tabHost.addTab(animalspec);
            // Any exception while attaching the listeners is ignored; the tabs are already added
            // and stay usable.
            try{
            	// Replacing this indicator's click listener stops its default tab switching, so
            	// the handler switches to tab 0 itself. It resets the visit list first only when
            	// visits was already the current tab.
            	getTabWidget().getChildAt(0).setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if (tabHost.getCurrentTabTag().equals(getString(R.string.VisitsStr)))
						{
							((KlinikaXPVisits) KlinikaXPVisits._this).reset();
						}
						 getTabHost().setCurrentTab(0);
					}
				});
            	tabHost.setOnClickListener(new View.OnClickListener() {
		            
		            public void onClick(View v) {
		            	if (tabHost.getCurrentTab()==0)
		            	((KlinikaXPVisits) KlinikaXPVisits._this).reset();
		            }
		        });
            }
            catch (Exception e){
            	
            }

      
        }
	 @Override
     public boolean onKeyDown(int keyCode, KeyEvent event) {
		   boolean result = false;
		   // Back is handled here instead of by the default handler, so the activity stays open
		   // until logout is confirmed; result stays false in this branch.
		   if (keyCode == KeyEvent.KEYCODE_BACK) {
	        dialog = new Dialog(this);

	        dialog.setContentView(R.layout.logoutdialog);
	        dialog.setTitle("Wylogowanie");
	        Button logout = (Button) dialog.findViewById(R.id.LogoutBtn);
		   logout.setOnClickListener(new OnClickListener() {
	            @Override
	            public void onClick(View v) {
	            	// Logout opens the login page and finishes this activity, so back from the
	            	// login page does not return to these tabs.
	            	Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setClassName("main.klinikaxp", KlinikaXPLoginPage.class.getName());
					dialog.dismiss();
					startActivity(intent);
					finish();
	            }
	        });
		   Button logoutCancel = (Button) dialog.findViewById(R.id.logoutCancelBtn);
		     // if button is clicked, close the custom dialog
		   logoutCancel.setOnClickListener(new OnClickListener() {
		          @Override
		          public void onClick(View v) {
		        	  dialog.dismiss();
		          }
		     });
		        
		     
	        dialog.show();
	       
		     
		    } else {
		      // Other keys keep their default handling.
		      result = super.onKeyDown(keyCode, event);
		    }
		    return result;
  }
}

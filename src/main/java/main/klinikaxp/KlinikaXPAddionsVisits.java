/*
 * An Android screen for editing a visit's date, time, animal count and description, which returns
 * them to its caller as the activity result. It applies the stored theme before inflating the
 * layout. It then fills the fields from the launching intent's extras, showing the stored
 * year-month-day date as day/month/year. Save converts the date back and writes all four values
 * into that same intent. Cancel returns the intent with the values it arrived with. Both buttons
 * report RESULT_OK.
 */
package main.klinikaxp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

public class KlinikaXPAddionsVisits extends Activity{	
	
	 private EditText DataZGL = null;
	 private EditText TimeZGL = null;
     
     private EditText AnimalCount = null;
     private EditText AnimalDesc   = null;

     private Button BtnSave = null;
     private Button BtnCancel   = null;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
		DatabaseHandlerParams dbParam = new DatabaseHandlerParams(this);
		// Only the values "Light" and "Black" change the theme; an empty or any other value keeps
		// the default style.
		String theme=dbParam.getParamValue("Theme");
		if(theme.compareTo("") != 0) { 
			if(theme.compareTo("Light") == 0) {
		    		getApplication().setTheme(R.style.KlinikaXPThemeLight);
		    		setTheme(R.style.KlinikaXPThemeLight);      		    		
		    	} else
		    		if(theme.compareTo("Black") == 0) {
		    			getApplication().setTheme(R.style.KlinikaXPThemeBlack);
		    			setTheme(R.style.KlinikaXPThemeBlack);
		    		}
		}
		dbParam.close();
		
		// The theme is set before this call because Android applies a theme when the layout is
		// inflated.
		setContentView(R.layout.addionsvisits);
		KlinikaXPSettings.CurrentActivity = this;
		
		DataZGL = (EditText) findViewById(R.id.AddionsVisitDate);
		TimeZGL = (EditText) findViewById(R.id.AddionsVisitTime);
		
		AnimalCount = (EditText) findViewById(R.id.AddionsVisitAnimalCount);
		AnimalDesc = (EditText) findViewById(R.id.AddionsVisitAnimalDesc);
		
		BtnSave = (Button) findViewById(R.id.AddionsVisitBtnSave); 
		BtnCancel = (Button) findViewById(R.id.AddionsVisitCancel);
		
		if(getIntent().getExtras() != null) {
			// An extra "a-b-c" is shown as "c/b/a"; with fewer than three parts the date field
			// stays empty.
			String[] dPart = getIntent().getExtras().getString( "Data" ).split("-");
			if(dPart.length > 2)
    			DataZGL.setText(dPart[2] + "/" + dPart[1] + "/" + dPart[0]);
			TimeZGL.setText( getIntent().getExtras().getString( "Time" ) );
			
			// A missing "AniCount" extra reads as 0 and is shown as "0".
			AnimalCount.setText( Integer.toString( getIntent().getExtras().getInt( "AniCount" ) ) );
			AnimalDesc.setText( getIntent().getExtras().getString( "AniDesc" ) );
		}

		

		BtnCancel.setOnClickListener(new View.OnClickListener() {
	        	public void onClick(View v) {
	        		Intent intent = getIntent();
	        		// Cancel returns the incoming intent, so the caller gets back the values it
	        		// sent; the count goes back as a String, as Save returns it.
	        		intent.putExtra( "AniCount", Integer.toString( intent.getIntExtra( "AniCount", 0 ) ) );
	        		setResult(RESULT_OK, intent);
	        		finish();        		
	        	}

	        });
		
		BtnSave.setOnClickListener(new View.OnClickListener() {
	        	public void onClick(View v) {
	        		Intent intent = getIntent();
					
	        		String d = DataZGL.getText().toString();
	        		String[] dPart = d.split("/");
	        		try{
	        			// Text "c/b/a" becomes "a-b-c"; if it has fewer than three parts, the
	        			// index error is caught and the text is sent back unchanged.
	        			d=dPart[2]+"-"+dPart[1]+"-"+dPart[0];
	        		} catch ( Exception e ) {} // ObsBec exception w parsowaniu daty
	        		intent.putExtra( "Data", d );
					intent.putExtra( "Time", TimeZGL.getText().toString() );
					// The count goes back as a String, not as the int it arrived as.
					intent.putExtra( "AniCount", AnimalCount.getText().toString());
					intent.putExtra( "AniDesc", AnimalDesc.getText().toString());
					
					setResult(RESULT_OK, intent);
	        		finish();        		

	        	}

	        });

		super.onCreate(savedInstanceState);
	}
}

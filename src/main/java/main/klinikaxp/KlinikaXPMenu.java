/*
 * Main menu screen: it reads a stored theme setting, builds a grid of menu tiles, and opens the
 * matching screen when a tile is tapped. onCreate applies the theme before inflating the layout,
 * then fills Items in display order and hands the same list to ImageAdapter, which draws each
 * entry as an icon with a label. The click listener maps each tile's numeric id to a target
 * activity or to an info dialog. onResume reapplies the theme, and onKeyDown turns the Back key
 * into a logout confirmation. KlinikaXPSettings.CurrentActivity is pointed at this screen on both
 * create and resume.
 */
package main.klinikaxp;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import main.klinikaxp.KlinikaXPStruct.MainMenuItem;

public class KlinikaXPMenu extends Activity {
	/**
	 * Holds whichever dialog was opened last, either the info dialog or the logout dialog, so that
	 * its button listeners can dismiss it; opening one replaces the reference to the other.
	 */
	private Dialog dialog;

	/**
	 * List order is grid order, and the adapter reads this same list; the click handler picks the
	 * target by each item's id, not by its position.
	 */
	private ArrayList<MainMenuItem> Items = new ArrayList<MainMenuItem>();
	private GridView myGridView = null;
	private ImageAdapter ImgAdapter = null;
	private MainMenuItem SelectedGridItem = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		DatabaseHandlerParams dbParam;
		String theme;

		// An empty value leaves the theme from the manifest in place, and values other than Light
		// or Black are ignored too; the handler is closed as soon as the value is read.
		dbParam = new DatabaseHandlerParams(this);
		theme = dbParam.getParamValue("Theme");
		if (theme.compareTo("") != 0) {
			if (theme.compareTo("Light") == 0) {
				this.getApplication().setTheme(R.style.KlinikaXPThemeLight);
				this.setTheme(R.style.KlinikaXPThemeLight);
			} else if (theme.compareTo("Black") == 0) {
				this.getApplication().setTheme(R.style.KlinikaXPThemeBlack);
				this.setTheme(R.style.KlinikaXPThemeBlack);
			}
		}
		dbParam.close();
		// The theme is set before this call so that the inflated menu layout picks up its styles.
		setContentView(R.layout.mainmenu);
		myGridView = (GridView) findViewById(R.id.gridViewMenu);
		KlinikaXPSettings.CurrentActivity = this;

		Display display = getWindowManager().getDefaultDisplay();
		// Widths are in pixels: at 800 px each side gets 96 px of padding, leaving 608 px for the
		// grid, while displays of 400 px or less get no side padding.
		if (display.getWidth() > 400) {
			int width = (int) (display.getWidth() * 0.12);
			myGridView.setPadding(width, 0, width, 0);
		}

		// Each id must have a matching case in the click switch below, or tapping the tile does
		// nothing.
		MainMenuItem mm = new MainMenuItem();
		mm.id = 1;
		mm.text = (String) getString(R.string.NewVisits);
		mm.resourceImage = R.drawable.new_visit;
		Items.add(mm);

		mm = new MainMenuItem();
		mm.id = 2;
		mm.text = (String) getString(R.string.VisitsStr);
		mm.resourceImage = R.drawable.visit_list;
		Items.add(mm);

		mm = new MainMenuItem();
		mm.id = 3;
		mm.text = (String) getString(R.string.ClientsStr);
		mm.resourceImage = R.drawable.clients;
		Items.add(mm);

		mm = new MainMenuItem();
		mm.id = 4;
		mm.text = (String) getString(R.string.AnimalsStr);
		mm.resourceImage = R.drawable.animal_list;
		Items.add(mm);

		mm = new MainMenuItem();
		mm.id = 5;
		mm.text = (String) getString(R.string.TimeTable);
		mm.resourceImage = R.drawable.calendar;
		Items.add(mm);

		mm = new MainMenuItem();
		mm.id = 6;
		mm.text = (String) getString(R.string.priceList);
		mm.resourceImage = R.drawable.magazyn;
		Items.add(mm);


		mm = new MainMenuItem();
		mm.id = 7;
		mm.text = "Multimedia";
		mm.resourceImage = R.drawable._multimedia;
		Items.add(mm);

		mm = new MainMenuItem();
		mm.id = 8;
		mm.text = (String) getString(R.string.Vademecum);
		mm.resourceImage = R.drawable.vademecum;
		Items.add(mm);

		mm = new MainMenuItem();
		mm.id = 9;
		mm.text = (String) getString(R.string.Operations);
		mm.resourceImage = R.drawable.other_icon;
		Items.add(mm);

		// Only license code P adds the Documents tile, so the positions of the two tiles after it
		// shift by one; this is why clicks are dispatched on id rather than on position.
		if (KlinikaXPSettings.LicVersion.compareTo("P") == 0){
			mm = new MainMenuItem();
			mm.id = 10;
			mm.text = "Dokumenty";
			mm.resourceImage = R.drawable._pdf32;
			Items.add(mm);
		}

		mm = new MainMenuItem();
		// Settings and Info use ids far above the feature ids and are always added last, so they
		// stay at the end of the grid.
		mm.id = 9999;
		mm.text = (String) getString(R.string.Settings);
		mm.resourceImage = R.drawable._settings;
		Items.add(mm);

		mm = new MainMenuItem();
		mm.id = 10000;
		mm.text = (String) getString(R.string.Info);
		mm.resourceImage = R.drawable.info;
		Items.add(mm);

		// The layout id is passed on to ArrayAdapter, but getView inflates galleryitem itself.
		ImgAdapter = new ImageAdapter(this, R.layout.galleryitem, Items);

		myGridView.setAdapter(ImgAdapter);
		myGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Position indexes Items directly, which works because the adapter renders this
				// very list in order.
				SelectedGridItem = (MainMenuItem) Items.get(position);
				// Each case sets an explicit package and class name on this intent, so a specific
				// screen of this app is started.
				Intent intent = new Intent(Intent.ACTION_VIEW);
				switch (SelectedGridItem.id) {
					case 1: {// NewVisit
						intent.setClassName("main.klinikaxp", KlinikaXPNewVisits.class.getName());
						startActivity(intent);
						break;
					}
					case 2: {// VisitList
						intent.setClassName("main.klinikaxp", KlinikaXPVisits.class.getName());
						startActivity(intent);
						break;
					}
					case 3: {// Clients
						intent.setClassName("main.klinikaxp", KlinikaXPClients.class.getName());
						startActivity(intent);
						break;
					}
					case 4: {// Animals
						intent.setClassName("main.klinikaxp", KlinikaXPAnimals.class.getName());
						startActivity(intent);
						break;
					}
					case 5: {// Term
						intent.setClassName("main.klinikaxp", KlinikaXPTerm.class.getName());
						startActivity(intent);
						break;
					}
					case 6: {// Magazyn
						intent.setClassName("main.klinikaxp", KlinikaXPMagazin.class.getName());
						startActivity(intent);
						break;
					}
					case 7: {// Media
						intent.setClassName("main.klinikaxp", KlinikaXPMedia.class.getName());
						startActivity(intent);
						break;
					}
					case 8: {// Vademecum
						intent.setClassName("main.klinikaxp", KlinikaXPVademecum.class.getName());
						startActivity(intent);
						break;
					}
					case 9: {// OtherOperations
						intent.setClassName("main.klinikaxp", KlinikaXPOtherOperations.class.getName());
						startActivity(intent);
						break;
					}
					case 10: {// Dokumenty
						intent.setClassName("main.klinikaxp", KlinikaXPDocuments.class.getName());
						startActivity(intent);
						break;
					}

					case 9999: {// KlinikaXPSettingsFrm
						intent.setClassName("main.klinikaxp", KlinikaXPSettingsFrm.class.getName());
						startActivity(intent);
						break;
					}
					case 10000: {// Info
						// A new dialog is built on every tap of Info, and the version label is
						// filled from a fixed string.
						dialog = new Dialog(KlinikaXPMenu.this);
						dialog.setContentView(R.layout.information);
						dialog.setTitle(R.string.Info);

						TextView txAppVer = (TextView) dialog.findViewById(R.id.AppVer);
						txAppVer.setText("1.1.11.9");

						Button BtnClose = (Button) dialog.findViewById(R.id.BtnClose);
						TextView KXPVer = (TextView) dialog.findViewById(R.id.KlinikaXPVersionText);
						// License codes B, P and S each map to their own label; any other value,
						// including an empty one, shows Demo.
						if (KlinikaXPSettings.LicVersion.compareTo("B") == 0) KXPVer.setText(R.string.LicB);
						else if (KlinikaXPSettings.LicVersion.compareTo("P") == 0) KXPVer.setText(R.string.LicP);
						else if (KlinikaXPSettings.LicVersion.compareTo("S") == 0) KXPVer.setText(R.string.LicS);
						else KXPVer.setText("Demo");
						BtnClose.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								dialog.dismiss();
							}
						});

						dialog.show();
						break;
					}
				}
			}
		});
		super.onCreate(savedInstanceState);
	}

	/**
	 * Returns 30 percent of the display width in pixels, so 800 px gives 240.
	 */
	public int GetWidth() {
		Display display = getWindowManager().getDefaultDisplay();
		return (int) (display.getWidth() * 0.3);
	}

	/**
	 * Returns 25 percent of the display height in pixels, so 1280 px gives 320.
	 */
	public int GetHeight() {
		Display display = getWindowManager().getDefaultDisplay();
		return (int) (display.getHeight() * 0.25);
	}

	@Override
	protected void onResume() {
		// Points the shared current-activity reference back at this screen whenever it returns to
		// the foreground.
		KlinikaXPSettings.CurrentActivity = this;
		DatabaseHandlerParams dbParam;
		String theme;

		dbParam = new DatabaseHandlerParams(this);
		theme = dbParam.getParamValue("Theme");
		// Same theme lookup as in onCreate; the grid that is already inflated is not rebuilt here.
		if (theme.compareTo("") != 0) {
			if (theme.compareTo("Light") == 0) {
				this.getApplication().setTheme(R.style.KlinikaXPThemeLight);
				this.setTheme(R.style.KlinikaXPThemeLight);
			} else if (theme.compareTo("Black") == 0) {
				this.getApplication().setTheme(R.style.KlinikaXPThemeBlack);
				this.setTheme(R.style.KlinikaXPThemeBlack);
			}
		}
		dbParam.close();
		super.onResume();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back opens a confirmation dialog; only the logout button finishes this screen, and
		// cancel just closes the dialog, while every other key takes the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			dialog = new Dialog(this);
			dialog.setContentView(R.layout.logoutdialog);
			dialog.setTitle("Wylogowanie");
			Button logout = (Button) dialog.findViewById(R.id.LogoutBtn);
			logout.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					dialog.dismiss();
					KlinikaXPMenu.this.finish();
				}
			});
			Button logoutCancel = (Button) dialog.findViewById(R.id.logoutCancelBtn);
			logoutCancel.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			dialog.show();
			return false;
		} else return super.onKeyDown(keyCode, event);
	}

	/**
	 * Keeps a reference to the caller's list and overrides getCount and getItem, so the base
	 * adapter's own storage, which the constructor leaves empty, is never used.
	 */
	private class ImageAdapter extends ArrayAdapter<MainMenuItem> {

		private Context myContext;
		private ArrayList<MainMenuItem> items;

		public ImageAdapter(Context context, int textViewResourceId, ArrayList<MainMenuItem> MainMenuItem) {
			super(context, textViewResourceId);
			this.myContext = context;
			this.items = MainMenuItem;
		}

		public int getCount() {
			return this.items.size();
		}

		public MainMenuItem getItem(int position) {
			return this.items.get(position);
		}

		public View getView(int position, View convertView, ViewGroup parent) {

			View v = convertView;

			// A recycled row view is reused as is; a new one is inflated only when the grid
			// supplies none.
			if (v == null) {

				LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				// Inflating with no parent drops any layout params from the XML root, which is why
				// params are set explicitly below.
				v = vi.inflate(R.layout.galleryitem, null);
			}
			ImageView iv = (ImageView) v.findViewById(R.id.GalleryImg);
			TextView tv = (TextView) v.findViewById(R.id.galleryText);

			MainMenuItem item = getItem(position);
			iv.setImageResource(item.resourceImage);
			tv.setText(item.text);
			// Label size is given in scaled pixels, so it follows the user's font size setting.
			tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
			iv.setScaleType(ImageView.ScaleType.CENTER);

			// Each cell fills its column's width and wraps its content in height.
			AbsListView.LayoutParams params1 = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
					AbsListView.LayoutParams.WRAP_CONTENT);
			v.setLayoutParams(params1);

			return v;

		}
	}
}

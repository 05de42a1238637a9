/*
 * Handles the last step of recording a visit. It totals the items and procedures held in the
 * static LekZab and Prof lists, lets the user set goods and service discounts or override the
 * gross total, then saves the visit to the server and offers printouts. onCreate wires the fields
 * and starts GetRabat, whose result flows through SetRabat into ReCalcRabat, UpdateValues and
 * OrderCalc, all of which rewrite item prices in place. The save button runs LoadDataV2 on a
 * worker thread: SendToSaveWiz builds and posts the request (or queues it offline), then the
 * server's state is polled until it reports completion. On success a checklist of print actions
 * appears, and PrintActionExec runs them one at a time, resumed from onActivityResult.
 */
package main.klinikaxp;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.InputType;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.inamik.utils.SimpleTableFormatter;
import com.inamik.utils.TableFormatter;

import common.AskAlert;
import common.ComProc;
import common.Slownie;

import java.io.File;
import java.io.FileWriter;
import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import main.dogid.DogIdSender;
import main.klinikaxp.KlinikaXPStruct.ActionPrint;
import main.klinikaxp.KlinikaXPStruct.DocDtlItem;
import main.klinikaxp.KlinikaXPStruct.LekiAndZabiegi;
import main.klinikaxp.KlinikaXPStruct.Obser;
import main.klinikaxp.KlinikaXPStruct.ProfType;
import main.klinikaxp.KlinikaXPStruct.VatInfo;
import main.pdf.ExportToPdf;
import main.pdf.ZasSterelizacja;
import main.pdf.ZasSzczepWsciekl;
import main.pdf.ZasZgon;
import main.pdf.ZgEutanazja;
import main.synchronize.APIConnector;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class KlinikaXPSaveNewVisit extends Activity {

	/**
	 * Static state read when the request and printouts are built. Within this class only wizId
	 * (cleared in onCreate) and VisId (taken from the server reply) are assigned, so the other
	 * values come from outside this class.
	 */
	public static Integer WizType;
	public static String Date;
    public static String Temper;
	public static String Time;
	public static String custId;
	public static String aniId;
	/**
	 * Items and procedures of the visit. Discount recalculation and OrderCalc change their prices
	 * in place, so this list is both the input and the output of the pricing screen, and the
	 * request and prints use the adjusted prices.
	 */
	public static ArrayList<LekiAndZabiegi> LekZab  = new ArrayList<LekiAndZabiegi>();
	/**
	 * Preventive procedures. LoadprofOpt turns each one into indexed request fields and raises the
	 * euthanasia, castration and rabies flags that decide which extra print actions appear.
	 */
	public static ArrayList<ProfType> Prof = new ArrayList<ProfType>();
	public static String wizId = "<AUTO>";
	public static String visDesc = "";
	public static String WywiadDesc = "";
	/**
	 * Closed together with this screen when a save completes, on the error rollback, or when
	 * printing is cancelled, so the user returns past both screens.
	 */
	public static Activity mNewVisit = null;
    public static String ChorobaId = "";
    public static String ChorobaPol = "";
    /**
     * Sent once as EUTANAZJA_DATA and EUTANAZJA_POW, whether or not any procedure is flagged as
     * euthanasia.
     */
    public static String DataZgonu = "";
    public static String PowZgonu = "";
    /**
     * Overwritten with the visit id from the server's result data and passed to
     * KlinikaXPToBackVisit on rollback.
     */
    public static String VisId = "";
	
	/**
	 * The selected item ids of these spinners are sent as DOC_TYPE, PAY_TYPE and PAY_PRICE.
	 * Document type 3 hides all pricing and skips the steps after the save, and a payment id of 1
	 * makes the invoice print a due date.
	 */
	private Spinner DocType = null;
	private Spinner PayType = null;
	private Spinner PayPrice = null;

	/**
	 * Only ever set to true, in LoadprofOpt while the request is built, and read by QueryListPrint
	 * to add the euthanasia and castration forms.
	 */
	private boolean isEutanazja = false;
    private boolean isKastracja = false;
	
	/**
	 * The R fields show totals after discount and the NoR fields show totals before it. CenaBrtR
	 * is editable, and its parsed value becomes the target gross total for OrderCalc.
	 */
	private EditText CenaBrtR  = null;
	private EditText CenaNetR  = null;
	private TextView CenaBrtNoR  = null;
	private TextView CenaNetNoR  = null;
	private EditText RabatTw  = null;
	private EditText RabatUsl  = null;
	private LinearLayout RabatLL = null;

	/**
	 * CenaN, CenaVat and CenaB hold the last totals from calcValues and are sent as NETTO,
	 * VAT_VALUE and BRUTTO. CenaBrutto is the gross total the user asked for, which OrderCalc
	 * tries to reach.
	 */
	private double CenaN = 0;
	private double CenaVat = 0;
	private double CenaB;
	private double CenaBrutto = 0;
	
	private Button btnGeneric = null;
	private Button btnGenericCancel = null;

	/**
	 * Request parameters. Each SendToSaveWiz run clears them before refilling, so a repeated save
	 * never sends pairs left from an earlier attempt.
	 */
	private List<NameValuePair> opt = new ArrayList<NameValuePair>();
	
	/**
	 * Replaced by many runnables, most of which dismiss the previous dialog first. ProgressText is
	 * the message UpdateProgressText shows and must be set before that runnable is posted.
	 */
	private ProgressDialog m_ProgressDialog = null;
	private String ProgressText = "Ładowanie informacji";
	/**
	 * Result of the save; the print paths also set it to true. returnRes closes both screens when
	 * it is true and shows the error otherwise.
	 */
	private Boolean OK = false;
	private Runnable viewOrders = null;
	private ArrayList<LekiAndZabiegi> LekZabOrginal = new ArrayList<LekiAndZabiegi>();
	//Rabat
	private double RTw = 0;
	/**
	 * Customer discounts from the server (goods in RTw, services in RUsl). Both stay 0 when the
	 * reply can't be read.
	 */
	private double RUsl = 0;
	/**
	 * Filled from the server's result data once the save finishes, then used by the prints, the
	 * PDF exports and the rollback.
	 */
	private String DocId = "";
	private String DocTypeId = "";
	private String DocNum = "";
	private String BadId = "";
	private String ProfId = "";
	private String NrKs = "";
	/**
	 * Tag number typed by the user and sent as LISSETKY. A non-empty value after a successful save
	 * starts the DogId step.
	 */
	private String m_Text = "";
	/**
	 * Error text returned with error code 1, shown after the no-stock message.
	 */
	private String ItemNoMagazyn;
	
	private String ErrorStr = "";
	private int ErrorCode = 0;
	private String KsFileName = "";
	
	/**
	 * Print choices for the checklist dialog. lastPosPrintAction is the index from which
	 * PrintActionExec resumes, so each run handles one checked action and the next run continues
	 * after it.
	 */
	private ArrayList<ActionPrint> actionPrint = new ArrayList<ActionPrint>();
	private ExportToPdf pdf = null;
	
	/**
	 * Set by the cancel confirmation to stop the state polling in LoadDataV2; reset before and
	 * after the loop.
	 */
	private boolean cancel = false;
	/**
	 * When the "Align to full curr" parameter is "T", SetRabat rounds the gross total up to a
	 * whole unit and spreads the difference with OrderCalc.
	 */
	private boolean AdjustZloty = false;
    /**
     * Raised by LoadprofOpt when a procedure or one of its items is rabies-related; it adds print
     * action 8.
     */
    private boolean IsWsciekl = false;

	private int lastPosPrintAction = 0;
	private Dialog dialog = null;

	//Printer Setup
	private BluetoothService<Handler> mService = null;
	
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }
    
    /**
     * Print actions chain through this callback. A cancelled result for any request except 12 or
     * 13 goes straight to the next print action, so the Bluetooth service only receives
     * non-cancelled results for requests 1 and 2. Results for 12 and 13 close the progress dialog
     * and then continue the chain.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	// Requests 1 and 2 go to the Bluetooth service
   		if((resultCode == RESULT_CANCELED) && ((requestCode != 12) && (requestCode != 13))) {
   			new Thread(PrintActionRun).start();
    	} else if(requestCode == 1) {
       		mService.onActivityResult(requestCode, resultCode, data);
   		} else if(requestCode == 2) {
       		mService.onActivityResult(requestCode, resultCode, data);
   		} else if(requestCode == 12) {
       		if(m_ProgressDialog != null) {
       			m_ProgressDialog.dismiss();
       		}
       		new Thread(PrintActionRun).start();
   		} else if(requestCode == 13) {
       		if(m_ProgressDialog != null) {
       			m_ProgressDialog.dismiss();
       		}
       		new Thread(PrintActionRun).start();
   		} else {
   			super.onActivityResult(requestCode, resultCode, data);
   		}
    }

	/**
	 * Appends the procedure fields. MaxDay is the largest validity in days over all entries, and
	 * that same maximum is sent as PROF_WAZNIE_DNI_i for every entry: entries valid for 30 and 365
	 * days both send 365. The euthanasia, castration and rabies flags of the class are raised here
	 * as a side effect, so this must run before QueryListPrint.
	 */
	private void LoadprofOpt(List<NameValuePair> option) {
		int i = 0;
		int MaxDay = 0;
		for(i = 0;i < Prof.size();i++) {
			if(MaxDay < Prof.get(i).getWazneDni()) {
				MaxDay = Prof.get(i).getWazneDni();
			}
		}
        option.add(new BasicNameValuePair("EUTANAZJA_DATA",DataZgonu));
        option.add(new BasicNameValuePair("EUTANAZJA_POW",PowZgonu));
		option.add(new BasicNameValuePair("Prof_Size", Integer.toString(Prof.size())));
		for(i = 0;i < Prof.size();i++) {
			String idx = Integer.toString(i);
			option.add(new BasicNameValuePair("PROF_CODE_"+ idx, Prof.get(i).getProfCode()));
            option.add(new BasicNameValuePair("SZCZEPIENIE_ID_"+ idx, Prof.get(i).getProfSubType().getSzczepienieId().toString()));
            if(Prof.get(i).Eutanazja) {
                isEutanazja = true;
                option.add(new BasicNameValuePair("EUTANAZJA_"+ idx, "T"));
            } else {
                option.add(new BasicNameValuePair("EUTANAZJA_"+ idx, "F"));
            }
            if(Prof.get(i).IsCastration) {
                isKastracja = true;
                option.add(new BasicNameValuePair("KASTRACJA_"+ idx, "T"));
            } else {
                option.add(new BasicNameValuePair("KASTRACJA_"+ idx, "F"));
            }
            // This local flag hides the class field and restarts for each procedure. It turns true
            // when the procedure or any of its items is rabies-related, and the class field is
            // raised along with it.
            boolean IsWsciekl = false;
            for(int j = 0;j < Prof.get(i).getLekZab().size();j++) {
                if(((LekiAndZabiegi) Prof.get(i).getLekZab().get(j)).GetIsWskiekl()) {
                    IsWsciekl = true;
                    this.IsWsciekl = true;
                }
            }
            if(Prof.get(i).GetIsWsciekl()) {
                IsWsciekl = true;
                this.IsWsciekl = true;
            }
            // The sub-type's rabies flag marks the row but does not raise the class field, so on
            // its own it adds no print action 8.
            if(Prof.get(i).GetIsWsciekl() || Prof.get(i).getProfSubType().GetIsWsciekl() || IsWsciekl) {
                option.add(new BasicNameValuePair("PROF_IS_WSCIEKL_"+ idx, "T"));
            } else {
                option.add(new BasicNameValuePair("PROF_IS_WSCIEKL_"+ idx, "F"));
            }
            if(Prof.get(i).getRemindOn()) {
                option.add(new BasicNameValuePair("PROF_REMIND_ON_"+ idx, "T"));
            } else {
                option.add(new BasicNameValuePair("PROF_REMIND_ON_"+ idx, "F"));
            }
			option.add(new BasicNameValuePair("PROF_WAZNIE_DNI_"+ idx, Integer.toString(MaxDay)));
		}
	}

    /**
     * Adds the observation fields only when observation info exists and was confirmed; otherwise
     * only IS_OBSER=F is sent. Dates are passed through ComProc.DateToSQL.
     */
    private void loadObser() {
        if((KlinikaXPObserwacja.obserInfo != null) && KlinikaXPObserwacja.isConfirm) {
            Obser obs = KlinikaXPObserwacja.obserInfo;
            opt.add(new BasicNameValuePair("OBSER_ID", obs.ObserId));
            opt.add(new BasicNameValuePair("OBSER_OTHER_INFO", obs.otherInfo));
            opt.add(new BasicNameValuePair("OBSER_POGR_ADDR", obs.pogryzAddr));
            opt.add(new BasicNameValuePair("OBSER_POGR_NAME", obs.pogryzName));
            opt.add(new BasicNameValuePair("OBSER_SZCZEP_DOCTOR", obs.SZCZEP_DOCTOR));
            opt.add(new BasicNameValuePair("OBSER_WAS_SZCZEP", obs.WAS_SZCZEP));
            opt.add(new BasicNameValuePair("OBSER_WIZ_ID1", obs.WIZ_ID1));
            opt.add(new BasicNameValuePair("OBSER_WIZ_ID2", obs.WIZ_ID2));
            opt.add(new BasicNameValuePair("OBSER_WIZ_ID3", obs.WIZ_ID3));
            opt.add(new BasicNameValuePair("OBSER_WIZ_ID4", obs.WIZ_ID4));
            opt.add(new BasicNameValuePair("OBSER_WYNIK1", obs.WYNIK1));
            opt.add(new BasicNameValuePair("OBSER_WYNIK2", obs.WYNIK2));
            opt.add(new BasicNameValuePair("OBSER_WYNIK3", obs.WYNIK3));
            opt.add(new BasicNameValuePair("OBSER_WYNIK4", obs.WYNIK4));
            opt.add(new BasicNameValuePair("OBSER_DATA1", ComProc.DateToSQL(obs.DATA1)));
            opt.add(new BasicNameValuePair("OBSER_DATA2", ComProc.DateToSQL(obs.DATA2)));
            opt.add(new BasicNameValuePair("OBSER_DATA3", ComProc.DateToSQL(obs.DATA3)));
            opt.add(new BasicNameValuePair("OBSER_DATA4", ComProc.DateToSQL(obs.DATA4)));
            opt.add(new BasicNameValuePair("OBSER_DATA_POGR", ComProc.DateToSQL(obs.dataPogryz)));
            opt.add(new BasicNameValuePair("OBSER_LAST_NR", Integer.toString(obs.LastNr)));
            opt.add(new BasicNameValuePair("OBSER_SZCZEP_DATE", ComProc.DateToSQL(obs.SZCZEP_DATE)));
            opt.add(new BasicNameValuePair("IS_OBSER", "T"));
        } else {
            opt.add(new BasicNameValuePair("IS_OBSER", "F"));
        }
    }

	/**
	 * Appends the herd and item fields, with the list index as the key suffix. Stado_Size and
	 * LekZab_Size tell the server how many indexed groups follow; an empty herd sends only
	 * Stado_Size=0.
	 */
	private void LoadLekZabOpt() {
		int i = 0;
		opt.add(new BasicNameValuePair("Stado_Size", Integer.toString(KlinikaXPNewVisits.Stado.size())));
		for(i = 0;i < KlinikaXPNewVisits.Stado.size();i++) {
			String idx = Integer.toString(i);
			opt.add(new BasicNameValuePair("ANI_SUB_"+ idx, KlinikaXPNewVisits.Stado.get(i).AniSub));
			opt.add(new BasicNameValuePair("ANI_SUB_QTY_"+ idx, Integer.toString(KlinikaXPNewVisits.Stado.get(i).Qty)));
			opt.add(new BasicNameValuePair("ANI_SUB_DATA_UR_"+ idx, KlinikaXPNewVisits.Stado.get(i).DataUr));
		}
		
		opt.add(new BasicNameValuePair("LekZab_Size", Integer.toString(LekZab.size())));
		int MaxDay = 0;
		for(i = 0;i < Prof.size();i++) {
			if(MaxDay < Prof.get(i).getWazneDni()) {
				MaxDay = Prof.get(i).getWazneDni();
			}
		}
		
		opt.add(new BasicNameValuePair("CHOROBA_ID", ChorobaId));
		opt.add(new BasicNameValuePair("CHOROBA_POL", ChorobaPol));
		for(i = 0;i < LekZab.size();i++) {
		 	String idx = Integer.toString(i);
		 	// DOST_i is present only for items with delivery entries, which are sent as a Gson
		 	// JSON string.
		 	if(LekZab.get(i).getDost().getDost().size() > 0) {
		 		Gson gson = new Gson();
		 		String json = gson.toJson(LekZab.get(i).getDostAll().getDost());
				opt.add(new BasicNameValuePair("DOST_"+ idx, json));
		 	}
		 	opt.add(new BasicNameValuePair("ITEM_ID_"+ idx, LekZab.get(i).GetItemId()));
			// Master item fields exist only on the newer database layout.
			if(KlinikaXPSettings.IsDBNew1()) {
                opt.add(new BasicNameValuePair("MASTER_ITEM_ID_"+ idx, LekZab.get(i).masterItemId));
			    if(LekZab.get(i).isMaster) {
                    opt.add(new BasicNameValuePair("IS_MASTER_"+ idx, "T"));
                } else {
                    opt.add(new BasicNameValuePair("IS_MASTER_"+ idx, "F"));
                }
            }
			opt.add(new BasicNameValuePair("USE_COUNT_"+ idx, Double.toString(LekZab.get(i).UseCount)));
			opt.add(new BasicNameValuePair("POZ_COUNT_"+ idx, Double.toString(LekZab.get(i).PozCount)));
			opt.add(new BasicNameValuePair("DO_SAGE_"+ idx, LekZab.get(i).Dosage));
			opt.add(new BasicNameValuePair("WARNING_"+ idx, LekZab.get(i).Warning));
			if(LekZab.get(i).GetIsTowar()) {
				opt.add(new BasicNameValuePair("IS_TOWAR_"+ idx, "T"));
			} else {
				opt.add(new BasicNameValuePair("IS_TOWAR_"+ idx, "F"));
			}
			if(LekZab.get(i).GetIsWskiekl()) {
				opt.add(new BasicNameValuePair("IS_WSCIEKL_"+ idx, "T"));
			} else {
				opt.add(new BasicNameValuePair("IS_WSCIEKL_"+ idx, "F"));
			}
			if(LekZab.get(i).GetFromProf()) {
				opt.add(new BasicNameValuePair("FROM_PROF_"+ idx, "T"));
			} else {
				opt.add(new BasicNameValuePair("FROM_PROF_"+ idx, "F"));
			}
			opt.add(new BasicNameValuePair("PROF_ID_"+ idx, LekZab.get(i).GetProfId().toString()));
			
			// Validity end date: today plus MaxDay days, written year-month-day without zero
			// padding. Calendar months start at 0, hence the +1. With MaxDay 0 the result is
			// today's date.
			Calendar cal = Calendar.getInstance();
			cal.add(Calendar.DAY_OF_YEAR, MaxDay);
			String d = Integer.toString(cal.get(Calendar.YEAR)) + "-" + Integer.toString(cal.get(Calendar.MONTH)+1) + "-" + Integer.toString(cal.get(Calendar.DAY_OF_MONTH));
			opt.add(new BasicNameValuePair("PROF_WAZN_DO_"+ idx, d));
			opt.add(new BasicNameValuePair("KARENCJA_JAJA_"+ idx, LekZab.get(i).karencjaJaja));
			opt.add(new BasicNameValuePair("KARENCJA_MIESO_"+ idx, LekZab.get(i).karencjaMieso));
			opt.add(new BasicNameValuePair("KARENCJA_MIOD_"+ idx, LekZab.get(i).karencjaMiod));
			opt.add(new BasicNameValuePair("KARENCJA_MLEKO_"+ idx, LekZab.get(i).karencjaMleko));
			opt.add(new BasicNameValuePair("CHOROBA_ID_"+ idx, LekZab.get(i).ChorobaId));

			opt.add(new BasicNameValuePair("DAYS_LEFT_"+ idx, Integer.toString(LekZab.get(i).DaysLeft)));
			// calcUnRabat puts the base price in the item, and that price is sent first. calcRabat
			// then restores the discounted price, so each item stays discounted after this loop.
			// CENA_SPRZ_BRT_i is the line total: a unit price of 12.30 with UseCount 2 and
			// PozCount 1 gives 36.90.
			LekZab.get(i).calcUnRabat();
			opt.add(new BasicNameValuePair("CENA_SPRZ_BRT_NO_RABAT_"+ idx, Double.toString(LekZab.get(i).GetCenaSprzBrt())));
			LekZab.get(i).calcRabat();
			opt.add(new BasicNameValuePair("CENA_SPRZ_BRT_"+ idx, Double.toString(LekZab.get(i).GetCenaSprzBrt() * (LekZab.get(i).UseCount + LekZab.get(i).PozCount))));
			opt.add(new BasicNameValuePair("VAT_CODE_"+ idx, Integer.toString(LekZab.get(i).GetVatCode())));
			// Goods carry the goods discount and services carry the service discount.
			if(LekZab.get(i).GetIsTowar()) {
				opt.add(new BasicNameValuePair("RABAT_"+ idx, Double.toString(LekZab.get(i).GetRabatTw())));
			} else {
				opt.add(new BasicNameValuePair("RABAT_"+ idx, Double.toString(LekZab.get(i).GetRabatUsl())));
			}
			//Cena netto
			double VatCode = 1.00+(LekZab.get(i).GetVatCode()/(double)100);
			// Net unit price after discount: the gross price divided by 1 plus the VAT rate,
			// rounded to 4 places. At VAT code 23, a gross price of 12.30 gives 12.30 / 1.23 =
			// 10.0000.
			double netValRab = ComProc.Round4(LekZab.get(i).GetCenaSprzBrt() * (1/VatCode));	
			opt.add(new BasicNameValuePair("CENA_RABAT_"+ idx, Double.toString(netValRab)));
			opt.add(new BasicNameValuePair("RABAT_WART_"+ idx, Double.toString(LekZab.get(i).getRabatValue())));
		}
	}

	/**
	 * Passes the saved ids to KlinikaXPToBackVisit. It is called after the user confirms
	 * cancelling and from the save error dialog.
	 */
	private void ToBackVisits() {
		new KlinikaXPToBackVisit(DocId, VisId, BadId, ProfId);
	}
	
	/**
	 * Runs on its own thread while LoadDataV2 waits for it. It logs in, rebuilds opt from the
	 * items, procedures and observation, and adds the header fields. It then either posts the
	 * request or, with no network, queues it under the animal id and starts the offline sender.
	 * The server's answer is not read here; LoadDataV2 learns the outcome by polling
	 * getStateVisit.
	 */
	private Runnable SendToSaveWiz = new Runnable() {
	    @Override
		public void run() {
	    	APIConnector exec = new APIConnector(KlinikaXPData.optLogin);
	    	exec.Reconnect(2000);
	    	exec.Login();
			opt.clear();
		    LoadLekZabOpt();
		    LoadprofOpt(opt);
            loadObser();
			opt.add(new BasicNameValuePair("action", "saveWiz2"));
			opt.add(new BasicNameValuePair("ANI_ID", aniId.toString()));
			opt.add(new BasicNameValuePair("CUST_ID", custId.toString()));
			// DOC_PAY_PRICE and PAY_PRICE carry the same spinner id. CenaB fills both BRUTTO and
			// CENA_BRT, and CenaN fills both NETTO and CENA_NETTO.
			opt.add(new BasicNameValuePair("DOC_TYPE", Long.toString(DocType.getSelectedItemId())));
			opt.add(new BasicNameValuePair("DOC_PAY_PRICE", Long.toString(PayPrice.getSelectedItemId())));
			opt.add(new BasicNameValuePair("PAY_TYPE", Long.toString(PayType.getSelectedItemId())));
			opt.add(new BasicNameValuePair("PAY_PRICE", Long.toString(PayPrice.getSelectedItemId())));
			opt.add(new BasicNameValuePair("DATA", Date));
			opt.add(new BasicNameValuePair("TIME", Time));
			opt.add(new BasicNameValuePair("NETTO", Double.toString(CenaN)));
			opt.add(new BasicNameValuePair("BRUTTO", Double.toString(CenaB)));
			opt.add(new BasicNameValuePair("VAT_VALUE", Double.toString(CenaVat)));
			opt.add(new BasicNameValuePair("CENA_BRT", Double.toString(CenaB)));
			opt.add(new BasicNameValuePair("CENA_NETTO", Double.toString(CenaN)));
			// Discounts are sent as the raw field text, not as the parsed values.
			opt.add(new BasicNameValuePair("RABAT", RabatTw.getText().toString()));
			opt.add(new BasicNameValuePair("RABAT_USL", RabatUsl.getText().toString()));
			opt.add(new BasicNameValuePair("WIZ_TYPE", WizType.toString()));
	    	String visDescSave = "";
	    	// The diagnosis text is appended to the description only when a ChorobaId was chosen;
	    	// KlinikaXPNewVisits hands a single space for none.
	    	if(ChorobaId.trim().compareTo("") != 0) {
	    		visDescSave = visDesc + "\n" + "Diagnoza: " + ChorobaPol;
	    	} else {
	    		visDescSave = visDesc;
	    	}
	    	opt.add(new BasicNameValuePair("WIZ_OPIS", visDescSave.toString()));
	    	opt.add(new BasicNameValuePair("WYWIAD", WywiadDesc.toString()));
            opt.add(new BasicNameValuePair("TEMPER", Temper.toString()));
	    	opt.add(new BasicNameValuePair("DATA_ZGLOSZ", KlinikaXPNewVisits.DataZgl));
	    	opt.add(new BasicNameValuePair("GODZ_ZGLOSZ", KlinikaXPNewVisits.GodzZgl));
	    	opt.add(new BasicNameValuePair("IL_ZWIERZAT", Integer.toString(KlinikaXPNewVisits.AnimalCount)));
	    	opt.add(new BasicNameValuePair("ANI_DESC", KlinikaXPNewVisits.AniDesc));
	    	opt.add(new BasicNameValuePair("LISSETKY", m_Text));
            if(!KlinikaXPSettings.isNetworkAvailable()) {
                KlinikaXPSettings.OfflineSaveWiz.Add(opt, aniId);
                KlinikaXPSettings.OfflineSaveWiz.Start();
            } else {
                exec.HTTPJSONSendPost(opt);
            }
		}
	};
	
	/**
	 * Replaces any open dialog with a new one showing ProgressText.
	 */
	private Runnable UpdateProgressText = new Runnable() {
		public void run() {
			if(m_ProgressDialog != null) {
				m_ProgressDialog.dismiss();
			}
			m_ProgressDialog = ProgressDialog.show(KlinikaXPSaveNewVisit.this, "", ProgressText);
		}
	};
	
	/**
	 * Closes whatever progress dialog is current; posted by the background tasks when they finish
	 * loading.
	 */
	private Runnable DisaableProgressText = new Runnable() {
		public void run() {
			if(m_ProgressDialog != null) {
				m_ProgressDialog.dismiss();
			}
		}
	};

	/**
	 * Cancelling the save dialog asks for confirmation. Yes stops the poll through the cancel flag
	 * and rolls the visit back. No rebuilds the horizontal dialog at the same progress and
	 * attaches this listener again, so the dialog can be cancelled repeatedly.
	 */
	private DialogInterface.OnCancelListener CancelonClick = new DialogInterface.OnCancelListener() {
		public void onCancel(DialogInterface dialog) {
			int pos = m_ProgressDialog.getProgress();
			m_ProgressDialog.dismiss();
			// AskAlert blocks until answered, so the question waits on its own thread.
			new Thread(new Runnable() { public void run() {
			AskAlert alert = new AskAlert(KlinikaXPSaveNewVisit.this);
			if(alert.showYesNoDialog("Czy chcesz anulować zapisywanie wizyty?")) {
				cancel = true;
				ToBackVisits();
			} else runOnUiThread(new Runnable() { public void run() {
				m_ProgressDialog = new ProgressDialog(KlinikaXPSaveNewVisit.this);
				m_ProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
				m_ProgressDialog.setCancelable(true);
				m_ProgressDialog.setTitle(R.string.SaveVisits);
				m_ProgressDialog.setMax(100);
				m_ProgressDialog.setProgress(pos);
				m_ProgressDialog.setOnCancelListener(KlinikaXPSaveNewVisit.this.CancelonClick);
				m_ProgressDialog.show();
			}});
			}}).start();
		}
	};
	
	/**
	 * Error dialog whose OK button rolls the visit back and closes both screens.
	 */
	private Runnable showErrorSave = new Runnable() {
	    public void run() {
			AlertDialog.Builder alertbox = new AlertDialog.Builder(KlinikaXPSaveNewVisit.this);
			alertbox.setMessage("Wystąpił błąd podczas rejestracji wizyty.\nWizyta zostanie usunięta.");
			alertbox.setNeutralButton(android.R.string.ok, new DialogInterface.OnClickListener(){
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						ToBackVisits();
						mNewVisit.finish();
                        finish();
					}
				});
			alertbox.show();
		}
	};

	
	/**
	 * Ends the save flow on the UI thread. Offline, it only says the visit will be saved later and
	 * leaves the screen open. Online, success closes both screens; error code 1 shows the no-stock
	 * message with the item, and any other failure shows the server's text and code.
	 */
	private Runnable returnRes = new Runnable() {
		public void run() {
			m_ProgressDialog.dismiss();
            if(!KlinikaXPSettings.isNetworkAvailable()) {
                AlertDialog.Builder alertbox = new AlertDialog.Builder(KlinikaXPSaveNewVisit.this);
                alertbox.setMessage("Wizyta zostanie zapisana podczas dostępu do internetu.");
                alertbox.setNeutralButton(android.R.string.ok, new DialogInterface.OnClickListener(){
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                    }
                });
                alertbox.show();
            } else {
    			if(OK) {
    				mNewVisit.finish();
    				finish();
    			} else {
    				AlertDialog.Builder alertbox = new AlertDialog.Builder(KlinikaXPSaveNewVisit.this);
    				if(ErrorCode == 1) {
    					alertbox.setMessage(getString(R.string.NoStockItem) + ItemNoMagazyn);
    				} else {
    					alertbox.setMessage("Wystąpił błąd podczas zapisywania wizyty: " + ErrorStr + "\nErrorCode: " + Integer.toString(ErrorCode));
    				}
    				alertbox.setNeutralButton(android.R.string.ok, new DialogInterface.OnClickListener(){
    					@Override
    					public void onClick(DialogInterface arg0, int arg1) {
    					}
    				});
    				alertbox.show();
    			}
            }
		}
	};
	
	/**
	 * Asks for the tag number with m_Text prefilled. OK keeps the typed text. Cancel clears it, so
	 * no tag is sent and DogId is skipped. Closing the dialog any other way keeps the prefilled
	 * text.
	 */
	private Runnable QueryDocIdNumber = new Runnable() {
		public void run() {
	        AlertDialog.Builder builder = new AlertDialog.Builder(KlinikaXPSaveNewVisit.this);
	        builder.setTitle("Proszę wpisać numer zawieszki");
	         
	        // Set up the input
	        final EditText input = new EditText(KlinikaXPSaveNewVisit.this);
	        
	        input.setInputType(InputType.TYPE_CLASS_TEXT);
	        builder.setView(input);
	        input.setText(m_Text);

	        // Set up the buttons
	        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
	            @Override
	            public void onClick(DialogInterface dialog, int which) {
	                m_Text = input.getText().toString();
	            }
	        });
	        
	        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
	            @Override
	            public void onClick(DialogInterface dialog, int which) {
	            	m_Text = "";
	                dialog.cancel();
	            }
	        });
	        
	        builder.show();
	    }
	};
	/**
	 * Started by SetRabat when an item is rabies-related. The tag question appears only when
	 * "Animals: Parametr 6" is 0. Its text is prefilled with the "Lissetky-005" parameter, a dash,
	 * the two-digit current year and another dash. Any failure reading the parameter just closes
	 * the progress dialog.
	 */
	private Runnable GetIsDogId = new Runnable()
    {
    	public void run() 
    	{
    		ProgressText = getString(R.string.LoadData);
    		runOnUiThread(UpdateProgressText);
    		int LissetkyType = DataFromServices.getIntParamValue("Animals: Parametr 6", KlinikaXPSaveNewVisit.this);
    		if(LissetkyType == 0) {
    			try {
    				String param2 = DataFromServices.getParamValue("Lissetky-005", KlinikaXPSaveNewVisit.this);
    				CharSequence year = DateFormat.format("yy",new Date());
    				m_Text = param2 + "-" + year + "-";
    				runOnUiThread(DisaableProgressText);
    				runOnUiThread(QueryDocIdNumber);
    			} catch(Exception e) {
    				runOnUiThread(DisaableProgressText);
    			}
    		} else {
    			runOnUiThread(DisaableProgressText);
    		}
    	}
    };
    
    /**
     * Runs on a background thread started from onCreate. It fetches the customer's discounts
     * (goods at index 0, services at index 1) and reads the whole-unit rounding parameter, which
     * counts as false if it is missing or the read fails. It then posts SetRabat, which closes the
     * progress dialog opened in onCreate.
     */
    private Runnable GetRabat = new Runnable()
    {
    	public void run() 
    	{
    		JSONArray rabat = KlinikaXPData.HTTPJSONGet("method=getCustRabat&CustId=" + custId,KlinikaXPSaveNewVisit.this);
    		JSONArray isBig = KlinikaXPData.HTTPJSONGet("method=IsBig&AniId=" + aniId.toString(), KlinikaXPSaveNewVisit.this);
    		try {
    			if(isBig.getString(0).compareTo("T") == 0) {
    				if(KlinikaXPSettings.LicVersion.compareTo("P") == 0) {
    					KlinikaXPSaveNewVisit.this.runOnUiThread(new Runnable() {
        					public void run() {
        					}
        				});
    				} else {
    					KlinikaXPSaveNewVisit.this.runOnUiThread(new Runnable() {
        					public void run() { 
        					}
        				});
    				}
    			} else {
					KlinikaXPSaveNewVisit.this.runOnUiThread(new Runnable() {
    					public void run() {
    					}
    				});
    			}
    		} catch(Exception e) {
    			Log.e("IsBig", String.valueOf(e.getMessage()));
    		}
    		try {
				String val = DataFromServices.getParamValue("Wizyta-dokument: Align to full curr", KlinikaXPSaveNewVisit.this);
				AdjustZloty = val.compareTo("T") == 0 ? true : false;
				
			} catch (Exception e1) {
				AdjustZloty = false;
			}
    		try {
    			RTw = rabat.getDouble(0);
    			RUsl = rabat.getDouble(1);
    		} catch(Exception e) {
    			Log.e("GetCustRabat", String.valueOf(e.getMessage()));
    		}
    		KlinikaXPSaveNewVisit.this.runOnUiThread(SetRabat);
    	}
    };
    
    /**
     * The UI side of GetRabat. It writes the discounts, reprices every item, optionally rounds the
     * total up, and closes the loading dialog. With rounding on, a total of 123.40 becomes 124.0,
     * and OrderCalc adds the 0.60 to the last service item.
     */
    private Runnable SetRabat = new Runnable() {
    	public void run() {
    		RabatTw.setText(Double.toString(RTw));
    		RabatUsl.setText(Double.toString(RUsl));
    		// Moving focus here takes it away from the discount fields, whose focus-loss listeners
    		// reprice the items.
    		CenaBrtR.requestFocus();
    		ReCalcRabat();
    		if(AdjustZloty) {
    			CenaBrutto = Math.ceil(CenaBrutto);
    			CenaBrtR.setText(Double.toString(CenaBrutto));
    			OrderCalc();
    		} 
    		m_ProgressDialog.dismiss();
    		// This local check is separate from the class field: any rabies item in LekZab starts
    		// the tag-number lookup.
    		boolean IsWsciekl = false;
    		for (int i = 0;i < LekZab.size();i++) {
    			if(LekZab.get(i).GetIsWskiekl()) {
	    			IsWsciekl = true;
	    			break;
    			}
    		}
    		if(IsWsciekl) {
    			Thread t = new Thread(GetIsDogId);
	    		t.start();
    		}
    	}
    };
    
    /**
     * Save flow, run on a worker thread from the save button. It shows a 0–100 progress dialog and
     * switches KlinikaXPData to long-query mode. It then clears any earlier save state on the
     * server, so the poll can't read an old result, and runs SendToSaveWiz and waits for it.
     * Online it polls getStateVisit; offline it skips polling, so saved stays false and returnRes
     * shows the offline message. After a successful save with a document type other than 3, it
     * runs the tag upload and then shows the print checklist when LicVersion is "P", or finishes
     * otherwise.
     */
    private void LoadDataV2() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if(m_ProgressDialog != null) {
					m_ProgressDialog.dismiss();
				}
				m_ProgressDialog = new ProgressDialog(KlinikaXPSaveNewVisit.this);
				m_ProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
				m_ProgressDialog.setCancelable(true);
				m_ProgressDialog.setTitle(R.string.SaveVisits);
				m_ProgressDialog.show();
				m_ProgressDialog.setMax(100);
				m_ProgressDialog.setOnCancelListener(CancelonClick);
			}
		});
		int tryError = 0;
		
		KlinikaXPData.isLongQuery = true;
		KlinikaXPData.Reconnect(KlinikaXPData.LongQueryTime);
		if(KlinikaXPSettings.isNetworkAvailable()) {
            try {
                KlinikaXPData.HTTPJSONGet("method=deleteStateVisit",KlinikaXPSaveNewVisit.this);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
		// Joined here so the request has been posted or queued before polling starts.
		Thread t = new Thread(SendToSaveWiz);
		t.start();
		try {
			t.join();
		} catch (InterruptedException e1) {
			e1.printStackTrace();
		}
		// Stays false unless a finished reply reports OK.
		boolean saved = false;
		cancel = false;
        if(KlinikaXPSettings.isNetworkAvailable()) {
            // Leaves on a finished state, on cancel, or after more than 20 replies that are too
            // short. Replies that are null or throw count toward that limit too.
            while(true && (cancel == false)) {
                JSONArray data = null;
                try {
                    data = KlinikaXPData.HTTPJSONGet("method=getStateVisit",KlinikaXPSaveNewVisit.this);
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
                if(data == null) {
                    tryError++;
                }
                if(data != null) {
                    try
                    {
                        // The reply holds the progress, the OK flag, the finished flag, the error
                        // text, the error code and the result data, in that order. Shorter replies
                        // count as failed tries, while a full reply resets the counter.
                        if(data.length() >= 6) {
                            tryError = 0;
                            Integer procState = data.getInt(0);
                            String IsOK = data.getString(1);
                            String IsFinish = data.getString(2);
                            String ErrorStr = data.getString(3);
                            Integer ErrorCode = data.getInt(4);
                            String ResData = data.getString(5);

                            if(IsFinish.compareTo("T") == 0) {
                                if(IsOK.compareTo("T") == 0) {
                                    saved = true;
                                } else {
                                    saved = false;
                                }
                                // Non-empty result data carries the new document and visit ids. A
                                // finished reply without it is treated as an error, and its text
                                // and code are kept for returnRes. If the result data fails to
                                // parse, the ids keep their earlier values.
                                if(ResData.compareTo("") != 0) {
                                    try{
                                        JSONObject res_data=new JSONObject(ResData);
                                        DocId = res_data.getString("DocId");
                                        DocNum = res_data.getString("DocNum");
                                        DocTypeId = res_data.getString("DocTypeId");
                                        VisId = res_data.getString("VisId");
                                        BadId = res_data.getString("BadId");
                                        ProfId = res_data.getString("ProfId");
                                        NrKs = res_data.getString("NrKs");
                                    }catch(Exception e1) {
                                        e1.printStackTrace();
                                    }
                                } else {
                                    this.ErrorStr = ErrorStr;
                                    this.ErrorCode = ErrorCode;
                                    if(this.ErrorCode == 1) {
                                        ItemNoMagazyn = ErrorStr;
                                    }
                                }
                                break;
                            } else {
                                // For an unfinished state, the first value is shown as the
                                // progress on the 0–100 bar.
                                m_ProgressDialog.setProgress(procState);
                            }
                        } else {
                            tryError++;
                        }

                    } catch(Exception e1) {
                        e1.printStackTrace();
                    }
                }
                if(tryError > 20) {
                    break;
                }
            }
        }
		// Reset so that a later save can poll again.
		cancel = false;
		KlinikaXPData.isLongQuery = false;
	    // returnRes reads this to choose between closing the screens and showing the error.
	    OK = saved;
	    if(m_ProgressDialog != null) {
			runOnUiThread(new Runnable(){
				@Override
				public void run() {
					m_ProgressDialog.dismiss();
				}
			});
	   	}
	    // Document type 3 skips the tag upload and printing, and goes straight to returnRes.
	    if(saved && (DocType.getSelectedItemId() != 3)) {
	    	if(m_Text.compareTo("") != 0) {
	    		DogId();
	    	}

	    	if(KlinikaXPSettings.LicVersion.compareTo("P") == 0) {
	    		QueryListPrint();
	    	} else {
	    		runOnUiThread(returnRes);
	    	}

	    } else {
	    	runOnUiThread(returnRes);
	    }
    }
    
    /**
     * Builds the print checklist and shows it. Actions 1 and 2 are always offered, and 3 and 4 are
     * added when IsBig returns "T". Actions 5 and 6 follow a euthanasia procedure, 7 a castration,
     * and 8 a rabies item, using the flags set while the request was built. OK starts the chain at
     * the first action; Cancel closes both screens without printing.
     */
    private void QueryListPrint() {
    	actionPrint.clear();
    	JSONArray isBig = KlinikaXPData.HTTPJSONGet("method=IsBig&AniId=" + aniId.toString(), this);
    	
    	ActionPrint act = new ActionPrint();
    	act.ActionId = 1;
    	act.ActionText = "Drukuj dokument(PDF)";
    	actionPrint.add(act);
    	
    	ActionPrint act1 = new ActionPrint();
    	act1.ActionId = 2;
    	act1.ActionText = "Drukuj dokument(Bluetooth - MEFA 12)";
    	actionPrint.add(act1);
    	try {
			if(isBig.getString(0).compareTo("T") == 0) {
				ActionPrint act2 = new ActionPrint();
	        	act2.ActionId = 3;
	        	act2.ActionText = "Drukuj książkę leczenia zwierząt(PDF)";
	        	actionPrint.add(act2);
	        	
	        	ActionPrint act3 = new ActionPrint();
	        	act3.ActionId = 4;
	        	act3.ActionText = "Drukuj książkę leczenia zwierząt(Bluetooth - MEFA 12)";
	        	actionPrint.add(act3);
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
        if(isEutanazja) {
            ActionPrint act2 = new ActionPrint();
            act2.ActionId = 5;
            act2.ActionText = "Zgoda na eutanazję(PDF)";
            actionPrint.add(act2);

            ActionPrint act3 = new ActionPrint();
            act3.ActionId = 6;
            act3.ActionText = "Zaświadczenie o zgonie(PDF)";
            actionPrint.add(act3);
        }

        if(isKastracja) {
            ActionPrint act2 = new ActionPrint();
            act2.ActionId = 7;
            act2.ActionText = "Zaświadczenie o sterelizacji(PDF)";
            actionPrint.add(act2);
        }

        if(IsWsciekl) {
            ActionPrint act2 = new ActionPrint();
            act2.ActionId = 8;
            act2.ActionText = "Zaświadczenie o szczepieniu przeciw wściekliźnie(PDF)";
            actionPrint.add(act2);
        }

    	
    	runOnUiThread(new Runnable() {
			@Override
			public void run() {
				dialog = new Dialog(KlinikaXPSaveNewVisit.this);
    	    	dialog.setContentView(R.layout.checkbox_list);
    	    	dialog.setTitle("Drukowanie");
    	    	ListView checkboxList = (ListView)dialog.findViewById(R.id.checkBox_list);
    	    	
    	    	ActionPrintAdapter apAdapter = new ActionPrintAdapter(KlinikaXPSaveNewVisit.this,R.layout.checkbox_list_row,actionPrint);
    	    	checkboxList.setAdapter(apAdapter);		
    	    	
    	    	//Height
    	    	ViewGroup.LayoutParams lp = checkboxList.getLayoutParams();
    	    	
    	    	// The height is the sum of the row heights plus 20 pixels, so every action shows
    	    	// without scrolling.
    	    	lp.height = getItemHightofListView(checkboxList,actionPrint.size());
    	    	
    	    	checkboxList.setLayoutParams(lp);
    	    	
    	    	//Buttons
    	    	Button BtnOK = (Button)dialog.findViewById(R.id.PrintCheckBtnOK);
    	    	Button BtnCancel = (Button)dialog.findViewById(R.id.PrintCheckBtnCancel);
    	    	
    	    	BtnOK.setOnClickListener(new View.OnClickListener() {
    	    		public void onClick(View v) {
    	    			// Starts from the top of the list, so every checked action gets a turn.
    	    			lastPosPrintAction = 0;
    	    			new Thread(PrintActionRun).start();
    	    			dialog.dismiss();
    	    		}
    	    	});
    	    	
    	    	BtnCancel.setOnClickListener(new View.OnClickListener() {
    	    		public void onClick(View v) {
    	    			dialog.dismiss();
                        mNewVisit.finish();
                        finish();
    	    		}
    	    	});
    	    	
    	    	dialog.show();
			}
    	});
    }
    /** The print actions make network calls, so the UI thread starts them on their own thread. */
    private Runnable PrintActionRun = new Runnable() {
    	public void run() {
    		PrintActionExec();
    	}
    };

    /**
     * Runs the first checked action at or after lastPosPrintAction and returns; the next call,
     * from onActivityResult, resumes after it. The position advances before the action runs, so a
     * resumed call doesn't repeat it. With four actions and only the second one checked, the first
     * call runs it and sets the position to 2. The next call finds nothing, ends at 4, which is at
     * least 3, and runs returnRes.
     */
    public void PrintActionExec() {
    	int i = 0;
    	for(i = lastPosPrintAction;i < actionPrint.size();i++) {
    		lastPosPrintAction = i + 1;
    		if(actionPrint.get(i).isSelected) {
    			boolean exit = false;
    			switch(actionPrint.get(i).ActionId) {
					case 1:
						exit = true;
						toPDF(false, true);
					break;
					case 2:
						exit = true;
						PrintFaktura();
					break;
					case 3:
						exit = true;
						toPDF(true, false);
					break;
					case 4:
						exit = true;
						PrintKs();
					break;
                    case 5:
                        exit = true;
                        ZgEutanazja zgpdf = new ZgEutanazja(aniId, this);
                        zgpdf.Execute();
                    break;
                    case 6:
                        exit = true;
                        ZasZgon zasZg = new ZasZgon(aniId, this);
                        zasZg.Execute();
                    break;
                    case 7:
                        exit = true;
                        ZasSterelizacja zasSter = new ZasSterelizacja(aniId, this);
                        zasSter.Execute();
                    break;
                    case 8:
                        exit = true;
                        ZasSzczepWsciekl zasSzczep = new ZasSzczepWsciekl(aniId, ProfId, DocId, this);
                        zasSzczep.Execute();
                    break;
    			}
    			if(exit) {
    				return;
    			}
    		}
    	}
    	if(lastPosPrintAction >= (actionPrint.size()-1)) {
			runOnUiThread(returnRes);
    	}
    }
    
    /**
     * Asks through a blocking dialog whether to print over Bluetooth: document id 1 offers an
     * invoice and id 0 a VAT receipt. Declining, or any other document type, marks the save as
     * done and ends through returnRes. Because AskAlert blocks, this has to be called from a
     * worker thread.
     */
    public void QueryFaktura() {
    	if(DocType.getSelectedItemId() == 1) {
    		AskAlert alert = new AskAlert(this);
    		if(alert.showYesNoDialog("Czy chcesz wydrukować fakturę(protokół bluetooth)?")) {
    			PrintFaktura();
    		} else {
    			OK = true;
    			runOnUiThread(returnRes);
    		}
    	} else if(DocType.getSelectedItemId() == 0) {
    		AskAlert alert = new AskAlert(this);
    		if(alert.showYesNoDialog("Czy chcesz wydrukować paragon vat (protokół bluetooth)?")) {
    			PrintFaktura();
    		} else {
    			OK = true;
    			runOnUiThread(returnRes);
    		}    		
    	} else {
    		OK = true;
    		runOnUiThread(returnRes);
    	}
    }
    
    /**
     * Called from the save worker thread after a successful save with a tag number. It warns that
     * animal and owner data will be sent to the external tag database. On Yes it runs DogIdSender
     * and waits for it, then tells the user the owner will get a confirmation message. The wait
     * blocks the save thread, not the UI.
     */
    public void DogId() {
    	String RS_PERSONAL_DATA_WILL_BE_SENT = "Dane zwierzęcia oraz właściciela (miejscowość, w której wykonano szczepienie, e-mail, nr telefonu oraz data szczepienia)";
    	String RS_PERSONAL_DATA_WILL_BE_SENT2 = "\nzostaną teraz przesłane do zewnętrznej bazy zawieszek.\n";
    	String RS_PERSONAL_DATA_WILL_BE_SENT3 = "\nUpewnij się, czy właściciel wyraził PISEMNĄ zgodę na ich przesłanie.\nCzy chcesz przesłać dane?";
		String RS_PERSONAL_DATA_WILL_BE_SENT_DOG_ID1 = "Opiekun zwierzęcia otrzyma wiadomość z potwierdzeniem zapisania jego adresu e-mail w bazie DogId.\n";
		String RS_PERSONAL_DATA_WILL_BE_SENT_DOG_ID2 = "Będzie mógł zrezygnować z umieszczenia tej informacji w bazie.";
		AskAlert aAlert = new AskAlert(this);
		if(aAlert.showYesNoDialogWarning(RS_PERSONAL_DATA_WILL_BE_SENT + RS_PERSONAL_DATA_WILL_BE_SENT2 + RS_PERSONAL_DATA_WILL_BE_SENT3)) {
			DogIdSender sender = new DogIdSender(aniId,this);
			sender.start();
			try {
				sender.join();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			aAlert.showDialogOK(RS_PERSONAL_DATA_WILL_BE_SENT_DOG_ID1+RS_PERSONAL_DATA_WILL_BE_SENT_DOG_ID2);
		}
    }
    
    /**
     * Shows a 0–20 progress dialog and runs ExportToPdf with the payment type label, the visit
     * data and the items. The flags (false, true) request the document and (true, false) the
     * treatment book. OK is set to true even when the export throws.
     */
    private void toPDF(boolean chkKsToPDF, boolean chktoPDF) {
		runOnUiThread(new Runnable(){
			@Override
			public void run() {
				m_ProgressDialog = new ProgressDialog(KlinikaXPSaveNewVisit.this);
				m_ProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
				m_ProgressDialog.setCancelable(true);
				m_ProgressDialog.setTitle(R.string.LoadData);
				m_ProgressDialog.setMax(20);
				m_ProgressDialog.show();
			}
		});
    	pdf = new ExportToPdf(custId, aniId, getResources().getStringArray(R.array.vis_doc_pay)[(int)PayType.getSelectedItemId()], Date, Time, DocId, LekZab, NrKs, KlinikaXPNewVisits.AnimalCount, chkKsToPDF, chktoPDF,this);
		try {
			pdf.exec(m_ProgressDialog);
		} catch (Exception e) {
			e.printStackTrace();
		}
		OK = true;
    }
    
	/**
	 * Builds the Bluetooth invoice in mService. It queues printer set-up bytes, the document id,
	 * the place and the dates, the seller and buyer blocks, an item table, a VAT summary, the
	 * amount due in figures and in words, and two signature lines, then starts printing. Text is
	 * encoded as ISO-8859-2 so Polish letters fit a single-byte code page. When a seller, buyer or
	 * parameter lookup fails, its lines print empty.
	 */
	private void PrintFaktura() {
		ProgressText = getString(R.string.LoadData);
		runOnUiThread(UpdateProgressText);
		mService.Clear();
		byte[] OrientationFontV = new byte[4];
		OrientationFontV[0] = 0x1B;
		OrientationFontV[1] = 0x5D;
		OrientationFontV[2] = 0x43;
		OrientationFontV[3] = 0x00;
		
		byte[] FontSpaceNormal = new byte[3];
		FontSpaceNormal[0] = 0x1B;
		FontSpaceNormal[1] = 0x33;
		FontSpaceNormal[2] = 0x18;
		
		byte[] FontSmall = new byte[2];
		FontSmall[0] = 0x1B;
		FontSmall[1] = 0x4D;
		
		byte[] FontNormal = new byte[2];
		FontNormal[0] = 0x1B;
		FontNormal[1] = 0x50;
		
		byte[] EscP = new byte[3];
		EscP[0] = 0x1B;
		EscP[1] = 0x65;
		EscP[2] = 0x00;
		mService.addPrintLine(EscP);
		
		byte[] charset = new byte[3];
		charset[0] = 0x1B;
		charset[1] = 0x52;
		charset[2] = 70;
		mService.addPrintLine(charset);
		
		mService.addPrintLine(OrientationFontV);
		mService.addPrintLine(FontNormal);
		mService.addLn();
		mService.addPrintLine(DocId.getBytes());
		mService.addLn();
		mService.addLn();
		String miejsce = "";
		try {
			miejsce = "Mejsce wystawienia: " + DataFromServices.getParamValue("Miejsce wystawiania dokumentow", this);
		} catch (Exception e1) {
			miejsce = "";
		}
		try {
			mService.addPrintLine(miejsce.getBytes("ISO-8859-2"));
			mService.addLn();
			mService.addPrintLine(("Data wystawienia: " + Date).getBytes("ISO-8859-2"));
			mService.addLn();
			mService.addPrintLine(("Data zakończenia dostawy: " + Date).getBytes("ISO-8859-2"));
			mService.addLn();
			// Due date line. Only when the payment type or price id is 1 is the customer info
			// fetched; its element 12 is taken as a number of days and added to the visit date,
			// read as yyyy-MM-dd, so 14 gives a date two weeks after the visit. A JSON error
			// prints the visit date, an empty reply prints an empty date, and an unparsable visit
			// date drops the line.
			try {
				String dateStr = "";
				if((PayType.getSelectedItemId() == 1 || PayPrice.getSelectedItemId() == 1)) {
					JSONArray jArray = KlinikaXPData.HTTPJSONGet("method=customerinfo&CustId=" + custId,this);
					if((jArray != null) && (jArray.length() > 0)) {
						try {
							SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
							Calendar c = Calendar.getInstance();
							c.setTime(formatter.parse(Date));
							c.add(Calendar.DATE, Integer.parseInt(jArray.getString(12)));
							dateStr = formatter.format(c.getTime());
						} catch(JSONException e) {
							dateStr = Date;
						}
					}
				}
				mService.addPrintLine(("Data płatności: " + dateStr).getBytes("ISO-8859-2"));
				mService.addLn();
			} catch(ParseException e) {
			}
			mService.addPrintLine(("Metoda płatności: " + getResources().getStringArray(R.array.vis_doc_pay)[(int)PayType.getSelectedItemId()]).getBytes("ISO-8859-2"));
			mService.addLn();
		} catch (UnsupportedEncodingException e) {
		}
		mService.addLn();
		
		String Nazwa1 = "";
		String Nazwa2 = "";
		String Address = "";
		String KodPocz = "";
		String City = "";
		String NIP = "";
		String Rachunek = "";
		// The seller reply fills Nazwa1, Nazwa2, Address, KodPocz, City, NIP and Rachunek in
		// order. A reply of five or six elements fills the first fields and then throws at the
		// missing index; the error is logged and the remaining fields stay empty.
		try {
			JSONArray Sprzed = KlinikaXPData.HTTPJSONGet("method=GetSprzedInfo",this);
			if(Sprzed.length() > 4) {
				Nazwa1 = Sprzed.getString(0);
				Nazwa2 = Sprzed.getString(1);
				Address = Sprzed.getString(2);
				KodPocz = Sprzed.getString(3);
				City = Sprzed.getString(4);
				NIP = Sprzed.getString(5);
				Rachunek = Sprzed.getString(6);
			}
		} catch(JSONException e) {
			Log.e("ErrorGetSprzed", e.getMessage());
		} catch(Exception e) {
			Log.e("ErrorGetSprzed", e.getMessage());
		}
		try {
			mService.addPrintLine(Nazwa1.getBytes("ISO-8859-2"));
			mService.addLn();
			mService.addPrintLine(Nazwa2.getBytes("ISO-8859-2"));
			mService.addLn();
			mService.addPrintLine(Address.getBytes("ISO-8859-2"));
			mService.addLn();
			mService.addPrintLine(KodPocz.getBytes("ISO-8859-2"));
			mService.addPrintLine(" ".getBytes("ISO-8859-2"));
			mService.addPrintLine(City.getBytes("ISO-8859-2"));
			mService.addLn();
			mService.addPrintLine(NIP.getBytes("ISO-8859-2"));
			mService.addLn();
			mService.addPrintLine(Rachunek.getBytes("ISO-8859-2"));
			mService.addLn();
			mService.addLn();
		} catch (UnsupportedEncodingException e) {
		}
		String CustNazwa = "";
		String CustNazwa2 = "";
		String CustAddress = "";
		String CustKodPocz = "";
		String CustCity = "";
		String CustNIP = "";
		// Buyer fields come from elements 1 to 6, and element 0 is skipped. The reply must have
		// more than six elements, or every buyer line prints empty.
		try {
			JSONArray CustInfo = KlinikaXPData.HTTPJSONGet("method=GetCustInfo&CustId=" + custId.toString(),this);
			if(CustInfo.length() > 6) {
				CustNazwa = CustInfo.getString(1);
				CustNazwa2 = CustInfo.getString(2);
				CustAddress = CustInfo.getString(3);
				CustKodPocz = CustInfo.getString(4);
				CustCity = CustInfo.getString(5);
				CustNIP = CustInfo.getString(6);
			}
		} catch(JSONException e) {
			Log.e("ErrorGetCustInfo", e.getMessage());
		} catch(Exception e) {
			Log.e("ErrorGetCustInfo", e.getMessage());
		}
		try {
			mService.addPrintLine(CustNazwa.getBytes("ISO-8859-2"));
			mService.addPrintLine(" ".getBytes("ISO-8859-2"));
			mService.addPrintLine(CustNazwa2.getBytes("ISO-8859-2"));
			mService.addLn();
			mService.addPrintLine(CustAddress.getBytes("ISO-8859-2"));
			mService.addLn();
			mService.addPrintLine(CustKodPocz.getBytes("ISO-8859-2"));
			mService.addPrintLine(" ".getBytes("ISO-8859-2"));
			mService.addPrintLine(CustCity.getBytes("ISO-8859-2"));
			mService.addLn();
			mService.addPrintLine(CustNIP.getBytes("ISO-8859-2"));
			mService.addLn();
			mService.addLn();
		} catch (UnsupportedEncodingException e) {
		}
		
		// Builds the item table for every item not marked RP, keeping running sums per VAT rate.
		// Net is the unit gross divided by 1 plus the rate, rounded to 4 places, times the
		// quantity; VAT is the rounded difference. At 8% with a unit price of 10.80 and quantity
		// 2: net 10.0000 × 2 = 20.00, gross 21.60, VAT 1.60. Items with a VAT code other than 0,
		// 5, 8 or 23 get a table row but stay out of the summary.
		TableFormatter tf = new SimpleTableFormatter(true);
		TableFormatter row = tf.nextRow();
		TableFormatter cell = row.nextCell(2, 7);
		cell.addLineLn("Nazwa");
		cell = cell.nextCell();
		cell.addLineLn("Ilość");
		cell = cell.nextCell();
		cell.addLineLn("JM");
		cell = cell.nextCell();
		cell.addLineLn("Vat");
		cell = cell.nextCell();
		cell.addLineLn("Cena brutto");
		cell = cell.nextCell();
		cell.addLineLn("War. brutto");
		double Usl0Brt = 0,  Usl0Net = 0,  Usl0Vat = 0;
		double Usl5Brt = 0,  Usl5Net = 0,  Usl5Vat = 0;
		double Usl8Brt = 0,  Usl8Net = 0,  Usl8Vat = 0;
		double Usl23Brt = 0, Usl23Net = 0, Usl23Vat = 0;
		int i = 0;
		int isRPCount = 0;
		for(i = 0;i < LekZab.size();i++) {
			if(!(LekZab.get(i).isRP())) {
				switch(LekZab.get(i).GetVatCode()) {
					// At 0%, the gross sum uses the cent-rounded unit price while the net keeps
					// the raw price, and the VAT stays 0.
					case 0:
						Usl0Brt = Usl0Brt + (ComProc.Round100(LekZab.get(i).GetCenaSprzBrt()) * (LekZab.get(i).UseCount + LekZab.get(i).PozCount));
						Usl0Net = Usl0Net + LekZab.get(i).GetCenaSprzBrt() * (LekZab.get(i).UseCount + LekZab.get(i).PozCount);
					break;
					case 5:
						Usl5Brt = Usl5Brt + (LekZab.get(i).GetCenaSprzBrt() * (LekZab.get(i).UseCount + LekZab.get(i).PozCount));
						Usl5Net = Usl5Net + (ComProc.Round4((LekZab.get(i).GetCenaSprzBrt() * (double)1/(double)1.05)) * (LekZab.get(i).UseCount + LekZab.get(i).PozCount));
						Usl5Vat = ComProc.Round100(Usl5Brt - Usl5Net);
					break;
					case 8:
						Usl8Brt = Usl8Brt + (LekZab.get(i).GetCenaSprzBrt() * (LekZab.get(i).UseCount + LekZab.get(i).PozCount));
						Usl8Net = Usl8Net + (ComProc.Round4((LekZab.get(i).GetCenaSprzBrt() * (double)1/(double)1.08)) * (LekZab.get(i).UseCount + LekZab.get(i).PozCount));
						Usl8Vat = ComProc.Round100(Usl8Brt - Usl8Net);
					break;
					case 23:
						Usl23Brt = Usl23Brt + (LekZab.get(i).GetCenaSprzBrt() * (LekZab.get(i).UseCount + LekZab.get(i).PozCount));
						Usl23Net = Usl23Net + (ComProc.Round4((LekZab.get(i).GetCenaSprzBrt() * (double)1/(double)1.23)) * (LekZab.get(i).UseCount + LekZab.get(i).PozCount));
						Usl23Vat = ComProc.Round100(Usl23Brt - Usl23Net);
					break;
				}
				TableFormatter row1 = tf.nextRow();
				TableFormatter cell1 = row1.nextCell(2, 7);
				cell1.addLineLn(LekZab.get(i).GetNazwa());
				cell1 = cell1.nextCell(2, 7);
				double Use = LekZab.get(i).UseCount + LekZab.get(i).PozCount;
				cell1.addLineLn(Double.toString(Use));
				cell1 = cell1.nextCell(2, 7);
				cell1.addLineLn(LekZab.get(i).GetJM());
				cell1 = cell1.nextCell(2, 7);
				cell1.addLineLn(Integer.toString(LekZab.get(i).GetVatCode()) + "%");
				cell1 = cell1.nextCell(2, 7);
				cell1.addLineLn(Double.toString(LekZab.get(i).GetCenaSprzBrt()));
				cell1 = cell1.nextCell(2, 7);
				cell1.addLineLn(Double.toString(LekZab.get(i).GetCenaSprzBrt() * Use));
			} else {
				isRPCount++;
			}
		}
		double UslWetBrt = 0;
		double UslWetNet = 0;
		double UslWetVat = 0;
		// All RP items collapse into one "Usługa weterynaryjna" row, with quantity 1 at 8%, priced
		// at their summed gross. Here the net is worked out on each line total rather than per
		// unit, and the sums are added to the 8% summary line.
		if(isRPCount > 0) {
			for(i = 0;i < LekZab.size();i++) {			
				if(LekZab.get(i).isRP()) {
					UslWetBrt = UslWetBrt + (ComProc.Round100(LekZab.get(i).GetCenaSprzBrt() * (LekZab.get(i).UseCount + LekZab.get(i).PozCount)));
					UslWetNet = UslWetNet + (ComProc.Round4((LekZab.get(i).GetCenaSprzBrt() * (double)1/(double)1.08) * (LekZab.get(i).UseCount + LekZab.get(i).PozCount)));
					UslWetVat = ComProc.Round100(UslWetBrt - UslWetNet);
				}
			}
			row = tf.nextRow();
			cell = row.nextCell(2, 7);
			cell.addLineLn("Usługa weterynaryjna");
			cell = cell.nextCell(2, 7);
			double Use = 1;
			cell.addLineLn(Double.toString(Use));
			cell = cell.nextCell(2, 7);
			cell.addLineLn("szt.");
			cell = cell.nextCell(2, 7);
			cell.addLineLn("8%");
			cell = cell.nextCell(2, 7);
			cell.addLineLn(Double.toString(UslWetBrt));
			cell = cell.nextCell(2, 7);
			cell.addLineLn(Double.toString(UslWetBrt));
		}
		String[] Table = tf.getFormattedTable();
		
		// Switches to the small font for both tables. Each table line is upper-cased and followed
		// by a line feed.
		mService.addPrintLine(FontSmall);
		for(i = 0;i < Table.length;i++) {
			try {
				mService.addPrintLine(Table[i].toUpperCase().getBytes("ISO-8859-2"));
				mService.addLn();
			} catch (UnsupportedEncodingException e) {
			}
		}
		
		TableFormatter summary = new SimpleTableFormatter(true);
		TableFormatter sRow = summary.nextRow();
		TableFormatter sCell = sRow.nextCell(2, 7);
		sCell.addLineLn("");
		sCell = sCell.nextCell(2, 7);
		sCell.addLineLn("Suma netto");
		sCell = sCell.nextCell(2, 7);
		sCell.addLineLn("Suma vat");
		sCell = sCell.nextCell(2, 7);
		sCell.addLineLn("Suma brutto");
		
		sRow = summary.nextRow();
		sCell = sRow.nextCell(2, 7);
		sCell.addLineLn("0%");
		sCell = sCell.nextCell(2, 7);
		sCell.addLineLn(Double.toString(ComProc.Round100(Usl0Net)));
		sCell = sCell.nextCell(2, 7);
		sCell.addLineLn(Double.toString(ComProc.Round100(Usl0Vat)));
		sCell = sCell.nextCell(2, 7);
		sCell.addLineLn(Double.toString(ComProc.Round100(Usl0Brt)));
		
		sRow = summary.nextRow();
		sCell = sRow.nextCell(2, 7);
		sCell.addLineLn("5%");
		sCell = sCell.nextCell(2, 7);
		sCell.addLineLn(Double.toString(ComProc.Round100(Usl5Net)));
		sCell = sCell.nextCell(2, 7);
		sCell.addLineLn(Double.toString(ComProc.Round100(Usl5Vat)));
		sCell = sCell.nextCell(2, 7);
		sCell.addLineLn(Double.toString(ComProc.Round100(Usl5Brt)));
		
		sRow = summary.nextRow();
		sCell = sRow.nextCell(2, 7);
		sCell.addLineLn("8%");
		sCell = sCell.nextCell(2, 7);
		sCell.addLineLn(Double.toString(ComProc.Round100(Usl8Net + UslWetNet)));
		sCell = sCell.nextCell(2, 7);
		sCell.addLineLn(Double.toString(ComProc.Round100(Usl8Vat + UslWetVat)));
		sCell = sCell.nextCell(2, 7);
		sCell.addLineLn(Double.toString(ComProc.Round100(Usl8Brt + UslWetBrt)));
		
		sRow = summary.nextRow();
		sCell = sRow.nextCell(2, 7);
		sCell.addLineLn("23%");
		sCell = sCell.nextCell(2, 7);
		sCell.addLineLn(Double.toString(ComProc.Round100(Usl23Net)));
		sCell = sCell.nextCell(2, 7);
		sCell.addLineLn(Double.toString(ComProc.Round100(Usl23Vat)));
		sCell = sCell.nextCell(2, 7);
		sCell.addLineLn(Double.toString(ComProc.Round100(Usl23Brt)));
		
		String[] sTable = summary.getFormattedTable();
		for(i = 0;i < sTable.length;i++) {
			try {
				mService.addPrintLine(sTable[i].toUpperCase().getBytes("ISO-8859-2"));
				mService.addLn();
			} catch (UnsupportedEncodingException e) {
			}
		}
		mService.addLn();
		mService.addPrintLine(FontNormal);
		// The amount due covers every item, including the RP ones, rounded to cents, and is also
		// printed in words through Slownie.
		double brtValue = 0.0;
		for(i = 0;i < LekZab.size();i++) {
			brtValue = brtValue + LekZab.get(i).GetCenaSprzBrt() * (LekZab.get(i).PozCount + LekZab.get(i).UseCount);
		}
		try {
			mService.addPrintLine(("Należność do zapłaty: " + Double.toString(ComProc.Round100(brtValue)) + " zł").getBytes("ISO-8859-2"));
			mService.addLn();
			
			mService.addPrintLine(Slownie.procKwotaSlownie(ComProc.Round100(brtValue)).getBytes("ISO-8859-2"));
		} catch (UnsupportedEncodingException e) {
		}
		try {
			mService.addLn();mService.addLn();mService.addLn();mService.addLn();
			mService.addPrintLine(("......................................").getBytes("ISO-8859-2"));
			mService.addLn();
			mService.addPrintLine(("imię i nazwisko osoby upoważnionej").getBytes("ISO-8859-2"));
			mService.addLn();
			mService.addPrintLine(("do odbioru faktury").getBytes("ISO-8859-2"));
			mService.addLn();
			mService.addLn();
			mService.addLn();
			mService.addLn();
			mService.addPrintLine(("......................................").getBytes("ISO-8859-2"));
			mService.addLn();
			mService.addPrintLine(("imię i nazwisko osoby upoważnionej").getBytes("ISO-8859-2"));
			mService.addLn();
			mService.addPrintLine(("do wystawienia faktury").getBytes("ISO-8859-2"));
			mService.addLn();
			mService.addLn();
			mService.addLn();
			mService.addLn();
			mService.addLn();
		} catch (UnsupportedEncodingException e) {
		}
		runOnUiThread(DisaableProgressText);
    	// The invoice is queued with TwoCopies off and scan(true); PrintKs sets TwoCopies on and
    	// calls scan(false).
    	mService.TwoCopies = false;
    	mService.scan(true);
	}
	
	/**
	 * Builds the Bluetooth treatment-book page. It queues the seller and customer blocks, a
	 * document number derived from NrKs and the dates. Then comes a table of the UseCount
	 * quantities, filled by a forward pass over the document detail rows, and, when any exist, a
	 * block of the PozCount quantities, filled by a backward pass. The table is printed after the
	 * second orientation set-up and also saved as a text file.
	 */
	private void PrintKs() {
		ProgressText = getString(R.string.LoadData);
		runOnUiThread(UpdateProgressText);
		mService.Clear();
		
		byte[] EscP = new byte[3];
		EscP[0] = 0x1B;
		EscP[1] = 0x65;
		EscP[2] = 0x00;
		mService.addPrintLine(EscP);
		
		byte[] charset = new byte[3];
		charset[0] = 0x1B;
		charset[1] = 0x52;
		charset[2] = 70;
		mService.addPrintLine(charset);
		
		byte[] OrientationFontV = new byte[4];
		OrientationFontV[0] = 0x1B;
		OrientationFontV[1] = 0x5D;
		OrientationFontV[2] = 0x43;
		OrientationFontV[3] = 0x00;

		byte[] OrientationFontH = new byte[4];
		OrientationFontH[0] = 0x1B;
		OrientationFontH[1] = 0x5D;
		OrientationFontH[2] = 0x43;
		OrientationFontH[3] = 0x03;
		
		byte[] FontSpaceZero = new byte[3];
		FontSpaceZero[0] = 0x1B;
		FontSpaceZero[1] = 0x33;
		FontSpaceZero[2] = 0x0A;
		
		byte[] FontSpaceNormal = new byte[3];
		FontSpaceNormal[0] = 0x1B;
		FontSpaceNormal[1] = 0x33;
		FontSpaceNormal[2] = 0x18;
		
		byte[] FontSmall = new byte[2];
		FontSmall[0] = 0x1B;
		FontSmall[1] = 0x4D;
		
		byte[] FontNormal = new byte[2];
		FontNormal[0] = 0x1B;
		FontNormal[1] = 0x50;

		mService.addPrintLine(OrientationFontV);
		mService.addPrintLine(FontSpaceNormal);
		mService.addLn();
		mService.addPrintLine(charset);
		String Nazwa1 = "";
		String Nazwa2 = "";
		String Address = "";
		String KodPocz = "";
		String City = "";
		try {
			JSONArray Sprzed = KlinikaXPData.HTTPJSONGet("method=GetSprzedInfo",this);
			if(Sprzed.length() > 4) {
				Nazwa1 = Sprzed.getString(0);
				Nazwa2 = Sprzed.getString(1);
				Address = Sprzed.getString(2);
				KodPocz = Sprzed.getString(3);
				City = Sprzed.getString(4);
			}
		} catch(JSONException e) {
			Log.e("ErrorGetSprzed", e.getMessage());
		} catch(Exception e) {
			Log.e("ErrorGetSprzed", e.getMessage());
		}
		try {
			mService.addPrintLine(Nazwa1.getBytes("ISO-8859-2"));
			mService.addLn();
			mService.addPrintLine(Nazwa2.getBytes("ISO-8859-2"));
			mService.addLn();
			mService.addPrintLine(Address.getBytes("ISO-8859-2"));
			mService.addLn();
			mService.addPrintLine(KodPocz.getBytes("ISO-8859-2"));
			mService.addPrintLine(" ".getBytes("ISO-8859-2"));
			mService.addPrintLine(City.getBytes("ISO-8859-2"));
			mService.addLn();
			mService.addLn();
		} catch (UnsupportedEncodingException e) {
		}
		String CustNazwa = "";
		String CustNazwa2 = "";
		String CustAddress = "";
		String CustKodPocz = "";
		String CustCity = "";
		String CustGospodId = "";
		// Element 7 is read although the check only requires more than five elements. A reply of
		// six or seven elements fills the other fields, logs the error and leaves CustGospodId
		// empty.
		try {
			JSONArray CustInfo = KlinikaXPData.HTTPJSONGet("method=GetCustInfo&CustId=" + custId.toString(),this);
			if(CustInfo.length() > 5) {
				CustNazwa = CustInfo.getString(1);
				CustNazwa2 = CustInfo.getString(2);
				CustAddress = CustInfo.getString(3);
				CustKodPocz = CustInfo.getString(4);
				CustCity = CustInfo.getString(5);
				CustGospodId = CustInfo.getString(7);
			}
		} catch(JSONException e) {
			Log.e("ErrorGetCustInfo", e.getMessage());
		} catch(Exception e) {
			Log.e("ErrorGetCustInfo", e.getMessage());
		}
		try {
			mService.addPrintLine(CustNazwa.getBytes("ISO-8859-2"));
			mService.addPrintLine(" ".getBytes("ISO-8859-2"));
			mService.addPrintLine(CustNazwa2.getBytes("ISO-8859-2"));
			mService.addLn();
			mService.addPrintLine(CustAddress.getBytes("ISO-8859-2"));
			mService.addLn();
			mService.addPrintLine(CustKodPocz.getBytes("ISO-8859-2"));
			mService.addPrintLine(" ".getBytes("ISO-8859-2"));
			mService.addPrintLine(CustCity.getBytes("ISO-8859-2"));
			mService.addLn();
			mService.addLn();
		} catch (UnsupportedEncodingException e) {
		}
		// Document number, built only when DataFromServices.IsBig is true. A value of up to 9
		// characters is read as B YY MM NNNN, with a one-character branch; a longer value is read
		// as BB YY MM NNNN. parseInt drops leading zeros, so B YY MM 0042 prints 42/MM/YY,
		// followed by /B when "Parametr WIZ-1004" is "T". Otherwise the number stays empty.
		String NrDok = "";
		if(DataFromServices.IsBig(aniId,this)) {
			if(NrKs.length() <= 9) {
				String docAllNumber = NrKs;
				int docNumber = Integer.parseInt(docAllNumber.substring(5, 9));
				String year = docAllNumber.substring(1,3);
				String month = docAllNumber.substring(3,5);
				String oddzial = docAllNumber.substring(0,1);
				NrDok = Integer.toString(docNumber) + "/" + month + "/" + year;
				if(DataFromServices.getParamValue("Parametr WIZ-1004",this).compareTo("T") == 0) {
					NrDok = NrDok + "/" + oddzial;
				}
			} else {
				String docAllNumber = NrKs;
				int docNumber = Integer.parseInt(docAllNumber.substring(6, 10));
				String year = docAllNumber.substring(2,4);
				String month = docAllNumber.substring(4,6);
				String oddzial = docAllNumber.substring(0,2);
				NrDok = Integer.toString(docNumber) + "/" + month + "/" + year;
				if(DataFromServices.getParamValue("Parametr WIZ-1004",this).compareTo("T") == 0) {
					NrDok = NrDok + "/" + oddzial;
				}
			}
		}
		try {
			mService.addPrintLine(("Nr dokumentu: " + NrDok).getBytes("ISO-8859-2"));
			mService.addLn();
			mService.addPrintLine(("zgłoszenie" + "   data: " + Date + "   godz:......").getBytes("ISO-8859-2"));
			mService.addLn();
			mService.addPrintLine(("wykonanie " + "   data: " + Date + "   godz: " + Time).getBytes("ISO-8859-2"));
			mService.addLn();
			mService.addPrintLine(("Dokumenty: "+DocId.toString()).getBytes("ISO-8859-2"));
			mService.addLn();
			mService.addLn();
			mService.addLn();
			// Detail lines of the saved document, each carrying an item id, a quantity, a series
			// and an expiry date; they are matched to LekZab by item id.
			ArrayList<DocDtlItem> rows = new ArrayList<DocDtlItem>();
			rows = DataFromServices.getDocDtl(DocId.toString(),this);
			
			String Items = "";
			String Seria = "";
			String Diagnoza = "";
			String Ilosc = "";
			String Kar = "";
			String Zab   = "";
			
			double UseQty = 0.0;
			String LastChoroba = "";
			int LastIndex = -1;
			String ItemsPoz = "";
			String SeriaPoz = "";
			String DiagnozaPoz = "";
			String IloscPoz = "";
			String KarPoz = "";
			
			int i = 0;
			int j = 0;
			// Every non-goods item is listed in the procedures column.
			for(j = 0;j < LekZab.size();j++) {
				if(LekZab.get(j).GetIsTowar() == false) {
					Zab = Zab + LekZab.get(j).GetNazwa() + "\n";
				}
			}
			// First pass, which fills the applied-product columns. Each row is matched to the
			// first item with its id and a non-zero UseCount, and UseQty counts how much of that
			// item has been printed. The row that would go past UseCount is cut down: with
			// UseCount 5 and rows of 3 and 4, it prints 3, then 2, and skips any later rows.
			// UseQty restarts whenever the matched item differs from the previous row's.
			for(i = 0;i < rows.size();i++) {
				int LekIndex = -1;
				for(j = 0;j < LekZab.size();j++) {
					if((LekZab.get(j).GetItemId().compareTo(rows.get(i).getItemId()) == 0) && (LekZab.get(j).UseCount != 0)) {
						LekIndex = j;
						break;
					}
				}
				if(LastIndex != LekIndex) {
					UseQty = 0;
					LastIndex = LekIndex;
				}

				if((LekIndex != -1) && (UseQty < LekZab.get(LekIndex).UseCount) && (LekZab.get(LekIndex).UseCount != 0)) {
					//Do Not print PozCount - For Print PozCount use loop later
					// Karencja
					Kar   = Kar + LekZab.get(LekIndex).getKarencja(Date,false) + "\n";
					Items = Items + LekZab.get(LekIndex).GetNazwa() + "\n";
					Seria = Seria + rows.get(i).getSeria() + " " + rows.get(i).getDataWazn() + "\n";
					if((rows.get(i).getQty() + UseQty) > LekZab.get(LekIndex).UseCount) {
						Ilosc = Ilosc + ComProc.QtyToStr((LekZab.get(LekIndex).UseCount - UseQty), 3) + " " + LekZab.get(LekIndex).GetJM() + " " + LekZab.get(LekIndex).Dosage + "\n";
						UseQty = UseQty + (LekZab.get(LekIndex).UseCount - UseQty);
					} else {
						Ilosc = Ilosc + ComProc.QtyToStr(rows.get(i).getQty(), 3) + " " + LekZab.get(LekIndex).GetJM() + " " + LekZab.get(LekIndex).Dosage + "\n";
						UseQty = UseQty + rows.get(i).getQty();
					}
					// Non-empty withdrawal text adds a blank line to the name, series and dose
					// columns.
					if(LekZab.get(LekIndex).getKarencja(Date,false).compareTo("") != 0) {
						Items = Items + "\n";
						Seria = Seria + "\n";
						Ilosc = Ilosc + "\n";
					}
					// A diagnosis prints only when it differs from the previous printed line; a
					// repeated one leaves a blank line.
					if(LastChoroba.compareTo(LekZab.get(LekIndex).ChorobaPol) == 0) {
						Diagnoza = Diagnoza + "\n";
					} else {
						Diagnoza = Diagnoza + LekZab.get(LekIndex).ChorobaPol + "\n";
						LastChoroba = LekZab.get(LekIndex).ChorobaPol.toString(); 
					}
				}
			}
			double PozQty = 0.0;
			LastIndex = -1;
			// Second pass runs backwards over the same rows and shares out PozCount. The rows it
			// adds decide below whether the purchased-products block is printed.
			for(i = rows.size()-1;i >= 0;i--) {
				int LekIndex = -1;
				for(j = 0;j < LekZab.size();j++) {
					if((LekZab.get(j).GetItemId().compareTo(rows.get(i).getItemId()) == 0) && (LekZab.get(j).PozCount != 0)) {
						LekIndex = j;
						break;
					}
				}
				if(LastIndex != LekIndex) {
					PozQty = 0;
					LastIndex = LekIndex;
				}
				// LastChoroba carries over from the first pass, so a diagnosis equal to the last
				// applied one prints blank on the first line of this block.
				if((LekIndex != -1) && (PozQty < LekZab.get(LekIndex).PozCount) && (LekZab.get(LekIndex).PozCount != 0)) {
						KarPoz = KarPoz + LekZab.get(LekIndex).getKarencja(Date,true);
						ItemsPoz = ItemsPoz + LekZab.get(LekIndex).GetNazwa() + "\n";
						SeriaPoz = SeriaPoz + rows.get(i).getSeria() + " " + rows.get(i).getDataWazn() + "\n";
						if((rows.get(i).getQty() + PozQty) > LekZab.get(LekIndex).PozCount) {
							IloscPoz = IloscPoz + ComProc.QtyToStr((LekZab.get(LekIndex).PozCount - PozQty), 3) + " " + LekZab.get(LekIndex).GetJM() + " " + LekZab.get(LekIndex).Dosage + "\n";
						} else {
							IloscPoz = IloscPoz + ComProc.QtyToStr(rows.get(i).getQty(), 3) + " " + LekZab.get(LekIndex).GetJM() + " " + LekZab.get(LekIndex).Dosage + "\n";
						}
						if(LekZab.get(LekIndex).getKarencja(Date,true).compareTo("") != 0) {
							ItemsPoz = ItemsPoz + "\n";
							SeriaPoz = SeriaPoz + "\n";
							IloscPoz = IloscPoz + "\n";
						}
						if(LastChoroba.compareTo(LekZab.get(LekIndex).ChorobaPol) == 0) {
							DiagnozaPoz = DiagnozaPoz + "\n";
						} else {
							DiagnozaPoz = DiagnozaPoz + LekZab.get(LekIndex).ChorobaPol + "\n";
							LastChoroba = LekZab.get(LekIndex).ChorobaPol.toString(); 
						}
						PozQty = PozQty + rows.get(i).getQty();
				}
			}
			
			// Animal info is used by index. Element 6 is parsed as the index into ArrayAnimalSex,
			// falling back to 0 if that fails. Elements 1, 3 and 4 fill the name and "Rasa:"
			// lines, and element 11, or else 10, is added when there is no herd.
			String[] AnimalInfo = DataFromServices.getAnimalInfo(aniId, this);
			int Sex = 0;
			try {
				Sex = Integer.parseInt(AnimalInfo[6]);
			} catch(Exception e) {
			}
			String AnimalDesc = "";
			if(CustGospodId.compareTo("") != 0) {
				AnimalDesc = AnimalDesc + CustGospodId + "\n";
			}
             //Only if Stado == 0
            if(KlinikaXPNewVisits.Stado.size() == 0) {
                if(AnimalInfo[11].compareTo("") != 0) {
                    AnimalDesc = AnimalDesc + AnimalInfo[11] + "\n";
                } else if(AnimalInfo[10].compareTo("") != 0) {
                    AnimalDesc = AnimalDesc + AnimalInfo[10] + "\n";
                }
            }
            String AniName = "";
			// For a herd, the static AnimalCount is replaced by the sum of the subgroup
			// quantities, and the names are joined with commas, breaking after every third: a, b,
			// c, d gives "a, b, c, \nd\n".
			if(KlinikaXPNewVisits.Stado.size() > 0) {
				KlinikaXPNewVisits.AnimalCount = 0;
				for(j = 0;j < KlinikaXPNewVisits.Stado.size();j++) {
					KlinikaXPNewVisits.AnimalCount = KlinikaXPNewVisits.AnimalCount + KlinikaXPNewVisits.Stado.get(j).Qty;
					if(j == KlinikaXPNewVisits.Stado.size()-1) {
						AniName = AniName + KlinikaXPNewVisits.Stado.get(j).AniSub;
					} else {
						AniName = AniName + KlinikaXPNewVisits.Stado.get(j).AniSub + ", ";
					}
					if(((j+1) % 3) == 0 && (j != KlinikaXPNewVisits.Stado.size()-1)) {
						AniName = AniName + "\n";
					}
				}
				AniName = AniName + "\n";
			} else {
				AniName = AnimalInfo[1] + ", ";
			}
			AnimalDesc = AnimalDesc + "Nazwa: " + AniName + AnimalInfo[3] + ",\n" +
				"Rasa: "  + AnimalInfo[4] + ", " + getResources().getStringArray(R.array.ArrayAnimalSex)[Sex];

			//Create Table
			TableFormatter tf = new SimpleTableFormatter(true);
			// Eight-column table made of a header row, the applied row, and the purchased block
			// only when the second pass produced item names. The cell arguments are passed
			// straight to SimpleTableFormatter. Exceptions thrown while filling cells are dropped,
			// and the rows built so far are kept.
			TableFormatter row = tf.nextRow();
			TableFormatter cell = row.nextCell(2, 7);
			cell.addLineLn("Opis leczonego zwierzęcia");
			cell = cell.nextCell(2, 7);
			cell.addLineLn("Liczba\nleczonych\nzwierząt");
			cell = cell.nextCell(2, 7);
			cell.addLineLn("Wstępne rozpoznanie\nchoroby");
			cell = cell.nextCell(2, 7);
			cell.addLineLn("Nazwa produktu\nleczniczego/produktu\nleczniczego");
			cell = cell.nextCell(2, 7);
			cell.addLineLn("Seria i data ważności");
			cell = cell.nextCell(2, 7);
			cell.addLineLn("Dawkowanie");
			cell = cell.nextCell(2, 7);
			cell.addLineLn("Karencja");
			cell = cell.nextCell(2, 7);
			cell.addLineLn("Zastosowane zabiegi");
			
			//Value
			row = tf.nextRow();
			cell = row.nextCell(1, 5);
			String ilZwierzat = Integer.toString(KlinikaXPNewVisits.AnimalCount);
			try 
			{
				cell.addLineLn(AnimalDesc);
				cell = cell.nextCell(2, 6);
				cell.addLineLn(ilZwierzat);
				cell = cell.nextCell(1, 5);
				cell.addLineLn(Diagnoza);
				cell = cell.nextCell(1, 5);
				cell.addLineLn(Items);
				cell = cell.nextCell(1, 5);
				cell.addLineLn(Seria);
				cell = cell.nextCell(1, 5);
				cell.addLineLn(Ilosc);
				cell = cell.nextCell(1, 5);
				cell.addLineLn(Kar);
				cell = cell.nextCell(1, 5);
				cell.addLineLn(Zab);
				
				if(ItemsPoz.compareTo("") != 0) {
					row = tf.nextRow();
					cell = row.nextCell(2, 6);
					cell.addLineLn("Nabyte produkty lecznicze\nweternaryjne/pasze lecznicze");
					row = tf.nextRow();
					cell = row.nextCell(1, 5);
					cell.addLineLn(AnimalDesc);
					cell = cell.nextCell(2, 6);
					cell.addLineLn(ilZwierzat);
					cell = cell.nextCell(1, 5);
					cell.addLineLn(DiagnozaPoz);
					cell = cell.nextCell(1, 5);
					cell.addLineLn(ItemsPoz);
					cell = cell.nextCell(1, 5);
					cell.addLineLn(SeriaPoz);
					cell = cell.nextCell(1, 5);
					cell.addLineLn(IloscPoz);
					cell = cell.nextCell(1, 5);
					cell.addLineLn(KarPoz);
					cell = cell.nextCell(1, 5);
					cell.addLineLn("");
				}
			} catch(Exception e) {
			}

			//Transpose Table
			String[] Table = DataFromServices.Transpose(tf.getFormattedTable());
			
			// The transposed copy is printed with its lines in reverse order. The table as built
			// is written to KlinikaXPDoc/KS_LECZ_<DocId>.txt on external storage, with slashes and
			// spaces in DocId replaced by underscores. A failed write is only logged.
			String[] TableToFile = tf.getFormattedTable();
			File extStore = Environment.getExternalStorageDirectory();
			File KlinikaXPImg = new File(extStore + "/KlinikaXPDoc");
			if(!KlinikaXPImg.exists()) {
				KlinikaXPImg.mkdir();
			}
			File filename = new File(KlinikaXPImg + "/KS_LECZ_" + DocId.replace("/", "_").replace(" ", "_") + ".txt");
			try {
				FileWriter inputStream = new FileWriter(filename);
				for(String s: TableToFile) {
					inputStream.write(s + "\n");
				}
				inputStream.close();
			} catch(Exception e) {
				e.printStackTrace();
			}
			mService.addPrintLine(OrientationFontH);
			mService.addPrintLine(FontSpaceZero);
			mService.addPrintLine(FontSmall);
			mService.addPrintLine(charset);
			for(i = Table.length-1;i >= 0;i--) {
				mService.addPrintLine(Table[i].toUpperCase().getBytes("ISO-8859-2"));
				mService.addLn();
			}
			mService.addPrintLine(FontNormal);
			mService.addPrintLine(FontSpaceNormal);
			mService.addPrintLine(OrientationFontV);
			mService.addPrintLine(charset);
			
			mService.addLn();
			mService.addLn();
			mService.addLn();
			mService.addPrintLine(("Oświadczam, że nabyte produkty lecznicze weternaryjne/pasze lecznicze zostaną zastosowane zgodnie z zaleceniami lekarza weterynarii").getBytes("ISO-8859-2"));
			mService.addLn();
			mService.addLn();
			mService.addLn();
			mService.addLn();
			mService.addPrintLine(("......................................").getBytes("ISO-8859-2"));
			mService.addLn();
			mService.addLn();
			mService.addLn();
			mService.addLn();
			mService.addPrintLine(("......................................").getBytes("ISO-8859-2"));
			mService.addLn();
			mService.addPrintLine(("(podpis i pieczęć lekarza weterynarii)").getBytes("ISO-8859-2"));
			mService.addLn();
			mService.addLn();
	    	// The treatment book is queued with TwoCopies on.
	    	mService.TwoCopies = true;
			
		} catch (UnsupportedEncodingException e) {
		}
		runOnUiThread(DisaableProgressText);
    	mService.scan(false);
	}
	
	/**
	 * Sums the measured heights of the first `items` rows, each built fresh from the adapter with
	 * unconstrained measure specs, and adds 20 pixels. `items` must not exceed the adapter's
	 * count.
	 */
	public static int getItemHightofListView(ListView listView,int items) {
	      ListAdapter mAdapter = listView.getAdapter();
	      int listviewElementsheight = 0;
	      for (int i = 0;i<items;i++) {
	          View childView = mAdapter.getView(i, null, listView);
	          childView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
	                  View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
	          listviewElementsheight += childView.getMeasuredHeight();
	      }
	      return listviewElementsheight+20;
	}
    
	/**
	 * Totals the current item prices. Gross line totals are summed into 30 buckets indexed by VAT
	 * code, each bucket's VatInfo supplies its net part, and the results go to CenaB, CenaN and
	 * CenaVat. VAT codes must lie in 0–29, or the array index fails. The local CenaBrutto hides
	 * the field, so the user's target total is left alone. Items worth 100 at 23% and 54 at 8%
	 * fill buckets 23 and 8 and give CenaB 154.
	 */
	private void calcValues() {
		double CenaNetto = 0;
		double CenaBrutto = 0;
		CenaVat = 0;
		int i = 0;
		VatInfo[] lst = new VatInfo[30];
		double[] brt = new double[30];
		for(i = 0;i < 30;i++) {
			brt[i] = 0.00;
			lst[i] = new VatInfo();
		}
		for(i = 0;i < LekZab.size();i++) {
			brt[LekZab.get(i).GetVatCode()] = brt[LekZab.get(i).GetVatCode()] + (LekZab.get(i).GetCenaSprzBrt() * (LekZab.get(i).UseCount + LekZab.get(i).PozCount));
		}
		for(i = 0;i < 30;i++) {
			lst[i].setVatCode(i);
			lst[i].setBrutto(brt[i]);
			CenaBrutto = CenaBrutto + lst[i].getBrutto();
			CenaNetto = CenaNetto + lst[i].getNetto(); 
			CenaVat = CenaVat + lst[i].getVatValue();
		}
		CenaVat = CenaBrutto - CenaNetto;
		CenaB = CenaBrutto;
		CenaN = CenaNetto;
	}
	
	/**
	 * Makes the gross total match CenaBrutto by adding the difference to one item's unit price.
	 * That item is the last service item, with the per-unit amount rounded to cents, or the last
	 * goods item without rounding if there are no services. A target of 150.00, a total of 147.60
	 * and a last service with quantity 2 add 1.20 per unit. Rounding can leave a remainder: a 0.01
	 * gap over quantity 3 adds nothing. The totals are then recomputed and shown.
	 */
	private void OrderCalc() {
		calcValues();
		boolean IsSet = false;
		double newValue = CenaBrutto;
		if(LekZab.size() != 0) {
			for(int i = LekZab.size()-1;i >= 0;i--) {
				if(LekZab.get(i).GetIsTowar() == false) {
					double roz = newValue - CenaB;
					roz = ComProc.Round100(roz / (double)(LekZab.get(i).UseCount + LekZab.get(i).PozCount));
					LekZab.get(i).SetCenaSprzBrt(LekZab.get(i).GetCenaSprzBrt()+roz);
					IsSet = true;
					break;
				}
			}
			if(!IsSet) {
				for(int i = LekZab.size()-1;i >= 0;i--) {
					if(LekZab.get(i).GetIsTowar()) {
						double roz = newValue - CenaB;
						roz = (roz / (double)(LekZab.get(i).UseCount + LekZab.get(i).PozCount));
						LekZab.get(i).SetCenaSprzBrt(LekZab.get(i).GetCenaSprzBrt()+roz);
						break;
					}
				}
			}
		}
		
		calcValues();
		UpdateValues();
	}
	
	/**
	 * Resets every item to its undiscounted price and reads the two discount fields, where empty
	 * or unparsable text counts as 0. It then gives each item both rates, reapplies the discount
	 * and refreshes the totals.
	 */
	private void ReCalcRabat() {
		//1. Set Up base price
		//2. Set rabat
		//3. Recalc
		int i = 0;
		for(i = LekZab.size()-1;i >= 0;i--) {
			LekZab.get(i).calcUnRabat();
		}
		double rLek = 0;
		double rUsl = 0;
		if(RabatTw.getText().toString().compareTo("") != 0) {
			try {
				rLek = Double.parseDouble(RabatTw.getText().toString());
			} catch(NumberFormatException e) {
			}
		}
		if(RabatUsl.getText().toString().compareTo("") != 0) {
			try {
				rUsl = Double.parseDouble(RabatUsl.getText().toString());
			} catch(NumberFormatException e) {
			}
		}
		
		for(i = LekZab.size()-1;i >= 0;i--) {
			LekZab.get(i).SetRabatTw(rLek);
			LekZab.get(i).SetRabatUsl(rUsl);
			LekZab.get(i).calcRabat();
		}
		UpdateValues();
	}
	/**
	 * Computes the totals twice: first with every item undiscounted, for the NoR fields, then
	 * discounted, for the R fields. The items are left discounted, and the cent-rounded discounted
	 * gross becomes CenaBrutto, the target for the next OrderCalc. CenaB and CenaN are not set
	 * here; calcValues sets them.
	 */
	private void UpdateValues() {
		double CenaNetto = 0;
		double CenaBrutto = 0;
		int i = 0;
		VatInfo[] lst = new VatInfo[30];
		double[] brt = new double[30];
		//No Rabat start
		for(i = LekZab.size()-1;i >= 0;i--) {
			LekZab.get(i).calcUnRabat();
		}
		for(i = 0;i < 30;i++) {
			brt[i] = 0.00;
			lst[i] = new VatInfo();
		}
		for(i = 0;i < LekZab.size();i++) {
			brt[LekZab.get(i).GetVatCode()] = brt[LekZab.get(i).GetVatCode()] + (LekZab.get(i).GetCenaSprzBrt() * (LekZab.get(i).UseCount + LekZab.get(i).PozCount));
		}
		CenaVat = 0;
		for(i = 0;i < 30;i++) {
			lst[i].setVatCode(i);
			lst[i].setBrutto(brt[i]);
			CenaBrutto = CenaBrutto + lst[i].getBrutto();
			CenaNetto = CenaNetto + lst[i].getNetto(); 
			CenaVat = CenaVat + lst[i].getVatValue();
		}
		CenaVat = CenaBrutto - CenaNetto;
		CenaNetNoR.setText(Double.toString(ComProc.Round4(CenaNetto)));
		CenaBrtNoR.setText(Double.toString(ComProc.Round100(CenaBrutto)));
		//No Rabat end
		for(i = LekZab.size()-1;i >= 0;i--) {
			LekZab.get(i).calcRabat();
		}
		for(i = 0;i < 30;i++) {
			brt[i] = 0.00;
			lst[i] = new VatInfo();
		}
		for(i = 0;i < LekZab.size();i++) {
			brt[LekZab.get(i).GetVatCode()] = brt[LekZab.get(i).GetVatCode()] + (LekZab.get(i).GetCenaSprzBrt() * (LekZab.get(i).UseCount + LekZab.get(i).PozCount));
		}
		CenaNetto = 0;
		CenaBrutto = 0;
		for(i = 0;i < 30;i++) {
			lst[i].setVatCode(i);
			lst[i].setBrutto(brt[i]);
			CenaBrutto = CenaBrutto + lst[i].getBrutto();
			CenaNetto = CenaNetto + lst[i].getNetto(); 
			CenaVat = CenaVat + lst[i].getVatValue();
		}
		CenaVat = CenaBrutto - CenaNetto;
		CenaNetR.setText(Double.toString(ComProc.Round4(CenaNetto)));
		CenaBrtR.setText(Double.toString(ComProc.Round100(CenaBrutto)));
		this.CenaBrutto = ComProc.Round100(CenaBrutto);
	}

    /**
     * Applies the stored theme before the layout is set, then wires the fields. The initial totals
     * are shown before the server's discounts arrive, and CenaBrutto is read back from the gross
     * field. Finally GetRabat starts and the loading dialog is shown; SetRabat closes it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
		DatabaseHandlerParams dbParam = new DatabaseHandlerParams(this);
    	String theme = dbParam.getParamValue("Theme");
    	if(theme.compareTo("") != 0) {
	    	if(theme.compareTo("Light") == 0) {
	    		getApplication().setTheme(R.style.KlinikaXPThemeLight);  
	    		setTheme(R.style.KlinikaXPThemeLight);
	    	} else if(theme.compareTo("Black") == 0) {
	    		getApplication().setTheme(R.style.KlinikaXPThemeBlack);  
	    		setTheme(R.style.KlinikaXPThemeBlack);
	    	}
    	}
		dbParam.close();
		wizId = "";
        setContentView(R.layout.savenewvisit);

        super.onCreate(savedInstanceState);    
        KlinikaXPSettings.CurrentActivity = this;
        //Printer - Setup
        mService = new BluetoothService<Handler>(this);
        
		DocType = (Spinner) findViewById(R.id.VisDocType);
		PayType = (Spinner) findViewById(R.id.VisPayType);
		PayPrice = (Spinner) findViewById(R.id.VisPayPrice);
		CenaBrtNoR = (TextView)findViewById(R.id.VisKWBruttoNoRabat);
		CenaNetNoR = (TextView)findViewById(R.id.VisKWNettoNoRabat);
		CenaBrtR = (EditText) findViewById(R.id.VisKWBrutto);
		CenaNetR = (EditText) findViewById(R.id.VisKwNetto);
		RabatTw = (EditText) findViewById(R.id.RabatLek);
		RabatUsl = (EditText) findViewById(R.id.RabatUsl);
		RabatLL = (LinearLayout) findViewById(R.id.RabatLL);
		// Leaving either discount field, or pressing Enter in it, reprices all items. The key
		// listeners return false, so the key still reaches the field.
		RabatTw.setOnFocusChangeListener(new View.OnFocusChangeListener() {
		    @Override
		    public void onFocusChange(View v, boolean hasFocus) {
		        if (!hasFocus) {
		        	ReCalcRabat();
		        }
		    }
		});
		
		RabatUsl.setOnFocusChangeListener(new View.OnFocusChangeListener() {
		    @Override
		    public void onFocusChange(View v, boolean hasFocus) {
		        if (!hasFocus) {
		        	ReCalcRabat();
		        }
		    }
		});
		
		// Leaving the gross field takes its text as the target total and spreads the change with
		// OrderCalc. Text that isn't a number throws here.
		CenaBrtR.setOnFocusChangeListener(new View.OnFocusChangeListener() {
		    @Override
		    public void onFocusChange(View v, boolean hasFocus) {
		        if (!hasFocus) {
		        	CenaBrutto = Double.parseDouble(CenaBrtR.getText().toString());
		        	OrderCalc();
		        }
		    }
		});
		
		//=============ENTER=================
		
		RabatTw.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if( event.getAction() == KeyEvent.ACTION_DOWN ) {
                    if( keyCode == KeyEvent.KEYCODE_ENTER ) {
                		ReCalcRabat();
                    }
                }
                return false;
            }
        });
		
		RabatUsl.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if( event.getAction() == KeyEvent.ACTION_DOWN ) {
                    if( keyCode == KeyEvent.KEYCODE_ENTER ) {
                		ReCalcRabat();
                    }
                }
                return false;
            }
        });
		
		CenaBrtR.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if( event.getAction() == KeyEvent.ACTION_DOWN ) {
                    if( keyCode == KeyEvent.KEYCODE_ENTER ) {
                		CenaBrutto = Double.parseDouble(CenaBrtR.getText().toString());
                    	OrderCalc();
                    }
                }
                return false;
            }
        });
		//=========End Enter=================
		btnGeneric = (Button)findViewById(R.id.btnGenericVis);
		btnGenericCancel =(Button)findViewById(R.id.btnGenericCancel);
		UpdateValues();
		calcValues();
		// The target starts at the discounted total that UpdateValues just displayed.
		CenaBrutto = Double.parseDouble(CenaBrtR.getText().toString());
		
		PayPrice.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
		
		// Document type position 2 sets PayPrice to index 1 and shows the discount row according
		// to the WZRabat setting. Position 3 hides pricing, payment and discounts. Any other
		// position sets PayPrice to index 0 and shows the discount row according to the IsVat
		// setting.
		DocType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				PayPrice.setVisibility(View.VISIBLE);
				RabatLL.setVisibility(View.VISIBLE);
				PayType.setVisibility(View.VISIBLE);
				LinearLayout PriceTextLL = (LinearLayout)findViewById(R.id.PriceTextLL);
				PriceTextLL.setVisibility(View.VISIBLE);
				LinearLayout PriceNetLL = (LinearLayout)findViewById(R.id.PriceNetLL);
				PriceNetLL.setVisibility(View.VISIBLE);
				LinearLayout PriceBrtLL = (LinearLayout)findViewById(R.id.PriceBrtLL);
				PriceBrtLL.setVisibility(View.VISIBLE);
				if(arg2 == 2) {
					PayPrice.setSelection(1);
					if(KlinikaXPSettings.WZRabat) {
						RabatLL.setVisibility(View.VISIBLE);
					} else {
						RabatLL.setVisibility(View.GONE);
					}
                } else if(arg2 == 3) {
                    PayPrice.setVisibility(View.GONE);
                    PayType.setVisibility(View.GONE);
                    RabatLL.setVisibility(View.GONE);
                    PriceTextLL.setVisibility(View.GONE);
                    PriceNetLL.setVisibility(View.GONE);
                    PriceBrtLL.setVisibility(View.GONE);
				} else {
					PayPrice.setSelection(0);
					if(KlinikaXPSettings.IsVat) {
						RabatLL.setVisibility(View.VISIBLE);
					} else {
						RabatLL.setVisibility(View.GONE);
					}
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			
			}
		});
		
		PayType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
		
		btnGenericCancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	    	
		// Save: reapplies the typed total, shows a preparing dialog and runs LoadDataV2 on a new
		// thread, which replaces that dialog with its own progress dialog.
		btnGeneric.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
					CenaBrutto = Double.parseDouble(CenaBrtR.getText().toString());
					OrderCalc();
					viewOrders = new Runnable(){
	                    @Override
	                    public void run() {
	                        LoadDataV2();
	                    }
	                };
	                
		    		m_ProgressDialog = ProgressDialog.show(KlinikaXPSaveNewVisit.this, "", getString(R.string.PrepareVisits));
		    		Thread thread = new Thread(viewOrders);
		    		thread.start();
			}
    	});
		
		if(KlinikaXPSettings.IsVat) {
			RabatLL.setVisibility(View.VISIBLE);
		} else {
			RabatLL.setVisibility(View.GONE);
		}
		// onCreate runs on the UI thread, so the dialog is shown at once. SetRabat, posted from
		// GetRabat, can only run after onCreate returns, and it then closes that dialog.
		ProgressText = getString(R.string.GetDiscoutInfo);
		Thread t = new Thread(GetRabat);
		t.start();
		runOnUiThread(UpdateProgressText);
    }
    
    /**
     * Checklist rows. Each checkbox shows an action's text and state and writes clicks back to
     * isSelected, which PrintActionExec reads. A recycled row gets a new listener for its current
     * action. Errors while binding show as a toast.
     */
    private class ActionPrintAdapter extends ArrayAdapter<ActionPrint>{

	    private ArrayList<ActionPrint> items;

	    public ActionPrintAdapter(Context context, int textViewResourceId, ArrayList<ActionPrint> items) {
	            super(context, textViewResourceId, items);
	            this.items = items;
	    }
	    
	    @Override
        public View getView(int position, View convertView, ViewGroup parent) {
                View v = convertView;
                final ActionPrint o = items.get(position);
                if (v == null) {
                    LayoutInflater vi = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    v = vi.inflate(R.layout.checkbox_list_row, parent, false);
                }
                 try {	
                	 	final CheckBox s = (CheckBox) v.findViewById(R.id.checkBox_row);
                        s.setText(o.ActionText);
	                    s.setChecked(o.isSelected);
	                    s.setOnClickListener(new View.OnClickListener() { 
	                    	public void onClick(View v) { 
	                    		o.isSelected = s.isChecked();
	                    	}
	                    });
                 } catch(Exception e) {
                	 Toast.makeText(getBaseContext(), e.getMessage(), Toast.LENGTH_LONG).show();
                 }
                return v;
        }

    }
}

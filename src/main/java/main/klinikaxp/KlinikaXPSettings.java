/*
 * Holds process-wide static state that the activities read and write: app and licence values, the
 * selected theme, the activity currently in front, the doctor list, the offline visit saver and
 * the request codes for child screens. The helper methods work on that state: doctor-name lookup,
 * a database-version threshold, an Android-version test and a network check. isNetworkAvailable
 * reaches the system service through CurrentActivity, so an activity must have stored itself there
 * first, as each activity in these files does in onCreate.
 */
package main.klinikaxp;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import java.util.ArrayList;

import main.offline.SaveNewVisits;
import main.synchronize.DbSynchronize;

public class KlinikaXPSettings {
	public static final String AppVer = "1.1.11.9";
	public static boolean  Debug = false;
	public static boolean  useSynchronize = false;
	public static DbSynchronize Synch;
	public static String Sever = "http://android.example/";
	
	public static Integer VetCode = 2130;
	public static String  UserName = "";
	public static String  ProgramName = "KlinikaXP";
	public static String  LicVersion = "B";
	public static String  magazyn = "01";
	public static String  CN = "Example Software Office";
	public static float dbVer = 1.0f;
	public static String MoneyType = "zł";
	public static Integer Theme = R.style.KlinikaXPTheme;
	public static boolean IsVat=true;
	public static Integer SERIA = 0;
	public static boolean  WZRabat=true;
	/**
	 * Reassigned by each activity's onCreate, so it points at the most recently created screen
	 * rather than the visible one after going back.
	 */
	public static Activity CurrentActivity=null;
	/**
	 * Searched in order by getDoctorName; nothing here fills it.
	 */
	public static ArrayList<KlinikaXPStruct.Doctor> Doctors = new ArrayList<KlinikaXPStruct.Doctor>();
	public static 	SaveNewVisits OfflineSaveWiz = new SaveNewVisits();
	
	/**
	 * Distinct request codes that let a parent screen tell which child screen returned a result.
	 */
	public static final int CHILD_ACTIVITY_CODE = 0;
	public static final int CHILD_ACTIVITY_SELECT_ANI_CUST_CODE = 1;
	public static final int CHILD_ACTIVITY_SELECT_LEK = 3;
	public static final int CHILD_ACTIVITY_SELECT_ZABIEG = 4;
	public static final int CHILD_ACTIVITY_SELECT_COUNT_ITEM = 5;
	public static final int CHILD_ACTIVITY_ADD_ANIMAL = 6;
	public static final int CHILD_ACTIVITY_ADD_CUSTOMER = 7;
	public static final int CHILD_ACTIVITY_SELECT_WIZ_TYPE = 8;
	public static final int CHILD_ACTIVITY_SELECT_PROF = 9;
	public static final int CHILD_ACTIVITY_ANIMAL_COUNT = 10;
	public static final int CHILD_ACTIVITY_ANI_SUB_COUNT = 11;
	public static final int CHILD_ACTIVITY_BAR_CODE_SCANNER = 12;
	public static final int CHILD_ACTIVITY_OBSERWACJA = 19;
	
	/**
	 * Scans Doctors in order and returns the name of the first entry whose id matches; returns an
	 * empty string when the list is empty or nothing matches.
	 */
	public static String getDoctorName(Integer DoctorId)
	{
		
    	for (int i=0;i<Doctors.size();i++)
    	{
    		if (Doctors.get(i).doctorId == DoctorId)
    		{
    			return Doctors.get(i).DoctorName;
    		}
    	}
		return "";
	}
	/**
	 * With the default dbVer of 1.0 this is false until dbVer is set to 8.38 or higher.
	 */
	public static boolean IsDBNew1(){
		return dbVer >= 8.38f;
	}

	/**
	 * Early releases are matched by their version string and mapped to API levels 1, 2 and 3; all
	 * others compare SDK_INT directly, e.g. on an API 15 device androidMinimum(14) is true.
	 */
	public static boolean androidMinimum(int verCode) {
		if (Build.VERSION.RELEASE.startsWith("1.0"))
			return verCode == 1 ;
		else if (Build.VERSION.RELEASE.startsWith("1.1"))
			return verCode <= 2 ;
		else if (Build.VERSION.RELEASE.startsWith("1.5"))
			return verCode <= 3 ;
		else 
			return Build.VERSION.SDK_INT >= verCode;
	}
	
	public static boolean isNetworkAvailable() {		
	    ConnectivityManager connectivityManager 
	          = (ConnectivityManager) CurrentActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
	    // Any non-null active network counts, without checking whether it is actually connected.
	    return activeNetworkInfo != null; 
	}
	
	
}

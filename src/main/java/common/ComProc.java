/*
 * Static helpers that round doubles half away from zero and format quantities, dates and times as
 * strings.
 */
package common;

import android.annotation.SuppressLint;
import android.text.format.DateFormat;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ComProc {

	/**
	 * Rounds half away from zero to two decimals, e.g. 1.235 → 12350 → 1235 → 124 → 1.24, and
	 * -1.235 → -1.24.
	 */
	public static double Round100(double C) {
		Long CurInt = Math.round(C * 10000);
		CurInt /= 10;
		Long C1 = CurInt / 10;
		if (CurInt < 0)
			if ((CurInt % 10 <= -5)) {
				C1 -= 1;
			}
		if (CurInt > 0)
			if ((CurInt % 10 >= 5)) {
				C1 += 1;
			}

		double res = (double) C1 / 100;
		return res;
	}

	/**
	 * Same scheme to four decimals.
	 */
	public static double Round4(double D) {
		// Two extra guard digits: 1.23456 → 1234560 → 123456 → C1 12345; the last digit 6 is ≥ 5,
		// giving 12346 → 1.2346.
		long CurInt = Math.round(D * 1000000);
		CurInt /= 10;
		long C1 = CurInt / 10;
		if (CurInt < 0)
			if ((CurInt % 10 <= -5)) {
				C1 -= 1;
			}
		if (CurInt > 0)
			if ((CurInt % 10 >= 5)) {
				C1 += 1;
			}

		double res = (double) C1 / 10000;
		return res;

	}
	
	public static Double RoundValue(Double D, Integer Decimals) {
		long Energy = 0, C1 = 0, Base = 100, CurInt = 0;
		// Base is 100·10^Decimals, so Decimals 2 gives 10000 as in Round100, and Decimals of 0 or
		// less leaves 100 and rounds to a whole number.
		for (int i=1;i<=Decimals;i++) Base *= 10;
		CurInt = Math.round(D * Base);
		CurInt /= 10;
		C1 = CurInt / 10;
		if (CurInt < 0)
			if ((CurInt % 10 <= -5)) {
				C1 -= 1;
			}
		if (CurInt > 0)
			if ((CurInt % 10 >= 5)) {
				C1 += 1;
			}
		Energy = C1;
		// Worked example with Decimals 1: 2.45 → 2450 → 245 → 24; the digit 5 makes it 25, and 25
		// / 10.0 → 2.5.
		Double res =  (double)Energy/(Base/100.0);
		return res;
	}
	
	public static String QtyToStr(Double D, Integer Decimals) {
		String frm = "";
		for (int i = 0; i < Decimals; ++i)
			frm += "0";
		DecimalFormat df = new DecimalFormat("#0." + frm);
		return df.format(D);
	}
	public static String QtyToStrDot(Double D, Integer Decimals) {
		String val;
		String frm = "";
		for (int i = 0; i < Decimals; ++i)
			frm += "#";
		// Optional '#' digits drop trailing zeros, so 3.50 with 2 decimals prints 3.5; the comma
		// swap turns a locale's decimal comma into a dot.
		DecimalFormat df = new DecimalFormat("#0." + frm);
		val=df.format(D);
		if (val.indexOf(',')!=-1)
			val = val.replace(',', '.');
		return val;
	}	

	@SuppressLint("SimpleDateFormat")
	public static String DateToSQL(Date d) {
		return DateFormat.format("yyyy-MM-dd", d).toString();
	}

	@SuppressLint("SimpleDateFormat")
	public static String TimeToSQL(Date d) {
		SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
		// A null date falls back to the current time; HH gives a 24-hour clock.
		return sdf.format(d != null ? d : new Date());
	}

}

package common;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Kwota słownie po polsku, np. 123.45 daje "sto dwadzieścia trzy złote czterdzieści pięć groszy".
 * Grosze są zaokrąglane do pełnych.
 */
public class Slownie {

	private static final String[] JEDN = { "", "jeden", "dwa", "trzy", "cztery", "pięć", "sześć", "siedem", "osiem", "dziewięć",
			"dziesięć", "jedenaście", "dwanaście", "trzynaście", "czternaście", "piętnaście", "szesnaście", "siedemnaście",
			"osiemnaście", "dziewiętnaście" };
	private static final String[] DZIES = { "", "", "dwadzieścia", "trzydzieści", "czterdzieści", "pięćdziesiąt", "sześćdziesiąt",
			"siedemdziesiąt", "osiemdziesiąt", "dziewięćdziesiąt" };
	private static final String[] SETKI = { "", "sto", "dwieście", "trzysta", "czterysta", "pięćset", "sześćset", "siedemset",
			"osiemset", "dziewięćset" };
	// Formy dla 1, 2-4 i 5+; indeksy 2.. to kolejne tysiące
	private static final String[][] FORMY = { { "złoty", "złote", "złotych" }, { "grosz", "grosze", "groszy" },
			{ "tysiąc", "tysiące", "tysięcy" }, { "milion", "miliony", "milionów" }, { "miliard", "miliardy", "miliardów" } };

	public static String procKwotaSlownie(double kwota) {
		// Przez zapis dziesiętny, żeby 1.005 dało 1.01, jak w ComProc.Round100
		long gr = new BigDecimal(Double.toString(Math.abs(kwota))).movePointRight(2).setScale(0, RoundingMode.HALF_UP).longValue();
		return (kwota < 0 ? "minus " : "") + slownie(gr / 100, 0) + " " + slownie(gr % 100, 1);
	}

	private static String slownie(long n, int j) {
		String s = (n == 0 ? "zero " : "");
		String jedn = FORMY[j][forma(n)];
		// Grupy po trzy cyfry od końca: g = 1 jedności, 2 tysiące, 3 miliony...
		for (int g = 1; n > 0; g++, n /= 1000) {
			int t = (int) (n % 1000);
			if (t > 0)
				s = (t == 1 && g > 1 ? "" : trzy(t)) + (g > 1 ? FORMY[g][forma(t)] + " " : "") + s;
		}
		return s + jedn;
	}

	private static String trzy(int t) {
		int d = t % 100;
		return (SETKI[t / 100] + " " + (d < 20 ? JEDN[d] : DZIES[d / 10] + " " + JEDN[d % 10])).trim().replaceAll(" +", " ") + " ";
	}

	private static int forma(long n) {
		if (n == 1)
			return 0;
		long d = n % 100, j = n % 10;
		return (j >= 2 && j <= 4 && (d < 12 || d > 14)) ? 1 : 2;
	}
}

/*
 * Holds shared constants as static members: a database version number, login reply strings, names
 * of configuration parameters and network share settings, and numeric codes for vaccination
 * systems, animal sex and visit lists. None of the members holds state or runs code.
 */
package main.klinikaxp;

public class KlinikaXPConst {
	public static final float DB_VERSION_NEW1 = (float)8.38;
	/**
	 * Login outcomes are text values: "true" for success, "false" for a wrong user or password,
	 * and "-1" for a bad token or vet code.
	 */
	public static final String LoginBadTokenVetcode = "-1"; 
	public static final String LoginOK = "true"; 
	public static final String LoginBadUserPass = "false";
	public static final String LN = "\n";
	/**
	 * Parameter names are readable Polish labels rather than short keys. Changing the text changes
	 * which setting the name refers to.
	 */
	public static final String IsVatParam = "Magazyn: 007";
	public static final String PARAM_DEF_PAYDAYS = "Domyslna liczba dni platnosci";
	public static final String PARAM_PAY_METHOD = "Domyslna metoda platnosci";
	public static final String PARAM_DEF_CUSTDOCTYPE = "Domyslny typ dokumentu dla klienta";
	public static final String PARAM_CITY_ON_CUSTLIST = "Miasta na liscie klientow";
	public static final String PARAM_DEF_CITY = "Domyslna miejscowosc";
	public static final String PARAM_CUSTID_AUTO = "Automatycznie generowany kod klienta";
	public static final String PARAM_DOC_CITY = "Miejsce wystawiania dokumentow";
	public static final String PARAM_CUSTID_LEN  = "Dlugosc kodu klienta";
	public static final String PARAM_DEF_WOJEW = "Domyslne wojewodztwo";
	public static final String PARAM_DEF_POWIAT = "Domyslny powiat";
	public static final String PARAM_DEF_GMINA = "Domyslna gmina";
	public static final String PARAM_DEF_CUST_POSTALCODE = "Domyslny kod pocztowy";
	public static final String SmbHostParam = "SmbHost";
	public static final String SmbUserParam = "SmbUser";
	public static final String SmbPassParam = "SmbPass";
	public static final String SmbSharePathParam = "SmbSharePath";
	public static final String SmbAnonymousParam = "SmbAnonymous";
	public static final String SmbDomainParam = "SmbDomain";
    public static final String SmbSampleSharePath = "/Media";

	/**
	 * The ids are not in declaration order: OTHER is 2 and the value after it is 3.
	 */
	public static final int VACC_SYSTEM_DOG_ID = 0;
	public static final int VACC_SYSTEM_PUPIL_ID = 1;
	public static final int VACC_SYSTEM_RABIESKI_ID = 3;
	public static final int VACC_SYSTEM_LISSETKY = 4;
	public static final int VACC_SYSTEM_OTHER = 2;
	
	/**
	 * The codes skip 6 and 7, so they cannot be used directly as indexes into a dense array.
	 */
	public static final int SEX_MESKI = 0;
	public static final int SEX_ZENSKI = 1;
	public static final int SEX_STADO = 2;
	public static final int SEX_KASTRAT = 3;
	public static final int SEX_STADO_WIEK = 4;
	public static final int SEX_ZEN_KASTRAT = 5;
	public static final int SEX_STADO_MIESZ = 8;
	
	public static final int WIZ_RECORD_COUNT = 25;
	
	/**
	 * Two list modes: listing by date (0) and listing search results (1).
	 */
	public static final int WIZ_LIST_TYPE_DATE = 0;
	public static final int WIZ_LIST_TYPE_SEARCH = 1;
	
	/**
	 * Four visit kinds; their ordinal values follow the declaration order B, P, O, L.
	 */
	public enum WizType {
	    WIZ_B, WIZ_P, WIZ_O, WIZ_L
	}
}

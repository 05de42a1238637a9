/*
 * Gives every configuration parameter of the program a fixed text key, one public static final
 * String per setting, grouped by the feature that uses it. There is no state and no behaviour
 * here: callers refer to the constants by name, and because each is a compile-time constant the
 * Java compiler copies its text into every class that mentions it. A key is identified by its
 * exact characters, so spacing, punctuation, letter case and zero-padding all tell one key from
 * another. Many families share a prefix and a running number, but members of one family are often
 * declared far apart, so the whole class has to be searched before a new number is taken.
 */
package common;

/**
 * zbior stalych identyfikatorow parametrow
 */
public class ParamConst
{

   /**
    * Because the compiler inlines these constants into the classes that read them, editing a value
    * here changes what a caller uses only after that caller is recompiled too. A build that
    * recompiles just this class leaves the old text in every other compiled class.
    */
   public static final String 	PARAM_CURRENCY="Waluta";
   public static final String 	PARAM_SPEC_COUNTRY="Specyfika Panstwa";
   /**
    * The "Parametr DOC-" keys are scattered rather than kept together. The class uses DOC-1024,
    * every number from DOC-1200 to DOC-1224, and DOC-1300 to DOC-1304, declared in many places.
    * Before a new DOC number is picked, the whole file needs a search, because two constants with
    * one value name a single entry.
    */
   public static final String 	PARAM_DEF_IMPORT_DOC="Parametr DOC-1208";

   //parametry ustawien Cennika
   public static final String 	PARAM_ROUND_CENA="Cennik: Zaokraglac cene sprzedazy";
   /**
    * The pricing keys begin with "Cennik: ", a colon followed by exactly one space. The prefix is
    * part of each key's text, not a separate namespace, so the same words written without the
    * space would form a different key.
    */
   public static final String 	PARAM_ROUND_CENA_TO="Cennik: Zaokraglac do groszy";
   /**
    * Not every key in this pricing block carries the "Cennik: " prefix. This one, the "Hurt-001"
    * key and the two question-style keys that close the block would all be missed by a text search
    * for "Cennik:".
    */
   public static final String 	PARAM_SHOW_ZYSK="Na glownym ekranie pokazywac zysk i obroty";
   public static final String 	PARAM_CENA_SPRZ_SET="Cennik: Polityka ceny sprzedazy";
   public static final String 	PARAM_CENA_ZAK_SET="Cennik: Polityka ceny zakupu";
   public static final String 	PARAM_DEF_VAT="Cennik: Domyslny VAT8";
   public static final String 	PARAM_DEF_MARZA="Cennik: Domyslna marza";
   /**
    * The three default-margin keys are distinct: the first ends in "marza" with no digit, and the
    * other two end in "marza2" and "marza3". A name built by appending an index from 1 would
    * therefore produce "Cennik: Domyslna marza1", which no constant here holds.
    */
   public static final String 	PARAM_DEF_MARZA2="Cennik: Domyslna marza2";
   public static final String 	PARAM_DEF_MARZA3="Cennik: Domyslna marza3";
   /**
    * The "Cennik: Parametr" numbers 1000 to 1010 are each used exactly once in this block, but
    * 1010 is declared ahead of 1000. Declaration order has no bearing on a key, because only the
    * value identifies the entry.
    */
   public static final String 	PARAM_LAST_ITEM_CHOSEN="Cennik: Parametr 1010";
   /**
    * "Cennik: Parametr 1000" is a different string from the bare "Parametr 1000" declared near the
    * end of the class. The prefix alone keeps the two keys apart even though their numbers match,
    * and the same holds for 1001 and 1002.
    */
   public static final String 	PARAM_HURT_CONST="Cennik: Parametr 1000";
   public static final String 	PARAM_HURTA_CONST="Cennik: Parametr 1001";
   public static final String 	PARAM_USE2VAT="Cennik: Parametr 1002";
   public static final String 	PARAM_CENNIK_ZAKLADKA="Cennik: Parametr 1003";
   public static final String 	PARAM_CENNIK_EDITMODE="Cennik: Parametr 1004";
   public static final String 	PARAM_CENNIK_QMODE="Cennik: Parametr 1005";
   public static final String 	PARAM_CENA_MAGAZYN="Cennik: Parametr 1006";
   public static final String 	PARAM_MARGIN_COST_SRC="Cennik: Parametr 1007";
   public static final String 	PARAM_ITEM_TABS="Cennik: Parametr 1008";
   public static final String 	PARAM_AUTO_GROW_BASE_PRICE="Cennik: Parametr 1009";
   public static final String 	PARAM_USE_HURT="Cennik: Stosowac ceny hurtowe";
   /**
    * "Hurt-001" joins prefix and number with a hyphen and no space, the same shape as keys such as
    * "Pocz-001" and "Waga-001". Most other families put a colon or a space before the number, and
    * in every case the separator is one of the key's characters.
    */
   public static final String 	PARAM_HURT_ENABLED="Hurt-001";
   public static final String 	PARAM_DECREASE_PRICE="Cennik: Dozwolone";
   public static final String 	PARAM_CENY_IN_OPAK="Cennik: Ceny w opakowaniach";
   public static final String 	PARAM_SHOW_NETTO="Cennik: Pokazywac ceny netto";
   public static final String 	PARAM_AUTOCENA="Cennik: Autocena";
   /**
    * These two keys are whole questions rather than prefixed labels. The '<' in the second one is
    * an ordinary character of that key and has to be written with it wherever the same entry is
    * meant.
    */
   public static final String 	PARAM_CENYSPRZ_DOD_MES="Pytac o poprawienie ceny niedodatniej";
   public static final String 	PARAM_CENYSPRZ_ZAK_MES="Pytac o poprawienie ceny sprzed<zakupu";

   /**
    * "Parametr DOC-1024" and "Parametr DOC-1204" differ only in the order of their digits, yet
    * they are separate keys held by separate constants. Take care with this pair when copying
    * numbers between the DOC keys.
    */
   public static final String 	PARAM_INV_PREFIX="Parametr DOC-1024";

   //parametry rozliczania dat
   public static final String 	PARAM_COUNTRY_WEEK_START="Terminy: First Week Day";
   /**
    * The "Parametr WIZ-" codes are always four digits, with a leading zero below 1000: the class
    * uses values from WIZ-0992 up to WIZ-1036. Written as "WIZ-992", a code would form a different
    * key. These codes are declared in many groups throughout the class, not only among the visit
    * keys.
    */
   public static final String 	PARAM_KARENCJA_DATA="Parametr WIZ-1001";

   //parametry drukowania rozpoznania
   public static final String 	PARAM_ROZPOZ_NEWLINE="Parametr WIZ-0997";

   //parametry wizyt
   public static final String 	PARAM_TRAY_MAX="Tray: zasada maksymalizacji";
   public static final String 	PARAM_TRAY_MIN="Tray: minimalizowac do traya";
   public static final String 	PARAM_WARN_PROF_ONHAND="Wizyta-dok: Warn o stanie dla prof.";
   /**
    * The numbered "Magazyn: " keys run from 001 to 014, but they are split up. 005 sits here among
    * the visit keys, 006 follows the waiting-room keys, and the rest are in the warehouse block.
    * Any new number has to be checked against all three places.
    */
   public static final String 	PARAM_WARN_ISSUE_BELOW_0="Magazyn: 005";
   public static final String 	PARAM_USER_CAN_DEL_VISIT="Uzytkownik mo\u017ce usuwa\u0107 swoje wizyty";
   public static final String 	PARAM_GOTO_WIZYTY_ON_START="Po uruchomieniu otwierac liste wizyt";
   public static final String 	PARAM_IS_VETCODE_DB="VetcodeDatabase";
   public static final String 	PARAM_VENDOR_DOC2TERMINARZ="Vendor Payment to Planner";
   public static final String 	PARAM_SHOW_ALL_WIZ="Wizyty: Pokazywac wszystkie naraz";
   public static final String 	PARAM_SHOW_CUST_NOTES="Parametr WIZ-0995";
   public static final String 	PARAM_MULI_ANI_SEQ="Kolejnosc przy wyb.wielu zwierzat w\u0142asc.";
   public static final String 	PARAM_POS_SALES_SEQ="Kolejnosc podczas sprzedazy";
   /**
    * Under "Parametr ", the code that follows tells the families apart. WIZ-, WIZD-, WIZP- and
    * WIZLP- are four separate series, so "Parametr WIZD-001" here has nothing to do with "Parametr
    * WIZP-001" among the print keys, even though both end in 001.
    */
   public static final String 	PARAM_WIZ_DISPLAY_FONT_NAME="Parametr WIZD-001";
   public static final String 	PARAM_WIZ_DISPLAY_FONT_SIZE="Parametr WIZD-002";
   public static final String 	PARAM_WIZ_IMAGES="Parametr WIZD-003";
   public static final String 	PARAM_USL_WIZ_ZBIORCZA="Us\u0142uga jako opis wiz.w fakt.zbiorczej";
   public static final String PARAM_WIZ_ZBIORCZA_SUMWIZ2="Na fakt. zbiorczej sumuj wizyty/szpital";
   public static final String PARAM_DESC_USL_ZBIORCZA="Attach Vist Desc on Coll.Invoices";
   /**
    * The card-related keys use WIZ-1017, WIZ-1018, WIZ-1026 and WIZ-1027, which are not
    * consecutive. A constant's neighbours in the source therefore say nothing about which WIZ
    * numbers are free.
    */
   public static final String PARAM_CARD_COST_SHOW="Parametr WIZ-1017";
   public static final String PARAM_CARD_COST="Parametr WIZ-1018";
   public static final String PARAM_CARD_COSTMTD="Parametr WIZ-1026";
   public static final String PARAM_CARD_PRC="Parametr WIZ-1027";
   public static final String PARAM_WIZ_CONT_BADOPIS="Kontynuacja wizyty 001";
   public static final String PARAM_WIZ_BAD_OPTION="Kontynuacja wizyty 002";
   public static final String PARAM_PRINT_DOCTOR_INDESC="Wizyta: print lekarza w opisie";
   public static final String PARAM_DOCTOR_WIZ_INVOICE="Wizyta: Lekarz mo\u017ce wystawiac rachunki";
   public static final String PARAM_FORCE_LECZ_QTY="Wizyta: force count in treatment";
   public static final String PARAM_FORCE_ROZLICZ="Wizyta: wymuszenie rozliczenia";
   /**
    * WIZ-0992, 0994 and 0996 are here, WIZ-0995 and 0997 appear above, and WIZ-0993 comes much
    * further down. The sub-1000 codes are spread out as much as the four-digit ones.
    */
   public static final String PARAM_FORCE_QTY_ROZLICZ="Parametr WIZ-0992";
   public static final String PARAM_FORCE_PAY_EQUAL="Parametr WIZ-0994";
   public static final String PARAM_PAGE_OBJAWY="Parametr WIZ-0996";
   /**
    * "Parametr 1300" and the margin key "Parametr DOC-1300" are unrelated keys. A bare number
    * after "Parametr " is its own series, which also includes 1000 to 1002, 1100, 1101, 1200 and
    * 1400 to 1408.
    */
   public static final String PARAM_DIAGNOZY_ORDER="Parametr 1300";

   //parametry listy pozycji podczas wyboru
   public static final String 	PARAM_LAST_VND_ITEM_CHS="Wybor pozycji z cen dost.: ostatnia";
   public static final String 	PARAM_SHOW_TITLEDOCTOR="Pracownik w tytule aplikacji";
   public static final String 	PARAM_DOCTOR_CHANGE_PRICE="Pracownicy moga zmieniac ceny lek\u00f3w";
   public static final String 	PARAM_DOCTOR_DOC="Lekarze moga przegladac dokumenty";
   /**
    * The navigation keys pad their numbers to four digits, 0001 to 0003, while most families in
    * this class pad to three. A lookup written as "Nawigacja: 001" would not match any of them.
    */
   public static final String PARAM_AUTOLOCATE_LAST_ANI="Nawigacja: 0001";
   public static final String PARAM_AUTOLOCATE_LAST_ITEM="Nawigacja: 0002";
   public static final String PARAM_AUTOLOCATE_LAST_CUST="Nawigacja: 0003";

   //parametry taryfowania
   public static final String PARAM_MARZA_NOCNA="Taryfa nocna: 011";
   /**
    * The night-tariff keys use the prefix "Taryfa nocna: " with the numbers 010 to 013, and 011 is
    * declared before 010. The day-tariff keys below use the shorter prefix "Taryfa " with 001 to
    * 009. Because the prefixes differ, the two runs cannot collide, even though their numbers read
    * as one count.
    */
   public static final String PARAM_USE_TARYFA_NOCNA="Taryfa nocna: 010";
   /**
    * The day-tariff numbers come in threes of start, end and marza per day kind: 001 to 003 for
    * the SAT constants, 004 to 006 for SUN and 007 to 009 for SAINT. For the k-th kind counted
    * from zero, the three keys are 3k+1, 3k+2 and 3k+3; for SUN, k=1 gives 004, 005 and 006.
    */
   public static final String PARAM_SAT_START="Taryfa 001";
   public static final String PARAM_SAT_END="Taryfa 002";
   public static final String PARAM_SAT_MARZA="Taryfa 003";
   public static final String PARAM_SUN_START="Taryfa 004";
   public static final String PARAM_SUN_END="Taryfa 005";
   public static final String PARAM_SUN_MARZA="Taryfa 006";
   public static final String PARAM_SAINT_START="Taryfa 007";
   public static final String PARAM_SAINT_END="Taryfa 008";
   public static final String PARAM_SAINT_MARZA="Taryfa 009";
   public static final String PARAM_NOC_START="Taryfa nocna: 012";
   public static final String PARAM_NOC_END="Taryfa nocna: 013";

   //parametry szczepien i wetservice
   public static final String PARAM_SZCZEP_LAST_NR="MAX_SZCZEP";
   /**
    * Like the "KS_" keys near the end, these keys are written in an upper-case, underscore style.
    * That style is only a spelling; the key is still just its whole text.
    */
   public static final String PARAM_SZCZEP_LAST_RACH="MAX_SZCZ_RACH";
   public static final String PARAM_SZCZEP_USE_NR="Vacc Counting";
   public static final String PARAM_SZCZEP_ODDZIALY="Vacc: Separate Division Numbering";
   public static final String PARAM_SZCZEPNR_FROM_PARAM="Nr szczepienia z parametru";
   /**
    * The "Animals: Parametr " series is split across the class. 6 is here, 10 opens the animal
    * block, and 2 to 5, 7, 8, 9 and 11 follow it. The separate "Animals: Parametr2", with no space
    * before the digit, is a different key again.
    */
   public static final String PARAM_VACC_SYSTEM="Animals: Parametr 6";
   public static final String PARAM_USE_INVOICE_CAT="Fakturowanie: Stosowac kategorie";
   /**
    * "Terminy: " heads keys written in two languages and also the numbered keys 001 and 002
    * further down, and "Terminy: First Week Day" sits in the date block above. All of them are
    * distinct strings under one shared prefix.
    */
   public static final String PARAM_TERMIN_TAKES_TIME="Terminy: Def.Time Occup-Visit";
   public static final String PARAM_TERMIN_PLAN_TIME_TYPE="Terminy: Def.Time Occup-Planner";
   public static final String PARAM_TERMIN_PRINT_EMPTY="Terminy: Print Empty Appts";
   public static final String PARAM_TERMIN_LEFT_MARGIN="Terminy: Lewy Margines";
   public static final String PARAM_TERMIN_PRINT_FONT="Terminy: Czcionka wydruku";
   public static final String PARAM_TERMIN_PAGE_SIZE="Terminy: Rozmiar strony wydruku";
   public static final String PARAM_TERMIN_SHOW_TASKS="Terminy: Show Tasks";
   public static final String PARAM_TASK_PANEL_HEIGHT="Terminy: TaskPanel Height";
   public static final String PARAM_TERMINY_FONT="Terminy: Font Size";
   public static final String PARAM_TERMINY_ROW_HEIGHT="Terminy: Row Height";
   public static final String PARAM_TERMINY_FSIZE="Terminy: Czcionka tygodnia";
   public static final String PARAM_TERMINY_HOUR_FORMAT="Terminy: Format godzin";
   public static final String PARAM_TERMINY_ONLY_NOT_DONE="Terminy: Tylko nie wykonane";
   public static final String PARAM_TERMINY_STD_TIME="Terminy: Standardowy czas wizyty";
   /**
    * "Parametr 1200" is unrelated to "Parametr DOC-1200". Only the exact text counts, so a code
    * that appears in both families still names two separate entries.
    */
   public static final String PARAM_ADV_TERMINY="Parametr 1200";
   /**
    * This 009 key belongs to the same colon-prefixed family as PARAM_VET_SERVICE1_NAME and its
    * neighbours, which hold 001 to 008, 010 and 011. Its number has to be counted when that family
    * grows.
    */
   public static final String PARAM_VET_SERVICE_IF_NOT="VetService: 009";
   public static final String PARAM_WEBPLAN_STARTUP="WebPlanner 001";
   /**
    * PARAM_WEBPLAN_STARTUP and PARAM_WEB_PLANNER hold the identical string "WebPlanner 001", so
    * the two names denote one and the same key. A value found under either name is the value found
    * under the other.
    */
   public static final String PARAM_WEB_PLANNER="WebPlanner 001";
   public static final String PARAM_WEB_PLAN_LOCAL="WebPlanner 002";
   public static final String PARAM_WEB_2_UPDATE="WebPlanner 003";
   public static final String PARAM_WEB_PLAN_DTL_HRS="WebPlanner 004";
   /**
    * These two numbered keys share the "Terminy: " prefix with the descriptive planner keys above.
    * Their number is simply a suffix, just as "Font Size" is a suffix for another key.
    */
   public static final String PARAM_PLANNER_COMMON_COL="Terminy: 001";
   public static final String PARAM_LAST_APPT_DEL="Terminy: 002";

   //parametry etykiet
   public static final String PARAM_ETYKIETY_PAPER_TYPE="Etykiety adresowe: papier";
   /**
    * The address-label keys use "Etykiety adresowe: " followed by a descriptive word instead of a
    * number. Adding one only needs a suffix not already taken within this group.
    */
   public static final String PARAM_ETYKIETY_START="Etykiety adresowe: start od";
   public static final String PARAM_ETYKIETY_MARGIN="Etykiety adresowe: margines pion";
   public static final String PARAM_ETYKIETY_FONT="Etykiety adresowe: czcionka";
   public static final String PARAM_ETYKIETY_LMARGIN="Etykiety adresowe: margines lewy";

   //drukowanie potwierdzen nabycia
   public static final String PARAM_POTW_NAB_COPY="Potw. nabycia ilosc kopii";
   /**
    * The acquisition-confirmation keys are not written uniformly. The copy-count key has no colon
    * after "Potw. nabycia", this one has a colon, and the third uses a different phrase entirely.
    * A search on any single spelling finds only part of the group.
    */
   public static final String PARAM_POTW_NAB_ANI_NAME="Potw. nabycia: drukuj nazwy zwierzat";
   public static final String PARAM_POTW_NAB_HIDE_VENDOR="Ukryc dostawce na Potwierdzeniu nabycia";

   //parametry magazynu
   public static final String PARAM_AUTO_ACCEPT_BARCODE="Magazyn: 001";
   /**
    * The warehouse numbers here are declared as 001, 002 and 004, with 003 five declarations
    * later. As elsewhere in this class, the position of a declaration tells nothing about its
    * number.
    */
   public static final String PARAM_BARCODE_ACTIVE="Magazyn: 002";
   public static final String PARAM_BARCODE_ALIGN="Magazyn: 004";
   public static final String PARAM_LIFOFIFO="Magazyn: Lifo-Fifo";
   public static final String PARAM_MINUS_MAG_ALLOWED="Magazyn: Dozwolone stany ujemne";
   public static final String PARAM_ALTER_DOST_ALLOWED="Magazyn: Dozwolone pozniejsze wydania";
   public static final String PARAM_DOST_LATE_DAYS="Magazyn: 003";
   public static final String PARAM_DEC_POINT="Magazyn: Miejsca po przecinku";
   public static final String PARAM_DOST_MANUAL="Magazyn: Reczne wybieranie serii";
   public static final String PARAM_DOST_WIZ_MANUAL="Magazyn: Reczne wyb.dostaw-wizyty";
   public static final String PARAM_DOST_START_DATE="Data pierwszej waznej dostawy";
   public static final String PARAM_VAT_ENABLED="Magazyn: 007";
   /**
    * "Synch-C-" keys use the numbers 001 to 009. 002 is declared before 001, 003 and 005 to 009
    * appear in the synchronisation block further down, and 004 sits on its own near the end of the
    * class.
    */
   public static final String PARAM_SYNCC_ASK_STOCK="Synch-C-002";
   public static final String PARAM_SYNCC_DEF_STOCK="Synch-C-001";

   /**
    * The warehouse numbers continue here from 008 to 014. Counting the keys placed elsewhere, the
    * "Magazyn: " numbers used run from 001 to 014.
    */
   public static final String PARAM_DLVRY_CNTRY_ON="Magazyn: 008";
   public static final String PARAM_EXPIRY_REACTION="Magazyn: 009";
   public static final String PARAM_ANALYZE_EXPIRY_DATE="Magazyn: 010";

   public static final String PARAM_LAST_EXPIRY_CHECK="Magazyn: 011";
   public static final String PARAM_EXPIRY_RANGE1="Magazyn: 012";
   public static final String PARAM_EXPIRY_RANGE2="Magazyn: 013";
   public static final String PARAM_BARCODE_TYPE="Magazyn: 014";

   //parametry zwierzat
   public static final String 	PARAM_SHELTER_CARD="Animals: Parametr 10";
   /**
    * "Animals Card 001" and "Animals Card 002" have no colon, unlike the "Animals: " keys around
    * them. They form a separate prefix, so a search for "Animals:" does not reach them.
    */
   public static final String 	PARAM_SHELTER_CARD_TITLE="Animals Card 001";
   public static final String 	PARAM_SHELTER_CARD_TYPE="Animals Card 002";

   /**
    * These keys cover "Animals: Parametr" 2, 3, 4 and 5 in order. 8 and 9 follow a few
    * declarations later, 7 and 11 after that, and 6 and 10 sit elsewhere in the class.
    */
   public static final String 	PARAM_ANI_PHOTO_PATH="Animals: Parametr 2";
   public static final String 	PARAM_ANI_PRINT_TITLE="Animals: Parametr 3";
   public static final String 	PARAM_ANI_CARD_PAGE="Animals: Parametr 4";
   public static final String 	PARAM_ANIDAYS_VIEW="Animals: Parametr 5";
   public static final String 	PARAM_SCHRON_VNDCUST="Animals: Parametr 8";
   public static final String 	PARAM_PIC_MINI_WIDTH="Animals: Parametr 9";
   public static final String 	PARAM_ANI_PANEL_WIDTH="Animals: Right Panel Width";

   public static final String 	PARAM_DEF_ANI_COUNT="Animals: Parametr 7";
   public static final String 	PARAM_DEF_LEAD_DOCTOR="Animals: Parametr 11";

   public static final String 	PARAM_ANI_ID_AUTO="Animals: Auto Numbering";
   /**
    * "Zwierzeta:" here is spelled with a plain e, while the city key below uses an escaped
    * accented letter in the same word. The two therefore begin with different prefixes and cannot
    * be matched by one shared prefix.
    */
   public static final String 	PARAM_ANI_CUST_STREET="Zwierzeta: Pokazywac ulice";

   public static final String 	PARAM_ANINAME_MAINPART="Herds: prefix";
   public static final String 	PARAM_ANINAME_SRC="Herds: Name Source";
   public static final String 	PARAM_ANINAME_DATE="Herds: Date FOrmat in Name";

   public static final String 	PARAM_USE_ANI_CREATOR="Animals: Use Creator";
   public static final String 	PARAM_LAST_ANI_CHS="Wybor zwierzecia: ostatnia";
   public static final String 	PARAM_ANI_CUST_CITY="Zwierz\u0119ta: Pokazywa\u0107 miejscowosc";
   public static final String 	PARAM_ANI_TYPE="Typ praktyki";

   public static final String 	PARAM_ANIMAL_SEQ="Animals: Sequence";
   /**
    * "Animals: Parametr2" has no space before its digit. It is therefore not the same key as
    * "Animals: Parametr 2", which is held by the photo-path constant above.
    */
   public static final String 	PARAM_ANIMAL_SCHRON_SEQ="Animals: Parametr2";
   /**
    * The "U-" keys are short codes numbered 001 to 004 in declaration order. A key that merely
    * starts with the letter U, such as the next one, is not part of this series.
    */
   public static final String 	PARAM_HIDE_SPECIAL="U-001";
   public static final String 	PARAM_DOCTOR_ORDERN="U-002";
   public static final String 	PARAM_ADV_RIGHTS="U-003";
   public static final String 	PARAM_EMP_GROUPS="U-004";
   public static final String 	PARAM_USE_ZWOLNIONY="Use VAT zwolniony Rate";
   public static final String 	PARAM_CUST_PANEL_WIDTH="Customer: Right Panel Width";
   public static final String 	PARAM_CUST_VALID_PHONE="Customer: Validation Phone";
   public static final String 	PARAM_CUST_VALID_MAIL="Customer: Validation Mail";
   public static final String 	PARAM_SIMPLE_CUSTMASTER="Simplified Customer List";
   public static final String 	PARAM_CITY_ON_CUSTLIST="Miasta na liscie klientow";
   public static final String 	PARAM_GATUNKI_PRESET="Species Preset";

   public static final String PARAM_USE_OKRES_SPRZED="Use Sales Period";
   public static final String PARAM_SHOW_FERMA="Show Farms and Bldngs in Visits";
   public static final String PARAM_SHOW_ANI_AGE="Age Display";

   //parametry import klientow
   public static final String PARAM_CUST_IMP_USER="CustImport1: 001";
   /**
    * The two customer-import families are numbered separately. "CustImport1: 001" and
    * "CustImport2: 001" are distinct keys, and each family runs its own count from 001.
    */
   public static final String PARAM_CUST_IMP_USER2="CustImport2: 001";
   public static final String PARAM_CUST_IMP_PASS="CustImport1: 002";
   public static final String PARAM_CUST_IMP_PASS2="CustImport2: 002";
   public static final String PARAM_CUST_IMP_HOST="CustImport1: 003";
   public static final String PARAM_CUST_IMP_HOST2="CustImport2: 003";
   public static final String PARAM_CUST_IMP_DB="CustImport1: 004";
   public static final String PARAM_CUST_IMP_DB2="CustImport2: 004";
   public static final String PARAM_CUST_IMP_GROUP="CustImport1: 005";
   /**
    * The counts of the two import families diverge at this point. Family 1 uses 005 for its group
    * key and 006 for its last date, while family 2 has no group key and uses 005 for its last
    * date. So "005" means something different in each family.
    */
   public static final String PARAM_CUST_IMP_LAST_DATE1="CustImport1: 006";
   public static final String PARAM_CUST_IMP_LAST_DATE2="CustImport2: 005";
   /**
    * The customer-order keys join "Zam.kli" and the number with a hyphen, running from 001 to 004.
    * "Zam.kli: 001", with a colon, would be a different key.
    */
   public static final String PARAM_CUST_ORDERS_ENABLED="Zam.kli-001";
   public static final String PARAM_CORD_DATA_VERSION="Zam.kli-002";
   public static final String PARAM_COP_FTP="Zam.kli-003";
   public static final String PARAM_COP_INV_AUTO="Zam.kli-004";

   /**
    * This key puts a space on both sides of its hyphen and pads its number to four digits. Both
    * choices are part of the key's text.
    */
   public static final String PARAM_HOSPITAL_DOC="Hospital - 0001";

   //parametry dla recept
   public static final String PARAM_REC_LEFT_MARGIN="Recepty: Lewy margines";
   public static final String PARAM_REC_TOP_MARGIN="Recepty: Top Margin";
   /**
    * The page-size keys contain a second colon inside the text ("Recepty: Strona: Szer"). The
    * extra colon is only another character of the key and does not start a nested group.
    */
   public static final String PARAM_REC_PAGE_WIDTH="Recepty: Strona: Szer";
   public static final String PARAM_REC_PAGE_HEIGHT="Recepty: Strona: Wys";
   public static final String PARAM_REC_QTY_OFFSET="Recepty: Qty Offset";
   public static final String PARAM_REC_V_OFFSET="Recepty: VerOffset Items";
   public static final String PARAM_REC_CITY_OFFSET="Recepty: VerOffset City";
   public static final String PARAM_REC_ON_FORM="Recepty: Gotowy formularz";
   public static final String PARAM_REC_BIN="Recepty: Use Custom Bin";
   public static final String PARAM_REC_BIN_ID="Recepty: Bin No";

   public static final String PARAM_PASZE_ENABLED="Pasze 001";

   // druk skier.badania
   public static final String PARAM_SKIER_TOP_MARGIN="Skier.badanie - 002";
   /**
    * The referral-print keys are numbered 000 to 005, with a space on each side of the hyphen.
    * Declaration starts at 002, 001 follows, and 000 comes near the end of the group.
    */
   public static final String PARAM_SKIER_LEFT_MARGIN="Skier.badanie - 001";
   public static final String PARAM_SKIER_PRINT_NIP="Skier.badanie - 003";
   public static final String PARAM_SKIER_RIGHT_MARGIN="Skier.badanie - 004";
   public static final String PARAM_SKIER_BAD_NO_CLOSE="Skier.badanie - 000";
   public static final String PARAM_SKIER_PAPER_SIZE="Skier.badanie - 005";


   //parametry szpitala
   public static final String PARAM_HOSPITAL="Szpital aktywny";

   // parametry modulu WET IDEXX
   public static final String PARAM_IDEX_SET="ID-001";
   /**
    * The "ID-" keys in this group use 001 to 009 and then 020 to 024. Any new number must avoid
    * both runs.
    */
   public static final String PARAM_IDEX_PORT="ID-002";
   public static final String PARAM_IDEX_PIMS_NR="ID-003";
   public static final String PARAM_IDEX_ENABLED="ID-004";
   public static final String PARAM_IDEX_LEGENDA="ID-005";
   public static final String PARAM_IDEXX_SYS_PATH="ID-006";
   public static final String PARAM_IDEXX_SYS_TYPE="ID-007";
   public static final String PARAM_IDEXX_SPEED="ID-008";
   public static final String PARAM_IDEXX_STARTUP="ID-009";
   public static final String PARAM_IDEXX_ID="ID-020";
   public static final String PARAM_IDEXX_MARGIN="ID-021";
   public static final String PARAM_IDEXX_PRICE="ID-022";
   public static final String PARAM_IDEXX_ON_TAB="ID-023";
   public static final String PARAM_IDEXX_ASK_BAD_IMPORT="ID-024";

   /**
    * The "DEV-" keys come in pairs that differ only in their last digit, ...0001 for the SET
    * constant and ...0002 for the PORT constant. The leading digit (1, 2 or 3) keeps each pair
    * apart from the others.
    */
   public static final String PARAM_BC2800_SET="DEV-10001";
   public static final String PARAM_BC2800_PORT="DEV-10002";
   public static final String PARAM_HORIBA_SET="DEV-20001";
   public static final String PARAM_HORIBA_PORT="DEV-20002";
   public static final String PARAM_RAYTO_SET="DEV-30001";
   public static final String PARAM_RAYTO_PORT="DEV-30002";
   public static final String PARAM_WAGA_PORT="Waga-001";

   // parametry dla marker systemu
   public static final String PARAM_INDEXEL_SYSTEM="MarkAni: 000";
   /**
    * "MarkAni: " runs from 000 to 003, with 000 declared first. The two port keys that follow are
    * plain phrases and do not share that prefix.
    */
   public static final String PARAM_INDEXEL_ID="MarkAni: 001";
   public static final String PARAM_INDEXEL_LAST_DATE="MarkAni: 002";
   public static final String PARAM_INDEXEL_PATH="MarkAni: 003";
   public static final String PARAM_INDEXEL_PORT="Port COM dla czytnika MikroChip";
   public static final String PARAM_INDEXEL_INSTANT="Port czytnika Mikrochip auto initiated";


   /**
    * "Obser: Param" runs without a break from 1000 to 1012. The four USL keys take 1003 to 1006,
    * so USLn is 1002+n; for USL3 that gives 1005. The last-number key after this run uses a plain
    * phrase and is not part of it.
    */
   public static final String 	PARAM_OBSER_USE_NR="Obser: Param 1000";
   public static final String PARAM_OBSER_PRINT_RANGE="Obser: Param 1001";
   public static final String PARAM_OBSER_USE_USL="Obser: Param 1002";
   public static final String PARAM_OBSER_USL1="Obser: Param 1003";
   public static final String PARAM_OBSER_USL2="Obser: Param 1004";
   public static final String PARAM_OBSER_USL3="Obser: Param 1005";
   public static final String PARAM_OBSER_USL4="Obser: Param 1006";
   public static final String PARAM_OBSER_DATE_METHOD="Obser: Param 1007";
   public static final String PARAM_OBSER_LEAVEPLACE="Obser: Param 1008";
   public static final String PARAM_OBSER_NAUWIEZI="Obser: Param 1009";
   public static final String PARAM_OBSER_LEFT_MARGIN="Obser: Param 1010";
   public static final String PARAM_OBSER_CLINIC_DATA="Obser: Param 1011";
   public static final String PARAM_OBSER_HIDE_ICONS="Obser: Param 1012";
   public static final String PARAM_OBSER_LAST_NR="Ostatni numer obserwacji";

   //parametry sms
   public static final String PARAM_SMS_ENABLED="IKlinika 001A";
   /**
    * The text-message keys begin with "001A", which is not the same as "001", and then use 002 to
    * 019 followed by 021. 020 is not used by this class. The night start and end keys are 018 and
    * 019.
    */
   public static final String PARAM_SMS_LOGIN="IKlinika 002";
   public static final String PARAM_SMS_PASS="IKlinika 003";
   public static final String PARAM_SMS_ADVANCED="IKlinika 004";
   public static final String PARAM_SMS_AUTHOR="IKlinika 005";
   public static final String PARAM_SMS_FLASH="IKlinika 006";
   public static final String PARAM_SMS_POL_LIT="IKlinika 007";
   public static final String PARAM_SMS_STACJONARNE="IKlinika 008";
   public static final String PARAM_SMS_THISCOMP="IKlinika 009";
   public static final String PARAM_SMS_COUNT_ECO="IKlinika 010";
   public static final String PARAM_SMS_VALID_DATE="IKlinika 011";
   public static final String PARAM_SMS_HR_VISIT="IKlinika 012";
   public static final String PARAM_SMS_HR_VACC="IKlinika 013";
   public static final String PARAM_SMS_COUNT_FULL="IKlinika 014";
   public static final String PARAM_SMS_COUNT_VOICE="IKlinika 015";
   public static final String PARAM_SMS_HR_OBSER="IKlinika 016";
   public static final String PARAM_SMS_NIGHT_SILENT="IKlinika 017";
   public static final String PARAM_SMS_NIGHT_START="IKlinika 018";

   public static final String PARAM_SMS_NIGHT_END="IKlinika 019";
   public static final String PARAM_SMS_PREPAID="IKlinika 021";


   //parametry funkcji druku fiskalnego
   public static final String PARAM_FISCAL_USL_WET="Druk.fiskalna: Parametr 001";
   /**
    * "Druk.fiskalna: Parametr " runs from 001 to 012. The network variants further down use N001
    * to N003, and the "N" makes them distinct from 001 to 003.
    */
   public static final String PARAM_FISCAL_SRC="Druk.fiskalna: Parametr 002";
   public static final String PARAM_FISCAL_DEF="Druk.fiskalna: Parametr 003";
   public static final String PARAM_FISCAL_WARN_NOVAT="Druk.fiskalna: Parametr 004";
   public static final String PARAM_FP_PRINT_PAY_MTD="Druk.fiskalna: Parametr 005";
   public static final String PARAM_FP_PRINT_CUST_ID="Druk.fiskalna: Parametr 006";
   public static final String PARAM_USE_SHELF="Druk.fiskalna: Parametr 007";
   public static final String PARAM_FISCAL_DRAWER_PASS="Druk.fiskalna: Parametr 008";
   public static final String PARAM_FISCAL_DAILY="Druk.fiskalna: Parametr 009";
   public static final String PARAM_FISCAL_DAILY_LAST="Druk.fiskalna: Parametr 010";
   public static final String PARAM_MARK_WIZ_FISCAL="Druk.fiskalna: Parametr 011";
   public static final String PARAM_FISCAL_LOCAL="Druk.fiskalna: Parametr 012";
   public static final String PARAM_FISCAL_CONFIRM="Druk.fiskalna: Okno potwierdzenia";
   public static final String PARAM_NET_FISCAL_TEST="Druk.fiskalna: Tryb druku w sieci";
   public static final String PARAM_NET_FISCAL_PATH="Druk.fiskalna: Program sieciowy";
   public static final String PARAM_NET_FISCAL_FOLDER="Druk.fiskalna: Folder sieciowy";
   public static final String PARAM_NET_FISCAL_SERVER="Druk.fiskalna: To jest serwer";
   /**
    * N001 to N003 are separate keys from "Druk.fiskalna: Parametr 001" to 003. Only the letter N
    * separates each pair, so dropping it would merge two settings into one key.
    */
   public static final String PARAM_NET_PAY_MTD="Druk.fiskalna: Parametr N001";
   public static final String PARAM_NET_CUST_ID="Druk.fiskalna: Parametr N002";
   public static final String PARAM_NET_SHELF="Druk.fiskalna: Parametr N003";
   public static final String PARAM_NET_FISCAL="Druk.fiskalna: Drukowanie przez siec";

   /**
    * WIZ-1010 is declared before WIZ-1009, and WIZ-1011 and 1012 follow. The group is kept
    * together by topic, not by number.
    */
   public static final String PARAM_WIZ_FISCAL_CONFIRM="Parametr WIZ-1010";
   public static final String PARAM_WIZ_FISCAL_PRINT="Parametr WIZ-1009";
   public static final String PARAM_FISCAL_FARMAKOPEA="Druk.fiskalna: Grupowanie farmakopei";
   public static final String PARAM_WIZ_LECZ_SEQ="Parametr WIZ-1011";
   public static final String PARAM_MULTI_WIZ_ROZ_MTD="Parametr WIZ-1012";
   public static final String PARAM_FISCAL_KODKASJERA="Druk.fiskalna: Kod kasjera";
   /**
    * Keys related to fiscal printing use three different spellings: "Druk.fiskalna:" with no space
    * after the dot, "Druk fiskalny" here, and "Druk. fiskalna aktywna" with a space, declared
    * later. Each spelling is a separate prefix.
    */
   public static final String PARAM_FISCAL_IN_PAY="Druk fiskalny w zaplacie zbiorczej";
   public static final String PARAM_FISCAL_PRINT_INSTEAD="Parametr DOC-1215";

   public static final String PARAM_FPRINTER_TYPE="Typ drukarki";
   public static final String PARAM_FISCALPORT_SET="Druk.fiskalna: Port ustawiony";
   public static final String PARAM_FISCALPORT="Druk.fiskalna: Nr portu";
   public static final String PARAM_FISCALPORTSPEED="Druk.fiskalna: Predkosc portu";
   public static final String PARAM_FISCALPRINTER_PREPARED="Druk.fiskalna: Parametry gotowe";

   //parametry poczekalni
   public static final String PARAM_WAITROOM_CUSTDAY="Pocz-001";
   /**
    * The waiting-room keys are numbered 001 to 006 but declared in the order 001, 004, 002, 003,
    * 005, 006. Only the value matters, not the position.
    */
   public static final String PARAM_WAITROOM_NEWWIZ="Pocz-004";
   public static final String PARAM_WAITROOM_SEQ="Pocz-002";
   public static final String PARAM_WAITROOM_KASA="Pocz-003";
   public static final String PARAM_POCKET_KASA="Pocz-005";
   public static final String PARAM_WAITROOM_COL_REDEFAULTED1="Pocz-006";

   public static final String PARAM_LAST_STOCK_CHECK="Magazyn: 006";
   public static final String PARAM_LAST_INWENT="Magazyn: Ost. inwentaryzacja";
   /**
    * The value contains three spaces after "Faktury:", while the next key has one space after
    * "Dokumenty:". Those spaces are characters of the key and must be kept exactly.
    */
   public static final String PARAM_FAKT_USE_MAGAZYN="Faktury:   Use Magazyn";
   public static final String PARAM_DOC_USE_MAGAZYN="Dokumenty: Use Magazyn";
   public static final String PARAM_STAN_Z_DOSTAW="Magazyn: Stan ustalany z dostaw";
   public static final String PARAM_MINIMIZE_ITEM_CODES="Zminimalizuj wykorzystanie kodow lekow";
   public static final String PARAM_HIDE_CENA_ZAK="Ukryj cene zakupu przy wyborze pozycji";
   public static final String PARAM_AUTO_VENDOR="Auto Vendor";
   public static final String PARAM_BIG_DATA="Duza ilosc danych";
   public static final String PARAM_BIG_ITEM_DATA="Dlugi spis pozycji";

   //parametry druku wizyt
   public static final String PARAM_PRINT_DEPT="Drukowac nazwy wydzialow";

   //parametry potwierdzen wykonania szczepien
   public static final String PARAM_PROFWIZ_LISSETKY="Szczep: Wizyta-001";
   /**
    * The "Szczep: Wizyta-" keys run from 001 to 004, with 001 declared first. The empty-deliveries
    * key after them uses a phrase rather than a number.
    */
   public static final String PARAM_PROFWIZ_PRINT="Szczep: Wizyta-002";
   public static final String PARAM_PROFWIZ_DIRECTPRINT="Szczep: Wizyta-003";
   public static final String PARAM_SZCZEP_DOCTOR_NAME="Szczep: Wizyta-004";
   public static final String PARAM_PROFWIZ_SHOW0="Szczep: Pokazuj puste dostawy przy szczep.";

   /**
    * The vaccination keys here mix the prefix "Szczep: " with several forms of "Vacc": "Vacc. "
    * with a dot, "Vacc " with none, and "Vacc: " used elsewhere. Each form is its own prefix, so
    * one search will not find the whole group.
    */
   public static final String PARAM_SZCZEP_TOPMARGIN="Szczep: TopMargin";
   public static final String PARAM_SZCZEP_LEFTMARGIN="Szczep: LeftMargin";
   public static final String PARAM_SZCZEP_LECZNICA="Szczep: Lecznica";
   public static final String PARAM_SZCZEP_GMINA="Szczep: Gmina";
   public static final String PARAM_SZCZEP_AMOUNT="Szczep: Official Amount";
   public static final String PARAM_SZCZEP_BIN="Vacc. Print Bin";
   public static final String PARAM_SZCZEP_BIN_ID="Vacc. Print Bin No";
   public static final String PARAM_SZCZEP_PRINT_A6="Vacc Page Size is A6";
   /**
    * "Szczep: Param 2" uses the word "Param" and a single digit with no padding. It is the only
    * key of that shape under this prefix.
    */
   public static final String PARAM_SZCZEP_PRINT_NOHEAD="Szczep: Param 2";
   public static final String PARAM_SZCZEP_PRINT_NOLOGO="Szczep: Nie drukuj Logo";
   public static final String PARAM_SZCZEP_PRINT_ZAWIESZKA="Szczep: Print Zawieszka";
   public static final String PARAM_SZCZEP_USE_PIW="Szczep: Issues into inspectorate";
   public static final String PARAM_SZCZEP_Z_UP_CITY="Szczep: With Authorization";
   /**
    * PARAMM_INSPEKTORAT holds "Szczep: Inspektorat", which differs from the later key "Szczep: Kod
    * inspektoratu". The two constants name separate entries.
    */
   public static final String PARAMM_INSPEKTORAT="Szczep: Inspektorat";

   public static final String PARAM_SHOWPIC_WIZ="Show pictures on visits form";

   /**
    * This family uses the suffixes -001 to -007 and -009. -007 belongs to PARAM_DOG_DB_SENDING,
    * which is declared last in the group, so again the declaration order does not follow the
    * numbers.
    */
   public static final String PARAM_LISSETKY_USER="Lissetky-001";
   public static final String PARAM_LISSETKY_PASS="Lissetky-002";
   public static final String PARAM_LISSETKY_YEAR_ON="Lissetky-003";
   public static final String PARAM_LISSETKY_CLINIC_ON="Lissetky-004";
   public static final String PARAM_LISSETKY_CLINIC_NR="Lissetky-005";
   public static final String PARAM_LISSETKY_STRUCT="Lissetky-006";
   public static final String PARAM_LISSETKY_SENDSMS="Lissetky-009";
   public static final String PARAM_DOG_DB_SENDING="Lissetky-007";

   public static final String PARAM_AUTO_COPY_LECZ="Wizyty: Copy Treatment";
   public static final String PARAM_UPDATE_CHECK="Updates: 001";
   public static final String PARAM_LECZ_CONST="Wizyta: Automatycznie wybierac pozycje leczenia";
   public static final String PARAM_LECZ_FROM_CENNIK="Wybor do opisu leczenia z listy lekow";
   /**
    * "Acc: " keys appear here, again among the accounting path keys much further down, and once
    * more on their own. They are independent strings that happen to share a prefix.
    */
   public static final String PARAM_CLOSED_YEAR="Acc: Closed Year";
   public static final String PARAM_LAST_CLOSED_YEAR="Acc: Last Closed Year";
   /**
    * This family writes a colon after its prefix and uses 001 to 011, with 009 declared far above.
    * The two keys after the tax-rate pair leave out the colon, which makes them a different
    * family.
    */
   public static final String PARAM_VET_SERVICE1_NAME="VetService: 001";
   public static final String PARAM_VET_SERVICE1F_NAME="VetService: 010";
   public static final String PARAM_VET_SERVICE2_NAME="VetService: 002";
   public static final String PARAM_VET_SERVICE2F_NAME="VetService: 011";
   public static final String PARAM_VET_SERVICE1_PKWIU="VetService: 003";
   public static final String PARAM_VET_SERVICE2_PKWIU="VetService: 004";
   public static final String PARAM_VET_SERVICE1_JM="VetService: 005";
   public static final String PARAM_VET_SERVICE2_JM="VetService: 006";
   public static final String PARAM_VET_SERVICE1_VAT="VetService: 007";
   public static final String PARAM_VET_SERVICE2_VAT="VetService: 008";
   /**
    * These three keys repeat the prefix of the keys above without its colon. "X 001" and "X: 001"
    * are different strings, so these numbers do not clash with 001 to 003 of the colon family.
    */
   public static final String PARAM_VET_SERVICE_PKWIU="VetService 002";
   public static final String PARAM_VET_SERVICE_VAT="VetService 001";
   public static final String PARAM_INSEMI_SRVC="VetService 003";
   public static final String PARAM_AUTO_PAY="Wizyta: Ask for Payment";
   public static final String PARAM_IDENTYF_ZGODA="Identyfikacja: Zgoda";
   public static final String PARAM_FARMVET_MODULE="Farmvet: 001";
   public static final String PARAM_COMMON_EMP_ID="Farmvet: 002";
   public static final String PARAM_DEF_CITY="Domyslna miejscowosc";
   public static final String PARAM_DEF_GMINA="Domyslna gmina";
   public static final String PARAM_DEF_POWIAT="Domyslny powiat";
   public static final String PARAM_DEF_WOJEW="Domyslne wojew\u00f3dztwo";
   public static final String PARAM_DEF_CUST_POSTALCODE="Domyslny kod pocztowy";
   public static final String PARAM_DEF_CUSTDOCTYPE="Domyslny typ dokumentu dla klienta";
   public static final String PARAM_DEF_PAYDAYS="Domyslna liczba dni platnosci";
   /**
    * The three "Euth" keys are declared in the order 003, 002, 001. Each holds a fixed number that
    * is unrelated to its position.
    */
   public static final String PARAM_EUTH_PSIZE="Euth 003";
   public static final String PARAM_EUTHANASIA_TOP_MARGIN="Euth 002";
   public static final String PARAM_EUTHANASIA_LEFT_MARGIN="Euth 001";
   /**
    * The "Parametr WIZP-" keys use every number from 001 to 016, declared in an order unrelated to
    * those numbers. WIZP-001 is held by the age constant, which is not declared first.
    */
   public static final String PARAM_PRINT_WIZ_IS_ADD_LINE="Parametr WIZP-002";
   public static final String PARAM_PRINT_WIZ_ADD_LINE="Parametr WIZP-003";
   public static final String PARAM_PRINT_WIZ_FOOT_MEMO="Parametr WIZP-005";
   public static final String PARAM_PRINT_WIZ_IS_FOOT_INFO="Parametr WIZP-004";
   public static final String PARAM_PRINT_WIZ_AMOUNT="Parametr WIZP-008";
   public static final String PARAM_PRINT_WIZ_WIEK="Parametr WIZP-001";
   public static final String PARAM_PRINT_WIZ_WAGA="Parametr WIZP-006";
   public static final String PARAM_PRINT_WIZ_ANI_ID="Parametr WIZP-007";
   public static final String PARAM_PRINT_WIZ_DOC_NR="Parametr WIZP-009";
   public static final String PARAM_PRINT_WIZ_BIG_TITLE="Parametr WIZP-012";
   public static final String PARAM_PRINT_WIZ_ACCT="Parametr WIZP-013";
   public static final String PARAM_PRINT_WIZ_CUST_ID="Parametr WIZP-015";
   public static final String PARAM_PRINT_WIZ_IGNORE_HEAD="Parametr WIZP-010";
   public static final String PARAM_PRINT_WIZ_IGNORE_2LINE="Parametr WIZP-011";
   public static final String PARAM_PRINT_WIZ_ENVELOPE="Parametr WIZP-016";
   public static final String PARAM_PRINT_WIZ_REDUCE_LABS="Parametr WIZP-014";

   /**
    * "Wizyta-dokument: " is a different prefix from the shorter "Wizyta-dok: " used by the warning
    * key among the visit settings. "Wizyta: " with a colon and no hyphen is a third prefix again.
    */
   public static final String PARAM_WIZDOC_STOCK_CONN="Wizyta-dokument: Dokumenty niemag.";
   public static final String PARAM_WIZDOC_DOCSRC="Wizyta-dokument: Document Type Source";
   public static final String PARAM_WIZDOC_AVAIL="Wizyta-dokument: Reakcja na brak na stanie";
   public static final String PARAM_WIZDOC_CUST_ONLY="Wizyta-dokument: Tylko dok.zw.z klientem";
   public static final String PARAM_WIZDOC_PAY_OPTION="Wizyta-dokument: Payment Options";
   public static final String PARAM_WIZDOC_ADJUST_ZLOTY="Wizyta-dokument: Align to full curr";

   //karty pracy
   public static final String PARAM_ROZL_PRAC_ZBIORCZE="Rozl. prac. PAR-1000";
   /**
    * "Rozl. prac. PAR-" runs from 1000 to 1014. 1003 comes before 1002 and 1005 before 1004. The
    * two keys without "PAR-" share only the "Rozl. prac. " part of the text.
    */
   public static final String PARAM_ROZL_PRAC_DETAILS="Rozl. prac. PAR-1001";
   public static final String PARAM_ROZL_PRAC_USE_SHIFTS="Rozl. prac. PAR-1003";
   public static final String PARAM_ROZL_PRAC_FORCE_PAGE="Rozl. prac. PAR-1002";
   public static final String PARAM_ROZL_PRAC_NETTO="Rozl. prac. netto";
   public static final String PARAM_ROZL_PRAC_DOJAZD="Rozl. prac. dojazd osobno";
   public static final String PARAM_ROZL_PRAC_NOGRUPY="Rozl. prac. PAR-1005";
   public static final String PARAM_ROZ_LEKARZY_ONMAPFORM="Rozl. prac. PAR-1004";
   public static final String PARAM_ROZL_PRAC_MTD_NETTO="Rozl. prac. PAR-1006";
   public static final String PARAM_ROZL_PRAC_SHOWPAY="Rozl. prac. PAR-1007";
   public static final String PARAM_ROZL_PRAC_MTD_PROFIT="Rozl. prac. PAR-1008";
   public static final String PARAM_ROZL_PRAC_SHOW_GRPEMP="Rozl. prac. PAR-1009";
   public static final String PARAM_ROZL_PRAC_DO_OBROTU="Rozl. prac. PAR-1010";
   /**
    * The four SHIFT constants continue the "Rozl. prac. PAR-" count with 1011 to 1014. They belong
    * to the same key family as the other settlement keys, despite their different names.
    */
   public static final String PARAM_SHIFT_END_CASH_EDIT="Rozl. prac. PAR-1011";
   public static final String PARAM_SHIFT_REPORT_SWITCH="Rozl. prac. PAR-1012";
   public static final String PARAM_SHIFT_PRINT_REPORT="Rozl. prac. PAR-1013";
   public static final String PARAM_SHIFT_CODE="Rozl. prac. PAR-1014";

   public static final String PARAM_CASH_MM_AUTO="Platnosci: 002";
   public static final String PARAM_CASH_FORM_SPLIT="Kasy: polozenie 001";
   public static final String PARAM_DAILY_SALES_NOTCLRD="DailySales: 001";
   public static final String PARAM_PAY_METHOD="Domyslna metoda platnosci";
   public static final String PARAM_PYTAC_O_WPLATE="Przy wplacie pytac o lekarza";
   public static final String PARAM_MULTI_PAY_KP="Zaplata zbiorcza: 001";
   public static final String PARAM_KP_PRINT="KP-001";
   public static final String PARAM_CASH_VIEW_CARD="CashDesk: 002";
   public static final String PARAM_CASH_VIEW_SHIFT="CashDesk: 003";

   public static final String PARAM_DEF_RASA="Default Animal Breed";
   public static final String PARAM_DEF_MASC="Default Animal Color";
   public static final String PARAM_DEF_GATUNEK="Default Animal Species";
   public static final String PARAM_DEF_SEX="Default Animal Sex";
   public static final String PARAM_KOT_RASA="Domyslna rasa kota";
   public static final String PARAM_PIES_RASA="Domyslna rasa psa";
   public static final String PARAM_KOT="Kod gatunku oznaczajacy KOTA";
   public static final String PARAM_PIES="Kod gatunku oznaczajacy PSA";
   /**
    * "Parametr DOC-1223" belongs to the DOC series even though it is declared among the
    * default-animal keys. It has to be counted when a new DOC number is chosen.
    */
   public static final String PARAM_SHOW_VAT_2010="Parametr DOC-1223";

   /**
    * The "FS: " keys use 001 to 008, declared in the order 002, 005, 004, 008, 007, 001, 006, 003.
    */
   public static final String PARAM_QSALES_DOC_TYPE="FS: 002";
   public static final String PARAM_QSALES_STOCK_ID="FS: 005";
   public static final String PARAM_QSALES_STOCK_SRC="FS: 004";
   public static final String PARAM_QSALES_AUTO_QTY="FS: 008";
   public static final String PARAM_QSALES_IGNORE_DOC_ASK="FS: 007";
   public static final String PARAM_QSALES_FONT="FS: 001";
   public static final String PARAM_QSALES_HIDE_CAPTIONS="FS: 006";
   public static final String PARAM_SALES_QTY="FS: 003";

   public static final String PARAM_PROFIL="Profil 001";

   public static final String PARAM_GRAPH_REDUCE="Zminimalizowac uzycie grafiki";
   public static final String PARAM_GRAPHPROBLEM="Problemy z grafika";
   public static final String PARAM_HIDE_ZERO_QTY="Ukryj pozycje zerowe";

   /**
    * The document-print margins take DOC-1300 to DOC-1303: top 1300, bottom 1301, left 1302, right
    * 1303. The table font takes 1304. This is the only DOC-13xx run in the class.
    */
   public static final String PARAM_DOCPR_MARGIN_LEFT="Parametr DOC-1302";
   public static final String PARAM_DOCPR_MARGIN_RIGHT="Parametr DOC-1303";
   public static final String PARAM_DOCPR_MARGIN_DOWN="Parametr DOC-1301";
   public static final String PARAM_DOCPR_MARGIN_TOP="Parametr DOC-1300";
   public static final String PARAM_DOCPR_FONT_TABLE="Parametr DOC-1304";



   public static final String PARAM_DOJAZD="Dojazd";
   public static final String PARAM_DOJAZD_OSOBNO="Na rach. zbiorczym dojazd osobno";
   /**
    * The bare "Parametr 14xx" keys cover every number from 1400 to 1408. 1402 is declared last and
    * 1403 early, so reading the source in order does not show the sequence.
    */
   public static final String PARAM_BSE="Parametr 1400";
   public static final String PARAM_BSE_UBOJNIA="Parametr 1401";
   public static final String PARAM_BSE_UBOJNIA2="Parametr 1403";
   public static final String PARAM_BSE_NR_GOSP="Parametr 1405";
   public static final String PARAM_BSE_ZAKLADU="Parametr 1404";
   public static final String PARAM_BSE_GDZIE="Parametr 1406";
   public static final String PARAM_BSE_DEST_DIR="Parametr 1407";
   public static final String PARAM_BSE_DEF_GATUNEK="Parametr 1408";
   public static final String PARAM_BSE_2ADDRESS="Parametr 1402";

   public static final String PARAM_PEOPLE_VERSION="No Animals Version";
   public static final String 	PARAM_BADLAB_LAST_NR="Ostatni numer bad. lab.";

   /**
    * The seven colour keys run from C001 to C007 in step with the constant suffixes 1 to 7. The
    * two keys after them switch the letter to P, which keeps P001 apart from C001.
    */
   public static final String PARAM_TURA_COLOR1="Tura: C001";
   public static final String PARAM_TURA_COLOR2="Tura: C002";
   public static final String PARAM_TURA_COLOR3="Tura: C003";
   public static final String PARAM_TURA_COLOR4="Tura: C004";
   public static final String PARAM_TURA_COLOR5="Tura: C005";
   public static final String PARAM_TURA_COLOR6="Tura: C006";
   public static final String PARAM_TURA_COLOR7="Tura: C007";
   public static final String PARAM_TURA_ONLY_WYJAZDY="Tura: P001";
   public static final String PARAM_TURA_PRINTKIND="Tura: P002";

   public static final String PARAM_ASK_DOC_PRICES="Parametr DOC-1202";
   public static final String PARAM_VIMPORT_CENA_SPRZ="Parametr DOC-1203";
   public static final String PARAM_DOC_WZ_NOPAYABLE="Parametr DOC-1204";
   public static final String PARAM_INV_IGNORE_MAG="Parametr DOC-1205";
   public static final String PARAM_AUTO_MM="Parametr DOC-1206";
   public static final String PARAM_VND_IMPORT_KEY="Parametr DOC-1207";
   /**
    * "Parametr IMP-001" is declared among the DOC keys but belongs to its own IMP series. The
    * letters after "Parametr " choose the family.
    */
   public static final String PARAM_VND_IMPORT_HIDECOL="Parametr IMP-001";
   public static final String PARAM_DOC_HIDE_PAY_INTERNAL="Parametr DOC-1209";

   public static final String PARAM_USE_FISCAL="Druk. fiskalna aktywna";

   /**
    * DOC-1200 and DOC-1201 open the DOC-12xx range but are declared here, far from the other
    * members of the range.
    */
   public static final String PARAM_DOC_ADJUST_VAT="Parametr DOC-1200";
   public static final String PARAM_ASK_ADJUST_VAT="Parametr DOC-1201";
   public static final String PARAM_WIZ_DATE_DELAY="Wizyta: Std minut od ost.wizyty";
   public static final String PARAM_WIZ_WARN_NOTYPE="Parametr WIZ-1000";
   public static final String PARAM_CUSTID_AUTO="Automatycznie generowany kod klienta";
   public static final String PARAM_CUSTID_LEN="Dlugosc kodu klienta";

   public static final String PARAM_COUNTRY="Panstwo";
   public static final String PARAM_PIW_ADDRESS="Adres email inspektoratu";
   public static final String PARAM_POLNET0="Polnet 000";
   public static final String PARAM_POLNET_VND_ID="Polnet 002";
   /**
    * WIZ-1005 is declared before WIZ-1004. These two visit codes sit among country and address
    * keys.
    */
   public static final String PARAM_KLZNR_BYWIZ="Parametr WIZ-1005";
   public static final String PARAM_SPLIT_KLZNR="Parametr WIZ-1004";

   //bufor pozycji sprzedanych
   public static final String PARAM_ITEMS_SOLD_RANGE="Raport poz-sprz 002";
   public static final String PARAM_ITEMS_SOLD_DETAILS="Raport poz-sprz 001";
   public static final String PARAM_LAST_REP_ITM_GROUP="Raport Grp Tow: Ost.Grupa";
   public static final String PARAM_CUSTGRP_REP_TITLE="CUSTGRPQR-01";

   /**
    * DOC-1211 is declared before DOC-1210, and DOC-1212 to DOC-1222 follow, leaving out 1215 and
    * 1218. Those two numbers are held by constants declared elsewhere in the class.
    */
   public static final String PARAM_ASK_PRINT_OTHER_DOC="Parametr DOC-1211";
   public static final String PARAM_ASK_PRINT_SALES_DOC="Parametr DOC-1210";
   public static final String PARAM_ASK_FOR_PRINTDOC="Remind, that doc not printed";
   public static final String PARAM_QUICK_DOC_PRINT="Parametr DOC-1212";
   public static final String PARAM_DOC_CREAT_ONLY_TOWARY="Parametr DOC-1213";
   public static final String PARAM_DOC_END_FISK="Parametr DOC-1214";
   public static final String PARAM_PRINT_ZLZ="Parametr DOC-1216";
   public static final String PARAM_ITEM_SERIA_SEQ="Parametr DOC-1217";
   public static final String PARAM_DOC_WZ_ALW_STCK="Parametr DOC-1219";
   public static final String PARAM_DOC_NUM_LINES="Parametr DOC-1220";
   public static final String PARAM_DOC_NUM_LINE1="Parametr DOC-1221";
   public static final String PARAM_DOC_NUM_LINE2="Parametr DOC-1222";
   public static final String PARAM_PRINT_CUST_PHONE="Parametr DOC-1224";
   public static final String PARAM_DOC_CITY="Miejsce wystawiania dokumentow";
   public static final String PARAM_DOC_CHS_NETBRT="Dokumenty: Wybor wyceny netto-brutto";
   public static final String PARAM_DOC_USE_ADDMARZA="Dokumenty: Dod.marza przy zakupie";
   public static final String PARAM_DOC_LIST_TITLE_TYPE="Doc List PR-001";
   public static final String PARAM_DOC_LIST_OWN_TITLE="Doc List PR-002";

   //parametry wydruku faktur
   public static final String PARAM_INVOICE_SAVE_PAPER="Wydruk faktur: Param 001";
   /**
    * "Wydruk faktur: Param " is used for 001 to 025 and 030 to 032. 013 is declared much later,
    * among the laboratory keys. Several constants named PRINT_DOC_ also live in this family.
    */
   public static final String PARAM_INVOICE_WZ_CENY="Wydruk faktur: Param 002";
   public static final String PARAM_INVOICE_PRODUCER="Wydruk faktur: Param 003";
   public static final String PARAM_INVOICE_MORE="Wydruk faktur: Param 004";
   public static final String PARAM_INVOICE_SPEC_CENY="Wydruk faktur: Param 005";
   public static final String PARAM_INVOICE_INV_POTW="Wydruk faktur: Param 006";
   public static final String PARAM_INVOICE_WZ_POTW="Wydruk faktur: Param 007";
   public static final String PARAM_INVOICE_REGAL="Wydruk faktur: Param 008";
   public static final String PARAM_INVOICE_MEMO="Wydruk faktur: Param 009";
   public static final String PARAM_INVOICE_WEZWANIE="Wydruk faktur: Param 010";
   public static final String PARAM_INVOICE_SPEC_PZSPRZ="Wydruk faktur: Param 011";
   public static final String PARAM_INVOICE_PZ_POTW="Wydruk faktur: Param 012";
   public static final String PARAM_INVOICE_SHOW_PAID="Wydruk faktur: Param 014";
   public static final String PARAM_INVOICE_SPEC_WZ_NR="Wydruk faktur: Param 015";
   public static final String PARAM_INVOICE_POSTAC="Wydruk faktur: Param 016";
   public static final String PARAM_INVOICE_DATETIME="Wydruk faktur: Param 017";
   public static final String PARAM_INVOICE_PAYDESC="Wydruk faktur: Param 018";
   public static final String PARAM_INVOICE_AUTO_ORDER="Wydruk faktur: Param 019";
   public static final String PARAM_INVOICE_EGZ="Wydruk faktur: Param 020";
   public static final String PARAM_INVOICE_WYSTAWIL="Wydruk faktur: Param 021";
   public static final String PARAM_PRINT_DOC_TERMINY="Wydruk faktur: Param 022";
   public static final String PARAM_INVOICE_TOFIVET="Wydruk faktur: Param 023";
   public static final String PARAM_PRINT_DOC_PKWIU="Wydruk faktur: Param 024";
   public static final String PARAM_PRINT_DOC_SIGNATURE="Wydruk faktur: Param 025";
   /**
    * These three invoice keys jump from 025 to 030, 031 and 032. Numbers 026 to 029 do not appear
    * in this family.
    */
   public static final String PARAM_DOC_SPEC_BIN_ID="Wydruk faktur: Param 030";
   public static final String PARAM_DOC_SPEC_BIN_AUTO="Wydruk faktur: Param 031";
   public static final String PARAM_INVOICE_SPEC_SIZE="Wydruk faktur: Param 032";
   public static final String PARAM_INVOICE_JAKOUSLUGA="Wydruk faktur: kod uslugi";
   public static final String PARAM_INVOICE_SEQ_ALFA="Wydruk faktur: pozycje wg alfabetu";
   public static final String PARAM_INVOICE_SERIE="Wydruk faktur: drukowac serie";
   public static final String PARAM_INVOICE_SHOW_TOWARYUSLUGI="Wydruk faktur: drukowac tow/uslugi";
   public static final String PARAM_PRINT_INV_LINES="Wydruk pozycji faktury";


   /**
    * The order keys are numbered 001 to 006 and declared in the order 001, 002, 003, 006, 004,
    * 005.
    */
   public static final String PARAM_VNDORD_POSRANGE="Zamowienia: 001";
   public static final String PARAM_VNDORD_VNDITM_REQED="Zamowienia: 002";
   public static final String PARAM_VNDORD_HTML="Zamowienia: 003";
   public static final String PARAM_VNDORD_EXPTYPE="Zamowienia: 006";
   public static final String PARAM_VNDORD_EXP_BY_DOST="Zamowienia: 004";
   public static final String PARAM_VNDORD_BY_OWNITEM="Zamowienia: 005";
   public static final String PARAM_VND_TYPE="Vendor 001";

   public static final String PARAM_DOC_OUT_DEF_NETTO="Dokumenty out: Domyslnie od netto";
   public static final String PARAM_DOC_IN_DEF_NETTO="Dokumenty in: Domyslnie od netto";
   /**
    * "Daily Sales: 001" here has a space in the prefix, while the earlier "DailySales: 001" does
    * not. The two are separate keys even though they share a number.
    */
   public static final String PARAM_SPRZED_DZIEN_PAR="Daily Sales: 001";
   public static final String PARAM_SPRZED_DZIEN_PARVAT="Daily Sales: 002";
   public static final String PARAM_SPRZED_DZIEN_RACH="Daily Sales: 003";
   public static final String PARAM_SPRZED_DZIEN_INVOICE="Daily Sales: 004";
   public static final String PARAM_SPRZED_DZIEN_NO_INV_NR="Daily Sales: 005";
   public static final String PARAM_SPRZED_DZIEN_ODDZIAL="Daily Sales: 006";

   //archive settings
   public static final String PARAM_ARCHIVE_PARAMS="Archiwizacja: Parametry archiwizacji";
   public static final String PARAM_ARCHIVE_PATH="Archiwizacja: Sciezka do archiwizatora";
   public static final String PARAM_ARCHIVE_TYPE="Archiwizacja: Program do archiwizacji";
   public static final String PARAM_ARCHIVE_DEST_PATH="Archiwizacja: Path";
   public static final String PARAM_ARCHIVE_DEST_TYP="Archiwizacja: A,Backup czy Inna";
   public static final String PARAM_ARCHIVE_DAYNAME_FILE="Archiwizacja: data w nazwie pliku";
   public static final String PARAM_ARCHIVE_TIMENAME_FILE="Archiwizacja: czas w nazwie pliku";
   public static final String PARAM_ARCHIVE_NET="Archiwizacja: Sieciowa";
   public static final String PARAM_ARCHIVE_TEMP_AS_DEST="Archiwizacja: TempDirIsDest";
   public static final String PARAM_ARCHIVE_PEN_LETTER="Archiwizacja: 001";
   /**
    * The three FTP-related keys continue the numbered archive series with 002, 003 and 004.
    * "Archiwizacja: 001" is held by the key just above them.
    */
   public static final String PARAM_ARCHIVE_FTP_ADDR="Archiwizacja: 002";
   public static final String PARAM_ARCHIVE_FTP_USER="Archiwizacja: 003";
   public static final String PARAM_ARCHIVE_FTP_PASS="Archiwizacja: 004";
   public static final String PARAM_ARCHIVE_MTD="Archiwizacja: 005";
   public static final String PARAM_ARCHIVE_NOSERVER="Archiwizacja spoza serwera";
   public static final String PARAM_ARCHIVE_NOSERVER_PATH="Archiwizacja spoza serw: BD Path";
   /**
    * The "AW-" keys form their own short series, 001 to 003, and are unrelated to the
    * "Archiwizacja" prefix.
    */
   public static final String PARAM_ARCHIVE_WIZ_PATH="AW-001";
   public static final String PARAM_ARCHIVE_WIZ_ACTIVE="AW-002";
   public static final String PARAM_ARCHIVE_WIZ_DATA="AW-003";
   public static final String PARAM_ASK_FOR_BACKUP="Pytac o wykonanie archiwizacji danych";
   public static final String PARAM_LAST_BACKUP_DATE="Data ostatniej archiwizacji";

   /**
    * Synchronisation keys use four prefixes: "Synch - " followed by a phrase, "Synch-C-",
    * "Synch-add: " and "Synch - Param". All of these keys are separate strings, so no prefix can
    * stand in for the group as a whole.
    */
   public static final String PARAM_SYNCC_MAILTO="Synch - export na adres e-mail";
   public static final String PARAM_SYNCC_MAILCC="Synch - export na adres cc";
   public static final String PARAM_SYNCC_MODE="Synch - tryb eksportu danych";
   public static final String PARAM_SYNCC_RANGE="Synch - zakres eksportu danych";
   public static final String PARAM_SYNCC_SERVERNAME="Synch - nazwa serwera BD";
   public static final String PARAM_SYNCC_COPY_DB="Synch-C-003";
   public static final String PARAM_SYNCC_IGNORE_CENY="Synch-C-005";
   public static final String PARAM_SYNCC_DBCONNECT_PATH="Synch-C-006";
   public static final String PARAM_SYNCC_SEND_EMAIL="Synch-C-007";
   public static final String PARAM_SYNCC_EXPORT_PATH="Synch-C-008";
   public static final String PARAM_SYNCC_MAINDB_PATH="Synch-C-009";
   public static final String PARAM_SYNCC_ADD_SYNC="Synch-add: Active";
   public static final String PARAM_SYNCC_ADD_CAPTION="Synch-add: Caption";
   public static final String PARAM_SYNCC_ADD_NR="Synch-add: Nr";
   /**
    * "Synch - Parametr 001" spells out "Parametr", while "Synch - Param 002" to 015 use "Param".
    * Param 005 is declared further down on its own.
    */
   public static final String PARAM_SYNC_SERVER_ODDZIAL="Synch - Parametr 001";
   public static final String PARAM_SYNC_CENTER_ACTIVE="Synch - Param 002";
   public static final String PARAM_SYNCSERVER_IS_CENTER="Synch - Param 003";
   public static final String PARAM_SYNCSERVER_IS_MAIL="Synch - Param 004";
   public static final String PARAM_SYNCS_DEL_MES="Synch - Param 006";
   public static final String PARAM_SYNCS_IGNORE_CENY="Synch - Param 007";
   public static final String PARAM_SYNCS_IGNORE_INVENT="Synch - Param 008";
   public static final String PARAM_SYNCS_PRIORITY_NEWER="Synch - Param 009";
   public static final String PARAM_SYNCSERVER_SEND_REP="Synch - Param 010";
   public static final String PARAM_SYNCSERVER_REP_MAILS="Synch - Param 011";
   public static final String PARAM_SYNCSERVER_REP_TIME="Synch - Param 012";
   public static final String PARAM_SYNCSERVER_REP_LAST="Synch - Param 013";
   public static final String PARAM_SYNCS_IMPORT_PATH="Synch - Param 014";
   public static final String PARAM_SYNCS_GET_EMAIL="Synch - Param 015";
   public static final String PARAM_MULTI_ODDZ="Oddzialy jako osobne podmioty";

   /**
    * Here "zbiorcze" is lower-case, while the next four keys write "Zbiorcze". A case-sensitive
    * string comparison treats the two prefixes as different. Numbers 004 to 006 use the lower-case
    * form and 001 to 003 the upper-case one.
    */
   public static final String PARAM_MULTIWIZ_JOIN_DIFF_PRICES="Faktury zbiorcze: Param 005";
   public static final String PARAM_MULTIWIZ_JOIN_DIFF_SERVICES="Faktury zbiorcze: Param 006";
   public static final String PARAM_MULTIWZ_SPLIT="Faktury Zbiorcze: Param 001";
   public static final String PARAM_MULTIWZ_CHGWZ="Faktury Zbiorcze: Param 002";
   public static final String PARAM_MULTIWZ_WZONLY="Faktury Zbiorcze: Param 003";
   public static final String PARAM_MULTIWZ_NORABAT="Faktury zbiorcze: Param 004";

   public static final String PARAM_USE_DOC_SPECIFIER="Dokumenty: Stosowac wyroznik";
   public static final String PARAM_DOC_DEF_RANGE="Dokumenty: Zakres domyslnie na dzisiaj";

   /**
    * The "Relog: " keys are declared in the order 002, 001, 003. The password-less relog key after
    * them is a plain phrase outside that series.
    */
   public static final String PARAM_RELOG_NOHIGHER="Relog: 002";
   public static final String PARAM_RELOG_CANCANCEL="Relog: 001";
   public static final String PARAM_RELOG_COLNAME="Relog: 003";
   public static final String PARAM_RELOG_NOPASSWORD="Mozliwe przelegowanie bez podania hasla";

   public static final String PARAM_OBROTDETAL_CHECK_DATE="Obrot detal-001";

    public static final String PARAM_MAIN_VERSION="Glowna wersja systemu";
    public static final String PARAM_DATA_VERSION="Wersja bazy danych";
    public static final String PARAM_LOCAL_PL_CONVERTED="Convert 001";

    /**
     * "Wyleg-003" is declared here, away from Wyleg-001, 002 and 004, which sit together much
     * further down.
     */
    public static final String PARAM_EXPORT_WYLEG="Wyleg-003";

    public static final String PARAM_INSPEKTORAT_ID="Szczep: Kod inspektoratu";

    public static final String PARAM_FORCE_PAY_ROZLICZ="Parametr WIZ-0993";

    /**
     * "Synch - Param 005" fills the gap in the Param series declared in the synchronisation block.
     */
    public static final String PARAM_SYNCS_NAVI_IMPORT="Synch - Param 005";

    public static final String PARAM_KPIR_TYPE="Acc: KPiR Path";
    public static final String PARAM_MALA_KSIEG_PATH="Acc: Mala Ksi\u0119gowosc Path";
    public static final String PARAM_SYMFONIA_PATH="Acc: Symfonia Path";
    public static final String PARAM_FAKTEXP_PATH="Sciezka eksportu faktur";
    public static final String PARAM_PLUTO_PATH="Pluto Path";
    public static final String PARAM_MONTH="Accounting Month";
    public static final String PARAM_YEAR="Accounting Year";

    public static final String PARAM_LZZ_MAIL="LZZ - Inspektorat";
    public static final String PARAM_LZZ_LOGO="LZZ - Parametr 001";
    public static final String PARAM_LZZ_ALLANIDATA="LZZ - dane zwierz. mimo indexela";
    public static final String PARAM_LZZ_EXCLUDE_UL="LZZ - City with no villages";
    public static final String PARAM_LZZ_NEXT_SZCZEP="LZZ - Nast szczep";

    public static final String PARAM_NAVI_IMP_INV_BTN="Navigator-001";
    public static final String PARAM_NAVI_DEF_DOC1="Navigator-002";
    public static final String PARAM_NAVI_DEF_DOC2="Navigator-003";
    public static final String PARAM_NAVI_HELP_BTN="Navigator-004";

    /**
     * The local keys use "Param Local" numbers 001, 003 and 004. No declaration in this class
     * holds 002.
     */
    public static final String PARAM_LOCAL_FONT_NAME="Param Local 001";
    public static final String PARAM_LOCAL_FONT_SIZE="Param Local 003";
    public static final String PARAM_NAVI_FONT_SIZE="Param Local 004";

    /**
     * "Data Collector " runs from 001 to 005 in declaration order, with a space and no colon
     * before each number.
     */
    public static final String PARAM_DATA_COLLECTOR="Data Collector 001";
    public static final String PARAM_DATA_COLL_PORT="Data Collector 002";
    public static final String PARAM_DATA_COLL_SPEED="Data Collector 003";
    public static final String PARAM_DATA_COLL_FOLDER="Data Collector 004";
    public static final String PARAM_DATA_COLL_VERSION="Data Collector 005";

    public static final String PARAM_ANIWYD_SHOW_ID="Ani Wyd Report Id";

    /**
     * The label-print keys use "Parametr WIZLP-" 001 to 006, but the precision key in the same
     * group is "Parametr WIZ-1015". It belongs to the WIZ family.
     */
    public static final String PARAM_TREAT_BADGE_WIDTH="Parametr WIZLP-001";
    public static final String PARAM_TREAT_BADGE_HEIGHT="Parametr WIZLP-002";
    public static final String PARAM_TREAT_TOP_MARGIN="Parametr WIZLP-003";
    public static final String PARAM_TREAT_LEFT_MARGIN="Parametr WIZLP-004";
    public static final String PARAM_TREAT_PAPER="Parametr WIZLP-005";
    public static final String PARAM_TREAT_PRINTER="Parametr WIZLP-006";
    public static final String PARAM_TREAT_PRECISION="Parametr WIZ-1015";

    /**
     * This label group uses WIZLP numbers from 007 to 042: 007, 008, 010 to 012, 014 to 018, 020
     * to 022, 025 to 027, 029 to 031 and 040 to 042.
     */
    public static final String PARAM_DYMO_TREAT_PAPER="Parametr WIZLP-007";
    public static final String PARAM_DYMO_ITEM_PAPER="Parametr WIZLP-008";
    public static final String PARAM_DYMO_CUST_PAPER="Parametr WIZLP-010";
    public static final String PARAM_DYMO_PAPER_TYPE="Parametr WIZLP-012";
    public static final String PARAM_DYMO_ACTIVE="Parametr WIZLP-011";
    public static final String PARAM_DYMO_ITEM_CNAME="Parametr WIZLP-014";
    public static final String PARAM_DYMO_ITEM_PHONE="Parametr WIZLP-015";
    public static final String PARAM_DYMO_ITEM_CODE="Parametr WIZLP-016";
    public static final String PARAM_DYMO_ITEM_PRICE="Parametr WIZLP-017";
    public static final String PARAM_DYMO_ITEM_BARCODE="Parametr WIZLP-018";
    public static final String PARAM_DYMO_CUST_BARCODE="Parametr WIZLP-020";
    public static final String PARAM_DYMO_CUST_PHONE="Parametr WIZLP-021";
    public static final String PARAM_DYMO_CUST_CODE="Parametr WIZLP-022";
    public static final String PARAM_DYMO_DOSAGE_CNAME="Parametr WIZLP-025";
    public static final String PARAM_DYMO_DOSAGE_CPHONE="Parametr WIZLP-026";
    public static final String PARAM_DYMO_DOSAGE_ANI="Parametr WIZLP-027";
    /**
     * For the three ITEM_ constants with a numeric ending, the ending is not the key number.
     * ITEM_8 holds 030, ITEM_0 holds 029 and ITEM_13 holds 031.
     */
    public static final String PARAM_DYMO_ITEM_8="Parametr WIZLP-030";
    public static final String PARAM_DYMO_ITEM_0="Parametr WIZLP-029";
    public static final String PARAM_DYMO_ITEM_13="Parametr WIZLP-031";
    public static final String PARAM_DYMO_PRINT_ON_PZ="Parametr WIZLP-040";
    public static final String PARAM_DYMO_PRINT_PZ_BARCODE="Parametr WIZLP-041";
    public static final String PARAM_DYMO_PRINT_DOS_ON_VISIT="Parametr WIZLP-042";

    /**
     * The "AdvLab-" keys run from 000 to 003. The prefix is separate from the plain "Lab-" series
     * below.
     */
    public static final String PARAM_ADV_LAB="AdvLab-000";
    public static final String PARAM_ADV_LB_DATA_VERSION="AdvLab-001";
    public static final String PARAM_ADV_LB_MULTI_COPY="AdvLab-002";
    public static final String PARAM_LB_BUF_MULTI_ANI="AdvLab-003";

    //parametry laboratorium
    public static final String PARAM_LB_DATA_VERSION="Lab-000";
    /**
     * The "Lab-" series runs from 000 to 036 and again from 050 to 057. 003, 006, 009 and 017 are
     * declared further down, next to the other lab-card keys.
     */
    public static final String PARAM_LABOR_ENABLED="Lab-001";
    public static final String PARAM_LB_CHOSEN_DIR="Lab-002";
    public static final String PARAM_LB_USLUGA="Lab-004";
    public static final String PARAM_LB_PAYABLE="Lab-005";
    public static final String PARAM_LBCARD_ISO="Lab-007";
    public static final String PARAM_LB_WYNIK_HTML="Lab-008";
    public static final String PARAM_LB_PROBY_TAB="Lab-010";
    public static final String PARAM_LB_POS_SOURCE="Lab-011";
    public static final String PARAM_LB_NR_STRUCT="Lab-012";
    public static final String PARAM_LB_SAMENR="Lab-013";
    public static final String PARAM_LB_ZLEC_NAME="Lab-014";
    public static final String PARAM_LB_MAT_NROPIS="Lab-015";
    public static final String PARAM_LB_INFIX_NR="Lab-016";
    public static final String PARAM_LBCARD_USE_GATWORD="Lab-018";
    public static final String PARAM_LBCARD_UNIQUE_FILE="Lab-019";
    public static final String PARAM_LBCARD_ASK_TMPL="Lab-020";
    public static final String PARAM_LBPROBY_ALTERCOLS="Lab-021";
    public static final String PARAM_LB_2LEVEL_CUST="Lab-022";
    public static final String PARAM_LB_ASK_FOR_ZLEC="Lab-023";
    public static final String PARAM_LB_BILLTO_SEQ="Lab-024";
    public static final String PARAM_LB_RES_TMPL_FILE="Lab-025";
    public static final String PARAM_LB_FORCE_ZLECENIODAWCA="Lab-026";
    public static final String PARAM_LBCARD_PRINT_PHONE="Lab-027";
    public static final String PARAM_LBCARD_PRINT_ADDR="Lab-028";
    public static final String PARAM_LB_PRINT_ANI_NAME="Lab-029";
    public static final String PARAM_LB_SORT_VIEW="Lab-030";
    public static final String PARAM_LB_REG_IN_NR="Lab-031";
    public static final String PARAM_LBCARD_ASK_TMPL_FILES="Lab-032";
    public static final String PARAM_LB_DIRECT_FORMS="Lab-033";
    public static final String PARAM_LB_TIME_RANGE="Lab-034";
    public static final String PARAM_LB_CELABDB="Lab-035";
    public static final String PARAM_LB_IMPORT_FOLDER="Lab-036";
    /**
     * Lab-050 to Lab-057 start a second lab range, clear of the 000 to 036 range.
     */
    public static final String PARAM_LB_WWW="Lab-050";
    public static final String PARAM_LB_FTP="Lab-051";
    public static final String PARAM_LB_FTP_USER="Lab-052";
    public static final String PARAM_LB_FTP_PASS="Lab-053";
    public static final String PARAM_LB_WWW_SERVER="Lab-054";
    public static final String PARAM_LB_WWW_DB="Lab-055";
    public static final String PARAM_LB_WWW_DB_USER="Lab-056";
    public static final String PARAM_LB_WWW_DB_PASS="Lab-057";
    /**
     * The validation keys pad to two digits ("Lab-Val-01") rather than three, so "Lab-Val-001"
     * would not match.
     */
    public static final String PARAM_LB_VALID_NR_PROB="Lab-Val-01";
    public static final String PARAM_LB_VALID_ANI="Lab-Val-02";
    public static final String PARAM_LB_VALID_PLANDATE="Lab-Val-03";
    public static final String PARAM_LB_VALID_DIRRES="Lab-Val-04";
    public static final String PARAM_LB_VALID_MADEDATE="Lab-Val-05";
    public static final String PARAM_LB_VALID_MADEBY="Lab-Val-06";

    /**
     * "Lab-pr-" runs from 001 to 011 in order. These keys are distinct from "Lab-001" and the
     * other plain lab keys with the same numbers.
     */
    public static final String PARAM_LAB_PR_PSIZE="Lab-pr-001";
    public static final String PARAM_LAB_PR_LEFT_MARGIN="Lab-pr-002";
    public static final String PARAM_LAB_PR_TOP_MARGIN="Lab-pr-003";
    public static final String PARAM_LAB_PR_LOGO="Lab-pr-004";
    public static final String PARAM_LAB_PR_MIN_HEAD="Lab-pr-005";
    public static final String PARAM_LAB_PR_BOT_MARGIN="Lab-pr-006";
    public static final String PARAM_LAB_PR_OWN_HEADER="Lab-pr-007";
    public static final String PARAM_LAB_PR_OWN_TEXT="Lab-pr-008";
    public static final String PARAM_LAB_PR_BADAJACY="Lab-pr-009";
    public static final String PARAM_LAB_PR_ACC_PERSON="Lab-pr-010";
    public static final String PARAM_LAB_PR_CUST_RIGHT="Lab-pr-011";

    /**
     * The MSCOPE keys join their parts with underscores, not hyphens, and pad to three digits.
     * MSCOPE_n holds "Lab_mscope_" plus n written with three digits; for n=10 that is
     * "Lab_mscope_010".
     */
    public static final String PARAM_MSCOPE_1="Lab_mscope_001";
    public static final String PARAM_MSCOPE_2="Lab_mscope_002";
    public static final String PARAM_MSCOPE_3="Lab_mscope_003";
    public static final String PARAM_MSCOPE_4="Lab_mscope_004";
    public static final String PARAM_MSCOPE_5="Lab_mscope_005";
    public static final String PARAM_MSCOPE_6="Lab_mscope_006";
    public static final String PARAM_MSCOPE_7="Lab_mscope_007";
    public static final String PARAM_MSCOPE_8="Lab_mscope_008";
    public static final String PARAM_MSCOPE_9="Lab_mscope_009";
    public static final String PARAM_MSCOPE_10="Lab_mscope_010";
    public static final String PARAM_MSCOPE_11="Lab_mscope_011";
    public static final String PARAM_MSCOPE_12="Lab_mscope_012";
    public static final String PARAM_MSCOPE_13="Lab_mscope_013";

    /**
     * "AXX " numbers used here are 001 to 007 and 010 to 014, with 006 and 007 declared apart from
     * the others. The "Aktualizacje: " keys in the same group use a phrase instead of a number.
     */
    public static final String PARAM_UPDATE_WWW_CHECK="AXX 001";
    public static final String PARAM_UPDATE_TEMP_LASTS="Aktualizacje: Data-godz tymcz";
    public static final String PARAM_UPDATE_WWW_TEMP_VER="AXX 002";
    public static final String PARAM_UPDATE_WWW_TEMP_DATE="AXX 003";
    public static final String PARAM_UPDATE_WWW_LAST_VERSION="AXX 004";
    public static final String PARAM_UPDATE_WWW_LAST_DATE="AXX 005";
    public static final String PARAM_UPDATE_LASTS="Aktualizacje: Data-Godz";
    public static final String PARAM_UPDATE_LASTF="Aktualizacje: Ostatni plik";
    public static final String PARAM_UPDATE_FOLDER="Aktualizacje: Folder";

    public static final String PARAM_WWW_USER="AXX 006";
    public static final String PARAM_WWW_PASS="AXX 007";

    public static final String PARAM_UPDATE_TIME="AXX 010";
    public static final String PARAM_UPDATE_IS_ADDR="AXX 011";
    public static final String PARAM_UPDATE_ADDR="AXX 012";
    public static final String PARAM_UPDATE_CONST="AXX 013";
    public static final String PARAM_UPDATE_WEB_INVOICE="AXX 014";

    /**
     * This group declares 002 and 003 before 001, but each constant keeps its own fixed number.
     */
    public static final String PARAM_SAFE_ANIMAL_USER="Safe-Animal 002";
    public static final String PARAM_SAFE_ANIMAL_PASS="Safe-Animal 003";
    public static final String PARAM_SAFE_ANIMAL_ACTIVE="Safe-Animal 001";

    /**
     * Wyleg-002, 001 and 004 sit here. Wyleg-003 is declared earlier in the class, so all four
     * keys have to be considered together.
     */
    public static final String PARAM_WL_DATA_VERSION="Wyleg-002";
    public static final String PARAM_WYLEG_ENABLED="Wyleg-001";
    public static final String PARAM_WYLEG_SECTOR="Wyleg-004";

    public static final String PARAM_CUST_BY="Klienci: Domyslna kolejnosc";
    public static final String PARAM_CUST_KONT_EDIT="Klienci: Dozw.reczna edycja konta";
    public static final String PARAM_CUST_FINANCE_RANGE="Finanse klienta: 001";
    public static final String PARAM_CUST_ANI_LIST="Klienci: Parametry listy zwierzat";
    public static final String PARAM_INTERNET_SHOP_ENABLED="Klienci: Sklep internetowy";
    public static final String PARAM_INTERNET_SHOP2_ENABLED="Klienci: Sklep internetowy2";

    public static final String PARAM_USER_FILE="Uprawnienia: konieczny plik uzytkownika";
    public static final String PARAM_USER_LOCAL_FILE="Uprawnienia: Lokalny plik uzytkownika";
    public static final String PARAM_PRINT_DOC_ANI_INFO="Parametr DOC-1218";

    /**
     * WIZ-1034 is declared before 1033, and 1035 follows. All three belong to the visit WIZ
     * series.
     */
    public static final String PARAM_ITEM_CAT_BAD_SPEC="Parametr WIZ-1034";
    public static final String PARAM_ITEM_CAT_BAD_KLIN="Parametr WIZ-1033";
    public static final String PARAM_ITEM_CAT_VACC="Parametr WIZ-1035";

    /**
     * Lab-003, 006, 009 and 017 belong to the main "Lab-" series even though they are declared
     * here.
     */
    public static final String PARAM_LBCARD_PODPIS="Lab-003";
    public static final String PARAM_LBCARD_PODSUM="Lab-006";
    public static final String PARAM_LBCARD_FORMAT_TYPE="Lab-009";
    public static final String PARAM_LBCARD_ASTABLES="Lab-017";
    public static final String PARAM_PRINT_SZCZEP_GMINA="Vacc: Print Number w/County";

    /**
     * The "VAT Convert " keys (000, 001) and the "VatRep: " keys (001, 002) are separate families.
     * Their spelling and separator differ.
     */
    public static final String PARAM_VAT2011_CONVERTED="VAT Convert 000";
    public static final String PARAM_VAT_BREAK_DATE1="VAT Convert 001";
    public static final String PARAM_VATREP_TOPMARGIN="VatRep: 001";
    public static final String PARAM_VATREP_LEFTMARGIN="VatRep: 002";

    public static final String PARAM_POSBYCODE="Pozycje wedlug kodu";

    public static final String PARAM_ALA_PATH="Acc: Ala Path";

    /**
     * The five keys of this group run from -001 to -005 in declaration order.
     */
    public static final String PARAM_SQLAB_DIR="SqLab-001";
    public static final String PARAM_SQLAB_STARTUP="SqLab-002";
    public static final String PARAM_SQLAB_CHECK="SqLab-003";
    public static final String PARAM_SQLAB_INTERVAL="SqLab-004";
    public static final String PARAM_SQLAB_ACTION_AFTER="SqLab-005";

    /**
     * "Wydruk faktur: Param 013" fills the number left open in the invoice-print family declared
     * far above.
     */
    public static final String PARAM_PZ_SERIE="Wydruk faktur: Param 013";

    /**
     * "GrupaA2: " runs from 001 to 010 in declaration order. Here the module switch takes 001 and
     * the data-version key takes 010.
     */
    public static final String PARAM_GRUPAA2_MODULE="GrupaA2: 001";
    public static final String PARAM_A2_PREPAY1="GrupaA2: 002";
    public static final String PARAM_A2_PREPAY2="GrupaA2: 003";
    public static final String PARAM_A2_PREPAY3="GrupaA2: 004";
    public static final String PARAM_A2_UMOWA1="GrupaA2: 005";
    public static final String PARAM_A2_UMOWA2="GrupaA2: 006";
    public static final String PARAM_A2_UMOWA3="GrupaA2: 007";
    public static final String PARAM_A2_EURO="GrupaA2: 008";
    public static final String PARAM_A2_SWIFT="GrupaA2: 009";
    public static final String PARAM_GRUPAA2_DATA_VERSION="GrupaA2: 010";

    public static final String PARAM_VND_ITM_ONLY_OFFER="VndOrd: 001";

    /**
     * "CennikX: " is a different prefix from "Cennik: " because of the extra X. The two families
     * do not share numbers.
     */
    public static final String PARAM_CENYX_MARZA="CennikX: Par 001-";
    public static final String PARAM_CENYX_ILECEN="CennikX: Par 002";
    public static final String PARAM_CENYX_ACTIVE="CennikX: Par 003";

    public static final String PARAM_WIZ_OBJAWY_PANEL="Parametr WIZ-1006";
    /**
     * PARAM_OLD_ARCHIVE_PARAMS holds exactly the same text as PARAM_ARCHIVE_PARAMS, so both names
     * denote one key. A value found under either name is the value found under the other.
     */
    public static final String PARAM_OLD_ARCHIVE_PARAMS="Archiwizacja: Parametry archiwizacji";

    public static final String PARAM_RENAMED8="Tabele skrocone do 8 znakow";

    public static final String PARAM_OBJAWY_DST_BAD="Parametr WIZ-1016";

    public static final String PARAM_VERSION_INFO_1="Info o wersji 1";
    
    
    /**
     * The "GR " keys cover 001 to 010 and are declared in the order 009, 010, 002, 005, 007, 006,
     * 008, 004, 003, 001.
     */
    public static final String PARAM_BBG_FALD="GR 009";
    public static final String PARAM_BBG_FALD2="GR 010";
    public static final String PARAM_BBG_RAZEM="GR 002";
    public static final String PARAM_BIAL_SERIA="GR 005";
    public static final String PARAM_BIAL_SERIA2="GR 007";
    public static final String PARAM_BIAL_DATA_WAZN="GR 006";
    public static final String PARAM_BIAL_DATA_WAZN2="GR 008";
    public static final String PARAM_GRUZ_DAWKA="GR 004";
    public static final String PARAM_GRUZ_PRINTCITY="GR 003";
    public static final String PARAM_GRUZ_TOPMARGIN="GR 001";
    
    /**
     * These bare "Parametr 1000" to "Parametr 1002" keys share their numbers with "Cennik:
     * Parametr 1000" to 1002. They stay distinct only because the pricing keys carry a prefix.
     */
    public static final String PARAM_NOBILIS_ACTIVE="Parametr 1000";
    public static final String PARAM_NOBILIS_PATH="Parametr 1001";
    public static final String PARAM_NOBILIS_DATA_VERSION="Parametr 1002";
    /**
     * 1100 and 1101 extend the bare "Parametr" series, which also holds 1200, 1300 and 1400 to
     * 1408.
     */
    public static final String PARAM_PROTECH_ACTIVE="Parametr 1100";
    public static final String PARAM_PT_DATA_VERSION="Parametr 1101";
    
    public static final String PARAM_BEE_APIVAROL="Bee: 001";
    public static final String PARAM_BEE_BAYVAROL="Bee: 002";
    public static final String PARAM_BEE_BIOVAR="Bee: 003";
    public static final String PARAM_BEE_D="Bee: 004";
    
    /**
     * "Synch-C-004" completes the Synch-C numbers 001 to 009, which are otherwise declared in the
     * warehouse and synchronisation blocks.
     */
    public static final String PARAM_AG_CONSULT="Synch-C-004";
    
    public static final String PARAM_DOCTOR_DLUGI="Lekarz mo\u017ce przegladac zadluzenie klientow";
    public static final String PARAM_CHOOSE_WIZ_DOCTOR="Wizyty: Wybierac lekarza kazdorazowo";
    
    /**
     * These WIZ codes range from 0998 to 1032 and are not in order: 1002, 1024, 1022, 1019, 1020,
     * 1028, 1021 and so on.
     */
    public static final String PARAM_WIZ_PRINT="Parametr WIZ-1002";
    public static final String PARAM_WIZ_CARD_PAY="Parametr WIZ-1024";
    public static final String PARAM_WIZ_END_NOPAY="Parametr WIZ-1022";
    public static final String PARAM_WIZ_END_USE_DEPOSIT="Parametr WIZ-1019";
    public static final String PARAM_WIZ_END_USE_DEBT="Parametr WIZ-1020";
    public static final String PARAM_WIZ_END_PAYDESK_PAY="Parametr WIZ-1028";
    public static final String PARAM_WIZ_PLANNER_EXIST="Parametr WIZ-1021";
    public static final String PARAM_WIZ_SEQUENCE="Parametr WIZ-1023";
    public static final String PARAM_HISTORY_AMOUNT="Parametr WIZ-0999";
    public static final String PARAM_HISTORY_COUNT="Parametr WIZ-0998";
    public static final String PARAM_WIZ_KLZG_PRINT="Parametr WIZ-1003";
    public static final String PARAM_WIZ_HIDE_LECZ0="Parametr WIZ-1007";
    public static final String PARAM_WIZ_PRINT_ROZLICZ="Parametr WIZ-1008";
    public static final String PARAM_SHOW_DOCTOR_PROW="Parametr WIZ-1013";
    public static final String PARAM_LOCK_VISIT_ACTIVE="Parametr WIZ-1014";
    public static final String PARAM_WIZ_SPEC_ENABLED="Parametr WIZ-1030";
    public static final String PARAM_WIZ_SPEC_DEF_PRINT="Parametr WIZ-1031";
    public static final String PARAM_WIZ_SPEC_DIRECT="Parametr WIZ-1032";
    /**
     * "Parametr WIZ-VIEW-001" carries an extra segment, so it sits outside the four-digit WIZ
     * numbering.
     */
    public static final String PARAM_WIZ_VIEW_HOSPITAL="Parametr WIZ-VIEW-001";
  
    /**
     * "K-22: Parametr 01" and "02" use two digits, while "K-22: Parametr 011" and "012" further
     * down use three. The four are separate keys.
     */
    public static final String PARAM_KLZ_HTMLPATH="K-22: Parametr 01";
    public static final String PARAM_KLZ_HTML_DEST="K-22: Parametr 02";
    
    /**
     * "BK-" runs from 1000 to 1012. 1004 is declared second, between 1000 and 1001.
     */
    public static final String PARAM_AUTOBACKUP_ACTIVE="BK-1000";
    public static final String PARAM_USE_FB_TOOLS="BK-1004";
    public static final String PARAM_AUTOBACKUP_MINUTES="BK-1001";
    public static final String PARAM_AUTOBACKUP_LAST_TIME="BK-1002";
    public static final String PARAM_AUTOBACKUP_LAST_DATE="BK-1003"; 
    public static final String PARAM_FB_BIN_PATH="BK-1005";
    public static final String PARAM_AUTOBACKUP_COPYNR="BK-1006";
    public static final String PARAM_AUTOBACKUP_COUNTPOINT="BK-1007";
    public static final String PARAM_AUTOBACKUP_MIN_PASSED="BK-1008";
    public static final String PARAM_AUTOBACKUP_DIR="BK-1009";
    public static final String PARAM_AUTOBACKUP_PERIOD="BK-1010";
    public static final String PARAM_AUTOBACKUP_MOMENT="BK-1011";
    public static final String PARAM_AUTOBACKUP_LAST="BK-1012";

    
    public static final String PARAM_CHOOSE_WIZ_DOCTOR2="Wizyty: Opcje wyboru lekarza";
    public static final String PARAM_DEF_CUST_KIND="Customer: Kind";
    public static final String PARAM_CHG_WIZ_EVERYBODY="Wizyty: Kazdy zmienia autora";
    
    public static final String PARAM_KSIAZKA_GOSP_COPY="Ks.zwierz.gosp: Ilosc kopii";
    
    public static final String PARAM_KLZG_NO_BADANIE="Ks.zwierz.gosp: Bez badania";
    public static final String PARAM_KLZG_MASC="Ks.zwierz.gosp: Drukuj masci";
    public static final String PARAM_KLZG_RASY="Ks.zwierz.gosp: Drukuj rasy";
    public static final String PARAM_KLZG_NAZWYZW="Ks.zwierz.gosp: Drukuj nazwy";
    public static final String PARAM_KLZG_DATYWAZN="Ks.zwierz.gosp: Drukuj daty waznosci";
    public static final String PARAM_KLZG_GRUPUJ_LEKI="Ks.zwierz.gosp: Grupuj leki";
    public static final String PARAM_KLZG_SZER_KARENCJA="Ks.zwierz.gosp: Karencja szersza";
    public static final String PARAM_KLZG_DOCTOR_NAME="Ks.zwierz.gosp: Druk nazw.lekarza";
    /**
     * The K-2x keys share one running count across their prefixes: K-21 uses 001 to 010, K-22 uses
     * 011 and 012, K-23 uses 013, and K-24 uses 014 to 023.
     */
    public static final String PARAM_KLZG_DATAZGLOSZ="K-23: Parametr 013";
    public static final String PARAM_KLZG_FONT_HEAD="K-21: Parametr 001";
    public static final String PARAM_KLZG_FONT_TABLE="K-21: Parametr 002";
    public static final String PARAM_KLZG_MARGIN_TOP="K-21: Parametr 003";
    public static final String PARAM_KLZG_MARGIN_DOWN="K-21: Parametr 004";
    public static final String PARAM_KLZG_MARGIN_LEFT="K-21: Parametr 005";
    public static final String PARAM_KLZG_MARGIN_RIGHT="K-21: Parametr 006";
    public static final String PARAM_KLZG_ORIENT="K-21: Parametr 007";
    public static final String PARAM_KLZG_UWAGI_STOS="K-21: Parametr 008";
    public static final String PARAM_KLZG_UWAGI_ZOST="K-21: Parametr 009";
    public static final String PARAM_KLZG_WZ="K-21: Parametr 010";
    
    /**
     * K-22 numbers 011 and 012 sit between K-21's last number, 010, and K-23's 013.
     */
    public static final String PARAM_KLZG_QPRINT="K-22: Parametr 012";
    public static final String PARAM_KLZG_JM="K-22: Parametr 011";
    
    public static final String PARAM_KLZG_RP_ONLY="K-24: Paeametr 019";
    public static final String PARAM_KLZG_PRINT_PHONE="K-24: Parametr 018";
    public static final String PARAM_KLZG_IGNORE_NML="K-24: Parametr 017";
    public static final String PARAM_KLZG_MAX_WIDTH="K-24: Parametr 016";
    public static final String PARAM_KLZG_LINE_WIDTH="K-24: Parametr 015";
    public static final String PARAM_KLZG_TITLE_VISIBLE="K-24: Parametr 022";
    public static final String PARAM_KLZG_DATA_WIZ="K-24: Parametr 014";
    public static final String PARAM_KLZG_BY_FAST_REPORT="K-24: Parametr 021";
    public static final String PARAM_KLZG_WHITEBACK="K-24: Parametr 023";
    public static final String PARAM_KLZG_ANI_AGE="K-24: Parametr 020";
    
    public static final String PARAM_ANIMAL_HISTORY_VIEW="Parametr WIZ-1025";
    public static final String PARAM_WIZ_CHS_SERIA="Parametr WIZ-1036";

    public static final String PARAM_CHOOSE_WIZ_DR_RECEPCJA="Wizyty: Lekarza wybiera tylko recepcja";
    
    public static final String PARAM_WIZ_PROFIT_NET_PRICES="WizProfit 001";

    //przypomnienia
    public static final String PARAM_REMINDER_ACTIVE="Reminding Enabled";
    /**
     * The reminder keys have no common prefix. Two are English phrases and two are Polish phrases.
     */
    public static final String PARAM_REMIND_ALL="Przypomnienia: Dla wszystkich naraz";
    public static final String PARAM_REMIND_MONTH_END="Remind Month End";
    public static final String PARAM_SHOW_START_REMIND="Przypomnienie o wizytach na pocz. pracy";

    /**
     * The "SSaver: " keys run from 001 to 003 in order.
     */
    public static final String PARAM_SSAVER_COUNTER="SSaver: 001";
    public static final String PARAM_SSAVER_WAIT_MIN="SSaver: 002";
    public static final String PARAM_SSAVER_DISABLE="SSaver: 003";

    public static final String PARAM_LOGO="Nazwa pliku z logo";
    public static final String PARAM_PSYCHO_FROM_TODAY="Psycho-001";

    //multimedia i zalaczniki
    public static final String PARAM_INTERNAL_MMEDIA="Parametr MM001";
    public static final String PARAM_MEDIA_SRC_PATH="Parametr MM002";
    public static final String PARAM_ADV_MMEDIA="Parametr MM003";
    public static final String PARAM_ATTACH_PATH="Parametr MM004";
    public static final String PARAM_ATTACH_PATH_IN_INI="Parametr MM005";
    public static final String PARAM_ATTACH_AUTO_COPY="Parametr MM006";

    /**
     * The "Dicom " keys run from 001 to 008 with a space before each number and no colon.
     */
    public static final String PARAM_DICOM_ACTIVE="Dicom 001";
    public static final String PARAM_DICOM_DB_TYPE="Dicom 002";
    public static final String PARAM_DICOM_PICTURES_PATH="Dicom 003";
    public static final String PARAM_DICOM_DB_PATH="Dicom 004";
    public static final String PARAM_DICOM_LOCAL="Dicom 005";
    public static final String PARAM_DICOM_WORKLIST_BY_CQS="Dicom 006";
    public static final String PARAM_LAST_DICOM_ORDER="Dicom 007";
    public static final String PARAM_DICOM_CQS_AUTONAMES="Dicom 008";

    //inseminacja
    public static final String PARAM_INSEMI_1INSEMI="Inseminacja: 001";
    public static final String PARAM_INSEMI_ALWAYS2LECZ="Inseminacja: 002";
    public static final String PARAM_INSEMINACJA="Inseminacja: 003";
    public static final String PARAM_INSEMI_BUHAJ_GAT="Inseminacja: gatunek dla buhaja";
    public static final String PARAM_INSEMI_BUHAJ_ITEM="Inseminacja: kod dla nasieniab";
    public static final String PARAM_INSEMI_KNUR_GAT="Inseminacja: gatunek dla knura";
    public static final String PARAM_INSEMI_KNUR_ITEM="Inseminacja: kod dla nasieniak";
    public static final String PARAM_INSEMI_SERIA="Default numer serii inseminacji";

    public static final String PARAM_BAYLEG="Bayleg 000";
    public static final String PARAM_BAYLEG_ID="Bayleg 002";
    public static final String PARAM_BAYLEG_LAST_EXP="Ost. export predef. lek\u00f3w";

    //Vademecum
    public static final String PARAM_VAD_DATA_VERSION="Wersja danych Vademecum";
    public static final String PARAM_VAD_LAST_IMP_DATE="Vademecum 0001";
    public static final String PARAM_VAD_LAST_IMP_TIME="Vademecum 0002";
    public static final String PARAM_VAD_LAST_EXP_DATE="Vademecum 0003";
    public static final String PARAM_VAD_LAST_EXP_TIME="Vademecum 0004";
    public static final String PARAM_VAD_LAST_IMP="Vademecum 0005";
    public static final String PARAM_VAD_LAST_EXP="Vademecum 0006";
    public static final String PARAM_VAD_RELOADED="Vademecum 0007";
    public static final String PARAM_VAD_RELOAD="Vademecum 0008";
    public static final String PARAM_VAD_LAST_LOAD="Vademecum 0009";
    public static final String PARAM_VAD_OPIEKUN="Vad: Opiekun leku";
    public static final String PARAM_VCLOCAL_IND_RELOAD="VetcodeLocal: Index Reloaded";

    //Kamsoft
    public static final String PARAM_KS_ACTIVE="Kamsoft: 002";
    public static final String PARAM_KS_FOLDER="Kamsoft: 002";
    public static final String PARAM_KS_SERVER="Kamsoft: 003";
    public static final String PARAM_KS_PASS="Kamsoft: 004";
    public static final String PARAM_KS_INIT_DATE="Kamsoft: 005";
    public static final String PARAM_KS_SERVICE="Kamsoft: 006";
    public static final String PARAM_KS_CFG_FOLDER="Kamsoft: 007";
    public static final String PARAM_KS_INIT_TIME="Kamsoft: 008";

    /**
     * "KS DATE" and "KS TIME" separate their words with a space, while the keys after them use
     * underscores. "KS DATE" and "KS_DATE" would therefore be different keys.
     */
    public static final String PARAM_KSEWD_INIT_DATE="KS DATE";
    public static final String PARAM_KSEWD_INIT_TIME="KS TIME";
    public static final String PARAM_KSEWD_INVOICE_ID="KS_INVOICE_ID";
    public static final String PARAM_KSEWD_INV_FOLDER="KS_INVOICE_FOLDER";
    public static final String PARAM_KSEWD_ORDER_ID="KS_ORDER_ID";
    public static final String PARAM_KSEWD_PASS="KS_PASS";
    public static final String PARAM_KSEWD_SERVER="KS_SERVER";
    public static final String PARAM_KSEWD_SERVICE="KS_SERVICE";
    public static final String PARAM_KSEWD_USER="KS_USER";
    public static final String PARAM_KSEWD_VENDOR_ID="KS_VENDOR_ID";
    public static final String PARAM_KSEWD_VITEM="KS_ITEM_ID";

    public static final String PARAM_LUXVET_ACTIVE="Luxvet: 001";
    public static final String PARAM_LUXVET_LAST_DATE="Luxvet: 002";

    /**
     * The consent, recommendation and invitation keys use their own short prefixes. "Zab-zg" is
     * followed by a space, while "Zalec" and "Zaprosz" are followed by a hyphen.
     */
    public static final String PARAM_ZAB_ZGODA_LEFT_MARGIN="Zab-zg 001";
    public static final String PARAM_ZAB_ZGODA_TOP_MARGIN="Zab-zg 002";
    public static final String PARAM_ZALEC_PSIZE="Zalec-001";
    public static final String PARAM_ZALEC_FONTSIZE="Zalec-002";
    public static final String PARAM_ZAPROSZ_PAPER="Zaprosz-001";
    public static final String PARAM_ZAPROSZ_MEMO1="Zaprosz-002";
    public static final String PARAM_ZAPROSZ_HDR_TYPE="Zaprosz-003";
    public static final String PARAM_ZAPROSZ_HDR="Zaprosz-004";

    /**
     * The "ZZ: " keys run from 001 to 004 in declaration order, with a colon and a space before
     * each number.
     */
    public static final String PARAM_ZZ_ENABLED="ZZ: 001";
    public static final String PARAM_ZZ_VENDOR="ZZ: 002";
    public static final String PARAM_ZZ_VNDORD_SCHEDULE="ZZ: 003";
    public static final String PARAM_ZZ_VND_ID="ZZ: 004";

}

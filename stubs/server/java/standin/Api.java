// Stand-in for the app's clinic server (not the real server): the table of what data.php,
// act_login.php and the dog-tag registry answer, each a parameterised SQL query over the
// stand-in's SQLite data, and the runner that executes those queries and actions.
package standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class Api {
	/**
	 * GET method -> {shape, sql}. Shapes: R rows; C the first column as a flat list; F the first
	 * row as a flat list ([] when none); Fn the same, or n empty texts when there is no row;
	 * P the pair [count, [page of 25 rows]] that a visit search reads.
	 */
	static final Map<String, String[]> Q = new HashMap<>();
	/**
	 * Action -> {kind, statements...}. Kinds: P a postaction answering [true, text] or
	 * [false, message]; S the visit save, answered through the save state; G a GET method
	 * answering like P; O a GET method answering an object made of the last row; L the login
	 * object; T the registry's plain text.
	 * A statement "@Name ..." runs once for each i below the parameter Name, and its ":X_i"
	 * reads X_0, X_1...; ":i" is the index. A statement "?SELECT ..." is a check: a row that it
	 * returns refuses the action with its message (and error code). Every other SELECT stores
	 * its row as parameters named by its columns; the last one is the result.
	 */
	static final Map<String, String[]> A = new HashMap<>();

	private static final String ANI = " FROM ANIMALS a LEFT JOIN CUSTOMER c ON c.CUST_ID=a.CUST_ID"
			+ " LEFT JOIN GATUNKI g ON g.GATUNEK_ID=a.GATUNEK LEFT JOIN RASY r ON r.RASA_ID=a.RASA";
	private static final String BIG = "CASE WHEN g.EATEN_ID=2 OR (g.EATEN_ID=1 AND r.EATEN_ID=2) THEN 'T' ELSE 'F' END";
	private static final String SET_BIG = "UPDATE ANIMALS SET IS_BIG=COALESCE((SELECT " + BIG
			+ " FROM GATUNKI g LEFT JOIN RASY r ON r.RASA_ID=ANIMALS.RASA WHERE g.GATUNEK_ID=ANIMALS.GATUNEK),'F') WHERE ANI_ID=:NEW";
	private static final String VIS = "SELECT w.WIZ_ID, w.TYP_WIZ, w.DATA||' '||w.HOUR, COALESCE(c.NAZWA,''), COALESCE(a.NAZWA,''),"
			+ " w.CUST_ID, w.ANI_ID, w.AMOUNT, w.HAS_ATTACH, w.DOCTOR_ID FROM WIZYTY w LEFT JOIN CUSTOMER c ON c.CUST_ID=w.CUST_ID"
			+ " LEFT JOIN ANIMALS a ON a.ANI_ID=w.ANI_ID WHERE ";
	private static final String VIS_ORDER = " ORDER BY w.DATA DESC, w.HOUR DESC, CAST(w.WIZ_ID AS INTEGER) DESC";
	private static final String TERM = "SELECT t.DATA, t.HOUR, t.DATA||' '||t.HOUR, t.DATA||' '||time(t.HOUR,'+'||t.DLUGOSC||' minutes'),"
			+ " t.DOCTOR_ID, t.ANI_ID, COALESCE(a.NAZWA,''), t.DLUGOSC, t.TEMAT, t.OPIS, COALESCE(k.OPIS,''), t.CUST_ID,"
			+ " COALESCE(c.NAZWA,''), t.RODZAJ FROM TERMINY t LEFT JOIN ANIMALS a ON a.ANI_ID=t.ANI_ID"
			+ " LEFT JOIN CUSTOMER c ON c.CUST_ID=t.CUST_ID LEFT JOIN RODZAJE_TERM k ON k.RODZAJ=t.RODZAJ WHERE ";
	private static final String ITEM = "c.JM, c.CENA_SPRZ_BRT, c.VAT_CODE, c.IS_TOWAR, c.IS_WSCIEKL, c.QTY_ONHAND,"
			+ " c.KARENCJA, c.KARENCJA2, c.KAR_JAJA, c.KAR_MIOD, c.FARMAKOPEA, c.IS_MASTER";
	private static final String DOCS = "SELECT m.DATA, m.CZAS, m.MINI, m.PLIK, COALESCE(a.NAZWA,''), COALESCE(c.NAZWA,''),"
			+ " m.OPIS, m.CZESC_CIALA, m.SCIEZKA FROM MEDIA m LEFT JOIN ANIMALS a ON a.ANI_ID=m.ANI_ID"
			+ " LEFT JOIN CUSTOMER c ON c.CUST_ID=m.CUST_ID WHERE ";
	private static final String DOCS_ORDER = " ORDER BY m.DATA DESC, m.CZAS DESC";
	/** The delivery batch of MAG_DOST that a DOC_DOST row d took from. */
	private static final String BATCH = "d.DOC_ID=MAG_DOST.DOC_ID AND d.SEQ_NR=MAG_DOST.SEQ_NR AND d.LOT_ID=MAG_DOST.LOT_ID"
			+ " AND d.ITEM_ID=MAG_DOST.ITEM_ID AND d.MAGAZYN=MAG_DOST.MAGAZYN";
	private static final String QTY_I = "(CAST(:USE_COUNT_i AS REAL)+CAST(:POZ_COUNT_i AS REAL))";
	private static final String DOCTOR = "COALESCE((SELECT d.DOCTOR_ID FROM LOGIN_LOG l JOIN DOCTORS d ON lower(d.LOGIN)=lower(l.LOGIN)"
			+ " ORDER BY l.ID DESC LIMIT 1),(SELECT MIN(DOCTOR_ID) FROM DOCTORS))";

	private static void q(String method, String shape, String sql) {
		Q.put(method, new String[] { shape, sql });
	}

	private static void a(String action, String kind, String... statements) {
		String[] s = new String[statements.length + 1];
		s[0] = kind;
		System.arraycopy(statements, 0, s, 1, statements.length);
		A.put(action, s);
	}

	static {
		// Clients and animals
		q("clients", "R", "SELECT NAZWA, ADDRESS, CITY, PHONE, SMS, KONTO, CUST_ID FROM CUSTOMER"
				+ " WHERE has(:sSearch, NAZWA, ADDRESS, CITY, PHONE, SMS) ORDER BY NAZWA COLLATE PL, CUST_ID");
		q("clientmore", "F12", "SELECT CUST_ID, NAZWA, ADDRESS, CITY, POSTAL_CODE, PHONE, NIP, PESEL, GOSPOD_ID, EMAIL, OPIS, KONTO"
				+ " FROM CUSTOMER WHERE CUST_ID=:custid");
		q("animals", "R", "SELECT COALESCE(c.NAZWA,a.WLASC), a.NAZWA, COALESCE(g.OPIS,''), COALESCE(r.OPIS,''), a.ANI_ID, a.GATUNEK,"
				+ " a.CUST_ID, a.IS_BIG, a.INDEXEL, a.LYSSETKA" + ANI + " WHERE a.ZYWE='T'"
				+ " AND has(:sSearch, c.NAZWA, a.NAZWA, a.INDEXEL, a.TATOO, a.LYSSETKA) AND (:CustId='' OR a.CUST_ID=:CustId)"
				+ " ORDER BY c.NAZWA COLLATE PL, a.NAZWA COLLATE PL");
		q("animalmore", "F15", "SELECT ANI_ID, NAZWA, CUST_ID, GATUNEK, RASA, MASC, SEX, DATA_UR, WAGA, WAGA_DO, TATOO, INDEXEL,"
				+ " IS_BIG, IL_ZWIERZAT, SPLIT_TYPE FROM ANIMALS WHERE ANI_ID=:aniid");
		q("animalinfo", "F", "SELECT a.ANI_ID, a.NAZWA, a.CUST_ID, COALESCE(g.OPIS,''), COALESCE(r.OPIS,''), a.MASC, a.SEX, a.DATA_UR,"
				+ " a.WAGA, a.WAGA_DO, a.TATOO, a.INDEXEL, COALESCE(c.ADDRESS,''), COALESCE(c.NAZWA,a.WLASC), a.STADO_ID, a.OPIS,"
				+ " COALESCE(c.CITY,''), COALESCE(c.POSTAL_CODE,''),"
				+ " COALESCE((SELECT MAX(w.DATA) FROM WIZYTY w WHERE w.ANI_ID=a.ANI_ID),a.DATA_OST), a.LYSSETKA,"
				+ " COALESCE(c.PHONE,''), COALESCE(c.EMAIL,''), a.SPLIT_TYPE" + ANI + " WHERE a.ANI_ID=:aniid");
		q("gatunki", "R", "SELECT GATUNEK_ID, OPIS FROM GATUNKI ORDER BY LP, GATUNEK_ID");
		q("rasa", "R", "SELECT RASA_ID, OPIS FROM RASY WHERE :gat='' OR GATUNEK_ID=:gat ORDER BY OPIS COLLATE PL, RASA_ID");
		q("masc", "C", "SELECT OPIS FROM MASCI ORDER BY OPIS COLLATE PL");

		// Visits, appointments, observation, herd
		q("visits", "R", VIS + "CASE WHEN :AniId<>'' THEN w.ANI_ID=:AniId WHEN :CustId<>'' THEN w.CUST_ID=:CustId"
				+ " ELSE w.DATA BETWEEN :FirstDate AND :LastDate END" + VIS_ORDER);
		q("visits+search", "P", VIS + "has(:sSearch, c.NAZWA, a.NAZWA) AND CASE WHEN :AniId<>'' THEN w.ANI_ID=:AniId"
				+ " WHEN :CustId<>'' THEN w.CUST_ID=:CustId ELSE 1 END" + VIS_ORDER);
		q("visitsinfo", "F8", "SELECT COALESCE(NULLIF(w.PROF_OPIS,''),(SELECT group_concat(t.PROF_NAME||COALESCE(' ('||s.SZCZEP_NAME||')',''),char(10))"
				+ " FROM PROF p LEFT JOIN PROFTYPE t ON t.PROF_CODE=p.PROF_CODE LEFT JOIN SZCZEPNK s ON s.SZCZEPIONKA_ID=p.SZCZEPIENIE_ID"
				+ " WHERE p.WIZ_ID=w.WIZ_ID),''),"
				+ " w.OPIS||CASE WHEN w.TEMPER<>'' THEN char(10)||'Temperatura: '||w.TEMPER ELSE '' END, w.LAB_OPIS,"
				+ " COALESCE((SELECT 'Obserwacja w kierunku wścieklizny, etap '||o.LAST_NR||'. Pogryziony: '||o.POGR_NAME FROM OBSER o"
				+ " WHERE w.WIZ_ID IN (o.WIZ_ID, o.WIZ_ID1, o.WIZ_ID2, o.WIZ_ID3, o.WIZ_ID4)),''),"
				+ " COALESCE(NULLIF(w.RECEPTA,''),(SELECT group_concat(c.NAZWA||' - '||l.USE_COUNT||' '||c.JM"
				+ "||CASE WHEN l.DO_SAGE<>'' THEN ', '||l.DO_SAGE ELSE '' END,char(10)) FROM LECZ_DTL l JOIN CENNIK c ON c.ITEM_ID=l.ITEM_ID"
				+ " WHERE l.WIZ_ID=w.WIZ_ID AND c.FARMAKOPEA='T'),''), w.WYWIAD, w.HAS_ATTACH,"
				+ " COALESCE(NULLIF(w.ZAL,''),(SELECT group_concat(c.NAZWA||': '||l.WARNING,char(10)) FROM LECZ_DTL l"
				+ " JOIN CENNIK c ON c.ITEM_ID=l.ITEM_ID WHERE l.WIZ_ID=w.WIZ_ID AND l.WARNING<>''),'') FROM WIZYTY w WHERE w.WIZ_ID=:wizid");
		q("GetUseLek", "R", "SELECT COALESCE(c.NAZWA,l.ITEM_ID), l.ITEM_ID, l.USE_COUNT, l.POZ_COUNT, COALESCE(c.JM,''), l.IS_TOWAR"
				+ " FROM LECZ_DTL l LEFT JOIN CENNIK c ON c.ITEM_ID=l.ITEM_ID WHERE l.WIZ_ID=:wizid ORDER BY l.LP, l.ID");
		q("getLastObser", "F", "SELECT OBSER_ID, ANI_ID, DATA_POGR, POGR_NAME, POGR_ADDR, DATA1, WYNIK1, WIZ_ID1, DATA2, WYNIK2, WIZ_ID2,"
				+ " DATA3, WYNIK3, WIZ_ID3, DATA4, WYNIK4, WIZ_ID4, WAS_SZCZEP, SZCZEP_DATE, SZCZEP_DOCTOR, LAST_NR FROM OBSER"
				+ " WHERE ANI_ID=:ANI_ID ORDER BY DATA_POGR DESC, CAST(OBSER_ID AS INTEGER) DESC");
		q("GetAniSub", "R", "SELECT SUB_ID, ANI_ID, QTY, DATA_UR FROM ANI_SUB WHERE ANI_ID=:ANI_ID ORDER BY rowid");
		q("terminy", "R", TERM + "t.DATA=:data ORDER BY t.HOUR, t.TERMIN_ID");
		q("terminyForCust", "R", TERM + "t.CUST_ID=:CustId AND t.DATA>=today() ORDER BY t.DATA, t.HOUR");
		q("DoctorName", "F1", "SELECT d.IMIE||' '||d.NAZWISKO FROM DOCTORS d LEFT JOIN (SELECT LOGIN, MAX(ID) AS ID FROM LOGIN_LOG"
				+ " GROUP BY lower(LOGIN)) l ON lower(l.LOGIN)=lower(d.LOGIN) ORDER BY l.ID DESC, d.DOCTOR_ID");
		q("GetDoctors", "R", "SELECT DOCTOR_ID, IMIE, NAZWISKO FROM DOCTORS ORDER BY DOCTOR_ID");

		// New visit: diagnoses, items, prophylaxis, schemas
		q("GetChoroby", "R", "SELECT CHOROBA_ID, NAZWA FROM CHOROBY ORDER BY NAZWA COLLATE PL");
		q("GetWizTypowe", "R", "SELECT TYTUL, TRESC FROM WIZ_TYPOWE ORDER BY TYTUL COLLATE PL");
		q("getSchemaLecz", "C", "SELECT DISTINCT SCHEMA_NAME FROM SCHEMAT_ITM WHERE has(:sSearch, SCHEMA_NAME) ORDER BY 1 COLLATE PL");
		q("GetSchemaItems", "R", "SELECT s.ITEM_ID, c.NAZWA, s.QTY, s.ASK_QTY, '', " + ITEM
				+ " FROM SCHEMAT_ITM s JOIN CENNIK c ON c.ITEM_ID=s.ITEM_ID WHERE s.SCHEMA_NAME=:SchemaName ORDER BY s.LP");
		q("GetKarencja", "F", "SELECT k.KARENCJA, k.KARENCJA2, k.KAR_JAJA, k.KAR_MIOD, k.CHOROBA_ID, COALESCE(ch.NAZWA,'')"
				+ " FROM KARENCJA k JOIN ANIMALS a ON a.GATUNEK=k.GATUNEK_ID LEFT JOIN CHOROBY ch ON ch.CHOROBA_ID=k.CHOROBA_ID"
				+ " WHERE k.ITEM_ID=:ItemId AND a.ANI_ID=:AniId");
		q("GetDawka", "F", "SELECT d.DAWKA FROM DAWKIITM d JOIN ANIMALS a ON a.GATUNEK=d.GATUNEK_ID WHERE d.ITEM_ID=:ItemId"
				+ " AND a.ANI_ID=:AniId UNION ALL SELECT DAWKOWANIE FROM CENNIK WHERE ITEM_ID=:ItemId AND DAWKOWANIE<>''");
		q("lekizabiegi", "R", "SELECT NAZWA, ITEM_ID, QTY_ONHAND, JM, CENA_SPRZ_BRT, VAT_CODE, FARMAKOPEA, MASTER_ITEM_ID FROM CENNIK"
				+ " WHERE IS_ACTIVE='T' AND W_CENNIKU='T' AND IS_TOWAR=CASE WHEN :istowar='T' THEN 'T' ELSE 'F' END"
				+ " AND (:ParamWizHideLecz0<>'T' OR (CENA_SPRZ_BRT>0 AND (IS_TOWAR='F' OR QTY_ONHAND>0)))"
				+ " AND (has(:sSearch, NAZWA, ITEM_ID) OR BARCODE=:sSearch) ORDER BY NAZWA COLLATE PL");
		q("getDostMagList", "R", "SELECT QTY, ITEM_ID, MAGAZYN, SEQ_NR, LOT_ID, SERIA, DOSTAWCA, DATA_WAZN, CENA, DOC_ID FROM MAG_DOST"
				+ " WHERE ITEM_ID=:ItemId AND IS_ACTIVE='T' ORDER BY MAGAZYN, DATA, SEQ_NR");
		q("IsBig", "F1", "SELECT " + BIG + ANI + " WHERE a.ANI_ID=:AniId");
		q("GetAnimalGat", "F1", "SELECT GATUNEK FROM ANIMALS WHERE ANI_ID=:aniid");
		q("GetProfType", "R", "SELECT PROF_CODE, PROF_NAME, WAZNE_DNI, REMIND_ON, GATUNEK_ID, DEF_AMOUNT, DO_RAPORTU, EUTANAZJA, KASTRACJA"
				+ " FROM PROFTYPE WHERE IS_ACTIVE='T' AND (GATUNEK_ID='##' OR GATUNEK_ID=:gat) ORDER BY PROF_NAME COLLATE PL");
		q("GetSzczepNK", "R", "SELECT SZCZEPIONKA_ID, SZCZEP_NAME, DEF_AMOUNT, DO_RAPORTU FROM SZCZEPNK WHERE IS_ACTIVE='T'"
				+ " AND PROF_CODE=:ProfCode ORDER BY SZCZEP_NAME COLLATE PL");
		q("GetProfItem", "R", "SELECT p.ITEM_ID, c.NAZWA, p.QTY, p.ASK_QTY, p.CATEGORY_ID, " + ITEM
				+ " FROM PROFITM p JOIN CENNIK c ON c.ITEM_ID=p.ITEM_ID WHERE c.IS_ACTIVE='T' AND p.CATEGORY_ID=:CatId"
				+ " AND p.KOD_TYPU_BAD=:CodeTypeBad ORDER BY c.NAZWA COLLATE PL");

		// Warehouse, barcodes, Vademecum
		q("magazin", "R", "SELECT c.ITEM_ID, COALESCE(m.MAGAZYN,''), c.NAZWA, COALESCE(m.QTY,''), c.JM, c.IS_TOWAR, c.CENA_SPRZ_BRT"
				+ " FROM CENNIK c LEFT JOIN MAGAZYN m ON m.ITEM_ID=c.ITEM_ID WHERE has(:sSearch, c.NAZWA, c.ITEM_ID)"
				+ " OR c.BARCODE=:sSearch ORDER BY c.NAZWA COLLATE PL, c.ITEM_ID, m.MAGAZYN");
		q("magazininfo", "F", "SELECT NAZWA, GRUPA, IS_TOWAR, JM, OPAKOWANIE, IL_W_OPAK, POSTAC, PRODUCENT, DOSTAWCA, BARCODE, KOD,"
				+ " IS_ACTIVE, W_CENNIKU, DO_OPISU, PSYCHOTROP, IS_WSCIEKL, printf('%.2f',CENA_SPRZ_BRT), OPIS, QTY_ONHAND"
				+ " FROM CENNIK WHERE ITEM_ID=:itemid");
		q("GetLekNotSetBarCode", "R", "SELECT ITEM_ID, NAZWA, QTY_ONHAND, POSTAC, PRODUCENT, JM, OPAKOWANIE FROM CENNIK"
				+ " WHERE IS_TOWAR='T' AND IS_ACTIVE='T' AND BARCODE='' ORDER BY NAZWA COLLATE PL");
		q("GetVademecum", "R", "SELECT rowid, NAZWA, NAZWA2, RECEPTA, DOSTEPNY FROM VADEMECUM WHERE has(:sSearch, NAZWA, NAZWA2)"
				+ " ORDER BY NAZWA COLLATE PL, rowid LIMIT 200 OFFSET max(0, CAST(:skip AS INTEGER))");
		q("GetVademecumInfo", "F", "SELECT * FROM VADEMECUM WHERE rowid=:AutoNr");

		// Media on the SMB share
		q("documents", "R", DOCS + "m.WIZ_ID=:wizid" + DOCS_ORDER);
		q("documentsAnimal", "R", DOCS + "m.ANI_ID=:AniId" + DOCS_ORDER);
		q("documentsCustomer", "R", DOCS + "m.CUST_ID=:CustId" + DOCS_ORDER);
		q("documentsAutoFilter", "R", DOCS + "CASE WHEN :sSearch<>'' THEN has(:sSearch, a.NAZWA, c.NAZWA, m.OPIS)"
				+ " ELSE m.DATA BETWEEN :FirstDate AND :LastDate END" + DOCS_ORDER);

		// Saving, prints and certificates
		q("getCustRabat", "F", "SELECT RABAT, RABAT_USL FROM CUSTOMER WHERE CUST_ID=:CustId");
		q("GetSprzedInfo", "F", "SELECT NAZWA1, NAZWA2, ADRES, KOD, MIASTO, NIP, KONTO, TELEFON FROM SPRZEDAWCA");
		q("GetCustInfo", "F", "SELECT CUST_ID, NAZWA, NAZWA2, ADDRESS, POSTAL_CODE, CITY, NIP, GOSPOD_ID, PHONE FROM CUSTOMER WHERE CUST_ID=:CustId");
		q("customerinfo", "F", "SELECT CUST_ID, NAZWA, NAZWA2, ADDRESS, POSTAL_CODE, CITY, PHONE, EMAIL, NIP, PESEL, GOSPOD_ID, KONTO, TERMIN"
				+ " FROM CUSTOMER WHERE CUST_ID=:CustId");
		q("GetDocDtl", "R", "SELECT DOC_ID, SEQ_NR, LOT_ID, ITEM_ID, DATA, QTY, SERIA, DOSTAWCA, DATA_WAZN, MAGAZYN, CENA, DO_OPISU"
				+ " FROM DOC_DOST WHERE DOK_ID=:DocId ORDER BY LP, rowid");
		q("GetSzczepNr", "F", "SELECT p.PROF_ID, substr(w.DATA,1,4) FROM PROF p JOIN WIZYTY w ON w.WIZ_ID=p.WIZ_ID WHERE p.PROF_ID=:PROF_ID");
		q("param", "F1", "SELECT VALUE FROM PARAMS WHERE NAME=:paramName");
		q("GetLastVersion", "F1", "SELECT VALUE FROM PARAMS WHERE NAME='Wersja aplikacji'");

		// Client and animal forms
		a("add", "P",
				"?SELECT 'Podaj nazwę klienta.' WHERE trim(:NAZWA)=''",
				"?SELECT 'Kod klienta nie może zawierać znaków & ani =.' WHERE :CUST_ID GLOB '*[&=]*'",
				"?SELECT 'Klient o kodzie '||:CUST_ID||' już istnieje.' WHERE EXISTS(SELECT 1 FROM CUSTOMER WHERE CUST_ID=:CUST_ID)",
				"SELECT CASE WHEN trim(:CUST_ID) IN ('','<AUTO>') THEN (SELECT CAST(COALESCE(MAX(CAST(CUST_ID AS INTEGER)),100)+1 AS TEXT)"
						+ " FROM CUSTOMER) ELSE trim(:CUST_ID) END AS NEW",
				"INSERT INTO CUSTOMER (CUST_ID, NAZWA, ADDRESS, CITY, POSTAL_CODE, PHONE, SMS, NIP, PESEL, GOSPOD_ID, EMAIL, OPIS)"
						+ " VALUES (:NEW, trim(:NAZWA), :STREET, :CITY, :POSTCAL_CODE, :PHONE, :PHONE, :NIP, :PESEL, :GOSPOD_ID, :EMAIL, :OPIS)",
				"SELECT :NEW");
		a("save", "P",
				"?SELECT 'Nie znaleziono klienta o kodzie '||:CUST_ID||'.' WHERE NOT EXISTS(SELECT 1 FROM CUSTOMER WHERE CUST_ID=:CUST_ID)",
				"?SELECT 'Podaj nazwę klienta.' WHERE trim(:NAZWA)=''",
				"UPDATE CUSTOMER SET NAZWA=trim(:NAZWA), ADDRESS=:STREET, CITY=:CITY, POSTAL_CODE=:POSTCAL_CODE, PHONE=:PHONE, NIP=:NIP,"
						+ " PESEL=:PESEL, GOSPOD_ID=:GOSPOD_ID, EMAIL=:EMAIL, OPIS=:OPIS WHERE CUST_ID=:CUST_ID",
				"UPDATE ANIMALS SET WLASC=trim(:NAZWA) WHERE CUST_ID=:CUST_ID",
				"SELECT :CUST_ID");
		String[] aniChecks = {
				"?SELECT 'Podaj imię zwierzęcia.' WHERE trim(:NAZWA)=''",
				"?SELECT 'Wybierz właściciela zwierzęcia.' WHERE NOT EXISTS(SELECT 1 FROM CUSTOMER WHERE CUST_ID=:CUST_ID)",
				"?SELECT 'Nieznany gatunek: '||:GATUNEK WHERE NOT EXISTS(SELECT 1 FROM GATUNKI WHERE GATUNEK_ID=:GATUNEK)",
				"?SELECT 'Rasa '||:RASA||' nie należy do gatunku '||:GATUNEK||'.' WHERE :RASA<>''"
						+ " AND NOT EXISTS(SELECT 1 FROM RASY WHERE RASA_ID=:RASA AND GATUNEK_ID=:GATUNEK)",
				"?SELECT 'Błędna data urodzenia: '||:DATA_UR WHERE :DATA_UR<>'' AND (date(:DATA_UR) IS NULL OR date(:DATA_UR)>today())" };
		a("aniadd", "P", cat(aniChecks,
				"?SELECT 'Kod zwierzęcia nie może zawierać znaków & ani =.' WHERE :ANI_ID GLOB '*[&=]*'",
				"?SELECT 'Zwierzę o kodzie '||:ANI_ID||' już istnieje.' WHERE EXISTS(SELECT 1 FROM ANIMALS WHERE ANI_ID=:ANI_ID)",
				"SELECT CASE WHEN trim(:ANI_ID) IN ('','<AUTO>') THEN (SELECT CAST(COALESCE(MAX(CAST(ANI_ID AS INTEGER)),200)+1 AS TEXT)"
						+ " FROM ANIMALS) ELSE trim(:ANI_ID) END AS NEW",
				"INSERT INTO ANIMALS (ANI_ID, NAZWA, CUST_ID, GATUNEK, RASA, MASC, SEX, DATA_UR, WAGA, WAGA_DO, TATOO, INDEXEL, WLASC, SPLIT_TYPE)"
						+ " SELECT :NEW, trim(:NAZWA), CUST_ID, :GATUNEK, :RASA, :MASC, CAST(:SEX AS INTEGER), :DATA_UR, :WAGA, :WAGA_DO,"
						+ " :MICROCHIP, :INDEXEL, NAZWA, max(0, CAST(:SPLIT_TYPE AS INTEGER)) FROM CUSTOMER WHERE CUST_ID=:CUST_ID",
				SET_BIG, "SELECT :NEW"));
		a("anisave", "P", cat(new String[] {
				"?SELECT 'Nie znaleziono zwierzęcia o kodzie '||:ANI_ID||'.' WHERE NOT EXISTS(SELECT 1 FROM ANIMALS WHERE ANI_ID=:ANI_ID)" },
				cat(aniChecks,
				"SELECT :ANI_ID AS NEW",
				"UPDATE ANIMALS SET NAZWA=trim(:NAZWA), CUST_ID=:CUST_ID, GATUNEK=:GATUNEK, RASA=:RASA, MASC=:MASC, SEX=CAST(:SEX AS INTEGER),"
						+ " DATA_UR=:DATA_UR, WAGA=:WAGA, WAGA_DO=:WAGA_DO, TATOO=:MICROCHIP, INDEXEL=:INDEXEL,"
						+ " WLASC=(SELECT NAZWA FROM CUSTOMER WHERE CUST_ID=:CUST_ID), SPLIT_TYPE=max(0, CAST(:SPLIT_TYPE AS INTEGER)) WHERE ANI_ID=:NEW",
				SET_BIG, "SELECT :NEW")));
		a("AddAniSub", "P",
				"?SELECT 'Nie znaleziono stada '||:ANI_ID||'.' WHERE NOT EXISTS(SELECT 1 FROM ANIMALS WHERE ANI_ID=:ANI_ID)",
				"?SELECT 'Stado nie jest podzielone.' WHERE NOT EXISTS(SELECT 1 FROM ANIMALS WHERE ANI_ID=:ANI_ID AND SPLIT_TYPE>0)",
				"?SELECT 'Podaj oznaczenie zwierzęcia.' WHERE trim(:SUB_ID)=''",
				"?SELECT 'Błędna ilość: '||:QTY WHERE :QTY='' OR :QTY GLOB '*[^0-9]*' OR CAST(:QTY AS INTEGER)<1",
				"?SELECT 'Zwierzę '||trim(:SUB_ID)||' jest już w stadzie.' WHERE EXISTS(SELECT 1 FROM ANI_SUB WHERE ANI_ID=:ANI_ID AND SUB_ID=trim(:SUB_ID))",
				"INSERT INTO ANI_SUB (ANI_ID, SUB_ID, QTY, DATA_UR, SPLIT_TYPE) VALUES (:ANI_ID, trim(:SUB_ID), CAST(:QTY AS INTEGER), :DATA_UR, :SPLIT_TYPE)",
				"SELECT trim(:SUB_ID)");
		a("DelAniSub", "P",
				"?SELECT 'Zwierzęcia '||:SUB_ID||' nie ma w stadzie.' WHERE NOT EXISTS(SELECT 1 FROM ANI_SUB WHERE ANI_ID=:ANI_ID AND SUB_ID=:SUB_ID)",
				"DELETE FROM ANI_SUB WHERE ANI_ID=:ANI_ID AND SUB_ID=:SUB_ID",
				"SELECT :SUB_ID");
		a("SetBarCodeToItemId", "G",
				"?SELECT 'Nie znaleziono pozycji '||:ITEM_ID||'.' WHERE NOT EXISTS(SELECT 1 FROM CENNIK WHERE ITEM_ID=:ITEM_ID)",
				"?SELECT 'Pusty kod kreskowy.' WHERE trim(:BARCODE)=''",
				"?SELECT 'Kod '||trim(:BARCODE)||' jest już przypisany do: '||NAZWA FROM CENNIK WHERE BARCODE=trim(:BARCODE) AND ITEM_ID<>:ITEM_ID",
				"UPDATE CENNIK SET BARCODE=trim(:BARCODE) WHERE ITEM_ID=:ITEM_ID",
				"SELECT :ITEM_ID");

		// The visit save: checks, ids, the visit, its document, lines, batches, stock, prophylaxis,
		// herd sub-animals, observation, the animal and the balance; the result object last.
		a("saveWiz2", "S",
				"?SELECT 'Nie znaleziono zwierzęcia o kodzie '||:ANI_ID||'.', 2 WHERE NOT EXISTS(SELECT 1 FROM ANIMALS WHERE ANI_ID=:ANI_ID)",
				"?SELECT 'Nie znaleziono klienta o kodzie '||:CUST_ID||'.', 2 WHERE NOT EXISTS(SELECT 1 FROM CUSTOMER WHERE CUST_ID=:CUST_ID)",
				"?SELECT 'Błędna data wizyty: '||:DATA, 3 WHERE date(:DATA) IS NULL",
				"@LekZab_Size ?SELECT 'Nieznana pozycja cennika: '||:ITEM_ID_i, 4 WHERE NOT EXISTS(SELECT 1 FROM CENNIK WHERE ITEM_ID=:ITEM_ID_i)",
				"@LekZab_Size ?SELECT NAZWA, 1 FROM CENNIK WHERE ITEM_ID=:ITEM_ID_i AND IS_TOWAR='T' AND QTY_ONHAND<" + QTY_I,
				"SELECT CAST(COALESCE(MAX(CAST(WIZ_ID AS INTEGER)),0)+1 AS TEXT) AS VIS, substr(date(:DATA),3,2) AS YY,"
						+ " substr(date(:DATA),6,2) AS MM, COALESCE((SELECT VALUE FROM PARAMS WHERE NAME='Oddział'),'1') AS ODDZ FROM WIZYTY",
				"SELECT COALESCE((SELECT PREFIX FROM DOC_TYPES WHERE TYP=:DOC_TYPE),'DOK') AS PFX,"
						+ " COALESCE((SELECT MAX(NR) FROM DOKUMENTY WHERE TYP=:DOC_TYPE AND ROK=substr(date(:DATA),1,4)),0)+1 AS NR",
				"SELECT printf('%04d/%s', :NR, :YY) AS DOCNUM, :PFX||'/'||printf('%04d/%s', :NR, :YY) AS DOC,"
						+ " :ODDZ||:YY||:MM||printf('%04d',(SELECT COUNT(*) FROM WIZYTY WHERE NR_KS LIKE :ODDZ||:YY||:MM||'%')+1) AS NRKS",
				"INSERT INTO WIZYTY (WIZ_ID, DATA, HOUR, TYP_WIZ, CUST_ID, ANI_ID, AMOUNT, HAS_ATTACH, DOCTOR_ID, OPIS, WYWIAD, TEMPER,"
						+ " CHOROBA_ID, CHOROBA_POL, DOC_ID, NR_KS, NETTO, RABAT, RABAT_USL, PAY_TYPE, PAY_PRICE, DATA_ZGLOSZ, GODZ_ZGLOSZ,"
						+ " IL_ZWIERZAT, ANI_DESC, LISSETKY, EUTANAZJA_DATA, EUTANAZJA_POW, BAD_ID) VALUES (:VIS, date(:DATA), :TIME,"
						+ " CAST(:WIZ_TYPE AS INTEGER), :CUST_ID, :ANI_ID, round(CAST(:BRUTTO AS REAL),2), 'F', " + DOCTOR + ", :WIZ_OPIS,"
						+ " :WYWIAD, :TEMPER, trim(:CHOROBA_ID), :CHOROBA_POL, :DOC, :NRKS, round(CAST(:NETTO AS REAL),2), :RABAT, :RABAT_USL,"
						+ " :PAY_TYPE, :PAY_PRICE, :DATA_ZGLOSZ, :GODZ_ZGLOSZ, :IL_ZWIERZAT, :ANI_DESC, trim(:LISSETKY), :EUTANAZJA_DATA,"
						+ " :EUTANAZJA_POW, CASE WHEN CAST(:WIZ_TYPE AS INTEGER)&1 THEN :VIS ELSE '' END)",
				"INSERT INTO DOKUMENTY (DOK_ID, TYP, NR, ROK, DATA, WIZ_ID, CUST_ID, NETTO, BRUTTO, VAT, PAY_TYPE, PAY_PRICE) VALUES (:DOC,"
						+ " CAST(:DOC_TYPE AS INTEGER), :NR, substr(date(:DATA),1,4), date(:DATA), :VIS, :CUST_ID, round(CAST(:NETTO AS REAL),2),"
						+ " round(CAST(:BRUTTO AS REAL),2), round(CAST(:VAT_VALUE AS REAL),2), :PAY_TYPE, :PAY_PRICE)",
				"@LekZab_Size INSERT INTO LECZ_DTL (WIZ_ID, LP, ITEM_ID, USE_COUNT, POZ_COUNT, DO_SAGE, WARNING, IS_TOWAR, IS_WSCIEKL, FROM_PROF,"
						+ " PROF_LP, PROF_WAZN_DO, KARENCJA_JAJA, KARENCJA_MIESO, KARENCJA_MIOD, KARENCJA_MLEKO, CHOROBA_ID, DAYS_LEFT,"
						+ " CENA_NO_RABAT, CENA, VAT_CODE, RABAT, CENA_RABAT, RABAT_WART, MASTER_ITEM_ID, IS_MASTER, DOST) VALUES (:VIS, :i,"
						+ " :ITEM_ID_i, CAST(:USE_COUNT_i AS REAL), CAST(:POZ_COUNT_i AS REAL), :DO_SAGE_i, :WARNING_i, :IS_TOWAR_i,"
						+ " :IS_WSCIEKL_i, :FROM_PROF_i, CAST(:PROF_ID_i AS INTEGER), date(:PROF_WAZN_DO_i), :KARENCJA_JAJA_i,"
						+ " :KARENCJA_MIESO_i, :KARENCJA_MIOD_i, :KARENCJA_MLEKO_i, :CHOROBA_ID_i, CAST(:DAYS_LEFT_i AS INTEGER),"
						+ " CAST(:CENA_SPRZ_BRT_NO_RABAT_i AS REAL), CAST(:CENA_SPRZ_BRT_i AS REAL), CAST(:VAT_CODE_i AS INTEGER),"
						+ " CAST(:RABAT_i AS REAL), CAST(:CENA_RABAT_i AS REAL), CAST(:RABAT_WART_i AS REAL), :MASTER_ITEM_ID_i, :IS_MASTER_i, :DOST_i)",
				// Batches the app chose (DOST_i), else the oldest batches of warehouse 01 first
				"@LekZab_Size INSERT INTO DOC_DOST (DOK_ID, LP, DOC_ID, SEQ_NR, LOT_ID, ITEM_ID, DATA, QTY, SERIA, DOSTAWCA, DATA_WAZN, MAGAZYN,"
						+ " CENA, DO_OPISU) SELECT :DOC, :i, j.value->>'DOC_ID', j.value->>'SEQ_NR', j.value->>'LOT_ID', :ITEM_ID_i, date(:DATA),"
						+ " j.value->>'toDownQty', j.value->>'SERIA', j.value->>'DOSTAWCA', j.value->>'DATA_WAZN', j.value->>'MAGAZYN',"
						+ " j.value->>'CENA', CASE WHEN j.value->>'DO_OPISU' THEN 'T' ELSE 'F' END"
						+ " FROM json_each(CASE WHEN json_valid(:DOST_i) THEN :DOST_i ELSE '[]' END) j WHERE j.value->>'toDownQty'>0",
				"@LekZab_Size INSERT INTO DOC_DOST (DOK_ID, LP, DOC_ID, SEQ_NR, LOT_ID, ITEM_ID, DATA, QTY, SERIA, DOSTAWCA, DATA_WAZN, MAGAZYN,"
						+ " CENA, DO_OPISU) SELECT :DOC, :i, DOC_ID, SEQ_NR, LOT_ID, ITEM_ID, date(:DATA), min(QTY, need-cum+QTY), SERIA, DOSTAWCA,"
						+ " DATA_WAZN, MAGAZYN, CENA, DO_OPISU FROM (SELECT b.*, sum(b.QTY) OVER (ORDER BY b.DATA, b.SEQ_NR ROWS UNBOUNDED PRECEDING)"
						+ " AS cum, " + QTY_I + " AS need FROM MAG_DOST b WHERE b.ITEM_ID=:ITEM_ID_i AND b.MAGAZYN='01' AND b.IS_ACTIVE='T'"
						+ " AND b.QTY>0 AND (b.DATA_WAZN='' OR b.DATA_WAZN>=date(:DATA))) WHERE :IS_TOWAR_i='T' AND NOT json_valid(:DOST_i) AND cum-QTY<need",
				"@LekZab_Size UPDATE MAG_DOST SET QTY=QTY-(SELECT SUM(d.QTY) FROM DOC_DOST d WHERE d.DOK_ID=:DOC AND d.LP=:i AND " + BATCH
						+ ") WHERE EXISTS(SELECT 1 FROM DOC_DOST d WHERE d.DOK_ID=:DOC AND d.LP=:i AND " + BATCH + ")",
				"@LekZab_Size UPDATE CENNIK SET QTY_ONHAND=QTY_ONHAND-" + QTY_I + " WHERE ITEM_ID=:ITEM_ID_i AND IS_TOWAR='T'",
				"@LekZab_Size UPDATE MAGAZYN SET QTY=QTY-" + QTY_I + " WHERE ITEM_ID=:ITEM_ID_i AND MAGAZYN='01'",
				"@Prof_Size INSERT INTO PROF (WIZ_ID, LP, PROF_CODE, SZCZEPIENIE_ID, EUTANAZJA, KASTRACJA, IS_WSCIEKL, REMIND_ON, WAZNE_DNI, WAZNE_DO)"
						+ " VALUES (:VIS, CAST(:i AS INTEGER)+1, :PROF_CODE_i, CAST(:SZCZEPIENIE_ID_i AS INTEGER), :EUTANAZJA_i, :KASTRACJA_i,"
						+ " :PROF_IS_WSCIEKL_i, :PROF_REMIND_ON_i, CAST(:PROF_WAZNIE_DNI_i AS INTEGER),"
						+ " date(:DATA,'+'||CAST(:PROF_WAZNIE_DNI_i AS INTEGER)||' days'))",
				"@Stado_Size INSERT INTO WIZ_ANI_SUB (WIZ_ID, SUB_ID, QTY, DATA_UR) VALUES (:VIS, :ANI_SUB_i, CAST(:ANI_SUB_QTY_i AS INTEGER),"
						+ " :ANI_SUB_DATA_UR_i)",
				"SELECT COALESCE(NULLIF(:OBSER_ID,''),(SELECT CAST(COALESCE(MAX(CAST(OBSER_ID AS INTEGER)),0)+1 AS TEXT) FROM OBSER)) AS OBS",
				"INSERT OR REPLACE INTO OBSER (OBSER_ID, ANI_ID, WIZ_ID, DATA_POGR, POGR_NAME, POGR_ADDR, OTHER_INFO, DATA1, WYNIK1, WIZ_ID1,"
						+ " DATA2, WYNIK2, WIZ_ID2, DATA3, WYNIK3, WIZ_ID3, DATA4, WYNIK4, WIZ_ID4, WAS_SZCZEP, SZCZEP_DATE, SZCZEP_DOCTOR, LAST_NR)"
						+ " SELECT :OBS, :ANI_ID, :VIS, :OBSER_DATA_POGR, :OBSER_POGR_NAME, :OBSER_POGR_ADDR, :OBSER_OTHER_INFO, :OBSER_DATA1,"
						+ " :OBSER_WYNIK1, " + step(1) + ", :OBSER_DATA2, :OBSER_WYNIK2, " + step(2) + ", :OBSER_DATA3, :OBSER_WYNIK3, "
						+ step(3) + ", :OBSER_DATA4, :OBSER_WYNIK4, " + step(4) + ", :OBSER_WAS_SZCZEP, :OBSER_SZCZEP_DATE,"
						+ " :OBSER_SZCZEP_DOCTOR, CAST(:OBSER_LAST_NR AS INTEGER) WHERE :IS_OBSER='T'",
				"UPDATE ANIMALS SET DATA_OST=date(:DATA), LYSSETKA=CASE WHEN trim(:LISSETKY)<>'' THEN trim(:LISSETKY) ELSE LYSSETKA END,"
						+ " ZYWE=CASE WHEN trim(:EUTANAZJA_DATA)<>'' THEN 'F' ELSE ZYWE END,"
						+ " DATA_ZGONU=CASE WHEN trim(:EUTANAZJA_DATA)<>'' THEN :EUTANAZJA_DATA ELSE DATA_ZGONU END WHERE ANI_ID=:ANI_ID",
				"UPDATE CUSTOMER SET KONTO=round(KONTO-CAST(:BRUTTO AS REAL),2) WHERE CUST_ID=:CUST_ID AND :PAY_PRICE='1'",
				"SELECT json_object('DocId',:DOC,'DocNum',:DOCNUM,'DocTypeId',:DOC_TYPE,'VisId',:VIS,"
						+ "'BadId',(SELECT BAD_ID FROM WIZYTY WHERE WIZ_ID=:VIS),'ProfId',COALESCE((SELECT CAST(PROF_ID AS TEXT) FROM PROF"
						+ " WHERE WIZ_ID=:VIS ORDER BY IS_WSCIEKL='T' DESC, LP LIMIT 1),''),'NrKs',:NRKS)");

		// Cancelling a saved visit (KlinikaXPToBackVisit): the visit with its lines and stock, then its document
		a("DeleteVisit", "O",
				"?SELECT 'Nie znaleziono wizyty '||:WIZ_ID||'.' WHERE NOT EXISTS(SELECT 1 FROM WIZYTY WHERE WIZ_ID=:WIZ_ID)",
				"UPDATE CENNIK SET QTY_ONHAND=QTY_ONHAND+(SELECT SUM(l.USE_COUNT+l.POZ_COUNT) FROM LECZ_DTL l WHERE l.WIZ_ID=:WIZ_ID"
						+ " AND l.ITEM_ID=CENNIK.ITEM_ID) WHERE IS_TOWAR='T' AND ITEM_ID IN (SELECT ITEM_ID FROM LECZ_DTL WHERE WIZ_ID=:WIZ_ID)",
				"UPDATE MAGAZYN SET QTY=QTY+(SELECT SUM(l.USE_COUNT+l.POZ_COUNT) FROM LECZ_DTL l WHERE l.WIZ_ID=:WIZ_ID"
						+ " AND l.ITEM_ID=MAGAZYN.ITEM_ID) WHERE MAGAZYN='01' AND ITEM_ID IN (SELECT ITEM_ID FROM LECZ_DTL WHERE WIZ_ID=:WIZ_ID)",
				"DELETE FROM LECZ_DTL WHERE WIZ_ID=:WIZ_ID",
				"DELETE FROM PROF WHERE WIZ_ID=:WIZ_ID OR PROF_ID=:PROF_ID",
				"DELETE FROM WIZ_ANI_SUB WHERE WIZ_ID=:WIZ_ID",
				"DELETE FROM WIZYTY WHERE WIZ_ID=:WIZ_ID",
				"SELECT 'true' AS IsOK, :WIZ_ID AS WIZ_ID");
		a("DeleteDocument", "O",
				"?SELECT 'Nie znaleziono dokumentu '||:DOC_ID||'.' WHERE NOT EXISTS(SELECT 1 FROM DOKUMENTY WHERE DOK_ID=:DOC_ID)",
				"UPDATE MAG_DOST SET QTY=QTY+(SELECT SUM(d.QTY) FROM DOC_DOST d WHERE d.DOK_ID=:DOC_ID AND " + BATCH + ")"
						+ " WHERE EXISTS(SELECT 1 FROM DOC_DOST d WHERE d.DOK_ID=:DOC_ID AND " + BATCH + ")",
				"UPDATE CUSTOMER SET KONTO=round(KONTO+(SELECT BRUTTO FROM DOKUMENTY WHERE DOK_ID=:DOC_ID),2)"
						+ " WHERE CUST_ID=(SELECT CUST_ID FROM DOKUMENTY WHERE DOK_ID=:DOC_ID AND PAY_PRICE='1')",
				"DELETE FROM DOC_DOST WHERE DOK_ID=:DOC_ID",
				"UPDATE WIZYTY SET DOC_ID='' WHERE DOC_ID=:DOC_ID",
				"DELETE FROM DOKUMENTY WHERE DOK_ID=:DOC_ID",
				"SELECT 'true' AS IsOK, :DOC_ID AS DOC_ID");

		// act_login.php?method=login: every attempt is recorded and refused, the licence having expired
		a("login", "L",
				"INSERT INTO LOGIN_LOG (CZAS, TOKEN, VETCODE, LOGIN, SERIAL) VALUES (datetime('now','localtime'), :token, :vetcode, :login, :serial)",
				"SELECT '3' AS isOK, 'Licencja na korzystanie z modułu wygasła '||COALESCE((SELECT VALUE FROM PARAMS"
						+ " WHERE NAME='Licencja ważna do'),'')||'.' AS ErrorStr");
		// The dog-tag registry: 10 a new tag, 11 a tag registered again, 2 no tag number
		a("dogid", "T",
				"SELECT CASE WHEN trim(:lyssetka)='' THEN '2' WHEN EXISTS(SELECT 1 FROM DOGID WHERE LYSSETKA=trim(:lyssetka) AND ODPOWIEDZ"
						+ " IN ('10','11')) THEN '11' ELSE '10' END AS R",
				"INSERT INTO DOGID (CZAS, LYSSETKA, CHIP, IMIEZ, WIEKZ, RASA, DATASZ, NAZWISKO, IMIE, TELC, MIASTO, TELEFON, EMAIL, SENDER,"
						+ " NOSMS, BODY, ODPOWIEDZ) VALUES (datetime('now','localtime'), trim(:lyssetka), :chip, :imiez, :wiekz, :rasa, :datasz,"
						+ " :nazwisko, :imie, :telc, :miasto, :telefon, :email, :sender, :nosms, :_body, :R)",
				"SELECT :R");
	}

	/** The visit id of observation step n: the new visit fills the step it is for. */
	private static String step(int n) {
		return "CASE WHEN :OBSER_WIZ_ID" + n + "='' AND :OBSER_LAST_NR='" + n + "' THEN :VIS ELSE :OBSER_WIZ_ID" + n + " END";
	}

	private static String[] cat(String[] a, String... b) {
		String[] r = new String[a.length + b.length];
		System.arraycopy(a, 0, r, 0, a.length);
		System.arraycopy(b, 0, r, a.length, b.length);
		return r;
	}

	/** A refusal by a check: its message and error code. */
	static final class Refused extends Exception {
		private static final long serialVersionUID = 1L;
		final int code;

		Refused(String message, int code) {
			super(message);
			this.code = code;
		}
	}

	private static final Pattern NAME = Pattern.compile(":([A-Za-z_][A-Za-z0-9_]*)");

	/** Prepares sql with its :names bound as text from p; X_i reads X_index. */
	static PreparedStatement prepare(Connection c, String sql, Map<String, String> p, int index) throws SQLException {
		List<String> names = new ArrayList<>();
		Matcher m = NAME.matcher(sql);
		StringBuilder sb = new StringBuilder();
		while (m.find()) {
			names.add(m.group(1));
			m.appendReplacement(sb, "?");
		}
		m.appendTail(sb);
		PreparedStatement ps = c.prepareStatement(sb.toString());
		for (int k = 0; k < names.size(); k++) {
			String n = names.get(k);
			String v = n.equals("i") ? Integer.toString(index)
					: p.get(n.endsWith("_i") ? n.substring(0, n.length() - 1) + index : n);
			ps.setString(k + 1, v == null ? "" : v);
		}
		return ps;
	}

	/** Runs a query and returns its rows, each value as text ("" for NULL). */
	static List<List<String>> rows(Connection c, String sql, Map<String, String> p) throws SQLException {
		List<List<String>> out = new ArrayList<>();
		try (PreparedStatement ps = prepare(c, sql, p, 0); ResultSet rs = ps.executeQuery()) {
			int n = rs.getMetaData().getColumnCount();
			while (rs.next()) {
				List<String> row = new ArrayList<>();
				for (int i = 1; i <= n; i++) {
					String v = rs.getString(i);
					row.add(v == null ? "" : v);
				}
				out.add(row);
			}
		}
		return out;
	}

	/** Answers a GET method from its table entry. */
	static String query(Connection c, String[] q, Map<String, String> p) throws SQLException {
		String shape = q[0], sql = q[1];
		if (shape.equals("P")) {
			String count = rows(c, "SELECT COUNT(*) FROM (" + sql + ")", p).get(0).get(0);
			return "[" + count + "," + js(rows(c, "SELECT * FROM (" + sql
					+ ") LIMIT 25 OFFSET ((max(0, CAST(:Skip AS INTEGER))+1)/25)*25", p)) + "]";
		}
		List<List<String>> r = rows(c, sql, p);
		if (shape.equals("R"))
			return js(r);
		List<String> flat = new ArrayList<>();
		if (shape.equals("C"))
			for (List<String> row : r)
				flat.add(row.get(0));
		else if (!r.isEmpty())
			flat = r.get(0);
		else if (shape.length() > 1)
			for (int i = Integer.parseInt(shape.substring(1)); i > 0; i--)
				flat.add("");
		return js(flat);
	}

	/** Runs an action in one transaction; returns the last SELECT's row, or throws Refused. */
	static Map<String, String> action(Connection c, String[] a, Map<String, String> p) throws SQLException, Refused {
		Map<String, String> last = new LinkedHashMap<>();
		boolean ok = false;
		c.setAutoCommit(false);
		try {
			for (int k = 1; k < a.length; k++) {
				String sql = a[k];
				int times = 1;
				if (sql.startsWith("@")) {
					int sp = sql.indexOf(' ');
					times = toInt(p.get(sql.substring(1, sp)));
					sql = sql.substring(sp + 1);
				}
				boolean check = sql.startsWith("?");
				if (check)
					sql = sql.substring(1);
				for (int i = 0; i < times; i++) {
					try (PreparedStatement ps = prepare(c, sql, p, i)) {
						if (!ps.execute())
							continue;
						try (ResultSet rs = ps.getResultSet()) {
							if (!rs.next())
								continue;
							ResultSetMetaData md = rs.getMetaData();
							if (check)
								throw new Refused(rs.getString(1), md.getColumnCount() > 1 ? rs.getInt(2) : 2);
							last = new LinkedHashMap<>();
							for (int col = 1; col <= md.getColumnCount(); col++) {
								String v = rs.getString(col);
								last.put(md.getColumnLabel(col), v == null ? "" : v);
							}
							p.putAll(last);
						}
					}
				}
			}
			ok = true;
			return last;
		} finally {
			if (ok)
				c.commit();
			else
				c.rollback();
			c.setAutoCommit(true);
		}
	}

	private static final Gson JSON = new GsonBuilder().disableHtmlEscaping().create();

	/** As JSON: a text, a list of texts or of rows, or an object of named texts. */
	static String js(Object value) {
		return JSON.toJson(value);
	}

	static int toInt(String s) {
		try {
			return Math.max(0, Integer.parseInt(s.trim()));
		} catch (Exception e) {
			return 0;
		}
	}
}

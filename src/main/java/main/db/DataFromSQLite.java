/*
 * Reads clinic data from the local SQLite database into arrays, strings and KlinikaXPStruct
 * objects for the app's screens. Every public method opens an InitDatabase on the given Context,
 * runs one or two parameterised queries on its readable database, and copies each cursor row into
 * a value. The three private helpers turn NULL or unparsable column text into "", 0 or 0d, so
 * callers get empty values instead of nulls. Lookups for a dose or a withdrawal period try the row
 * for the animal's species first and fall back to the price list (CENNIK).
 */
package main.db;

import android.app.ProgressDialog;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

import main.klinikaxp.KlinikaXPSettings;
import main.klinikaxp.KlinikaXPStruct;

public class DataFromSQLite {

	/**
	 * Turns a NULL column into "" so later compareTo and concatenation calls never see null.
	 */
	private static String GetValue(String val)
	{
		if(val == null)
			return "";
		return val;
	}
	
	/**
	 * Returns 0d for null and for text Double.parseDouble rejects, so "abc" and "" both read as 0.
	 */
	private static double GetDoubleValue(String val)
	{
		if(val == null)
			return 0d;
		try
		{
			return Double.parseDouble(val);
		}
		catch (Exception ex)
		{
			return 0d;
		}
	}
	
	/**
	 * Same rule as GetDoubleValue for whole numbers: null, "" or "1.5" all give 0.
	 */
	private static Integer GetIntValue(String val)
	{
		try
		{
			if(val == null)
				return 0;
			return Integer.parseInt(val);			
		}
		catch (Exception ex)
		{
			return 0;
		}
	}
	
	/**
	 * True when the species' EATEN_ID is 2, or when it is 1 and the breed's EATEN_ID is 2; species
	 * 1 with breed 1 gives false. Both lookups are LEFT JOINs, so an animal with no species or
	 * breed row is still found. When no animal matches, reading the empty cursor throws, and the
	 * catch turns that into false.
	 */
	public static boolean isBig(String AniId, Context mContext)
	{
		try
		{
			String sql = "SELECT GATUNKI.EATEN_ID as G_EATEN_ID, RASY.EATEN_ID as R_EATEN_ID FROM ANIMALS LEFT JOIN GATUNKI ON ANIMALS.GATUNEK = GATUNKI.GATUNEK_ID LEFT JOIN RASY ON ANIMALS.RASA = RASY.RASA_ID WHERE ANI_ID = ?";
			InitDatabase data = new InitDatabase(mContext);
			Cursor rows = data.getReadable().rawQuery(sql, new String[] { String.valueOf(AniId) });
			rows.moveToFirst();
			if(rows.getInt(rows.getColumnIndex("G_EATEN_ID")) == 2 || (rows.getInt(rows.getColumnIndex("G_EATEN_ID")) == 1 && rows.getInt(rows.getColumnIndex("R_EATEN_ID")) == 2))
				return true;
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		return false;
	}
	
	/**
	 * Returns a 20-slot array in the select order: 0 ANI_ID, 1 name, 2 CUST_ID, 3 species, 4
	 * breed, 5 MASC, 6 SEX, 7 DATA_UR, 8 WAGA, 9 WAGA_DO, 10 TATOO, 11 INDEXEL, 12 address, 13
	 * customer name, 14 STADO_ID, 15 animal description, 16 city, 17 postal code, 18 DATA_OST.
	 * Callers index by these positions.
	 */
	public static String[] getAnimalInfo(String AniId, Context mContext)
	{
		String sql = "SELECT ANI_ID ,ANIMALS.NAZWA, ANIMALS.CUST_ID, GATUNKI.OPIS AS GATUNEK, RASY.OPIS AS RASA, ANIMALS.MASC, " +
		"ANIMALS.SEX, ANIMALS.DATA_UR, ANIMALS.WAGA, ANIMALS.WAGA_DO, ANIMALS.TATOO, ANIMALS.INDEXEL, CUSTOMER.ADDRESS, " +
		"CUSTOMER.NAZWA as CUST_NAME, ANIMALS.STADO_ID, ANIMALS.OPIS AS ANI_DESC, CUSTOMER.CITY, CUSTOMER.POSTAL_CODE, " +
		"ANIMALS.DATA_OST FROM ANIMALS " +
		"LEFT JOIN CUSTOMER ON ANIMALS.CUST_ID = CUSTOMER.CUST_ID  " +
		"LEFT JOIN GATUNKI ON ANIMALS.GATUNEK = GATUNKI.GATUNEK_ID LEFT JOIN RASY ON ANIMALS.RASA = RASY.RASA_ID " +
		"WHERE ANIMALS.ANI_ID = ?";
		InitDatabase data = new InitDatabase(mContext);
		Cursor rows = data.getReadable().rawQuery(sql, new String[] { String.valueOf(AniId) });
		// Only slots 0 to 18 are filled, so slot 19 stays null. When no row is found, every slot
		// is null, not "".
		String[] tmp = new String[20];
		if(rows != null && rows.moveToFirst()){
			try
			{
				tmp[0] = GetValue(rows.getString(rows.getColumnIndex("ANI_ID")));
				tmp[1] = GetValue(rows.getString(rows.getColumnIndex("NAZWA")));
				tmp[2] = GetValue(rows.getString(rows.getColumnIndex("CUST_ID")));
				tmp[3] = GetValue(rows.getString(rows.getColumnIndex("GATUNEK")));
				tmp[4] = GetValue(rows.getString(rows.getColumnIndex("RASA")));
				tmp[5] = GetValue(rows.getString(rows.getColumnIndex("MASC")));
				tmp[6] = GetValue(rows.getString(rows.getColumnIndex("SEX")));
				tmp[7] = GetValue(rows.getString(rows.getColumnIndex("DATA_UR")));
				tmp[8] = GetValue(rows.getString(rows.getColumnIndex("WAGA")));
				tmp[9] = GetValue(rows.getString(rows.getColumnIndex("WAGA_DO")));
				tmp[10] = GetValue(rows.getString(rows.getColumnIndex("TATOO")));
				tmp[11] = GetValue(rows.getString(rows.getColumnIndex("INDEXEL")));
				tmp[12] = GetValue(rows.getString(rows.getColumnIndex("ADDRESS")));
				tmp[13] = GetValue(rows.getString(rows.getColumnIndex("CUST_NAME")));
				tmp[14] = GetValue(rows.getString(rows.getColumnIndex("STADO_ID")));
				tmp[15] = GetValue(rows.getString(rows.getColumnIndex("ANI_DESC")));
				tmp[16] = GetValue(rows.getString(rows.getColumnIndex("CITY")));
				tmp[17] = GetValue(rows.getString(rows.getColumnIndex("POSTAL_CODE")));
				tmp[18] = GetValue(rows.getString(rows.getColumnIndex("DATA_OST")));
				// The cursor is closed only after all 19 reads succeed. If a read throws, the
				// slots filled before it keep their values and the rest stay null.
				rows.close();
			}
			catch (Exception ex) {
				ex.printStackTrace();
			}				
		}
		return tmp;
	}
	
	/**
	 * Collects the delivery lots of one item in the warehouse set in KlinikaXPSettings.magazyn, so
	 * that setting must hold a value before the call.
	 */
	public static KlinikaXPStruct.MagDost getMagDost(String ItemId, Context mContext)
	{
		KlinikaXPStruct.MagDost dost = new KlinikaXPStruct.MagDost();
		// Only active lots with QTY above zero, oldest DATA first, so callers that take from the
		// front of the list use the earliest delivery first.
		String sql = "SELECT QTY, ITEM_ID, MAGAZYN, SEQ_NR, LOT_ID, SERIA, DOSTAWCA, DATA_WAZN, CENA, DOC_ID FROM MAG_DOST " +
			"WHERE MAGAZYN = ? AND ITEM_ID = ? AND IS_ACTIVE = 'T' AND QTY > 0 " +
			"ORDER BY DATA";
		InitDatabase data = new InitDatabase(mContext);
		Cursor rows = data.getReadable().rawQuery(sql, new String[] { String.valueOf(KlinikaXPSettings.magazyn), String.valueOf(ItemId) });
		if(rows.moveToFirst()){
			do {
				KlinikaXPStruct.MagDostItem item = new KlinikaXPStruct.MagDostItem();
				try
				{
					item.setQty(GetValue(rows.getString(rows.getColumnIndex("QTY"))));
					item.setItemId(GetValue(rows.getString(rows.getColumnIndex("ITEM_ID"))));
					item.setMagazyn(GetValue(rows.getString(rows.getColumnIndex("MAGAZYN"))));
					item.setSeqNr(GetValue(rows.getString(rows.getColumnIndex("SEQ_NR"))));
					item.setLotId(GetValue(rows.getString(rows.getColumnIndex("LOT_ID"))));
					item.setSeria(GetValue(rows.getString(rows.getColumnIndex("SERIA"))));
					item.setDostawca(GetValue(rows.getString(rows.getColumnIndex("DOSTAWCA"))));
					item.setDataWazn(GetValue(rows.getString(rows.getColumnIndex("DATA_WAZN"))));
					item.setCena(GetValue(rows.getString(rows.getColumnIndex("CENA"))));
					item.setDocId(GetValue(rows.getString(rows.getColumnIndex("DOC_ID"))));
				}
				catch(Exception ex)
				{
					ex.printStackTrace();
				}				
				// The item is added even when a column read threw, so a lot can show up with only
				// its leading fields set.
				dost.getDost().add(item);
			} while (rows.moveToNext());
		}
		return dost;
	}

	/**
	 * Returns [KARENCJA, KARENCJA2, KAR_JAJA, KAR_MIOD] from the row for the animal's species, or
	 * from the price list when that species has no row. Returns null when no row is read.
	 */
	public static String[] GetKarencja(String ItemId, String AniId, Context mContext)
	{
		// sql1 looks up the withdrawal-period row for the animal's species by joining through
		// ANIMALS.GATUNEK; sql2 is the species-independent row in the price list.
		String sql1 = "SELECT KARENCJA, KARENCJA2, KAR_JAJA, KAR_MIOD FROM KARENCJA INNER JOIN ANIMALS ON ANIMALS.GATUNEK = KARENCJA.GATUNEK_ID WHERE ITEM_ID = ? AND ANI_ID = ?";
		String sql2 = "SELECT KARENCJA, KARENCJA2, KAR_JAJA, KAR_MIOD FROM CENNIK WHERE ITEM_ID = ?";
		InitDatabase data = new InitDatabase(mContext);
		SQLiteDatabase db = data.getReadable();
		Cursor rows = db.rawQuery(sql1, new String[] { String.valueOf(ItemId), String.valueOf(AniId) });
		// getCount runs the species query, and only a result of zero rows switches to the
		// price-list query. Callers cannot tell which source the values came from.
		if(rows == null || rows.getCount() == 0)
		{
			rows = db.rawQuery(sql2, new String[] { String.valueOf(ItemId) });
		}
		if(rows != null && rows.moveToFirst() ){
			try
			{
				String[] ret = new String[4];
				ret[0] = GetValue(rows.getString(rows.getColumnIndex("KARENCJA")));
				ret[1] = GetValue(rows.getString(rows.getColumnIndex("KARENCJA2")));
				ret[2] = GetValue(rows.getString(rows.getColumnIndex("KAR_JAJA")));
				ret[3] = GetValue(rows.getString(rows.getColumnIndex("KAR_MIOD")));
				return ret;
			}
			catch (Exception ex) {
				ex.printStackTrace();
			}				
		}
		return null;		
	}
	
	/**
	 * Builds the list of active procedure types to offer, leaving out any whose PROF_CODE is
	 * already in m_data. m_data must not be null, because its size is read for every row.
	 */
	public static ArrayList<KlinikaXPStruct.ProfType> getDataProf(ArrayList<KlinikaXPStruct.ProfType> m_data, String AniGat, Context mContext)
	{
		String where = "";
		String[] args = null;
		// With a species given, rows for that species and rows with GATUNEK_ID '##' are both kept.
		// With null or "" the query has no species filter and args stays null, which rawQuery
		// accepts when there are no placeholders.
		if(AniGat != null && AniGat.compareTo("") != 0)
		{
			where = " WHERE  IS_ACTIVE='T' AND (GATUNEK_ID = ? or GATUNEK_ID = '##' or GATUNEK_ID = NULL) ";
			args = new String[] { AniGat };
		}
		else
			where = " WHERE  IS_ACTIVE='T' ";
		
		String sql = "SELECT PROF_CODE, PROF_NAME, WAZNE_DNI, REMIND_ON, GATUNEK_ID, DEF_AMOUNT, DO_RAPORTU FROM PROFTYPE " + where + " ORDER BY PROF_NAME";
		InitDatabase data = new InitDatabase(mContext);
		Cursor rows = data.getReadable().rawQuery(sql, args);
		ArrayList<KlinikaXPStruct.ProfType> list = new ArrayList<KlinikaXPStruct.ProfType>();
		if(rows != null && rows.moveToFirst()){
			do {
				KlinikaXPStruct.ProfType item = new KlinikaXPStruct.ProfType();
				item.setProfCode(GetValue(rows.getString(rows.getColumnIndex("PROF_CODE"))));
				item.setProfName(GetValue(rows.getString(rows.getColumnIndex("PROF_NAME"))));
				try
				{
					// WAZNE_DNI becomes 0 when it is NULL, when it is empty, or when reading it
					// throws. Otherwise the cursor's integer value is used.
					if(GetValue(rows.getString(rows.getColumnIndex("WAZNE_DNI"))).compareTo("") != 0)
						item.setWazneDni(rows.getInt(rows.getColumnIndex("WAZNE_DNI")));
					else 
						item.setWazneDni(0);
				}
				catch (Exception e) {
					item.setWazneDni(0);
				}
				item.setRemindOn(GetValue(rows.getString(rows.getColumnIndex("REMIND_ON"))));
				item.setGatunekId(GetValue(rows.getString(rows.getColumnIndex("GATUNEK_ID"))));
				item.setAMount(GetValue(rows.getString(rows.getColumnIndex("DEF_AMOUNT"))));
				item.SetIsWsciekl(GetValue(rows.getString(rows.getColumnIndex("DO_RAPORTU"))));
				boolean IsWsciekl = false;
				// A type flagged by DO_RAPORTU is dropped as soon as any entry in m_data carries
				// the flag, either itself or on its sub-type. So at most one flagged entry ends up
				// chosen. Every m_data entry checked here must return a non-null getProfSubType().
				if(item.GetIsWsciekl())
				{
					for(int i = 0; i < m_data.size(); i++)
					{
						if(m_data.get(i).GetIsWsciekl() || m_data.get(i).getProfSubType().GetIsWsciekl())
						{
							IsWsciekl = true;
						}
					}
				}
				boolean IsUsed = false;
				for(int j = 0; j < m_data.size(); j++)
				{
					if(item.getProfCode().compareTo(m_data.get(j).getProfCode()) == 0)
					{
						IsUsed = true;
					}
				}
				// Example: with m_data holding one unflagged type "A", row "A" is left out as
				// already used, while rows "B" and a flagged "C" are both kept.
				if(!IsUsed && !IsWsciekl)
					list.add(item);
			} while (rows.moveToNext());
			return list;
		}
		list = new ArrayList<KlinikaXPStruct.ProfType>();
		return list;
	}

	/**
	 * Lists the active vaccines for one procedure code, sorted by name, and leaves out flagged
	 * vaccines when an entry of m_data is already flagged. m_data must not be null whenever a
	 * flagged row appears.
	 */
	public static ArrayList<KlinikaXPStruct.SzczepNK> getDataSubProf(ArrayList<KlinikaXPStruct.ProfType> m_data, String ProfCode, Context mContext)
	{
		String sql = "SELECT SZCZEPIONKA_ID, SZCZEP_NAME, DEF_AMOUNT, DO_RAPORTU FROM SZCZEPNK WHERE IS_ACTIVE='T' AND PROF_CODE = ? ORDER BY SZCZEP_NAME";
		InitDatabase data = new InitDatabase(mContext);
		Cursor rows = data.getReadable().rawQuery(sql, new String[] { String.valueOf(ProfCode) });
		
		ArrayList<KlinikaXPStruct.SzczepNK> list = new ArrayList<KlinikaXPStruct.SzczepNK>();
		if(rows != null && rows.moveToFirst()){
			do {
				KlinikaXPStruct.SzczepNK item = new KlinikaXPStruct.SzczepNK();
				// SZCZEPIONKA_ID is read as an integer straight from the cursor, without the
				// null-to-zero helpers.
				item.setSzczepienieId(rows.getInt(rows.getColumnIndex("SZCZEPIONKA_ID")));
				item.setSzczepName(GetValue(rows.getString(rows.getColumnIndex("SZCZEP_NAME"))));
				item.setAMount(GetValue(rows.getString(rows.getColumnIndex("DEF_AMOUNT"))));
				item.SetIsWsciekl(GetValue(rows.getString(rows.getColumnIndex("DO_RAPORTU"))));
				boolean IsWsciekl = false;
				if(item.GetIsWsciekl())
				{
					for(int i = 0; i < m_data.size()-1; i++)
					{
						if(m_data.get(i).GetIsWsciekl() || m_data.get(i).getProfSubType().GetIsWsciekl())
						{
							IsWsciekl = true;
						}
					}
				}
				if(!IsWsciekl)
					list.add(item);
			} while (rows.moveToNext());
		}
		else
		{
			list = new ArrayList<KlinikaXPStruct.SzczepNK>();
		}
		return list;
	}
	
	/**
	 * Loads the items linked to one category and examination type, joined to the price list for
	 * name, price, VAT and stock. Any failure of the query ends in the outer catch, which returns
	 * the items collected so far.
	 */
	public static ArrayList<KlinikaXPStruct.LekiAndZabiegi> getDataItemsProf(String CatId, String CodeTypeBad, Context mContext)
	{
		ArrayList<KlinikaXPStruct.LekiAndZabiegi> tmp = new ArrayList<KlinikaXPStruct.LekiAndZabiegi>();
		try
		{
			String sql = "SELECT PROFITM.ITEM_ID, CENNIK.NAZWA, QTY, CENNIK.QTY_ONHAND, ASK_QTY, CATEGORY_ID, CENNIK.JM, CENNIK.CENA_SPRZ_BRT, CENNIK.VAT_CODE, " +
			"CENNIK.FARMAKOPEA, CENNIK.IS_TOWAR, CENNIK.IS_WSCIEKL, KARENCJA, KARENCJA2, KAR_JAJA, KAR_MIOD FROM PROFITM INNER JOIN CENNIK ON CENNIK.ITEM_ID = PROFITM.ITEM_ID " +
			"WHERE IS_ACTIVE='T'  AND CATEGORY_ID = ? AND KOD_TYPU_BAD = ? ORDER BY CENNIK.NAZWA";
			InitDatabase data = new InitDatabase(mContext);
			Cursor rows = data.getReadable().rawQuery(sql, new String[] { String.valueOf(CatId), String.valueOf(CodeTypeBad) });
			if(rows != null){
				if(rows.moveToFirst()){
					do {
						KlinikaXPStruct.LekiAndZabiegi item = new KlinikaXPStruct.LekiAndZabiegi();
						try
						{
							item.SetItemId(GetValue(rows.getString(rows.getColumnIndex("ITEM_ID"))));
							item.SetNazwa(GetValue(rows.getString(rows.getColumnIndex("NAZWA"))));
							// This QTY value can be overwritten further down, depending on
							// IS_TOWAR.
							item.UseCount = GetDoubleValue(rows.getString(rows.getColumnIndex("QTY")));
							item.QtyAsk = GetValue(rows.getString(rows.getColumnIndex("ASK_QTY"))).compareTo("T") == 0;
							item.SetJM(GetValue(rows.getString(rows.getColumnIndex("JM"))));
							item.SetCenaSprzBrt(GetDoubleValue(rows.getString(rows.getColumnIndex("CENA_SPRZ_BRT"))));
							item.SetFromProf(true);
							item.setRP(GetValue(rows.getString(rows.getColumnIndex("FARMAKOPEA"))).compareTo("T") == 0);
							String VatCode = GetValue(rows.getString(rows.getColumnIndex("VAT_CODE")));
							// When FARMAKOPEA is 'T', the VAT code is forced to "8%" whatever
							// VAT_CODE holds.
							if(GetValue(rows.getString(rows.getColumnIndex("FARMAKOPEA"))).compareTo("T") == 0)
								VatCode = "8%";
							// Example: "23%" gives 23, "8%" gives 8 and "zw." gives 0. Any other
							// text makes parseInt throw, and the row keeps only the fields set
							// before this line.
							VatCode = VatCode.replace("%","");
							if(VatCode.compareTo("zw.") == 0)
								VatCode = "0";
							item.SetVatCode(Integer.parseInt(VatCode));
							item.SetIsTowar(GetValue(rows.getString(rows.getColumnIndex("IS_TOWAR"))).compareTo("T") == 0);
							// When IS_TOWAR is not 'T', the use count is fixed at 1 and QTY_ONHAND
							// is not read. Items with IS_TOWAR 'T' read QTY again along with the
							// stock level, and fall back to 1 if that throws.
							if(!item.GetIsTowar())
							{
								item.UseCount = 1d;
							}
							else
							{
								try
								{
									item.UseCount = GetDoubleValue(rows.getString(rows.getColumnIndex("QTY")));
									item.SetStan(GetDoubleValue(rows.getString(rows.getColumnIndex("QTY_ONHAND"))));
								}
								catch(Exception ex)
								{
									item.UseCount = 1d;
								}
							}
							item.SetIsWskiekl(GetValue(rows.getString(rows.getColumnIndex("IS_WSCIEKL"))));
							
						}
						catch(Exception ex)
						{
							ex.printStackTrace();
						}
						tmp.add(item);
					} while (rows.moveToNext());
				}
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return tmp;
	}
	
	/**
	 * Lists living animals (ZYWE='T'), optionally for one customer, with a substring search over
	 * owner, name and INDEXEL. A null or "" search means no search. p may be null.
	 */
	public static ArrayList<KlinikaXPStruct.Animals> getAnimals(String search, String CustId,  Context mContext, ProgressDialog p)
	{
		ArrayList<KlinikaXPStruct.Animals> tmp = new ArrayList<KlinikaXPStruct.Animals>();
		ArrayList<String> args = new ArrayList<String>();
		String sql = "SELECT WLASC, NAZWA, GATUNKI.OPIS as GATUNEK, RASY.OPIS as RASA, ANI_ID, ANIMALS.GATUNEK as GATUNEK_ID, CUST_ID, IS_BIG, ANIMALS.INDEXEL FROM ANIMALS " +
		"LEFT JOIN GATUNKI ON ANIMALS.GATUNEK = GATUNKI.GATUNEK_ID LEFT JOIN RASY ON ANIMALS.RASA = RASY.RASA_ID  WHERE ZYWE='T' ";
		// Each condition appends its own placeholders to args in the same order as in the SQL, so
		// the two must change together.
		if(CustId != null && CustId.compareTo("") != 0)
		{
			sql += " AND CUST_ID = ? ";
			args.add(CustId);
		}
		if(search != null && search.compareTo("") != 0)
		{
			// The same "%search%" pattern is bound three times, once for each column. Characters
			// in search are passed as they are, so a % or _ typed by the user also acts as a LIKE
			// wildcard.
			sql += " AND (ANIMALS.WLASC like ? OR ANIMALS.NAZWA like ? OR ANIMALS.INDEXEL like ?)";
			args.add("%" + search + "%");
			args.add("%" + search + "%");
			args.add("%" + search + "%");
		}
		// No space is needed before ORDER BY, because every fragment before it ends with a space
		// or a closing parenthesis.
		sql += "ORDER BY WLASC, NAZWA";
		InitDatabase data = new InitDatabase(mContext);
		Cursor rows = data.getReadable().rawQuery(sql, args.toArray(new String[0]));
		// The progress dialog's maximum is the row count, and it goes up by one for each row read
		// below. A null dialog skips both steps.
		if(p != null && rows != null)
		{
			p.setMax(rows.getCount());
			p.setProgress(0);
		}
		if(rows != null){
			if(rows.moveToFirst()){
				do {
					KlinikaXPStruct.Animals item = new KlinikaXPStruct.Animals();
					try
					{
						if(p != null)
							p.setProgress(p.getProgress() + 1);
						item.setAniId(GetValue(rows.getString(rows.getColumnIndex("ANI_ID"))));
						item.setCustId(GetValue(rows.getString(rows.getColumnIndex("CUST_ID"))));
						item.setGat(GetValue(rows.getString(rows.getColumnIndex("GATUNEK"))));
						item.setGatId(GetValue(rows.getString(rows.getColumnIndex("GATUNEK_ID"))));					
						item.setIndexel(GetValue(rows.getString(rows.getColumnIndex("INDEXEL"))));
						item.setNazwa(GetValue(rows.getString(rows.getColumnIndex("NAZWA"))));
						item.setRasa(GetValue(rows.getString(rows.getColumnIndex("RASA"))));
						item.setWlasc(GetValue(rows.getString(rows.getColumnIndex("WLASC"))));
						// IsGodpod is true only when IS_BIG is exactly 'T'. NULL and any other
						// text give false.
						item.IsGodpod = GetValue(rows.getString(rows.getColumnIndex("IS_BIG"))).compareTo("T") == 0;
					}
					catch (Exception e) {
						e.printStackTrace();
					}
					tmp.add(item);
				} while (rows.moveToNext());
			}
		}
		return tmp;
	}
	
	/**
	 * Checks its filters in a fixed order and uses only the first one set: a search text, then
	 * AniId, then CustId, then a date range, and otherwise all visits. Only the search text
	 * changes what is queried, returning matching customers instead of visits.
	 */
	public static ArrayList<KlinikaXPStruct.Visits> getVisits(String search, String CustId, String AniId, String fDate, String lDate, Context mContext, ProgressDialog p)
	{
		ArrayList<KlinikaXPStruct.Visits> tmp = new ArrayList<KlinikaXPStruct.Visits>();
		String sql = "";
		String[] args = null;
		if(search != null && search.compareTo("") != 0)
		{
			// Customer search: the pattern is matched against name, address, city, phone and SMS,
			// and binds five identical arguments.
			sql = "SELECT NAZWA, ADDRESS, CITY, PHONE, SMS, KONTO, CUST_ID FROM CUSTOMER WHERE NAZWA LIKE ? OR ADDRESS LIKE ? OR CITY LIKE ? OR PHONE LIKE ? OR SMS LIKE ? ORDER BY NAZWA";
			String pattern = "%" + search + "%";
			args = new String[] { pattern, pattern, pattern, pattern, pattern };
		}
		else
		{
			if(AniId != null && AniId.compareTo("") != 0)
			{
				sql = "SELECT WIZYTY.DATA, WIZYTY.\"HOUR\", WIZYTY.TYP_WIZ, WIZYTY.WIZ_ID, ANIMALS.NAZWA as ANI_NAME, CUSTOMER.NAZWA, CUSTOMER.CUST_ID, ANIMALS.ANI_ID, WIZYTY.AMOUNT, WIZYTY.HAS_ATTACH " +
						"FROM WIZYTY INNER JOIN CUSTOMER ON CUSTOMER.CUST_ID = WIZYTY.CUST_ID INNER JOIN ANIMALS ON ANIMALS.ANI_ID = WIZYTY.ANI_ID WHERE  WIZYTY.ANI_ID = ?  ORDER BY DATA DESC, \"HOUR\" DESC ";
				args = new String[] { AniId };
			}
			else 
			{
				if(CustId != null && CustId.compareTo("") != 0)
				{
					sql = "SELECT WIZYTY.DATA, WIZYTY.\"HOUR\", WIZYTY.TYP_WIZ, WIZYTY.WIZ_ID, ANIMALS.NAZWA as ANI_NAME, CUSTOMER.NAZWA, CUSTOMER.CUST_ID, ANIMALS.ANI_ID, WIZYTY.AMOUNT, WIZYTY.HAS_ATTACH " +
							"FROM WIZYTY INNER JOIN CUSTOMER ON CUSTOMER.CUST_ID = WIZYTY.CUST_ID INNER JOIN ANIMALS ON ANIMALS.ANI_ID = WIZYTY.ANI_ID WHERE  WIZYTY.CUST_ID = ?  ORDER BY DATA DESC, \"HOUR\" DESC ";
					args = new String[] { CustId };
				}
				else
				{	
					// The date filter applies only when both bounds are non-empty, and both are
					// inclusive. If only one is given, every visit is listed.
					if((fDate != null && fDate.compareTo("") != 0) && (lDate != null && lDate.compareTo("") != 0))
					{
						sql = "SELECT WIZYTY.DATA, WIZYTY.\"HOUR\", WIZYTY.TYP_WIZ, WIZYTY.WIZ_ID, ANIMALS.NAZWA as ANI_NAME, CUSTOMER.NAZWA, CUSTOMER.CUST_ID, ANIMALS.ANI_ID, WIZYTY.AMOUNT, WIZYTY.HAS_ATTACH " +
								"FROM WIZYTY INNER JOIN CUSTOMER ON CUSTOMER.CUST_ID = WIZYTY.CUST_ID INNER JOIN ANIMALS ON ANIMALS.ANI_ID = WIZYTY.ANI_ID WHERE  WIZYTY.DATA >= ? AND WIZYTY.DATA <= ? ORDER BY DATA DESC, \"HOUR\" DESC ";
						args = new String[] { fDate, lDate };
					}
					else
					{
						sql = "SELECT WIZYTY.DATA, WIZYTY.\"HOUR\", WIZYTY.TYP_WIZ, WIZYTY.WIZ_ID, ANIMALS.NAZWA as ANI_NAME, CUSTOMER.NAZWA, CUSTOMER.CUST_ID, ANIMALS.ANI_ID, WIZYTY.AMOUNT, WIZYTY.HAS_ATTACH " +
								"FROM WIZYTY INNER JOIN CUSTOMER ON CUSTOMER.CUST_ID = WIZYTY.CUST_ID INNER JOIN ANIMALS ON ANIMALS.ANI_ID = WIZYTY.ANI_ID  ORDER BY DATA DESC, \"HOUR\" DESC ";
					}
				}
			}
		}
		InitDatabase data = new InitDatabase(mContext);
		Cursor rows = data.getReadable().rawQuery(sql, args);
		if(p != null && rows != null)
		{
			p.setMax(rows.getCount());
			p.setProgress(0);
		}
		if(rows != null){
			if(rows.moveToFirst()){
				do {
					KlinikaXPStruct.Visits item = new KlinikaXPStruct.Visits();
					try
					{
						if(p != null)
							p.setProgress(p.getProgress() + 1);
						// Tests search the same way the query was chosen, so each row is read with
						// the column set its query selected.
						if(search != null && search.compareTo("") != 0)
						{
							// customer search: address and city are shown in the date and animal columns
							try
							{
								item.setWizId("");
								item.setWizType(0);
								item.setDataWiz(GetValue(rows.getString(rows.getColumnIndex("ADDRESS"))));
								item.setCustName(GetValue(rows.getString(rows.getColumnIndex("NAZWA"))));
								item.setAnimalName(GetValue(rows.getString(rows.getColumnIndex("CITY"))));
								item.setCustId(GetValue(rows.getString(rows.getColumnIndex("CUST_ID"))));
								item.setAniId("");
								// In customer rows the amount shown is the customer's KONTO, and
								// visit id, animal id and attachment are all "".
								item.setAmount(GetValue(rows.getString(rows.getColumnIndex("KONTO"))));
								item.setAttach("");							
							}catch(Exception ex)
							{
								ex.printStackTrace();
							}
						}
						else
						{
							try
							{
								item.setWizId(GetValue(rows.getString(rows.getColumnIndex("WIZ_ID"))));
								// TYP_WIZ goes through GetIntValue, so a NULL or non-numeric type
								// becomes 0. DATA and HOUR are joined with a space, for example a
								// date value plus " " plus a time value.
								item.setWizType(GetIntValue(rows.getString(rows.getColumnIndex("TYP_WIZ"))));
								item.setDataWiz(GetValue(rows.getString(rows.getColumnIndex("DATA"))) + " " + GetValue(rows.getString(rows.getColumnIndex("HOUR"))));
								item.setCustName(GetValue(rows.getString(rows.getColumnIndex("NAZWA"))));
								item.setAnimalName(GetValue(rows.getString(rows.getColumnIndex("ANI_NAME"))));
								item.setCustId(GetValue(rows.getString(rows.getColumnIndex("CUST_ID"))));
								item.setAniId(GetValue(rows.getString(rows.getColumnIndex("ANI_ID"))));
								item.setAmount(GetValue(rows.getString(rows.getColumnIndex("AMOUNT"))));
								item.setAttach(GetValue(rows.getString(rows.getColumnIndex("HAS_ATTACH"))));
							}
							catch (Exception e) {
								
							}
						}
					}
					catch (Exception e) {
						e.printStackTrace();
					}
					// Each row is added even when a read failed, so it can have some fields unset.
					tmp.add(item);
				} while (rows.moveToNext());
			}
		}
		return tmp;
	}
	
	/**
	 * Returns the dose text for the animal's species if a row exists, otherwise the item's
	 * DAWKOWANIE from the price list, and "" when neither exists or the query throws.
	 */
	public static  String getDawka(String ItemId, String AniId, Context mContext)
	{
		String res = "";
		// Both queries cast the dose column to varchar(1000) and name it DAWKA, so one column name
		// reads the result of either.
		String sql1 = "SELECT CAST(DAWKA as varchar(1000)) AS DAWKA FROM DAWKIITM INNER JOIN ANIMALS ON ANIMALS.GATUNEK = DAWKIITM.GATUNEK_ID WHERE ITEM_ID = ? AND ANI_ID = ?";
		String sql2 = "SELECT CAST(DAWKOWANIE as varchar(1000)) AS DAWKA FROM CENNIK WHERE ITEM_ID = ?";
		InitDatabase data = new InitDatabase(mContext);
		SQLiteDatabase db = data.getReadable();
		try
		{
			Cursor rows = db.rawQuery(sql1, new String[] { String.valueOf(ItemId), String.valueOf(AniId) });
			if(rows != null && rows.moveToFirst() )	{
				res = GetValue(rows.getString(rows.getColumnIndex("DAWKA")));
			} 
			else
			{
				// Runs only when the species query returns no row. A species row whose dose is
				// NULL still wins and gives "".
				Cursor rows1 = db.rawQuery(sql2, new String[] { String.valueOf(ItemId) });
				if(rows1 != null && rows1.moveToFirst())
					res = GetValue(rows1.getString(rows1.getColumnIndex("DAWKA")));
				else
					res = "";
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return res;		
	}
}

package main.klinikaxp;

import android.text.format.Time;
import android.util.Log;

import common.ComProc;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONArray;

/**
 * Outer holder whose four private fields are read only through their getters; the no-argument
 * constructor sets none of them, so they start as null.
 */
public class KlinikaXPStruct {

  public Clients getClient() {
    return Client;
  }

  public Animals getAnimal() {
    return Animal;
  }

  public Visits getVisit() {
    return Visit;
  }

  public MagazinItem getMagazin() {
    return Magazin;
  }

  private Clients Client;
  private Animals Animal;
  private Visits  Visit;
  private MagazinItem Magazin;

  public KlinikaXPStruct()
  {
  }

  /**
   * Holds a user name, password and numeric ID exactly as the caller sets them; the strings read
   * null and ID reads 0 until set.
   */
  public static class loginUserPass {
    private String User;
    public String GetUser() {
      return User;
    }
    public void SetUser(String User) { this.User = User; }

    private String Pass;
    public String GetPass() {
      return Pass;
    }
    public void SetPass(String Pass) {
      this.Pass = Pass;
    }

    private int ID;
    public int GetID() { return ID; }
    public void SetID(int ID) { this.ID = ID; }
  };
  /**
   * Same shape as loginUserPass but for a vetcode and token pair; unset strings read null and ID
   * reads 0.
   */
  public static class loginVetcode {
    private String vetcode;
    public String GetVetcode() {
      return vetcode;
    }
    public void Setvetcode(String vetcode) { this.vetcode = vetcode; }

    private String token;
    public String Gettoken() {
      return token;
    }
    public void Settoken(String token) {
      this.token = token;
    }

    private int ID;
    public int GetID() { return ID; }
    public void SetID(int ID) { this.ID = ID; }
  };

  /**
   * Pairs an option string with a JSONArray; setJSON stores the given array reference itself, so
   * later changes to that array show through getJSON.
   */
  public static class dataCache {
    private String opt;
    private JSONArray jArray;

    public String getOpt() {
      return opt;
    }
    public JSONArray getJSON() { return jArray; }
    public void setOpt(String opt) {
      this.opt = opt;
    }
    public void setJSON(JSONArray jArray) { this.jArray = jArray; }
  };

  /**
   * Bundles a list of name-value parameters with an action name, description and step number, all
   * null until set. getStepWiz and setStep read and write the same WizStep field.
   */
  public static class ThreadAction
  {
    private List<NameValuePair> opt = null;
    private String ActName;
    private String Desc;
    private Integer WizStep;

    public List<NameValuePair> getOpt() {
      return opt;
    }
    public void  setOpt(List<NameValuePair> Value) { opt = Value; }

    public String getActName()
    {
      return ActName;
    }
    public void  setActName(String Value) { ActName = Value; }

    public String getDesc()
    {
      return Desc;
    }
    public void  setDesc(String Value) { Desc = Value; }

    public Integer getStepWiz()
    {
      return WizStep;
    }
    public void  setStep(Integer Value) { WizStep = Value; }
  }

  /**
   * Client record; every field reads null until its setter runs, and Konto is the only one
   * converted from text.
   */
  public static class Clients {
    private String CustId;
    public String getCustId() {
      return CustId;
    }
    public void setCustId(String CustId) { this.CustId = CustId; }

    private String Nazwa;
    public String getNazwa() {
      return Nazwa;
    }
    public void setNazwa(String Nazwa) { this.Nazwa = Nazwa; }

    private String Address;
    public String getAddress() {
      return Address;
    }
    public void setAddress(String Address) {
      this.Address = Address;
    }

    private String City;
    public String getCity() {
      return City;
    }
    public void setCity(String City) { this.City = City; }

    private String Phone;
    public String getPhone() {
      return Phone;
    }
    public void setPhone(String Phone) { this.Phone = Phone; }

    private Double Konto;
    public Double getKonto() {
      return Konto;
    }
    /**
     * Any exception while reading the text is caught, logged under "KLINIKAXStruct", and leaves
     * Konto at 0.0; this covers a null argument and text that Double.valueOf rejects. An empty
     * string also ends at 0.0. For example, "12.5" stores 12.5 and "abc" stores 0.0.
     */
    public void setKonto(String Konto)
    {
      try {
        if (Konto.toString() != "")
              this.Konto = Double.valueOf(Konto);
        else
              this.Konto = 0.0;
      }
      catch(Exception e)
      {
        this.Konto = 0.0;
        Log.e("KLINIKAXStruct","function setKonto: "+e.toString());
      }
    }
  }

  /**
   * Animal record; Indexel and Lissetky start as empty strings, IsGodpod is a Boolean object that
   * stays null until assigned, and the other strings read null until set. getRasae is the getter
   * paired with setRasa.
   */
  public static class Animals {
    public Boolean IsGodpod;
    private String Indexel = "";
    public String getIndexel() {
      return Indexel;
    }
    public void setIndexel(String Value) {
      this.Indexel = Value;
    }
    private String Gat;
    private String GatId;
    private String Nazwa;
    private String Rasa;
    private String AniId;
    private String Wlasc;
    private String CustId;

    public String Lissetky = "";

    public String getNazwa()
    {
      return Nazwa;
    }
    public void setNazwa(String Nazwa) {this.Nazwa = Nazwa;}

    public String getWlasc()
    {
      return Wlasc;
    }
    public void setWlasc(String Wlasc)
    {
      this.Wlasc = Wlasc;
    }

    public String getGat() {
      return Gat;
    }
    public void setGat(String Gat) { this.Gat = Gat; }

    public String getRasae() {
      return Rasa;
    }
    public void setRasa(String Rasa) {
      this.Rasa = Rasa;
    }

    public String getAniId() {
      return AniId;
    }
    public void setAniId(String AniId) {
      this.AniId = AniId;
    }

    public String getGatId()
    {
      return GatId;
    }
    public  void setGatId(String GatId)
    {
      this.GatId = GatId;
    }

    //Id klienta ktorego jest to zwierze
    public String getCustId()
    {
      return CustId;
    }
    //Ustawienie id klienta ktoremu przypisujemy to zwierze
    public void  setCustId(String CustId)
    {
      this.CustId = CustId;
    }
  }

  /**
   * Visit record; aMount starts at 0, Attach at false and doctorId at 0, while WizType is a null
   * Integer until setWizType runs, with getWizTypee as its getter.
   */
  public static class Visits {
    private String AniId;
    private String CustId;
    private String AnimalName;
    private String CustName;
    private String DataWiz;
    private String WizId;
    private double aMount;
    private Integer WizType;
    private boolean Attach;

    public Integer doctorId = 0;

    public String getWizId()
    {
      return WizId;
    }
    public void setWizId(String WizId)
    {
      this.WizId = WizId;
    }

    public String getDataWiz()
    {
      return DataWiz;
    }
    public void setDataWiz(String DataWiz)
    {
      this.DataWiz = DataWiz;
    }

    public String getCustName()
    {
      return CustName;
    }
    public void setCustName(String CustName)
    {
      this.CustName = CustName;
    }

    public String getAnimalName()
    {
      return AnimalName;
    }
    public void setAnimalName(String AnimalName)
    {
      this.AnimalName = AnimalName;
    }

    public Integer getWizTypee() { return WizType; }
    public void setWizType(Integer WizType)
    {
      this.WizType = WizType;
    }

    public String getAniId()
    {
      return AniId;
    }
    public void setAniId(String Aniid)
    {
      this.AniId = Aniid;
    }

    public String getCustId()
    {
      return CustId;
    }
    public void setCustId(String CustId)
    {
      this.CustId = CustId;
    }

    public double getAmount()
    {
      return aMount;
    }
    /**
     * Empty text gives 0 through the else branch, and any parse failure or null argument gives 0
     * through the catch, with nothing logged; for example, "45.50" stores 45.5.
     */
    public void setAmount(String Amount) {
      try
      {
        if (Amount.compareTo("") != 0)
            aMount = Double.parseDouble(Amount);
        else
            aMount = 0;
      }
      catch (Exception e)
      {
          aMount = 0;
      }
    }

    public boolean getAttach()
    {
      return Attach;
    }
    /**
     * Only the exact string "T" gives true, so "t", "F" and "" all give false; a null argument
     * throws inside the try, is logged, and leaves Attach false.
     */
    public void setAttach(String Attach)
    {
      try
      {
        if (Attach.compareTo("T") != 0)
              this.Attach = false;
        else
              this.Attach = true;
      }
      catch(Exception e)
      {
          Log.e("Struct_Visits","Error in setAttach: "+e.getMessage());
        this.Attach = false;
      }
    }
  }

  /**
   * Menu entry with an id, a caption and an image resource id, zero or empty until assigned.
   */
  public static class MainMenuItem
  {
    public int id = 0;
    public String text = "";
    public int resourceImage = 0;
  }

  /**
   * List row holder with row text, a title, and an image resource id that defaults to 0.
   */
  public static class ImageItem
  {
    public String rowText = "";
    public String Title = "";
    public int ImageResource;
  }

  /**
   * Stock item; the constructor sets ItemId to "", the price to 0 and QtyOnHand to an empty list,
   * so AddQtyOnHand can append at once. Nazwa, JM, IsTowar and AvgCost read null until set.
   */
  public static class MagazinItem
  {
    public MagazinItem()
    {
      ItemId = "";
      QtyOnHand = new ArrayList<QtyOnMagazin>();
      CenaSprzBrt = 0;
    }
    private String ItemId;
    private String Nazwa;
    private String JM;
    private String IsTowar;
    private String AvgCost;
    private double CenaSprzBrt;

    private ArrayList<QtyOnMagazin> QtyOnHand;

    public String getItemId()
    {
      return ItemId;
    }
    public void setItemId(String ItemId)
    {
      this.ItemId = ItemId;
    }

    public String getNazwa()
    {
      return Nazwa;
    }
    public void setNazwa(String Nazwa)
    {
      this.Nazwa = Nazwa;
    }

    public ArrayList<QtyOnMagazin> getQtyOnHand()
    {
      return QtyOnHand;
    }
    /**
     * Appends one QtyOnMagazin per call with no merging, so two calls for the same Mag leave two
     * entries. A null or empty quantity gives Count 0; any other text is parsed and passed through
     * ComProc.RoundValue with 3 before being stored. Text that parseDouble rejects is not caught
     * here, so its NumberFormatException reaches the caller and nothing is appended.
     */
    public void  AddQtyOnHand(String QtyOnHand,String Mag)
    {
      QtyOnMagazin Qty = new QtyOnMagazin();
      Qty.Mag = Mag;
      if (QtyOnHand!=null)
      {
          if (QtyOnHand.compareTo("") !=0) {
              Double value = Double.parseDouble(QtyOnHand);
              Qty.Count = ComProc.RoundValue(value, 3);
          }
          else
              Qty.Count = 0;
      }
      else
          Qty.Count = 0;

      this.QtyOnHand.add(Qty);
    }

    public String getJM()
    {
      return JM;
    }
    public void setJM(String JM)
    {
      this.JM = JM;
    }

    public String getIsTowar()
    {
      return IsTowar;
    }
    public void setIsTowar(String IsTowar)
    {
      this.IsTowar = IsTowar;
    }

    public String getAvgCost()
    {
      return AvgCost;
    }
    public void setAvgCost(String AvgCost)
    {
      this.AvgCost = AvgCost;
    }

    /**
     * The price is kept as a double and returned as text after ComProc.Round100; reading it never
     * changes the stored value.
     */
    public String getCenaSprzBrt() {

      return Double.toString(ComProc.Round100(this.CenaSprzBrt));
    }
    /**
     * Parse failures, including a null argument, are logged and reset the price to 0, whereas
     * AvgCost is kept as raw text with no parsing.
     */
    public void setCenaSprzBrt(String CenaSprzBrt) {

      try
      {
        this.CenaSprzBrt = Double.parseDouble(CenaSprzBrt);
      }
      catch(Exception e)
      {
          if (e!=null)
              Log.e("setCenaSprzBrt",e.getMessage());

        this.CenaSprzBrt = 0;
      }
    }
  }

  /**
   * One warehouse code paired with its quantity, as built by MagazinItem.AddQtyOnHand.
   */
  public static class QtyOnMagazin
  {
    public String Mag;
    public double Count;
  }


  /**
   * Collects delivery lots for one item together with Use, a running total of the quantity marked
   * for use; the constructor gives an empty list, ItemId "" and Use 0.
   */
  public static class MagDost
  {
    private String ItemId;
    private ArrayList<MagDostItem> Dost;
    private double Use;

    public MagDost()
    {
      ItemId = "";
      Dost = new ArrayList<MagDostItem>();
      Use = 0;
    }

    public String getItemId()
    {
      return ItemId;
    }
    public void setItemId(String itemId) {
      this.ItemId = itemId;
    }

    public ArrayList<MagDostItem> getDost()
    {
      return  Dost;
    }

    public void setUse(double value)
    {
      Use = value;
    }
    public double getUse()
    {
      return Use;
    }

    public void AddDost(MagDostItem d)
    {
      boolean found = false;

      for (int i=0;i<Dost.size();i++)
      {
        if (Dost.get(i).getSeria().compareTo(d.getSeria())==0 && Dost.get(i).getItemId().compareTo(d.getItemId())==0)
        {
          Dost.get(i).setQty(Dost.get(i).getQty() + d.getQty());
          found = true;
        }
      }

      if (!found)
        Dost.add(d.clone());

    }
    /**
     * Uses the same merge rule as the overload above, reading Seria, ItemId and Qty from the
     * document line. A new lot is built field by field because DocDtlItem is a different type, and
     * its DATA and DOC_DOST fields are not carried over.
     */
    public void AddDost(DocDtlItem d)
    {
      boolean found = false;

      for (int i=0;i<Dost.size();i++)
      {
        if (Dost.get(i).getSeria().compareTo(d.getSeria())==0 && Dost.get(i).getItemId().compareTo(d.getItemId())==0)
        {
          Dost.get(i).setQty(Dost.get(i).getQty() + d.getQty());
          found = true;
        }
      }

      if (!found) {
        MagDostItem o1 = new MagDostItem();
        o1.setDocId(d.getDocId());
        o1.setSeqNr(d.getSeqNr());
        o1.setLotId(d.getLotId());
        o1.setItemId(d.getItemId());
        o1.setToDownQty(d.getQty());
        o1.setQty(d.getQty());
        o1.setSeria(d.getSeria());
        o1.setDostawca(d.getDostawca());
        o1.setDataWazn(d.getDataWazn());
        o1.setMagazyn(d.getMagazyn());
        o1.setCena(d.getCena());
        o1.DO_OPISU = d.getDoOpisu();
        Dost.add(o1);
      }

    }
  }

  public static class MagDostItem
  {
    private String DOC_ID;
    private String SEQ_NR;
    private String LOT_ID;
    private String ITEM_ID;
    private double  QTY;
    private String SERIA;
    private String DOSTAWCA;
    private String DATA_WAZN;
    private String MAGAZYN;
    private double CENA;

    public MagDostItem()
    {
      DOC_ID = "";
      SEQ_NR = "";
      LOT_ID = "";
      ITEM_ID = "";
      QTY = 0;
      SERIA = "";
      DOSTAWCA = "";
      DATA_WAZN = "";
      MAGAZYN = "";
      CENA = 0;
      toDownQty = 0;
    }

    private double toDownQty;
    public double getToDownQty()
    {
      return toDownQty;
    }
    public void setToDownQty(double toDownQty)
    {
      this.toDownQty = toDownQty;
    }

    public void setDocId(String DocId)
    {
      this.DOC_ID = DocId;
    }
    public String getDocId()
    {
      return DOC_ID;
    }

    public void setSeqNr(String SeqNr)
    {
      this.SEQ_NR = SeqNr;
    }
    public String getSeqNr()
    {
      return SEQ_NR;
    }

    public void setLotId(String LotId)
    {
      this.LOT_ID = LotId;
    }
    public String getLotId()
    {
      return LOT_ID;
    }

    public void setItemId(String ItemId)
    {
      this.ITEM_ID = ItemId;
    }
    public String getItemId()
    {
      return ITEM_ID;
    }

    public void setQty(double qty)
    {
      this.QTY = qty;
    }
    /**
     * On text that parseDouble rejects, or on a null argument, the error is logged and QTY keeps
     * whatever value it had instead of being reset to 0.
     */
    public void setQty(String qty)
    {
      try
      {
        this.QTY = Double.parseDouble(qty);
      }
      catch(NumberFormatException e)
      {
        Log.e("DocDtl",e.getMessage());
      }
      catch(Exception e)
      {
        Log.e("DocDtl",e.getMessage());
      }
    }
    /**
     * Returns QTY passed through ComProc.RoundValue with 3, so sums built from getQty, as in
     * MagDost.AddDost and UseDost, work on that value rather than on the raw field.
     */
    public double getQty()
    {
      return ComProc.RoundValue(QTY,3);
    }

    public void setSeria(String value)
    {
      this.SERIA = value;
    }
    public String getSeria() {
      return this.SERIA;
    }

    public void setDostawca(String value)
    {
      this.DOSTAWCA = value;
    }
    public String getDostawca()
    {
      return this.DOSTAWCA;
    }

    public void setDataWazn(String value) {
      this.DATA_WAZN = value;
    }
    public String getDataWazn() {
      return this.DATA_WAZN;
    }

    public void setMagazyn(String value)
    {
      this.MAGAZYN = value;
    }
    public String getMagazyn()
    {
      return this.MAGAZYN;
    }

    public void setCena(double value)
    {
      CENA = value;
    }
    /**
     * Same rule as setQty(String): a failed parse is logged and CENA keeps its previous value.
     */
    public void setCena(String value)
    {
      try
      {
        this.CENA = Double.parseDouble(value);
      }
      catch(NumberFormatException e)
      {
        Log.e("DocDtl",e.getMessage());
      }
      catch(Exception e)
      {
        Log.e("DocDtl",e.getMessage());
      }
    }
    public double getCena()
    {
      return CENA;
    }

    public boolean DO_OPISU;

    protected MagDostItem clone()
    {
      MagDostItem t = new MagDostItem();
      t.setDocId(DOC_ID);
      t.setSeqNr(SEQ_NR);
      t.setLotId(LOT_ID);
      t.setItemId(ITEM_ID);
      t.setQty(QTY);
      t.setSeria(SERIA);
      t.setDostawca(DOSTAWCA);
      t.setDataWazn(DATA_WAZN);
      t.setMagazyn(MAGAZYN);
      t.setCena(CENA);
      t.setToDownQty(toDownQty);
      t.DO_OPISU = DO_OPISU;

      return t;
    }
  }

  /**
   * Item line holding a price, a VAT code, discount percentages and discount state, the karencja
   * and dosage texts, and delivery lots. UseCount starts at 1 and PozCount at 0, and getRabatValue
   * multiplies by their sum for goods. Dost holds the raw lots, and GroupDost holds a merged copy
   * that calcGroupDost rebuilds after each change.
   */
  public static class LekiAndZabiegi
  {
    private boolean IsTowar;
    private String ItemId;
    private String Nazwa;
    private double Stan;
    private double CenaSprzBrt;
    private String JM;
    private int VatCode;
    private boolean IsWskiekl = false;

    public double UseCount = 1;
    public double PozCount = 0;

    public String Dosage = null;
    public String Warning = null;
    public String karencjaMleko = null;
    public String karencjaMieso = null;
    public String karencjaJaja = null;
    public String karencjaMiod = null;

    public String ChorobaId = "";
    public String ChorobaPol = "";

    /**
     * Extra days added to each karencja day count when the Poz flag is true; getDosage also
     * reports them.
     */
    public int DaysLeft = 0;

    public boolean do_opisu = false;

    /**
     * Builds one text block from the four karencja strings in a fixed order, skipping any that is
     * null or empty. Each one present adds a label line with its raw text, then a line with the
     * end date from getKarrencjaDate, which takes its day count from getKarrencjaDays. For
     * example, karencjaMieso "28 dni" with Poz true and DaysLeft 3 adds 31 days to Date. With all
     * four absent the result is "".
     */
    public String getKarencja(String Date, Boolean Poz) {

      String s = "";
      if (karencjaJaja != null) {
        if (karencjaJaja.compareTo("")!= 0)  {
          s+="Jaja: " + karencjaJaja+"\n";
          s+="(do "+getKarrencjaDate(Date,getKarrencjaDays(karencjaJaja,Poz))+")\n";
        }
      }
      if (karencjaMieso != null) {
        if (karencjaMieso.compareTo("")!= 0)
        {
          s += "Mięso: " + karencjaMieso+"\n";
          s += "(do "+getKarrencjaDate(Date,getKarrencjaDays(karencjaMieso,Poz))+")\n";
      }
      }
      if (karencjaMiod != null) {
        if (karencjaMiod.compareTo("")!= 0) {
          s += "Miód: " + karencjaMiod+"\n";
          s+="(do "+getKarrencjaDate(Date,getKarrencjaDays(karencjaMiod,Poz))+")\n";
      }
      }
      if (karencjaMleko != null) {
        if (karencjaMleko.compareTo("") !=0) {
          s += "Mleko: " + karencjaMleko+"\n";
            s+="(do "+getKarrencjaDate(Date,getKarrencjaDays(karencjaMleko,Poz))+")\n";
      }
      }

      if (s.compareTo("")==0) s = "";

      return s;
    }

    /**
     * Parses Date as yyyy-MM-dd in the default locale and time zone, then adds Days to the day of
     * month; Calendar.add carries any overflow into later months or years. Text that does not
     * parse returns "" instead of throwing.
     */
    public String getKarrencjaDate(String Date,Integer Days)
    {
      SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
      String   reportDate="";
      Calendar cal = Calendar.getInstance();

      try
      {
        cal.setTime(sdf.parse(Date));
      }
      catch (ParseException s)
      {
        return reportDate;
      }

      cal.add(Calendar.DAY_OF_MONTH, Days);
      reportDate = sdf.format(cal.getTime());

      return reportDate;
    }

    /**
     * Removes every non-digit character and parses what is left, so "28 dni" gives 28, and
     * DaysLeft is added when addDaysLeft is true. Text with no digits leaves an empty string,
     * parseInt throws and the result is 0; a null flag throws when unboxed inside the try and also
     * gives 0.
     */
    public Integer getKarrencjaDays(String Karr,Boolean addDaysLeft)
    {
      String strNumber = Karr.replaceAll("[^\\d]","");
      Integer i;
      try
      {
        if (addDaysLeft)
             i = Integer.parseInt(strNumber)+DaysLeft;
        else
             i = Integer.parseInt(strNumber);
      }
      catch (Exception e)
      {
        i = 0;
      }

      return i;
    }

    /**
     * Starts from Dosage and appends a note naming DaysLeft only when DaysLeft is above 0 and poz
     * is true; poz is read only after the DaysLeft check passes.
     */
    public String getDosage(String Date,Boolean poz)
    {
      String s = "";

      s += Dosage;

      if (DaysLeft > 0 && poz)
           s+= "\nDla leków pozostawionych przez "+Integer.toString(DaysLeft)+"dni.";

      return s;
    }

    /**
     * True while CenaSprzBrt holds the discounted price. calcRabat runs only while it is false and
     * calcUnRabat only while it is true, so each discount is applied or removed at most once in
     * turn.
     */
    private boolean IsRabat = false;

    private boolean RP = false;
    public boolean isRP() {
      return RP;
    }
    public void setRP(boolean rP) {
      RP = rP;
    }

    private double RabatTw = 0;
    private double RabatUsl = 0;

    private boolean FromProf = false;
    private Integer ProfId;

    public boolean QtyAsk = false;

    /**
     * Dost is the raw lot list handed to setDost; GroupDost is this item's own MagDost of entries
     * merged by Seria and ItemId.
     */
    private MagDost Dost;
    private MagDost GroupDost;

    /**
     * Rebuilds GroupDost before returning it, so the merged view reflects the current raw lots;
     * getDostAll returns the raw MagDost itself.
     */
    public MagDost getDost()
    {
        calcGroupDost();
        return GroupDost;
    }

    public MagDost getDostAll()
    {
      return Dost;
    }

    /**
     * Clears the grouped list and re-adds each raw lot through MagDost.AddDost, which merges equal
     * Seria and ItemId pairs and clones new ones, so grouped entries never share objects with
     * Dost. For example, raw lots A/1 with qty 2 and A/1 with qty 3 become one grouped lot A/1
     * with qty 5, carrying the first lot's DocId. GroupDost's Use is not touched here.
     */
    public void calcGroupDost()
    {
      GroupDost.Dost.clear();

      for (int i=0;i<Dost.Dost.size();i++)
      {
          GroupDost.AddDost(Dost.Dost.get(i));
      }

    }
    /**
     * Keeps the given MagDost itself rather than a copy, so changes made through the caller's
     * reference also change this item's lots; the grouped view is rebuilt straight away.
     */
    public void setDost(MagDost dost)
    {
      Dost = dost;
      calcGroupDost();
    }

    /**
     * Both lists must exist before setDost, UseDost or getDost run, since calcGroupDost reads them
     * without null checks; ProfId starts at 0.
     */
    public LekiAndZabiegi()
    {
      Dost = new MagDost();
      GroupDost = new MagDost();
      ProfId = 0;
    }

    public void UseDost(String seria,String itemId,double qty)
    {
      double toQty = qty;
      for (int i=0;i<Dost.getDost().size() && toQty!=0;i++)
      {
        if (Dost.getDost().get(i).getSeria().compareTo(seria)==0 && Dost.getDost().get(i).getItemId().compareTo(itemId)==0) {


        if (Dost.getDost().get(i).getQty() >= toQty) {
          Dost.getDost().get(i).setToDownQty(toQty);
          Dost.getDost().get(i).setQty(Dost.getDost().get(i).getQty() - toQty);
          toQty = 0;
          Dost.setUse(Dost.getUse() + Dost.getDost().get(i).getToDownQty());
        } else {
          Dost.getDost().get(i).setToDownQty(Dost.getDost().get(i).getQty());
          Dost.setUse(Dost.getUse() + Dost.getDost().get(i).getQty());
          toQty -= Dost.getDost().get(i).getQty();
          Dost.getDost().get(i).setQty(0);
         }
        }
      }
      calcGroupDost();
    }

    public void NotUseDost(String seria,String itemId)
    {
      for (int i=0;i<Dost.getDost().size();i++)
      {
        if (Dost.getDost().get(i).getSeria().compareTo(seria)==0 && Dost.getDost().get(i).getItemId().compareTo(itemId)==0) {
          Dost.getDost().get(i).setQty(Dost.getDost().get(i).getQty() + Dost.getDost().get(i).getToDownQty());
          Dost.setUse(Dost.getUse() - Dost.getDost().get(i).getToDownQty());
          Dost.getDost().get(i).setToDownQty(0);
        }
      }
      calcGroupDost();
    }

    public String GetItemId() {
      return ItemId;
    }

    public void   SetItemId(String ItemId) {
      this.ItemId = ItemId;
    }

    public String masterItemId = "";
    public boolean isMaster = false;
    public String GetNazwa()
    {
      return (masterItemId.compareTo("")==0)?Nazwa:Nazwa;
    }

    public void     SetNazwa(String Nazwa) {
      this.Nazwa = Nazwa;
    }

    public double GetStan() {
      return Stan;
    }
    public void   SetStan(double Stan) {
      this.Stan = Stan;
    }

    public String GetJM() {
      return JM;
    }
    public void   SetJM(String JM) {
      this.JM = JM;
    }

    /**
     * Returns the stored gross price through ComProc.Round100 without changing the field.
     */
    public double GetCenaSprzBrt() {
      return ComProc.Round100(CenaSprzBrt);
    }
    public void   SetCenaSprzBrt(double CenaSprzBrt) {
      this.CenaSprzBrt = CenaSprzBrt;
    }

    public boolean GetIsTowar() {
      return IsTowar;
    }
    public void SetIsTowar(boolean IsTowar) {
      this.IsTowar = IsTowar;
    }

    public int GetVatCode() { return VatCode; }
    public void SetVatCode(int VatCode) { this.VatCode = VatCode; }

    /**
     * Works back from the current gross price to net using the old VatCode, then applies the new
     * rate, which is why VatCode is changed last. For example, a price of 123 at code 23 moved to
     * code 8 gives 123 × 100 / 123 = 100 net, then 100 × 1.08 = 108 before rounding. Net goes
     * through ComProc.Round4 and the new price through ComProc.Round100.
     */
    public void changeVatCode(int NewVatCode)
    {
      double vatDouble = NewVatCode;

      double vat = vatDouble/100;


      double netto = ComProc.Round4(CenaSprzBrt * 100 / (VatCode+100));

      CenaSprzBrt = ComProc.Round100(netto * (1+vat));

      VatCode = NewVatCode;
    }

    public boolean GetIsWskiekl() { return IsWskiekl; }
    /**
     * Only the exact "T" sets true; a null argument is not caught here and throws from compareTo.
     */
    public void SetIsWskiekl(String IsWskiekl) {
        if (IsWskiekl.compareTo("T")==0)
            this.IsWskiekl = true;
        else
            this.IsWskiekl = false;
    }

    public boolean GetFromProf() { return FromProf; }
    public void SetFromProf(boolean FromProf) { this.FromProf = FromProf; }

    public Integer GetProfId() { return ProfId; }
    public void SetProfId(Integer ProfId) { this.ProfId = ProfId; }

    public double GetRabatTw() { return RabatTw; }
    public void SetRabatTw(double RabatTw) { this.RabatTw = RabatTw; }

    public double GetRabatUsl() { return RabatUsl; }
    public void SetRabatUsl(double RabatUsl) { this.RabatUsl = RabatUsl; }

    /**
     * For goods, the amount is the RabatTw percentage of the price times UseCount plus PozCount.
     * For services, it is the price less the price reduced by RabatUsl, for one unit. It reads
     * CenaSprzBrt as it stands, so after calcRabat the base is the discounted price. For example,
     * goods at 50 with RabatTw 10, UseCount 1 and PozCount 1 give 50 × 0.1 × 2 = 10, and a service
     * at 80 with RabatUsl 25 gives 80 − 60 = 20. A zero percentage gives 0.
     */
    public double getRabatValue()
    {
      double value = 0;

      if (IsTowar) {
        if (RabatTw !=0)
          value = ComProc.Round100((CenaSprzBrt * ((double) RabatTw / (double) 100) * (UseCount + PozCount)));
      } else
      {
          if (RabatUsl !=0)
              value = CenaSprzBrt - ComProc.Round4(CenaSprzBrt*((100-RabatUsl)/100));
      }

      return value;
    }

    /**
     * Lowers the price by the goods or the service percentage, chosen by IsTowar, and sets
     * IsRabat; a zero percentage leaves both price and flag alone. For example, 200 with RabatTw
     * 15 computes 200 × 85 / 100 = 170, and a second call changes nothing.
     */
    public void calcRabat()
    {
      if (!IsRabat) {
        if (IsTowar) {
          if (RabatTw != 0) {
            CenaSprzBrt = ComProc.Round100(CenaSprzBrt * ((100 - (double) RabatTw) / (double) 100));
            IsRabat = true;
          }
        }
        else
        {
          if (RabatUsl != 0) {
            CenaSprzBrt = ComProc.Round100(CenaSprzBrt * ((100 - (double) RabatUsl) / (double) 100));
            IsRabat = true;
          }
        }
      }
    }

    /**
     * Reverses calcRabat by dividing by the remaining fraction, so 170 with RabatTw 15 computes
     * 170 × 100 / 85 = 200. The result goes through ComProc.Round100, and IsRabat is cleared only
     * when the matching percentage is not zero.
     */
    public void calcUnRabat()
    {
      if (IsRabat)
      {
        if (IsTowar)
        {
          if (RabatTw != 0) {
            CenaSprzBrt = ComProc.Round100(CenaSprzBrt * 100 / (100 - (double) RabatTw));
            IsRabat = false;
          }
        }
        else
        {
          if (RabatUsl != 0) {
            CenaSprzBrt = ComProc.Round100(CenaSprzBrt * 100 / (100 - (double) RabatUsl));
            IsRabat = false;
          }
        }
      }
    }

    public boolean isRabat()
    {
      return IsRabat;
    }


  }

  /**
   * Profile holding a list of items and a SzczepNK subtype, both created in the constructor, so
   * getLekZab and getProfSubType never return null. Eutanazja, IsCastration and IsWsciekl start
   * false, and WazneDni stays null until set.
   */
  public static class ProfType {
    private String ProfCode;
    private String ProfName;
    private boolean RemindOn;
    private Integer WazneDni;
    private String GatunekId;
    private double AMount;
    private boolean IsWsciekl = false;
    private ArrayList<LekiAndZabiegi> LekZab;
    private SzczepNK ProfSubType;

    public boolean Eutanazja = false;
    public boolean IsCastration = false;

    public ProfType()
    {
      LekZab = new ArrayList<LekiAndZabiegi>();
      ProfSubType = new SzczepNK();
    }

    public SzczepNK getProfSubType()
    {
      return ProfSubType;
    }

    public ArrayList<LekiAndZabiegi> getLekZab() { return LekZab; }

    public String getProfCode() {
      return ProfCode;
    }
    public void setProfCode(String ProfCode) {
      this.ProfCode = ProfCode;
    }

    public String getProfName() { return ProfName; }
    public void   setProfName(String ProfName) { this.ProfName = ProfName; }

    public Integer getWazneDni() { return WazneDni; }
    public void      setWazneDni(Integer WazneDni) { this.WazneDni = WazneDni; }

    public boolean  getRemindOn() { return RemindOn; }
    /**
     * Only the exact "T" gives true; a null argument throws inside the try, is logged, and leaves
     * the flag false.
     */
    public void   setRemindOn(String RemindOn) {
        try
        {
          if(RemindOn.compareTo("T")==0)
                this.RemindOn = true;
          else
                this.RemindOn = false;
        }
        catch(Exception e)
        {
          Log.e("setRemindOn",e.getMessage());
            this.RemindOn = false; }
    }

    public String getGatunekId() {
      return GatunekId;
    }
    public void setGatunekId(String GatunekId) {
      this.GatunekId = GatunekId;
    }

    public double getAMount() { return AMount; }
    /**
     * Empty text gives 0, and unparseable or null text is logged and also gives 0; for example,
     * "150" stores 150.0.
     */
    public void   setAMount(String AMount) {
      try
      {
        if (AMount.compareTo("")!=0)
                this.AMount = Double.parseDouble(AMount);
        else
                this.AMount = 0;
      }
      catch(Exception e)
      {
          Log.e("setRemindOn",e.getMessage());
        this.AMount = 0;
      }
    }

    public boolean GetIsWsciekl() { return IsWsciekl; }
    /**
     * Only "T" gives true; unlike setRemindOn there is no try, so a null argument throws to the
     * caller.
     */
    public void SetIsWsciekl(String IsWsciekl) {
      if (IsWsciekl.compareTo("T")==0)
              this.IsWsciekl = true;
      else
              this.IsWsciekl = false;
    }
  }

  /**
   * Short listing entry; autoNr is set only by the constructor and has no setter, so it stays
   * fixed for the object's life. The String overloads of setDostepnosc and setIsRP store true only
   * for exactly "T".
   */
  public static class Vademecum {
    private String Nazwa;
    private String Nazwa2;

    private boolean IsRP;


    private boolean Dostepnosc;

    public boolean isDostepnosc() {
      return Dostepnosc;
    }
    public void setDostepnosc(boolean dostepnosc) {
      Dostepnosc = dostepnosc;
    }
    /**
     * compareTo is called on value, so a null argument throws to the caller; the boolean overload
     * stores the flag as given.
     */
    public void setDostepnosc(String value) {
        Dostepnosc = (value.compareTo("T")==0);
    }

    private int autoNr;
    public int getAutoNr() {
      return autoNr;
    }

    public Vademecum(int autoNr) {
      this.autoNr = autoNr;
    }

    public void setNazwa(String value) {
      this.Nazwa = value;
    }

    public String getNazwa() {
      return this.Nazwa;
    }

    public void setNazwa2(String value) {
      this.Nazwa2 = value;
    }

    public String getNazwa2() {
      return this.Nazwa2;
    }

    public boolean IsRP() {
      return this.IsRP;
    }
    public void setIsRP(String value) {
      this.IsRP = (value.compareTo("T") == 0);
    }
    public void setIsRP(boolean value) {
      this.IsRP = value;
    }

  }

  /**
   * Full record in which every field starts as "", so getters return "" rather than null unless a
   * setter is given null. Flag fields such as IS_RP stay raw text here, unlike Vademecum, which
   * turns them into booleans.
   */
  public static class VademecumItem {
    private String NAZWA = "";
    private String NAZWA2 = "";
    private String RECEPTURA = "";
    private String PRZECIW = "";
    private String KARENCJA = "";
    private String DZIALANIE = "";
    private String WSKAZANIA = "";
    private String AUTOR = "";
    private String DOSTEPNOSC = "";
    private String OPAKOWANIE = "";
    private String PRODUCENT = "";
    private String POSTAC = "";
    private String VET_CODE = "";
    private String DZIAL_NIEP = "";
    private String INTERAKCJE = "";
    private String POZWOLENIE = "";
    private String WAR_PRZECH = "";
    private String TRWALOSC = "";
    private String SPOS_PODANIA = "";
    private String OSTRZEZ = "";
    private String DAWKOWANIE = "";
    private String PRG_SZCZEP = "";
    private String WWW_ULOTKA = "";
    private String PODMIOT_ODP = "";
    private String JM_STD = "";
    private String OPAK = "";
    private String IL_OPAK_STD = "";
    private String IS_RP = "";
    private String IS_PSYCHO = "";
    private String IS_RABIES = "";
    private String GAT1 = "";
    private String GAT2 = "";
    private String GAT3 = "";
    private String GAT4 = "";
    private String GAT5 = "";
    private String GAT6 = "";

    public VademecumItem() {

    }

    public String getNAZWA() {
      return NAZWA;
    }

    public void setNAZWA(String nAZWA) {
      NAZWA = nAZWA;
    }

    public String getNAZWA2() {
      return NAZWA2;
    }

    public void setNAZWA2(String nAZWA2) {
      NAZWA2 = nAZWA2;
    }

    public String getRECEPTURA() {
      return RECEPTURA;
    }

    public void setRECEPTURA(String rECEPTURA) {
      RECEPTURA = rECEPTURA;
    }

    public String getPRZECIW() {
      return PRZECIW;
    }

    public void setPRZECIW(String pRZECIW) {
      PRZECIW = pRZECIW;
    }

    public String getKARENCJA() {
      return KARENCJA;
    }

    public void setKARENCJA(String kARENCJA) {
      KARENCJA = kARENCJA;
    }

    public String getDZIALANIE() {
      return DZIALANIE;
    }

    public void setDZIALANIE(String dZIALANIE) {
      DZIALANIE = dZIALANIE;
    }

    public String getWSKAZANIA() {
      return WSKAZANIA;
    }

    public void setWSKAZANIA(String wSKAZANIA) {
      WSKAZANIA = wSKAZANIA;
    }

    public String getAUTOR() {
      return AUTOR;
    }

    public void setAUTOR(String aUTOR) {
      AUTOR = aUTOR;
    }

    public String getDOSTEPNOSC() {
      return DOSTEPNOSC;
    }

    public void setDOSTEPNOSC(String dOSTEPNOSC) {
      DOSTEPNOSC = dOSTEPNOSC;
    }

    public String getOPAKOWANIE() {
      return OPAKOWANIE;
    }

    public void setOPAKOWANIE(String oPAKOWANIE) {
      OPAKOWANIE = oPAKOWANIE;
    }

    public String getPRODUCENT() {
      return PRODUCENT;
    }

    public void setPRODUCENT(String pRODUCENT) {
      PRODUCENT = pRODUCENT;
    }

    public String getPOSTAC() {
      return POSTAC;
    }

    public void setPOSTAC(String pOSTAC) {
      POSTAC = pOSTAC;
    }

    public String getVET_CODE() {
      return VET_CODE;
    }

    public void setVET_CODE(String vET_CODE) {
      VET_CODE = vET_CODE;
    }

    public String getDZIAL_NIEP() {
      return DZIAL_NIEP;
    }

    public void setDZIAL_NIEP(String dZIAL_NIEP) {
      DZIAL_NIEP = dZIAL_NIEP;
    }

    public String getINTERAKCJE() {
      return INTERAKCJE;
    }

    public void setINTERAKCJE(String iNTERAKCJE) {
      INTERAKCJE = iNTERAKCJE;
    }

    public String getPOZWOLENIE() {
      return POZWOLENIE;
    }

    public void setPOZWOLENIE(String pOZWOLENIE) {
      POZWOLENIE = pOZWOLENIE;
    }

    public String getWAR_PRZECH() {
      return WAR_PRZECH;
    }

    public void setWAR_PRZECH(String wAR_PRZECH) {
      WAR_PRZECH = wAR_PRZECH;
    }

    public String getTRWALOSC() {
      return TRWALOSC;
    }

    public void setTRWALOSC(String tRWALOSC) {
      TRWALOSC = tRWALOSC;
    }

    public String getSPOS_PODANIA() {
      return SPOS_PODANIA;
    }

    public void setSPOS_PODANIA(String sPOS_PODANIA) {
      SPOS_PODANIA = sPOS_PODANIA;
    }

    public String getOSTRZEZ() {
      return OSTRZEZ;
    }

    public void setOSTRZEZ(String oSTRZEZ) {
      OSTRZEZ = oSTRZEZ;
    }

    public String getDAWKOWANIE() {
      return DAWKOWANIE;
    }

    public void setDAWKOWANIE(String dAWKOWANIE) {
      DAWKOWANIE = dAWKOWANIE;
    }

    public String getPRG_SZCZEP() {
      return PRG_SZCZEP;
    }

    public void setPRG_SZCZEP(String pRG_SZCZEP) {
      PRG_SZCZEP = pRG_SZCZEP;
    }

    public String getWWW_ULOTKA() {
      return WWW_ULOTKA;
    }

    public void setWWW_ULOTKA(String wWW_ULOTKA) {
      WWW_ULOTKA = wWW_ULOTKA;
    }

    public String getPODMIOT_ODP() {
      return PODMIOT_ODP;
    }

    public void setPODMIOT_ODP(String pODMIOT_ODP) {
      PODMIOT_ODP = pODMIOT_ODP;
    }

    public String getJM_STD() {
      return JM_STD;
    }

    public void setJM_STD(String jM_STD) {
      JM_STD = jM_STD;
    }

    public String getOPAK() {
      return OPAK;
    }

    public void setOPAK(String oPAK) {
      OPAK = oPAK;
    }

    public String getIL_OPAK_STD() {
      return IL_OPAK_STD;
    }

    public void setIL_OPAK_STD(String iL_OPAK_STD) {
      IL_OPAK_STD = iL_OPAK_STD;
    }

    public String getIS_RP() {
      return IS_RP;
    }

    public void setIS_RP(String iS_RP) {
      IS_RP = iS_RP;
    }

    public String getIS_PSYCHO() {
      return IS_PSYCHO;
    }

    public void setIS_PSYCHO(String iS_PSYCHO) {
      IS_PSYCHO = iS_PSYCHO;
    }

    public String getIS_RABIES() {
      return IS_RABIES;
    }

    public void setIS_RABIES(String iS_RABIES) {
      IS_RABIES = iS_RABIES;
    }

    public String getGAT1() {
      return GAT1;
    }

    public void setGAT1(String gAT1) {
      GAT1 = gAT1;
    }

    public String getGAT2() {
      return GAT2;
    }

    public void setGAT2(String gAT2) {
      GAT2 = gAT2;
    }

    public String getGAT3() {
      return GAT3;
    }

    public void setGAT3(String gAT3) {
      GAT3 = gAT3;
    }

    public String getGAT4() {
      return GAT4;
    }

    public void setGAT4(String gAT4) {
      GAT4 = gAT4;
    }

    public String getGAT5() {
      return GAT5;
    }

    public void setGAT5(String gAT5) {
      GAT5 = gAT5;
    }

    public String getGAT6() {
      return GAT6;
    }

    public void setGAT6(String gAT6) {
      GAT6 = gAT6;
    }
  }

  /**
   * Doctor id and display name, defaulting to 0 and "".
   */
  public static class Doctor
  {
    public Integer doctorId;
    public String DoctorName;
    public Doctor()
    {
        doctorId = 0;
        DoctorName = "";
    }
  }

  /**
   * Working hours for one doctor; both Time fields are created in the constructor so the setters
   * can fill them in place, and WizMin starts at 20.
   */
  public static class DoctorWork
  {
    private Integer DoctorId;
    private String DoctorName;
    private Time StartHour;
    private Time EndHour;
    private Integer WizMin;

    public DoctorWork()
    {
      DoctorId = 0;
      DoctorName = "";
      StartHour = new Time();
      EndHour = new Time();
      WizMin = 20;
    }

    public void SetDoctorId(Integer id)
    {
      DoctorId = id;
    }
    public Integer GetDoctorId()
    {
      return DoctorId;
    }

    public void SetDoctorName(String val)
    {
      DoctorName = val;
    }
    public String GetDoctorName()
    {
      return DoctorName;
    }

    /**
     * Time.set(long) takes milliseconds, and the Long is unboxed, so null throws. GetStartHour
     * returns this same Time object, so changes made through it alter this record.
     */
    public void SetStartHour(Long t)
    {
      StartHour.set(t);
    }
    public Time GetStartHour()
    {
      return StartHour;
    }

    public void SetEndHour(Long t)
    {
      EndHour.set(t);
    }
    public Time GetEndHour()
    {
      return EndHour;
    }

    public void SetWizMin(Integer Min)
    {
      WizMin = Min;
    }
    public Integer GetWizMin()
    {
        return WizMin;
    }
  }

  /**
   * Appointment record; the constructor fills every field, with Data set to the moment of
   * construction and all three Time fields new, so the setters below can call set on them
   * directly.
   */
  public static class TermItem
  {
    private Date Data;
    private Time Hour;
    private Time StartTime;
    private Time EndTime;

    private Integer DoctorId;
    private String AniId;
    private Integer LenMinWiz;
    private String Subject;
    private String Desc;
    private Integer Kind;
    private String KindOpis;
    private String CustId;
    private String AniName;
    private String CustName;
    private Integer TerminId;
    private Integer TerminSrc;

    public TermItem()
    {
      Data = new Date();
      Hour = new Time();
      StartTime = new Time();
      EndTime = new Time();

      DoctorId = 0;
      AniId = "";
      LenMinWiz = 0;
      Subject = "";
      Desc = "";
      Kind = 0;
      KindOpis = "";
      CustId = "";
      AniName = "";
      CustName = "";
      TerminId = 0;
      TerminSrc = 0;
    }

    /**
     * Splits on "-" into year, month and day, and uses the Date constructor that counts years from
     * 1900 and months from 0, so a month part of 3 becomes 2. Non-numeric parts leave Data
     * unchanged, and fewer than three parts throw ArrayIndexOutOfBoundsException, which is not
     * caught.
     */
    public void SetDate(String d) {

      String[] Str = d.split("-");
      try {
        Data = new Date(Integer.parseInt(Str[0]) - 1900, Integer.parseInt(Str[1]) - 1, Integer.parseInt(Str[2]));
      }
      catch (NumberFormatException s)
      {

      }
    }
    public Date GetDate()
    {
      return Data;
    }

    /**
     * Expects hours, minutes and seconds separated by ":". Time.set takes second, minute, hour,
     * day, month and year in that order, which explains the reversed indexes and the zero date
     * parts. An empty string leaves Hour unchanged, and malformed text is not caught.
     */
    public void SetHour(String t)
    {
      if (t.compareTo("")!=0) {
        String[] Str = t.split(":");

        Hour.set(Integer.parseInt(Str[2]), Integer.parseInt(Str[1]), Integer.parseInt(Str[0]), 0, 0, 0);
      }
    }
    public Time GetHour()
    {
      return Hour;
    }

    /**
     * When the text has a space past its first character, only the second space-separated part is
     * used, so a date followed by a time works; it then fills StartTime the way SetHour fills
     * Hour. An empty string makes StartTime the very Hour object, so later changes to either move
     * both. Any exception is swallowed and leaves StartTime as it was.
     */
    public void SetStartTime(String t)
    {
      try
      {
      if (t.compareTo("")!=0) {

        String s = t;

        if (s.indexOf(" ")>0)
          s = t.split(" ")[1];

        String[] Str = s.split(":");
        StartTime.set(Integer.parseInt(Str[2]), Integer.parseInt(Str[1]), Integer.parseInt(Str[0]), 0, 0, 0);
      }
      else
        StartTime = Hour;
      }
      catch(Exception e)
      {

      }
    }
    public Time GetStartTime()
    {
      return StartTime;
    }

    /**
     * Uses the same parsing as SetStartTime, but an empty string sets EndTime to all zeros, which
     * SetLenMinWiz reads as having no end hour; errors are swallowed.
     */
    public void SetEndTime(String t)
    {
      try {
        if (t.compareTo("")!=0) {

          String s = t;
          if (s.indexOf(" ")>0)
            s = t.split(" ")[1];

          String[] Str = s.split(":");
          EndTime.set(Integer.parseInt(Str[2]), Integer.parseInt(Str[1]), Integer.parseInt(Str[0]), 0, 0, 0);
        }
        else
         EndTime.set(0,0,0,0,0,0);
      }
      catch (Exception e){

      }
    }
    public Time GetEndTime()
    {
      return EndTime;
    }

    public void SetTerminSrc(Integer val)
    {
      TerminSrc = val;
    }
    public Integer GetTerminSrc()
    {
      return TerminSrc;
    }

    /**
     * Fills EndTime only when its hour is 0 and StartTime's hour is not, adding the length to the
     * start minute and carrying whole hours. For example, a start of 9:50 with 25 minutes gives 75
     * minutes, so h is 1 and m is 15, and the end is 10:15. Start seconds are dropped, and
     * StartTime and EndTime must be set before this call for the check to see them.
     */
    public void SetLenMinWiz(Integer val)
    {
      LenMinWiz = val;
      if (EndTime.hour==0 && StartTime.hour!=0) {
        Integer h = (StartTime.minute + LenMinWiz) / 60;
        Integer m = StartTime.minute + LenMinWiz - (h * 60);
        EndTime.set(0, m, StartTime.hour + h, 0, 0, 0);
      }
    }
    public Integer GetLenMinWiz()
    {
      return LenMinWiz;
    }

    public void SetKind(Integer val)
    {
      Kind = val;
    }
    public Integer GetKind()
    {
      return Kind;
    }

    public void SetKindOpis(String val)
    {
      KindOpis = val;
    }
    public String GetKindOpis()
    {
      return KindOpis;
    }

    public void SetTerminId(Integer val)
    {
      TerminId = val;
    }
    public Integer GetTerminId()
    {
      return TerminId;
    }

    public void SetDoctorId(Integer val)
    {
      DoctorId = val;
    }
    public Integer GetDoctorId()
    {
      return DoctorId;
    }

    public void SetAniId(String val)
    {
      AniId = val;
    }
    public String GetAniId()
    {
      return AniId;
    }

    public void SetSubject(String val)
    {
      Subject = val;
    }
    public String GetSubject()
    {
      return Subject;
    }

    public void SetDesc(String val)
    {
      Desc = val;
    }
    public String GetDesc()
    {
      return Desc;
    }

    public void SetCustId(String val)
    {
      CustId = val;
    }
    public String GetCustId()
    {
      return CustId;
    }

    public void SetAniName(String val)
    {
      AniName = val;
    }
    public String GetAniName()
    {
      return AniName;
    }

    public void SetCustName(String val)
    {
      CustName = val;
    }
    public String GetCustName()
    {
      return CustName;
    }
  }

  /**
   * Observation record with four numbered result slots, each holding a date, a result text and a
   * WIZ_ID. The constructor sets every date to the moment of construction, every WIZ_ID to "0" and
   * WAS_SZCZEP to "F".
   */
  public static class Obser
  {
    public String ObserId;
    public int    LastNr;

    public Date dataPogryz;
    public String pogryzName;
    public String pogryzAddr;
    public String otherInfo;

    public Date   DATA1;
    public String WYNIK1;
    public String WIZ_ID1;

    public Date   DATA2;
    public String WYNIK2;
    public String WIZ_ID2;

    public Date   DATA3;
    public String WYNIK3;
    public String WIZ_ID3;

    public Date   DATA4;
    public String WYNIK4;
    public String WIZ_ID4;

    public String WAS_SZCZEP;
    public Date   SZCZEP_DATE;
    public String SZCZEP_DOCTOR;

    public Obser()
    {
      ObserId = "";
      LastNr = 0;

      dataPogryz = new Date();
      pogryzName = "";
      pogryzAddr = "";
      otherInfo = "";

      DATA1 = new Date();
      WYNIK1 = "";
      WIZ_ID1 = "0";

      DATA2 = new Date();
      WYNIK2 = "";
      WIZ_ID2 = "0";

      DATA3 = new Date();
      WYNIK3 = "";
      WIZ_ID3 = "0";

      DATA4 = new Date();
      WYNIK4 = "";
      WIZ_ID4 = "0";


      WAS_SZCZEP = "F";
      SZCZEP_DATE = new Date();
      SZCZEP_DOCTOR = "";
    }

  }

  /**
   * VAT split of one amount. setVatCode must run before setBrutto or setNetto, because both read
   * vatCode at call time and a later code change does not recompute the stored amounts.
   */
  public static class VatInfo
  {
    private int vatCode;

    public int getVatCode()
    {
      return vatCode;
    }
    public void setVatCode(int code)
    {
      this.vatCode = code;
    }

    private double VatValue;

    public double getVatValue()
    {
      return ComProc.Round4(VatValue);
    }

    private double BruttoValue;

    public double getBrutto()
    {
      return ComProc.Round100(BruttoValue);
    }
    /**
     * Stores the gross through ComProc.Round100 and derives net as the unrounded Value divided by
     * one plus the rate, through ComProc.Round4; VAT is the rounded gross minus net. For example,
     * 123 at code 23 gives 123 / 1.23 = 100 net and 23 VAT.
     */
    public void setBrutto(double Value)
    {
      BruttoValue = ComProc.Round100(Value);

      double vat = vatCode;
      vat = vat/100;

      NettoValue = ComProc.Round4((double)1 / ((double)1 + vat)* (double) Value);
      VatValue = BruttoValue - NettoValue;
    }

    private double NettoValue;
    public double getNetto()
    {
      return NettoValue;
    }
    /**
     * Keeps net as given and derives gross through ComProc.Round100, with VAT as gross minus net;
     * for example, net 100 at code 8 gives 100 × 1.08 = 108 before rounding. getNetto returns the
     * stored net without rounding.
     */
    public void setNetto(double Value) {
      NettoValue = Value;

      double vat = vatCode;
      vat = vat/100;

      BruttoValue =  ComProc.Round100(NettoValue * ((double)1 + vat));
      VatValue = BruttoValue - NettoValue;
    }

  }

  /**
   * One document detail line, which MagDost.AddDost(DocDtlItem) turns into a delivery lot. Strings
   * start as "", numbers at 0, DATA at the moment of construction and DO_OPISU at false.
   */
  public static class DocDtlItem
  {
    private String DOC_ID;
    private String SEQ_NR;
    private String LOT_ID;
    private String ITEM_ID;
    private Date DATA;
    private double QTY;
    private String SERIA;
    private String DOSTAWCA;
    private String DATA_WAZN;
    private String MAGAZYN;
    private double CENA;
    private String DOC_DOST;



    public DocDtlItem()
    {
      DOC_ID = "";
      SEQ_NR = "";
      LOT_ID = "";
      ITEM_ID = "";
      DATA = new Date();
      QTY = 0;
      SERIA = "";
      DOSTAWCA = "";
      DATA_WAZN = "";
      MAGAZYN = "";
      CENA = 0;
      DOC_DOST = "";
      DO_OPISU = false;
    }

    private boolean DO_OPISU;

    /**
     * Only "T" sets true; a null argument throws to the caller.
     */
    public void setdoOpisu(String value)
    {
      if(value.compareTo("T")==0)
          this.DO_OPISU = true;
      else
          this.DO_OPISU = false;
    }
    public boolean getDoOpisu()
    {
      return this.DO_OPISU;
    }

    public void setDocId(String DocId)
    {
      this.DOC_ID = DocId;
    }
    public String getDocId()
    {
      return DOC_ID;
    }

    public void setSeqNr(String SeqNr)
    {
      this.SEQ_NR = SeqNr;
    }
    public String getSeqNr()
    {
      return SEQ_NR;
    }

    public void setLotId(String LotId)
    {
      this.LOT_ID = LotId;
    }
    public String getLotId()
    {
      return LOT_ID;
    }

    public void setItemId(String ItemId)
    {
      this.ITEM_ID = ItemId;
    }
    public String getItemId()
    {
      return ITEM_ID;
    }

    /**
     * Splits year-month-day text and uses the Date constructor that counts years from 1900 and
     * months from 0; empty text keeps the current DATA. A NumberFormatException lands in the
     * IllegalArgumentException branch, and other failures, such as a null argument or missing
     * parts, are logged by the second catch. In each case DATA is left unchanged.
     */
    public void setDate(String Data)
    {
      try
      {
        if (Data.compareTo("") != 0)
        {
          String[] d = Data.split("-");
          DATA = new Date(Integer.parseInt(d[0]) - 1900, Integer.parseInt(d[1]) - 1, Integer.parseInt(d[2]));
        }
      }
      catch(IllegalArgumentException e)
      {
        Log.e("DocDtl",e.getMessage());
      }
      catch(Exception e)
      {
        Log.e("DocDtl",e.getMessage());
      }
    }
    public Date getDate()
    {
      return DATA;
    }

    public void setQty(double qty)
    {
      this.QTY = qty;
    }
    /**
     * A failed parse or a null argument is logged and QTY keeps its previous value.
     */
    public void setQty(String qty)
    {
      try
      {
        this.QTY = Double.parseDouble(qty);
      }
      catch(NumberFormatException e)
      {
        Log.e("DocDtl",e.getMessage());
      }
      catch(Exception e)
      {
        Log.e("DocDtl",e.getMessage());
      }
    }
    /**
     * Returns QTY through ComProc.RoundValue with 3, and this is the value MagDost.AddDost copies
     * and sums.
     */
    public double getQty()
    {
      return ComProc.RoundValue(QTY,3);
    }

    public void setSeria(String value)
    {
      this.SERIA = value;
    }
    public String getSeria() {
      return this.SERIA;
    }

    public void setDostawca(String value)
    { this.DOSTAWCA = value; }
    public String getDostawca()
    {
      return this.DOSTAWCA;
    }

    public void setDataWazn(String value)
    {
      try {
        this.DATA_WAZN = value;
      }
      catch (Exception e)
      {

      }
    }
    public String getDataWazn()
    {
      return this.DATA_WAZN;
    }

    public void setMagazyn(String value)
    {
      this.MAGAZYN = value;
    }
    public String getMagazyn()
    {
      return this.MAGAZYN;
    }

    public void setCena(double value)
    {
      CENA = value;
    }
    /**
     * A failed parse is logged and CENA keeps its previous value.
     */
    public void setCena(String value)
    {
      try
      {
        this.CENA = Double.parseDouble(value);
      }
      catch(NumberFormatException e)
      {
        Log.e("DocDtl",e.getMessage());
      }
      catch(Exception e)
      {
        Log.e("DocDtl",e.getMessage());
      }
    }
    public double getCena()
    {
      return CENA;
    }

  }

  /**
   * Subtype record holding a list of items, an id, a name, an amount and a flag; the constructor
   * sets each one, so getLekZab never returns null and the name starts as "".
   */
  public static class SzczepNK {

    public SzczepNK()
    {
      LekZab = new ArrayList<LekiAndZabiegi>();
      SzczepienieId = 0;
      SzczepName = "";
      AMount = 0;
      IsWsciekl = false;
    }

    public ArrayList<LekiAndZabiegi> getLekZab() { return LekZab; }
    private ArrayList<LekiAndZabiegi> LekZab;

    private Integer SzczepienieId;
    public Integer getSzczepienieId() {
      return SzczepienieId;
    }
    public void setSzczepienieId(Integer SzczepienieId) { this.SzczepienieId = SzczepienieId; }

    private String SzczepName;
    public String getSzczepName() {
      return SzczepName;
    }
    public void   setSzczepName(String SzczepName) { this.SzczepName = SzczepName; }

    private double AMount;
    public double getAMount() { return AMount; }
    /**
     * Empty text gives 0, and unparseable or null text is logged and also gives 0.
     */
    public void   setAMount(String AMount) {
      try
      {
        if (AMount.compareTo("")!=0)
          this.AMount = Double.parseDouble(AMount);
        else
          this.AMount = 0;
      }
      catch(Exception e)
      {
        Log.e("setRemindOn",e.getMessage());
        this.AMount = 0;
      }
    }

    private boolean IsWsciekl;
    public boolean GetIsWsciekl() { return IsWsciekl; }
    /**
     * Only "T" sets true; a null argument throws to the caller.
     */
    public void SetIsWsciekl(String IsWsciekl) {
      if (IsWsciekl.compareTo("T")==0)
        this.IsWsciekl = true;
      else
        this.IsWsciekl = false;
    }
  }

  /**
   * Print entry with a file path, a document type and display text fields, all set to 0 or "" by
   * the constructor.
   */
  public static class PrintMedia
  {
    public PrintMedia()
    {
      id = 0;
      PATH = "";
      DOC_TYPE = 0;

      CUST_NAME = "";
      ANI_NAME = "";
      DATA = "";
      GODZ = "";
      WIZ_ID = "";
    }

    public int id;
    public String PATH;
    public int DOC_TYPE;

    public String CUST_NAME;
    public String ANI_NAME;
    public String DATA;
    public String GODZ;
    public String WIZ_ID;
  }

  /**
   * Selectable print action with an id, a text and a selection flag that starts false.
   */
  public static class ActionPrint
  {
    public int ActionId;
    public String ActionText;
    public boolean isSelected;

    public ActionPrint()
    {
      ActionId = 0;
      ActionText = "";
      isSelected = false;
    }
  }

  /**
   * Row with AniSub text, a count that starts at 1, DataUr text, and a selection flag that starts
   * false.
   */
  public static class Stado
  {
    public String AniSub;
    public Integer Qty;
    public String DataUr;

    public boolean selected;

    public Stado()
    {
      AniSub = "";
      Qty = 1;
      DataUr = "";
      selected = false;
    }
  }

  /**
   * Item description record in which every field, Qty included, is kept as text and starts as "".
   */
  public static class LekBarCode {
    public String ItemId;
    public String Nazwa;
    public String Qty;
    public String Jm;
    public String Postac;
    public String Opakowanie;
    public String Producent;

    public LekBarCode()
    {
      ItemId = "";
      Nazwa = "";
      Qty = "";
      Jm = "";
      Postac = "";
      Opakowanie = "";
      Producent = "";
    }
  }

  /**
   * Gallery entry; every text field starts as "" and BodyPart starts at 0.
   */
  public static class GalleryItem
  {
    private String Data;
    private String Time;
    private String PicMini;
    private String FullImage;
    private String AniName;
    private String CustName;
    private String Opis;
    private String Path;
    private int BodyPart;

    public GalleryItem()
    {
      Data = "";
      Time = "";
      PicMini = "";
      FullImage = "";
      AniName = "";
      CustName = "";
      Opis = "";
      BodyPart = 0;
      Path = "";

    }

    /**
     * A null path is stored as "", so getFullImage's fallback to Path never hands back null from
     * here.
     */
    public void setPath(String value)
    {
      if (value!=null)
          Path = value;
      else
          Path = "";
    }
    public String getPath()
    {
      return Path;
    }

    public void setData(String value)
    {
      Data = value;
    }
    public String getData()
    {
      return Data;
    }

    public void setTime(String value)
    {
      Time = value;
    }
    public String getTime()
    {
      return Time;
    }

    /**
     * Both null and the literal text "null" are stored as "", so callers need test only for an
     * empty string.
     */
    public void setPicMini(String value)
    {
      if (value!=null) {
        if (value.compareTo("null") == 0)
          PicMini = "";
        else
          PicMini = value;
      }
      else
        PicMini = "";
    }
    public String getPicMini()
    {
      return PicMini;
    }

    public void setFullImage(String value)
    {
      FullImage = value;
    }
    /**
     * Returns Path when FullImage is empty, so an entry with only a path still yields an image
     * location.
     */
    public String getFullImage()
    {
      return (FullImage.compareTo("")==0)?Path:FullImage;
    }

    public void setAniName(String value)
    {
      AniName = value;
    }
    public String getAniName()
    {
      return AniName;
    }

    public void setCustName(String value)
    {
      CustName = value;
    }
    public String getCustName()
    {
      return CustName;
    }

    public void setOpis(String value)
    {
      Opis = value;
    }
    public String getOpis()
    {
      return Opis;
    }

    public void setBodyPart(int value)
    {
      BodyPart = value;
    }
    public int getBodyPart()
    {
      return BodyPart;
    }

  }
}

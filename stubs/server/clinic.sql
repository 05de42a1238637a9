-- Stand-in data for the app's clinic server (not the real server): the schema and a small sample
-- clinic that standin.ClinicServer loads into a fresh in-memory SQLite database at every start.
-- The tables of the app's local schema (res/raw/data) keep their names and columns, with extra
-- columns and tables for what else the replies need. today() is the JVM's local date, so the
-- dates of visits, appointments and media follow the day the server starts. Each statement
-- ends with ";" at the end of a line.

-- The app's local tables, with the server's extra columns
CREATE TABLE CUSTOMER (CUST_ID TEXT PRIMARY KEY, NAZWA TEXT, ADDRESS TEXT DEFAULT '', CITY TEXT DEFAULT '', POSTAL_CODE TEXT DEFAULT '',
 PHONE TEXT DEFAULT '', SMS TEXT DEFAULT '', KONTO REAL DEFAULT 0, NAZWA2 TEXT DEFAULT '', NIP TEXT DEFAULT '', PESEL TEXT DEFAULT '',
 GOSPOD_ID TEXT DEFAULT '', EMAIL TEXT DEFAULT '', OPIS TEXT DEFAULT '', RABAT REAL DEFAULT 0, RABAT_USL REAL DEFAULT 0, TERMIN INTEGER DEFAULT 7);
CREATE TABLE ANIMALS (ANI_ID TEXT PRIMARY KEY, NAZWA TEXT, CUST_ID TEXT, GATUNEK TEXT, RASA TEXT DEFAULT '', MASC TEXT DEFAULT '',
 SEX INTEGER DEFAULT 0, DATA_UR TEXT DEFAULT '', WAGA TEXT DEFAULT '', WAGA_DO TEXT DEFAULT '', TATOO TEXT DEFAULT '', INDEXEL TEXT DEFAULT '',
 STADO_ID TEXT DEFAULT '', OPIS TEXT DEFAULT '', DATA_OST TEXT DEFAULT '', WLASC TEXT DEFAULT '', ZYWE TEXT DEFAULT 'T', IS_BIG TEXT DEFAULT 'F',
 IL_ZWIERZAT INTEGER DEFAULT 1, SPLIT_TYPE INTEGER DEFAULT 0, LYSSETKA TEXT DEFAULT '', DATA_ZGONU TEXT DEFAULT '');
CREATE TABLE GATUNKI (GATUNEK_ID TEXT PRIMARY KEY, OPIS TEXT, EATEN_ID INTEGER, LP INTEGER);
CREATE TABLE RASY (RASA_ID TEXT PRIMARY KEY, OPIS TEXT, EATEN_ID INTEGER, GATUNEK_ID TEXT);
CREATE TABLE WIZYTY (WIZ_ID TEXT PRIMARY KEY, DATA TEXT, HOUR TEXT, TYP_WIZ INTEGER, CUST_ID TEXT, ANI_ID TEXT, AMOUNT REAL DEFAULT 0,
 HAS_ATTACH TEXT DEFAULT 'F', DOCTOR_ID INTEGER DEFAULT 1, OPIS TEXT DEFAULT '', WYWIAD TEXT DEFAULT '', TEMPER TEXT DEFAULT '',
 PROF_OPIS TEXT DEFAULT '', LAB_OPIS TEXT DEFAULT '', RECEPTA TEXT DEFAULT '', ZAL TEXT DEFAULT '', CHOROBA_ID TEXT DEFAULT '',
 CHOROBA_POL TEXT DEFAULT '', DOC_ID TEXT DEFAULT '', NR_KS TEXT DEFAULT '', NETTO REAL DEFAULT 0, RABAT TEXT DEFAULT '', RABAT_USL TEXT DEFAULT '',
 PAY_TYPE TEXT DEFAULT '', PAY_PRICE TEXT DEFAULT '', DATA_ZGLOSZ TEXT DEFAULT '', GODZ_ZGLOSZ TEXT DEFAULT '', IL_ZWIERZAT TEXT DEFAULT '',
 ANI_DESC TEXT DEFAULT '', LISSETKY TEXT DEFAULT '', EUTANAZJA_DATA TEXT DEFAULT '', EUTANAZJA_POW TEXT DEFAULT '', BAD_ID TEXT DEFAULT '');
CREATE TABLE CENNIK (ITEM_ID TEXT PRIMARY KEY, NAZWA TEXT, QTY_ONHAND REAL DEFAULT 0, JM TEXT, CENA_SPRZ_BRT REAL, VAT_CODE TEXT,
 FARMAKOPEA TEXT DEFAULT 'F', IS_TOWAR TEXT, IS_WSCIEKL TEXT DEFAULT 'F', IS_ACTIVE TEXT DEFAULT 'T', KARENCJA TEXT DEFAULT '',
 KARENCJA2 TEXT DEFAULT '', KAR_JAJA TEXT DEFAULT '', KAR_MIOD TEXT DEFAULT '', DAWKOWANIE TEXT DEFAULT '', GRUPA TEXT DEFAULT '',
 OPAKOWANIE TEXT DEFAULT '', IL_W_OPAK TEXT DEFAULT '', POSTAC TEXT DEFAULT '', PRODUCENT TEXT DEFAULT '', DOSTAWCA TEXT DEFAULT '',
 BARCODE TEXT DEFAULT '', KOD TEXT DEFAULT '', W_CENNIKU TEXT DEFAULT 'T', DO_OPISU TEXT DEFAULT 'F', PSYCHOTROP TEXT DEFAULT 'F',
 OPIS TEXT DEFAULT '', MASTER_ITEM_ID TEXT DEFAULT '', IS_MASTER TEXT DEFAULT 'F');
CREATE TABLE MAGAZYN (ITEM_ID TEXT, MAGAZYN TEXT, QTY REAL, PRIMARY KEY (ITEM_ID, MAGAZYN));
CREATE TABLE MAG_DOST (MAGAZYN TEXT, ITEM_ID TEXT, DOC_ID TEXT, SEQ_NR TEXT, LOT_ID TEXT, QTY REAL, SERIA TEXT, DOSTAWCA TEXT,
 DATA_WAZN TEXT, CENA REAL, IS_ACTIVE TEXT DEFAULT 'T', DATA TEXT, DO_OPISU TEXT DEFAULT 'F', PRIMARY KEY (MAGAZYN, ITEM_ID, DOC_ID, SEQ_NR, LOT_ID));
CREATE TABLE KARENCJA (ITEM_ID TEXT, GATUNEK_ID TEXT, KARENCJA TEXT, KARENCJA2 TEXT, KAR_JAJA TEXT, KAR_MIOD TEXT, CHOROBA_ID TEXT DEFAULT '',
 PRIMARY KEY (ITEM_ID, GATUNEK_ID));
CREATE TABLE DAWKIITM (ITEM_ID TEXT, GATUNEK_ID TEXT, DAWKA TEXT, PRIMARY KEY (ITEM_ID, GATUNEK_ID));
CREATE TABLE PROFTYPE (PROF_CODE TEXT PRIMARY KEY, PROF_NAME TEXT, WAZNE_DNI INTEGER, REMIND_ON TEXT, GATUNEK_ID TEXT, DEF_AMOUNT REAL,
 DO_RAPORTU TEXT, IS_ACTIVE TEXT DEFAULT 'T', EUTANAZJA TEXT DEFAULT 'F', KASTRACJA TEXT DEFAULT 'F');
CREATE TABLE SZCZEPNK (SZCZEPIONKA_ID INTEGER PRIMARY KEY, SZCZEP_NAME TEXT, DEF_AMOUNT REAL, DO_RAPORTU TEXT, IS_ACTIVE TEXT DEFAULT 'T', PROF_CODE TEXT);
CREATE TABLE PROFITM (CATEGORY_ID TEXT, KOD_TYPU_BAD TEXT, ITEM_ID TEXT, QTY REAL, ASK_QTY TEXT, PRIMARY KEY (CATEGORY_ID, KOD_TYPU_BAD, ITEM_ID));

-- The server's own tables
CREATE TABLE MASCI (OPIS TEXT PRIMARY KEY);
CREATE TABLE DOCTORS (DOCTOR_ID INTEGER PRIMARY KEY, IMIE TEXT, NAZWISKO TEXT, LOGIN TEXT);
CREATE TABLE LECZ_DTL (ID INTEGER PRIMARY KEY, WIZ_ID TEXT, LP INTEGER, ITEM_ID TEXT, USE_COUNT REAL, POZ_COUNT REAL DEFAULT 0,
 DO_SAGE TEXT DEFAULT '', WARNING TEXT DEFAULT '', IS_TOWAR TEXT, IS_WSCIEKL TEXT DEFAULT 'F', FROM_PROF TEXT DEFAULT 'F', PROF_LP INTEGER DEFAULT 0,
 PROF_WAZN_DO TEXT DEFAULT '', KARENCJA_JAJA TEXT DEFAULT '', KARENCJA_MIESO TEXT DEFAULT '', KARENCJA_MIOD TEXT DEFAULT '',
 KARENCJA_MLEKO TEXT DEFAULT '', CHOROBA_ID TEXT DEFAULT '', DAYS_LEFT INTEGER DEFAULT 0, CENA_NO_RABAT REAL, CENA REAL, VAT_CODE INTEGER,
 RABAT REAL DEFAULT 0, CENA_RABAT REAL, RABAT_WART REAL DEFAULT 0, MASTER_ITEM_ID TEXT DEFAULT '', IS_MASTER TEXT DEFAULT 'F', DOST TEXT DEFAULT '');
CREATE TABLE PROF (PROF_ID INTEGER PRIMARY KEY, WIZ_ID TEXT, LP INTEGER, PROF_CODE TEXT, SZCZEPIENIE_ID INTEGER, EUTANAZJA TEXT,
 KASTRACJA TEXT, IS_WSCIEKL TEXT, REMIND_ON TEXT, WAZNE_DNI INTEGER, WAZNE_DO TEXT);
CREATE TABLE ANI_SUB (ANI_ID TEXT, SUB_ID TEXT, QTY INTEGER, DATA_UR TEXT, SPLIT_TYPE TEXT, PRIMARY KEY (ANI_ID, SUB_ID));
CREATE TABLE WIZ_ANI_SUB (WIZ_ID TEXT, SUB_ID TEXT, QTY INTEGER, DATA_UR TEXT);
CREATE TABLE OBSER (OBSER_ID TEXT PRIMARY KEY, ANI_ID TEXT, WIZ_ID TEXT, DATA_POGR TEXT, POGR_NAME TEXT, POGR_ADDR TEXT, OTHER_INFO TEXT,
 DATA1 TEXT, WYNIK1 TEXT, WIZ_ID1 TEXT, DATA2 TEXT, WYNIK2 TEXT, WIZ_ID2 TEXT, DATA3 TEXT, WYNIK3 TEXT, WIZ_ID3 TEXT,
 DATA4 TEXT, WYNIK4 TEXT, WIZ_ID4 TEXT, WAS_SZCZEP TEXT, SZCZEP_DATE TEXT, SZCZEP_DOCTOR TEXT, LAST_NR INTEGER);
CREATE TABLE DOC_TYPES (TYP INTEGER PRIMARY KEY, PREFIX TEXT, NAZWA TEXT);
CREATE TABLE DOKUMENTY (DOK_ID TEXT PRIMARY KEY, TYP INTEGER, NR INTEGER, ROK TEXT, DATA TEXT, WIZ_ID TEXT, CUST_ID TEXT, NETTO REAL,
 BRUTTO REAL, VAT REAL, PAY_TYPE TEXT, PAY_PRICE TEXT);
CREATE TABLE DOC_DOST (DOK_ID TEXT, LP INTEGER, DOC_ID TEXT, SEQ_NR TEXT, LOT_ID TEXT, ITEM_ID TEXT, DATA TEXT, QTY REAL, SERIA TEXT,
 DOSTAWCA TEXT, DATA_WAZN TEXT, MAGAZYN TEXT, CENA REAL, DO_OPISU TEXT);
CREATE TABLE CHOROBY (CHOROBA_ID TEXT PRIMARY KEY, NAZWA TEXT);
CREATE TABLE WIZ_TYPOWE (TYTUL TEXT PRIMARY KEY, TRESC TEXT);
CREATE TABLE SCHEMAT_ITM (SCHEMA_NAME TEXT, LP INTEGER, ITEM_ID TEXT, QTY REAL, ASK_QTY TEXT, PRIMARY KEY (SCHEMA_NAME, LP));
CREATE TABLE RODZAJE_TERM (RODZAJ INTEGER PRIMARY KEY, OPIS TEXT);
CREATE TABLE TERMINY (TERMIN_ID INTEGER PRIMARY KEY, DATA TEXT, HOUR TEXT, DLUGOSC INTEGER, DOCTOR_ID INTEGER, ANI_ID TEXT, CUST_ID TEXT,
 TEMAT TEXT, OPIS TEXT DEFAULT '', RODZAJ INTEGER);
CREATE TABLE MEDIA (MEDIA_ID INTEGER PRIMARY KEY, DATA TEXT, CZAS TEXT, MINI TEXT, PLIK TEXT, WIZ_ID TEXT DEFAULT '', ANI_ID TEXT,
 CUST_ID TEXT, OPIS TEXT, CZESC_CIALA INTEGER DEFAULT 0, SCIEZKA TEXT DEFAULT '');
CREATE TABLE VADEMECUM (NAZWA TEXT, NAZWA2 TEXT, SKLAD TEXT, PRZECIWWSK TEXT, KARENCJA TEXT, DZIALANIE TEXT, WSKAZANIA TEXT, AUTOR TEXT,
 DOSTEPNY TEXT, OPAKOWANIE TEXT, PRODUCENT TEXT, POSTAC TEXT, KOD_WET TEXT, DZIAL_NIEPOZ TEXT, INTERAKCJE TEXT, POZWOLENIE TEXT,
 PRZECHOWYWANIE TEXT, OKRES_WAZN TEXT, DROGA TEXT, OSTRZEZENIA TEXT, DAWKOWANIE TEXT, PROGRAM_SZCZEP TEXT, ULOTKA TEXT, PODMIOT TEXT,
 JM_STD TEXT, OPAK TEXT, IL_STD TEXT, RECEPTA TEXT, PSYCHOTROP TEXT, WSCIEKLIZNA TEXT, GAT1 TEXT, GAT2 TEXT, GAT3 TEXT, GAT4 TEXT,
 GAT5 TEXT, GAT6 TEXT, PICTURE TEXT);
CREATE TABLE PARAMS (NAME TEXT PRIMARY KEY, VALUE TEXT);
CREATE TABLE SPRZEDAWCA (NAZWA1 TEXT, NAZWA2 TEXT, ADRES TEXT, KOD TEXT, MIASTO TEXT, NIP TEXT, KONTO TEXT, TELEFON TEXT);
-- What the outside callers sent: every login attempt (no password kept) and every dog-tag registration
CREATE TABLE LOGIN_LOG (ID INTEGER PRIMARY KEY, CZAS TEXT, TOKEN TEXT, VETCODE TEXT, LOGIN TEXT, SERIAL TEXT);
CREATE TABLE DOGID (ID INTEGER PRIMARY KEY, CZAS TEXT, LYSSETKA TEXT, CHIP TEXT, IMIEZ TEXT, WIEKZ TEXT, RASA TEXT, DATASZ TEXT,
 NAZWISKO TEXT, IMIE TEXT, TELC TEXT, MIASTO TEXT, TELEFON TEXT, EMAIL TEXT, SENDER TEXT, NOSMS TEXT, BODY TEXT, ODPOWIEDZ TEXT);

-- Clinic, configuration, doctors
INSERT INTO SPRZEDAWCA VALUES ('Przychodnia Weterynaryjna "Pod Lipami"', 'lek. wet. Anna Nowak', 'ul. Krakowska 10', '30-002', 'Kraków',
 '6771234567', '12 1020 2892 0000 5102 0123 4567', '12 345 67 89');
INSERT INTO PARAMS VALUES ('Magazyn: 007', 'T'), ('Parametr WIZ-1036', '0'), ('Parametr WIZ-1007', 'F'), ('Parametr WIZ-1004', 'F'),
 ('Lissetky-005', 'KRA'), ('Lissetky-009', 'F'), ('IKlinika 001A', 'F'), ('Miejsce wystawiania dokumentow', 'Kraków'),
 ('Wizyta-dokument: Align to full curr', 'F'), ('Animals: Parametr 6', '0'), ('Oddział', '1'), ('Wersja aplikacji', '1.1.11.9'),
 ('Licencja ważna do', date(today(), '-10 days'));
INSERT INTO DOCTORS VALUES (1, 'Anna', 'Nowak', 'anowak'), (2, 'Piotr', 'Wiśniewski', 'pwisniewski'), (3, 'Ewa', 'Zielińska', 'ezielinska');
INSERT INTO DOC_TYPES VALUES (0, 'PA', 'Paragon'), (1, 'FV', 'Faktura VAT'), (2, 'WZ', 'Wydanie zewnętrzne'), (3, 'WW', 'Bez dokumentu (wydanie wewnętrzne)');

-- Species (EATEN_ID 2 = food-producing, 1 = depends on the breed), breeds, colours
INSERT INTO GATUNKI VALUES ('PIES', 'Pies', 0, 1), ('KOT', 'Kot', 0, 2), ('KROWA', 'Bydło', 2, 3), ('KOŃ', 'Koń', 1, 4),
 ('WINIA', 'Świnia', 2, 5), ('KURA', 'Drób - kura', 2, 6), ('KROLIK', 'Królik', 1, 7);
INSERT INTO RASY VALUES ('P01', 'Mieszaniec', 0, 'PIES'), ('P02', 'Owczarek niemiecki', 0, 'PIES'), ('P03', 'Labrador retriever', 0, 'PIES'),
 ('P04', 'Jamnik', 0, 'PIES'), ('K01', 'Europejski krótkowłosy', 0, 'KOT'), ('K02', 'Perski', 0, 'KOT'), ('K03', 'Maine coon', 0, 'KOT'),
 ('B01', 'Holsztyńsko-fryzyjska', 2, 'KROWA'), ('B02', 'Simentalska', 2, 'KROWA'), ('H01', 'Koń śląski', 2, 'KOŃ'),
 ('H02', 'Koń arabski', 1, 'KOŃ'), ('S01', 'Wielka biała polska', 2, 'WINIA'), ('S02', 'Puławska', 2, 'WINIA'),
 ('C01', 'Zielononóżka kuropatwiana', 2, 'KURA'), ('C02', 'Rossa 308', 2, 'KURA'), ('R01', 'Kalifornijski', 1, 'KROLIK'),
 ('R02', 'Baran francuski', 0, 'KROLIK');
INSERT INTO MASCI VALUES ('biała'), ('czarna'), ('czarna podpalana'), ('ruda'), ('pręgowana'), ('szylkretowa'), ('łaciata'),
 ('czarno-biała'), ('kasztanowata'), ('siwa'), ('gniada'), ('brązowa'), ('trójkolorowa'), ('złota'), ('szara');

-- Clients: balances above and below zero
INSERT INTO CUSTOMER (CUST_ID, NAZWA, ADDRESS, CITY, POSTAL_CODE, PHONE, SMS, KONTO, NIP, PESEL, GOSPOD_ID, EMAIL, OPIS, RABAT, RABAT_USL, TERMIN) VALUES
 ('101', 'Kowalski Jan', 'ul. Lipowa 5', 'Kraków', '30-001', '601234567', '601234567', -150.5, '', '80010112345', '', 'jan.kowalski@example.pl', 'Stały klient.', 5, 0, 14),
 ('102', 'Nowak Maria', 'ul. Długa 12/3', 'Wieliczka', '32-020', '602345678', '602345678', 200, '', '75030554321', '', 'maria.nowak@example.pl', '', 0, 10, 7),
 ('103', 'Gospodarstwo Rolne Wiśniewski Tomasz', 'Zawada 17', 'Bochnia', '32-700', '603456789', '603456789', -2450, '6811234567', '', '071234567', 'gr.wisniewski@example.pl', 'Stado bydła mlecznego, tuczniki, kury nioski.', 10, 5, 30),
 ('104', 'Zielińska Katarzyna', 'os. Centrum C 4/12', 'Kraków', '31-929', '', '', 0, '', '', '', '', '', 0, 0, 7),
 ('105', 'Stadnina Koni Podkowa sp. z o.o.', 'ul. Leśna 1', 'Niepołomice', '32-005', '126543210', '', 3200, '6832109876', '', '', 'biuro@podkowa.example.pl', 'Płatność przelewem.', 0, 0, 21),
 ('106', 'Lewandowski Marek', 'ul. Słoneczna 8', 'Skawina', '32-050', '604567890', '604567890', 12.3, '', '', '', 'marek.l@example.pl', '', 0, 0, 7),
 ('107', 'Wójcik Agnieszka', 'ul. Polna 22', 'Kraków', '30-383', '605678901', '605678901', -35, '', '', '', '', '', 0, 0, 7),
 ('108', 'Kamińska Zofia', 'ul. Ogrodowa 3', 'Myślenice', '32-400', '606789012', '606789012', 0, '', '', '', 'zofia.k@example.pl', '', 0, 0, 7),
 ('109', 'Dąbrowski Paweł', 'ul. Kwiatowa 14', 'Kraków', '30-610', '607890123', '607890123', -80, '', '', '', '', 'Pies pogryzł sąsiada - obserwacja.', 0, 0, 7),
 ('110', 'Kowalska Anna', 'ul. Lipowa 7', 'Kraków', '30-001', '608901234', '608901234', 45.99, '', '', '', 'anna.kowalska@example.pl', '', 0, 0, 7);

-- Animals of several species; 205-207 are herds (sex 2, 4 and 8), 205 split into groups
INSERT INTO ANIMALS (ANI_ID, NAZWA, CUST_ID, GATUNEK, RASA, MASC, SEX, DATA_UR, WAGA, WAGA_DO, TATOO, INDEXEL, STADO_ID, OPIS, IL_ZWIERZAT, SPLIT_TYPE, LYSSETKA, ZYWE) VALUES
 ('201', 'Burek', '101', 'PIES', 'P01', 'czarna podpalana', 0, '2016-04-12', '24.5', '', '616093900012345', '', '', 'Biała łata na piersi.', 1, 0, 'KRA-23-00017', 'T'),
 ('202', 'Mruczek', '101', 'KOT', 'K01', 'pręgowana', 3, '2019-06-01', '4.2', '', '', '', '', '', 1, 0, '', 'T'),
 ('203', 'Łatka', '102', 'PIES', 'P04', 'ruda', 5, '2012-02-20', '8', '', '616093900054321', '', '', 'Alergia na kurczaka.', 1, 0, '', 'T'),
 ('204', 'Mleczna', '103', 'KROWA', 'B01', 'czarno-biała', 1, '2018-03-10', '650', '', '', 'PL005123456789', '071234567-001', '', 1, 0, '', 'T'),
 ('205', 'Stado krów mlecznych', '103', 'KROWA', 'B01', 'czarno-biała', 2, '2017-01-01', '600', '700', '', '', '071234567-001', 'Obora wolnostanowiskowa.', 12, 2, '', 'T'),
 ('206', 'Tuczniki', '103', 'WINIA', 'S01', 'biała', 4, '2024-09-01', '90', '110', '', '', '071234567-002', '', 40, 0, '', 'T'),
 ('207', 'Kury nioski', '103', 'KURA', 'C01', 'brązowa', 8, '2024-03-15', '2', '', '', '', '071234567-003', '', 150, 0, '', 'T'),
 ('208', 'Karino', '105', 'KOŃ', 'H02', 'siwa', 0, '2011-05-05', '450', '', '985120000123456', '', '', 'Koń sportowy, UELN 616001230045611.', 1, 0, '', 'T'),
 ('209', 'Baśka', '105', 'KOŃ', 'H01', 'gniada', 1, '2014-04-30', '700', '', '985120000654321', 'PL616001230099', '', '', 1, 0, '', 'T'),
 ('210', 'Reksio', '106', 'PIES', 'P03', 'złota', 0, '2020-08-15', '31', '', '616093900077777', '', '', '', 1, 0, 'KRA-24-00102', 'T'),
 ('211', 'Filemon', '107', 'KOT', 'K02', 'biała', 3, '2015-11-11', '5.1', '', '', '', '', '', 1, 0, '', 'T'),
 ('212', 'Kicia', '106', 'KOT', 'K01', 'szylkretowa', 5, '2021-02-02', '3.6', '', '', '', '', '', 1, 0, '', 'T'),
 ('213', 'Uszatek', '108', 'KROLIK', 'R02', 'szara', 0, '2022-07-07', '2.4', '', '', '', '', '', 1, 0, '', 'T'),
 ('214', 'Azor', '109', 'PIES', 'P02', 'czarna podpalana', 0, '2019-10-10', '38', '', '616093900088888', '', '', 'Agresywny wobec obcych.', 1, 0, 'KRA-22-00355', 'T'),
 ('215', 'Pusia', '110', 'KOT', 'K03', 'szara', 1, '2023-01-20', '5.5', '', '', '', '', '', 1, 0, '', 'T'),
 ('216', 'Bary', '102', 'PIES', 'P01', 'czarna', 0, '2008-03-03', '20', '', '', '', '', '', 1, 0, '', 'F');
UPDATE ANIMALS SET WLASC=(SELECT NAZWA FROM CUSTOMER c WHERE c.CUST_ID=ANIMALS.CUST_ID),
 IS_BIG=COALESCE((SELECT CASE WHEN g.EATEN_ID=2 OR (g.EATEN_ID=1 AND r.EATEN_ID=2) THEN 'T' ELSE 'F' END FROM GATUNKI g
 LEFT JOIN RASY r ON r.RASA_ID=ANIMALS.RASA WHERE g.GATUNEK_ID=ANIMALS.GATUNEK), 'F');
INSERT INTO ANI_SUB VALUES ('205', 'Grupa I - krowy dojne', 8, '2017-01-01', '2'), ('205', 'Grupa II - jałówki', 3, '2022-04-01', '2'),
 ('205', 'PL005111222333', 1, '2019-02-14', '2');

-- Price list: goods (stock per warehouse, batches) and services; prices above and below 2147.48
INSERT INTO CENNIK (ITEM_ID, NAZWA, JM, CENA_SPRZ_BRT, VAT_CODE, FARMAKOPEA, IS_TOWAR, IS_WSCIEKL, KARENCJA, KARENCJA2, KAR_JAJA, KAR_MIOD,
 DAWKOWANIE, GRUPA, OPAKOWANIE, IL_W_OPAK, POSTAC, PRODUCENT, DOSTAWCA, BARCODE, KOD, DO_OPISU, PSYCHOTROP, OPIS) VALUES
 ('1001', 'Amoksycylina 150 mg/ml zawiesina inj.', 'ml', 1.2, '8%', 'T', 'T', 'F', '3 dni', '28 dni', '', '', '1 ml/10 kg m.c. domięśniowo', 'Antybiotyki', 'butelka 100 ml', '100', 'zawiesina do wstrzykiwań', 'Vetpharma', 'Hurtownia Weterynaryjna Vet-Hurt', '5901234560012', 'AMX150', 'T', 'F', 'Antybiotyk beta-laktamowy o szerokim spektrum.'),
 ('1002', 'Meloksykam 5 mg/ml roztwór inj.', 'ml', 2.1, '8%', 'T', 'T', 'F', '5 dni', '15 dni', '', '', '0,2 mg/kg m.c. jednorazowo', 'Przeciwzapalne', 'fiolka 20 ml', '20', 'roztwór do wstrzykiwań', 'Animed', 'Hurtownia Weterynaryjna Vet-Hurt', '5901234560029', 'MEL5', 'T', 'F', 'Niesteroidowy lek przeciwzapalny.'),
 ('1003', 'Szczepionka przeciw wściekliźnie 1 dawka', 'szt', 35, '8%', 'T', 'T', 'T', '', '', '', '', '1 dawka podskórnie', 'Szczepionki', 'fiolka 1 ml', '1', 'zawiesina do wstrzykiwań', 'Biovet', 'Hurtownia Weterynaryjna Vet-Hurt', '5901234560036', 'RAB1', 'T', 'F', 'Szczepionka inaktywowana.'),
 ('1004', 'Szczepionka DHPPi+L dla psów', 'szt', 65, '8%', 'T', 'T', 'F', '', '', '', '', '1 dawka podskórnie', 'Szczepionki', 'fiolka 1 ml', '1', 'liofilizat z rozpuszczalnikiem', 'Biovet', 'Hurtownia Weterynaryjna Vet-Hurt', '5901234560043', 'DHPPI', 'T', 'F', ''),
 ('1005', 'Szczepionka RCP dla kotów', 'szt', 70, '8%', 'T', 'T', 'F', '', '', '', '', '1 dawka podskórnie', 'Szczepionki', 'fiolka 1 ml', '1', 'liofilizat z rozpuszczalnikiem', 'Biovet', 'Hurtownia Weterynaryjna Vet-Hurt', '', 'RCP', 'T', 'F', ''),
 ('1006', 'Prazykwantel + pyrantel tabletki', 'tabl', 6.5, '8%', 'F', 'T', 'F', '', '', '', '', '1 tabletka/10 kg m.c.', 'Przeciwpasożytnicze', 'blister 10 tabl', '10', 'tabletka', 'Animed', 'Apteka Centralna', '5901234560050', 'PRAZ', 'F', 'F', ''),
 ('1007', 'Fipronil krople spot-on 10-20 kg', 'op', 45, '23%', 'F', 'T', 'F', '', '', '', '', '1 pipeta na kark', 'Przeciwpasożytnicze', 'pipeta 1,34 ml', '3', 'roztwór do nakrapiania', 'Vetpharma', 'Apteka Centralna', '', 'FIP20', 'F', 'F', ''),
 ('1008', 'Karma weterynaryjna Renal 2 kg', 'op', 119, '8%', 'F', 'T', 'F', '', '', '', '', '', 'Karmy', 'worek 2 kg', '1', 'karma sucha', 'PetFood', 'Apteka Centralna', '5901234560074', 'REN2', 'F', 'F', ''),
 ('1009', 'Oksytetracyklina LA 200 mg/ml inj.', 'ml', 0.95, '8%', 'T', 'T', 'F', '7 dni', '28 dni', '', '', '1 ml/10 kg m.c. domięśniowo', 'Antybiotyki', 'butelka 100 ml', '100', 'roztwór do wstrzykiwań', 'Vetpharma', 'Hurtownia Weterynaryjna Vet-Hurt', '', 'OXY200', 'T', 'F', ''),
 ('1010', 'Iwermektyna 10 mg/ml inj.', 'ml', 1.5, '8%', 'T', 'T', 'F', '', '49 dni', '', '', '1 ml/50 kg m.c. podskórnie', 'Przeciwpasożytnicze', 'butelka 50 ml', '50', 'roztwór do wstrzykiwań', 'Animed', 'Hurtownia Weterynaryjna Vet-Hurt', '5901234560098', 'IVM1', 'T', 'F', ''),
 ('1011', 'Immunostymulator dla psów i kotów', 'szt', 89, '8%', 'T', 'T', 'F', '', '', '', '', '1 dawka domięśniowo', 'Immunologia', 'fiolka 2 ml', '1', 'liofilizat', 'Biovet', 'Hurtownia Weterynaryjna Vet-Hurt', '', 'IMMU', 'F', 'F', 'Brak na stanie.'),
 ('1012', 'Szczepionka BVD dla bydła 50 dawek', 'op', 2890, '8%', 'T', 'T', 'F', '0 dni', '0 dni', '', '', '2 ml domięśniowo', 'Szczepionki', 'butelka 100 ml', '50', 'zawiesina do wstrzykiwań', 'Biovet', 'Hurtownia Weterynaryjna Vet-Hurt', '5901234560111', 'BVD50', 'T', 'F', ''),
 ('1013', 'Koncentrator tlenu weterynaryjny', 'szt', 2147.47, '23%', 'F', 'T', 'F', '', '', '', '', '', 'Sprzęt', 'karton', '1', 'urządzenie', 'MedVet', 'MedVet', '5901234560128', 'KONC', 'F', 'F', ''),
 ('1014', 'Butorfanol 10 mg/ml inj.', 'ml', 12, '8%', 'T', 'T', 'F', '', '0 dni', '', '', '0,1 mg/kg m.c. dożylnie', 'Przeciwbólowe', 'fiolka 10 ml', '10', 'roztwór do wstrzykiwań', 'Animed', 'Hurtownia Weterynaryjna Vet-Hurt', '', 'BUT10', 'T', 'T', 'Lek psychotropowy, ewidencja.'),
 ('1015', 'Witamina AD3E inj. dla drobiu i świń', 'ml', 0.6, '8%', 'F', 'T', 'F', '', '0 dni', '0 dni', '', '1 ml/100 kg m.c.', 'Witaminy', 'butelka 100 ml', '100', 'emulsja do wstrzykiwań', 'Vetpharma', 'Hurtownia Weterynaryjna Vet-Hurt', '', 'AD3E', 'F', 'F', '');
INSERT INTO CENNIK (ITEM_ID, NAZWA, JM, CENA_SPRZ_BRT, VAT_CODE, IS_TOWAR, GRUPA, KOD, OPIS) VALUES
 ('2001', 'Badanie kliniczne ogólne', 'usł', 80, '8%', 'F', 'Badania', 'BAD', ''),
 ('2002', 'Konsultacja specjalistyczna', 'usł', 120, '8%', 'F', 'Badania', 'KONS', ''),
 ('2003', 'Szczepienie - usługa', 'usł', 30, '8%', 'F', 'Profilaktyka', 'SZCZ', ''),
 ('2004', 'Kastracja kota', 'usł', 250, '8%', 'F', 'Zabiegi', 'KAST', ''),
 ('2005', 'Sterylizacja suki', 'usł', 600, '8%', 'F', 'Zabiegi', 'STER', ''),
 ('2006', 'Eutanazja', 'usł', 150, '8%', 'F', 'Zabiegi', 'EUT', ''),
 ('2007', 'Dojazd do gospodarstwa', 'usł', 100, 'zw.', 'F', 'Inne', 'DOJ', ''),
 ('2008', 'Badanie krwi - morfologia', 'usł', 70, '8%', 'F', 'Laboratorium', 'MORF', ''),
 ('2009', 'USG jamy brzusznej', 'usł', 150, '8%', 'F', 'Diagnostyka', 'USG', ''),
 ('2010', 'Zabieg ortopedyczny TPLO', 'usł', 3500, '8%', 'F', 'Zabiegi', 'TPLO', 'Cena zawiera implanty.'),
 ('2011', 'Cesarskie cięcie u krowy', 'usł', 2147.49, '8%', 'F', 'Zabiegi', 'CC', ''),
 ('2012', 'Obserwacja w kierunku wścieklizny', 'usł', 60, '8%', 'F', 'Profilaktyka', 'OBS', ''),
 ('2013', 'Badanie kliniczne stada', 'usł', 60, '8%', 'F', 'Badania', 'BADS', '');
INSERT INTO MAGAZYN VALUES ('1001', '01', 500), ('1002', '01', 120), ('1003', '01', 40), ('1003', '02', 10), ('1004', '01', 25),
 ('1005', '01', 20), ('1006', '01', 200), ('1007', '01', 15), ('1007', '02', 6), ('1008', '01', 8), ('1009', '01', 300),
 ('1010', '01', 150), ('1011', '01', 0), ('1012', '01', 3), ('1013', '01', 1), ('1014', '01', 30), ('1015', '01', 400);
UPDATE CENNIK SET QTY_ONHAND=COALESCE((SELECT SUM(QTY) FROM MAGAZYN m WHERE m.ITEM_ID=CENNIK.ITEM_ID), 0);
-- Delivery batches, dated relative to the start: deliveries N days back, expiry M days ahead (L5 has expired)
INSERT INTO MAG_DOST (MAGAZYN, ITEM_ID, DOC_ID, SEQ_NR, LOT_ID, QTY, SERIA, DOSTAWCA, DATA_WAZN, CENA, DATA, DO_OPISU)
 WITH b(m, item, doc, seq, lot, qty, seria, wazn, cena, dni) AS (VALUES
 ('01', '1001', 'PZ/0012', '1', 'L1', 0, 'AMX-A1', 200, 0.8, 400), ('01', '1001', 'PZ/0031', '1', 'L2', 200, 'AMX-B2', 500, 0.82, 200),
 ('01', '1001', 'PZ/0007', '2', 'L3', 300, 'AMX-C3', 800, 0.85, 30), ('01', '1002', 'PZ/0031', '2', 'L4', 120, 'MEL-B1', 450, 1.4, 200),
 ('01', '1003', 'PZ/0031', '3', 'L5', 15, 'RAB-B1', -20, 22, 200), ('01', '1003', 'PZ/0007', '1', 'L6', 25, 'RAB-C1', 365, 23.5, 30),
 ('02', '1003', 'PZ/0007', '1', 'L7', 10, 'RAB-C1', 365, 23.5, 30), ('01', '1004', 'PZ/0007', '3', 'L8', 25, 'DHP-C1', 300, 41, 30),
 ('01', '1005', 'PZ/0007', '4', 'L9', 20, 'RCP-C1', 280, 44, 30), ('01', '1009', 'PZ/0031', '4', 'L10', 300, 'OXY-B1', 400, 0.6, 200),
 ('01', '1010', 'PZ/0031', '5', 'L11', 150, 'IVM-B1', 380, 0.9, 200), ('01', '1012', 'PZ/0007', '5', 'L12', 3, 'BVD-C1', 320, 2100, 30),
 ('01', '1014', 'PZ/0007', '6', 'L13', 30, 'BUT-C1', 300, 7.5, 30))
 SELECT m, item, doc, seq, lot, qty, seria, 'Vet-Hurt', date(today(), wazn || ' days'), cena, date(today(), '-' || dni || ' days'), 'T' FROM b;
INSERT INTO KARENCJA VALUES ('1001', 'KROWA', '3 dni', '28 dni', '', '', 'J12'), ('1001', 'WINIA', '', '21 dni', '', '', 'J12'),
 ('1001', 'KOŃ', '', '35 dni', '', '', ''), ('1002', 'KROWA', '5 dni', '15 dni', '', '', 'M00'), ('1009', 'KROWA', '7 dni', '28 dni', '', '', 'N61'),
 ('1009', 'WINIA', '', '21 dni', '', '', 'J12'), ('1009', 'KURA', '', '7 dni', '7 dni', '', ''), ('1010', 'KROWA', '', '49 dni', '', '', 'B88'),
 ('1010', 'WINIA', '', '28 dni', '', '', 'B88'), ('1015', 'KURA', '', '0 dni', '0 dni', '', '');
INSERT INTO DAWKIITM VALUES ('1001', 'PIES', '1 ml/10 kg m.c. domięśniowo co 48 h'), ('1001', 'KOT', '0,1 ml/kg m.c. podskórnie'),
 ('1001', 'KROWA', '1 ml/10 kg m.c. domięśniowo przez 3-5 dni'), ('1002', 'PIES', '0,2 mg/kg m.c. podskórnie, potem 0,1 mg/kg doustnie'),
 ('1002', 'KROWA', '0,5 mg/kg m.c. dożylnie lub podskórnie'), ('1009', 'KROWA', '1 ml/10 kg m.c. głęboko domięśniowo, jednorazowo'),
 ('1010', 'KROWA', '1 ml/50 kg m.c. podskórnie');

-- Diagnoses, typical texts, treatment schemas
INSERT INTO CHOROBY VALUES ('A09', 'Biegunka zakaźna'), ('B88', 'Inwazja pasożytnicza'), ('H66', 'Zapalenie ucha środkowego'),
 ('J12', 'Zapalenie płuc'), ('K29', 'Zapalenie żołądka'), ('L30', 'Zapalenie skóry'), ('M00', 'Zapalenie stawów'),
 ('N61', 'Zapalenie wymienia'), ('S00', 'Uraz powierzchowny'), ('Z00', 'Badanie kontrolne');
INSERT INTO WIZ_TYPOWE VALUES ('Badanie kontrolne', 'Stan ogólny dobry, błony śluzowe różowe, węzły chłonne niepowiększone.'),
 ('Biegunka', 'Wywiad: biegunka od 2 dni, apetyt obniżony. Odwodnienie niewielkie.'),
 ('Kulawizna', 'Kulawizna kończyny miednicznej, bolesność przy omacywaniu stawu kolanowego.'),
 ('Szczepienie', 'Zwierzę zdrowe, dopuszczone do szczepienia.'),
 ('Zapalenie wymienia', 'Obrzęk i bolesność ćwiartki, zmieniona wydzielina mleka.');
INSERT INTO SCHEMAT_ITM VALUES ('Zapalenie wymienia', 1, '1001', 30, 'T'), ('Zapalenie wymienia', 2, '1002', 10, 'F'),
 ('Zapalenie wymienia', 3, '2001', 1, 'F'), ('Odrobaczanie psa', 1, '1006', 2, 'T'), ('Odrobaczanie psa', 2, '2001', 1, 'F'),
 ('Zapalenie płuc u bydła', 1, '1009', 40, 'T'), ('Zapalenie płuc u bydła', 2, '2007', 1, 'F');

-- Prophylaxis: types (## = any species), sub-types (vaccines) and their items
INSERT INTO PROFTYPE (PROF_CODE, PROF_NAME, WAZNE_DNI, REMIND_ON, GATUNEK_ID, DEF_AMOUNT, DO_RAPORTU, EUTANAZJA, KASTRACJA) VALUES
 ('WSC', 'Szczepienie przeciw wściekliźnie', 365, 'T', '##', 65, 'T', 'F', 'F'),
 ('SZP', 'Szczepienie psa - choroby zakaźne', 365, 'T', 'PIES', 95, 'F', 'F', 'F'),
 ('SZK', 'Szczepienie kota - choroby zakaźne', 365, 'T', 'KOT', 100, 'F', 'F', 'F'),
 ('ODR', 'Odrobaczanie', 90, 'T', '##', 13, 'F', 'F', 'F'),
 ('KAS', 'Kastracja', 0, 'F', '##', 250, 'F', 'F', 'T'),
 ('EUT', 'Eutanazja', 0, 'F', '##', 150, 'F', 'T', 'F'),
 ('BVD', 'Szczepienie bydła przeciw BVD', 180, 'T', 'KROWA', 2890, 'F', 'F', 'F');
INSERT INTO SZCZEPNK (SZCZEPIONKA_ID, SZCZEP_NAME, DEF_AMOUNT, DO_RAPORTU, PROF_CODE) VALUES (1, 'DHPPi', 95, 'F', 'SZP'),
 (2, 'DHPPi+L', 95, 'F', 'SZP'), (3, 'RCP', 100, 'F', 'SZK'), (4, 'RCP + białaczka', 120, 'F', 'SZK'), (5, 'Szczepionka inaktywowana 1 ml', 65, 'T', 'WSC');
INSERT INTO PROFITM VALUES ('1', 'WSC', '2003', 1, 'F'), ('1', 'SZP', '2003', 1, 'F'), ('1', 'SZK', '2003', 1, 'F'), ('1', 'ODR', '1006', 2, 'T'),
 ('1', 'KAS', '2004', 1, 'F'), ('1', 'EUT', '2006', 1, 'F'), ('1', 'BVD', '1012', 1, 'F'), ('1', 'BVD', '2007', 1, 'F'),
 ('2', '1', '1004', 1, 'F'), ('2', '2', '1004', 1, 'F'), ('2', '3', '1005', 1, 'F'), ('2', '4', '1005', 1, 'F'), ('2', '5', '1003', 1, 'F');

-- Appointments relative to the day of the start: today, tomorrow and later
INSERT INTO RODZAJE_TERM VALUES (1, 'Wizyta'), (2, 'Szczepienie'), (3, 'Zabieg'), (4, 'Wizyta w gospodarstwie');
INSERT INTO TERMINY (DATA, HOUR, DLUGOSC, DOCTOR_ID, ANI_ID, CUST_ID, TEMAT, OPIS, RODZAJ) VALUES
 (today(), '09:00:00', 20, 1, '201', '101', 'Szczepienie przeciw wściekliźnie', 'Przypomnienie wysłane SMS.', 2),
 (today(), '10:30:00', 60, 2, '204', '103', 'Kontrola po zapaleniu wymienia', 'Dojazd do gospodarstwa.', 4),
 (today(), '13:15:00', 30, 1, '211', '107', 'Kontrola nerek', '', 1),
 (date(today(), '+1 day'), '08:30:00', 90, 3, '212', '106', 'Sterylizacja', 'Na czczo od 20:00.', 3),
 (date(today(), '+1 day'), '11:00:00', 30, 1, '202', '101', 'Kontrola', '', 1),
 (date(today(), '+2 days'), '16:00:00', 45, 2, '208', '105', 'Szczepienie koni', '', 2),
 (date(today(), '+7 days'), '12:00:00', 20, 1, '201', '101', 'Kontrola po szczepieniu', '', 1),
 (date(today(), '-1 day'), '15:00:00', 30, 1, '214', '109', 'Obserwacja - badanie 1', '', 1);

-- Past visits: 90 generated over the last two years (well over 25 for a search of "Kowal"), then today's
INSERT INTO WIZYTY (WIZ_ID, DATA, HOUR, TYP_WIZ, CUST_ID, ANI_ID, DOCTOR_ID, OPIS, WYWIAD, TEMPER, LAB_OPIS, CHOROBA_ID, CHOROBA_POL, PAY_TYPE, PAY_PRICE)
 WITH RECURSIVE n(i) AS (SELECT 1 UNION ALL SELECT i + 1 FROM n WHERE i < 90),
 pick(k, ani) AS (VALUES (0, '201'), (1, '202'), (2, '204'), (3, '210'), (4, '201'), (5, '211'), (6, '202'), (7, '214'), (8, '203'),
  (9, '215'), (10, '201'), (11, '208')),
 txt(k, opis, wywiad, ch) AS (VALUES (0, 'Badanie kontrolne, stan ogólny dobry.', 'Bez niepokojących objawów.', 'Z00'),
  (1, 'Zapalenie skóry, świąd, zmiany na grzbiecie.', 'Drapie się od tygodnia.', 'L30'),
  (2, 'Biegunka, lekkie odwodnienie.', 'Biegunka od 2 dni.', 'A09'),
  (3, 'Kulawizna, bolesność stawu.', 'Kuleje po spacerze.', 'M00'),
  (4, 'Zapalenie ucha, wydzielina w przewodzie słuchowym.', 'Potrząsa głową.', 'H66'))
 SELECT CAST(1000 + i AS TEXT), date(today(), '-' || (i * 8 - 4) || ' days'), printf('%02d:%02d', 8 + i % 9, (i * 15) % 60),
  CASE WHEN i % 6 = 0 THEN 3 ELSE 1 END, a.CUST_ID, a.ANI_ID, 1 + i % 3, t.opis, t.wywiad, printf('%.1f', 38 + (i % 10) / 10.0),
  CASE WHEN i % 7 = 0 THEN 'Morfologia w normie.' ELSE '' END, t.ch, (SELECT NAZWA FROM CHOROBY WHERE CHOROBA_ID = t.ch), '0', '0'
 FROM n JOIN pick p ON p.k = i % 12 JOIN ANIMALS a ON a.ANI_ID = p.ani JOIN txt t ON t.k = i % 5;
INSERT INTO WIZYTY (WIZ_ID, DATA, HOUR, TYP_WIZ, CUST_ID, ANI_ID, DOCTOR_ID, OPIS, WYWIAD, TEMPER, PROF_OPIS, ZAL, CHOROBA_ID, CHOROBA_POL, PAY_TYPE, PAY_PRICE) VALUES
 ('1101', today(), '08:15', 3, '101', '201', 1, 'Stan ogólny dobry, zwierzę dopuszczone do szczepienia.', 'Bez objawów chorobowych.', '38.6', 'Szczepienie przeciw wściekliźnie', 'Kolejne szczepienie za rok.', 'Z00', 'Badanie kontrolne', '0', '0'),
 ('1102', today(), '09:40', 1, '103', '204', 2, 'Obrzęk i bolesność prawej tylnej ćwiartki, mleko wodniste z kłaczkami.', 'Spadek wydajności mlecznej.', '39.8', '', 'Nie dostarczać mleka do mleczarni przez 7 dni.', 'N61', 'Zapalenie wymienia', '1', '1'),
 ('1103', date(today(), '-1 day'), '15:10', 4, '109', '214', 1, 'Pierwsze badanie w ramach obserwacji, zwierzę bez objawów.', 'Pies pogryzł sąsiada.', '38.4', '', '', '', '', '0', '1'),
 ('1104', date(today(), '-2 days'), '11:30', 1, '103', '205', 2, 'Badanie kliniczne stada, pojedyncze przypadki kaszlu.', 'Kaszel u jałówek.', '', '', '', 'J12', 'Zapalenie płuc', '1', '1');
INSERT INTO LECZ_DTL (WIZ_ID, LP, ITEM_ID, USE_COUNT, POZ_COUNT, IS_TOWAR, IS_WSCIEKL, DO_SAGE, CENA_NO_RABAT, CENA, VAT_CODE, CENA_RABAT)
 SELECT w.WIZ_ID, 0, '2001', 1, 0, 'F', 'F', '', 80, 80, 8, 74.07 FROM WIZYTY w;
INSERT INTO LECZ_DTL (WIZ_ID, LP, ITEM_ID, USE_COUNT, POZ_COUNT, IS_TOWAR, IS_WSCIEKL, DO_SAGE, CENA_NO_RABAT, CENA, VAT_CODE, CENA_RABAT)
 SELECT w.WIZ_ID, 1, CASE CAST(w.WIZ_ID AS INTEGER) % 3 WHEN 0 THEN '1002' WHEN 1 THEN '1001' ELSE '1006' END,
  CASE CAST(w.WIZ_ID AS INTEGER) % 3 WHEN 2 THEN 2 ELSE 3 END, CASE CAST(w.WIZ_ID AS INTEGER) % 3 WHEN 2 THEN 2 ELSE 0 END, 'T', 'F',
  CASE CAST(w.WIZ_ID AS INTEGER) % 3 WHEN 1 THEN '3 ml domięśniowo co 48 h' ELSE '' END, c.CENA_SPRZ_BRT,
  c.CENA_SPRZ_BRT * CASE CAST(w.WIZ_ID AS INTEGER) % 3 WHEN 2 THEN 4 ELSE 3 END, 8, round(c.CENA_SPRZ_BRT / 1.08, 4)
 FROM WIZYTY w JOIN CENNIK c ON c.ITEM_ID = CASE CAST(w.WIZ_ID AS INTEGER) % 3 WHEN 0 THEN '1002' WHEN 1 THEN '1001' ELSE '1006' END
 WHERE w.WIZ_ID < '1100' AND CAST(w.WIZ_ID AS INTEGER) % 2 = 1;
INSERT INTO LECZ_DTL (WIZ_ID, LP, ITEM_ID, USE_COUNT, POZ_COUNT, IS_TOWAR, IS_WSCIEKL, FROM_PROF, PROF_LP, DO_SAGE, WARNING, KARENCJA_MLEKO, KARENCJA_MIESO, CENA_NO_RABAT, CENA, VAT_CODE, CENA_RABAT) VALUES
 ('1101', 1, '1003', 1, 0, 'T', 'T', 'T', 1, '1 dawka podskórnie', '', '', '', 35, 35, 8, 32.41),
 ('1101', 2, '2003', 1, 0, 'F', 'F', 'T', 1, '', '', '', '', 30, 30, 8, 27.78),
 ('1102', 1, '1001', 30, 0, 'T', 'F', 'F', 0, '30 ml domięśniowo przez 3 dni', 'Podawać głęboko domięśniowo.', '3 dni', '28 dni', 1.2, 36, 8, 1.1111),
 ('1102', 2, '1002', 10, 0, 'T', 'F', 'F', 0, '10 ml jednorazowo', '', '5 dni', '15 dni', 2.1, 21, 8, 1.9444),
 ('1102', 3, '2007', 1, 0, 'F', 'F', 'F', 0, '', '', '', '', 100, 100, 0, 100),
 ('1103', 1, '2012', 1, 0, 'F', 'F', 'F', 0, '', '', '', '', 60, 60, 8, 55.56),
 ('1104', 1, '1009', 40, 20, 'T', 'F', 'F', 0, '1 ml/10 kg m.c. głęboko domięśniowo', '', '7 dni', '28 dni', 0.95, 57, 8, 0.8796),
 ('1104', 2, '2013', 1, 0, 'F', 'F', 'F', 0, '', '', '', '', 60, 60, 8, 55.56);
INSERT INTO PROF (WIZ_ID, LP, PROF_CODE, SZCZEPIENIE_ID, EUTANAZJA, KASTRACJA, IS_WSCIEKL, REMIND_ON, WAZNE_DNI, WAZNE_DO)
 VALUES ('1101', 1, 'WSC', 5, 'F', 'F', 'T', 'T', 365, date(today(), '+365 days'));
INSERT INTO WIZ_ANI_SUB VALUES ('1104', 'Grupa II - jałówki', 3, '2022-04-01');
UPDATE WIZYTY SET AMOUNT=(SELECT round(SUM(l.CENA), 2) FROM LECZ_DTL l WHERE l.WIZ_ID=WIZYTY.WIZ_ID), NETTO=(SELECT round(SUM(l.CENA_RABAT * (l.USE_COUNT + l.POZ_COUNT)), 2) FROM LECZ_DTL l WHERE l.WIZ_ID=WIZYTY.WIZ_ID),
 BAD_ID=CASE WHEN TYP_WIZ & 1 THEN WIZ_ID ELSE '' END;
UPDATE WIZYTY SET DOC_ID=(SELECT x.d FROM (SELECT WIZ_ID, CASE PAY_TYPE WHEN '1' THEN 'FV' ELSE 'PA' END || '/' || printf('%04d',
 row_number() OVER (PARTITION BY substr(DATA, 1, 4), PAY_TYPE ORDER BY DATA, HOUR)) || '/' || substr(DATA, 3, 2) AS d FROM WIZYTY) x WHERE x.WIZ_ID=WIZYTY.WIZ_ID);
INSERT INTO DOKUMENTY (DOK_ID, TYP, NR, ROK, DATA, WIZ_ID, CUST_ID, NETTO, BRUTTO, VAT, PAY_TYPE, PAY_PRICE)
 SELECT DOC_ID, CASE WHEN DOC_ID LIKE 'FV%' THEN 1 ELSE 0 END, CAST(substr(DOC_ID, 4, 4) AS INTEGER), '20' || substr(DOC_ID, 9, 2), DATA, WIZ_ID, CUST_ID,
  NETTO, AMOUNT, round(AMOUNT - NETTO, 2), PAY_TYPE, PAY_PRICE FROM WIZYTY;
INSERT INTO DOC_DOST SELECT w.DOC_ID, l.LP, b.DOC_ID, b.SEQ_NR, b.LOT_ID, l.ITEM_ID, w.DATA, l.USE_COUNT + l.POZ_COUNT, b.SERIA, b.DOSTAWCA,
 b.DATA_WAZN, b.MAGAZYN, b.CENA, b.DO_OPISU FROM LECZ_DTL l JOIN WIZYTY w ON w.WIZ_ID = l.WIZ_ID JOIN MAG_DOST b ON b.ITEM_ID = l.ITEM_ID
 AND b.MAGAZYN = '01' WHERE l.WIZ_ID > '1100' AND b.LOT_ID = (SELECT x.LOT_ID FROM MAG_DOST x WHERE x.ITEM_ID = b.ITEM_ID AND x.MAGAZYN = '01'
 AND x.QTY > 0 ORDER BY x.DATA LIMIT 1);
UPDATE ANIMALS SET DATA_OST=COALESCE((SELECT MAX(DATA) FROM WIZYTY w WHERE w.ANI_ID=ANIMALS.ANI_ID), '');

-- Rabies observation of Azor in progress (step 1 done, steps 2-4 planned 5 days apart); media on the SMB share (files img1.jpg ... with thumbnails img1_t.jpg ...)
INSERT INTO OBSER VALUES ('1', '214', '1103', date(today(), '-1 day'), 'Marek Sąsiad', 'ul. Kwiatowa 16, Kraków', 'Pogryzienie łydki.',
 date(today(), '-1 day'), 'T', '1103', date(today(), '+4 days'), '', '', date(today(), '+9 days'), '', '', date(today(), '+14 days'), '', '', 'T',
 date(today(), '-300 days'), 'lek. wet. Anna Nowak', 1);
INSERT INTO MEDIA (DATA, CZAS, MINI, PLIK, WIZ_ID, ANI_ID, CUST_ID, OPIS, CZESC_CIALA) VALUES
 (today(), '09:50:00', 'img1_t.jpg', 'img1.jpg', '1102', '204', '103', 'Wymię - prawa tylna ćwiartka', 3),
 (today(), '09:52:00', 'img2_t.jpg', 'img2.jpg', '1102', '204', '103', 'Próbka mleka', 0),
 (date(today(), '-5 days'), '12:00:00', 'img3_t.jpg', 'img3.jpg', '', '201', '101', 'Zmiany skórne na grzbiecie', 1),
 (date(today(), '-12 days'), '16:20:00', 'img4_t.jpg', 'img4.jpg', '', '211', '107', 'RTG klatki piersiowej', 2);
UPDATE WIZYTY SET HAS_ATTACH=CASE WHEN EXISTS(SELECT 1 FROM MEDIA m WHERE m.WIZ_ID=WIZYTY.WIZ_ID) THEN 'T' ELSE 'F' END;

-- Vademecum: 240 drugs generated from 12 substances x 20 strengths; every fourth has a picture
INSERT INTO VADEMECUM
 WITH RECURSIVE n(i) AS (SELECT 1 UNION ALL SELECT i + 1 FROM n WHERE i < 240),
 s(k, nazwa, sub, grupa, postac, droga, prod, gat, szcz) AS (VALUES
  (0, 'Amoxivet', 'Amoksycylina', 'antybiotyk beta-laktamowy', 'zawiesina do wstrzykiwań', 'domięśniowo', 'Vetpharma', '["Bydło","Świnie","Psy","Koty"]', 0),
  (1, 'Melovet', 'Meloksykam', 'niesteroidowy lek przeciwzapalny', 'roztwór do wstrzykiwań', 'podskórnie', 'Animed', '["Bydło","Świnie","Psy"]', 0),
  (2, 'Oxyvet', 'Oksytetracyklina', 'antybiotyk tetracyklinowy', 'roztwór do wstrzykiwań', 'domięśniowo', 'Vetpharma', '["Bydło","Świnie","Owce"]', 0),
  (3, 'Ivermec', 'Iwermektyna', 'lek przeciwpasożytniczy', 'roztwór do wstrzykiwań', 'podskórnie', 'Animed', '["Bydło","Świnie","Owce","Konie"]', 0),
  (4, 'Prazitel', 'Prazykwantel', 'lek przeciwpasożytniczy', 'tabletka', 'doustnie', 'Animed', '["Psy","Koty"]', 0),
  (5, 'Rabivac', 'Wirus wścieklizny inaktywowany', 'szczepionka', 'zawiesina do wstrzykiwań', 'podskórnie', 'Biovet', '["Psy","Koty","Bydło","Konie"]', 1),
  (6, 'Enrovet', 'Enrofloksacyna', 'antybiotyk fluorochinolonowy', 'roztwór do wstrzykiwań', 'podskórnie', 'Vetpharma', '["Bydło","Świnie","Psy","Koty"]', 0),
  (7, 'Dexavet', 'Deksametazon', 'glikokortykosteroid', 'roztwór do wstrzykiwań', 'dożylnie', 'Animed', '["Bydło","Konie","Psy","Koty"]', 0),
  (8, 'Fiprotec', 'Fipronil', 'lek przeciwpasożytniczy zewnętrzny', 'roztwór do nakrapiania', 'na skórę', 'Vetpharma', '["Psy","Koty"]', 0),
  (9, 'Calcivet', 'Boroglukonian wapnia', 'preparat mineralny', 'roztwór do infuzji', 'dożylnie', 'Biovet', '["Bydło","Owce"]', 0),
  (10, 'Butorvet', 'Butorfanol', 'opioidowy lek przeciwbólowy', 'roztwór do wstrzykiwań', 'dożylnie', 'Animed', '["Konie","Psy","Koty"]', 0),
  (11, 'Dhppivac', 'Wirusy nosówki i parwowirozy atenuowane', 'szczepionka', 'liofilizat z rozpuszczalnikiem', 'podskórnie', 'Biovet', '["Psy"]', 1))
 SELECT s.nazwa || ' ' || ((i / 12 + 1) * 5) || CASE WHEN s.szcz THEN ' dawek' ELSE ' mg' END, s.sub || CASE WHEN s.szcz THEN ', ' || ((i / 12 + 1) * 5) || ' dawek' ELSE ' ' || ((i / 12 + 1) * 5) || ' mg/ml' END,
  '1 ml zawiera: ' || s.sub || ' ' || ((i / 12 + 1) * 5) || ' mg, substancje pomocnicze.',
  'Nie stosować u zwierząt z nadwrażliwością na ' || lower(s.sub) || '.',
  CASE WHEN s.gat LIKE '%Bydło%' THEN 'Bydło: tkanki jadalne ' || (7 + i % 30) || ' dni, mleko ' || (i % 6) || ' dni.' ELSE 'Nie dotyczy.' END,
  s.sub || ' - ' || s.grupa || '.', 'Leczenie i zapobieganie chorobom wrażliwym na ' || lower(s.sub) || '.', 'Redakcja Vademecum',
  CASE WHEN i % 3 THEN 'T' ELSE 'F' END, 'Butelka ' || (10 * (1 + i % 10)) || ' ml', s.prod, s.postac, 'VET-' || printf('%05d', i),
  'Rzadko miejscowy odczyn w miejscu podania.', 'Nie podawać jednocześnie z innymi lekami z tej grupy.', printf('%04d/%02d', 100 + i * 7, 10 + i % 15),
  'Przechowywać w temperaturze poniżej 25°C, chronić przed światłem.', (12 + 12 * (i % 3)) || ' miesięcy', s.droga,
  'Stosować zgodnie z zaleceniem lekarza weterynarii.', (1 + i % 5) || ' ml/10 kg m.c. ' || s.droga || ' raz dziennie.',
  CASE WHEN s.szcz THEN 'Szczepienie podstawowe od 12. tygodnia życia, przypominające co rok.' ELSE '' END, '',
  s.prod || ' sp. z o.o.', 'ml', (10 * (1 + i % 10)) || ' ml', CAST(10 * (1 + i % 10) AS TEXT), CASE WHEN i % 3 THEN 'T' ELSE 'F' END,
  CASE WHEN s.k = 10 THEN 'T' ELSE 'F' END, CASE WHEN s.k = 5 THEN 'T' ELSE 'F' END,
  COALESCE(s.gat ->> 0, ''), COALESCE(s.gat ->> 1, ''), COALESCE(s.gat ->> 2, ''), COALESCE(s.gat ->> 3, ''),
  COALESCE(s.gat ->> 4, ''), COALESCE(s.gat ->> 5, ''), CASE WHEN i % 4 = 1 THEN 'vad' || i || '.png' ELSE '' END
 FROM n JOIN s ON s.k = i % 12 ORDER BY i;

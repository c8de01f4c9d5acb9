package it.drd.UltimatePasswords;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;

/**
 * In questa classe sono contenuti tutte le gestioni dei dati
 */
public class DataSource {
	public static final String CRESCENTE = "ASC";
	public static final String DECRESCENTE = "DESC";

	public static final String RIEMPISTRING = "KzyjWUe";
	public static final String RIEMPINUMERO = "198324531";
	private SQLiteDatabase mSQLiteDatabase;
	private mydbhelper mydb;
	private  String[] mAllColumns_scheda= {mydbhelper.COLUMN_SCHEDAID,
			mydbhelper.COLUMN_SCHEDATIPOLOGIA,
			mydbhelper.COLUMN_SCHEDANAME,
			mydbhelper.COLUMN_SCHEDADESCRIZIONE,
			mydbhelper.COLUMN_SCHEDALOGIN,
			mydbhelper.COLUMN_SCHEDAPASSWORD,
			mydbhelper.COLUMN_SCHEDADATAULTIMOUTILIZZO,
			mydbhelper.COLUMN_SCHEDANUMEROUTILIZZO,
			mydbhelper.COLUMN_SCHEDAPREFERITO,
			mydbhelper.COLUMN_SCHEDACOLORE,
			mydbhelper.COLUMN_SCHEDAWWW,
			mydbhelper.COLUMN_SCHEDAIMMAGINE};

	private  String[] mAllColumns_Tipologia= {mydbhelper.COLUMN_IDTIPOLOGIA,
			mydbhelper.COLUMN_DESCRIZIONETIPOLOGIA};

	public DataSource(Context context){
		mydb = new mydbhelper(context);
		
		}
	public boolean isOpen(){
		return mSQLiteDatabase.isOpen();
	}

	/**
	 * Apre il database
	 *
	 * @throws SQLiteException
	 */
	public void open(String password_utente) throws SQLiteException {
		mSQLiteDatabase = mydb.getWritableDatabase();
	}

	/**
	 * Chiude il database
	 */
	public void close() {
		mydb.close();
		mSQLiteDatabase.close();
	}

	public void cambiaPassword_old_cipher(String password_old, String password_new) {
	}
	/**
	 *
	 * Funzioni di Base per criptare la base dati
	 */
	/**
	 * Funzione per criptare il valore passato con la chiave passata
	 * @param chiave
	 * @param valore
	 * @return
	 */
	public String EncritaValore(String chiave, String valore){
		String chiave_codificata=DAES256Cipher.keyTo32Char(chiave);
		byte [] CodificaBlob=null;
		try {
			CodificaBlob=DAES256Cipher.encrypt (DAES256Cipher.generateIVBase(), chiave_codificata.getBytes("UTF-8"),valore.getBytes("UTF-8"));
		} catch (IllegalBlockSizeException e) {
			e.printStackTrace();
		} catch (BadPaddingException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} 
		return Base64.encodeToString(CodificaBlob,  Base64.DEFAULT);
	}
	/**
	 * Funzione per decriptare il valore passato con la chiave passata
	 * @param chiave
	 * @param valore
	 * @return
	 */
	public String DecriptaValore(String chiave,String valore){
		String chiave_codificata=DAES256Cipher.keyTo32Char(chiave);
		byte [] CodificaBlob=null;
		byte [] decripta_Blob=null;
		String ritorno=null;
		try
		{
			CodificaBlob = Base64.decode(valore.getBytes( "UTF-8" ),  Base64.DEFAULT);
		}
		catch(Exception e)
		{
		}
		try {
			decripta_Blob=DAES256Cipher.decrypt (DAES256Cipher.generateIVBase(), chiave_codificata.getBytes("UTF-8"),CodificaBlob);
		} catch (IllegalBlockSizeException e) {
			e.printStackTrace();
		} catch (BadPaddingException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} 
		try {
			if (decripta_Blob!=null)
			{
				 ritorno=  new String(decripta_Blob,"UTF-8");
			}
			else ritorno="0";
			 
		} catch (UnsupportedEncodingException e) {
			ritorno="";
			
		}
		 
		return ritorno;
	}

	/**
	 *
	 * Funzioni che lavorano sulla tabella scheda
	 */

	/**
	 * Funzione Inserisce nella base dati il valore passato con la chiave_codificata passata, i valori detti sono tutti di tipo stringa
	 * @param chiave_codificata
	 * @param idtipologia
	 * @param nomeservizio
	 * @param descrizione
	 * @param username
	 * @param password
	 * @param data
	 * @param numerodiutilizzi
	 * @param preferiti
	 * @param colore
	 * @param www
	 * @param immagine
	 * @return rowID che è il riferimento logico per identificare il record eventualmente per modificarlo o aggiornarlo
	 */
	public long addScheda(String chiave_codificata,long idtipologia,String nomeservizio,String descrizione, String username, String password, long data, long numerodiutilizzi, long preferiti, long colore, String www, long immagine) {

		String idtipologia_criptata=EncritaValore(chiave_codificata,""+idtipologia);
		nomeservizio = EncritaValore(chiave_codificata, nomeservizio);
		descrizione = EncritaValore(chiave_codificata, descrizione);
		username= EncritaValore(chiave_codificata, username);
		password = EncritaValore(chiave_codificata, password);
		String data_criptata = EncritaValore(chiave_codificata, ""+data);
		String numerodiutilizzi_criptato = EncritaValore(chiave_codificata, ""+numerodiutilizzi);
		String preferiti_criptato = EncritaValore(chiave_codificata, ""+preferiti);
		String colore_criptato = EncritaValore(chiave_codificata, ""+colore);
		String www_criptato = EncritaValore(chiave_codificata, www);
		String immagine_criptata = EncritaValore(chiave_codificata,""+immagine );
		ContentValues values = new ContentValues();
		values.put(mydbhelper.COLUMN_SCHEDATIPOLOGIA, idtipologia_criptata);
		values.put(mydbhelper.COLUMN_SCHEDANAME, nomeservizio );
		values.put(mydbhelper.COLUMN_SCHEDADESCRIZIONE, descrizione);
		values.put(mydbhelper.COLUMN_SCHEDALOGIN, username);
		values.put(mydbhelper.COLUMN_SCHEDAPASSWORD, password);
		values.put(mydbhelper.COLUMN_SCHEDADATAULTIMOUTILIZZO, data_criptata);
		values.put(mydbhelper.COLUMN_SCHEDANUMEROUTILIZZO, numerodiutilizzi_criptato);
		values.put(mydbhelper.COLUMN_SCHEDAPREFERITO, preferiti_criptato);
		values.put(mydbhelper.COLUMN_SCHEDACOLORE, colore_criptato);
		values.put(mydbhelper.COLUMN_SCHEDAWWW, www_criptato);
		values.put(mydbhelper.COLUMN_SCHEDAIMMAGINE, immagine_criptata);

		long insertId = mSQLiteDatabase.insert(mydbhelper.TABELLA_SCHEDA, null, values);
		
		return insertId;

	}

	/**
	 * Funzione per Aggiungere una Tipologia alla base dati
	 * @param chiave
	 * @param valore
	 */
	public void addTipologia(String chiave, String valore){
		

		valore = EncritaValore(chiave, valore);
			ContentValues values = new ContentValues();
			values.put(mydbhelper.COLUMN_DESCRIZIONETIPOLOGIA, valore);
			
			mSQLiteDatabase.insert(mydbhelper.TABELLA_TIPOLOGIA, null,values);
		
	}
	/**
	 * Funzione per cancellare una scheda dal Database
	 * @param scheda
	 */
	public void deleteScheda(Scheda scheda) {
		long id = scheda.getpIdScheda();
		mSQLiteDatabase.delete(mydbhelper.TABELLA_SCHEDA, mydbhelper.COLUMN_SCHEDAID
				+ " = " + id, null);
	}
	/**
	 * funzione per cancellare una tipologia dal database
	 * @param tipologia
	 */
	public void deleteTipologia(Tipologia tipologia){
		long id = tipologia.getpIdTipologia();
	mSQLiteDatabase.delete(mydbhelper.TABELLA_TIPOLOGIA, mydbhelper.COLUMN_IDTIPOLOGIA
				+ " = " + id, null);
	}
	/**
	 * Restituisce il cursore per la tabella Scheda
	 * @return
	 */
	public  Cursor restituisceCursorScheda()
	{
		return mSQLiteDatabase.query(mydbhelper.TABELLA_SCHEDA, mAllColumns_scheda, null, null, null, null, null);
	}
	/**
	 * Restituisce il cursore per la tabella Scheda che filtra per Tipo
	 * @param chiave
	 * @param id_tipologia
	 */
	public Cursor restituisceCursorSchedaTipologia(String chiave,long id_tipologia){

		String whereClause = mydbhelper.COLUMN_SCHEDATIPOLOGIA+"=?";
		String[] whereArgs = { EncritaValore(chiave,""+id_tipologia) };
		return mSQLiteDatabase.query(mydbhelper.TABELLA_SCHEDA, mAllColumns_scheda, whereClause, whereArgs, null, null, null);

	}
/**
* funzione che restituisce il numero di password presenti nella base dati per una data tipologia
* @param idtipologia
* @param chiave
* @return
*/
	public int numeroPasswordperTipologia(long idtipologia,String chiave){
		String idtipologia_codificata=EncritaValore(chiave,""+idtipologia);
		String whereClause = mydbhelper.COLUMN_SCHEDATIPOLOGIA+"=?";
		String[] whereArgs = { idtipologia_codificata };
		Cursor cursore=mSQLiteDatabase.query(mydbhelper.TABELLA_SCHEDA, mAllColumns_scheda, whereClause, whereArgs, null, null, null);
		cursore.moveToFirst();
		//il cursore deve essere posizionato sulla prima posizione
		
		int valore=cursore.getCount();
		cursore.close();
		return valore;
	}
	/**
	 * Funzione che conta il numero di schede presenti nella base dati
	 * @return
	 */
	public int contaschede(){
		Cursor cursore=mSQLiteDatabase.query(mydbhelper.TABELLA_SCHEDA, mAllColumns_scheda, null, null, null, null, null);
		int valore=cursore.getCount();
		cursore.close();
		return valore;
	}
	
	/**
	 *Funzione che ritorna un elenco della i record di scheda
	 * @param chiave
	 * @return
	 */
	public List<Scheda> getAllScheda(String chiave) {
		List<Scheda> elenco = new ArrayList<Scheda>();

		Cursor cursore = mSQLiteDatabase.query(mydbhelper.TABELLA_SCHEDA,
				mAllColumns_scheda, null, null, null, null, null);

		cursore.moveToFirst();
		
		while (!cursore.isAfterLast()) {
			Scheda scheda = cursorToScheda(chiave, cursore);
			elenco.add(scheda);
			cursore.moveToNext();
		}
		// assicurati di chiudere il cursore
		cursore.close();
		return elenco;
	}
	public List<Scheda> getAllSchedaSearch(String chiave,String testocercato) {
		List<Scheda> elenco = new ArrayList<Scheda>();

		Cursor cursore = mSQLiteDatabase.query(mydbhelper.TABELLA_SCHEDA,
				mAllColumns_scheda, null, null, null, null, null);

		cursore.moveToFirst();
		
		while (!cursore.isAfterLast()) {
			Scheda scheda = cursorToScheda(chiave, cursore);
			elenco.add(scheda);
			cursore.moveToNext();
		}
		// assicurati di chiudere il cursore
		cursore.close();
		//parte sull'elaborazione del filtro per stringhe
		if (testocercato.length()==0)
		{
			return elenco;
		}
		else
		{
			List<Scheda> elenco1 = new ArrayList<Scheda>();
			int s=elenco.size();
			for (int f=0;f<s;f++)
			{
				String confronto1=elenco.get(f).getpNomeServizio().toLowerCase();
				String confronto2=testocercato.toLowerCase();
				if (confronto1.indexOf(confronto2)>=0)
				{
					elenco1.add(elenco.get(f));
				}
			}
			return elenco1;
		}
		
	}	
	public List<Scheda> getAllSchedaSearchEstesa(String chiave,String testocercato) {
		List<Scheda> elenco = new ArrayList<Scheda>();

		Cursor cursore = mSQLiteDatabase.query(mydbhelper.TABELLA_SCHEDA,
				mAllColumns_scheda, null, null, null, null, null);

		cursore.moveToFirst();
		
		while (!cursore.isAfterLast()) {
			Scheda scheda = cursorToScheda(chiave, cursore);
			elenco.add(scheda);
			cursore.moveToNext();
		}
		// assicurati di chiudere il cursore
		cursore.close();
		//parte sull'elaborazione del filtro per stringhe
		if (testocercato.length()==0)
		{
			return elenco;
		}
		else
		{
			List<Scheda> elenco1 = new ArrayList<Scheda>();
			List<Tipologia> lista_tipologie=new ArrayList<Tipologia>();
			Map<String,String> mappaTipologie = new HashMap<String,String>();
			lista_tipologie= getAlltipologia(chiave);
			int s= lista_tipologie.size();
			for (int f=0;f<s;f++)
			{
				mappaTipologie.put(""+lista_tipologie.get(f).getpIdTipologia(),lista_tipologie.get(f).getpDescrizioneTipologia());
			}
			s=elenco.size();
			for (int f=0;f<s;f++)
			{
				String confronto1=elenco.get(f).getpNomeServizio().toLowerCase();
				String confronto2=testocercato.toLowerCase();
				if (confronto1.indexOf(confronto2)>=0)
				{
					elenco1.add(elenco.get(f));
				}
				else if(mappaTipologie.get(""+elenco.get(f).getpIdTipologia()).toLowerCase().indexOf(confronto2)>=0){
					elenco1.add(elenco.get(f));
				}
			}
			return elenco1;
		}
		
	}
	public List<Scheda> ordinalista(List<Scheda> lista,final int colonnaordinamento){

		Collections.sort(lista, new Comparator<Scheda>() {
			@Override
			public int compare(Scheda lhs, Scheda rhs) {
					int risultato;
					switch (colonnaordinamento)
					{
						case 0:
							risultato=lhs.getpNomeServizio().compareToIgnoreCase(rhs.getpNomeServizio());
							break;
						case 1:
							risultato=rhs.getpNomeServizio().compareToIgnoreCase(lhs.getpNomeServizio());
							break;
						case 2:
							risultato=(int)(rhs.getpNumeroUtilizzo()-lhs.getpNumeroUtilizzo());
							break;
						case 3:
							risultato=(int)(lhs.getpNumeroUtilizzo()-rhs.getpNumeroUtilizzo());
							break;
						case 4:
							risultato=Long.signum(rhs.getpDataUltimoUtilizzo()-lhs.getpDataUltimoUtilizzo());
							break;
						case 5:
							risultato=Long.signum(lhs.getpDataUltimoUtilizzo()-rhs.getpDataUltimoUtilizzo());
							break;
						default:
							risultato=0;
					}
					return 	risultato;
				}

		});


		return lista;
	}
	public List<Scheda> getAllSchedaSearchEstesaModulare(String chiave,String testocercato,int colonnaordinamento) {
		List<Scheda> elenco = new ArrayList<Scheda>();

		Cursor cursore = mSQLiteDatabase.query(mydbhelper.TABELLA_SCHEDA,
				mAllColumns_scheda, null, null, null, null, null);

		cursore.moveToFirst();
		
		while (!cursore.isAfterLast()) {
			Scheda scheda = cursorToScheda(chiave, cursore);
			elenco.add(scheda);
			cursore.moveToNext();
		}
		// assicurati di chiudere il cursore
		cursore.close();


		//parte sull'elaborazione del filtro per stringhe
		if (testocercato.length()==0)
		{

			return ordinalista(elenco,colonnaordinamento);
		}
		else
		{
			List<Scheda> elenco1 = new ArrayList<Scheda>();
			List<Tipologia> lista_tipologie=new ArrayList<Tipologia>();
			Map<String,String> mappaTipologie = new HashMap<String,String>();
			lista_tipologie= getAlltipologia(chiave);
			int s= lista_tipologie.size();
			for (int f=0;f<s;f++)
			{
				mappaTipologie.put(""+lista_tipologie.get(f).getpIdTipologia(),lista_tipologie.get(f).getpDescrizioneTipologia());
			}
			s=elenco.size();
			for (int f=0;f<s;f++)
			{
				String confronto1=elenco.get(f).getpNomeServizio().toLowerCase();
				String confronto2=testocercato.toLowerCase();
				if (confronto1.indexOf(confronto2)>=0)
				{
					elenco1.add(elenco.get(f));
				}
				else if(mappaTipologie.get(""+elenco.get(f).getpIdTipologia()).toLowerCase().indexOf(confronto2)>=0){
					elenco1.add(elenco.get(f));
				}
			}

			return ordinalista(elenco1,colonnaordinamento);
		}
		
	}
	/**
	 * Funzione che restituisce una scheda da un ID
	 * @param chiave
	 * @param codice
	 * @return
	 */
	public Scheda getScheda(String chiave,long codice)
	{
		
		Scheda record;
		//Siamo sicuri che abbiamo solo un record
		String whereClause = mydbhelper.COLUMN_SCHEDAID+"=?";
		String[] whereArgs = { ""+codice };
		Cursor cursore=mSQLiteDatabase.query(mydbhelper.TABELLA_SCHEDA, mAllColumns_scheda, whereClause, whereArgs, null, null, null);
		//il cursore deve essere posizionato sulla prima posizione
		cursore.moveToFirst();
		record=cursorToScheda(chiave, cursore);
		cursore.close();
		return record;
	}
	
	/**
	 * Funzione Che ritorna l'oggetto Tipologia di un certo tempo che rapresena un certo ID della tipologia dato
	 * @param chiave
	 * @param id
	 * @param ordinamento
	 * @return
	 */
	public Tipologia getTipologiaOrdinataFromID(String chiave,long id,String ordinamento) {
		
		Cursor cursore = mSQLiteDatabase.query(mydbhelper.TABELLA_TIPOLOGIA,
				mAllColumns_Tipologia, mydbhelper.COLUMN_IDTIPOLOGIA+" = "+id, null, null, null, mydbhelper.COLUMN_DESCRIZIONETIPOLOGIA+" "+ordinamento);
		cursore.moveToFirst();
		Tipologia record = cursorToTipologia(chiave, cursore);
		// assicurati di chiudere il cursore
		cursore.close();
		
		return record;
	}

	/**
	 * Funzione interna Restituisce un tipo di Tipologia
	 * @param chiave
	 * @return
	 */
	public List<Tipologia> getAlltipologia(String chiave) {
		List<Tipologia> elenco = new ArrayList<Tipologia>();

		Cursor cursore = mSQLiteDatabase.query(mydbhelper.TABELLA_TIPOLOGIA,
				mAllColumns_Tipologia, null, null, null, null, null);

		cursore.moveToFirst();
		
		while (!cursore.isAfterLast()) {
			Tipologia tipologia = cursorToTipologia(chiave, cursore);
			elenco.add(tipologia);
			cursore.moveToNext();
		}
		// assicurati di chiudere il cursore
		cursore.close();
		
		return elenco;
	}
	
	public List<Tipologia> getAlltipologiaordinata(String chiave,String ordinamento) {
		List<Tipologia> elenco = new ArrayList<Tipologia>();

		Cursor cursore = mSQLiteDatabase.query(mydbhelper.TABELLA_TIPOLOGIA,
				mAllColumns_Tipologia, null, null, null, null, mydbhelper.COLUMN_DESCRIZIONETIPOLOGIA+" "+ordinamento);
		//ordinamenti NORMALI CRESCENTE DESCRESCENTE
		//ORDER BY <nome_del_campo> DESC oPPURe
		//ORDER BY <nome_del_campo> ASC --> ASC è opzionale perchè di default è crescente
		cursore.moveToFirst();
		
		while (!cursore.isAfterLast()) {
			Tipologia tipologia = cursorToTipologia(chiave, cursore);
			elenco.add(tipologia);
			cursore.moveToNext();
		}
		// assicurati di chiudere il cursore
		cursore.close();
		Collections.sort(elenco, new Comparator<Tipologia>() {
			@Override
			public int compare(Tipologia p1, Tipologia p2) {
				return p1.getpDescrizioneTipologia().compareToIgnoreCase(p2.getpDescrizioneTipologia());
			}
		});
		if (DECRESCENTE.equals(ordinamento))
			Collections.reverse(elenco);
		return elenco;
	}
	
	public List<Scheda> sortingModulareTipologia(String chiave,String SortingOrder,String nomecolonna, String sortingfromtipologia,String id_tipologia,boolean preferiti) {
		 List<Scheda> elenco = new ArrayList<Scheda>();
		 //fare la query
		 String sortOrder=nomecolonna +  " COLLATE NOCASE "+ SortingOrder;
		 String filtro_valore=null;
		 String[] argomenti_filtro=null;
		 long id_tipologia_filtro=0;
		 try {
			id_tipologia_filtro=Long.parseLong(id_tipologia);
		} catch (Exception e) {
			id_tipologia_filtro=0;
		}
			if (id_tipologia_filtro>=0)
			{
				filtro_valore=mydbhelper.COLUMN_SCHEDATIPOLOGIA+" = ?";
				argomenti_filtro=new String[]{ EncritaValore(chiave,""+id_tipologia_filtro) };
			}
		
		   
			   if ( null == sortingfromtipologia ){
				   if (null == filtro_valore)
					   filtro_valore = null;
			   } else {
				   filtro_valore = "";
				   argomenti_filtro = null;
			   }
		
		Cursor cursore = mSQLiteDatabase.query(mydbhelper.TABELLA_SCHEDA,
				mAllColumns_scheda, filtro_valore, argomenti_filtro, null, null, sortOrder);
		cursore.moveToFirst();

		while (!cursore.isAfterLast()) {
			elenco.add(cursorToScheda(chiave, cursore));
			cursore.moveToNext();
		}
		// assicurati di chiudere il cursore
		cursore.close();
		
		return elenco;

	}
	
	/**
	 * funzione che mi aggiorna le volte di utilizzo di una scheda
	 * @param record
	 * @param numerodiutilizzi
	 * @param chiave
	 */
	public void aggiornaVoltediUtilizzoScheda(Scheda record,long numerodiutilizzi,String chiave){
		
		//criptare i campi String con la chiave
		String idtipologia_criptata=EncritaValore(chiave,""+record.getpIdTipologia());
		String nomeservizio = EncritaValore(chiave, record.getpNomeServizio());
		String descrizione = EncritaValore(chiave, record.getpDescrizioneScheda());
		String username= EncritaValore(chiave, record.getpLogin());
		String password = EncritaValore(chiave, record.getpPassword());
		String data_criptata = EncritaValore(chiave, ""+record.getpDataUltimoUtilizzo());
		String numerodiutilizzi_criptato = EncritaValore(chiave, ""+numerodiutilizzi);
		String preferiti_criptato = EncritaValore(chiave, ""+record.getpPreferito());
		String colore_criptato = EncritaValore(chiave, ""+record.getpColore());
		String www_criptato = EncritaValore(chiave, record.getpWww());
		String immagine_criptata = EncritaValore(chiave, ""+record.getpImmagine());
		
		
	
		
     
	   ContentValues values = new ContentValues();
	   
	   values.put(mydbhelper.COLUMN_SCHEDATIPOLOGIA, idtipologia_criptata);
		values.put(mydbhelper.COLUMN_SCHEDANAME, nomeservizio );
		values.put(mydbhelper.COLUMN_SCHEDADESCRIZIONE, descrizione);
		values.put(mydbhelper.COLUMN_SCHEDALOGIN, username);
		values.put(mydbhelper.COLUMN_SCHEDAPASSWORD, password);
		values.put(mydbhelper.COLUMN_SCHEDADATAULTIMOUTILIZZO, data_criptata);
		values.put(mydbhelper.COLUMN_SCHEDANUMEROUTILIZZO, numerodiutilizzi_criptato);
		values.put(mydbhelper.COLUMN_SCHEDAPREFERITO, preferiti_criptato);
		values.put(mydbhelper.COLUMN_SCHEDACOLORE, colore_criptato);
		values.put(mydbhelper.COLUMN_SCHEDAWWW, www_criptato);
		values.put(mydbhelper.COLUMN_SCHEDAIMMAGINE, immagine_criptata);
       
       
       mSQLiteDatabase.update(mydbhelper.TABELLA_SCHEDA, values, mydbhelper.COLUMN_SCHEDAID+ "=" +record.getpIdScheda(), null);

	   
	}
	/**
	 * funzione che aggiorna una scheda dopo editazione
	 * @param chiave
	 * @param idscheda
	 * @param idtipologia
	 * @param nomeservizio
	 * @param descrizione
	 * @param username
	 * @param password
	 * @param data
	 * @param numerodiutilizzi
	 * @param preferiti
	 * @param colore
	 * @param www
	 * @param immagine
	 */
	public void aggiornaschedaDaItem(String chiave,long idscheda,long idtipologia,String nomeservizio,String descrizione, String username, String password, long data, long numerodiutilizzi, long preferiti, long colore, String www, long immagine) {
		String idtipologia_criptata=EncritaValore(chiave,""+idtipologia);
		nomeservizio = EncritaValore(chiave, nomeservizio);
		descrizione = EncritaValore(chiave, descrizione);
		username= EncritaValore(chiave, username);
		password = EncritaValore(chiave, password);
		String data_criptata = EncritaValore(chiave, ""+data);
		String numerodiutilizzi_criptato = EncritaValore(chiave, ""+numerodiutilizzi);
		String preferiti_criptato = EncritaValore(chiave, ""+preferiti);
		String colore_criptato = EncritaValore(chiave, ""+colore);
		String www_criptato = EncritaValore(chiave, www);
		String immagine_criptata = EncritaValore(chiave,""+immagine );
		ContentValues values = new ContentValues();
		
			values.put(mydbhelper.COLUMN_SCHEDATIPOLOGIA, idtipologia_criptata);
			values.put(mydbhelper.COLUMN_SCHEDANAME, nomeservizio );
			values.put(mydbhelper.COLUMN_SCHEDADESCRIZIONE, descrizione);
			values.put(mydbhelper.COLUMN_SCHEDALOGIN, username);
			values.put(mydbhelper.COLUMN_SCHEDAPASSWORD, password);
			values.put(mydbhelper.COLUMN_SCHEDADATAULTIMOUTILIZZO, data_criptata);
			values.put(mydbhelper.COLUMN_SCHEDANUMEROUTILIZZO, numerodiutilizzi_criptato);
			values.put(mydbhelper.COLUMN_SCHEDAPREFERITO, preferiti_criptato);
			values.put(mydbhelper.COLUMN_SCHEDACOLORE, colore_criptato);
			values.put(mydbhelper.COLUMN_SCHEDAWWW, www_criptato);
			values.put(mydbhelper.COLUMN_SCHEDAIMMAGINE, immagine_criptata);
			
	   
	       mSQLiteDatabase.update(mydbhelper.TABELLA_SCHEDA, values, mydbhelper.COLUMN_SCHEDAID+ "=" +idscheda, null);

		
	}

	/**
	 * Funzione che cambia la tipologia
	 * @param chiave
	 * @param tipologia
	 * @param nuovatipologia
	 */
	public void cambiaTipologia(String chiave,long tipologia,long nuovatipologia){
		   ContentValues values = new ContentValues();
		   values.put(mydbhelper.COLUMN_SCHEDATIPOLOGIA, EncritaValore(chiave,""+nuovatipologia));
	       mSQLiteDatabase.update(mydbhelper.TABELLA_SCHEDA, values, mydbhelper.COLUMN_SCHEDATIPOLOGIA+ "=?", new String[]{ EncritaValore(chiave,""+tipologia) });
	}

	/**
	 * Funzione che serve per aggiornare una tipologia dato il suo ID
	 * @param chiave
	 * @param idtipologia
	 * @param tipologia
	 */
	public void aggiornaTipologiaDaItem(String chiave, long idtipologia, String tipologia){
		
		//criptare valori
		String descrizione=EncritaValore(chiave,tipologia);

		   ContentValues values = new ContentValues();
		   values.put(mydbhelper.COLUMN_DESCRIZIONETIPOLOGIA, descrizione);
	       mSQLiteDatabase.update(mydbhelper.TABELLA_TIPOLOGIA, values, mydbhelper.COLUMN_IDTIPOLOGIA+ "=" +idtipologia, null);
		
	}

	/**
	 * Funzione che trasforma un cursore in Scheda
	 * @param chiave
	 * @param cursore
	 * @return
	 */
	public Scheda cursorToScheda(String chiave,Cursor cursore) {
		Scheda scheda= new Scheda();
		scheda.setpIdScheda((cursore.getLong(0)));
		long idtipologia=Long.parseLong(DecriptaValore(chiave,""+ cursore.getString(1)));
		scheda.setpIdTipologia(idtipologia);
		scheda.setpNomeServizio(DecriptaValore(chiave,cursore.getString(2)));
		scheda.setpDescrizioneScheda(DecriptaValore(chiave,cursore.getString(3)));
		scheda.setpLogin(DecriptaValore(chiave,cursore.getString(4)));
		scheda.setpPassword(DecriptaValore(chiave,cursore.getString(5)));
		
		long data=Long.parseLong((DecriptaValore(chiave,""+cursore.getString(6))));
		scheda.setpDataUltimoUtilizzo(data);
		
		long numeroutilizzi=Long.parseLong((DecriptaValore(chiave,""+cursore.getString(7))));
		scheda.setpNumeroUtilizzo(numeroutilizzi);
		
		long preferiti=(Long.parseLong(DecriptaValore(chiave,""+cursore.getString(8))));
		scheda.setpPreferito(preferiti);
		
		long colore=(Long.parseLong(DecriptaValore(chiave,""+cursore.getString(9))));
		scheda.setpColore(colore);
		
		scheda.setpWww(DecriptaValore(chiave,cursore.getString(10)));
		
		long immagine=(Long.parseLong(DecriptaValore(chiave,""+cursore.getString(11))));
		scheda.SetpImmagine(immagine);
		
		return scheda;
	}
	/**
	 * Funzione che trasforma un cursore in una tipologia
	 * @param chiave
	 * @param cursore
	 * @return
	 */
	public Tipologia cursorToTipologia(String chiave,Cursor cursore) {
		Tipologia tipologia= new Tipologia();
		tipologia.setpIdTipologia((cursore.getLong(0)));
		tipologia.setpDescrizioneTipologia(DecriptaValore(chiave,cursore.getString(1)));
		
		
		
		
		return tipologia;
	}



}

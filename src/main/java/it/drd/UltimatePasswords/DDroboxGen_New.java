package it.drd.UltimatePasswords;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.StrictMode;
import android.support.v4.content.ContextCompat;

import com.dropbox.core.DbxException;
import com.dropbox.core.DbxHost;
import com.dropbox.core.DbxRequestConfig;
import com.dropbox.core.android.Auth;
import com.dropbox.core.http.OkHttp3Requestor;
import com.dropbox.core.v2.DbxClientV2;
import com.dropbox.core.v2.auth.DbxUserAuthRequests;
import com.dropbox.core.v2.files.WriteMode;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DDroboxGen_New {
	public static String NOME_FILE = "settings.txt";
	public static String FILE_SETTING = "settings.txt";
	public static String FILE_SETTING_NEW = "settingsn.txt";
	public   static DbxClientV2 mDbxClient;
	
	
	public static String FILE_SETTING_DROPBOX = "/settings.txt";
	public static String FILE_SETTING_NEW_DROPBOX = "/settingsn.txt";
	
	public  static String FILE_ROOT = "/";
	public  static String FILE_PATH_DROPBOX_FILEADDED = "/FILE";
	
	public static final String APP_KEY = "YOUR_DROPBOX_APP_KEY";
	public static final String APP_SECRET = "YOUR_DROPBOX_APP_SECRET";

	// server a cui si collega il client: Dropbox, oppure quello indicato da chi lancia l'app
	public static DbxHost HOST_DROPBOX = DbxHost.DEFAULT;


	/**
	 * Scarica un file da Dropbox
	 * @param Client : indirizzo del client di dropbox ricevuto in input
	 * @param RemoteFilepath: percorso remoto in dropbox
	 * @param Localfilepath: percorso locale (dove salvare il file nel proprio device)
	 * @return il  File in versione java
	 */
	public static File downloadFileDropbox(DbxClientV2 Client, String RemoteFilepath, String Localfilepath){

		
		File local = new File(Localfilepath);
		// si scarica a parte: il file locale viene sostituito solo a download completato
		File scaricato = new File(Localfilepath + ".download");
		
		File filelocale = null;

		try {
			if (Client != null){
			OutputStream outputStream = new FileOutputStream(scaricato);
			try {
				Client.files().download(RemoteFilepath).download(outputStream);
			} 
			finally {
				
				outputStream.close();
			}
			if (scaricato.renameTo(local))
				filelocale = local;
			}
			
		} catch (com.dropbox.core.DbxException e) {
			
		} catch (IOException e) {
		}
		
		
		return filelocale;

	}
	
	/**
	 * Elimina un file o una cartella da Dropbox
	 * @param Client: indirizzo del client di dropbox ricevuto in input
	 * @param FilePath : path del file da eliminare
	 * @return true se ha completato l'operazione, false altrimenti
	 */
	public static boolean deleteFileOrFolderDropbox(DbxClientV2 Client, String FilePath){
		
		
		boolean ok;
		

		
		try {
			Client.files().delete(FilePath);
			
			ok = true;
				 
		} 	catch (DbxException e) {
			ok = false;
		   e.printStackTrace();
		} 
		
		return ok;
		
		
		
	}



	/**
	 * Elimina il file ed anche la cartella contenitrice.
	 * NB: passare i path completi
	 * nel caso di una cartella vuota (posso quindi passare solo il path della cartella)
	 * @param Client: indirizzo del client di dropbox ricevuto in input
	 * @param PathCartella : path  della cartella, comprensivo di root
	 * @param PathFile: path del file contenuto nella cartella, comprensivo di root
	 * @return true se ha completato l'operazione, false altrimenti
	 */
	public static boolean deleteFolderANDFile(DbxClientV2 Client, String PathCartella , String PathFile){
		
		
		boolean ok;
		
		

		

		try {
			Client.files().delete(PathFile);
			
			ok = true;
				
		}  catch (DbxException e) {
			ok = false;
		   e.printStackTrace();
		} 
		 
		 if (ok)
		 {
			 
			 
			
			 try {
				Client.files().delete(PathCartella);
				
				ok = true;
				 
			} catch (DbxException e) {
				ok = false;
			   e.printStackTrace();
			}
		 }
		
		
		return ok;
		
		
		
	}

	/**
	 * Carica un file sul dropbox dell'utente associato all'app
	 * @param Client: indirizzo del client di dropbox ricevuto in input
	 * @param LocalPath : path  locale del file da caricare
	 * @param RemotePath: path remoto della cartella in cui salvare il file
	 * @return true se ha completato l'operazione, false altrimenti
	 * @throws IOException
	 * @throws DbxException
	 */
	public static boolean uploadFile(DbxClientV2 Client, String LocalPath, String RemotePath) throws IOException, DbxException {
	    
	    boolean completato = false;
		File file = new File(LocalPath);
		String file_name = file.getName();
	    
	    			InputStream inputStream = new InputStream() {
	    		        @Override
	    		        public int read() throws IOException {
	    		            return 0;
	    		        }
	    		    };
		    
	    try {
	    			inputStream = new FileInputStream(file);
	    			Client.files().uploadBuilder(RemotePath + "/" + file_name)
	                .withMode(WriteMode.OVERWRITE)
	                .uploadAndFinish(inputStream);
	    			completato = true;
	    		}	catch (FileNotFoundException e) {
					
					e.printStackTrace();
	    		}	finally {
	    			inputStream.close();
	    		}
	    return completato;
	}
	
	/**
	 * Controlla in memoria se esiste un token per connettersi a dropbox (variabile di sessione
	 * contenuta nella nostra app)
	 * @param ctx : context 
	 * @return true se esiste un token (e quindi si e' gia' autenticati sull'app di Dropbox
	 */

	protected static boolean hasToken(Context ctx) {
	    SharedPreferences prefs = ctx.getSharedPreferences("dropbox-sample", Context.MODE_PRIVATE);
	    String accessToken = prefs.getString("access-token", null);
	    return accessToken != null;
	}
	
	/**
	 * Cancella il token associato alla nostra app (che l'utente deve autorizza nell'app di Dropbox)
	 * tra i dati di sessione della nostra app
	 * NB: Dopo che e' stato cancellato si deve passare per la procedura che rilancia l'autorizzazione 
	 * per potersi nuovamente autenticare
	 * @param ctx : context
	 */

	public static void cancellaToken(Context ctx){
	    SharedPreferences prefs = ctx.getSharedPreferences("dropbox-sample", Context.MODE_PRIVATE);
	    SharedPreferences.Editor edit = prefs.edit();
	    edit.putString("access-token", null);
	    edit.commit();

	}
	
	/**
	 * Cancella l'autorizzazione fornita alla nostra app nell'app di Dropbox
	 * NB: Si deve passare per la procedura che rilancia l'autorizzazione per potersi nuovamente autenticare
	 * @param ctx: context
	 */
	
	public static void cancellaAutorizzazioneEToken(Context ctx){
		
		cancellaToken(ctx);
		
		//utilizzo il client ricavato
		if (mDbxClient != null )
		{
			 DbxUserAuthRequests authRequests = mDbxClient.auth();

			if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.GINGERBREAD) {
			    StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
			    StrictMode.setThreadPolicy(policy);
			}
			
			//revoca i permessi
			try {
				authRequests.tokenRevoke();
			} catch (DbxException e) {
				e.printStackTrace();
			}
			
			
			mDbxClient = null;
			
		}
	}
		

	/**
	 * Inizializza il client di DropBox per poterlo utilizzare nei futuri accessi
	 * @param ctx: indirizzo del context
	 * @return true se ha potuto ricavare il token del client, false se non ha potuto ricavare il token (o non si e' annora' autenticato)
	 */
	public static boolean  initDrdDropbox(Context ctx){
	    
	    boolean ok = false;
	 // Read the access token from the preferences
	    SharedPreferences prefs = ctx.getSharedPreferences("dropbox-sample", Context.MODE_PRIVATE);
	    String accessToken = prefs.getString("access-token", null);
	    
	    if (accessToken != null)
	    {
	    	//gia' loggato, usa le credenziali inviate
	    	
	    	// Create Dropbox client
	        if (mDbxClient == null)
	        {
	        	
			    DbxRequestConfig config = DbxRequestConfig.newBuilder("examples-v2-demo")
				        .withHttpRequestor(new OkHttp3Requestor(OkHttp3Requestor.defaultOkHttpClient()))
				        .build();
				    
				        mDbxClient = new DbxClientV2(config, accessToken, HOST_DROPBOX);
	        }
	    }
	    else
	    {



	    	accessToken = Auth.getOAuth2Token();
	    	
	    	//memorizza il nuovo accesstoken
	    	if (accessToken == null)
	    	{
	    		//token vuoto
	    		return false;
	    	}
	    	
	    	 prefs.edit().putString("access-token", accessToken).apply();
	    	 
	    	   if (mDbxClient != null)
	    	   {
	    	    //ha gia il client
	    	    return false;   
	    	   }
	    	   
	    	   // Create Dropbox client

			    DbxRequestConfig config = DbxRequestConfig.newBuilder("examples-v2-demo")
					    .withHttpRequestor(new OkHttp3Requestor(OkHttp3Requestor.defaultOkHttpClient()))
					    .build();

			    mDbxClient = new DbxClientV2(config, accessToken, HOST_DROPBOX);

			    DGen.SavePreferencesBoolean("primaConnessioneDropbox", false, ctx);
			    
	    }
	    
	    //tutto ok, ritorna true
	    ok = true;
	    

	    
		 return ok;   

	}



	/**
	 * Controlla se i permessi sono presenti per utilizzare dropbox
	 * @param ctx : context
	 * @param azione: azione che l'utente vorrebbe eseguire
	 * @return true se esitono i permessi per utilizzare dropbox, false altrimenti
	 */
	public static boolean hasPermissionsForAction(Context ctx, FileAction azione){
		//Controlla se android ha i permessi richiesti. Avverte il chiamante
		for (String permission : azione.getPermissions()) {
			int result = ContextCompat.checkSelfPermission(ctx,permission);
			if (result == PackageManager.PERMISSION_DENIED)
			{
				//manca almeno un permesso
				return false;
			}
		}
		//tutti i permessi ci sono
		return true;
	}

	/**
	 * Testi le attivita' per ottenere l'autorizzazione dall'app di Dropbox per l'autenticazione
	 * @param ctx
	 */
	public static void connettiDropboxOAutentica(Context ctx){
		
		if (!hasToken(ctx)) {
			  Auth.startOAuth2Authentication(ctx, APP_KEY);
			  // le impostazioni si scaricano al ritorno dall'autenticazione, quando c'e' il token
		} 
		
	}
	
	/**
	 * Restituisce il percorso dove si trova il file delle impostazioni (settings.txt)
	 * @param ctx: input
	 * @return
	 */
	public static String percorsoLocaleFileSetting(Context ctx)
	{
		//apro il file che contiene il path del db
	    File fileRead = new File(ctx.getFilesDir(), FILE_SETTING);
	
	    return fileRead.getAbsolutePath();
	}
	

	/**
	 * Restituisce il percorso dove si trova il file del DB
	 * @param ctx: input
	 * @param NomeDatabase: nome del database
	 * @return
	 */
	public static String percorsoLocaleFileDb(Context ctx,String NomeDatabase)
	{
		
		return ctx.getDatabasePath(NomeDatabase).getAbsolutePath();
	}


	/**
	 * Sono i tipi di azione che l'app puo' fare verso Dropbox. In base a questi vengono richiesti permessi
	 */
	 public enum  FileAction{
		DOWNLOAD  (Manifest.permission.WRITE_EXTERNAL_STORAGE),
		UPLOAD  (Manifest.permission.READ_EXTERNAL_STORAGE);

		private final String[] permissions;

		FileAction(String... permissions){
			this.permissions = permissions ;
		}
		public int getCode(){
			return ordinal();
		}
		public String[] getPermissions(){
			return permissions;
		}
		private static final FileAction[] values = values() ;

		/**
		 * Finds the matching FileAction with the supplied {@code code}
		 */
		public static FileAction fromCode(int code){
			if(code < 0 || code >= values.length){
				throw new IllegalArgumentException("Invalid FileAction code: " + code);
			}
			return values[code];
		}
	}
	

}

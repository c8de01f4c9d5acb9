/*
 * Lets the user set a new numeric password by typing it twice on an on-screen keypad, then
 * re-encrypts the stored data under it. onCreate loads and decrypts the current password from
 * preferences, or uses the KEY constant when none is stored. The OK button drives a two-step state
 * held in numeroInserimenti. When both entries match, cambiaPassword encrypts the new password
 * with DAES256Cipher and Base64, and has AggiornaPassword rewrite every record and category from
 * the old password to the new one. It then stores the ciphertext, marks the database changed and
 * closes the activity.
 */
package it.drd.UltimatePasswords;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import java.io.UnsupportedEncodingException;
import java.util.List;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;

public class Cambia_Password extends Activity {

	protected static final int RESULT_SETTINGS = 0;

    
    public Button btt1, btt2, btt3, btt4, btt5, btt6, btt7, btt8, btt9, btt0,bttok, bttkey;
    public ImageButton bttback;
	public EditText edtpwd;
	/**
	 * password holds the current password used to open the database; primaPassword holds the first
	 * entry until the confirmation entry is compared with it.
	 */
	public String password, primaPassword;
	public TextView txtpwd;
	public int primaVolta;
	/**
	 * Used as the old password when preferences hold no stored password, so the database is opened
	 * with this value in that case.
	 */
	public  String KEY = "111";
	
	/**
	 * 0 means the next OK takes the new password, and 1 means it takes the confirmation.
	 */
	int numeroInserimenti=0; // ad 1 quando si deve reinserire la password per conferma
	

	/**
	 * Timestamp read from "dateDBLocale"; 0 means none was stored, and cambiaPassword refreshes it
	 * only when it is non-zero.
	 */
	long datalocale=0;

	/**
	 * Decrypts the stored password with the same IV base and default key that cambiaPassword
	 * encrypts with, so a value written there round-trips here; an empty stored string leaves
	 * password empty, which onCreate treats as no password set.
	 */
	public void LoadPreferences(){
		

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        String passwordcifrata = prefs.getString("password", "");
        
        datalocale = prefs.getLong("dateDBLocale", 0);
        Log.i("MAIN LOAD PREF",passwordcifrata);
        // se vi è la password cifrata la decifro
        if(passwordcifrata.length()>0){
	        try {
	        	// The stored string is Base64 text, so it is decoded to bytes before decryption,
	        	// and the plaintext bytes are read back as UTF-8.
	        	byte[] decryptedBytes=DAES256Cipher.decrypt(DAES256Cipher.generateIVBase(), DAES256Cipher.KEY_DEFAULT.getBytes("UTF-8"),  Base64.decode(passwordcifrata.getBytes("UTF-8"), Base64.DEFAULT));
	        	password=new String(decryptedBytes,"UTF-8");
			} catch (IllegalBlockSizeException e) {
				e.printStackTrace();
			} catch (BadPaddingException e) {
				e.printStackTrace();
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
        }else{
        	password="";
        }
	}
	
	
/**
 * Appends the digit's decimal text to the field: "12" plus 3 gives "123".
 */
public void aggiungiCifra(int cifra){
	
	String oldvalue=edtpwd.getText().toString();
	String newvalue=oldvalue+cifra;
	edtpwd.setText(newvalue);
}	
	
public void eliminaUltimoCarattere(){
	
	String tempString=edtpwd.getText().toString();
	 int length = tempString.length();
	 // An empty field is left as it is, so backspace on nothing does nothing.
	 if(length > 0) 
	 {
	    tempString = tempString.substring(0, length-1);
	    edtpwd.setText(tempString); 
	 }
}
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.password_request);
		
		
		   txtpwd = (TextView) findViewById(R.id.txttitolo);
		   edtpwd = (EditText) findViewById(R.id.edtNome);
		   bttok = (Button) findViewById(R.id.bttok);
		   bttback = (ImageButton) findViewById(R.id.bttbackspace);
		   bttkey = (Button) findViewById(R.id.bttkeyboard);
		   btt0 = (Button) findViewById(R.id.btt0);
		   btt1 = (Button) findViewById(R.id.btt1);
		   btt2 = (Button) findViewById(R.id.btt2);
		   btt3 = (Button) findViewById(R.id.btt3);
		   btt4 = (Button) findViewById(R.id.btt4);
		   btt5 = (Button) findViewById(R.id.btt5);
		   btt6 = (Button) findViewById(R.id.btt6);
		   btt7 = (Button) findViewById(R.id.btt7);
		   btt8 = (Button) findViewById(R.id.btt8);
		   btt9 = (Button) findViewById(R.id.btt9);
		   
		   // Must run before the check below, which reads the password field it sets.
		   LoadPreferences();
		   // VERIFICO SE ESISTE LA PASSWORD !!
		   if(password.length()==0){
			   password=KEY;
			   
		   txtpwd.setText(this.getString(R.string.cambiopasswordprimaVola));
		   }else{
			   txtpwd.setText(this.getString(R.string.nuovapassword));
		   }
		   
		   // imposto bottone back
		   
		   bttback.setOnClickListener(new View.OnClickListener() {
	       		@Override
	       		public void onClick(View v) {
	       			eliminaUltimoCarattere();
	       		}
	       	});
		   
		   // Shows the system keyboard for the same field, so characters other than digits can
		   // also be typed.
		   bttkey.setOnClickListener(new View.OnClickListener() {
	       		@Override
	       		public void onClick(View v) {
	       			
	       			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
	       			imm.showSoftInput(edtpwd, InputMethodManager.SHOW_IMPLICIT);	
	       		}
	       	});
		   
		   // imposto bottone ok
		   
		   bttok.setOnClickListener(new View.OnClickListener() {
	       		@Override
	       		public void onClick(View v) {
	       			
	       			switch (numeroInserimenti) {
					case 0:
						// An empty first entry is ignored and the state stays 0.
						if (edtpwd.getText().length()==0) break;
						numeroInserimenti=1;
						txtpwd.setText(Cambia_Password.this.getString(R.string.confermaPassword));
						// The first entry is kept and the field cleared so the confirmation starts
						// blank; typing 1234 then OK moves to state 1 with primaPassword "1234".
						primaPassword=edtpwd.getText().toString();
						edtpwd.setText("");
						break;

					case 1:
						
						// se la seconda password è uguale alla prima allora cambia la password
						if(edtpwd.getText().toString().equals(primaPassword)){
							cambiaPassword(primaPassword,password);
						}else{
							// RITORNO ALLO STATO 0
							numeroInserimenti=0;
							txtpwd.setText(Cambia_Password.this.getString(R.string.nuovapassword));
							AlertDialog.Builder builder = new AlertDialog.Builder(Cambia_Password.this);
							builder.setMessage(Cambia_Password.this.getString(R.string.confermaerrata))
									.setTitle(Cambia_Password.this.getString(R.string.Attenzione))
									.setCancelable(false)
									.setPositiveButton(getApplicationContext().getResources().getString(R.string.ok),new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog,	int id) {
											dialog.cancel();
										}
									});
							AlertDialog  alert = builder.create();
							alert.show();	
							
						}
						break;
					}	
	       			
	       			
	       			
	       		}
	       	});
		   
		   // inizializzo bttn
		   
		   btt0.setOnClickListener(new View.OnClickListener() {
	       		@Override
	       		public void onClick(View v) {
	       			
	       			aggiungiCifra(0);
	       		}
	       	});
			   btt1.setOnClickListener(new View.OnClickListener() {
		       		@Override
		       		public void onClick(View v) {
		       			
		       			aggiungiCifra(1);
		       		}
		       	});
			   btt2.setOnClickListener(new View.OnClickListener() {
		       		@Override
		       		public void onClick(View v) {
		       			
		       			aggiungiCifra(2);
		       		}
		       	});
			   btt3.setOnClickListener(new View.OnClickListener() {
		       		@Override
		       		public void onClick(View v) {
		       			
		       			aggiungiCifra(3);
		       		}
		       	});   
			   btt4.setOnClickListener(new View.OnClickListener() {
		       		@Override
		       		public void onClick(View v) {
		       			
		       			aggiungiCifra(4);
		       		}
		       	}) ;  
			   btt5.setOnClickListener(new View.OnClickListener() {
		       		@Override
		       		public void onClick(View v) {
		       			
		       			aggiungiCifra(5);
		       		}
		       	});
			   btt6.setOnClickListener(new View.OnClickListener() {
		       		@Override
		       		public void onClick(View v) {
		       			
		       			aggiungiCifra(6);
		       		}
		       	}); 
			   btt7.setOnClickListener(new View.OnClickListener() {
		       		@Override
		       		public void onClick(View v) {
		       			
		       			aggiungiCifra(7);
		       		}
		       	});
			   btt8.setOnClickListener(new View.OnClickListener() {
		       		@Override
		       		public void onClick(View v) {
		       			
		       			aggiungiCifra(8);
		       		}
		       	});  
			   btt9.setOnClickListener(new View.OnClickListener() {
		       		@Override
		       		public void onClick(View v) {
		       			aggiungiCifra(9);
		       		}
		       	}); 
		   
		   
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.cambia_password_menu, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Every item returns true; only the cancel item closes the activity, and it changes
		// nothing.
		if (item.getItemId() == R.id.action_pwd_cancel_pwd){
	        finish();
		}
		return true;
	}


	/**
	 * Order matters here: the database is rewritten while preferences still hold the old password,
	 * and only then is the new ciphertext saved. The modified flag and the login flag are set
	 * after that, before finish().
	 */
	public void cambiaPassword(String nuovapassword,String oldpassword){
		

  		// APPLICA LA CIFRATURA QUANDO ENTRA
		byte[] encryptedBytes = null;
		
		try {
			
			// Uses the same IV base and default key as LoadPreferences, so the stored value can be
			// decrypted there on the next start.
			encryptedBytes=DAES256Cipher.encrypt(DAES256Cipher.generateIVBase(), DAES256Cipher.KEY_DEFAULT.getBytes("UTF-8"),nuovapassword.getBytes("UTF-8"));
			
		} catch (IllegalBlockSizeException e) {
			e.printStackTrace();
		} catch (BadPaddingException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		// Base64 turns the ciphertext bytes into text that can be stored as a preference string.
		String stringacifrata=Base64.encodeToString(encryptedBytes, Base64.DEFAULT);
		Log.i("encrypt",stringacifrata);
		
        Context mycontext= getApplicationContext();
		// AGGIORNO LA NUOVA PASSWORD
		
		AggiornaPassword(oldpassword,nuovapassword);
		DGen.SavePreferencesString("password", stringacifrata, mycontext);
		Log.i("CAMBIA  PASSWORD DATA LOCALE",""+datalocale);
		// Only an existing timestamp is refreshed; a stored 0 stays 0.
		if(datalocale !=0)DGen.SavePreferencesLong("dateDBLocale", System.currentTimeMillis(), mycontext);
		
		// segno il DB come modificato
		DGen.SavePreferencesBoolean("DBmodificato", true,mycontext);
		DGen.loginpositivo=true; // indico che la login è ok

		
		finish();
			
	}
		
	/**
	 * Opens the database with the old password and loads every record and every category with it.
	 * It then writes each one back passing the new password, and closes the source; all reads
	 * finish before the first write.
	 */
	public void AggiornaPassword(String vecchiapassword,String nuovapassword){
		DataSource dati = new DataSource(getApplicationContext());
		dati.open(vecchiapassword);
		Log.i("oldp / datasource",""+ dati);
        List<Scheda> schede=dati.getAllScheda(vecchiapassword);
        List<Tipologia> tipologie=dati.getAlltipologia(vecchiapassword);
        
      
        // RILEGGO TUTTO IL DB DALLA SORGENTE E REIMPOSTO CON LA NUOVA PASSWORD
        
        	    for (int i = 0; i < schede.size(); i++) {
	     		Scheda scheda = schede.get(i);
	    	    // Every value read from the record is passed back as read; only the password
	    	    // argument differs from the one used to read it.
	    	    dati.aggiornaschedaDaItem(nuovapassword, scheda.getpIdScheda(), scheda.getpIdTipologia(), scheda.getpNomeServizio(), scheda.getpDescrizioneScheda(), scheda.getpLogin(), scheda.getpPassword(),scheda.getpDataUltimoUtilizzo(), scheda.getpNumeroUtilizzo(), scheda.getpPreferito(),scheda.getpColore(),scheda.getpWww(),scheda.getpImmagine());
        	
        	    }
        	    
        	    for (int i = 0; i < tipologie.size(); i++) {
        		Tipologia tipologia = tipologie.get(i);
        	    // Categories get the same treatment, with only their id and description passed
        	    // back.
        	    dati.aggiornaTipologiaDaItem(nuovapassword, tipologia.getpIdTipologia(), tipologia.getpDescrizioneTipologia());
        	    }  
		
      // CHIUDO IL DATABASE
        dati.close();
	}
	
	
	

}

/*
 * Shows a numeric keypad for the unlock code and compares what is typed with the stored password,
 * which is Base64-decoded and decrypted from the default SharedPreferences. If no password is
 * stored yet, it launches Cambia_Password for a result. When that screen returns, it reloads the
 * password, re-keys the database from KEY to the new password, and opens MainActivity. The shared
 * DGen.loginpositivo flag is set true on a successful unlock and cleared on back press.
 */
package it.drd.UltimatePasswords;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import java.io.UnsupportedEncodingException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;

public class Password extends Activity {
	// costanti di controllo
	private static final int RESULT_CAMBIA_PASSWORD = 113;

	public EditText edtpass;
	public Context context;
	public Button btt0, btt1, btt2, btt3, btt4, btt5, btt6, btt7, btt8, btt9, bttok, bttkey;
	public ImageButton bttback;
	/**
	 * The decrypted stored password. It stays "" when the preference is missing or decryption
	 * throws, and both onCreate and the OK handler treat "" as "no password set".
	 */
	public String password = "";
	/**
	 * Passed to CambioPasswordDB as the old database key, then replaced by the new password once
	 * the change succeeds.
	 */
	protected String KEY = "111";

	/**
	 * Base64-decodes the "password" preference, decrypts it with DAES256Cipher using
	 * generateIVBase and KEY_DEFAULT, and stores the UTF-8 text in password. An empty preference
	 * skips all of this, and a decryption exception is only printed, so in both cases password
	 * keeps its previous value.
	 */
	public void LoadPreferences() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		String pwdCrypted = prefs.getString("password", "");
		Log.i("PASSWORD DATA LOCALE", "" + prefs.getLong("dateDBLocale", 0));
		if (pwdCrypted.length()>0) {
			try {
				// Decrypt the message
				byte[] decryptedBytes;

				decryptedBytes = DAES256Cipher.decrypt(DAES256Cipher.generateIVBase(),
						DAES256Cipher.KEY_DEFAULT.getBytes("UTF-8"),
						Base64.decode(pwdCrypted.getBytes("UTF-8"),Base64.DEFAULT));

				// decrypted message
				password = new String(decryptedBytes, "UTF-8");
			} catch (IllegalBlockSizeException e1) {
				e1.printStackTrace();
			} catch (BadPaddingException e1) {
				e1.printStackTrace();
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}

		}

	}
	
	/**
	 * Appends the digit as text, so "12" followed by 3 gives "123". The cursor is then moved to
	 * the end so the next digit also goes at the end.
	 */
	public void aggiungiCifra(int pCifra) {
		String tmpStringa = edtpass.getText().toString()+pCifra;
		edtpass.setText(tmpStringa);
		edtpass.setSelection(edtpass.getText().length());
	}

	public void eliminaUltimoCarattere() {
		String tmpStringa = edtpass.getText().toString();
		int lunghezzaAttuale = tmpStringa.length();
		// The guard is needed because substring(0, -1) on an empty field would throw.
		if (lunghezzaAttuale>0) {
			edtpass.setText(tmpStringa.substring(0, tmpStringa.length()-1));
			edtpass.setSelection(edtpass.getText().length());
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i("PASSWORD ON CREATE",DGen.loginpositivo+"");
		setContentView(R.layout.password_request);

		// PREFERENCES PASSWORD
		LoadPreferences();
		// With no stored password the change-password screen is started, but the rest of onCreate
		// still runs, so the keypad is already wired when that screen returns.
		if (password.length() == 0) {
			Intent iCambiaPassword = new Intent(this, Cambia_Password.class);
			startActivityForResult(iCambiaPassword, RESULT_CAMBIA_PASSWORD);
		}
		
		context = getApplicationContext();
		edtpass = (EditText) findViewById(R.id.edtNome);

		//bottoni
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

		//listener sui bottoni
		btt0.setOnClickListener(new Button.OnClickListener() {

			public void onClick(View v) {
				aggiungiCifra(0);

			}
		});
		btt1.setOnClickListener(new Button.OnClickListener() {

			public void onClick(View v) {
				aggiungiCifra(1);
			}
		});
		btt2.setOnClickListener(new Button.OnClickListener() {

			public void onClick(View v) {
				aggiungiCifra(2);
			}
		});
		btt3.setOnClickListener(new Button.OnClickListener() {

			public void onClick(View v) {
				aggiungiCifra(3);
			}
		});
		btt4.setOnClickListener(new Button.OnClickListener() {

			public void onClick(View v) {
				aggiungiCifra(4);

			}
		});
		btt5.setOnClickListener(new Button.OnClickListener() {

			public void onClick(View v) {
				aggiungiCifra(5);

			}
		});
		btt6.setOnClickListener(new Button.OnClickListener() {

			public void onClick(View v) {
				aggiungiCifra(6);

			}
		});
		btt7.setOnClickListener(new Button.OnClickListener() {

			public void onClick(View v) {
				aggiungiCifra(7);

			}
		});
		btt8.setOnClickListener(new Button.OnClickListener() {

			public void onClick(View v) {
				aggiungiCifra(8);
			}
		});
		btt9.setOnClickListener(new Button.OnClickListener() {

			public void onClick(View v) {
				aggiungiCifra(9);

			}
		});

		bttok = (Button) findViewById(R.id.bttok);
		bttback = (ImageButton) findViewById(R.id.bttbackspace);
		bttkey = (Button) findViewById(R.id.bttkeyboard);
		bttok.setOnClickListener(new Button.OnClickListener() {

			public void onClick(View v) {
				// The length check means an empty stored password never matches, not even an empty
				// entry. On success the activity finishes after starting MainActivity, so back
				// does not return here. On failure the field is cleared.
				if (password.length() > 0 && password.equals(edtpass.getText().toString())) {
					Intent i = new Intent(Password.this, MainActivity.class);
					DGen.loginpositivo=true;
					startActivity(i);
					finish();

				} else {
					Toast.makeText(getApplicationContext(),
							getString(R.string.pwderrata), Toast.LENGTH_SHORT).show();
					edtpass.setText("");
				}

			}
		});


		bttback.setOnClickListener(new Button.OnClickListener() {

			public void onClick(View v) {
				eliminaUltimoCarattere();
			}
		});
		bttkey.setOnClickListener(new Button.OnClickListener() {

			public void onClick(View v) {
				// Shows the soft keyboard only on request; onResume hides it again.
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.showSoftInput(edtpass, InputMethodManager.SHOW_IMPLICIT);

			}
		});

	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.i("PASSWORD ON CREATE",DGen.loginpositivo+"");
		// Hides the soft keyboard on every resume so the on-screen keypad stays the main input;
		// any failure is only logged.
		try {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(edtpass.getWindowToken(), 0);
		} catch (Exception e) {
			Log.i("ERRORESU HIDE KEYBOARD", e.getMessage());
		}
	}
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Clears both the persisted login flag and the in-memory one.
		DGen.SavePreferencesBoolean("loginpositivo",false,getApplicationContext());
		DGen.loginpositivo=false;
		
	}



	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Reloads for every request code; the change-password case reloads again before checking.
		LoadPreferences();
		switch (requestCode) {
		case RESULT_CAMBIA_PASSWORD:
			// Qui posso catturare il valore di ritorno dell'activity

			LoadPreferences();
			// This runs only when a new password was saved. Otherwise password stays "" and the
			// activity simply stays on the keypad. The database is re-keyed from the old KEY
			// before KEY is set to the new password.
			if (password.length() > 0) {
				// aggiorno password criptazione db
				DAES256Cipher.CambioPasswordDB(KEY, password, getApplicationContext());
				DGen.loginpositivo=true;
				KEY=password;
				Intent i = new Intent(Password.this, MainActivity.class);
				startActivityForResult(i, RESULT_CAMBIA_PASSWORD);
				finish();
			}

			break;

		default:
			break;
		}
	}
}

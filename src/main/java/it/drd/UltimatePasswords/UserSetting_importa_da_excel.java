/*
 * Imports records from an .xls spreadsheet into the database under a chosen type. onCreate
 * decrypts the stored master password, opens DataSource with it to fill the type spinner, and
 * keeps two string maps between spinner positions and type IDs. The picked file's URI is written
 * into txtpath, where a watcher rejects non-xls extensions. importaDaExcel reads the first sheet
 * with jxl, caps the row count for non-pro installs, and adds one record per row on a background
 * thread, posting progress to the UI thread through progressBarHandler. The data source is opened
 * during spinner refresh and on each resume, and closed in onDestroy.
 */
package it.drd.UltimatePasswords;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.List;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;

import jxl.Cell;
import jxl.Sheet;
import jxl.Workbook;
import jxl.read.biff.BiffException;

@SuppressWarnings("deprecation")
public class UserSetting_importa_da_excel extends Activity {

	Spinner spntipologia;
	TextView txtpath;
	TextView txt1, txt2, txt3, txt4;
	CheckBox chkdaciita, chkmodificanome, chkcoordinate;
	/**
	 * True when the pro package is installed; while false, importaDaExcel enforces the free record
	 * limit.
	 */
	Boolean apagamento = false;
	private DataSource mDataSource;
	private int numeroimportati;
	int numerorighe;
	String password;
	String[] tipologieInElenco;
	ProgressDialog progressBar;
	private Handler progressBarHandler = new Handler();
	/**
	 * Both maps store numbers as strings. For example, type id 7 at position 2 gives "7"→"2" here
	 * and "2"→"7" in the reverse map, which importaDaExcel reads.
	 */
	public HashMap<String, String> HashTipologiaIDtoList = new HashMap<String, String>();
	public HashMap<String, String> HashTipologiaListtoID = new HashMap<String, String>();
	public String crescente = "ASC";

	/**
	 * commit writes synchronously, so the value is stored before the call returns.
	 */
	public void SavePreferencesLong(String key, long value) {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		SharedPreferences.Editor edit = pref.edit();
		edit.putLong(key, value);
		edit.commit();
	}

	/**
	 * Unlike the settings screen, an empty preference sets password to "", so DataSource.open
	 * receives a non-null string in that case.
	 */
	public void LoadPreferences() {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

		String PwdCrypt = pref.getString("password", "");

		if (PwdCrypt.length() > 0) {
			byte[] encrypteddata;
			try {
				encrypteddata = Base64.decode(PwdCrypt.getBytes("UTF-8"), Base64.DEFAULT);
				byte[] rawData = DAES256Cipher.decrypt(DAES256Cipher.generateIVBase(), DAES256Cipher.KEY_DEFAULT.getBytes("UTF-8"),
						encrypteddata);
				password = new String(rawData, "UTF-8");

			} catch (IllegalBlockSizeException e) {
				e.printStackTrace();
			} catch (BadPaddingException e) {
				e.printStackTrace();
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		} else
			password = "";
	}

	/**
	 * Needs mDataSource created and password loaded first. Types are listed by description order
	 * using crescente ("ASC"), and index i fills both maps and the label array.
	 */
	public void TipologiaRefreshSpinner(Spinner spinner) {

		mDataSource.open(password);
		List<Tipologia> entrate = mDataSource.getAlltipologiaordinata(password, crescente);
		tipologieInElenco = new String[entrate.size()];
		int i = 0;
		int size = entrate.size();
		while (i < size) {
			HashTipologiaIDtoList.put("" + entrate.get(i).getpIdTipologia(), "" + i);
			HashTipologiaListtoID.put("" + i, "" + entrate.get(i).getpIdTipologia());
			tipologieInElenco[i] = entrate.get(i).getpDescrizioneTipologia();
			i++;
		}

		SpinnerTipologiaAdapter dataAdapter = new SpinnerTipologiaAdapter(getApplicationContext(), R.layout.spinner_tipologia_row,
				tipologieInElenco);
		spinner.setAdapter(dataAdapter);
	}

	/**
	 * Each row shows tipologieInElenco of the outer activity by position, and a new row view is
	 * inflated on every call rather than reusing convertView.
	 */
	public class SpinnerTipologiaAdapter extends ArrayAdapter<String> {
		Context context;

		public SpinnerTipologiaAdapter(Context context, int resource, String[] tipologie) {
			super(context, resource, tipologie);
			this.context = context;

		}

		@Override
		public View getDropDownView(int position, View cnvtView, ViewGroup prnt) {
			return getCustomView(position, cnvtView, prnt);
		}

		@Override
		public View getView(int pos, View cnvtView, ViewGroup prnt) {
			return getCustomView(pos, cnvtView, prnt);
		}

		public View getCustomView(int position, View convertView, ViewGroup parent) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View mySpinner = inflater.inflate(R.layout.spinner_tipologia_row, parent, false);
			TextView main_text = (TextView) mySpinner.findViewById(R.id.STR_txt_tipologia);

			main_text.setText(tipologieInElenco[position]);
			return mySpinner;
		}
	}

	// Restituisce un double da una stringa tolgo gli spazi e converto
	public double StringToDouble(String s1) {
		double out;
		s1.replace('.', ',').trim();
		try {
			out = Double.parseDouble(s1);
		} catch (NumberFormatException nfe) {
			out = 0.0;
		}
		return out;

	}

	// Controlla l'estensione del file passato
	public String GetFileExt(String filepath) {
		String estensione = "";
		estensione = filepath.substring(filepath.lastIndexOf(".") + 1, filepath.length());
		return estensione;

	}

	public void dialogErroreSelezione() {

		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		builder.setMessage(getResources().getString(R.string.erroroimportazione))
				.setTitle(getString(R.string.Attenzione)).setCancelable(false)
				.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {

						// Clearing the path fires the watcher again with "", which it accepts, so
						// the dialog does not reopen.
						txtpath.setText("");
						dialog.cancel();
					}
				});

		AlertDialog alert = builder.show();
		// The message view exists only once the dialog is shown, which is why show comes before
		// findViewById.
		TextView messageText = (TextView) alert.findViewById(android.R.id.message);
		messageText.setGravity(Gravity.CENTER);
		alert.show();

	}

	// Chimata al file manager per la scelta del file
	private static final int PICKFILE_RESULT_CODE = 100;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.importa_da_excel);
		LoadPreferences();
		apagamento = DGen.isProInstalled(getApplicationContext(), getString(R.string.prokeypackage));
		// Istanzio l'oggetto deputato alla connesione/manipolazione del
		// database
		mDataSource = new DataSource(getApplication());
		// Richiamo la funzione che mi carica gli spinner delle tipologia
		spntipologia = ((Spinner) this.findViewById(R.id.IPspntipologia));
		TipologiaRefreshSpinner(spntipologia);

		Button bttpick = (Button) findViewById(R.id.bttpick);
		txtpath = (TextView) this.findViewById(R.id.IPtxtpath);
		txtpath.addTextChangedListener(new TextWatcher() {

			@Override
			public void afterTextChanged(Editable s) {
				String estensione = GetFileExt(s.toString());
				Log.i("extensione", estensione);
				// An empty extension is accepted so that clearing or resetting the field is not
				// flagged as an error.
				if (estensione.equals("xls") || (estensione.length() == 0))
					;
				else
					dialogErroreSelezione();

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
		});

		bttpick.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
				// Any file type may be picked; the extension check happens in the txtpath watcher
				// instead.
				intent.setType("*/*");
				startActivityForResult(intent, PICKFILE_RESULT_CODE);

			}
		});

		Button bttimporta = (Button) findViewById(R.id.bttimportaIP);
		bttimporta.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				importaDaExcel();
			}
		});

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case PICKFILE_RESULT_CODE:
			if (resultCode == RESULT_OK) {

				// Ricavo l'indirizzo del file (file:// o content://)
				String FilePath = data.getData().toString();
				txtpath.setText(FilePath);

			}
			break;

		}
	}

	public void importaDaExcel() {

		int postipologia = spntipologia.getSelectedItemPosition();
		// With no selection (position -1) or an empty list, there is no mapped ID, so the user
		// gets a toast and nothing is imported.
		if (HashTipologiaListtoID.get("" + postipologia) == null) {
			Toast.makeText(getApplicationContext(), getString(R.string.tipologiamancante), Toast.LENGTH_LONG).show();
			return;
		}
		// The timestamp is saved before the file is opened, so it changes even when reading the
		// workbook fails.
		SavePreferencesLong("dateDBLocale", System.currentTimeMillis());
		final long IDTipologia = Long.parseLong(HashTipologiaListtoID.get("" + postipologia));
		String percorso = txtpath.getText().toString();
		final Workbook w;
		try {
			w = Workbook.getWorkbook(getContentResolver().openInputStream(Uri.parse(percorso)));
			// Get the first sheet
			final Sheet sheet = w.getSheet(0);

			numerorighe = sheet.getRows();
			List<Scheda> tuttilemie = mDataSource.getAllScheda(password);
			int numeroAttuale = tuttilemie.size();
			// Remaining free slots, clamped at 0. For example, a limit of 50 with 48 records
			// stored leaves 2.
			int GestioneLimitiNunExcell = DGen.numeroRecordGratis - numeroAttuale;
			if (GestioneLimitiNunExcell < 0)
				GestioneLimitiNunExcell = 0;

			// For example, with 2 free slots and a 20-row sheet, numerorighe becomes 2, so only
			// sheet row 1 is read, since row 0 is skipped below.
			if (apagamento == false && numerorighe > GestioneLimitiNunExcell) {
				numerorighe = GestioneLimitiNunExcell;
				DGen.dialogbuy(this, getString(R.string.limitegratuitonumerorecord), getString(R.string.linkbuy));
			}
			int colonne = sheet.getColumns();
			Log.i("numero righe", "" + numerorighe + "/" + colonne + "/");

			// Columns 1 to 5 are read for each row, so at least 6 columns are needed; column 0 is
			// never used.
			if (colonne >= 6) {

				if (numerorighe > 0) {

					progressBar = new ProgressDialog(this);

					Log.i("progress", "" + progressBar + "/");
					progressBar.setCancelable(false);
					progressBar.setMessage(getString(R.string.Importazione));
					progressBar.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
					progressBar.setProgress(0);
					// The maximum is the last row index, which matches the final progress value
					// the loop posts.
					progressBar.setMax(numerorighe - 1);
					progressBar.show();

					new Thread(new Runnable() {
						public void run() {
							// Row 0 is treated as a header.
							int primaRiga = 1; // Inizio dalla seconda riga
							int i;
							for (i = primaRiga; i < numerorighe; i++) {
								try {
									Cell cnome = sheet.getCell(1, i);
									Cell clogin = sheet.getCell(2, i);
									Cell cpassword = sheet.getCell(3, i);
									Cell cwww = sheet.getCell(4, i);
									Cell cdescrizione = sheet.getCell(5, i);

									// Both timestamp arguments get the current time, and the type
									// comes from the spinner selection captured as IDTipologia.
									mDataSource.addScheda(password, IDTipologia,
											cnome.getContents(), cdescrizione.getContents(),
											clogin.getContents(), cpassword.getContents(),
											System.currentTimeMillis(), 0, System.currentTimeMillis(), 0,
											cwww.getContents(), 0);

									final int progresso = i;
									progressBarHandler.post(new Runnable() {
										public void run() {
											progressBar.setProgress(progresso);
										}
									});

								} catch (Exception e1) {
									// La riga che non si riesce a importare viene saltata
								}
							}
							try {
								// The one-second pause leaves the final progress visible before
								// the dialog closes.
								Thread.sleep(1000);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							Log.i("dismiss", "dismiss");
							progressBar.dismiss();

							numeroimportati = i - 1;
						}
					}).start();

				}
			} else {
				Toast.makeText(getApplicationContext(), getString(R.string.erroreColonne), Toast.LENGTH_LONG).show();
				Log.i("ERRORE ", "prima dismis");

			}

		} catch (BiffException e) {

			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onResume() {
		// Runs on every resume, including the first one right after onCreate, which has already
		// opened the source while filling the spinner.
		mDataSource.open(password);
		Log.i("FR1onresume", "onresume");
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
		Log.i("omPause", "OnPause");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The null check covers a destroy that happens before onCreate created the data source.
		if (mDataSource != null) {
			mDataSource.close();
		}
		Log.i("onDestroy USER", "onDestroy");
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.cambia_password_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.action_pwd_cancel_pwd) {
			UserSetting_importa_da_excel.this.finish();
		}

		return true;
	}
}

/*
 * Builds the settings screen from the settings XML resource and attaches a listener to each
 * preference. The listeners open the manual, launch the import, type-editing and password-change
 * screens, export records, toggle a persistent notification, and back up or restore the database
 * on external storage. onCreate sets DGen.loginpositivo and then decrypts the stored master
 * password into the password field through LoadPreferences, because the export listener hands that
 * field to DEsporta. Backup and restore copy the single pwd.db file between the app's databases
 * folder and backup/password on external storage, and each runs only after a confirmation dialog.
 */
package it.drd.UltimatePasswords;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.channels.FileChannel;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;

public class UserSettingActivity extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {

	/**
	 * The same request code is passed for the import, password-change and type screens, so a
	 * result cannot be told apart by this code alone.
	 */
	protected static final int RESULT_SETTINGS = 0;
	Context context;
	/**
	 * Notification ID shared by notify and cancel; both calls must use the same value for
	 * unchecking to remove the icon posted by checking.
	 */
	private static final int NOTY_PERSITENTE = 125;
	/**
	 * Holds the decrypted master password, or null when nothing is stored or decryption threw,
	 * since LoadPreferences assigns it only on success.
	 */
	public String password;
	
	public String linkMarket= "market://details?id=it.drd.uuultimatemyplace";
	public String linkMarketfull= "market://details?id=it.drd.uuultimatemyplacekey";

	/**
	 * Reads the "password" preference, Base64-decodes it and decrypts it with DAES256Cipher using
	 * its base IV and default key, then decodes the bytes as UTF-8. An empty preference leaves
	 * password untouched, and the three caught exceptions are only printed, also leaving it
	 * untouched.
	 */
	public void LoadPreferences() {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);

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
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The application context outlives this activity and is reused below for notifications,
		// toasts and intents.
		context = getApplicationContext();
		DGen.loginpositivo = true;
		// Must run before the listeners are built, since the export listener passes the password
		// field on when clicked.
		LoadPreferences();

		SharedPreferences preferencesRestore = PreferenceManager.getDefaultSharedPreferences(context);

		// Load the preferences from an XML resource
		addPreferencesFromResource(R.xml.settings);

		// Returning false from each click listener lets the framework's default preference
		// handling run as well.
		Preference prf = findPreference("manuale");
		prf.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {

				DGen.CopyReadAssets(getApplicationContext(),getString(R.string.lingua),DGen.manuale);
				return false;
			}
		});
		
		Preference importa_da_excel = findPreference("importa");
		importa_da_excel.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {

				Intent i = new Intent(UserSettingActivity.this, UserSetting_importa_da_excel.class);
				startActivityForResult(i, RESULT_SETTINGS);
				return false;
			}
		});
		

		Preference esportaexcel = findPreference("exportaPassword");
		// The summary appends the backup path text on a second line below the export description.
		esportaexcel.setSummary(getString(R.string.ExportaPasswordExcellungo) + "\n" + getString(R.string.backuppercorso));
		esportaexcel.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				DEsporta.esportaSchedeExcel(UserSettingActivity.this, password);

				return false;
			}

		});
		
		// Checking posts a notification that opens the Password activity; unchecking cancels it by
		// the same ID. Returning true lets the new value be saved, even when newValue is not a
		// Boolean and nothing else happens.
		CheckBoxPreference iconapersistente = (CheckBoxPreference) findPreference("iconapersistente");
		iconapersistente.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

			public boolean onPreferenceChange(Preference preference, Object newValue) {

				if (newValue instanceof Boolean) {
					Boolean checkBoxValue = ((Boolean) newValue).booleanValue();
					Log.i("MyApp", "Pref " + preference.getKey() + " changed to " + checkBoxValue.toString());
					if (checkBoxValue == false) {
						NotificationManager mNotificationManager = (NotificationManager) context
								.getSystemService(Context.NOTIFICATION_SERVICE);
						mNotificationManager.cancel(NOTY_PERSITENTE);
					} else {

						Intent intent = new Intent(context, Password.class);
						PendingIntent pIntent = PendingIntent.getActivity(context, 0, intent, 0);
						Notification.Builder mBuilder = new Notification.Builder(context)

								.setSmallIcon(R.drawable.ic_launcher)
								.setContentTitle(context.getString(R.string.app_name))
								.setContentIntent(pIntent);

						// Mando la notifica
						NotificationManager notificationManager = (NotificationManager) context
								.getSystemService(Context.NOTIFICATION_SERVICE);
						Notification noty = mBuilder.getNotification();
						noty.flags = 536870944;
						notificationManager.notify(NOTY_PERSITENTE, noty);

					}
				}
				return true;
			}
		});

		// Cambia Password
		Preference cambiapassword = findPreference("cambiapassword");
		cambiapassword.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				Intent i = new Intent(UserSettingActivity.this.context, Cambia_Password.class);
				startActivityForResult(i, RESULT_SETTINGS);
				return false;
			}
		});
		// Lunghezza della password
		Preference lunghezzapassword = findPreference("lunghezzapassword");
		// Falls back to "32" when the length was never stored; the listener below refreshes the
		// summary with newValue before that value is persisted.
		String valore = lunghezzapassword.getSharedPreferences().getString("lunghezzapassword", "32");
		lunghezzapassword.setSummary(getString(R.string.lunghezzageneratorepasswordlunga) + " " + valore);
		lunghezzapassword.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				preference.setSummary(getString(R.string.lunghezzageneratorepasswordlunga) + " " + newValue);
				return true;
			}
		});

		// RETE--------------------
		final CheckBoxPreference condividiwifi = (CheckBoxPreference) findPreference("condivisionewifi");
		// Always accepts the change, so the wifi checkbox saves whatever the user picks.
		condividiwifi.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

			public boolean onPreferenceChange(Preference preference, Object newValue) {
				return true;
			}
		});

		// DROPBOX--------------------
		final CheckBoxPreference condivididropbox = (CheckBoxPreference) findPreference("condividiDropBox");
		condivididropbox.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

			public boolean onPreferenceChange(Preference preference, Object newValue) {

				if (newValue instanceof Boolean) {
					Boolean checkBoxValue = ((Boolean) newValue).booleanValue();
					Log.i("MyApp", "Pref " + preference.getKey() + " changed to " + checkBoxValue.toString());
					// Turning Dropbox sharing off also clears wifi sharing.
					if (checkBoxValue == false) {
						condividiwifi.setChecked(false);

					}
				}
				condivididropbox.setChecked(false);

				return true;
			}

		});

		// Tipologie
		Preference tipologie = findPreference("tipologie");
		tipologie.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				Intent i = new Intent(context, Attivita_Imposta_tipologia.class);
				startActivityForResult(i, RESULT_SETTINGS);
				return false;
			}
		});

		// Back up
		Preference backup = findPreference("backup");
		// The mounted check runs once at creation, so the summary can be stale; the click handler
		// is attached either way.
		boolean sdDisponibile = false;
		String stato = Environment.getExternalStorageState(); // Preleva lo stato della memoria esterna
		if (stato.equals(Environment.MEDIA_MOUNTED))
			sdDisponibile = true;

		if (sdDisponibile == true)
			backup.setSummary(getResources().getString(R.string.backuppercorso));
		else
			backup.setSummary(getResources().getString(R.string.backupnondisponibile));

		backup.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {

				// Nothing is copied unless the user presses OK; Cancel only dismisses.
				AlertDialog.Builder msgbox = new AlertDialog.Builder(UserSettingActivity.this);
				msgbox.setTitle(UserSettingActivity.this.getString(R.string.Attenzione));
				msgbox.setMessage(getString(R.string.backupconferma));
				// Pulsante SI
				msgbox.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						copyDatabaseOnSdCard();
						dialog.dismiss();
					}
				});
				// Pulsante Cancel
				msgbox.setNegativeButton(getResources().getString(R.string.annulla), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				msgbox.show();

				return false;
			}
		});
		// Restore
		Preference restore = findPreference("restore");
		restore.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				AlertDialog.Builder msgbox = new AlertDialog.Builder(UserSettingActivity.this);
				msgbox.setTitle(UserSettingActivity.this.getString(R.string.Attenzione));
				msgbox.setMessage(getString(R.string.backuprestoreconferma));
				// Pulsante SI
				msgbox.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						restoreDatabaseFromSdCard();
						dialog.dismiss();
					}
				});
				// Pulsante Cancel
				msgbox.setNegativeButton(getResources().getString(R.string.annulla), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				msgbox.show();

				return false;
			}
		});

	}

	// Copia il database sulla scheda SD
	public void copyDatabaseOnSdCard() {
		// If the folder cannot be made, the exception is only printed, and the copy below then
		// fails opening the target and shows the failure toast.
		File exportDir = new File(Environment.getExternalStorageDirectory() + "/backup/password/");
		if (!exportDir.exists())
			if (!exportDir.mkdirs())
				try {
					throw new IOException("Cannot create dir " + exportDir.getAbsolutePath());
				} catch (IOException e1) {
					e1.printStackTrace();
				}

		try {
			File sd = Environment.getExternalStorageDirectory();
			File data = Environment.getDataDirectory();

			// When storage is not writable, or the live database does not exist, the method
			// returns without any toast.
			if (sd.canWrite()) {
				// Joined with getDataDirectory, this gives the app's own databases folder, for
				// example /data/data/<package>/databases/pwd.db.
				String currentDBPath = "/data/" + context.getPackageName() + "/databases/pwd.db";
				String backupDBPath = "/backup/password/" + "pwd.db";

				File currentDB = new File(data, currentDBPath);
				File backupDB = new File(sd, backupDBPath);

				Log.i("currentdbpath", "" + currentDB.exists() + "/" + currentDBPath);
				Log.i("backupDB", "" + backupDB.exists());
				if (currentDB.exists()) {

					@SuppressWarnings("resource")
					FileChannel src = new FileInputStream(currentDB).getChannel();
					@SuppressWarnings("resource")
					FileChannel dst = new FileOutputStream(backupDB).getChannel();
					// FileOutputStream has already truncated any earlier backup, so this copies
					// exactly src.size() bytes from offset 0 into an empty file.
					dst.transferFrom(src, 0, src.size());
					src.close();
					dst.close();
					Toast.makeText(context, getResources().getString(R.string.backupeffettuato), Toast.LENGTH_LONG).show();
				}

			}

		} catch (Exception e) {

			Log.i("EXception", "" + e);
			Toast.makeText(context, getResources().getString(R.string.backupnoneffettuato), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Overwrites the live database with the backup copy, the reverse of copyDatabaseOnSdCard. Any
	 * failure while opening or copying shows the restore-failed toast.
	 */
	public void restoreDatabaseFromSdCard() {
		try {
			File sd = Environment.getExternalStorageDirectory();
			File data = Environment.getDataDirectory();
			String currentDBPath = "/data/" + context.getPackageName() + "/databases/pwd.db";
			String backupDBPath = "/backup/password/" + "pwd.db";
			File currentDB = new File(data, currentDBPath);
			File backupDB = new File(sd, backupDBPath);

			if (backupDB.exists()) {
				@SuppressWarnings("resource")
				FileChannel src = new FileInputStream(backupDB).getChannel();
				@SuppressWarnings("resource")
				FileChannel dst = new FileOutputStream(currentDB).getChannel();
				dst.transferFrom(src, 0, src.size());
				src.close();
				dst.close();
				// Records in preferences that the local database changed and when, after the copy
				// has completed.
				DGen.SavePreferencesBoolean("DBmodificato", true, context);
				DGen.SavePreferencesLong("dateDBLocale", System.currentTimeMillis(), context);

				Toast.makeText(context, getResources().getString(R.string.backuprestoreeffettuato), Toast.LENGTH_LONG).show();
			} else
				Toast.makeText(context, getResources().getString(R.string.backupnondisponibile), Toast.LENGTH_LONG).show();

		} catch (Exception e) {

			Toast.makeText(context, getResources().getString(R.string.backuprestorenoneffettuato), Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.cambia_password_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Only the cancel item closes the screen, yet true is returned for every item, which marks
		// each one as handled.
		if (item.getItemId() == R.id.action_pwd_cancel_pwd) {
			UserSettingActivity.this.finish();
		}
		return true;
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
	}
}

/*
 * Hosts the password list fragment and, in landscape, an entry detail fragment beside it. Layouts
 * are chosen by orientation and by whether the pro package is installed, which also decides
 * whether an ad is loaded. Preferences and the decrypted password are reloaded on create, resume,
 * result and pause, and KEY follows the password. onPause clears DGen.loginpositivo and onResume
 * sends the user to the Password screen and finishes when it is false, so a return needs a new
 * login unless a RESULT_SINCRONIA result sets the flag first. On pause, when sharing is enabled
 * and the network allows it, the local database file is uploaded if its date is newer than the one
 * saved in settings.txt.
 */
package it.drd.UltimatePasswords;

import android.app.ActionBar;
import android.app.Activity;
import android.app.FragmentTransaction;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.widget.DrawerLayout;
import android.util.Base64;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;

public class MainActivity extends Activity implements ActionBar.TabListener ,
		FragmentPasswordList.visualizzaScheda{

	private static final int RESULT_AGGIUNGI_TIPOLOGIA = 123;
	/**
	 * Same value as the fragment's settings request code.
	 */
	private static final int RESULT_SETTING = 112;
	private static final int RESULT_CAMBIA_PASSWORD = 113;
	private static final int RESULT_LOGIN = 114;
	private static final int RESULT_NEWPWD = 111;
	private static final int RESULT_SINCRONIA = 115;
	private static final int NOTY_PERSITENTE = 125;
	/**
	 * 600000 ms is ten minutes after the last stored alert time before onResume's sync check runs.
	 */
	private static final long RITARDO_ALERT_DB = 600000L;

	public HashMap<String, String> HashTipologia = new HashMap<String, String>();

	public HashMap<String, String> HashTipologiaIDtoList = new HashMap<String, String>();
	public HashMap<String, String> HashTipologiaListtoID = new HashMap<String, String>();

	public SearchView searchView;
	protected AdView adView;
	public String crescente = "ASC";

	public long datavisualizzazionealertDB;
	public boolean portrait = true;
	public boolean apagamento = false;

	private String[] drawerMenu;
	private DrawerLayout mDrawerLayout;
	private ActionBarDrawerToggle mDrawerToggle;
	private ListView mDrawerList;

	public long dateDBInternet;
	public long dateDBLocale;
	public int versione;
	/**
	 * Local database date read from "dateDBLocale"; compared with the date saved in settings.txt
	 * to decide on upload.
	 */
	public long datalocale = 0;
	public String password;
	public boolean condividiDropBox;
	public boolean condivisionewifi;
	public boolean DBmodificato;
	public boolean iconapersistente;
	public boolean ratingb;
	public long dataratingsmo;
	/**
	 * Set to the decrypted password after loading; passed to DAES256Cipher.CambioPasswordDB on a
	 * password change.
	 */
	protected String KEY = "111";
	public boolean sincronizzazioneDB;

	/**
	 * Reads sync, notification and version flags, then decrypts the stored password the same way
	 * the list fragment does.
	 */
	public void LoadPreferences() {

		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(getApplicationContext());
		iconapersistente = prefs.getBoolean("iconapersistente", true);
		versione = prefs.getInt("versione", 0);
		datalocale = prefs.getLong("dateDBLocale", 0);
		Log.i("Main DATA LOCALE", "" + datalocale);
		condividiDropBox = prefs.getBoolean("condividiDropBox", false);
		condivisionewifi = prefs.getBoolean("condivisionewifi", false);
		DBmodificato = prefs.getBoolean("DBmodificato", false);
		datavisualizzazionealertDB = prefs.getLong("datavisualizzazionealertDB",
				0);

		// the stored password is AES-encrypted and Base64-encoded
		String pwdCrypted = prefs.getString("password", "");
		if (pwdCrypted.length() > 0) {
			try {
				final byte[] ivBytes = DAES256Cipher.generateIVBase();
				final byte[] keyBytes = DAES256Cipher.KEY_DEFAULT
						.getBytes("UTF-8");
				byte[] decodedValue = Base64.decode(pwdCrypted.getBytes("UTF-8"),Base64.DEFAULT);
				byte[] decryptedByteValue = DAES256Cipher.decrypt(ivBytes, keyBytes, decodedValue);
				// Fills password and KEY together; on any caught exception both keep their earlier
				// values.
				password=KEY=new String(decryptedByteValue, "UTF-8");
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

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Called after state restore so the drawer icon matches whether the drawer is open.
		mDrawerToggle.syncState();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
	
		super.onCreate(savedInstanceState);
	
		
		LoadPreferences();

		// When the pro package is installed, the ad-free layouts are used and no AdView is looked
		// up or loaded.
		apagamento = DGen.isProInstalled(getApplicationContext(),
				getString(R.string.prokeypackage));
		Log.i("TABLET", "TABLET");
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			
			if (apagamento)
				setContentView(R.layout.activity_my_password_main_activityapagamento);
			else
				setContentView(R.layout.activity_my_password_main_activity);

			portrait = true;
		} else {

			if (apagamento)
				setContentView(R.layout.activity_my_password_main_activity_landscapeapagamento);
			else
				setContentView(R.layout.activity_my_password_main_activity_landscape);
			portrait = false;

			// In landscape the detail fragment lives in container1 under tag "FRS", which
			// visualizzaSchedaf looks up.
			Add_Scheda fragmentShow = new Add_Scheda();
			getFragmentManager().beginTransaction()
					.replace(R.id.container1, fragmentShow, "FRS").commit();
		}
		Log.i("PORTRAIT", portrait + "/" + apagamento);
		if (!apagamento) {
			adView = (AdView) findViewById(R.id.adView);
			AdRequest adRequest = new AdRequest.Builder().build();
			// A failure to load the ad is only logged.
			try {adView.loadAd(adRequest);}
			catch (Exception e) {
			
				Log.i("ERRORE PUBB",""+e.getMessage());
			}
		
		}

		// The list always goes into R.id.container as "FRL"; in portrait a detail fragment later
		// replaces it in the same container.
		FragmentPasswordList fraglist = new FragmentPasswordList();
		getFragmentManager().beginTransaction()
				.replace(R.id.container, fraglist, "FRL").commit();

		// Drawer click positions 0 to 5 follow this array order.
		drawerMenu = new String[] {getString(R.string.manuale),
				getString(R.string.aggiungischeda),
				getString(R.string.ElencoTipologiePassword),
				getString(R.string.Condivisionedati),
				getString(R.string.action_settings),
				getString(R.string.acquista)

		};

		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		mDrawerList = (ListView) findViewById(R.id.left_drawer);

		mDrawerList.setAdapter(new ArrayAdapter<String>(this,
				R.layout.drawer_list_item, drawerMenu));

		mDrawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				switch (position) {
				case 0:
					// Copies the manual for the current language from assets and opens it.
					DGen.CopyReadAssets(getApplicationContext(),getString(R.string.lingua),
							DGen.manuale);
					break;

				case 1:
					visualizzaSchedaf(-1);
					break;

				case 2:
					Intent intent = new Intent(MainActivity.this,
							Attivita_Imposta_tipologia.class);
					// Uses RESULT_SETTING, so on return only the preference reload and key update
					// in onActivityResult apply.
					startActivityForResult(intent, RESULT_SETTING);

					break;

				case 3:
					lanciaSincronia = true;
					if (DDroboxGen_New.hasToken(getApplicationContext())) {

						String FILE_NAME_CONFIG = DDroboxGen_New.FILE_SETTING_DROPBOX;
						String filename = DDroboxGen_New
								.percorsoLocaleFileSetting(getApplicationContext());
						DBDownloadFileAsinch_new oDBFileDownloadAsync = new DBDownloadFileAsinch_new(
								MainActivity.this, DDroboxGen_New.mDbxClient,
								FILE_NAME_CONFIG, filename, false, true, true,
								0, null);
						oDBFileDownloadAsync.execute();

					} else {
						// Marks that authentication came from the drawer so the next onResume
						// starts the settings download.
						lanciadaDrowerAutentica = true;
						DDroboxGen_New
								.connettiDropboxOAutentica(MainActivity.this);
					}
					break;

				case 4:
					 Intent settings = new Intent(MainActivity.this,
					 UserSettingActivity.class);
					 startActivityForResult(settings, RESULT_SETTING);
					 break;

				case 5:
					Uri uriMarket = Uri.parse(DGen.linkMarketfull);
					Intent marketIntent = new Intent(Intent.ACTION_VIEW,
							uriMarket);
					marketIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					getApplicationContext().startActivity(marketIntent);

					break;
				case 6:
					MainActivity.this.finish();
					break;

				}


				// The drawer closes after every item, including ones that leave the activity.
				mDrawerLayout.closeDrawer(mDrawerList);
			}

		});

		mDrawerToggle = new ActionBarDrawerToggle(this,
		mDrawerLayout,
		R.drawable.ic_drawer,
		R.string.ok,
		R.string.annulla
		) {
			public void onDrawerClosed(View view) {
			
			}

			public void onDrawerOpened(View drawerView) {
			}
		};
		// The toggle must be registered as drawer listener to track open and close for the home
		// icon.
		mDrawerLayout.setDrawerListener(mDrawerToggle);

		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setHomeButtonEnabled(true);



		if (iconapersistente)
			lanciaNotificaPersistente();

		// Aligns KEY with the password just loaded.
		KEY = password;

		try {

			// Any error while preparing the rating prompt is ignored so startup continues.
			DGen.loadRating(this, getString(R.string.Ratingapps), getString(R.string.Vota),
					getString(R.string.no), getString(R.string.Later));
		} catch (Exception e) {

		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.i("MAIN ON RESUME", DGen.loginpositivo + "");

		// Without a positive login the pending sync flag is cleared, the Password screen is
		// started and this activity finishes.
		if (!DGen.loginpositivo) {
			if (lanciaSincronia)
				lanciaSincronia = false;
			Intent settingA = new Intent(MainActivity.this, Password.class);
			startActivityForResult(settingA, RESULT_SETTING);
			finish();
		}
		// Completes a drawer-started sync once authentication returns here.
		if (lanciadaDrowerAutentica) {
			lanciadaDrowerAutentica = false;
			String FILE_NAME_CONFIG = DDroboxGen_New.FILE_SETTING_DROPBOX;
			String filename = DDroboxGen_New
					.percorsoLocaleFileSetting(getApplicationContext());
			DBDownloadFileAsinch_new oDBFileDownloadAsync = new DBDownloadFileAsinch_new(
					MainActivity.this, DDroboxGen_New.mDbxClient,
					FILE_NAME_CONFIG, filename, false, true, true, 0, null);
			oDBFileDownloadAsync.execute();
		}
		LoadPreferences();

		// Stays 0 if the package lookup fails, which then gets stored as the version.
		int vc = 0;
		try {
			vc = getApplicationContext().getPackageManager().getPackageInfo(
					getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {

			e.printStackTrace();
		}

		// Stores the installed version code whenever it differs from the saved one.
		if (versione != vc) {
			DGen.SavePreferencesInt("versione", vc, getApplicationContext());

		}

		Log.i("ALERTA", ""
				+ (System.currentTimeMillis() - (datavisualizzazionealertDB + RITARDO_ALERT_DB)));

		// Example: with an alert time of 1,000,000 ms the check runs once the clock passes
		// 1,600,000 ms; when sync is allowed it only logs.
		if (datavisualizzazionealertDB + RITARDO_ALERT_DB < System
				.currentTimeMillis()) {
			if (controllaAttivaSincronizzazione()) {
				Log.i("DOWLOAD", "SETTING");



			}
		}


	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		LoadPreferences();

		// KEY is set to the freshly loaded password before any request code is handled.
		KEY = password;

		switch (requestCode) {
		case RESULT_LOGIN:

			// A failed login closes the activity.
			if (!DGen.loginpositivo) {
				finish();
			}
			break;

		case RESULT_SINCRONIA:

			DGen.loginpositivo = true;
			break;
		case RESULT_AGGIUNGI_TIPOLOGIA:

			// When the detail fragment exists, shows the entry id left in DGen.idSchedaPassataGen;
			// errors are ignored.
			Add_Scheda f = (Add_Scheda) getFragmentManager()
					.findFragmentByTag("FRS");
			if (f != null) {
				try {
					Log.i("visualizza scheda", "" + DGen.idSchedaPassataGen);
					visualizzaSchedaf(DGen.idSchedaPassataGen);
				} catch (Exception e) {

				}
			}
			break;
		case RESULT_SETTING:
			if (password.length() > 0) {
				KEY = password;
			}
			break;
		case RESULT_CAMBIA_PASSWORD:
			if (password.length() > 0) {
				// Runs only when a non-empty password was loaded, passing KEY and password and
				// then setting KEY again.
				DAES256Cipher.CambioPasswordDB(KEY, password,
						getApplicationContext());
				KEY = password;

			}

		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Only the drawer toggle is handled here; returning false lets fragments such as the list
		// handle their own menu items.
		if (mDrawerToggle.onOptionsItemSelected(item)) {
			return true;
		}

		return false;
	}

	boolean lanciaSincronia = false;
	boolean lanciadaDrowerAutentica = false;

	/**
	 * Sharing off gives false; wifi-only sharing follows the wifi state; otherwise either a mobile
	 * or wifi connection is enough.
	 */
	public boolean controllaAttivaSincronizzazione() {
		boolean controllaAttiva = false;
		if (condividiDropBox) {
			if (condivisionewifi) {
				controllaAttiva = DGen.isOnlineWifi(getApplicationContext());

			} else {
				if (DGen.isOnline3G(getApplicationContext())
						|| DGen.isOnlineWifi(getApplicationContext()))
					controllaAttiva = true;
				else
					controllaAttiva = false;
			}
		}
		return controllaAttiva;
	}

	public boolean verificaSeUploadare() {
		if (controllaAttivaSincronizzazione()) {
			// settings.txt must hold a number; e.g. datalocale 5000 against a saved 4000 returns
			// true, while equal dates return false.
			String dataString = DGen.readSavedData(NOME_FILE,
					getApplicationContext());
			Long dataDBSavedPropeties = Long.parseLong(dataString);
			if (datalocale > dataDBSavedPropeties)
				return true;
		}
		return false;
	}

	@Override
	public void onPause() {
		super.onPause();

		// Cleared on every pause so onResume demands a new login.
		DGen.loginpositivo = false;
		LoadPreferences();
		
		sincronizzazioneDB = controllaAttivaSincronizzazione();
		
		boolean controllaAttiva = controllaAttivaSincronizzazione(); 
		if (controllaAttiva && sincronizzazioneDB)
			if (verificaSeUploadare()) {
				// Records the uploaded date first, so the next pause skips the upload until
				// datalocale grows.
				DGen.writeData("" + datalocale, NOME_FILE,
						getApplicationContext());
				
				// Combined with the data directory this points at the app's files folder and
				// DDroboxGen_New.NOME_FILE, not at this class's settings.txt.
				String DB_PATH = "/data/" + getApplicationContext().getPackageName() + "/files/"+DDroboxGen_New.NOME_FILE;
				
				File data = Environment.getDataDirectory();
			
				
			
				File currentDB = new File(data, DB_PATH);
				// The Dropbox client is created only when it does not exist yet.
				if (DDroboxGen_New.mDbxClient == null)
					DDroboxGen_New.initDrdDropbox(getApplicationContext());
				DBUploadFileAsinch_new oDBFileUploadAsync = new DBUploadFileAsinch_new(
						this, DDroboxGen_New.mDbxClient, "", currentDB, false,
						true, null);
				oDBFileUploadAsync.execute();
				
			}

	}

	@Override
	public void onDestroy() {
		// adView stays null in the pro build, so it is destroyed only when an ad was set up.
		if (adView != null) {
			adView.destroy();
		}

		super.onDestroy();
	}

	/**
	 * Posts a notification whose tap opens the Password screen; the fixed id NOTY_PERSITENTE makes
	 * later calls replace it.
	 */
	public void lanciaNotificaPersistente() {
		Context context = getApplicationContext();

		PendingIntent resultPendingIntent;

		Intent notificationIntent = new Intent(context, Password.class);
		resultPendingIntent = PendingIntent.getActivity(context, 0,
				notificationIntent, 0);

		Notification.Builder builder = new Notification.Builder(this);
		builder.setSmallIcon(R.drawable.ic_launcher)
				.setContentTitle(context.getString(R.string.app_name))
				.setContentIntent(resultPendingIntent);
		NotificationManager notificationManager = (NotificationManager) this
				.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification nota = builder.getNotification();

		nota.flags = 536870944;
		notificationManager.notify(NOTY_PERSITENTE, nota);


	}

	private static final String NOME_FILE = "settings.txt";

	public void onSaveInstanceState(Bundle savedInstanceState) {


	}

	public void onRestoreInstanceState(Bundle savedInstanceState) {

	}


	@Override
	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {

	}

	@Override
	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {


	}

	@Override
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {

	}

	@Override
	public void visualizzaSchedaf(long id) {
		// The detail fragment is found by tag "FRS", present in landscape or after a portrait
		// replacement.
		Add_Scheda f = (Add_Scheda) getFragmentManager().findFragmentByTag(
				"FRS");
		if (f != null) {
			f.visualizzaSchedaf(id);
		} else {

			// In portrait a new detail fragment replaces the list and goes on the back stack so
			// Back returns to the list; in landscape without "FRS" nothing is shown.
			if (portrait) {
				Add_Scheda fragmentScheda = new Add_Scheda();
				getFragmentManager().beginTransaction()
						.replace(R.id.container, fragmentScheda, "FRS")
						.addToBackStack(null).commit();

				fragmentScheda.visualizzaSchedaf(id);
			}
		}

	}

	/**
	 * Copies the asset named Lingua+percorso into internal files, then asks a PDF viewer to open
	 * it; a copy error is only logged and the viewer is still tried.
	 */
	private void CopyReadAssets1(Context context,String Lingua, String percorso) 
	{
		AssetManager assetManager = context.getAssets();

		

		File outFile = new File(context.getFilesDir(),Lingua+percorso);
		InputStream in = null;
		OutputStream out = null;
		try {

			in = assetManager.open(Lingua+percorso);

			out = context.openFileOutput(outFile.getName(),
					Context.MODE_WORLD_READABLE);

			DGen.copyFile(in, out);
			in.close();
			in = null;
			out.flush();
			out.close();
			out = null;
		} catch (Exception e) {
			Log.e("tag", e.getMessage());
		}
		
		try {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		  intent.setDataAndType(Uri.parse("file://" +             context.getFilesDir()+"/"+Lingua+percorso),     "application/pdf");                         
		  context.startActivity(intent);
		}
		 catch (Exception e) {
			 // Shown when starting the viewer fails, for example when no app handles PDF files.
			 Toast.makeText(context, context.getString(R.string.pdfreader),  Toast.LENGTH_LONG).show();
		}
	}

}

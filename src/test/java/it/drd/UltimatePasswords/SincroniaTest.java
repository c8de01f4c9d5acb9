/*
 * Drives the app's Dropbox sync through its screens against a loopback HTTPS server that keeps its
 * files in a temporary folder, then checks both what the screens show and which files land in that
 * folder. Before each test, the server starts and the static DDroboxGen_New host is pointed at it.
 * A stored access token stands in for a finished sign-in, and the first-start PIN setup runs.
 * After each test, the server stops and the default host comes back. Helpers seed cards, open the
 * sync screen from the drawer, and format dates as that screen does. Most tests compare the remote
 * settings.txt, which holds a date in milliseconds, with the local preference dateDBLocale.
 */
package it.drd.UltimatePasswords;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.ListView;
import android.widget.TextView;

import com.dropbox.core.DbxHost;
import com.dropbox.core.android.AuthActivity;

import dropboxserver.DropboxServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

/** J13 Dropbox sync against the replacement server on loopback. */
@RunWith(RobolectricTestRunner.class)
public class SincroniaTest {

	/**
	 * The remote folder is created under this rule, so each test starts with an empty server and
	 * its files are deleted afterwards.
	 */
	@Rule
	public TemporaryFolder cartelle = new TemporaryFolder();

	private final Application app = RuntimeEnvironment.getApplication();
	private DropboxServer server;
	/**
	 * The folder the server reads and writes: tests put files here to set up a remote state and
	 * read them back to check uploads.
	 */
	private File remoto;

	@Before
	public void avviaServer() throws Exception {
		remoto = cartelle.newFolder("dropbox");
		server = new DropboxServer(remoto, new File("stubs/dropboxserver/localhost.p12"));
		server.start();
		String host = server.host();
		// All four DbxHost endpoints get the same host and port, so every SDK call reaches this
		// one server on its free loopback port.
		DDroboxGen_New.HOST_DROPBOX = new DbxHost(host, host, host, host);
		// The static client is cleared here and in teardown, so no test starts with a client left
		// by another test.
		DDroboxGen_New.mDbxClient = null;
		// what a finished sign-in leaves
		app.getSharedPreferences("dropbox-sample", 0).edit().putString("access-token", "token-of-the-test").commit();
		// Sets the PIN 1234 that every later unlock and DataSource call in these tests uses; the
		// returned controller is not needed.
		Utente.primoAvvio("1234");
	}

	@After
	public void fermaServer() {
		server.stop();
		// Restoring the default host keeps the static field from carrying this test's loopback
		// address into other tests in the same JVM.
		DDroboxGen_New.HOST_DROPBOX = DbxHost.DEFAULT;
		DDroboxGen_New.mDbxClient = null;
	}

	private File databaseLocale() {
		// The database file the app writes; the upload test compares its bytes with pwd.db on the
		// server.
		return app.getDatabasePath(mydbhelper.DATABASE_NAME);
	}

	private void schede(String... nomi) {
		DataSource dati = new DataSource(app);
		dati.open("1234");
		// Cards are added with type id 1, so a type is created first when the database has none.
		if (dati.getAlltipologia("1234").isEmpty()) {
			dati.addTipologia("1234", "WWW");
		}
		for (String nome : nomi) {
			dati.addScheda("1234", 1, nome, "", "", "", 1, 0, 0, 1, "", 1);
		}
		dati.close();
	}

	/** Drawer item 3: fetches settings.txt and opens the sync screen. */
	private Usersincronia sincronizza(MainActivity main) {
		ListView drawer = main.findViewById(R.id.left_drawer);
		// Drawer position 3 is the sync entry; the view argument can be null because only the
		// position and id are used here.
		drawer.performItemClick(null, 3, 3);
		// The sync screen starts only after the background fetch of settings.txt returns, so the
		// test waits for the started activity before following it.
		Utente.attendi(() -> shadowOf(main).peekNextStartedActivity() != null);
		return Utente.segui(main, Usersincronia.class).get();
	}

	private static String testo(Usersincronia sincronia, int id) {
		return ((TextView) sincronia.findViewById(id)).getText().toString();
	}

	private static String data(long tempo) {
		// Formats a time exactly as the sync screen does, so the date assertions do not depend on
		// the machine's locale or time zone.
		return DGen.restituisciData(RuntimeEnvironment.getApplication(), tempo, true);
	}

	@Test
	public void uploadPutsSettingsAndDatabaseOnTheServer() throws Exception {
		schede("Alpha", "Beta");
		long locale = 1700000000000L;
		DGen.SavePreferencesLong("dateDBLocale", locale, app);
		Usersincronia sincronia = sincronizza(Utente.sblocca("1234").get());

		assertEquals(data(locale), testo(sincronia, R.id.txtdblocale));
		// With no settings.txt on the empty server, the remote date reads as 0. The local
		// 1700000000000 is newer, so the app offers an upload.
		assertEquals(data(0), testo(sincronia, R.id.txtdbinternet));
		assertEquals(app.getString(R.string.meaggioupload), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

		sincronia.findViewById(R.id.bttuploaddatabase).performClick();
		// The remote field showing the local date marks the end of the upload. settings.txt must
		// then hold exactly "1700000000000", and pwd.db the same bytes as the local database.
		Utente.attendi(() -> testo(sincronia, R.id.txtdbinternet).equals(data(locale)));
		assertEquals("" + locale, new String(Files.readAllBytes(new File(remoto, "settings.txt").toPath())));
		assertArrayEquals(Files.readAllBytes(databaseLocale().toPath()), Files.readAllBytes(new File(remoto, "pwd.db").toPath()));
	}

	@Test
	public void aNewerRemoteDatabaseIsOfferedAndDownloaded() throws Exception {
		schede("Remote1", "Remote2");
		// The remote database is a copy taken while it holds Remote1 and Remote2. The local cards
		// are then replaced by Local, so the two databases differ in content.
		Files.copy(databaseLocale().toPath(), new File(remoto, "pwd.db").toPath());
		long remota = 1800000000000L;
		// 1800000000000 is later than the local 1700000000000 set below, so the sync screen offers
		// a download instead of an upload.
		Files.write(new File(remoto, "settings.txt").toPath(), ("" + remota).getBytes());
		DataSource dati = new DataSource(app);
		dati.open("1234");
		for (Scheda scheda : dati.getAllScheda("1234")) {
			dati.deleteScheda(scheda);
		}
		dati.close();
		schede("Local");
		DGen.SavePreferencesLong("dateDBLocale", 1700000000000L, app);

		Usersincronia sincronia = sincronizza(Utente.sblocca("1234").get());
		assertEquals(data(remota), testo(sincronia, R.id.txtdbinternet));
		AlertDialog offerta = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.meaggiodowmload), shadowOf(offerta).getMessage());
		Utente.premi(offerta, AlertDialog.BUTTON_POSITIVE);
		Utente.attendi(() -> testo(sincronia, R.id.txtdblocale).equals(data(remota)));
		// After the download, dateDBLocale takes the remote date, so the next sync sees both sides
		// as equal.
		assertEquals(remota, PreferenceManager.getDefaultSharedPreferences(app).getLong("dateDBLocale", 0));

		// A fresh unlock reloads the list from the downloaded file, which holds only the remote
		// cards.
		assertEquals(List.of("Remote1", "Remote2"), Utente.nomi(Utente.lista(Utente.sblocca("1234").get())));
	}

	@Test
	public void aFailedDatabaseDownloadKeepsTheLocalCardsAndDate() throws Exception {
		schede("Local");
		// settings.txt claims a newer remote database, but no pwd.db exists, so the download gets
		// the server's 409 not-found answer.
		Files.write(new File(remoto, "settings.txt").toPath(), "1800000000000".getBytes());
		DGen.SavePreferencesLong("dateDBLocale", 1700000000000L, app);

		sincronizza(Utente.sblocca("1234").get());
		Utente.premi(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
		// The latest dialog after accepting is the download's progress dialog, and its closing
		// marks the end of the failed task.
		Dialog progresso = ShadowDialog.getLatestDialog();
		Utente.attendi(() -> !progresso.isShowing());
		assertEquals(1700000000000L, PreferenceManager.getDefaultSharedPreferences(app).getLong("dateDBLocale", 0));
		assertEquals(List.of("Local"), Utente.nomi(Utente.lista(Utente.sblocca("1234").get())));
	}

	/** Adds a card from the list, with auto sync on; returns the list, still shown. */
	private ActivityController<MainActivity> modificaConSincroniaAutomatica() {
		// The auto-sync preference is set before unlocking so the list reads it when it opens.
		DGen.SavePreferencesBoolean("condividiDropBox", true, app);
		ActivityController<MainActivity> controller = Utente.sblocca("1234");
		MainActivity main = controller.get();
		Utente.menu(main, R.id.action_new);
		((Add_Scheda) main.getFragmentManager().findFragmentByTag("FRS")).edtNome.setText("Alpha");
		Utente.menu(main, R.id.action_pwd_save);
		// The controller comes back unpaused, so each caller decides when the pause, and with it
		// the upload, happens.
		return controller;
	}

	@Test
	public void withoutASignInTheAutoUploadSaysDropboxIsNotConnected() {
		// Without a token, the upload on pause cannot start and a toast appears instead.
		app.getSharedPreferences("dropbox-sample", 0).edit().remove("access-token").commit();
		modificaConSincroniaAutomatica().pause();
		Utente.attendi(() -> app.getString(R.string.toastDropbox).equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void pausingTheListAfterAChangeUploadsWhenAutoSyncIsOn() throws Exception {
		ActivityController<MainActivity> controller = modificaConSincroniaAutomatica();
		// Saving the card alone uploads nothing; the files appear only once the list pauses.
		assertFalse(new File(remoto, "pwd.db").exists());

		controller.pause();
		Utente.attendi(() -> new File(remoto, "pwd.db").exists() && new File(remoto, "settings.txt").exists());
		// The date the app stored on save is read back, since settings.txt must match it rather
		// than a fixed value.
		long locale = PreferenceManager.getDefaultSharedPreferences(app).getLong("dateDBLocale", 0);
		assertEquals("" + locale, new String(Files.readAllBytes(new File(remoto, "settings.txt").toPath())));
	}

	@Test
	public void withoutATokenTheSignInIsStartedAndTheSettingsAreFetchedOnReturn() throws Exception {
		app.getSharedPreferences("dropbox-sample", 0).edit().remove("access-token").commit();
		Files.write(new File(remoto, "settings.txt").toPath(), "1800000000000".getBytes());
		ActivityController<MainActivity> controller = Utente.sblocca("1234");
		MainActivity main = controller.get();
		ListView drawer = main.findViewById(R.id.left_drawer);
		drawer.performItemClick(null, 3, 3);
		Intent accesso = shadowOf(main).getNextStartedActivity();
		assertEquals(AuthActivity.class.getName(), accesso.getComponent().getClassName());
		// The sleep gives a background fetch time to run, so the following check shows that no
		// sync screen is started while the sign-in is pending.
		Thread.sleep(300);
		Utente.idle();
		assertNull(shadowOf(main).getNextStartedActivity());

		// back from a finished sign-in: the list locks again, and fetches the settings
		app.getSharedPreferences("dropbox-sample", 0).edit().putString("access-token", "token-of-the-test").commit();
		// Pause and resume act as the return from the sign-in screen. The list first starts the
		// Password lock screen, then the fetch opens the sync screen.
		controller.pause().resume();
		assertEquals(Password.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		Utente.attendi(() -> shadowOf(main).peekNextStartedActivity() != null);
		assertEquals(data(1800000000000L), testo(Utente.segui(main, Usersincronia.class).get(), R.id.txtdbinternet));
	}

	@Test
	public void withTheServerDownTheSyncMenuStillOpensTheSyncScreen() {
		// With the server stopped, the fetch fails, yet the sync screen opens with the remote date
		// shown as 0.
		server.stop();
		DGen.SavePreferencesLong("dateDBLocale", 1700000000000L, app);
		MainActivity main = Utente.sblocca("1234").get();
		Utente.menu(main, R.id.sync);
		Utente.attendi(() -> shadowOf(main).peekNextStartedActivity() != null);
		Usersincronia sincronia = Utente.segui(main, Usersincronia.class).get();
		assertEquals(data(1700000000000L), testo(sincronia, R.id.txtdblocale));
		assertEquals(data(0), testo(sincronia, R.id.txtdbinternet));
	}
}

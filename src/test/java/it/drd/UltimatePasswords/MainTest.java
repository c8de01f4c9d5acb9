/*
 * Exercises the main screen after unlock: the navigation drawer's entries and the rating prompt
 * driven by the dataratingsmo and ratingb preferences. It also covers the free-version card limit
 * and ad banner against the pro key, and the two-pane layout in landscape. Each test starts with
 * Utente.primoAvvio and unlocks with PIN 1234 through Utente.sblocca, seeding cards through
 * DataSource where needed.
 */
package it.drd.UltimatePasswords;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

/** J15 drawer, J16 rating prompt, J17 free version and pro key, J18 landscape. */
@RunWith(RobolectricTestRunner.class)
public class MainTest {

	/**
	 * One day in milliseconds, 86,400,000. The long literal keeps 31 * GIORNO = 2,678,400,000 from
	 * overflowing int.
	 */
	private static final long GIORNO = 24L * 3600 * 1000;

	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * Clicks drawer entry voce with no row view, using the position as the id too, then calls
	 * Utente.idle before the caller checks what was started.
	 */
	private void scegliDalDrawer(MainActivity main, int voce) {
		ListView drawer = main.findViewById(R.id.left_drawer);
		drawer.performItemClick(null, voce, voce);
		Utente.idle();
	}

	@Test
	public void theDrawerItemsStartWhatTheyName() throws Exception {
		Utente.primoAvvio("1234");
		MainActivity main = Utente.sblocca("1234").get();

		// Entry 0 copies the PDF manual into the files folder and opens it with ACTION_VIEW.
		scegliDalDrawer(main, 0);
		Intent manuale = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, manuale.getAction());
		assertEquals("application/pdf", manuale.getType());
		File copiato = new File(manuale.getData().getPath());
		assertEquals(new File(app.getFilesDir(), "enManualpassword.pdf"), copiato);
		assertTrue(copiato.length() > 0);

		// Entry 1 adds the card fragment under tag FRS with its name field editable, as for a new
		// card.
		scegliDalDrawer(main, 1);
		Add_Scheda nuova = (Add_Scheda) main.getFragmentManager().findFragmentByTag("FRS");
		assertTrue(nuova.isAdded());
		assertTrue(nuova.edtNome.isEnabled());

		// Entries 2, 4 and 5 start the type screen, the settings and the market link.
		scegliDalDrawer(main, 2);
		assertEquals(Attivita_Imposta_tipologia.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		scegliDalDrawer(main, 4);
		assertEquals(UserSettingActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		scegliDalDrawer(main, 5);
		assertEquals(DGen.linkMarketfull, shadowOf(app).getNextStartedActivity().getDataString());
	}

	@Test
	public void theRatingPromptComesAfterAboutThirtyDays() {
		Utente.primoAvvio("1234");
		// The first run stores the starting time for the rating wait, and no prompt shows at that
		// point.
		long primo = PreferenceManager.getDefaultSharedPreferences(app).getLong("dataratingsmo", 0);
		assertTrue(primo > 0);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		// Moving the date 31 days back makes the next unlock show the rating prompt.
		long vecchia = System.currentTimeMillis() - 31 * GIORNO;
		DGen.SavePreferencesLong("dataratingsmo", vecchia, app);
		Utente.sblocca("1234");
		AlertDialog voto = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.Ratingapps), shadowOf(voto).getMessage());
		long prima = System.currentTimeMillis();
		// Declining stores the current time, at least prima, which restarts the wait. reset()
		// clears the recorded dialog, so the null check below only sees dialogs shown after it.
		Utente.premi(voto, AlertDialog.BUTTON_NEGATIVE);
		assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getLong("dataratingsmo", 0) >= prima);
		ShadowAlertDialog.reset();
		Utente.sblocca("1234");
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		DGen.SavePreferencesLong("dataratingsmo", vecchia, app);
		MainActivity main = Utente.sblocca("1234").get();
		// Accepting opens the market page for this package and sets ratingb to false, after which
		// an unlock shows no prompt.
		Utente.premi(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
		assertEquals("market://details?id=" + app.getPackageName(), shadowOf(main).getNextStartedActivity().getDataString());
		assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("ratingb", true));
		ShadowAlertDialog.reset();
		Utente.sblocca("1234");
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	/**
	 * Unlocks, opens a new card from the menu, names it and saves, then returns the stored card
	 * count so the caller can see whether the save went through.
	 */
	private long aggiungiDallaLista(String nome) {
		MainActivity main = Utente.sblocca("1234").get();
		Utente.menu(main, R.id.action_new);
		Add_Scheda scheda = (Add_Scheda) main.getFragmentManager().findFragmentByTag("FRS");
		scheda.edtNome.setText(nome);
		Utente.menu(main, R.id.action_pwd_save);
		DataSource dati = new DataSource(app);
		dati.open("1234");
		long quante = dati.contaschede();
		dati.close();
		return quante;
	}

	@Test
	public void theFreeVersionShowsTheBannerAndStopsPastTheFreeCount() throws Exception {
		Utente.primoAvvio("1234");
		DataSource dati = new DataSource(app);
		dati.open("1234");
		dati.addTipologia("1234", "WWW");
		// Eleven cards are enough to reach the free limit, as the refused save below shows, and
		// the ad banner is present while no pro key is installed.
		for (int i = 0; i < 11; i++) {
			dati.addScheda("1234", 1, "card" + i, "", "", "", 1, 0, 0, 1, "", 1);
		}
		dati.close();
		assertNotNull(Utente.sblocca("1234").get().findViewById(R.id.adView));

		// The twelfth save is refused: the count stays at 11, and the limit dialog's positive
		// button opens the purchase link.
		assertEquals(11, aggiungiDallaLista("twelfth"));
		AlertDialog compra = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.limitegratuitonumerorecord), shadowOf(compra).getMessage());
		Utente.premi(compra, AlertDialog.BUTTON_POSITIVE);
		assertEquals(app.getString(R.string.linkbuy), shadowOf(app).getNextStartedActivity().getDataString());

		// With the pro key the banner is gone, and the same save raises the count to 12.
		Utente.installaChiavePro();
		assertNull(Utente.sblocca("1234").get().findViewById(R.id.adView));
		assertEquals(12, aggiungiDallaLista("twelfth"));
	}

	@Test
	@Config(qualifiers = "land")
	public void inLandscapeTheCardOpensBesideTheList() {
		// The land qualifier selects the landscape resources, where an opened card goes into
		// container1 while the list stays visible in container.
		Utente.primoAvvio("1234");
		DataSource dati = new DataSource(app);
		dati.open("1234");
		dati.addTipologia("1234", "WWW");
		dati.addScheda("1234", 1, "Alpha", "", "alice", "pw", 1, 0, 0, 1, "", 1);
		dati.close();
		MainActivity main = Utente.sblocca("1234").get();

		Add_Scheda scheda = Utente.apri(main, "Alpha");
		assertEquals(R.id.container1, ((View) scheda.getView().getParent()).getId());
		assertEquals("alice", scheda.edtLogin.getText().toString());
		FragmentPasswordList elenco = (FragmentPasswordList) main.getFragmentManager().findFragmentByTag("FRL");
		assertTrue(elenco.isVisible());
		assertEquals(R.id.container, ((View) elenco.getView().getParent()).getId());
	}
}

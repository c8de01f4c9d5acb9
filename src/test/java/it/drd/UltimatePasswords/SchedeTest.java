/*
 * Covers cards through the list screen. It creates a card in the FRS card fragment with a
 * generated password, icon and colour, and checks that unsaved input survives a stop and restart.
 * It also checks the six sort orders and the search, and opening, editing and deleting a card.
 * Cards are seeded and checked through DataSource with PIN 1234, and the list is read through
 * Utente.lista and Utente.nomi.
 */
package it.drd.UltimatePasswords;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.text.method.PasswordTransformationMethod;
import android.widget.ListView;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

/** J4 list, J5 add, J6 open, edit, delete. */
@RunWith(RobolectricTestRunner.class)
public class SchedeTest {

	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void aNewCardIsSavedWithTypeGeneratedPasswordIconAndColour() {
		Utente.primoAvvio("1234");
		// A length of 12 is stored before unlocking, so the generate button must produce 12
		// characters.
		DGen.SavePreferencesString("lunghezzapassword", "12", context);
		MainActivity main = Utente.sblocca("1234").get();

		Utente.menu(main, R.id.action_new);
		Add_Scheda scheda = (Add_Scheda) main.getFragmentManager().findFragmentByTag("FRS");
		// Only the first run has happened, yet the type spinner holds three entries, and position
		// 1 is saved as the type Email.
		assertEquals(3, scheda.spnTipo.getCount());
		scheda.spnTipo.setSelection(1);
		scheda.edtNome.setText("Posta");
		scheda.edtLogin.setText("me@example.org");
		scheda.myFragmentView.findViewById(R.id.bttgenerapwd).performClick();
		String generata = scheda.edtPassword.getText().toString();
		assertEquals(12, generata.length());
		// The password starts masked, and ticking the show box removes the transformation.
		assertTrue(scheda.edtPassword.getTransformationMethod() instanceof PasswordTransformationMethod);
		scheda.chkVisualizza.performClick();
		assertNull(scheda.edtPassword.getTransformationMethod());
		scheda.edtwww.setText("mail.example.org");
		scheda.edtMemo.setText("note");

		// In the icon dialog the test clicks imageView3 and button5, and the saved card reports
		// image 3 and colour 5.
		scheda.imgScheda.performClick();
		Utente.idle();
		AlertDialog icona = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		icona.findViewById(R.id.imageView3).performClick();
		icona.findViewById(R.id.button5).performClick();
		Utente.premi(icona, AlertDialog.BUTTON_POSITIVE);

		Utente.menu(main, R.id.action_pwd_save);

		DataSource dati = new DataSource(context);
		dati.open("1234");
		List<Scheda> schede = dati.getAllScheda("1234");
		Scheda salvata = schede.get(0);
		assertEquals(1, schede.size());
		assertEquals("Posta", salvata.getpNomeServizio());
		assertEquals("me@example.org", salvata.getpLogin());
		assertEquals(generata, salvata.getpPassword());
		assertEquals("mail.example.org", salvata.getpWww());
		assertEquals("note", salvata.getpDescrizioneScheda());
		assertEquals("Email", dati.getTipologiaOrdinataFromID("1234", salvata.getpIdTipologia(), "ASC").getpDescrizioneTipologia());
		assertEquals(3, salvata.getpImmagine());
		assertEquals(5, salvata.getpColore());
		dati.close();
		// The list then shows only the new card.
		assertEquals(List.of("Posta"), Utente.nomi(Utente.lista(main)));
	}

	@Test
	public void aNewCardKeepsItsTypeWhenTheScreenIsStoppedAndShownAgain() {
		Utente.primoAvvio("1234");
		ActivityController<MainActivity> controller = Utente.sblocca("1234");
		Utente.menu(controller.get(), R.id.action_new);
		Add_Scheda scheda = (Add_Scheda) controller.get().getFragmentManager().findFragmentByTag("FRS");
		scheda.spnTipo.setSelection(2);
		scheda.edtNome.setText("Drive");

		// Runs the full pause, stop, restart, start and resume cycle; the same fragment object
		// must keep spinner position 2 and the typed name without any save.
		controller.pause().stop().restart().start().resume();
		Utente.idle();
		assertEquals(2, scheda.spnTipo.getSelectedItemPosition());
		assertEquals("Drive", scheda.edtNome.getText().toString());
	}

	@Test
	public void theSixSortOrdersAndTheSearchByNameOrType() {
		Utente.primoAvvio("1234");
		DataSource dati = new DataSource(context);
		dati.open("1234");
		dati.addTipologia("1234", "Bank");
		dati.addTipologia("1234", "Games");
		// Seeded so the orders differ: beta, Alpha and gamma have first numbers 300, 100 and 200,
		// and Alpha alone has the second type.
		dati.addScheda("1234", 1, "beta", "", "", "", 300, 5, 0, 1, "", 1);
		dati.addScheda("1234", 2, "Alpha", "", "", "", 100, 9, 0, 1, "", 1);
		dati.addScheda("1234", 1, "gamma", "", "", "", 200, 1, 0, 1, "", 1);
		dati.close();
		MainActivity main = Utente.sblocca("1234").get();
		FragmentPasswordList fragment = (FragmentPasswordList) main.getFragmentManager().findFragmentByTag("FRL");
		ListView lista = Utente.lista(main);
		Spinner ordine = fragment.spnSorting;

		// There are six orders, with position 2 selected by default. Positions 0 and 2 give name
		// order and 1 and 3 its reverse, while position 4 lists beta, gamma, Alpha, matching 300,
		// 200, 100.
		assertEquals(6, ordine.getCount());
		assertEquals(2, ordine.getSelectedItemPosition());
		assertEquals(List.of("Alpha", "beta", "gamma"), ordinaPer(ordine, lista, 0));
		assertEquals(List.of("gamma", "beta", "Alpha"), ordinaPer(ordine, lista, 1));
		assertEquals(List.of("Alpha", "beta", "gamma"), ordinaPer(ordine, lista, 2));
		assertEquals(List.of("gamma", "beta", "Alpha"), ordinaPer(ordine, lista, 3));
		assertEquals(List.of("beta", "gamma", "Alpha"), ordinaPer(ordine, lista, 4));
		assertEquals(List.of("Alpha", "gamma", "beta"), ordinaPer(ordine, lista, 5));

		Utente.menu(main, R.id.action_search);
		// ALP finds Alpha despite the difference in case.
		fragment.searchView.setQuery("ALP", false);
		assertEquals(List.of("Alpha"), Utente.nomi(lista));
		// bank matches the type Bank of beta and gamma. The list keeps the last sort, position 5,
		// so gamma comes before beta.
		fragment.searchView.setQuery("bank", false);
		assertEquals(List.of("gamma", "beta"), Utente.nomi(lista));
	}

	/**
	 * Selects a sort position, calls Utente.idle so the list refreshes, and returns the names
	 * shown.
	 */
	private static List<String> ordinaPer(Spinner ordine, ListView lista, int posizione) {
		ordine.setSelection(posizione);
		Utente.idle();
		return Utente.nomi(lista);
	}

	@Test
	public void aTappedCardOpensReadOnlyIsEditedAndAnotherIsDeleted() {
		Utente.primoAvvio("1234");
		DataSource dati = new DataSource(context);
		dati.open("1234");
		dati.addTipologia("1234", "Bank");
		long uno = dati.addScheda("1234", 1, "Alpha", "memo", "alice", "pw1", 1, 2, 0, 2, "a.org", 2);
		dati.addScheda("1234", 1, "Beta", "", "bob", "pw2", 1, 1, 0, 1, "", 1);
		dati.close();
		MainActivity main = Utente.sblocca("1234").get();

		// A tapped card opens with its values filled in and its name field disabled.
		Add_Scheda scheda = Utente.apri(main, "Alpha");
		assertEquals("Alpha", scheda.edtNome.getText().toString());
		assertEquals("alice", scheda.edtLogin.getText().toString());
		assertEquals("pw1", scheda.edtPassword.getText().toString());
		assertFalse(scheda.edtNome.isEnabled());

		// Edit enables the fields. Saving changes only the login, and the name and the use count
		// of 2 stay as they were.
		Utente.menu(main, R.id.action_pwd_edit);
		assertTrue(scheda.edtNome.isEnabled());
		scheda.edtLogin.setText("alice2");
		Utente.menu(main, R.id.action_pwd_save);
		dati.open("1234");
		Scheda modificata = dati.getScheda("1234", uno);
		assertEquals("alice2", modificata.getpLogin());
		assertEquals("Alpha", modificata.getpNomeServizio());
		assertEquals(2, modificata.getpNumeroUtilizzo());
		dati.close();

		Utente.apri(main, "Beta");
		// Delete asks for confirmation, and accepting it leaves only Alpha.
		Utente.menu(main, R.id.action_pwd_delete);
		AlertDialog conferma = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals(context.getString(R.string.confermacancellazione), shadowOf(conferma).getMessage());
		Utente.premi(conferma, AlertDialog.BUTTON_POSITIVE);
		dati.open("1234");
		assertEquals(1, dati.contaschede());
		assertEquals("Alpha", dati.getAllScheda("1234").get(0).getpNomeServizio());
		dati.close();
	}
}

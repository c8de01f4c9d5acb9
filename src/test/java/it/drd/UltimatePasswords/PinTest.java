/*
 * Drives the PIN screens: Password for unlocking, and Cambia_Password both for the first-run PIN
 * and for a change started from Settings. Entries are typed and confirmed through the Utente
 * helpers. A new PIN is asked for twice and the two entries must match. A change re-encrypts
 * stored cards and types, so they read back under the new PIN and no longer under the old one.
 */
package it.drd.UltimatePasswords;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** J1 unlock, J2 first-run PIN, J3 PIN change from Settings. */
@RunWith(RobolectricTestRunner.class)
public class PinTest {

	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void firstRunSetsThePinAndOpensTheList() {
		// After the first run the list is open, the activity holds the PIN, and something
		// non-empty is stored under the password key.
		MainActivity main = Utente.primoAvvio("1234").get();

		assertFalse(main.isFinishing());
		assertEquals("1234", main.password);
		assertTrue(PreferenceManager.getDefaultSharedPreferences(context).getString("password", "").length() > 0);
	}

	@Test
	public void aMismatchedConfirmationStartsOver() {
		// Built with no PIN stored, so the screen asks for a new PIN and then for its
		// confirmation.
		Cambia_Password cambia = Robolectric.buildActivity(Cambia_Password.class).setup().get();
		Utente.digita(cambia, "1234");
		Utente.ok(cambia);
		Utente.digita(cambia, "4321");
		Utente.ok(cambia);

		// A confirmation of 4321 against 1234 shows the mismatch alert, returns the title to the
		// new-PIN prompt and stores nothing.
		AlertDialog alert = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals(context.getString(R.string.confermaerrata), shadowOf(alert).getMessage());
		assertEquals(context.getString(R.string.nuovapassword), ((TextView) cambia.findViewById(R.id.txttitolo)).getText().toString());
		assertFalse(cambia.isFinishing());
		assertEquals("", PreferenceManager.getDefaultSharedPreferences(context).getString("password", ""));

		Utente.premi(alert, AlertDialog.BUTTON_POSITIVE);
		// Each backspace removes one character, so four presses clear up to four digits left in
		// the field before 1234 is entered twice.
		for (int i = 0; i < 4; i++) {
			cambia.findViewById(R.id.bttbackspace).performClick();
		}
		Utente.digita(cambia, "1234");
		Utente.ok(cambia);
		Utente.digita(cambia, "1234");
		Utente.ok(cambia);
		assertTrue(cambia.isFinishing());
	}

	@Test
	public void anEmptyPinIsNeitherSetNorLetIn() {
		// With no PIN stored, the PIN screen asks for one at once by starting Cambia_Password for
		// a result.
		Password password = Robolectric.buildActivity(Password.class).setup().get();
		Intent richiesta = shadowOf(password).peekNextStartedActivityForResult().intent;
		Cambia_Password cambia = Utente.segui(password, Cambia_Password.class).get();
		// Two empty entries are not accepted: the title shows the first-time message and the
		// screen stays open.
		Utente.ok(cambia);
		Utente.ok(cambia);
		assertEquals(context.getString(R.string.cambiopasswordprimaVola), ((TextView) cambia.findViewById(R.id.txttitolo)).getText().toString());
		assertFalse(cambia.isFinishing());

		// Cancelling hands back RESULT_CANCELED. An empty entry on the PIN screen is then refused
		// with the wrong-PIN toast and starts nothing.
		Utente.menu(cambia, R.id.action_pwd_cancel_pwd);
		shadowOf(password).receiveResult(richiesta, Activity.RESULT_CANCELED, null);
		Utente.ok(password);
		assertEquals(context.getString(R.string.pwderrata), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(password).peekNextStartedActivity());
		assertFalse(password.isFinishing());
	}

	@Test
	public void theRightPinUnlocksAndAWrongOneIsRefused() {
		Utente.primoAvvio("1234");

		Password password = Robolectric.buildActivity(Password.class).setup().get();
		// A PIN already exists, so nothing is started when the screen opens.
		assertNull(shadowOf(password).peekNextStartedActivity());
		// Typing 99, one backspace, then 99 again gives 999, so a backspace removes a single
		// digit; one more 9 makes 9999, which is wrong.
		Utente.digita(password, "99");
		password.findViewById(R.id.bttbackspace).performClick();
		Utente.digita(password, "99");
		EditText campo = password.findViewById(R.id.edtNome);
		assertEquals("999", campo.getText().toString());
		Utente.digita(password, "9");
		Utente.ok(password);
		assertEquals(context.getString(R.string.pwderrata), ShadowToast.getTextOfLatestToast());
		// A wrong PIN clears the field and opens nothing.
		assertEquals("", campo.getText().toString());
		assertNull(shadowOf(password).peekNextStartedActivity());

		// The right PIN finishes the screen and starts MainActivity, which segui then takes.
		Utente.digita(password, "1234");
		Utente.ok(password);
		assertTrue(password.isFinishing());
		Utente.segui(password, MainActivity.class);
	}

	@Test
	public void aPinChangeReEncryptsCardsAndTypes() {
		Utente.primoAvvio("1234");
		DataSource dati = new DataSource(context);
		dati.open("1234");
		dati.addTipologia("1234", "Bank");
		// These values are read back below under the new PIN: colour 3 from the fourth number and
		// image 4 from the last one.
		long id = dati.addScheda("1234", 1, "Mail", "memo", "me", "secret", 5, 2, 0, 3, "www.example.org", 4);
		String cifrato = dati.getAllScheda("1234").get(0).getpPassword();
		dati.close();

		UserSettingActivity settings = Robolectric.buildActivity(UserSettingActivity.class).setup().get();
		Utente.tocca(settings, "cambiapassword");
		// Opened from Settings, the change starts at the new-PIN prompt, and typing 5678 twice
		// finishes it.
		Cambia_Password cambia = Utente.segui(settings, Cambia_Password.class).get();
		assertEquals(context.getString(R.string.nuovapassword), ((TextView) cambia.findViewById(R.id.txttitolo)).getText().toString());
		Utente.digita(cambia, "5678");
		Utente.ok(cambia);
		Utente.digita(cambia, "5678");
		Utente.ok(cambia);
		assertTrue(cambia.isFinishing());

		// Under 5678 the card keeps its id and every checked field, and the type description is
		// still Bank.
		dati.open("5678");
		List<Scheda> schede = dati.getAllScheda("5678");
		assertEquals(1, schede.size());
		Scheda scheda = schede.get(0);
		assertEquals(id, scheda.getpIdScheda());
		assertEquals("Mail", scheda.getpNomeServizio());
		assertEquals("me", scheda.getpLogin());
		assertEquals("secret", scheda.getpPassword());
		assertEquals("www.example.org", scheda.getpWww());
		assertEquals(3, scheda.getpColore());
		assertEquals(4, scheda.getpImmagine());
		assertEquals("Bank", dati.getAlltipologia("5678").get(0).getpDescrizioneTipologia());
		// Read with the old PIN, the password no longer comes back as secret.
		assertNotEquals("secret", dati.getAllScheda("1234").get(0).getpPassword());
		dati.close();

		Utente.sblocca("5678");
	}
}

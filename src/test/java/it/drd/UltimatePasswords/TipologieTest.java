/*
 * Tests types in two ways. First, it drives the screen reached from the settings key "tipologie":
 * two types and a card are seeded, then a type is added, renamed and deleted through the list and
 * its dialogs, and the shown order is checked after each step. Second, it calls the DataSource
 * queries that find cards by type and move them between types.
 */
package it.drd.UltimatePasswords;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.database.Cursor;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

/** J8 types: list, add, rename, delete. */
@RunWith(RobolectricTestRunner.class)
public class TipologieTest {

	private final Application app = RuntimeEnvironment.getApplication();

	private static List<String> tipi(Attivita_Imposta_tipologia attivita) {
		// Reads the adapter's items in the order the list shows them, each taken as a String.
		ListView lista = attivita.findViewById(android.R.id.list);
		List<String> tipi = new ArrayList<String>();
		for (int i = 0; i < lista.getAdapter().getCount(); i++) {
			tipi.add((String) lista.getAdapter().getItem(i));
		}
		return tipi;
	}

	/** Taps the type in the list and picks modify (0), delete (1) or cancel (2). */
	private static void scegli(Attivita_Imposta_tipologia attivita, String tipo, int voce) {
		ListView lista = attivita.findViewById(android.R.id.list);
		// The position is looked up by name in the current list, because renames and additions
		// reorder it.
		lista.performItemClick(null, tipi(attivita).indexOf(tipo), 0);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(voce);
		Utente.idle();
	}

	@Test
	public void typesAreAddedRenamedAndDeletedUnlessInUse() {
		Utente.primoAvvio("1234");
		DataSource dati = new DataSource(app);
		dati.open("1234");
		dati.addTipologia("1234", "Bank");
		dati.addTipologia("1234", "Games");
		// Alpha holds type id 1, which makes Bank's deletion below be refused, while Cloud, with
		// no cards, is removed.
		dati.addScheda("1234", 1, "Alpha", "", "", "", 1, 0, 0, 1, "", 1);
		dati.close();
		UserSettingActivity settings = Robolectric.buildActivity(UserSettingActivity.class).setup().get();
		Utente.tocca(settings, "tipologie");
		Attivita_Imposta_tipologia attivita = Utente.segui(settings, Attivita_Imposta_tipologia.class).get();
		assertEquals(List.of("Bank", "Games"), tipi(attivita));

		EditText nuovo = attivita.findViewById(R.id.edtaddtipo);
		attivita.findViewById(R.id.bttaddtipo).performClick();
		// An empty name adds nothing. The field's hint turns into the invalid-type message and the
		// list stays the same.
		assertEquals(app.getString(R.string.Tipologianonvalida), nuovo.getHint().toString());
		assertEquals(List.of("Bank", "Games"), tipi(attivita));
		nuovo.setText("Cloud");
		attivita.findViewById(R.id.bttaddtipo).performClick();
		assertEquals(List.of("Bank", "Cloud", "Games"), tipi(attivita));

		scegli(attivita, "Games", 0);
		AlertDialog rinomina = ShadowAlertDialog.getLatestAlertDialog();
		EditText nome = rinomina.findViewById(R.id.edt_info_dialognome);
		// The rename dialog opens filled with the current name.
		assertEquals("Games", nome.getText().toString());
		nome.setText("Arcade");
		Utente.premi(rinomina, AlertDialog.BUTTON_POSITIVE);
		// The renamed type moves to its new sorted place: Arcade now comes first.
		assertEquals(List.of("Arcade", "Bank", "Cloud"), tipi(attivita));

		scegli(attivita, "Bank", 1);
		AlertDialog rifiuto = ShadowAlertDialog.getLatestAlertDialog();
		// A type still used by a card is kept, and the dialog says why.
		assertEquals(app.getString(R.string.tipoliganoneliminata), shadowOf(rifiuto).getMessage());
		assertEquals(List.of("Arcade", "Bank", "Cloud"), tipi(attivita));

		scegli(attivita, "Cloud", 1);
		assertEquals(List.of("Arcade", "Bank"), tipi(attivita));
		scegli(attivita, "Arcade", 2);
		// Item 2 cancels, so nothing changes.
		assertEquals(List.of("Arcade", "Bank"), tipi(attivita));
	}

	@Test
	public void cardsAreFoundAndMovedByTheirType() {
		DataSource dati = new DataSource(app);
		dati.open("1234");
		dati.addTipologia("1234", "Bank");
		dati.addTipologia("1234", "Games");
		dati.addScheda("1234", 1, "Alpha", "", "", "", 1, 0, 0, 1, "", 1);
		dati.addScheda("1234", 2, "Beta", "", "", "", 1, 0, 0, 1, "", 1);

		Cursor cursore = dati.restituisceCursorSchedaTipologia("1234", 2);
		// Only Beta has type 2, so the cursor holds one row.
		assertEquals(1, cursore.getCount());
		cursore.close();
		// The same filter, with the type passed as the string "2", yields Beta alone.
		List<Scheda> giochi = dati.sortingModulareTipologia("1234", DataSource.CRESCENTE, "x3Fuy7Uyi", null, "2", false);
		assertEquals(1, giochi.size());
		assertEquals("Beta", giochi.get(0).getpNomeServizio());

		// Every card of type 1 moves to type 2. The counts become 0 and 2, and card 1, Alpha, now
		// reports type 2.
		dati.cambiaTipologia("1234", 1, 2);
		assertEquals(0, dati.numeroPasswordperTipologia(1, "1234"));
		assertEquals(2, dati.numeroPasswordperTipologia(2, "1234"));
		assertEquals(2, dati.getScheda("1234", 1).getpIdTipologia());
		dati.close();
	}
}

/*
 * Drives the settings screen through its UI under Robolectric: opening the manual, changing the
 * generated-password length, exporting cards to an Excel sheet, importing sheets back through a
 * document picker, and backing up and restoring the database. Every test first calls
 * Utente.primoAvvio with PIN 1234. The helpers seed cards through DataSource and then close it, so
 * each test reopens it before reading. Imports and exports run behind a progress dialog, and
 * assertions wait for that dialog to close before reading results. Sheets for import are written
 * with jxl, and the exported sheet is read back with the same library.
 */
package it.drd.UltimatePasswords;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.preference.EditTextPreference;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.util.List;

import jxl.Sheet;
import jxl.Workbook;
import jxl.write.Label;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;

/** J9 settings and manual, J10 import, J11 export, J12 backup and restore. */
@RunWith(RobolectricTestRunner.class)
public class ImpostazioniTest {

	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * Builds a new UserSettingActivity on each call and takes it through setup(), so its
	 * preferences are on screen and can be tapped.
	 */
	private UserSettingActivity impostazioni() {
		return Robolectric.buildActivity(UserSettingActivity.class).setup().get();
	}

	/**
	 * Blocks through Utente.attendi until the dialog is no longer showing, which is how the
	 * background import and export are awaited.
	 */
	private static void attendiChiusura(Dialog dialog) {
		Utente.attendi(() -> !dialog.isShowing());
	}

	/**
	 * Presses the positive button of the most recent AlertDialog, such as the backup and restore
	 * confirmations.
	 */
	private static void conferma() {
		Utente.premi(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
	}

	/**
	 * Adds the types Bank and Mail and one card per name with type id 1 + i % 2. Index 0 gets 1,
	 * index 1 gets 2 (which the export reads back as Mail), and index 2 gets 1 again. Fields carry
	 * the index: the second card gets note1, login1, pw1 and www1. The returned source is already
	 * closed, so callers must open it with 1234 before use.
	 */
	private DataSource schede(String... nomi) {
		DataSource dati = new DataSource(app);
		dati.open("1234");
		dati.addTipologia("1234", "Bank");
		dati.addTipologia("1234", "Mail");
		for (int i = 0; i < nomi.length; i++) {
			dati.addScheda("1234", 1 + i % 2, nomi[i], "note" + i, "login" + i, "pw" + i, 1, 0, 0, 1, "www" + i, 1);
		}
		dati.close();
		return dati;
	}

	@Test
	public void theManualOpensFromSettingsAndTheLengthShowsInItsSummary() {
		Utente.primoAvvio("1234");
		UserSettingActivity settings = impostazioni();

		// Tapping the manual copies the PDF into the app's files folder and starts a viewer on
		// that copy; the checks below require the copy to exist and not be empty.
		Utente.tocca(settings, "manuale");
		Intent manuale = shadowOf(app).getNextStartedActivity();
		assertEquals("application/pdf", manuale.getType());
		File copiato = new File(manuale.getData().getPath());
		assertEquals(new File(app.getFilesDir(), "enManualpassword.pdf"), copiato);
		assertTrue(copiato.length() > 0);

		EditTextPreference lunghezza = (EditTextPreference) settings.findPreference("lunghezzapassword");
		String testo = app.getString(R.string.lunghezzageneratorepasswordlunga);
		// The summary is the string resource followed by a space and the current length, which is
		// 32 before any change.
		assertEquals(testo + " 32", lunghezza.getSummary().toString());
		Utente.tocca(settings, "lunghezzapassword");
		// Setting the text and pressing the dialog's positive button stores 16, and the summary
		// follows the new value.
		lunghezza.getEditText().setText("16");
		Utente.premi((AlertDialog) ShadowDialog.getLatestDialog(), AlertDialog.BUTTON_POSITIVE);
		assertEquals(testo + " 16", lunghezza.getSummary().toString());
		assertEquals("16", lunghezza.getText());
	}

	/**
	 * Taps export, waits for its dialog to close, and returns where the sheet lands: the
	 * pathbackup and clientifile strings joined under external storage, which HostApplication
	 * marks as mounted.
	 */
	private File esporta() throws Exception {
		Utente.tocca(impostazioni(), "exportaPassword");
		attendiChiusura(ShadowDialog.getLatestDialog());
		return new File(Environment.getExternalStorageDirectory(), app.getString(R.string.pathbackup) + app.getString(R.string.clientifile));
	}

	@Test
	public void exportedCardsImportBackUnderAnotherType() throws Exception {
		Utente.primoAvvio("1234");
		DataSource dati = schede("Alpha", "Beta", "Gamma");

		// Three cards give four rows: a header row and one row per card.
		File file = esporta();
		Workbook letto = Workbook.getWorkbook(file);
		Sheet foglio = letto.getSheet(0);
		assertEquals(4, foglio.getRows());
		// Row 2 is the second card, Beta. Columns 1 to 6 hold its name, login, password, website,
		// note and type name, and its type id 1 + 1 % 2 = 2 is written out as Mail.
		assertEquals("Beta", foglio.getCell(1, 2).getContents());
		assertEquals("login1", foglio.getCell(2, 2).getContents());
		assertEquals("pw1", foglio.getCell(3, 2).getContents());
		assertEquals("www1", foglio.getCell(4, 2).getContents());
		assertEquals("note1", foglio.getCell(5, 2).getContents());
		assertEquals("Mail", foglio.getCell(6, 2).getContents());
		letto.close();

		// a picker hands back a content:// address, not a path
		Uri scelto = Uri.parse("content://com.android.externalstorage.documents/document/primary%3ADownload%2Fcards.xls");
		// Backs the content URI with the exported file, so the import must read through the
		// ContentResolver to get these rows.
		shadowOf(app.getContentResolver()).registerInputStream(scelto, new FileInputStream(file));
		// Alpha was stored with type id 1, but its imported copy at index 3 has id 2, so the type
		// picked in the spinner wins over the sheet's type column.
		UserSetting_importa_da_excel importa = importaDa(scelto, "Mail").get();
		attendiChiusura(importa.progressBar);
		dati.open("1234");
		List<Scheda> tutte = dati.getAllScheda("1234");
		// Three original cards plus three imported ones make 6, and Beta's copy sits at index 4.
		assertEquals(6, tutte.size());
		Scheda beta = tutte.get(4);
		assertEquals("Beta", beta.getpNomeServizio());
		assertEquals("login1", beta.getpLogin());
		assertEquals("pw1", beta.getpPassword());
		assertEquals("www1", beta.getpWww());
		assertEquals("note1", beta.getpDescrizioneScheda());
		assertEquals(2, tutte.get(3).getpIdTipologia());
		assertEquals(2, beta.getpIdTipologia());
		dati.close();
	}

	private UserSetting_importa_da_excel importaDa(File file, String tipo) {
		return importaDa(Uri.fromFile(file), tipo).get();
	}

	/** Opens the import from Settings, picks the file and the type, and starts it. */
	private ActivityController<UserSetting_importa_da_excel> importaDa(Uri file, String tipo) {
		UserSettingActivity settings = impostazioni();
		Utente.tocca(settings, "importa");
		// Utente.segui gives a controller for the import activity that the tap started, so the
		// test drives it through its lifecycle.
		ActivityController<UserSetting_importa_da_excel> controller = Utente.segui(settings, UserSetting_importa_da_excel.class);
		UserSetting_importa_da_excel importa = controller.get();
		// The pick button must start an ACTION_GET_CONTENT request for any MIME type, which the
		// assertions below check before answering it.
		importa.findViewById(R.id.bttpick).performClick();
		Intent scelta = shadowOf(importa).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, scelta.getAction());
		assertEquals("*/*", scelta.getType());
		// Answers the request with RESULT_OK and the chosen URI, as a document picker would.
		shadowOf(importa).receiveResult(scelta, Activity.RESULT_OK, new Intent().setData(file));
		Utente.idle();
		Spinner tipi = importa.findViewById(R.id.IPspntipologia);
		// Selects the spinner entry equal to tipo; if no entry matches, the spinner keeps its
		// current selection.
		for (int i = 0; i < tipi.getCount(); i++) {
			if (tipo.equals(tipi.getItemAtPosition(i))) {
				tipi.setSelection(i);
			}
		}
		// Starts the import and returns the controller, so a caller can drive the lifecycle while
		// the import runs or wait on its progress dialog.
		importa.findViewById(R.id.bttimportaIP).performClick();
		return controller;
	}

	/**
	 * Writes an .xls file with one sheet of righe + 1 rows by colonne columns, each cell labelled
	 * with its row and column. Row 0 is the header, so righe is the number of data rows; for
	 * example, 6 columns and 3 rows give four rows, r0c0 to r3c5.
	 */
	private static File foglio(File file, int colonne, int righe) throws Exception {
		WritableWorkbook workbook = Workbook.createWorkbook(file);
		WritableSheet sheet = workbook.createSheet("cards", 0);
		for (int r = 0; r <= righe; r++) {
			for (int c = 0; c < colonne; c++) {
				sheet.addCell(new Label(c, r, "r" + r + "c" + c));
			}
		}
		workbook.write();
		workbook.close();
		return file;
	}

	@Test
	public void theImportRefusesOtherFilesNarrowSheetsAndStopsAtTheFreeCountUnlessPro() throws Exception {
		Utente.primoAvvio("1234");
		DataSource dati = schede("c0", "c1", "c2", "c3", "c4", "c5", "c6", "c7");

		// The .txt path, which the test never writes, is refused with the import error dialog, and
		// confirming that dialog clears the chosen path.
		File txt = new File(app.getFilesDir(), "cards.txt");
		UserSetting_importa_da_excel importa = importaDa(txt, "Bank");
		assertEquals(app.getString(R.string.erroroimportazione), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		conferma();
		assertEquals("", importa.txtpath.getText().toString());

		// A five-column sheet ends with the column error toast, while the six-column sheets below
		// are accepted.
		importaDa(foglio(new File(app.getFilesDir(), "narrow.xls"), 5, 3), "Bank");
		assertEquals(app.getString(R.string.erroreColonne), ShadowToast.getTextOfLatestToast());

		// a sheet with its header row alone imports nothing and closes its progress
		attendiChiusura(importaDa(foglio(new File(app.getFilesDir(), "header.xls"), 6, 0), "Bank").progressBar);

		// With eight cards already stored, only one of the three data rows in wide.xls is imported
		// before the free limit dialog appears: 8 + 1 = 9.
		importa = importaDa(foglio(new File(app.getFilesDir(), "wide.xls"), 6, 3), "Bank");
		attendiChiusura(importa.progressBar);
		boolean compra = false;
		// The limit dialog need not be the latest one, because the progress dialog is shown too,
		// so every shown dialog is scanned. ProgressDialog extends AlertDialog and is excluded by
		// its own type.
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			compra |= dialog instanceof AlertDialog && !(dialog instanceof android.app.ProgressDialog)
					&& app.getString(R.string.limitegratuitonumerorecord).equals(shadowOf((AlertDialog) dialog).getMessage());
		}
		assertTrue(compra);
		dati.open("1234");
		assertEquals(9, dati.contaschede());
		dati.close();

		// With the pro key the same file imports all three rows: 9 + 3 = 12.
		Utente.installaChiavePro();
		attendiChiusura(importaDa(new File(app.getFilesDir(), "wide.xls"), "Bank").progressBar);
		dati.open("1234");
		assertEquals(12, dati.contaschede());
		dati.close();
	}

	@Test
	public void withoutTypesTheImportAsksForOne() throws Exception {
		Utente.primoAvvio("1234");
		// Only the first run has happened and no types were added, so the import answers with the
		// missing-type toast.
		UserSetting_importa_da_excel importa = importaDa(foglio(new File(app.getFilesDir(), "cards.xls"), 6, 2), "Bank");
		assertEquals(app.getString(R.string.tipologiamancante), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void leavingTheImportScreenWhileItRunsStillImportsEveryRow() throws Exception {
		Utente.primoAvvio("1234");
		DataSource dati = schede();
		Utente.installaChiavePro();
		// The sheet has 301 rows, the header and 300 data rows, and the pro key lifts the free
		// limit.
		ActivityController<UserSetting_importa_da_excel> importa = importaDa(Uri.fromFile(foglio(new File(app.getFilesDir(), "many.xls"), 6, 300)), "Bank");
		// Pausing and stopping the activity mid-import must not cut the work short: all 300 data
		// rows are stored, and the header row is not.
		importa.pause().stop();
		attendiChiusura(importa.get().progressBar);
		dati.open("1234");
		assertEquals(300, dati.contaschede());
		dati.close();
	}

	@Test
	public void aRestoreBringsBackTheBackedUpCards() {
		Utente.primoAvvio("1234");
		DataSource dati = schede("Alpha");
		UserSettingActivity settings = impostazioni();

		// Backup asks for confirmation, then writes the database copy to backup/password/pwd.db on
		// external storage.
		Utente.tocca(settings, "backup");
		conferma();
		assertEquals(app.getString(R.string.backupeffettuato), ShadowToast.getTextOfLatestToast());
		assertTrue(new File(Environment.getExternalStorageDirectory(), "backup/password/pwd.db").length() > 0);

		dati.open("1234");
		// Renames card 1 to Changed after the backup, so only a real restore can bring the name
		// Alpha back.
		dati.aggiornaschedaDaItem("1234", 1, 1, "Changed", "", "", "", 1, 0, 0, 1, "", 1);
		dati.close();

		Utente.tocca(settings, "restore");
		conferma();
		assertEquals(app.getString(R.string.backuprestoreeffettuato), ShadowToast.getTextOfLatestToast());
		dati.open("1234");
		assertEquals("Alpha", dati.getScheda("1234", 1).getpNomeServizio());
		dati.close();
	}
}

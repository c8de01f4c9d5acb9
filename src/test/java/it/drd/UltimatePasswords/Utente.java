package it.drd.UltimatePasswords;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** What a user does with the app's screens: taps, typed PINs, menu items. */
final class Utente {

	private Utente() {
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Makes the pro key present, in the tests alone: a package of that name signed as the app is. */
	static void installaChiavePro() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		PackageManager pm = app.getPackageManager();
		Signature[] firma = { new Signature("0a1b2c3d") };
		PackageInfo questa = pm.getPackageInfo(app.getPackageName(), 0);
		questa.signatures = firma;
		shadowOf(pm).installPackage(questa);
		PackageInfo chiave = new PackageInfo();
		chiave.packageName = app.getString(R.string.prokeypackage);
		chiave.applicationInfo = new ApplicationInfo();
		chiave.applicationInfo.packageName = chiave.packageName;
		chiave.signatures = firma;
		shadowOf(pm).installPackage(chiave);
	}

	/** Taps a button of a dialog; its listener runs through the main looper. */
	static void premi(AlertDialog dialog, int quale) {
		dialog.getButton(quale).performClick();
		idle();
	}

	/** Waits, with the main looper running, for what a background task does. */
	static void attendi(BooleanSupplier fatto) {
		for (int volte = 0; !fatto.getAsBoolean(); volte++) {
			assertTrue("timed out", volte < 1500);
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
			idle();
		}
	}

	/** Types the digits on the PIN keypad of Password or Cambia_Password. */
	static void digita(Activity activity, String cifre) {
		for (char c : cifre.toCharArray()) {
			int id = activity.getResources().getIdentifier("btt" + c, "id", activity.getPackageName());
			activity.findViewById(id).performClick();
		}
	}

	static void ok(Activity activity) {
		activity.findViewById(R.id.bttok).performClick();
		idle();
	}

	/** Starts the activity that the given one started last, as Android would. */
	static <T extends Activity> ActivityController<T> segui(Activity from, Class<T> expected) {
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(expected.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(expected, next).setup();
	}

	/** First start: the launcher asks for a new PIN, typed twice; returns the list it opens. */
	static ActivityController<MainActivity> primoAvvio(String pin) {
		Password password = Robolectric.buildActivity(Password.class).setup().get();
		Intent richiesta = shadowOf(password).peekNextStartedActivityForResult().intent;
		Cambia_Password cambia = segui(password, Cambia_Password.class).get();
		digita(cambia, pin);
		ok(cambia);
		digita(cambia, pin);
		ok(cambia);
		shadowOf(password).receiveResult(richiesta, Activity.RESULT_CANCELED, null);
		return segui(password, MainActivity.class);
	}

	/** Unlocks with the PIN from the launcher; returns the list it opens. */
	static ActivityController<MainActivity> sblocca(String pin) {
		Password password = Robolectric.buildActivity(Password.class).setup().get();
		digita(password, pin);
		ok(password);
		return segui(password, MainActivity.class);
	}

	/** Opens the options menu as the action bar does and taps the item, which must be shown. */
	static void menu(Activity activity, int id) {
		Menu menu = new RoboMenu(activity);
		activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
		activity.onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, menu);
		MenuItem item = menu.findItem(id);
		assertTrue(item.isVisible());
		activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, item);
		idle();
	}

	/** The card list of the main screen, laid out. */
	static ListView lista(MainActivity main) {
		idle();
		FragmentPasswordList fragment = (FragmentPasswordList) main.getFragmentManager().findFragmentByTag("FRL");
		return fragment.listview1;
	}

	/** The names of the cards that the list shows, in its order. */
	static List<String> nomi(ListView lista) {
		List<String> nomi = new ArrayList<String>();
		for (int i = 0; i < lista.getAdapter().getCount(); i++) {
			nomi.add(((Scheda) lista.getAdapter().getItem(i)).getpNomeServizio());
		}
		return nomi;
	}

	/** The row of the list that shows the card with this name. */
	static View riga(ListView lista, String nome) {
		for (int i = 0; i < lista.getChildCount(); i++) {
			View riga = lista.getChildAt(i);
			if (nome.equals(((TextView) riga.findViewById(R.id.txtnome1)).getText().toString())) {
				return riga;
			}
		}
		throw new AssertionError("no row " + nome);
	}

	/** Taps the row of the card with this name; returns the card screen it opens. */
	static Add_Scheda apri(MainActivity main, String nome) {
		ListView lista = lista(main);
		View riga = riga(lista, nome);
		int posizione = lista.getPositionForView(riga);
		lista.performItemClick(riga, posizione, lista.getItemIdAtPosition(posizione));
		idle();
		return (Add_Scheda) main.getFragmentManager().findFragmentByTag("FRS");
	}

	/** Taps the preference with the given key on a settings screen. */
	static void tocca(PreferenceActivity activity, String chiave) {
		Preference preference = activity.findPreference(chiave);
		ListView lista = activity.getListView();
		ListAdapter adapter = activity.getPreferenceScreen().getRootAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			if (adapter.getItem(i) == preference) {
				lista.performItemClick(null, i, adapter.getItemId(i));
				idle();
				return;
			}
		}
		throw new AssertionError("no preference " + chiave);
	}
}

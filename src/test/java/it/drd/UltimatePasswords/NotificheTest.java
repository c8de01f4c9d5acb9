/*
 * Checks copying through notifications and the persistent notification. A row's copy button posts
 * login and password notifications, and tapping one starts StarterService, which puts the value on
 * the clipboard. The persistent notification follows the iconapersistente setting both from
 * Settings and at boot. Notifications are looked up by id through the shadow NotificationManager.
 */
package it.drd.UltimatePasswords;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

/** J7 copy login and password through notifications, J14 persistent notification. */
@RunWith(RobolectricTestRunner.class)
public class NotificheTest {

	/**
	 * The ids the test reads notifications under; if an id differs from the one the app posts
	 * with, getNotification returns null.
	 */
	private static final int NOTY_LOGIN = 121;
	private static final int NOTY_PWD = 122;
	private static final int NOTY_PERSITENTE = 125;

	private final Application app = RuntimeEnvironment.getApplication();
	private final ShadowNotificationManager notifiche =
			shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));

	/** Taps a notification: its PendingIntent starts the service, whose start copies the value. */
	private String copiaDa(int id) throws Exception {
		// Sending the PendingIntent records the service start rather than running it, so the
		// service is built and started by hand below.
		PendingIntent pendingIntent = notifiche.getNotification(id).contentIntent;
		pendingIntent.send();
		Intent start = shadowOf(app).getNextStartedService();
		assertEquals(StarterService.class.getName(), start.getComponent().getClassName());
		StarterService servizio = Robolectric.buildService(StarterService.class, start).create().get();
		// a restart by the system would hand it no intent to copy from
		assertEquals(Service.START_NOT_STICKY, servizio.onStartCommand(start, 0, 1));
		ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
		// The copied value is read back as the first item of the primary clip.
		return clipboard.getPrimaryClip().getItemAt(0).getText().toString();
	}

	@Test
	public void theRowButtonCopiesPasswordAndLoginAndCountsAUse() throws Exception {
		Utente.primoAvvio("1234");
		DataSource dati = new DataSource(app);
		dati.open("1234");
		dati.addTipologia("1234", "WWW");
		long uno = dati.addScheda("1234", 1, "Alpha", "", "alice", "pw-alpha", 1, 0, 0, 1, "", 1);
		dati.addScheda("1234", 1, "Beta", "", "bob", "pw-beta", 1, 0, 0, 1, "", 1);
		dati.close();

		MainActivity main = Utente.sblocca("1234").get();
		ListView lista = Utente.lista(main);
		// Beta is pressed first and Alpha last, yet both copies return Alpha's values, so the
		// later press replaces the earlier notifications.
		Utente.riga(lista, "Beta").findViewById(R.id.bttcopytonoty1).performClick();
		Utente.riga(lista, "Alpha").findViewById(R.id.bttcopytonoty1).performClick();

		assertEquals("pw-alpha", copiaDa(NOTY_PWD));
		assertEquals("alice", copiaDa(NOTY_LOGIN));
		dati.open("1234");
		// The copy counts as a use of Alpha, whose stored count reads 1.
		assertEquals(1, dati.getScheda("1234", uno).getpNumeroUtilizzo());
		dati.close();
	}

	@Test
	public void thePersistentNotificationFollowsTheSetting() {
		Utente.primoAvvio("1234");
		// The first run posts the persistent notification, and its tap opens the PIN screen.
		Notification persistente = notifiche.getNotification(NOTY_PERSITENTE);
		assertNotNull(persistente);
		assertEquals(Password.class.getName(), shadowOf(persistente.contentIntent).getSavedIntent().getComponent().getClassName());

		UserSettingActivity settings = Robolectric.buildActivity(UserSettingActivity.class).setup().get();
		// Each tap flips the preference: the first removes the notification, and the second posts
		// it again.
		Utente.tocca(settings, "iconapersistente");
		assertNull(notifiche.getNotification(NOTY_PERSITENTE));
		Utente.tocca(settings, "iconapersistente");
		assertNotNull(notifiche.getNotification(NOTY_PERSITENTE));
	}

	@Test
	public void atBootTheNotificationIsPostedOnlyWhenTheSettingIsOn() {
		// With no first run and the preference at its default, the boot broadcast still posts the
		// notification.
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		Utente.idle();
		assertNotNull(notifiche.getNotification(NOTY_PERSITENTE));

		((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
		// The earlier notification was cancelled first, so the null check below depends only on
		// the second broadcast, sent with the setting off.
		DGen.SavePreferencesBoolean("iconapersistente", false, app);
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		Utente.idle();
		assertNull(notifiche.getNotification(NOTY_PERSITENTE));
	}
}

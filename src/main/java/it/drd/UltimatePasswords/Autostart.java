/*
 * Broadcast receiver that reads the "iconapersistente" preference and, when it is set, posts a
 * notification that opens the Password activity. The notification uses a fixed id and its flags
 * are overwritten after it is built.
 */
package it.drd.UltimatePasswords;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

// notifica persistente solo se richiesta, NON sempre
public class Autostart extends BroadcastReceiver {

    public boolean iconapersistente;
    private static final int NOTY_PERSITENTE = 125;

    public void LoadPreferences(Context pContext) {
        // recupero dalle Pref lo stato iconapersistente
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(pContext);
        // Defaults to true, so the notification is posted when the preference has never been
        // saved.
        iconapersistente = prefs.getBoolean("iconapersistente", true);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i("Autostart", "BOOT_COMPLETED broadcast received. Executing starter service.");
        LoadPreferences(context);
        if (iconapersistente) {
            // construz notification
            PendingIntent contentIntent = PendingIntent.getActivity( context, 0,
                    new Intent(context, Password.class), 0);
            Notification.Builder builder = new Notification.Builder(context);
            builder.setSmallIcon(R.drawable.ic_launcher)
                    .setContentTitle(context.getString(R.string.app_name))

                    .setContentIntent(contentIntent);


            NotificationManager nm = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
            Notification n = builder.getNotification();
            // Assigning this value rather than OR-ing it in replaces any flags the builder had
            // set.
            n.flags = 536870944;
            // A fixed id means a repeated broadcast updates the same notification instead of
            // adding another one.
            nm.notify(NOTY_PERSITENTE, n);
        }
    }
}

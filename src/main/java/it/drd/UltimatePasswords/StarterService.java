/*
 * Service started by the notification PendingIntents from SchedaAdapter. It copies the "login"
 * extra followed by the "pwd" extra to the clipboard as plain text, and it is not restarted after
 * being killed.
 */
package it.drd.UltimatePasswords;

import android.app.Service;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

public class StarterService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		// Only ever started, never bound.
		return null;
	}
	@Override
	public void onDestroy() {
	
	}
	@Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i("onStartCommand","onStartCommand"  );

        // estraggo da intent i dati relativi a username e password
        String username = intent.getStringExtra("login");
        String password = intent.getStringExtra("pwd");

        // log dei dati
       Log.i("int", "" + intent);
        
        ClipboardManager clipboard  = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        // A missing extra would concatenate as "null". SchedaAdapter sends "" for the unused
        // extra, so the clip holds just the login or just the password.
        ClipData clip = ClipData.newPlainText("label",username + password);
        clipboard.setPrimaryClip(clip);
          return START_NOT_STICKY;
    }
}

/*
 * ArrayAdapter that draws each Scheda as a row showing its name, its type description, an image
 * built from its colour and image values, and a copy button. The constructor decrypts the stored
 * password into KEY, then opens DataSource with KEY to build a map from type id to type
 * description. The copy button posts two notifications, whose intents start StarterService with
 * the password and the login respectively. It then raises the entry's use count in the database.
 */
package it.drd.UltimatePasswords;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.List;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;

public class SchedaAdapter extends ArrayAdapter<Scheda> {
	/**
	 * Used as both PendingIntent request code and notification id. The two intents differ only in
	 * their extras, so distinct codes keep FLAG_UPDATE_CURRENT from merging them and let both
	 * notifications exist at once.
	 */
	private static final int NOTY_LOGIN = 121;
	private static final int NOTY_PWD = 122;
	/**
	 * Database key. It keeps "111" unless LoadPreferences decrypts a stored password into it.
	 */
	public String KEY = "111";
	public boolean suononotifica;
	// Declaring our ImageView
	private ImageView imglist;
	// Declaring our TextView
	private TextView txtNomeServizio;
	private TextView txttipo;
	private ImageButton bttCopyToNoty1;
	Context context;
	int layoutResourceId;
	List<Scheda> data = null;
	/**
	 * Keyed by the type id as a string, for example id 3 becomes "3", which matches the lookup in
	 * getView.
	 */
	public HashMap<String, String> HashTipologiaIDtoList = new HashMap<String, String>();
	private DataSource mDataSource;

	public SchedaAdapter(Context context, int layoutResourceId,
			List<Scheda> data) {
		super(context, layoutResourceId, data);
		this.layoutResourceId = layoutResourceId;
		this.context = context;
		this.data = data;
		// Must run before open(KEY), because it is what sets KEY.
		LoadPreferences();

		mDataSource = new DataSource(context);
		mDataSource.open(KEY);
		List<Tipologia> tmpTipologia = mDataSource.getAlltipologia(KEY);
		for (int i = 0; i < tmpTipologia.size(); i++) {
			HashTipologiaIDtoList.put(tmpTipologia.get(i).getpIdTipologia()
					+ "", tmpTipologia.get(i).getpDescrizioneTipologia());
		}
		mDataSource.close();

	}

	public void LoadPreferences() {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(context);
		// A missing preference defaults to "111", which still goes through decode and decrypt. If
		// decryption throws, KEY keeps its current value; the else branch is reached only for a
		// stored empty string.
		String pwdCrypted = prefs.getString("password", "111");
		if (pwdCrypted.length() > 0) {
			try {
				// Decrypt the message
				byte[] decryptedBytes;

				decryptedBytes = DAES256Cipher.decrypt(DAES256Cipher.generateIVBase(),
						DAES256Cipher.KEY_DEFAULT.getBytes("UTF-8"),
						Base64.decode(pwdCrypted.getBytes("UTF-8"),Base64.DEFAULT));

				// decrypted message
				KEY = new String(decryptedBytes, "UTF-8");
			} catch (IllegalBlockSizeException e1) {
				e1.printStackTrace();
			} catch (BadPaddingException e1) {
				e1.printStackTrace();
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}

		} else {
			KEY = "111";
		}		// PREFERENCES PASSWORD
		// Defaults to true when the preference is absent.
		suononotifica = prefs.getBoolean(
				"suononotifica", true);
		Log.i("SUONONOTIFICA", "" + suononotifica);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		// A new row is inflated on every call, and convertView is not reused.
		final Scheda selected = getItem(position);
		
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View rowView = inflater.inflate(R.layout.custum_row_view_listscheda, parent,
				false);
		txtNomeServizio = (TextView) rowView.findViewById(R.id.txtnome1);
		txttipo = (TextView) rowView.findViewById(R.id.txtattivitatipologia1);
		bttCopyToNoty1 = (ImageButton) rowView.findViewById(R.id.bttcopytonoty1);
		imglist = (ImageView) rowView.findViewById(R.id.imglist);
		txtNomeServizio.setText(selected.getpNomeServizio());

		// Image-drawing errors are swallowed, so a bad colour or image value leaves the row with
		// no drawn image instead of breaking the list.
		try {
		DGen.aggiornaImmagine(imglist,
				(int) selected.getpColore(),
				(int) selected.getpImmagine(),(int)context.getResources().getDimension(R.dimen.arrotandaangoli),context);
	
		}catch(Exception e) {
			
		}

		// A type id that is missing from the map gives null here.
		txttipo.setText(HashTipologiaIDtoList.get(selected.getpIdTipologia() + ""));
		bttCopyToNoty1.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// The notifications are posted first. The database is then opened with KEY only
				// for this write, which stores the count plus one, for example 4 becomes 5.
				launchNotification(selected);
				mDataSource.open(KEY);
				//aggiornamento del numero di volte che ho utilizzato la scheda
				mDataSource.aggiornaVoltediUtilizzoScheda(selected, selected.getpNumeroUtilizzo()+1, KEY);
				mDataSource.close();

			}
		});
		return rowView;
	}

	public void launchNotification(Scheda scheda) {
		
		// Password notification: login is "" so that StarterService, which concatenates login and
		// password, copies the password alone.
		Intent notificationIntent = new Intent(context, StarterService.class);				
		notificationIntent.putExtra("pwd", scheda.getpPassword());
		notificationIntent.putExtra("login", "");
		PendingIntent pendingIntent = PendingIntent.getService(context, NOTY_PWD, notificationIntent,
		    PendingIntent.FLAG_UPDATE_CURRENT);

		Notification.Builder builder = new Notification.Builder(context);
		builder.setSmallIcon(R.drawable.ic_launcher)
	    .setContentTitle(context.getString(R.string.app_name))
	    .setContentIntent(pendingIntent);
		NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// Build the notification and announces it
		 Notification notification = builder.getNotification();
		 notification.flags = 536870944;
		 mNotificationManager.notify(NOTY_PWD, notification);
		 
		 //notifica login
		 Intent notificationIntent2 = new Intent(context, StarterService.class);				
			notificationIntent2.putExtra("pwd", "");
			notificationIntent2.putExtra("login", scheda.getpLogin());
			PendingIntent pendingIntent2 = PendingIntent.getService(context, NOTY_LOGIN, notificationIntent2,
			    PendingIntent.FLAG_UPDATE_CURRENT);

			Notification.Builder builder2 = new Notification.Builder(context);
			builder2.setSmallIcon(R.drawable.ic_launcher)
		    .setContentTitle(context.getString(R.string.app_name))
		    .setContentIntent(pendingIntent2);
			// Build the notification and announces it
			 Notification notification2 = builder2.getNotification();
			 notification2.flags = 536870944;
			 mNotificationManager.notify(NOTY_LOGIN, notification2);

	}


}

/*
 * Static helpers used across the app: typed writes to the default SharedPreferences, number and
 * date conversions, device checks, private-file read and write, copying a bundled PDF out of the
 * assets and opening it in a viewer, market links, and color and icon lookup for password entries.
 * The rating prompt is the one multi-step flow. loadRating reads the "ratingb" flag and the
 * "dataratingsmo" timestamp, stores the timestamp on first use, and calls dialogRate once
 * aggiungimese of that time has passed. dialogRate's buttons then clear the flag or reset the
 * timestamp through the SavePreferences helpers. The class holds no instance state; its public
 * static fields act as globals.
 */
package it.drd.UltimatePasswords;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.text.DateFormat;
import java.text.SimpleDateFormat;

public class DGen {


	/**
	 * Public static, so any screen can read or overwrite it; nothing in this class touches it.
	 */
	public static long idSchedaPassataGen;



	public static boolean loginpositivo;


	/**
	 * Market URI for the package id ending in "key", in the form that
	 * openMarketApplicazionePagamento and dialogbuy accept as a link.
	 */
	public static String linkMarketfull="market://details?id=it."+"drd"+".UltimatePasswords"+"key";

	/**
	 * All four SavePreferences helpers write to the same default preferences file, so they share
	 * one key space with loadRating ("ratingb", "dataratingsmo"). commit() writes synchronously on
	 * the calling thread, and its success result is discarded.
	 */
	public static void SavePreferencesBoolean(String chiave, Boolean valore,Context context){
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = pref.edit();
		editor.putBoolean(chiave, valore);
		editor.commit();
	}
	
	
	public static void SavePreferencesString(String chiave, String valore,Context context){
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = pref.edit();
		editor.putString(chiave, valore);
		editor.commit();
	}
	
	public static void SavePreferencesInt(String chiave, int valore,Context context){
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = pref.edit();
		editor.putInt(chiave, valore);
		editor.commit();
	}
	
	
	
	public static void SavePreferencesLong(String chiave, long valore,Context context){
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = pref.edit();
		editor.putLong(chiave, valore);
		editor.commit();
	}
	
	
	/**
	 * Formats with the default locale, so DoubleToString(3.14159, 2) gives "3.14", or "3,14" where
	 * the comma is the decimal separator.
	 */
	public static String DoubleToString(double numero, int decimali){
			return String.format("%."+decimali+"f", numero);
	}
	
	public static double StringToDouble(String stringa){
		stringa.replace('.', ',').trim();
		double valore=0;
		try{
			valore=Double.parseDouble(stringa);
		}
		catch (NumberFormatException e)
		{
			valore=0.00;
		}
		return valore;
	}
	
	
	/**
	 * Any dot becomes a comma before parsing, so "1.5" fails parseInt and returns 0, as does empty
	 * or non-numeric text; "42 " is trimmed and gives 42.
	 */
	public static int StringToInt(String stringa){
		stringa=stringa.replace('.', ',').trim();
		int valore=0;
		try{
			valore=Integer.parseInt(stringa);
		}
		catch (NumberFormatException e)
		{
			valore=0;
		}
		return valore;
	}
	
	/**
	 * Converts through decimal text, so the float is the one nearest the double's shortest decimal
	 * form.
	 */
	public static float DoubleToFloat(double valore){
		 String s = Double.toString(valore);
		 return Float.valueOf(s).floatValue();
	}
	
	
	/**
	 * Going through Float.toString keeps the short decimal form, so 0.1f becomes 0.1 rather than
	 * 0.10000000149011612, which a plain widening cast would give.
	 */
	public static double FloatToDouble(float valore){
		 String s = Float.toString(valore);
		 return Double.valueOf(s);
		 
		 
		}
	
	
	/**
	 * tempo is in milliseconds. Example: 1,500,000,123 gives (1500 + 2592) * 1,000,000 =
	 * 4,092,000,000, and the 123 ms below the 1000 s step is dropped.
	 */
	public static long aggiungimese (long tempo){

		// about 30 days later (2592000 s), truncated to steps of 1000 s
		return (tempo/1000000+2592)*1000000;
		
	}
	
	
	public static String restituisciData(Context contesto, long tempo, boolean ora)
	   {

		// Both formats follow the user's locale and 12/24-hour setting, so the output layout
		// changes with device settings.
		DateFormat formatoDataCorretto   = android.text.format.DateFormat.getDateFormat(contesto);
		DateFormat formatoOrarioCorretto = android.text.format.DateFormat.getTimeFormat(contesto);		   
		java.sql.Date datafile= new java.sql.Date(tempo);
		String stringaDataFileCorretta = formatoDataCorretto.format(datafile);
		
		// The time is appended only when ora is true, separated by one space.
		if (ora) stringaDataFileCorretta+=" "+formatoOrarioCorretto.format(datafile);
		return stringaDataFileCorretta;
		
		

	}
	
	
	
	public static void stopgps(Context contesto,LocationListener Listener1){

		LocationManager locationManager = (LocationManager) contesto.getSystemService(Context.LOCATION_SERVICE);
		try{
		// Any exception from the removal is swallowed, so the caller can stop location updates
		// without its own try/catch.
		locationManager.removeUpdates(Listener1);
		}
		catch (Exception e){
			
		}
	
}
	
	
	public static boolean isProInstalled(Context context, String pkg) {
        // SIGNATURE_MATCH is returned only when both packages are installed and signed with the
        // same certificates; a missing package gives false.
        return context.getPackageManager().checkSignatures(context.getPackageName(), pkg) == PackageManager.SIGNATURE_MATCH;
    }
	
public static boolean isTablet(Context context) {
		
		
		boolean xlarge=false;
		boolean large=false;
		   // Masks screenLayout down to the size bits. Only LARGE and XLARGE count as a tablet;
		   // SMALL, NORMAL and UNDEFINED give false.
		   xlarge = ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE);
		   large = ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE);
		   
		   if (xlarge==true) 
		   {return true;
		   }
		   else if (large==true) 
		   {return true;
		   }
		   else  {return false;}
}


	
 public static boolean isOnline3G(Context ctx) {
         ConnectivityManager cm = (ConnectivityManager)ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
         // getNetworkInfo returns null on devices without that network type, which is reported as
         // offline.
         NetworkInfo info = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
         if (info != null) {
              return info.isConnected();
         }
         return false;
 }
 
 
 
 
 public static boolean isOnlineWifi(Context ctx) {
     ConnectivityManager cm = (ConnectivityManager)ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
     NetworkInfo info = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
     if (info != null) {
          return info.isConnected();
     }
     return false;
}
 
 
 public static void writeData(String data, String nomeFile,Context contesto) {
     try {
     	// MODE_PRIVATE replaces any existing file of that name instead of appending.
     	FileOutputStream fOut = contesto.openFileOutput(nomeFile, android.content.Context.MODE_PRIVATE);
     	OutputStreamWriter osw=new OutputStreamWriter(fOut);
     	osw.write(data);
     	osw.flush();
     	osw.close();
     } catch (Exception e) {
         e.printStackTrace();
         Log.i("ERRORE WRITE", e.getMessage());
     }
 }
 
	public static String manuale="Manualpassword.pdf";
 
 public static String readSavedData(String nomefile,Context contesto ) {
 	String riga;
 	// The accumulator starts as "0", so a file holding "ab\ncd" yields "0abcd": line breaks are
 	// dropped by readLine. A missing or unreadable file yields just "0".
 	String accumulo="0";
 	try
     {
         FileInputStream fIn = contesto.openFileInput(nomefile);
         InputStreamReader isr = new InputStreamReader ( fIn ) ;
         BufferedReader buffreader = new BufferedReader ( isr ) ;
         riga = buffreader.readLine();
         while (riga != null) {
         	accumulo+=riga;
         	riga = buffreader.readLine();
         }
         isr.close();
         return accumulo;
     }
     catch (IOException ioe)
     {
         Log.i("READSAVEDATA", "READSAVEDATA ERRORE");
         return accumulo;
     }
 }
 
/**
 * percorso is the asset folder prefix and NomeFile the file name; they are joined with no
 * separator, so percorso must end with "/" when it is a folder.
 */
static void CopyReadAssets(Context contesto,String percorso, String NomeFile)  {
	    AssetManager assetManager = contesto.getAssets();

	    File outFile = new File(contesto.getFilesDir(), percorso+NomeFile);
	    InputStream in=null;
	    OutputStream out=null;
	    try {
	      in = assetManager.open(percorso+NomeFile);
	      out=contesto.openFileOutput(outFile.getName(), Context.MODE_WORLD_READABLE);
	      copyFile(in, out);
	      in.close();
	      in = null;
	      out.flush();
	      out.close();
	      out = null;
	    } catch(Exception e) {
	      // A copy failure is only logged; the viewer intent is still launched afterwards.
	      Log.e("tag", e.getMessage());
	    }
	    try {


	  	  Intent target = new Intent(Intent.ACTION_VIEW);
	  	  // NEW_TASK lets startActivity work when contesto is not an Activity.
	  	  target.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	  	  target.setDataAndType(Uri.parse("file://"+contesto.getFilesDir()+"/"+percorso+NomeFile),"application/pdf");



	  	contesto.startActivity(target);


	  	  } catch (Exception e) {

	  	    // Reached when no app handles application/pdf, or when any other launch error occurs;
	  	    // the user sees the R.string.pdfreader message.
	  	    Toast.makeText(contesto, contesto.getString(R.string.pdfreader),

	  	    Toast.LENGTH_LONG).show();

	  	  }
	    
	    
	  }

/**
 * Copies in 1024-byte chunks until read returns -1. Neither stream is closed here; the caller owns
 * both.
 */
public static void copyFile(InputStream in, OutputStream out) throws IOException {


	byte[] buffer = new byte[1024];
	int read;
	while((read = in.read(buffer)) != -1){
	  out.write(buffer, 0, read);
	}
}

	public static int numeroRecordGratis=10;






	public static void rateApplication(Context contestoEsteso) {
		// Opens the store page of this app's own package; a device with no market handler is
		// ignored silently.
		Uri uri = Uri.parse("market://details?id=" + contestoEsteso.getPackageName());
		Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
		try {
			contestoEsteso.startActivity(goToMarket);
		} catch (ActivityNotFoundException e) {
			
			}
	}
	
	
	public static void dialogRate(final Context contestoEsteso, String titolo, String positivo, String neutro, String negativo, final long dataratingsmo) {
	    // Use the Builder class for convenient dialog construction
	        AlertDialog.Builder builder = new AlertDialog.Builder(contestoEsteso);
	        // Not cancelable, so only the three buttons close the dialog, and each one updates the
	        // rating preferences.
	        builder.setMessage(titolo)
	               .setCancelable(false)
	               .setPositiveButton(positivo, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// Clearing "ratingb" stops loadRating from ever showing the prompt again.
						SavePreferencesBoolean("ratingb", false,contestoEsteso);
						dialog.cancel();
						rateApplication(contestoEsteso);
						
					   } 
	               })
	
	               .setNeutralButton(neutro, new DialogInterface.OnClickListener() {
	                   public void onClick(DialogInterface dialog, int id) {
	                	   // Same as the positive button minus the market link: the prompt is
	                	   // turned off for good.
	                	   SavePreferencesBoolean("ratingb", false,contestoEsteso);
	                	   dialog.cancel();
	                	   
	                   }
	               }).setNegativeButton(negativo, new DialogInterface.OnClickListener() {
	                   public void onClick(DialogInterface dialog, int id) {
	            
	                	   
	                	   // Stores now as the start date. loadRating compares aggiungimese of this
	                	   // stored value with now, so the dialog comes back about 30 days later.
	                	   SavePreferencesLong("dataratingsmo", System.currentTimeMillis(),contestoEsteso);
	                	   Log.i("change date", "change date" +dataratingsmo);
	                	   
	                	   dialog.cancel();
	                	   
	                   }
	               });
	      
	                   
	        // Create the AlertDialog object and show it
	       builder.create().show();
	    }
	 

	    public static void loadRating(Context contestoEsteso, String titolo, String positivo, String neutro, String negativo){
		 SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(contestoEsteso);
		 SimpleDateFormat format1 = new SimpleDateFormat("yyyy/MM/dd HH:mm");
		String dataFinaleGiusta=format1.format(new java.sql.Date(System.currentTimeMillis()));
		
		   
		 
		// Defaults to true, so a fresh install is eligible for the prompt.
		final boolean rate=pref.getBoolean("ratingb",true);
		Log.i("LOADDIG RATING ratingb", ""+rate);
		
	    if (rate==true){
			long dataratingsmo = pref.getLong("dataratingsmo", 0);
				
				// 0 means no timestamp stored yet. Storing now makes the first prompt appear about
				// 30 days after the first call rather than immediately.
				if (dataratingsmo==0)
				{	dataratingsmo = System.currentTimeMillis();
					SavePreferencesLong("dataratingsmo", dataratingsmo,contestoEsteso);
				}
				
				
				// Example: a timestamp stored at 1,500,000,000,000 becomes 1,502,592,000,000 after
				// aggiungimese, so the dialog appears on the first call after that moment.
				if ((aggiungimese(dataratingsmo))<System.currentTimeMillis()){

					dialogRate(contestoEsteso, titolo, positivo, neutro, negativo, dataratingsmo);
					}
				}
		
	    }

	    public static void dialogNews(final Context contestEsteso, final String Nomefile, final String novita, String titolo, String positivo, String negativo) {
		    // Use the Builder class for convenient dialog construction
		        AlertDialog.Builder builder = new AlertDialog.Builder(contestEsteso);
		        // novita serves both as the message text and, in the positive button, as the asset
		        // file name passed to CopyReadAssets, with Nomefile as the path prefix.
		        builder.setMessage(novita).setTitle(titolo)
		               .setCancelable(false).setPositiveButton(positivo, new DialogInterface.OnClickListener() {
		                   public void onClick(DialogInterface dialog, int id) {
		                	   
		                	   // The dialog is not cancelled here; it stays open while the viewer
		                	   // is launched.
		                	   CopyReadAssets(contestEsteso,Nomefile,novita);
		                	  
		                	  
		                   } })
		               
		               
		               
		               .setNegativeButton(negativo, new DialogInterface.OnClickListener() {
		                   public void onClick(DialogInterface dialog, int id) {
		                	   
		                	   dialog.cancel();

		                   }
		               });
		      
		                   
		        // Create the AlertDialog object and show it
		       
		        builder.create().show();
		    }
	    
	
	    public static void dialogbuy(final Context contestoEsteso, String titolo,final String linkmarket){
			AlertDialog.Builder builder = new AlertDialog.Builder(contestoEsteso);
	        builder.setMessage(titolo)
	        
	               .setCancelable(false).setPositiveButton(contestoEsteso.getResources().getString(R.string.acquista), new DialogInterface.OnClickListener() {
	                   public void onClick(DialogInterface dialog, int id) {
		               	  
	                	   dialog.cancel();
	                	   // The dialog is dismissed first, then linkmarket is opened as given, so
	                	   // it must be a full URI such as linkMarketfull.
	                	   openMarketApplicazionePagamento(contestoEsteso,  linkmarket);

	                	   
	                   } })
	               
	               
	               
	               .setNegativeButton(contestoEsteso.getResources().getString(R.string.annulla), new DialogInterface.OnClickListener() {
	                   public void onClick(DialogInterface dialog, int id) {
	                       dialog.cancel();
	                       
	                   }
	               });
	       
	       // show() creates and shows the dialog in one call, the same as create().show() used
	       // above.
	       builder.show();
		
			
		}
	    
	    public static void goToMarket(Context contesto) {
		       Uri uri = Uri.parse("market://details?id=" + contesto.getPackageName());
		       Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
		       
		       try {
				contesto.startActivity(goToMarket);
		       } catch (ActivityNotFoundException e) {}
	   }
		
	 public static void openMarketApplicazionePagamento(Context contestoEsteso, String applicazione) {
	       // applicazione is parsed as a complete URI; a missing handler is ignored silently.
	       Uri uri = Uri.parse(applicazione);
	       Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
	       try {
				contestoEsteso.startActivity(goToMarket);
		       } catch (ActivityNotFoundException e) {}
	   }
	 
	 

	 /**
	  * password is a color code from 1 to 8. Any other value, including 0, falls back to
	  * LightBlue, the same as code 1.
	  */
	 public static int restituisciColorePassword(Context contesto, int password){
		int colore=0;
		 switch (password)
		 {
		 case 1: colore=contesto.getResources().getColor(R.color.LightBlue);break;
		 case 2: colore=contesto.getResources().getColor(R.color.LightCoral);break;
		 case 3: colore=contesto.getResources().getColor(R.color.LightPink);break;
		 case 4: colore=contesto.getResources().getColor(R.color.LightSeaGreen);break;
		 case 5: colore=contesto.getResources().getColor(R.color.LightSalmon);break;
		 case 6: colore=contesto.getResources().getColor(R.color.LightGreen);break;
		 case 7: colore=contesto.getResources().getColor(R.color.LightGrey);break;
		 case 8: colore=contesto.getResources().getColor(R.color.LightSlateGray);break;
		 default : colore=contesto.getResources().getColor(R.color.LightBlue);break;
		 };
		return colore;
		
	}

	 
 	 public static Drawable restituisciIconaPassword(Context contesto, int icon){
 		// This initial value is always replaced by the switch; the default branch repeats it.
 		Drawable icona=contesto.getResources().getDrawable(R.drawable.ic_action_network_wifi);


 		 // Codes 1 to 8 pick an icon; any other value gets the wifi icon, the same as code 1.
 		 switch (icon)
 		 {
 		 case 1: icona=contesto.getResources().getDrawable(R.drawable.ic_action_network_wifi);break;
 		 case 2: icona=contesto.getResources().getDrawable(R.drawable.ic_action_web_site);break;
 		 case 3: icona=contesto.getResources().getDrawable(R.drawable.ic_action_email);break;
 		 case 4: icona=contesto.getResources().getDrawable(R.drawable.ic_action_cloud);break;
 		 case 5: icona=contesto.getResources().getDrawable(R.drawable.ic_action_dock);break;
 		 case 6: icona=contesto.getResources().getDrawable(R.drawable.ic_action_creditcard_drd);break;
 		 case 7: icona=contesto.getResources().getDrawable(R.drawable.ic_action_ecommerce_drd);break;
 		 case 8: icona=contesto.getResources().getDrawable(R.drawable.ic_action_money_drd);break;
 		 default : icona=contesto.getResources().getDrawable(R.drawable.ic_action_network_wifi);break;
 		 };
		return icona;
 		
 	}

	 
		public static void creaBordiOrrotondatiPassword(View bottoneselezionato, int colore, int raggio, Context contesto) {
		    GradientDrawable shape = new GradientDrawable();
		    // The radius is in pixels; a dp value must be converted before it is passed in.
		    shape.setCornerRadius(raggio);
		    // colore is a code from 1 to 8, not a color value; it is resolved to a color through
		    // restituisciColorePassword.
		    shape.setColor(restituisciColorePassword(contesto,colore));
		    bottoneselezionato.setBackgroundDrawable(shape);
		}
		
		
		public static void aggiornaImmagine(ImageView imagePassword, int colore, int icona,int raggio, Context contesto){
			 // The icon is set as the image and the rounded colored shape as the background, so
			 // the icon is drawn over a colored tile.
			 imagePassword.setImageDrawable(restituisciIconaPassword(contesto,icona));
			 creaBordiOrrotondatiPassword(imagePassword, colore, raggio, contesto);
			 
			}
	
		
		/**
		 * WEEK_IN_MILLIS = 7 * 24 * 3600 * 1000 ms, exactly one week with no rounding, unlike
		 * aggiungimese.
		 */
		public static long aggiungisettimana(long tempo){

			// Example: a start of 0 gives 604,800,000 ms.
			return 	tempo+DateUtils.WEEK_IN_MILLIS;
			
		}
}

/*
 * Downloads one Dropbox file on a background thread, then acts on the UI thread according to the
 * constructor flags. doInBackground records any failure in codiceErrore, which onPostExecute and
 * the alert dialog read later. In silent mode, the remote timestamp kept in the private settings
 * file is compared with mdataDatabaselocale, and a newer database is offered if the remote one is
 * later. In shown mode, the dialog is dismissed, and a successful download with a local date set
 * copies the fetched pwd.db over the app's database. Usersincronia can be launched in either mode.
 */
package it.drd.UltimatePasswords;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import com.dropbox.core.v2.DbxClientV2;
import com.dropbox.core.v2.files.FileMetadata;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.nio.channels.FileChannel;
import java.sql.Date;
import java.text.DateFormat;

public class DBDownloadFileAsinch_new extends AsyncTask<FileMetadata, Long, File> {

    private Context mContext;
    private DbxClientV2 mDbxClient;
    private final ProgressDialog mDialog;
    private final String mDropboxPathFile;
    private final String mLocalePathFile;
    /**
     * 0 means success and 999 means an exception during download. It is set on the background
     * thread and read on the UI thread afterwards.
     */
    public  int     codiceErrore = 0;
    private Long    mFileLen;
    private boolean mostraProgressLineare;
    private boolean mmostraProgressBar;
    private boolean mlanciaActivity;
    public  long mdataDatabaselocale;
    public  TextView mTextView;
    public  DataSource mDataSource;
    private String mErrorMsg;
    private String mNomeFile;

    public DBDownloadFileAsinch_new (Context context, DbxClientV2 dbxClient, String mdpathfile,String mlpathfile, boolean mostraProgressLineare,boolean mmostraProgressBar, boolean mlanciaActivity, long mdataDatabaselocale, TextView mtextview) {
        mContext        = context;
        mDbxClient      = dbxClient;
        this.mostraProgressLineare = mostraProgressLineare;
        this.mmostraProgressBar = mmostraProgressBar;
        this.mlanciaActivity = mlanciaActivity;
        this.mdataDatabaselocale = mdataDatabaselocale;
        this.mTextView = mtextview;
        mDropboxPathFile = mdpathfile;
        mLocalePathFile  = mlpathfile;



        // The final dialog is created in both branches because it must be assigned; only the
        // message differs. It is shown only when mmostraProgressBar is set, and any exception from
        // show is ignored.
        if (mostraProgressLineare) {
            mDialog = new ProgressDialog(mContext);
            mDialog.setMessage("Download " + mdpathfile);
        }else{
            mDialog = new ProgressDialog(mContext);
            mDialog.setMessage("Downloading info");
        }

        if (mmostraProgressBar) {
            try {
                mDialog.show();
            } catch (Exception e) {
            }
        }

    }


    @Override
    protected File doInBackground(FileMetadata... metadata) {
        File local = null;
        codiceErrore = 0;

        try {
            // The shared static client is created lazily. mDbxClient is replaced only when the
            // static client was null; otherwise the client passed to the constructor is used.
            if (DDroboxGen_New.mDbxClient == null) {
                DDroboxGen_New.initDrdDropbox(mContext);
                mDbxClient = DDroboxGen_New.mDbxClient;
            }

            local = DDroboxGen_New.downloadFileDropbox(mDbxClient, mDropboxPathFile, mLocalePathFile);

        }catch (Exception e){
            e.printStackTrace();
            // Any exception leaves local null. onPostExecute then skips the date check, writes "0"
            // to the settings file and shows the error text.
            codiceErrore = 999;
        }

        return local;
    }


    @Override
    protected void onProgressUpdate(Long... progress) {
        if (mostraProgressLineare) {

            // Rounds to the nearest percent: 300 of 1000 bytes gives 30.0 + 0.5, cast to 30, and
            // 999 of 1000 gives 100.4, cast to 100.
            int percent = (int) (100.0 * (double) progress[0] / mFileLen + 0.5);
            mDialog.setProgress(percent);
        }
    }

    /**
     * Stores when the alert was shown before building it. The dialog cannot be dismissed by Back:
     * OK opens Usersincronia with the result flag, the error code and the stored remote timestamp,
     * and Cancel only closes it.
     */
    public void visualizzaDialogNuovoDatabase(final boolean result) {
        SavePreferencesLong("datavisualizzazionealertDB", System.currentTimeMillis());
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setMessage(mContext.getString(R.string.nuovoDatabasemessage));
        builder.setCancelable(false);
        builder.setTitle(mContext.getString(R.string.nuovoDatabasetitolo));

        builder.setPositiveButton(
                mContext.getString(R.string.ok),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        Intent in = new Intent(mContext, Usersincronia.class);
                        in.putExtra("result",result);
                        in.putExtra("Errore",codiceErrore);
                        in.putExtra("datainternet",Long.parseLong(readSavedData(DDroboxGen_New.FILE_SETTING)));
                        mContext.startActivity(in);
                    }
                });

        builder.setNegativeButton(
                mContext.getString(R.string.annulla),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * MODE_PRIVATE replaces any earlier content of the file; errors are only printed.
     */
    public void writeData(String data, String nomefile) {
        try {
            FileOutputStream fOut = mContext.openFileOutput(nomefile, Context.MODE_PRIVATE);
            OutputStreamWriter osw = new OutputStreamWriter(fOut);
            osw.write(data);
            osw.flush();
            osw.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }





    @Override
    protected void onPostExecute(File result) {
        if (mmostraProgressBar) {
            try {
                mDialog.dismiss();
                if (mostraProgressLineare) {
                    Toast.makeText(mContext, "Download " + mDropboxPathFile + " Completed", Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                Log.i("ON POST ERRORE", e.getMessage());
            }
        } else {
            // The remote timestamp falls back to 0 if it cannot be read as a number. With a local
            // value of 1000 and a stored 2000 the new-database dialog appears; with equal values
            // nothing is shown.
            if (codiceErrore == 0) {
                long dataInternet=0;
                try {
                    dataInternet = Long.parseLong(readSavedData(DDroboxGen_New.FILE_SETTING));
                }catch(Exception e){
                    dataInternet=0;
                }
                Log.i("locale/internet", "" + (mdataDatabaselocale ) + "/" + dataInternet);
                if (mdataDatabaselocale < dataInternet) {
                    try {
                        if (result == null) {
                            visualizzaDialogNuovoDatabase(false);
                        } else {
                            visualizzaDialogNuovoDatabase(true);
                        }
                    } catch (Exception e){
                    }
                }
            } else {
                // Resetting the stored remote timestamp to "0" means the next local < remote test
                // finds no newer database unless the local value is negative.
                writeData("0", DDroboxGen_New.FILE_SETTING);
            }

        }


        if (mlanciaActivity){
            Intent in = new Intent(mContext, Usersincronia.class);
            in.putExtra("result",result != null);
            in.putExtra("Errore",codiceErrore);
            in.putExtra("datainternet",Long.parseLong(readSavedData(DDroboxGen_New.FILE_SETTING)));
            mContext.startActivity(in);
        }

        // The copy and the refreshed date need a shown download that returned a file and a
        // non-zero local timestamp. spostaDB runs before that timestamp is saved as dateDBLocale.
        if ((mdataDatabaselocale != 0) && mmostraProgressBar && result != null) {
            spostaDB();
            SavePreferencesLong("dateDBLocale",mdataDatabaselocale);
            final DateFormat dateFormat = android.text.format.DateFormat.getDateFormat(mContext);
            final DateFormat timeFormat = android.text.format.DateFormat.getTimeFormat(mContext);
            Date data = new Date(mdataDatabaselocale);
            mTextView.setText(dateFormat.format(data) + " " + timeFormat.format(data));
        }
        if (result == null) {
            Log.i("mTextView", ""+mTextView);
            if (mTextView != null) {
                mTextView.setText(mErrorMsg);
            }
            showToast(mErrorMsg);
        }

    }

    // Copies the downloaded database from files/ over the app's databases/ copy
    public void spostaDB() {
        // Both paths are appended to Environment.getDataDirectory(). Copying happens only if
        // files/pwd.db exists; FileOutputStream truncates the target first, and transferFrom then
        // writes src.size() bytes from position 0. Any exception is swallowed.
        try {
            File sd = Environment.getExternalStorageDirectory();
            File data = Environment.getDataDirectory();
            String currentDBPath = "/data/" + mContext.getPackageName() + "/databases/pwd.db";
            String backupDBPath = "/data/" + mContext.getPackageName() + "/files/pwd.db";

            File currentDB = new File(data, currentDBPath);
            File backupDB = new File(data, backupDBPath);
            Log.i("fromfile", backupDBPath + "/" + backupDB.exists() + "/" + currentDB.exists());

            if (backupDB.exists()) {
                FileChannel src = new FileInputStream(backupDB).getChannel();
                FileChannel dst = new FileOutputStream(currentDB).getChannel();
                dst.transferFrom(src, 0, src.size());
                src.close();
                dst.close();


            }
        } catch (Exception e) {

        }
    }

    /**
     * Joins every line without separators, so a file holding "12" and "34" on two lines reads as
     * "1234". A missing file or no content gives "0", so the Long.parseLong callers receive a
     * number.
     */
    public String readSavedData(String fileName) {
        String result = "";
        try {
            InputStream inputStream = mContext.openFileInput(fileName);
            InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
            BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
            String receiveString = "";
            while ((receiveString = bufferedReader.readLine()) != null) {
                result = result + receiveString;
            }
            inputStreamReader.close();
        } catch (IOException e) {
            Log.i("errore readsave", e.getMessage());
        }
        if (result.length() == 0) {
            result = "0";
        }
        return result;

    }
    /**
     * commit writes on the calling thread, and its boolean result is ignored.
     */
    public void SavePreferencesLong(String key, long data){

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(mContext);
        SharedPreferences.Editor editor = preferences.edit();

        editor.putLong(key, data);
        editor.commit();
    }
    /**
     * The length check passes for any non-null message. A null msg throws inside the try and is
     * swallowed, so no toast appears.
     */
    private void showToast(String msg) {
        try {

            int lunghezza = msg.length();
            if (lunghezza >= 0) {

                Toast error = Toast.makeText(mContext, msg, Toast.LENGTH_LONG);
                error.show();
            }
        } catch (Exception e) {

        }
    }
}

/*
 * Uploads a local file to a Dropbox folder on a background thread and reports the outcome on the
 * UI thread. With uploadDB set, a successful upload starts a second instance that uploads the
 * app's databases/pwd.db with uploadDB cleared, so the chain ends after two uploads. A task that
 * starts no follow-up shows the timestamp from settings.txt in the text view on success, or toasts
 * the error message on failure.
 */
package it.drd.UltimatePasswords;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import com.dropbox.core.DbxException;
import com.dropbox.core.v2.DbxClientV2;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.sql.Date;
import java.text.DateFormat;

public class DBUploadFileAsinch_new extends AsyncTask<Void, Long, Boolean> {

    private static final String NOME_FILE="settings.txt";
    private Context mContext;
    private final ProgressDialog mDialog;
    private DbxClientV2 mDbxClient;
    private final String mDropboxPathNoFile;
    private File mFile;
    private long mFileLen;
    private String mPath;
    private String mErrorMsg;
    private boolean mUploadDB;
    private TextView mtextview;
    private boolean mvisualizzaFinestra;

    /**
     * file must not be null because its length is read here. The dialog is always created but
     * shown only when visualizzaFinestra is set: as a spinner for a plain upload, or with
     * "Uploading info" for the first step of a chained upload.
     */
    public DBUploadFileAsinch_new (Context context, DbxClientV2 dbxClient, String mdpathnofile, File file, boolean visualizzaFinestra, boolean uploadDB, TextView textView) {
        mContext        = context;

        mFileLen        = file.length();
        mDbxClient      = dbxClient;
        mDropboxPathNoFile   = mdpathnofile;
        mFile           = file;
        mUploadDB       = uploadDB;
        mtextview       = textView;
        mvisualizzaFinestra = visualizzaFinestra;

        mDialog = new ProgressDialog(mContext);
        if (mvisualizzaFinestra) {
            if (!uploadDB) {
                mDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            } else {
                mDialog.setMessage("Uploading info");
            }
            mDialog.show();
        }
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        try {
            // The static client is created on demand. If it is still null afterwards, the task
            // fails with the toastDropbox string instead of attempting the upload.
            if (DDroboxGen_New.mDbxClient==null){
                DDroboxGen_New.initDrdDropbox(mContext);
                mDbxClient = DDroboxGen_New.mDbxClient;
            }

            if (DDroboxGen_New.mDbxClient == null) {
                mErrorMsg = mContext.getString(R.string.toastDropbox);
                return false;
            } else {
                DDroboxGen_New.uploadFile (mDbxClient, mFile.getAbsolutePath(), mDropboxPathNoFile );
            }

            return true;
        } catch (IOException e) {
            mErrorMsg = e.getMessage();
            e.printStackTrace();
        } catch (DbxException e) {
            mErrorMsg = e.getMessage();
            e.printStackTrace();

        }
        return false;
    }
    @Override
    protected void onProgressUpdate(Long... progress) {
        // Rounds to the nearest percent: 512 of 2048 bytes gives 25.0 + 0.5, cast to 25.
        int percent = (int)(100.0*(double)progress[0]/mFileLen + 0.5);
        mDialog.setProgress(percent);
    }

    @Override
    protected void onPostExecute(Boolean result) {
        // Called even when the dialog was never shown.
        mDialog.dismiss();
        if (mUploadDB && result) {
            String currentDBPath = "/data/" + mContext.getPackageName() + "/databases/pwd.db";
            Log.i("current path",currentDBPath);
            File data = Environment.getDataDirectory();
            final File currentDB = new File(data, currentDBPath);

            // The follow-up gets an empty Dropbox path and uploadDB false, so when it finishes it
            // takes the else branch and starts no further task.
            DBUploadFileAsinch_new uploadDatabase = new DBUploadFileAsinch_new(mContext, mDbxClient, "", currentDB, mvisualizzaFinestra, false, mtextview);
            uploadDatabase.execute();
        } else {
            if (result) {
                // A missing or empty settings.txt reads as "0", which formats as time zero of the
                // epoch.
                String sData = readSavedData();
                long dataInternet = Long.parseLong(sData);
                final DateFormat dateFormat = android.text.format.DateFormat.getDateFormat(mContext);
                final DateFormat timeFormat = android.text.format.DateFormat.getTimeFormat(mContext);
                Date data = new Date(dataInternet);
                if (mtextview != null) {
                    mtextview.setText(dateFormat.format(data) + " " + timeFormat.format(data));
                }
            } else {
                showToast(mErrorMsg);
            }
        }

    }
    /**
     * A null msg throws inside the try and is swallowed, so nothing is shown.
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
    /**
     * Works like the download task's reader but always reads settings.txt, returning "0" when the
     * file is missing or empty.
     */
    public String readSavedData() {
        String result = "";
        try {
            InputStream inputStream = mContext.openFileInput(NOME_FILE);
            InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
            BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
            String receiveString = "";
            while ((receiveString = bufferedReader.readLine()) != null) {
                result = result + receiveString;
            }
            inputStreamReader.close();
        } catch (IOException e) {
            Log.i("errore readsave", "" + e.getMessage());
        }
        if (result .length()==0) {
            result = "0";
        }
        return result;


    }
}

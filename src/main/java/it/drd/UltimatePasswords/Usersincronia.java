/*
 * Shows the local and the remote database dates side by side and lets the user push or pull the
 * database through the DDroboxGen_New client. The local date is the dateDBLocale preference; the
 * remote date is the number stored in the private file settings.txt, read in onCreate. The
 * launching Intent must carry the Errore and result extras, and a nonzero Errore shows the remote
 * date as unavailable. When the two dates differ, a prompt offers an upload if the local date is
 * newer and a download otherwise. An upload first writes the local date into settings.txt and then
 * sends that file.
 */
package it.drd.UltimatePasswords;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.nio.channels.FileChannel;
import java.sql.Date;
import java.text.DateFormat;

public class Usersincronia extends Activity
{

    /**
     * File holding the remote date as a millisecond count; written by writeData before an upload
     * and read by readSavedData.
     */
    private static final String NOME_FILE = "settings.txt";

    Button bttuploadsetting,bttuploaddb,bttdownloaddb;

    public Context context;
    /**
     * java.sql.Date wrappers around the two millisecond values, used only for display formatting.
     */
    public Date dataInternetEstesa,dataLocaleEstesa;
    public TextView txtlocale,txtinternet;
    /**
     * codiceErrore comes from the Errore extra; only 0 lets the remote date be displayed.
     */
    public int codiceErrore,resultDialog;
    /**
     * Millisecond timestamps: datalocale comes from preferences and datainternet from
     * settings.txt.
     */
    public long datalocale,datainternet;
    public boolean dowloadEseguito;

    private static final String ACCOUNT_PREFS_NAME = "prefs";
    private static final String ACCESS_KEY_NAME = "ACCESS_KEY";
    private static final String ACCESS_SECRET_NAME = "ACCESS_SECRET";

    /**
     * Joins every line of settings.txt with no separator. If the file reads but is empty, it
     * returns "0" so that parsing gives 0. If opening or reading fails, it returns whatever was
     * read so far, which is "" when the file is missing.
     */
    public String readSavedData()
    {
        FileInputStream fis;
        String data = "";
        String datatemp;
        try
        {
            fis = openFileInput(NOME_FILE);
            InputStreamReader isr = new InputStreamReader(fis);
            BufferedReader readdata = new BufferedReader(isr);
            datatemp = readdata.readLine();

            while (datatemp != null)
            {
                data = data + datatemp;
                datatemp = readdata.readLine();
            }
            isr.close();
        }
        catch (IOException ioe)
        {
            return data;
        }
        if (data.length() == 0)
        {
            data = "0";
        }
        return data;
    }

    public void LoadPreferences()
    {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // The Excel import sets this to the current time; 0 when it was never set.
        datalocale = sharedPreferences.getLong("dateDBLocale", 0);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_sincronia);
        context = getApplicationContext();


        Bundle e=getIntent().getExtras();
        codiceErrore=e.getInt("Errore");
        dowloadEseguito=e.getBoolean("result");
        Log.i("codiceErrore",codiceErrore+"");
        LoadPreferences();
        try
        {
            // A parse failure, such as "" from a missing file, leaves datainternet at 0 whichever
            // branch of the catch runs, since the field starts at 0.
            datainternet = Long.parseLong(readSavedData());
        }
        catch (Exception e1)
        {
            if (codiceErrore!=0)
            {
                datainternet=0;
            }
        }

        java.text.DateFormat dateFormat = android.text.format.DateFormat.getDateFormat(context);
        java.text.DateFormat timeFormat = android.text.format.DateFormat.getTimeFormat(context);

        // A value of 0 formats as the start of the epoch in the device's date and time format.
        dataInternetEstesa = new Date(datainternet);
        dataLocaleEstesa = new Date(datalocale);

        txtlocale = (TextView) findViewById(R.id.txtdblocale);
        txtinternet = (TextView) findViewById(R.id.txtdbinternet);
        txtlocale.setText(dateFormat.format(dataLocaleEstesa) + " " + timeFormat.format(dataLocaleEstesa));
        if (codiceErrore==0)
        {
            txtinternet.setText(dateFormat.format(dataInternetEstesa) + " " + timeFormat.format(dataInternetEstesa));
        }
        else
        {
            txtinternet.setText(getString(R.string.nondisponibile));
        }

        bttdownloaddb = (Button) findViewById(R.id.bttdowloaddb);
        bttdownloaddb.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                String nomefile;

                // Local path for the database named by mydbhelper.DATABASE_NAME; the remote path
                // is the same name at the root.
                nomefile = DDroboxGen_New.percorsoLocaleFileDb(getApplicationContext(), mydbhelper.DATABASE_NAME);

                DBDownloadFileAsinch_new task =new DBDownloadFileAsinch_new(Usersincronia.this,DDroboxGen_New.mDbxClient, "/" + mydbhelper.DATABASE_NAME, nomefile, true, true, false,datainternet,txtlocale);
                task.execute();
            }
        });
        bttuploaddb = (Button) findViewById(R.id.bttuploaddatabase);
        bttuploaddb.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                // The local date goes into settings.txt first, so the uploaded file carries it as
                // the new remote date.
                writeData("" + datalocale, NOME_FILE);

                String path;

                // Builds the path to settings.txt in the app's files folder under the system data
                // directory, and hands it to the upload task.
                path = "/data/" + getApplicationContext().getPackageName() + "/files/" + NOME_FILE;
                File sd = Environment.getDataDirectory();
                File data = new File(sd, path);

                DBUploadFileAsinch_new task=new DBUploadFileAsinch_new(Usersincronia.this, DDroboxGen_New.mDbxClient, "", data, true, true, txtinternet);

                task.execute();
            }
        });

        // For example, datalocale 2000 with datainternet 1000 offers an upload, datainternet 3000
        // offers a download, and equal values show no prompt.
        if (datainternet != datalocale)
        {
            if (datainternet < datalocale)
            {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage(getString(R.string.meaggioupload));
                builder.setCancelable(false);
                builder.setTitle(getString(R.string.upload));
                builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int id)
                    {
                        // Same steps as the upload button: record the local date, then send
                        // settings.txt.
                        writeData("" + datalocale, NOME_FILE);

                        String path;

                        path = "/data/" + getApplicationContext().getPackageName() + "/files/" + NOME_FILE;
                        File sd = Environment.getDataDirectory();
                        File data = new File(sd, path);
                        DBUploadFileAsinch_new task=new DBUploadFileAsinch_new(Usersincronia.this, DDroboxGen_New.mDbxClient, "", data, true, true, txtinternet);

                        task.execute();

                    }
                });
                builder.setNegativeButton(getString(R.string.annulla), new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int id)
                    {
                        dialog.cancel();
                    }
                });

                builder.create().show();
            }
            else
            {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage(getString(R.string.meaggiodowmload));
                builder.setCancelable(false);
                builder.setTitle(getString(R.string.download));
                builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int id)
                    {
                        String nomefile;

                        nomefile = DDroboxGen_New.percorsoLocaleFileDb(getApplicationContext(), mydbhelper.DATABASE_NAME);

                        // Same download as the download button, passing the remote date read in
                        // onCreate.
                        DBDownloadFileAsinch_new task =new DBDownloadFileAsinch_new(Usersincronia.this,DDroboxGen_New.mDbxClient, "/" + mydbhelper.DATABASE_NAME, nomefile, true, true, false,datainternet,txtlocale);
                        task.execute();

                    }
                });
                builder.setNegativeButton(getString(R.string.annulla), new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int id)
                    {
                        dialog.cancel();
                    }
                });
                builder.create().show();
            }

        }

    }

    /**
     * MODE_PRIVATE replaces any earlier contents of the file; any failure is only printed.
     */
    public void writeData(String data, String file)
    {
        FileOutputStream fos;
        try
        {
            fos = openFileOutput(file, MODE_PRIVATE);
            OutputStreamWriter osw = new OutputStreamWriter(fos);
            osw.write(data);
            osw.flush();
            osw.close();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

    }



    /**
     * Copies files/Clienti.db over databases/Clienti.db under the data directory, but only when
     * the source exists. Any exception is swallowed, so the destination may be unchanged or partly
     * written.
     */
    public void spostaDB()
    {
        File sd,data;
        String path1, path2;

        try
        {
            sd = Environment.getDataDirectory();
            path1 = "/data/" + getApplicationContext().getPackageName() + "/databases/Clienti.db";
            path2 = "/data/" + getApplicationContext().getPackageName() + "/files/Clienti.db";
            Log.i("fromfile", path2);

            data = new File(sd, path1);
            File data1 = new File(sd, path2);
            if (data1.exists())
            {
                FileChannel src = new FileInputStream(data1).getChannel();
                FileChannel dst = new FileOutputStream(data).getChannel();
                dst.transferFrom(src, 0, src.size());
                src.close();
                dst.close();
            }
        }
        catch (Exception e)
        {

        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // The client is static and shared, so it is created once and reused on later resumes.
        if (DDroboxGen_New.mDbxClient==null)
        {
            DDroboxGen_New.initDrdDropbox(getApplicationContext());
        }
    }

    /**
     * Saves both values under ACCOUNT_PREFS_NAME in private preferences, committed synchronously.
     */
    private void storeKeys(String key, String secret)
    {
        // Save the access key for later
        SharedPreferences prefs = getSharedPreferences(ACCOUNT_PREFS_NAME,Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putString(ACCESS_KEY_NAME, key);
        edit.putString(ACCESS_SECRET_NAME, secret);
        edit.commit();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.cambia_password_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();
        // Only the cancel item closes the activity, yet every item is reported as handled by
        // returning true.
        if (id == R.id.action_pwd_cancel_pwd)
        {
            finish();
        }
        return true;
    }

}

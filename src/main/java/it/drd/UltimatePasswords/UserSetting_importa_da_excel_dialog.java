/*
 * Lets the user pick a spreadsheet and a Tipologia from a spinner, then adds one DataSource record
 * per sheet row under that Tipologia. onCreateDialog loads the stored password first, because the
 * spinner query and every addScheda call pass it to DataSource. The file picker result lands in
 * txtpath, whose text watcher rejects names not ending in xls, and the Salva button hands that
 * path to importaDaExcel. That method reads the first sheet on a background thread and reports
 * progress to the main thread through progressBarHandler. Without a signature match from
 * isProInstalled, the row count is capped at numeroRecordGratis.
 */
package it.drd.UltimatePasswords;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.List;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;

import jxl.Cell;
import jxl.Sheet;
import jxl.Workbook;
import jxl.read.biff.BiffException;

public class UserSetting_importa_da_excel_dialog extends DialogFragment
{
    /**
     * Request code that links startActivityForResult in the pick button to its case in
     * onActivityResult.
     */
    private static final int PICKFILE_RESULT_CODE = 100;
    /**
     * Password decrypted by LoadPreferences; it is passed to every DataSource open, query and
     * insert in this class.
     */
    public String password;
    public Context context;

    // Database fields
    private DataSource mDataSource;

    Spinner spntipologia;
    TextView txtpath;

    String[] tipologieInElenco;
    ProgressDialog progressBar;
    /**
     * Number of sheet rows to read, header included; set in importaDaExcel and read by the worker
     * thread.
     */
    int numerorighe;

    /**
     * Row cap used when apagamento is false; the header row counts toward it, so at most nine
     * records come in.
     */
    public int numeroRecordGratis = 10;
    /**
     * Set from isProInstalled in onCreateDialog; true lifts the row cap.
     */
    Boolean apagamento = false;

    /**
     * Created along with the fragment on the main thread, so runnables posted to it from the
     * import thread run there and may touch progressBar.
     */
    private Handler progressBarHandler = new Handler();

    /**
     * Maps a Tipologia ID, as a string, to its spinner position as a string; filled by
     * TipologiaRefreshSpinner.
     */
    public HashMap<String,String> HashTipologiaIDtoList = new HashMap<>();
    /**
     * Reverse map, used by importaDaExcel to turn the selected spinner position into the ID that
     * is stored.
     */
    public HashMap<String,String> HashTipologiaListtoID = new HashMap<>();

    /**
     * Sort order passed to getAlltipologiaordinata.
     */
    public String crescente="ASC";

    public  static UserSetting_importa_da_excel_dialog newInstance()
    {
        UserSetting_importa_da_excel_dialog f = new UserSetting_importa_da_excel_dialog();
        return f;
    }



    /**
     * commit writes synchronously, so the value is on disk when the method returns.
     */
    public void SavePreferencesLong(String key, long value)
    {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putLong(key, value);
        editor.commit();
    }

    /**
     * Reads the Base64 text stored under "password", decrypts it with DAES256Cipher and decodes
     * the result as UTF-8. An empty stored value gives an empty password. If decryption throws,
     * the exception is only printed and password keeps its earlier value, which is null on the
     * first load.
     */
    public void LoadPreferences()
    {
        byte[] decryptedBytes;
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        String pwdCifrata = sharedPreferences.getString("password", "");
        if (pwdCifrata.length()>0)
        {
            try
            {
                decryptedBytes = DAES256Cipher.decrypt(DAES256Cipher.generateIVBase(), DAES256Cipher.KEY_DEFAULT.getBytes("UTF-8"), Base64.decode(pwdCifrata.getBytes("UTF-8"), Base64.DEFAULT));
                password = new String(decryptedBytes, "UTF-8");
            }
            catch (IllegalBlockSizeException e)
            {
                e.printStackTrace();
            }
            catch (BadPaddingException e)
            {
                e.printStackTrace();
            }
            catch (UnsupportedEncodingException e)
            {
                e.printStackTrace();
            }
        }
        else
        {
            password="";
        }
    }





    /**
     * Opens the database with the password, then lists every Tipologia in crescente order. For
     * each index i, both maps get an entry and the spinner label is the description. For example,
     * IDs 7 and 3 in that order give "0"->"7" and "1"->"3". Spinner position equals list index,
     * which is what makes the maps valid lookups.
     */
    public void TipologiaRefreshSpinner(Spinner spinner)
    {
        mDataSource.open(password);
        Log.i("Mdata",mDataSource+"");
        List<Tipologia> tipologia = mDataSource.getAlltipologiaordinata(password, crescente);
        int s = tipologia.size();
        tipologieInElenco=new String[s];
        for(int i = 0; i<s;i++)
        {
            HashTipologiaIDtoList.put(tipologia.get(i).getpIdTipologia() + "", i + "");
            HashTipologiaListtoID.put(i + "", tipologia.get(i).getpIdTipologia() + "");
            tipologieInElenco[i]= tipologia.get(i).getpDescrizioneTipologia();
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(),android.R.layout.simple_spinner_dropdown_item,tipologieInElenco);
        spinner.setAdapter(adapter);
    }

    /**
     * Returns 0 for any text that Double.parseDouble rejects, such as "" or "abc".
     */
    public double StringToDouble(String num)
    {
        num.replace('.',',').trim();

        try
        {
            return Double.parseDouble(num);
        }
        catch (NumberFormatException e)
        {
            return 0;
        }
    }

    //filtro firma
    protected static boolean isProInstalled(Context ctx)
    {
        // Gives SIGNATURE_MATCH only when both packages are installed and signed with the same
        // certificates. Any other result, including the named package being absent, makes this
        // false.
        return ctx.getPackageManager().checkSignatures(ctx.getPackageName(), "it.drd.uuultimatemyplacekey") == PackageManager.SIGNATURE_MATCH;
    }


    /**
     * Returns the text after the last dot. With no dot, lastIndexOf gives -1, so dotpos becomes 0
     * and the whole name comes back. For example, "report.xls" gives "xls" and "" gives "".
     */
    public String GetFileExt(String filename)
    {
        int dotpos;
        String ext;
        dotpos = filename.lastIndexOf(".") + 1;
        ext = filename.substring(dotpos, filename.length());
        return ext;
    }
    /**
     * Pressing OK clears txtpath, which fires afterTextChanged again with an empty extension. That
     * extension is accepted, so this dialog does not reopen.
     */
    public void dialogErroreSelezione()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(getResources().getString(R.string.erroroimportazione))
                        .setTitle(getString(R.string.Attenzione)).setCancelable(false).setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id)
                    {
                        txtpath.setText("");
                        dialog.cancel();
                    }
                }
        );
        AlertDialog alert = builder.show();
        // The message view exists only after the dialog is shown, so the lookup has to follow
        // builder.show().
        TextView messageText = (TextView) alert.findViewById(android.R.id.message);
        messageText.setGravity(Gravity.CENTER);
        alert.show();
    }
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();

        View rootView = inflater.inflate(R.layout.importa_da_excel, null);
        context = getActivity();

        // The password has to be loaded before TipologiaRefreshSpinner opens the database with it.
        LoadPreferences();
        apagamento = isProInstalled(context);

        // Created before the spinner refresh, which depends on it.
        mDataSource = new DataSource(context);

        spntipologia = (Spinner) rootView.findViewById(R.id.IPspntipologia);

        builder.setView(rootView);
        builder.setTitle(getString(R.string.Importafile));

        TipologiaRefreshSpinner(spntipologia);

        Button bttpick = (Button) rootView.findViewById(R.id.bttpick);
        txtpath = (TextView) rootView.findViewById(R.id.IPtxtpath);

        txtpath.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
            }

            @Override
            public void afterTextChanged(Editable s)
            {
                // only .xls files (or an empty path) are accepted
                String ext;
                ext=GetFileExt(s.toString());
                Log.i("extensione",ext);
                if (ext.equals("xls") || ext.length()==0)
                {
                }
                else
                {
                    dialogErroreSelezione();
                }
            }
        });


        bttpick.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                // Any MIME type may be picked; the extension is checked afterwards by the text
                // watcher on txtpath.
                intent.setType("*/*");
                startActivityForResult(intent, PICKFILE_RESULT_CODE);
            }
        });



        builder.setPositiveButton(getString(R.string.Salva), new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int id)
            {
                importaDaExcel(dialog);
            }
        });
        builder.setNegativeButton(getString(R.string.annulla), new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int id)
            {
                dialog.dismiss();
            }
        });
        return builder.show();

    }

    /**
     * Looks up the Tipologia ID for the spinner selection, stamps dateDBLocale with the current
     * time and opens the workbook at the URI held in txtpath. If the first sheet has at least six
     * columns, it imports rows 1 to numerorighe-1 on a new thread. For example, with 25 rows and
     * no signature match, numerorighe is 10, the progress maximum is 9 and rows 1 to 9 become nine
     * records. Fewer columns shows erroreColonne and dismisses; workbook read errors are only
     * printed.
     */
    public void importaDaExcel(final DialogInterface dialog)
    {
        final long idtipologia;
        final Sheet sheet;

        int pos =spntipologia.getSelectedItemPosition();
        // An empty spinner has no mapping for its position, so the import stops here before
        // anything is written.
        if (HashTipologiaListtoID.get(pos+"") == null)
        {
            Toast.makeText(getActivity(),getString(R.string.tipologiamancante),Toast.LENGTH_LONG).show();
            return;
        }
        // Usersincronia reads this key as the local database date when comparing it with the
        // remote one.
        SavePreferencesLong("dateDBLocale", System.currentTimeMillis());

        idtipologia = Long.parseLong(HashTipologiaListtoID.get(pos+""));

        String xlsPath=txtpath.getText().toString();

        Workbook w;
        try
        {
            w = Workbook.getWorkbook(getActivity().getContentResolver().openInputStream(Uri.parse(xlsPath)));
            sheet = w.getSheet(0);//get first sheet
            if (apagamento==false)
            {
                numerorighe=Math.min(numeroRecordGratis, sheet.getRows()); //solo i primi 10
            }
            else
            {
                numerorighe = sheet.getRows();
            }
            Log.i("numero righe",numerorighe+"/"+sheet.getColumns()+"/");

            if (sheet.getColumns()>=6)
            {
                progressBar = new ProgressDialog(getActivity());

                progressBar.setCancelable(false);
                progressBar.setMessage(getString(R.string.Importazione));
                progressBar.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                progressBar.setProgress(0);
                // The last row index handled is numerorighe-1, so the bar reaches its maximum on
                // the final row.
                progressBar.setMax(numerorighe-1);
                progressBar.show();

                new Thread(new Runnable()
                {
                    public void run()
                    {
                        int i;
                        // row 0 is the header
                        for (i=1; i < numerorighe; i++)
                        {

                            try
                            {
                                // Column 0 is never read; columns 1 to 5 feed the cells below,
                                // which matches the six-column check.
                                Cell cnome = sheet.getCell(1, i);
                                Cell clogin = sheet.getCell(2, i);
                                Cell cpassword = sheet.getCell(3, i);
                                Cell cwww = sheet.getCell(4, i);
                                Cell cdescrizione = sheet.getCell(5, i);

                                // Both time arguments come from the current clock; the remaining
                                // long arguments are 0.
                                mDataSource.addScheda(password,idtipologia, cnome.getContents(), cdescrizione.getContents(), clogin.getContents(), cpassword.getContents(), System.currentTimeMillis(), 0L, System.currentTimeMillis(),0L,cwww.getContents(),0L);

                                // Copied into a final local because the posted runnable captures
                                // it while i keeps changing.
                                final int progress=i;
                                progressBarHandler.post(new Runnable()
                                {
                                    public void run()
                                    {
                                        progressBar.setProgress(progress);
                                    }
                                });
                            }
                            catch (Exception e)
                            {
                                // rows that cannot be read are skipped
                            }
                        }
                        try
                        {
                            // Keeps the finished bar visible for one second before it and the
                            // dialog are dismissed.
                            Thread.sleep(1000);
                        }
                        catch (InterruptedException e)
                        {
                            e.printStackTrace();
                        }
                        Log.i("dismiss", "dismiss");
                        progressBar.dismiss();

                        Log.i("DIALOG NON ERRORE", "" + String.valueOf(dialog));
                        dialog.dismiss();
                    }
                }).start();
            }
            else
            {
                Toast.makeText(getActivity(),getString(R.string.erroreColonne),Toast.LENGTH_LONG).show();
                Log.i("ERRORE ", "prima dismis");
                dialog.dismiss();
            }
        }
        catch (BiffException e)
        {
            e.printStackTrace();
        }
        catch (IOException e)
        {
            e.printStackTrace();

        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        String FilePath;
        switch (requestCode)
        {
            case PICKFILE_RESULT_CODE:
                if (resultCode == Activity.RESULT_OK)
                {

                    // Stores the returned URI as text; importaDaExcel parses it back with
                    // Uri.parse.
                    FilePath = data.getData().toString();
                    txtpath.setText(FilePath);
                }
                break;

        }
    }

    @Override
    public void onResume()
    {
        // Reopens the data source on each resume with the password loaded in onCreateDialog.
        mDataSource.open(password);
        Log.i("FR1onresume","onresume");
        super.onResume();
    }

    @Override
    public void onPause()
    {
        super.onPause();
        Log.i("omPause","OnPause");
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Covers the case where onCreateDialog never ran and mDataSource is still null.
        if (mDataSource!=null)
        {
            mDataSource.close();
        }
        Log.i("onDestroy","onDestroy");

    }
}

/*
 * Shows and edits the list of categories (Tipologia) held in the encrypted DataSource. onCreate
 * first loads the saved password from the default SharedPreferences, decrypts it with
 * DAES256Cipher and stores it in the static KEY, which is then passed to every DataSource call.
 * TipologiaSortingByName fills the list with category descriptions in ascending order. Tapping a
 * row offers to edit it, through the Attivita_Imposta_tipologiaDialogCambia fragment, which calls
 * back TipologiaDaDialog; to delete it, which is refused while passwords still use it; or to
 * cancel. The image button adds a new category. The data source is opened before each use and
 * closed again in onPause and onDestroy.
 */
package it.drd.UltimatePasswords;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Spinner;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.List;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;

public class Attivita_Imposta_tipologia extends Activity
{

    /**
     * Shared by every instance in the process because it is static; LoadPreferences overwrites it
     * with the decrypted password, and every DataSource open and query receives it.
     */
    protected  static String KEY="111";
    public String password;

    public double latitudineSalvata;
    public double longitudineSalvata;
    /**
     * Row positions in listView1 index straight into this list, so it must be reloaded whenever
     * the adapter is rebuilt; TipologiaSortingByName does both together.
     */
    public List<Tipologia> elencotiplogia;
    public boolean is24h, portrait;
    /**
     * Sort-direction strings handed to DataSource queries; only crescente is used in the shown
     * code.
     */
    public String crescente = "ASC", decrescente = "DESC";


    private String [] tipologieInElenco;

    // Dichiarazione della lista
    private ListView listView1;

    //DB
    private DataSource mDataSource;

    //pulsanti e TextView etc
    private  ImageButton bttaddtipo;
    private  EditText edtnuovatipologia;


    private ArrayAdapter arrayAdapter;

    public  String coloNome = "name", coloData = "datainmillis", coloDist = "distanza";


    /**
     * Category id to spinner position and back, both stored as strings and filled by
     * TipologiaRefreshSpinner.
     */
    public  HashMap<String , String> HashTipologiaIDtoList = new HashMap<String, String>();
    public  HashMap<String , String> HashTipologiaListtoID = new HashMap<String, String>();

    //-- da preferences prendo le Shared Preferences
    public void LoadPreferences() {
        // ricavo le preferenze
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // An empty default means no password has been saved yet; in that case decryption is
        // skipped and KEY keeps its current value.
        String encryptedBase64Pwd = prefs.getString("password", "");
        if (encryptedBase64Pwd.length()>0) {
            try {
                // The stored value is Base64 text: it is decoded to bytes, then decrypted with the
                // default key and the IV from generateIVBase. If any of the caught exceptions
                // occurs, the stack trace is printed and KEY is left unchanged.
                byte[] decryptedBytes = DAES256Cipher.decrypt(DAES256Cipher.generateIVBase(), DAES256Cipher.KEY_DEFAULT.getBytes("UTF-8"), Base64.decode(encryptedBase64Pwd.getBytes("UTF-8"), Base64.DEFAULT));
                password = KEY = new String(decryptedBytes, "UTF-8");
            } catch (IllegalBlockSizeException e) {
                e.printStackTrace();
            } catch (BadPaddingException e) {
                e.printStackTrace();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

     }
     //-------------------------------------------------------------------------------------------------
    //------------ Impostazione tipologia per evitare il ripetersi del codice nel dialog ----------------
    //-------------------------------------------------------------------------------------------------

    public void TipologiaDaDialog(){ // usato per il dialog "tipologia"
        // Called by the edit dialog after a save, so the list shows the renamed category in its
        // new sorted place.
        TipologiaSortingByName(listView1, crescente);
    }

    /**
     * Opens the source, reads every category in ascending order, copies their descriptions into an
     * array in that same order and sets a new TipologiaAdapter on the given list.
     */
    public void TipologiaSortingByName(ListView pListViewTipologia, String ordinamento){

        mDataSource.open(KEY);
        // Replacing elencotiplogia here keeps the entities aligned with the rows that the click
        // handler indexes by position.
        elencotiplogia = mDataSource.getAlltipologiaordinata(KEY, crescente);
        int totv = elencotiplogia.size();
        tipologieInElenco = new String[totv];
        for (int ii=0; ii<totv; ii++){
            tipologieInElenco[ii] = elencotiplogia.get(ii).getpDescrizioneTipologia();
        }


        arrayAdapter = new TipologiaAdapter(this, tipologieInElenco);
        pListViewTipologia.setAdapter(arrayAdapter);

    }

    /**
     * Fills the spinner and both lookup maps from one ascending query. For example, if the second
     * category has id 7, IDtoList gets "7"->"1" and ListtoID gets "1"->"7". The maps are never
     * cleared, so entries from earlier calls stay unless a key is overwritten.
     */
    public void TipologiaRefreshSpinner(Spinner pSpinner) {
        String[] tipologiainlista;

        mDataSource.open(KEY);
        List<Tipologia> tipologieEntries = mDataSource.getAlltipologiaordinata(KEY, crescente); // bisogna passare la pwd x decriptare
        int totv = tipologieEntries.size();
        tipologiainlista = new String[totv];

        for (int ii = 0; ii < totv; ii++) {
             Log.i("HashTipologiaIDtoList", tipologieEntries.get(ii).getpIdTipologia() + "/" + ii);
             HashTipologiaIDtoList.put("" + tipologieEntries.get(ii).getpIdTipologia(), "" + ii);
             HashTipologiaListtoID.put("" + ii, "" + tipologieEntries.get(ii).getpIdTipologia());
             tipologiainlista[ii] = tipologieEntries.get(ii).getpDescrizioneTipologia();
         }
        Log.i("adapeter","" + HashTipologiaIDtoList);
        HashTipologiaIDtoList.put("100","100");
        // The spinner items follow the same order as the positions stored in the maps, so a
        // selected index can be turned back into an id through HashTipologiaListtoID.
        pSpinner.setAdapter(new ArrayAdapter(this.getApplicationContext(), R.layout.tipologia_my_spinne_holo, tipologiainlista)); // lo spinner contiene i nomi delle tipologie
    }

    //--------------------------------------------------------
    //-------- onCreate --------------------------------------
    //--------------------------------------------------------

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment999_elenco_tiplogia_layout);

        //primo caricamento Pref
        LoadPreferences();
        //recupero gli ID per menu, pulsanti ecc
         edtnuovatipologia = (EditText) findViewById(R.id.edtaddtipo);
         bttaddtipo = (ImageButton) findViewById(R.id.bttaddtipo);
        // la lista per contenere le tipologie
        listView1 = (ListView) findViewById(android.R.id.list);
        listView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id)  {
                // The value of which is the index into vociMenu: 0 edits, 1 deletes and 2 cancels.
                AlertDialog.Builder builder = new AlertDialog.Builder(Attivita_Imposta_tipologia.this);
                builder.setTitle(getResources().getString(R.string.scegli));
                final String[] vociMenu = new String[]{getResources().getString(R.string.modifica),
                        getResources().getString(R.string.elimina),
                        getResources().getString(R.string.annulla)};
                builder.setItems(vociMenu, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, int which) {
                       switch (which){
                           case 0: //MODIFICARE
                               // position refers to elencotiplogia as it was at the last refresh.
                               Tipologia tipologiadamodificare = elencotiplogia.get(position);
                               DialogFragment myDialog = Attivita_Imposta_tipologiaDialogCambia.newInstance();
                               Bundle bundle = new Bundle();
                               // The fragment gets only the id and the key; it opens its own
                               // DataSource with them and loads the entity itself.
                               bundle.putLong("idTipologia", tipologiadamodificare.getpIdTipologia());
                               bundle.putString("password", KEY);
                               myDialog.setArguments(bundle);
                               myDialog.show(getFragmentManager(), "dialog");
                               dialog.dismiss();
                               break;
                        case 1:  //ELIMINARE

                            dialog.dismiss();
                            Tipologia tipologiadaeliminare  = elencotiplogia.get(position);
                            mDataSource.open(KEY); //ci vuole la position x avere l'id
                            // A category is deleted only when no stored password references it;
                            // otherwise a warning with a single dismiss button is shown.
                            if (mDataSource.numeroPasswordperTipologia(tipologiadaeliminare.getpIdTipologia(), KEY)>0) {

                                AlertDialog.Builder builderAvviso = new AlertDialog.Builder(Attivita_Imposta_tipologia.this);
                                builderAvviso.setTitle(getString(R.string.Attenzione));
                                builderAvviso.setMessage(getString(R.string.tipoliganoneliminata));
                                builderAvviso.setPositiveButton(getResources().getString(R.string.annulla),
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                            }
                                        });
                                builderAvviso.show();
                            } else {
                                mDataSource.deleteTipologia(tipologiadaeliminare);

                                // Reloading after the delete keeps the rows and elencotiplogia
                                // aligned for later clicks.
                                TipologiaSortingByName(listView1, crescente);
                            }
                            // Runs after either branch, so the source is closed whether or not the
                            // delete happened.
                            mDataSource.close();
                            dialog.dismiss();
                            break;

                        case 2: //ANNULLA
                            dialog.dismiss();

                            break;

                        case 3: //ANNULLA
                            dialog.dismiss();

                            break;

                        default:
                            Log.i("which2/" + which, "default");
                            break;

                        }

                    }
                    });

                AlertDialog alert = builder.create();
                Log.i("optimg","" + vociMenu);
                alert.show();
            }
        });

        // Created after the listeners are set, but they only touch it when triggered, by which
        // time this line has already run.
        mDataSource = new DataSource(getApplicationContext());
        mDataSource.open(KEY); // passare la password x decriptare i dati


        //aggiungo pulsante rapido x aggiungere tipologia
        bttaddtipo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String nuovatipo;
                nuovatipo = edtnuovatipologia.getText().toString();
                // Empty input adds nothing; the field is cleared and a hint explains that the
                // category is not valid.
                if (nuovatipo.length()>0){
                    Log.i("FR999 nuova tipologoia", nuovatipo);
                    mDataSource.open(KEY);
                    // In this branch the typed text stays in the field after the add, and the list
                    // is reloaded at once.
                    mDataSource.addTipologia(KEY, nuovatipo);
                    TipologiaSortingByName(listView1, crescente);
                    mDataSource.close();
                } else {
                    edtnuovatipologia.setText("");
                    edtnuovatipologia.setHint(getResources().getString(R.string.Tipologianonvalida));
                }
            }
        });


        // Closed at the end of setup; onResume reopens it and reloads the list.
        mDataSource.close();
    }
    //------------------------------------------------------------------
    //------------------- on resume --------------------------------------
    //------------------------------------------------------------------
    @Override
    public void onResume() {

        // Reopened here because onPause closes it; the reload also picks up changes made by other
        // screens.
        mDataSource.open(KEY);
        Log.i("FR1onresume", "onresume");
        TipologiaSortingByName(listView1, crescente);
        super.onResume();
    }

    //---------------------------------------------

    @Override
    public void onPause() {
        super.onPause();
        if (mDataSource != null)
            mDataSource.close();
        Log.i("omPause", "OnPause");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mDataSource != null)
            mDataSource.close();
        Log.i("onDestroy", "onDestroy");
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.cambia_password_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Only the cancel item closes the screen, yet true is returned for any item.
        if (item.getItemId() == R.id.action_pwd_cancel_pwd) {
            finish();

        }
        return true;
    }
}

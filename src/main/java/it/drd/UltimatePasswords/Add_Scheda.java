/*
 * Shows one password record (a Scheda) read-only, or lets the user create, edit or delete it,
 * storing it through a DataSource opened with KEY. onCreateView binds the widgets, loads
 * preferences and fills the type spinner. onActivityCreated seeds default types and calls
 * visualizzaScheda, which either loads the record for idSchedaPassata or blanks the form. The
 * enabled state of edtNome is the shared edit-mode flag: abilitaCampi sets it, the options menu
 * reads it to pick its items, and onStop/onResume use it to stash and restore unsaved text. Two
 * string maps, filled on every spinner refresh, convert between spinner positions and type IDs
 * when loading and saving.
 */
package it.drd.UltimatePasswords;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.method.PasswordTransformationMethod;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;

import java.io.UnsupportedEncodingException;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.List;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;

import org.apache.commons.lang.RandomStringUtils;

/**
 * Gestisce il fragment che gestisce l'aggiunta di una scheda o la visualizzazione
 */


public class Add_Scheda  extends Fragment {

/**
 * Length of generated passwords, read in LoadPreferences; a parsed value of 0 falls back to 32.
 */
public int lunghezzapassword;
public EditText edtNome;
public EditText edtLogin;
public EditText edtPassword;
public EditText edtMemo;
public ImageView imgScheda;
public ImageButton bttSalve;
public ImageButton bttdelete;
/**
 * Record being shown; for a new record it is a fresh Scheda with colour 1 and image 1. The icon
 * dialog result changes its colour and image, and save writes them to the database.
 */
public Scheda schedaPassata;
/**
 * A positive value means an existing record; visualizzaScheda turns any other value into -1, and
 * saving a new record replaces it with the ID returned by addScheda.
 */
public long idSchedaPassata;
public Spinner spnTipo;
/**
 * sNome through sWww, tipo and visualizza hold the form contents copied in onStop while editing,
 * so that onResume can put them back.
 */
public String sNome;
public String Slogin;
public String sPassword;
public String sMemo;
public String sWww;
public int tipo;
public  boolean visualizza;
public  List<Tipologia> elencotiplogia ;
protected static final int RESULT_SETTINGS = 0;
public  Button bttgeneraPwd;
public Button bttvisualizzaPasssword;
View myFragmentView;
/**
 * Set in onCreateView from the current orientation; it decides whether menu item 0 is hidden and
 * whether save and delete leave this fragment.
 */
public boolean portrait;
public CheckBox chkVisualizza;
public EditText edtwww;
/**
 * Icon and colour chosen in the icon dialog, read from shared preferences in onActivityResult.
 */
public int iconadacambia;
public int coloredacambia;
/**
 * Request code given to setTargetFragment for the icon dialog and matched in onActivityResult.
 */
public  final static int DIALOG_FRAGMENT=1;
boolean apagamento=false;
public String linkMarket="market://details?id=it.drd.uuultimatemyplace";
public String linkMarketfull="market://details?id=it.drd.uuultimatemyplacekey";
/**
 * Maps a type ID to its spinner position, both as strings. For example, types with IDs 5 and 2 at
 * positions 0 and 1 give "5"->"0" and "2"->"1". Each refresh adds or overwrites entries and never
 * removes any.
 */
public HashMap<String, String> HashTipologiaIDtoList = new HashMap<String, String>();

/**
 * Passed to every DataSource open and query; LoadPreferences replaces it with the decrypted stored
 * password when one is saved.
 */
protected  String KEY = "111";

/**
 * Reverse of HashTipologiaIDtoList: spinner position to type ID, read on save.
 */
public HashMap<String, String> HashTipologiaListtoID = new HashMap<String, String>();



    /**
     * Sort direction strings for getAlltipologiaordinata.
     */
    public String crescente = "ASC";
    public String decrescente = "DESC";
       /**
     * Visualizza la scheda passata dall'id
     * @param idScheda
     */
    public void visualizzaScheda(long idScheda){
        // Reads the field idSchedaPassata rather than its argument, so callers must set the field
        // first, as visualizzaSchedaf does.
        DataSource dataSource = new DataSource(getActivity());
        dataSource.open(KEY);
        //  recupero la scheda
           TipologiaRefreshSpinner(spnTipo);
        if (idSchedaPassata>0 ){

            // carico i dati
            schedaPassata=dataSource.getScheda(KEY,idSchedaPassata);
            // Keeps the soft keyboard hidden when an existing record opens in view mode.
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        } else {
            // Any non-positive ID, including 0, becomes -1, so the later check below and the save
            // action both treat it as a new record.
            idSchedaPassata=-1;
            schedaPassata=new Scheda();
            schedaPassata.setpColore(1);
            schedaPassata.SetpImmagine(1);
        }
        
        dataSource.close();

        if (idSchedaPassata<0){
            // nuova scheda quindi abilito i campi
            abilitaCampi(true);
            edtNome.setText("");
            edtLogin.setText("");
            edtPassword.setText("");
            edtMemo.setText("");
            edtwww.setText("");
            DGen.aggiornaImmagine(imgScheda, 1, 1, (int)(getResources().getDimension(R.dimen.arrotandaangoli)), getActivity());
        } else {
            try {
                // Turns the record's type ID into a spinner position; for example, type ID 7 at
                // position 2 selects item 2. When the ID has no entry, get returns null and
                // parseInt throws; the catch only logs, and the spinner keeps its current
                // selection.
                int posizioneTipologia = Integer.parseInt(HashTipologiaIDtoList.get("" + schedaPassata.getpIdTipologia()));
                spnTipo.setSelection(posizioneTipologia);
            } catch (Exception e){
                Log.i("ERRORE ID", "ERRORE ID");
            }
            edtNome.setText(schedaPassata.getpNomeServizio());
            edtLogin.setText(schedaPassata.getpLogin());
            edtPassword.setText(schedaPassata.getpPassword());
            edtMemo.setText(schedaPassata.getpDescrizioneScheda());
            edtwww.setText(schedaPassata.getpWww());
            // mostro le informazioni non modificabili
            abilitaCampi(false);
            DGen.aggiornaImmagine(imgScheda, (int)schedaPassata.getpColore(), (int)schedaPassata.getpImmagine(), (int)(getResources().getDimension(R.dimen.arrotandaangoli)), getActivity());

         // Rebuilds the menu so onCreateOptionsMenu sees the disabled fields and shows the
         // view-mode items.
         getActivity().invalidateOptionsMenu();
        }
    }

    /**
     * Sets both this fragment's ID and DGen.idSchedaPassataGen before loading; any exception
     * during loading is swallowed with no message.
     */
    public void visualizzaSchedaf(long pIDscheda){
        try {
            idSchedaPassata = pIDscheda;
            DGen.idSchedaPassataGen = pIDscheda;
            visualizzaScheda(pIDscheda);
        } catch (Exception e){
        }
    }
    private ArrayAdapter arrayAdapter;
    private String[] tipologieInElenco;
    /**
     * Elenco delle tipologie
     */
        public void TipologiaSortingByName(ListView lstTipologie, String ordinamento) {
      // Fills a ListView with type descriptions in the order getAlltipologia returns them, through
      // a TipologiaAdapter. It overwrites elencotiplogia, the same list the spinner refresh fills.
      DataSource dataSource = new DataSource(getActivity());
            dataSource.open(KEY);
            elencotiplogia =  dataSource.getAlltipologia(KEY);
            int quantitatipologie=elencotiplogia.size();
            tipologieInElenco=new String[quantitatipologie];
            for (int i=0;i<quantitatipologie;i++){
                tipologieInElenco[i]=elencotiplogia.get(i).getpDescrizioneTipologia();
            }
         dataSource.close();
        arrayAdapter = new TipologiaAdapter(getActivity(), tipologieInElenco);
        lstTipologie.setAdapter(arrayAdapter);
    }

    /**
     * Aggiorno lo spinner
     * @param spnTipologia
     */
    public void TipologiaRefreshSpinner(Spinner spnTipologia) {
        // Loads the types in ascending order and closes the database at once, since only the
        // returned list is used afterwards.
        DataSource dataSource = new DataSource(getActivity());
        dataSource.open(KEY);
        // Recupero l'arraylist di tipologie
        elencotiplogia =  dataSource.getAlltipologiaordinata(KEY,crescente);
        dataSource.close();
        int quantitatipologie=elencotiplogia.size();
        String[] tipologieInElenco = new String[quantitatipologie];
        for (int i=0;i<quantitatipologie;i++){
            // popolo entrambe le hash
            HashTipologiaListtoID.put("" + i, "" + elencotiplogia.get(i).getpIdTipologia());
            HashTipologiaIDtoList.put("" + elencotiplogia.get(i).getpIdTipologia(), "" + i);
            tipologieInElenco[i]=elencotiplogia.get(i).getpDescrizioneTipologia();

        }
        // Uses a local array, not the field of the same name, as the spinner's data.
        ArrayAdapter<String> dataAdapterTipologia = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_dropdown_item, tipologieInElenco);
        spnTipologia.setAdapter(dataAdapterTipologia);
    }


    public void LoadPreferences(){
        /// Recupero le preferenze
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // The preference is stored as a string, so it is converted with DGen.StringToInt before
        // the zero check.
        lunghezzapassword= DGen.StringToInt(sharedPrefs.getString("lunghezzapassword", "32"));
        if (lunghezzapassword==0){
            lunghezzapassword=32;
        }

            /// recupero anche la password cifrata
            String pwdCrypted = sharedPrefs.getString("password", "");
            if (pwdCrypted.length()>0) {
                try {
                    byte[] decryptedBytes = DAES256Cipher.decrypt(DAES256Cipher.generateIVBase(), DAES256Cipher.KEY_DEFAULT.getBytes("UTF-8"), Base64.decode(pwdCrypted.getBytes("UTF-8"), Base64.DEFAULT));
                    KEY =new String(decryptedBytes, "UTF-8");
                } catch (IllegalBlockSizeException e) {
                    e.printStackTrace();
                } catch (BadPaddingException e) {
                    e.printStackTrace();
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
       super.onCreate(savedInstanceState);
       //inizializzo il view
        myFragmentView = inflater.inflate(R.layout.add_password, container, false);
       // The orientation is captured once per view creation; the menu and the save and delete
       // flows read this flag later.
       if (getResources().getConfiguration().orientation== Configuration.ORIENTATION_PORTRAIT){
           portrait=true;
       } else {
           portrait=false;
       }

// Preferences load before any database access below, so the spinner refresh already opens the
// DataSource with the decrypted KEY.
LoadPreferences();

        Log.i("ON CREATEVIEW ADD SCHEDA","");

         // faccio riferimento a tutti i campi della view
        spnTipo = (Spinner) myFragmentView.findViewById(R.id.spntipo);
        // Filling the spinner here builds both maps before visualizzaScheda needs them.
        TipologiaRefreshSpinner(spnTipo);

        edtNome = (EditText) myFragmentView.findViewById(R.id.edtNome);

        edtLogin = (EditText) myFragmentView.findViewById(R.id.edtlogin);

        edtPassword = (EditText) myFragmentView.findViewById(R.id.edtpassword);
        edtMemo = (EditText) myFragmentView.findViewById(R.id.edtmemo);
        chkVisualizza = (CheckBox) myFragmentView.findViewById(R.id.Chkvisualizzapwd);
        edtwww = (EditText) myFragmentView.findViewById(R.id.edtwww);
        
        bttgeneraPwd = (Button) myFragmentView.findViewById(R.id.bttgenerapwd);
        // Replaces the password field with a new random string of lunghezzapassword characters.
        bttgeneraPwd.setOnClickListener(new View.OnClickListener() {
            // Creo un nuovo listener per la password generata
            @Override
            public void onClick (View v){
                edtPassword.setText(generaPasswordCasuale(lunghezzapassword));
            }
        });
        // A null transformation shows the password as plain text, and the password transformation
        // masks it again; after each switch the cursor goes back to the end of the text.
        chkVisualizza.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
          if (isChecked){
              edtPassword.setTransformationMethod(null);
              edtPassword.setSelection(edtPassword.getText().length());
          } else {
              edtPassword.setTransformationMethod(new PasswordTransformationMethod());
              edtPassword.setSelection(edtPassword.getText().length());
          }
            }
        });
        imgScheda = (ImageView) myFragmentView.findViewById(R.id.imgscheda);
        // Tapping the image enters edit mode if needed and opens CambiaIconaDialog with the
        // current icon and colour. This fragment is the target, so the dialog's result comes back
        // through onActivityResult with DIALOG_FRAGMENT.
        imgScheda.setOnClickListener(new View.OnClickListener() {
       @Override
        public void onClick (View v){
       if (!edtNome.isEnabled()){
           abilitaCampi(true);

       }
       getActivity().invalidateOptionsMenu();
       DialogFragment dialog = CambiaIconaDialog.newInstance();
       Bundle bdl = new Bundle();
       bdl.putInt("iconadacambia",(int)schedaPassata.getpImmagine());
       bdl.putInt("coloredacambia",(int)schedaPassata.getpColore());

       dialog.setArguments(bdl);
       dialog.setTargetFragment(Add_Scheda.this, DIALOG_FRAGMENT);
       dialog.show(getFragmentManager(), "dialog");
           }
        });

        return myFragmentView;

    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState){
       // Runs after onCreateView, so the widgets exist when visualizzaScheda fills them. It adds
       // three default types when the database has none.
       super.onActivityCreated(savedInstanceState);
        // verifico se è la prima installazione e poniamo dei valori già di default
          DataSource dataSource = new DataSource(getActivity());
        // verifico se la tipologia presente
        dataSource.open(KEY);
        int quantitatipologie =  dataSource.getAlltipologia(KEY).size();

        if (quantitatipologie==0){
            dataSource.addTipologia(KEY, "WWW");
            dataSource.addTipologia(KEY, "Email");
            dataSource.addTipologia(KEY, "Cloud");
        }
        dataSource.close();
        // Without this call, onCreateOptionsMenu and onOptionsItemSelected would not be called for
        // this fragment.
        setHasOptionsMenu(true);
        visualizzaScheda(idSchedaPassata);
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Inflate the menu; this adds items to the action bar if it is present.
        inflater.inflate(R.menu.add_password_menu, menu);
        // Menu items are chosen by index, not ID: index 1 is visible only while editing and index
        // 2 only while viewing. Index 0 is hidden in landscape.
        if (edtNome.isEnabled()){

            menu.getItem(1).setVisible(true);
            menu.getItem(2).setVisible(false);
        }
        else {
            menu.getItem(1).setVisible(false);
            menu.getItem(2).setVisible(true);
        }
        if (!portrait){
            // se non è in verticale nascondo la prima voce
            menu.getItem(0).setVisible(false);
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        switch (id){
            // Cancel leaves the fragment by popping the back stack; unsaved edits are not written.
            case R.id.action_pwd_cancel:
                getActivity().getFragmentManager().popBackStack();
                break;
            case R.id.action_pwd_edit:
                abilitaCampi(true);
                getActivity().invalidateOptionsMenu();
                break;
            // Delete acts only on saved records (ID > 0) and asks for confirmation first. The
            // Scheda passed to deleteScheda carries only the ID. The change time and the modified
            // flag are then saved through DGen.
            case R.id.action_pwd_delete:
                if (idSchedaPassata>0){
                    // The context is captured now because the confirm listener runs later, after
                    // the user answers.
                    final Context con= getActivity();
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setMessage(getActivity().getResources().getString(R.string.confermacancellazione))
                            .setCancelable(false)
                            .setPositiveButton(getActivity().getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    Scheda scheda= new Scheda();
                                    scheda.setpIdScheda(idSchedaPassata);
                                    DataSource dataSource1= new DataSource(con);
                                    dataSource1.open(KEY);
                                    dataSource1.deleteScheda(scheda);
                                    DGen.SavePreferencesLong("dateDBLocale", System.currentTimeMillis(), con);
                                    DGen.SavePreferencesBoolean("DBmodificato", true, con);
                                    dataSource1.close();
                                    dialog.cancel();
                                    // In portrait this fragment is removed by its "FRS" tag once
                                    // the record is gone.
                                    if (portrait) {
                                        FragmentTransaction ftr = getActivity().getFragmentManager().beginTransaction();
                                        Fragment list = getFragmentManager().findFragmentByTag("FRS");
                                        ftr.remove(list).commit();
                                    }
                                }
                            })
                            .setNegativeButton(getActivity().getResources().getString(R.string.annulla), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                }
                            });
                    builder.show();

                }
                break;
            case R.id.action_pwd_save:
                int pos = spnTipo.getSelectedItemPosition();
                // Turns the selected position into a type ID through the reverse map. A position
                // with no entry makes get return null, and Long.parseLong then throws.
                Long pIDtipologia = Long.parseLong(HashTipologiaListtoID.get("" + pos));

                // The record keeps the colour and image held in schedaPassata; these two fields
                // are only reset here.
                coloredacambia=1;
                iconadacambia=1;
                DataSource dataSource = new DataSource(getActivity());

                dataSource.open(KEY);
                // A new record is inserted when DGen.isProInstalled is true or the current count
                // is at most 10. For example, a count of 10 passes and an 11th record is added; a
                // count of 11 shows the purchase dialog instead.
                if (idSchedaPassata<0) {

                    int pipi=dataSource.contaschede();
                    boolean test=false;
                      if (DGen.isProInstalled(getActivity(), getString(R.string.prokeypackage))){
                          test=true;
                      } else {
                          if (pipi>10){

                          } else {
                              test=true;
                          }
                      }

                   if (test){
                        dataSource.open(KEY);
                        // The usage count starts at 0, and both timestamps take the current time.
                        // The returned ID is stored, so the next save updates this record instead
                        // of inserting again.
                        idSchedaPassata = dataSource.addScheda(KEY, pIDtipologia, edtNome.getText().toString(), edtMemo.getText().toString(), edtLogin.getText().toString(), edtPassword.getText().toString(), System.currentTimeMillis(), 0, System.currentTimeMillis(), schedaPassata.getpColore(), edtwww.getText().toString(), schedaPassata.getpImmagine());
                        Activity con = getActivity();
                        DGen.SavePreferencesLong("dateDBLocale", System.currentTimeMillis(), con);
                        DGen.SavePreferencesBoolean("DBmodificato", true, con);
                        dataSource.close();
                    } else {
                       DGen.dialogbuy(getActivity(),getString(R.string.limitegratuitonumerorecord),getString(R.string.linkbuy));


                   }
                }

                else {
                    // update della tabella

                    dataSource.open(KEY);

                    // An update keeps the record's existing usage count and refreshes both
                    // timestamps.
                    dataSource.aggiornaschedaDaItem(KEY, idSchedaPassata, pIDtipologia, edtNome.getText().toString(), edtMemo.getText().toString(), edtLogin.getText().toString(), edtPassword.getText().toString(), System.currentTimeMillis(), schedaPassata.getpNumeroUtilizzo(), System.currentTimeMillis(), schedaPassata.getpColore(), edtwww.getText().toString(), schedaPassata.getpImmagine());
                    Activity con = getActivity();
                    DGen.SavePreferencesLong("dateDBLocale", System.currentTimeMillis(), con);
                    DGen.SavePreferencesBoolean("DBmodificato", true, con);
                    dataSource.close();
                }
            // After either save branch the form returns to view mode; in portrait the fragment
            // also leaves the screen.
            abilitaCampi(false);
            getActivity().invalidateOptionsMenu();
            if (portrait){
                getActivity().getFragmentManager().popBackStack();
            }
           break;
    default:
                return super.onOptionsItemSelected(item);

        }

        return true;

    }



   /// funz generale

    public void abilitaCampi(boolean abilita){
        // Switches every editable widget together; other methods read edtNome's state as the
        // edit-mode flag. The checkbox and the image stay clickable in both modes.
        spnTipo.setEnabled(abilita);
        edtNome.setEnabled(abilita);
        edtLogin.setEnabled(abilita);
        edtPassword.setEnabled(abilita);
        edtMemo.setEnabled(abilita);
        edtwww.setEnabled(abilita);
        bttgeneraPwd.setEnabled(abilita);

    }

/// Generatore di password Casuale

/**
 * Generatore di numeri casuali
 */

    private static final SecureRandom rnd = new SecureRandom();

      /**
       * Builds the password from code points 32 to 126: the end value 127 is exclusive, and with
       * both letter and number flags false every character in that range can appear. Characters
       * are drawn from the shared SecureRandom; a length of 32 gives 32 characters.
       */
      public String generaPasswordCasuale(int lunghezza) {
          // caratteri ASCII stampabili, come randomAscii, ma con un generatore sicuro
          return RandomStringUtils.random(lunghezza, 32, 127, false, false, null, rnd);
          }


    

    @Override
    public void onPause(){
        super.onPause();
       }
    /**
     * In edit mode, the copies taken in onStop are put back into the form. Before any stop these
     * copies are unset and tipo is 0. In view mode the record is reloaded from the database.
     */
    public void onResume(){
        Log.i("ADD ON RESUME","ON RESUME");
        super.onResume();
        if (edtNome.isEnabled()) {
            edtNome.setText(sNome);
            edtLogin.setText(Slogin);
            edtPassword.setText(sPassword);
            edtMemo.setText(sMemo);
            edtwww.setText(sWww);
            chkVisualizza.setChecked(visualizza);
            // The spinner is rebuilt before the saved position is selected, so the position refers
            // to the current type list.
            TipologiaRefreshSpinner(spnTipo);
            spnTipo.setSelection(tipo);

        } else {
           // visualizzo la scheda
            visualizzaScheda(idSchedaPassata);
        }
    }
    @Override
    public void onStop() {
        // Copies the form only while editing, so a shown record is never replaced by stale copies
        // when the screen comes back.
        super.onStop();
        //  salvo i valori dei campi in modifica

        if (edtNome.isEnabled()) {
            sNome=edtNome.getText().toString();
            Slogin=edtLogin.getText().toString();
            sPassword=edtPassword.getText().toString();
            sMemo=edtMemo.getText().toString();
            sWww=edtwww.getText().toString();
            tipo=spnTipo.getSelectedItemPosition();
            visualizza=chkVisualizza.isChecked();
        }
    }



    @Override
    public void onDestroy() {
        super.onDestroy();

    }





    @Override
    public void onActivityResult(int requestCode, int resultCode,
                                 Intent data) {
        // Reloads the preferences, which refreshes KEY and the password length, before handling
        // the result.
        LoadPreferences();

        Log.i("RESULT_DA_CAMBIA0",requestCode+"/"+resultCode);

        if (requestCode == DIALOG_FRAGMENT) {
            if (resultCode == Activity.RESULT_OK) {
                // recupero con le sharedpreferences icona e colore da salvare nella scheda
                SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(getActivity());


                // The chosen icon and colour come from default shared preferences, with 1 as the
                // default for each. They update the image and schedaPassata at once but reach the
                // database only on the next save.
                iconadacambia=  sharedPrefs.getInt("iconadacambia", 1);
                coloredacambia=  sharedPrefs.getInt("coloredacambia", 1);
                Log.i("RESULT_DA_CAMBIA",iconadacambia+"/"+coloredacambia);

               DGen.aggiornaImmagine(imgScheda, coloredacambia, iconadacambia, (int)getResources().getDimension(R.dimen.arrotandaangoli), getActivity());
                schedaPassata.setpColore(coloredacambia);
                schedaPassata.SetpImmagine(iconadacambia);
                Log.i("RESULT_DA_CAMBIA",iconadacambia+"/"+coloredacambia);

            }

        }

    }

} /// chiudo la classe

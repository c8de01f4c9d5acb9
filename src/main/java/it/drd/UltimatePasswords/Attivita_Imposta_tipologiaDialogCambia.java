/*
 * Dialog that renames one category. onCreateDialog reads "idTipologia" and "password" from its
 * arguments, so setArguments must be called before it is shown. It opens its own DataSource, loads
 * the category and pre-fills the text field. Save writes the new description, closes the source
 * and calls TipologiaDaDialog on the host, which therefore has to be an Attivita_Imposta_tipologia
 * for the cast to succeed.
 */
package it.drd.UltimatePasswords;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import java.util.HashMap;

public class Attivita_Imposta_tipologiaDialogCambia extends DialogFragment {

    public long idTipo;
    public Context context;
    public Tipologia tipologia;
    public String password;
    DataSource mDataSource;
    public EditText edtnome;

    public  HashMap<String , String> HashTipologiaIDtoList = new HashMap<String, String>();
    public  HashMap<String , String> HashTipologiaListtoID = new HashMap<String, String>();
    public String crescente = "ASC";


    public static Attivita_Imposta_tipologiaDialogCambia newInstance() {

        Attivita_Imposta_tipologiaDialogCambia frag = new Attivita_Imposta_tipologiaDialogCambia();

        return frag;
    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        Bundle mArgs = getArguments();
        // These keys must match the ones the host puts in the bundle; a missing long reads as 0.
        idTipo = mArgs.getLong("idTipologia");
        password = mArgs.getString("password");
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View view = getActivity().getLayoutInflater().inflate(R.layout.edit_text_dialog_tipologia, null);
        context = getActivity();


        mDataSource = new DataSource(context);
        mDataSource.open(password);

        // The category comes from the database, not from the caller, so the field shows the
        // currently stored description.
        tipologia = mDataSource.getTipologiaOrdinataFromID(password, idTipo, crescente);

        builder.setView(view);
        builder.setTitle(getString(R.string.titolotipologia));

        edtnome = (EditText) view.findViewById(R.id.edt_info_dialognome);
        edtnome.setText(tipologia.getpDescrizioneTipologia());



        builder.setPositiveButton(getString(R.string.Salva),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The text is saved as typed, empty included, and the source is then
                        // closed before the host list is reloaded.
                        mDataSource.aggiornaTipologiaDaItem(password, tipologia.getpIdTipologia(), edtnome.getText().toString());
                        mDataSource.close();
                        dialog.dismiss();

                        ((Attivita_Imposta_tipologia) getActivity()).TipologiaDaDialog();

                        dialog.dismiss();
                    }
                });

        builder.setNegativeButton(getString(R.string.annulla),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog,  int which) {
                        dialog.dismiss();
                    }
                });


        // show() both creates and displays the dialog, and the same instance is returned for the
        // fragment to manage.
        return builder.show();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

        super.onSaveInstanceState(outState);
    }


}

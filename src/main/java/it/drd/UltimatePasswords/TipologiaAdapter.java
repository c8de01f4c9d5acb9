/*
 * ArrayAdapter over a String array that inflates one settings row per position and puts the string
 * at that position into the row's TextView.
 */
package it.drd.UltimatePasswords;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

class TipologiaAdapter extends ArrayAdapter<String> {

	String[] elencoTipologia;
	private final Context context;
	int numero;

	public TipologiaAdapter(Context context, String[] values) {
		super(context, R.layout.fragment999_list_view_custom_tipologia_setting, values);
		this.context = context;
		// Keeps its own reference to the array, which getView indexes by position.
		this.elencoTipologia = values;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// A fresh row is inflated on each call. Passing false leaves attaching the row to the
		// list, while still using the parent for layout parameters.
		View rowView = inflater.inflate(R.layout.fragment999_list_view_custom_tipologia_setting, parent, false);
		TextView txtTipologiasetting = (TextView) rowView.findViewById(R.id.txttipologia_setting);
		txtTipologiasetting.setText(elencoTipologia[position]);
		return rowView;
	}
}

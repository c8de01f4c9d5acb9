/*
 * Shows the saved password entries as a list, reloading them from DataSource whenever the sort
 * spinner, the search text or onResume asks for it. LoadPreferences decrypts the stored password
 * into both password and KEY. KEY opens the DataSource and password filters the query, so
 * LoadPreferences must run before any reload. Taps on an entry and the "new" action are passed to
 * the host activity through the visualizzaScheda callback captured in onAttach. The options menu
 * also opens settings and starts a Dropbox settings download, or authentication when no token
 * exists.
 */
package it.drd.UltimatePasswords;

import android.app.ActionBar;
import android.app.Activity;
import android.app.ListFragment;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.Spinner;

import java.io.UnsupportedEncodingException;
import java.util.List;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;

public class FragmentPasswordList extends  ListFragment  {


	/**
	 * Assigned from getListView() in onActivityCreated; reloads that run before then have no list
	 * to fill.
	 */
	public ListView listview1 ;

	private static final int RESULT_SETTING = 112;

	/**
	 * Holds the decrypted password, or "" when none is stored; keeps its previous value if
	 * decryption throws.
	 */
	public String password;

	public boolean loginpositivo;
	public List<Scheda> elencoScheda;
	public SchedaAdapter schAdapter ;

	public SearchView searchView ;
	public  Spinner spnSorting;


	/**
	 * Key handed to DataSource.open; LoadPreferences and onActivityResult replace it with the
	 * decrypted password.
	 */
	protected String KEY="111";

	/**
	 * Opens a fresh DataSource, fetches entries matching filtro in the order given by sorting, and
	 * rebuilds the adapter around that same list, so click positions index directly into
	 * elencoScheda.
	 */
	public void adapterSortingModulare ( ListView listview1,String filtro ,int sorting) {
		DataSource dataSource = new DataSource(getActivity());
		dataSource.open(KEY);
		elencoScheda = dataSource.getAllSchedaSearchEstesaModulare(password, filtro,sorting);
		schAdapter = new SchedaAdapter(getActivity(),R.layout.custum_row_view_listscheda, elencoScheda);
		 listview1.setAdapter(schAdapter);
		 dataSource.close();
	}




	public void refreshAdapter(ListView listview1,String filtro,int sorting)
	{
		adapterSortingModulare(listview1,filtro,sorting);
	}
	
	
	
	
	/**
	 * Decoding order is Base64 text to bytes, then AES decryption with DAES256Cipher's fixed IV
	 * helper and KEY_DEFAULT, then UTF-8 text.
	 */
	public void LoadPreferences() {
		
		
		

		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(getActivity());

		loginpositivo = prefs.getBoolean("loginpositivo", false);

		// the stored password is AES-encrypted and Base64-encoded
		String pwdCrypted = prefs.getString("password", "");
		// An empty stored value means no password is set, so password becomes "" and KEY is left
		// as it was.
		if (pwdCrypted.length() > 0) {
			try {
				final byte[] ivBytes = DAES256Cipher.generateIVBase();
				final byte[] keyBytes = DAES256Cipher.KEY_DEFAULT
						.getBytes("UTF-8");
				byte[] decodedValue = Base64.decode(pwdCrypted.getBytes("UTF-8"),Base64.DEFAULT);
				byte[] decryptedByteValue = DAES256Cipher.decrypt(ivBytes, keyBytes, decodedValue);
				// The chained assignment keeps the list query password and the database key
				// identical.
				password=KEY=new String(decryptedByteValue, "UTF-8");
			} catch (IllegalBlockSizeException e) {


				e.printStackTrace();
			} catch (BadPaddingException e) {


				e.printStackTrace();
			} catch (UnsupportedEncodingException e) {


				e.printStackTrace();
			} 
		
		} else
			password = "";

	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View view = inflater.inflate(R.layout.activity_main, container, false);
	
		
		
		
			
		
			
			
			
			// Captured here because onActivityCreated reads spnSorting to set its default and
			// listener.
			spnSorting=(Spinner) view.findViewById(R.id.spnSorting);
			LoadPreferences();
		
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		
		super.onActivityCreated(savedInstanceState);
		
		
		// Reloads the key right before any list load triggered by the spinner listener below.
		LoadPreferences();

		
		
		
		setHasOptionsMenu(true);
		
		

		listview1 = getListView();

		 listview1.setOnItemClickListener(new
		 AdapterView.OnItemClickListener() {
		 @Override
		 public void onItemClick(AdapterView<?> parent, final View view, int
		 position, long id) {
		 // The adapter was built from elencoScheda, so the row position is the entry's index in
		 // it.
		 Scheda scheda = elencoScheda.get(position);
		 mostraScheda.visualizzaSchedaf(scheda.getpIdScheda());

		 }

		 });
		 
		 
		 spnSorting.setSelection(2);
		 
		 spnSorting.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
		 {

		 @Override
		 public void onItemSelected(AdapterView<?> parentView, View
		 selectedItemView, int position, long id) {
		 Log.i("Spinner ordinamento",""+position);
		 // Stores the chosen sort position in preferences under "spnselezioneposizione".
		 DGen.SavePreferencesInt("spnselezioneposizione",position, getActivity());
		  // The SearchView is only created in onCreateOptionsMenu, which may not have run yet, so
		  // an empty filter is used until it exists.
		  refreshAdapter(listview1,searchView == null ? "" : searchView.getQuery().toString(),position);
		 }

		 @Override
		 public void onNothingSelected(AdapterView<?> parentView) {
		 
		 }

		 });

	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.passwordlist, menu);

		SearchManager searchManager = (SearchManager) getActivity()
				.getSystemService(Context.SEARCH_SERVICE);
		searchView = (SearchView) menu.findItem(R.id.action_search)
				.getActionView();

		 searchView.setLayoutParams(new ActionBar.LayoutParams(Gravity.RIGHT));
		searchView.setSearchableInfo(searchManager
				.getSearchableInfo(getActivity().getComponentName()));
		searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
			@Override
			public boolean onQueryTextSubmit(String query) {
				// Returning false lets SearchView carry out its default submit handling after the
				// list is reloaded.
				refreshAdapter(listview1,query,spnSorting.getSelectedItemPosition());
				return false;
			}

			@Override
			public boolean onQueryTextChange(String newText) {
				// Every keystroke reloads the list with the current text and the spinner's sort
				// order.
				refreshAdapter(listview1,newText,spnSorting.getSelectedItemPosition());
				return false;
			}
		});
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.action_new:
			// An id of -1 asks the host to show an empty entry for creation.
			mostraScheda.visualizzaSchedaf(-1);
			return true;

		case R.id.action_settings:
			Intent settings = new Intent(getActivity(), UserSettingActivity.class);
			startActivityForResult(settings, RESULT_SETTING);
			
			return true;

			case R.id.sync:
				// With a stored token, downloads the remote settings file to its local path;
				// otherwise starts Dropbox connection or authentication.
				if (DDroboxGen_New.hasToken(getActivity())) {
	
					String FILE_NAME_CONFIG=DDroboxGen_New.FILE_SETTING_DROPBOX;
					String filename = DDroboxGen_New.percorsoLocaleFileSetting(getActivity());
					DBDownloadFileAsinch_new oDBFileDownloadAsync = new DBDownloadFileAsinch_new(
							getActivity(), DDroboxGen_New.mDbxClient, FILE_NAME_CONFIG, filename,
							false, true, true, 0, null);
					oDBFileDownloadAsync
					.execute();
			
				}
				else
					DDroboxGen_New.connettiDropboxOAutentica(getActivity());
				return true;
				
		default:
			// Every other item is also reported as handled.
			return true;
			
		}

	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		
		Log.i("FRAGMENTLIST ON RESUME", "ON RESUME");
		super.onResume();
	
		
		try {
			// Reloads with no filter on every resume; any exception is only logged and the current
			// list stays.
			refreshAdapter(listview1,"",spnSorting.getSelectedItemPosition() );
		} 
		catch (Exception e) {
			Log.i("FRAGMENTLIST  ON RESUME", "ERRORE/");
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.i("MAIn ON destroy", "DESTROY");

	}

	/**
	 * Must be implemented by the host activity to receive the id of the entry to show.
	 */
	public interface visualizzaScheda {
		public void visualizzaSchedaf(long id);
	}

	private visualizzaScheda mostraScheda;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		Log.i("ONATTACH", "ONATTACH");

		try {
			// If the activity does not implement the interface, the cast failure is only logged
			// and mostraScheda stays null.
			mostraScheda = (visualizzaScheda) activity;
		} catch (ClassCastException e) {
			Log.i("ERRORE_____", e.getMessage());
		}
	}


	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	
		// Settings can change the stored password, so preferences are reloaded before the request
		// code is examined.
		LoadPreferences();

		 switch(requestCode) {
		 
		 case RESULT_SETTING:
			 if(password.length()>0)
			 { KEY=password;
			 }
			 Log.i("FRAGMENTLISTRESULT", "xxxxxxxxxxxxxxxxxxxxxxxxx");
			 break;
		 }	 
	}

}

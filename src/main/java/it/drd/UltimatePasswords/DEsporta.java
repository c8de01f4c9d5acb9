/*
 * Exports the user's password records to an Excel file on external storage using jxl.
 * esportaSchedeExcel shows a non-cancelable spinner and then, on a background thread, creates the
 * workbook and writes the header row. It loads the type descriptions into the static HashTipologia
 * map, reads every record through DataSource and writes one row per record. The map must be filled
 * before any row is written, because each row looks up its type description there.
 */
package it.drd.UltimatePasswords;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;

import jxl.Workbook;
import jxl.write.Label;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;
import jxl.write.WriteException;
import jxl.write.biff.RowsExceededException;

public class DEsporta {

	/**
	 * Maps a type id, as a decimal string, to its description. It is shared state, filled by
	 * creaHashTipologia and read by aggiungiSchedaExcel; it is never cleared, so a later export
	 * overwrites the same keys.
	 */
	public static HashMap<String, String> HashTipologia  = new HashMap<String, String>();
	
	public static void creaHashTipologia(final Context context,final String PasswordDaUtilizzare){
	//apro il database
	DataSource datasource = new DataSource(context);
	    datasource.open("");
	    
	    List<Tipologia> values = datasource.getAlltipologia(PasswordDaUtilizzare);
	   
	    
	    
	    int tot = values.size();
	    
	    for (int i =0;i<tot;i++)
	    {
	      // The key is the id concatenated to an empty prefix, so id 3 becomes "3";
	      // aggiungiSchedaExcel must build its lookup key the same way.
	      HashTipologia.put(""+values.get(i).getpIdTipologia() ,values.get(i).getpDescrizioneTipologia());
	    	
	    }
	    datasource.close();

	   
	}
	
	/**
	 * Writes the header row at row 0, columns 0 to 6, in the same column order that
	 * aggiungiSchedaExcel uses for data rows.
	 */
	public static void aggiungiLabelExcel(Context ctx,WritableSheet sheet){
		
		
		
		String nomecampo = ctx.getString(R.string.coo_idpassword);
		
		Label lbid = new Label(0,0,nomecampo);
		
		nomecampo = ctx.getString(R.string.coo_nome);
		
		Label lbnome = new Label(1,0,nomecampo);
		
		nomecampo = ctx.getString(R.string.coo_login);
		
		Label lblogin = new Label(2,0,nomecampo);
		
		nomecampo = ctx.getString(R.string.coo_password);
		
		Label lbpassword = new Label(3,0,nomecampo);
		
		nomecampo = ctx.getString(R.string.coo_www);
		
		Label lbwww= new Label(4,0,nomecampo);
		
		nomecampo = ctx.getString(R.string.coo_note);
		
		Label lbnote = new Label(5,0,nomecampo);
		
		nomecampo = ctx.getString(R.string.coo_tipo);
		
		Label lbtipo= new Label(6,0,nomecampo);

		try {
		
			
			sheet.addCell(lbid);
			sheet.addCell(lbnome);
			sheet.addCell(lblogin);
			sheet.addCell(lbpassword);
			sheet.addCell(lbwww);
			sheet.addCell(lbnote);
			sheet.addCell(lbtipo);
			
		} catch (RowsExceededException e) {
			
			e.printStackTrace();
		} catch (WriteException e) {
			
			e.printStackTrace();
		}
	
	}
	
	public static void aggiungiSchedaExcel(WritableSheet sheet,int riga,Scheda scheda){
		
		// The id goes in as a numeric cell and the other fields as text. Column 6 gets the type
		// description from HashTipologia, which is null when the record's type id was not loaded.
		jxl.write.Number number = new jxl.write.Number(0, riga, scheda.getpIdScheda());
		Label label = new Label(1, riga, scheda.getpNomeServizio());
		Label label2 = new Label(2, riga, scheda.getpLogin());
		Label label3 = new Label(3, riga, scheda.getpPassword());
		Label label4 = new Label(4, riga, scheda.getpWww());
		Label label5 = new Label(5, riga, scheda.getpDescrizioneScheda());
		Label label6 = new Label(6, riga, HashTipologia.get(""+scheda.getpIdTipologia()));
		try {
			sheet.addCell(number);
			sheet.addCell(label);
			sheet.addCell(label2);
			sheet.addCell(label3);
			sheet.addCell(label4);
			sheet.addCell(label5);
			sheet.addCell(label6);
		} catch (RowsExceededException e) {
			
			e.printStackTrace();
		} catch (WriteException e) {
			
			e.printStackTrace();
		}
		
	}
	
	
	public static void esportaSchedeExcel(final Context ctx, final String Password){
		
		final ProgressDialog pg_data = new ProgressDialog(ctx);
	
		pg_data.setCancelable(false);
		pg_data.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		pg_data.setTitle(ctx.getString(R.string.coo_ProgressbartitlePssword));
		pg_data.show();
		
		Log.i("PRIMA THREAD", "INIZIO EXPORT");
		final Handler handler = new Handler();
			
		Thread thread = new Thread(new Runnable()
			
		{  public void run(){
			Log.i("INIZIO", "INIZIO EXPORT");
			try {
				
					File folder = new File(Environment.getExternalStorageDirectory()+ "/backup/password/" );
					boolean success = true;
					if (!folder.exists()) {
					    success = folder.mkdirs();
					}
					// se la cartella non puo' essere creata si registra l'errore e si prosegue comunque
					if (!success) {
						new IOException("Cannot create dir " + folder.getAbsolutePath()).printStackTrace();
					}
						
						
						// The file path is relative to the external storage root and is built by
						// joining two string resources.
						String nomefile = ctx.getString(R.string.pathbackup) + ctx.getString(R.string.clientifile);
						
						File fileroot = Environment.getExternalStorageDirectory();
						
						File file = new File(fileroot,nomefile); 
						WritableWorkbook workbook = Workbook.createWorkbook(file);
				        WritableSheet sheet;
						sheet = workbook.createSheet(ctx.getString(R.string.app_name), 0);
					
					    aggiungiLabelExcel(ctx,sheet);
					    // This call must come before the row loop, since aggiungiSchedaExcel reads
					    // the map it fills.
					    creaHashTipologia(ctx,Password);
					    
					    DataSource datasource = new DataSource(ctx);
					    datasource.open(Password);
					    Log.i("madatasource",""+datasource);
				        List<Scheda> values = datasource.getAllScheda(Password);
				        // The records are already held in the list, so the database can be closed
				        // before the rows are written.
				        datasource.close();
				        
				        int tot = values.size();
				        
				         for (int i =0;i<tot;i++)
					  {
				        	// Rows are offset by one because row 0 holds the headers, so record 0
				        	// goes to row 1.
				        	aggiungiSchedaExcel(sheet, i+1, values.get(i));
					  }	
				        
					  
					  	
					  	
					
				    	workbook.write();
        

					    // close has its own try because jxl's WriteException is not an
					    // IOException, so the outer catch would not handle it.
					    try {
							workbook.close();
						} catch (WriteException e) {
							Log.i("INIZIO", "WriteException EXPORT /"+e.getMessage());
							e.printStackTrace();
						}
					
				
					
			} catch (IOException e) {
				// An IO failure skips the remaining workbook steps, but control still reaches the
				// dismiss below, so the spinner closes.
				Log.i("INIZIO", "IOException EXPORT /"+e.getMessage());
				e.printStackTrace();
			}
			
			
			Log.i("FINE", "FINE EXPORT");
			pg_data.dismiss();
			
		    
		
		}			
	  }
	);
	thread.start();
	
	}
	
	
	
	
	
	
	
	
	
}

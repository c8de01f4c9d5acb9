/*
 * Shows a dialog where the user picks one of eight icons and one of eight colours, previewing the
 * pair in a single image before saving it. onCreateDialog reads the starting icon and colour from
 * the fragment's arguments, wires the eight image views to set the icon and the eight buttons to
 * set the colour, and keeps both picks in two fields that the listeners overwrite. Save writes the
 * two picks to preferences under the same keys the arguments use and calls the target fragment's
 * onActivityResult with RESULT_OK, while Cancel reports RESULT_CANCELED. A caller must therefore
 * set arguments and a target fragment before showing it.
 */
package it.drd.UltimatePasswords;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

public class CambiaIconaDialog extends DialogFragment {
	
	/**
	 * img1 to img8 are the icon choices, imgfin previews the current icon and colour, and btt1 to
	 * btt8 are the colour choices; all are looked up from the inflated layout in onCreateDialog
	 * and stay null until then.
	 */
	public ImageView img1,img2,img3,img4,img5,img6,img7,img8,imgfin;
	public Button btt1,btt2,btt3,btt4,btt5,btt6,btt7,btt8;
	
	/**
	 * Current picks, numbered 1 to 8; the defaults are replaced by the argument values as soon as
	 * the dialog is built, and Save writes whatever the listeners last set.
	 */
	public int iconaselezionata=1;
	public int coloreselezionato=1;

	/**
	 * Set to the host activity in onCreateDialog and read by tuttiBordiBottoni and every listener,
	 * so none of them may run before that assignment.
	 */
	Context context;
	
	/**
	 * Returns a fragment with no arguments, and getArguments() would then be null in
	 * onCreateDialog; the caller has to attach a bundle holding "iconadacambia" and
	 * "coloredacambia" first.
	 */
	public  static CambiaIconaDialog newInstance() {
		CambiaIconaDialog frag = new CambiaIconaDialog();
        return frag;
	}
	

/**
 * Gives button n the look produced by creaBordiOrrotondatiPassword with index n and the shared
 * corner radius, so each colour button shows the colour number it stands for; the colour listeners
 * later apply the same call to the preview.
 */
public void tuttiBordiBottoni(){
	// produco i bordi arrotondati
	DGen.creaBordiOrrotondatiPassword(btt1, 1, (int)this.getResources().getDimension(R.dimen.arrotandaangoli), context);
	DGen.creaBordiOrrotondatiPassword(btt2, 2, (int)this.getResources().getDimension(R.dimen.arrotandaangoli), context);
	DGen.creaBordiOrrotondatiPassword(btt3, 3, (int)this.getResources().getDimension(R.dimen.arrotandaangoli), context);
	DGen.creaBordiOrrotondatiPassword(btt4, 4, (int)this.getResources().getDimension(R.dimen.arrotandaangoli), context);
	DGen.creaBordiOrrotondatiPassword(btt5, 5, (int)this.getResources().getDimension(R.dimen.arrotandaangoli), context);
	DGen.creaBordiOrrotondatiPassword(btt6, 6, (int)this.getResources().getDimension(R.dimen.arrotandaangoli), context);
	DGen.creaBordiOrrotondatiPassword(btt7, 7, (int)this.getResources().getDimension(R.dimen.arrotandaangoli), context);
	DGen.creaBordiOrrotondatiPassword(btt8, 8, (int)this.getResources().getDimension(R.dimen.arrotandaangoli), context);
}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Bundle.getInt returns 0 for a missing key, so a bundle lacking either key starts the
		// dialog with pick 0 rather than the field default 1.
		iconaselezionata=getArguments().getInt("iconadacambia");
		coloreselezionato=getArguments().getInt("coloredacambia");
	

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
  
        View v = inflater.inflate(R.layout.icona_colore_scheda, null);
        // Must come before tuttiBordiBottoni and aggiornaImmagine below, which both read this
        // field.
        context = getActivity();
        builder.setView(v);

        builder.setTitle(getString(R.string.cambiaicona));

        img1 = (ImageView) v.findViewById(R.id.imageView1);
        img2 = (ImageView) v.findViewById(R.id.imageView2);
        img3 = (ImageView) v.findViewById(R.id.imageView3);
        img4 = (ImageView) v.findViewById(R.id.imageView4);
        img5 = (ImageView) v.findViewById(R.id.imageView5);
        img6 = (ImageView) v.findViewById(R.id.imageView6);
        img7 = (ImageView) v.findViewById(R.id.imageView7);
        img8 = (ImageView) v.findViewById(R.id.imageView8);
        imgfin = (ImageView) v.findViewById(R.id.imgfin);
        btt1 = (Button) v.findViewById(R.id.button1);
        btt2 = (Button) v.findViewById(R.id.button2);
        btt3 = (Button) v.findViewById(R.id.button3);
        btt4 = (Button) v.findViewById(R.id.button4);
        btt5 = (Button) v.findViewById(R.id.button5);
        btt6 = (Button) v.findViewById(R.id.button6);
        btt7 = (Button) v.findViewById(R.id.button7);
        btt8 = (Button) v.findViewById(R.id.button8);
        
        tuttiBordiBottoni();
        
        // Draws the starting preview from both argument values at once; after this, the icon and
        // colour listeners update it separately.
        DGen.aggiornaImmagine(imgfin, coloreselezionato, iconaselezionata,(int)this.getResources().getDimension(R.dimen.arrotandaangoli), context);
		
        
        img1.setOnClickListener(new View.OnClickListener() {
    		@Override
    		public void onClick(View v) {
    			
    			
    			// Only the drawable and the icon number change here, and the colour number is left
    			// as it was: picking colour 3 and then icon 5 saves colour 3 with icon 5.
    			imgfin.setImageDrawable(DGen.restituisciIconaPassword(context, 1));
    			iconaselezionata=1;
    		}
    	});
        
        img2.setOnClickListener(new View.OnClickListener() {
    		@Override
    		public void onClick(View v) {
    			
    			
    			imgfin.setImageDrawable(DGen.restituisciIconaPassword(context, 2));
    			iconaselezionata=2;
    		}
    	});
        
        img3.setOnClickListener(new View.OnClickListener() {
    		@Override
    		public void onClick(View v) {
    			
    			
    			imgfin.setImageDrawable(DGen.restituisciIconaPassword(context, 3));
    			iconaselezionata=3;
    		}
    	});
        
        img4.setOnClickListener(new View.OnClickListener() {
    		@Override
    		public void onClick(View v) {
    			
    			
    			imgfin.setImageDrawable(DGen.restituisciIconaPassword(context, 4));
    			iconaselezionata=4;
    		}
    	});
        
        img5.setOnClickListener(new View.OnClickListener() {
    		@Override
    		public void onClick(View v) {
    			
    			
    			imgfin.setImageDrawable(DGen.restituisciIconaPassword(context, 5));
    			iconaselezionata=5;
    		}
    	});
        
        img6.setOnClickListener(new View.OnClickListener() {
    		@Override
    		public void onClick(View v) {
    			
    			
    			imgfin.setImageDrawable(DGen.restituisciIconaPassword(context, 6));
    			iconaselezionata=6;
    		}
    	});
        
        img7.setOnClickListener(new View.OnClickListener() {
    		@Override
    		public void onClick(View v) {
    			
    			
    			imgfin.setImageDrawable(DGen.restituisciIconaPassword(context, 7));
    			iconaselezionata=7;
    		}
    	});
        
        img8.setOnClickListener(new View.OnClickListener() {
    		@Override
    		public void onClick(View v) {
    			
    			
    			imgfin.setImageDrawable(DGen.restituisciIconaPassword(context, 8));
    			iconaselezionata=8;
    		}
    	});
        
        
        // PRODUCO I BUTTON
        
        btt1.setOnClickListener(new View.OnClickListener() {
    		@Override
    		public void onClick(View v) {
    			
    			// Restyles the preview with the same call and index used for button 1, then
    			// records colour 1; the icon number is untouched.
    			DGen.creaBordiOrrotondatiPassword(imgfin, 1, (int)getResources().getDimension(R.dimen.arrotandaangoli), context);
    			coloreselezionato=1;
    			
    		}
    	});
        btt2.setOnClickListener(new View.OnClickListener() {
    		@Override
    		public void onClick(View v) {
    			
    			DGen.creaBordiOrrotondatiPassword(imgfin, 2, (int)getResources().getDimension(R.dimen.arrotandaangoli), context);
    			coloreselezionato=2;
    			
    		}
    	});
        btt3.setOnClickListener(new View.OnClickListener() {
    		@Override
    		public void onClick(View v) {
    			
    			DGen.creaBordiOrrotondatiPassword(imgfin, 3, (int)getResources().getDimension(R.dimen.arrotandaangoli), context);
    			coloreselezionato=3;
    			
    		}
    	});
        btt4.setOnClickListener(new View.OnClickListener() {
    		@Override
    		public void onClick(View v) {
    			
    			DGen.creaBordiOrrotondatiPassword(imgfin, 4, (int)getResources().getDimension(R.dimen.arrotandaangoli), context);
    			coloreselezionato=4;
    			
    		}
    	});
        btt5.setOnClickListener(new View.OnClickListener() {
    		@Override
    		public void onClick(View v) {
    			
    			DGen.creaBordiOrrotondatiPassword(imgfin, 5, (int)getResources().getDimension(R.dimen.arrotandaangoli), context);
    			coloreselezionato=5;
    			
    		}
    	});
        btt6.setOnClickListener(new View.OnClickListener() {
    		@Override
    		public void onClick(View v) {
    			
    			DGen.creaBordiOrrotondatiPassword(imgfin, 6, (int)getResources().getDimension(R.dimen.arrotandaangoli), context);
    			coloreselezionato=6;
    			
    		}
    	});
        btt7.setOnClickListener(new View.OnClickListener() {
    		@Override
    		public void onClick(View v) {
    			
    			DGen.creaBordiOrrotondatiPassword(imgfin, 7, (int)getResources().getDimension(R.dimen.arrotandaangoli), context);
    			coloreselezionato=7;
    			
    		}
    	});
        btt8.setOnClickListener(new View.OnClickListener() {
    		@Override
    		public void onClick(View v) {
    			
    			DGen.creaBordiOrrotondatiPassword(imgfin, 8, (int)getResources().getDimension(R.dimen.arrotandaangoli), context);
    			coloreselezionato=8;
    			
    		}
    	});
        
        
        // Reads the two fields at the moment of the click, so the saved values are the last icon
        // and colour tapped, or the argument values if nothing was tapped.
        builder.setPositiveButton(getString(R.string.Salva), new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
				
				// salvo le preferences
				 DGen.SavePreferencesInt("iconadacambia", iconaselezionata, context);
				 DGen.SavePreferencesInt("coloredacambia", coloreselezionato, context);
				 Log.i("SAVE CAMBIA ICONQA colore/icona",coloreselezionato+"/"+iconaselezionata);
				 
		 		// The activity's own intent is passed unchanged as the result data, so the new
		 		// picks reach the target only through the preferences just written.
		 		getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, getActivity().getIntent());		
				
			}
		});
        
        builder.setNegativeButton(getString(R.string.annulla), new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
				// Nothing is saved on cancel; the target only receives RESULT_CANCELED with the
				// same intent.
				getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_CANCELED, getActivity().getIntent());		
				
			}
		});

                 // show() both creates and displays the dialog, and the returned instance is the
                 // one the fragment manages.
                 return builder.show();
            
         }

	   @Override
	   public void onSaveInstanceState(Bundle outState) {
	        super.onSaveInstanceState(outState);
	   }
}

/*
 * Creates the SQLite file pwd.db with two tables, one of records and one of Tipologia entries, and
 * keeps their table and column names in the constants below for other classes. Every record column
 * is text apart from the autoincrement integer key; the Tipologia table has an integer key and a
 * text description.
 */
package it.drd.UltimatePasswords;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class mydbhelper extends SQLiteOpenHelper {

    public static final String DATABASE_NAME = "pwd.db";
    /**
     * SQLiteOpenHelper calls onCreate for a new file and onUpgrade only when the stored version is
     * below this value.
     */
    public static final int DATABASE_VERSION = 1;

    public static final String TABELLA_SCHEDA = "RZH1hasr";
    public static final String TABELLA_TIPOLOGIA = "Trav986Gdcd";


    public static final String COLUMN_SCHEDALOGIN = "G0Oi5sv";
    public static final String COLUMN_SCHEDAPASSWORD = "s68ffDS8";
    public static final String COLUMN_SCHEDATIPOLOGIA = "Yl69CP_nt";
    public static final String COLUMN_SCHEDANUMEROUTILIZZO = "asf65a4GDd4";
    public static final String COLUMN_SCHEDAIMMAGINE = "Ah35G5dg9";
    public static final String COLUMN_SCHEDAPREFERITO = "hg9w45vz";
    public static final String COLUMN_SCHEDADATAULTIMOUTILIZZO = "MAs65aDFFs";
    public static final String COLUMN_SCHEDAWWW = "Qwfsc98R6a";
    public static final String COLUMN_SCHEDADESCRIZIONE = "QWerbP5";
    public static final String COLUMN_SCHEDACOLORE = "easa98YT6";
    public static final String COLUMN_SCHEDANAME= "dAp8h4Efn";
    public static final String COLUMN_SCHEDAID= "x3Fuy7Uyi";

    public static final String COLUMN_IDTIPOLOGIA = "Wfadc87ad";
    public static final String COLUMN_DESCRIZIONETIPOLOGIA = "dwer65DFgtc";

    // Database creation sql statement
    private static final String DATABASE_CREATE_SCHEDA = "create table " + TABELLA_SCHEDA + " ( " + COLUMN_SCHEDAID + " integer primary key autoincrement, " + COLUMN_SCHEDATIPOLOGIA + " text," + COLUMN_SCHEDANAME+ " text," + COLUMN_SCHEDADESCRIZIONE+ " text," +  COLUMN_SCHEDALOGIN + " text," + COLUMN_SCHEDAPASSWORD + " text," +  COLUMN_SCHEDADATAULTIMOUTILIZZO + " text," + COLUMN_SCHEDANUMEROUTILIZZO + " text," + COLUMN_SCHEDAPREFERITO + " text," + COLUMN_SCHEDACOLORE + " text, " + COLUMN_SCHEDAWWW + " text," + COLUMN_SCHEDAIMMAGINE + " text " + ");";

    // Database creation sql statement
    private static final String DATABASE_CREATE_TIPOLOGIA = "create table " + TABELLA_TIPOLOGIA + " ( " + COLUMN_IDTIPOLOGIA + " integer primary key autoincrement, " + COLUMN_DESCRIZIONETIPOLOGIA + " text " + ");";

    /**
     * Passes a null cursor factory, so the default cursor type is used.
     */
    public mydbhelper(Context context)
    {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase database)
    {
        Log.i("ONCREATE DB", "ONCREATE DB");
        // Both tables are created within the single onCreate call that SQLiteOpenHelper runs for a
        // new file.
        database.execSQL(DATABASE_CREATE_SCHEDA);
        database.execSQL(DATABASE_CREATE_TIPOLOGIA);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
        Log.i("__________UPDATE DATABACSE OLD/NEW_", oldVersion + "/" + newVersion);
        // Any database stored with a version below 2 has both create statements run against it.
        if (oldVersion < 2)
        {
            Log.i("__________UPDATE DATABACSE OLD/NEW", oldVersion + "/" + newVersion);

            db.execSQL(DATABASE_CREATE_SCHEDA);
            db.execSQL(DATABASE_CREATE_TIPOLOGIA);

        }
    }

}

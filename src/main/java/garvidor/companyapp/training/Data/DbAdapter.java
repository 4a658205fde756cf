/*
 * Wraps a SQLite database with two tables. tbl_file holds one row per file name with its key
 * number and last playback position; tbl_view_file is an append-only watch history. DatabaseHelper
 * creates both tables the first time the database file is made. Callers must call open before any
 * query, since db is null until then, and close when done.
 */
package garvidor.companyapp.training.Data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import garvidor.companyapp.training.Base_Partion.Training.Model.Obj_ViewFile;

/**
 * The app's own database: the stored files (which key each was encrypted with, and where
 * playback stopped) and the history of watched files.
 */
public class DbAdapter {
    public static final String DATABASE_NAME = "training.db";
    public static final String TABLE_FILE = "tbl_file";
    public static final String TABLE_VIEW_FILE = "tbl_view_file";
    private static final int DATABASE_VERSION = 1;

    private final DatabaseHelper helper;
    /**
     * Set by open; every query method uses it.
     */
    private SQLiteDatabase db;

    public DbAdapter(Context context) {
        helper = new DatabaseHelper(context);
    }

    public DbAdapter open() {
        db = helper.getWritableDatabase();
        return this;
    }

    public void close() {
        helper.close();
    }

    /** Which of the app's keys the file was encrypted with; 0 when the file has no row. */
    public int getKeyNumber(String file) {
        try (Cursor c = db.rawQuery("SELECT key_number FROM " + TABLE_FILE + " WHERE name = ?", new String[]{file})) {
            // A row created by UPDATE_Final_Time without a key also reads 0, through the column's
            // default.
            return c.moveToFirst() ? c.getInt(0) : 0;
        }
    }

    /** The saved playback position of the file, or null. */
    public String Select_Pos_By_Id(String file) {
        try (Cursor c = db.rawQuery("SELECT final_time FROM " + TABLE_FILE + " WHERE name = ?", new String[]{file})) {
            // null both when the file has no row and when its row has no position yet.
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    public void UPDATE_Final_Time(String file, String time) {
        // Makes sure a row exists without touching an existing row's key_number; the UPDATE then
        // sets the time either way, so saving works for a file seen for the first time.
        db.execSQL("INSERT OR IGNORE INTO " + TABLE_FILE + " (name) VALUES (?)", new Object[]{file});
        db.execSQL("UPDATE " + TABLE_FILE + " SET final_time = ? WHERE name = ?", new Object[]{time, file});
    }

    public long INSERT_ViewFile(Obj_ViewFile viewFile) {
        ContentValues values = new ContentValues();
        values.put("id_file", viewFile.getId_file());
        values.put("id_user", viewFile.getId_user());
        values.put("time", viewFile.getTime());
        values.put("type_file", viewFile.getType_file());
        values.put("start_date", viewFile.getStart_date());
        values.put("end_date", viewFile.getEnd_date());
        // Returns the new row id, or -1 when SQLite reports an error.
        return db.insert(TABLE_VIEW_FILE, null, values);
    }

    private static class DatabaseHelper extends SQLiteOpenHelper {
        DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // name is the primary key, so tbl_file holds at most one row per file.
            db.execSQL("CREATE TABLE " + TABLE_FILE + " (name TEXT PRIMARY KEY, key_number INTEGER NOT NULL DEFAULT 0, final_time TEXT)");
            db.execSQL("CREATE TABLE " + TABLE_VIEW_FILE + " (id INTEGER PRIMARY KEY AUTOINCREMENT, id_file TEXT, id_user TEXT,"
                    + " time TEXT, type_file TEXT, start_date TEXT, end_date TEXT)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}

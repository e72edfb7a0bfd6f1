package miratra.muslim.halal.haram.mushbooh.Lib;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

/**
 * The app's SQLite database: the table PRODUCTSCAN keeps each scanned product (history).
 * The callers build their SQL text with ToSql_Varchar and ToSql_numeric.
 */
public class AsDataBase extends SQLiteOpenHelper {

    private static final String NAME_DATABASE = "HHM_DataBase.db";
    private static final int VERSION_DATABASE = 1;

    /** With OpenNow the database is opened (and made, the first time) at once. */
    public AsDataBase(Context context, boolean OpenNow) {
        super(context, NAME_DATABASE, null, VERSION_DATABASE);
        if (OpenNow) getWritableDatabase();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE PRODUCTSCAN (PRSID INTEGER PRIMARY KEY AUTOINCREMENT, PRSEXTID TEXT, "
                + "PRSADDITIVECODE TEXT, PRSFILENAME TEXT, PRSTEXTOCR TEXT, PRSRESULT TEXT, PRDDATEC TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) { }

    public void ExecuteSQL(String sql) {
        try {
            getWritableDatabase().execSQL(sql);
        } catch (Exception ex) {
            AsLibGlobal.Log("ExecuteSQL:" + ex.getMessage());
        }
    }

    /** The rows of a query, each as its columns' values. */
    public ArrayList<ContentValues> GetDataSQL(String sql) {
        ArrayList<ContentValues> rows = new ArrayList<>();
        try (Cursor cursor = getReadableDatabase().rawQuery(sql, null)) {
            while (cursor.moveToNext()) {
                ContentValues row = new ContentValues();
                DatabaseUtils.cursorRowToContentValues(cursor, row);
                rows.add(row);
            }
        } catch (Exception ex) {
            AsLibGlobal.Log("GetDataSQL:" + ex.getMessage());
        }
        return rows;
    }

    /** The highest value of the column, that of the last row inserted; -1 when there is none. */
    public int LastIdInsert(String table, String column) {
        ArrayList<ContentValues> rows = GetDataSQL("SELECT MAX(" + column + ") AS LASTID FROM " + table);
        Integer id = rows.isEmpty() ? null : rows.get(0).getAsInteger("LASTID");
        return id == null ? -1 : id;
    }

    /** A text as an SQL literal: quoted, its quotes doubled; null is NULL. */
    public String ToSql_Varchar(String value) {
        return value == null ? "NULL" : DatabaseUtils.sqlEscapeString(value);
    }

    /** A number as an SQL literal; what is not a number is NULL. */
    public String ToSql_numeric(String value) {
        return AsLibGlobal.isNumeric(value) ? value.trim() : "NULL";
    }
}

package devTools;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * The app's local SQLite database, the file "paptap.db". Every instance shares one connection.
 * A file with no INFO table is a fresh install: it gets the whole schema and its seed from
 * dbUpdate before the first query, so SplashScreen can read INFO.FIRSTRUN right away.
 */
public class dbUtils {

    public static final String DB_NAME = "paptap.db";
    private static SQLiteDatabase database;
    SQLiteDatabase db;

    public dbUtils(Context context) {
        synchronized (dbUtils.class) {
            String path = context.getDatabasePath(DB_NAME).getPath();
            if (database == null || !database.isOpen() || !database.getPath().equals(path)) {
                database = context.openOrCreateDatabase(DB_NAME, Context.MODE_PRIVATE, null);
                if (dbUpdate.columns(database, "INFO").isEmpty()) dbUpdate.upgrade(database, true);
            }
            db = database;
        }
    }

    public void dbExecuteSQL(String sql, Object... args) {
        db.execSQL(sql, args);
    }

    /**
     * The rows of the query, already on the first one. With no rows the cursor is empty.
     */
    public Cursor dbGetRows(String sql, String... args) {
        Cursor dt = db.rawQuery(sql, args);
        dt.moveToFirst();
        return dt;
    }

    /**
     * The first column of the first row, or "" when there is no row or the value is null.
     */
    public String dbGetString(String sql, String... args) {
        Cursor dt = dbGetRows(sql, args);
        String value = dt.getCount() > 0 && !dt.isNull(0) ? dt.getString(0) : "";
        dt.close();
        return value;
    }

    /**
     * The first column of the first row, or 0 when there is no row.
     */
    public int dbGetInt(String sql, String... args) {
        Cursor dt = dbGetRows(sql, args);
        int value = dt.getCount() > 0 ? dt.getInt(0) : 0;
        dt.close();
        return value;
    }
}

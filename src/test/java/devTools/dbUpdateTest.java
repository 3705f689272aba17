package devTools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class dbUpdateTest {
    private final Activity act = Robolectric.buildActivity(Activity.class).get();

    // S1: the rows SplashScreen.onCreate and userData.fillUserData read on a fresh install
    @Test
    public void freshInstallHoldsTheFirstRunRows() {
        dbUtils db = new dbUtils(act);
        assertEquals("YES", db.dbGetString("SELECT MYVALUE FROM INFO WHERE MYNAME = 'FIRSTRUN'"));
        int lngid = db.dbGetInt(String.format("select LNG_ID from tbl_languges where LNG_CODE='%s'", "he"));
        assertEquals(0, db.dbGetInt(String.format("select LNG_ID from tbl_languges where LNG_CODE='%s'", "xx")));
        db.dbExecuteSQL(String.format("update tbl_settings set USR_DEFAULT_LNG='%s'", lngid));
        Cursor dt = db.dbGetRows(String.format("select LNG_PREFIX,LNG_DIRECT from tbl_languges where LNG_ID='%s'", lngid));
        assertEquals("heb", dt.getString(dt.getColumnIndex("LNG_PREFIX")));
        dt.close();
        String country = db.dbGetString(String.format("select country_id from Country where country_prefix = %s", DatabaseUtils.sqlEscapeString("US")));
        assertEquals("1", country);
        assertEquals("", db.dbGetString(String.format("select country_id from Country where country_prefix = %s", DatabaseUtils.sqlEscapeString("ZZ"))));
        String state = db.dbGetString(String.format("select state_id from state where state_prefix = %s", DatabaseUtils.sqlEscapeString("NY")));
        db.dbExecuteSQL(String.format("update tbl_settings set USR_NICK_NAME='%s',USR_COUNTRY_ID='%s',USR_STATE_ID='%s'", "_customer_", country, state));
        dt = new dbUtils(act).dbGetRows("SELECT * FROM tbl_settings,tbl_languges where LNG_ID=USR_DEFAULT_LNG");
        assertEquals(1, dt.getCount());
        assertEquals(state, dt.getString(dt.getColumnIndex("USR_STATE_ID")));
        assertEquals("heb", dt.getString(dt.getColumnIndex("LNG_PREFIX")));
        dt.close();
        assertFalse(new dbUpdate().needUpdate(act));
    }

    // S6: an older database gets the missing tables and columns and keeps its rows
    @Test
    public void olderDatabaseIsUpgradedKeepingItsRows() {
        SQLiteDatabase old = act.openOrCreateDatabase(dbUtils.DB_NAME, 0, null);
        old.execSQL("CREATE TABLE INFO (MYNAME TEXT PRIMARY KEY, MYVALUE TEXT)");
        old.execSQL("INSERT INTO INFO VALUES ('FIRSTRUN', 'NO')");
        old.execSQL("CREATE TABLE tbl_settings (USR_DEFAULT_LNG INTEGER, USR_NICK_NAME TEXT)");
        old.execSQL("INSERT INTO tbl_settings VALUES (3, '_customer_')");
        old.execSQL("CREATE TABLE tbl_Customers (cust_id TEXT, cust_biz_id INTEGER, cust_first_name TEXT, UNIQUE (cust_id, cust_biz_id))");
        old.execSQL("INSERT INTO tbl_Customers VALUES ('dev1', 7, 'Ann')");
        old.close();

        dbUpdate updater = new dbUpdate();
        dbUtils db = new dbUtils(act);
        assertEquals("NO", db.dbGetString("SELECT MYVALUE FROM INFO WHERE MYNAME = 'FIRSTRUN'"));
        assertTrue(updater.needUpdate(act));
        updater.upgradeDB(act);
        assertFalse(updater.needUpdate(act));

        assertEquals("NO", db.dbGetString("SELECT MYVALUE FROM INFO WHERE MYNAME = 'FIRSTRUN'"));
        db.dbExecuteSQL("update tbl_settings set USR_NICK_NAME='_customer_',USR_COUNTRY_ID='1',USR_STATE_ID='5'");
        Cursor dt = db.dbGetRows("SELECT * FROM tbl_settings,tbl_languges where LNG_ID=USR_DEFAULT_LNG");
        assertEquals(1, dt.getCount());
        assertEquals("rus", dt.getString(dt.getColumnIndex("LNG_PREFIX")));
        dt.close();
        db.dbExecuteSQL("update tbl_Customers set cust_phone1='555' where cust_id='dev1' and cust_biz_id=7");
        assertEquals("Ann", db.dbGetString("SELECT cust_first_name FROM tbl_Customers where cust_biz_id=7 and cust_id='dev1' and cust_phone1 <> ''"));
        assertEquals("", db.dbGetString("select max(push_id) from tbl_push where push_biz_id = 7 and push_source='push'"));
    }
}

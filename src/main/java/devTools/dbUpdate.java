package devTools;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Keeps the local database at SCHEMA, which is its own version: needUpdate looks for a table or
 * a column that the file lacks, and upgradeDB adds them in place (CREATE TABLE, ALTER TABLE ADD
 * COLUMN), so the rows already stored stay. A table gets its SEED rows when it is created. A
 * column given without a type is TEXT. New tables and columns are added to SCHEMA; a key column
 * can come only with a new table.
 */
public class dbUpdate {

    static final String[][] SCHEMA = {
            {"INFO", "MYNAME TEXT PRIMARY KEY", "MYVALUE"},
            {"tbl_settings", "USR_DEFAULT_LNG INTEGER", "USR_NICK_NAME", "USR_COUNTRY_ID INTEGER", "USR_STATE_ID INTEGER"},
            {"tbl_languges", "LNG_ID INTEGER PRIMARY KEY", "LNG_CODE", "LNG_PREFIX", "LNG_DIRECT"},
            {"Country", "country_id INTEGER PRIMARY KEY", "country_prefix"},
            {"state", "state_id INTEGER PRIMARY KEY", "state_prefix"},
            {"tbl_Biz_Admin", "ba_biz_id TEXT PRIMARY KEY", "ba_code"},
            {"tbl_sub_categories", "sub_sub_id INTEGER", "sub_cat_id INTEGER", "sub_name_heb", "sub_name_eng", "sub_name_rus"},
            {"tbl_Customers", "cust_id", "cust_biz_id INTEGER", "cust_first_name", "cust_email", "cust_phone1", "cust_phone2",
                    "cust_address", "cust_city", "cust_zip", "cust_state INTEGER", "cust_country INTEGER", "cust_gender",
                    "cust_birth_date", "cust_wedding_date", "cust_pic", "cust_last_seen", "new_messages INTEGER",
                    "valid_phone TEXT DEFAULT '0'", "cust_send_email INTEGER", "cust_ship_name", "cust_ship_address1",
                    "cust_ship_address2", "cust_ship_country", "cust_ship_state", "cust_ship_zip", "cust_ship_phone",
                    "cust_ship_city", "UNIQUE (cust_id, cust_biz_id)"},
            {"tbl_Chat", "msg_id INTEGER", "msg_from", "msg_cust_id", "msg_biz_id INTEGER", "msg_time", "msg_new INTEGER", "msg_text"},
            {"tbl_push", "push_id INTEGER", "push_biz_id INTEGER", "push_html", "push_message", "push_open_time",
                    "push_sent_time", "push_in_server", "push_header", "push_type INTEGER", "push_external_id INTEGER",
                    "push_level INTEGER", "push_mod_id", "push_view_android", "push_source", "UNIQUE (push_id, push_source)"},
            {"tbl_favorites", "biz_id INTEGER", "biz_icon", "biz_data"},
            {"tbl_cart", "cart_id INTEGER PRIMARY KEY", "cart_biz_id INTEGER", "cart_order_id INTEGER", "cart_md_row_id INTEGER",
                    "cart_variation_id INTEGER", "cart_qty INTEGER", "cart_title", "cart_price"},
            {"tbl_wish_list", "wl_biz_id INTEGER", "wl_type INTEGER", "wl_record_id INTEGER", "wl_qty INTEGER"},
            {"tbl_biz_module", "bm_biz_id INTEGER", "bm_biz_mod_mod_id INTEGER", "bm_biz_mod_mod_name"},
            {"tbl_coupons", "cou_id INTEGER", "cou_biz_id INTEGER", "cou_type", "cou_laimed", "cou_header", "cou_image",
                    "cou_description", "cou_timeLeft", "cou_hours", "cou_disclaimer", "cou_fulldescription", "cou_terms",
                    "cou_enddate", "cou_bizIcon", "cou_cat_name", "price", "vat", "item_id", "redeem_code"}
    };

    /**
     * Table, columns, rows (split by ",", values by " "). The ids are given in row order from 1:
     * language 1 (English) is the fallback language, country 1 is US (SplashScreen looks up a state
     * only for country "1") and state 1 is the default state.
     */
    static final String[][] SEED = {
            {"INFO", "MYNAME,MYVALUE", "FIRSTRUN YES"},
            {"tbl_settings", "USR_DEFAULT_LNG,USR_COUNTRY_ID,USR_STATE_ID", "1 0 0"},
            {"tbl_languges", "LNG_CODE,LNG_PREFIX,LNG_DIRECT", "en eng ltr,he heb rtl,ru rus ltr,ar ara rtl,es spa ltr,fr fre ltr,de ger ltr"},
            {"Country", "country_prefix", "US,IL,GB,CA,AU,DE,FR,ES,IT,RU"},
            {"state", "state_prefix", "AL,AK,AZ,AR,CA,CO,CT,DE,DC,FL,GA,HI,ID,IL,IN,IA,KS,KY,LA,ME,MD,MA,MI,MN,MS,MO,MT,NE,NV,NH,NJ,NM,NY,NC,ND,OH,OK,OR,PA,RI,SC,SD,TN,TX,UT,VT,VA,WA,WV,WI,WY"}
    };

    public boolean needUpdate(Activity act) {
        return upgrade(new dbUtils(act).db, false);
    }

    public void upgradeDB(Activity act) {
        upgrade(new dbUtils(act).db, true);
    }

    /**
     * Finds what the database lacks of SCHEMA and, when apply is true, adds it in one transaction.
     * Returns true when something was missing.
     */
    static boolean upgrade(SQLiteDatabase db, boolean apply) {
        boolean missing = false;
        if (apply) db.beginTransaction();
        try {
            for (String[] table : SCHEMA) {
                ArrayList<String> have = columns(db, table[0]);
                ArrayList<String> sql = new ArrayList<>();
                String all = "";
                for (int i = 1; i < table.length; i++) {
                    String column = table[i].contains(" ") ? table[i] : table[i] + " TEXT";
                    all += (i > 1 ? ", " : "") + column;
                    if (!have.isEmpty() && !column.startsWith("UNIQUE") && !have.contains(column.split(" ")[0].toLowerCase()))
                        sql.add(String.format("ALTER TABLE %s ADD COLUMN %s", table[0], column));
                }
                if (have.isEmpty()) sql.add(String.format("CREATE TABLE %s (%s)", table[0], all));
                missing |= !sql.isEmpty();
                if (!apply) continue;
                for (String s : sql) db.execSQL(s);
                if (have.isEmpty()) seed(db, table[0]);
            }
            if (apply) db.setTransactionSuccessful();
        } finally {
            if (apply) db.endTransaction();
        }
        return missing;
    }

    private static void seed(SQLiteDatabase db, String table) {
        for (String[] seed : SEED) {
            if (!seed[0].equals(table)) continue;
            for (String row : seed[2].split(",")) {
                String[] values = row.split(" ");
                db.execSQL(String.format("INSERT INTO %s (%s) VALUES (%s)", table, seed[1],
                        TextUtils.join(",", Collections.nCopies(values.length, "?"))), values);
            }
        }
    }

    /**
     * The lower-case column names of a table, none when the table is missing.
     */
    static ArrayList<String> columns(SQLiteDatabase db, String table) {
        ArrayList<String> names = new ArrayList<>();
        Cursor dt = db.rawQuery(String.format("PRAGMA table_info(%s)", table), null);
        while (dt.moveToNext()) names.add(dt.getString(dt.getColumnIndex("name")).toLowerCase());
        dt.close();
        return names;
    }
}

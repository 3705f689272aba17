/*
 * Robolectric tests of the splash activity's start path, each launching it with a launcher or VIEW
 * intent and the manifest meta-data Env sets, against the backend prepared by Env.backend. The
 * helper next idles the main looper in half-second steps until the splash finishes, then returns
 * the activity it started. The tests check where the splash routes: the market, the admin screen,
 * a business shortcut, a pack list, or nowhere. They also check what it writes to the database and
 * session, and how it handles an older schema, a deep link, an inactive business and an untrusted
 * server certificate.
 */
package com.global;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.biz.dataManagement.MarketObject;
import com.elroZo.MainMarket;
import com.lormeDex.AdminPreview;
import com.models.customerManager;
import com.pack.PackList;
import com.paptap.R;

import devTools.appHelpers;
import devTools.dbUtils;

import java.security.KeyStore;
import java.util.Arrays;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import testutil.Env;

/** The start through SplashScreen, launched as the launcher or a deep link launches it. */
@RunWith(RobolectricTestRunner.class)
public class SplashScreenTest {
    /**
     * A bare ACTION_MAIN intent, the launcher's form of the launch.
     */
    private static final Intent LAUNCHER = new Intent(Intent.ACTION_MAIN);

    @Before
    public void setUp() {
        Env.backend();
        // Every test sees the same device id through ANDROID_ID.
        Settings.Secure.putString(Env.ctx().getContentResolver(), Settings.Secure.ANDROID_ID, "splash-device");
    }

    @After
    public void closeActivities() {
        Env.closeActivities();
    }

    /** Runs the splash past its delay until it finishes; then what it opened, or null. */
    private static Intent next(SplashScreen splash) {
        // Each poll advances the main looper by 500 ms so the splash's posted delay can run;
        // waitFor repeats until the activity is finishing.
        Env.waitFor(() -> {
            ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
            return splash.isFinishing();
        });
        // Null when the splash finished without starting anything.
        return shadowOf(splash).getNextStartedActivity();
    }

    private static void laterLaunch() {
        // Marks the first run as done, so the next launch takes the later-launch path.
        new dbUtils(Env.ctx()).dbExecuteSQL("update INFO set MYVALUE='NO' WHERE MYNAME = 'FIRSTRUN'");
    }

    // a phone with a language and no country; the market flavour; the loading label's timer ends with the splash
    @Test
    public void firstLaunchPreparesTheDeviceRegistersForPushesAndOpensTheMarket() {
        // Threads alive before the launch, kept so the one the splash starts can be told apart
        // afterwards.
        Set<Thread> others = Thread.getAllStackTraces().keySet();
        // A Hebrew locale with no country; the settings row must end up with the heb language
        // prefix.
        Locale.setDefault(new Locale("he"));
        // The project number given for pushes must appear in the GCMRegistrar log as register
        // 4711.
        Env.metaData("project_number", "4711");
        SplashScreen splash = Env.start(SplashScreen.class, LAUNCHER);
        TextView label = splash.findViewById(R.id.loading_text);
        // Waits until the label's timer has written Loading.., so the timer is running.
        Env.waitFor(() -> label.getText().toString().equals("Loading.."));
        Intent next = next(splash);
        assertEquals(MainMarket.class.getName(), next.getComponent().getClassName());
        // The market opens as a new task, clearing the tasks before it.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK, next.getFlags());
        assertEquals("#3F51B5", ((MarketObject) next.getSerializableExtra("market_data")).getMainColor());
        dbUtils db = new dbUtils(splash);
        assertEquals("NO", db.dbGetString("SELECT MYVALUE FROM INFO WHERE MYNAME = 'FIRSTRUN'"));
        // The language row is joined through USR_DEFAULT_LNG, so this checks the default set
        // during first-run preparation.
        assertEquals("heb", db.dbGetString("select LNG_PREFIX from tbl_settings, tbl_languges where LNG_ID = USR_DEFAULT_LNG"));
        // the country from the replacement's address lookup: US, New York
        assertEquals("1", db.dbGetString("select USR_COUNTRY_ID from tbl_settings"));
        assertEquals(db.dbGetString("select state_id from state where state_prefix = 'NY'"), db.dbGetString("select USR_STATE_ID from tbl_settings"));
        assertTrue(ShadowLog.getLogsForTag("GCMRegistrar").stream().anyMatch(log -> log.msg.equals("register 4711")));
        // The timer is the thread created during the launch whose class name begins with
        // SplashScreen's; closing the activities must end it.
        Thread timer = Thread.getAllStackTraces().keySet().stream()
                .filter(t -> !others.contains(t) && t.getClass().getName().startsWith(SplashScreen.class.getName())).findFirst().get();
        Env.closeActivities();
        Env.waitFor(() -> !timer.isAlive());
    }

    // a later launch of the admin app on an older database (a table and columns missing): back is ignored
    // while it is upgraded, and the rows stay
    @Test
    public void laterLaunchUpgradesAnOlderDatabaseAndOpensTheAdminApp() {
        // Before the launch, the database is bent into an older shape: a later run, language 3, a
        // tbl_Customers without its newer columns but with one row, and no tbl_push.
        dbUtils db = new dbUtils(Env.ctx());
        laterLaunch();
        db.dbExecuteSQL("update tbl_settings set USR_DEFAULT_LNG=3");
        db.dbExecuteSQL("DROP TABLE tbl_Customers");
        db.dbExecuteSQL("CREATE TABLE tbl_Customers (cust_id TEXT, cust_biz_id INTEGER, cust_first_name TEXT, UNIQUE (cust_id, cust_biz_id))");
        db.dbExecuteSQL("insert into tbl_Customers values ('old', 7, 'Ann')");
        db.dbExecuteSQL("DROP TABLE tbl_push");
        // another connection's write keeps the upgrade waiting, so back can be pressed meanwhile
        SQLiteDatabase writer = SQLiteDatabase.openDatabase(Env.ctx().getDatabasePath(dbUtils.DB_NAME).getPath(), null, 0);
        writer.beginTransactionNonExclusive();
        // With user_id 2 the splash ends at AdminPreview, as checked below.
        Env.metaData("user_id", 2);
        SplashScreen splash = Env.start(SplashScreen.class, LAUNCHER);
        // Waits until some thread is inside upgradeDB, so that back is pressed during the upgrade
        // and not before it.
        Env.waitFor(() -> Thread.getAllStackTraces().values().stream()
                .anyMatch(stack -> Arrays.stream(stack).anyMatch(f -> f.getMethodName().equals("upgradeDB"))));
        splash.onBackPressed();
        // Back during the upgrade leaves the splash open.
        assertFalse(splash.isFinishing());
        writer.endTransaction();
        writer.close();
        assertEquals(AdminPreview.class.getName(), next(splash).getComponent().getClassName());
        // Language 3 from the settings row becomes rus in the session after the upgrade.
        assertEquals("rus", appHelpers.getSession("lang", splash));
        // tbl_push is recreated empty, and the old customer row keeps its name and gains
        // valid_phone 0.
        assertEquals(0, db.dbGetInt("select count(*) from tbl_push"));
        assertEquals("Ann", db.dbGetString("select cust_first_name from tbl_Customers where cust_id='old' and valid_phone='0'"));
    }

    // a numeric bizid opens that business, any other keeps the meta-data's
    @Test
    public void deepLinkOpensItsBusiness() {
        laterLaunch();
        Env.metaData("user_id", 14);
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("paptap://open?bizid=12"));
        // Link bizid 12 wins over meta-data 14; below, a non-numeric value leaves 14 in place.
        assertEquals("12", next(Env.start(SplashScreen.class, link)).getStringExtra("biz_id"));
        link.setData(Uri.parse("paptap://open?bizid=shop"));
        assertEquals("14", next(Env.start(SplashScreen.class, link)).getStringExtra("biz_id"));
    }

    // the business is not active: the picture says so (from the replacement) and the app goes no further
    @Test
    public void inactiveBusinessStopsAtTheSplash() {
        // user_id 15 is the business the backend reports as inactive.
        Env.metaData("user_id", 15);
        SplashScreen splash = Env.start(SplashScreen.class, LAUNCHER);
        View label = splash.findViewById(R.id.loading_text);
        Env.waitFor(() -> {
            ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
            // Stops once the loading label is gone and the splash image has a drawable, which is
            // how the inactive state looks.
            return label.getVisibility() == View.GONE && ((ImageView) splash.findViewById(R.id.img_splash)).getDrawable() != null;
        });
        // Five more seconds of looper time show that nothing is scheduled to move on.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertFalse(splash.isFinishing());
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    // the server can't be reached (its certificate is not trusted): error, the splash closes, nothing opens
    @Test
    public void communicationErrorClosesTheSplash() throws Exception {
        // The default factory is saved so the finally block can restore it for later tests.
        SSLSocketFactory trusted = HttpsURLConnection.getDefaultSSLSocketFactory();
        // An empty key store loaded from nothing gives a trust manager with no trusted
        // certificates, so no server chain validates and every HTTPS handshake fails.
        KeyStore none = KeyStore.getInstance(KeyStore.getDefaultType());
        none.load(null, null);
        TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trust.init(none);
        SSLContext untrusting = SSLContext.getInstance("TLS");
        untrusting.init(null, trust.getTrustManagers(), null);
        HttpsURLConnection.setDefaultSSLSocketFactory(untrusting.getSocketFactory());
        try {
            SplashScreen splash = Env.start(SplashScreen.class, LAUNCHER);
            assertNull(next(splash));
            assertEquals(splash.getString(R.string.comunication_error), ShadowToast.getTextOfLatestToast());
            // Sleeps and idles again so that anything started late by background work would still
            // be seen.
            Thread.sleep(500);
            ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
            assertNull(shadowOf(splash).getNextStartedActivity());
        } finally {
            HttpsURLConnection.setDefaultSSLSocketFactory(trusted);
        }
    }

    // the first run of a one-business app registers the device as a guest (once), then opens the business
    @Test
    public void firstRunOfABusinessRegistersTheGuest() throws Exception {
        // user_id 12 is a one-business app, and this is its first run because laterLaunch is not
        // called.
        Env.metaData("user_id", 12);
        Intent next = next(Env.start(SplashScreen.class, LAUNCHER));
        assertEquals(ShortCut.class.getName(), next.getComponent().getClassName());
        assertEquals("12", next.getStringExtra("biz_id"));
        // fromsplash 1 marks the shortcut as opened by the splash.
        assertEquals("1", next.getStringExtra("fromsplash"));
        JSONObject partial = new JSONObject(appHelpers.getSession("biz_partial_data"));
        assertEquals("Gym", partial.getString("biz_short_name"));
        // Each of these keys from the partial business data is also stored on its own in the
        // session, with the same value.
        for (String key : new String[]{"biz_x", "biz_theme", "points_balance"}) assertEquals(partial.getString(key), appHelpers.getSession(key));
        // Guest registration finishes in the background; the server id appearing in the session
        // marks it done.
        Env.waitFor(() -> !appHelpers.getSession("customer_server_id").isEmpty());
        // A second registration call must not add another row, so the count stays one.
        customerManager.registerGuestCustomer("12");
        assertEquals(1, new dbUtils(Env.ctx()).dbGetInt("select count(*) from tbl_Customers where cust_biz_id=12 and cust_id='splash-device'"));
    }

    // a pack app lists the pack's apps; a tap opens one as the one-business route does
    @Test
    public void packListOpensATappedApp() {
        laterLaunch();
        // pack 1 makes the splash open the applist layout.
        Env.metaData("pack", 1);
        Intent next = next(Env.start(SplashScreen.class, LAUNCHER));
        assertEquals("applist", next.getStringExtra("layout"));
        PackList pack = Env.start(PackList.class, next);
        ListView apps = pack.findViewById(R.id.pack_list);
        // Waits for the pack's three apps, which fill the list after the screen is shown.
        Env.waitFor(() -> apps.getCount() == 3);
        assertEquals("City pack", ((TextView) pack.findViewById(R.id.pack_name)).getText().toString());
        assertEquals("Gym", apps.getItemAtPosition(1));
        // Tapping position 1, Gym, opens business 12 through ShortCut just as the one-business
        // start does.
        shadowOf(apps).performItemClick(1);
        Intent open = shadowOf(pack).getNextStartedActivity();
        assertEquals(ShortCut.class.getName(), open.getComponent().getClassName());
        assertEquals("12", open.getStringExtra("biz_id"));
        assertEquals("1", open.getStringExtra("fromsplash"));
    }
}

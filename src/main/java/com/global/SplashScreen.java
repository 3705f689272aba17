/*
 * Runs the launch screen. onCreate stores server base URLs in the session, loads the splash image
 * and label font, and settles the language (and, on first run, the country). It then starts a
 * dot-animation thread and a worker thread. The worker loads user data, takes the user id from
 * metadata or from a VIEW intent's bizid parameter, upgrades the local database when needed, and
 * then either registers GCM on first run, checks that the business is active, or fetches market
 * data. Results reach the UI thread only as messages to mainHandler, which opens the next screen,
 * shows a not-active image, or reports an error.
 */
package com.global;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lormeDex.AdminPreview;
import com.biz.dataManagement.MarketObject;
import com.facebook.login.DefaultAudience;
import com.google.android.gcm.GCMRegistrar;
import com.elroZo.MainMarket;
import com.models.bizManager;
import com.models.customerManager;
import com.models.marketManager;
import com.pack.PackList;
import com.paptap.R;
import com.squareup.picasso.Picasso;
import com.sromku.simple.fb.Permission;
import com.sromku.simple.fb.SimpleFacebook;
import com.sromku.simple.fb.SimpleFacebookConfiguration;

import devTools.apiClass;
import devTools.appApi;
import devTools.appHelpers;
import devTools.dbUpdate;
import devTools.dbUtils;
import devTools.myImageLoader;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONObject;

import user.userData;

public class SplashScreen extends Activity {
    /**
     * Text shown by the ERROR case. It is static so the static handler can read it, and it is set
     * before each ERROR message is sent.
     */
    private static String apiError;
    private dbUpdate updater;
    private dbUtils db;
    /**
     * Value of the FIRSTRUN row in INFO. It is only ever compared with "YES", so any other value
     * takes the later-run paths.
     */
    private String isFirstRun;
    private String LangCode;
    /**
     * Starts as the user_lang metadata value. On first run an empty value is replaced from the
     * phone locale, with 1 as the last fallback; on later runs it is read from tbl_settings.
     */
    int metaDataLangId;
    /**
     * Computed in startApp on the UI thread before the worker starts, then read by updateDB on the
     * worker.
     */
    private boolean neadDbUpdate;
    private Thread splashTimer;
    private Typeface font;
    /**
     * Used as the delay before mainHandler acts on OPEN_NEXT or NOTACTIVE, and as the unit of the
     * dot animation.
     */
    private static final long SPLASHTIME = 2000; //2 sec
    /**
     * These are mainHandler's what codes. ERROR is sent without delay; the other two are sent
     * after SPLASHTIME.
     */
    private static final int ERROR = 2;
    private static final int OPEN_NEXT = 0;
    private static final int NOTACTIVE = 3;
    /**
     * A single Message created by the worker. Exactly one of fillMarket or checkActive sets its
     * what and posts it on each path.
     */
    private Message msg = null;
    private String pBizID = "";
    /**
     * Static so mainHandler can route by it: 0 opens the market, 2 the admin preview, and above 2
     * the business shortcut.
     */
    private static int metaDataUserId = 0;
    /**
     * Any nonzero pack id from metadata sends OPEN_NEXT to PackList before the user id is looked
     * at.
     */
    private static int pack = 0;
    /**
     * Created while the activity is built on the UI thread, so its messages are handled there.
     */
    private final mainHandler handler = new mainHandler(this);
    /**
     * Written by the worker around upgradeDB and read by onBackPressed on the UI thread, hence
     * volatile.
     */
    private volatile boolean installing=false;
    /**
     * Market data handed to MainMarket. It stays an empty MarketObject when offline or when the
     * server data cannot be used.
     */
    private MarketObject mo = new MarketObject();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        updater = new dbUpdate();
        db = new dbUtils(this);
        pack = (int) appHelpers.metaData("pack", 0, this);
        // FIRSTRUN has to be read here, before setDefaultLangAndCountry and startApp, because both
        // branch on it.
        isFirstRun = db.dbGetString("SELECT MYVALUE FROM INFO WHERE MYNAME = 'FIRSTRUN'");
        // Base URLs are built from domain string resources and stored under fixed session keys.
        appHelpers.setSession("paptapUrl", String.format("https://%s", getString(R.string.paptap_domain)), this);
        appHelpers.setSession("themeUrl", String.format("https://%s/paptap", getString(R.string.theme_domain)), this);
        appHelpers.setSession("storageUrl", String.format("https://%s/bobile", getString(R.string.theme_domain)), this);
        setContentView(R.layout.activity_splash_screen);
        checkIfAppetize();
        appHelpers.setScreenSize(this);
        appHelpers.setDiskCacheDir(this);
        setSplashImageAndFont();
        setDefaultLangAndCountry();
        // On a first run with no network the activity finishes. The calls below still run, but
        // startApp then does nothing because isFinishing is true.
        if (isFirstRun.equals("YES") && !appHelpers.isOnline(getApplicationContext())) {
            Toast.makeText(SplashScreen.this, getResources().getString(R.string.no_internet), Toast.LENGTH_LONG).show();
            finish();
        }
        // The label thread has to exist before onDestroy runs, because onDestroy interrupts it
        // unconditionally.
        showLoadingLabel();
        startApp();
    }

    /**
     * Stores the isAppetize intent extra as "1" or "0" in the session and clears full screen
     * unless that extra is true. On any exception it stores "0" and clears full screen.
     */
    private void checkIfAppetize() {
        try {
            boolean isAppetize = getIntent().getBooleanExtra("isAppetize", false);
            appHelpers.setSession("isAppetize", isAppetize ? "1" : "0", this);
            if (!isAppetize) {
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
        } catch (Exception e) {
            e.printStackTrace();
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            appHelpers.setSession("isAppetize", "0", this);
        }
    }

    //set the splash image and font
    private void setSplashImageAndFont() {
        //set splash image
        try {
            myImageLoader imageLoader = new myImageLoader(this);
            ImageView splashImage = (ImageView) findViewById(R.id.img_splash);
            // isWide chooses between the two splash drawables; both are loaded at 320 by 568.
            if (appHelpers.isWide(this)) {
                imageLoader.setDrawebleResource(splashImage, R.drawable.splash_wide, 320, 568);
            } else {
                imageLoader.setDrawebleResource(splashImage, R.drawable.splash, 320, 568);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        //set custom font
        try {
            // If the asset fails to load, font stays null and setText keeps the default typeface.
            font = Typeface.createFromAsset(getAssets(), "fonts/avantgargotitctregular.ttf");
        } catch (Exception e) {
            Log.e("error", e.getMessage());
        }
    }

    //set the default language and country
    private void setDefaultLangAndCountry() {
        metaDataLangId = (int) appHelpers.metaData("user_lang", 0, this);
        /************ Set lang and country if first run ***********/
        if (isFirstRun.equals("YES")) {
            // Example: metadata gives 0 and the phone language is "fr". If tbl_languges has no
            // "fr" row, dbGetInt gives 0 and the id becomes 1.
            if (metaDataLangId == 0) {//if langId is empty
                //set the langid based on phone lang prefix
                String lng = Locale.getDefault().getLanguage().toLowerCase();
                int lngid = db.dbGetInt(String.format("select LNG_ID from tbl_languges where LNG_CODE='%s'", lng));
                if (lngid == 0) {//if langid is still empty, set the langid to 1
                    metaDataLangId = 1;
                } else {
                    metaDataLangId = lngid;
                }
            }
            //update langId in table
            db.dbExecuteSQL(String.format("update tbl_settings set USR_DEFAULT_LNG='%s'", metaDataLangId));
            Cursor dt = db.dbGetRows(String.format("select LNG_PREFIX,LNG_DIRECT from tbl_languges where LNG_ID='%s'", metaDataLangId));  //get data of the langId we want
            // getString is called without moving the cursor, so this relies on dbGetRows returning
            // the cursor already on its row.
            LangCode = dt.getString(dt.getColumnIndex("LNG_PREFIX"));
            dt.close();
            //set default country
            setCountry();
        }
        /************ Else if not first run ***********/
        else {
            // On later runs the metadata language is ignored and the stored setting wins.
            metaDataLangId = db.dbGetInt("select USR_DEFAULT_LNG from tbl_settings");
            //get data of the metaDataLang
            Cursor dt = db.dbGetRows(String.format("select LNG_PREFIX,LNG_DIRECT from tbl_languges where LNG_ID='%s'", metaDataLangId));
            LangCode = dt.getString(dt.getColumnIndex("LNG_PREFIX"));
            dt.close();
        }
        // LangCode is stored in the session on both paths; on first run firstRun also sends it
        // through appApi.set_user.
        appHelpers.setSession("lang", LangCode, this);

    }

    private void showLoadingLabel() {
        //set loading strings
        String LangLoading = getResources().getString(R.string.menu_label_26).replace("...", "");
        // When present, the loading_color metadata must be a string that Color.parseColor accepts.
        String loading_color = (String) appHelpers.metaData("loading_color", 0, this);
        if (loading_color != null) {
            ((TextView) findViewById(R.id.loading_text)).setTextColor(Color.parseColor(loading_color));
        }
        // Runs off the UI thread, so each text change goes through setText, which posts to the UI
        // thread.
        splashTimer = new Thread() {
            public void run() {
                int splashTime = 0;
                // The counter steps 100 per 50 ms sleep, so each dot stage (2000 units) shows for
                // 20 ticks, about 1 s, and a full cycle takes about 3 s. The counter wraps to 0 at
                // 6000, so only an interrupt ends the loop: onDestroy sends it.
                while (splashTime < (SPLASHTIME * 3)) {
                    try {
                        sleep(50);
                        //display loading text
                        if (splashTime < SPLASHTIME) {
                            // Counter values 0 to 1900 give one dot, 2000 to 3900 give two, and
                            // 4000 to 5900 give three.
                            setText(String.format("%s.", LangLoading));
                        } else if (splashTime >= SPLASHTIME && splashTime < (SPLASHTIME * 2)) {
                            setText(String.format("%s..", LangLoading));
                        } else if (splashTime >= (SPLASHTIME * 2)) {
                            setText(String.format("%s...", LangLoading));
                        }
                        splashTime += 100;
                        //start the loading animation again
                        if (splashTime == (SPLASHTIME * 3)) {
                            splashTime = 0;
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        break;
                    }
                }
            }
        };
        splashTimer.start();
    }

    //init DB and start main work
    private void startApp() {
        // Skips all work if onCreate has already finished the activity for lack of network.
        if (!isFinishing()) {
            // Only the check runs on the UI thread; the upgrade itself runs on the worker inside
            // updateDB.
            neadDbUpdate = updater.needUpdate(this);
            new Thread(new Runnable() {
                public void run() {
                    // The message is created before any path can send it.
                    SplashScreen.this.msg = new Message();
                    userData.fillUserData(SplashScreen.this);
                    installing = false;
                    Intent intent = getIntent();
                    String action = intent.getAction();
                    // The user_id metadata is parsed from its string form; a deep link below may
                    // replace it.
                    metaDataUserId = Integer.parseInt(appHelpers.metaData("user_id", 0, SplashScreen.this).toString());
                    // For a VIEW intent the bizid query parameter overrides the id. A missing or
                    // non-numeric value throws inside the try and leaves the metadata id in place.
                    if (Intent.ACTION_VIEW.equals(action)) {
                        Uri url = intent.getData();
                        pBizID = url.getQueryParameter("bizid");
                        try {
                            metaDataUserId = Integer.parseInt(pBizID);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // The database upgrade finishes before any data call or routing below.
                    updateDB();

                    /****************** SET CUSTOMER ID *****************/
                    if (isFirstRun.equals("YES") && metaDataUserId > 2 && !appHelpers.getSession("isAppetize", SplashScreen.this).equals("1")) {
                        customerManager.registerGuestCustomer(String.valueOf(metaDataUserId));
                    }

                    bizManager.setBizData(metaDataUserId);

                    // First run goes through firstRun, which also ends in checkActive or
                    // fillMarket. Later runs choose directly: a nonzero id checks activity and 0
                    // loads the market.
                    if (isFirstRun.equals("YES")) {
                        firstRun();
                    } else {
                        if (metaDataUserId != 0) checkActive();
                        else fillMarket();
                    }
                }
            }).start();
        }
    }

    /**
     * installing is true only while upgradeDB runs and is reset on both success and exception. An
     * exception is only logged, so startup continues.
     */
    private void updateDB() {
        try {
            if (neadDbUpdate) {
                installing = true;
                updater.upgradeDB(this);
                installing = false;
            }
        } catch (Exception ex) {
            installing = false;
            if (ex.getMessage() != null)
                Log.e("ProgressDialog", ex.getMessage());
        }
    }

    /**
     * When online, fetches getMarketData from app_market and parses it into mo; a null response or
     * a parse failure sends ERROR. When offline, mo becomes an empty MarketObject.
     */
    private void fillMarket() {
        apiClass api = new apiClass(this);
        if (appHelpers.isOnline(this)) {
            //try get market from server
            String response = api.getServerData("app_market", "getMarketData");
            if (response != null) {
                try {
                    JSONObject jsMain = new JSONObject(response);
                    mo = marketManager.getMarketFromJson(jsMain);
                } catch (Exception e) {
                    e.printStackTrace();
                    apiError = getResources().getString(R.string.comunication_error);
                    // ERROR is sent with no delay, so it is handled before the delayed msg posted
                    // below. Its handler finishes the activity, and a finishing one opens nothing.
                    handler.sendEmptyMessage(ERROR);
                }
            } else {
                apiError = getResources().getString(R.string.comunication_error);
                handler.sendEmptyMessage(ERROR);
            }
        } else {//if no Internet
            mo = new MarketObject();

        }
        // OPEN_NEXT is queued on every path, including after ERROR.
        msg.what = OPEN_NEXT;
        handler.sendMessageDelayed(msg, SPLASHTIME);
    }

    /**
     * GCM setup comes first. checkDevice and checkManifest may throw, which is only logged, and
     * register runs only when no registration id is stored yet.
     */
    private void firstRun() {
        String projectNum = (String)appHelpers.metaData("project_number", 0, this);
        try {
            GCMRegistrar.checkDevice(this);
            GCMRegistrar.checkManifest(this);
            final String regId = GCMRegistrar.getRegistrationId(this);
            if (regId.equals("")) {
                GCMRegistrar.register(this, projectNum);
            } else {
                Log.v("Registration", "Already registered, regId: "+regId);
            }
        } catch (Exception e) {
            Log.e("firstRun", e.getMessage());
        }

        //When first run done, it update the database with FIRSTRUN=NO
        try {
            // FIRSTRUN is set to NO before routing, so the next launch takes the later-run path
            // even if a step below fails.
            String updateSQL = "update INFO set MYVALUE='NO' WHERE MYNAME = 'FIRSTRUN'";
            db.dbExecuteSQL(updateSQL);
            // Routing: an id above 2 outside isAppetize marks the session firstRun and checks
            // activity; id 0 loads the market; any other id (1, 2, or above 2 under isAppetize)
            // checks activity.
            if (metaDataUserId > 2 && !appHelpers.getSession("isAppetize", this).equals("1")) {
                appHelpers.setSession("firstRun", "1");
                checkActive();
            } else if (metaDataUserId == 0) {
                fillMarket();
            } else
                checkActive();
            // set_user runs after routing, which has only queued a delayed message, and is skipped
            // under isAppetize.
            if (!appHelpers.getSession("isAppetize", this).equals("1"))
                appApi.set_user(LangCode, this);
        } catch (Exception e) {
            // An exception from any step here, set_user included, posts ERROR at once.
            apiError = getResources().getString(R.string.comunication_error);
            handler.sendEmptyMessage(ERROR);
        }
    }

    //get country code
    private void setCountry() {
        // The country comes from the phone locale, then from the country-code API if the locale
        // gives none, else "US". The state stays "0" unless the country id is "1" and API data is
        // present.
        String CountryCode;
        String StateCode = "0";
        try {
            HashMap<String, String> countryData = new HashMap<>();
            //Get country from phone
            String CountryPrefix = Locale.getDefault().getCountry().toUpperCase();
            // A locale country of "IW" is mapped to "IL" before the lookup.
            if (CountryPrefix.toUpperCase().equals("IW")) CountryPrefix = "IL";
            // The API is called only when online and the locale country is empty. Otherwise
            // countryData stays empty and the state lookup below is skipped.
            if (appHelpers.isOnline(this) && CountryPrefix.isEmpty()) {
                //get country code from api (backup in case the country we get from phone is empty)
                countryData = appApi.getCountryCode();
            }
            if (CountryPrefix.isEmpty()) {
                // The status check expects a non-empty API map to contain a "status" key.
                if (countryData.size() > 0 && countryData.get("status").equals("success")) {
                    CountryPrefix = countryData.get("countryCode");
                } else {//If no internet, set the country to "US"
                    CountryPrefix = "US";
                }
            }

            //get country id from sqlite
            CountryCode = db.dbGetString(String.format("select country_id from Country where country_prefix = %s", DatabaseUtils.sqlEscapeString(String.valueOf(CountryPrefix))));

            //get state id from sqlite
            if (CountryCode.equals("1") && countryData.size() > 0 && countryData.get("status").equals("success")) {
                // Example: country id "1" and API region "CA" search the state table for prefix
                // "CA"; an empty result sets StateCode to "1".
                String StatePrefix = countryData.get("region");
                // sqlEscapeString quotes and escapes the prefix before it is placed in the SQL
                // text.
                StateCode = db.dbGetString(String.format("select state_id from state where state_prefix = %s", DatabaseUtils.sqlEscapeString(String.valueOf(StatePrefix))));
                if (StateCode.equals("")) {
                    StateCode = "1";//default state
                }
            }

            //Set nick name, country id , state id in settings table
            String updateSQL = String.format("update tbl_settings set USR_NICK_NAME='%s',USR_COUNTRY_ID='%s',USR_STATE_ID='%s'", "_customer_", CountryCode, StateCode);
            // The nickname is always written as "_customer_", together with the resolved ids.
            db.dbExecuteSQL(updateSQL);

            //Set country id in the current session
            appHelpers.setSession("country", CountryCode, this);
            //Set state id in the current session
            appHelpers.setSession("state", StateCode, this);
        } catch (Exception e) {
            // A failure is only logged. The settings and session writes are skipped when the
            // failure comes before them.
            e.printStackTrace();
        }
    }

    /**
     * get_active returning "0" posts NOTACTIVE and any other value posts OPEN_NEXT, both after
     * SPLASHTIME; an exception posts ERROR at once.
     */
    private void checkActive() {
        try {
            if (appApi.get_active(metaDataUserId, this).equals("0")) {
                msg.what = NOTACTIVE;
                handler.sendMessageDelayed(msg, SPLASHTIME);
            } else {//active=1 - then continue to the app screen
                msg.what = OPEN_NEXT;
                handler.sendMessageDelayed(msg, SPLASHTIME);
            }
        } catch (Exception e) {
            apiError = getResources().getString(R.string.comunication_error);
            handler.sendEmptyMessage(ERROR);
        }
    }

    /**
     * Called from the label thread. It posts the change to the UI thread, where views may be
     * touched, and reapplies the font on each tick once it has loaded.
     */
    private void setText(final CharSequence text) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                TextView loadingTextV = (TextView) findViewById(R.id.loading_text);
                loadingTextV.setText(text);
                if (font != null) {
                    loadingTextV.setTypeface(font);
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Stops the label thread, whose loop has no other exit.
        splashTimer.interrupt();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back is ignored while a database upgrade is running.
        if(!installing)
        super.onBackPressed();
    }

    /**
     * Do not leak the Activity object.
     */
    private static class mainHandler extends Handler {
        /**
         * The weak reference lets a destroyed activity be collected while delayed messages are
         * still queued.
         */
        private final WeakReference<SplashScreen> myClassWeakReference;

        public mainHandler(SplashScreen myClassInstance) {
            myClassWeakReference = new WeakReference<SplashScreen>(myClassInstance);
        }

        @Override
        public void handleMessage(Message msg) {
            SplashScreen myClass = myClassWeakReference.get();
            // Messages for a collected or finishing activity are dropped, so a queued OPEN_NEXT
            // does nothing once ERROR has finished the activity.
            if (myClass != null && !myClass.isFinishing()) {
                switch (msg.what) {
                    case OPEN_NEXT:
                        // Order: pack first, then an id above 2 goes to ShortCut, id 2 to
                        // AdminPreview, and anything else to MainMarket. Example: pack 0 with id 1
                        // reaches MainMarket.
                        if (pack != 0) {
                            Intent x = new Intent(myClass, PackList.class);
                            Bundle b = new Bundle();
                            b.putString("layout", "applist");
                            b.putString("packid", String.valueOf(pack));
                            x.putExtras(b);
                            // NEW_TASK together with CLEAR_TASK starts the target in a fresh task,
                            // leaving no splash behind it.
                            x.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            x.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            x.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            x.setAction(Intent.ACTION_MAIN);
                            myClass.startActivity(x);
                            myClass.finish();
                        } else if (metaDataUserId > 2) {
                            Bundle b = new Bundle();
                            b.putString("biz_id", String.valueOf(metaDataUserId));
                            b.putString("fromsplash", "1");//to mark that we come from splash activity
                            Intent i = new Intent(myClass, ShortCut.class);
                            i.putExtras(b);
                            //this flags are used to clear the splash activity
                            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            myClass.startActivity(i);
                            myClass.overridePendingTransition(0, 0);
                            myClass.finish();
                        } else {
                            //simpleFacebook configuration - set permission to get email
                            Permission[] permissions = new Permission[]{
                                    Permission.EMAIL};
                            // SimpleFacebook is configured, requesting the email permission, only
                            // on the AdminPreview and MainMarket paths.
                            SimpleFacebookConfiguration configuration = new SimpleFacebookConfiguration.Builder()
                                    .setAppId(myClass.getResources().getString(R.string.app_id))
                                    .setNamespace("paptaphome")
                                    .setPermissions(permissions)
                                    .setAskForAllPermissionsAtOnce(true)
                                    .setDefaultAudience(DefaultAudience.FRIENDS)
                                    .build();
                            SimpleFacebook.setConfiguration(configuration);
                            if (metaDataUserId == 2) { // Show admin preview screen
                                Intent i = new Intent(myClass, AdminPreview.class);
                                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                myClass.startActivity(i);
                                myClass.overridePendingTransition(0, 0);
                                myClass.finish();
                            } else {
                                Intent x = new Intent(myClass, MainMarket.class);
                                Bundle b = new Bundle();
                                // Passing mo with putSerializable requires MarketObject to be
                                // Serializable.
                                b.putSerializable("market_data", myClass.mo);
                                x.putExtras(b);
                                x.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                x.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                x.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                x.setAction(Intent.ACTION_MAIN);
                                myClass.startActivity(x);
                                myClass.finish();
                            }
                        }
                        break;
                    case NOTACTIVE:
                        //show the not-active image
                        ImageView splashImage = (ImageView) myClass.findViewById(R.id.img_splash);
                        // NOTACTIVE swaps in a remote image and hides the label. The activity
                        // stays open and no further message is sent.
                        Picasso.with(myClass).load(String.format("https://%s/paptap/system/sorry.png", myClass.getString(R.string.google_storage_domain))).into(splashImage);
                        //hide loading text
                        myClass.findViewById(R.id.loading_text).setVisibility(View.GONE);
                        break;
                    case ERROR:
                        // Shows apiError, which was set before the message was sent, then finishes
                        // the activity.
                        appHelpers.mess(myClass, (ViewGroup) myClass.findViewById(R.id.custom_toast_layout_id), apiError, "error");
                        myClass.finish();
                        break;
                }
                super.handleMessage(msg);
            }
        }
    }
}

/*
 * Base activity for the business's layout screens: it builds the shared frame around a content
 * layout, hosts the fragments that make up each screen, and runs the phone-number verification
 * form. A subclass first fills its fields from the intent through fillMainBundle. setContentView
 * then adds keyboard handling, the progress dialog, theme images and the hidden popup panel, and
 * executeFillScreen themes the views, adds the menu and start fragments and routes any pending
 * action or push. Navigation goes through changeFragment, which creates fragments by class name
 * and records highlighted tab icons in markedIconPosition, while globalGoBack unwinds that record.
 * Server replies reach getResponse by request code and drive the verification steps held in
 * credentialsStep, and web socket messages show scratch and points cards.
 */
package com.jaltaTix;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.agimind.widget.SlideHolder;
import com.biz.dataManagement.BizInfo;
import com.biz.dataManagement.PTBizModData;
import com.biz.dataManagement.PTCouponObject;
import com.biz.dataManagement.PTOrderObject;
import com.biz.dataManagement.ScratchCardObject;
import com.global.LocationService;
import com.global.OnFragmentResultListener;
import com.global.PaptapApplication;
import com.global.Utils;
import com.global.globalConstants;
import com.lamudi.phonefield.Country;
import com.lamudi.phonefield.PhoneEditText;
import com.models.chatManager;
import com.models.customerManager;
import com.models.prizeManager;
import com.models.pushManager;
import com.models.shopManager;
import com.paptap.R;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import devTools.BobileWebSocket;
import devTools.KeyboardUtil;
import devTools.apiClass;
import devTools.appApi;
import devTools.appHelpers;
import devTools.dbUtils;
import devTools.myImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import jp.wasabeef.blurry.Blurry;

import org.java_websocket.client.WebSocketClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import user.userData;

import static com.biz.dataManagement.BizInfo.BizProperty;

/**
 * Acts as its own click listener for the welcome overlay buttons, as the callback target of
 * shopManager and customerManager (both report through getResponse with a request code), and as
 * the receiver of web socket messages. Business data and theme colours are read from the static
 * BizInfo.BizProperty, which other activities share, so values changed here are seen elsewhere.
 */
public abstract class extendLayouts extends AppCompatActivity implements android.view.View.OnClickListener, shopManager.OnTaskComplete, customerManager.OnTaskComplete, BobileWebSocket.OnMessage {

    /**
     * Looked up in changeThemeMain; stays null in layouts without a slideHolder view, and the
     * setup there is skipped in that case.
     */
    public SlideHolder mSlideHolder;
    public RelativeLayout themeBackground;
    /**
     * Raw "fromMenu" extra copied by fillMainBundle; null when the intent does not carry it.
     */
    public String fromMenu = null;
    /**
     * Set to true by btn_imgBox_Click and btn_phone_Customer_Click just before control passes to
     * another activity.
     */
    public boolean activitySwitchFlag = false;
    /**
     * Filled in changeThemeMain from getScreenHeight, in pixels.
     */
    public int screenHeight;
    public dbUtils db;
    public BizInfo bi;
    public int linearLayoutHeight, toolbarHeight_org, toolbarHeight;
    /**
     * Shared by executeFillScreen and changeFragment, each of which replaces it with a fresh
     * transaction before adding fragments, so a transaction kept from an earlier call is never
     * reused.
     */
    public FragmentTransaction fragmentTransaction;
    public FragmentManager fragmentManager;
    public RelativeLayout displayPostLayout;
    /**
     * When true, onBackPressed hides displayPostLayout and resets parenWebView instead of
     * navigating, so whoever sets it must also have assigned both of those views.
     */
    public boolean postLayoutVisible = false;
    public String view_type;
    public WebView parenWebView;
    public RelativeLayout parentLayout;
    /**
     * Module count string from the intent, copied into every bundle this class builds for
     * changeFragment.
     */
    public String biz_num_mod = "";
    /**
     * The intent extras captured by fillMainBundle; executeFillScreen hands this same bundle to
     * the start fragment as its arguments.
     */
    Bundle b;
    /**
     * A single handle for the progress dialog; showPB, changeFragment, globalGoBack and
     * setContentView assign a new dialog to it, and closePB dismisses whichever dialog it holds at
     * that moment.
     */
    public ProgressDialog pd;
    public String biz_id;
    /**
     * Flags arrive as the string "1" from the intent; executeFillScreen resets some of them to "0"
     * once the push or chat has been opened.
     */
    public String frompush = "0";
    public String fromchat = "0";
    public String pushID = "0";
    /**
     * Set by fillMainBundle from the subclass's argument. "2" and "3" make changeFragment and
     * globalGoBack cast this activity to Layout2 or Layout3, "1" to "3" select a tab bar fragment,
     * and "4" has no tab icon tracking. It must be set before changeThemeMain or showBackToAdmin
     * run, since both call equals on it.
     */
    public String layoutID;
    /**
     * Stopped and released by globalGoBack whenever the user navigates back.
     */
    public MediaPlayer player;
    /**
     * Image loader created in setContentView; changeThemeMain and the push scratch-card thread use
     * it for theme and card images.
     */
    myImageLoader themeiml;
    /**
     * Popup panel inflated once from admin_popup into container_main; openPopUp and closePopUp
     * animate it in and out.
     */
    public RelativeLayout hiddenPanel;
    /**
     * True when the intent carried "fromCreator": the back-to-admin bar is shown and
     * showValidationForm stays closed.
     */
    public boolean fromCreator = false;
    /**
     * Parent view the credentials form is added to: the welcome overlay when it is visible,
     * otherwise container_main.
     */
    RelativeLayout container_main_validate;
    /**
     * The inflated credentials form; afterValidation and afterValidationCode look up its children,
     * so they depend on openValidationForm having run first.
     */
    View credentials;
    /**
     * Image view last tapped in btn_imgBox_Click, kept so a picked picture can be shown in it.
     */
    public ImageView globalCustomerImage = null;
    public TextView globalCustomerName = null;
    /**
     * Request code passed with the location permission request and matched again in
     * onRequestPermissionsResult.
     */
    final int MY_PERMISSIONS_ACCESS_LOCATION = 1;
    final int MY_PERMISSIONS_PHONE = 3;
    final int CHAT_ACTIVITY_ID = 7;
    final int OpeningReasonChat = 0;
    final int OpeningReasonPersonalZone = 1;
    final int OpeningReasonAddMeeting = 2;
    WebSocketClient mWebSocketClient;
    /**
     * Customer row key for the local customer updates; afterValidationCode falls back to
     * userData.deviceID while it is null.
     */
    String customerID;
    public String chat_id = "";
    public String cust_id = "";

    /**
     * Unlike the other push fields, defaults to "" when the extra is missing, so the equals checks
     * in executeFillScreen can run on it; the fields below stay null when their extras are absent.
     */
    public String push_type = "";
    public String push_external_id = "";
    public String push_mod_id = "";
    public String push_level = "";
    public String push_fragment_to_open = "";
    public String push_short_message = "";

    public final String DATEPICKER_TAG = "datepicker";

    /**
     * Request code for the document picker used from API 19 on; PICK_IMAGE is used for the older
     * content chooser.
     */
    public static final int GALLERY_KITKAT_INTENT_CALLED = 7;
    public static final int PICK_IMAGE = 3;
    public static final int PICK_Camera_IMAGE = 4;
    public static final int RETURN_FROM_CALENDAR = 8;
    static final int SET_GREETING = 5;

    public Uri imageUri;
    public Bitmap cutomersBitmap = null;

    /**
     * True while saveDataLocal's worker thread saves or updates the business locally, and cleared
     * by fillBizData on failure. While it is set, changeThemeMain loads backgrounds through the
     * live loader, back presses are ignored and globalGoBack shows an updating notice instead of
     * closing.
     */
    public boolean installing = false;

    /**
     * Deep-link style action from the intent; executeFillScreen acts on "open_coupon" and
     * "open_loyalty", and a non-null action takes precedence over push handling.
     */
    public String action = null;
    public String action_id = null;
    public String action_mod_id = null;
    public String action_deal_view = null;

    private LinearLayout fadedView;

    public int globalResult = 0;

    /**
     * Tab icon index to highlight when the next screen opens; changeFragment resets it to -1 after
     * use.
     */
    public int cureMarkedIcon = -1;
    /**
     * When changeFragment opens a module whose modID equals chousenModule, chousenID is used as
     * the icon to highlight.
     */
    public String chousenModule = "";
    public int chousenID = -1;
    /**
     * Stack of highlighted tab icon indexes stored as strings. changeFragment pushes one per new
     * screen, globalGoBack re-highlights the second-to-last entry and drops the last, and
     * returning to the menu resets it to one entry.
     */
    public ArrayList<String> markedIconPosition = new ArrayList<>();
    /**
     * When false, the next globalGoBack skips restoring the tab icon; globalGoBack sets it back to
     * true every time.
     */
    public boolean setMenuButtons = true;
    /**
     * Set to false while the purchase popup is open; onActivityResult sets it to true when any
     * launched activity returns.
     */
    public boolean restoreHeader = true;
    /**
     * Overlay top of the main layout's scrolling behavior, read once in setContentView so it can
     * be restored after changes.
     */
    public int defaultHeaderOverlay = 0;
    /**
     * Cleared by openBlackPopup and set again when closePopUp finishes its slide-out animation.
     */
    private boolean showFloatingButton = true;

    /**
     * Shows the back-to-admin bar only for admins or when started from the creator, and makes room
     * for it: in layout "1" the main content gets a 45dp bottom margin, and the admin spacer views
     * are revealed where they exist. Tapping the bar logs an analytics event and finishes the
     * activity, returning to the caller with whatever result was set earlier.
     */
    public void showBackToAdmin(){

        if (BizInfo.BizProperty.get_is_admin() || fromCreator) {

            LinearLayout backToAdminLayout=(LinearLayout)findViewById(R.id.backToAdminLayout);
            // An empty session colour leaves the bar's layout background in place.
            if (!appHelpers.getSession("appManagerColor").isEmpty()) {
                backToAdminLayout.setBackgroundColor(Color.parseColor(appHelpers.getSession("appManagerColor")));
            }
            backToAdminLayout.setVisibility(View.VISIBLE);

            // Only layout "1" lifts main_content above the bar; other layouts rely on the spacer
            // views below.
            if(layoutID.equals("1")){
                CoordinatorLayout main_content = (CoordinatorLayout)findViewById(R.id.main_content);
                if(main_content!=null) {
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) main_content.getLayoutParams();
                    params.bottomMargin = appHelpers.convertDpToPx(45);
                    main_content.setLayoutParams(params);
                }
            }

            LinearLayout floatingspaceAdmin=(LinearLayout)findViewById(R.id.floatingspaceAdmin);
            if(floatingspaceAdmin!=null)
            {
                floatingspaceAdmin.setVisibility(View.VISIBLE);
            }

            LinearLayout saveButtonSpaceAdmin=(LinearLayout)findViewById(R.id.saveButtonSpaceAdmin);
            if(saveButtonSpaceAdmin!=null)
            {
                saveButtonSpaceAdmin.setVisibility(View.VISIBLE);
            }

            LinearLayout chatSpaceAdmin=(LinearLayout)findViewById(R.id.chatSpaceAdmin);
            if(chatSpaceAdmin!=null)
            {
                chatSpaceAdmin.setVisibility(View.VISIBLE);
            }

            // Callers coming from the creator see a continue-registration label instead of the
            // default text.
            if (fromCreator) {
                TextView continueText = (TextView) backToAdminLayout.findViewById(R.id.backToAppText);
                continueText.setText(getString(R.string.continue_registration));

            }

            // finish returns to the caller; with fromCreator the result code 26 set in
            // fillMainBundle is what the caller receives.
            backToAdminLayout.setOnClickListener(new android.view.View.OnClickListener() {
                @Override
                public void onClick(android.view.View view) {
                    appHelpers.analyticsEvent("continue_registration", biz_id, "User", "Click");
                    finish();
                }
            });
        }
    }

    KeyboardUtil keyboardUtil;

    /**
     * Runs the common setup after inflating the layout: keyboard handling, welcome overlay or
     * progress dialog, theme backgrounds, the hidden popup panel, BizInfo creation and header
     * overlay capture. It reads biz_id and fromCreator, so fillMainBundle has to run before it for
     * those to hold intent values.
     */
    @Override
    public void setContentView(int pLayoutResID) {
        super.setContentView(pLayoutResID);


        // The billing page is the one layout that gets no KeyboardUtil.
        if (pLayoutResID!=R.layout.billing_page) {
            keyboardUtil = new KeyboardUtil(this, findViewById(android.R.id.content));
            keyboardUtil.enable();
        }

        // Re-armed on every content load; showValidationForm checks this flag and clears it after
        // opening the form once.
        appHelpers.setSession("showCredentials", "1");

        // The welcome overlay appears only when openWelcome has never been written and biz_x is
        // "1"; onClick writes openWelcome, so it shows once. In that case the credentials flag is
        // cleared and no progress dialog is shown; otherwise a non-cancelable spinner is left for
        // a later closePB.
        if (appHelpers.getSession("openWelcome").equals("") && appHelpers.getSession("biz_x").equals("1")) {
            appHelpers.setSession("showCredentials", "0");
            loadWelcomeX();
        } else {
            // Arguments are context, empty title, message, indeterminate true and cancelable
            // false, so the back key cannot close it.
            pd = ProgressDialog.show(extendLayouts.this, "", getResources().getString(R.string.menu_label_26), true, false);
        }


        if (!appHelpers.getSession("biz_theme").equals("")) {
            // Example: themeUrl "<base>" and theme "t" give
            // "<base>/templates/t/new_background.jpg"; the same image is loaded into whichever of
            // fullBackground and backdrop the layout contains.
            String url = String.format("%s/templates/%s/new_background.jpg", appHelpers.getSession("themeUrl", this), appHelpers.getSession("biz_theme"));

            if (findViewById(R.id.fullBackground) != null) {
                Picasso.with(this).load(url)
                        .into((ImageView) findViewById(R.id.fullBackground));
            }

            if (findViewById(R.id.backdrop) != null) {
                Picasso.with(this).load(url)
                        .into((ImageView) findViewById(R.id.backdrop));
            }
        }

        // Kept in the root field; openBlackPopup blurs this view, and layouts without
        // container_main get no popup panel.
        root = (ViewGroup) findViewById(R.id.container_main);
        // The null check keeps the panel to a single instance even if setContentView runs again on
        // this activity.
        if (hiddenPanel == null && root!=null) {
            // Inflated with attachToRoot false so the panel gets root's layout params, then added
            // explicitly and left invisible until openPopUp.
            hiddenPanel = (RelativeLayout) getLayoutInflater().inflate(R.layout.admin_popup, root, false);
            hiddenPanel.setVisibility(View.INVISIBLE);


            ImageView btnClosePopUp = (ImageView) hiddenPanel.findViewById(R.id.btnClosePopUp);
            btnClosePopUp.setOnClickListener(this);

            appHelpers.changePngColor(btnClosePopUp, ContextCompat.getColor(this, R.color.adminFormBorder));
            root.addView(hiddenPanel);
        }

        // Fullscreen is cleared except when the isAppetize session flag is "1".
        if (!appHelpers.getSession("isAppetize", this).equals("1")) {
           getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        // Both are created here, so changeThemeMain, executeFillScreen and the card loaders need
        // setContentView to have run first.
        themeiml = new myImageLoader(this);
        bi = new BizInfo(biz_id, this);
        // Marks the shared business properties as active for the rest of the app.
        BizProperty.set_is_active(true);


        // Reads the overlay from the main layout's AppBarLayout scrolling behavior so later code
        // can compare with or restore it.
        if (findViewById(R.id.mainLayout) != null) {
            CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) findViewById(R.id.mainLayout).getLayoutParams();
            AppBarLayout.ScrollingViewBehavior behavior = (AppBarLayout.ScrollingViewBehavior) params.getBehavior();
             defaultHeaderOverlay = behavior.getOverlayTop();
        }

        // Creator launches show the back-to-admin bar immediately; admins get it through other
        // calls to showBackToAdmin.
        if (fromCreator) {
            showBackToAdmin();
        }
    }


    /**
     * Copies the launch extras into fields and stores the layout id chosen by the subclass.
     * getExtras returns null for an intent without extras, which makes the first getString throw,
     * so callers must start this activity with a bundle.
     */
    public void fillMainBundle(String lID) {

        b = extendLayouts.this.getIntent().getExtras();

        // Each getString yields null for a missing key; only push_type is defaulted below.
        biz_id = b.getString("biz_id");
        view_type = b.getString("ms_view_type");
        biz_num_mod = b.getString("biz_num_mod");
        fromMenu = b.getString("fromMenu");

        frompush = b.getString("frompush");
        fromchat = b.getString("fromchat");
        pushID = b.getString("pushID");

        chat_id = b.getString("chat_id");
        cust_id = b.getString("cust_id");


        // Defaulting to "" keeps push_type.equals from throwing in executeFillScreen when a
        // non-push launch sets frompush.
        push_type = (b.getString("push_type") == null) ? "" : b.getString("push_type");
        push_external_id = b.getString("external_id");
        push_mod_id = b.getString("mod_id");
        push_level = b.getString("level");
        push_fragment_to_open = b.getString("fragment_to_open");
        push_short_message = b.getString("mesage");

        action = b.getString("action");
        action_id = b.getString("action_id");
        action_mod_id = b.getString("action_mod_id");
        action_deal_view=b.getString("action_deal_view");


        // Any value counts, even "0"; only the presence of the key matters.
        if (b.getString("fromCreator")!=null) {
            setResult(26, null);
            fromCreator = true;
        }


        // Assigned last, so everything reading layoutID sees the subclass's value once this method
        // returns.
        layoutID = lID;
    }

    /**
     * Opens the signup form once per content load, for a visitor who is not yet verified and is
     * neither admin nor launched from the creator. Clearing showCredentials afterwards keeps later
     * calls from stacking a second form until setContentView or afterValidationCode sets it back
     * to "1".
     */
    public void showValidationForm() {

        if (!customerManager.isVerifiedCustomer(BizProperty.bizGeneralInfoData.getBiz_id()) &&
                appHelpers.getSession("showCredentials").equals("1") && !BizInfo.BizProperty.get_is_admin() && !fromCreator) {

            openValidationForm(false);
            appHelpers.setSession("showCredentials", "0");
        }
    }


    /**
     * Builds the first screen: themes views, adds the menu fragment into menuView, then adds the
     * start fragment named by view_type and reacts to any launch action, chat flag or push type.
     * commitAllowingStateLoss lets the commits go through even after state has been saved.
     * startGeoPush runs at the end whatever happened before it, since it sits outside the try.
     */
    public void executeFillScreen(Fragment menuFragment, int menuView) {

        // Theming must come first because the fragments added below look up views it colours.
        changeThemeMain();
        fragmentManager = getSupportFragmentManager();

        // The menu fragment is added without a back stack entry, so back presses never remove it.
        fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.add(menuView, menuFragment);

        fragmentTransaction.commitAllowingStateLoss();
        try {
            // The fragment class is found by name. Example: view_type "Chat" loads
            // com.jaltaTix.Chat_Fragment. A missing class ends in the ClassNotFoundException branch
            // below.
            Fragment startFragment = (Fragment) Class.forName(String.format("com.jaltaTix.%s_Fragment", view_type)).newInstance();
            // Sets up the header fade before the start fragment appears.
            setNestedScrollForLayout(view_type);

            String nameOnStack = view_type;

            // When payments are accepted the cart badge is shown with "1"; updateCartIcon replaces
            // it with the real count later.
            FrameLayout layoutImgChart = (FrameLayout) findViewById(R.id.layoutImgChart);
            if (layoutImgChart != null) {
                if (BizInfo.BizProperty.isAccept_payments()) {
                    TextView num_txt = (TextView) findViewById(R.id.num_txt);
                    num_txt.setText("1");
                    layoutImgChart.setVisibility(View.VISIBLE);
                }
            }
            // The start fragment receives the launch extras unchanged as its arguments.
            startFragment.setArguments(b);
            fragmentTransaction = fragmentManager.beginTransaction();
            // modID "0" marks the main menu; tagging it "Menu" lets changeFragment and
            // btn_menu_click pop back to it. A missing modID throws NullPointerException, which
            // the general catch below only prints.
            if (b.getString("modID").equals("0")) {
                nameOnStack = "Menu";
            }

            // Added to the back stack so globalGoBack counts it; with only this entry, back leads
            // to the exit path instead of popping.
            fragmentTransaction.addToBackStack(nameOnStack);
            fragmentTransaction.add(R.id.mainLayout, startFragment, nameOnStack);
            fragmentTransaction.commitAllowingStateLoss();

            // Chat from the intent opens right after the start fragment; the flag is reset so it
            // does not reopen.
            if ((fromchat != null) && fromchat.equals("1")) {
                fromchat = "0";
                showChat();
            }

            // A launch action is handled instead of push data, never both.
            if (action != null) {


                Bundle bundle = new Bundle();
                switch (action) {

                    // Coupon deep link: the coupon id travels as md_parent, the view type and
                    // module from the action extras, and push_type "2" marks it for the fragment.
                    case "open_coupon":
                        bundle.putString("Layout", "push");
                        bundle.putString("ms_view_type", action_deal_view);
                        bundle.putString("modID", action_mod_id);
                        bundle.putString("ms_level_no", "1");
                        bundle.putString("biz_id", biz_id);
                        bundle.putString("biz_num_mod", biz_num_mod);
                        bundle.putString("md_parent", action_id);
                        bundle.putString("biz_mod_mod_name", action);
                        bundle.putString("push_type", "2");
                        bundle.putString("fromMenu", "1");
                        bundle.putString("frompush", "1");

                        changeFragment(bundle);

                        break;
                    // Same bundle as the coupon case except push_type "4".
                    case "open_loyalty":
                        bundle.putString("Layout", "push");
                        bundle.putString("ms_view_type", action_deal_view);
                        bundle.putString("modID", action_mod_id);
                        bundle.putString("ms_level_no", "1");
                        bundle.putString("biz_id", biz_id);
                        bundle.putString("biz_num_mod", biz_num_mod);
                        bundle.putString("md_parent", action_id);
                        bundle.putString("biz_mod_mod_name", action);
                        bundle.putString("push_type", "4");
                        bundle.putString("fromMenu", "1");
                        bundle.putString("frompush", "1");


                        changeFragment(bundle);

                        break;
                }

            } else if ((frompush != null) && frompush.equals("1")) {
                // Push types route as follows: 6 and 7 to the greetings popup, 8 to a server
                // request, -1 and 10 to an error-style message, 13 to module 31 plus message, 11
                // to a points card, 12 to a scratch card, and any other with a mod id other than
                // "0" to showPush.
                if ((push_type.equals("6")) || (push_type.equals("7"))) {
                    frompush = "0";
                    showGreetings();
                } else if ((push_type.equals("8"))) {

                    frompush = "0";
                    showRequest();
                } else if (push_type.equals("-1") || (push_type.equals("10"))) {

                    // Messages for these types only show a toast; no screen changes.
                    appHelpers.mess(extendLayouts.this, (ViewGroup) findViewById(R.id.custom_toast_layout_id), push_short_message, "error", false);

                } else if (push_type.equals("13")) {
                    // Opens the module registered with id "31" in the business modules, then shows
                    // the short message.
                    Utils utils = new Utils(this);
                    PTBizModData selectedMod = BizInfo.BizProperty.get_biz_module_with_id("31");
                    utils.openModule(selectedMod, "0");
                    appHelpers.mess(extendLayouts.this, (ViewGroup) findViewById(R.id.custom_toast_layout_id), push_short_message, "error", false);

                } else if (push_type.equals("11")) {

                    // push_external_id holds the point amount; a non-numeric value throws
                    // NumberFormatException and ends in the general catch below.
                    prizeManager.showPointsCard((RelativeLayout) findViewById(R.id.prizeBobileX), Integer.parseInt(push_external_id), false, "");

                } else if (push_type.equals("12")) {


                    // The card data and its image are fetched on a worker thread, and only showing
                    // the card goes back to the UI thread.
                    new Thread(new Runnable() {
                        public void run() {

                            apiClass api = new apiClass(extendLayouts.this);
                            String response = api.getServerData("user_api", "getCustomerScratchCard", String.format("cscard_id=%s", push_external_id));
                            try {
                                JSONObject jsData = new JSONObject(response);
                                final ScratchCardObject card = prizeManager.getCardFromJson(jsData.getJSONObject("data"));

                                // The card's back image is loaded from its URL or local file into
                                // the bizImages/temp folder before the card is shown.
                                Bitmap usersImage = themeiml.getBitmapUrlOrFile(card.getBack_data(), "bizImages/temp", 654, 490);
                                card.setUsersBitmap(usersImage);


                                // View work must run on the UI thread, so the finished card is
                                // posted back there.
                                extendLayouts.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        prizeManager.showScratchCard((RelativeLayout) findViewById(R.id.prizeBobileX), card, false);
                                    }
                                });
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }).start();

                } else if (!push_mod_id.equals("0")) {
                    frompush = "0";
                    showPush();
                }
            }


        } catch (ClassNotFoundException e) {
            closePB();
            appHelpers.installDialog(extendLayouts.this, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Runs even when the start fragment failed to load.
        startGeoPush();
    }


    /**
     * Server response rows from appApi.get_biz, passed to BizInfo.fillData.
     */
    HashMap<String, String> spiFields;

    ArrayList<HashMap<String, Object>> response;

    public String apiError;

    /**
     * Returns 1 when business data was loaded and 0 otherwise. Offline, a favourite business is
     * loaded from the local database; a non-favourite shows a no-internet toast and fails. Online,
     * the server data is fetched and filled in. Any exception clears installing, stores a
     * communication error in apiError and returns 0.
     */
    public int fillBizData() {
        int result = 1;
        try {

            // Offline loading only works for favourites, since only those have been saved locally.
            if (!appHelpers.isOnline(extendLayouts.this)) {
                if (BizProperty.get_in_favorites().equals("1")) {
                    appApi.set_stats(biz_id, extendLayouts.this);
                    bi.fillDataDB(biz_id, extendLayouts.this);
                } else {
                    appHelpers.mess(extendLayouts.this, (ViewGroup) findViewById(R.id.custom_toast_layout_id), getResources().getString(R.string.no_internet), "error");
                    result = 0;
                }
            } else {
                // Kept in the response field as well as passed on.
                response = appApi.get_biz(biz_id, extendLayouts.this);
                bi.fillData(response, extendLayouts.this);
            }
        } catch (Exception ex) {
            installing = false;
            apiError = getResources().getString(R.string.comunication_error);
            result = 0;

        }

        return result;
    }

    /**
     * Saves or refreshes the business locally on a background thread. It acts only on first run or
     * when the server says an update is needed, and the server is asked only for favourites while
     * online. installing is true for the duration, which blocks back navigation.
     */
    public void saveDataLocal(final int bizId) {
        Thread t = new Thread(new Runnable() {
            public void run() {
                // Stays "0" when offline, not a favourite, or the update check throws.
                String needUpdate = "0";
                if (BizInfo.BizProperty.get_in_favorites().equals("1")) {
                    if (appHelpers.isOnline(extendLayouts.this)) {
                        try {
                            needUpdate = appApi.get_need_update(String.valueOf(bizId), userData.getDeviceId(), extendLayouts.this);
                        } catch (Exception e) {

                            needUpdate = "0";
                        }
                    }
                }
                // Example: firstRun "0" and needUpdate "1" refreshes an existing favourite;
                // firstRun "1" saves regardless of the update check.
                if (appHelpers.getSession("firstRun").equals("1") || (needUpdate.equals("1"))) {
                    installing = true;
                    // A first run also resets the stored category and subcategory selection to
                    // "0".
                    if (appHelpers.getSession("firstRun").equals("1")) {
                        appHelpers.setSession("CAT_ID", "0", extendLayouts.this);
                        appHelpers.setSession("SUB_CAT_ID", "0", extendLayouts.this);
                    }
                    // A local BizInfo for this thread; the activity's bi field is left untouched.
                    BizInfo bi = new BizInfo(String.valueOf(bizId), extendLayouts.this);
                    BizProperty.bizGeneralInfoData.setBiz_id(String.valueOf(bizId));
                    try {
                        // Non-favourites are saved and registered as favourites on the server;
                        // favourites are updated locally and the server is told the update was
                        // applied.
                        if (BizProperty.get_in_favorites().equals("0")) {
                            bi.saveFavorite(extendLayouts.this, true);
                            appApi.set_favorites(String.valueOf(bizId), extendLayouts.this);
                        } else {
                            bi.updateFavorite(extendLayouts.this, true);
                            appApi.set_is_updated(String.valueOf(bizId), userData.getDeviceId(), extendLayouts.this);
                        }
                        // Reached only when saving succeeded, so a failed first run is retried on
                        // the next call.
                        appHelpers.setSession("firstRun", "0");
                    } catch (Exception e) {

                    }
                    // Cleared whether or not the save succeeded.
                    installing = false;
                }
            }
        });
        t.start();
    }


    /**
     * Dismisses the progress dialog if one is showing; a null pd is ignored and any exception from
     * dismiss is logged.
     */
    public void closePB() {
        try {
            if (pd!=null && (pd.isShowing())) {
                pd.dismiss();
            }
        } catch (Exception ex) {
            if (ex.getMessage()!= null)
                Log.e("error", ex.getMessage());
        }
    }
    /**
     * Shows a new dialog only when pd already holds one that is not showing; when pd is null
     * nothing is shown.
     */
    public void showPB(String text) {
        try {
            if (pd!=null && (!pd.isShowing())) {
                pd =ProgressDialog.show(extendLayouts.this, "", text, true, false);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Shows and themes the welcome overlay from the business JSON stored in the biz_partial_data
     * session: background image, colour gradient, text colours, the register button, app name and
     * logo. The overlay is made visible before parsing, so it appears even without data; a missing
     * key or bad colour stops the styling at that point and is only printed.
     */
    private void loadWelcomeX() {

        findViewById(R.id.welcomeBobileX).setVisibility(View.VISIBLE);

        if (!appHelpers.getSession("biz_partial_data").isEmpty()) {
            try {
                JSONObject jsMain = new JSONObject(appHelpers.getSession("biz_partial_data"));
                if (!appHelpers.getSession("biz_theme").equals("")) {
                    String url = String.format("%s/templates/%s/new_background.jpg", appHelpers.getSession("themeUrl", this), appHelpers.getSession("biz_theme"));
                    if (findViewById(R.id.img_splash) != null) {
                        Picasso.with(this).load(url)
                                .into((ImageView) findViewById(R.id.img_splash));
                    }
                }


                View gradientView = findViewById(R.id.gradientViewWelcome);
                if (gradientView != null) {
                    // Runs from fully transparent at the top to theme colour 1 at the bottom,
                    // blending the splash image into the page colour.
                    GradientDrawable gd = new GradientDrawable(
                            GradientDrawable.Orientation.TOP_BOTTOM,
                            new int[]{0x00000000, Color.parseColor(jsMain.getString("biz_theme_color1"))});
                    gd.setCornerRadius(0f);

                    appHelpers.setBackgroundDrawableToObject(gradientView, gd);
                }

                findViewById(R.id.welcomeBackground).setBackgroundColor(Color.parseColor(jsMain.getString("biz_theme_color1")));
                ((TextView) findViewById(R.id.welcomeHeader)).setTextColor(Color.parseColor(jsMain.getString("biz_theme_color2")));
                ((TextView) findViewById(R.id.welcomeAppName)).setTextColor(Color.parseColor(jsMain.getString("biz_theme_color2")));
                ((TextView) findViewById(R.id.welcomeText1)).setTextColor(Color.parseColor(jsMain.getString("biz_theme_color2")));
                ((TextView) findViewById(R.id.welcomeText2)).setTextColor(Color.parseColor(jsMain.getString("biz_theme_color2")));
                ((TextView) findViewById(R.id.welcomeAlreadyMember)).setTextColor(Color.parseColor(jsMain.getString("biz_theme_color3")));
                ((TextView) findViewById(R.id.welcomeNoText1)).setTextColor(appHelpers.transColor(jsMain.getString("biz_theme_color2")));
                ((TextView) findViewById(R.id.welcomeNoText2)).setTextColor(Color.parseColor(jsMain.getString("biz_theme_color3")));


                // Button text colour comes from appHelpers.headerColor applied to theme colour 1,
                // with colours 1 and 2 passed as its alternatives.
                TextView okButton = ((TextView) findViewById(R.id.btn_ok_register));
                okButton.setTextColor(
                        Color.parseColor
                                (appHelpers.headerColor(jsMain.getString("biz_theme_color1"), false,
                                        jsMain.getString("biz_theme_color1"),
                                        jsMain.getString("biz_theme_color2"))));

                // The button background is expected to be a GradientDrawable shape; fill and a 1px
                // stroke both use theme colour 5.
                GradientDrawable okButton_back = (GradientDrawable) okButton.getBackground();
                okButton_back.setColor(Color.parseColor((jsMain.getString("biz_theme_color5"))));
                okButton_back.setStroke(1, Color.parseColor((jsMain.getString("biz_theme_color5"))));

                findViewById(R.id.welcomeScroll).setVisibility(View.VISIBLE);
                // Register, already-member and not-now clicks all go to this activity's onClick,
                // which decides by view id.
                okButton.setOnClickListener(this);

                findViewById(R.id.welcomeAlreadyMember).setOnClickListener(this);


                findViewById(R.id.welcomeNoText2).setOnClickListener(this);

                ((TextView) findViewById(R.id.welcomeAppName)).setText(jsMain.getString("biz_short_name"));


                // Picasso loads the logo asynchronously from the URL in the data.
                Picasso.with(this).load(jsMain.getString("biz_logo")).into((ImageView) findViewById(R.id.imageMainLogo));


            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Applies the current theme from BizInfo.BizProperty.themeObject to every themed view the
     * layout contains, skipping views that are absent, then calls fillThemeMain. SVG icons are
     * tinted and cached under "theme/<theme name>", while background images come from the origin
     * theme's folder on the server. Needs themeiml and layoutID to be set.
     */
    public void changeThemeMain() {

        String themeName = BizInfo.BizProperty.themeObject.getBiz_theme_name();
        String themeNameOrigin=BizInfo.BizProperty.themeObject.getBiz_theme_name_origin();


        // The cache folders must exist before DisplaySVG and DisplayImage store files in them.
        themeiml.createDataDir("theme");
        themeiml.createDataDir(String.format("theme/%s", themeName));

        // Touch interception is turned off so the slide holder does not take gestures from its
        // content.
        mSlideHolder = (SlideHolder) findViewById(R.id.slideHolder);
        if (mSlideHolder != null) {
            mSlideHolder.setAllowInterceptTouch(false);
            mSlideHolder.setSpeed(4);
        }

        themeBackground = (RelativeLayout) findViewById(R.id.container_main);
        // Any non-null background type gets the plain colour 1 background.
        if ((BizInfo.BizProperty.themeObject.getBiz_theme_bckg_type() != null) && (themeBackground != null)) {

                themeBackground.setBackgroundColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color1()));
        }


        // Measured here so later layout code can read it from the field.
        screenHeight = getScreenHeight(this);
        LinearLayout floatingButtonColor=(LinearLayout)findViewById(R.id.floatingButtonColor);
        if (floatingButtonColor!=null) {

            GradientDrawable bgShape = (GradientDrawable) floatingButtonColor.getBackground();
            bgShape.setColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color5()));
        }

        // Layout "1" always shows its floating spacer; the view is expected to exist there.
        if(layoutID.equals("1")) {
            LinearLayout floatingspace = (LinearLayout) findViewById(R.id.floatingspace);
            floatingspace.setVisibility(View.VISIBLE);
        }


        // The coupon bar's children are looked up without null checks, so a layout with
        // cuponCodeLayout must contain all of them.
        RelativeLayout cuponCodeLayout = (RelativeLayout) findViewById(R.id.cuponCodeLayout);
        if (cuponCodeLayout != null) {

            cuponCodeLayout.setBackgroundColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color4()));

            TextView cuponCodeLabel = (TextView) findViewById(R.id.cuponCodeLabel);
            cuponCodeLabel.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));

            TextView cuponCodeNumber= (TextView) findViewById(R.id.cuponCodeNumber);
            cuponCodeNumber.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));

            TextView unclaimBtn=(TextView)findViewById(R.id.unclaimBtn);
            unclaimBtn.setTextColor(Color.parseColor(
                    appHelpers.headerColor(BizInfo.BizProperty.themeObject.getBiz_theme_color1())));
            GradientDrawable unclaimBtn_back = (GradientDrawable) unclaimBtn.getBackground();
            unclaimBtn_back.setColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color5()));
            unclaimBtn_back.setStroke(1, Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color5()));

            unclaimBtn.setText(getResources().getString(R.string.menu_label_113));

            TextView purchaseBtn = (TextView) findViewById(R.id.purchaseBtn);

            purchaseBtn.setTextColor(Color.parseColor(
                    appHelpers.headerColor(BizInfo.BizProperty.themeObject.getBiz_theme_color1())));
            GradientDrawable purchaseBtn_back = (GradientDrawable) purchaseBtn.getBackground();
            purchaseBtn_back.setColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color5()));
            purchaseBtn_back.setStroke(1, Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color5()));

            purchaseBtn.setText(getResources().getString(R.string.pay_now));



            LinearLayout cuponCut=(LinearLayout)findViewById(R.id.cuponCut);
            GradientDrawable cuponCut_back = (GradientDrawable) cuponCut.getBackground();
            cuponCut_back.setStroke(3, Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()), 25, 25);


            // Claiming is handled by the fragment tagged "Coupons_Info", which must be attached
            // when the button is pressed.
            unclaimBtn.setOnClickListener(new android.view.View.OnClickListener() {
                @Override
                public void onClick(android.view.View v) {
                    Coupons_Info_Fragment fragment = (Coupons_Info_Fragment) getSupportFragmentManager().findFragmentByTag("Coupons_Info");
                    fragment.btn_claim(v);
                }
            });
        }


        // Chat input bar: field and send icon are themed, and sending is delegated to the fragment
        // tagged "Chat".
        LinearLayout messagetype = (LinearLayout) findViewById(R.id.messagetype);
        if (messagetype != null) {

            messagetype.setBackgroundColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color4()));
            EditText textBox = (EditText) findViewById(R.id.textBox);
            textBox.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));

            GradientDrawable textBox_back = (GradientDrawable) textBox.getBackground();
            textBox_back.setStroke(1, appHelpers.transColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));

            ImageView bt_send = (ImageView) findViewById(R.id.bt_send);
            themeiml.DisplaySVG(String.format("%s/templates/%s/send.svg", appHelpers.getSession("themeUrl", this), themeName), "send.svg", bt_send, String.format("theme/%s",themeName), BizInfo.BizProperty.themeObject.getBiz_theme_color3(), 24, 24);

            // The keyboard is closed after the fragment has taken the text.
            bt_send.setOnClickListener(new android.view.View.OnClickListener() {
                @Override
                public void onClick(android.view.View v) {
                    Chat_Fragment fragment = (Chat_Fragment) getSupportFragmentManager().findFragmentByTag("Chat");
                    fragment.btn_send_chat();
                    appHelpers.closeKeyboard(getSystemService(INPUT_METHOD_SERVICE), v.getWindowToken());
                }
            });

        }


        ImageView backdrop = (ImageView) findViewById(R.id.backdrop);
        ImageView fullBackground = (ImageView) findViewById(R.id.fullBackground);
        View gradientView = findViewById(R.id.gradientView);
        View gradientShade = findViewById(R.id.gradientShade);


        // Fades from transparent at the top into theme colour 1 at the bottom.
        if (gradientView !=null){
            GradientDrawable gd = new GradientDrawable(
                    GradientDrawable.Orientation.TOP_BOTTOM,
                    new int[] {0x00000000, Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color1())});
            gd.setCornerRadius(0f);
            appHelpers.setBackgroundDrawableToObject(gradientView,gd);
        }


        // Opaque black at the top fading to transparent, a shade behind header content.
        if (gradientShade !=null){
            GradientDrawable gd = new GradientDrawable(
                    GradientDrawable.Orientation.TOP_BOTTOM,
                    new int[] {0xff000000, 0x00000000});
            gd.setCornerRadius(0f);

            appHelpers.setBackgroundDrawableToObject(gradientShade,gd);
        }


        // While installing, backgrounds use DisplayLiveImage; otherwise DisplayImage, which is
        // also given the theme's cache folder.
        if (installing) {
            if (backdrop != null) {


                // The URL uses themeNameOrigin while the cache folder uses themeName, so a derived
                // theme reuses the origin theme's images.
                String url = String.format("%s/templates/%s/new_background.jpg", appHelpers.getSession("themeUrl", this), themeNameOrigin);

                themeiml.DisplayLiveImage(url, extendLayouts.this, backdrop, 320, 568);
            }

            if (fullBackground != null) {
            String url = String.format("%s/templates/%s/new_background.jpg", appHelpers.getSession("themeUrl", this), themeNameOrigin);

            themeiml.DisplayLiveImage(url, extendLayouts.this, fullBackground, 320, 568);
        }
        } else {

            if (backdrop != null) {
                String url = String.format("%s/templates/%s/new_background.jpg", appHelpers.getSession("themeUrl", this), themeNameOrigin);
                themeiml.DisplayImage(url, extendLayouts.this, backdrop, String.format("theme/%s",themeName), 320, 568);
            }
            if (fullBackground != null) {
                String url = String.format("%s/templates/%s/new_background.jpg", appHelpers.getSession("themeUrl", this), themeNameOrigin);
                themeiml.DisplayImage(url, extendLayouts.this, fullBackground, String.format("theme/%s",themeName), 320, 568);
            }
        }

        // Status bar scrim is theme colour 3 darkened with factor 0.9 through
        // appHelpers.darkerColor.
        CollapsingToolbarLayout collapsingToolbar = ((CollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar));
        if (collapsingToolbar!=null) {
            collapsingToolbar.setStatusBarScrimColor(appHelpers.darkerColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color3()), 0.9f));
        }


        LinearLayout fadeLayout=(LinearLayout) findViewById(R.id.fade_layout);
        if (fadeLayout!=null)
        {
            fadeLayout.setBackgroundColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color3()));
        }


        RelativeLayout layout=  (RelativeLayout) findViewById(R.id.shopSearchLayout);

        ImageView imgButtonChart=(ImageView) findViewById(R.id.imgButtonChart);
        ImageView imgButtonSettings = (ImageView)findViewById(R.id.imgButtonSettings);
        ImageView imgButtonAttach=(ImageView)findViewById(R.id.imgButtonAttach);
        ImageView imgButtonSearch=(ImageView) findViewById(R.id.imgButtonSearch);

        RelativeLayout searchWrapper = (RelativeLayout) findViewById(R.id.searchWrapper);

        ImageView listButton = (ImageView) findViewById(R.id.imgButtonList);
        ImageView imgButtonBack= (ImageView) findViewById(R.id.imgButtonBack);
        ImageView close = (ImageView)  findViewById(R.id.imgButtonClose);


        ImageView imgButtonSearchBack= (ImageView) findViewById(R.id.imgButtonSearchBack);
        ImageView imgButtonSearchClear= (ImageView) findViewById(R.id.imgButtonSearchClear);

        EditText editTextSearch= (EditText) findViewById(R.id.editTextSearch);




        // Every header icon below follows one pattern: the named SVG from the theme folder, tinted
        // with headerColor of theme colour 1, at 16 by 16.
        if (imgButtonSearchBack!=null)
        {
            themeiml.DisplaySVG(String.format("%s/templates/%s/left.svg", appHelpers.getSession("themeUrl", this), themeName), "left.svg", imgButtonSearchBack, String.format("theme/%s",themeName), appHelpers.headerColor(BizInfo.BizProperty.themeObject.getBiz_theme_color1()), 16, 16);

        }

        if (imgButtonSearchClear!=null)
        {
            themeiml.DisplaySVG(String.format("%s/templates/%s/close.svg", appHelpers.getSession("themeUrl", this), themeName), "close.svg", imgButtonSearchClear, String.format("theme/%s",themeName), appHelpers.headerColor(BizInfo.BizProperty.themeObject.getBiz_theme_color1()), 16, 16);

        }

        if (editTextSearch!=null)
        {
            editTextSearch.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color1()));
            editTextSearch.setHint(getResources().getString(R.string.menu_label_303));
            editTextSearch.setHintTextColor(appHelpers.transColor(BizInfo.BizProperty.themeObject.getBiz_theme_color1()));

            editTextSearch.getBackground().setColorFilter(0, PorterDuff.Mode.SRC_IN);
         }

        if (searchWrapper!=null)
        {
            searchWrapper.setBackgroundColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color3()));
        }

        // The cart icon is themed here; its count badge is handled by updateCartIcon.
        if (imgButtonChart !=null)
        {
            themeiml.DisplaySVG(String.format("%s/templates/%s/cart.svg", appHelpers.getSession("themeUrl", this), themeName), "cart.svg", imgButtonChart, String.format("theme/%s",themeName),
                    appHelpers.headerColor(BizInfo.BizProperty.themeObject.getBiz_theme_color1()), 16, 16);
        }

        if (imgButtonSettings!=null)
        {
            themeiml.DisplaySVG(String.format("%s/templates/%s/settings.svg", appHelpers.getSession("themeUrl", this), themeName), "settings.svg", imgButtonSettings, String.format("theme/%s",themeName),
                    appHelpers.headerColor(BizInfo.BizProperty.themeObject.getBiz_theme_color1()), 16, 16);

        }

        if (imgButtonAttach!=null)
        {
            themeiml.DisplaySVG(String.format("%s/templates/%s/attach.svg", appHelpers.getSession("themeUrl", this), themeName), "attach.svg", imgButtonAttach, String.format("theme/%s",themeName),
                    appHelpers.headerColor(BizInfo.BizProperty.themeObject.getBiz_theme_color1()),
                    16, 16);

        }

        if (imgButtonSearch!=null)
        {
            themeiml.DisplaySVG(String.format("%s/templates/%s/search.svg", appHelpers.getSession("themeUrl", this), themeName), "search.svg", imgButtonSearch, String.format("theme/%s",themeName),
                    appHelpers.headerColor(BizInfo.BizProperty.themeObject.getBiz_theme_color1()),
                    16, 16);
        }

        if (listButton!=null)
        {
            themeiml.DisplaySVG(String.format("%s/templates/%s/list.svg", appHelpers.getSession("themeUrl", this), themeName), "list.svg", listButton, String.format("theme/%s",themeName),
                    appHelpers.headerColor(BizInfo.BizProperty.themeObject.getBiz_theme_color1()),
                    16, 16);
        }

        if (imgButtonBack!=null)
        {

            themeiml.DisplaySVG(String.format("%s/templates/%s/left.svg", appHelpers.getSession("themeUrl", this), themeName), "left.svg", imgButtonBack, String.format("theme/%s",themeName),
                    appHelpers.headerColor(BizInfo.BizProperty.themeObject.getBiz_theme_color1()),
                    16, 16);

        }

        if (close!=null)
        {

            themeiml.DisplaySVG(String.format("%s/templates/%s/close.svg", appHelpers.getSession("themeUrl", this), themeName), "close.svg", close, String.format("theme/%s",themeName),
                    appHelpers.headerColor(BizInfo.BizProperty.themeObject.getBiz_theme_color1()),
                    16, 16);

        }




        LinearLayout headerSeparator=(LinearLayout) findViewById(R.id.seperator);
        if (headerSeparator!=null)
        {
            headerSeparator.setBackgroundColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color4()));
        }


        // The drawable is replaced first so the cast below always gets a GradientDrawable, filled
        // with colour 3 and with colour 1 text.
        TextView okButton = ((TextView) findViewById(R.id.btn_ok));
        if (okButton != null) {
            okButton.setBackgroundResource(R.drawable.rounded_transparent);
            GradientDrawable okButton_back = (GradientDrawable) okButton.getBackground();
            okButton_back.setColor(Color.parseColor((BizInfo.BizProperty.themeObject.getBiz_theme_color3())));
            okButton.setTextColor(Color.parseColor((BizInfo.BizProperty.themeObject.getBiz_theme_color1())));

        }


        // The magic menu background is loaded with Picasso into a custom Target while installing,
        // otherwise through the cached loader.
        final RelativeLayout magicSlideHolder = (RelativeLayout) findViewById(R.id.magicSlideHolder);
        if (magicSlideHolder!=null)
        {
            if (installing) {

                // Only a successful load changes the background; failure and prepare do nothing,
                // so the previous background stays.
                Target mTarget = new Target() {
                    @Override
                    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {

                        magicSlideHolder.setBackground(new BitmapDrawable(bitmap));
                    }
                    @Override
                    public void onBitmapFailed(Drawable errorDrawable) {

                    }

                    @Override
                    public void onPrepareLoad(Drawable placeHolderDrawable) {

                    }


                };


                Picasso.with(extendLayouts.this)
                        .load(String.format("%s/templates/%s/magicmenu_background.jpg", appHelpers.getSession("themeUrl", this),
                                themeNameOrigin))
                        .into(mTarget);

                // Keeps a strong reference so the target is not garbage collected before loading
                magicSlideHolder.setTag(mTarget);


            } else {

                // Uses the same origin-theme URL and theme cache folder as the other backgrounds.
                themeiml.DisplayImage(String.format("%s/templates/%s/magicmenu_background.jpg", appHelpers.getSession("themeUrl", this), themeNameOrigin),
                        this, magicSlideHolder, String.format("theme/%s",themeName), 320, 568);
            }
        }

        // Header text colouring is kept in fillThemeMain and runs last.
        fillThemeMain();
    }

    /**
     * Returns the default display height in pixels, using Display.getSize from API 13 and the
     * older getHeight before that.
     */
    private int getScreenHeight(Context context) {
        Point point = new Point();
        WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        int measuredHeight;
        if (android.os.Build.VERSION.SDK_INT >= 13) {
            wm.getDefaultDisplay().getSize(point);
            measuredHeight = point.y;
        } else {
            Display display = wm.getDefaultDisplay();
            measuredHeight = display.getHeight();
        }
        return measuredHeight;
    }



    /**
     * Set in setContentView to container_main; null when the layout has no such view, and
     * openBlackPopup then skips the blur.
     */
    private ViewGroup root;


    /**
     * Colours the header title with headerColor of theme colour 1 when the layout has one.
     */
    private void fillThemeMain() {

        TextView tabBarHeader = (TextView) findViewById(R.id.textAboutUsHeader);

        if (tabBarHeader !=null)
        {
            tabBarHeader.setTextColor(Color.parseColor(appHelpers.headerColor(BizInfo.BizProperty.themeObject.getBiz_theme_color1())));
        }
    }


    /**
     * Closes the soft keyboard using the window token of the tapped view.
     */
    public void screen_Click(View pView) {
        appHelpers.closeKeyboard(getSystemService(INPUT_METHOD_SERVICE), pView.getWindowToken());
    }

    /**
     * Opens an image picker for non-admin users only. Below API 19 a GET_CONTENT chooser returns
     * with PICK_IMAGE; from API 19 an ACTION_OPEN_DOCUMENT picker for openable images returns with
     * GALLERY_KITKAT_INTENT_CALLED.
     */
    public void btn_imgBox_Click(View view) {
        // Stored before launching so the result handler knows which image view to update.
        globalCustomerImage = (ImageView) view;
        activitySwitchFlag = true;
        if (!BizInfo.BizProperty.get_is_admin()) {
            if (Build.VERSION.SDK_INT < 19) {
                Intent intent = new Intent();
                intent.setType("image/*");
                intent.setAction(Intent.ACTION_GET_CONTENT);
                startActivityForResult(Intent.createChooser(intent, "Select File"), PICK_IMAGE);
            } else {
                Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.setType("image/*");
                startActivityForResult(intent, GALLERY_KITKAT_INTENT_CALLED);
            }
        }
    }


    /**
     * For admins only, starts a send intent addressed to the email held in the view's tag, with a
     * fixed subject and empty body. Without a tag nothing happens; without an app to handle it an
     * error message is shown.
     */
    public void btn_email_Customer_Click(View view) {
        if (BizInfo.BizProperty.get_is_admin()) {
            Object tag = view.getTag();

            if (tag != null) {
                try {
                    Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
                    // EXTRA_EMAIL expects an array of addresses, so the single address is wrapped.
                    String aEmailList[] = {tag.toString()};

                    emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, aEmailList);
                    emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "App Contact Us");
                    emailIntent.setType("plain/text");
                    emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, "");
                    startActivity(emailIntent);

                } catch (android.content.ActivityNotFoundException ex) {
                    appHelpers.mess(extendLayouts.this, (ViewGroup) findViewById(R.id.custom_toast_layout_id), getResources().getString(R.string.menu_label_30), "error");
                }
            }
        }
    }


    /**
     * For admins only, opens a tel: URI built from the view's tag. Example: tag "5551234" gives
     * "tel:5551234". Missing tag does nothing; no handling app shows an error.
     */
    public void btn_phone_Customer_Click(View view) {
        Object tag = view.getTag();
        if ((tag != null) && BizInfo.BizProperty.get_is_admin()) {
            try {
                Intent sendIntent = new Intent(Intent.ACTION_VIEW);
                sendIntent.setData(Uri.parse(String.format("tel:%s",tag.toString())));
                startActivity(sendIntent);
                // Set only after startActivity returned without throwing.
                activitySwitchFlag = true;

            } catch (android.content.ActivityNotFoundException ex) {

                appHelpers.mess(extendLayouts.this,
                        (ViewGroup) findViewById(R.id.custom_toast_layout_id),
                        getResources().getString(R.string.menu_label_39), "error");
            }
        }
    }


    /**
     * Result code 4 tells the caller to refresh; this class's own onActivityResult treats 4 as a
     * cart refresh.
     */
    public void btn_close_click(View view) {
        setResult(4, null);
        finish();
    }



    /**
     * Kept so setNestedScrollForLayout can remove the listener it added before attaching a new
     * one.
     */
    private AppBarLayout.OnOffsetChangedListener fadeListener;
    /**
     * Makes the app bar transparent and fades fade_layout in step with the collapse. Calling this
     * again replaces the listener an earlier call added to the app bar.
     */
    public void setNestedScrollForLayout(String layout) {

            AppBarLayout appbar = ((AppBarLayout) findViewById(R.id.appbar));

            if (appbar!=null){
                appbar.setBackgroundColor(Color.TRANSPARENT);

                // Stored in a field because the listener below reads it on every offset change.
                fadedView=(LinearLayout) findViewById(R.id.fade_layout);

                // Fades the header overlay in as the app bar collapses
                appbar.removeOnOffsetChangedListener(fadeListener);
                appbar.addOnOffsetChangedListener(fadeListener = new AppBarLayout.OnOffsetChangedListener() {
                    @Override
                    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                        // Example: total scroll range 300 and offset -150 give alpha 0.5; fully
                        // collapsed at -300 gives 1.
                        float percentage = Math.abs((float)verticalOffset)/appBarLayout.getTotalScrollRange();
                        fadedView.setAlpha(percentage);
                    }
                });
        }
    }


    /**
     * Adds the new screen to the back stack, with no animation and without forcing a duplicate.
     */
    @SuppressLint("CommitTransaction")
    public void changeFragment(Bundle pBundle) {
        changeFragment(pBundle, true, 0, 0, false);
    }


    /**
     * Lets the caller skip the back stack entry; no animation, no duplicate.
     */
    public void changeFragment(Bundle pBundle, boolean addToStack) {
        changeFragment(pBundle, addToStack, 0, 0, false);
    }

    /**
     * Lets the caller force a new instance even when the same screen is visible.
     */
    public void changeFragment(Bundle pBundle, boolean addToStack, boolean duplicate) {
        changeFragment(pBundle, addToStack, 0, 0, duplicate);
    }

    /**
     * Central navigation. modID "0" with the menu present pops back to the menu and resets the
     * icon stack. Otherwise the target tag comes from ms_view_type; if a fragment with that tag is
     * already visible and duplicate is false nothing happens. Else the tab icon is updated, a
     * progress dialog shown, and the fragment built by class name either replaces mainLayout or,
     * for Actions, Modules and Menu already present, is reached by popping the back stack.
     */
    @SuppressLint("CommitTransaction")
    public void changeFragment(Bundle pBundle, boolean addToStack, int animIn, int animOut, boolean duplicate) {

        // Open side menus are closed first; the casts require the subclass for layouts 2 and 3 to
        // be Layout2 and Layout3.
        if (layoutID.equals("2")) {
            Layout2 self = (Layout2) this;
            self.closeMenu();
        }
        if (layoutID.equals("3")) {
            Layout3 self = (Layout3) this;
            self.closeMenu();
        }

        // Any fragment tagged "Menu" shows the main menu is already on the stack.
        Fragment mFragment = getSupportFragmentManager().findFragmentByTag("Menu");
        FragmentManager fm = getSupportFragmentManager();

        // A missing modID becomes "" so equals checks below never see null.
        String modID = (pBundle.getString("modID") == null ? "" : pBundle.getString("modID"));

        // Without a menu fragment, modID "0" falls through and creates the menu as a normal
        // screen.
        if ((mFragment != null) && (modID.equals("0"))) {
            // Flag 0 pops everything above the "Menu" entry and keeps the menu itself.
            getSupportFragmentManager().popBackStack("Menu", 0);

            setNestedScrollForLayout("Menu");
            // Example: cureMarkedIcon 2 leaves the stack as ["2"].
            markedIconPosition.clear();
            markedIconPosition.add(String.valueOf(cureMarkedIcon));

            // Re-highlights the icon in the tab bar fragment of the current layout; layout "4" has
            // no case here.
            switch (layoutID) {
                case "1": {
                    TabBarButtons1 fragment = (TabBarButtons1) fm.findFragmentById(R.id.menuLayout);
                    if (fragment != null) {
                        fragment.fillButtons1(cureMarkedIcon);
                    }
                    break;
                }
                case "2": {
                    TabBarButtons2 fragment = (TabBarButtons2) fm.findFragmentById(R.id.menuLayout2);
                    if (fragment != null) {
                        fragment.fillButtons2(cureMarkedIcon);
                    }
                    break;
                }
                case "3": {
                    TabBarButtons3 fragment = (TabBarButtons3) fm.findFragmentById(R.id.menuLayout3);
                    if (fragment != null) {
                        fragment.fillButtons3(cureMarkedIcon);
                    }
                    break;
                }
            }
        } else {

            // ms_view_type must be present, since equals is called on it. "Menu" and "MenuGrid"
            // share the tag "Menu", so either one is found by the menu checks.
            String nameOnStack = pBundle.getString("ms_view_type");
            if (nameOnStack.equals("Menu") || nameOnStack.equals("MenuGrid"))
            {
                nameOnStack = "Menu";
            }

            fragmentTransaction = fm.beginTransaction();
            // An existing fragment with this tag decides whether anything changes.
            mFragment = fm.findFragmentByTag(nameOnStack);

            // Re-tapping the screen already shown does nothing unless duplicate is true.
            if ((mFragment == null) || !mFragment.isVisible() || duplicate) {

                        // Layout "4" keeps no icon history.
                        if (!layoutID.equals("4")) {
                            // Example: chousenModule "12" and chousenID 3 make opening module "12"
                            // highlight icon 3.
                            if (modID.equals(chousenModule)) {
                                cureMarkedIcon = chousenID;
                            }
                            // Pushed before highlighting, so globalGoBack can return to the
                            // previous icon; -1 is pushed when no icon was chosen.
                            markedIconPosition.add(String.valueOf(cureMarkedIcon));
                            switch (layoutID) {
                                case "1": {
                                    TabBarButtons1 fragment = (TabBarButtons1) fm.findFragmentById(R.id.menuLayout);
                                    if (fragment != null) {
                                        fragment.fillButtons1(cureMarkedIcon);
                                    }
                                    break;
                                }
                                case "2": {
                                    TabBarButtons2 fragment = (TabBarButtons2) fm.findFragmentById(R.id.menuLayout2);
                                    if (fragment != null) {
                                        fragment.fillButtons2(cureMarkedIcon);
                                    }
                                    break;
                                }
                                case "3": {
                                    TabBarButtons3 fragment = (TabBarButtons3) fm.findFragmentById(R.id.menuLayout3);
                                    if (fragment != null) {
                                        fragment.fillButtons3(cureMarkedIcon);
                                    }
                                    break;
                                }
                            }
                            // Reset so the next screen highlights nothing unless a caller sets it
                            // again.
                            cureMarkedIcon = -1;
                        }



                // Re-attaches the header fade for the new screen.
                setNestedScrollForLayout(nameOnStack);

                try {
                    // The pop branch and the error branches dismiss this dialog here; for a
                    // replaced fragment, dismissal is left to code that runs later.
                    pd = ProgressDialog.show(extendLayouts.this, "", getResources().getString(R.string.menu_label_26), true, false);

                    // Chat needs a registered customer unless the user is admin; otherwise a
                    // customers popup opens instead of the chat screen.
                    if (nameOnStack.equals("Chat") && !customerManager.checkRegisteredCustomer(BizProperty.bizGeneralInfoData.getBiz_id()) && !BizProperty.get_is_admin()) {

                        closePB();

                        Intent i = new Intent(extendLayouts.this, ActionPopUp.class);
                        Bundle b = new Bundle();
                        b.putString("Label", getResources().getString(R.string.menu_label_108));
                        b.putString("Layout", "customers");
                        i.putExtras(b);
                        // Request code 0; onActivityResult here only restores the header flag and
                        // refreshes the cart on result 4.
                        startActivityForResult(i, 0);
                        overridePendingTransition(R.anim.slide_in_up, R.anim.stay);
                    } else {
                        // Example: ms_view_type "Coupons_Info" creates
                        // com.jaltaTix.Coupons_Info_Fragment; a missing class lands in the
                        // ClassNotFoundException handler.
                        Fragment startFragment = (Fragment) Class.forName(String.format("com.jaltaTix.%s_Fragment", pBundle.getString("ms_view_type"))).newInstance();
                        startFragment.setArguments(pBundle);
                        // Looked up again because the earlier lookup may have been skipped by the
                        // duplicate flag.
                        mFragment = fm.findFragmentByTag(nameOnStack);

                        // Animations apply only for a positive resource id; the shorter overloads
                        // pass 0, so they get none.
                        if (animIn > 0) {
                            fragmentTransaction.setCustomAnimations(animIn, animOut);
                        }
                        // These three screens exist once: if present, the stack is popped back to
                        // them rather than adding another copy.
                        if ((mFragment != null) && (nameOnStack.equals("Actions") || nameOnStack.equals("Modules") || nameOnStack.equals("Menu"))) {
                            // Flag 0 keeps the target entry and removes only what is above it.
                            fm.popBackStack(nameOnStack, 0);
                            setNestedScrollForLayout(nameOnStack);


                            if (pd !=null && (pd.isShowing())) {
                                pd.dismiss();
                            }


                        } else {
                            // Without a back stack entry, back will skip this screen.
                            if (addToStack) {
                                fragmentTransaction.addToBackStack(nameOnStack);
                            }


                            fragmentTransaction.replace(R.id.mainLayout, startFragment, nameOnStack);
                            fragmentTransaction.commitAllowingStateLoss();
                        }
                    }
                } catch (ClassNotFoundException e) {
                    // The view type has no fragment class, so the install dialog is offered.
                    closePB();
                    appHelpers.installDialog(extendLayouts.this, false);
                } catch (Exception e) {
                    closePB();
                    e.printStackTrace();
                }


            }
        }
    }


    /**
     * Returns to the main menu: pops back to it when present, otherwise builds the menu bundle and
     * opens it through changeFragment.
     */
    public void btn_menu_click(View view) {

        // Both casts are tried regardless of layoutID; the one that does not match throws
        // ClassCastException, which is printed and ignored.
        try {
            Layout2 self = (Layout2) this;
            self.closeMenu();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            Layout3 self = (Layout3) this;
            self.closeMenu();
        } catch (Exception e) {
            e.printStackTrace();
        }


        // An existing menu is reached by popping; nothing new is created.
        Fragment mFragment = getSupportFragmentManager().findFragmentByTag("Menu");

        if (mFragment != null) {
            getSupportFragmentManager().popBackStack("Menu", 0);
            setNestedScrollForLayout("Menu");

        } else {

            // Main menu bundle: modID "0", level "0", parent "0", and the view type the business
            // chose for its main menu.
            Bundle bundle = new Bundle();
            bundle.putString("biz_id", biz_id);
            bundle.putString("biz_num_mod", biz_num_mod);
            bundle.putString("modID", "0");
            bundle.putString("biz_mod_mod_name", "");
            bundle.putString("ms_level_no", "0");
            bundle.putString("md_parent", "0");
            bundle.putString("ms_view_type", BizProperty.get_biz_mainmenu_view_type());
            bundle.putString("fromMenu", "0");

            // This clears the platform FragmentManager's back stack, which is separate from the
            // support manager used everywhere else here.
            getFragmentManager().popBackStack(null, android.app.FragmentManager.POP_BACK_STACK_INCLUSIVE);

            changeFragment(bundle, true);
        }
    }


    /**
     * Opens the cart through the purchase popup.
     */
    public void btn_chart_click(View view) {
        showPurchase();
    }

    /**
     * The settings button opens the registration form.
     */
    public void btn_settings_click(View view) {

        openRegistrationForm();
    }


    public TextView prevDate = null;

    /**
     * Opens the registration screen through the normal navigation path.
     */
    public void openRegistrationForm() {
        changeFragment(getRegistrationBundle());
    }


    /**
     * Bundle for the registration screen: view type "Registration", modID "16" and a localised
     * module name; no level or parent is set.
     */
    public Bundle getRegistrationBundle() {

        Bundle bundle = new Bundle();
        bundle.putString("biz_id", biz_id);
        bundle.putString("biz_num_mod", biz_num_mod);
        bundle.putString("ms_view_type", "Registration");
        bundle.putString("fromMenu", "0");

        bundle.putString("modID", "16");
        bundle.putString("biz_mod_mod_name", getResources().getString(R.string.menu_label_389));

        return bundle;
    }

    /**
     * Passes true so a favourite business asks before closing on the last screen.
     */
    public void btn_back_click(View view) {
        globalGoBack(true);
    }



    /**
     * Handles back navigation in priority order: nothing while the prize overlay is visible, close
     * the popup if open, nothing while the credentials form is open, otherwise restore the
     * previous tab icon and pop one screen. With one screen left it shows an updating notice while
     * installing, asks before closing when required, or finishes.
     */
    public void globalGoBack(boolean neadFinish) {
        // A visible prize card blocks back navigation entirely.
        if (findViewById(R.id.prizeBobileX)==null ||( findViewById(R.id.prizeBobileX).getVisibility() != View.VISIBLE) ) {
            // Back closes an open popup before anything else.
            if (popupOpen) {
                closePopUp();
            } else if (!credentialsOpen) {

                // Side menus in layouts 2 and 3 are closed before navigating.
                if (layoutID.equals("2")) {
                    Layout2 self = (Layout2) this;
                    self.closeMenu();
                }
                if (layoutID.equals("3")) {
                    Layout3 self = (Layout3) this;
                    self.closeMenu();
                }
                // Audio is stopped and released on every back navigation; any exception from the
                // player is ignored.
                if (player != null) {
                    try {
                        player.stop();
                        player.release();
                    } catch (Exception ignored) {
                    }
                }
                FragmentManager fm = getSupportFragmentManager();
                // Layout "4" keeps no icon history, so nothing is restored.
                if (!layoutID.equals("4")) {
                    if (setMenuButtons) {
                        // Example: stack ["0","3","5"] highlights icon 3 and removes "5", leaving
                        // ["0","3"]; with one entry nothing changes.
                        if (markedIconPosition.size() > 1) {
                            switch (layoutID) {
                                case "1": {
                                    TabBarButtons1 fragment = (TabBarButtons1) fm.findFragmentById(R.id.menuLayout);
                                    fragment.fillButtons1(Integer.parseInt(markedIconPosition.get(markedIconPosition.size() - 2)));
                                    break;
                                }
                                case "2": {
                                    TabBarButtons2 fragment = (TabBarButtons2) fm.findFragmentById(R.id.menuLayout2);
                                    fragment.fillButtons2(Integer.parseInt(markedIconPosition.get(markedIconPosition.size() - 2)));
                                    break;
                                }
                                case "3": {
                                    TabBarButtons3 fragment = (TabBarButtons3) fm.findFragmentById(R.id.menuLayout3);
                                    fragment.fillButtons3(Integer.parseInt(markedIconPosition.get(markedIconPosition.size() - 2)));
                                    break;
                                }
                            }
                            // Removes by index, so the last entry goes, not an element equal to
                            // that number.
                            markedIconPosition.remove((markedIconPosition.size() - 1));
                        }
                    }
                }
                // Restored every time, so a caller's false affects only this one back press.
                setMenuButtons = true;

                // The first screen is never popped; with a single entry back leads to the exit
                // handling below.
                if (fm.getBackStackEntryCount() > 1) {

                    try {
                        pd = ProgressDialog.show(extendLayouts.this, "", getResources().getString(R.string.menu_label_26), true, false);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    try {

                        // Pops asynchronously; the progress dialog shown above is left for later
                        // code to close, and on failure it is closed here.
                        fm.popBackStack();
                    } catch (Exception ex) {
                        closePB();
                        ex.printStackTrace();
                    }
                } else if (installing) {
                    Toast.makeText(extendLayouts.this, getResources().getString(R.string.updating_data), Toast.LENGTH_LONG).show();
                } else if ((neadFinish && BizProperty.get_in_favorites().equals("1")) || (appHelpers.getSession("isAppetize",this).equals("1"))) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(extendLayouts.this);


                    builder.setMessage(String.format("%s %s?",getResources().getString(R.string.menu_label_387), BizProperty.bizGeneralInfoData.getBiz_short_name())).setTitle(getString(R.string.menu_label_151)).setCancelable(false).setPositiveButton(getResources().getString(R.string.menu_label_40),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    finish();
                                }
                            }).setNegativeButton(getResources().getString(R.string.menu_label_41),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                }
                            });

                    AlertDialog alert = builder.create();
                    alert.show();
                } else {
                    finish();
                }

                // Runs after every navigation in this branch, including when the exit dialog was
                // only shown.
                appHelpers.setSession("chat_cust_id", "", extendLayouts.this);
            }

        }
    }



    /**
     * Counts cart rows for the current business whose order id is 0, that is items not yet
     * attached to an order.
     */
    public int numberOfProductsInCart() {


        String sql = "";
        db = new dbUtils(extendLayouts.this);
        // The business id is escaped with dbEscapeString before being put into the SQL text.
        sql = String.format("select count(cart_id) from tbl_cart where cart_biz_id='%s' and cart_order_id=0", appHelpers.dbEscapeString(BizProperty.bizGeneralInfoData.getBiz_id()));

        int count = db.dbGetInt(sql);

        return count;
    }

    /**
     * True only for the four menu view types; any other value, including "", is not a menu.
     */
    public boolean isMenu(String viewType) {
        boolean ret = false;

        switch (viewType) {
            case "MenuGrid":
            case "Menu":
            case "OneButton":
            case "Bubbles":
                ret = true;
                break;

        }

        return ret;
    }


    /**
     * A visible post web view takes the back key first; otherwise back goes to globalGoBack,
     * except while installing when it is ignored.
     */
    @Override
    public void onBackPressed() {
            // Closing the post hides it and resets the web view rather than navigating the
            // fragment stack.
            if (postLayoutVisible) {
                displayPostLayout.setVisibility(View.GONE);
                postLayoutVisible = false;
                if (parenWebView.canGoBack()) {
                    parenWebView.goBack();
                }
                // Loading about:blank clears the page so the next post starts empty.
                parenWebView.loadUrl("about:blank");
            } else {
                if (!installing) {
                    globalGoBack(false);
                }
            }
    }

    /**
     * Restarts in the activity for the business layout. Example: layout "2" starts
     * com.jaltaTix.Layout2, then this activity finishes. When no such class exists, this activity
     * stays open.
     */
    public void changeLayout(Bundle pBundle) {

        // Only selected keys are copied from pBundle; level "1", parent "0" and fromMenu "0" are
        // fixed.
        Bundle bBiz = new Bundle();


        bBiz.putString("biz_id", pBundle.getString("biz_id"));
        bBiz.putString("biz_num_mod", pBundle.getString("biz_num_mod"));
        bBiz.putString("modID", pBundle.getString("modID"));
        bBiz.putString("biz_mod_mod_name", pBundle.getString("biz_mod_mod_name"));
        bBiz.putString("ms_level_no", "1");
        bBiz.putString("md_parent", "0");
        bBiz.putString("ms_view_type", pBundle.getString("ms_view_type"));
        bBiz.putString("fromMenu", "0");
        bBiz.putString("frompush", pBundle.getString("frompush"));
        bBiz.putString("pushID", pBundle.getString("pushID"));

        try {
            // Example: a business layout of "3" starts com.jaltaTix.Layout3.
            Intent i = new Intent(this, Class.forName(String.format("com.jaltaTix.Layout%s", BizProperty.get_biz_layout())));
            i.putExtras(bBiz);

            startActivity(i);
            finish();
        } catch (ClassNotFoundException e) {

            e.printStackTrace();
        }
    }


    /**
     * Asks the server for push entries newer than the last stored chat, push and reminder ids,
     * passing the verified phone, and stores the "featured" list through pushManager. The full
     * reply is kept in responseData. An empty "push" value stores nothing, and any failure is only
     * printed.
     */
    public void getPush() {
        try {

            // Last chat id is looked up per business and device.
            String lastChatID = chatManager.getLastChatId(BizProperty.bizGeneralInfoData.getBiz_id(), userData.deviceID);
            String lastPushID = pushManager.getLastPushId(BizProperty.bizGeneralInfoData.getBiz_id());
            String lastReminderID = pushManager.getLastReminderId(BizProperty.bizGeneralInfoData.getBiz_id());
            String validPhone = appHelpers.getSession("validPhoneNumber", this);

            // The "push" argument selects which part of the personal zone to fetch.
            responseData = appApi.get_get_personal_zone(BizProperty.bizGeneralInfoData.getBiz_id(), "push", lastChatID, lastReminderID, lastPushID, validPhone, extendLayouts.this);

            JSONArray jsChatList;

            try {
                // The "push" field is itself a JSON string that is parsed a second time.
                if (!responseData.getString("push").equals("")) {
                    JSONObject jsMain = new JSONObject(responseData.getString("push"));
                    jsChatList = jsMain.getJSONArray("featured");


                    pushManager.fillDataPush(BizProperty.bizGeneralInfoData.getBiz_id(), jsChatList);


                }
            } catch (JSONException ex) {

                ex.printStackTrace();
            }
        } catch (Exception ex) {

            ex.printStackTrace();
        }
    }


    /**
     * getResponse compares requestCode with this value to recognise the reply to showRequest.
     */
    private static final int GET_SINGLE_REQUEST=17;


    /**
     * Fetches one request by push_external_id asynchronously; the reply arrives in getResponse,
     * which opens it as an order screen.
     */
    public void showRequest()
    {
        shopManager cm = new shopManager(extendLayouts.this);

        // The id is read from the push field at call time, so push_external_id must still hold the
        // value when getResponse runs.
        cm.getSingleRequestFromServer(BizProperty.bizGeneralInfoData.getBiz_id(),push_external_id);
    }

    /**
     * Opens the screen named in the push as a new fragment, with the push's level, parent id and
     * message.
     */
    public void showPush() {
        Bundle b = new Bundle();

        b.putString("Layout", "push");
        b.putString("ms_view_type", push_fragment_to_open);
        // Only "9" and "26" are kept as module ids; any other becomes "29". Example: push_mod_id
        // "5" gives "29".
        b.putString("modID", ((push_mod_id.equals("9") || (push_mod_id.equals("26"))) ? push_mod_id : "29"));
        b.putString("ms_level_no", push_level);
        b.putString("biz_id", biz_id);
        b.putString("biz_num_mod", biz_num_mod);
        b.putString("md_parent", push_external_id);
        b.putString("biz_mod_mod_name", push_short_message);
        b.putString("push_type", push_type);
        b.putString("fromMenu", "1");
        b.putString("frompush", "1");

        changeFragment(b);
    }

    /**
     * Like showPush, but the greeting opens in the PopUp activity, and no push_type is passed.
     */
    public void showGreetings() {
        Bundle b = new Bundle();
        b.putString("Layout", "push");
        b.putString("ms_view_type", push_fragment_to_open);
        b.putString("modID", push_mod_id);
        b.putString("ms_level_no", push_level);
        b.putString("biz_id", biz_id);
        b.putString("biz_num_mod", biz_num_mod);
        b.putString("md_parent", push_external_id);
        b.putString("biz_mod_mod_name", push_short_message);
        b.putString("fromMenu", "1");
        b.putString("frompush", "1");
        // A separate activity with a slide-up animation, not a fragment on this stack.
        Intent i = new Intent(this, PopUp.class);
        i.putExtras(b);
        startActivity(i);
        overridePendingTransition(R.anim.slide_in_up, R.anim.stay);
    }


    /**
     * Opens the chat screen for module 7, taking its display name from the local module table and
     * passing cust_id through to the fragment.
     */
    public void showChat() {
        db = new dbUtils(PaptapApplication.getAppContext());
        String ms_view_type = "Chat";
        // A local variable that takes precedence over the biz_num_mod field inside this method
        // only.
        String biz_num_mod = "2";

        String modID = "7";
        // Business id is escaped; modID is a constant inserted as a number.
        String biz_mod_mod_name = db.dbGetString(String.format("SELECT bm_biz_mod_mod_name FROM tbl_biz_module where bm_biz_id='%s' and bm_biz_mod_mod_id=%s", appHelpers.dbEscapeString(biz_id), modID));
        String ms_level_no = "1";
        String md_parent = "0";

        Bundle b = new Bundle();
        b.putString("biz_id", biz_id);
        b.putString("biz_num_mod", biz_num_mod);
        b.putString("modID", modID);

        b.putString("biz_mod_mod_name", biz_mod_mod_name);
        b.putString("ms_level_no", ms_level_no);
        b.putString("md_parent", md_parent);
        b.putString("ms_view_type", ms_view_type);
        b.putString("fromMenu", "1");
        // cust_id comes from the launch extras and may be null.
        b.putString("cust_id", cust_id);
        changeFragment(b);
    }


    /**
     * Opens the purchase popup activity with request code 1; restoreHeader stays false until
     * onActivityResult.
     */
    public void showPurchase()
    {
       // Cleared before launching so code checking it knows the popup covers the header.
       restoreHeader=false;
        Intent i = new Intent(this, ActionPopUp.class);
        Bundle b = new Bundle();
        b.putString("Label", getResources().getString(R.string.menu_label_240));
        b.putString("Layout", "purchase");
        i.putExtras(b);
        // Any result, not only code 1, sets restoreHeader back in onActivityResult.
        startActivityForResult(i, 1);
        overridePendingTransition(R.anim.slide_in_up, R.anim.stay);

    }


    /**
     * Example: 3 items in the cart show "3"; 0 hides the badge and resets its text to "0". Layouts
     * without num_txt skip the database query.
     */
    public void updateCartIcon() {
        TextView btn_cart = (TextView) findViewById(R.id.num_txt);

        if (btn_cart != null) {
            int count = numberOfProductsInCart();
            // Negative counts are treated like zero.
            if (count > 0) {
                btn_cart.setText(String.valueOf(count));
                btn_cart.setVisibility(View.VISIBLE);
            } else {
                btn_cart.setText("0");
                btn_cart.setVisibility(View.GONE);
            }
        }

    }


    /**
     * Animates the animText label from the centre of the tapped view to the cart badge over 900
     * ms, then refreshes the count and opens the purchase popup.
     */
    public void animateCartIcon(View v) {
        TextView animText = (TextView) findViewById(R.id.animText);
        TextView btn_cart = (TextView) findViewById(R.id.num_txt);

        if ((btn_cart != null) && (animText != null)) {

            // Window coordinates let the offsets be computed relative to the label, since
            // TranslateAnimation values are relative to its own position.
            int[] locationInWindowButton = new int[2];
            v.getLocationInWindow(locationInWindowButton);

            int[] locationInWindowAnim = new int[2];
            animText.getLocationInWindow(locationInWindowAnim);

            int[] locationInWindowMaster = new int[2];
            btn_cart.getLocationInWindow(locationInWindowMaster);

            // Moves the label from the centre of the clicked view to the cart counter
            TranslateAnimation transAnimation = new TranslateAnimation(locationInWindowButton[0] - locationInWindowAnim[0] + (v.getWidth() / 2), locationInWindowMaster[0] - locationInWindowAnim[0], locationInWindowButton[1] - locationInWindowAnim[1] + (v.getHeight() / 2), locationInWindowMaster[1] - locationInWindowAnim[1]);
            // Example: view at (100,400) of size 80 by 40, label at (0,0), badge at (300,20): the
            // label moves from (140,420) to (300,20).
            transAnimation.setDuration(900L);

            animText.bringToFront();
            animText.startAnimation(transAnimation);

            // The label is shown only while the animation runs and hidden when it ends.
            transAnimation.setAnimationListener(new Animation.AnimationListener() {
                public void onAnimationStart(Animation animation) {
                    animText.setVisibility(View.VISIBLE);
                }

                // The purchase popup opens only after the animation has finished.
                public void onAnimationEnd(Animation animation) {
                    animText.setVisibility(View.INVISIBLE);
                    updateCartIcon();
                    showPurchase();
                }

                public void onAnimationRepeat(Animation animation) {
                }
            });

        }
    }


    /**
     * Coupons ordered newest end date first.
     */
    public ArrayList<PTCouponObject> get_coupons_db(String bizID) {
        return get_coupons_db(bizID, "DESC");
    }


    /**
     * orderByDir is placed directly into the ORDER BY clause, so only "ASC" or "DESC" are expected
     * there.
     */
    public ArrayList<PTCouponObject> get_coupons_db(String bizID, String orderByDir) {
        // The list in BizProperty is shared; clearing it empties any list a caller got from an
        // earlier call, since the same list object is returned.
        BizProperty.savedCouponObects.clear();

        db = new dbUtils(extendLayouts.this);

        String rowsql = String.format("SELECT * FROM tbl_coupons where cou_biz_id='%s' order by cou_enddate %s", appHelpers.dbEscapeString(bizID), orderByDir);
        Cursor dt = db.dbGetRows(rowsql);


        // An empty result leaves the list empty but still closes the cursor.
        if (dt.getCount() != 0) {

            dt.moveToFirst();
            do {
                PTCouponObject oneCoupone = new PTCouponObject();

                oneCoupone.setRecordId(dt.getString(dt.getColumnIndex("cou_id")));
                oneCoupone.setBizId(dt.getString(dt.getColumnIndex("cou_biz_id")));

                oneCoupone.setType(dt.getString(dt.getColumnIndex("cou_type")));
                oneCoupone.setNumberOfClaims(dt.getString(dt.getColumnIndex("cou_laimed")));


                oneCoupone.setHeader(dt.getString(dt.getColumnIndex("cou_header")));
                oneCoupone.setCouponImageName(dt.getString(dt.getColumnIndex("cou_image")));
                oneCoupone.setShortDescription(dt.getString(dt.getColumnIndex("cou_description")));
                oneCoupone.setTimeLeft(dt.getString(dt.getColumnIndex("cou_timeLeft")));
                oneCoupone.setHours(dt.getString(dt.getColumnIndex("cou_hours")));


                oneCoupone.setDisclaimer(dt.getString(dt.getColumnIndex("cou_disclaimer")));

                oneCoupone.setFulldescription(dt.getString(dt.getColumnIndex("cou_fulldescription")));
                oneCoupone.setTermsLink(dt.getString(dt.getColumnIndex("cou_terms")));

                oneCoupone.setDate(dt.getString(dt.getColumnIndex("cou_enddate")));
                oneCoupone.setIconImageName(dt.getString(dt.getColumnIndex("cou_bizIcon")));

                oneCoupone.setCategoryName(dt.getString(dt.getColumnIndex("cou_cat_name")));

                oneCoupone.setPrice(dt.getString(dt.getColumnIndex("price")));
                oneCoupone.setVat(dt.getString(dt.getColumnIndex("vat")));
                oneCoupone.setItem_id(dt.getString(dt.getColumnIndex("item_id")));
                // Every coupon loaded here is given item type 1.
                oneCoupone.setItem_type(1);

                oneCoupone.setRedeem_code(dt.getString(dt.getColumnIndex("redeem_code")));

                // Rows are appended in the cursor's order, so the list follows the requested
                // end-date order.
                BizProperty.savedCouponObects.add(oneCoupone);

            } while (dt.moveToNext());
        }
        // Closed after reading in both the empty and non-empty cases.
        dt.close();

        return BizProperty.savedCouponObects;
    }

    /**
     * Returns container_main, or null when the layout has none.
     */
    public ViewGroup getMainLayout() {
        return (ViewGroup) findViewById(R.id.container_main);
    }

    /**
     * For a registered customer outside isAppetize mode: with geo push enabled, starts
     * LocationService or first asks for location permission; with geo push disabled, stops it.
     * Unregistered customers change nothing.
     */
    public void startGeoPush ()
    {
        // The isAppetize session flag turns geo push off entirely.
        if(customerManager.checkRegisteredCustomer(BizProperty.bizGeneralInfoData.getBiz_id()) && !appHelpers.getSession("isAppetize",this).equals("1")) {
                if ((BizInfo.BizProperty.isBiz_has_geo_push())) {
                    // && binds tighter than ||, so permission is requested when fine location is
                    // missing and isAmazon is false, or when coarse location is missing on any
                    // device.
                    if (!appHelpers.isAmazon() && (ContextCompat.checkSelfPermission(extendLayouts.this,
                            Manifest.permission.ACCESS_FINE_LOCATION))
                            != PackageManager.PERMISSION_GRANTED
                            ||
                            ((ContextCompat.checkSelfPermission(extendLayouts.this,
                                    Manifest.permission.ACCESS_COARSE_LOCATION))
                                    != PackageManager.PERMISSION_GRANTED)) {

                        // Asks for both permissions at once; the reply comes to
                        // onRequestPermissionsResult with MY_PERMISSIONS_ACCESS_LOCATION.
                        ActivityCompat.requestPermissions(
                                extendLayouts.this,
                                new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION},
                                MY_PERMISSIONS_ACCESS_LOCATION);
                    } else {
                        // Permissions are already granted, so the service starts right away.
                        startService(new Intent(this, LocationService.class));
                    }

            } else {
                // Stopping is attempted even if the service was never started; exceptions are
                // ignored.
                try {
                    stopService(new Intent(this, LocationService.class));
                } catch (Exception ex) {
                }
            }
        }
    }


    /**
     * Opens the popup panel in its dark style: the page behind is blurred into the panel, the card
     * becomes transparent, the header moves to a 30px top margin and both buttons are hidden.
     * hiddenPanel must have been created in setContentView.
     */
    public void openBlackPopup(String label)
    {
        // Without a root there is nothing to capture, so the blur is skipped.
        if (root!=null){

            ImageView blurImage= (ImageView) hiddenPanel.findViewById(R.id.blurImage);

            // Blurry captures the root view with radius 25 and sampling 2, and renders into
            // blurImage asynchronously.
            Blurry.with(extendLayouts.this).radius(25).async().sampling(2).capture(root).into(blurImage);
        }

        (hiddenPanel.findViewById(R.id.roundedLayout)).setBackgroundColor(Color.TRANSPARENT);
        RelativeLayout popupHeader= (RelativeLayout)hiddenPanel.findViewById(R.id.popupHeader);
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams)popupHeader.getLayoutParams();

        LinearLayout.LayoutParams headerParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        // Remembered so closePopUp can restore the original header margin
        popupTopMargin=lp.topMargin;

        // New params are created so the header's other margins stay as they were; the 30 is in
        // pixels.
        headerParams.setMargins(lp.leftMargin, 30, lp.rightMargin, lp.bottomMargin);
        (hiddenPanel.findViewById(R.id.popupHeader)).setLayoutParams(headerParams);

        (hiddenPanel.findViewById(R.id.btnOkPopUp)).setVisibility(View.GONE);
        (hiddenPanel.findViewById(R.id.btnClosePopUp)).setVisibility(View.GONE);

        // Cleared before opening; closePopUp's end callback sets it back to true.
        showFloatingButton = false;
        openPopUp(label);

    }

    /**
     * Header top margin saved by openBlackPopup and restored by closePopUp.
     */
    private int popupTopMargin=0;
    /**
     * Shows hiddenPanel with a slide-up animation and the given label. popupOpen turns true when
     * the animation starts, which makes globalGoBack close the popup instead of navigating.
     */
    public void openPopUp(String label) {

        // Resize mode lets the panel shrink above the keyboard while its input fields are in use.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        // Keyboard handling is turned on for the whole content view while the popup is open.
        keyboardUtil = new KeyboardUtil(this, findViewById(android.R.id.content));
        keyboardUtil.enable();


        // Loaded per call so each opening gets its own listener.
        Animation bottomUp = AnimationUtils.loadAnimation(this, R.anim.bottom_up);
        bottomUp.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation arg0) {
                // Set at animation start, so a back press during the slide already closes the
                // popup.
                popupOpen = true;
            }

            @Override
            public void onAnimationRepeat(Animation arg0) {

            }

            @Override
            public void onAnimationEnd(Animation arg0) {
            }
        });

        // Made visible before the animation so it is drawn while sliding in.
        hiddenPanel.setVisibility(View.VISIBLE);

        ((TextView) (hiddenPanel.findViewById(R.id.popupLabel))).setText(label);
        hiddenPanel.startAnimation(bottomUp);
    }


    /**
     * Closes with an empty action string.
     */
    public void closePopUp() {
        closePopUp("");
    }

    /**
     * Slides the panel out and, once the animation ends, resets it to the default white card
     * style: header margin, button visibility, label and content are restored, so the next
     * openPopUp starts clean.
     */
    public void closePopUp(String action)
    {
        // A panel already GONE is left alone, so repeated calls do nothing.
        if (hiddenPanel.getVisibility() != View.GONE) {
            appHelpers.closeKeyboard(getSystemService(INPUT_METHOD_SERVICE), hiddenPanel.getWindowToken());

            // Returns the window to pan mode once the popup is closed.
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);


            // Keyboard handling is switched off for the content view.
            keyboardUtil = new KeyboardUtil(this, findViewById(android.R.id.content));
            keyboardUtil.disable();


            // The panel stays on screen until the slide-down ends, where it is hidden.
            Animation bottomDown = AnimationUtils.loadAnimation(this, R.anim.bottom_down);
            bottomDown.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation arg0) {
                }

                @Override
                public void onAnimationRepeat(Animation arg0) {
                }

                @Override
                public void onAnimationEnd(Animation arg0) {
                    // After the slide-out, background, header margin, close button, label and
                    // content are reset so the next openPopUp starts clean.
                    popupOpen = false;
                    // Hidden with GONE so later closePopUp calls skip it.
                    hiddenPanel.setVisibility(View.GONE);


                    // Restores the rounded white card that openBlackPopup made transparent.
                    appHelpers.setBackgroundDrawableToObject(hiddenPanel.findViewById(R.id.roundedLayout),ContextCompat.getDrawable(extendLayouts.this,R.drawable.rounded_white_card) );

                    LinearLayout.LayoutParams headerParams = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    RelativeLayout popupHeader= (RelativeLayout)hiddenPanel.findViewById(R.id.popupHeader);
                    ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams)popupHeader.getLayoutParams();

                    // Uses the margin saved by openBlackPopup; when only openPopUp was used it is
                    // the initial 0.
                    headerParams.setMargins(lp.leftMargin, popupTopMargin, lp.rightMargin, lp.bottomMargin);
                    (hiddenPanel.findViewById(R.id.popupHeader)).setLayoutParams(headerParams);


                    (hiddenPanel.findViewById(R.id.btnOkPopUp)).setVisibility(View.GONE);
                    (hiddenPanel.findViewById(R.id.btnClosePopUp)).setVisibility(View.VISIBLE);
                    ((TextView) (hiddenPanel.findViewById(R.id.popupLabel))).setText("");
                    (((LinearLayout) hiddenPanel.findViewById(R.id.popupData))).removeAllViews();

                    // Re-enables the floating button only if the dark popup had disabled it.
                    if (!showFloatingButton){
                        showFloatingButton=true;
                    }
                }
            });
            hiddenPanel.startAnimation(bottomDown);
        }
    }


    /**
     * Asks the user to sign up; the positive button opens the signup form, the negative one just
     * closes the dialog.
     */
    public void askToRegister() {
        final android.app.AlertDialog d = new android.app.AlertDialog.Builder(this)
                .setPositiveButton(getResources().getString(R.string.menu_label_109), null)
                .setNegativeButton(getResources().getString(R.string.menu_label_60), null)
                .create();

        d.setMessage(getResources().getString(R.string.required_signup));
        d.show();
        // The listener is attached after show so it replaces the builder's auto-dismiss; the
        // dialog is dismissed explicitly after the form opens.
        d.getButton(android.app.AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openValidationForm(false);
                d.dismiss();
            }
        });
    }


    /**
     * True from the start of openPopUp's animation until the end of closePopUp's; globalGoBack
     * uses it to close the popup first.
     */
    boolean popupOpen = false;


    /**
     * Mode of the credentials form: returning means an existing member logs in with their phone,
     * fromRegistration means the phone is being verified from the registration screen.
     */
    boolean returning;
    boolean fromRegistration;
    /**
     * While true, globalGoBack does nothing, so the form must be closed with its own buttons.
     */
    public boolean credentialsOpen = false;

    /**
     * 1 is phone entry, 2 is code entry, 3 is the done panel.
     */
    int credentialsStep = 1;

    /**
     * Shorthand that is never from the registration screen.
     */
    public void openValidationForm(boolean pReturning) {
        openValidationForm(pReturning, false);
    }



    /**
     * Builds the phone verification form inside the welcome overlay or container_main, starting at
     * step 1. Each button drives the next step: verify sends the phone or the code to the server,
     * whose reply comes back in getResponse, resend goes back to step 1 or closes at step 3, and
     * not now closes the form. Theme colours are filled from the stored partial business data when
     * the theme has none yet.
     */
    public void openValidationForm(boolean pReturning, boolean pFromRegistrationForm) {

        returning = pReturning;
        fromRegistration = pFromRegistrationForm;

        credentialsStep = 1;

        // The welcome overlay, when visible, replaces container_main so the form sits on top of
        // it.
        container_main_validate = (RelativeLayout) findViewById(R.id.container_main);

        RelativeLayout welcomeBobileX = (RelativeLayout) findViewById(R.id.welcomeBobileX);

        // Checked once here; the resend handler checks the overlay again when closing.
        if ((welcomeBobileX != null) && (welcomeBobileX.getVisibility() == View.VISIBLE)) {
            container_main_validate = welcomeBobileX;
        }


        // Only an empty colour 1 triggers the fill, so a loaded theme is never overwritten.
        if (!appHelpers.getSession("biz_partial_data").isEmpty() && BizProperty.themeObject.getBiz_theme_color1().isEmpty()) {
            try {
                JSONObject jsMain = new JSONObject(appHelpers.getSession("biz_partial_data"));

                BizProperty.themeObject.setBiz_theme_color1(jsMain.getString("biz_theme_color1"));
                BizProperty.themeObject.setBiz_theme_color2(jsMain.getString("biz_theme_color2"));
                BizProperty.themeObject.setBiz_theme_color3(jsMain.getString("biz_theme_color3"));
                BizProperty.themeObject.setBiz_theme_color4(jsMain.getString("biz_theme_color4"));
                BizProperty.themeObject.setBiz_theme_color5(jsMain.getString("biz_theme_color5"));


            } catch (Exception e) {
                e.printStackTrace();
            }
        }


        if (container_main_validate != null) {


            // Inflated with the parent's layout params but attached only at the end, after all
            // views are set up.
            credentials = getLayoutInflater().inflate(R.layout.credentials, container_main_validate, false);
            credentialsOpen = true;

            TextView textDetailsEvents = (TextView) credentials.findViewById(R.id.textDetailsEvents);
            // Returning from registration shows a verify-phone title and hides the new-visitor
            // link; a plain returning member sees the already-member title with the link. Both
            // hide the name field. New visitors get the signup title and a name field.
            if (pReturning) {

                if (fromRegistration) {
                    textDetailsEvents.setText(getResources().getString(R.string.verify_phone_number));
                    credentials.findViewById(R.id.newCustomerWrapper).setVisibility(View.GONE);
                } else {
                    textDetailsEvents.setText(getResources().getString(R.string.already_a_member));
                }
                credentials.findViewById(R.id.fullNameTitle).setVisibility(View.GONE);
                credentials.findViewById(R.id.fullName).setVisibility(View.GONE);

                ((TextView) credentials.findViewById(R.id.texTypePhoneLabel)).setText(getResources().getString(R.string.type_your_phone));


            } else {
                textDetailsEvents.setText(getResources().getString(R.string.menu_label_109));
                credentials.findViewById(R.id.newCustomerWrapper).setVisibility(View.GONE);
            }


            TextView textSentLabel = (TextView) credentials.findViewById(R.id.textSentLabel);
            textSentLabel.setText(getResources().getString(R.string.menu_label_413));


            final TextView fullName = (TextView) credentials.findViewById(R.id.fullName);
            // The underline of each input is tinted with theme colour 3 through a SRC_IN filter.
            fullName.getBackground().setColorFilter(Color.parseColor(BizProperty.themeObject.getBiz_theme_color3()), android.graphics.PorterDuff.Mode.SRC_IN);
            fullName.setPadding(0, 0, 0, 30);


            final TextView textSentToPhone = (TextView) credentials.findViewById(R.id.textSentToPhone);

            final EditText validationCode = (EditText) credentials.findViewById(R.id.validationCode);
            validationCode.getBackground().setColorFilter(Color.parseColor(BizProperty.themeObject.getBiz_theme_color3()), android.graphics.PorterDuff.Mode.SRC_IN);
            validationCode.setHintTextColor(appHelpers.transColor("#000000", "33"));


            final PhoneEditText phone_edit_text = (PhoneEditText) credentials.findViewById(R.id.phone_edit_text);

            // The phone field is composed of a country spinner followed by the number input
            final Spinner flags = (Spinner) phone_edit_text.getChildAt(0);

            final EditText phoneText = (EditText) phone_edit_text.getChildAt(1);


            phone_edit_text.setPadding(0, 0, 0, 0);

            // The default country follows the network's country code from TelephonyManager.
            TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
            if (tm != null) {
                String countryCodeValue = tm.getNetworkCountryIso();
                phone_edit_text.setDefaultCountry(countryCodeValue);
            }

            LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            llp.setMargins(0, 0, 0, 0);
            phoneText.setLayoutParams(llp);

            phoneText.getBackground().setColorFilter(Color.parseColor(BizProperty.themeObject.getBiz_theme_color3()), android.graphics.PorterDuff.Mode.SRC_IN);
            phoneText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);

            phoneText.setHint(R.string.phone_number);
            phoneText.setHintTextColor(appHelpers.transColor("#000000", "33"));

            // The country spinner is fixed at 82dp wide; the number field spans the row.
            LinearLayout.LayoutParams llps = new LinearLayout.LayoutParams(appHelpers.convertDpToPx(82), ViewGroup.LayoutParams.WRAP_CONTENT);
            llp.setMargins(0, 0, 0, 0);
            flags.setLayoutParams(llps);


            TextView btn_not_now = (TextView) credentials.findViewById(R.id.btn_not_now);

            btn_not_now.setText(getResources().getString(R.string.menu_label_409));
            btn_not_now.setTextColor(Color.parseColor((BizProperty.themeObject.getBiz_theme_color3())));
            GradientDrawable buttonBackground = (GradientDrawable) btn_not_now.getBackground();
            buttonBackground.setColor(Color.parseColor(BizProperty.themeObject.getBiz_theme_color4()));


            // Closing without verifying tells every listening fragment that activation finished,
            // with no data.
            btn_not_now.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    appHelpers.closeKeyboard(getSystemService(INPUT_METHOD_SERVICE), phoneText.getWindowToken());
                    // Removes the form from the same parent it was added to.
                    container_main_validate.removeView(credentials);
                    credentialsOpen = false;
                    sendResultToFragment(globalConstants.FINISH_ACTIVATION, null);
                }
            });

            TextView verifyButton = (TextView) credentials.findViewById(R.id.verifyButton);
            verifyButton.setTextColor(Color.parseColor((appHelpers.headerColor(BizProperty.themeObject.getBiz_theme_color1()))));
            verifyButton.setText(getResources().getString(R.string.menu_label_410));
            buttonBackground = (GradientDrawable) verifyButton.getBackground();
            buttonBackground.setColor(Color.parseColor(BizProperty.themeObject.getBiz_theme_color5()));


            // Verify runs the step held in credentialsStep: at step 1 it checks name and phone and
            // asks the server to send a code, at step 2 it submits the code. Replies arrive in
            // getResponse as VALIDATE_PHONE_NUMBER and VALIDATE_PHONE_CODE. Offline, only an error
            // message appears.
            verifyButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    appHelpers.closeKeyboard(getSystemService(INPUT_METHOD_SERVICE), phoneText.getWindowToken());



                    // No request is made without a connection.
                    if (appHelpers.isOnline(extendLayouts.this)) {
                        if (credentialsStep == 1) {

                            // Returning members need no name; new visitors get a toast when the
                            // name is blank.
                            if ((!returning) && (fullName.getText().toString().trim().isEmpty())) {
                                Toast.makeText(extendLayouts.this, getResources().getString(R.string.menu_label_22), Toast.LENGTH_LONG).show();
                            } else {

                                // Phone and name are kept in fields for afterValidationCode, and
                                // the phone also in the tempPhoneNumber session.
                                phone = phoneText.getText().toString().trim();
                                customersName = fullName.getText().toString().trim();
                                appHelpers.setSession("tempPhoneNumber", phone, extendLayouts.this);
                                textSentToPhone.setText(phone);
                                // An empty number or one PhoneEditText rejects shows an
                                // invalid-number toast and stays at step 1.
                                if ((!phone.isEmpty()) && (phone_edit_text.isValid())) {

                                    // Example: returning true and fromRegistration false send 1; a
                                    // new visitor or a registration check sends 0.
                                    int lReturning = 0;
                                    if (returning && !fromRegistration) {
                                        lReturning = 1;
                                    }
                                    customerManager cm = new customerManager(extendLayouts.this);


                                    // The dial code comes from the Country selected in the
                                    // spinner.
                                    cm.validate_phone(BizProperty.bizGeneralInfoData.getBiz_id(),
                                            fullName.getText().toString().trim(), phone, ((Country)flags.getItemAtPosition(flags.getSelectedItemPosition())).getDialCode(), lReturning);


                                } else {
                                    Toast.makeText(extendLayouts.this, getResources().getString(R.string.menu_label_254), Toast.LENGTH_LONG).show();
                                }
                            }
                        }

                        // At step 2 the code is sent as typed, without trimming.
                        if (credentialsStep == 2) {
                            String code = validationCode.getText().toString();

                            customerManager cm = new customerManager(extendLayouts.this);
                            cm.validate_phone_code(BizProperty.bizGeneralInfoData.getBiz_id(), code);
                        }
                    } else {
                        appHelpers.mess(extendLayouts.this, (ViewGroup) findViewById(R.id.custom_toast_layout_id), getResources().getString(R.string.no_internet), "error");
                    }
                }
            });

            TextView texNewVisitorLabel = (TextView) credentials.findViewById(R.id.texNewVisitorLabel);
            texNewVisitorLabel.setText(getResources().getString(R.string.menu_label_411));
            texNewVisitorLabel.setTextColor(Color.parseColor(BizProperty.themeObject.getBiz_theme_color2()));

            final TextView texNewVisitor = (TextView) credentials.findViewById(R.id.texNewVisitor);
            texNewVisitor.setText(getResources().getString(R.string.menu_label_412));
            texNewVisitor.setTextColor(Color.parseColor(BizProperty.themeObject.getBiz_theme_color3()));

            // Switches a returning member to new-visitor mode: the name field appears and the
            // new-visitor link is hidden.
            texNewVisitor.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    returning = false;
                    textDetailsEvents.setText(getResources().getString(R.string.menu_label_109));
                    credentials.findViewById(R.id.newCustomerWrapper).setVisibility(View.GONE);
                    credentials.findViewById(R.id.fullNameTitle).setVisibility(View.VISIBLE);
                    credentials.findViewById(R.id.fullName).setVisibility(View.VISIBLE);

                    ((TextView) credentials.findViewById(R.id.texTypePhoneLabel)).setText(getResources().getString(R.string.number_use_info));
                }
            });


            TextView texResend = (TextView) credentials.findViewById(R.id.texResend);
            texResend.setText(getResources().getString(R.string.menu_label_415));
            texResend.setTextColor(Color.parseColor(BizProperty.themeObject.getBiz_theme_color3()));


            // At step 2 this returns to phone entry so a new code can be requested; at step 3 the
            // same view closes the form and the welcome overlay. At step 1 it does nothing.
            texResend.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Restores every view afterValidation hid; the new-visitor link returns only
                    // for returning members.
                    if (credentialsStep == 2) {
                        credentialsStep = 1;
                        credentials.findViewById(R.id.textDetailsEvents).setVisibility(View.VISIBLE);

                        if (returning) {
                            credentials.findViewById(R.id.newCustomerWrapper).setVisibility(View.VISIBLE);
                        }
                        credentials.findViewById(R.id.stageTwoWrapper).setVisibility(View.GONE);
                        credentials.findViewById(R.id.texResend).setVisibility(View.GONE);
                        credentials.findViewById(R.id.validationCode).setVisibility(View.GONE);

                        credentials.findViewById(R.id.fullName).setVisibility(View.VISIBLE);
                        credentials.findViewById(R.id.fullNameTitle).setVisibility(View.VISIBLE);
                        credentials.findViewById(R.id.phone_edit_textTitle).setVisibility(View.VISIBLE);


                        ((TextView) credentials.findViewById(R.id.texTypePhoneLabel)).setText(getResources().getString(R.string.customer_enter_phone_label));
                        credentials.findViewById(R.id.phone_edit_text).setVisibility(View.VISIBLE);


                    }
                    // Step 3 is set by afterValidationCode, which relabels this view for closing.
                    if (credentialsStep == 3) {
                        container_main_validate.removeView(credentials);
                        credentialsOpen = false;
                        if ((welcomeBobileX != null) && (welcomeBobileX.getVisibility() == View.VISIBLE)) {
                            welcomeBobileX.setVisibility(View.GONE);
                        }
                        sendResultToFragment(globalConstants.FINISH_ACTIVATION, null);
                    }
                }
            });


            // Added last, on top of the parent's other children.
            container_main_validate.addView(credentials);
        }
    }

    /**
     * Switches the form to step 2 after the server accepted the phone: the phone and name inputs
     * are hidden, the code input and resend link are shown, and the code field is cleared, focused
     * and given a forced soft keyboard.
     */
    public void afterValidation() {
        credentialsStep = 2;
        credentials.findViewById(R.id.textDetailsEvents).setVisibility(View.GONE);
        credentials.findViewById(R.id.newCustomerWrapper).setVisibility(View.GONE);


        credentials.findViewById(R.id.phone_edit_text).setVisibility(View.GONE);
        credentials.findViewById(R.id.fullNameTitle).setVisibility(View.GONE);
        credentials.findViewById(R.id.phone_edit_textTitle).setVisibility(View.GONE);


        credentials.findViewById(R.id.fullName).setVisibility(View.GONE);
        credentials.findViewById(R.id.stageTwoWrapper).setVisibility(View.VISIBLE);
        credentials.findViewById(R.id.texResend).setVisibility(View.VISIBLE);


        ((TextView) credentials.findViewById(R.id.texTypePhoneLabel)).setText(getResources().getString(R.string.menu_label_414));


        EditText editText = ((EditText) credentials.findViewById(R.id.validationCode));
        editText.setVisibility(View.VISIBLE);

        // Clears any code left from an earlier attempt.
        editText.setText("");
        editText.setHint("######");
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();

        // SHOW_FORCED keeps the keyboard open until it is explicitly hidden.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED,0);

        }

    }


    /**
     * Latest personal zone reply stored by getPush.
     */
    private JSONObject responseData = null;

    /**
     * Captured when verify is pressed at step 1; validatePhoneCode replaces phone with the
     * server's value on success.
     */
    String phone = "";
    String customersName = "";


    /**
     * The "code" field of the code-check reply; afterValidationCode treats only "0" as failure.
     */
    String responseValidation = "";

    /**
     * Parses the code-check reply. Code "1" stores the server's phone and customer id, reloads
     * BizInfo and fetches the customer from the server, whose reply reaches getCustomers and then
     * afterValidationCode. Any other code goes straight to afterValidationCode. Malformed JSON
     * leaves responseValidation at "0" and calls nothing further, so the form stays at step 2.
     */
    private void validatePhoneCode(String response) {
        responseValidation = "0";
        try {

            JSONObject jsMain = new JSONObject(response);
            // Set before the branch so afterValidationCode sees the server's value.
            responseValidation = jsMain.getString("code");
            if (responseValidation.equals("1")) {


                // The phone saved later is the one the server returns, not the typed text.
                phone = jsMain.getString("phone");

                appHelpers.setSession("customer_server_id", jsMain.getString("customer_server_id"));
                bi = new BizInfo(BizProperty.bizGeneralInfoData.getBiz_id(), this);
                customerManager cm = new customerManager(this);
                // The reply comes back to getResponse as GET_CUSTOMERS.
                cm.getCustomersFromServer(BizProperty.bizGeneralInfoData.getBiz_id(), 1, 0);

            } else {
                // With a code other than "1" the customer is not fetched; a "0" then shows the
                // failure toast.
                afterValidationCode();
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }


    }

    public int workingOnLocal = 0;

    /**
     * Finishes verification. A "0" result shows an error toast and keeps the form. Otherwise the
     * verified phone is stored in session and the local customer row, the name is stored when one
     * was entered, and the form either closes with the phone sent to fragments (from registration)
     * or moves to the step 3 done panel.
     */
    public void afterValidationCode() {
        // Every value except "0" counts as success here.
        if ((responseValidation.equals("0"))) {
            Toast.makeText(this, getResources().getString(R.string.menu_label_420), Toast.LENGTH_LONG).show();
        } else {

            // Re-arms showCredentials for later content loads.
            appHelpers.setSession("showCredentials", "1", this);
            appHelpers.setSession("validPhoneNumber", phone, extendLayouts.this);
            // The device id stands in as the customer key when none was set.
            if (customerID == null) {
                customerID = userData.deviceID;
            }


            // The phone is escaped before being put into the update string.
            customerManager.updateCustomerFromString(BizProperty.bizGeneralInfoData.getBiz_id(),
                    customerID, String.format("cust_phone1='%s'",
                            appHelpers.dbEscapeString(phone)));


            // Returning members typically leave the name empty, so their stored name stays.
            if (!customersName.isEmpty())
            {
                customerManager.updateCustomerFromString(BizProperty.bizGeneralInfoData.getBiz_id(),
                    customerID, String.format("cust_first_name='%s'",
                        appHelpers.dbEscapeString(customersName)));
            }

            // The registration screen gets the phone through sendResultToFragment and no done
            // panel is shown.
            if (fromRegistration) {

                container_main_validate.removeView(credentials);
                credentialsOpen = false;
                sendResultToFragment(globalConstants.FINISH_ACTIVATION, phone);
            } else {
                // The stored first name is read for the greeting, keyed by device id.
                String cust_name = customerManager.getCustFirstName(BizProperty.bizGeneralInfoData.getBiz_id(), userData.deviceID);
                credentialsStep = 3;
                ((TextView) credentials.findViewById(R.id.texResend)).setText(getResources().getString(R.string.menu_label_175));


                credentials.findViewById(R.id.mainWrapper).setVisibility(View.GONE);
                credentials.findViewById(R.id.doneWrapper).setVisibility(View.VISIBLE);
                // The exclamation mark in the thanks text becomes ", " so the name can follow; the
                // format below appends the name and a final "!".
                String thanks = getResources().getString(R.string.menu_label_318).replace("!", ", ");

                if (returning) {
                    thanks = getResources().getString(R.string.menu_label_416);
                }

                ((TextView) credentials.findViewById(R.id.textDoneName)).setText(String.format("%s %s!", thanks, cust_name));
                ((TextView) credentials.findViewById(R.id.textDoneDetails)).setText(getResources().getString(R.string.menu_label_417));

            }
        }
    }


    /**
     * Saves the customer from the first row of the reply, then completes verification. A null
     * reply skips the save, but afterValidationCode still runs.
     */
    private void getCustomers(JSONObject data) {

        // getResponse passes null when the reply was empty, "0" or not valid JSON.
        if (data != null) {
            try {
                customerManager.saveCustomerToDB(data.getJSONArray("rows").getJSONObject(0).getJSONArray("customer_data"));

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

            // Runs after the save attempt, whatever its outcome.
            afterValidationCode();

    }


    /**
     * Sends a result code and data to every attached fragment implementing
     * OnFragmentResultListener; fragments without it ignore it.
     */
    private void sendResultToFragment(int resultCode, Object data) {
        List<Fragment> fragmentList = getSupportFragmentManager().getFragments();
        if (fragmentList != null) {
            for (Fragment fragment : fragmentList) {
                // The list can hold null entries for removed fragments, which instanceof rejects.
                if (fragment instanceof OnFragmentResultListener) {
                    ((OnFragmentResultListener) fragment).resultFromActivity(resultCode, data);
                }
            }
        }
    }

/**
 * Handles the welcome overlay buttons: register opens the signup form, already-member opens the
 * returning form, and the not-now text hides the overlay. Any click here, including the popup
 * close button, marks the welcome as seen.
 */
@Override
public void onClick(View v) {
    // A non-empty openWelcome keeps setContentView from showing the welcome overlay again.
    appHelpers.setSession("openWelcome", "0");


    // The three ids are checked independently; each view matches at most one.
    if (v.getId() == R.id.btn_ok_register) {
        openValidationForm(false);
    }


    if (v.getId() == R.id.welcomeAlreadyMember) {
        openValidationForm(true);
    }
    if (v.getId() == R.id.welcomeNoText2) {
        findViewById(R.id.welcomeBobileX).setVisibility(View.GONE);
    }
}


    /**
     * Every returning activity restores the header flag; result code 4 also refreshes the cart
     * badge.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);


        // Set regardless of request or result code.
        restoreHeader=true;

        // Result code 4 signals a cart change from the launched activity.
        if (resultCode == 4) {
            updateCartIcon();
        }
    }


    /**
     * Starts LocationService when the first requested permission was granted and geo push is still
     * on, and stops it when geo push has been turned off meanwhile. Other request codes are
     * ignored.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the location request code is handled.
        switch (requestCode) {

            case MY_PERMISSIONS_ACCESS_LOCATION : {

                if ((BizInfo.BizProperty.isBiz_has_geo_push())){

                        // grantResults[0] matches fine location, the first permission requested;
                        // an empty array means the request was cancelled.
                        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                            startService(new Intent(this, com.global.LocationService.class));
                        }
                }
                else {
                    // Stopping may fail if the service was not running; exceptions are ignored.
                    try {
                        stopService(new Intent(this, com.global.LocationService.class));
                    }
                    catch (Exception ex){

                    }
                }
                return;
            }

        }

    }

        /**
         * Single entry point for shopManager and customerManager replies, told apart by request
         * code: the pushed request opens as an order screen, phone validation moves to step 2 or
         * shows an error, code validation is parsed, and fetched customers finish verification.
         */
        @Override
    public void getResponse(int requestCode, Object ob) {
            // The reply is a JSON array of requests; empty or "0" opens nothing.
            if (requestCode==GET_SINGLE_REQUEST)
            {
                String response = (String) ob;
                // "0" is treated the same as an empty reply.
                if (!appHelpers.isNullOrEmpty(response) && (!response.equals("0"))) {
                    try {
                        JSONArray jsList = new JSONArray(response);


                        shopManager.fillDataRequests(jsList,false);
                        // The order is looked up by the push id; an empty match throws and is only
                        // printed.
                        PTOrderObject order=shopManager.get_requests(push_external_id).get(0);
                        Bundle pBundle=new Bundle();


                        pBundle.putString("Label", "");
                        pBundle.putString("Layout","order");
                        pBundle.putString("ms_view_type","Order_info");
                        pBundle.putString("modID","31");
                        pBundle.putString("biz_id", biz_id);
                        pBundle.putString("biz_num_mod",biz_num_mod);
                        pBundle.putString("biz_mod_mod_name",order.getOrderTitle());

                        pBundle.putSerializable("order_data",order);
                        pBundle.putString("payment_status",order.getPaymentStatusId());
                        pBundle.putString("payment_request","1");
                        // Opens the Order_info screen for module 31 with the order object, its
                        // payment status and a payment request flag, added to the back stack.
                        changeFragment(pBundle,true);

                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }

        }


            // "1" means the server accepted the number and sent a code.
            if (requestCode==globalConstants.VALIDATE_PHONE_NUMBER)
            {
                // Compared as text, so any reply other than "1" shows the error message.
                if (ob.toString().equals("1")){
                    afterValidation();
                }
                else
                {
                    appHelpers.mess(this, (ViewGroup) findViewById(R.id.custom_toast_layout_id), getString(R.string.menu_label_441), "error", false);
                }
            }

            // The code-check reply is handed over unparsed.
            if (requestCode == globalConstants.VALIDATE_PHONE_CODE) {
                validatePhoneCode((String) ob);
            }

            // A reply that is empty, "0" or not JSON leaves jsMain null.
            if (requestCode==globalConstants.GET_CUSTOMERS)
            {

                String response = (String) ob;
                JSONObject jsMain=null;
                if (!appHelpers.isNullOrEmpty(response) && (!response.equals("0"))) {
                    try {
                        jsMain = new JSONObject(response);
                    }
                    catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                        // Called in every case so the form always moves on after the customer
                        // fetch.
                        getCustomers(jsMain);



            }
            }

    /**
     * Handles socket messages. A "scratch" message shows a scratch card, right away for a colour
     * back and after loading the back image on a worker thread otherwise; a "point" message shows
     * a points card. All view work is posted to the UI thread.
     */
    @Override
    public void onMessageWebSocket(JSONObject json)
    {
        try {

            // Both type checks run; a message of another type shows nothing.
            if (json.getString("type").equals("scratch")) {
                final ScratchCardObject card = prizeManager.getCardFromJson(json.getJSONObject("data").getJSONObject("card"));

                // A colour back needs no image, so the card is shown at once.
                if (card.getBack_type().equals("color")) {


                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            prizeManager.showScratchCard((RelativeLayout) findViewById(R.id.prizeBobileX), card);
                        }
                    });
                } else {

                    // A new loader local to this branch, separate from the themeiml field.
                    myImageLoader themeiml = new myImageLoader(this);
                    new Thread(new Runnable() {
                        public void run() {

                            Bitmap usersImage = themeiml.getBitmapUrlOrFile(card.getBack_data(), "bizImages/temp", 654, 490);
                            card.setUsersBitmap(usersImage);


                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    prizeManager.showScratchCard((RelativeLayout) findViewById(R.id.prizeBobileX), card);
                                }
                            });
                        }
                    }).start();
                }
            }

            // Point data is parsed inside the UI runnable from the "data" string.
            if (json.getString("type").equals("point")) {


                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {


                        // A parse failure still shows a card, with 0 points and an empty
                        // description.
                        int points = 0;
                        String description = "";
                        try {
                            JSONObject data = new JSONObject(json.getString("data"));
                            points = data.getInt("amount");
                            description = data.getString("text");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        prizeManager.showPointsCard((RelativeLayout) findViewById(R.id.prizeBobileX), points, description);
                    }
                });
            }


        } catch (JSONException e) {
            e.printStackTrace();
        }
    }



    /**
     * The socket is closed while the activity is not in the foreground.
     */
    @Override
    protected void onPause() {
        super.onPause();
        // Closing in onPause means messages are handled only while this activity is resumed.
        BobileWebSocket.closeSocket();
    }

    /**
     * Reopens the socket with this activity as the message receiver.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Closing first means this activity, not an earlier one, receives messages from the new
        // socket.
        BobileWebSocket.closeSocket();
        BobileWebSocket.openSocket(extendLayouts.this);
    }
}

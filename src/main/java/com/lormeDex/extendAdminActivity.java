/*
 * Base activity for the admin screens. onCreate loads the fonts and quietly adds a hidden popup
 * panel over the main content. Subclasses then call helpers to switch the toolbar between an outer
 * look (background image, white tint) and an inner look (form-border tint), slide the popup in and
 * out, show a tour overlay, show a progress dialog, log out, or launch an app preview. Image edits
 * pass from a pick result through an optional permission request and cropping into
 * mEditedImageView and its parent's tag; file picks fill filePartsOnDisk for setupPdfView. The
 * popup and tour methods share the flags and the saved margin below, and they expect the toolbar
 * views and menu items to be assigned first.
 */
package com.lormeDex;

import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.system.ErrnoException;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.biz.dataManagement.BizInfo;
import com.biz.dataManagement.PTAppData;
import com.global.FacebookManager;
import com.global.globalConstants;
import com.models.adminManager;
import com.models.customerManager;
import com.models.documentsManager;
import com.paptap.R;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;
import com.uxcam.UXCam;

import devTools.GoogleStorage;
import devTools.KeyboardUtil;
import devTools.apiClass;
import devTools.appHelpers;
import devTools.myImageLoader;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;

import jp.wasabeef.blurry.Blurry;

import org.apache.commons.io.FilenameUtils;
import org.json.JSONObject;

/**
 * Abstract base: it answers clicks for the back arrow, the popup close button and the tour close
 * button in onClick, and answers apiClass requests in getResponse and getJSON.
 */
public abstract class extendAdminActivity extends AppCompatActivity implements View.OnClickListener, apiClass.OnJsonComplete, GoogleStorage.OnGoogleComplete {
    /**
     * getJSON checks for SERVER_ERROR, and getResponse uses the same value 0 as a literal to
     * detect a failed request.
     */
    public static int SERVER_ERROR = 0;
    /**
     * Request code that logout passes to apiClass.
     */
    public static int SERVER_GOOD_RESPONSE = 1;
    /**
     * Request code for the preview activity started in openSingleApp.
     */
    static int SINGLE_APP_RESULT = 3;
    /**
     * Result code handed back to the calling activity when logout finishes this one.
     */
    static int LOGOUT = 2;
    static int APPCREATED = 4;
    static int GET_IP = 5;
    static int ICON_CHANGED = 6;
    /**
     * Permission request code that onRequestPermissionsResult checks. It shares the value 1 with
     * SERVER_GOOD_RESPONSE, but the two are used on separate channels.
     */
    static int PER_READ_EXTERNAL_STORAGE = 1;
    static int PER_PERMISSIONS_ACCESS_LOCATION = 2;
    /**
     * Result code set when a popup closes with the "afterChangeTheme" action.
     */
    static int THEME_CHANGED = 14;
    public Toolbar toolbar;
    public ImageView smallIcon;
    public TextView toolbarLabel, toolbarLabelInner;
    public Typeface fontAvantGuard;
    public Typeface fontOpenSans, fontOpenSansRegular,fontOpenSansBold, fontOpenSansSemiBold;
    public FragmentTransaction fragmentTransaction;
    public FragmentManager fragmentManager;
    public ViewGroup root;
    /**
     * None of these are assigned in this class. hideOptionMenu, showOptionMenu, hideFinalLabel and
     * setOuterFragmetUI dereference them, so a subclass must set them before calling those
     * methods.
     */
    public MenuItem mSettingsItem, mPreviewItem, mLogoutItem, mBillingItem, mPlansItem, mFilter, mSearch, mAdd, mDelete;
    public ImageView arrowBack;
    public SearchView searchView;
    public EditText searchTextView;
    public String deviceIP;
    public PTAppData appData;
    public ProgressDialog pd;
    public String apiError;
    public int headerHeight = 0;
    /**
     * Popup overlay. onCreate inflates it once, openPopUp shows it and closePopUp hides it; the
     * popup methods expect it to be non-null.
     */
    public RelativeLayout hiddenPanel;
    /**
     * Set to true when the slide-up animation starts, not when openPopUp is called. Set back to
     * false only when the slide-down ends.
     */
    boolean popupOpen = false;
    public View view;
    /**
     * While this is true, onBackPressed closes the tour instead of leaving the screen.
     */
    boolean tourVisible = false;
    /**
     * Filled on a SELECT_FILE result: index 0 holds the source path, 1 the extension and 2 the
     * display file name.
     */
    public String[] filePartsOnDisk;

    /**
     * cropImage uses these as the minimum result size, the aspect ratio and the requested output
     * size, so a subclass sets them before it starts a pick.
     */
    public int cropWidth, cropHeight;

    public Uri mCropImageUri, mUploadFileUri;
    public ImageView appIcon, mEditedImageView;
    /**
     * Set to the picked URI string when cropping starts, then replaced by the crop result path or
     * the editor's URI string.
     */
    public String fileLocationOnDisk = "";
    public boolean formeSaved = false;
    /**
     * Header top margin saved when a popup opens and restored by closePopUp once the slide-down
     * ends.
     */
    private int popupTopMargin = 0;
    /**
     * One-shot flag. When it is false, the next closePopUp leaves the FAB hidden and then resets
     * the flag to true.
     */
    public boolean showFloatingButton = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Session recording starts before the fonts and views are set up.
        UXCam.startWithKey("YOUR_UXCAM_APP_KEY");
        // Typeface init
        try {
            // Each typeface loads in its own try block, so a missing asset leaves only that field
            // null and the later fonts still load.
            fontAvantGuard = Typeface.createFromAsset(getAssets(),"fonts/avantgargotitctregular.ttf");
        } catch (Exception e) {
            Log.e("error", e.getMessage());
        }

        try {
            fontOpenSans = Typeface.createFromAsset(getAssets(),"fonts/opensanslight.ttf");
        } catch (Exception e) {
            Log.e("error", e.getMessage());
        }

        try {
            fontOpenSansBold = Typeface.createFromAsset(getAssets(),"fonts/opensansbold.ttf");
        } catch (Exception e) {
            Log.e("error", e.getMessage());
        }

        try {
            fontOpenSansSemiBold = Typeface.createFromAsset(getAssets(),"fonts/opensanssemibold.ttf");
        } catch (Exception e) {
            Log.e("error", e.getMessage());
        }

        try {
            fontOpenSansRegular = Typeface.createFromAsset(getAssets(),"fonts/opensansregular.ttf");
        } catch (Exception e) {
            Log.e("error", e.getMessage());
        }

        // The lookup finds main_content only if the content view was set before this runs. When
        // root is null, no popup panel is built.
        root = (ViewGroup) findViewById(R.id.main_content);
        
        // add pop up silently
        if (hiddenPanel==null && root!=null) {
            // The panel is inflated with root for its layout params but not attached; it is added
            // explicitly below, after its close button is wired.
            hiddenPanel = (RelativeLayout)getLayoutInflater().inflate(R.layout.admin_popup, root, false);
            hiddenPanel.setVisibility(View.INVISIBLE);

            ImageView btnClosePopUp = hiddenPanel.findViewById(R.id.btnClosePopUp);
            // Clicks on the close button go to onClick, which calls closePopUp with no action.
            btnClosePopUp.setOnClickListener(this);
            appHelpers.changePngColor(btnClosePopUp, ContextCompat.getColor(this, R.color.adminFormBorder));

            root.addView(hiddenPanel);
        }
    }

    public void logout() {
        // The server logout call happens only when the device is online. The local session is
        // cleared either way, so an offline logout still signs the admin out on the device.
        if (appHelpers.isOnline(this)) {
            String username = appHelpers.getSession("AdminEmail", this);
            apiClass api = new apiClass(SERVER_GOOD_RESPONSE, this, this);
            // The admin email is URI-encoded so characters such as "+" or "&" in it don't break
            // the query string.
            String apiURL = String.format("%s/api/app_admin.php?action=logout&username=%s", appHelpers.getSession("paptapUrl",this), Uri.encode(username));
            api.execute(apiURL,null);
        }

        // Each admin and reseller session key is overwritten with an empty string rather than
        // removed.
        appHelpers.setSession("AdminPassword", "", this);
        appHelpers.setSession("AdminID", "", this);
        appHelpers.setSession("AdminEmail", "", this);
        appHelpers.setSession("AdminLoginType", "", this);
        appHelpers.setSession("AdminName", "", this);
        appHelpers.setSession("ResellerID", "", this);
        appHelpers.setSession("ClientID", "", this);
        appHelpers.setSession("ResellerBiled", "", this);
        appHelpers.setSession("DisplayDomain", "", this);
        
        FacebookManager.appObject.cleanData();

        // LOGOUT (2) goes back to the caller as the result code, then this activity closes.
        setResult(LOGOUT,null);
        finish();
    }

    public void openSingleApp(){
        // register preview
        customerManager.registerGuestCustomer(String.valueOf(appData.getAppId()),"App Manager", true);

        try {
            // Resets the static BizInfo biz id and the full-data flag, and sets fromShortcut to
            // "0", before the preview starts. These steps sit inside the try, so a failure here
            // also skips the launch.
            BizInfo.BizProperty.bizGeneralInfoData.setBiz_id("");
            BizInfo.BizProperty.set_dataFull(false);
            appHelpers.setSession("fromShortcut", "0", this);

            // Opens the app at the first module as a top-level entry: level "1", parent "0", not
            // from the menu.
            Bundle bBiz = new Bundle();
            bBiz.putString("biz_id", appData.getAppId());
            bBiz.putString("biz_num_mod", appData.getNumberOfModules());
            bBiz.putString("modID", appData.getFirstModuleId());
            bBiz.putString("biz_mod_mod_name", appData.getName());
            bBiz.putString("ms_level_no", "1");
            bBiz.putString("md_parent", "0");
            bBiz.putString("ms_view_type", appData.getViewType());
            bBiz.putString("fromMenu", "0");

            // The activity class is derived from the app layout: layout "3" resolves to
            // com.jaltaTix.Layout3. If the class is missing, the exception is logged and nothing
            // starts.
            Intent i = new Intent(this, Class.forName(String.format("com.jaltaTix.Layout%s", appData.getAppLayout())));
            i.putExtras(bBiz);
            startActivityForResult(i, SINGLE_APP_RESULT);
        } catch (Exception e) {
            Log.w("error", e.getMessage());
        }
    }

    public void showPB(String msg){
        // A new dialog is created only when none is showing, so repeated calls don't stack
        // dialogs; a later call's message is ignored while one is up.
        if(pd==null || !pd.isShowing()){
            // Indeterminate and not cancelable, so the user can't dismiss it with back; closePB is
            // the way out.
            pd = ProgressDialog.show(this, "", msg, true, false);
            // An empty message swaps the default dialog for a transparent window holding the
            // progress_bar layout. msg must be non-null because equals is called on it.
            if(msg.equals("") && pd.getWindow()!=null){
                pd.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                pd.setContentView(R.layout.progress_bar);
            }

        }
    }

    public void closePB(){
        try {
            // dismiss can throw if the activity's window is already gone. The error is logged only
            // when its message is non-null, because Log.e rejects a null message.
            if(pd!=null && pd.isShowing() ){
                pd.dismiss();
            }
        } catch (Exception e){
            if(e.getMessage()!=null)
                Log.e("error", e.getMessage());
        }
    }


    public void globalGoBack(){
        FragmentManager fm = getSupportFragmentManager();
        // Pops one fragment back-stack entry if there is one, otherwise finishes the activity.
        // Exceptions from popBackStack are swallowed, which leaves the stack as it was.
        if (fm.getBackStackEntryCount() > 0) {
            try {
                fm.popBackStack();
            } catch(Exception e) {

            }
        } else {
            finish();
        }
    }

    public void displayIconAndLabel(boolean finalPage){
        // On an inner page the icon and label fade in only when the icon isn't already fully
        // opaque. The alpha is also set to 1 so the visible state outlasts the animation.
        if(!finalPage){
            if(smallIcon.getAlpha()!=1){
                Animation fadeInAnimation = AnimationUtils.loadAnimation(this, R.anim.fadein);
                smallIcon.startAnimation(fadeInAnimation);
                toolbarLabel.startAnimation(fadeInAnimation);
                smallIcon.setAlpha(1);
                toolbarLabel.setAlpha(1);
            }
        } else {
            // A final page restores only the label's alpha, with no animation, and leaves the icon
            // as it was.
            toolbarLabel.setAlpha(1);
        }
    }

    public void hideIconAndLabel(){
        // Skipped when the icon is already hidden. Because alpha drops to 0 only at the end of the
        // animation, a second call during the fade-out starts the fade again.
        if(smallIcon.getAlpha()!=0) {
            Animation fadeOutAnimation = AnimationUtils.loadAnimation(this, R.anim.fadeout);
            smallIcon.startAnimation(fadeOutAnimation);
            toolbarLabel.startAnimation(fadeOutAnimation);
            // The listener is attached after startAnimation, but it still fires because it is the
            // same Animation object that is running.
            fadeOutAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    smallIcon.setAlpha(0);
                    toolbarLabel.setAlpha(0);
                }
            });
        }

    }

    public void hideOptionMenu(){
        // If any item is still null, for example before the menu exists, the NullPointerException
        // is caught; items before it are hidden and the rest are untouched.
        try {
            mPreviewItem.setVisible(false);
            mSettingsItem.setVisible(false);
            mLogoutItem.setVisible(false);
            mBillingItem.setVisible(false);
            mPlansItem.setVisible(false);
            mFilter.setVisible(false);
            mSearch.setVisible(false);
            mAdd.setVisible(false);
            mDelete.setVisible(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void showOptionMenu(){
        try {
            mPreviewItem.setVisible(true);
            mSettingsItem.setVisible(true);
            mLogoutItem.setVisible(true);
            mBillingItem.setVisible(true);
            mPlansItem.setVisible(true);

            // Billing is hidden when the billingSettings permission hides it or when ResellerID is
            // anything other than "0". For example, ResellerID "17" hides both billing and plans.
            // Filter, search, add and delete are not touched here.
            if(adminManager.hideByPermission("billingSettings") || !appHelpers.getSession("ResellerID", this).equals("0")) {
                mBillingItem.setVisible(false);
            }

            if(adminManager.hideByPermission("planSettings") || !appHelpers.getSession("ResellerID", this).equals("0")) {
                mPlansItem.setVisible(false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setInnerFragmetUI(boolean showPreview, boolean finalPage){
        // The inner look hides the background image and its overlay, and tints the arrow, overflow
        // icon, preview icon and label with adminFormBorder.
        findViewById(R.id.imgBack).setVisibility(View.GONE);
        findViewById(R.id.semiTransparent).setVisibility(View.GONE);
        appHelpers.changePngColor(arrowBack, ContextCompat.getColor(this, R.color.adminFormBorder));

        Drawable overflowIcon = toolbar.getOverflowIcon();
        if(overflowIcon!=null){
            // mutate gives this toolbar its own drawable state, so the color filter doesn't spread
            // to other users of the same resource.
            overflowIcon = overflowIcon.mutate();
            // MULTIPLY keeps the icon's alpha and scales its color channels, so a white icon comes
            // out in the filter color.
            overflowIcon.setColorFilter(ContextCompat.getColor(this, R.color.adminFormBorder), PorterDuff.Mode.MULTIPLY);
            toolbar.setOverflowIcon(overflowIcon);
        }

        if(mPreviewItem!=null) {
            Drawable prevIcon = mPreviewItem.getIcon();

            if(prevIcon!=null){
                // The preview item is hidden or shown only when it has an icon; with no icon its
                // visibility is left alone.
                if(!showPreview){
                    mPreviewItem.setVisible(false);
                } else {
                    prevIcon = prevIcon.mutate();
                    prevIcon.setColorFilter(ContextCompat.getColor(this, R.color.adminFormBorder), PorterDuff.Mode.MULTIPLY);
                    mPreviewItem.setIcon(prevIcon);
                    mPreviewItem.setVisible(true);
                }
            }
        }

        toolbarLabel.setTextColor(ContextCompat.getColor(this, R.color.adminFormBorder));
        // For a final page the icon and label alpha are left for showFinalLabel to manage.
        if(!finalPage) {
            displayIconAndLabel(false);
        }
    }

    /**
     * iColor is a color resource id, not a color value; it is resolved through ContextCompat
     * before filtering.
     */
    public void setIconColor(MenuItem icon, int iColor){
        if(icon!=null) {
            Drawable prevIcon = icon.getIcon();

            if(prevIcon!=null){
                prevIcon = prevIcon.mutate();
                prevIcon.setColorFilter(ContextCompat.getColor(this, iColor), PorterDuff.Mode.MULTIPLY);
                icon.setIcon(prevIcon);
            }
        }
    }

    public void hideFAB(){
        View fabButton = findViewById(R.id.fab);
        // The FAB and the Intercom launcher on mainWrapper are hidden together, and only if the
        // layout has a fab.
        if(fabButton!=null) {
            fabButton.setVisibility(View.GONE);
            appHelpers.hideIntercome(findViewById(R.id.mainWrapper));
        }
    }

    public void showFAB(){
        View fabButton = findViewById(R.id.fab);
        // Shown only when neither the userActionsButton permission nor the users permission hides
        // it.
        if(fabButton!=null && !adminManager.hideByPermission("userActionsButton") && !adminManager.hideByPermission("users")){
            fabButton.setVisibility(View.VISIBLE);
            appHelpers.displayIntercome(findViewById(R.id.mainWrapper));
        }
    }

    public void showFinalLabel(String label){
        // The final page shows the inner label and a dark blue arrow, and hides the main label,
        // small icon, FAB and Intercom launcher.
        toolbarLabelInner.setText(label);
        appHelpers.changePngColor(arrowBack, ContextCompat.getColor(this, R.color.adminBlueDark));

        toolbarLabel.setVisibility(View.GONE);
        smallIcon.setVisibility(View.GONE);
        toolbarLabelInner.setVisibility(View.VISIBLE);
        findViewById(R.id.fab).setVisibility(View.GONE);
        appHelpers.hideIntercome(findViewById(R.id.mainWrapper));
    }

    public void hideFinalLabel(){
        appHelpers.changePngColor(arrowBack, ContextCompat.getColor(this, R.color.adminFormBorder));

        toolbarLabel.setVisibility(View.VISIBLE);
        smallIcon.setVisibility(View.VISIBLE);
        toolbarLabelInner.setVisibility(View.GONE);
        // The preview item is made visible here whatever showPreview was when the inner look was
        // set.
        mPreviewItem.setVisible(true);

        // The FAB returns under the same permission rule that showFAB uses.
        if(!adminManager.hideByPermission("userActionsButton") && !adminManager.hideByPermission("users")) {
            findViewById(R.id.fab).setVisibility(View.VISIBLE);
            appHelpers.displayIntercome(findViewById(R.id.mainWrapper));
        }
    }

    public void setMyAppBackImage(int resource){
        myImageLoader imageLoader = new myImageLoader(this);
        ImageView imgBack = findViewById(R.id.imgBack);
        // A non-zero id is used directly. With 0, the theme background is loaded, e.g. theme
        // "blue" gives themeUrl + "/templates/blue/magicmenu_background.jpg".
        if(resource!=0) {
            imgBack.setImageResource(resource);
        } else {
            String BackURL = String.format("%s/templates/%s/magicmenu_background.jpg", appHelpers.getSession("themeUrl", this),appData.getBiz_theme_name());
            imageLoader.DisplayLiveFullImage(BackURL, this, imgBack);
        }
    }

    public void setOuterFragmetUI(){
        // The outer look shows the background and overlay, turns the arrow, preview icon and label
        // white, then fades the small icon and label out.
        findViewById(R.id.imgBack).setVisibility(View.VISIBLE);
        findViewById(R.id.semiTransparent).setVisibility(View.VISIBLE);
        appHelpers.changePngColor(arrowBack, ContextCompat.getColor(this, R.color.white));

        Drawable prevIcon = mPreviewItem.getIcon();
        if(prevIcon!=null){
            prevIcon = prevIcon.mutate();
            prevIcon.setColorFilter(ContextCompat.getColor(this, R.color.white), PorterDuff.Mode.MULTIPLY);
            mPreviewItem.setIcon(prevIcon);
        }

        toolbarLabel.setTextColor(ContextCompat.getColor(this, R.color.white));

        hideIconAndLabel();
    }

    public void setOuterFragmetUICustomer(){
        // Customer variant of the outer look: no overlay, all menu items, the FAB and Intercom
        // hidden, and icon and label hidden at once with no fade.
        findViewById(R.id.imgBack).setVisibility(View.VISIBLE);
        findViewById(R.id.semiTransparent).setVisibility(View.GONE);
        appHelpers.changePngColor(arrowBack, ContextCompat.getColor(this, R.color.white));
        hideOptionMenu();
        findViewById(R.id.fab).setVisibility(View.GONE);
        appHelpers.hideIntercome(findViewById(R.id.mainWrapper));
        toolbarLabelInner.setText("");
        smallIcon.setAlpha(0);
        toolbarLabel.setAlpha(0);
    }

    public void openBlackPopup(String label){
        openBlackPopup(label, false);
    }

    // black popup with just label and ok and cancel buttons
    public void openBlackPopup(String label, boolean collapseKeyboard){
        // blur current view
        if(root!=null) {
            // Blurs a capture of root into the panel's blurImage. The blur is asynchronous, with
            // radius 25, and sampling 2 halves the capture size before blurring.
            ImageView blurImage = hiddenPanel.findViewById(R.id.blurImage);
            Blurry.with(this).radius(25).async().sampling(2).capture(root).into(blurImage);
        }

        // Color 0 is fully transparent, which removes the white card background; closePopUp puts
        // rounded_white_card back.
        hiddenPanel.findViewById(R.id.roundedLayout).setBackgroundColor(0);

        RelativeLayout popupHeader = hiddenPanel.findViewById(R.id.popupHeader);
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) popupHeader.getLayoutParams();
        LinearLayout.LayoutParams relativeParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        // openPopUp then reads this 30 as the header's current margin and replaces it with 40, so
        // the black popup also opens with a top margin of 40.
        relativeParams.setMargins(lp.leftMargin, 30, lp.rightMargin, lp.bottomMargin);
        hiddenPanel.findViewById(R.id.popupHeader).setLayoutParams(relativeParams);
        // Both OK and close are shown for this popup; closePopUp leaves OK gone again afterwards.
        hiddenPanel.findViewById(R.id.btnOkPopUp).setVisibility(View.VISIBLE);
        hiddenPanel.findViewById(R.id.btnClosePopUp).setVisibility(View.VISIBLE);

        // Keeps the FAB hidden after this popup closes, for that one close only.
        showFloatingButton = false;

        openPopUp(label, collapseKeyboard);
        // openPopUp saved the margin set here; the header's margin from before is saved over it, so
        // closePopUp restores that one.
        popupTopMargin = lp.topMargin;
    }

    public void openPopUp(String label){
        openPopUp(label, false);
    }

    public void openPopUp(String label, boolean collapseKeyboard){
        // With collapseKeyboard the window stops resizing for the keyboard and KeyboardUtil is
        // disabled. closePopUp restores ADJUST_RESIZE and re-enables KeyboardUtil whether or not
        // this ran.
        if(collapseKeyboard) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
            KeyboardUtil keyboardUtil = new KeyboardUtil(this, findViewById(android.R.id.content));
            keyboardUtil.disable();
        }

        Animation bottomUp = AnimationUtils.loadAnimation(this,
                R.anim.bottom_up);

        Animation.AnimationListener animationListener = new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                popupOpen = true;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }
        };

        bottomUp.setAnimationListener(animationListener);
        // The panel is made visible before the animation starts, so the slide-up can be seen.
        hiddenPanel.setVisibility(View.VISIBLE);

        RelativeLayout popupHeader = hiddenPanel.findViewById(R.id.popupHeader);
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) popupHeader.getLayoutParams();
        LinearLayout.LayoutParams relativeParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        // Saves the header's current top margin for closePopUp, then forces the top margin to 40
        // while the popup is open.
        popupTopMargin = lp.topMargin;
        relativeParams.setMargins(lp.leftMargin, 40, lp.rightMargin, lp.bottomMargin);
        hiddenPanel.findViewById(R.id.popupHeader).setLayoutParams(relativeParams);

        // The FAB and Intercom launcher stay hidden while a popup is up.
        findViewById(R.id.fab).setVisibility(View.GONE);
        appHelpers.hideIntercome(findViewById(R.id.mainWrapper));
        ((TextView)hiddenPanel.findViewById(R.id.popupLabel)).setText(label);

        // popupOpen becomes true when this animation starts.
        hiddenPanel.startAnimation(bottomUp);
    }

    public void closePopUp(){
        // An empty action runs no post-close step.
        closePopUp("");
    }

    public void closePopUp(String action){
        // Restores the resize mode and keyboard handling before the slide-down, then hides the
        // soft keyboard using the panel's window token.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        KeyboardUtil keyboardUtil = new KeyboardUtil(this, findViewById(android.R.id.content));
        keyboardUtil.enable();
        appHelpers.closeKeyboard(getSystemService(Context.INPUT_METHOD_SERVICE), hiddenPanel.getWindowToken());

        Animation animOut = AnimationUtils.loadAnimation(this, R.anim.bottom_down);
        animOut.setAnimationListener(new Animation.AnimationListener()
        {
            @Override
            public void onAnimationStart(Animation animation){
            }
            @Override
            public void onAnimationRepeat(Animation animation){
            }

            @Override
            public void onAnimationEnd(Animation animation){
                // Both buttons are made visible here and OK is hidden again below, so a closed
                // panel ends with close visible and OK gone.
                hiddenPanel.findViewById(R.id.btnClosePopUp).setVisibility(View.VISIBLE);
                hiddenPanel.findViewById(R.id.btnOkPopUp).setVisibility(View.VISIBLE);

                popupOpen = false;

                // GONE only after the slide-down ends, so the panel stays on screen for the whole
                // animation.
                hiddenPanel.setVisibility(RelativeLayout.GONE);
                // Puts back the white rounded card that openBlackPopup cleared.
                appHelpers.setBackgroundDrawableToObject(hiddenPanel.findViewById(R.id.roundedLayout), ContextCompat.getDrawable(extendAdminActivity.this,R.drawable.rounded_white_card));

                LinearLayout.LayoutParams relativeParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                RelativeLayout popupHeader = hiddenPanel.findViewById(R.id.popupHeader);
                ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) popupHeader.getLayoutParams();
                // Restores the top margin saved by the opening call.
                relativeParams.setMargins(lp.leftMargin, popupTopMargin, lp.rightMargin, lp.bottomMargin);
                hiddenPanel.findViewById(R.id.popupHeader).setLayoutParams(relativeParams);

                // The label text and color are reset and popupData is emptied, so each popup
                // starts with no leftover content.
                hiddenPanel.findViewById(R.id.btnOkPopUp).setVisibility(View.GONE);
                ((TextView)hiddenPanel.findViewById(R.id.popupLabel)).setText("");
                ((TextView)hiddenPanel.findViewById(R.id.popupLabel)).setTextColor(ContextCompat.getColor(extendAdminActivity.this, R.color.adminFormBorder));
                ((LinearLayout)hiddenPanel.findViewById(R.id.popupData)).removeAllViews();

                // A true flag brings the FAB back under the permission rule; a false flag is
                // consumed and reset so the next close behaves normally.
                if(showFloatingButton)
                {
                    if(!adminManager.hideByPermission("userActionsButton") && !adminManager.hideByPermission("users")) {
                        findViewById(R.id.fab).setVisibility(View.VISIBLE);
                        appHelpers.displayIntercome(findViewById(R.id.mainWrapper));
                    }
                } else {
                    showFloatingButton = true;
                }

                // After a purchase, a thank-you message is shown. A status of "0" is switched to
                // "1" locally, and in MyApp the menu is restored and ManageFragment opened; any
                // other status goes back one step. action must be non-null because equals is
                // called on it.
                if (action.equals("afterPurchase")) {
                    appHelpers.mess(extendAdminActivity.this, (ViewGroup) findViewById(R.id.custom_toast_layout_id), getResources().getString(R.string.thx_for_purchase), "error", false);
                    if (appData.getBiz_status().equals("0")) {
                        appData.setBiz_status("1");
                        if (extendAdminActivity.this instanceof MyApp) {
                            showOptionMenu();
                            ((MyApp) extendAdminActivity.this).openFragment("ManageFragment", false);
                        }
                    } else {
                        globalGoBack();
                    }
                }
                // Same as afterPurchase with a different message. In MyApp, SubmissionFragment is
                // also opened afterwards, so with status "0" ManageFragment is opened first and
                // SubmissionFragment after it.
                if (action.equals("afterPurchaseNew")) {
                    appHelpers.mess(extendAdminActivity.this, (ViewGroup) findViewById(R.id.custom_toast_layout_id), getResources().getString(R.string.thx_for_purchase_and_fill), "error", false);
                    if (appData.getBiz_status().equals("0")) {
                        appData.setBiz_status("1");
                        if (extendAdminActivity.this instanceof MyApp) {
                            showOptionMenu();
                            ((MyApp) extendAdminActivity.this).openFragment("ManageFragment", false);
                        }
                    } else {
                        globalGoBack();
                    }

                    if (extendAdminActivity.this instanceof MyApp) {
                        ((MyApp) extendAdminActivity.this).openFragment("SubmissionFragment", true);
                    }
                }
                // Sets THEME_CHANGED (14) and goes back. With an empty back stack this finishes
                // the activity, so the caller receives 14.
                if (action.equals("afterChangeTheme")) {
                    setResult(THEME_CHANGED, null);
                    globalGoBack();
                }
            }
        });

        hiddenPanel.startAnimation(animOut);
    }

    public void closeSearchView(boolean full){
        // Two-step close. With text and full false, only the text is cleared; otherwise the view
        // is cleared, collapsed and hidden. For example, "abc" with full false leaves the view
        // open and empty, and the next call hides it.
        if(!searchTextView.getText().toString().isEmpty() && !full){
            searchTextView.setText("");
        } else {
            searchTextView.setText("");
            searchView.setIconified(true);
            searchView.setVisibility(View.GONE);
        }
    }

    public void showTour(final String asetsFile){
        // With tourVisible set, back presses close the tour instead of leaving the screen; the FAB
        // is hidden while the tour is up.
        tourVisible = true;
        hideFAB();
        findViewById(R.id.tourWrapper).setVisibility(View.VISIBLE);

        ImageView btnCloseLegend = findViewById(R.id.btnCloseLegend);
        appHelpers.changePngColor(btnCloseLegend, ContextCompat.getColor(this, R.color.white));
        btnCloseLegend.setOnClickListener(this);

        final ImageView tourImage = findViewById(R.id.tourImage);

        Target mTarget = new Target() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from){
                tourImage.setImageBitmap(bitmap);
            }

            @Override
            public void onBitmapFailed(Drawable errorDrawable) {
            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {
            }
        };

        // asetsFile is a path string that Picasso loads. A failed load leaves tourImage unchanged.
        Picasso.with(this).load(asetsFile).into(mTarget);

        // Picasso holds a Target only weakly, so the tag keeps a strong reference until the bitmap
        // arrives.
        tourImage.setTag(mTarget);
    }

    public void closeTour(){
        // The FAB comes back only if the permissions allow it, as in showFAB.
        showFAB();
        findViewById(R.id.tourWrapper).setVisibility(View.GONE);
        tourVisible = false;
    }

    // image capture options
    public Uri getPickImageResultUri(Intent data) {

        // Defaults to the camera. Only an intent that carries data is checked: it counts as a
        // camera result only when its action is ACTION_IMAGE_CAPTURE. For example, a gallery
        // result with a content URI and a null action returns that content URI.
        boolean isCamera = true;
        if (data != null && data.getData() != null) {

            String action = data.getAction();
            isCamera = action != null && action.equals(MediaStore.ACTION_IMAGE_CAPTURE);
        }
        return isCamera ? getCaptureImageOutputUri() : data.getData();
    }

    // help function to get file from device
    public Uri getCaptureImageOutputUri() {
        Uri outputFileUri = null;
        // The external cache can be unavailable, and then null is returned. The fixed name
        // pickImageResult.png means each capture overwrites the previous one.
        File cacheDir = getExternalCacheDir();
        if (cacheDir != null) {
            outputFileUri = Uri.fromFile(new File(cacheDir.getPath(), "pickImageResult.png"));
        }
        return outputFileUri;
    }

    public boolean isUriRequiresPermissions(Uri uri) {
        boolean res = false;

        try {
            ContentResolver resolver = getContentResolver();
            // Opens and closes a stream as a probe. A FileNotFoundException caused by an
            // ErrnoException returns true; success or any other failure returns false.
            InputStream stream = resolver.openInputStream(uri);
            assert stream != null;
            stream.close();
        } catch (FileNotFoundException e) {
            if (e.getCause() instanceof ErrnoException) {
                res = true;
            }
        } catch (Exception ignored) {}

        return res;
    }

    // init crop popup
    public void cropImage(Uri imageUri) {
        // The source URI string is recorded before cropping, so fileLocationOnDisk is set even if
        // the crop is cancelled.
        fileLocationOnDisk = imageUri.toString();

        // The result comes back to onActivityResult under CROP_IMAGE_ACTIVITY_REQUEST_CODE.
        CropImage.activity(imageUri)
                .setGuidelines(CropImageView.Guidelines.ON)
                .setMinCropResultSize(cropWidth,cropHeight)
                .setAspectRatio(cropWidth, cropHeight)
                .setRequestedSize(cropWidth, cropHeight)
                .start(this);
    }

    /**
     * upload the edited image and its thumbnail to google storage
     */
    protected void uploadImage() {
        // An empty message gives the transparent spinner.
        showPB("");

        // Current millisecond time as the file name, e.g. 123 gives "<appId>/123.png" in each
        // bucket.
        String fileName = Long.valueOf(System.currentTimeMillis()).toString();
        // mEditedImageView must hold a BitmapDrawable, as set by the crop or editor results, or
        // this cast fails.
        Bitmap bitmap = ((BitmapDrawable) mEditedImageView.getDrawable()).getBitmap();
        Bitmap thumb = appHelpers.scaleCenterCrop(bitmap, 95, 173);

        GoogleStorage gs = new GoogleStorage(this);
        // Four uploads of one name: the full bitmap to paptap and the thumbnail to paptap-thumbs,
        // each under <appId>/ and again under <appId>/original/. The parent layout is then tagged
        // with the public paptap URL, right after the upload calls return.
        gs.simpleUpload("paptap", String.format("%s/%s.png", appData.getAppId(), fileName), GoogleStorage.contentType.png, null, bitmap);
        gs.simpleUpload("paptap-thumbs", String.format("%s/%s.png", appData.getAppId(), fileName), GoogleStorage.contentType.png, null, thumb);
        gs.simpleUpload("paptap", String.format("%s/original/%s.png", appData.getAppId(), fileName), GoogleStorage.contentType.png, null, bitmap);
        gs.simpleUpload("paptap-thumbs", String.format("%s/original/%s.png", appData.getAppId(), fileName), GoogleStorage.contentType.png, null, thumb);

        ((LinearLayout) mEditedImageView.getParent()).setTag(String.format("https://%s/paptap/%s/%s.png", getString(R.string.google_storage_domain), appData.getAppId(), fileName));
    }

    @Override
    public void getResponse(int responseCode, JSONObject ob) {
        // PROGRESS_BAR_TIK responses keep the dialog open; every other code closes it.
        if (responseCode != globalConstants.PROGRESS_BAR_TIK) {
            closePB();
        }

        // request code will be error if something wrong
        if (responseCode == 0) {
            // Uses the toast layout inside view, so view must be set before a request fails.
            appHelpers.mess(this, (ViewGroup) view.findViewById(R.id.custom_toast_layout_id), getResources().getString(R.string.comunication_error), "error");
        }
    }

    public void setupPdfView(String[] filePartsOnDisk){
        // The extension is compared case-insensitively, so "PDF" and "pdf" both pass.
        if(filePartsOnDisk[1].toLowerCase().equals("pdf")){
            // we have pdf
            view.setBackgroundColor(ContextCompat.getColor(this, R.color.transparent));
            // Swaps the add-new layout for the file layout. The file name is shown and its source
            // path is kept as the tag on the name view.
            view.findViewById(R.id.addNewLayout).setVisibility(View.GONE);
            view.findViewById(R.id.fileLayout).setVisibility(View.VISIBLE);

            ((TextView)view.findViewById(R.id.pdfFileName)).setText(filePartsOnDisk[2]);
            view.findViewById(R.id.pdfFileName).setTag(filePartsOnDisk[0]);
        } else {
            // A non-PDF file shows wrong_pdf and leaves the view unchanged.
            appHelpers.mess(this, (ViewGroup) findViewById(R.id.custom_toast_layout_id), getResources().getString(R.string.wrong_pdf), "error", false);
        }
    }

    // handles image pick, crop and file pick results
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK results reach the switch; COMPOSER_SAVED is checked separately after it.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // 200 is the image picker's request code.
                case 200:
                    // for image picker
                    Uri imageUri = getPickImageResultUri(data);

                    // For API >= 23 we need to check specifically that we have permissions to read external storage,
                    // but we don't know if we need to for the URI so the simplest is to try open the stream and see if we get error.
                    boolean requirePermissions = false;
                    // The checks short-circuit in order: checkSelfPermission is reached only on
                    // API 23 and up, and the URI is probed only when the permission is missing.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                            checkSelfPermission("android.permission.READ_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED &&
                            isUriRequiresPermissions(imageUri)) {

                        // request permissions and handle the result in onRequestPermissionsResult()
                        requirePermissions = true;
                        // The URI is kept so onRequestPermissionsResult can start the crop once
                        // access is granted.
                        mCropImageUri = imageUri;
                        requestPermissions(new String[]{"android.permission.READ_EXTERNAL_STORAGE"}, PER_READ_EXTERNAL_STORAGE);
                    }

                    if (!requirePermissions) {
                        cropImage(imageUri);
                    }
                    break;
                case CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE:
                    // after crop popup
                    CropImage.ActivityResult result = CropImage.getActivityResult(data);
                    // The crop result path becomes the image shown, the parent's tag and
                    // fileLocationOnDisk. This path form differs from the full URI string that the
                    // editor result stores.
                    mCropImageUri = result.getUri();
                    mEditedImageView.setImageURI(mCropImageUri);
                    ((LinearLayout) mEditedImageView.getParent()).setTag(mCropImageUri.getPath());
                    fileLocationOnDisk = mCropImageUri.getPath();
                    break;
                // The editor returns its output under the "extra-output-uri" extra, which is
                // stored as a full URI string.
                case globalConstants.FROM_AVIARY:
                    mCropImageUri = data.getParcelableExtra("extra-output-uri");
                    mEditedImageView.setImageURI(mCropImageUri);
                    ((LinearLayout) mEditedImageView.getParent()).setTag(mCropImageUri.toString());
                    fileLocationOnDisk = mCropImageUri.toString();
                    break;
                case globalConstants.SELECT_FILE:
                    // SELECT_FILE: the picked document becomes filePartsOnDisk and is checked as a
                    // PDF.
                    mUploadFileUri = data.getData();

                    try {
                        String sourcePath;
                        String filename;
                        String mimeType = getContentResolver().getType(mUploadFileUri);
                        Uri returnUri = data.getData();

                        // A file-scheme URI gets its path and name from documentsManager. Other
                        // schemes need a MIME type, and a null type shows wrong_file_format and
                        // returns, which also skips the COMPOSER_SAVED check.
                        if(returnUri.getScheme().equals("file")) {
                            String[] response = documentsManager.getFileDataFromUri(returnUri);
                            sourcePath = response[0];
                            filename = response[2];
                        } else {
                            if (mimeType == null) {
                                appHelpers.mess(extendAdminActivity.this, (ViewGroup) findViewById(R.id.custom_toast_layout_id), getResources().getString(R.string.wrong_file_format), "error", false);
                                return;
                            }

                            // The provider query reads the display name from the first row. A
                            // "path" column is used when the provider has one, otherwise
                            // appHelpers.getPath resolves it.
                            Cursor returnCursor = getContentResolver().query(returnUri, null, null, null, null);

                            try {
                                int indexOfFileName = returnCursor.getColumnIndex(MediaStore.MediaColumns.DISPLAY_NAME);
                                int indexOfColumnData = returnCursor.getColumnIndex("path");

                                returnCursor.moveToFirst();
                                filename = returnCursor.getString(indexOfFileName);

                                if(indexOfColumnData == -1) {
                                    sourcePath = appHelpers.getPath(extendAdminActivity.this, mUploadFileUri);
                                } else {
                                    sourcePath = returnCursor.getString(indexOfColumnData);
                                }
                            } finally {
                                // The cursor is closed even when reading a column throws.
                                returnCursor.close();
                            }
                        }

                        try {
                            // The parts are built first, and setupPdfView then decides whether the
                            // file is accepted.
                            filePartsOnDisk = new String[3];
                            filePartsOnDisk[0] = sourcePath;
                            filePartsOnDisk[1] = FilenameUtils.getExtension(filename);
                            filePartsOnDisk[2] = filename;
                            setupPdfView(filePartsOnDisk);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } catch (Exception e) {
                        // Any exception while resolving the file shows the generic
                        // something_went_wrong message.
                        e.printStackTrace();
                        appHelpers.mess(extendAdminActivity.this, (ViewGroup) findViewById(R.id.custom_toast_layout_id), getResources().getString(R.string.something_went_wrong), "error", false);
                    }
                    break;
            }
        }
        // COMPOSER_SAVED shows a snackbar whatever the request code was.
        if(resultCode == globalConstants.COMPOSER_SAVED){
            appHelpers.showSnackBar(root, getResources().getString(R.string.forms_saved));
        }
    }

    // handle the storage permission result
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Handles only the storage request. The crop starts when the first result is granted and a
        // pending URI exists; otherwise no_permission is shown on the toolbar.
        if (requestCode == PER_READ_EXTERNAL_STORAGE) {
            if (mCropImageUri != null && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                cropImage(mCropImageUri);
            } else {
                appHelpers.showSnackBar(toolbar, getResources().getString(R.string.no_permission));
            }
        }
    }

    // handles back arrow, popup close and tour close clicks
    @Override
    public void onClick(View v){
        // Separate checks by view id: back arrow, popup close and tour close.
        if(v.getId()==R.id.arrowBack) {
            globalGoBack();
        }
        if(v.getId()==R.id.btnClosePopUp) {
            closePopUp();
        }
        if(v.getId()==R.id.btnCloseLegend) {
            closeTour();
        }
    }

    @Override
    public void onBackPressed() {
        // With the tour open, back only closes the tour.
        if (tourVisible) {
            closeTour();
        } else {
            super.onBackPressed();
        }
    }
    // shows a communication error when the request failed
    @Override
    public void getJSON(int requestCode, String json){
        // Only SERVER_ERROR (0) shows a message, using the activity's toast layout rather than
        // view's; other codes are ignored here.
        if (requestCode == SERVER_ERROR) {
            appHelpers.mess(this, (ViewGroup) findViewById(R.id.custom_toast_layout_id), getResources().getString(R.string.comunication_error), "error");
        }
    }
}

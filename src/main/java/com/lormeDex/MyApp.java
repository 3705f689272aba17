/*
 * Runs the admin screen for one app. It takes the app's data from the launching Intent, stores
 * session values and permissions, places the toolbar below the status bar, and asks the server for
 * the business data and the device IP. When the business-data reply reaches getJSON, the status it
 * carries decides which fragment fills the main layout; later navigation goes through
 * openFragment, which builds fragments from their class names. The floating button opens a
 * customer-search popup whose query goes through customerManager; the reply returns in getResponse
 * and is drawn by fillSearchList. A trial banner slides in and out, and trialBannerIsOpen tracks
 * whether it is showing.
 */
package com.lormeDex;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.biz.dataManagement.PTAppData;
import com.biz.dataManagement.PTCustomer;
import com.global.OnBackPressedListener;
import com.global.Res;
import com.global.globalConstants;
import com.models.adminManager;
import com.models.appManager;
import com.models.customerManager;
import com.paptap.R;
import com.squareup.picasso.Picasso;
import com.theartofdev.edmodo.cropper.CropImage;

import devTools.KeyboardUtil;
import devTools.apiClass;
import devTools.appHelpers;
import devTools.myImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ui.objects.RoundedCornersTransform;

/**
 * Receives apiClass replies in getJSON, clicks in onClick and customerManager results in
 * getResponse. Fields used here but not declared here, such as appData, toolbar, popupOpen,
 * hiddenPanel and fragmentManager, are inherited from extendAdminActivity.
 */
public class MyApp extends extendAdminActivity implements apiClass.OnJsonComplete, View.OnClickListener, customerManager.OnTaskComplete {
    
	/**
	 * Set in openCustomerActions, and fillSearchList searches it for views, so a search reply
	 * needs the popup to have been opened first.
	 */
	LinearLayout admin_popup_cust_search;
	myImageLoader imageLoader;
	private Res res;

	@Override
	public Resources getResources() {
		// Builds the Res wrapper around the framework Resources on the first call and returns that
		// same instance on every later call, including calls made by the framework.
		if (res == null) {
			res = new Res(super.getResources());
		}
		return res;
	}

	/**
	 * Position and size of smallIcon, taken by the pre-draw listener in onCreate; all four stay 0
	 * until the icon has a non-zero width.
	 */
	float smallIconY = 0, smallIconX = 0, smallIconW = 0, smallIconH = 0;
	private EditText customerQS;
	/**
	 * Stops showTrialBanner from queuing a second slide-in while the banner is open; closeBunner
	 * animates only while this is true.
	 */
	private boolean trialBannerIsOpen = false;
	public boolean onSale = true;
	public boolean cleanEmptyElements = false;
	public boolean contentAdded = false;
	/**
	 * When set, the next back press only clears it and goes no further; see onBackPressed.
	 */
	public boolean fragmentPreventBack = false;
	
    @SuppressLint("WrongViewCast") @Override
    protected void onCreate(Bundle savedInstanceState) {
    	// The layout is set before super.onCreate, so its views exist by the time the superclass's
    	// onCreate runs.
    	setContentView(R.layout.admin_myapps_list_viewpager);
    	super.onCreate(savedInstanceState);

  		// With LAYOUT_FULLSCREEN the content draws behind the status bar, which is why the
  		// toolbar, search view and main content are moved down by the status bar height further
  		// on.
  		getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);

    	KeyboardUtil keyboardUtil = new KeyboardUtil(this, findViewById(android.R.id.content));
    	keyboardUtil.enable();
        
        // Load the image loader
        imageLoader = new myImageLoader(this);
        
        Bundle extras = getIntent().getExtras();
        
        if(extras != null){
        	// If there is no "app_data" extra, appData keeps whatever value it already had.
        	appData = (PTAppData)extras.get("app_data");
        }
        		
        if(appData != null){
        	
        	appHelpers.setSession("accountId", appData.getAccountId(), this);
        	
     		// A status of "0" hides the toolbar and floating button before the server replies;
     		// getJSON runs the same check again on the fresh data.
     		if(appData.getBiz_status().equals("0")){
     			findViewById(R.id.toolbar).setVisibility(View.GONE);
     			findViewById(R.id.fab).setVisibility(View.GONE);
     		}
     		
     		JSONArray permissions = new JSONArray();
     		
     		try {

     			// If the permissions string does not parse, the exception is printed and
     			// permissions stays an empty array, which is what fillPermission then gets.
     			permissions = new JSONArray(appData.getPermissions());
				
			} catch (Exception e) {
				e.printStackTrace();
			}
     		
     		adminManager.fillPermission(permissions);
     		// The owner flag is stored in the session as the string "1" or "0".
     		appHelpers.setSession("isOwner", (appData.isOwner() ? "1" : "0"), this);
        	
        }
        
        toolbar = (Toolbar)findViewById(R.id.toolbar);
        searchView = (SearchView) findViewById(R.id.searchView);

        setSupportActionBar(toolbar);
  		
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        int statusbarHeight = appHelpers.getStatusBarHeight(this);
        int toolbarHeight = toolbar.getLayoutParams().height;                
        
        toolbar.setY(statusbarHeight);
  		searchView.setY(statusbarHeight);
        // For example, a 24 px status bar and a 56 px toolbar give a headerHeight of 80. The title
        // frame gets this height, and the main content starts at the same Y.
        headerHeight = statusbarHeight + toolbarHeight;
  		
    	Drawable overflowIcon = toolbar.getOverflowIcon();
        
        if (overflowIcon != null) {
            Drawable newIcon = overflowIcon.mutate(); // mutate keeps the state of this Drawable unshared
            newIcon.setColorFilter(ContextCompat.getColor(this, R.color.white), PorterDuff.Mode.MULTIPLY);
            toolbar.setOverflowIcon(newIcon);
        }
        
        findViewById(R.id.mainContent).setY(statusbarHeight + toolbarHeight);

        findViewById(R.id.mainFramelayoutTitle).getLayoutParams().height = headerHeight;
        findViewById(R.id.mainFramelayoutTitle).requestLayout();
        
        findViewById(R.id.fab).setOnClickListener(this);
        
        // setBackgroundTintList on a View needs API 21 (Lollipop), so older devices keep the
        // default button color.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            findViewById(R.id.fab).setBackgroundTintList(
            		  ColorStateList.valueOf(ContextCompat.getColor(this, R.color.adminBlueDark)));
        }

        setMyAppBackImage(0);
                
        arrowBack = (ImageView)toolbar.findViewById(R.id.arrowBack);
        arrowBack.setOnClickListener(this);
                
        toolbarLabelInner = (TextView)toolbar.findViewById(R.id.toolbarLabelInner);
        smallIcon = (ImageView)toolbar.findViewById(R.id.smallIcon);
        
        // Record the icon position and size once it has been laid out
        final ViewTreeObserver observer = smallIcon.getViewTreeObserver();
        observer.addOnPreDrawListener(
            new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                	
                	// The first pre-draw passes can come before layout, when the width is still 0.
                	// The geometry is recorded only once the width is positive, and the listener
                	// then removes itself so this happens once. Returning true lets each draw go
                	// ahead.
                	if(smallIcon.getWidth() > 0){
                		smallIconY = smallIcon.getY();
                		smallIconX = smallIcon.getX();
                		smallIconW = smallIcon.getWidth();
                		smallIconH = smallIcon.getHeight();
                		
                		smallIcon.getViewTreeObserver().removeOnPreDrawListener(this);
                	}
                	
                    return true;
                }
            }
      );
        
        // Set the icon and label data
        setIconAndLabel();

		searchTextView = (EditText) findViewById(R.id.search_src_text);
			
        // The two requests run only when online. Both replies come back through getJSON and are
        // told apart by SERVER_GOOD_RESPONSE and GET_IP.
        if(appHelpers.isOnline(this)){
       		
            // Download config
       		///////////////////////////////////////////////////////////////////////////////////
        	apiClass api = new apiClass(SERVER_GOOD_RESPONSE,  this, this);
        	// Builds the URL from the session value "paptapUrl" and the app id, e.g.
        	// "<base>/api/app_admin.php?action=getBizData&bizid=42".
        	String apiURL = String.format("%s/api/app_admin.php?action=getBizData&bizid=%s", appHelpers.getSession("paptapUrl", this), appData.getAppId());

        	api.execute(apiURL,appData.getAppId());
        	
        	// Get the IP
       		///////////////////////////////////////////////////////////////////////////////////
        	apiClass apiIP = new apiClass(GET_IP,  this, this);
        	// The raw reply to this request is stored as deviceIP in getJSON.
        	String apiURLIP = String.format("https://%s/?SESS=1", getString(R.string.ip_check_domain));
        	apiIP.execute(apiURLIP,appData.getAppId());
        	
        }else{
        	appHelpers.mess(this, (ViewGroup)findViewById(R.id.custom_toast_layout_id), getResources().getString(R.string.no_internet), "error");
        }
        
        // Tint the close icon white
        ImageView closeIcon = (ImageView)findViewById(R.id.closeIcon);
        appHelpers.changePngColor(closeIcon, ContextCompat.getColor(this, R.color.white));
        // A click on the close wrapper goes to onClick, which forces the banner closed.
        findViewById(R.id.closeIconWrapper).setOnClickListener(this);

        // Set the activate button
        findViewById(R.id.activateButton).setOnClickListener(this);
        
        // Set the trial days left
        ((TextView)findViewById(R.id.backToAppDays)).setText(appData.getBiz_trial_days());
        
        // Hide the activate button if needed
        if(appData.getBiz_on_sale() == 0){
        	// A biz_on_sale value of 0 removes the activate button from the layout entirely.
        	findViewById(R.id.activateButton).setVisibility(View.GONE);
        }

        // Show the tour if it wasn't shown yet
       	if(!appHelpers.getSession("tour_manage", this).equals("1")){
       		
       		// The session flag is set right after this call rather than when the tour is
       		// dismissed, so the tour is shown at most once, even if the screen is left while it is
       		// still visible.
       		showTour("file:///android_asset/graphics/main_screen_tour.jpg");

           	// Remember that the tour was shown
           	appHelpers.setSession("tour_manage", "1", this);
       	}
    }
    
    /**
     * Needs toolbar and smallIcon to be assigned already; onCreate calls it only after both are
     * found.
     */
    public void setIconAndLabel(){

    	toolbarLabel =	(TextView)toolbar.findViewById(R.id.toolbarLabel);
    	toolbarLabel.setText(appData.getName());
    	
    	// Load the image with picasso
        String iconURL = appHelpers.returnImageURL(String.format("%s/icon/%s", appHelpers.getSession("paptapUrl", this), appData.getIconImageName()), appData.getIconImageName());
        
        // Picasso loads the icon in the background and places it into smallIcon after
        // RoundedCornersTransform(0.25f) has been applied.
        Picasso.with(this).
        			load(iconURL).
        			transform(new RoundedCornersTransform(0.25f)).into(smallIcon);
    }

    public void openFragment(String pageID, boolean addToBackStack){
    	
    	// Same as the full overload with a null bundle, addFragment false and allowDuplicate
    	// false.
    	openFragment(pageID, addToBackStack, null);
    }

    public void openFragment(String pageID, boolean addToBackStack, Bundle pBundle){
    	
    	openFragment(pageID, addToBackStack, pBundle, false, false);
    }

    public void openFragment(String pageID, boolean addToBackStack, Bundle pBundle, boolean allowDuplicate){
    	
    	// Passes allowDuplicate through as the last argument and always uses replace, because
    	// addFragment is false.
    	openFragment(pageID, addToBackStack, pBundle, false, allowDuplicate);
    }

    /**
     * pageID is both the fragment tag and the back stack name. It must be the simple name of a
     * Fragment class in com.lormeDex that has a public no-argument constructor.
     */
    public void openFragment(String pageID, boolean addToBackStack, Bundle pBundle, boolean addFragment, boolean allowDuplicate){
    	
    	fragmentManager = getSupportFragmentManager();

    	// Let's check if fragment is active
    	if((fragmentManager.findFragmentByTag(pageID) != null) && (!allowDuplicate)){
    		getSupportFragmentManager().popBackStack(pageID,0);
    		return;
    	}
    	
    	try {
    		
  			fragmentTransaction = fragmentManager.beginTransaction();

  			// Instantiate the fragment by its class name
  			Fragment startFragment = (Fragment)Class.forName(String.format("com.lormeDex.%s", pageID)).newInstance();
  				  			
  			// Set the fragment bundle data
  			startFragment.setArguments(pBundle);
  			
  			// add keeps the current fragment under the new one; replace removes every fragment in
  			// mainLayout first.
  			if(addFragment){
  	  			fragmentTransaction.add(R.id.mainLayout, startFragment, pageID );
  			}else{
	  			fragmentTransaction.replace(R.id.mainLayout, startFragment, pageID);
  			}
  			
  			if(addToBackStack){
  				// The back stack entry is named after pageID, so the popBackStack(pageID, 0) call
  				// above can find it later.
  				fragmentTransaction.addToBackStack(pageID);
  			}
  			
  			// Allows the commit after onSaveInstanceState, for example when a server reply comes
  			// in while the screen is in the background; such a transaction may be lost if the
  			// activity is recreated.
  			fragmentTransaction.commitAllowingStateLoss();
  			
		} catch (Exception e) {}
    }

    public void openCustomerActions(){
    	
    	// Opens the shared black popup and marks the floating button state before the search
    	// layout is added into popupData.
    	openBlackPopup("", false);
    	showFloatingButton = true;
    	
    	LinearLayout popupData = (LinearLayout)findViewById(R.id.popupData);
    	
		LayoutInflater inflater = LayoutInflater.from(this);
		
		// Set the custom layout for the popup		
    	admin_popup_cust_search=(LinearLayout) inflater.inflate(R.layout.admin_popup_search_customer, popupData, true);
		
		// Hide the popup default black buttons
		hiddenPanel.findViewById(R.id.btnClosePopUp).setVisibility(View.GONE);
		hiddenPanel.findViewById(R.id.btnOkPopUp).setVisibility(View.GONE);
		
		ImageView btnClosePopUpInner = (ImageView)admin_popup_cust_search.findViewById(R.id.btnClosePopUpInner);
		appHelpers.changePngColor(btnClosePopUpInner, ContextCompat.getColor(this, R.color.white));
		btnClosePopUpInner.setOnClickListener(this);		
		
		// Search
    	customerQS = (EditText) admin_popup_cust_search.findViewById(R.id.customerQS);
    	
		LinearLayout btn_search_customer = (LinearLayout) admin_popup_cust_search.findViewById(R.id.btn_search_customer);
		btn_search_customer.setOnClickListener(this);
		
		btn_search_customer.setOnTouchListener(  new View.OnTouchListener() {
	            @Override
	            public boolean onTouch(View v, MotionEvent event) {

	                // On a finger-up over a button that lacks focus, this calls performClick
	                // directly. Returning false lets the normal touch handling go on as well.
	                if(event.getAction() == MotionEvent.ACTION_UP) {
	                    if( !v.hasFocus() ) {
	                        v.performClick();
	                    }
	                }

	                return false;
	            }
	        } ); 
		
		customerQS.setOnEditorActionListener(new TextView.OnEditorActionListener() {
	        @Override
	        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
	            
	        	boolean handled = false;
	        	
	            // Only the IME search action is handled. A query that is blank after trimming
	            // still consumes the action but starts no search.
	            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
	            	
	            	if(!customerQS.getText().toString().trim().isEmpty()){

	    				appHelpers.closeKeyboard(getSystemService(Activity.INPUT_METHOD_SERVICE), customerQS.getWindowToken());
	    					        				
	    				searchCustomer();
	            	}
	            	
	            	handled = true;
	            }
	            
	            return handled;
	        }
	    });

    }
    
    /**
     * If the reseller_id string is anything other than "0", the banner background is switched to
     * the admin blue color.
     */
    public void showTrialBanner(){

    	// if it's reseller, change color of the banner
    	if(!getResources().getString(R.string.reseller_id).equals("0")){
        	findViewById(R.id.daysLeftBackground).setBackgroundColor(ContextCompat.getColor(this, R.color.adminBlueDark));
        }
    	
    	// Let's check if the banner isn't open and we have trial days left
    	if(!trialBannerIsOpen && !appData.getBiz_trial_days().equals("0")){
    		
        	trialBannerIsOpen = true;
        	
        	final Handler mHandler = new Handler();
    		mHandler.postDelayed(new Runnable() {
    		  @Override
    		  public void run() {
  		    		
    	    		// After 3 seconds the banner slides from -200 to just below the status bar
    	    		// over 400 ms. For example, a 24 px status bar plus 5 dp at density 2 (10 px)
    	    		// stops it at 34 px. Any exception here is ignored, and the close is still
    	    		// scheduled.
    	    		try{
        		    	LinearLayout trialLeftWrapper = (LinearLayout) findViewById(R.id.trialLeftWrapper);
        		    	trialLeftWrapper.setVisibility(View.VISIBLE);
        		    	
        		    	ObjectAnimator mover = ObjectAnimator.ofFloat(trialLeftWrapper, "translationY", 
         		    			-200,
        		    			appHelpers.getStatusBarHeight(MyApp.this)+ appHelpers.convertDpToPx(5));
        		    	mover.setDuration(400);
        		    	mover.start();
    	    		}catch(Exception err){}
    		    	
        		    	// Let's close it after 5 seconds
                		mHandler.postDelayed(new Runnable() {
                	  		  @Override
                	  		  public void run() {

                    	    		try{
                            			closeBunner();
                    	    		}catch(Exception err){}
                	  		  }
                    	}, 5000);	    		    	
    		  }
    		}, 3000);	    		
    		
    	}
    }
    
    /**
     * Plays the show animation in reverse, from below the status bar back to -200, and clears the
     * flag. It does nothing when the flag is already false, so a timed close that comes after a
     * manual close is a no-op. It also attaches the click listener to the banner's close wrapper.
     */
    public void closeBunner(){
    	
    	if(trialBannerIsOpen){
        	LinearLayout trialLeftWrapper = (LinearLayout) findViewById(R.id.trialLeftWrapper);
        	trialLeftWrapper.findViewById(R.id.closeIconWrapper).setOnClickListener(this);
        	
        	ObjectAnimator mover = ObjectAnimator.ofFloat(trialLeftWrapper, "translationY", 
        			appHelpers.getStatusBarHeight(this)+ appHelpers.convertDpToPx(5),
		    			-200);
		    	mover.setDuration(400);
		    	mover.start();
		    	trialBannerIsOpen = false;    		
    		}    	
    }
    /**
     * Shows the progress indicator and asks customerManager for customers matching the raw query
     * text. The result arrives in getResponse under GET_CUSTOMERS, which hides the indicator.
     */
    private void searchCustomer(){

    	showPB("");

    	customerManager cm = new customerManager(this);
    	
    	cm.getCustomersFromServer(appData.getAppId(), 0, 1, customerQS.getText().toString());
	} 
      
    // ============================================================================================================
	// OnClick implementation
	@Override
	public void onClick(View v) {
		// The base class handles the click first. Each id below is then checked in its own if, so
		// one click can only match the branch for its own view.
		super.onClick(v);
		
        // Trap the floating button
        if(v.getId() == R.id.fab){
        	
        	appHelpers.analyticsEvent("open_customer_actions", appData.getAppId(), "User", "Click");
			
        	openCustomerActions();
        }
        
        // Trap the close popup button
        if(v.getId() == R.id.btnClosePopUpInner){
        	closePopUp();
        }

        // Trap the trial banner close button
        if(v.getId() == R.id.closeIconWrapper){
        	// Setting the flag first makes closeBunner run its slide-out even if the flag had
        	// already been cleared.
        	trialBannerIsOpen = true;
			closeBunner();
        }
        
        // Trap the activate button
        if(v.getId() == R.id.activateButton){
			closeBunner();
		
			appHelpers.analyticsEvent("activate_account", appData.getAppId(), "User", "Banner");
        	// Closes the banner, records the event, then opens PlansFragment on the back stack so
        	// that Back returns here.
        	openFragment("PlansFragment", true);
        }

        // Trap the customer search button
        if(v.getId() == R.id.btn_search_customer){
              	
            // Let's validate
            if(!customerQS.getText().toString().trim().isEmpty()){

				appHelpers.closeKeyboard(getSystemService(Activity.INPUT_METHOD_SERVICE), customerQS.getWindowToken());
					        				
				searchCustomer();
            }
        	
        }
       
	}
    
	// ============================================================================================================
	// onBackPressed implementation
	@Override
	public void onBackPressed() {
		
		// Is called only if one of the fragments has declared it
		List<Fragment> fragmentList = getSupportFragmentManager().getFragments();
		
	    // Every attached fragment that implements OnBackPressedListener gets doBack, whether or
	    // not it is visible. The loop runs before fragmentPreventBack is checked, so a doBack that
	    // sets that flag cancels the default back handling.
	    if (fragmentList != null) {
	        for (Fragment fragment : fragmentList) {
	            if (fragment instanceof OnBackPressedListener )
	                ((OnBackPressedListener )fragment).doBack();
	        }
	    }
			    
		// An open popup takes the back press for itself: it is closed, and no fragment is popped.
		if(popupOpen){
			closePopUp();
			return;
		}

		if(fragmentPreventBack){
			fragmentPreventBack = false;
			return;
		}
		
		super.onBackPressed();
	}
	
	
	// =============================================================
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every case breaks out to the superclass call, so its result is what this method returns
        // for every item.
        switch (item.getItemId()) 
        {
            case R.id.adminSearch:
            	
            	searchView.setVisibility(View.VISIBLE);
            	searchView.setIconified(false);
            	searchView.requestFocus();
            	
                break;
            case R.id.generalSettings:
				openFragment("SettingsFragment", true);
            	break;                
            case R.id.billingSettings:
				openFragment("BillingFragment", true);
            	break;    
            case R.id.planSettings:
				openFragment("PlansFragment", true);
            	break;                
            case R.id.previewApp:

            	appHelpers.analyticsEvent("icon_preview_app", appData.getAppId(), "User", "Click");
            	
				openSingleApp();
            	break;     
            case R.id.generalLogout:
            	// Hands the LOGOUT result code to the caller with no data, then closes this
            	// screen.
            	setResult(globalConstants.LOGOUT, null);
            	finish();
            	break;   
        }
        
    	return super.onOptionsItemSelected(item);
    }	
    
    // ===========================================================================================
    // Menu icons are inflated just as they were with actionbar
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        
		// Keeps each menu item in an inherited field so other code can change its visibility.
		// Filter, search, add and delete all start hidden.
		getMenuInflater().inflate(R.menu.edit_actions, menu);

		mPreviewItem = menu.findItem(R.id.previewApp);
		mSettingsItem = menu.findItem(R.id.generalSettings);
		mLogoutItem = menu.findItem(R.id.generalLogout);
		mBillingItem = menu.findItem(R.id.billingSettings);
		mPlansItem = menu.findItem(R.id.planSettings);

		mFilter = menu.findItem(R.id.adminFilter);
		mFilter.setVisible(false);

		mSearch = menu.findItem(R.id.adminSearch);
		mSearch.setVisible(false);

		mAdd = menu.findItem(R.id.adminAdd);
		mAdd.setVisible(false);

		mDelete = menu.findItem(R.id.adminDelete);
		mDelete.setVisible(false);
		
		// Billing is shown only to owners without a reseller and with permission
		if(adminManager.hideByPermission("billingSettings") || !appData.isOwner() || !appHelpers.getSession("ResellerID", this).equals("0")){
			mBillingItem.setVisible(false);
		}

		// Plans are shown only to owners without a reseller and with permission
		if(adminManager.hideByPermission("planSettings") || !appData.isOwner() || !appHelpers.getSession("ResellerID", this).equals("0")){
			mPlansItem.setVisible(false);
		}		
		
		// Hide settings if not permitted
		if(adminManager.hideByPermission("generalSettings")){
			mSettingsItem.setVisible(false);
		}
		
		return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Returns true without changing anything, so the menu is shown as onCreateOptionsMenu
        // built it.
        return true;
    }

    @Override
	public void getJSON(int return_code, String result) {
		
		// Lets the superclass see the reply first, then hides any progress indicator, whichever
		// request this is.
		super.getJSON(return_code, result);

		closePB();
		
		if (return_code == SERVER_GOOD_RESPONSE) {
			
			JSONObject jsMain = null;
			// If the reply does not parse, jsMain stays null and fillAppDataFromJson receives
			// null.
			try {
	
				jsMain = new JSONObject(result);
	
			} catch (JSONException e) {
				e.printStackTrace();
			}
		
		// Update the data
		appData = appManager.fillAppDataFromJson(appData,jsMain);
		
		// With status "0", the toolbar and floating button are hidden and EndTrialFragment fills
		// the main layout. Otherwise the toolbar returns, the button appears only when neither
		// permission hides it, and ManageFragment is shown. Neither fragment is put on the back
		// stack.
		if(appData.getBiz_status().equals("0")){
			findViewById(R.id.toolbar).setVisibility(View.GONE);
			findViewById(R.id.fab).setVisibility(View.GONE);
			openFragment("EndTrialFragment", false);
		}else{
			findViewById(R.id.toolbar).setVisibility(View.VISIBLE);
			
			if(!adminManager.hideByPermission("userActionsButton") && !adminManager.hideByPermission("users")){
				findViewById(R.id.fab).setVisibility(View.VISIBLE);
			}
			
			openFragment("ManageFragment", false);
		}

		}
		
		if (return_code == GET_IP) {
			// The IP reply is kept as returned, with no parsing.
			deviceIP = result;
		}
		
	}
	
	// Here we check if there is one customer are match or multi...
	private void fillSearchList(JSONObject data) {

		// Expects the customers under rows[0].customer_data. A null object, or any parse error
		// caught below, leaves the popup unchanged.
		if(data != null ){

			try {
				 JSONArray rows = data.getJSONArray("rows");
				 
		    	 JSONArray jsonCustomers = rows.getJSONObject(0).getJSONArray("customer_data");
		    	 
		    	final ArrayList<PTCustomer> customersList = customerManager.getCustomers(jsonCustomers);
		    	
				// Only one customer matches the search, let's open the customer actions fragment
	    	 	if(customersList.size() == 1){

	    	 		// A single match skips the list and goes straight to that customer's actions.
	    	 		openCustomerActionsFragment(customersList.get(0));
	    		
	    	 	}else{

	    	 		// Zero matches also take this branch: the help text is hidden and an empty
	    	 		// scroll list is shown.
	    	 		admin_popup_cust_search.findViewById(R.id.searchHelp).setVisibility(View.GONE);
	    		 	admin_popup_cust_search.findViewById(R.id.searchScroll).setVisibility(View.VISIBLE);
	    	 	
    	    		LinearLayout searchContent = (LinearLayout) admin_popup_cust_search.findViewById(R.id.searchContent);
    	    		// Clears the previous results so that a repeated search replaces the list
    	    		// instead of appending to it.
    	    		searchContent.removeAllViews();
    	    		LayoutInflater inflater = LayoutInflater.from(this);

    	    		for (PTCustomer item : customersList) {
    	    			
    	    			View customerView = inflater.inflate(R.layout.admin_cust_search, searchContent, false);

    	    			// Each row keeps its customer as its tag, and the click listener reads the
    	    			// customer back from the tag.
    	    			customerView.setTag(item);
    	    			
    	    			customerView.setOnClickListener(new View.OnClickListener() {
    	    				@Override
    	    		        public void onClick(View v) {

    	    		        	openCustomerActionsFragment((PTCustomer) v.getTag());
    	    		        }
    	    		    });
    	    			
    		            // Set the name
    		            String elementData = item.getCust_first_name().trim().replaceAll("\\\\'", "'").replaceAll("\\\\\"", "\"");
    					((TextView)customerView.findViewById(R.id.txtName)).setText(elementData);

    					// Set the email
    					TextView txtEmail = (TextView)customerView.findViewById(R.id.txtEmail);
    		            // A null or empty email leaves the row's email text as the layout sets it.
    		            if(!appHelpers.isNullOrEmpty(item.getCust_email())){
    		            	elementData = item.getCust_email().trim().replaceAll("\\\\'", "'").replaceAll("\\\\\"", "\"");
    		            	txtEmail.setText(elementData);
    		            }
    		            
    		            // Load the client image
    		            ImageView icon = (ImageView)customerView.findViewById(R.id.imgButton);
    		            
    		            try{
    			            // The picture URL has the form <base>/cust_pic/<biz id>/<picture
    			            // name>. The image is cached under customers/<biz id> at 30 by 30,
    			            // with the avatar drawable as its fallback. A failure affects only
    			            // this row's image.
    			            imageLoader.DisplayImage(appHelpers.returnImageURL(String.format("%s/cust_pic/%s/%s", appHelpers.getSession("paptapUrl", this),item.getBiz_id(),item.getCust_pic().trim()), item.getCust_pic().trim()), this, icon,String.format("customers/%s", item.getBiz_id()),30,30,R.drawable.avatar);
    		            }catch(Exception err){
    		            	err.printStackTrace();
    		            }
    					searchContent.addView(customerView);	
    				}
	    	 	}
				
			} catch (Exception e) {
				e.printStackTrace();
			}	     	
		}
		
      	// Hides the progress indicator again once the list is built.
      	closePB();

	}
	
	private void openCustomerActionsFragment(PTCustomer customersData){

		// Clears the floating-button state and closes the search popup before the customer is
		// passed, under "customer_data", to CustomerActionsFragment on the back stack.
		showFloatingButton = false;
		closePopUp();
    	
		Bundle bundle = new Bundle();
		
		bundle.putSerializable("customer_data", customersData);
		openFragment("CustomerActionsFragment", true, bundle);		
	}
	
	// ============================================================================================================
	// getResponse implementation
	@Override
	public void getResponse(int type_action_id, Object result) {
    	
    	closePB();
    	
    	// Action id 0 carries an error message as its result, and that message is shown as an
    	// error toast.
    	if( type_action_id == 0 ){
    		appHelpers.mess(this, (ViewGroup)findViewById(R.id.custom_toast_layout_id), (String)result, "error", false);
    	}

    	if( type_action_id == globalConstants.GET_CUSTOMERS ){

    		String json = (String) result;

    		// An empty reply or the string "0" counts as no match and shows a snackbar instead of
    		// the popup list.
    		if (appHelpers.isNullOrEmpty(json) || json.equals("0")) {
    			
    			View parentLayout = findViewById(R.id.main_content);
    			appHelpers.showSnackBar(parentLayout, getResources().getString(R.string.menu_label_49),  R.color.white, Color.BLUE);

    		}else{
    			
        		JSONObject jsMain = null;
        		try {

        			jsMain = new JSONObject(json);

        		} catch (JSONException e) {
        			e.printStackTrace();
        		}
        		
    			fillSearchList(jsMain);
    		}       		
    	}
    							
	}
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
      super.onActivityResult(requestCode, resultCode, data);
      // A picture picked and cropped in a form (a page's icon) is uploaded as the composer's are, and its address saved
      if (resultCode == RESULT_OK && (requestCode == globalConstants.FROM_AVIARY || requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE)) {
        uploadImage();
      }
    }
    
  	
    @Override
    protected void onPause() {
    	super.onPause();

    	// Hide Intercome
    	appHelpers.hideIntercome(findViewById(R.id.mainWrapper));
    }
    
    @Override
    protected void onResume() {
        super.onResume();

    	// Show Intercome
    	appHelpers.displayIntercome(findViewById(R.id.mainWrapper));
    }
}

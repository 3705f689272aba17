/*
 * Builds a scrolling detail screen from a list of level elements. onCreateView checks connectivity
 * and calls fillInfo, whose worker thread fetches the list and posts a numbered message to
 * mainHandler, which runs fillList or fillListOnline on the thread that created the fragment. Both
 * set workingElement and elementPosition for each element, then let addElementToUi append one view
 * per type to scrollLayout. On product screens, attribute taps kept in selectedAttributes narrow
 * tempMatrix from masterMatrix, dim ruled-out values and reprice the item that the floating cart
 * button adds. Audio elements share the activity's single MediaPlayer, and PDF links download and
 * open through getJSON.
 */
package com.jaltaTix;

import android.Manifest;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.location.Location;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amazon.geo.mapsv2.MapFragment;
import com.biz.dataManagement.OrderObject;
import com.biz.dataManagement.PTAppData;
import com.biz.dataManagement.PTBizLevelData;
import com.biz.dataManagement.ValueObject;
import com.biz.dataManagement.VariationMatrixObject;
import com.biz.dataManagement.VariationObject;
import com.global.PaptapApplication;
import com.google.android.gms.maps.GoogleMap;
import com.models.composerManager;
import com.models.documentsManager;
import com.paptap.R;

import devTools.YouTubePlayer;
import devTools.appApi;
import devTools.appHelpers;
import devTools.dbUtils;
import devTools.downloadClass;
import devTools.myImageLoader;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

import user.userData;

import static com.biz.dataManagement.BizInfo.BizProperty;

/**
 * Implements downloadClass.OnJsonComplete so the PDF download started in element_PDF reports back
 * through getJSON with request code 88.
 */
public class Info_Fragment extends extendBaseFragment implements downloadClass.OnJsonComplete
{
	/**
	 * Created during field initialisation, so it binds to the Looper of the thread constructing
	 * the fragment; results posted from the worker thread are handled there, where views may be
	 * touched.
	 */
	private final mainHandler handler = new mainHandler(this);
	/**
	 * The container given to onCreateView, used only as the parent for inflating element layouts
	 * with attachToRoot false, so their layout params resolve while the views are added to
	 * scrollLayout by hand.
	 */
	ViewGroup mainViewGroup;
    /**
     * Elements of the current level in display order; an element's index here equals the
     * elementPosition stored in its view tags, which the Map and Audio click handlers use to find
     * it again.
     */
    ArrayList<PTBizLevelData> responseLevel = new ArrayList<>();
    /**
     * Filled only on the push path of fillInfo; its first entry becomes BizProperty's selected
     * product.
     */
    ArrayList<PTBizLevelData> selectedProductArray = new ArrayList<>();
    LinearLayout.LayoutParams layoutParams;
    LinearLayout scrollLayout;
    extendBaseFragment.myWebViewClient mWebViewClient;
    FragmentManager fm;
    TextView btn_addToChart;
    private Location location;
    private GoogleMap mMap;
    MapFragment mMapFragment;
    View mapScrollView;
    private VariationMatrixObject masterMatrix; //the matrix of all possible variations
    /**
     * Subset of masterMatrix variants still compatible with the current choices; manageAttribute
     * clears and refills it. A size of exactly one means the choices fix a single variant, which
     * then sets the surcharge and allows adding to the cart.
     */
    private VariationMatrixObject tempMatrix;
    /**
     * Working colour for the value being drawn in element_color_attr_fill; it is overwritten
     * before each use.
     */
    String mColor = "FFFFFF";
    /**
     * Holds one record map per attribute element, with keys view, attrArray, selectedID,
     * selectedType, workingElement and attrID; an empty selectedID string means no value is chosen
     * for that attribute yet.
     */
    VariationObject selectedAttributes = new VariationObject();
    PTBizLevelData selectedProduct = new PTBizLevelData();
    /**
     * Base price of the selected product; productPriceVariants adds the matched variant's
     * surcharge and is the price sent to the cart.
     */
    float productPrice = 0.0F;
    float productPriceVariants = 0.0F;
    /**
     * Index of the element being built; stored as a view tag so click handlers can fetch their
     * element back from responseLevel.
     */
    int elementPosition = 0;

	public Info_Fragment(){}

	//FUNCTION used on start
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		super.onCreateView(inflater, container, savedInstanceState);
		View rootView = inflater.inflate(R.layout.frame_info, container, false);
        mainViewGroup = container;
        mainLayout = rootView;
		// The inflated view's context cast to Activity; later listeners use it for permission
		// checks, messages and intents.
		activity = (Activity)rootView.getContext();
		myInflater = inflater;
		db = new dbUtils(activity);

        showNested(false);

		ordObject = new OrderObject(activity);
		fm = getFragmentManager();
		// Receives every element view, in the order of responseLevel.
		scrollLayout = (LinearLayout)mainLayout.findViewById(R.id.main_scroll);

		// A result of 0 from checkOnline sends the user back without building anything; any other
		// value starts the load.
		if (checkOnline() != 0)
		{
			fillBundele();
            fillInfo();

            // These three modules get the product-style chrome: hidden top menu, visible
            // right-side buttons, hidden floating space. onDetach reverses the menu and floating
            // space changes for the same three ids.
            if (modID.equals("9") || modID.equals("3") || modID.equals("29")) {
                if (modID.equals("3")) {
                    // Only module 3 pushes its content 70 px down; onResume also enlarges that
                    // module's app bar.
                    scrollLayout.setPadding(0,70,0,0);
                }
                hideTopMenuButtons();
				LinearLayout rightButtons = (LinearLayout)getActivity().findViewById(R.id.rightButtons);
				if (rightButtons != null) {
					rightButtons.setVisibility(View.VISIBLE);
				}

				LinearLayout floatingspace = (LinearLayout)getActivity().findViewById(R.id.floatingspace);
				if (floatingspace != null) {floatingspace.setVisibility(View.GONE);}
            }
		}
		else
		{
			//no internet access . goBack
			((extendLayouts)getActivity()).globalGoBack(true);
		}

		return rootView;
	}


	/**
	 * main function , fill the screen
	 */
	private void fillInfo()
	{
		setMainLabel(biz_mod_mod_name);


		// The fetch runs off the main thread; results reach the UI only through handler messages,
		// whose what-code picks the path: 0 error, 1 and 2 fillList, 3 fillListOnline.
		new Thread(new Runnable() {@SuppressLint("FloatMath")
			public void run()
			{

				try
				{
					// These four modules always fetch and then take the fillListOnline path,
					// without the second connectivity check.
					if (modID.equals("3") || modID.equals("9") || modID.equals("29") || modID.equals("12")) {

                        // Opened from a push for module 9: the product level is fetched first with
                        // level "2" and parent "-1", then read back from BizProperty so its first
                        // entry becomes the selected product that fillListOnline reads.
                        if (fromPush != null && fromPush.equals("1") && modID.equals("9")) {
                            appApi.get_levels(biz_id, modID, "2", "-1", md_parent, activity);
                            selectedProductArray = BizProperty.get_biz_levelsWithParams(modID, "2", "-1");
                            BizProperty.set_selectedProduct(selectedProductArray.get(0));
                        }
						// fillListOnline reloads responseLevel from BizProperty; the list assigned
						// here serves only for its check of the first element's type.
						responseLevel = appApi.get_levels(biz_id, modID, ms_level_no, md_parent, appHelpers.getSession("CAT_ID",activity), appHelpers.getSession("SUB_CAT_ID",activity), activity);

						// Message 3 follows even when the list came back as an error element,
						// because fillListOnline itself checks for that case.
						handler.sendEmptyMessage(3);
					}
					else
					{
						// checkOnline returning 2 on this second check skips the fetch, and
						// fillList draws from what BizProperty already holds.
						if (checkOnline() == 2)
						{
							//no internet SECOND CHECK
							handler.sendEmptyMessage(1);
						}
						else
						{
							// Message 2 also runs fillList, which reads the stored levels rather
							// than the list returned here.
							responseLevel = appApi.get_levels(biz_id, modID, ms_level_no, md_parent, appHelpers.getSession("CAT_ID",activity), appHelpers.getSession("SUB_CAT_ID",activity),activity);
							handler.sendEmptyMessage(2);
						}
					}
				}
				catch (Exception e) {
					// Any failure in the fetch, including get(0) on an empty push result, ends in
					// message 0, which shows this text and leaves the screen.
					apiError = activity.getResources().getString(R.string.comunication_error);
					handler.sendEmptyMessage(0);
				}
			}
		}).start();
	}

	/**
	 * Function to fill UI from the locally stored levels
	 */
	private void fillList()
    {
		imageLoader = new myImageLoader(activity);
		// Reads the elements back from BizProperty for this module, level and parent, replacing
		// whatever the worker thread assigned.
		responseLevel = BizProperty.get_biz_levelsWithParams(modID, ms_level_no, md_parent);
		layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
		// Height is 55% of the screen width, truncated by intValue: a 1080 px wide screen gives
		// 594 px.
		layoutParams.height = Double.valueOf(userData.screenWidth * 0.55).intValue();
		mWebViewClient = new extendBaseFragment.myWebViewClient();

        // Restarted at 0 so the tags line up with indices in the list reloaded above.
        elementPosition = 0;

        for (PTBizLevelData oneElement : responseLevel)
        {
            // Element builders read workingElement instead of taking a parameter, so it must be
            // set before addElementToUi runs.
            workingElement = oneElement;
            String type;
            // Each element is built in its own try, so one malformed element is skipped and the
            // rest still appear; elementPosition still advances, keeping tags aligned with
            // indices.
            try {
                type = oneElement.getLd_type();
                addElementToUi(type);
            } catch (Exception e) {
                e.printStackTrace();
            }
            elementPosition++;
        }
        // The progress indicator is closed only after every element has been added.
        setWishListButton();
		((extendLayouts)getActivity()).closePB();
	}


	/**
	 * Function to fill UI , from API (online)
	 */
	private void fillListOnline()
	{
        // Reads the product held in BizProperty as selected; the push path of fillInfo sets it.
        selectedProduct = BizProperty.get_selectedProduct();

        if (modID.equals("3") || modID.equals("9") || modID.equals("29")) {
            // The product header replaces the module title only when it is non-empty.
            if (selectedProduct.getLd_header() != null && !selectedProduct.getLd_header().equals(""))
            {
                setMainLabel(selectedProduct.getLd_header());
            }
        }

        // A null or empty price leaves both prices at 0; a non-numeric string makes Float.valueOf
        // throw NumberFormatException.
        if (selectedProduct.getLd_price() != null && !selectedProduct.getLd_price().equals(""))
        {
            productPrice = Float.valueOf(selectedProduct.getLd_price());
            productPriceVariants = productPrice;
        }

        //CHECK IF THE INFORMATION CORRECTLY RETURNED
        if (responseLevel.get(0).getLd_type().equals("error"))
		{
			((extendLayouts)getActivity()).closePB();
		}
		else
		{
			// From here on the list comes from BizProperty, so indices and tags refer to this
			// copy.
			responseLevel = BizProperty.get_biz_levelsWithParams(modID, ms_level_no, md_parent);
			imageLoader = new myImageLoader(activity);
			layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
			layoutParams.height = Double.valueOf(userData.screenWidth * 0.55).intValue();
			mWebViewClient = new extendBaseFragment.myWebViewClient();

            // Both matrices are read before the elements are built, so the attribute pickers
            // created below already have them when their first tap reaches manageAttribute.
            masterMatrix = BizProperty.bizGeneralInfoData.getCurrentMainMatrix();
            tempMatrix = BizProperty.bizGeneralInfoData.getCurrentTempMatrix();

            elementPosition = 0;
			for (PTBizLevelData oneElement : responseLevel) {
                workingElement = oneElement;
				String type = oneElement.getLd_type();

                try {
                    addElementToUi(type);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                elementPosition++;
            }
            setWishListButton();

			((extendLayouts)getActivity()).closePB();
		}
	}

	/*
	FUNCTION THAT ADD THE RIGHT  TYPE OF ELEMENT TO UI
	INPUT 	   : Type of Element
	OUTPUT     : elements to UI*/
    public void addElementToUi(String funcName) throws Exception {

        // Theme colours are copied into a fresh PTAppData for every element and handed to
        // composerManager; product and attribute elements read BizProperty.themeObject directly
        // instead.
        PTAppData appData = new PTAppData();
        appData.setTheme_color_1(BizProperty.themeObject.getBiz_theme_color1());
        appData.setTheme_color_2(BizProperty.themeObject.getBiz_theme_color2());
        appData.setTheme_color_3(BizProperty.themeObject.getBiz_theme_color3());
        appData.setTheme_color_4(BizProperty.themeObject.getBiz_theme_color4());
        appData.setTheme_color_5(BizProperty.themeObject.getBiz_theme_color5());
        appData.setBiz_theme_name_full(BizProperty.themeObject.getBiz_theme_name());

        // Types not listed add no view; a null type makes the string switch throw
        // NullPointerException, which the callers catch per element.
        switch (funcName)
        {
            // These six types only display content, so they share element_NoAction.
            case "Image":
            case "Image_Free":
            case "Paragraph":
            case "large_text":
            case "quote":
            case "Slider":
                element_NoAction(appData);
                break;
            case "Video":
                element_Video(appData);
                break;
            case "Phone":
                element_Phone(appData);
                break;
            case "Web_Link":
                element_Web_Link(appData);
                break;
            case "PDF":
                element_PDF(appData);
                break;
            case "Map":
                element_Map(appData);
                break;
            case "Audio":
                element_Audio(appData);
                break;
            case "color_attr":
                element_color_attr();
                break;
            case "list_attr":
                element_list_attr();
                break;
            case "shop_button":
                element_shop_button();
                break;
            case "product_image":
                element_product_image();
                break;
            case "product_sku":
                element_product_sku();
                break;
            case "product_name":
                element_product_name();
                break;
            case "product_price":
                element_product_price();
                break;
            case "product_description":
                element_product_description();
                break;
        }
    }


    //################### ELEMENT    FOR ALL TYPES WITHOUT ANY ACTION   ###################
    public void element_NoAction(PTAppData appData)
    {
        // composerManager builds the whole view from workingElement; no listener is attached.
        composerManager cm = new composerManager(getActivity(), appData, null);
        this.scrollLayout.addView(cm.getUIElement(workingElement));
    }

    //################### ELEMENT Phone  ELEMENT         ###################
    public void element_Phone(PTAppData appData)
    {
        composerManager cm = new composerManager(getActivity(), appData, null);
        View elementView = cm.getUIElement(workingElement);
        // The number comes from the element's big-info text and is captured when the view is
        // built.
        final String phoneNumber = workingElement.getLd_big_info();
        TextView descriptionText = (TextView) elementView.findViewById(R.id.descriptionText);

        descriptionText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without CALL_PHONE granted, a tap only asks for it with request code 3 and
                // places no call; the user must tap again after granting.
                if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CALL_PHONE}, 3);
                } else {
                    // ACTION_CALL dials at once, which is why the permission check comes first;
                    // the number goes into the tel: URI unchanged.
                    Intent callIntent = new Intent(Intent.ACTION_CALL);
                    callIntent.setData(Uri.parse(String.format("tel:%s", phoneNumber)));
                    startActivity(callIntent);
                }
            }
        });

        this.scrollLayout.addView(elementView);
    }

    //################### ELEMENT Web_Link  ELEMENT         ###################
    public void element_Web_Link(PTAppData appData)
    {
        composerManager cm = new composerManager(getActivity(), appData, null);
        View elementView = cm.getUIElement(workingElement);
        // Stored text carries escaped quotes; the two replaceAll calls turn a backslash followed
        // by a quote into the plain quote, so a stored it\'s becomes it's. trim() runs first, so a
        // null big-info throws here and the element is skipped by the caller's catch.
        final String apiURL = workingElement.getLd_big_info().trim().replaceAll("\\\\'", "'").replaceAll("\\\\\"", "\"");

        TextView descriptionText = (TextView) elementView.findViewById(R.id.descriptionText);

        descriptionText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (apiURL != null) {
                    String url = apiURL;
                    if (!url.startsWith("http://") && !url.startsWith("https://")) {
                        url = String.format("http://%s", url);
                    }
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(browserIntent);
                }
            }
        });

        this.scrollLayout.addView(elementView);
    }

    //################### ELEMENT Map  ELEMENT         ###################
    public void element_Map(PTAppData appData)
    {
        composerManager cm = new composerManager(getActivity(), appData, null);
        View elementView = cm.getUIElement(workingElement);
        // mapAddress is an inherited field; each Map element built overwrites it, and the click
        // handler reads whatever it holds at tap time.
        mapAddress = workingElement.getLd_big_info().trim().replaceAll("\\\\'", "'").replaceAll("\\\\\"", "\"");

        final TextView descriptionText = (TextView) elementView.findViewById(R.id.descriptionText);

        // The tag carries the index so the click can make this element the workingElement again
        // before showMap runs.
        descriptionText.setTag(elementPosition);
        descriptionText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                workingElement = responseLevel.get((Integer)v.getTag());

                // An empty address ignores the tap.
                if(!mapAddress.isEmpty()){
                    // Operator precedence groups this as (not Amazon and fine location missing) or
                    // coarse location missing, so on Amazon devices only coarse location is
                    // checked.
                    if(!appHelpers.isAmazon() && ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                            || ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED){
                        // The fragment's own requestPermissions is used, with request code 1, so
                        // the answer comes back to this fragment; the map is not shown on this
                        // tap.
                        requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, 1);
                    }else{
                        showMap();
                    }
                }
            }
        });

        this.scrollLayout.addView(elementView);
    }

    //################### ELEMENT Video  ELEMENT         ###################
    public void element_Video(PTAppData appData)
    {
        composerManager cm = new composerManager(getActivity(), appData, null);
        View elementView = cm.getUIElement(workingElement);

        // Title and link are fixed at build time; the link travels in the view tags so each
        // listener reads its own element's URL.
        final String videoTitle = workingElement.getLd_desc();
        final ImageView shareVideo = (ImageView)elementView.findViewById(R.id.shareVideo);
        shareVideo.setTag(workingElement.getLd_big_info());
        shareVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String URL = v.getTag().toString();
                appHelpers.onShareClick(activity, videoTitle, URL, videoTitle, URL);
            }
        });

        ImageView thumbImg = (ImageView)elementView.findViewById(R.id.thumbImg);
		thumbImg.setTag(workingElement.getLd_big_info());
        thumbImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
				final String URL = v.getTag().toString();
				// Any URL containing youtube in any letter case goes to YouTubePlayer; others,
				// including short youtu.be links that lack that word, open through ACTION_VIEW.
				if (URL.toLowerCase().contains("youtube")) {

					YouTubePlayer ytp = new YouTubePlayer();
					ytp.getVideoId(activity, URL);
				}else{
					Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(URL));
                    startActivity(browserIntent);
				}
            }
        });

        this.scrollLayout.addView(elementView);
    }

    //################### ELEMENT Audio  ELEMENT         ###################
    public void element_Audio(PTAppData appData)
    {
        composerManager cm = new composerManager(getActivity(), appData, null);
        View elementView = cm.getUIElement(workingElement);

        // UI first, then the player: the buffering callback writes to playSeekBar, which
        // initializeUIElements has just pointed at this element. Each Audio element built replaces
        // the activity's player, so after the loop it holds the last Audio element's source.
        initializeUIElements(elementView);
        initializeMediaPlayer();
        this.scrollLayout.addView(elementView);
    }

	//################### ELEMENT PDF  ELEMENT         ###################
	public void element_PDF(PTAppData appData)
	{
		composerManager cm = new composerManager(getActivity(), appData, null);
		View elementView = cm.getUIElement(workingElement);

		TextView descriptionText = (TextView)elementView.findViewById(R.id.descriptionText);
		String desc = workingElement.getLd_desc();
		// The PDF address is stored under key "1" of the sub-images JSON; a missing key or null
		// JSON lands in the catch and leaves pdfURL empty.
		JSONObject images = workingElement.getLd_sub_images();
		String pdfURL = "";
		try
		{
			pdfURL = images.get("1").toString();
		}
		catch (Exception e) {}

		// Spaces become %20 so the string parses as a URL; no other characters are encoded.
		final String finalPdfURL = pdfURL.replace(" ", "%20");

		descriptionText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				// An offline tap only shows a message and starts nothing.
				if (!appHelpers.isOnline(activity))
				{
					appHelpers.mess(activity, (ViewGroup) activity.findViewById(R.id.custom_toast_layout_id), getResources().getString(R.string.menu_label_230), "error");
				}
				else
				{
					if (finalPdfURL != null)
					{
						if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)
						{
							// The file name is the text after the last slash, so a URL ending in
							// /files/menu%202.pdf saves as menu%202.pdf under the app download
							// path.
							String fileName = finalPdfURL.substring(finalPdfURL.lastIndexOf('/') + 1, finalPdfURL.length());
							String downloadPath =  String.format("%s/%s", appHelpers.getDownloadPath(), fileName);


							try {
								((extendLayouts) getActivity()).showPB("");
								// Request code 88 ties the result to the branch in getJSON that
								// opens the downloaded file.
								downloadClass api = new downloadClass(88, Info_Fragment.this, PaptapApplication.getAppContext());
								api.execute(new String[]{finalPdfURL, downloadPath});

							} catch (Exception e) {
								((extendLayouts) getActivity()).closePB();
							}
						} else {
							// Without storage permission, the tap asks for it and shows a notice;
							// the download needs another tap after granting.
							requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 3);
							Toast.makeText(getActivity(), getResources().getString(R.string.no_permission), Toast.LENGTH_LONG).show();
						}
					}
				}
			}
		});

		this.scrollLayout.addView(elementView);
	}

    //################### ATTRIBUTES ELEMENT   ###################

    public static class ViewHolder {
        public int position;
        public String id;
    }

    /**
     * Keys are attrID-valueID strings for every value still present in tempMatrix, such as 6-21;
     * the values are always empty and only the keys are checked. It starts empty and is rebuilt on
     * each attribute tap.
     */
    HashMap<String, String> validAttrValues = new HashMap<>();
    int run = 1;

    /**
     * Tap form: with no view or value list it always takes the filtering branch of the full
     * method.
     */
    private void manageAttribute(int attrID, String selectedID){
        manageAttribute(attrID, null, selectedID, null,"");
    }
    /**
     * The first test picks the role. While building, with a view given, every attribute is
     * registered in selectedAttributes, since it either has no preselection or a single value. Any
     * other call treats selectedID as a tap, sets or clears that attribute's choice, refilters
     * tempMatrix and redraws the other pickers.
     */
    private void manageAttribute(int attrID, Object view, String selectedID, ArrayList<ValueObject> attrValues, String eType){
        //######## MANAGE WITH SELECTED ATTRIBUTES #########
        if(((selectedID.equals("")) || (attrValues != null && attrValues.size() == 1)) && view != null){
            // The record keeps the view and its element so the picker can be redrawn later from
            // the filtering branch.
            HashMap<String, Object> attrData = new HashMap<>();
            attrData.put("view", view);
            attrData.put("attrArray", attrValues);
            attrData.put("selectedID", selectedID);
            attrData.put("selectedType", eType);
            attrData.put("workingElement", workingElement);
            attrData.put("attrID", attrID);

            selectedAttributes.getAttributesArray().add(attrData);
        }else{
            //IF Enabled should disable this value then enable it
            boolean unSelect = false;

            //number of attributes for this selection
            int numberOfElements = 0;

            HashMap<String, Object> attr = new HashMap<>();
            //check if this is already pressed
            for (int i = 0; i < selectedAttributes.getAttributesArray().size(); i++) {
                HashMap<String, Object> currentHashMap = selectedAttributes.getAttributesArray().get(i);
                ArrayList<ValueObject> attrArray = (ArrayList<ValueObject>) currentHashMap.get("attrArray");
                for(int j = 0; j < attrArray.size(); j++){
                    ValueObject currentValue = attrArray.get(j);
                    if(currentValue.getValId() == Integer.parseInt(selectedID)){
                        numberOfElements = attrArray.size();
                        attr = currentHashMap;
                    }
                }
            }

            //check if the selected attribute is already selected
            if(attr.get("selectedID").equals(selectedID)){
                if(numberOfElements > 1){
                    attr.put("selectedID","");
                    unSelect = true;
                }
            }else{
                //assign selected which is not selected
                for (int i = 0; i < selectedAttributes.getAttributesArray().size(); i++) {
                    HashMap<String, Object> currentHashMap = selectedAttributes.getAttributesArray().get(i);
                    if(currentHashMap.get("attrID").equals(attrID)){
                        currentHashMap.put("selectedID", selectedID);
                    }
                }
            }

            // Rebuilds tempMatrix from scratch: a master variant survives when, for each of its
            // attribute maps, the matching choice is empty or equal to the variant's value. With
            // attribute 5 taking values 11 or 12, attribute 6 taking 21 or 22, and variants
            // {5:11,6:21}, {5:11,6:22} and {5:12,6:21}, choosing 11 keeps the first two.
            tempMatrix.getVariationsArray().clear();
            for(int i = 0; i < masterMatrix.getVariationsArray().size(); i++){
                VariationObject masterVariant = masterMatrix.getVariationsArray().get(i);

                ArrayList<HashMap<String, Object>> attributes = masterVariant.getAttributesArray();
                boolean goodToAdd = true;
                for(int x = 0; x < attributes.size(); x++) {
                    HashMap<String, Object> oneAttr = attributes.get(x);

                    HashMap<String, Object> oneSelected = new HashMap<>();
                    for(int j = 0; j < selectedAttributes.getAttributesArray().size(); j++){
                        HashMap<String, Object> currentHashMap = selectedAttributes.getAttributesArray().get(j);
                        // Each variant attribute map is keyed by the attrID as text; the last
                        // record whose id is a key of this map is the one compared.
                        if(oneAttr.containsKey(String.valueOf(currentHashMap.get("attrID")))){
                            oneSelected = currentHashMap;
                        }
                    }

                    // An attribute with no matching record, or with an empty choice, does not rule
                    // the variant out.
                    if(oneSelected.size() > 0){
                        if(!oneSelected.get("selectedID").equals("")){
                            // Variant values are compared as text, so a choice of 11 matches only
                            // a stored value equal to the string "11".
                            if(!oneAttr.containsValue(String.valueOf(oneSelected.get("selectedID")))){
                                goodToAdd = false;
                            }
                        }
                    }
                }
                if(goodToAdd){
                    //the matrix filtered based on our requirements
                    tempMatrix.getVariationsArray().add(masterVariant);
                }
            }


            // When exactly one variant remains, every attribute still unchosen takes its value
            // from it: in the example, choosing 12 leaves {5:12,6:21}, so attribute 6 becomes 21
            // without a tap.
            if(tempMatrix.getVariationsArray().size() == 1){
                for(Map<String, Object> entry: selectedAttributes.getAttributesArray()){
                    String key = String.valueOf(entry.get("attrID"));
                    Object value = entry.get("selectedID");
                    if(value.equals("")) {
                        VariationObject tempVariant = tempMatrix.getVariationsArray().get(0);

                        ArrayList<HashMap<String, Object>> attributes = tempVariant.getAttributesArray();
                        for(int x = 0; x < attributes.size(); x++) {
                            HashMap<String, Object> oneAttr = attributes.get(x);
                            if(oneAttr.containsKey(key)) {
                                entry.put("selectedID", oneAttr.get(key));
                            }
                        }
                    }
                }
            }


            //add to validAttrValues
            validAttrValues = new HashMap<>();
            for(int i = 0; i < tempMatrix.getVariationsArray().size(); i++) {
                VariationObject tempVariant = tempMatrix.getVariationsArray().get(i);
                ArrayList<HashMap<String, Object>> attributes = tempVariant.getAttributesArray();
                for(int x = 0; x < attributes.size(); x++) {
                    HashMap<String, Object> oneAttr = attributes.get(x);
                    // Only the first entry of each attribute map is read, so each map is expected
                    // to hold a single attrID-to-value pair. Choosing 11 in the example yields the
                    // keys 5-11, 6-21 and 6-22.
                    Map.Entry<String, Object> entry = oneAttr.entrySet().iterator().next();
                    validAttrValues.put(String.format("%s-%s", entry.getKey(), entry.getValue()), "");
                }
            }

            //manage disabled attributes based on selected attributes
            for(Map<String, Object> entry: selectedAttributes.getAttributesArray()) {
                String key = entry.get("attrID").toString();
                if(!key.equals(String.valueOf(attrID)) || unSelect) {
                    workingElement = (PTBizLevelData) entry.get("workingElement");
                    switch (workingElement.getLd_type()) {
                        case "color_attr":
                            element_color_attr_fill((View) entry.get("view"), workingElement.getAttributesValuesArray(), true);
                            break;
                        case "list_attr":
                            element_list_attr_fill((View) entry.get("view"), workingElement.getAttributesValuesArray(), true);
                            break;
                    }
                }
            }
        }
    }

    //################### ELEMENT COLOR  ELEMENT   ALL TYPES  ###################
    public void element_color_attr()
    {
        // Inflated with mainViewGroup only for layout params, then added to scrollLayout at the
        // end.
        View elementView = myInflater.inflate(R.layout.element_color, mainViewGroup, false);
        elementView.setTag(elementPosition);
        final HorizontalScrollView view = (HorizontalScrollView)elementView.findViewById(R.id.colorHScroll);

        TextView elementsText = (TextView)elementView.findViewById(R.id.elementsText);
        elementsText.setText(workingElement.getLd_header());
        elementsText.setTextColor(appHelpers.transColor(BizProperty.themeObject.getBiz_theme_color2()));

        String selectedID;
        ArrayList<ValueObject> attributeValues = workingElement.getAttributesValuesArray();
        // Several values start unchosen, while a single value is chosen from the start by its id.
        // An empty value list makes get(0) throw, and the caller skips the element.
        if(attributeValues.size() > 1){
            selectedID = "";
        }else{
            selectedID = String.valueOf(attributeValues.get(0).getValId());
        }

        // Registration must come before the fill, because the fill's highlight reads selectedID
        // from selectedAttributes. With one value, selected is true while validAttrValues is still
        // empty before any tap, so that lone value is drawn dimmed and without a listener, though
        // it counts as chosen.
        manageAttribute( workingElement.getLd_row_id(), elementView, selectedID, attributeValues, workingElement.getLd_type());
        element_color_attr_fill(elementView, attributeValues, !selectedID.equals(""));
        scrollLayout.addView(elementView);
    }

    private void element_color_attr_fill(View elementView, final ArrayList<ValueObject> attributeValues, boolean selected)
    {
        final LinearLayout colorContainer = (LinearLayout)elementView.findViewById(R.id.colorContainer);
        // Redraws start from an empty container, which lets manageAttribute call this again on the
        // same view.
        if (colorContainer.getChildCount() > 0) colorContainer.removeAllViews();
        for (int i = 0; i < attributeValues.size(); i++)
        {
            boolean attrEnabled = true;

            // Filtering applies only when selected is true; a value then stays tappable only if
            // its attrID-valueID key is in validAttrValues.
            if(selected){
                if(!validAttrValues.containsKey(String.format("%s-%s", workingElement.getLd_row_id(), attributeValues.get(i).getValId()))){
                    attrEnabled = false;
                }
            }

            final View color_layout = myInflater.inflate(R.layout.element_one_color, mainViewGroup, false);
            final TextView txtColor = (TextView) color_layout.findViewById(R.id.txtColor);
            final LinearLayout colorShape = (LinearLayout) color_layout.findViewById(R.id.colorShape);
            final LinearLayout colorLayout = (LinearLayout) color_layout.findViewById(R.id.colorLayout);

            // Value data is used as a colour string, falling back to theme colour 2 when empty; a
            // string Color.parseColor cannot read makes it throw out of this method.
            mColor = appHelpers.isNullOrEmpty(attributeValues.get(i).getValData())?BizProperty.themeObject.getBiz_theme_color2():attributeValues.get(i).getValData();
            txtColor.setText(String.format("%s", attributeValues.get(i).getValName()));
            txtColor.setTextColor(Color.parseColor(BizProperty.themeObject.getBiz_theme_color2()));

            // The swatch background must be a GradientDrawable for this cast; the swatch takes the
            // value colour, while the outer ring takes a thin outline from theme colour 2 via
            // transColor.
            final GradientDrawable gradientDrawable = (GradientDrawable) colorShape.getBackground();
            gradientDrawable.setStroke(2, Color.parseColor(mColor));
            gradientDrawable.setColor(Color.parseColor(mColor));

            final GradientDrawable gradientDrawableLayout = (GradientDrawable) colorLayout.getBackground();
            gradientDrawableLayout.setStroke(2, appHelpers.transColor(BizProperty.themeObject.getBiz_theme_color2()));
            gradientDrawableLayout.setColor(Color.TRANSPARENT);

            // The tags carry the index and attribute id, so one listener shape serves every value.
            ViewHolder tags = new ViewHolder();
            tags.position = i;
            tags.id = String.format("%s", workingElement.getLd_row_id());
            colorLayout.setTag(tags);

            if(attrEnabled){
                colorLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ViewHolder tags = (ViewHolder)v.getTag();
                        final int position = tags.position;
                        final String id = tags.id;

                        //###### make all gray again ######
                        fillEmptyColor(colorContainer, attributeValues);
                        //###### set current selected color ######
                        manageAttribute(Integer.parseInt(id), String.format("%s", attributeValues.get(position).getValId()));
                        // manageAttribute has already stored the new choice, so this highlight
                        // reads it; updateProductPrice comes last because it depends on the
                        // refiltered tempMatrix.
                        element_color_attr_set_selected(id, String.format("%s", attributeValues.get(position).getValId()), attributeValues.get(position).getValData(), colorShape, txtColor, colorLayout);
                        updateProductPrice();
                    }
                });
            }else{
                // Values ruled out by the other choices are shown at 30% opacity and get no
                // listener.
                colorLayout.setAlpha(0.3f);
            }

            // Called for every value; only the one matching a stored selectedID gets highlighted.
            element_color_attr_set_selected(String.format("%s", workingElement.getLd_row_id()), String.format("%s", attributeValues.get(i).getValId()), attributeValues.get(i).getValData(), colorShape, txtColor, colorLayout);
            colorContainer.addView(color_layout);
        }
    }


    /**
     * Matches on the value id alone across all records, not on attrID; a match gets a 6 px outline
     * in theme colour 3 and a swatch filled with the value's colour. Any exception, such as a null
     * selectedID or an unreadable colour, is caught so drawing continues.
     */
    private void element_color_attr_set_selected(String attrID, String valueID, String eColor, LinearLayout colorShape, TextView txtColor, LinearLayout colorLayout)
    {
        try
        {
            for (int i = 0; i < selectedAttributes.getAttributesArray().size(); i++)
            {
                HashMap<String, Object> currentHashMap = selectedAttributes.getAttributesArray().get(i);

                if(currentHashMap.get("attrID") != null && currentHashMap.get("selectedID").equals(valueID)){
                    String mColor = appHelpers.isNullOrEmpty(eColor)?BizProperty.themeObject.getBiz_theme_color2():eColor;

                    GradientDrawable gradientDrawable = (GradientDrawable) colorShape.getBackground();
                    gradientDrawable.setColor(Color.parseColor(mColor));

                    GradientDrawable gradientDrawableLayout = (GradientDrawable) colorLayout.getBackground();
                    gradientDrawableLayout.setStroke(6, Color.parseColor(BizProperty.themeObject.getBiz_theme_color3()));
                    gradientDrawableLayout.setColor(Color.TRANSPARENT);
                }
            }
        }
        catch (Exception e) { e.printStackTrace(); }
    }

    //################### ELEMENT TYPE ELEMENT   ALL TYPES  ###################
    public void element_list_attr()
    {
        View elementView = myInflater.inflate(R.layout.element_type, mainViewGroup, false);
        elementView.setTag(elementPosition);
        TextView elementsText = (TextView)elementView.findViewById(R.id.elementsText);
        elementsText.setText(workingElement.getLd_header());
        elementsText.setTextColor(appHelpers.transColor(BizProperty.themeObject.getBiz_theme_color2()));

        String selectedID;
        ArrayList<ValueObject> attributeValues = workingElement.getAttributesValuesArray();
        // Same preselection rule as the colour picker: a single value is chosen up front, while
        // several start unchosen.
        if(attributeValues.size() > 1){
            selectedID = "";
        }else{
            selectedID = String.valueOf(attributeValues.get(0).getValId());
        }

        // Same order as the colour picker: register, then fill, then add.
        manageAttribute( workingElement.getLd_row_id(), elementView, selectedID, attributeValues, workingElement.getLd_type());
        element_list_attr_fill(elementView, attributeValues, !selectedID.equals(""));
        scrollLayout.addView(elementView);
    }

    private void element_list_attr_fill(View elementView, final ArrayList<ValueObject> attributeValues, boolean selected)
    {
        final LinearLayout typeContainer = (LinearLayout)elementView.findViewById(R.id.typeContainer);
        if (typeContainer.getChildCount() > 0) typeContainer.removeAllViews();

        // Values are laid out as wrapping rows: widths are summed, and a new row begins once the
        // total reaches the screen width minus 70. On a 1080 px screen, with a limit of 1010,
        // chips of 400, 400 and 300 px put the first two in one row and the third in the next.
        int widthSoFar = 0;
        int maxWidth = userData.screenWidth - 70;
        LinearLayout row = new LinearLayout(activity);
        row.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT));
        row.setOrientation(LinearLayout.HORIZONTAL);

        for (int i = 0; i < attributeValues.size(); i++)
        {
            boolean attrEnabled = true;

            if(selected){
                if(!validAttrValues.containsKey(String.format("%s-%s", workingElement.getLd_row_id(), attributeValues.get(i).getValId()))){
                    attrEnabled = false;
                }
            }

            View type_layout = myInflater.inflate(R.layout.element_one_type, mainViewGroup, false);

            final TextView txtType = (TextView) type_layout.findViewById(R.id.txtType);

            txtType.setText(String.format("%s", attributeValues.get(i).getValName()));
            txtType.setTextColor(Color.parseColor(BizProperty.themeObject.getBiz_theme_color2()));

            // Type chips get a thin outline in theme colour 2, which
            // element_list_attr_set_selected thickens for the chosen one.
            final GradientDrawable gradientDrawable = (GradientDrawable) txtType.getBackground();
            gradientDrawable.setStroke(2, appHelpers.transColor(BizProperty.themeObject.getBiz_theme_color2()) );
            gradientDrawable.setColor(Color.TRANSPARENT);


            ViewHolder tags = new ViewHolder();
            tags.position = i;
            tags.id = String.valueOf(workingElement.getLd_row_id());
            txtType.setTag(tags);

            if(attrEnabled){
                txtType.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final ViewHolder tags = (ViewHolder) v.getTag();
                        //###### make all gray again ######
                        fillEmptyType(typeContainer);
						//###### set current selected type ######
                        manageAttribute(Integer.parseInt(tags.id), String.valueOf(attributeValues.get(tags.position).getValId()));
                        element_list_attr_set_selected(tags.id, String.valueOf(attributeValues.get(tags.position).getValId()),txtType );
                        updateProductPrice();
                    }
                });
            }else{
                txtType.setAlpha(0.3f);
            }

            // measure(0, 0) passes UNSPECIFIED specs, giving each chip its natural width before it
            // is attached.
            type_layout.measure(0, 0);
            widthSoFar += type_layout.getMeasuredWidth();
            // A chip that alone reaches the limit still lands in a row of its own, after the
            // current row, empty in that case, is added first.
            if (widthSoFar >= maxWidth)
            {
                typeContainer.addView(row);

                row = new LinearLayout(activity);
                row.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT));
                row.setOrientation(LinearLayout.HORIZONTAL);
                row.addView(type_layout);
                widthSoFar = type_layout.getMeasuredWidth();
            }else{
                row.addView(type_layout);
            }

            element_list_attr_set_selected(String.format("%s", workingElement.getLd_row_id()), String.format("%s", attributeValues.get(i).getValId()), txtType);
        }

        // The last row is added after the loop, since the loop adds a row only when a chip
        // overflows it.
        typeContainer.addView(row);
    }


    /**
     * Same value-id-only match as the colour version; the chosen type gets bold text and a 6 px
     * outline in theme colour 3.
     */
    private void element_list_attr_set_selected(String attrID, String valueID, TextView txtType)
    {
        try
        {
            for(int i = 0; i < selectedAttributes.getAttributesArray().size(); i++) {
                HashMap<String, Object> currentHashMap = selectedAttributes.getAttributesArray().get(i);

                if(currentHashMap.get("attrID") != null && currentHashMap.get("selectedID").equals(valueID)){

                    txtType.setTypeface(null, Typeface.BOLD);
                    GradientDrawable gradientDrawable = (GradientDrawable) txtType.getBackground();
                    gradientDrawable.setStroke(6, Color.parseColor(BizProperty.themeObject.getBiz_theme_color3()));
                }
            }
        }
        catch (Exception e) { e.printStackTrace(); }
    }

    //################### ELEMENT PRODUCT IMAGE ELEMENT ###################
    public void element_product_image()
    {
        View elementView = myInflater.inflate(R.layout.header_product, mainViewGroup, false);
        elementView.setTag(elementPosition);
        ImageView imageFile = (ImageView) elementView.findViewById(R.id.imgProductBox);
        View gradientShade = elementView.findViewById(R.id.gradientShade);

        try {
            JSONObject biz_lvl_img = workingElement.getLd_sub_images();

            // Values starting with http load directly. Other values are file names under the
            // business image folder built from the paptapUrl session value, cached under
            // bizImages/ plus biz_id at 320 by 177.
            if (biz_lvl_img.getString("1").startsWith("http"))
            {
                imageFile.setTag(biz_lvl_img.getString("1"));
                imageLoader.DisplayLiveFullImage(biz_lvl_img.getString("1"), activity, imageFile);
            }else{
                String imgURL = appHelpers.returnImageURL(
                        String.format("%s/bizImages/%s", appHelpers.getSession("paptapUrl", activity), biz_lvl_img.getString("1")),
                        biz_lvl_img.getString("1")
                );

                imageLoader.DisplayImage(imgURL, activity, imageFile, String.format("bizImages/%s", biz_id), 320, 177, true);
            }
        } catch (Exception e) {if(e.getMessage() != null){Log.e("error", e.getMessage());}}

        if(gradientShade != null){
            // Color.TRANSPARENT is 0, so the OR gives 0x80000000, black at about half alpha,
            // fading to transparent from top to bottom.
            GradientDrawable gd = new GradientDrawable(
                    GradientDrawable.Orientation.TOP_BOTTOM,
                    new int[]{Color.TRANSPARENT | 0x80000000, Color.TRANSPARENT});
            gd.setCornerRadius(0f);
            appHelpers.setBackgroundDrawableToObject(gradientShade, gd);
        }

        // This header view goes to setMainHeader with 40 rather than into scrollLayout.
        setMainHeader(elementView, 40);
    }

    //################### ELEMENT PRODUCT NAME ELEMENT ###################
    public void element_product_name()
    {
        View elementView = myInflater.inflate(R.layout.element_product_name, mainViewGroup, false);
        elementView.setTag(elementPosition);
        TextView headerText = (TextView)elementView.findViewById(R.id.headerText);
        // An empty description hides the name text; the view is added either way.
        if(!appHelpers.isNullOrEmpty(workingElement.getLd_desc())){
            headerText.setText(workingElement.getLd_desc());
            headerText.setTextColor(Color.parseColor(BizProperty.themeObject.getBiz_theme_color2()));
        }else{
            headerText.setVisibility(View.GONE);
        }

        scrollLayout.addView(elementView);
    }
    //################### ELEMENT PRODUCT SKU ELEMENT ###################
    public void element_product_sku()
    {

    }
    //################### ELEMENT PRODUCT PRICE ELEMENT ###################
    public void element_product_price()
    {
        View elementView = myInflater.inflate(R.layout.element_product_price, mainViewGroup, false);
        elementView.setTag(elementPosition);
        TextView priceText = (TextView)elementView.findViewById(R.id.priceText);
        TextView originalPriceText = (TextView)elementView.findViewById(R.id.originalPriceText);

        // The price text is parsed and shown with two decimals in English format, so 12.5 becomes
        // 12.50 followed by the currency; a non-numeric price throws and the caller skips the
        // element.
        priceText.setText(String.format(Locale.ENGLISH, "%.2f %s", Float.parseFloat(workingElement.getLd_price()), workingElement.getLd_currency()));
        priceText.setTextColor(Color.parseColor(BizProperty.themeObject.getBiz_theme_color3()));

        // Old and current prices are compared as strings; when they differ, the current price
        // turns red and the old one is shown struck through.
        if (workingElement.getLd_price().equals(workingElement.getLd_old_price()))
        {
            originalPriceText.setVisibility(View.GONE);
        }else{

            priceText.setTextColor(Color.RED);
            originalPriceText.setVisibility(View.VISIBLE);
            originalPriceText.setText(String.format(Locale.ENGLISH, "%.2f %s", Float.parseFloat(workingElement.getLd_old_price()), workingElement.getLd_currency()));
            originalPriceText.setTextColor(appHelpers.transColor(BizProperty.themeObject.getBiz_theme_color2()));

            originalPriceText.setPaintFlags(originalPriceText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        }
        scrollLayout.addView(elementView);
    }
    //################### ELEMENT PRODUCT DESCRIPTION ELEMENT ###################
    boolean expandable = true;
    /**
     * expandable is a field, not local, so the layout listener and the button share it with every
     * description element built.
     */
    public void element_product_description()
    {
        View elementView = myInflater.inflate(R.layout.element_product_description, mainViewGroup, false);
        elementView.setTag(elementPosition);
        final TextView headerText = (TextView)elementView.findViewById(R.id.headerText);
        final TextView descriptionText = (TextView)elementView.findViewById(R.id.descriptionText);
        final TextView btnSeeMore = (TextView)elementView.findViewById(R.id.btnSeeMore);
        headerText.setText(getResources().getString(R.string.menu_label_120));
        headerText.setTextColor(appHelpers.transColor(BizProperty.themeObject.getBiz_theme_color2()));
        btnSeeMore.setText(getResources().getString(R.string.menu_label_325));
        btnSeeMore.setTextColor(Color.parseColor(BizProperty.themeObject.getBiz_theme_color3()));

        if (!appHelpers.isNullOrEmpty(workingElement.getLd_big_info()))
        {
            descriptionText.setText(workingElement.getLd_big_info());
            descriptionText.setTextColor(Color.parseColor(BizProperty.themeObject.getBiz_theme_color2()));

            descriptionText.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
            {
                @Override
                public void onGlobalLayout()
                {
                    // The check runs once: expandable starts true and is set false here, and from
                    // then on false means collapsed and true expanded. Text longer than 4 lines is
                    // clipped to 4 at once, with duration 0, and the see-more button appears.
                    if(expandable) {
                        expandable = false;
                        if (descriptionText.getLineCount() > 4) {
                            btnSeeMore.setVisibility(View.VISIBLE);
                            ObjectAnimator.ofInt(descriptionText, "maxLines", 4).setDuration(0).start();
                        }
                    }
                    // Removed after the first pass, so later layouts, including the animated ones,
                    // don't clip the text again.
                    descriptionText.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            });

            btnSeeMore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(!expandable){
                        expandable = true;
                        // 999 lines serves as no practical limit; the 100 ms animator steps
                        // maxLines up, and the collapse below steps it back to 4.
                        ObjectAnimator animation = ObjectAnimator.ofInt(descriptionText, "maxLines", 999);
                        animation.setDuration(100).start();
                        btnSeeMore.setText(getResources().getString(R.string.menu_label_380));
                    }else{
                        expandable = false;
                        ObjectAnimator animation = ObjectAnimator.ofInt(descriptionText, "maxLines", 4);
                        animation.setDuration(100).start();
                        btnSeeMore.setText(getResources().getString(R.string.menu_label_325));
                    }
                }
            });
        }else{
            descriptionText.setVisibility(View.GONE);
        }

        scrollLayout.addView(elementView);
    }

    //################### ELEMENT SHOP ELEMENT   ALL TYPES  ###################
    public void element_shop_button()
    {
        // The add-to-cart button lives in the activity layout, not in this fragment's view;
        // onDetach hides it again.
        ImageView floatingButtonIcon = (ImageView)getActivity().findViewById(R.id.floatingButtonIcon);

        RelativeLayout floatingButton = (RelativeLayout)getActivity().findViewById(R.id.floatingButton);
        floatingButton.setVisibility(View.VISIBLE);

        // The SVG path is built from the themeUrl session value and the theme name, and the icon
        // is tinted with the header colour derived from theme colour 1 and drawn at 50 by 50.
        imageLoader.DisplaySVG( String.format("%s/templates/%s/add_to_cart.svg", appHelpers.getSession("themeUrl", activity), BizProperty.themeObject.getBiz_theme_name()),
                "add_to_cart.svg",
                floatingButtonIcon,
                String.format("theme/%s", BizProperty.themeObject.getBiz_theme_name()),
                appHelpers.headerColor(BizProperty.themeObject.getBiz_theme_color1()),
                50, 50);


        floatingButtonIcon.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Without payments enabled, a dialog is shown and no cart work happens.
                if(!BizProperty.isAccept_payments()){
                    appHelpers.installDialog(activity, false, getResources().getString(R.string.menu_label_330),getResources().getString(R.string.menu_label_9),"", "askForMerchant");
                }else{
                // More than one variant still matching means the selection is incomplete, so
                // nothing is added to the cart; so does an attribute still unchosen (below).
                if(tempMatrix.getVariationsArray().size() > 1){
                    appHelpers.mess(activity,  (ViewGroup) activity.findViewById(R.id.custom_toast_layout_id), getResources().getString(R.string.menu_label_393), "error");
                }else{
                    String selectedVariant;

                    ArrayList<String> pairs = new ArrayList<>();
                    // Builds one header-and-name pair per attribute record, joined later into text
                    // such as Colour: Red, Size: M.
                    for(int i = 0; i < selectedAttributes.getAttributesArray().size(); i++){
                        String attribute = ((PTBizLevelData) selectedAttributes.getAttributesArray().get(i).get("workingElement")).getLd_header();
                        String value = "";
                        String selectedID = selectedAttributes.getAttributesArray().get(i).get("selectedID").toString();
                        if(selectedID.equals("")){
                            appHelpers.mess(activity,  (ViewGroup) activity.findViewById(R.id.custom_toast_layout_id), getResources().getString(R.string.menu_label_393), "error");
                            return;
                        }
                        String attrID =  selectedAttributes.getAttributesArray().get(i).get("attrID").toString();
                        // The chosen id is matched against the element's value list to get its
                        // display name; with no match the value part stays empty.
                        for(int x = 0; x < ((PTBizLevelData) selectedAttributes.getAttributesArray().get(i).get("workingElement")).getAttributesValuesArray().size(); x++){
                            int id = ((PTBizLevelData) selectedAttributes.getAttributesArray().get(i).get("workingElement")).getAttributesValuesArray().get(x).getValId();

                            if(id == Integer.parseInt(selectedID)){
                                value = ((PTBizLevelData) selectedAttributes.getAttributesArray().get(i).get("workingElement")).getAttributesValuesArray().get(x).getValName();
                                break;
                            }
                        }

                        pairs.add(String.format("%s: %s", attribute, value));
                    }

                    selectedVariant =  TextUtils.join(", ", pairs);
                    // fillProduct receives the selected product, the joined variant text and
                    // productPriceVariants as set by the last updateProductPrice.
                    OrderObject.fillProduct(selectedProduct, selectedVariant, productPriceVariants);
                    OrderObject.addToCart();
                    animateCartIcon(v);
                }
                }
            }
        });
    }

    //################### OTHER FUNCTIONS      ###################
    /**
     * 	function to change color
     */
    public int adjustAlpha(int color, float factor) 
    {
        // Only the alpha channel is scaled, rounded to nearest: alpha 255 with factor 0.5 gives
        // round(127.5) = 128, while red, green and blue are kept.
        int alpha = Math.round(Color.alpha(color) * factor);
        int red = Color.red(color);
        int green = Color.green(color);
        int blue = Color.blue(color);
        return Color.argb(alpha, red, green, blue);
    }

	/*
	 * ###################  FUNCTION FOR AUDIO PLAYER  ###########################
	 * */

	ProgressBar playSeekBar;
	/**
	 * These views belong to whichever Audio element was built or played last; element_Audio and
	 * the play listener repoint them.
	 */
	ImageView buttonPlay;
	ImageView playStroke;
	ImageView buttonStopPlay;
	/**
	 * True means the next play must prepare the player asynchronously; false means it was prepared
	 * and then paused or finished, so play calls start() directly.
	 */
	boolean playerStarts = true;

	// Initialize Audio Player UI Elements
	private void initializeUIElements(final View elementView) 
		{
		playSeekBar = (ProgressBar)elementView.findViewById(R.id.progressBar1);
		// Tinted with theme colour 3; the max of 100 matches the 0 to 100 percent given to the
		// buffering callback.
		playSeekBar.getProgressDrawable().setColorFilter(Color.parseColor(BizProperty.themeObject.getBiz_theme_color3()), PorterDuff.Mode.SRC_IN);
		playSeekBar.setMax(100);
		
		// Button Click Event Handling
		
		buttonPlay = (ImageView)elementView.findViewById(R.id.buttonPlay);
		buttonStopPlay = (ImageView)elementView.findViewById(R.id.buttonStopPlay);
		// The index tag lets the shared listener recover this element from responseLevel.
		buttonPlay.setTag(elementPosition);

		buttonPlay.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				workingElement = responseLevel.get((Integer)v.getTag());

				// bool2 equal to 1 plays inside the app; any other value hands the link to another
				// app through ACTION_VIEW.
				if (workingElement.getBool2() == 1)
				{
					// Another element's audio: the shared player and buttons move over to this one.
					if (v != buttonPlay)
					{
						// The previous element's buttons are reset before the fields move.
						changeToPlayButtons();
						// elementView is the tapped element's view captured by this listener, so
						// its own bar and stop button become the shared ones.
						playSeekBar = (ProgressBar)elementView.findViewById(R.id.progressBar1);
						buttonPlay = (ImageView)v;
						buttonStopPlay = (ImageView)elementView.findViewById(R.id.buttonStopPlay);
						// A new player is built for this element's source, and playerStarts true
						// makes startPlaying prepare it.
						initializeMediaPlayer();
						playerStarts = true;
					}
					startPlaying();
				}
				else
				{
					String url = workingElement.getLd_big_info();
					Intent i = new Intent(Intent.ACTION_VIEW);
					i.setData(Uri.parse(url));
					startActivity(i);
				}
			}
		});

		buttonStopPlay.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View v)
			{
				stopPlaying(); 
			}
		});	
	}

	/** Method which starts the audio player */
	private void startPlaying() 
	{
		// On first play, prepareAsync returns at once and onPrepared starts playback and swaps in
		// the stop button. If the player is already playing, the tap does nothing.
		if (playerStarts)
		{
			if (!((extendLayouts)getActivity()).player.isPlaying())
			{
				try
				{ 
					((extendLayouts)getActivity()).player.prepareAsync();
					((extendLayouts)getActivity()).player.setOnPreparedListener(new MediaPlayer.OnPreparedListener()
					{
						@Override
						public void onPrepared(MediaPlayer mp) 
						{
							mp.start();
							changeToPauseButtons();
						}
					});
				}
				catch (Exception e) { e.printStackTrace(); }
			}
		}
		else
		{
			// After a pause or completion the prepared player resumes with start(); after
			// completion MediaPlayer plays again from the beginning.
			changeToPauseButtons();
			((extendLayouts)getActivity()).player.start();
		}
	}

	/** Method which stops the audio player */
	private void stopPlaying() 
	{
		// Only a playing player is paused; playerStarts false makes the next play resume rather
		// than prepare.
		if (((extendLayouts)getActivity()).player.isPlaying()) 
		{
			playerStarts = false;
			((extendLayouts)getActivity()).player.pause();
			changeToPlayButtons();
		}
	}

	/**Method to show the play button in place of the stop button */
	private void changeToPlayButtons()
	{
		try
		{
			// The catch covers the button fields while they are still null.
			buttonStopPlay.setVisibility(View.GONE);
			buttonPlay.setVisibility(View.VISIBLE);
		}
		catch (Exception e) { e.printStackTrace(); }
	}
	
	/**Method to show the stop button in place of the play button */
	private void changeToPauseButtons()
	{
		try
		{
			buttonStopPlay.setVisibility(View.VISIBLE);
			buttonPlay.setVisibility(View.GONE);
		}
		catch (Exception e) { e.printStackTrace(); }
	}
	
	/** Method which initialize the Audio Player */
	private void initializeMediaPlayer() 
	{
		// The activity owns the single player; any previous one is released first, so building or
		// switching an Audio element stops earlier audio.
		if (((extendLayouts)getActivity()).player != null) ((extendLayouts)getActivity()).player.release();
		((extendLayouts)getActivity()).player = new MediaPlayer();
		((extendLayouts)getActivity()).player.setAudioStreamType(AudioManager.STREAM_MUSIC);
		// A failed setDataSource is only printed; prepareAsync in startPlaying then throws
		// IllegalStateException, which is caught there.
		try 
		{
			((extendLayouts)getActivity()).player.setDataSource(workingElement.getLd_big_info());
		} catch (Exception e) { e.printStackTrace(); }

		((extendLayouts)getActivity()).player.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener()
		{
			@Override
			public void onBufferingUpdate(MediaPlayer mp, int percent) 
			{
				// Writes to whatever playSeekBar holds when the update arrives.
				playSeekBar.setSecondaryProgress(percent);
				Log.i("Buffering", "" + percent);
			}
		});	
		
		((extendLayouts)getActivity()).player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() 
		{
			@Override
			public void onCompletion(MediaPlayer mp)
			{
				// After completion, the next play resumes through start() instead of preparing
				// again.
				playerStarts = false;
				changeToPlayButtons();
			}
		});
	}

	/*
	 * ###################  END FUNCTION FOR AUDIO PLAYER  ###########################
	 * */

    private void updateProductPrice(){
        // Only a single remaining variant adds its surcharge, parsed with Float.valueOf: a base of
        // 20 with surcharge text 5 gives 25. Any other count falls back to the base price.
        if(tempMatrix.getVariationsArray().size() == 1) {
            VariationObject selectedVariant = tempMatrix.getVariationsArray().get(0);
            productPriceVariants = productPrice + Float.valueOf(selectedVariant.getVariationSurcharge());
        }else{
            productPriceVariants = productPrice;
        }
        element_shop_button_set_text();
    }

    private void element_shop_button_set_text(){
        // Looks up the first priceText view in the fragment layout, the one from the product price
        // element; without one, nothing is shown.
        TextView priceText = (TextView)mainLayout.findViewById(R.id.priceText);

        if(priceText != null) {
            String oldPrice = priceText.getText().toString();
            // Uses two decimals, English format and the business currency from get_ess_currency,
            // not the element's own currency.
            String adjustedPrice = String.format(Locale.ENGLISH, "%.2f %s", productPriceVariants, BizProperty.get_ess_currency());

            priceText.setText(adjustedPrice);

            // The notice appears only when the text changes, for example from 20.00 to 25.00 in
            // the same currency.
            if(!oldPrice.equals(adjustedPrice)){
                Toast.makeText(getActivity(), getResources().getString(R.string.menu_label_392), Toast.LENGTH_LONG).show();
            }
        }
    }

	/**
	 * Module 3's app bar height, saved in onResume and restored in onPause; it is 0 until onResume
	 * has run.
	 */
	private int headerHeight;
	@Override
	public void onPause()
	{

		// WebView.onPause is reached by reflection for both inherited web views, pausing their
		// content; failures are only logged.
		if (webView != null) {
			try {
				Class.forName("android.webkit.WebView").getMethod("onPause", (Class[]) null).invoke(webView, (Object[]) null);
			} catch (Exception e) {
				if(e.getMessage() != null){Log.e("error", e.getMessage());}
			}
		}

		if (webViewAudio != null) {
			try {
				Class.forName("android.webkit.WebView").getMethod("onPause", (Class[]) null).invoke(webViewAudio, (Object[]) null);
			} catch (Exception e) {
				if(e.getMessage() != null){Log.e("error", e.getMessage());}
			}
		}

		// Gives module 3's app bar back the height it had before onResume enlarged it.
		if (modID.equals("3")) {
			AppBarLayout appbar = (AppBarLayout)getActivity().findViewById(R.id.appbar);
			((CoordinatorLayout.LayoutParams)appbar.getLayoutParams()).height = headerHeight;
		}

		super.onPause();
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Undoes what onCreateView changed in the activity for the same three modules.
		if (modID.equals("9") || modID.equals("3") || modID.equals("29")) {
			showTopMenuButtons();
			if(getActivity()!= null) {
				LinearLayout floatingspace = (LinearLayout)getActivity().findViewById(R.id.floatingspace);
				if(floatingspace != null) {floatingspace.setVisibility(View.VISIBLE);}
			}
		}

		// Hides the floating cart button that element_shop_button made visible.
		getActivity().findViewById(R.id.floatingButton).setVisibility(View.GONE);
	}

	@Override
	public void onResume()
	{
		super.onResume();

		// Saves the current app bar height before enlarging it to 220 dp, so onPause can restore
		// it.
		if (modID.equals("3")) {
			if (getActivity() != null) {
				AppBarLayout appbar = (AppBarLayout)getActivity().findViewById(R.id.appbar);
				headerHeight = ((CoordinatorLayout.LayoutParams)appbar.getLayoutParams()).height;
				((CoordinatorLayout.LayoutParams)appbar.getLayoutParams()).height = appHelpers.convertDpToPx(220);

			}
		}
	}

	/***
	 * function that handle all coming messages
	 */
	private static class mainHandler extends Handler
	{
		/**
		 * The handler is static and holds the fragment weakly, so queued messages do not keep the
		 * fragment alive after it is gone.
		 */
		private final WeakReference<Info_Fragment> myClassWeakReference;
		public mainHandler(Info_Fragment myClassInstance) {myClassWeakReference = new WeakReference<>(myClassInstance);}
		@Override
		public void handleMessage(Message msg) 
		{
			Info_Fragment myClass = myClassWeakReference.get();
			// A screen the user has left meanwhile takes no result; it loads again if it comes back.
			if(myClass != null && myClass.isAdded()) 
			{
				// The what-codes: 0 shows apiError and leaves the screen; 1 and 2 draw the stored
				// levels with fillList, 2 inside a try; 3 runs fillListOnline.
				if (msg.what == 0)
				{
					appHelpers.mess(myClass.activity,  (ViewGroup) myClass.activity.findViewById(R.id.custom_toast_layout_id), myClass.apiError, "error");
					((extendLayouts)myClass.getActivity()).globalGoBack(true);
				}
				
				if (msg.what == 1)
				{
					myClass.fillList();
				}
				
				if (msg.what == 2)
				{
					try
					{
						myClass.fillList();
					}
					catch (Exception e) { e.printStackTrace(); }
				}

				if (msg.what == 3)
				{
					myClass.fillListOnline();
				}
				
				super.handleMessage(msg); 
			}
		}
	}


	@Override
	public void getJSON(int requestCode,  String responseString)
	{
		// Every result first goes to the base class; only code 88, the one element_PDF gives
		// downloadClass, is handled here.
		super.getJSON(requestCode, responseString);

		if (requestCode == 88)
		{
			// A null response shows the communication error; otherwise the response string is
			// passed to documentsManager as a pdf document.
			if (responseString != null)
			{
				documentsManager.openDocument(responseString, "pdf", getActivity());
			}
			else
			{
				appHelpers.mess(getActivity(),  (ViewGroup) mainLayout.findViewById(R.id.custom_toast_layout_id), getResources().getString(R.string.comunication_error), "error");
			}
		}
	}

}

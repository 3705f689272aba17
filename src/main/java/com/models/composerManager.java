/*
 * Manages the content elements of a module level in an admin editor. It loads, saves, hides and
 * deletes elements through app_admin.php requests, turns server JSON into PTBizLevelData objects
 * and back, and builds a preview View for each element type. Editing follows a fixed order:
 * fillFormFields inflates a form and has appManager fill masterFieldsArray, then updateComposerUi
 * checks that form, runs a type-specific step and copies the field values into both the tapped
 * preview view and its PTBizLevelData. Every request names this object as its callback, so each
 * answer comes back through getJSON, which handles the video thumbnail itself and then passes the
 * response on to the OnTaskComplete listener. The state shared between these steps lives in
 * dataLayout, clickedElement and appManager's static fields.
 */
package com.models;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Shader;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.PaintDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.text.Layout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meldeto.ViewPagerAdapter;
import com.lormeDex.MyApp;
import com.biz.dataManagement.BizInfo;
import com.biz.dataManagement.PTAppData;
import com.biz.dataManagement.PTBizLevelData;
import com.biz.dataManagement.PTField;
import com.global.PaptapApplication;
import com.global.globalConstants;
import com.paptap.R;
import com.squareup.picasso.Picasso;
import com.viewpagerindicator.CirclePageIndicator;

import devTools.apiClass;
import devTools.appHelpers;
import devTools.myImageLoader;

import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ui.objects.AspectRatioImageView;

import user.userData;

/**
 * Implements apiClass.OnJsonComplete so that each apiClass created below can hand its result to
 * getJSON together with the request code it was built with.
 */
public class composerManager implements apiClass.OnJsonComplete {

    /**
     * Request code for the video thumbnail lookup started by setupVideoElement; getJSON compares
     * against it to store the returned thumbnail before forwarding the response like any other.
     */
    private static final int GET_VIMEO_THUMB = 30;
    public PTAppData appData;
    /**
     * Supplies the app id put into most request URLs and the theme colors and theme name used by
     * every element builder, so it must be non-null before any of those methods run.
     */
    private PTAppData bizObject;
    /**
     * Receives every response from getJSON, whatever its request code, so it must be set before
     * any request is sent.
     */
    private OnTaskComplete listener;
    /**
     * Used to find the popup and toast views, read string resources and inflate form rows;
     * hideElement and the delete methods also cast it to MyApp, so it must be that type for them.
     */
    private Activity activity;
    // working with forms
    private LinearLayout dataLayout; // here we add dynamic fields (elements)
    /**
     * Preview view last passed to updateComposerUi. Its tag holds the PTBizLevelData being edited,
     * and setupMapElement, setupSliderElement and the thumbnail branch of getJSON all look up
     * child views in it, so it has to be set before they run.
     */
    private View clickedElement;


    /**
     * Leaves every field null, so only getLevelDataforPost and the static JSON parsers can be used
     * on an instance built this way.
     */
    public composerManager() {}

    /**
     * Stores the three references as given; nothing here checks them for null.
     */
    public composerManager(Activity activity, PTAppData bizObject, OnTaskComplete listener) {
        this.listener = listener;
        this.activity = activity;
        this.bizObject = bizObject;
    }

    /**
     * Get levelElements from server
     *
     * @param modiId
     * @param parentId
     */
    public void getLevelData(int modiId, int parentId) {
        // Offline, no request is built and the no_internet message is shown over the activity's
        // custom toast layout instead; the same check and message guard each network method below.
        if (appHelpers.isOnline(PaptapApplication.getAppContext())) {
            // GET_LEVELS is the request code the listener later sees together with the answer.
            apiClass api = new apiClass(globalConstants.GET_LEVELS, this, PaptapApplication.getAppContext());
            // The base address is the paptapUrl session value; with modiId 5, parentId 0 and app
            // id 12 the query ends in action=getBizLevels&modId=5&parentId=0&bizid=12.
            String apiURL = String.format("%s/api/app_admin.php?action=%s&modId=%s&parentId=%s&bizid=%s",
                    appHelpers.getSession("paptapUrl", PaptapApplication.getAppContext()),
                    "getBizLevels", modiId, parentId, bizObject.getAppId());
            // Only a URL and null are passed, so no postData goes with this request, unlike the
            // save calls that add it as a third argument.
            api.execute(apiURL, null);
        } else {
            appHelpers.mess(activity, (ViewGroup) activity.findViewById(R.id.custom_toast_layout_id),
                    activity.getResources().getString(R.string.no_internet), "error");
        }
    }

    /**
     * @param modiId
     * @param postData
     */
    public void saveLevelData(int modiId, String postData) {
        // Also the last step of the list overload, which builds postData and then calls this
        // method.
        if (appHelpers.isOnline(PaptapApplication.getAppContext())) {
            apiClass api = new apiClass(globalConstants.SAVE_LEVELS, this, PaptapApplication.getAppContext());
            String apiURL = String.format("%s/api/app_admin.php?action=%s&modId=%s&bizid=%s",
                    appHelpers.getSession("paptapUrl", PaptapApplication.getAppContext()),
                    "saveBizLevels", modiId, bizObject.getAppId());
            // postData is the third argument, already converted by userData.getPostStringJson in
            // the calling overloads.
            api.execute(apiURL, null, postData);
        } else {
            appHelpers.mess(activity, (ViewGroup) activity.findViewById(R.id.custom_toast_layout_id),
                    activity.getResources().getString(R.string.no_internet), "error");
        }
    }

    /**
     * Save All Elements to server (Sort)
     *
     * @param levelList
     * @param mod_id
     * @param level
     * @param parent
     */
    public void saveLevelData(ArrayList<PTBizLevelData> levelList, int mod_id, int level, int parent) {
        // Each element becomes one JSON object in the same form getLevelDataforPost gives for a
        // single save, and the array keeps the order of levelList.
        JSONArray items = new JSONArray();
        for(PTBizLevelData levelObject: levelList) {
            JSONObject item = getLevelDataforPost(levelObject);
            items.put(item);
        }
        JSONObject postFields = new JSONObject();
        // Stays empty if any put or the conversion throws; the exception is swallowed and the save
        // below still runs with the empty string.
        String postData = "";
        try {
            postFields.put("mod_id", mod_id);
            postFields.put("level", level);
            postFields.put("parent", parent);
            // The element array is stored as its string form, so the elements value is JSON text
            // nested inside the outer object rather than a JSON array.
            postFields.put("elements", items.toString());
            postData = userData.getPostStringJson(postFields, true);
        } catch (Exception e) {
        }
        // Delegates to the modId overload, which repeats the online check and sends the request
        // with code SAVE_LEVELS.
        saveLevelData(mod_id, postData);
    }

    /**
     * Save Element to server
     *
     * @param level
     */
    public void saveLevelData(PTBizLevelData level) {
        // Unlike the list overload, the online check comes first here, so no JSON is built while
        // offline.
        if (appHelpers.isOnline(PaptapApplication.getAppContext())) {
            JSONObject jData = getLevelDataforPost(level); // get JSON data from object
            // Converted with the same true flag the list overload uses, so both save paths hand
            // over the same string format.
            String postData = userData.getPostStringJson(jData, true);
            // SAVE_ONE_LEVELS lets the listener tell a single-element save apart from a full-list
            // save.
            apiClass api = new apiClass(globalConstants.SAVE_ONE_LEVELS, this, PaptapApplication.getAppContext());
            // Only the app id is in the query; the element's row id and module id travel inside
            // the posted data as md_row_id and md_mod_id.
            String apiURL = String.format("%s/api/app_admin.php?action=%s&bizid=%s",
                    appHelpers.getSession("paptapUrl", PaptapApplication.getAppContext()),
                    "editElement", bizObject.getAppId());
            api.execute(apiURL, null, postData);
        } else {
            appHelpers.mess(activity, (ViewGroup) activity.findViewById(R.id.custom_toast_layout_id),
                    activity.getResources().getString(R.string.no_internet), "error");
        }
    }

    /**
     * Get JSON data from Element
     *
     * @param level PTBizLevelData object
     * @return JSONObject
     */
    public JSONObject getLevelDataforPost(PTBizLevelData level) {
        // Maps the Ld_ getters onto the md_ keys the server uses; getLevelFromJson reads the same
        // md_ names back, though it reads several keys, such as md_index and md_loc, that are not
        // written here.
        JSONObject item = new JSONObject();
        try {
            item.put("md_type", level.getLd_type());
            item.put("md_row_id", level.getLd_row_id());
            item.put("md_biz_id", level.getLd_biz_id());
            item.put("md_mod_id", level.getLd_mod_id());
            item.put("md_level_no", level.getLd_level_no());
            item.put("md_parent", level.getLd_parent());
            item.put("md_icon", level.getLd_icon());
            // Text values get a backslash before each double quote and are then URL-encoded as
            // UTF-8: a header of Say "hi" becomes Say \"hi\" and then Say+%5C%22hi%5C%22. A null
            // getter result throws here, and the catch below returns the object with only the keys
            // put before it.
            item.put("md_head", URLEncoder.encode(level.getLd_header().replace("\"", "\\\""), "utf-8"));
            item.put("md_desc", URLEncoder.encode(level.getLd_desc().replace("\"", "\\\""), "utf-8"));
            // For element id 30 the md_info value comes from the country field instead of
            // big_info; md_info1 to md_info5 come from the big_info fields in both cases.
            if (level.getLd_element_id() == 30) {
                item.put("md_info", URLEncoder.encode(level.getLd_country().replace("\"", "\\\""), "utf-8"));
            } else {
                item.put("md_info", URLEncoder.encode(level.getLd_big_info().replace("\"", "\\\""), "utf-8"));
            }
            item.put("md_info1", URLEncoder.encode(level.getLd_big_info1().replace("\"", "\\\""), "utf-8"));
            item.put("md_info2", URLEncoder.encode(level.getLd_big_info2().replace("\"", "\\\""), "utf-8"));
            item.put("md_info3", URLEncoder.encode(level.getLd_big_info3().replace("\"", "\\\""), "utf-8"));
            item.put("md_info4", URLEncoder.encode(level.getLd_big_info4().replace("\"", "\\\""), "utf-8"));
            item.put("md_info5", URLEncoder.encode(level.getLd_big_info5().replace("\"", "\\\""), "utf-8"));
            // The sub-image JSONObject is put as it is, not URL-encoded like the text fields
            // above.
            item.put("biz_level_img", level.getLd_sub_images());
            item.put("md_element", level.getLd_element_id());
            item.put("md_content", level.getMd_content());
        } catch (Exception e) {
            // Any failure, including a null text field or an encoding error, is only printed, so
            // callers always get a JSONObject that may lack the later keys.
            e.printStackTrace();
        }
        return item;
    }

    /**
     * Get Elements from JSONArray
     *
     * @param jsData
     * @return
     */
    public static ArrayList<PTBizLevelData> getLevelFromJson(JSONArray jsData) {
        // Same as the two-argument form with no leading empty element.
        return  getLevelFromJson(jsData, false);
    }

    /**
     * Get Elements from JSONArray
     *
     * @param jsData
     * @param addEmptyElementOnStart    if TRUE than we will create empty element and add it to the begin of list
     * @return
     */
    public static ArrayList<PTBizLevelData> getLevelFromJson(JSONArray jsData, boolean addEmptyElementOnStart) {
        ArrayList<PTBizLevelData> resultData = new ArrayList<>();

        // When true, a default PTBizLevelData sits at index 0, so the parsed elements start at
        // index 1 and every position shifts by one.
        if (addEmptyElementOnStart) {
            PTBizLevelData levelData = new PTBizLevelData();
            resultData.add(levelData);
        }

        // A JSONException from a missing key or wrong type ends the whole loop: the list keeps the
        // elements parsed before the failing one, and the failing one is not added.
        try {
            for (int i = 0; i < jsData.length(); i++) {
                JSONObject jsOneElement = jsData.getJSONObject(i);
                PTBizLevelData levelData = new PTBizLevelData();

                // Numeric fields are read as strings and parsed; a non-numeric value throws
                // NumberFormatException, which the JSONException catch below does not handle, so
                // it reaches the caller.
                levelData.setLd_row_id(Integer.parseInt(jsOneElement.getString("md_row_id")));
                levelData.setLd_biz_id(Integer.parseInt(jsOneElement.getString("md_biz_id")));
                levelData.setLd_mod_id(Integer.parseInt(jsOneElement.getString("md_mod_id")));
                levelData.setLd_level_no(Integer.parseInt(jsOneElement.getString("md_level_no")));
                levelData.setLd_parent(Integer.parseInt(jsOneElement.getString("md_parent")));
                levelData.setLd_index(Integer.parseInt(jsOneElement.getString("md_index")));
                levelData.setLd_icon(jsOneElement.getString("md_icon"));
                levelData.setLd_header(jsOneElement.getString("md_head"));
                levelData.setLd_desc(jsOneElement.getString("md_desc"));
                levelData.setLd_location(jsOneElement.getString("md_loc"));
                levelData.setLd_date(jsOneElement.getString("md_date"));
                // Undoes backslash escaping: the first regex turns \' into ' and the second turns
                // \" into ", so It\'s a \"test\" becomes It's a "test". md_info1 to md_info5 and
                // md_country get the same treatment; header and description do not.
                levelData.setLd_big_info(jsOneElement.getString("md_info").replaceAll("\\\\\'", "\'").replaceAll("\\\\\"", "\""));
                levelData.setLd_big_info1(jsOneElement.getString("md_info1").replaceAll("\\\\\'", "\'").replaceAll("\\\\\"", "\""));
                levelData.setLd_big_info2(jsOneElement.getString("md_info2").replaceAll("\\\\\'", "\'").replaceAll("\\\\\"", "\""));
                levelData.setLd_big_info3(jsOneElement.getString("md_info3").replaceAll("\\\\\'", "\'").replaceAll("\\\\\"", "\""));
                levelData.setLd_big_info4(jsOneElement.getString("md_info4").replaceAll("\\\\\'", "\'").replaceAll("\\\\\"", "\""));
                levelData.setLd_big_info5(jsOneElement.getString("md_info5").replaceAll("\\\\\'", "\'").replaceAll("\\\\\"", "\""));
                levelData.setLd_country(jsOneElement.getString("md_country").replaceAll("\\\\\'", "\'").replaceAll("\\\\\"", "\""));
                levelData.setLd_score(jsOneElement.getString("md_score"));
                levelData.setLd_price(jsOneElement.getString("md_price"));
                // The child count arrives under the key cnt rather than an md_ name.
                levelData.setLd_childCount(Integer.parseInt(jsOneElement.getString("cnt")));
                levelData.setLd_nextViewType(jsOneElement.getString("md_next_view"));
                levelData.setLd_type(jsOneElement.getString("md_type"));
                // biz_level_img must hold a JSON object; any other value makes this cast throw
                // ClassCastException, which the JSONException catch does not handle either.
                levelData.setLd_sub_images(((JSONObject) jsOneElement.get("biz_level_img")));
                levelData.setBool1(Integer.parseInt(jsOneElement.getString("md_bool1")));
                levelData.setBool2(Integer.parseInt(jsOneElement.getString("md_bool2")));
                // md_icon fills both the icon and the first-image field.
                levelData.setMd_first_img(jsOneElement.getString("md_icon"));
                levelData.setMd_link(jsOneElement.getString("md_link"));
                levelData.setLd_old_price(jsOneElement.getString("md_original_price"));
                levelData.setLd_element_id(jsOneElement.getInt("md_element"));
                // Only the exact string 1 marks the element as visible; 0, an empty string or any
                // other value gives false.
                levelData.setVisible(jsOneElement.getString("md_visible_element").equals("1"));
                levelData.setMd_content(jsOneElement.getInt("md_content"));
                levelData.setMd_photos(jsOneElement.getInt("md_photos"));
                levelData.setMd_albums(jsOneElement.getInt("md_albums"));
                levelData.setMd_folders(jsOneElement.getInt("md_folders"));
                levelData.setMd_videos(jsOneElement.getInt("md_videos"));

                resultData.add(levelData);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Never null: on an empty array it holds nothing, or just the leading empty element when
        // addEmptyElementOnStart is true.
        return resultData;
    }

    /**
     * Get UI Element for Element
     *
     * @param levelData
     * @return
     */
    public View getUIElement(PTBizLevelData levelData) {
        // Stays null for any type not listed below, so callers must check the result; a null type
        // string makes the switch itself throw.
        View view = null;
        // Each builder tags its root view with levelData, which is how updateComposerUi later gets
        // the element back from the tapped view; child TextViews are tagged with the md_ key whose
        // value they show.
        switch (levelData.getLd_type()) {
            case "Image":
                view = elementImage(levelData);
                break;
            case "Image_Free":
                view = elementImageFree(levelData);
                break;
            case "Paragraph":
                view = elementParagraph(levelData);
                break;
            case "Video":
                view = elementVideo(levelData);
                break;
            case "large_text":
                view = elementLargeText(levelData);
                break;
            case "quote":
                view = elementQuote(levelData);
                break;
            case "Phone":
                view = elementPhone(levelData);
                break;
            case "Web_Link":
                view = elementWebLink(levelData);
                break;
            case "PDF":
                view = elementPdf(levelData);
                break;
            case "Map":
                view = elementMap(levelData);
                break;
            case "Audio":
                view = elementAudio(levelData);
                break;
            case "Slider":
                view = elementSlider(levelData);
                break;
        }
        return view;
    }

    /**
     * Fill Forms
     *
     * @param level
     */
    public void fillFormFields(PTBizLevelData level) {
        // Must run before updateComposerUi, which reads dataLayout and
        // appManager.masterFieldsArray as set up here.
        LinearLayout popupData = activity.findViewById(R.id.popupData);
        // Passing true attaches the inflated form to popupData, so elementsWrapper can be found
        // inside it right away.
        LayoutInflater.from(activity).inflate(R.layout.admin_popup_elements, popupData, true);
        dataLayout = popupData.findViewById(R.id.elementsWrapper);
        // appManager keeps a static reference to the same wrapper, so the two classes share this
        // one layout.
        appManager.dataLayout = dataLayout;

        ArrayList<Object> sizes = appHelpers.getScreenSize(activity);
        // The wrapper's layout params must be FrameLayout params, which means its parent in the
        // inflated form is a FrameLayout.
        int layoutWrapperMargins = ((FrameLayout.LayoutParams) dataLayout.getLayoutParams()).leftMargin;
        // Form width is the first entry of getScreenSize minus the left margin counted twice; a
        // 1080-pixel screen with a 24-pixel margin gives 1032. The right margin is not read.
        appManager.layoutWrapperWidth = ((int) sizes.get(0)) - layoutWrapperMargins * 2;

        // Fills appManager.masterFieldsArray for this element; the loop below, updateComposerUi
        // and the setup methods all walk that array.
        appManager.fillElementFieldsArray(level);
        // Clears appManager.hideElements left over from a previous form before new rows are built.
        appManager.hideElements.clear();
        for (int i = 0; i < appManager.masterFieldsArray.size(); i++) {
            PTField field = appManager.masterFieldsArray.get(i);

            // Each field names its row layout by resource name; getIdentifier returns 0 when no
            // such layout exists, so those fields get no row but stay in masterFieldsArray.
            int resourceId = activity.getResources().getIdentifier(field.getUiElement(), "layout", activity.getPackageName());
            if (resourceId > 0) {
                View vi = activity.getLayoutInflater().inflate(resourceId, null);
                // appManager.fillView binds the field into the inflated row before it is appended,
                // so rows appear in array order.
                dataLayout.addView(appManager.fillView(vi, field, activity));
            }
        }
    }

    /**
     * Update data and UI after form saved.
     *
     * @param element
     * @return TRUE if form valid and All Good, else - FALSE
     */
    public boolean updateComposerUi(View element) {
        // Stored for setupMapElement, setupSliderElement and the later thumbnail answer in
        // getJSON, which all look up views inside it.
        clickedElement = element;
        // The tag must be the PTBizLevelData set by one of the element builders; the type switch
        // below reads it.
        PTBizLevelData level = (PTBizLevelData) clickedElement.getTag();
        // saveForm is given the form wrapper and answers with a code string; -1 to -4 each pick an
        // error message below and leave both the preview and the element untouched.
        String response = appManager.saveForm(dataLayout,"");
        switch (response) {
            case "-1":
                appHelpers.mess(activity, (ViewGroup) activity.findViewById(R.id.custom_toast_layout_id),
                        activity.getResources().getString(R.string.fill_required_fields), "error", false);
                break;
            case "-2":
                appHelpers.mess(activity, (ViewGroup) activity.findViewById(R.id.custom_toast_layout_id),
                        activity.getResources().getString(R.string.wrong_mail_format), "error", false);
                break;
            case "-3":
                appHelpers.mess(activity, (ViewGroup) activity.findViewById(R.id.custom_toast_layout_id),
                        activity.getResources().getString(R.string.menu_label_254), "error", false);
                break;
            case "-4":
                appHelpers.mess(activity, (ViewGroup) activity.findViewById(R.id.custom_toast_layout_id),
                        activity.getResources().getString(R.string.wrong_url), "error", false);
                break;
            // Any other answer goes on to the type-specific steps.
            default:
                boolean allGood = true;
                // Only Video, Map and Slider have an extra step; every other type keeps allGood
                // true.
                switch (level.getLd_type()) { // update UI for all changes (and check forms)
                    case "Video":
                        allGood = setupVideoElement();
                        break;
                    case "Map":
                        allGood = setupMapElement();
                        break;
                    case "Slider":
                        allGood = setupSliderElement();
                        break;
                }
                // When a step fails, response keeps the saveForm answer and nothing is copied into
                // the preview view or the element.
                if (allGood) {
                    response = "1";
                    // Fields are matched to preview views through the tags set by the element
                    // builders, which equal the field's server name, for example md_desc on a
                    // paragraph header.
                    for (int i = 0; i < appManager.masterFieldsArray.size(); i++) {
                        PTField field = appManager.masterFieldsArray.get(i);
                        View formField = clickedElement.findViewWithTag(field.getServerName());
                        if (formField != null) {
                            // Field types other than those below still reach updateLevelData when
                            // they have a server name.
                            switch (field.getType()) {
                                case "text":
                                case "bigtext":
                                    ((TextView) formField).setText(field.getValue());
                                    // An emptied text field hides its view, the same rule the
                                    // builders apply when an element is first shown.
                                    if (field.getValue().isEmpty()) {
                                        formField.setVisibility(View.GONE);
                                    } else {
                                        formField.setVisibility(View.VISIBLE);
                                    }
                                    break;
                                // Takes the first combo entry's value as the element's md_desc.
                                case "pdf":
                                    if (field.getComboData() != null)
                                        updateLevelData(level, "md_desc", field.getComboData().get(0).getValue());
                                    break;
                                // Copies the drawable picked in the form onto the preview image,
                                // found through its md_pic tag.
                                case "image":
                                    if (field.getImage() != null)
                                        ((ImageView) formField).setImageDrawable(field.getImage().getDrawable());
                                    break;
                            }
                        }
                        // Every field with a server name is written into the element whether or
                        // not a preview view was found for it; fields with an empty server name
                        // are skipped.
                        if (!field.getServerName().isEmpty()) {
                            updateLevelData(level, field.getServerName(), field.getValue());
                        }
                    }
                }
                break;
        }
        // The success branch sets response to 1 after copying, so a full copy returns true, while
        // each of the four error codes returns false.
        return response.equals("1");
    }

    /**
     * Check if URL is from Vimeo and Youtube and Get Thumb Image
     *
     * @return TRUE it is a Youtube or Vimeo video else - FALSE
     */
    private boolean setupVideoElement() {
        // lets check url for video
        boolean allGood = true;
        PTField field;
        for (int i = 0; i < appManager.masterFieldsArray.size(); i++) {
            field = appManager.masterFieldsArray.get(i);
            // Only the md_info field is checked. Lowercasing makes the match ignore case, so a
            // value containing YouTu.be passes through youtu.be; if there is no md_info field the
            // method returns true without a request.
            if (field.getServerName().equals("md_info")) {
                // check it is Vimeo or Youtube Video or not
                if (field.getValue().toLowerCase().contains("vimeo")
                    || field.getValue().toLowerCase().contains("youtube")
                    || field.getValue().toLowerCase().contains("youtu.be")) {

                    // The answer is handled later in getJSON under GET_VIMEO_THUMB, where it
                    // replaces sub-image 1 of the clicked element.
                    apiClass api = new apiClass(GET_VIMEO_THUMB, this, PaptapApplication.getAppContext());
                    // The whole video URL goes through Uri.encode so it fits as one query value.
                    String apiURL = String.format("%s/api/app_admin.php?action=%s&url=%s",
                            appHelpers.getSession("paptapUrl", PaptapApplication.getAppContext()),
                            "getVideoThumbnail",
                            Uri.encode(field.getValue()));
                    api.execute(apiURL, null);
                } else {
                    appHelpers.mess(activity, (ViewGroup) activity.findViewById(R.id.custom_toast_layout_id),
                            activity.getResources().getString(R.string.wrong_video_url), "error", false);
                    // Returning false makes updateComposerUi skip copying the form values, so the
                    // element keeps its old data after the wrong_video_url message.
                    return false;
                }
            }
        }
        // allGood is never changed, so reaching this line always means true.
        return allGood;
    }

    /**
     * Update Google MAP Address after change
     *
     * @return TRUE all good
     */
    private boolean setupMapElement() {
        // lets create address
        String address = "";
        // Starts empty so the first non-empty part gets no leading separator.
        String saperator = "";
        PTField field;
        for(int i = 0; i < appManager.masterFieldsArray.size(); i++) {
            field = appManager.masterFieldsArray.get(i);
            // Parts are joined in masterFieldsArray order, not by key name; empty values are
            // skipped and leave the separator as it was.
            if (field.getServerName().equals("md_country")
                    ||field.getServerName().equals("md_info1") || field.getServerName().equals("md_info2") || field.getServerName().equals("md_info3")
                    || field.getServerName().equals("md_info4") || field.getServerName().equals("md_info5")) {
                if (!field.getValue().isEmpty()) {
                    // Example in that order: md_info1 10 Main St, md_info2 Springfield, md_info3
                    // 12345 and md_info4 Country give 10 Main St, Springfield, 12345 Country,
                    // since only the part after md_info3 is joined with a space.
                    address = String.format("%s%s%s", address, saperator, field.getValue());
                    if (field.getServerName().equals("md_info3")) { // the value after md_info3 is separated by a space
                        saperator = " ";
                    } else {
                        saperator = ", ";
                    }
                }
            }
        }

        // Only the preview text changes here; the element's own fields are written afterwards by
        // updateComposerUi through updateLevelData.
        TextView locationAddress = clickedElement.findViewById(R.id.locationAddress);
        locationAddress.setText(address);
        // Always true, so a map form is never rejected at this step.
        return true;
    }

    /**
     * Update Slider Images after change
     *
     * @return
     */
    private boolean setupSliderElement() {

        // The adapter must be the ViewPagerAdapter set in elementSlider.
        ViewPager viewPager = clickedElement.findViewById(R.id.pager);
        ViewPagerAdapter sliderAdapter = (ViewPagerAdapter) viewPager.getAdapter();

        JSONArray itemsList = new JSONArray();
        PTField field;

        for (int i = 0; i < appManager.masterFieldsArray.size(); i++) {
            field = appManager.masterFieldsArray.get(i);
            // Any server name containing md_pic counts, md_pic itself and md_pic1 to md_pic10
            // alike; fields with empty values are left out of the new list.
            if (field.getServerName().contains("md_pic")  && !field.getValue().isEmpty()) {
                // change index for correct work with tags
                String tagName = String.format("md_pic%s", i + 1);
                // When the row holding that view carries a tag, that tag becomes the slide value;
                // otherwise the field value does. A tag that matches no view makes findViewWithTag
                // return null and this line throw.
                if (((LinearLayout) dataLayout.findViewWithTag(tagName).getParent()).getTag() != null) {
                    itemsList.put(((LinearLayout) dataLayout.findViewWithTag(tagName).getParent()).getTag());
                } else {
                    itemsList.put(field.getValue());
                }
            }
        }
        // Unlike elementSlider, which skips sub-image 1, this list is built from every md_pic
        // field that has a value.
        sliderAdapter.itemsList = itemsList;
        sliderAdapter.notifyChange();
        return true;
    }

    /**
     * Update Element after change
     *
     * @param level         element object
     * @param serverName    field name from server
     * @param value         value for data to be changed
     */
    private void updateLevelData(PTBizLevelData level, String serverName, Object value) {
        // Picture and PDF keys write into this object; text keys use the setters instead, and
        // names not listed below are ignored.
        JSONObject biz_lvl_img = level.getLd_sub_images();

        // Picture keys are shifted by one: md_pic goes to key 1 and md_picN to key N+1, so md_pic4
        // lands in 5; md_pdf also writes key 1.
        switch (serverName) {
            case "md_head":
                level.setLd_header((String) value);
                break;
            case "md_desc":
                level.setLd_desc((String) value);
                break;
            case "md_country":
                level.setLd_country((String) value);
                break;
            case "md_info":
                level.setLd_big_info((String) value);
                break;
            case "md_info1":
                level.setLd_big_info1((String) value);
                break;
            case "md_info2":
                level.setLd_big_info2((String) value);
                break;
            case "md_info3":
                level.setLd_big_info3((String) value);
                break;
            case "md_info4":
                level.setLd_big_info4((String) value);
                break;
            case "md_info5":
                level.setLd_big_info5((String) value);
                break;
            // working with Slider and changed images
            case "md_pic":
                // In every picture case a tag on the row holding the form view wins over value,
                // the same rule setupSliderElement applies to slides; JSON errors are only
                // printed.
                try {
                    if (((LinearLayout) dataLayout.findViewWithTag("md_pic").getParent()).getTag() != null) {
                        biz_lvl_img.put("1", ((LinearLayout) dataLayout.findViewWithTag("md_pic").getParent()).getTag());
                    } else {
                        biz_lvl_img.put("1", value);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case "md_pic1":
                try {
                    if (((LinearLayout) dataLayout.findViewWithTag("md_pic1").getParent()).getTag() != null) {
                        biz_lvl_img.put("2", ((LinearLayout) dataLayout.findViewWithTag("md_pic1").getParent()).getTag());
                    } else {
                        biz_lvl_img.put("2", value);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case "md_pic2":
                try {
                    if (((LinearLayout) dataLayout.findViewWithTag("md_pic2").getParent()).getTag() != null) {
                        biz_lvl_img.put("3", ((LinearLayout) dataLayout.findViewWithTag("md_pic2").getParent()).getTag());
                    } else {
                        biz_lvl_img.put("3", value);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case "md_pic3":
                try {
                    if (((LinearLayout) dataLayout.findViewWithTag("md_pic3").getParent()).getTag() != null) {
                        biz_lvl_img.put("4", ((LinearLayout) dataLayout.findViewWithTag("md_pic3").getParent()).getTag());
                    } else {
                        biz_lvl_img.put("4", value);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case "md_pic4":
                try {
                    if (((LinearLayout) dataLayout.findViewWithTag("md_pic4").getParent()).getTag() != null) {
                        biz_lvl_img.put("5", ((LinearLayout) dataLayout.findViewWithTag("md_pic4").getParent()).getTag());
                    } else {
                        biz_lvl_img.put("5", value);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case "md_pic5":
                try {
                    if (((LinearLayout) dataLayout.findViewWithTag("md_pic5").getParent()).getTag() != null) {
                        biz_lvl_img.put("6", ((LinearLayout) dataLayout.findViewWithTag("md_pic5").getParent()).getTag());
                    } else {
                        biz_lvl_img.put("6", value);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case "md_pic6":
                try {
                    if (((LinearLayout) dataLayout.findViewWithTag("md_pic6").getParent()).getTag() != null) {
                        biz_lvl_img.put("7", ((LinearLayout) dataLayout.findViewWithTag("md_pic6").getParent()).getTag());
                    } else {
                        biz_lvl_img.put("7", value);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case "md_pic7":
                try {
                    if (((LinearLayout) dataLayout.findViewWithTag("md_pic7").getParent()).getTag() != null) {
                        biz_lvl_img.put("8", ((LinearLayout) dataLayout.findViewWithTag("md_pic7").getParent()).getTag());
                    } else {
                        biz_lvl_img.put("8", value);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case "md_pic8":
                try {
                    if (((LinearLayout) dataLayout.findViewWithTag("md_pic8").getParent()).getTag() != null) {
                        biz_lvl_img.put("9", ((LinearLayout) dataLayout.findViewWithTag("md_pic8").getParent()).getTag());
                    } else {
                        biz_lvl_img.put("9", value);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case "md_pic9":
                try {
                    if (((LinearLayout) dataLayout.findViewWithTag("md_pic9").getParent()).getTag() != null) {
                        biz_lvl_img.put("10", ((LinearLayout) dataLayout.findViewWithTag("md_pic9").getParent()).getTag());
                    } else {
                        biz_lvl_img.put("10", value);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case "md_pic10":
                try {
                    if (((LinearLayout) dataLayout.findViewWithTag("md_pic10").getParent()).getTag() != null) {
                        biz_lvl_img.put("11", ((LinearLayout) dataLayout.findViewWithTag("md_pic10").getParent()).getTag());
                    } else {
                        biz_lvl_img.put("11", value);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            // Shares key 1 with md_pic, so if both fields exist the one later in masterFieldsArray
            // order decides the stored value.
            case "md_pdf":
                try {
                    biz_lvl_img.put("1", value);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    // UI Elements
    /**
     * Get Image Element UI
     *
     * @param levelData
     * @return
     */
    private View elementImage(PTBizLevelData levelData) {
        // Inflated with the application context, while the image loader gets the activity.
        View view = View.inflate(PaptapApplication.getAppContext(), R.layout.element_image, null);
        myImageLoader imageLoader = new myImageLoader(activity);

        AspectRatioImageView imageFile =  view.findViewById(R.id.imageFile);
        // md_pic matches the image field's server name, so updateComposerUi can copy a newly
        // picked drawable onto this view.
        imageFile.setTag("md_pic");

        // Sub-image key 1 holds the file name; it is appended to paptapUrl/bizImages/ and passed
        // to returnImageURL together with the bare name.
        try {
            JSONObject biz_lvl_img = levelData.getLd_sub_images();
            // Requested at 320 by 177 with bizImages/ plus the biz id as the folder argument and
            // false as the last flag, which elementImageFree sets to true.
            imageLoader.DisplayImage(
                    appHelpers.returnImageURL(String.format("%s/bizImages/%s", appHelpers.getSession("paptapUrl", activity), biz_lvl_img.getString("1")), biz_lvl_img.getString("1")),
                    activity,
                    imageFile,
                    String.format("bizImages/%s", levelData.getLd_biz_id()),
                    320,
                    177,
                    false
            );
        } catch (Exception e) {
            // A missing key 1 or loader failure is only logged, and the view is still returned,
            // tagged, without an image.
            if (e.getMessage() != null)
                Log.e("error", e.getMessage());
        }
        view.setTag(levelData); // added tag data to correct work with click on edit/delete element
        return view;
    }

    /**
     * Get Image Element UI
     *
     * @param levelData
     * @return
     */
    private View elementImageFree(PTBizLevelData levelData) {
        // Same layout as elementImage, but the image view gets no md_pic tag; it is only tagged
        // when the source is a full URL.
        View view = View.inflate(PaptapApplication.getAppContext(), R.layout.element_image, null);
        myImageLoader imageLoader = new myImageLoader(activity);

        AspectRatioImageView imageFile =  view.findViewById(R.id.imageFile);

        try {
            JSONObject biz_lvl_img = levelData.getLd_sub_images();
            // A value starting with http is used as a full address: it becomes the image view's
            // tag and is loaded with DisplayLiveFullImage. Any other value is treated as a file
            // name on the server, as in elementImage.
            if (biz_lvl_img.getString("1").startsWith("http")) {
                imageFile.setTag(biz_lvl_img.getString("1"));
                imageLoader.DisplayLiveFullImage(
                        biz_lvl_img.getString("1"),
                        activity,
                        imageFile
                );
            } else {
                // Same URL building and 320 by 177 size as elementImage, with true as the last
                // loader flag.
                String imgURL = appHelpers.returnImageURL(String.format("%s/bizImages/%s", appHelpers.getSession("paptapUrl", activity), biz_lvl_img.getString("1")), biz_lvl_img.getString("1"));
                imageLoader.DisplayImage(
                        imgURL,
                        activity,
                        imageFile,
                        String.format("bizImages/%s", levelData.getLd_biz_id()),
                        320,
                        177,
                        true
                );
            }
        } catch (Exception e) {
            if (e.getMessage() != null)
                Log.e("error", e.getMessage());
        }
        view.setTag(levelData); // added tag data to correct work with click on edit/delete element
        return view;
    }

    /**
     * Get Paragraph Element UI
     *
     * @param levelData
     * @return
     */
    private View elementParagraph(PTBizLevelData levelData) {
        View view = View.inflate(PaptapApplication.getAppContext(), R.layout.element_paragraph, null);

        TextView headerText = view.findViewById(R.id.headerText);
        // The header shows the description field and the body shows big_info; the tags record
        // those md_ keys so form edits land on the right text view.
        headerText.setTag("md_desc");
        TextView descriptionText = view.findViewById(R.id.descriptionText);
        descriptionText.setTag("md_info");

        // Color.parseColor throws IllegalArgumentException for a color string it cannot parse, so
        // the theme colors must be valid color strings here and in every builder below.
        headerText.setTextColor(Color.parseColor(bizObject.getTheme_color_2()));
        // Empty or null texts hide their view instead of leaving a blank line.
        if (!appHelpers.isNullOrEmpty(levelData.getLd_desc())) {
            headerText.setText(levelData.getLd_desc());
        } else {
            headerText.setVisibility(View.GONE);
        }

        descriptionText.setTextColor(Color.parseColor(bizObject.getTheme_color_2()));
        if (!appHelpers.isNullOrEmpty(levelData.getLd_big_info())) {
            descriptionText.setText(levelData.getLd_big_info());
        } else {
            descriptionText.setVisibility(View.GONE);
        }

        view.setTag(levelData); // added tag data to correct work with click on edit/delete element
        return view;
    }

    /**
     * Get Video Element UI
     *
     * @param levelData
     * @return
     */
    private View elementVideo(PTBizLevelData levelData) {
        View view = View.inflate(PaptapApplication.getAppContext(), R.layout.element_video, null);
        myImageLoader imageLoader = new myImageLoader(activity);

        TextView headerText = view.findViewById(R.id.headerText);
        headerText.setTag("md_desc");
        // The header shows the description field under the md_desc tag, hidden when empty like the
        // paragraph header.
        headerText.setTextColor(Color.parseColor(bizObject.getTheme_color_2()));
        if (!appHelpers.isNullOrEmpty(levelData.getLd_desc())) {
            headerText.setText(levelData.getLd_desc());
        } else {
            headerText.setVisibility(View.GONE);
        }

        RelativeLayout videoContainer = view.findViewById(R.id.videoContainer);
        // The container uses the transColor form of theme color 2, while the inner video row uses
        // plain theme color 4.
        videoContainer.setBackgroundColor(appHelpers.transColor(bizObject.getTheme_color_2()));

        LinearLayout videoElement = view.findViewById(R.id.videoElement);
        videoElement.setBackgroundColor(Color.parseColor(bizObject.getTheme_color_4()));

        ImageView thumbImg = view.findViewById(R.id.thumbImg);
        ImageView shareVideo = view.findViewById(R.id.shareVideo);
        // The share icon's address uses bizObject's full theme name, but its folder argument uses
        // the theme name from BizInfo.BizProperty.themeObject, unlike the other icons in this
        // class.
        imageLoader.DisplaySVG(String.format("%s/templates/%s/share.svg", appHelpers.getSession("themeUrl", activity), bizObject.getBiz_theme_name_full()),
                "share.svg",
                shareVideo,
                String.format("theme/%s", BizInfo.BizProperty.themeObject.getBiz_theme_name()),
                bizObject.getTheme_color_3(),
                36,
                36);

        try {
            // Sub-image key 1 holds the thumbnail address; getJSON replaces it after a video URL
            // is edited.
            String url = levelData.getLd_sub_images().get("1").toString();
            // The file name is the text after the last slash: a/b/thumb.jpg gives thumb.jpg, and a
            // value with no slash is used whole because lastIndexOf returns -1.
            String fileName = url.substring(url.lastIndexOf('/') + 1, url.length());
            imageLoader.DisplayImage(
                    levelData.getLd_sub_images().get("1").toString(),
                    activity,
                    thumbImg,
                    String.format("bizImages/%s", levelData.getLd_biz_id()),
                    320,
                    177,
                    fileName,
                    true,
                    R.drawable.gallery_placeholder);
        } catch (Exception e) {
            if (e.getMessage() != null)
                Log.e("error", e.getMessage());
        }
        view.setTag(levelData); // added tag data to correct work with click on edit/delete element
        return view;
    }

    /**
     * Get Large Text Element UI
     *
     * @param levelData
     * @return
     */
    private View elementLargeText(PTBizLevelData levelData) {
        View view = View.inflate(PaptapApplication.getAppContext(), R.layout.element_large_text, null);

        // The heart appears only when no next view type is set and the module id is 3.
        if (levelData.getLd_nextViewType().isEmpty()) { // show heart button
            if (levelData.getLd_mod_id() == 3) {
                View heart = view.findViewById(R.id.heartButtonInner);
                heart.setVisibility(View.VISIBLE);
            }
        }

        TextView headerText = view.findViewById(R.id.headerText);
        // Here the header shows big_info and the description shows the description field, the
        // reverse of elementParagraph, and the tags follow that.
        headerText.setTag("md_info");
        TextView descriptionText = view.findViewById(R.id.descriptionText);
        descriptionText.setTag("md_desc");
        // Simple line breaking needs API 23 (M); older devices keep their default strategy.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            headerText.setBreakStrategy(Layout.BREAK_STRATEGY_SIMPLE);
            descriptionText.setBreakStrategy(Layout.BREAK_STRATEGY_SIMPLE);
        }
        headerText.setTextColor(Color.parseColor(bizObject.getTheme_color_2()));
        if (!appHelpers.isNullOrEmpty(levelData.getLd_big_info())) {
            headerText.setText(levelData.getLd_big_info());
        }else {
            headerText.setVisibility(View.GONE);
        }
        // The description uses theme color 3, the header theme color 2.
        descriptionText.setTextColor(Color.parseColor(bizObject.getTheme_color_3()));
        if (!appHelpers.isNullOrEmpty(levelData.getLd_desc())) {
            descriptionText.setText(levelData.getLd_desc());
        }else {
            descriptionText.setVisibility(View.GONE);
        }
        view.setTag(levelData); // added tag data to correct work with click on edit/delete element
        return view;
    }

    /**
     * Get Quote Element UI
     *
     * @param levelData
     * @return
     */
    private View elementQuote(PTBizLevelData levelData) {
        View view = View.inflate(PaptapApplication.getAppContext(), R.layout.element_quote, null);
        myImageLoader imageLoader = new myImageLoader(activity);

        // The three text views are tagged md_info, md_desc and md_head, matching the value each
        // one shows.
        TextView descriptionText = view.findViewById(R.id.descriptionText);
        descriptionText.setTag("md_info");
        TextView nameText = view.findViewById(R.id.nameText);
        nameText.setTag("md_desc");
        TextView titleText = view.findViewById(R.id.titleText);
        titleText.setTag("md_head");

        ImageView leftQuote = view.findViewById(R.id.leftQuote);
        ImageView rightQuote = view.findViewById(R.id.rightQuote);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            descriptionText.setBreakStrategy(Layout.BREAK_STRATEGY_SIMPLE);
        }
        descriptionText.setTextColor(Color.parseColor(bizObject.getTheme_color_2()));
        if (!appHelpers.isNullOrEmpty(levelData.getLd_big_info())) {
            descriptionText.setText(levelData.getLd_big_info());
        } else {
            descriptionText.setVisibility(View.GONE);
        }

        // Name and title use the transColor form of theme color 2, while the quote text uses the
        // plain color.
        nameText.setTextColor(appHelpers.transColor(bizObject.getTheme_color_2()));
        if (!appHelpers.isNullOrEmpty(levelData.getLd_desc())) {
            nameText.setText(levelData.getLd_desc());
        } else {
            nameText.setVisibility(View.GONE);
        }

        titleText.setTextColor(appHelpers.transColor(bizObject.getTheme_color_2()));
        if (!appHelpers.isNullOrEmpty(levelData.getLd_header())) {
            titleText.setText(levelData.getLd_header());
        } else {
            titleText.setVisibility(View.GONE);
        }

        // Both quote marks are drawn from the theme's SVG files, tinted with theme color 2 at 50
        // by 50.
        imageLoader.DisplaySVG(String.format("%s/templates/%s/quote_left.svg", appHelpers.getSession("themeUrl", activity), bizObject.getBiz_theme_name_full()),
                "quote_left.svg",
                leftQuote,
                String.format("theme/%s", bizObject.getBiz_theme_name_full()),
                bizObject.getTheme_color_2(),
                50,
                50);

        imageLoader.DisplaySVG(String.format("%s/templates/%s/quote_right.svg", appHelpers.getSession("themeUrl", activity), bizObject.getBiz_theme_name_full()),
                "quote_right.svg",
                rightQuote,
                String.format("theme/%s", bizObject.getBiz_theme_name_full()),
                bizObject.getTheme_color_2(),
                50,
                50);

        view.setTag(levelData);// added tag data to correct work with click on edit/delete element
        return view;
    }

    /**
     * Get Phone Element UI
     *
     * @param levelData
     * @return
     */
    private View elementPhone(PTBizLevelData levelData) {
        // Shares element_link with elementWebLink; only the icon file differs, call.svg here.
        View view = View.inflate(PaptapApplication.getAppContext(), R.layout.element_link, null);
        myImageLoader imageLoader = new myImageLoader(activity);

        TextView headerText = view.findViewById(R.id.headerText);
        headerText.setTag("md_desc");
        TextView descriptionText = view.findViewById(R.id.descriptionText);
        descriptionText.setTag("md_info");

        LinearLayout colorShape = view.findViewById(R.id.iconStroke);
        ImageView elementIcon = view.findViewById(R.id.elementIcon);
        imageLoader.DisplaySVG(String.format("%s/templates/%s/call.svg", appHelpers.getSession("themeUrl", activity), bizObject.getBiz_theme_name_full()),
                "call.svg",
                elementIcon,
                String.format("theme/%s", bizObject.getBiz_theme_name_full()),
                bizObject.getTheme_color_2(),
                36,
                36);

        // The icon ring's background must be a GradientDrawable; it gets a 6-pixel stroke in theme
        // color 2 and a transparent fill.
        GradientDrawable gradientDrawable = (GradientDrawable)colorShape.getBackground();
        gradientDrawable.setStroke(6,  Color.parseColor(bizObject.getTheme_color_2()));
        gradientDrawable.setColor(ContextCompat.getColor(activity, R.color.transparent));

        headerText.setTextColor(Color.parseColor(bizObject.getTheme_color_2()));
        if (!appHelpers.isNullOrEmpty(levelData.getLd_desc())) {
            headerText.setText(levelData.getLd_desc());
        } else {
            headerText.setVisibility(View.GONE);
        }

        descriptionText.setTextColor(Color.parseColor(bizObject.getTheme_color_3()));
        // OR-ing the underline flag keeps the paint flags already set on the view.
        descriptionText.setPaintFlags(descriptionText.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        if (!appHelpers.isNullOrEmpty(levelData.getLd_big_info())) {
            descriptionText.setText(levelData.getLd_big_info());
        } else {
            descriptionText.setVisibility(View.GONE);
        }

        view.setTag(levelData); // added tag data to correct work with click on edit/delete element
        return view;
    }

    /**
     * Get WebLink Element UI
     *
     * @param levelData
     * @return
     */
    private View elementWebLink(PTBizLevelData levelData) {
        // Same layout and steps as elementPhone, with link.svg as the icon.
        View view = View.inflate(PaptapApplication.getAppContext(), R.layout.element_link, null);
        myImageLoader imageLoader = new myImageLoader(activity);

        TextView headerText = view.findViewById(R.id.headerText);
        headerText.setTag("md_desc");
        TextView descriptionText = view.findViewById(R.id.descriptionText);
        descriptionText.setTag("md_info");

        LinearLayout colorShape = view.findViewById(R.id.iconStroke);
        ImageView elementIcon = view.findViewById(R.id.elementIcon);
        imageLoader.DisplaySVG(String.format("%s/templates/%s/link.svg", appHelpers.getSession("themeUrl", activity), bizObject.getBiz_theme_name_full()),
                "link.svg",
                elementIcon,
                String.format("theme/%s", bizObject.getBiz_theme_name_full()),
                bizObject.getTheme_color_2(),
                36,
                36);

        GradientDrawable gradientDrawable = (GradientDrawable)colorShape.getBackground();
        gradientDrawable.setStroke(6,  Color.parseColor(bizObject.getTheme_color_2()));
        gradientDrawable.setColor(ContextCompat.getColor(activity, R.color.transparent));

        headerText.setTextColor(Color.parseColor(bizObject.getTheme_color_2()));
        if (!appHelpers.isNullOrEmpty(levelData.getLd_desc())) {
            headerText.setText(levelData.getLd_desc());
        } else {
            headerText.setVisibility(View.GONE);
        }

        descriptionText.setTextColor(Color.parseColor(bizObject.getTheme_color_3()));
        descriptionText.setPaintFlags(descriptionText.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        if (!appHelpers.isNullOrEmpty(levelData.getLd_big_info())) {
            descriptionText.setText(levelData.getLd_big_info());
        } else {
            descriptionText.setVisibility(View.GONE);
        }

        view.setTag(levelData);// added tag data to correct work with click on edit/delete element
        return view;
    }

    /**
     * Get PDF Element UI
     *
     * @param levelData
     * @return
     */
    private View elementPdf(PTBizLevelData levelData) {
        View view = View.inflate(PaptapApplication.getAppContext(), R.layout.element_pdf, null);

        TextView headerText = view.findViewById(R.id.headerText);
        headerText.setTag("md_head");
        TextView descriptionText = view.findViewById(R.id.descriptionText);
        // The md_pdf tag matches the server name that updateLevelData stores in sub-image 1.
        descriptionText.setTag("md_pdf");

        headerText.setTextColor(Color.parseColor(bizObject.getTheme_color_2()));
        // The header is set even when empty, unlike most builders here, which hide empty texts.
        headerText.setText(levelData.getLd_header());

        // The description is a fixed label from resources, not element data.
        descriptionText.setText(activity.getResources().getString(R.string.menu_label_137));
        descriptionText.setTextColor(Color.parseColor(bizObject.getTheme_color_3()));

        view.setTag(levelData); // added tag data to correct work with click on edit/delete element
        return view;
    }

    /**
     * Get Map Element UI
     *
     * @param levelData
     * @return
     */
    private View elementMap(PTBizLevelData levelData) {
        View view = View.inflate(PaptapApplication.getAppContext(), R.layout.element_location, null);
        myImageLoader imageLoader = new myImageLoader(activity);
        // The address is trimmed and unescaped the same way getLevelFromJson treats stored text,
        // so Main St\'s becomes Main St's.
        String mapAddress = levelData.getLd_big_info().trim().replaceAll("\\\\\'", "\'").replaceAll("\\\\\"", "\"");

        TextView headerText = view.findViewById(R.id.headerText);
        headerText.setTag("md_desc");
        // Left untagged; setupMapElement finds it by id and rewrites it from the address fields
        // after an edit.
        TextView locationAddress = view.findViewById(R.id.locationAddress);
        TextView descriptionText = view.findViewById(R.id.descriptionText);

        LinearLayout colorShape = view.findViewById(R.id.iconStroke);
        ImageView elementIcon = view.findViewById(R.id.elementIcon);
        imageLoader.DisplaySVG(String.format("%s/templates/%s/map.svg", appHelpers.getSession("themeUrl", activity), bizObject.getBiz_theme_name_full()),
                "map.svg",
                elementIcon,
                String.format("theme/%s", bizObject.getBiz_theme_name_full()),
                bizObject.getTheme_color_2(),
                36,
                36);

        GradientDrawable gradientDrawable = (GradientDrawable)colorShape.getBackground();
        gradientDrawable.setStroke(6,  Color.parseColor(bizObject.getTheme_color_2()));
        gradientDrawable.setColor(ContextCompat.getColor(activity, R.color.transparent));

        headerText.setTextColor(Color.parseColor(bizObject.getTheme_color_2()));
        if (!appHelpers.isNullOrEmpty(levelData.getLd_desc())) {
            headerText.setText(levelData.getLd_desc());
        } else {
            headerText.setVisibility(View.GONE);
        }

        locationAddress.setTextColor(Color.parseColor(bizObject.getTheme_color_2()));
        if (!appHelpers.isNullOrEmpty(mapAddress)) {
            locationAddress.setText(mapAddress);
        } else {
            locationAddress.setVisibility(View.GONE);
        }

        // The description is a fixed, underlined label rather than element data.
        descriptionText.setText(activity.getResources().getString(R.string.menu_label_388));
        descriptionText.setTextColor(Color.parseColor(bizObject.getTheme_color_3()));
        descriptionText.setPaintFlags(descriptionText.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        view.setTag(levelData); // added tag data to correct work with click on edit/delete element
        return view;
    }

    /**
     * Get Audio Element UI
     *
     * @param levelData
     * @return
     */
    private View elementAudio(PTBizLevelData levelData) {
        View view = View.inflate(PaptapApplication.getAppContext(), R.layout.element_audio, null);
        myImageLoader imageLoader = new myImageLoader(activity);

        LinearLayout fileContainer = view.findViewById(R.id.fileContainer);
        LinearLayout htmlContainer = view.findViewById(R.id.htmlContainer);
        RelativeLayout audioBorders = view.findViewById(R.id.audioBorders);
        // Both the file container and the audio border take theme color 4.
        fileContainer.setBackgroundColor(Color.parseColor(bizObject.getTheme_color_4()));
        audioBorders.setBackgroundColor(Color.parseColor(bizObject.getTheme_color_4()));

        // Only the file player is shown; the html container is always hidden here.
        fileContainer.setVisibility(View.VISIBLE);
        htmlContainer.setVisibility(View.GONE);

        ImageView buttonPlay = view.findViewById(R.id.buttonPlay);
        ImageView buttonStopPlay = view.findViewById(R.id.buttonStopPlay);
        TextView textSongName = view.findViewById(R.id.textSongName);
        textSongName.setTag("md_desc");
        textSongName.setText(levelData.getLd_desc());
        textSongName.setTextColor(Color.parseColor(bizObject.getTheme_color_2()));

        // Circles
        ShapeDrawable.ShaderFactory shaderFactory = new ShapeDrawable.ShaderFactory() {
            @Override
            public Shader resize(int width, int height) {
                // The factory is called with the drawable's size, so the vertical gradient runs
                // from the top to the real height: theme color 1 darkened by 0.9, color 1, then
                // color 4, evenly spaced because positions are null.
                return new LinearGradient(0, 0, 0, height,
                        new int[]{
                                appHelpers.darkerColor(Color.parseColor(bizObject.getTheme_color_1()), 0.9f),
                                Color.parseColor(bizObject.getTheme_color_1()),
                                Color.parseColor(bizObject.getTheme_color_4())},
                        null, Shader.TileMode.REPEAT);
            }
        };

        // The oval PaintDrawable uses the shader factory above, so the play background gets a
        // round gradient.
        PaintDrawable paint = new PaintDrawable();
        paint.setShape(new OvalShape());
        paint.setShaderFactory(shaderFactory);
        LinearLayout baseButton = view.findViewById(R.id.playBackGround);
        appHelpers.setBackgroundDrawableToObject(baseButton, paint);

        // set play conture background
        LinearLayout playConture = view.findViewById(R.id.playConture);
        PaintDrawable paint1 = new PaintDrawable();
        paint1.setShape(new OvalShape());
        // SRC_ATOP tints this oval with theme color 4 darkened by 0.9; the center oval below uses
        // the plain color.
        paint1.setColorFilter(appHelpers.darkerColor(Color.parseColor(bizObject.getTheme_color_4()), 0.9f), PorterDuff.Mode.SRC_ATOP);
        appHelpers.setBackgroundDrawableToObject(playConture, paint1);

        // set play center background
        LinearLayout playCenter = view.findViewById(R.id.playCenter);
        PaintDrawable paint2 = new PaintDrawable();
        paint2.setShape(new OvalShape());
        paint2.setColorFilter(Color.parseColor(bizObject.getTheme_color_4()), PorterDuff.Mode.SRC_ATOP);
        appHelpers.setBackgroundDrawableToObject(playCenter, paint2);

        // Play and pause icons are both loaded from the theme, tinted with theme color 3 at 36 by
        // 36.
        imageLoader.DisplaySVG(String.format("%s/templates/%s/audio_play.svg", appHelpers.getSession("themeUrl", activity), bizObject.getBiz_theme_name_full()),
                "audio_play.svg",
                buttonPlay,
                String.format("theme/%s", bizObject.getBiz_theme_name_full()),
                bizObject.getTheme_color_3(),
                36,
                36);

        imageLoader.DisplaySVG(String.format("%s/templates/%s/audio_pause.svg", appHelpers.getSession("themeUrl", activity), bizObject.getBiz_theme_name_full()),
                "audio_pause.svg",
                buttonStopPlay,
                String.format("theme/%s", bizObject.getBiz_theme_name_full()),
                bizObject.getTheme_color_3(),
                36,
                36);

        view.setTag(levelData);// added tag data to correct work with click on edit/delete element
        return view;
    }

    /**
     * Get Slider/Image Gallery Element UI
     *
     * @param levelData
     * @return
     */
    private View elementSlider(PTBizLevelData levelData) {
        View view = View.inflate(PaptapApplication.getAppContext(), R.layout.element_slider, null);

        ViewPager viewPager = view.findViewById(R.id.pager);
        // Lets a slider inside the editor act as a pager, a tap target and a long-press target:
        // short taps and long presses go to the element's root view, while swipes reach the
        // ViewPager.
        viewPager.setOnTouchListener(new View.OnTouchListener() {
            // Start and end positions of the current gesture, in pixels relative to the pager.
            float oldX = 0, newX = 0, oldY = 0, newY = 0;
            // Tap tolerance: a touch that ends within 5 pixels of its start on both axes counts as
            // a click.
            float sens = 5;
            Handler handler;
            boolean startDragAndDrop = false;
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    // Each press records its start point and schedules a check 500 ms later on a
                    // new Handler.
                    case MotionEvent.ACTION_DOWN:
                        oldX = event.getX();
                        oldY = event.getY();
                        startDragAndDrop = true;
                        handler = new Handler();
                        // a press held for 500 ms starts drag and drop of the whole element
                        handler.postDelayed(new Runnable() {
                            public void run() {
                                // Fires only if nothing cleared the flag, then clears it so one
                                // press gives at most one long click on the root view.
                                if (startDragAndDrop) {
                                    handler.removeCallbacksAndMessages(null);
                                    startDragAndDrop = false;
                                    Log.i("Drug", "Start Drag");
                                    view.performLongClick();
                                }
                            }
                        }, 500);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        newX = event.getX();
                        newY = event.getY();
                        Log.i("Drug", String.format("%s %s %s %s %s %s", oldX, oldY, newX, newY, Math.abs(oldX - newX), Math.abs(oldY - newY)));
                        // Moving more than 30 pixels sideways or more than 10 pixels up or down
                        // cancels the pending long press, so a 20-pixel horizontal drift still
                        // allows it while a 15-pixel vertical one does not.
                        if (Math.abs(oldX - newX) > 30 || Math.abs(oldY - newY) > 10) {
                            startDragAndDrop = false;
                            handler.removeCallbacksAndMessages(null);
                        }
                        break;
                    case MotionEvent.ACTION_POINTER_UP:
                        Log.i("Drug", "Pointer Up");
                        break;
                    case MotionEvent.ACTION_CANCEL:
                    // Lifting or cancelling always removes the pending long press.
                    case MotionEvent.ACTION_UP:
                        startDragAndDrop = false;
                        handler.removeCallbacksAndMessages(null);
                        Log.i("Drug", "Stop Drag");

                        newX = event.getX();
                        newY = event.getY();
                        // Example: a press at 100,200 lifted at 103,202 moved 3 and 2 pixels,
                        // under 5, so it becomes a click on the root view and the event is
                        // consumed; lifted at 110,200 it counts as a swipe and the coordinates are
                        // reset.
                        if (Math.abs(oldX - newX) < sens && Math.abs(oldY - newY) < sens) {
                            view.performClick();
                            return true;
                        } else {
                            oldX = 0; newX = 0; oldY = 0; newY = 0;
                        }

                        break;
                }
                // Returning false for all other events leaves them to the ViewPager, so swiping
                // between pages still works.
                return false;
            }
        });
        // Height is set to 55 percent of userData.screenWidth, truncated: a width of 1080 gives
        // 594.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        // set slider size
        layoutParams.height = Double.valueOf(userData.screenWidth * 0.55).intValue();

        // 30 pixels between pages; with setClipChildren(false) below, neighbouring page content is
        // not clipped to the pager's bounds.
        viewPager.setPageMargin(30);

        // prepare data
        JSONObject pagerData = levelData.getLd_sub_images();
        JSONArray circularPagerData = new JSONArray();
        // the first image is left out of the slider
        for (int i = 2; i <= pagerData.length(); i++) {
            // Keys are read as 2 up to the object's length, so they must be consecutive numbers
            // starting at 1: with keys 1, 2 and 3 the pager gets 2 and 3. A missing key is printed
            // and skipped, and empty values are left out.
            try {
                if (!appHelpers.isNullOrEmpty(pagerData.getString(String.valueOf(i)))) {
                    circularPagerData.put(pagerData.getString(String.valueOf(i)));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


        // The adapter receives only the collected values; setupSliderElement later replaces its
        // itemsList with the values from the form.
        ViewPagerAdapter categoryAdapter = new ViewPagerAdapter(activity, circularPagerData, R.layout.featuread_category_item, "");
        viewPager.setAdapter(categoryAdapter);
        viewPager.setLayoutParams(layoutParams);
        viewPager.setClipChildren(false);
        CirclePageIndicator mIndicator = view.findViewById(R.id.indicator);

        mIndicator.setFillColor(Color.parseColor(bizObject.getTheme_color_3()));
        // Page dots and their outline use theme color 2 through transColor with the 40 argument;
        // the current page dot uses theme color 3.
        mIndicator.setPageColor(appHelpers.transColor(bizObject.getTheme_color_2(), "40"));
        mIndicator.setStrokeColor(appHelpers.transColor(bizObject.getTheme_color_2(), "40"));

        // The pager already has its adapter here; the indicator library rejects a pager without
        // one.
        mIndicator.setViewPager(viewPager);
        view.setTag(levelData); // added tag data to correct work with click on edit/delete element
        return view;
    }

    /**
     * Hide or show Element
     *
     * @param rowId
     * @param mode_id
     * @param status
     */
    public void hideElement(int rowId, int mode_id, String status) {
        // Needs the activity to be a MyApp, which shows the progress bar and supplies the app id
        // here instead of bizObject; offline, no progress bar is shown.
        if (appHelpers.isOnline(PaptapApplication.getAppContext())) {
            ((MyApp) activity).showPB("");
            apiClass api = new apiClass(globalConstants.HIDE_ELEMENT, this, PaptapApplication.getAppContext());
            // status goes in unchanged as tostate; the listener learns the outcome under
            // HIDE_ELEMENT.
            String apiURL = String.format("%s/api/app_admin.php?action=%s&bizid=%s&rowid=%s&tostate=%s&modid=%s",
                    appHelpers.getSession("paptapUrl", PaptapApplication.getAppContext()),
                    "hideElement", ((MyApp) activity).appData.getAppId(), rowId, status, mode_id);
            api.execute(apiURL, null);
        } else {
            appHelpers.mess(activity, (ViewGroup) activity.findViewById(R.id.custom_toast_layout_id),
                    activity.getResources().getString(R.string.no_internet), "error");
        }
    }

    /**
     * Delete Element
     *
     * @param rowId
     * @param mode_id
     */
    public void deleteElement(int rowId, int mode_id) {
        // Same pattern as hideElement: MyApp progress bar, MyApp's app id, and DELETE_ELEMENT as
        // the request code.
        if (appHelpers.isOnline(PaptapApplication.getAppContext())) {
            ((MyApp) activity).showPB("");
            apiClass api = new apiClass(globalConstants.DELETE_ELEMENT, this, PaptapApplication.getAppContext());
            String apiURL = String.format("%s/api/app_admin.php?action=%s&bizid=%s&rowid=%s&modid=%s",
                    appHelpers.getSession("paptapUrl", PaptapApplication.getAppContext()),
                    "deleteElement", ((MyApp) activity).appData.getAppId(), rowId, mode_id);
            api.execute(apiURL, null);
        } else {
            appHelpers.mess(activity, (ViewGroup) activity.findViewById(R.id.custom_toast_layout_id),
                    activity.getResources().getString(R.string.no_internet), "error");
        }
    }

    /**
     * Delete All Selected Elements
     *
     * @param idS
     * @param mode_id
     */
    public void deleteMultiElement(String idS, int mode_id) {
        if (appHelpers.isOnline(PaptapApplication.getAppContext())) {
            ((MyApp) activity).showPB("");
            apiClass api = new apiClass(globalConstants.DELETE_MULTI_ELEMENT, this, PaptapApplication.getAppContext());
            // idS is inserted into the rowids value as given, without URL encoding, so the caller
            // decides its format.
            String apiURL = String.format("%s/api/app_admin.php?action=%s&bizid=%s&rowids=%s&modid=%s",
                    appHelpers.getSession("paptapUrl", PaptapApplication.getAppContext()),
                    "deleteMultiElement", ((MyApp) activity).appData.getAppId(), idS, mode_id);
            api.execute(apiURL, null);
        } else {
            appHelpers.mess(activity, (ViewGroup) activity.findViewById(R.id.custom_toast_layout_id),
                    activity.getResources().getString(R.string.no_internet), "error");
        }
    }

    /**
     * Single callback for every request created in this class.
     */
    @Override
    public void getJSON(int requestCode, String json) {
        // A thumbnail answer is the image address itself; an empty answer skips the update but is
        // still forwarded below.
        if (requestCode == GET_VIMEO_THUMB && !json.isEmpty()) {
            // Uses clickedElement as it is when the answer arrives, so the thumbnail goes to the
            // element most recently passed to updateComposerUi.
            ImageView thumbImg = clickedElement.findViewById(R.id.thumbImg);
            PTBizLevelData level = (PTBizLevelData) clickedElement.getTag();
            try {
                // Stored as sub-image 1, the key elementVideo reads its thumbnail from, so a later
                // save sends the new address.
                level.getLd_sub_images().put("1", json);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Picasso loads the new thumbnail straight into the preview image.
            Picasso.with(activity).load(json).into(thumbImg);
        }

        // Called for every request code, GET_VIMEO_THUMB included, and for empty answers too.
        listener.getResponse(requestCode, json);
    }

    /**
     * requestCode is one of the globalConstants codes used above or GET_VIMEO_THUMB, and response
     * is the raw string from getJSON.
     */
    public interface OnTaskComplete {
        void getResponse(int requestCode, Object response);
    }
}

/*
 * Loads one home structure's settings from the server, builds the matching admin form, and posts
 * the edited values back. onCreate takes the structure from the arguments. onCreateView adjusts
 * the host MyApp screen and asks appManager for the structure data. getResponse parses that reply
 * into layoutData and calls fillList, which picks the form by structure id. For ids 98 and 99,
 * fillOneButton and fillBubbles add spinners whose choices land in shared fields (buttonData,
 * selectedEmployee, selectedService, arrayListService). The save button runs saveEngagements,
 * which validates, builds the payload and posts it, and getJSON handles that reply and the
 * employee-services reply.
 */
package com.lormeDex;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.meldeto.AdminCouponsAdapter;
import com.meldeto.formSpinnerAdapter;
import com.biz.dataManagement.MainLayoutObject;
import com.biz.dataManagement.OneButtonConfigurationData;
import com.biz.dataManagement.PTAppMenuObject;
import com.biz.dataManagement.PTComboElement;
import com.biz.dataManagement.PTCouponObject;
import com.biz.dataManagement.PTEmployee;
import com.biz.dataManagement.PTService;
import com.global.PaptapApplication;
import com.global.ScrollViewListener;
import com.global.globalConstants;
import com.models.adminManager;
import com.models.appManager;
import com.models.couponManager;
import com.paptap.R;
import com.squareup.picasso.Picasso;

import devTools.apiClass;
import devTools.appHelpers;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ui.objects.ScrollViewExt;

import user.userData;

// This fragment displays the settings form of a home structure, with small differences depending on the structure selected
// The structure is passed in the variable "structure" of type PTAppMenuObject. By using this variable it could be known which kind of data is used
public class StructureFragment extends extendAdminFragment implements View.OnClickListener, ScrollViewListener, appManager.OnTaskComplete,couponManager.OnTaskComplete, apiClass.OnJsonComplete  {

    /**
     * Set in showCouponsSelector; because the inflate there attaches to popupData, this holds the
     * popupData container itself.
     */
    LinearLayout admin_popup_text;
    /**
     * Coupon list inside the popup; it gets a vertical LinearLayoutManager and an
     * AdminCouponsAdapter each time the popup opens.
     */
    RecyclerView list;

    /**
     * Engagement entry of size XL for structures 98 and 99. fillOneButton reads it, a coupon click
     * in the popup changes its selected coupon id, and saveEngagements checks and posts it.
     */
    OneButtonConfigurationData buttonData;

    /**
     * Null until a GET_COUPONS reply arrives in getResponse, which fills it right before calling
     * showCouponsSelector.
     */
    ArrayList<PTCouponObject> couponsList;
    /**
     * Service options for the service spinner, built in fillOneButton and rebuilt by the
     * GET_SERVICE_LIST reply. Both builders put an empty option at index 0, and the spinner
     * listener reads this field by position, so it follows whichever list is current.
     */
    ArrayList<PTComboElement> arrayListService;

    /**
     * Its id selects the form in fillList and the checks and payload in saveEngagements. Its name
     * is shown as the screen label, and its view name is set on the app data after a successful
     * save.
     */
    private PTAppMenuObject structure;
    /**
     * Null until the GET_STRUCTURE_DATA reply is parsed, so fillList and everything it calls may
     * run only after that reply.
     */
    private MainLayoutObject layoutData;

    // Controller to manage the available actions applied to data
    private appManager manager;

    /**
     * The first employee-spinner selection callback only clears this flag. When that callback
     * reports the initial selection, filling the form therefore neither clears selectedService nor
     * requests a service list. Later callbacks do both.
     */
    private boolean firstTime = true;

    /**
     * Ids taken from the button's emp_id and meet_type params and updated by the spinners. An
     * empty string or "0" counts as nothing chosen, which saveEngagements rejects with -6 or -7
     * when the meeting option is selected.
     */
    String selectedEmployee = "";
    String selectedService = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment needs arguments holding a PTAppMenuObject under struct_data; without them
        // structure stays null, and onCreateView reads its name.
        Bundle bundle = getArguments();
        if (bundle != null) {
            structure = (PTAppMenuObject) bundle.getSerializable("struct_data");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflation fills the inherited view field, and every findViewById in this class goes
        // through it.
        view = inflater.inflate(R.layout.admin_preview_form_fragment, container, false);

        super.onCreateView(inflater, container, savedInstanceState);

        // Indicate that the fragment is dropdown from menu,hide menu and show appropiate title
        ((MyApp) getActivity()).setInnerFragmetUI(false,true);
        ((MyApp) getActivity()).showFinalLabel(structure.getName());
        ((MyApp) getActivity()).hideOptionMenu();

        setSpaceHeight();

        // Initialize scroll event to hide/display shadow over placeholder for element with this same event attached
        ScrollViewExt statsScroll = (ScrollViewExt)view.findViewById(R.id.mainScroll);
        // Scroll events come back to onScrollChanged, which shows or hides the shade depending on
        // the vertical offset.
        statsScroll.setScrollViewListener(this);

        // Create object to manage the actions with data
        manager = new appManager(getActivity(), ((MyApp) getActivity()).appData,this);
        // Get information using the instance of the manager's object
        manager.getStructureData();

        // The form stays empty here. The manager answers through getResponse with
        // GET_STRUCTURE_DATA, and that handler parses the data and fills the form.
        return view;
    }



    // Select the setting to use depending on the component/structure to be displayed
    private void fillList(){
        // The save button is wired before the switch, so it is active even for structure ids the
        // switch does not handle.
        setLocalSave();
        // Ids 0, 91 and 101 share the simple form. Id 98 adds one engagement button, 99 adds the
        // bubbles, and 102 uses the booking form. Any other id gets no form, only the save button.
        switch (structure.getId()){

            case 0:
            case 91:
            case 101:
                fillForm("simpleStructure","setSimpleHomeLayout",true,layoutData);
                break;

            case 98:
                fillForm("buttonsStructure","setButtonsHomeLayout",true,layoutData);
                // Only the XL entry of the engagement data drives the single-button form. For id
                // 99, fillBubbles picks the same entry itself.
                buttonData = manager.getOneButtonBySize(layoutData.getEngagement_data(),"XL");
                fillOneButton();
                break;

            case 99:
                fillForm("bublesStructure","setButtonsHomeLayout",true,layoutData);
                fillBubbles();
                break;

            case 102:
                fillForm("bookingStructure","setBookingHomeLayout",true,layoutData);
                break;

            default:
                break;
        }
    }

    private void fillOneButton(){
        setLocalSave();
        // The four text fields are filled only when an XL entry was found; otherwise they keep
        // their layout defaults.
        if(buttonData != null){
            ((TextView)view.findViewById(R.id.buttonMainTitle)).setText(buttonData.getTitle());
            ((TextView)view.findViewById(R.id.textDescription)).setText(buttonData.getText());
            ((TextView)view.findViewById(R.id.buttonSuccessTitle)).setText(buttonData.getRegularTitle());
            ((TextView)view.findViewById(R.id.textSuccessDescription)).setText(buttonData.getRegularText());
        }

        final Spinner spinnerBox = (Spinner)view.findViewById(R.id.spinnerBox);
        ArrayList<PTComboElement> comboData = new ArrayList<>();
        // position counts the options added so far, so it equals the index of the option just
        // added. Example: calendar and coupon both offered with entity id "26" gives calendar at 0
        // and coupon at 1, so selectedId is 1 and the coupon wrapper shows. If the id matches
        // neither option, selectedId stays 0.
        int selectedId = 0;
        int position = -1;
        if(buttonData.isHasCalendar()){
            position++;
            PTComboElement option = new PTComboElement();
            option.setId("1");
            option.setValue(getResources().getString(R.string.button_schedule_meeting));
            comboData.add(option);

            // An entity id of "17" preselects the meeting option and shows the service block. An
            // id of "26" does the same for the coupon option below.
            if(buttonData.getEntityId().equals("17")){
                selectedId = position;
                view.findViewById(R.id.serviceWrapper).setVisibility(View.VISIBLE);
            }
        }
        if(buttonData.isHasCoupon()){
            position++;
            PTComboElement option = new PTComboElement();
            option.setId("2");
            option.setValue(getResources().getString(R.string.button_promote_coupon));
            comboData.add(option);

            if(buttonData.getEntityId().equals("26")){
                selectedId = position;
                view.findViewById(R.id.couponWrapper).setVisibility(View.VISIBLE);
            }
        }



        // Final so the employee listener can map a selected position back to an employee id.
        final ArrayList<PTComboElement> arrayListEmployees = new ArrayList<>();
        arrayListService = new ArrayList<>();

        //***************** Add employees to spinner box ******************
        final Spinner spinnerEmployee = (Spinner)view.findViewById(R.id.spinnerEmployee);
        // The spinner is focusable in touch mode, so a first tap would only give it focus. Calling
        // performClick on ACTION_UP while unfocused opens it on that first tap. Returning false
        // keeps the normal touch handling running.
        spinnerEmployee.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_UP && !view.hasFocus()) {
                    view.performClick();
                }
                return false;
            }
        });
        spinnerEmployee.setFocusableInTouchMode(true);
        // Color.parseColor throws IllegalArgumentException if the session value appManagerColor is
        // not a color string it accepts.
        spinnerEmployee.getBackground().setColorFilter(Color.parseColor(appHelpers.getSession("appManagerColor")), PorterDuff.Mode.SRC_ATOP);
        // Each spinner gets its own drawable, tinted white, as its popup background.
        Drawable popupDrawable = ContextCompat.getDrawable(PaptapApplication.getAppContext(), R.drawable.spinner_background);
        popupDrawable.setColorFilter(ContextCompat.getColor(PaptapApplication.getAppContext(), R.color.white),PorterDuff.Mode.SRC_ATOP);
        spinnerEmployee.setPopupBackgroundDrawable(popupDrawable);

        final Spinner spinnerService = (Spinner)view.findViewById(R.id.spinnerService);
        spinnerService.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_UP && !view.hasFocus()) {
                    view.performClick();
                }
                return false;
            }
        });
        spinnerService.setFocusableInTouchMode(true);
        spinnerService.getBackground().setColorFilter(Color.parseColor(appHelpers.getSession("appManagerColor")), PorterDuff.Mode.SRC_ATOP);
        popupDrawable = ContextCompat.getDrawable(PaptapApplication.getAppContext(), R.drawable.spinner_background);
        popupDrawable.setColorFilter(ContextCompat.getColor(PaptapApplication.getAppContext(), R.color.white),PorterDuff.Mode.SRC_ATOP);
        spinnerService.setPopupBackgroundDrawable(popupDrawable);

        // Scans the button params for the stored employee and meeting type. A later matching entry
        // overwrites an earlier one, and an entry that fails JSON reading is logged and skipped.
        for (int i = 0; i < buttonData.getParams().size(); i++) {
            JSONObject jFieldData = buttonData.getParams().get(i);
            try {
                if (jFieldData.getString("paramName").equals("emp_id")) {
                    selectedEmployee = jFieldData.getString("paramValue");
                }

                if (jFieldData.getString("paramName").equals("meet_type")) {
                    selectedService = jFieldData.getString("paramValue");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Add empty field
        PTComboElement option = new PTComboElement();
        // The empty option at index 0 stands for no employee, with id "".
        option.setId("");
        option.setValue("");
        option.setExtraData("");
        arrayListEmployees.add(option);

        for (PTEmployee emp : layoutData.getEmployee_list()){
            option = new PTComboElement();
            option.setId(emp.getEmployeeId());
            option.setValue(emp.getName());
            // The employee picture travels in extraData so the adapter can use it.
            option.setExtraData(emp.getEmployeePic());
            arrayListEmployees.add(option);
        }

        // Position 0 (the empty option) is kept unless the stored id matches. Example:
        // selectedEmployee "12" with employees with ids 5 and 12 gives the list ["", "5", "12"]
        // and position 2.
        int spinnerPosition = 0;
        if(!selectedEmployee.isEmpty()) {
            for (int i = 0; i < arrayListEmployees.size(); i++) {
                if (arrayListEmployees.get(i).getId().equals(selectedEmployee)) {
                    spinnerPosition = i;
                    break;
                }
            }
        }

        final formSpinnerAdapter adapterEmployee = new formSpinnerAdapter(getActivity(), arrayListEmployees,spinnerPosition,true);
        spinnerEmployee.setAdapter(adapterEmployee);
        spinnerEmployee.setSelection(spinnerPosition);
        spinnerEmployee.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                // selID is updated before the firstTime check, so the adapter's marked row follows
                // even the first callback.
                adapterEmployee.selID = position;
                if(!firstTime){

                    // The service list depends on the employee, so the old service choice is
                    // dropped. The services request uses the paptapUrl session value, the app id
                    // and the new employee id, including "" when the empty option is picked. The
                    // reply arrives in getJSON under GET_SERVICE_LIST.
                    selectedService = "";
                    selectedEmployee = arrayListEmployees.get(position).getId();
                    if(appHelpers.isOnline(PaptapApplication.getAppContext())) {
                        ((MyApp) getActivity()).showPB("");
                        apiClass api = new apiClass(globalConstants.GET_SERVICE_LIST, StructureFragment.this, getContext());
                        String apiURL = String.format("%s/api/app_admin.php?action=%s&bizid=%s&employeeid=%s", appHelpers.getSession("paptapUrl", PaptapApplication.getAppContext()), "getEmployeeServices", ((MyApp) getActivity()).appData.getAppId(), selectedEmployee);
                        api.execute(new String[]{apiURL, null});
                    } else {
                        // Offline, selectedEmployee is already changed and selectedService
                        // cleared, but the service spinner keeps its old list.
                        appHelpers.mess(getActivity(), (ViewGroup) getActivity().findViewById(R.id.custom_toast_layout_id), getActivity().getResources().getString(R.string.no_internet), "error");
                    }
                }
                else{
                    firstTime = false;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        //***************** Add services to spinner box ******************
        // Add empty field
        option = new PTComboElement();
        // The empty option at index 0 stands for no service, with id "".
        option.setId("");
        option.setValue("");
        option.setExtraData("");
        arrayListService.add(option);

        for (PTService service : layoutData.getService_list()){
            option = new PTComboElement();
            // bmt_id is turned into a string so it can be compared with the meet_type value read
            // from the params.
            option.setId(String.valueOf(service.getBmt_id()));
            option.setValue(service.getBmt_name());
            arrayListService.add(option);
        }

        // Restore the previous selected item
        spinnerPosition = 0;
        // Restores the stored meet_type the same way as the employee: on no match the empty option
        // at 0 stays selected.
        if(!selectedService.isEmpty()){
            for (int i=0; i<arrayListService.size(); i++){
                if(arrayListService.get(i).getId().equals(selectedService)){
                    spinnerPosition = i;
                    break;
                }
            }
        }

        final formSpinnerAdapter adapterService = new formSpinnerAdapter(getActivity(), arrayListService,spinnerPosition);
        spinnerService.setAdapter(adapterService);
        spinnerService.setSelection(spinnerPosition);
        spinnerService.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                // The adapter the spinner shows now: request 309 replaces the first one.
                ((formSpinnerAdapter) spinnerService.getAdapter()).selID = position;
                // The field is read rather than a captured list, so after the GET_SERVICE_LIST
                // reply the position indexes the new list.
                selectedService = arrayListService.get(position).getId();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // A selected coupon id of "0" means no coupon. In that case the coupon preview is hidden;
        // otherwise its header and icon are shown, and any exception from the image load is
        // swallowed.
        if(!buttonData.getSelectedCoupon().getRecordId().equals("0")){
            ((TextView)view.findViewById(R.id.select_coupon)).setText(getResources().getString(R.string.menu_label_265));
            ((TextView)view.findViewById(R.id.couponText)).setText(buttonData.getSelectedCoupon().getHeader());
            try{
                Picasso.with(getContext()).load(buttonData.getSelectedCoupon().getIconImageName())
                        .into((ImageView)view.findViewById(R.id.couponImage));
            }catch (Exception e){}
        }
        else{
            view.findViewById(R.id.couponData).setVisibility(View.GONE);
        }

        // A tap goes to onClick, which fetches coupons and later opens the selector popup.
        view.findViewById(R.id.select_coupon).setOnClickListener(this);
        spinnerBox.getBackground().setColorFilter(Color.parseColor(appHelpers.getSession("appManagerColor")), PorterDuff.Mode.SRC_ATOP);

        popupDrawable = ContextCompat.getDrawable(PaptapApplication.getAppContext(), R.drawable.spinner_background);
        popupDrawable.setColorFilter(ContextCompat.getColor(PaptapApplication.getAppContext(), R.color.white),PorterDuff.Mode.SRC_ATOP);
        spinnerBox.setPopupBackgroundDrawable(popupDrawable);

        // comboData holds at most two options, meeting "1" and coupon "2". It is empty when the
        // button offers neither.
        final formSpinnerAdapter adapterSelector = new formSpinnerAdapter(getActivity(), comboData,selectedId);

        spinnerBox.setAdapter(adapterSelector);
        spinnerBox.setSelection(selectedId);
        spinnerBox.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                // The option id, not the position, decides the view. "2" shows the coupon block
                // and hides the service block, "1" does the reverse. The field is named through
                // StructureFragment.this because the view parameter hides it.
                adapterSelector.selID = position;
                if(((PTComboElement)spinnerBox.getItemAtPosition(position)).getId().equals("2")){
                    StructureFragment.this.view.findViewById(R.id.couponWrapper).setVisibility(View.VISIBLE);
                    StructureFragment.this.view.findViewById(R.id.serviceWrapper).setVisibility(View.GONE);
                }

                if(((PTComboElement)spinnerBox.getItemAtPosition(position)).getId().equals("1")) {
                    StructureFragment.this.view.findViewById(R.id.couponWrapper).setVisibility(View.GONE);
                    StructureFragment.this.view.findViewById(R.id.serviceWrapper).setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    /**
     * Runs only from the GET_COUPONS reply, so couponsList is filled by then.
     */
    private void showCouponsSelector(){
        ((MyApp) getActivity()).openPopUp(getResources().getString(R.string.select_coupon));
        ((TextView) ((MyApp) getActivity()).hiddenPanel.findViewById(R.id.popupLabel)).setTextColor(ContextCompat.getColor(getContext(),R.color.adminBlueDark));
        ((MyApp) getActivity()).showFloatingButton = false;
        LinearLayout popupData = (LinearLayout) getActivity().findViewById(R.id.popupData);
        // With attachToRoot set to true, inflate returns the root, popupData, rather than the
        // inflated layout.
        admin_popup_text = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.admin_popup_list, popupData, true);
        list = (RecyclerView) admin_popup_text.findViewById(R.id.listBtnList);
        list.setLayoutManager(new LinearLayoutManager(getContext()));

        // An empty coupon list shows the no-data text in the host activity instead of rows.
        if(couponsList.size() == 0){
            getActivity().findViewById(R.id.noDataResult).setVisibility(View.VISIBLE);
            ((TextView)getActivity().findViewById(R.id.noDataResult)).setText(getResources().getString(R.string.menu_label_111));
        }
        else{
            getActivity().findViewById(R.id.noDataResult).setVisibility(View.GONE);
        }

        // Selecting a coupon shows it in the form and closes the popup
        AdminCouponsAdapter adapter = new AdminCouponsAdapter(getActivity(), couponsList, R.layout.admin_coupon_element, new AdminCouponsAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(PTCouponObject item, int position, String message) {
                // Picking a coupon shows it in the form and stores its record id in buttonData.
                // saveEngagements later checks that id against "0" and posts it as coupon_id.
                view.findViewById(R.id.couponData).setVisibility(View.VISIBLE);
                ((TextView)view.findViewById(R.id.select_coupon)).setText(getResources().getString(R.string.menu_label_265));
                ((TextView)view.findViewById(R.id.couponText)).setText(item.getHeader());

                try{
                    Picasso.with(getContext()).load(item.getCouponImageName())
                            .into((ImageView)view.findViewById(R.id.couponImage));
                }catch (Exception e){}
                buttonData.getSelectedCoupon().setRecordId(item.getRecordId());
                ((MyApp) getActivity()).closePopUp();
            }
        });
        // The adapter is attached after the empty check; with no coupons the list is simply empty.
        list.setAdapter(adapter);
    }

    /**
     * Fills the XL button through fillOneButton, then handles every other size. Each size finds
     * its icon, marker and spinner by tag. Example: size "M" uses button_icon_M, button_req_M and
     * button_spinner_M, and loads graphics/button_icon_M.png from assets.
     */
    private void fillBubbles(){

        buttonData = manager.getOneButtonBySize(layoutData.getEngagement_data(),"XL");
        fillOneButton();

        for (OneButtonConfigurationData data : layoutData.getEngagement_data()){
            if(!data.getSize().equals("XL")) {
                final ArrayList<PTComboElement> comboData = new ArrayList<>();
                ImageView icon = (ImageView) view.findViewWithTag(String.format("button_icon_%s", data.getSize()));
                TextView req = (TextView)view.findViewWithTag(String.format("button_req_%s", data.getSize()));
                Spinner spinner = (Spinner)view.findViewWithTag(String.format("button_spinner_%s", data.getSize()));
                try {
                    Picasso.with(getActivity()).load(String.format("file:///android_asset/graphics/button_icon_%s.png", data.getSize())).into(icon);
                }catch (Exception e){}

                // S and XS hide their required marker. The save checks likewise require an entity
                // only for L and M.
                if(data.getSize().equals("S") || data.getSize().equals("XS")){
                    req.setVisibility(View.GONE);
                }
                PTComboElement option = new PTComboElement();
                // Id "0" marks no entity. The bubble check in saveEngagements rejects it for L and
                // M.
                option.setId("0");
                option.setValue("");
                option.setExtraData("");
                comboData.add(option);

                // L and S list the permitted modules, the other sizes the functions
                if(data.getSize().equals("L") || data.getSize().equals("S")) {
                    for (PTComboElement comboItem : layoutData.getModules_list()) {
                        // Modules for which adminManager.hideByPermissionModule returns true are
                        // left out.
                        if(!adminManager.hideByPermissionModule(comboItem.getId())) {
                            option = new PTComboElement();
                            option.setId(comboItem.getId());
                            option.setValue(comboItem.getValue());
                            comboData.add(option);
                        }
                    }
                }
                else{
                    for (PTComboElement comboItem : layoutData.getFunctions_list()) {
                        option = new PTComboElement();
                        option.setId(comboItem.getId());
                        option.setValue(comboItem.getValue());
                        comboData.add(option);
                    }
                }

                //***************** Add content according to size ******************
                spinner.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent motionEvent) {
                        if (motionEvent.getAction() == MotionEvent.ACTION_UP && !view.hasFocus()) {
                            view.performClick();
                        }
                        return false;
                    }
                });
                spinner.setFocusableInTouchMode(true);
                spinner.getBackground().setColorFilter(Color.parseColor(appHelpers.getSession("appManagerColor")), PorterDuff.Mode.SRC_ATOP);
                Drawable popupDrawable = ContextCompat.getDrawable(PaptapApplication.getAppContext(), R.drawable.spinner_background);
                popupDrawable.setColorFilter(ContextCompat.getColor(PaptapApplication.getAppContext(), R.color.white),PorterDuff.Mode.SRC_ATOP);
                spinner.setPopupBackgroundDrawable(popupDrawable);

                // Select the entity stored for this size
                int spinnerPosition = 0;
                // An entity id with no match leaves the empty option at 0 selected. No listener is
                // attached; saveEngagements reads the selection directly from the spinner.
                for(int i=0; i < comboData.size(); i++){
                    if(comboData.get(i).getId().equals(data.getEntityId())){
                        spinnerPosition = i;
                        break;
                    }
                }

                final formSpinnerAdapter adapterEngagement = new formSpinnerAdapter(getActivity(),comboData,spinnerPosition);
                spinner.setAdapter(adapterEngagement);
                spinner.setSelection(spinnerPosition);
            }
        }
    }

    private void setLocalSave(){
        // Sets the inherited savedLocal flag and wires the save button to onClick, with the same
        // first-tap touch handling as the spinners.
        savedLocal = true;
        LinearLayout btn_save_form = (LinearLayout)view.findViewById(R.id.btn_save_form);
        btn_save_form.setBackgroundColor(ContextCompat.getColor(getActivity(),R.color.adminBlueDark));
        btn_save_form.setOnClickListener(this);
        btn_save_form.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_UP && !view.hasFocus()) {
                    view.performClick();
                }
                return false;
            }
        });
    }

    /**
     * Validates the form and, if all checks pass, posts it. Failures are reported as negative code
     * strings in postData, which are checked after the switch.
     */
    private void saveEngagements(){

        // Offline, nothing is sent and the button that onClick disabled is made clickable again.
        if(appHelpers.isOnline(getContext())) {
            ((MyApp) getActivity()).showPB("");
            appHelpers.closeKeyboard(getActivity().getSystemService(Context.INPUT_METHOD_SERVICE), view.getWindowToken());

            // The checks after the switch also look for -2, -3 and -4, which this method never
            // sets itself, so only saveForm's result can carry them.
            String postData = appManager.saveForm(view, workingOnForm);
            // Later checks overwrite earlier codes, so the last failing check decides the single
            // message. Example: meeting option with neither employee nor service first sets -7,
            // then -6, and the employee message is shown.
            switch (structure.getId()) {

                case 98:
                case 99:
                    // An empty title gets a red frame, and a filled one is reset to gray, so a
                    // fixed field loses its red frame on the next save.
                    if(((TextView)view.findViewById(R.id.buttonMainTitle)).getText().toString().isEmpty()){
                        ((LinearLayout)view.findViewById(R.id.buttonMainTitle).getParent()).setBackgroundResource(R.drawable.rounded_red_background);
                        postData = "-1";
                    }
                    else{
                        ((LinearLayout)view.findViewById(R.id.buttonMainTitle).getParent()).setBackgroundResource(R.drawable.rounded_gray_background);
                    }

                    if(((TextView)view.findViewById(R.id.buttonSuccessTitle)).getText().toString().isEmpty()){
                        ((LinearLayout)view.findViewById(R.id.buttonSuccessTitle).getParent()).setBackgroundResource(R.drawable.rounded_red_background);
                        postData = "-1";
                    }
                    else{
                        ((LinearLayout)view.findViewById(R.id.buttonSuccessTitle).getParent()).setBackgroundResource(R.drawable.rounded_gray_background);
                    }

                    // Coupon option "2" requires a coupon actually chosen, meaning its record id
                    // is not "0".
                    if(((PTComboElement)((Spinner)view.findViewById(R.id.spinnerBox)).getItemAtPosition(((Spinner)view.findViewById(R.id.spinnerBox)).getSelectedItemPosition())).getId().equals("2")){
                        if (buttonData.getSelectedCoupon().getRecordId().equals("0")){
                            postData = "-5";
                        }
                    }

                    if(((PTComboElement)((Spinner)view.findViewById(R.id.spinnerBox)).getItemAtPosition(((Spinner)view.findViewById(R.id.spinnerBox)).getSelectedItemPosition())).getId().equals("1")){
                        if(selectedService.equals("0") || selectedService.equals("")){
                            postData = "-7";
                        }
                    }

                    if(((PTComboElement)((Spinner)view.findViewById(R.id.spinnerBox)).getItemAtPosition(((Spinner)view.findViewById(R.id.spinnerBox)).getSelectedItemPosition())).getId().equals("1")){
                        if(selectedEmployee.equals("0") || selectedEmployee.equals("")){
                            postData = "-6";
                        }
                    }

                    // Bubbles need an entity selected for sizes L and M
                    if (structure.getId() == 99) {
                        Spinner spinnerL = (Spinner) view.findViewWithTag("button_spinner_L");
                        Spinner spinnerM = (Spinner) view.findViewWithTag("button_spinner_M");
                        if(((PTComboElement)spinnerL.getItemAtPosition(spinnerL.getSelectedItemPosition())).getId().equals("0") || ((PTComboElement)spinnerM.getItemAtPosition(spinnerM.getSelectedItemPosition())).getId().equals("0")){
                            postData = "-1";
                        }
                    }
                    break;

                default:
                    break;
            }
            // On any failure code the button is re-enabled, progress is closed and one message is
            // shown; nothing is sent.
            if (postData.equals("-1") || postData.equals("-2") || postData.equals("-3") || postData.equals("-4") || postData.equals("-5") || postData.equals("-6") || postData.equals("-7")) {
                view.findViewById(R.id.btn_save_form).setClickable(true);
                ((MyApp) getActivity()).closePB();
                if (postData.equals("-1")) {
                    appHelpers.mess(getActivity(), (ViewGroup) getActivity().findViewById(R.id.custom_toast_layout_id), getResources().getString(R.string.fill_required_fields), "error", false);
                }
                if (postData.equals("-2")) {
                    appHelpers.mess(getActivity(), (ViewGroup) getActivity().findViewById(R.id.custom_toast_layout_id), getResources().getString(R.string.wrong_mail_format), "error", false);
                }
                if (postData.equals("-3")) {
                    appHelpers.mess(getActivity(), (ViewGroup) getActivity().findViewById(R.id.custom_toast_layout_id), getResources().getString(R.string.menu_label_254), "error", false);
                }
                if (postData.equals("-4")) {
                    appHelpers.mess(getActivity(), (ViewGroup) getActivity().findViewById(R.id.custom_toast_layout_id), getResources().getString(R.string.wrong_url), "error", false);
                }
                if (postData.equals("-5")) {
                    appHelpers.mess(getActivity(), (ViewGroup) getActivity().findViewById(R.id.custom_toast_layout_id), getResources().getString(R.string.choose_coupon), "error", false);
                }

                if (postData.equals("-6")) {
                    appHelpers.mess(getActivity(), (ViewGroup) getActivity().findViewById(R.id.custom_toast_layout_id), getResources().getString(R.string.select_employee), "error", false);
                }
                if (postData.equals("-7")) {
                    appHelpers.mess(getActivity(), (ViewGroup) getActivity().findViewById(R.id.custom_toast_layout_id), getResources().getString(R.string.select_service), "error", false);
                }
            } else {
                // Builds the elements array: one object for the XL button, and for id 99 one more
                // per other size, titled with the chosen option's text and with zero coupon,
                // employee and service. For other ids postData from saveForm is sent unchanged.
                JSONArray items = new JSONArray();
                switch (structure.getId()) {

                    case 98:
                    case 99:
                        try {
                            JSONObject jData = new JSONObject();
                            jData.put("title", ((TextView) view.findViewById(R.id.buttonMainTitle)).getText().toString());
                            jData.put("text", ((TextView) view.findViewById(R.id.textDescription)).getText().toString());
                            jData.put("regular_title", ((TextView) view.findViewById(R.id.buttonSuccessTitle)).getText().toString());
                            jData.put("regular_text", ((TextView) view.findViewById(R.id.textSuccessDescription)).getText().toString());
                            jData.put("eng_entity_id", ((PTComboElement)((Spinner)view.findViewById(R.id.spinnerBox)).getItemAtPosition(((Spinner)view.findViewById(R.id.spinnerBox)).getSelectedItemPosition())).getId());
                            jData.put("coupon_id", buttonData.getSelectedCoupon().getRecordId());
                            jData.put("eng_entity", buttonData.getEntityType());
                            jData.put("eng_bubble_size", buttonData.getSize());
                            jData.put("employee_id", selectedEmployee);
                            jData.put("service_id", selectedService);
                            items.put(jData);

                            if (structure.getId() == 99) {
                                for (OneButtonConfigurationData data : layoutData.getEngagement_data()){
                                    if(!data.getSize().equals("XL")) {
                                        Spinner spinner = (Spinner) view.findViewWithTag(String.format("button_spinner_%s", data.getSize()));
                                        jData = new JSONObject();
                                        jData.put("title", ((PTComboElement)spinner.getItemAtPosition(spinner.getSelectedItemPosition())).getValue());
                                        jData.put("text", "");
                                        jData.put("regular_text", "");
                                        jData.put("regular_title", "");
                                        jData.put("eng_entity_id", ((PTComboElement)spinner.getItemAtPosition(spinner.getSelectedItemPosition())).getId());
                                        jData.put("coupon_id", 0);
                                        jData.put("eng_entity", data.getEntityType());
                                        jData.put("eng_bubble_size", data.getSize());
                                        jData.put("employee_id", 0);
                                        jData.put("service_id", 0);
                                        items.put(jData);
                                    }
                                }
                            }


                        // Pass the data in a single form array field
                            JSONObject jPostData = new JSONObject();
                            // The array goes as one string under "elements" and is appended to
                            // postData with "&". If building the JSON fails, the error is logged
                            // and postData is sent without it.
                            jPostData.put("elements", items.toString());
                            String extraFiealds = userData.getPostStringJson(jPostData, true, false);
                            postData = String.format("%s&%s", postData, extraFiealds);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;

                    default:
                        break;
                }

                // The reply comes back to getJSON with SERVER_SAVE_RESPONSE. The action name comes
                // from the inherited saveAction.
                apiClass api = new apiClass(SERVER_SAVE_RESPONSE, this, getContext());
                String apiURL = String.format("%s/api/app_admin.php?action=%s&bizid=%s", appHelpers.getSession("paptapUrl", getContext()), saveAction, ((MyApp) (getActivity())).appData.getAppId());
                api.execute(new String[]{apiURL, ((MyApp) (getActivity())).appData.getAppId(), postData});
            }
        }
        else{
            view.findViewById(R.id.btn_save_form).setClickable(true);
            appHelpers.mess(getActivity(), (ViewGroup) getActivity().findViewById(R.id.custom_toast_layout_id), getResources().getString(R.string.no_internet), "error");
        }
    }

    @Override
    public void onDetach() {
        // Undoes the host changes made in onCreateView: the label is hidden and the option menu
        // shown again.
        super.onDetach();

        ((MyApp) getActivity()).hideFinalLabel();
        ((MyApp) getActivity()).showOptionMenu();
    }

    @Override
    public void onClick(View v) {
        // The base class handles the click first, then this class checks for its own two buttons.
        super.onClick(v);

        if(v.getId() == R.id.btn_save_form){
            // The button stays disabled until a validation failure, the offline branch or any
            // reply in getJSON re-enables it, so repeated taps don't send the form twice.
            v.setClickable(false);
            saveEngagements();
        }

        if(v.getId() == R.id.select_coupon){
            ((MyApp) getActivity()).showPB("");
            // The coupons come back through getResponse with GET_COUPONS.
            couponManager cpnManager = new couponManager(getActivity(), this);
            cpnManager.getCouponsFromServer(true);
        }
    }

    @Override
    public void getJSON(int requestCode, String json) {

        // Hide loading screen
        if(getActivity() != null) {
            ((MyApp) getActivity()).closePB();
        }

        // Any reply, success or error, makes the save button clickable again.
        LinearLayout btn_save_form = (LinearLayout)view.findViewById(R.id.btn_save_form);
        if(btn_save_form != null){
            btn_save_form.setClickable(true);
        }
        // The error toast is looked up in the fragment's own view here, while other messages use
        // the activity's custom_toast_layout_id.
        if(requestCode == SERVER_ERROR) {
            appHelpers.mess(getActivity(), (ViewGroup) view.findViewById(R.id.custom_toast_layout_id), getResources().getString(R.string.comunication_error), "error");
        }

        // On a saved form, the app data switches to the structure's view name and the app returns
        // to the global view, then the confirmation bar is shown.
        if (requestCode == SERVER_SAVE_RESPONSE) {
            // Return to the global view located in MyApp.class

            if(getActivity() != null) {
                ((MyApp) getActivity()).appData.setViewType(structure.getViewName());
                ((MyApp) getActivity()).globalGoBack();
                // Show a snack bar to indicate that the action was correctly aplied
                appHelpers.showSnackBar(view, getResources().getString(R.string.forms_saved), R.color.white, Color.BLUE);
            }
        }

        // Services of the selected employee
        // Dropped when the screen was left before the reply arrived.
        if(requestCode == globalConstants.GET_SERVICE_LIST && getActivity() != null){
            ((MyApp) getActivity()).closePB();
            // The reply must be a JSON array of objects with bmt_id and bmt_name. Example: one
            // object with bmt_id "4" gives the options "" and "4". The new adapter starts at 0,
            // the empty option, which matches the selectedService the employee listener cleared.
            try{
                JSONArray jsMain = new JSONArray(json);
                arrayListService = new ArrayList<>();

                PTComboElement option = new PTComboElement();
                option.setId("");
                option.setValue("");
                option.setExtraData("");
                arrayListService.add(option);

                for (int i=0; i<jsMain.length(); i++) {
                    JSONObject jsOneService = jsMain.getJSONObject(i);
                    option = new PTComboElement();
                    option.setId(jsOneService.getString("bmt_id"));
                    option.setValue(jsOneService.getString("bmt_name"));
                    arrayListService.add(option);
                }

                final Spinner spinnerService = (Spinner)view.findViewById(R.id.spinnerService);
                final formSpinnerAdapter adapterService = new formSpinnerAdapter(getActivity(), arrayListService,0);
                spinnerService.setAdapter(adapterService);

            }catch (JSONException e){
                e.printStackTrace();
            }
        }
    }


    @Override
    public void onScrollChanged(ScrollViewExt scrollView, int x, int y, int oldx, int oldy) {
        // Every scroll change is logged with new and old offsets.
        Log.i("Scroll view: ",String.format("%s, %s, %s, %s",x,y,oldx,oldy));
        // Only a vertical offset of 0, the top, hides the shade; any other offset shows it.
        if(y == 0) {
            hideShade();
        }
        else {
            displayShade();
        }
    }


    // ************* Handle responses from the managers *************
    @Override
    public void getResponse(int requestCode, Object ob) {
        // A reply that arrives after the screen was left is dropped.
        if(getActivity() == null) return;
        ((MyApp)getActivity()).closePB();
        // The communication error shows a toast; any other request code is handled below.
        if(requestCode == SERVER_ERROR) {
            appHelpers.mess(getActivity(), (ViewGroup) view.findViewById(R.id.custom_toast_layout_id), getResources().getString(R.string.comunication_error), "error");
        }

        // Structure data
        if(requestCode == globalConstants.GET_STRUCTURE_DATA) {
            try {
                JSONObject jsMain = new JSONObject(ob.toString());
                // The structure's id is copied into the parsed layout data before fillList reads
                // it.
                layoutData = manager.getStructureDataFromJson(jsMain);
                layoutData.setId(structure.getId());
                fillList();
            }catch (JSONException e){
                e.printStackTrace();
                // A parse failure leaves layoutData unset and the form empty, with the same error
                // toast as a server error.
                appHelpers.mess(getActivity(), (ViewGroup) view.findViewById(R.id.custom_toast_layout_id), getResources().getString(R.string.comunication_error), "error");
            }
        }

        // Coupons list
        if(requestCode == globalConstants.GET_COUPONS){
            // A parse failure is only logged; progress is already closed and no popup opens.
            try {
                JSONArray jsMain = new JSONArray(ob.toString());
                couponsList = couponManager.getCouponsFromJson(jsMain);
                showCouponsSelector();
            }catch (JSONException e){
                e.printStackTrace();
            }
        }
    }
}

/*
 * Shows the services of one employee and saves that list back to the server. The employee comes
 * from the fragment arguments, and its services list is the same object the adapter displays and
 * saveEmployeService sends through calendarManager. No fetch is made: the list is built at once
 * from the arguments. The save reply reaches sendResponse with a tag: tag 0 is an error message,
 * and SAVE_EMPLOYEE_SERVICE reads a "code" field to show either a saved snackbar or an error named
 * by a string resource.
 */
package com.lormeDex;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.meldeto.EmployeeServiceAdapter;
import com.biz.dataManagement.PTEmployee;
import com.biz.dataManagement.PTService;
import com.models.calendarManager;
import com.paptap.R;

import devTools.appHelpers;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class EmployeeServiceFragment extends extendAdminFragment implements View.OnClickListener, calendarManager.OnResponse {

    /**
     * Taken straight from employee.getServices() with no copy here, so the adapter and the save
     * share one list.
     */
    ArrayList<PTService> serviceList;
    PTEmployee employee;

    RecyclerView list;

    EmployeeServiceAdapter adapter = null;

    /**
     * Tag matched in sendResponse for the save reply.
     */
    private static final int SAVE_EMPLOYEE_SERVICE = 8;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Uses the customer-group layout, so the list and save button have the same ids as there.
        view = inflater.inflate(R.layout.admin_cust_group_fragment, container, false);
        super.onCreateView(inflater, container, savedInstanceState);
        Bundle bundle = getArguments();

        // The arguments must hold a serializable PTEmployee under "employee_data"; its services
        // fill the list.
        employee = (PTEmployee)bundle.getSerializable("employee_data");
        serviceList = employee.getServices();

        ((MyApp) getActivity()).setInnerFragmetUI(false, true);
        ((MyApp) getActivity()).showFinalLabel(bundle.getString("title"));
        setSpaceHeight();
        ((MyApp) getActivity()).mAdd.setVisible(false);

        list = (RecyclerView)view.findViewById(R.id.listBtnList);

        LinearLayout btn_save_form = (LinearLayout) view.findViewById(R.id.btn_save_form);
        btn_save_form.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.adminBlueDark));
        btn_save_form.setOnClickListener(this);
        btn_save_form.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (!v.hasFocus()) {
                        v.performClick();
                    }
                }
                return false;
            }
        });

        // The list is built right away from the arguments, so no progress bar is open at this
        // point.
        fillList();

        return view;
    }

    private void fillList(){
        // Both row handlers are empty, so taps on a service do nothing in this fragment.
        adapter = new EmployeeServiceAdapter(
                getActivity(),
                serviceList,
                R.layout.admin_employee_service_element,
                new EmployeeServiceAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(PTService item) {
                    }
                },
                new EmployeeServiceAdapter.OnItemLongClickListener() {
                    @Override
                    public void onItemLongClick(PTService item) {
                    }
                }
        );

        list.setLayoutManager(new LinearLayoutManager(getContext()));
        list.setAdapter(adapter);
        list.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // Offset 0 means the list is at its top, which hides the shade; any other offset
                // shows it.
                if(recyclerView.computeVerticalScrollOffset() == 0) {
                    hideShade();
                }else{
                    displayShade();
                }
            }
        });

        // Close PB
        ((MyApp)getActivity()).closePB();
    }

    /**
     * The progress bar shown here is closed at the start of sendResponse.
     */
    private void saveEmployeService(){
        // Show PB
        ((MyApp)getActivity()).showPB("");
        calendarManager cm = new calendarManager(getActivity(), this);
        // Sends the app id, the employee id and the current serviceList.
        cm.seveEmployeeServiceServer(((MyApp) getActivity()).appData.getAppId(), employee.getEmployeeId(),serviceList);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        ((MyApp)getActivity()).hideFinalLabel();
        ((MyApp)getActivity()).mAdd.setVisible(true);
    }

    @Override
    public void onClick(View v) {
        // The button stays unclickable until sendResponse handles an error (tag 0) or a save
        // reply.
        if (v.getId() == R.id.btn_save_form){
            v.setClickable(false);
            savedLocal = true;
            // Save employee services
            saveEmployeService();
        }
        super.onClick(v);
    }

    @Override
    public void sendResponse(int tag, Object response) {
        // Close PB
        ((MyApp)getActivity()).closePB();
        if (tag == 0) {
            appHelpers.mess(getActivity(), (ViewGroup) getActivity().findViewById(R.id.custom_toast_layout_id), (String) response, "error", false);
            view.findViewById(R.id.btn_save_form).setClickable(true);
        }

        // formeSaved is set and the button re-enabled for every save reply, whether the server's
        // code says success or not.
        if (tag == SAVE_EMPLOYEE_SERVICE){
            ((MyApp)getActivity()).formeSaved = true;
            view.findViewById(R.id.btn_save_form).setClickable(true);
            try {
                JSONObject data = new JSONObject(response.toString());
                // Only the string "1" counts as success; for any other code, "message" holds the
                // name of a string resource, looked up through getIdentifier in the app's package
                // and shown as an error toast. A reply that is not JSON or lacks these fields is
                // only logged.
                if (data.getString("code").equals("1"))
                    appHelpers.showSnackBar(view, getResources().getString(R.string.forms_saved), R.color.white, Color.BLUE);
                else{
                    int messageId = getActivity().getResources().getIdentifier(
                            data.getString("message"), "string", getActivity().getPackageName());

                    appHelpers.mess(getActivity(),
                            (ViewGroup)view.findViewById(R.id.custom_toast_layout_id),
                            getResources().getString(messageId),
                            "error",
                            false);
                }
            }catch (JSONException e){ e.printStackTrace();}
        }
    }
}

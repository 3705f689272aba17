/*
 * Shows the admin list of employees, with a toolbar add action. onCreateView sets up the host
 * activity's screen, tints the add icon and makes it open EditEmployeeFragment with a new
 * PTEmployee. It asks calendarManager for employees only when no list is loaded yet or the
 * activity's formeSaved flag is set; otherwise it reuses employeesList. The server reply comes
 * through sendResponse into fillList. Each row reports back with a code: -1 means the employee was
 * deleted, -2 an error named by a string resource, and any other code opens that employee for
 * editing.
 */
package com.lormeDex;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.meldeto.AdminEmployeeAdapter;
import com.biz.dataManagement.PTEmployee;
import com.global.globalConstants;
import com.models.calendarManager;
import com.paptap.R;

import devTools.appHelpers;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;

public class EmployeesFragment extends extendAdminFragment implements View.OnClickListener, calendarManager.OnResponse {

    ArrayList<HashMap<String, Object>> responseLevel;
    /**
     * Null until the first fetch; it lives on with the fragment instance, so a recreated view can
     * reuse it without a new request.
     */
    ArrayList<PTEmployee> employeesList;

    RecyclerView list;

    AdminEmployeeAdapter adapter = null;

    public EmployeesFragment(){
        responseLevel = new ArrayList<HashMap<String, Object>>();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.admin_preview_list_fragment, container, false);
        super.onCreateView(inflater, container, savedInstanceState);

        ((MyApp) getActivity()).setInnerFragmetUI(false, true);
        ((MyApp) getActivity()).showFinalLabel(getResources().getString(R.string.employees));
        ((MyApp) getActivity()).hideOptionMenu();
        ((MyApp) getActivity()).showFAB();
        setSpaceHeight();

        ((MyApp) getActivity()).mAdd.setVisible(true);
        // mutate gives this drawable its own state, so the color filter does not spread to other
        // drawables loaded from the same resource.
        Drawable prevIcon = ((MyApp) getActivity()).mAdd.getIcon();
        if (prevIcon != null) {
            Drawable icon = prevIcon.mutate();
            // MULTIPLY blends the dark blue with the icon's own pixels.
            icon.setColorFilter(ContextCompat.getColor(getActivity(), R.color.adminBlueDark), PorterDuff.Mode.MULTIPLY);
            ((MyApp) getActivity()).mAdd.setIcon(icon);
        }

        ((MyApp) getActivity()).mAdd.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Open create employee
                PTEmployee employee = new PTEmployee();

                // Adding uses the same fragment and "employee_data" key as editing, with a fresh
                // PTEmployee and the add title.
                Bundle bundle = new Bundle();
                bundle.putString("title", EmployeesFragment.this.getActivity().getResources().getString(R.string.add_employee));
                bundle.putSerializable("employee_data", employee);
                ((MyApp) EmployeesFragment.this.getActivity()).openFragment("EditEmployeeFragment", true, bundle);
                // Returning false reports the menu click as not consumed.
                return false;
            }
        });

        list = (RecyclerView)view.findViewById(R.id.listBtnList);

        // Example: coming back after a save or a delete (formeSaved true) fetches again; coming
        // back with no change rebuilds the list from employeesList.
        if (employeesList == null || ((MyApp) getActivity()).formeSaved) {
            // Show PB
            ((MyApp)getActivity()).showPB("");
            calendarManager gm = new calendarManager(getActivity(), this);
            gm.getEmployeesFromServer();
        }else{
            // A null array keeps employeesList as it is.
            fillList(null);
        }

        return view;
    }

    /**
     * Replaces employeesList only when data is given, then builds a new adapter and adds one more
     * scroll listener on every call.
     */
    private void fillList(JSONArray data){
        if (data != null){
            employeesList = calendarManager.getEmployees(data);
        }

        adapter = new AdminEmployeeAdapter(
                getActivity(),
                employeesList,
                R.layout.employee_selector,
                new AdminEmployeeAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(PTEmployee item, int code, String message) {

                        // Code -1: the adapter reports the employee deleted; formeSaved makes the
                        // next onCreateView fetch the list again.
                        if (code == -1){
                            ((MyApp) getActivity()).formeSaved = true;
                            // Show deleted message
                            appHelpers.showSnackBar(view, getResources().getString(R.string.employee_deleted));
                            return;
                        }
                        // Code -2: message is the name of a string resource, resolved in the app's
                        // package and shown as an error toast.
                        if (code == -2){
                            int messageId = getActivity().getResources().getIdentifier(
                                    message, "string", getActivity().getPackageName());

                            appHelpers.mess(getActivity(),
                                    (ViewGroup) view.findViewById(R.id.custom_toast_layout_id),
                                    getResources().getString(messageId),
                                    "error",
                                    false);
                            return;
                        }

                        // Any other code opens the tapped employee in the edit screen.
                        Bundle bundle = new Bundle();
                        bundle.putString("title", getActivity().getResources().getString(R.string.edit_employee));
                        bundle.putSerializable("employee_data", item);
                        ((MyApp)getActivity()).openFragment("EditEmployeeFragment", true, bundle);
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

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDetach() {
        // Restores the option menu and hides the add action that onCreateView showed.
        super.onDetach();
        ((MyApp)getActivity()).hideFinalLabel();
        ((MyApp)getActivity()).showOptionMenu();
        ((MyApp)getActivity()).mAdd.setVisible(false);
    }

    @Override
    public void sendResponse(int tag, Object response) {
        // A reply that comes after the screen was left finds no activity and is dropped.
        if (getActivity() == null) return;
        // Close PB
        ((MyApp)getActivity()).closePB();
        // Only GET_EMPLOYEES replies are handled; any other tag just closes the progress bar.
        if (tag == globalConstants.GET_EMPLOYEES){
            try {
                JSONArray jsMain = new JSONArray(response.toString());
                // An empty array (the last employee removed) empties the list too, so no earlier
                // list stays on screen.
                if (jsMain.length() == 0){
                    // Close PB
                    ((MyApp)getActivity()).closePB();
                }
                fillList(jsMain);
            }catch (JSONException e){
                e.printStackTrace();
                // A reply that does not parse as a JSON array shows a communication error and
                // leaves the current list on screen.
                appHelpers.mess(getActivity(), (ViewGroup) view.findViewById(R.id.custom_toast_layout_id), getResources().getString(R.string.comunication_error), "error");
            }
        }
    }
}

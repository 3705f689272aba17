package com.lormeDex;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.biz.dataManagement.CustomerGroup;
import com.biz.dataManagement.PTAppData;
import com.biz.dataManagement.PTBizModData;
import com.biz.dataManagement.PTEmployee;
import com.global.globalConstants;
import com.models.calendarManager;
import com.paptap.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * MyApp's home: an entry for each thing the admin manages in the app (its pages, main page,
 * brand, layout and employees, the content of each module, the members of each customer group
 * and the services of each employee), each opening its screen through MyApp.openFragment.
 */
public class ManageFragment extends extendAdminFragment implements calendarManager.OnResponse {
    private LinearLayout list;
    private PTAppData app;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.admin_manage_fragment, container, false);
        super.onCreateView(inflater, container, savedInstanceState);
        setSpaceHeight();
        list = view.findViewById(R.id.manageList);
        app = ((MyApp) getActivity()).appData;

        addEntry(getString(R.string.app_pages), "AppPagesFragment", null);
        addEntry(getString(R.string.main_page), "MainPageFragment", null);
        addEntry(getString(R.string.edit_brand), "BrandFragment", null);
        addEntry(getString(R.string.switch_layout_line), "SwitchLayoutFragment", null);
        addEntry(getString(R.string.employees), "EmployeesFragment", null);

        addEntry(getString(R.string.manage_content), null, null);
        for (PTBizModData module : app.getModules()) {
            Bundle args = new Bundle();
            args.putInt("mod_id", Integer.parseInt(module.getBiz_mod_id()));
            args.putString("mod_name", module.getBiz_mod_name());
            args.putInt("parent", 0);
            args.putInt("level", 1);
            addEntry(module.getBiz_mod_name(), "ListFragment", args);
        }
        try {
            addEntry(getString(R.string.manage_groups), null, null);
            JSONArray groups = new JSONArray(app.getGroups());
            for (int i = 0; i < groups.length(); i++) {
                JSONObject group = groups.getJSONObject(i);
                Bundle args = new Bundle();
                args.putSerializable("group_data", new CustomerGroup(group.getString("group_id"), false));
                args.putString("title", group.getString("group_name"));
                addEntry(group.getString("group_name"), "CustomersGroupFragment", args);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        addEntry(getString(R.string.manage_services), null, null);
        // After a save (or a deletion) the employees are fetched again, as EmployeesFragment does; else MyApp's are shown
        if (((MyApp) getActivity()).formeSaved) new calendarManager(getActivity(), this).getEmployeesFromServer();
        else addEmployees(app.getEmployees());
        return view;
    }

    /** An entry for each employee of the JSON list, opening its services. */
    private void addEmployees(String employees) {
        try {
            for (PTEmployee employee : calendarManager.getEmployees(new JSONArray(employees))) {
                Bundle args = new Bundle();
                args.putSerializable("employee_data", employee);
                args.putString("title", employee.getName());
                addEntry(employee.getName(), "EmployeeServiceFragment", args);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /** The employees fetched again (tag 300) become the app's and, while the screen is shown, get their entries. */
    @Override
    public void sendResponse(int tag, Object response) {
        if (tag != globalConstants.GET_EMPLOYEES) return;
        app.setEmployees(response.toString());
        if (getActivity() == null) return;
        addEmployees(response.toString());
    }

    /** An entry opening the screen fragment with args; without a screen, a section title. */
    private void addEntry(String label, final String fragment, final Bundle args) {
        TextView entry = (TextView) getLayoutInflater().inflate(R.layout.admin_manage_entry, list, false);
        entry.setText(label);
        if (fragment == null) entry.setTypeface(fontOpenSansBold, Typeface.BOLD);
        else entry.setOnClickListener(v -> ((MyApp) getActivity()).openFragment(fragment, true, args));
        list.addView(entry);
    }
}

package com.models;

import android.app.Activity;

import com.biz.dataManagement.PTEmployee;
import com.biz.dataManagement.PTService;
import com.lormeDex.MyApp;
import com.paptap.R;

import devTools.apiClass;
import devTools.appHelpers;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The business's employees and the services each of them gives, through the admin API. Replies go
 * to the listener with their tag; a call that failed or could not be sent comes as tag 0 with the
 * error's text.
 */
public class calendarManager implements apiClass.OnJsonComplete {

    public interface OnResponse {
        void sendResponse(int tag, Object response);
    }

    private static final int GET_EMPLOYEES = 300, DELETE_EMPLOYEE = 7, SAVE_EMPLOYEE_SERVICE = 8;
    private final Activity activity;
    private final OnResponse listener;

    public calendarManager(Activity activity, OnResponse listener) {
        this.activity = activity;
        this.listener = listener;
    }

    /** The app's employees, each with all the business's services (tag 300, a JSON array). */
    public void getEmployeesFromServer() {
        call(GET_EMPLOYEES, "getEmployees", ((MyApp) activity).appData.getAppId(), "", null);
    }

    /** Reply tag 7: {code, message}. */
    public void deleteEmployee(String employeeId) {
        call(DELETE_EMPLOYEE, "deleteEmployee", ((MyApp) activity).appData.getAppId(), "&employeeid=" + employeeId, null);
    }

    /** Saves which of the services the employee gives (reply tag 8: {code, message}). */
    public void seveEmployeeServiceServer(String appId, String employeeId, ArrayList<PTService> services) {
        JSONArray data = new JSONArray();
        try {
            for (PTService service : services) data.put(new JSONObject().put("bmt_id", service.getBmt_id()).put("checked", service.isConnected()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        call(SAVE_EMPLOYEE_SERVICE, "setEmployeeServices", appId, "&employeeid=" + employeeId, "data=" + data);
    }

    private void call(int tag, String action, String appId, String query, String postData) {
        if (!appHelpers.isOnline(activity)) {
            listener.sendResponse(0, activity.getString(R.string.no_internet));
            return;
        }
        String url = String.format("%s/api/app_admin.php?action=%s&bizid=%s%s", appHelpers.getSession("paptapUrl", activity), action, appId, query);
        new apiClass(tag, this, activity).execute(url, appId, postData);
    }

    @Override
    public void getJSON(int requestCode, String json) {
        listener.sendResponse(requestCode, json == null ? activity.getString(R.string.comunication_error) : json);
    }

    /** Employees from the server's list: be_id, be_name, be_pic and services [{bmt_id, bmt_name, connected}]. */
    public static ArrayList<PTEmployee> getEmployees(JSONArray data) {
        ArrayList<PTEmployee> employees = new ArrayList<>();
        for (int i = 0; i < data.length(); i++) {
            JSONObject json = data.optJSONObject(i);
            PTEmployee employee = new PTEmployee();
            employee.setEmployeeId(json.optString("be_id"));
            employee.setName(json.optString("be_name"));
            employee.setEmployeePic(json.optString("be_pic"));
            JSONArray services = json.optJSONArray("services");
            for (int s = 0; services != null && s < services.length(); s++) {
                PTService service = new PTService();
                service.setBmt_id(services.optJSONObject(s).optInt("bmt_id"));
                service.setBmt_name(services.optJSONObject(s).optString("bmt_name"));
                service.setConnected(services.optJSONObject(s).optString("connected").equals("1"));
                employee.getServices().add(service);
            }
            employees.add(employee);
        }
        return employees;
    }
}

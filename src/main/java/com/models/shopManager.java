package com.models;

import android.app.Activity;

import com.biz.dataManagement.PTOrderObject;
import com.global.PaptapApplication;
import com.google.gson.Gson;
import com.lormeDex.MyApp;

import devTools.apiClass;
import devTools.appHelpers;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * The customer's orders and payment requests of the business app, and the admin's shop categories.
 */
public class shopManager implements apiClass.OnJsonComplete {

    public interface OnTaskComplete {
        void getResponse(int code, Object data);
    }

    private static final int GET_SINGLE_REQUEST = 17, ACTIVE_CATEGORY = 9, DELETE_CATEGORY = 10;
    private Activity activity;
    private static final ArrayList<PTOrderObject> requests = new ArrayList<>();
    private final OnTaskComplete listener;

    public shopManager(OnTaskComplete listener) {
        this.listener = listener;
    }

    public shopManager(Activity activity, OnTaskComplete listener) {
        this(listener);
        this.activity = activity;
    }

    /** Deletes a category of the admin's app; the reply ({code, message}) comes with code 10. */
    public void deleteCategory(int categoryId) {
        categoryCall(DELETE_CATEGORY, "deleteCategory", categoryId, "");
    }

    /** Turns a category "on" or "off"; the reply ({code, message}) comes with code 9. */
    public void setCategoryActive(int categoryId, String state) {
        categoryCall(ACTIVE_CATEGORY, "setCategoryActive", categoryId, "&tostate=" + state);
    }

    private void categoryCall(int code, String action, int categoryId, String query) {
        String bizId = ((MyApp) activity).appData.getAppId();
        String url = String.format("%s/api/app_admin.php?action=%s&bizid=%s&catid=%s%s",
                appHelpers.getSession("paptapUrl", activity), action, bizId, categoryId, query);
        new apiClass(code, this, activity).execute(url, bizId);
    }

    /** Asks the server for one request; the reply (a JSON array) comes to the listener with code 17. */
    public void getSingleRequestFromServer(String bizId, String requestId) {
        String url = String.format("%s/api/user_api.php?action=getSingleRequest&bizid=%s&requestid=%s",
                appHelpers.getSession("paptapUrl", PaptapApplication.getAppContext()), bizId, requestId);
        new apiClass(GET_SINGLE_REQUEST, this, PaptapApplication.getAppContext()).execute(url, bizId);
    }

    @Override
    public void getJSON(int requestCode, String json) {
        listener.getResponse(requestCode, json);
    }

    /** Keeps the requests of a server reply, after the ones kept before when append is true. */
    public static void fillDataRequests(JSONArray list, boolean append) throws JSONException {
        if (!append) requests.clear();
        for (int i = 0; i < list.length(); i++) requests.add(new Gson().fromJson(list.get(i).toString(), PTOrderObject.class));
    }

    public static ArrayList<PTOrderObject> get_requests(String requestId) {
        ArrayList<PTOrderObject> found = new ArrayList<>();
        for (PTOrderObject r : requests) if (r.getOrderId().equals(requestId)) found.add(r);
        return found;
    }
}

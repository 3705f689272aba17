package com.models;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.biz.dataManagement.PTAppData;
import com.biz.dataManagement.PTBizModData;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lormeDex.extendAdminActivity;

import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import devTools.apiClass;
import devTools.appHelpers;
import user.userData;

/**
 * The admin's data of one app, and its forms.
 */
public class appManager {

    public interface OnTaskComplete {
        void getResponse(int requestCode, Object response);
    }

    private static final int ORDER_APP_PAGES = 311, HIDE_APP_PAGE = 310;
    private final Activity activity;
    private final PTAppData appData;
    private final OnTaskComplete listener;

    public appManager(Activity activity, PTAppData appData, OnTaskComplete listener) {
        this.activity = activity;
        this.appData = appData;
        this.listener = listener;
    }

    /** Sends the app's module order (module ids, first to last); the reply comes with code 311. */
    public void orderAppPages(ArrayList<PTBizModData> modules) {
        JSONArray ids = new JSONArray();
        for (PTBizModData module : modules) ids.put(module.getBiz_mod_id());
        adminCall(ORDER_APP_PAGES, "orderAppPages", "", "data=" + ids);
    }

    /** Shows ("1") or hides ("0") a module of the app, with the progress shown; the reply comes with code 310. */
    public void hideAppPage(String modId, String toState) {
        ((extendAdminActivity) activity).showPB("");
        adminCall(HIDE_APP_PAGE, "hideAppPage", String.format("&modid=%s&tostate=%s", modId, toState), null);
    }

    /** An app_admin call for this app; the reply (null when it failed) goes to the listener with its code. */
    private void adminCall(int code, String action, String query, String postData) {
        String url = String.format("%s/api/app_admin.php?action=%s&bizid=%s%s", appHelpers.getSession("paptapUrl", activity), action, appData.getAppId(), query);
        new apiClass(code, (requestCode, json) -> listener.getResponse(requestCode, json), activity).execute(url, appData.getAppId(), postData);
    }

    /**
     * Updates the app with the business data the server sent (app_admin getBizData): the app-list
     * fields, the modules, the theme colours, the customer groups and the employees. A null reply
     * leaves the app as it was.
     */
    public static PTAppData fillAppDataFromJson(PTAppData appData, JSONObject json) {
        ArrayList<PTAppData> parsed = json == null ? new ArrayList<PTAppData>() : adminManager.getBizListFromJson(new JSONArray().put(json));
        if (parsed.isEmpty()) return appData;
        PTAppData app = parsed.get(0);
        JSONArray modules = json.optJSONArray("modules");
        if (modules != null) app.setModules(new Gson().<ArrayList<PTBizModData>>fromJson(modules.toString(), new TypeToken<ArrayList<PTBizModData>>(){}.getType()));
        app.setTheme_color_1(json.optString("biz_theme_color1"));
        app.setTheme_color_2(json.optString("biz_theme_color2"));
        app.setTheme_color_3(json.optString("biz_theme_color3"));
        app.setTheme_color_4(json.optString("biz_theme_color4"));
        app.setTheme_color_5(json.optString("biz_theme_color5"));
        app.setBiz_theme_name_full(app.getBiz_theme_name());
        app.setGroups(json.optString("groups", "[]"));
        app.setEmployees(json.optString("employees", "[]"));
        return app;
    }

    /**
     * The post body of a form: every text field and switch inside it whose tag names a server
     * field, with the common parameters.
     */
    public static String saveForm(View form, String formName) {
        JSONObject fields = new JSONObject();
        collectFields(form, fields);
        return userData.getPostStringJson(fields, true);
    }

    private static void collectFields(View v, JSONObject fields) {
        try {
            if (v instanceof EditText && v.getTag() instanceof String)
                fields.put((String) v.getTag(), URLEncoder.encode(((EditText) v).getText().toString(), "utf-8"));
            else if (v instanceof CompoundButton && v.getTag() instanceof String)
                fields.put((String) v.getTag(), ((CompoundButton) v).isChecked() ? "1" : "0");
            else if (v instanceof ViewGroup)
                for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collectFields(((ViewGroup) v).getChildAt(i), fields);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

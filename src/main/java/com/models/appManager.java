package com.models;

import android.app.Activity;
import android.content.Intent;
import android.util.Patterns;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.biz.dataManagement.MainLayoutObject;
import com.biz.dataManagement.OneButtonConfigurationData;
import com.biz.dataManagement.PTAppData;
import com.biz.dataManagement.PTAppMenuObject;
import com.biz.dataManagement.PTBizLevelData;
import com.biz.dataManagement.PTBizModData;
import com.biz.dataManagement.PTField;
import com.global.PaptapApplication;
import com.global.globalConstants;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lormeDex.extendAdminActivity;
import com.paptap.R;
import com.squareup.picasso.Picasso;

import devTools.apiClass;
import devTools.appHelpers;

import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.apache.commons.io.IOUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import user.userData;

/**
 * The admin's data of one app, and its forms: each form is defined in assets/forms.json as a list
 * of fields {name, ui (layout), type, label, required, check, from (member of the edited object) or value}.
 */
public class appManager {

    public interface OnTaskComplete {
        void getResponse(int requestCode, Object response);
    }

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
        adminCall(globalConstants.ORDER_APP_PAGE, "orderAppPages", "", "data=" + ids);
    }

    /** Shows ("1") or hides ("0") a module of the app, with the progress shown; the reply comes with code 310. */
    public void hideAppPage(String modId, String toState) {
        ((extendAdminActivity) activity).showPB("");
        adminCall(globalConstants.HIDE_APP_PAGE, "hideAppPage", String.format("&modid=%s&tostate=%s", modId, toState), null);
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

    // ---------------------------------------------------------------- the home structure (MainPageFragment, StructureFragment)

    /** The structures the app's home may take (reply 307). */
    public void getAppStructure() {
        adminCall(globalConstants.GET_STRUCTURE, "getAppStructure");
    }

    /** The settings of the app's home structure, with its buttons, employees and services (reply 308). */
    public void getStructureData() {
        adminCall(globalConstants.GET_STRUCTURE_DATA, "getStructureData");
    }

    /** GET app_admin's action for the app, when online (offline, a message says so); the reply goes to the listener. */
    private void adminCall(int code, String action) {
        if (!appHelpers.isOnline(activity)) {
            appHelpers.mess(activity, null, activity.getResources().getString(R.string.no_internet), "error");
            return;
        }
        adminCall(code, action, "", null);
    }

    public ArrayList<PTAppMenuObject> getStructureFromJson(JSONArray json) {
        ArrayList<PTAppMenuObject> list = new ArrayList<>();
        for (int i = 0; i < json.length(); i++) {
            JSONObject s = json.optJSONObject(i);
            list.add(new PTAppMenuObject(s.optInt("id"), s.optString("name"), s.optString("view_name"), s.optString("selected").equals("1"),
                    !s.optString("enabled", "1").equals("0")));
        }
        return list;
    }

    public MainLayoutObject getStructureDataFromJson(JSONObject json) {
        MainLayoutObject layout = new MainLayoutObject();
        layout.setTitle(json.optString("title"));
        layout.setLogo(json.optString("logo"));
        layout.setDefault_employee(json.optInt("default_employee"));
        layout.setDefault_service(json.optInt("default_service"));
        layout.setEngagement_data(list(json, "engagement_data"));
        layout.setEmployee_list(list(json, "employee_list"));
        layout.setService_list(list(json, "service_list"));
        layout.setDefault_service_list(list(json, "default_service_list"));
        layout.setModules_list(list(json, "modules_list"));
        layout.setFunctions_list(list(json, "functions_list"));
        return layout;
    }

    private static JSONArray list(JSONObject json, String key) {
        return json.optJSONArray(key) == null ? new JSONArray() : json.optJSONArray(key);
    }

    /** The button of the given size (XL, L, M, S, XS), or null. */
    public OneButtonConfigurationData getOneButtonBySize(ArrayList<OneButtonConfigurationData> buttons, String size) {
        for (OneButtonConfigurationData button : buttons) if (button.getSize().equals(size)) return button;
        return null;
    }

    // ---------------------------------------------------------------- the form engine

    /** The fields of the form last filled (fillFieldsArray), in the order of its definition. */
    public static ArrayList<PTField> masterFieldsArray = new ArrayList<>();
    /** The field views of the form kept out of sight (hidden fields). */
    public static ArrayList<View> hideElements = new ArrayList<>();
    /** The composer's popup form and the width its fields have. */
    public static LinearLayout dataLayout;
    public static int layoutWrapperWidth;
    private static JSONObject forms;

    /** Fills masterFieldsArray with the fields of formName (assets/forms.json), each valued from data's member "from". */
    public static void fillFieldsArray(String formName, Object data) {
        masterFieldsArray = new ArrayList<>();
        try {
            if (forms == null) forms = new JSONObject(IOUtils.toString(PaptapApplication.getAppContext().getAssets().open("forms.json"), "UTF-8"));
            JSONArray definition = forms.optJSONArray(formName);
            for (int i = 0; definition != null && i < definition.length(); i++) {
                JSONObject d = definition.getJSONObject(i);
                PTField field = new PTField(d);
                field.setValue(d.has("value") ? d.getString("value") : read(data, field.getFrom()));
                masterFieldsArray.add(field);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** The composer's form of an element is the one named after its type. */
    public static void fillElementFieldsArray(PTBizLevelData level) {
        fillFieldsArray(level.getLd_type(), level);
    }

    /**
     * Shows the field in its inflated layout: the label, and the value in the view fieldValue, tagged with the server name.
     * A tap on a picture field picks a picture for the host to crop into it (the composer's field width, square); on a
     * PDF field, a file for the host to show in it. The tapped field becomes the host's view.
     */
    public static View fillView(View vi, PTField field, final Activity activity) {
        TextView label = vi.findViewById(R.id.fieldLabel);
        if (label != null) label.setText(field.isRequired() ? field.getLabel() + " *" : field.getLabel());
        View input = vi.findViewById(R.id.fieldValue);
        if (input == null) return vi;
        input.setTag(field.getServerName());
        if (input instanceof EditText) ((EditText) input).setText(field.getValue());
        if (input instanceof ImageView) {
            field.setImage((ImageView) input);
            if (field.getValue().startsWith("http")) Picasso.with(activity).load(field.getValue()).into((ImageView) input);
        }
        if (activity instanceof extendAdminActivity && (input instanceof ImageView || field.getType().equals("pdf"))) {
            final extendAdminActivity host = (extendAdminActivity) activity;
            input.setOnClickListener(v -> {
                boolean image = v instanceof ImageView;
                host.view = v;
                if (image) {
                    host.mEditedImageView = (ImageView) v;
                    host.cropWidth = host.cropHeight = layoutWrapperWidth > 0 ? layoutWrapperWidth : v.getLayoutParams().width;
                }
                host.startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType(image ? "image/*" : "application/pdf"),
                        image ? 200 : globalConstants.SELECT_FILE);
            });
        }
        if (field.getType().equals("hidden")) {
            vi.setVisibility(View.GONE);
            hideElements.add(vi);
        }
        return vi;
    }

    /**
     * Takes the values of the fields' views inside form into masterFieldsArray (a picked picture or
     * PDF: the uploaded address its view carries) and checks them. Returns the post body, or
     * "-1" a required field is empty, "-2" a wrong e-mail, "-3" a wrong phone number, "-4" a wrong address.
     */
    public static String saveForm(View form, String formName) {
        JSONObject fields = new JSONObject();
        try {
            for (PTField field : masterFieldsArray) {
                View input = field.getServerName().isEmpty() ? null : form.findViewWithTag(field.getServerName());
                if (input instanceof EditText) field.setValue(((EditText) input).getText().toString().trim());
                else if (input instanceof ImageView && ((View) input.getParent()).getTag() != null) field.setValue(((View) input.getParent()).getTag().toString());
                else if (input != null && input.findViewById(R.id.pdfFileName) != null && input.findViewById(R.id.pdfFileName).getTag() != null)
                    field.setValue(input.findViewById(R.id.pdfFileName).getTag().toString());
                String value = field.getValue();
                if (field.isRequired() && value.isEmpty()) return "-1";
                if (!value.isEmpty() && field.getCheck().equals("email") && !appHelpers.checkEmail(value)) return "-2";
                if (!value.isEmpty() && field.getCheck().equals("phone") && !Patterns.PHONE.matcher(value).matches()) return "-3";
                if (!value.isEmpty() && field.getCheck().equals("url") && !Patterns.WEB_URL.matcher(value).matches()) return "-4";
                if (!field.getServerName().isEmpty()) fields.put(field.getServerName(), URLEncoder.encode(value, "utf-8"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return userData.getPostStringJson(fields, true);
    }

    /** After a saved form: each field's value back into the member of data it was read from. */
    public static void updateFromFields(Object data) {
        for (PTField field : masterFieldsArray) {
            Field member = member(data, field.getFrom());
            try {
                if (member != null && member.getType() == String.class) member.set(data, field.getValue());
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
    }

    /** The value of data's member from; "member.key" reads a key of a JSON member. */
    private static String read(Object data, String from) {
        String[] path = from.split("\\.", 2);
        try {
            Object value = member(data, path[0]) == null ? null : member(data, path[0]).get(data);
            if (value instanceof JSONObject && path.length > 1) value = ((JSONObject) value).opt(path[1]);
            return value == null ? "" : String.valueOf(value);
        } catch (IllegalAccessException e) {
            return "";
        }
    }

    private static Field member(Object data, String name) {
        for (Class<?> c = data == null || name.isEmpty() ? null : data.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException e) {
                // a member of the superclass
            }
        }
        return null;
    }
}

package com.lormeDex;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.biz.dataManagement.PTBizLevelData;
import com.biz.dataManagement.PTBizModData;
import com.biz.dataManagement.PTField;
import com.models.appManager;
import com.paptap.R;

import devTools.apiClass;
import devTools.appHelpers;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base of the admin screens' fragments (hosted by an extendAdminActivity): the screen's view,
 * the host's fonts, the header space and shade, the registration in progress, and the form a
 * screen shows: fillForm names it and its save action, and btn_save_form posts it.
 */
public class extendAdminFragment extends Fragment implements View.OnClickListener, apiClass.OnJsonComplete {
    public static final int SERVER_ERROR = 0, SERVER_GOOD_RESPONSE = 1, SERVER_SAVE_RESPONSE = 2, SERVER_FORGOT_GOOD_RESPONSE = 3, SET_LAYOUT = 4;
    /** The registration in progress, kept from one registration screen to the next. */
    public static String registerUser = "", registerPass = "", registerType = "", registerName = "", registerCategory = "",
            registerAppName = "", registerWebsite = "", registerSource = "", registerAdminID = "", loginType = "",
            registerPhone = "", bizid = "", ownerid = "";
    public View view;
    public Typeface fontAvantGuard, fontOpenSans, fontOpenSansRegular, fontOpenSansBold, fontOpenSansSemiBold;
    /** Set by a screen that saves its form itself: btn_save_form then doesn't post the form. */
    public boolean savedLocal = false;
    public String workingOnForm = "", saveAction = "";
    /** The module or content element the screen edits. */
    public PTBizModData modElement;
    public PTBizLevelData element;
    /** The object the form shows (fillForm). */
    private Object formData;
    /** What appManager.saveForm's codes -1..-4 tell. */
    private static final int[] FORM_ERRORS = {R.string.fill_required_fields, R.string.wrong_mail_format, R.string.menu_label_254, R.string.wrong_url};

    /** Subclasses inflate view first, then call this. */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        extendAdminActivity host = (extendAdminActivity) getActivity();
        fontAvantGuard = host.fontAvantGuard;
        fontOpenSans = host.fontOpenSans;
        fontOpenSansRegular = host.fontOpenSansRegular;
        fontOpenSansBold = host.fontOpenSansBold;
        fontOpenSansSemiBold = host.fontOpenSansSemiBold;
        return view;
    }

    /** The host moves its content down by the header's height: the same space at the bottom keeps the end reachable. */
    public void setSpaceHeight() {
        view.setPadding(view.getPaddingLeft(), view.getPaddingTop(), view.getPaddingRight(), ((extendAdminActivity) getActivity()).headerHeight);
    }

    /** The shade under the header, shown while the screen is scrolled. */
    public void displayShade() {
        setShade(View.VISIBLE);
    }

    public void hideShade() {
        setShade(View.GONE);
    }

    private void setShade(int visibility) {
        View shade = getActivity() == null ? null : getActivity().findViewById(R.id.shade);
        if (shade != null) shade.setVisibility(visibility);
    }

    public void fillForm(String formName, String action, boolean showSaveButton) {
        fillForm(formName, action, showSaveButton, null);
    }

    /**
     * Shows the form formName (assets/forms.json) in formWrapper, valued from data (the host's app
     * when null); btn_save_form posts it to app_admin's action.
     */
    public void fillForm(String formName, String action, boolean showSaveButton, Object data) {
        workingOnForm = formName;
        saveAction = action;
        formData = data != null ? data : ((extendAdminActivity) getActivity()).appData;
        appManager.fillFieldsArray(formName, formData);
        appManager.hideElements.clear();
        LinearLayout wrapper = view.findViewById(R.id.formWrapper);
        wrapper.removeAllViews();
        for (PTField field : appManager.masterFieldsArray) {
            int layout = getActivity().getResources().getIdentifier(field.getUiElement(), "layout", getActivity().getPackageName());
            if (layout > 0) wrapper.addView(appManager.fillView(getLayoutInflater().inflate(layout, wrapper, false), field, getActivity()));
        }
        View save = view.findViewById(R.id.btn_save_form);
        if (save != null) {
            save.setVisibility(showSaveButton ? View.VISIBLE : View.GONE);
            save.setOnClickListener(this);
        }
    }

    /** btn_save_form posts the form, unless the screen saves it itself (savedLocal) or a field is wrong. */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_save_form && !savedLocal) saveForm();
    }

    private void saveForm() {
        extendAdminActivity host = (extendAdminActivity) getActivity();
        if (!appHelpers.isOnline(host)) {
            appHelpers.mess(host, null, getResources().getString(R.string.no_internet), "error");
            return;
        }
        String postData = appManager.saveForm(view, workingOnForm);
        if (postData.matches("-[1-4]")) {
            appHelpers.mess(host, null, getResources().getString(FORM_ERRORS[-Integer.parseInt(postData) - 1]), "error", false);
            return;
        }
        host.showPB("");
        String appId = host.appData.getAppId();
        new apiClass(SERVER_SAVE_RESPONSE, this, host).execute(String.format("%s/api/app_admin.php?action=%s&bizid=%s",
                appHelpers.getSession("paptapUrl", host), saveAction, appId), appId, postData);
    }

    /** Closes the progress; a failed call is told; a saved form marks the host's data as changed and updates the data it showed. */
    @Override
    public void getJSON(int requestCode, String json) {
        extendAdminActivity host = (extendAdminActivity) getActivity();
        if (host == null) return;
        host.closePB();
        if (requestCode == SERVER_ERROR) appHelpers.mess(host, null, getResources().getString(R.string.comunication_error), "error");
        if (requestCode == SERVER_SAVE_RESPONSE) {
            host.formeSaved = true;
            try {
                if (new JSONObject(json).optString("code").equals("1")) appManager.updateFromFields(formData);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public void showAlert(String message) {
        new AlertDialog.Builder(getActivity()).setMessage(message).setPositiveButton(android.R.string.ok, null).show();
    }
}

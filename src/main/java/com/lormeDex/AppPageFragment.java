/*
 * Shows an edit form for one app page (a PTBizModData module) passed in as JSON, lets the user
 * restore the page's stock icon, and applies the server's save result to the activity's stored
 * module. onCreateView decodes the module from the arguments, sets the activity chrome and fills
 * the form. The restore button and onClick both work on the shared appManager.masterFieldsArray:
 * the restore button writes an icon URL into slot 2, and onClick derives a flag in slot 4 from it
 * before the inherited click handling runs. getJSON handles the save response and closes the
 * screen only on success, and onDetach gives the activity back its option menu.
 */
package com.lormeDex;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.biz.dataManagement.PTBizModData;
import com.biz.dataManagement.PTField;
import com.global.ScrollViewListener;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.models.appManager;
import com.paptap.R;
import com.squareup.picasso.Picasso;

import devTools.appHelpers;

import java.lang.reflect.Type;

import org.json.JSONException;
import org.json.JSONObject;

import ui.objects.ScrollViewExt;

public class AppPageFragment extends extendAdminFragment implements View.OnClickListener, ScrollViewListener {
    static int SINGLE_APP_RESULT = 3;
    BizGridAdapter adapter;
    TextView txtCouponNumber, txtInstallNumber, txtPushNumber;

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // view is the inherited field; it is set before super.onCreateView is called.
        view = inflater.inflate(R.layout.admin_preview_form_fragment, container, false);
        super.onCreateView(inflater, container, savedInstanceState);

        Bundle bundle = this.getArguments();
        Gson gson = new Gson();
        String elementData = bundle.getString("element_data");
        Type type = new TypeToken<PTBizModData>() {
        }.getType();
        // The caller must supply "element_data"; AppPagesFragment puts a Gson serialization of the
        // tapped module there, and it is read back here with the same type token.
        modElement = gson.fromJson(elementData, type);

        ((MyApp) getActivity()).setInnerFragmetUI(false, true);
        ((MyApp) getActivity()).showFinalLabel(modElement.getBiz_mod_name());

        ((MyApp) getActivity()).hideOptionMenu();
        setSpaceHeight();

        final ScrollViewExt statsScroll = (ScrollViewExt) view.findViewById(R.id.mainScroll);
        statsScroll.setScrollViewListener(this);

        fillForm("moduleDetails", "setModuleDetails", true, modElement);
        final ImageView icon = (ImageView) view.findViewWithTag("mod_icon");
        // The stock image is loaded only when the module's picture name contains "mod". For module
        // id 12 the URL is "<storageUrl>/images/mobile_modules/mod12.png".
        if (modElement.getBiz_mod_pic().contains("mod")) {
            Picasso.with(getContext())
                    .load(String.format("%s/images/mobile_modules/mod%s.png",
                            appHelpers.getSession("storageUrl", getContext()),
                            modElement.getBiz_mod_id()))
                    .into(icon);
        }
        ImageView restoreImage = (ImageView) view.findViewById(R.id.restoreImage);
        restoreImage.setVisibility(View.VISIBLE);
        restoreImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Picasso.with(getContext())
                        .load(String.format("%s/images/mobile_modules/mod%s.png",
                                appHelpers.getSession("storageUrl", getContext()),
                                modElement.getBiz_mod_id()))
                        .into(icon);
                // Slot 2 of the shared field array gets the same stock URL shown in the icon, so
                // the next onClick sees "mod" in it and sets slot 4 to "1".
                appManager.masterFieldsArray.get(2).setValue(String.format("%s/images/mobile_modules/mod%s.png",
                        appHelpers.getSession("storageUrl", getContext()),
                        modElement.getBiz_mod_id()));
            }
        });
        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        ((MyApp) getActivity()).hideFinalLabel();
        ((MyApp) getActivity()).showOptionMenu();
    }

    @Override
    public void onClick(View v) {
        // This is a plain substring test, so any value containing "mod" anywhere, including every
        // URL under mobile_modules, yields "1".
        if (appManager.masterFieldsArray.get(2).getValue().contains("mod")) {
            appManager.masterFieldsArray.get(4).setValue("1");
        } else {
            appManager.masterFieldsArray.get(4).setValue("0");
        }
        super.onClick(v);
    }

    @Override
    public void getJSON(int requestCode, String json) {
        super.getJSON(requestCode, json);
        // The getActivity check makes a response that arrives after the fragment has left its
        // activity do nothing here.
        if (requestCode == SERVER_SAVE_RESPONSE && getActivity() != null) {
            try {
                JSONObject data = new JSONObject(json);
                // The stored module is updated, and the screen closed as saved, only when the
                // server returns code "1"; otherwise the form stays open and the failure is told.
                if (data.getString("code").equals("1")) {
                    PTBizModData module = ((MyApp) getActivity()).appData.getModuleById(modElement.getBiz_mod_id());
                    // Name fields copy the form value into the module. For the three matched
                    // server names the picture is then set from the response's "mod_pic", while
                    // default skips that step, so "mod_pic" is read only if one of those three
                    // fields is present.
                    for (PTField field : appManager.masterFieldsArray) {
                        switch (field.getServerName()) {
                            case "mod_name":
                                module.setBiz_mod_name(field.getValue());
                                break;
                            case "mod_mobile_name":
                                module.setBiz_mod_mobile_name(field.getValue());
                                break;
                            case "mod_icon":
                                break;
                            default:
                                continue;
                        }
                        module.setBiz_mod_pic(data.getString("mod_pic"));
                    }
                } else {
                    appHelpers.mess(getActivity(), null, getResources().getString(R.string.comunication_error), "error");
                    return;
                }
            } catch (JSONException e) {
                // A response that cannot be parsed or lacks its keys is a failed save too: the
                // form stays open.
                e.printStackTrace();
                appHelpers.mess(getActivity(), null, getResources().getString(R.string.comunication_error), "error");
                return;
            }
            ((MyApp) getActivity()).globalGoBack();
            appHelpers.showSnackBar(view, getResources().getString(R.string.forms_saved), R.color.white, Color.BLUE);
        }
    }

    @Override
    public void onScrollChanged(ScrollViewExt scrollView, int x, int y, int oldx, int oldy) {
        Log.i("Scroll view: ", String.format("%s, %s, %s, %s", x, y, oldx, oldy));
        // The shade shows only while the form is scrolled away from the top.
        if (y == 0) {
            hideShade();
        } else {
            displayShade();
        }
    }
}

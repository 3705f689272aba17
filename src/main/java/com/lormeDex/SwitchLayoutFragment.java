/*
 * Lets an admin choose one of four app layouts. A tapped tile is marked selected at once, and if
 * the device is online a setLayout request goes to the server. Its JSON reply comes back through
 * getJSON, which stores the new layout id in the app data only when the server reports success.
 * Scrolling shows a shade anywhere except at the very top. The host activity must be MyApp,
 * because every step casts getActivity() to it.
 */
package com.lormeDex;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.global.ScrollViewListener;
import com.paptap.R;

import devTools.apiClass;
import devTools.appHelpers;

import org.json.JSONException;
import org.json.JSONObject;

import ui.objects.ScrollViewExt;

public class SwitchLayoutFragment extends extendAdminFragment implements View.OnClickListener, ScrollViewListener, apiClass.OnJsonComplete {

    TextView txtInstallNumber;
    TextView txtPushNumber;
    TextView txtCouponNumber;
    static int SINGLE_APP_RESULT = 3;

    BizGridAdapter adapter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inherited view field is assigned here, before any other use, because every method
        // below finds its widgets through it.
        view = inflater.inflate(R.layout.admin_preview_layout_fragment, container, false);
        super.onCreateView(inflater, container, savedInstanceState);

        ((MyApp) getActivity()).setInnerFragmetUI(false, true);
        ((MyApp) getActivity()).showFinalLabel(getResources().getString(R.string.switch_layout_line));
        ((MyApp) getActivity()).hideOptionMenu();

        setSpaceHeight();

        // onClick reads each tile's tag as its layout id, so every tile needs a tag matching an
        // img suffix.
        view.findViewById(R.id.layout1).setOnClickListener(this);
        view.findViewById(R.id.layout2).setOnClickListener(this);
        view.findViewById(R.id.layout3).setOnClickListener(this);
        view.findViewById(R.id.layout4).setOnClickListener(this);

        ScrollViewExt statsScroll = (ScrollViewExt) view.findViewById(R.id.mainScroll);
        statsScroll.setScrollViewListener(this);

        // Highlights the layout already saved in the app data when the screen opens.
        setSelectedLayout(((MyApp) getActivity()).appData.getAppLayout());

        return view;
    }

    /**
     * Resets all four tiles to their plain image, then finds the chosen tile's views by name. For
     * example, id "2" yields img2, img2Back and img2Selected. The id must match one of the four
     * tiles, or getIdentifier returns 0 and no view is found.
     */
    private void setSelectedLayout(String id){
        view.findViewById(R.id.img1).setVisibility(View.VISIBLE);
        view.findViewById(R.id.img1Back).setVisibility(View.GONE);
        view.findViewById(R.id.img1Selected).setVisibility(View.GONE);
        view.findViewById(R.id.img2).setVisibility(View.VISIBLE);
        view.findViewById(R.id.img2Back).setVisibility(View.GONE);
        view.findViewById(R.id.img2Selected).setVisibility(View.GONE);
        view.findViewById(R.id.img3).setVisibility(View.VISIBLE);
        view.findViewById(R.id.img3Back).setVisibility(View.GONE);
        view.findViewById(R.id.img3Selected).setVisibility(View.GONE);
        view.findViewById(R.id.img4).setVisibility(View.VISIBLE);
        view.findViewById(R.id.img4Back).setVisibility(View.GONE);
        view.findViewById(R.id.img4Selected).setVisibility(View.GONE);

        int resImgID = getResources().getIdentifier(String.format("img%s", id), "id", getContext().getPackageName());
        int resBackImgID = getResources().getIdentifier(String.format("img%sBack", id), "id", getContext().getPackageName());
        int resSelectedImgID = getResources().getIdentifier(String.format("img%sSelected", id), "id", getContext().getPackageName());

        view.findViewById(resImgID).setVisibility(View.GONE);
        view.findViewById(resBackImgID).setVisibility(View.VISIBLE);
        ImageView selectedImage = (ImageView) view.findViewById(resSelectedImgID);
        selectedImage.setVisibility(View.VISIBLE);
        // Tints the selected overlay with the admin dark blue.
        appHelpers.changePngColor(selectedImage, ContextCompat.getColor(getContext(), R.color.adminBlueDark));
    }

    /**
     * The highlight changes before the server answers, so it shows even when offline or when the
     * save fails, while appData changes only on success.
     */
    private void changeLayout(String id){
        setSelectedLayout(id);
        if (appHelpers.isOnline(getContext())) {
            ((MyApp) getActivity()).showPB("");
            apiClass api = new apiClass(SET_LAYOUT, this, getContext());
            // For example, app id 57 and layout "3" give <session
            // url>/api/app_admin.php?action=setLayout&bizid=57&layout_id=3.
            final String apiURL = String.format("%s/api/app_admin.php?action=%s&bizid=%s&layout_id=%s",
                    appHelpers.getSession("paptapUrl", getContext()), "setLayout", ((MyApp) getActivity()).appData.getAppId(), id);
            api.execute(new String[]{apiURL, null});
        } else {
            // Offline, the tap only changes the highlight and shows a no-internet message.
            appHelpers.mess(getActivity(), (ViewGroup) getActivity().findViewById(R.id.custom_toast_layout_id),
                    getResources().getString(R.string.no_internet), "error");
        }
    }

    @Override
    public void onDetach() {
        // Restores the label and option menu that onCreateView hid or changed.
        super.onDetach();
        ((MyApp) getActivity()).hideFinalLabel();
        ((MyApp) getActivity()).showOptionMenu();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        // All four tiles share one branch, since the tag alone carries the layout id.
        switch (v.getId()) {
            case R.id.layout1:
            case R.id.layout2:
            case R.id.layout3:
            case R.id.layout4:
                changeLayout(v.getTag().toString());
            break;
        }
    }

    @Override
    public void onScrollChanged(ScrollViewExt scrollView, int x, int y, int oldx, int oldy) {
        Log.i("Scroll view: ", String.format("%s, %s, %s, %s", x, y, oldx, oldy));
        // The shade is hidden only at the top (y of 0) and shown at any other offset.
        if(y == 0){
            hideShade();
        } else {
            displayShade();
        }
    }

    @Override
    public void getJSON(int requestCode, String json) {
        // A reply that comes after the screen was left finds no activity and is dropped.
        if (getActivity() == null) return;
        ((MyApp) getActivity()).closePB();
        // Closing the progress bar above happens for every reply, so an error reply does not leave
        // it spinning.
        if (requestCode == SERVER_ERROR) {
            appHelpers.mess(getActivity(), (ViewGroup) view.findViewById(R.id.custom_toast_layout_id),
                    getResources().getString(R.string.comunication_error), "error");
        }
        if (requestCode == SET_LAYOUT) {
            try {
                JSONObject jsMain = new JSONObject(json);
                // A result other than "1" leaves appData unchanged and shows no message.
                if (jsMain.getString("result").equals("1")) {
                    ((MyApp) getActivity()).appData.setAppLayout(jsMain.getString("layout_id"));
                    appHelpers.showSnackBar(view, getResources().getString(R.string.forms_saved));
                }
            } catch (JSONException e) {
                // Invalid JSON or a missing "result" or "layout_id" key ends here and shows the
                // communication error.
                e.printStackTrace();
                appHelpers.mess(getActivity(), (ViewGroup) view.findViewById(R.id.custom_toast_layout_id),
                        getResources().getString(R.string.comunication_error), "error");
            }
        }
    }
}

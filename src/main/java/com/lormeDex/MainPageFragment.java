/*
 * Shows the app's main-page structure choices and lets an admin pick one and open it for editing.
 * onCreateView wires the fixed structure tiles and asks appManager for the structure list. The
 * reply arrives in getResponse, which builds menuList and calls fillList to label the tiles and
 * mark selected and disabled ones. Views are looked up by resource names built from each structure
 * id; for id 98 these are title98, img98Back, img98Selected, structure98, layout98disable,
 * flag98disable and flag98. The fill button passes the remembered selectedStructure on to
 * StructureFragment.
 */
package com.lormeDex;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.biz.dataManagement.PTAppMenuObject;
import com.global.ScrollViewListener;
import com.global.globalConstants;
import com.models.appManager;
import com.paptap.R;

import devTools.appHelpers;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

import ui.objects.ScrollViewExt;

public class MainPageFragment extends extendAdminFragment implements View.OnClickListener, ScrollViewListener, appManager.OnTaskComplete {

    /**
     * Set only when setSelectedLayout finds a matching id; until then the fill button puts null
     * into the bundle.
     */
    PTAppMenuObject selectedStructure;
    /**
     * Empty until the GET_STRUCTURE reply is parsed; fillList and setSelectedLayout both iterate
     * over it.
     */
    private ArrayList<PTAppMenuObject> menuList;
    appManager manager;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.admin_preview_structure_fragment, container, false);
        super.onCreateView(inflater, container, savedInstanceState);
        ((MyApp) getActivity()).setInnerFragmetUI(false, true);
        ((MyApp) getActivity()).showFinalLabel(getResources().getString(R.string.main_page));
        ((MyApp) getActivity()).hideOptionMenu();
        setSpaceHeight();

        view.findViewById(R.id.structure0).setOnClickListener(this);
        view.findViewById(R.id.structure91).setOnClickListener(this);
        view.findViewById(R.id.structure98).setOnClickListener(this);
        view.findViewById(R.id.structure99).setOnClickListener(this);

        view.findViewById(R.id.structure101).setOnClickListener(this);
        view.findViewById(R.id.structure102).setOnClickListener(this);
        view.findViewById(R.id.btn_fill_struct).setOnClickListener(this);
        view.findViewById(R.id.btn_fill_struct).setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.adminBlueDark));
        // A release on an unfocused button calls performClick directly; returning false still lets
        // the normal touch handling run.
        view.findViewById(R.id.btn_fill_struct).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_UP && !view.hasFocus())
                    view.performClick();
                return false;
            }
        });

        ScrollViewExt statsScroll = (ScrollViewExt)view.findViewById(R.id.mainScroll);
        statsScroll.setScrollViewListener(this);

        // The reply to getAppStructure comes back to getResponse with request code GET_STRUCTURE.
        manager = new appManager(getActivity(), ((MyApp)getActivity()).appData,this);
        manager.getAppStructure();

        return view;
    }

    /**
     * Each menu's id picks its title view by name, e.g. id 91 selects title91. Each selected menu
     * triggers a full reset and highlight in setSelectedLayout.
     */
    private void fillList() {
        for (PTAppMenuObject menu : menuList) {
            int resTitleID = getResources().getIdentifier(String.format("title%s", menu.getId()), "id", getContext().getPackageName());
            ((TextView) view.findViewById(resTitleID)).setText(menu.getName());

            if(menu.isSelected()) setSelectedLayout(menu.getId());
            if(!menu.isEnabled()) setDisabledLayout(menu.getId());

        }
    }

    /**
     * First every tile is reset: both highlight images are hidden and each structure view is
     * tagged with its id, which onClick reads back. Then the highlight for the given id is shown
     * and tinted. For example, id 98 makes img98Back and img98Selected visible and stores the menu
     * with id 98 in selectedStructure.
     */
    private void setSelectedLayout(int id) {

        for (PTAppMenuObject menu : menuList) {
            int resBackImgID = getResources().getIdentifier(String.format("img%sBack", menu.getId()), "id", getContext().getPackageName());
            int resSelectedImgID = getResources().getIdentifier(String.format("img%sSelected", menu.getId()), "id", getContext().getPackageName());
            int resStructID = getResources().getIdentifier(String.format("structure%s", menu.getId()), "id", getContext().getPackageName());

            view.findViewById(resBackImgID).setVisibility(View.GONE);
            view.findViewById(resSelectedImgID).setVisibility(View.GONE);
            view.findViewById(resStructID).setTag(menu.getId());

            if(id == menu.getId()) selectedStructure = menu;
        }
        int resBackImgID = getResources().getIdentifier(String.format("img%sBack", id), "id", getContext().getPackageName());
        int resSelectedImgID = getResources().getIdentifier(String.format("img%sSelected", id), "id", getContext().getPackageName());
        view.findViewById(resBackImgID).setVisibility(View.VISIBLE);
        ImageView selectedImage = (ImageView) view.findViewById(resSelectedImgID);
        selectedImage.setVisibility(View.VISIBLE);
        appHelpers.changePngColor(selectedImage, ContextCompat.getColor(getContext(), R.color.adminBlueDark));


    }

    /**
     * Shows the overlay and flag for the id and tints the flag. Only owners get a listener on the
     * overlay, and onClick sends clicks on overlays 98, 99, 101 and 102 to PlansFragment.
     */
    private void setDisabledLayout(int id) {
        int disabledLayoutID = getResources().getIdentifier(String.format("layout%sdisable", id), "id", getContext().getPackageName());
        int disabledFlagWrapperID = getResources().getIdentifier(String.format("flag%sdisable", id), "id", getContext().getPackageName());
        int disabledFlagID = getResources().getIdentifier(String.format("flag%s", id), "id", getContext().getPackageName());

        view.findViewById(disabledLayoutID).setVisibility(View.VISIBLE);
        view.findViewById(disabledFlagWrapperID).setVisibility(View.VISIBLE);
        appHelpers.changePngColor((ImageView) view.findViewById(disabledFlagID), ContextCompat.getColor(getContext(), R.color.adminBlueDark));

        if(((MyApp)getActivity()).appData.isOwner()) {
            view.findViewById(disabledLayoutID).setOnClickListener(this);
        }
    }

    /**
     * Restores the label and option menu that onCreateView hid.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        ((MyApp) getActivity()).hideFinalLabel();
        ((MyApp) getActivity()).showOptionMenu();
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        if (view.getId() == R.id.structure0 ||
                view.getId() == R.id.structure91 ||
                view.getId() == R.id.structure98 ||
                view.getId() == R.id.structure99 ||
                view.getId() == R.id.structure101 ||
                view.getId() == R.id.structure102)
            setSelectedLayout(Integer.valueOf(view.getTag().toString()));

        if (view.getId() == R.id.btn_fill_struct) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("struct_data", selectedStructure);
            ((MyApp) getActivity()).openFragment("StructureFragment", true, bundle);
        }
        if (view.getId() == R.id.layout98disable ||
                view.getId() == R.id.layout99disable ||
                view.getId() == R.id.layout101disable ||
                view.getId() == R.id.layout102disable)
            ((MyApp) getActivity()).openFragment("PlansFragment", true);
    }


    @Override
    public void onScrollChanged(ScrollViewExt scrollView, int x, int y, int oldx, int oldy) {
        Log.i("Scroll view: ", String.format("%s, %s, %s, %s",x,y, oldx, oldy));
        // A y of 0 means the view is at the top and hides the shade; any other offset shows it.
        if(y == 0) hideShade();
        else displayShade();

    }

    @Override
    public void getResponse(int requestCode, Object ob) {
        // A reply that arrives after the screen was left is dropped.
        if(getActivity() == null) return;
        ((MyApp)getActivity()).closePB();
        if (requestCode == SERVER_ERROR) {
            appHelpers.mess(getActivity(), (ViewGroup) view.findViewById(R.id.custom_toast_layout_id), getResources().getString(R.string.comunication_error), "error");
        }
        // app structure list received
        if (requestCode == globalConstants.GET_STRUCTURE) {
            JSONArray jsMain = null;
            try {
                jsMain = new JSONArray(ob.toString());
                // The manager turns the array into menu objects; a parse failure shows the
                // communication error and leaves menuList as it was.
                menuList = manager.getStructureFromJson(jsMain);
                fillList();
            } catch (JSONException e) {
                e.printStackTrace();
                appHelpers.mess(getActivity(), (ViewGroup) view.findViewById(R.id.custom_toast_layout_id), getResources().getString(R.string.comunication_error), "error");
            }
        }
    }
}

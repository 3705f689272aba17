/*
 * Runs an admin form for a video content element. On creation it reads the module id, parent and
 * level from the fragment arguments, adjusts the host activity's UI, and asks composerManager for
 * that level's data while a progress indicator shows. The level reply reaches getResponse, which
 * picks or builds the element and fills the form. Later JSON replies reach getJSON, which either
 * goes back or shows an error. The code casts the host activity to MyApp throughout.
 */
package com.lormeDex;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.biz.dataManagement.PTBizLevelData;
import com.global.ScrollViewListener;
import com.global.globalConstants;
import com.models.composerManager;
import com.paptap.R;

import devTools.appHelpers;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import ui.objects.ScrollViewExt;

public class YouTubeFragment extends extendAdminFragment implements View.OnClickListener,
        ScrollViewListener
        , composerManager.OnTaskComplete {

    composerManager cm;
    ArrayList<PTBizLevelData> levelList;
    private int newMenuElementId = 0;

    /**
     * These defaults are overwritten in onCreateView. Bundle.getInt gives 0 for a missing key, so
     * level becomes 0, not 1, when the "level" argument is absent.
     */
    int mod_id = 0;
    int parent = 0;
    int level = 1;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.admin_preview_form_fragment, container, false);
        super.onCreateView(inflater,container,savedInstanceState);

        // The fragment must be created with arguments that hold mod_id, parent, level and
        // mod_name.
        Bundle bundle = getArguments();
        mod_id = bundle.getInt("mod_id");
        parent = bundle.getInt("parent");
        level = bundle.getInt("level");
        ((MyApp) getActivity()).setInnerFragmetUI(false,true);
        ((MyApp) getActivity()).showFinalLabel(bundle.getString("mod_name"));
        setSpaceHeight();
        ((MyApp) getActivity()).mAdd.setVisible(false);
        ScrollViewExt statsScroll = (ScrollViewExt)view.findViewById(R.id.mainScroll);
        statsScroll.setScrollViewListener(this);
        ((MyApp) getActivity()).formeSaved = false;

        // This fragment is passed as the listener, so replies to cm's requests come back through
        // getResponse and getJSON.
        cm = new composerManager(getActivity(), ((MyApp) getActivity()).appData , this);
        ((MyApp) getActivity()).showPB("");
        // The reply arrives in getResponse with GET_LEVELS, which also closes the progress
        // indicator shown just above.
        cm.getLevelData(mod_id,parent);

        ((MyApp) getActivity()).cleanEmptyElements = true;
        return view;
    }

    private void fillUI() {
        // Called only after getResponse has set element, so the form never fills from an unset
        // element.
        fillForm("editVideoElement","editElement",true,element);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        ((MyApp) getActivity()).hideFinalLabel();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
    }

    /**
     * ScrollViewListener interface for ScrollViewExt class (SHADE VIEW custom)
     * Manage global scroll listener to set SHADE VIEW visible or not
     */
    @Override
    public void onScrollChanged(ScrollViewExt scrollView,
                                int x, int y, int oldx, int oldy) {
        Log.i("Scroll view: ",String.format("%s, %s, %s, %s",x,y,oldx,oldy));
        // Offset 0 means the view is at the top, so the shade is hidden; any other offset shows
        // it.
        if(y == 0){
            hideShade();
        }else{
            displayShade();
        }

    }

    @Override
    public void getJSON(int requestCode,String response){
        super.getJSON(requestCode,response);
        // A reply that comes after the screen was left finds no activity and is dropped.
        if (getActivity() == null) return;
        try {
            JSONObject jsMain = new JSONObject(response);
            // A response that is not JSON or lacks code or message leaves the screen unchanged and
            // is told as a communication error.
            if(jsMain.getString("code").equals("1")){
                // Only an element with row id 0 flags added content and sets COMPOSER_SAVED as the
                // activity result. Every success then goes back.
                if(element.getLd_row_id() == 0){
                    ((MyApp) getActivity()).cleanEmptyElements = false;
                    ((MyApp) getActivity()).contentAdded = true;
                    getActivity().setResult(globalConstants.COMPOSER_SAVED,null);
                }
                ((MyApp)getActivity()).globalGoBack();
            }
            else{
                // Only this failure message is shown to the user; other failure messages leave the
                // screen silent.
                if(jsMain.getString("message").equals("wrong_video_format")){
                    appHelpers.mess(getActivity(),(ViewGroup) view.findViewById(R.id.custom_toast_layout_id),
                            getResources().getString(R.string.wrong_video_url), "error", false);
                }
            }
        } catch (JSONException e) {
            appHelpers.mess(getActivity(), (ViewGroup) view.findViewById(R.id.custom_toast_layout_id),
                    getResources().getString(R.string.comunication_error), "error");
        } catch (Exception e) {
        }
    }

    @Override
    public void getResponse(int requestCode, Object response) {
        // A reply that comes after the screen was left finds no activity and is dropped.
        if (getActivity() == null) return;
        ((MyApp) getActivity()).closePB();
        try {
            // Replies with other request codes only close the progress indicator.
            if (requestCode == globalConstants.GET_LEVELS) {
                JSONObject jsMain = new JSONObject(response.toString());
                if (jsMain.getString("code").equals("1")) {
                    levelList = composerManager.getLevelFromJson(jsMain.getJSONArray("data"));
                    // Only the first level in the returned data is edited.
                    element = levelList.get(0);
                } else {
                    // If the server reports no data, a new element is built for this module, level
                    // and parent, with content 1 and element id 7.
                    element = new PTBizLevelData();
                    element.setLd_mod_id(mod_id);
                    element.setLd_level_no(level);
                    element.setLd_parent(parent);
                    element.setMd_content(1);
                    element.setLd_element_id(7);
                }

                fillUI();
            }
        }catch (JSONException e) {
            // A malformed reply leaves the form unfilled and element unchanged.
            e.printStackTrace();
            appHelpers.mess(getActivity(), (ViewGroup) view.findViewById(R.id.custom_toast_layout_id),
                    getResources().getString(R.string.comunication_error), "error");
        }
    }
}

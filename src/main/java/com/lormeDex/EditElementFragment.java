/*
 * Edits one menu element in a form and then either goes back or continues to a screen for a newly
 * created element. onCreateView decodes the element from JSON in the arguments and hands it to the
 * inherited fillForm, and the save reply comes back through getJSON. When the element has content
 * (md_content not 0) and no row yet (ld_row_id 0), the reply's row_id is kept in newMenuElementId
 * and a screen for the element's module is opened; otherwise the fragment goes back.
 * onActivityResult and onResume delete that new element again when the composer was only entered
 * or the activity asks for empty elements to be cleaned.
 */
package com.lormeDex;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.biz.dataManagement.PTBizLevelData;
import com.global.ScrollViewListener;
import com.global.globalConstants;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.models.composerManager;
import com.paptap.R;

import java.lang.reflect.Type;

import org.json.JSONException;
import org.json.JSONObject;

import ui.objects.ScrollViewExt;

public class EditElementFragment extends extendAdminFragment implements View.OnClickListener, ScrollViewListener, composerManager.OnTaskComplete{

    /**
     * Row id of the element created by the last save; 0 means none, and both delete paths then
     * return without doing anything.
     */
    private int newMenuElementId = 0;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
         view = inflater.inflate(R.layout.admin_preview_form_fragment, container, false);
        super.onCreateView(inflater, container, savedInstanceState);

        Bundle bundle = getArguments();

        Gson gson = new Gson();
        String json = bundle.getString("element_data");
        Type type = new TypeToken<PTBizLevelData>(){}.getType();
        // The "element_data" argument must hold the element as a JSON string matching
        // PTBizLevelData; the result goes into the inherited element field.
        element = gson.fromJson(json, type);

        ((MyApp) getActivity()).setInnerFragmetUI(false, true);
        ((MyApp) getActivity()).showFinalLabel(bundle.getString("title"));
        setSpaceHeight();
        ((MyApp) getActivity()).mAdd.setVisible(false);

        ScrollViewExt statsScroll = (ScrollViewExt)view.findViewById(R.id.mainScroll);
        statsScroll.setScrollViewListener(this);

        ((MyApp) getActivity()).formeSaved = false;

        // The "save and continue" label appears only for md_content exactly 1, while getJSON
        // continues for any non-zero md_content; for example md_content 2 with row id 0 keeps the
        // default label but still opens the next screen after saving.
        if (element.getMd_content() == 1 && element.getLd_row_id() == 0){
            ((TextView) view.findViewById(R.id.saveText)).setText(getResources().getString(R.string.save_and_continue));
        }

        fillForm("editElement", "editElement", true, element);

        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        ((MyApp)getActivity()).hideFinalLabel();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
    }

    @Override
    public void onScrollChanged(ScrollViewExt scrollView, int scrollX, int scrollY, int oldscrollX, int oldscrollY) {
        Log.i("Scroll view: ", String.format("%s, %s, %s, %s", scrollX, scrollY, oldscrollX, oldscrollY));

        // Only a scroll position of exactly 0 hides the shade.
        if(scrollY == 0) {
            hideShade();
        }else{
            displayShade();
        }
    }

    /**
     * Replies to deleteElement land here and are ignored.
     */
    @Override
    public void getResponse(int requestCode, Object response) {

    }

    @Override
    public void getJSON(int requestCode, String json) {
        super.getJSON(requestCode, json);

        if ((element.getMd_content() != 0) && (element.getLd_row_id() == 0)){
            try {
                JSONObject data = new JSONObject(json);
                // row_id is kept for a later delete and is also passed below as "parent" for the
                // new screen.
                newMenuElementId = data.getInt("row_id");

                Bundle bundle = new Bundle();
                bundle.putInt("mod_id", element.getLd_mod_id());
                bundle.putString("mod_name", data.getString("row_title"));
                bundle.putInt("parent", data.getInt("row_id"));
                // The new screen works one level deeper than the edited element.
                bundle.putInt("level", element.getLd_level_no() + 1);
                // Pass app information
                bundle.putSerializable("app_data", ((MyApp) getActivity()).appData);

                // Module id 24 opens YouTubeFragment and 4 opens GalleryFragment inside the
                // activity; any other id starts the Composer activity for a result, handled in
                // onActivityResult.
                if (element.getLd_mod_id() == 24) {
                    ((MyApp)getActivity()).openFragment("YouTubeFragment", true, bundle, true);
                }else if (element.getLd_mod_id() == 4) {
                    ((MyApp)getActivity()).openFragment("GalleryFragment", true, bundle, true);
                }else{
                    Intent i = new Intent(getContext(), Composer.class);
                    i.putExtras(bundle);
                    startActivityForResult(i, 0);
                }

            } catch (JSONException e) {
                // A reply without row_id or row_title is only logged, and the fragment stays open.
                e.printStackTrace();
            }
        }else{
            ((MyApp) getActivity()).globalGoBack();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // COMPOSER_SAVED closes this screen because the new element was filled in.
        if (resultCode == globalConstants.COMPOSER_SAVED){
            ((MyApp) getActivity()).globalGoBack();
        }

        // COMPOSER_ENTERED means the composer was left without content, so the element created for
        // it is deleted before going back.
        if (resultCode == globalConstants.COMPOSER_ENTERED){
            if (newMenuElementId == 0) return;
            composerManager cm = new composerManager(getActivity(), ((MyApp) getActivity()).appData, this);
            cm.deleteElement(newMenuElementId, element.getLd_mod_id());

            ((MyApp) getActivity()).globalGoBack();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // The flag is reset before use, so returning with added content goes back only once.
        if (((MyApp) getActivity()).contentAdded) {
            ((MyApp) getActivity()).contentAdded = false;

            // Enabled save confirmation
            ((MyApp) getActivity()).formeSaved = true;
            // Go back to last screen automatically
            ((MyApp) getActivity()).globalGoBack();
        }

        // cleanEmptyElements is cleared even when no new element exists, so the request is
        // consumed either way.
        if (((MyApp) getActivity()).cleanEmptyElements){
            ((MyApp) getActivity()).cleanEmptyElements = false;
            if (newMenuElementId == 0) return;

            composerManager cm = new composerManager(getActivity(), ((MyApp) getActivity()).appData, this);
            cm.deleteElement(newMenuElementId, element.getLd_mod_id());

            ((MyApp) getActivity()).globalGoBack();
        }
    }
}

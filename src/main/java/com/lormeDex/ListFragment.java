/*
 * Shows one level of a module's element tree as a reorderable list in an admin screen, and lets
 * the user add, open and reorder its rows. onCreate reads mod_id, mod_name, parent and level from
 * the arguments. onCreateView sets up the MyApp host's toolbar and add button, then either redraws
 * from the held levelList or asks composerManager for the level's data. The reply arrives in
 * getResponse, which stores levelList and calls fillList to build the adapter, drag handling and
 * scroll shade. A drop that moves a row sends levelList back through saveLevelData, and onDetach
 * undoes the host changes made in onCreateView.
 */
package com.lormeDex;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.view.menu.MenuPopupHelper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.meldeto.AdminListAdapter;
import com.biz.dataManagement.PTBizLevelData;
import com.global.globalConstants;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.models.composerManager;
import com.paptap.R;
import com.woxthebox.draglistview.DragListView;

import devTools.appHelpers;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ListFragment extends extendAdminFragment implements View.OnClickListener, composerManager.OnTaskComplete{

    ArrayList<HashMap<String,Object>> responseLevel=new ArrayList<>();
    DragListView list;
    /**
     * Stays null until a GET_LEVELS reply succeeds; it outlives the view, so a recreated view can
     * refill from it without a new request.
     */
    ArrayList<PTBizLevelData> levelList;
    AdminListAdapter adapter=null;
    /**
     * Defaults used when the fragment has no arguments; the first level is 1 and its parent is 0.
     */
    int mod_id=0, parent=0, level=1;
    String modName="";
    composerManager cm;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle=getArguments();
        // Bundle.getInt returns 0 for a missing key and getString returns null, so a bundle
        // lacking "level" sets level to 0 rather than keeping 1.
        if(bundle!=null){
            mod_id=bundle.getInt("mod_id");
            modName=bundle.getString("mod_name");
            parent=bundle.getInt("parent");
            level=bundle.getInt("level");
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The inherited view field is set here; showNoRecords, fillList and the row click listener
        // all look up widgets through it.
        view = inflater.inflate(R.layout.admin_preview_drag_fragment, container, false);

        super.onCreateView(inflater, container, savedInstanceState);

        //controllers
        cm = new composerManager(getActivity(), ((MyApp) getActivity()).appData, this);

        //ui setup
        ((MyApp) getActivity()).hideOptionMenu();
        ((MyApp) getActivity()).setInnerFragmetUI(false, true);
        ((MyApp) getActivity()).showFinalLabel(modName);

        ((MyApp) getActivity()).showFAB();

        setSpaceHeight();

        //init MenuItem "plus" button and listener
        ((MyApp) getActivity()).mAdd.setVisible(true);
        Drawable icon = ((MyApp) getActivity()).mAdd.getIcon();
        if (icon != null) {
            // mutate gives this icon its own state, so the tint is not shared with other users of
            // the same drawable.
            icon = icon.mutate();
            icon.setColorFilter(ContextCompat.getColor(getActivity(), R.color.adminBlueDark), PorterDuff.Mode.MULTIPLY);
            ((MyApp) getActivity()).mAdd.setIcon(icon);
        }
        ((MyApp) getActivity()).mAdd.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            @SuppressLint("RestrictedApi")
            public boolean onMenuItemClick(MenuItem item) {
                // Module 3 skips the popup and goes straight to creating a content item, flagged
                // by Md_content 1.
                if(mod_id==3){
                    PTBizLevelData data=new PTBizLevelData();
                    Gson gson=new Gson();
                    // The TypeToken fixes the type Gson serializes; the resulting JSON travels to
                    // EditElementFragment under "element_data".
                    Type levelType = new TypeToken<PTBizLevelData>() {}.getType();
                    data.setLd_mod_id(mod_id);
                    data.setLd_level_no(level);
                    data.setLd_parent(parent);
                    data.setMd_content(1);
                    String element_data=gson.toJson(data,levelType);

                    Bundle bundle=new Bundle();
                    bundle.putString("title",getResources().getString(R.string.create_content));
                    bundle.putString("element_data", element_data);

                    ((MyApp) getActivity()).openFragment("EditElementFragment", true, bundle);
                }
                else{
                    //create pop up
                    View menuItemView = getActivity().findViewById(((MyApp) getActivity()).mAdd.getItemId());
                /* show pup-up menu */
                    //create menu
                    PopupMenu popup = new PopupMenu(getContext(), menuItemView, Gravity.END);

                    String createLabel="";

                    // Module 24 gets the video menu, 4 the gallery menu and any other module the
                    // default menu; the label chosen here is used only as the content-creation
                    // title.
                    if(mod_id==24) {
                        popup.inflate(R.menu.list_actions_video);
                        createLabel=getResources().getString(R.string.create_video_content);
                    }
                    else if(mod_id==4) {
                        popup.inflate(R.menu.list_actions_gallery);
                        createLabel=getResources().getString(R.string.create_album);
                    }
                    else {
                        popup.inflate(R.menu.list_actions_add);
                        createLabel=getResources().getString(R.string.create_content);
                    }

                    // Copied into a final local so the anonymous listener below can read it.
                    final String finalCreateLabel = createLabel;
                    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            PTBizLevelData data=new PTBizLevelData();
                            Gson gson=new Gson();
                            Type levelType = new TypeToken<PTBizLevelData>() {}.getType();
                            String element_data;
                            Bundle bundle;
                            // Both cases build the same level data for this parent and level; they
                            // differ only in Md_content (0 for an element, 1 for content) and in
                            // the title shown by EditElementFragment.
                            switch (item.getItemId()) {
                                case R.id.menuCreateElement:
                                    //create element data
                                    data.setLd_mod_id(mod_id);
                                    data.setLd_level_no(level);
                                    data.setLd_parent(parent);
                                    data.setMd_content(0);
                                    element_data=gson.toJson(data,levelType);

                                    bundle=new Bundle();
                                    bundle.putString("title",getResources().getString(R.string.create_element));
                                    bundle.putString("element_data", element_data);

                                    //forward to create element
                                    ((MyApp) getActivity()).openFragment("EditElementFragment", true, bundle);
                                    break;
                                case R.id.menuCreateContent:
                                    //create element data
                                    data.setLd_mod_id(mod_id);
                                    data.setLd_level_no(level);
                                    data.setLd_parent(parent);
                                    data.setMd_content(1);
                                    element_data=gson.toJson(data,levelType);

                                    bundle=new Bundle();
                                    bundle.putString("title", finalCreateLabel);
                                    bundle.putString("element_data", element_data);

                                    //forward to create content
                                    ((MyApp) getActivity()).openFragment("EditElementFragment", true, bundle);
                                    break;
                            }
                            return false;
                        }
                    });
                    // The popup is shown through MenuPopupHelper, not popup.show(), so icons can
                    // be forced visible; these restricted support classes are why RestrictedApi is
                    // suppressed above.
                    MenuPopupHelper menuHelper = new MenuPopupHelper(getContext(), (MenuBuilder) popup.getMenu(),
                            menuItemView);
                    menuHelper.setForceShowIcon(true);
                    menuHelper.setGravity(Gravity.END);
                    menuHelper.show();
                }
                return false;
            }
        });

        //assign
        list=view.findViewById(R.id.listBtnList);

        // Held data is reused only while formeSaved is false; otherwise the level is fetched again
        // and the progress bar stays up until getResponse closes it.
        if(levelList!=null && !((MyApp) getActivity()).formeSaved)
            fillList();
        else{
            ((MyApp) getActivity()).showPB("");
            cm.getLevelData(mod_id, parent);
        }

        return view;
    }

    private void fillList(){
        // Toggles the empty message against the list before the adapter is built, so an empty
        // levelList still gets an adapter but shows only the message.
        showNoRecords();
        adapter=new AdminListAdapter(getActivity(), levelList,R.id.dragImage, false, new AdminListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(PTBizLevelData item, int pos, String message) {
                // The adapter passes the position, or a status in its place: -1 means an element was
                // deleted, -2 means an error whose message must be the name of an existing string
                // resource.
                if(pos==-1)//element deleted
                    appHelpers.showSnackBar(view, getResources().getString(R.string.element_deleted));
                else if(pos==-2){ //mess error
                    int resid= getActivity().getResources().getIdentifier(message,"string",getActivity().getPackageName());
                    appHelpers.mess(getActivity(), view.findViewById(R.id.custom_toast_layout_id), getResources().getString(resid), "error", false);
                }
                else{//display form according to mod item
                    // The next screen shows this row's children: for a row with id 57 on level 2,
                    // it opens level 3 with parent 57 and the row header as its label.
                    Bundle bundle = new Bundle();
                    bundle.putInt("mod_id", mod_id);
                    bundle.putString("mod_name", item.getLd_header());
                    bundle.putInt("parent", item.getLd_row_id());
                    bundle.putInt("level", level+1);
                    // "Info" rows open the Composer activity; any other value names a fragment by
                    // suffix, so "List" opens "ListFragment".
                    if(item.getLd_nextViewType().equals("Info")){
                        bundle.putSerializable("app_data", ((MyApp) getActivity()).appData);
                        Intent i = new Intent(getContext(), Composer.class);
                        i.putExtras(bundle);
                        startActivityForResult(i, 0);
                    }
                    else{
                        //4 is max level, except content items on level 4
                        if(level>=4 && !(level==4 && item.getMd_content()==1))
                            appHelpers.mess(getActivity(), view.findViewById(R.id.custom_toast_layout_id),
                                    getResources().getString(R.string.max_level_reached), "error", false);
                        else
                            ((MyApp) getActivity()).openFragment(String.format("%sFragment", item.getLd_nextViewType()), true, bundle, true);
                    }
                }
            }
        });

        // The adapter receives the same module, level and parent, so its own actions act on this
        // level.
        adapter.appData=((MyApp) getActivity()).appData;

        adapter.mod_id=mod_id;
        adapter.level=level;
        adapter.parent=parent;
        adapter.element_id=10;

        list.setLayoutManager(new LinearLayoutManager(getContext()));
        // Horizontal dragging is turned off so rows move only up and down.
        list.setAdapter(adapter, false);
        list.setCanDragHorizontally(false);
        list.setDragListListener(new DragListView.DragListListenerAdapter() {
            @Override
            public void onItemDragStarted(int position) {
                // dragMode is raised for the whole drag and cleared at its end.
                adapter.dragMode=true;
            }

            @Override
            public void onItemDragEnded(int fromPosition, int toPosition) {
                adapter.dragMode=false;
                // A drop back in place saves nothing; otherwise levelList is sent as it stands
                // after the drop, and when offline only an error is shown.
                if (fromPosition != toPosition) {
                    if(appHelpers.isOnline(getContext())){
                        cm.saveLevelData(levelList, mod_id, level, parent);
                    }
                    else
                        appHelpers.mess(getActivity(), getActivity().findViewById(R.id.custom_toast_layout_id),
                                getResources().getString(R.string.no_internet), "error");
                }
            }
        });

        list.getRecyclerView().addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // The shade shows only while the list is scrolled away from its top, where the
                // vertical offset is 0.
                if(recyclerView.computeVerticalScrollOffset()==0)
                    hideShade();
                else
                    displayShade();
            }

        });

        // Padding of 30dp on top and 50dp at the bottom, with clipping off, lets rows scroll
        // through the padded area instead of being cut at it.
        list.getRecyclerView().setPadding(0, appHelpers.convertDpToPx(30),0, appHelpers.convertDpToPx(50));
        list.getRecyclerView().setClipToPadding(false);

        ((MyApp) getActivity()).closePB();
    }

    private void showNoRecords(){
        TextView noSearchResult=view.findViewById(R.id.noSearchResult);
        // A null list, before any data has arrived, is treated the same as an empty one.
        if(levelList==null || levelList.size()==0){
            noSearchResult.setVisibility(View.VISIBLE);
            list.setVisibility(View.GONE);
        }
        else{
            noSearchResult.setVisibility(View.GONE);
            list.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDetach() {
        // Reverses onCreateView: the final label is hidden, the option menu comes back and the add
        // button is hidden.
        super.onDetach();
        ((MyApp) getActivity()).hideFinalLabel();
        ((MyApp) getActivity()).showOptionMenu();
        ((MyApp) getActivity()).mAdd.setVisible(false);
    }

    @Override
    public void getResponse(int requestCode, Object response) {
        // A reply can come after the fragment has left its activity; it is then ignored.
        if(getActivity()!=null){
            ((MyApp) getActivity()).closePB();
            // Replies to other requests, such as the save after a drag, only close the progress
            // bar.
            if(requestCode==globalConstants.GET_LEVELS){
                try {
                    JSONObject jsMain = new JSONObject(response.toString());
                    // Success is code "1"; on failure only "no_records" updates the screen, and
                    // other errors leave the list as it was.
                    if(jsMain.getString("code").equals("1")){
                        levelList=composerManager.getLevelFromJson(jsMain.getJSONArray("data"));
                        fillList();
                    }
                    else {
                        //check error
                        if (jsMain.getString("error").equals("no_records"))
                            showNoRecords();
                    }
                } catch (JSONException e) {
                    // A reply that is not valid JSON or lacks "code", "data" or "error" ends here,
                    // leaving the list unchanged with the progress bar closed.
                    e.printStackTrace();
                }
            }
        }
    }
}

/*
 * Lists the app's pages as a two-column drag-and-drop grid, opens AppPageFragment for a tapped
 * page, and sends a new page order to the server after a drag. onCreateView either reuses the list
 * kept in this fragment or rebuilds it from the activity's appData, dropping modules that
 * adminManager hides by permission. fillList then builds the adapter, the appManager used for
 * ordering, and the drag and scroll listeners. The same appPagesList object is passed to the
 * adapter, to orderAppPages and to setModules, so its order is the order that the server and
 * appData receive.
 */
package com.lormeDex;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.meldeto.AdminAppPagesAdapter;
import com.biz.dataManagement.PTBizModData;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.models.adminManager;
import com.models.appManager;
import com.paptap.R;
import com.woxthebox.draglistview.DragListView;

import devTools.appHelpers;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class AppPagesFragment extends extendAdminFragment implements View.OnClickListener, appManager.OnTaskComplete {

    ArrayList<PTBizModData> appPagesList;
    AdminAppPagesAdapter adapter = null;
    appManager manager;
    DragListView list;
    /**
     * canDrag is only ever cleared, in onCreateView, and never set back to true for this fragment
     * instance.
     */
    boolean canDrag = true;

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.admin_preview_drag_fragment, container, false);
        super.onCreateView(inflater, container, savedInstanceState);

        if (getActivity() != null) {
            ((MyApp) getActivity()).setInnerFragmetUI(false, true);
            ((MyApp) getActivity()).showFinalLabel(getString(R.string.app_pages));

            ((MyApp) getActivity()).hideOptionMenu();
            ((MyApp) getActivity()).showFAB();
        }
        setSpaceHeight();
        list = (DragListView) view.findViewById(R.id.listBtnList);
        // The kept list is reused only when it exists and the activity's formeSaved flag is false;
        // otherwise it is rebuilt from appData.
        if (appPagesList != null && !((MyApp) getActivity()).formeSaved) {
            fillList();
        } else {
            appPagesList = new ArrayList<>();
            ArrayList<PTBizModData> modulesList = ((MyApp) getActivity()).appData.getModules();
            for (PTBizModData module : modulesList) {
                if (!adminManager.hideByPermissionModule(module.getBiz_mod_id())) {
                    appPagesList.add(module);
                } else {
                    // One hidden module is enough to turn dragging off for the whole grid.
                    canDrag = false;
                }
            }
            fillList();
        }
        return view;
    }

    private void fillList() {
        adapter = new AdminAppPagesAdapter(getActivity(), appPagesList, R.id.dragImage, false, new AdminAppPagesAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(PTBizModData item, int position, String listName) {
                Gson gson = new Gson();
                Type type = new TypeToken<PTBizModData>() {
                }.getType();
                // The module is serialized with the same type token that AppPageFragment uses to
                // read "element_data".
                String elementData = gson.toJson(item, type);

                Bundle bundle = new Bundle();
                bundle.putString("title", getResources().getString(R.string.create_content));
                bundle.putString("element_data", elementData);
                ((MyApp) getActivity()).openFragment("AppPageFragment", true, bundle);
            }
        });
        if (getActivity() != null) {
            // manager is created only when an activity is attached; the drag-end handler below
            // calls it.
            manager = new appManager(getActivity(), ((MyApp) getActivity()).appData, this);
            adapter.appData = ((MyApp) getActivity()).appData;
        }
        adapter.canDrag = canDrag;

        list.setLayoutManager(new GridLayoutManager(getContext(), 2));
        list.setAdapter(adapter, false);
        list.setCanDragHorizontally(true);
        list.setDragListListener(new DragListView.DragListListenerAdapter() {
            @Override
            public void onItemDragStarted(int position) {
                adapter.dragMode = true;
            }

            @Override
            public void onItemDragEnded(int fromPosition, int toPosition) {
                adapter.dragMode = false;
                // A drop back on the starting position sends nothing.
                if (fromPosition != toPosition) {
                    // When offline, only an error toast is shown; neither the server nor appData
                    // is told of the new order.
                    if (!appHelpers.isOnline(getContext())) {
                        appHelpers.mess(getActivity(),
                                (ViewGroup) getActivity().findViewById(R.id.custom_toast_layout_id),
                                getResources().getString(R.string.no_internet),
                                "error");
                    } else {
                        // The server request is made first, then appData gets the same list as its
                        // module order.
                        manager.orderAppPages(appPagesList);
                        ((MyApp) getActivity()).appData.setModules(appPagesList);
                    }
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
                // An offset of 0 means the grid is at its top, so the shade is hidden there and
                // shown anywhere below.
                if (recyclerView.computeVerticalScrollOffset() == 0) {
                    hideShade();
                } else {
                    displayShade();
                }
            }
        });
        // The top padding of 30 dp and the bottom padding of 50 dp are turned to pixels. With
        // clipping to padding off, the cards scroll through these bands instead of being cut at
        // them.
        list.getRecyclerView().setPadding(0, appHelpers.convertDpToPx(30), 0, appHelpers.convertDpToPx(50));
        list.getRecyclerView().setClipToPadding(false);
    }

    /**
     * Responses from appManager get no handling here.
     */
    @Override
    public void getResponse(int requestCode, Object ob) {
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        ((MyApp) getActivity()).hideFinalLabel();
        ((MyApp) getActivity()).showOptionMenu();
    }
}

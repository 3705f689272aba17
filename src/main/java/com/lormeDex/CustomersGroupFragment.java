/*
 * Shows the customers that belong to one group and saves that list back to the server.
 * onCreateView reads the group from the fragment arguments, sets up the host activity's screen and
 * asks customerManager for the group's customers. The reply comes back through getResponse with a
 * tag, and a fetch reply is parsed and passed to fillList, which builds the RecyclerView. The save
 * button sends customersList through saveGroups, and the save reply sets the activity's formeSaved
 * flag and re-enables the button. customersList is shared by the fetch and the save, so a save
 * made before the fetch reply sends the empty starting list.
 */
package com.lormeDex;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.meldeto.CustomersAdapter;
import com.biz.dataManagement.CustomerGroup;
import com.biz.dataManagement.PTCustomer;
import com.models.customerManager;
import com.paptap.R;

import devTools.appHelpers;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class CustomersGroupFragment extends extendAdminFragment implements View.OnClickListener, customerManager.OnTaskComplete {

    /**
     * Starts empty and is replaced only when a fetch reply parses; saveGroups sends whatever it
     * holds at that moment.
     */
    ArrayList<PTCustomer> customersList = new ArrayList<>();
    /**
     * Read from the "group_data" argument; its id keys both the fetch request and the save
     * request.
     */
    CustomerGroup group;

    RecyclerView list;

    CustomersAdapter adapter = null;

    /**
     * Request tags compared against the tag handed to getResponse; tag 0 is handled there as an
     * error that carries a message string.
     */
    private static final int GET_GROUP_CUSTOMERS = 1;
    private static final int SAVE_GROUP_CUSTOMERS = 2;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.admin_cust_group_fragment, container, false);
        super.onCreateView(inflater, container, savedInstanceState);
        Bundle bundle = getArguments();

        // The fragment must be opened with arguments holding a serializable CustomerGroup under
        // "group_data", or this cast and the later getId calls have nothing to work on.
        group = (CustomerGroup)bundle.getSerializable("group_data");
        ((MyApp) getActivity()).setInnerFragmetUI(false, true);
        ((MyApp) getActivity()).showFinalLabel(bundle.getString("title"));
        setSpaceHeight();
        ((MyApp) getActivity()).mAdd.setVisible(false);
        ((MyApp) getActivity()).formeSaved = false;

        list = (RecyclerView)view.findViewById(R.id.listBtnList);

        // The fetch starts at once and no progress bar is shown here, although fillList and
        // getResponse both close one.
        customerManager cm = new customerManager(this);
        cm.getGroupCustomersFromServer(((MyApp) getActivity()).appData.getAppId(), group.getId());

        LinearLayout btn_save_form = (LinearLayout) view.findViewById(R.id.btn_save_form);
        btn_save_form.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.adminBlueDark));
        btn_save_form.setOnClickListener(this);
        // On ACTION_UP a button without focus gets performClick; returning false lets the normal
        // touch and click handling run as well.
        btn_save_form.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (!v.hasFocus()) {
                        v.performClick();
                    }
                }
                return false;
            }
        });

        return view;
    }

    /**
     * A null array keeps the current customersList; each call builds a new adapter and adds one
     * more scroll listener to the same RecyclerView.
     */
    private void fillList(JSONArray data){
        if (data != null){
            customersList = customerManager.getCustomers(data);
        }

        // Both row handlers are empty, so tapping or long-pressing a customer does nothing here.
        adapter = new CustomersAdapter(
                getActivity(),
                customersList,
                R.layout.admin_cust_group_element,
                "customers",
                new CustomersAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(PTCustomer item) {
                    }
                },
                new CustomersAdapter.OnItemLongClickListener() {
                    @Override
                    public void onItemLongClick(PTCustomer item) {
                    }
                }
        );

        list.setLayoutManager(new LinearLayoutManager(getContext()));
        list.setAdapter(adapter);
        list.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // An offset of 0 means the list sits at its very top, so the shade is hidden; any
                // scroll away, even one pixel, shows it.
                if(recyclerView.computeVerticalScrollOffset() == 0) {
                    hideShade();
                }else{
                    displayShade();
                }
            }
        });

        // Close PB
        ((MyApp)getActivity()).closePB();
    }

    /**
     * The progress bar shown here is closed in getResponse when the save reply arrives, whatever
     * its tag.
     */
    private void saveGroups(){
        // Show PB
        ((MyApp)getActivity()).showPB("");
        customerManager cm = new customerManager(this);
        cm.sevGroupCustomersFromServer(((MyApp) getActivity()).appData.getAppId(), group.getId(), customersList);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        ((MyApp)getActivity()).hideFinalLabel();
        ((MyApp)getActivity()).mAdd.setVisible(true);
    }

    @Override
    public void onClick(View v) {
        // The button stays unclickable until getResponse handles either an error (tag 0) or a save
        // reply, which both make it clickable again.
        if (v.getId() == R.id.btn_save_form){
            v.setClickable(false);
            savedLocal = true;
            // Save groups
            saveGroups();
        }
        // The parent's click handling runs for every click, after the save branch.
        super.onClick(v);
    }

    //  Response
    @Override
    public void getResponse(int tag, Object response) {
        // A reply that comes after the screen was left finds no activity and is dropped.
        if (getActivity() == null) return;
        // Close PB
        ((MyApp)getActivity()).closePB();
        // Tag 0 means the request failed; the response is cast to String and shown as an error
        // message.
        if (tag == 0) {
            appHelpers.mess(getActivity(), (ViewGroup) getActivity().findViewById(R.id.custom_toast_layout_id), (String) response, "error", false);
            view.findViewById(R.id.btn_save_form).setClickable(true);
        }

        if (tag == GET_GROUP_CUSTOMERS){
            try {
                // If the reply cannot be parsed, it is told as a communication error and the list is
                // not filled (a save then sends no customers). The progress bar has already been
                // closed above.
                JSONArray jsMain = new JSONArray(response.toString());
                fillList(jsMain);
            }catch (JSONException e){
                e.printStackTrace();
                appHelpers.mess(getActivity(), (ViewGroup) getActivity().findViewById(R.id.custom_toast_layout_id), getResources().getString(R.string.comunication_error), "error");
            }
        }

        // A save reply sets formeSaved, which tells the host activity the form was stored, and
        // shows the saved snackbar.
        if (tag == SAVE_GROUP_CUSTOMERS){
            ((MyApp)getActivity()).formeSaved = true;
            view.findViewById(R.id.btn_save_form).setClickable(true);
            appHelpers.showSnackBar(view, getResources().getString(R.string.forms_saved), R.color.white, Color.BLUE);
        }
    }
}

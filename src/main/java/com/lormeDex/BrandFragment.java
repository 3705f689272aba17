/*
 * Shows the brand edit form, with the activity chrome set for an inner screen, form building and
 * clicks left to the inherited code, and a header shade that follows scrolling.
 */
package com.lormeDex;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.global.ScrollViewListener;
import com.paptap.R;

import ui.objects.ScrollViewExt;

public class BrandFragment extends extendAdminFragment implements View.OnClickListener, ScrollViewListener {
    static int SINGLE_APP_RESULT = 3;
    BizGridAdapter adapter;
    TextView txtCouponNumber, txtInstallNumber, txtPushNumber;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is the same form layout AppPageFragment uses; it is assigned to the inherited
        // view field before super.onCreateView runs.
        view = inflater.inflate(R.layout.admin_preview_form_fragment, container, false);
        super.onCreateView(inflater, container, savedInstanceState);

        ((MyApp) getActivity()).hideOptionMenu();
        ((MyApp) getActivity()).setInnerFragmetUI(false, true);
        ((MyApp) getActivity()).showFinalLabel(getResources().getString(R.string.edit_brand));
        setSpaceHeight();

        final ScrollViewExt statsScroll = (ScrollViewExt) view.findViewById(R.id.mainScroll);
        statsScroll.setScrollViewListener(this);

        // The form is built by the inherited fillForm from the "brand" and "setBrand" names, with
        // no module passed.
        fillForm("brand", "setBrand", true);

        return view;
    }

    @Override
    public void onDetach() {
        // Leaving the screen gives the activity back its option menu and removes the title label
        // set on entry.
        super.onDetach();
        ((MyApp) getActivity()).hideFinalLabel();
        ((MyApp) getActivity()).showOptionMenu();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
    }

    @Override
    public void onScrollChanged(ScrollViewExt scrollView, int x, int y, int oldx, int oldy) {
        Log.i("Scroll view: ", String.format("%s, %s, %s, %s", x, y, oldx, oldy));
        // At the top of the scroll (y of 0) the shade is hidden; any other offset shows it.
        if (y == 0) {
            hideShade();
        } else {
            displayShade();
        }
    }
}

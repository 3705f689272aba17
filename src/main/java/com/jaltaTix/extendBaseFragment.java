package com.jaltaTix;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.biz.dataManagement.OrderObject;
import com.biz.dataManagement.PTBizLevelData;
import com.models.wishListManager;
import com.paptap.R;

import devTools.appHelpers;
import devTools.dbUtils;
import devTools.myImageLoader;

import java.util.ArrayList;

import static com.biz.dataManagement.BizInfo.BizProperty;

/**
 * Base of the screens shown in a layout activity's mainLayout: the screen's arguments
 * (fillBundele) and the parts of the activity's header it uses.
 */
public class extendBaseFragment extends Fragment {

    public View mainLayout;
    public Activity activity;
    public LayoutInflater myInflater;
    public dbUtils db;
    public myImageLoader imageLoader;
    public String biz_id, biz_num_mod, biz_mod_mod_name, modID, md_parent, ms_level_no, fromPush, apiError;
    public String mapAddress = "";
    /** The content element a screen is working on (showMap reads mapAddress with it), and the screen's order. */
    public PTBizLevelData workingElement;
    public OrderObject ordObject;
    public WebView webView, webViewAudio;
    /** The sticky bar a screen puts into the header's crumbs. */
    public View stiky;
    public ViewGroup crumbs;

    /** Keeps the pages a screen's WebView opens inside that WebView. */
    public static class myWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        crumbs = (ViewGroup) getActivity().findViewById(R.id.crumbs);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    public void fillBundele() {
        Bundle b = getArguments() == null ? new Bundle() : getArguments();
        biz_id = b.getString("biz_id");
        biz_num_mod = b.getString("biz_num_mod");
        biz_mod_mod_name = b.getString("biz_mod_mod_name");
        modID = b.getString("modID");
        md_parent = b.getString("md_parent");
        ms_level_no = b.getString("ms_level_no");
        fromPush = b.getString("frompush");
    }

    /** 1 online; offline, 2 when the business is kept on the device (a favourite), else 0. */
    public int checkOnline() {
        if (appHelpers.isOnline(getContext())) return 1;
        return BizProperty.get_in_favorites().equals("1") ? 2 : 0;
    }

    public void setMainLabel(String label) {
        TextView header = (TextView) getActivity().findViewById(R.id.textAboutUsHeader);
        if (header != null) header.setText(label);
    }

    /** Expands (true) or collapses the header. */
    public void showNested(boolean show) {
        AppBarLayout appbar = (AppBarLayout) getActivity().findViewById(R.id.appbar);
        if (appbar != null) appbar.setExpanded(show, false);
    }

    public void clearCrumbs() {
        if (crumbs != null) crumbs.removeAllViews();
    }

    public void hideTopMenuButtons() {
        setTopMenuButtons(View.GONE);
    }

    /** The top menu buttons come back in place of the item's own header buttons (rightButtons). */
    public void showTopMenuButtons() {
        setTopMenuButtons(View.VISIBLE);
        View rightButtons = getActivity().findViewById(R.id.rightButtons);
        if (rightButtons != null) rightButtons.setVisibility(View.GONE);
    }

    private void setTopMenuButtons(int visibility) {
        for (int id : new int[]{R.id.imgButtonList, R.id.imgButtonSettings, R.id.layoutImgChart}) {
            View button = getActivity().findViewById(id);
            if (button != null && (id != R.id.layoutImgChart || BizProperty.isAccept_payments())) button.setVisibility(visibility);
        }
    }

    /** The header's wish-list heart for the shown item (type modID, record md_parent): marked when it is in the wish list, a tap adds or removes it. */
    public void setWishListButton() {
        final ImageView heart = (ImageView) getActivity().findViewById(R.id.wishListButton);
        if (heart == null) return;
        final String bizId = BizProperty.bizGeneralInfoData.getBiz_id();
        final int type = Integer.parseInt(modID), record = Integer.parseInt(md_parent);
        markWishListButton(heart, wishListManager.isInWishList(bizId, type, record));
        heart.setOnClickListener(v -> {
            if (wishListManager.isInWishList(bizId, type, record)) wishListManager.deleteWishList(bizId, type, record);
            else wishListManager.setWishList(bizId, type, record, 1);
            markWishListButton(heart, wishListManager.isInWishList(bizId, type, record));
        });
    }

    private void markWishListButton(ImageView heart, boolean inWishList) {
        appHelpers.changePngColor(heart, inWishList ? Color.parseColor(BizProperty.themeObject.getBiz_theme_color3())
                : appHelpers.transColor(BizProperty.themeObject.getBiz_theme_color2(), "33"));
    }

    /** Opens mapAddress in the device's map application. */
    public void showMap() {
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("geo:0,0?q=" + Uri.encode(mapAddress))));
        } catch (ActivityNotFoundException e) {
            appHelpers.mess(getActivity(), null, getString(R.string.menu_label_39), "error");
        }
    }

    /** Draws every choice chip of a product attribute unselected (the values are the chips' own). */
    public void fillEmptyColor(LinearLayout container, ArrayList<?> values) {
        unselect(container);
    }

    public void fillEmptyType(LinearLayout container) {
        unselect(container);
    }

    private void unselect(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View v = group.getChildAt(i);
            if (v.getTag() != null && v.getBackground() instanceof GradientDrawable)
                ((GradientDrawable) v.getBackground()).setStroke(2, appHelpers.transColor(BizProperty.themeObject.getBiz_theme_color2()));
            if (v instanceof TextView) ((TextView) v).setTypeface(null, Typeface.NORMAL);
            if (v instanceof ViewGroup) unselect((ViewGroup) v);
        }
    }

    /** Puts a screen's own header view at the top of the activity's header, heightPercent of the screen high. */
    public void setMainHeader(View header, int heightPercent) {
        ViewGroup toolbar = (ViewGroup) getActivity().findViewById(R.id.collapsing_toolbar);
        AppBarLayout appbar = (AppBarLayout) getActivity().findViewById(R.id.appbar);
        if (toolbar == null || appbar == null) return;
        toolbar.addView(header, 0);
        appbar.getLayoutParams().height = getResources().getDisplayMetrics().heightPixels * heightPercent / 100;
        appbar.setExpanded(true, false);
    }

    public void animateCartIcon(View v) {
        ((extendLayouts) getActivity()).animateCartIcon(v);
    }

    /** Replies of the screen's server calls end the progress dialog (a reply after the screen was left finds none). */
    public void getJSON(int requestCode, String json) {
        if (getActivity() != null) ((extendLayouts) getActivity()).closePB();
    }
}

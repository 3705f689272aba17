/*
 * Builds the account screen. It shows the stored user name, or a string resource when none is
 * stored, tints the pencil button with the market's accent color, and loads the profile picture
 * and three bundled icons with Picasso. Each of the four buttons goes through onClick to a helper
 * that starts MarketSimple with the shared market data, a fragment name and a title, all with
 * request code 11. When a launched screen finishes with result code 11, the name and picture are
 * read from the session again.
 */
package com.elroZo;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.paptap.R;
import com.squareup.picasso.Picasso;

import devTools.appHelpers;

public class Account_Fragment extends MarketFragmentExtend implements View.OnClickListener {
    private static final String ASSET_FEATURES_PATH = "graphics/features/";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.market_account_frame, container, false);
        // Kept in the inherited field so fillImage and onActivityResult can find views after this
        // method returns.
        mainLayout = view;
        // An empty stored name falls back to a string resource; the session is read twice, once
        // for the test and once for the value.
        String userName = appHelpers.getSession("usr_name", getContext()).isEmpty() ? getResources().getString(R.string.menu_label_233) : appHelpers.getSession("usr_name", getContext());
        ((TextView) mainLayout.findViewById(R.id.textLabel)).setText(userName);
        LinearLayout pencilColor = (LinearLayout) mainLayout.findViewById(R.id.pencilColor);
        if (pencilColor != null) {
            // The cast requires the layout to give this view a GradientDrawable background, and
            // Color.parseColor throws IllegalArgumentException if the accent color string is in a
            // format it does not accept.
            GradientDrawable bgShape = (GradientDrawable) pencilColor.getBackground();
            bgShape.setColor(Color.parseColor(((MarketActivityExtend) getActivity()).marketData.getAccentColor()));
        }
        fillImage();
        ImageView favoritesIcon = (ImageView) mainLayout.findViewById(R.id.favoritesIcon);
        ImageView pushIcon = (ImageView) mainLayout.findViewById(R.id.pushIcon);
        ImageView settingsicon = (ImageView) mainLayout.findViewById(R.id.settingsicon);
        // Each icon is decoded at 50 by 50 pixels before it is set.
        Picasso.with(getContext()).load(String.format("file:///android_asset/%s", String.format("%sic_favorites.png", ASSET_FEATURES_PATH))).resize(50, 50).into(favoritesIcon);
        Picasso.with(getContext()).load(String.format("file:///android_asset/%s", String.format("%sic_bell.png", ASSET_FEATURES_PATH))).resize(50, 50).into(pushIcon);
        Picasso.with(getContext()).load(String.format("file:///android_asset/%s", String.format("%sic_settings.png", ASSET_FEATURES_PATH))).resize(50, 50).into(settingsicon);
        // All four buttons share this fragment as listener, so onClick tells them apart by view
        // id.
        mainLayout.findViewById(R.id.pencilColor).setOnClickListener(this);
        mainLayout.findViewById(R.id.btnFavorites).setOnClickListener(this);
        mainLayout.findViewById(R.id.btnNotifications).setOnClickListener(this);
        mainLayout.findViewById(R.id.btnSettings).setOnClickListener(this);
        return view;
    }

    /**
     * Loads the stored image URL into imgBox at 200 by 200 pixels; when none is stored, the view
     * keeps whatever image the layout gave it.
     */
    private void fillImage() {
        if (!appHelpers.getSession("usr_image", getActivity()).isEmpty()) {
            ImageView imgBox = (ImageView) mainLayout.findViewById(R.id.imgBox);
            Picasso.with(getContext()).load(appHelpers.getSession("usr_image", getActivity())).resize(200, 200).into(imgBox);
        }
    }

    private void openProfileSettings() {
        // The four open helpers differ only in fragment name and title; each passes the host
        // activity's marketData, so that activity must be a MarketActivityExtend.
        Bundle bundle = new Bundle();
        bundle.putSerializable("market_data", ((MarketActivityExtend) getActivity()).marketData);
        bundle.putString("fragment", "Profile_Fragment");
        bundle.putString("label", getString(R.string.editprofile));
        Intent i = new Intent(getContext(), MarketSimple.class);
        i.putExtras(bundle);
        // Every helper uses request code 11, so a result cannot tell which screen was opened.
        startActivityForResult(i, 11);
    }

    private void openSettings() {
        Bundle bundle = new Bundle();
        bundle.putSerializable("market_data", ((MarketActivityExtend) getActivity()).marketData);
        bundle.putString("fragment", "Settings_Fragment");
        bundle.putString("label", getString(R.string.menu_label_5));
        Intent i = new Intent(getContext(), MarketSimple.class);
        i.putExtras(bundle);
        startActivityForResult(i, 11);
    }

    private void openNotifications() {
        Bundle bundle = new Bundle();
        bundle.putSerializable("market_data", ((MarketActivityExtend) getActivity()).marketData);
        bundle.putString("fragment", "Notifications_Fragment");
        bundle.putString("label", getString(R.string.menu_label_274));
        Intent i = new Intent(getContext(), MarketSimple.class);
        i.putExtras(bundle);
        startActivityForResult(i, 11);
    }

    private void openFavorites() {
        Bundle bundle = new Bundle();
        bundle.putSerializable("market_data", ((MarketActivityExtend) getActivity()).marketData);
        bundle.putString("fragment", "Favorites_Fragment");
        bundle.putString("label", getString(R.string.favoriteapps));
        Intent i = new Intent(getContext(), MarketSimple.class);
        i.putExtras(bundle);
        startActivityForResult(i, 11);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onClick(View v) {
        // The ids are distinct, so at most one branch runs; notifications and favorites need a
        // connection, while profile and settings open offline.
        if (v.getId() == R.id.pencilColor) {
            openProfileSettings();
        }
        if (v.getId() == R.id.btnSettings) {
            openSettings();
        }
        if (v.getId() == R.id.btnNotifications) {
            if (appHelpers.isOnline(getActivity())) {
                openNotifications();
            } else {
                showNoInternet(false);
            }
        }
        if (v.getId() == R.id.btnFavorites) {
            if (appHelpers.isOnline(getActivity())) {
                openFavorites();
            } else {
                showNoInternet(false);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the result code is checked, so any of the four screens returning 11 refreshes the
        // header; unlike onCreateView, no fallback label is applied, so an empty stored name shows
        // blank.
        if (resultCode == 11) {
            ((TextView) mainLayout.findViewById(R.id.textLabel)).setText(appHelpers.getSession("usr_name", getContext()));
            fillImage();
        }
    }
}

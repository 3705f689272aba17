package com.lormeDex;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;

import com.global.OnBackPressedListener;
import com.global.globalConstants;
import com.models.adminManager;
import com.paptap.R;

import devTools.appHelpers;

import org.json.JSONObject;

/**
 * The admin app's start screen: the login (LoginFragment) and, once logged in, the admin's apps.
 * A tap on an app manages it in MyApp; MyApp's logout logs the admin out here.
 */
public class AdminPreview extends extendAdminActivity {
    /** The server's reply to the last login or password reminder. */
    public JSONObject responseData;
    /** Set by a fragment that used up the back press (one press). */
    public boolean fragmentPreventBack = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.admin_preview);
        super.onCreate(savedInstanceState);
        // a password login unless a login reply said the account signs in with an access code
        if (appHelpers.getSession("appManagerSSO", this).isEmpty()) appHelpers.setSession("appManagerSSO", "0", this);
        if (savedInstanceState == null) openFragment("LoginFragment", false, 0, 0, 0, 0);
    }

    /** Shows the screen com.lormeDex.pageID with the given animations; a screen that isn't there is only logged. */
    public void openFragment(String pageID, boolean addToBackStack, int enter, int exit, int popEnter, int popExit) {
        try {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction().setCustomAnimations(enter, exit, popEnter, popExit)
                    .replace(R.id.fragmentContainer, (Fragment) Class.forName("com.lormeDex." + pageID).newInstance(), pageID);
            if (addToBackStack) transaction.addToBackStack(pageID);
            transaction.commitAllowingStateLoss();
        } catch (Exception e) {
            Log.w("error", "no screen " + pageID);
        }
    }

    /** After the login reply: refused, its message; else the admin's session and apps. */
    public void didLogin() {
        if (responseData == null || !responseData.optString("response").equals("1")) {
            int message = responseData == null ? 0 : getResources().getIdentifier(responseData.optString("message"), "string", getPackageName());
            appHelpers.mess(this, null, getResources().getString(message == 0 ? R.string.comunication_error : message), "error");
            return;
        }
        for (String key : new String[]{"AdminID", "AdminName", "ResellerID", "ClientID", "ResellerBiled", "DisplayDomain", "appManagerColor", "appManagerSSO"})
            if (responseData.has(key)) appHelpers.setSession(key, responseData.optString(key), this);
        adminManager.updateCategotyTable(responseData.optJSONArray("categories"));

        Fragment login = getSupportFragmentManager().findFragmentByTag("LoginFragment");
        if (login != null) getSupportFragmentManager().beginTransaction().remove(login).commitAllowingStateLoss();
        RecyclerView apps = findViewById(R.id.appsList);
        apps.setLayoutManager(new GridLayoutManager(this, 2));
        apps.setAdapter(new BizGridAdapter(this, adminManager.getBizListFromJson(responseData.optJSONArray("apps")),
                app -> startActivityForResult(new Intent(this, MyApp.class).putExtra("app_data", app), 0)));
        apps.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == globalConstants.LOGOUT) {
            logout();
            startActivity(new Intent(this, AdminPreview.class));
        }
    }

    @Override
    public void onBackPressed() {
        for (Fragment fragment : getSupportFragmentManager().getFragments())
            if (fragment instanceof OnBackPressedListener) ((OnBackPressedListener) fragment).doBack();
        if (fragmentPreventBack) {
            fragmentPreventBack = false;
            return;
        }
        super.onBackPressed();
    }
}

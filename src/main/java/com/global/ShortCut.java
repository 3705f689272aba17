/*
 * Works as a screen with no layout of its own. It either hands a push bundle to the chat and
 * stops, or loads one business on a worker thread, builds the main-menu arguments and starts the
 * matching layout activity, then finishes itself.
 */
package com.global;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.biz.dataManagement.BizInfo;
import com.models.pushManager;
import com.paptap.R;

import devTools.appApi;
import devTools.appHelpers;

import static com.biz.dataManagement.BizInfo.BizProperty;

/**
 * Opens one business's app. A push bundle goes to pushManager.startPushChat; otherwise the
 * business (extra biz_id) is loaded and its Layout<biz_layout> activity started on its main-menu
 * screen, with a deal's action extras handed on.
 */
public class ShortCut extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A launch without extras gets an empty bundle, so the push check and the biz_id lookup
        // below never see null.
        final Bundle extras = getIntent().getExtras() == null ? new Bundle() : getIntent().getExtras();
        if (pushManager.startPushChat(extras, this)) {
            pushManager.markPushAsDeliveredOnServer(extras);
            return;
        }
        final String bizId = extras.getString("biz_id");
        // Loading the business may use the network, so it runs off the main thread; only starting
        // and finishing run on the UI thread.
        new Thread(() -> {
            Intent layout = null;
            try {
                BizInfo bi = new BizInfo(bizId, this);
                if (appHelpers.isOnline(this)) bi.fillData(appApi.get_biz(bizId, this), this);
                else bi.fillDataDB(bizId, this);
                Bundle b = new Bundle(extras);
                b.putString("biz_num_mod", String.valueOf(BizProperty.get_filtered_biz_modules().size()));
                b.putString("modID", "0");
                b.putString("biz_mod_mod_name", BizProperty.bizGeneralInfoData.getBiz_short_name());
                b.putString("ms_level_no", "1");
                b.putString("md_parent", "0");
                b.putString("ms_view_type", BizProperty.get_biz_mainmenu_view_type());
                b.putString("fromMenu", "0");
                // The layout class is found by name, e.g. layout 2 gives com.jaltaTix.Layout2; any
                // failure above leaves layout null.
                layout = new Intent(this, Class.forName("com.jaltaTix.Layout" + BizProperty.get_biz_layout())).putExtras(b);
            } catch (Exception e) {
                appHelpers.mess(this, null, getString(R.string.comunication_error), "error");
            }
            final Intent open = layout;
            runOnUiThread(() -> {
                // When loading failed nothing is started, but the screen still finishes.
                if (open != null) startActivity(open);
                finish();
            });
        }).start();
    }
}

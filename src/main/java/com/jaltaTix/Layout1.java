package com.jaltaTix;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.ViewGroup;

import com.paptap.R;

import devTools.appHelpers;

import static com.biz.dataManagement.BizInfo.BizProperty;

/**
 * Layout 1: the business app with a tab bar at the bottom.
 */
public class Layout1 extends extendLayouts {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fillMainBundle("1");
        setContentView(R.layout.layout1);
        open(this, new TabBarButtons1(), R.id.menuLayout);
    }

    /**
     * Loads the business (unless ShortCut has just loaded it), keeps it on the device, syncs the
     * pushes, then fills the screen with the tab bar in menuView and shows the back-to-admin bar
     * where it belongs; a failed load closes the screen.
     */
    static void open(final extendLayouts layout, final Fragment tabBar, final int menuView) {
        new Thread(() -> {
            boolean loaded = BizProperty.get_dataFull() && layout.biz_id.equals(BizProperty.bizGeneralInfoData.getBiz_id());
            final int result = loaded ? 1 : layout.fillBizData();
            if (result == 1) {
                layout.saveDataLocal(Integer.parseInt(layout.biz_id));
                layout.getPush();
            }
            layout.runOnUiThread(() -> {
                if (result == 1) {
                    layout.executeFillScreen(tabBar, menuView);
                    layout.showBackToAdmin(); // the business is loaded: an admin's preview gets its bar back to the app manager
                } else {
                    layout.closePB();
                    if (layout.apiError != null)
                        appHelpers.mess(layout, (ViewGroup) layout.findViewById(R.id.custom_toast_layout_id), layout.apiError, "error");
                    layout.finish();
                }
            });
        }).start();
    }
}

/*
 * Builds the module buttons inside a LinearLayout made in onCreateView, and rebuilds them whenever
 * fillButtons1 is called with the index to mark. Each button shows the module's mobile name and an
 * SVG icon tinted with the same colour as its text. A tap records the module on the layout
 * activity and opens the module's root screen through Utils.
 */
package com.jaltaTix;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.biz.dataManagement.PTBizModData;
import com.global.Utils;
import com.paptap.R;

import devTools.appHelpers;
import devTools.myImageLoader;

import java.util.Map;

import static com.biz.dataManagement.BizInfo.BizProperty;

/**
 * The tab bar of layout 1 (a row at the bottom): one button per module, the marked one in the
 * theme's colour 3; a tap opens the module. TabBarButtons2 and 3 are the side-menu columns.
 */
public class TabBarButtons1 extends Fragment {
    /**
     * Null until onCreateView runs, so a call to fillButtons1 before then does nothing.
     */
    private LinearLayout bar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        bar = new LinearLayout(getActivity());
        // The container decides the direction: layout 1's menuLayout gives a row, any other
        // container a column.
        bar.setOrientation(getId() == R.id.menuLayout ? LinearLayout.HORIZONTAL : LinearLayout.VERTICAL);
        bar.setBackgroundColor(Color.parseColor(BizProperty.themeObject.getBiz_theme_color1()));
        extendLayouts layout = (extendLayouts) getActivity();
        // the start screen's mark: the bottom of the stack that back restores marks from
        if (layout.markedIconPosition.isEmpty()) layout.markedIconPosition.add(String.valueOf(layout.cureMarkedIcon));
        fillButtons1(layout.cureMarkedIcon);
        return bar;
    }

    public void fillButtons1(int markedIcon) {
        if (bar == null) return;
        bar.removeAllViews();
        final extendLayouts layout = (extendLayouts) getActivity();
        Map<String, PTBizModData> modules = BizProperty.get_filtered_biz_modules();
        myImageLoader loader = new myImageLoader(layout);
        String theme = BizProperty.themeObject.getBiz_theme_name();
        // The modules map is keyed by position strings, so index i reads the keys "0", "1" and on
        // up to size minus one.
        for (int i = 0; i < modules.size(); i++) {
            final PTBizModData mod = modules.get(String.valueOf(i));
            final int position = i;
            // With markedIcon 2, for example, the third button gets colour 3 and the rest colour
            // 2; an index outside the range marks none.
            String color = i == markedIcon ? BizProperty.themeObject.getBiz_theme_color3() : BizProperty.themeObject.getBiz_theme_color2();
            View button = layout.getLayoutInflater().inflate(R.layout.tab_button, bar, false);
            TextView text = (TextView) button.findViewById(R.id.tabText);
            text.setText(mod.getBiz_mod_mobile_name());
            text.setTextColor(Color.parseColor(color));
            String icon = String.format("mod%s.svg", mod.getBiz_mod_id());
            // The icon mod<id>.svg is fetched from the theme's template folder, kept under
            // theme/<name>, tinted and drawn at 24 by 24.
            loader.DisplaySVG(String.format("%s/templates/%s/%s", appHelpers.getSession("themeUrl", layout), theme, icon), icon,
                    (ImageView) button.findViewById(R.id.tabIcon), String.format("theme/%s", theme), color, 24, 24);
            button.setOnClickListener(v -> {
                // The chosen module id and its tab index are stored on the activity before the
                // module is opened.
                layout.chousenModule = mod.getBiz_mod_id();
                layout.chousenID = position;
                new Utils(layout, this).openModule(mod, "0");
            });
            bar.addView(button);
        }
    }
}

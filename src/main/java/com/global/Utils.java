package com.global;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.biz.dataManagement.PTBizModData;
import com.jaltaTix.extendLayouts;

import static com.biz.dataManagement.BizInfo.BizProperty;

/**
 * Opens a business module on the layout activity, as its own screen.
 */
public class Utils {
    private final Activity activity;

    public Utils(Activity activity) {
        this.activity = activity;
    }

    public Utils(Activity activity, Fragment caller) {
        this(activity);
    }

    /** Shows the module's first level under parent (a module's root is "0"). */
    public void openModule(PTBizModData mod, String parent) {
        Bundle b = new Bundle();
        b.putString("biz_id", BizProperty.bizGeneralInfoData.getBiz_id());
        b.putString("biz_num_mod", String.valueOf(BizProperty.get_filtered_biz_modules().size()));
        b.putString("modID", mod.getBiz_mod_id());
        b.putString("biz_mod_mod_name", mod.getBiz_mod_name());
        b.putString("ms_level_no", "1");
        b.putString("md_parent", parent);
        b.putString("ms_view_type", mod.getMs_view_type());
        b.putString("fromMenu", "1");
        ((extendLayouts) activity).changeFragment(b);
    }
}

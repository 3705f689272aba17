/*
 * Shows the coupon whose record id matches md_parent among the business's stored coupons. It fills
 * the header, the description and the activity's code bar, and keeps that bar visible until the
 * view is destroyed. Claiming asks the server for the coupon. The returned redeem code is shown
 * and written back into tbl_coupons, so it is still there on the next visit.
 */
package com.jaltaTix;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.biz.dataManagement.PTCouponObject;
import com.paptap.R;

import devTools.apiClass;
import devTools.appHelpers;
import devTools.dbUtils;

import org.json.JSONObject;

/**
 * One coupon of the business (md_parent = its id), read from tbl_coupons; the activity's coupon
 * bar claims it (btn_claim) and shows its redeem code.
 */
public class Coupons_Info_Fragment extends extendBaseFragment implements apiClass.OnJsonComplete {
    /**
     * Request code for the claim call; the base getJSON closes the progress dialog when its reply
     * arrives.
     */
    private static final int CLAIM = 1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        mainLayout = inflater.inflate(R.layout.frame_coupon, container, false);
        activity = getActivity();
        fillBundele();
        for (PTCouponObject coupon : ((extendLayouts) activity).get_coupons_db(biz_id)) {
            // With no matching coupon the texts stay as inflated, yet the code bar below is still
            // shown.
            if (coupon.getRecordId().equals(md_parent)) {
                setMainLabel(coupon.getHeader());
                ((TextView) mainLayout.findViewById(R.id.couponHeader)).setText(coupon.getHeader());
                ((TextView) mainLayout.findViewById(R.id.couponDescription)).setText(coupon.getShortDescription());
                ((TextView) activity.findViewById(R.id.cuponCodeNumber)).setText(coupon.getRedeem_code());
            }
        }
        activity.findViewById(R.id.cuponCodeLayout).setVisibility(View.VISIBLE);
        ((extendLayouts) activity).closePB();
        return mainLayout;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        activity.findViewById(R.id.cuponCodeLayout).setVisibility(View.GONE);
    }

    public void btn_claim(View v) {
        // The claim URL carries both ids, e.g. ...&bizid=5&couponid=17.
        new apiClass(CLAIM, this, activity).execute(String.format("%s/api/user_api.php?action=claimCoupon&bizid=%s&couponid=%s",
                appHelpers.getSession("paptapUrl", activity), biz_id, md_parent), biz_id);
    }

    /** A claim (or an earlier one) gives the redeem code, kept with the coupon. */
    @Override
    public void getJSON(int requestCode, String json) {
        super.getJSON(requestCode, json);
        try {
            JSONObject reply = new JSONObject(json);
            // A reply without redeem_code throws and shows the error message, leaving the shown
            // code and the database as they were.
            String code = reply.getString("redeem_code");
            ((TextView) activity.findViewById(R.id.cuponCodeNumber)).setText(code);
            new dbUtils(activity).dbExecuteSQL("update tbl_coupons set redeem_code=? where cou_biz_id=? and cou_id=?", code, biz_id, md_parent);
        } catch (Exception e) {
            appHelpers.mess(activity, null, getString(R.string.something_went_wrong), "error");
        }
    }
}

package com.models;

import com.global.PaptapApplication;

import devTools.dbUtils;

/**
 * The customer's wish list, kept on the device (tbl_wish_list): items of a business by their type
 * (the module: 3 news, 9 products) and record id.
 */
public class wishListManager {

    public static boolean isInWishList(String bizId, int type, int recordId) {
        return db().dbGetInt("select count(*) from tbl_wish_list where wl_biz_id=? and wl_type=? and wl_record_id=?",
                bizId, String.valueOf(type), String.valueOf(recordId)) > 0;
    }

    public static void setWishList(String bizId, int type, int recordId, int quantity) {
        deleteWishList(bizId, type, recordId);
        db().dbExecuteSQL("insert into tbl_wish_list (wl_biz_id,wl_type,wl_record_id,wl_qty) values (?,?,?,?)", bizId, type, recordId, quantity);
    }

    public static void deleteWishList(String bizId, int type, int recordId) {
        db().dbExecuteSQL("delete from tbl_wish_list where wl_biz_id=? and wl_type=? and wl_record_id=?", bizId, type, recordId);
    }

    private static dbUtils db() {
        return new dbUtils(PaptapApplication.getAppContext());
    }
}

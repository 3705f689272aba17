package com.biz.dataManagement;

import android.app.Activity;

import com.global.PaptapApplication;

import devTools.dbUtils;

import java.util.ArrayList;
import java.util.Locale;

/**
 * The order being placed. Its cart is tbl_cart's rows of the business with order id 0: the product
 * screen fills one product (fillProduct) and adds it (addToCart); ActionPopUp sends them as the
 * order. OrdertData holds the buyer and shipping details of the checkout, which customerManager
 * copies into the customer's row.
 */
public class OrderObject {
    private static PTBizLevelData product;
    private static String variantLabel = "";
    private static float price;

    public OrderObject(Activity activity) {}

    /** The product to add, its chosen variant ("Size: M, Color: Red") and its price with the variant's surcharge. */
    public static void fillProduct(PTBizLevelData pProduct, String pVariantLabel, float pPrice) {
        product = pProduct;
        variantLabel = pVariantLabel;
        price = pPrice;
    }

    /** One of the filled product into the cart, with the variant that the customer's choice leaves (none: 0). */
    public static void addToCart() {
        ArrayList<VariationObject> left = BizInfo.BizProperty.bizGeneralInfoData.getCurrentTempMatrix().getVariationsArray();
        String title = variantLabel.isEmpty() ? product.getLd_header() : String.format("%s (%s)", product.getLd_header(), variantLabel);
        new dbUtils(PaptapApplication.getAppContext()).dbExecuteSQL("insert into tbl_cart (cart_biz_id,cart_order_id,cart_md_row_id,cart_variation_id,cart_qty,cart_title,cart_price) values (?,0,?,?,1,?,?)",
                BizInfo.BizProperty.bizGeneralInfoData.getBiz_id(), product.getLd_row_id(), left.size() == 1 ? left.get(0).getVariationId() : "0",
                title, String.format(Locale.ENGLISH, "%.2f", price));
    }

    public static class OrdertData {
        private static String custName = "", custEmail = "", custPhone = "";
        private static String shipName = "", shipAddress1 = "", shipAddress2 = "", shipCountry = "", shipState = "", shipZip = "", shipPhone = "", shipCity = "";

        public static String CustName() { return custName; }
        public static String CustEmail() { return custEmail; }
        public static String CustPhone() { return custPhone; }
        public static String ShipName() { return shipName; }
        public static String ShipAddress1() { return shipAddress1; }
        public static String ShipAddress2() { return shipAddress2; }
        public static String ShipCountry() { return shipCountry; }
        public static String ShipState() { return shipState; }
        public static String ShipZip() { return shipZip; }
        public static String ShipPhone() { return shipPhone; }
        public static String ShipCity() { return shipCity; }

        public static void setCustomer(String name, String email, String phone) {
            custName = name;
            custEmail = email;
            custPhone = phone;
        }

        public static void setShipping(String name, String address1, String address2, String country, String state, String zip, String phone, String city) {
            shipName = name;
            shipAddress1 = address1;
            shipAddress2 = address2;
            shipCountry = country;
            shipState = state;
            shipZip = zip;
            shipPhone = phone;
            shipCity = city;
        }
    }
}

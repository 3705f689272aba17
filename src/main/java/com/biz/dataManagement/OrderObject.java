package com.biz.dataManagement;

/**
 * The order being placed. OrdertData holds the buyer and shipping details of the checkout, which
 * customerManager copies into the customer's row.
 */
public class OrderObject {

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

package com.biz.dataManagement;

/**
 * The business that the app shows. BizProperty holds its properties.
 */
public class BizInfo {

    public static class BizGeneralInfo {
        private String biz_id = "0";

        public String getBiz_id() { return biz_id; }

        public void setBiz_id(String biz_id) { this.biz_id = biz_id; }
    }

    public static class BizProperty {
        private static boolean is_admin = false;

        public static BizGeneralInfo bizGeneralInfoData = new BizGeneralInfo();

        public static boolean get_is_admin() { return is_admin; }

        /** Whether the business's full data is loaded; false makes the business screens load it again. */
        private static boolean dataFull = false;

        public static void set_dataFull(boolean full) { dataFull = full; }
    }
}

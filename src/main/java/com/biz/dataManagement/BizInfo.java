package com.biz.dataManagement;

/**
 * The business that the app shows. BizProperty holds its properties.
 */
public class BizInfo {

    public static class BizProperty {
        private static boolean is_admin = false;

        public static boolean get_is_admin() { return is_admin; }
    }
}

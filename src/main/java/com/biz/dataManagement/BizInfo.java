package com.biz.dataManagement;

import java.util.ArrayList;
import java.util.HashMap;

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

        /** Content elements as appApi.get_levels last fetched them, by module, level and parent. */
        private static HashMap<String, ArrayList<PTBizLevelData>> biz_levels = new HashMap<>();

        public static ArrayList<PTBizLevelData> get_biz_levelsWithParams(String modId, String levelNo, String parent) {
            ArrayList<PTBizLevelData> levels = biz_levels.get(modId + "/" + levelNo + "/" + parent);
            return levels == null ? new ArrayList<PTBizLevelData>() : levels;
        }

        public static void set_biz_levelsWithParams(String modId, String levelNo, String parent, ArrayList<PTBizLevelData> levels) {
            biz_levels.put(modId + "/" + levelNo + "/" + parent, levels);
        }
    }
}

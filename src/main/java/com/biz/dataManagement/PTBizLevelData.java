/*
 * A mutable record of one content element: row and tree position (module, level, parent, index),
 * display texts, prices, picture data, media counts and two flags, visible and toDelete. Every
 * text field starts as "", the sub-images as an empty JSONObject, the numbers at 0, visible at
 * true and toDelete at false. OrderObject.addToCart puts the row id and header into tbl_cart, and
 * getAttributesValuesArray hands out the live list of attribute values.
 */
package com.biz.dataManagement;

import org.json.JSONObject;

import java.util.ArrayList;

/**
 * One content element (a level row of a module): what get_levels and the composer read and write.
 * Texts start empty and the images as an empty object, since the composer edits new elements in place.
 */
public class PTBizLevelData {
    /**
     * Stays 0 until set, so an element built here and not yet saved carries row id 0, which is
     * also what addToCart would write as its cart row id.
     */
    private int ld_row_id;
    private int ld_biz_id;
    private int ld_mod_id;
    /**
     * Together with the module id and the parent, the level number places the element; BizProperty
     * caches its lists under "module/level/parent" keys.
     */
    private int ld_level_no;
    private int ld_parent;
    /**
     * Write-only in this class: set, never read here.
     */
    private int ld_index;
    private String ld_icon = "";
    /**
     * addToCart uses the header as the cart title, adding " (variant)" when a variant was chosen.
     */
    private String ld_header = "";
    private String ld_desc = "";
    private String ld_location = "";
    private String ld_date = "";
    private String ld_big_info = "";
    private String ld_big_info1 = "";
    private String ld_big_info2 = "";
    private String ld_big_info3 = "";
    private String ld_big_info4 = "";
    private String ld_big_info5 = "";
    private String ld_country = "";
    private String ld_score = "";
    /**
     * Prices are text, as the element carries them; addToCart takes its price from its float
     * argument, not from these fields.
     */
    private String ld_price = "";
    private String ld_old_price = "";
    private String ld_currency = "";
    /**
     * Set only; no getter here.
     */
    private int ld_childCount;
    private String ld_nextViewType = "";
    private String ld_type = "";
    private int ld_element_id;
    /**
     * A new element starts with an empty JSONObject rather than null, so callers can put into it
     * at once.
     */
    private JSONObject ld_sub_images = new JSONObject();
    /**
     * bool1 has only a setter here; bool2 has both.
     */
    private int bool1;
    private int bool2;
    /**
     * The first image and the link can be set but not read through this class.
     */
    private String md_first_img = "";
    private String md_link = "";
    /**
     * Counts default to 0 until set.
     */
    private int md_content;
    private int md_photos;
    private int md_albums;
    private int md_folders;
    private int md_videos;
    /**
     * New elements are visible and not marked for deletion until changed.
     */
    private boolean visible = true;
    private boolean toDelete;
    /** The values of a product attribute element (color_attr, list_attr). */
    private ArrayList<ValueObject> attributesValuesArray = new ArrayList<>();

    public int getLd_row_id() { return ld_row_id; }
    public void setLd_row_id(int ld_row_id) { this.ld_row_id = ld_row_id; }
    public int getLd_biz_id() { return ld_biz_id; }
    public void setLd_biz_id(int ld_biz_id) { this.ld_biz_id = ld_biz_id; }
    public int getLd_mod_id() { return ld_mod_id; }
    public void setLd_mod_id(int ld_mod_id) { this.ld_mod_id = ld_mod_id; }
    public int getLd_level_no() { return ld_level_no; }
    public void setLd_level_no(int ld_level_no) { this.ld_level_no = ld_level_no; }
    public int getLd_parent() { return ld_parent; }
    public void setLd_parent(int ld_parent) { this.ld_parent = ld_parent; }
    public void setLd_index(int ld_index) { this.ld_index = ld_index; }
    public String getLd_icon() { return ld_icon; }
    public void setLd_icon(String ld_icon) { this.ld_icon = ld_icon; }
    public String getLd_header() { return ld_header; }
    public void setLd_header(String ld_header) { this.ld_header = ld_header; }
    public String getLd_desc() { return ld_desc; }
    public void setLd_desc(String ld_desc) { this.ld_desc = ld_desc; }
    public void setLd_location(String ld_location) { this.ld_location = ld_location; }
    public String getLd_date() { return ld_date; }
    public void setLd_date(String ld_date) { this.ld_date = ld_date; }
    public String getLd_big_info() { return ld_big_info; }
    public void setLd_big_info(String ld_big_info) { this.ld_big_info = ld_big_info; }
    public String getLd_big_info1() { return ld_big_info1; }
    public void setLd_big_info1(String ld_big_info1) { this.ld_big_info1 = ld_big_info1; }
    public String getLd_big_info2() { return ld_big_info2; }
    public void setLd_big_info2(String ld_big_info2) { this.ld_big_info2 = ld_big_info2; }
    public String getLd_big_info3() { return ld_big_info3; }
    public void setLd_big_info3(String ld_big_info3) { this.ld_big_info3 = ld_big_info3; }
    public String getLd_big_info4() { return ld_big_info4; }
    public void setLd_big_info4(String ld_big_info4) { this.ld_big_info4 = ld_big_info4; }
    public String getLd_big_info5() { return ld_big_info5; }
    public void setLd_big_info5(String ld_big_info5) { this.ld_big_info5 = ld_big_info5; }
    public String getLd_country() { return ld_country; }
    public void setLd_country(String ld_country) { this.ld_country = ld_country; }
    public void setLd_score(String ld_score) { this.ld_score = ld_score; }
    public String getLd_price() { return ld_price; }
    public void setLd_price(String ld_price) { this.ld_price = ld_price; }
    public String getLd_old_price() { return ld_old_price; }
    public void setLd_old_price(String ld_old_price) { this.ld_old_price = ld_old_price; }
    public String getLd_currency() { return ld_currency; }
    public void setLd_currency(String ld_currency) { this.ld_currency = ld_currency; }
    public void setLd_childCount(int ld_childCount) { this.ld_childCount = ld_childCount; }
    public String getLd_nextViewType() { return ld_nextViewType; }
    public void setLd_nextViewType(String ld_nextViewType) { this.ld_nextViewType = ld_nextViewType; }
    public String getLd_type() { return ld_type; }
    public void setLd_type(String ld_type) { this.ld_type = ld_type; }
    public int getLd_element_id() { return ld_element_id; }
    public void setLd_element_id(int ld_element_id) { this.ld_element_id = ld_element_id; }
    public JSONObject getLd_sub_images() { return ld_sub_images; }
    /**
     * Stores the given object as it is, not a copy, so later edits by the caller show up here.
     */
    public void setLd_sub_images(JSONObject ld_sub_images) { this.ld_sub_images = ld_sub_images; }
    /** A new element starts with no pictures. */
    public void setLd_sub_images() { this.ld_sub_images = new JSONObject(); }
    public void setBool1(int bool1) { this.bool1 = bool1; }
    public int getBool2() { return bool2; }
    public void setBool2(int bool2) { this.bool2 = bool2; }
    public void setMd_first_img(String md_first_img) { this.md_first_img = md_first_img; }
    public void setMd_link(String md_link) { this.md_link = md_link; }
    public int getMd_content() { return md_content; }
    public void setMd_content(int md_content) { this.md_content = md_content; }
    public int getMd_photos() { return md_photos; }
    public void setMd_photos(int md_photos) { this.md_photos = md_photos; }
    public int getMd_albums() { return md_albums; }
    public void setMd_albums(int md_albums) { this.md_albums = md_albums; }
    public int getMd_folders() { return md_folders; }
    public void setMd_folders(int md_folders) { this.md_folders = md_folders; }
    public int getMd_videos() { return md_videos; }
    public void setMd_videos(int md_videos) { this.md_videos = md_videos; }
    public boolean isVisible() { return visible; }
    public void setVisible(boolean visible) { this.visible = visible; }
    public boolean isToDelete() { return toDelete; }
    public void setToDelete(boolean toDelete) { this.toDelete = toDelete; }
    /**
     * Returns the live list with no setter beside it, so callers fill or clear the values in
     * place.
     */
    public ArrayList<ValueObject> getAttributesValuesArray() { return attributesValuesArray; }
}

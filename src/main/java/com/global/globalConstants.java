/*
 * Holds int codes grouped by feature: customers, points shop, image picking, API calls, buckets,
 * admin tools, app elements and logout. No two constants share a value.
 */
package com.global;

/**
 * Because every value is distinct, codes from different groups can be told apart in a single
 * switch.
 */
public class globalConstants {
    /************************************
     * ERROR: status==0
     ****************************************/
    public static final int ERROR = 0;

    /*************************
     * CUSTOMERS CONSTANTS
     **********************/
    public static final int VALIDATE_PHONE_NUMBER = 600;
    /**
     * Customer codes run from 600 to 602, and the points shop codes continue from 603 to 606.
     */
    public static final int VALIDATE_PHONE_CODE = 601;
    public static final int GET_CUSTOMERS = 602;

    /*************************
     * POINTS SHOP CONSTANTS
     **********************/
    public static final int GET_POINTS_SHOP = 603;
    /**
     * Claiming and unclaiming a points shop item use separate codes, 604 and 606, with the scratch
     * reward code between them.
     */
    public static final int CLAIM_POINTS_SHOP = 604;
    public static final int CLAIM_SCRATCH_REWARD = 605;
    public static final int UNCLAIM_POINTS_SHOP = 606;


    /*************************
     * IMAGE CONSTANTS
     **********************/
    public static final int GALLERY_KITKAT_INTENT_CALLED = 7;
    /**
     * The picker codes take 2 to 4, the KitKat gallery code sits at 7, and STORAGE_AND_CAMERA sits
     * apart at 500.
     */
    public static final int PICK_IMAGES = 2;
    public static final int PICK_IMAGE = 3;
    public static final int PICK_Camera_IMAGE = 4;
    public static final int STORAGE_AND_CAMERA = 500;

    /*************************
     * API CONSTANTS
     **********************/
    public static final int GET_APP_MANAGER_DATA = 70;
    /**
     * The API codes 70 to 72 and 81 to 83 leave room for LOGOUT at 80 without a clash.
     */
    public static final int GET_COUPONS = 71;
    public static final int GET_BIZ_DATA = 72;
    public static final int COMPOSER_SAVED = 81;
    public static final int COMPOSER_ENTERED = 82;
    public static final int FINISH_ACTIVATION = 83;


    /*************************
     * BUCKET CONSTANTS
     **********************/
    public static final int GET_BUCKETS = 50;
    public static final int UPDATE_BUCKET = 51;
    public static final int DELETE_BUCKET = 52;
    public static final int LIST_OBJECTS = 53;
    /**
     * UPLOAD_OBJECT is 55 and DELETE_OBJECT is 54, so source order does not follow numeric order.
     */
    public static final int UPLOAD_OBJECT = 55;
    public static final int DELETE_OBJECT = 54;
    public static final int PROGRESS_BAR_TIK = 56;
    public static final int FROM_AVIARY = 60;
    public static final int SELECT_FILE = 61;
	
	/*************************
     * ADMIN TOOLS CONSTANTS
     **********************/

    public static final int GET_EMPLOYEES = 300;
    /**
     * Admin tool codes run without gaps from 300 to 311.
     */
    public static final int GET_LEVELS = 301;
    public static final int HIDE_ELEMENT = 302;
    public static final int DELETE_ELEMENT = 303;
    public static final int SAVE_LEVELS = 304;
    public static final int DELETE_MULTI_ELEMENT = 305;
    public static final int SAVE_ONE_LEVELS = 306;
    public static final int GET_STRUCTURE = 307;
    public static final int GET_STRUCTURE_DATA = 308;
    public static final int GET_SERVICE_LIST = 309;
    public static final int HIDE_APP_PAGE = 310;
    public static final int ORDER_APP_PAGE = 311;

    /*************************
     * APP CONSTANTS
     **********************/
    public static final int FOLDER_LIST_ELEMENT = 400;
    /**
     * The app element codes are 400 and 401, clear of the 500 storage code.
     */
    public static final int ITEM_LIST_ELEMENT = 401;

    /*************************************
     * Logout session constant
     **************************************/
    public static final int LOGOUT = 80;
}

package com.biz.dataManagement;

/**
 * An item of a business's points shop (user_api getPointsShop): what it costs in points and its picture's URL.
 */
public class PointsShopObject {
    private String id = "", text = "", description = "", img = "";
    private int points;

    public String getId() { return id; }
    public int getPoints() { return points; }
    public String getText() { return text; }
    public String getDescription() { return description; }
    public String getImg() { return img; }
}

/*
 * Mutable holder for one engagement button: string fields for ids, texts, type, size and entity,
 * two boolean flags, an optional selected coupon, and a list of parameter objects. Most members
 * are plain accessors. The params list starts empty and has two setters; one replaces the list and
 * the other appends a single JSONObject, and MainLayoutObject.setEngagement_data uses the
 * appending form. bizId, symbol, actionSeclector, isPressed and regularSelector are not set by
 * that parser, so they stay null until their own setters are called.
 */
package com.biz.dataManagement;

import java.util.ArrayList;

import org.json.JSONObject;

public class OneButtonConfigurationData {
    
    private String engId;
    private String bizId;
    private String symbol;
    private String title;
    private String text;
    private String type;
    private String entityId;
    private String regularText;
    private String regularTitle;
    private String actionSeclector;
    private String isPressed;
    private String size;
    private String entityType;
    private String regularSelector;
    /**
     * The list starts empty so the appending setParams works without a replace first; after
     * setParams((ArrayList) null), later appends throw NullPointerException.
     */
    private ArrayList<JSONObject> params = new ArrayList<>();
    /**
     * Both flags default to false, and MainLayoutObject sets them true only when the source value
     * is "1".
     */
    private boolean hasCalendar;
    private boolean hasCoupon;
    /**
     * This stays null unless the source JSON carried eng_selected_coupon.
     */
    private PTCouponObject selectedCoupon;
    public PTCouponObject getSelectedCoupon()
    {
        return selectedCoupon;
    }

    public void setSelectedCoupon(PTCouponObject selectedCoupon)
    {
        this.selectedCoupon = selectedCoupon;
    }
    
    public boolean isHasCoupon()
    {
        return hasCoupon;
    }

    public void setHasCoupon(boolean hasCoupon)
    {
        this.hasCoupon = hasCoupon;
    }
    
    public boolean isHasCalendar()
    {
        return hasCalendar;
    }

    public void setHasCalendar(boolean hasCalendar)
    {
        this.hasCalendar = hasCalendar;
    }
    
    public OneButtonConfigurationData() {
        
    }

    public String getEngId()
    {
        return engId;
    }

    public void setEngId(String engId)
    {
        this.engId = engId;
    }

    public String getBizId()
    {
        return bizId;
    }

    public void setBizId(String bizId)
    {
        this.bizId = bizId;
    }
    
    public String getSymbol()
    {
        return symbol;
    }

    public void setSymbol(String symbol)
    {
        this.symbol = symbol;
    }

    public String getTitle()
    {
        return title;
    }

    public void setTitle(String title)
    {
        this.title = title;
    }

    public String getText()
    {
        return text;
    }

    public void setText(String text)
    {
        this.text = text;
    }

    public String getType()
    {
        return type;
    }

    public void setType(String type)
    {
        this.type = type;
    }

    public String getRegularSelector()
    {
        return regularSelector;
    }

    public void setRegularSelector(String regularSelector)
    {
        this.regularSelector = regularSelector;
    }

    public String getEntityId()
    {
        return entityId;
    }

    public void setEntityId(String entityId)
    {
        this.entityId = entityId;
    }

    /**
     * The returned list is the live field, so a caller that adds to it changes this object's
     * params.
     */
    public ArrayList<JSONObject> getParams()
    {
        return params;
    }

    /**
     * This replaces the whole list with the caller's instance, so later changes through either
     * reference are shared.
     */
    public void setParams(ArrayList<JSONObject> params)
    {
        this.params = params;
    }
    
    /**
     * Despite its name, this appends rather than replaces: calling it with A and then B leaves
     * params holding [A, B].
     */
    public void setParams(JSONObject json)
    {
        this.params.add(json);
    }

    public String getRegularText()
    {
        return regularText;
    }

    public void setRegularText(String regularText)
    {
        this.regularText = regularText;
    }

    public String getRegularTitle()
    {
        return regularTitle;
    }

    public void setRegularTitle(String regularTitle)
    {
        this.regularTitle = regularTitle;
    }

    public String getActionSeclector()
    {
        return actionSeclector;
    }

    public void setActionSeclector(String actionSeclector)
    {
        this.actionSeclector = actionSeclector;
    }

    public String getIsPressed()
    {
        return isPressed;
    }

    public void setIsPressed(String isPressed)
    {
        this.isPressed = isPressed;
    }

    public String getSize()
    {
        return size;
    }

    public void setSize(String size)
    {
        this.size = size;
    }

    public String getEntityType()
    {
        return entityType;
    }

    public void setEntityType(String entityType)
    {
        this.entityType = entityType;
    }

}

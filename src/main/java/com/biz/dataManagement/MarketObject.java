package com.biz.dataManagement;

import java.io.Serializable;

/**
 * The market the app shows (app_market getMarketData), handed from SplashScreen to the market
 * screens as "market_data". An empty one (offline) keeps colours that parse.
 */
public class MarketObject implements Serializable {
    private String mainColor = "#3F51B5", accentColor = "#FF4081";

    public String getMainColor() { return mainColor; }
    public String getAccentColor() { return accentColor; }

    public void setMainColor(String mainColor) { this.mainColor = mainColor; }
    public void setAccentColor(String accentColor) { this.accentColor = accentColor; }
}

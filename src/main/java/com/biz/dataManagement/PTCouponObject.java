/*
 * Carries one coupon or deal as values filled in field by field through its setters, with counts,
 * prices, coordinates and times all kept as text. Six of its values can be read back here: the
 * record id, header, both image names, short description and redeem code. The class does no
 * parsing or checking of its own, so whatever a caller sets is what a reader later gets.
 */
package com.biz.dataManagement;

/**
 * A coupon or deal of a business, as the server and the local tbl_coupons give it.
 */
public class PTCouponObject {
    /**
     * No field has an initializer, so each string stays null until its setter runs, and a reader
     * must allow for null where a source left a value out. Numbers such as numberOfClaims, price
     * and vat, and the coordinates longi and lati, are kept as the text they arrived in, so any
     * arithmetic on them needs parsing first.
     */
    private String recordId, bizId, type, numberOfClaims, header, couponImageName, shortDescription,
            timeLeft, hours, disclaimer, fulldescription, termsLink, date, startDate, iconImageName,
            categoryName, price, vat, item_id, longi, lati, sms, phone, email, redeem_code, redeemDate,
            couponTypeId, buy, get, value, symbol, symbolId, discountId, fromTime, toTime;
    /**
     * item_type is the only numeric field and is 0 until setItem_type is called.
     */
    private int item_type;
    /**
     * The four flags start false, so a new coupon counts as inactive, not expired and not visible
     * until its setters say otherwise.
     */
    private boolean active, expired, visible, heveOrders;

    /**
     * Each getter returns the stored reference as it is, which is null for a value that was never
     * set.
     */
    public String getRecordId() { return recordId; }
    public String getHeader() { return header; }
    public String getIconImageName() { return iconImageName; }
    public String getCouponImageName() { return couponImageName; }
    public String getShortDescription() { return shortDescription; }
    public String getRedeem_code() { return redeem_code; }

    /**
     * Each setter stores its argument unchanged, with no trimming, check or null replacement, so
     * the last call for a field wins.
     */
    public void setRecordId(String recordId) { this.recordId = recordId; }
    public void setBizId(String bizId) { this.bizId = bizId; }
    public void setType(String type) { this.type = type; }
    public void setNumberOfClaims(String numberOfClaims) { this.numberOfClaims = numberOfClaims; }
    public void setHeader(String header) { this.header = header; }
    public void setCouponImageName(String couponImageName) { this.couponImageName = couponImageName; }
    public void setShortDescription(String shortDescription) { this.shortDescription = shortDescription; }
    public void setTimeLeft(String timeLeft) { this.timeLeft = timeLeft; }
    public void setHours(String hours) { this.hours = hours; }
    public void setDisclaimer(String disclaimer) { this.disclaimer = disclaimer; }
    public void setFulldescription(String fulldescription) { this.fulldescription = fulldescription; }
    public void setTermsLink(String termsLink) { this.termsLink = termsLink; }
    public void setDate(String date) { this.date = date; }
    public void setStartDate(String startDate) { this.startDate = startDate; }
    public void setIconImageName(String iconImageName) { this.iconImageName = iconImageName; }
    public void setCategoryName(String categoryName) { this.categoryName = categoryName; }
    public void setPrice(String price) { this.price = price; }
    public void setVat(String vat) { this.vat = vat; }
    public void setItem_id(String item_id) { this.item_id = item_id; }
    public void setLongi(String longi) { this.longi = longi; }
    public void setLati(String lati) { this.lati = lati; }
    public void setSms(String sms) { this.sms = sms; }
    public void setPhone(String phone) { this.phone = phone; }
    public void setEmail(String email) { this.email = email; }
    public void setRedeem_code(String redeem_code) { this.redeem_code = redeem_code; }
    public void setRedeemDate(String redeemDate) { this.redeemDate = redeemDate; }
    public void setCouponTypeId(String couponTypeId) { this.couponTypeId = couponTypeId; }
    public void setBuy(String buy) { this.buy = buy; }
    public void setGet(String get) { this.get = get; }
    public void setValue(String value) { this.value = value; }
    public void setSymbol(String symbol) { this.symbol = symbol; }
    public void setSymbolId(String symbolId) { this.symbolId = symbolId; }
    public void setDiscountId(String discountId) { this.discountId = discountId; }
    public void setFromTime(String fromTime) { this.fromTime = fromTime; }
    public void setToTime(String toTime) { this.toTime = toTime; }
    public void setItem_type(int item_type) { this.item_type = item_type; }
    public void setActive(boolean active) { this.active = active; }
    public void setExpired(boolean expired) { this.expired = expired; }
    public void setVisible(boolean visible) { this.visible = visible; }
    public void setHeveOrders(boolean heveOrders) { this.heveOrders = heveOrders; }
}

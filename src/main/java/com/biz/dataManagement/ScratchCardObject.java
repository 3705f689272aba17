/*
 * Holds one scratch card's id, prize, title, text and back, where back_type and back_data describe
 * the back and an optional Bitmap can be kept alongside. Every string starts as an empty string
 * rather than null, so a card shows blanks where nothing was set.
 */
package com.biz.dataManagement;

import android.graphics.Bitmap;

/**
 * A scratch card won by the customer (prizeManager.getCardFromJson); back_type "color" paints
 * back_data, any other type shows the picture at back_data, loaded into usersBitmap.
 */
public class ScratchCardObject {
    /**
     * card_id starts at 0 until setCard_id is called.
     */
    private int card_id;
    private String prize_type = "";
    private String title = "";
    private String text = "";
    private String back_type = "";
    private String back_data = "";
    private String prize_value = "";
    /**
     * usersBitmap is the one field with no starting value: it stays null until setUsersBitmap
     * runs, so anything drawing it must check for null first.
     */
    private Bitmap usersBitmap;

    public int getCard_id() { return card_id; }
    public void setCard_id(int card_id) { this.card_id = card_id; }
    public String getPrize_type() { return prize_type; }
    public void setPrize_type(String prize_type) { this.prize_type = prize_type; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getText() { return text; }
    public void setText(String text) { this.text = text; }
    public String getBack_type() { return back_type; }
    public void setBack_type(String back_type) { this.back_type = back_type; }
    public String getBack_data() { return back_data; }
    public void setBack_data(String back_data) { this.back_data = back_data; }
    public String getPrize_value() { return prize_value; }
    public void setPrize_value(String prize_value) { this.prize_value = prize_value; }
    public Bitmap getUsersBitmap() { return usersBitmap; }
    public void setUsersBitmap(Bitmap usersBitmap) { this.usersBitmap = usersBitmap; }
}

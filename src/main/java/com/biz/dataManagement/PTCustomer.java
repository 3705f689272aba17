/*
 * Holds one customer as strings set one by one, plus two boolean flags for a valid phone and a
 * group connection. Being Serializable, with only String and boolean fields, it can be put whole
 * into an Intent or Bundle extra. The id, business id, first name, e-mail, picture, group flag and
 * number can be read back; the other values have setters only.
 */
package com.biz.dataManagement;

import java.io.Serializable;

/**
 * A customer of the business: a local tbl_Customers row or one of the server's (customerManager.getCustomer).
 */
public class PTCustomer implements Serializable {
    /**
     * Every string field starts null. Dates such as cust_birth_date, cust_last_seen and
     * cust_reg_date, and the new_messages count, are held as raw text, not parsed.
     */
    private String cust_id;
    private String biz_id;
    private String cust_first_name;
    private String cust_email;
    private String cust_phone1;
    private String cust_phone2;
    private String cust_address;
    private String cust_city;
    private String cust_zip;
    private String cust_state;
    private String cust_country;
    private String cust_gender;
    private String cust_birth_date;
    private String cust_wedding_date;
    private String cust_pic;
    private String cust_last_seen;
    private String cust_reg_date;
    private String new_messages;
    private String last_message_text;
    private String last_message_date;
    /**
     * Both flags start false until their setters run.
     */
    private boolean valid_phone;
    private boolean group_connected;
    /**
     * cust_number is kept apart from cust_id; nothing here derives one from the other.
     */
    private String cust_number;

    public String getCust_id() { return cust_id; }
    public void setCust_id(String cust_id) { this.cust_id = cust_id; }
    public String getBiz_id() { return biz_id; }
    public void setBiz_id(String biz_id) { this.biz_id = biz_id; }
    public String getCust_first_name() { return cust_first_name; }
    public void setCust_first_name(String cust_first_name) { this.cust_first_name = cust_first_name; }
    public String getCust_email() { return cust_email; }
    public void setCust_email(String cust_email) { this.cust_email = cust_email; }
    /**
     * The phone, address, location, gender and date setters store their arguments unchanged with
     * no validation.
     */
    public void setCust_phone1(String cust_phone1) { this.cust_phone1 = cust_phone1; }
    public void setCust_phone2(String cust_phone2) { this.cust_phone2 = cust_phone2; }
    public void setCust_address(String cust_address) { this.cust_address = cust_address; }
    public void setCust_city(String cust_city) { this.cust_city = cust_city; }
    public void setCust_zip(String cust_zip) { this.cust_zip = cust_zip; }
    public void setCust_state(String cust_state) { this.cust_state = cust_state; }
    public void setCust_country(String cust_country) { this.cust_country = cust_country; }
    public void setCust_gender(String cust_gender) { this.cust_gender = cust_gender; }
    public void setCust_birth_date(String cust_birth_date) { this.cust_birth_date = cust_birth_date; }
    public void setCust_wedding_date(String cust_wedding_date) { this.cust_wedding_date = cust_wedding_date; }
    public String getCust_pic() { return cust_pic; }
    public void setCust_pic(String cust_pic) { this.cust_pic = cust_pic; }
    public void setCust_last_seen(String cust_last_seen) { this.cust_last_seen = cust_last_seen; }
    public void setCust_reg_date(String cust_reg_date) { this.cust_reg_date = cust_reg_date; }
    public void setNew_messages(String new_messages) { this.new_messages = new_messages; }
    public void setLast_message_text(String last_message_text) { this.last_message_text = last_message_text; }
    public void setLast_message_date(String last_message_date) { this.last_message_date = last_message_date; }
    public void setValid_phone(boolean valid_phone) { this.valid_phone = valid_phone; }
    /**
     * group_connected has both a getter and a setter, so the flag can be flipped and read back on
     * the same object.
     */
    public boolean isGroup_connected() { return group_connected; }
    public void setGroup_connected(boolean group_connected) { this.group_connected = group_connected; }
    public String getCust_number() { return cust_number; }
    public void setCust_number(String cust_number) { this.cust_number = cust_number; }
}

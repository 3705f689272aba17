package com.biz.dataManagement;

import java.io.Serializable;

/**
 * A customer's order or payment request, with the server's key names as its fields.
 */
public class PTOrderObject implements Serializable {
    private String order_id = "", order_title = "", payment_status_id = "";

    public String getOrderId() { return order_id; }
    public String getOrderTitle() { return order_title; }
    public String getPaymentStatusId() { return payment_status_id; }
}

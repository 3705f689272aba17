package com.biz.dataManagement;

import java.io.Serializable;

/**
 * A customer group of the business, and whether the customer at hand belongs to it (the
 * "group_data" argument of CustomersGroupFragment; customerManager.saveCustomerGroups).
 */
public class CustomerGroup implements Serializable {
    private String id;
    private boolean connected;

    public CustomerGroup(String id, boolean connected) {
        this.id = id;
        this.connected = connected;
    }

    public String getId() { return id; }
    public boolean isConnected() { return connected; }
    public void setConnected(boolean connected) { this.connected = connected; }
}

package com.biz.dataManagement;

import java.io.Serializable;

/**
 * A service that the business offers (bmt_id, bmt_name), and whether the employee at hand gives it.
 */
public class PTService implements Serializable {
    private int bmt_id;
    private String bmt_name;
    private boolean connected;

    public int getBmt_id() { return bmt_id; }
    public void setBmt_id(int bmt_id) { this.bmt_id = bmt_id; }
    public String getBmt_name() { return bmt_name; }
    public void setBmt_name(String bmt_name) { this.bmt_name = bmt_name; }
    public boolean isConnected() { return connected; }
    public void setConnected(boolean connected) { this.connected = connected; }
}

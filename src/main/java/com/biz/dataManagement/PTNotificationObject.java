/*
 * Holds one push message as values filled through setters: two integer ids, its text as plain
 * message and as HTML, the send and open times, and further values such as type, level, mod_id and
 * open_view.
 */
package com.biz.dataManagement;

/**
 * One push message of the local inbox (tbl_push).
 */
public class PTNotificationObject {
    /**
     * The ids are ints that start at 0, while the string fields start null.
     */
    private int pushId, pushBizId;
    private String contentHTML, message, openTime, sendTime, header, type, external_id, level, mod_id, open_view;
    /**
     * pushInServer starts false until setPushInServer is called; with no getters declared, the
     * values can only be written through this class.
     */
    private boolean pushInServer;

    public void setPushId(int pushId) { this.pushId = pushId; }
    public void setPushBizId(int pushBizId) { this.pushBizId = pushBizId; }
    public void setContentHTML(String contentHTML) { this.contentHTML = contentHTML; }
    public void setMessage(String message) { this.message = message; }
    public void setOpenTime(String openTime) { this.openTime = openTime; }
    public void setSendTime(String sendTime) { this.sendTime = sendTime; }
    public void setPushInServer(boolean pushInServer) { this.pushInServer = pushInServer; }
    public void setHeader(String header) { this.header = header; }
    public void setType(String type) { this.type = type; }
    public void setExternal_id(String external_id) { this.external_id = external_id; }
    public void setLevel(String level) { this.level = level; }
    public void setMod_id(String mod_id) { this.mod_id = mod_id; }
    public void setOpen_view(String open_view) { this.open_view = open_view; }
}

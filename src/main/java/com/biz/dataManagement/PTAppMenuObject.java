package com.biz.dataManagement;

import java.io.Serializable;

/**
 * A home structure the app may take (app_admin getAppStructure): its id, name and view name, whether
 * the app has it now, and whether the app's plan allows it. Handed on as "struct_data".
 */
public class PTAppMenuObject implements Serializable {
    private int id;
    private String name, viewName;
    private boolean selected, enabled;

    public PTAppMenuObject(int id, String name, String viewName, boolean selected, boolean enabled) {
        this.id = id;
        this.name = name;
        this.viewName = viewName;
        this.selected = selected;
        this.enabled = enabled;
    }

    public int getId() { return id; }
    public String getName() { return name; }
    public String getViewName() { return viewName; }
    public boolean isSelected() { return selected; }
    public boolean isEnabled() { return enabled; }
}

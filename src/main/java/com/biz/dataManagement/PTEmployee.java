/*
 * Holds one employee's id, name and picture along with the services attached to them, and is
 * Serializable so it can be passed whole as an extra.
 */
package com.biz.dataManagement;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * An employee of the business, handed to the admin screens as the "employee_data" argument.
 */
public class PTEmployee implements Serializable {
    private String employeeId;
    private String name;
    private String employeePic;
    /**
     * The list is created with the object, so it starts empty rather than null.
     */
    private ArrayList<PTService> services = new ArrayList<>();

    public String getEmployeeId() { return employeeId; }
    public void setEmployeeId(String employeeId) { this.employeeId = employeeId; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getEmployeePic() { return employeePic; }
    public void setEmployeePic(String employeePic) { this.employeePic = employeePic; }
    /**
     * Returns the live list itself, so callers add or remove services by changing it directly.
     */
    public ArrayList<PTService> getServices() { return services; }
}

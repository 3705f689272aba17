/*
 * Holds one layout's settings along with lists built from JSON arrays: functions, modules,
 * engagement buttons, employees, services and default services. Each list setter walks its
 * JSONArray and reads fixed keys from each element into a new object in a fresh ArrayList. It
 * swaps that list into the field only after the loop ends. An element that throws while being read
 * is printed with printStackTrace and skipped, so a list can be shorter than its input. List
 * getters return null until their setter has run, and they return the stored list itself.
 */
package com.biz.dataManagement;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class MainLayoutObject
{
    private int id;
    private String title;
    private String logo;
    private int default_employee;
    private int default_service;
    private ArrayList<OneButtonConfigurationData> engagement_data;
    private ArrayList<PTEmployee> employee_list;
    private ArrayList<PTService> service_list;
    private ArrayList<PTService> default_service_list;
    private ArrayList<PTComboElement> modules_list;
    private ArrayList<PTComboElement> functions_list;
    
    public MainLayoutObject()
    {
        
    }
    
    public ArrayList<PTComboElement> getFunctions_list()
    {
        return functions_list;
    }

    public void setFunctions_list(JSONArray functions_list)
    {
        // Each element maps bfu_func_id to id and bfu_label to value; for example
        // {"bfu_func_id":"7","bfu_label":"Book"} becomes an element with id "7" and value "Book".
        ArrayList<PTComboElement> functions = new ArrayList<>();
        // A null argument throws NullPointerException here, before any assignment, so the earlier
        // list stays in place.
        for(int i = 0 ; i < functions_list.length(); i++) {
            PTComboElement element = new PTComboElement();
            try
            {
                // If the element is not a JSONObject, the cast throws ClassCastException, and the
                // catch below drops that element.
                JSONObject actual_object = (JSONObject) functions_list.get(i);
                element.setId(actual_object.getString("bfu_func_id"));
                element.setValue(actual_object.getString("bfu_label"));
                functions.add(element);
            }
            catch(Exception exception)
            {
                exception.printStackTrace();
            }
        }
        // Assigning once after the loop moves the field from the old list to the fully built new
        // one in a single step.
        this.functions_list = functions;
    }
    
    public ArrayList<PTComboElement> getModules_list()
    {
        return modules_list;
    }

    public void setModules_list(JSONArray modules_list)
    {
        // This follows the same pattern as setFunctions_list, using mod_id as the id and mod_name
        // as the value.
        ArrayList<PTComboElement> modules = new ArrayList<>();
        for(int i = 0 ; i < modules_list.length(); i++) {
            PTComboElement element = new PTComboElement();
            try
            {
                JSONObject actual_object = (JSONObject) modules_list.get(i);
                element.setId(actual_object.getString("mod_id"));
                element.setValue(actual_object.getString("mod_name"));
                modules.add(element);
            }
            catch(Exception exception)
            {
                exception.printStackTrace();
            }
        }
        this.modules_list = modules;
    }
    
    public int getId()
    {
        return id;
    }

    public void setId(int id)
    {
        this.id = id;
    }

    public String getTitle()
    {
        return title;
    }

    public void setTitle(String title)
    {
        this.title = title;
    }

    public String getLogo()
    {
        return logo;
    }

    public void setLogo(String logo)
    {
        this.logo = logo;
    }

    public int getDefault_employee()
    {
        return default_employee;
    }

    public void setDefault_employee(int default_employee)
    {
        this.default_employee = default_employee;
    }

    public int getDefault_service()
    {
        return default_service;
    }

    public void setDefault_service(int default_service)
    {
        this.default_service = default_service;
    }

    public ArrayList<OneButtonConfigurationData> getEngagement_data()
    {
        return engagement_data;
    }

    public void setEngagement_data(JSONArray buttons_data)
    {
        // Each button needs every key read by getString below, so a single missing key drops the
        // whole button rather than leaving a partial one.
        ArrayList<OneButtonConfigurationData> buttons = new ArrayList<>();
        for(int i = 0 ; i < buttons_data.length(); i++) 
        {
            OneButtonConfigurationData new_button_data = new OneButtonConfigurationData();
            try
            {
                JSONObject json_button = (JSONObject) buttons_data.get(i);
                new_button_data.setEngId(json_button.getString("eng_id"));
                new_button_data.setSize(json_button.getString("eng_bubble_size"));
                new_button_data.setEntityType(json_button.getString("eng_entity"));
                new_button_data.setEntityId(json_button.getString("eng_entity_id"));
                new_button_data.setType(json_button.getString("eng_type"));
                new_button_data.setTitle(json_button.getString("title"));
                new_button_data.setText(json_button.getString("text"));
                new_button_data.setRegularText(json_button.getString("regular_text"));
                new_button_data.setRegularTitle(json_button.getString("regular_title"));
                // Only the exact string "1" gives true; "0", "true" or "yes" all give false.
                new_button_data.setHasCalendar(json_button.getString("has_calendar").equals("1"));
                new_button_data.setHasCoupon(json_button.getString("has_coupons").equals("1"));
                // eng_params is optional; each of its objects is appended in order through the
                // single-object setParams overload.
                if(json_button.has("eng_params"))
                {
                    if(json_button.getJSONArray("eng_params") != null)
                    {
                        JSONArray json_array = json_button.getJSONArray("eng_params");
                        for(int j = 0 ; j < json_array.length(); j++) {
                            // If an entry is not an object, the cast throws and the whole button
                            // is dropped, even when earlier params were already appended to it.
                            JSONObject dic= (JSONObject) json_array.get(j);
                            new_button_data.setParams(dic);
                        }
                    }
                }
                // The selected coupon is optional, but once the key is present, all four of its
                // fields are required; a missing one drops the button.
                if(json_button.has("eng_selected_coupon"))
                {
                    JSONObject selected_coupon = json_button.getJSONObject("eng_selected_coupon");
                    PTCouponObject cpn = new PTCouponObject();
                            cpn.setRecordId(selected_coupon.getString("md_row_id"));
                            cpn.setIconImageName(selected_coupon.getString("md_icon"));
                            cpn.setHeader(selected_coupon.getString("md_head"));
                            cpn.setType(selected_coupon.getString("cuponType"));
                    new_button_data.setSelectedCoupon(cpn);
                }
                // The button is added only after its required fields and optional parts have all
                // been read without an exception.
                buttons.add(new_button_data);
            }
            catch(Exception exception)
            {
                exception.printStackTrace();
            }
        }
        this.engagement_data = buttons;
    }
    
    public ArrayList<PTEmployee> getEmployee_list()
    {
        return employee_list;
    }

    public void setEmployee_list(JSONArray employee_list)
    {
        ArrayList<PTEmployee> employees = new ArrayList<>();
        for(int i = 0 ; i < employee_list.length(); i++) 
        {
            PTEmployee new_employee = new PTEmployee();
            try
            {
                JSONObject json_employee = (JSONObject) employee_list.get(i);
                // The employee's id, name and picture come from be_id, be_name and be_pic; a
                // missing key skips that employee.
                new_employee.setEmployeeId(json_employee.getString("be_id"));
                new_employee.setName(json_employee.getString("be_name"));
                new_employee.setEmployeePic(json_employee.getString("be_pic"));
                employees.add(new_employee);
            }
            catch(Exception exception)
            {        
                exception.printStackTrace();
            }
        }
        this.employee_list = employees;
    }

    public ArrayList<PTService> getService_list()
    {
        return service_list;
    }

    public void setService_list(JSONArray service_list)
    {
        ArrayList<PTService> services = new ArrayList<>();
        for(int i = 0 ; i < service_list.length(); i++) 
        {
            PTService new_service = new PTService();
            try
            {
                JSONObject json_service = (JSONObject) service_list.get(i);
                // bmt_id is read with getInt, unlike the string ids elsewhere in this class, so
                // PTService holds it as an int.
                new_service.setBmt_id(json_service.getInt("bmt_id"));
                new_service.setBmt_name(json_service.getString("bmt_name"));
                services.add(new_service);
            }
            catch(Exception exception)
            {        
                exception.printStackTrace();
            }
        }
        this.service_list = services;
    }

    public ArrayList<PTService> getDefault_service_list()
    {
        return default_service_list;
    }
    
    public void setDefault_service_list(JSONArray service_list)
    {
        // This parses exactly like setService_list but stores into default_service_list, which is
        // separate from the default_service int.
        ArrayList<PTService> services = new ArrayList<>();
        for(int i = 0 ; i < service_list.length(); i++) 
        {
            PTService new_service = new PTService();
            try
            {
                JSONObject json_service = (JSONObject) service_list.get(i);
                new_service.setBmt_id(json_service.getInt("bmt_id"));
                new_service.setBmt_name(json_service.getString("bmt_name"));
                services.add(new_service);
            }
            catch(Exception exception)
            {        
                exception.printStackTrace();
            }
        }
        this.default_service_list = services;
    }
}

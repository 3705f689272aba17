package com.biz.dataManagement;

import java.io.Serializable;

/**
 * A category: a market category with the number of its businesses, or a shop category of a
 * business with the number of its products.
 */
public class CategoryObject implements Serializable {
    private int id, number_connected_products;
    private String name;
    private boolean connected_to_product;

    public CategoryObject(int id, String name, int number_connected_products) {
        this.id = id;
        this.name = name;
        this.number_connected_products = number_connected_products;
    }

    public int getId() { return id; }
    public String getName() { return name; }
    public int getNumber_connected_products() { return number_connected_products; }
    public boolean isConnected_to_product() { return connected_to_product; }
    public void setConnected_to_product(boolean connected_to_product) { this.connected_to_product = connected_to_product; }
}

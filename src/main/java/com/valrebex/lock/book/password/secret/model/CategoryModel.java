/*
 * Mutable holder for a category's name and its sub-category list; id and is_active can be set but
 * are never read back here.
 */
package com.valrebex.lock.book.password.secret.model;

import java.util.ArrayList;

public class CategoryModel {

    private String id;
    private String name;
    private String is_active;
    /**
     * Starts empty, so the getter returns null only after setSub_category(null).
     */
    private ArrayList<SubCatModel> sub_category = new ArrayList<>();

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setIs_active(String is_active) {
        this.is_active = is_active;
    }

    public ArrayList<SubCatModel> getSub_category() {
        return sub_category;
    }

    public void setSub_category(ArrayList<SubCatModel> sub_category) {
        this.sub_category = sub_category;
    }
}

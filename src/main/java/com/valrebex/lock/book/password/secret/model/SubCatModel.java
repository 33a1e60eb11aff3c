/*
 * Mutable holder for one sub-category entry: name, icon, star rating text, install range text,
 * store link and banner image, all kept as Strings. id, app_id and position have setters only, so
 * this class never exposes them again.
 */
package com.valrebex.lock.book.password.secret.model;

public class SubCatModel {

    private String id;
    private String app_id;
    /**
     * position is a String, so ordering by it as text would put "10" before "2".
     */
    private String position;
    private String name;
    private String icon;
    /**
     * Rating and install range are Strings, not numbers; any numeric use needs parsing by the
     * caller.
     */
    private String star;
    private String installed_range;
    private String app_link;
    private String banner_image;

    public void setId(String id) {
        this.id = id;
    }

    public void setApp_id(String app_id) {
        this.app_id = app_id;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getStar() {
        return star;
    }

    public void setStar(String star) {
        this.star = star;
    }

    public String getInstalled_range() {
        return installed_range;
    }

    public void setInstalled_range(String installed_range) {
        this.installed_range = installed_range;
    }

    public String getApp_link() {
        return app_link;
    }

    public void setApp_link(String app_link) {
        this.app_link = app_link;
    }

    public String getBanner_image() {
        return banner_image;
    }

    public void setBanner_image(String banner_image) {
        this.banner_image = banner_image;
    }
}

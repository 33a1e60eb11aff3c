/*
 * Plain mutable holder for one promoted app entry: its store link, package name, display name and
 * three image references, each a String with a getter and setter pair. No field is checked or
 * defaulted, so each getter returns null until its setter has been called.
 */
package com.valrebex.lock.book.password.secret.model;

public class AdModel {

    /**
     * Field names keep underscores, and the accessor names mirror them exactly.
     */
    private String app_link;
    private String thumb_image;
    private String full_thumb_image;
    private String package_name;
    private String name;
    private String full_img;

    public String getApp_link() {
        return app_link;
    }

    public void setApp_link(String app_link) {
        this.app_link = app_link;
    }

    public String getThumb_image() {
        return thumb_image;
    }

    public void setThumb_image(String thumb_image) {
        this.thumb_image = thumb_image;
    }

    public String getFull_thumb_image() {
        return full_thumb_image;
    }

    public void setFull_thumb_image(String full_thumb_image) {
        this.full_thumb_image = full_thumb_image;
    }

    public String getPackage_name() {
        return package_name;
    }

    public void setPackage_name(String package_name) {
        this.package_name = package_name;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getFull_img() {
        return full_img;
    }

    public void setFull_img(String full_img) {
        this.full_img = full_img;
    }
}

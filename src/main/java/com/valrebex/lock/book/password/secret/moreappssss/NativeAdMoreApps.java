/*
 * Serializable holder for one ad entry: an image, a store link and a package name. Each field
 * starts as an empty string, so reading one before it is set gives empty text rather than null.
 */
package com.valrebex.lock.book.password.secret.moreappssss;

import java.io.Serializable;

public class NativeAdMoreApps  implements Serializable {

    public String image = "";
    public String playstore_link = "";
    public String package_name = "";

    public String getImage() {
        return image;
    }

    public String getPackage_name() {
        return package_name;
    }

    public String getPlaystore_link() {
        return playstore_link;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setPackage_name(String package_name) {
        this.package_name = package_name;
    }

    public void setPlaystore_link(String playstore_link) {
        this.playstore_link = playstore_link;
    }
}

/*
 * Serializable reply returned by the ApiInterface calls. It holds a numeric status and a message,
 * one native ad entry, more_apps items, ad entries under data, and the home and app_center
 * category lists.
 */
package com.valrebex.lock.book.password.secret.moreappssss;

import com.valrebex.lock.book.password.secret.model.AdModel;
import com.valrebex.lock.book.password.secret.model.CategoryModel;
import com.valrebex.lock.book.password.secret.model.SubCatModel;

import java.io.Serializable;
import java.util.ArrayList;

public class MoreAppsModel implements Serializable {

    public Integer status;
    public String message;
    public NativeAdMoreApps native_add;
    public ArrayList<SubCatModel> more_apps;
    public ArrayList<AdModel> data;

    public ArrayList<CategoryModel> home;
    public ArrayList<CategoryModel> app_center;
}

/*
 * Wraps a list of ad entries that starts empty; setList replaces the list object itself.
 */
package com.valrebex.lock.book.password.secret.model;

import java.util.ArrayList;

public class NotiModel {

    private ArrayList<AdModel> list = new ArrayList<>();

    public ArrayList<AdModel> getList() {
        return list;
    }

    public void setList(ArrayList<AdModel> list) {
        this.list = list;
    }
}

/*
 * Reads only the ResponseCode key of a Gson response; other keys are ignored.
 */
package com.valrebex.lock.book.password.secret.model.apimodels;

import com.google.gson.annotations.SerializedName;

public class AddDiaryModel {

    @SerializedName("ResponseCode")
    private String mResponseCode;

    public String getResponseCode() {
        return mResponseCode;
    }
}

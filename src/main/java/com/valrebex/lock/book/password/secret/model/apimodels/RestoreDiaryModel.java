/*
 * Read-only Gson target for a response's ResponseCode and ResponseMessage keys; each stays null
 * when its key is absent.
 */
package com.valrebex.lock.book.password.secret.model.apimodels;

import com.google.gson.annotations.SerializedName;

public class RestoreDiaryModel {

    @SerializedName("ResponseCode")
    private String mResponseCode;
    @SerializedName("ResponseMessage")
    private String mResponseMessage;

    public String getResponseCode() {
        return mResponseCode;
    }

    public String getResponseMessage() {
        return mResponseMessage;
    }
}

/*
 * Holds the top-level register reply: the response code and message strings and a Data payload.
 * All three carry @Expose, so Gson keeps them even when it excludes unexposed fields. The nested
 * Data can carry its own status code and message beside these.
 */
package com.valrebex.lock.book.password.secret.model.register;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class RegisterResponse {

    @SerializedName("ResponseCode")
    @Expose
    private String mResponseCode;

    @SerializedName("ResponseMessage")
    @Expose
    private String mResponseMessage;

    @SerializedName("data")
    @Expose
    private Data mData;


    public Data getData() {
        return mData;
    }

    public String getResponseCode() {
        return mResponseCode;
    }

    public String getResponseMessage() {
        return mResponseMessage;
    }

    public void setData(Data data) {
        mData = data;
    }

    public void setResponseCode(String responseCode) {
        mResponseCode = responseCode;
    }

    public void setResponseMessage(String responseMessage) {
        mResponseMessage = responseMessage;
    }

}

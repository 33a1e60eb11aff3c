/*
 * Holds the top-level login reply: the response code and message strings and one Data payload
 * under "data". getData returns null when the reply carries no "data" key, so check it before
 * reading user details.
 */
package com.valrebex.lock.book.password.secret.model.login;

import com.google.gson.annotations.SerializedName;

public class LoginResponse {

    @SerializedName("ResponseCode")
    private String mResponseCode;
    @SerializedName("ResponseMessage")
    private String mResponseMessage;
    @SerializedName("data")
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

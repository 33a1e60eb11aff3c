/*
 * Wraps a user backup reply: data maps to one Data record from this package, and ResponseCode and
 * ResponseMessage carry the status strings. It has no toString, so logging it prints only the
 * class name and hash code.
 */
package com.valrebex.lock.book.password.secret.model.userbackup;

import com.google.gson.annotations.SerializedName;

public class UserBackupResponse {

    @SerializedName("data")
    private Data mData;
    @SerializedName("ResponseCode")
    private String mResponseCode;
    @SerializedName("ResponseMessage")
    private String mResponseMessage;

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

/*
 * Wraps a restore reply, where data maps to a list of Datum entries and ResponseCode and
 * ResponseMessage carry the status as strings.
 */
package com.valrebex.lock.book.password.secret.model.restore;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class RestoreDataModel {

    /**
     * getData and setData pass the same list reference, so a caller's changes to the list are seen
     * here.
     */
    @SerializedName("data")
    private List<Datum> mData;
    @SerializedName("ResponseCode")
    private String mResponseCode;
    @SerializedName("ResponseMessage")
    private String mResponseMessage;

    public List<Datum> getData() {
        return mData;
    }

    public String getResponseCode() {
        return mResponseCode;
    }

    public String getResponseMessage() {
        return mResponseMessage;
    }

    public void setData(List<Datum> data) {
        mData = data;
    }

    public void setResponseCode(String responseCode) {
        mResponseCode = responseCode;
    }

    public void setResponseMessage(String responseMessage) {
        mResponseMessage = responseMessage;
    }

}

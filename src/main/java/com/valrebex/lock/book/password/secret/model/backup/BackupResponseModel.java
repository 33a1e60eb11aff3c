/*
 * Holds the backup reply that Gson maps from JSON. It has a response code and a message, both kept
 * as strings, and one nested Data object under the "data" key. Each getter returns its field as
 * parsed, without checks.
 */
package com.valrebex.lock.book.password.secret.model.backup;

import com.google.gson.annotations.SerializedName;

public class BackupResponseModel {

    /**
     * Gson matches the JSON key "ResponseCode" exactly, so a reply without that key leaves this
     * field null.
     */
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

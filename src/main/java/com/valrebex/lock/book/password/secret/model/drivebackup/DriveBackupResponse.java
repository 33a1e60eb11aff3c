/*
 * Holds the top-level reply for a drive backup listing. It has a response code and message as
 * strings and a list of Datum entries under "data".
 */
package com.valrebex.lock.book.password.secret.model.drivebackup;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class DriveBackupResponse {

    @SerializedName("ResponseCode")
    private String mResponseCode;
    @SerializedName("ResponseMessage")
    private String mResponseMessage;
    /**
     * Null when "data" is absent and empty when the server sends [], so check both before
     * indexing. getData returns this same list, not a copy.
     */
    @SerializedName("data")
    private List<Datum> mData;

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

/*
 * Holds the reply to a password reset request as mapped from JSON. SerializedName ties each field
 * to its key: data goes to a nested Data object, and ResponseCode and ResponseMessage are strings.
 * The getters and setters only read and write the fields.
 */
package com.valrebex.lock.book.password.secret.model.resetpassword;

import com.google.gson.annotations.SerializedName;

public class ResetPasswordResponse {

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

    @Override
    public String toString() {
        // Prints the nested object through its own toString and quotes both strings, so a null
        // field shows as null.
        return "ResetPasswordResponse{" +
                "mData=" + mData +
                ", mResponseCode='" + mResponseCode + '\'' +
                ", mResponseMessage='" + mResponseMessage + '\'' +
                '}';
    }
}

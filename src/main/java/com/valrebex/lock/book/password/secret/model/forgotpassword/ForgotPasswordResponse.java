/*
 * Wraps a forgot-password reply: the code and message strings plus one Data object. It adds a
 * toString so the whole reply can be logged.
 */
package com.valrebex.lock.book.password.secret.model.forgotpassword;

import com.google.gson.annotations.SerializedName;

public class ForgotPasswordResponse {

    @SerializedName("data")
    private Data mData;

    @SerializedName("ResponseCode")
    private String mResponseCode;

    @SerializedName("ResponseMessage")
    private String mResponseMessage;

    public Data getData() {
        return mData;
    }

    public void setData(Data mData) {
        this.mData = mData;
    }

    public String getResponseCode() {
        return mResponseCode;
    }

    public void setResponseCode(String rCode) {
        this.mResponseCode = rCode;
    }

    public String getResponseMessage() {
        return mResponseMessage;
    }

    public void setResponseMessage(String rMessage) {
        this.mResponseMessage = rMessage;
    }

    /**
     * Builds text from all three fields. Data has no toString of its own, so mData prints as its
     * class name and hash code, or as "null" when the reply had no data. For example, code "1" and
     * message "ok" appear as mResponseCode='1', mResponseMessage='ok'.
     */
    @Override
    public String toString() {
        return "ForgotPasswordResponse{" +
                "mData=" + mData +
                ", mResponseCode='" + mResponseCode + '\'' +
                ", mResponseMessage='" + mResponseMessage + '\'' +
                '}';
    }
}

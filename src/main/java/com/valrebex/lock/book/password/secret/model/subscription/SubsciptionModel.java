/*
 * Gson target for a response code, a message and a nested data object with its own status code and
 * message. @Expose marks each field, which matters only when Gson is built to require it.
 */
package com.valrebex.lock.book.password.secret.model.subscription;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class SubsciptionModel {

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

    public static class Data {

        @SerializedName("status_code")
        @Expose
        public String status_code;

        /**
         * status_message has no getter; it is read through the public field.
         */
        @SerializedName("status_message")
        @Expose
        public String status_message;

        public String getStatus_code() {
            return status_code;
        }
    }
}

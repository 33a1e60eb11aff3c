/*
 * Carries the reply to a trash delete request as three public strings. The field names already
 * match the keys data, ResponseCode and ResponseMessage, so they need no annotation, and renaming
 * one would change its key under Gson's default naming.
 */
package com.valrebex.lock.book.password.secret.model.trashdelete;

public class TrashDeleteDiaryModel {

    public String data;
    public String ResponseCode;
    public String ResponseMessage;

    public String getData() {
        return data;
    }

    public String getResponseCode() {
        return ResponseCode;
    }

    public String getResponseMessage() {
        return ResponseMessage;
    }

    public void setData(String data) {
        this.data = data;
    }

    public void setResponseCode(String responseCode) {
        ResponseCode = responseCode;
    }

    public void setResponseMessage(String responseMessage) {
        ResponseMessage = responseMessage;
    }
}

/*
 * Payload of a forgot-password reply: a numeric code plus an email and a name, each mapped by
 * Gson.
 */
package com.valrebex.lock.book.password.secret.model.forgotpassword;

import com.google.gson.annotations.SerializedName;

public class Data {

    /**
     * A primitive long, so a missing "code" gives 0. A code sent as the string "0042" is parsed
     * into the number 42, which drops the leading zeros.
     */
    @SerializedName("code")
    private long mCode;
    @SerializedName("email")
    private String mEmail;
    @SerializedName("name")
    private String mName;

    public long getCode() {
        return mCode;
    }

    public String getEmail() {
        return mEmail;
    }

    public String getName() {
        return mName;
    }

    public void setCode(long code) {
        mCode = code;
    }

    public void setEmail(String email) {
        mEmail = email;
    }

    public void setName(String name) {
        mName = name;
    }

}

/*
 * Gson target for a list of trashed diary entries together with the response code and message.
 * Each Datum maps one entry's JSON keys to fields, including a nested list of Image objects that
 * each hold one image string. All members are read-only; values come only from deserialization.
 */
package com.valrebex.lock.book.password.secret.model.apimodels;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class TrashedDiariesModel {

    /**
     * Null, not empty, when the response has no data key.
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

    public static class Datum {

        /**
         * Primitive fields default to 0 when their key is missing, so a zero diaryId or time may
         * mean absent.
         */
        @SerializedName("diaryId")
        private long mDiaryId;
        @SerializedName("dateSecond")
        private long mDateSecond;
        @SerializedName("title")
        private String mTitle;
        @SerializedName("content")
        private String mContent;
        /**
         * feeling is an int, so a non-numeric JSON value makes Gson fail the whole parse.
         */
        @SerializedName("feeling")
        private int mFeeling;
        @SerializedName("time")
        private long mTime;
        @SerializedName("font")
        private String mFont;
        @SerializedName("images")
        private List<Image> mImages;

        public long getDiaryId() {
            return mDiaryId;
        }

        public long getDateSecond() {
            return mDateSecond;
        }

        public String getTitle() {
            return mTitle;
        }

        public String getContent() {
            return mContent;
        }

        public int getFeeling() {
            return mFeeling;
        }

        public long getTime() {
            return mTime;
        }

        public String getFont() {
            return mFont;
        }

        public List<Image> getImages() {
            return mImages;
        }
    }

    public static class Image {

        @SerializedName("image")
        private String mImage;

        public String getImage() {
            return mImage;
        }
    }
}

/*
 * Plain bean for a reminder: an id, a time value, a topic string and a done marker, each reached
 * only through its getter and setter; nothing is checked or computed.
 */
package com.valrebex.lock.book.password.secret.database.model;

public class Reminder {
    private long id;
    private long mTime;
    private String mTopic;
    private int mDone;

    public Reminder() {
    }

    public long getId() {
        return id;
    }

    public long getmTime() {
        return mTime;
    }

    public String getmTopic() {
        return mTopic;
    }

    public int getmDone() {
        return mDone;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setmTime(long mTime) {
        this.mTime = mTime;
    }

    public void setmTopic(String mTopic) {
        this.mTopic = mTopic;
    }

    public void setmDone(int mDone) {
        this.mDone = mDone;
    }
}

package com.valrebex.lock.book.password.secret.lock.pinlock.helper;

import android.content.Context;
import android.view.View;

/**
 * Settings of the PIN lock screen, made with {@link Builder}: code length, the left ("Forgot?")
 * button with its click listener and whether fingerprint is offered. The mode (0 = create,
 * 1 = auth) is kept by the builder only: the fragment gets its mode from PinActivity.
 */
public class LockScreenConfiguration {

    /**
     * All fields are final and are copied from the builder once, in the private constructor.
     */
    private final String mLeftButton;
    private final View.OnClickListener mOnLeftButtonClickListener;
    private final boolean mUseFingerprint;
    private final int mCodeLength;

    private LockScreenConfiguration(Builder builder) {
        mLeftButton = builder.mLeftButton;
        mOnLeftButtonClickListener = builder.mOnLeftButtonClickListener;
        mUseFingerprint = builder.mUseFingerprint;
        mCodeLength = builder.mCodeLength;
    }

    public String getLeftButton() {
        return mLeftButton;
    }

    public View.OnClickListener getOnLeftButtonClickListener() {
        return mOnLeftButtonClickListener;
    }

    public boolean isUseFingerprint() {
        return mUseFingerprint;
    }

    public int getCodeLength() {
        return mCodeLength;
    }

    public static class Builder {
        /**
         * Defaults: no left button text, no listener, fingerprint off and a code length of 4.
         */
        private String mLeftButton = "";
        private View.OnClickListener mOnLeftButtonClickListener = null;
        private boolean mUseFingerprint = false;
        private int mCodeLength = 4;
        private int mMode = 0;

        public Builder(Context context) {
        }

        /**
         * The length is taken as given; nothing here checks that it is positive.
         */
        public Builder setCodeLength(int codeLength) {
            mCodeLength = codeLength;
            return this;
        }

        /**
         * The text and its listener are always set together, so one cannot be replaced without the
         * other.
         */
        public Builder setLeftButton(String leftButton, View.OnClickListener onClickListener) {
            mLeftButton = leftButton;
            mOnLeftButtonClickListener = onClickListener;
            return this;
        }

        public Builder setUseFingerprint(boolean useFingerprint) {
            mUseFingerprint = useFingerprint;
            return this;
        }

        public Builder setMode(int mode) {
            mMode = mode;
            return this;
        }

        /**
         * Each call makes a new configuration from the builder's current values, so a builder can
         * build several.
         */
        public LockScreenConfiguration build() {
            return new LockScreenConfiguration(this);
        }
    }
}

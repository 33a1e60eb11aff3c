package com.valrebex.lock.book.password.secret.photoeditor;

/**
 * Options for saving a drawing. DrawingActivity builds one but saves through the view's drawing
 * cache, so the options are accepted and not kept.
 */
public class SaveSettings {

    public static class Builder {

        public Builder setClearViewsEnabled(boolean clearViewsEnabled) {
            return this;
        }

        public Builder setTransparencyEnabled(boolean transparencyEnabled) {
            return this;
        }

        /**
         * Always a new empty object; the setters above change nothing.
         */
        public SaveSettings build() {
            return new SaveSettings();
        }
    }
}

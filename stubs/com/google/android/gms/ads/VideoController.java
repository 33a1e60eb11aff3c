// Stand-in for com.google.android.gms.ads.VideoController: the video part of a native ad. No
// native ad ever loads here, so no instance exists.
package com.google.android.gms.ads;

public abstract class VideoController {
    public abstract void setVideoLifecycleCallbacks(VideoLifecycleCallbacks callbacks);

    public abstract boolean hasVideoContent();

    public abstract static class VideoLifecycleCallbacks {
        public void onVideoEnd() {
        }
    }
}

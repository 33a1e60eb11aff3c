package com.valrebex.lock.book.password.secret.custom;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Native ad slots. No native ad ever fills here, so the placeholder frame stays empty and the
 * screen goes on as without ads.
 */
public class NativeAdvanceHelper {

    /**
     * Both methods do nothing, so the given views keep whatever the layout gave them.
     */
    public static void loadAd(Activity activity, FrameLayout frameLayout) {
    }

    public static void loadAdBannerSize(Context context, View frameLayout) {
    }
}

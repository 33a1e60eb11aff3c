// Stand-in for com.facebook.ads.Ad (Audience Network 5.x): the ad passed to listener callbacks.
package com.facebook.ads;

public interface Ad {
}

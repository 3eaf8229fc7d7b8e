// Stand-in for the ad service's AdListener (play-services-ads is not served here): a plain
// class whose callbacks do nothing; the stand-in ad never shows, so none is called.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdClosed() {
    }
}

// Stand-in for the ad service's AdRequest (play-services-ads is not served here): carries
// nothing, since the stand-in InterstitialAd never loads an ad.
package com.google.android.gms.ads;

public final class AdRequest {
    private AdRequest() {
    }

    public static final class Builder {
        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}

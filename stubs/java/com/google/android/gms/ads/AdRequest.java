// Stand-in for the Google Mobile Ads AdRequest: an ad request made by its Builder (no network is used).
package com.google.android.gms.ads;

public final class AdRequest {

    private AdRequest() {
    }

    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}

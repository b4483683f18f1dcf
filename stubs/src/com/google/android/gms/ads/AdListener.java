// Stand-in for Google Mobile Ads' AdListener: the callbacks the app overrides; no ad ever
// loads here, so none of them is called.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdClosed() {
    }
}

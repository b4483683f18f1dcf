// Stand-in for Google Mobile Ads' AdView: no ad ever loads (the ad service is not rebuilt here),
// so the listener's onAdLoaded never fires and the view stays as the caller left it.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdListener(AdListener listener) {
    }

    public void loadAd(AdRequest request) {
    }
}

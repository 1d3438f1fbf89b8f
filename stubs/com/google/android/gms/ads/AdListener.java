// Stand-in for the ads SDK's ad event listener; the ad service is not rebuilt here, so no event
// is ever reported.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdClosed() {
    }
}

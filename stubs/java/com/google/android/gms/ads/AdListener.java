// Stand-in for Google's ads SDK (not served here): what an ad tells its page; with no ad served it tells nothing.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdClosed() {
    }
}

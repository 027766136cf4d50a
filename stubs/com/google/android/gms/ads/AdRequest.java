// Stand-in for the Google Mobile Ads request: carries nothing.
package com.google.android.gms.ads;

/**
 * Ad request; made by {@link Builder#build()}.
 */
public class AdRequest {
    AdRequest() {
    }

    /** Builds an empty request. */
    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}

// Stand-in for the ads SDK, which is not served: a request carries nothing, as no ad service answers it.
package com.google.android.gms.ads;

public class AdRequest {
    private AdRequest() {
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}

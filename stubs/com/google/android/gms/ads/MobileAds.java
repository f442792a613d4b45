// Stand-in for the ads SDK, which is not served: there is no ad service here, so it only lets the app run.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    public static void initialize(Context context, String applicationId) {
    }
}

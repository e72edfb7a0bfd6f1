// Stand-in for AdMob's MobileAds: initialising does nothing without Google's ad service.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    private MobileAds() { }

    public static void initialize(Context context, String applicationId) { }
}

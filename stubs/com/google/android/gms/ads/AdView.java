// Stand-in for Google's AdMob banner view (com.google.android.gms.ads.AdView): ads come from
// Google's servers, which cannot be had here. A plain empty view that layouts can hold.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {
    public AdView(Context context) { super(context); }

    public AdView(Context context, AttributeSet attrs) { super(context, attrs); }

    /** Loads nothing: there is no ad server. */
    public void loadAd(AdRequest request) { }
}

// Stand-in for AdMob's InterstitialAd: no ad server here, so an ad never loads and is never shown.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {
    private String adUnitId;

    public InterstitialAd(Context context) { }

    public void setAdUnitId(String adUnitId) { this.adUnitId = adUnitId; }

    public void loadAd(AdRequest request) { }

    public boolean isLoaded() { return false; }

    public void show() { }
}

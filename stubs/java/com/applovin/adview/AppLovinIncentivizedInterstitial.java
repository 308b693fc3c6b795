// Stand-in for the AppLovin rewarded video: a preload gets an ad at once;
// showing it plays it through: displayed, started, reward verified, ended fully watched, hidden.
package com.applovin.adview;

import android.app.Activity;
import android.content.Context;

import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdRewardListener;
import com.applovin.sdk.AppLovinAdVideoPlaybackListener;

import java.util.HashMap;

public class AppLovinIncentivizedInterstitial {
    private static boolean fill = true;
    private AppLovinAd ad;

    private AppLovinIncentivizedInterstitial() {
    }

    public static AppLovinIncentivizedInterstitial create(Context context) {
        return new AppLovinIncentivizedInterstitial();
    }

    public void preload(AppLovinAdLoadListener listener) {
        ad = fill ? new AppLovinAd() : null;
        if (ad != null && listener != null) listener.adReceived(ad);
    }

    public boolean isAdReadyToDisplay() {
        return ad != null;
    }

    public void show(Activity activity, AppLovinAdRewardListener reward, AppLovinAdVideoPlaybackListener video, AppLovinAdDisplayListener display) {
        AppLovinAd shown = ad;
        if (shown == null) return;
        ad = null;
        display.adDisplayed(shown);
        video.videoPlaybackBegan(shown);
        reward.userRewardVerified(shown, new HashMap<String, String>());
        video.videoPlaybackEnded(shown, 100.0, true);
        display.adHidden(shown);
    }

    /** A test's own call: whether later preloads get an ad (default true). */
    public static void setFill(boolean hasFill) {
        fill = hasFill;
    }
}

// Stand-in for the AppLovin reward listener.
package com.applovin.sdk;

import java.util.Map;

public interface AppLovinAdRewardListener {
    void userRewardVerified(AppLovinAd ad, Map ext);

    void userOverQuota(AppLovinAd ad, Map ext);

    void userRewardRejected(AppLovinAd ad, Map ext);

    void validationRequestFailed(AppLovinAd ad, int errorCode);

    void userDeclinedToViewAd(AppLovinAd ad);
}

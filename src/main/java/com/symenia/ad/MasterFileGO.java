/*
 * JSON layout of the ad config: per-app banner and interstitial entries, each with an interval and
 * providers that have a priority and a probability.
 */
package com.symenia.ad;

import com.badlogic.gdx.utils.Array;

public class MasterFileGO {
    public Array<AppConfigGO> banner;
    public Array<AppConfigGO> interstitial;
    public static class AppConfigGO {
        public String app;
        public int interstitialInterval;
        public Array<AdProviderGO> providers;
    }
    public static class AdProviderGO {
        public String provider;
        public int priority;
        public float probability;
    }
}

package cn.drabevex.adplus;

import android.app.Activity;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the author's ad library (splash and banner ads from several ad networks), which
 * can't be had here. No ad is served: containers stay empty and a listener hears onAdFailed.
 */
public class AdPlus {
    /**
     * Ad network types the caller excluded; kept only to name them in the failure message.
     */
    private final List<String> excluded = new ArrayList<>();

    public AdPlus() {
    }

    public AdPlus excludeAdBaseType(String adBaseType) {
        excluded.add(adBaseType);
        return this;
    }

    public void loadSplashAd(Activity activity, ViewGroup container, AdPlusListener listener) {
        fail(listener);
    }

    public void loadBannerAd(Activity activity, ViewGroup container, AdPlusListener listener) {
        fail(listener);
    }

    private void fail(AdPlusListener listener) {
        if (listener != null) {
            listener.onAdFailed("NONE", -1, "no ad is served (excluded: " + excluded + ")");
        }
    }

    public interface AdPlusListener {
        void onAdFailed(String adType, int code, String msg);

        void onAdLoaded(String adType);

        void onAdClosed(String adType);
    }
}

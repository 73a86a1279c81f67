/*
 * Static pass-throughs to Android platform calls: they build audio-focus request builders, look up
 * a system service by class from an EasyActivity, and write BitmapFactory.Options fields.
 */
package com.ralnevan.insight.compat;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ColorSpace;
import android.media.AudioFocusRequest;

import cn.drabevex.easyandroid.EasyActivity;

public final class ExternalSyntheticApiModelOutline {
    public static AudioFocusRequest.Builder newAudioFocusRequestBuilder(int focusGain) {
        return new AudioFocusRequest.Builder(focusGain);
    }

    /**
     * The builder starts from all settings of the given request, so a caller can change a few
     * fields and rebuild.
     */
    public static AudioFocusRequest.Builder newAudioFocusRequestBuilder(AudioFocusRequest audioFocusRequest) {
        return new AudioFocusRequest.Builder(audioFocusRequest);
    }

    /**
     * The return is untyped, so callers must cast.
     */
    public static Object getSystemService(EasyActivity easyActivity, Class cls) {
        return easyActivity.getSystemService(cls);
    }

    public static void m() {
    }

    /**
     * outConfig is an output field that the decoder fills in when it decodes.
     */
    public static void setOutConfig(BitmapFactory.Options options, Bitmap.Config config) {
        options.outConfig = config;
    }

    /**
     * The decoder reads this field as the color space it should try to produce.
     */
    public static void setInPreferredColorSpace(BitmapFactory.Options options, ColorSpace colorSpace) {
        options.inPreferredColorSpace = colorSpace;
    }

    public static void setOutColorSpace(BitmapFactory.Options options, ColorSpace colorSpace) {
        options.outColorSpace = colorSpace;
    }
}

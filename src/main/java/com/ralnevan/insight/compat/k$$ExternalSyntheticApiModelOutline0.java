package com.ralnevan.insight.compat;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ColorSpace;
import android.media.AudioFocusRequest;

import cn.drabevex.easyandroid.EasyActivity;

/**
 * Each method touches an Android API newer than the oldest supported level, so callers must check
 * the device SDK level first. AudioFocusRequest and the colour-space fields need API 26.
 */
public final class k$$ExternalSyntheticApiModelOutline0 {
    public static AudioFocusRequest.Builder m(int i) {
        return new AudioFocusRequest.Builder(i);
    }

    public static AudioFocusRequest.Builder m(AudioFocusRequest audioFocusRequest) {
        return new AudioFocusRequest.Builder(audioFocusRequest);
    }

    /**
     * getSystemService(Class) needs API 23.
     */
    public static Object m(EasyActivity easyActivity, Class cls) {
        return easyActivity.getSystemService(cls);
    }

    public static void m() {
    }

    public static void m(BitmapFactory.Options options, Bitmap.Config config) {
        options.outConfig = config;
    }

    public static void m(BitmapFactory.Options options, ColorSpace colorSpace) {
        options.inPreferredColorSpace = colorSpace;
    }

    /**
     * Writes outColorSpace rather than the preferred colour space. It has its own name because its
     * parameters match the method above.
     */
    public static void m$1(BitmapFactory.Options options, ColorSpace colorSpace) {
        options.outColorSpace = colorSpace;
    }
}

package com.ralnevan.insight.compat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import android.content.ClipboardManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ColorSpace;
import android.media.AudioFocusRequest;
import android.media.AudioManager;

import cn.drabevex.easyandroid.EasyActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ExternalSyntheticApiModelOutlineTest {

    @Test
    public void outlinesReachTheNewerApis() {
        EasyActivity activity = Robolectric.buildActivity(EasyActivity.class).setup().get();
        Object clipboard = k$$ExternalSyntheticApiModelOutline0.m(activity, ClipboardManager.class);
        assertNotNull(clipboard);
        assertSame(activity.getSystemService(ClipboardManager.class), clipboard);

        // the two colour-space writers with one signature set different fields
        BitmapFactory.Options options = new BitmapFactory.Options();
        ColorSpace srgb = ColorSpace.get(ColorSpace.Named.SRGB);
        ColorSpace p3 = ColorSpace.get(ColorSpace.Named.DISPLAY_P3);
        k$$ExternalSyntheticApiModelOutline0.m(options, srgb);
        k$$ExternalSyntheticApiModelOutline0.m$1(options, p3);
        k$$ExternalSyntheticApiModelOutline0.m(options, Bitmap.Config.RGB_565);
        assertSame(srgb, options.inPreferredColorSpace);
        assertSame(p3, options.outColorSpace);
        assertEquals(Bitmap.Config.RGB_565, options.outConfig);

        AudioFocusRequest request = k$$ExternalSyntheticApiModelOutline0.m(AudioManager.AUDIOFOCUS_GAIN_TRANSIENT).build();
        assertEquals(AudioManager.AUDIOFOCUS_GAIN_TRANSIENT, k$$ExternalSyntheticApiModelOutline0.m(request).build().getFocusGain());
    }
}

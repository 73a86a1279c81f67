/*
 * Checks under Robolectric that the ExternalSyntheticApiModelOutline helpers called here reach the
 * platform APIs they wrap: the system-service lookup, three BitmapFactory.Options colour and
 * config setters, and both AudioFocusRequest.Builder constructors.
 */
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
        // setup() drives the activity through create, start and resume, so it is a usable Context
        // before the service lookup.
        EasyActivity activity = Robolectric.buildActivity(EasyActivity.class).setup().get();
        Object clipboard = ExternalSyntheticApiModelOutline.getSystemService(activity, ClipboardManager.class);
        assertNotNull(clipboard);
        // assertSame, not assertEquals: the helper must hand back the very instance that the
        // activity's own lookup returns.
        assertSame(activity.getSystemService(ClipboardManager.class), clipboard);

        BitmapFactory.Options options = new BitmapFactory.Options();
        // Two different named colour spaces, so a helper that wrote the wrong field would fail the
        // identity checks below.
        ColorSpace srgb = ColorSpace.get(ColorSpace.Named.SRGB);
        ColorSpace p3 = ColorSpace.get(ColorSpace.Named.DISPLAY_P3);
        ExternalSyntheticApiModelOutline.setInPreferredColorSpace(options, srgb);
        ExternalSyntheticApiModelOutline.setOutColorSpace(options, p3);
        ExternalSyntheticApiModelOutline.setOutConfig(options, Bitmap.Config.RGB_565);
        assertSame(srgb, options.inPreferredColorSpace);
        assertSame(p3, options.outColorSpace);
        assertEquals(Bitmap.Config.RGB_565, options.outConfig);

        AudioFocusRequest request = ExternalSyntheticApiModelOutline.newAudioFocusRequestBuilder(AudioManager.AUDIOFOCUS_GAIN_TRANSIENT).build();
        // A builder copied from an existing request must keep that request's focus gain, and
        // building the first request shows that the gain-only builder works too.
        assertEquals(AudioManager.AUDIOFOCUS_GAIN_TRANSIENT, ExternalSyntheticApiModelOutline.newAudioFocusRequestBuilder(request).build().getFocusGain());
    }
}

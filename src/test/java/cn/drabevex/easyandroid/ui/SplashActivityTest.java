/*
 * Runs SplashActivity under Robolectric on a fixed 360×640 dp screen against a ServerFixture.
 * launch() builds it from the package's launcher intent, optionally marking the app debuggable,
 * and callers choose create() alone or a full setup(). Tests walk through the policy dialog, the
 * permission explanation and EasyPermissionActivity, then wait for the splash to finish and start
 * MainActivity. Other tests seed the fixture's preload.json and check the splash art, the ad
 * layout and the extras passed on a tap. Two more check the early close for a non-debuggable app
 * and for a relaunch brought to the front.
 */
package cn.drabevex.easyandroid.ui;

import static cn.drabevex.watermark.VideoTestHelper.idleUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import cn.drabevex.android.R;
import cn.drabevex.easyandroid.easypermission.EasyPermissionActivity;
import cn.drabevex.easyandroid.util.PolicyAgreementUtils;
import cn.drabevex.easyandroid.util.PreferencesUtils;
import cn.drabevex.watermark.ServerFixture;
import cn.drabevex.watermark.ui.init.MainActivity;
import cn.drabevex.watermark.ui.init.SplashActivity;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class SplashActivityTest {
    /**
     * The two storage permissions the splash is expected to request and store joined by ';'.
     */
    private static final String[] STORAGE = {"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"};
    private final Context ctx = RuntimeEnvironment.getApplication();
    private ServerFixture fx;
    private SplashActivity splash;

    @Before
    public void setUp() throws Exception {
        fx = new ServerFixture();
    }

    @After
    public void tearDown() throws Exception {
        fx.close();
    }

    /** Starts the app from its launcher; debug marks the application debuggable first. */
    private ActivityController<SplashActivity> launch(boolean debug, int flags) {
        if (debug) {
            // Without this flag the splash finishes during create, as
            // aReleaseBuildClosesAtTheSignatureCheck expects.
            ctx.getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        }
        // The launcher intent gives the same action and category the home screen would use; extra
        // flags such as FLAG_ACTIVITY_BROUGHT_TO_FRONT are added to it.
        Intent launcher = ctx.getPackageManager().getLaunchIntentForPackage(ctx.getPackageName()).addFlags(flags);
        // Returned unstarted so each test chooses how far the lifecycle goes.
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class, launcher);
        splash = controller.get();
        return controller;
    }

    private static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static String message(AlertDialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    private static void press(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        // Idles so work posted by the click runs before the next assertion.
        ShadowLooper.idleMainLooper();
    }

    private AlertDialog waitForDialog(AlertDialog previous) {
        // ShadowDialog keeps returning the last dialog created, so this waits for a showing dialog
        // other than previous; null accepts any.
        idleUntil(() -> dialog() != null && dialog() != previous && dialog().isShowing());
        return dialog();
    }

    private Intent waitForMain() {
        // The splash must be finishing before its started MainActivity intent is read.
        idleUntil(() -> splash.isFinishing());
        Intent main = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        return main;
    }

    @Test
    public void aFirstLaunchAgreesToThePolicyAsksThePermissionsAndGoesOnToTheMainScreen() {
        // The app is debuggable and the policy is unanswered, so the policy dialog comes up first.
        launch(true, 0).setup();
        AlertDialog policy = waitForDialog(null);
        // The required-permission preference is already stored by the time the policy dialog
        // shows.
        assertEquals(STORAGE[0] + ";" + STORAGE[1], PreferencesUtils.get(ctx, "app_required_permission", ""));
        assertTrue(message(policy).startsWith(PreferencesUtils.get(ctx, "policy_agreement_dialog_tips", "")));
        press(policy, DialogInterface.BUTTON_POSITIVE);
        // Agreeing stores 1 and creates two notification channels.
        assertEquals(1, PolicyAgreementUtils.getPolicyAgreementAllow(ctx));
        assertEquals(2, shadowOf((NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE)).getNotificationChannels().size());

        AlertDialog ask = waitForDialog(policy);
        assertEquals(PreferencesUtils.get(ctx, "app_required_permission_content", ""), message(ask));
        press(ask, DialogInterface.BUTTON_POSITIVE);
        // The explanation dialog's positive button starts EasyPermissionActivity with the storage
        // array.
        Intent request = shadowOf(splash).getNextStartedActivity();
        assertArrayEquals(STORAGE, request.getStringArrayExtra(EasyPermissionActivity.EX_PERMISSIONS));
        EasyPermissionActivity permission = Robolectric.buildActivity(EasyPermissionActivity.class, request).setup().get();
        assertArrayEquals(STORAGE, shadowOf(permission).getLastRequestedPermission().requestedPermissions);
        // The splash stays open while the permission request is pending.
        assertFalse(splash.isFinishing());
        // Both permissions denied: the permission screen closes and the splash still goes on to
        // MainActivity.
        permission.onRequestPermissionsResult(request.getIntExtra(EasyPermissionActivity.EX_REQUEST_CODE, 0), STORAGE,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertTrue(permission.isFinishing());

        waitForMain();
        // The main screen opens only after the counter reaches showSeconds.
        assertTrue(splash.curSeconds >= splash.showSeconds);
    }

    @Test
    public void aDeclineStoresTwoAndGoesStraightToTheTimerWhereBackIsIgnored() {
        launch(true, 0).setup();
        AlertDialog policy = waitForDialog(null);
        press(policy, DialogInterface.BUTTON_NEGATIVE);
        // Declining stores 2, creates no notification channels and asks no permissions.
        assertEquals(2, PolicyAgreementUtils.getPolicyAgreementAllow(ctx));
        assertEquals(0, shadowOf((NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE)).getNotificationChannels().size());
        // Back is ignored while the timer runs.
        splash.onBackPressed();
        assertFalse(splash.isFinishing());
        waitForMain();
        // The latest dialog is still the policy one, so no permission dialog appeared.
        assertEquals(policy, dialog());
    }

    @Test
    public void theTimerWaitsForTheTokenLoginUntilTheTimeoutUnlessOffline() throws Exception {
        // Accepts connections on the loopback address but never answers, so requests wait rather
        // than being refused.
        try (ServerSocket silent = new ServerSocket(0, 50, InetAddress.getLoopbackAddress())) {
            for (boolean offline : new boolean[]{false, true}) {
                // Reset each round so the policy dialog comes back on the second launch.
                PolicyAgreementUtils.setPolicyAgreementAllow(ctx, 0);
                // The working fixture URL is used for launch; the silent one is swapped in only
                // once the policy dialog is up.
                PreferencesUtils.set(ctx, "server_url", fx.server.getUrl());
                launch(true, 0).setup();
                AlertDialog policy = waitForDialog(null);
                // the token login never hears back
                PreferencesUtils.set(ctx, "server_url", "http://127.0.0.1:" + silent.getLocalPort());
                if (offline) {
                    shadowOf((ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
                }
                // Online, the splash holds until the 3 s timeout; offline, it leaves after the 1 s
                // minimum, so curSeconds < 3 matches offline.
                splash.showSeconds = 1;
                splash.timeoutSeconds = 3;
                press(policy, DialogInterface.BUTTON_NEGATIVE);
                waitForMain();
                assertFalse(splash.confirmNow);
                assertEquals(offline, splash.curSeconds < 3);
            }
        }
    }

    @Test
    public void aReleaseBuildClosesAtTheSignatureCheck() {
        // Only create() runs, because the splash is expected to finish inside it.
        launch(false, 0).create();
        assertTrue(splash.isFinishing());
    }

    /** The server's preload items are these. */
    private void preload(String... keyValues) throws Exception {
        // Arguments are read as key/value pairs; an odd count throws
        // ArrayIndexOutOfBoundsException at keyValues[i + 1].
        JsonArray items = new JsonArray();
        for (int i = 0; i < keyValues.length; i += 2) {
            JsonObject item = new JsonObject();
            item.addProperty("key", keyValues[i]);
            item.addProperty("value", keyValues[i + 1]);
            items.add(item);
        }
        Files.write(new File(fx.root, "data/preload.json").toPath(), items.toString().getBytes(StandardCharsets.UTF_8));
        // Files.copy throws FileAlreadyExistsException if splash.png exists, so preload can run
        // once per fixture.
        Files.copy(new File("src/main/res/drawable/banner_default.png").toPath(), new File(fx.files, "splash.png").toPath());
        // Policy value 2 (declined) lets the splash skip its dialog and go straight to the timer.
        PolicyAgreementUtils.setPolicyAgreementAllow(ctx, 2);
    }

    @Test
    public void splashArtComesFromPreferencesAndATapOpensTheMainScreenWithItsExtras() throws Exception {
        Bundle meta = new Bundle();
        meta.putString("UMENG_CHANNEL", "huawei");
        shadowOf(ctx.getPackageManager()).getInternalMutablePackageInfo(ctx.getPackageName()).applicationInfo.metaData = meta;
        // The channel huawei matches the suffix of splash_logo_huawei, which holds a loadable
        // image URL, while plain splash_logo holds only "logo".
        preload("splash_logo", "logo", "splash_logo_huawei", fx.url("/files/splash.png"), "splash_image", fx.url("/files/splash.png"),
                "splash_title", "活动", "splash_type", "url", "splash_action", fx.url("/pages/guide.html"), "splash_args", "a=1");
        launch(true, 0).setup();
        ImageView logo = splash.findViewById(R.id.splash_logo);
        ImageView image = splash.findViewById(R.id.splash_image);
        // Both images load from the fixture asynchronously, so the test waits for their drawables.
        idleUntil(() -> logo.getDrawable() != null && image.getDrawable() != null);
        assertEquals(View.VISIBLE, logo.getVisibility());
        assertEquals(View.GONE, splash.findViewById(R.id.splash_logo1_layout).getVisibility());
        image.performClick();
        Intent main = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // All four extras are joined into one string for a single comparison.
        assertEquals("活动 url " + fx.url("/pages/guide.html") + " a=1", main.getStringExtra("splash_title") + " " + main.getStringExtra("splash_type")
                + " " + main.getStringExtra("splash_action") + " " + main.getStringExtra("splash_args"));
        assertTrue(splash.isFinishing());
    }

    @Test
    public void showAdShowsTheAdLayoutAndTheTimerGoesOn() throws Exception {
        preload("show_ad", "1");
        launch(true, 0).setup();
        // With show_ad set to 1, the ad layout shows instead of the splash image and the timer
        // still leads to MainActivity.
        idleUntil(() -> splash.findViewById(R.id.splash_ad_layout).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, splash.findViewById(R.id.splash_image).getVisibility());
        waitForMain();
    }

    @Test
    public void aRelaunchThatOnlyBringsTheTaskToTheFrontClosesAtOnce() {
        launch(true, Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT).create();
        assertTrue(splash.isFinishing());
        // The splash finishes during create before its layout is set, so the view lookup finds
        // nothing.
        assertNull(splash.findViewById(R.id.splash_image));
    }
}

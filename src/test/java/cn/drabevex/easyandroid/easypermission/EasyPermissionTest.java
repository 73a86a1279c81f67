/*
 * Tests the runtime-permission flow. EasyPermission.with(caller)...start(...) launches
 * EasyPermissionActivity with a request code, that screen asks the system, and the answer goes
 * back to the callback or listener. Robolectric does not launch started activities, so
 * permissionScreen takes the intent the caller sent and builds the screen from it. ask walks one
 * request: it sets grant and rationale on the shadows, delivers onRequestPermissionsResult, and
 * checks that the screen finished after exactly one callback. Heard writes every callback into the
 * shared heard list, which ask clears first.
 */
package cn.drabevex.easyandroid.easypermission;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;

import androidx.appcompat.app.AlertDialog;

import cn.drabevex.easyandroid.EasyActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class EasyPermissionTest {
    private static final String STORAGE = Manifest.permission.READ_EXTERNAL_STORAGE;
    private EasyActivity caller;
    private final List<String> heard = new ArrayList<>();

    /** Records what the caller hears, as "what code". */
    private class Heard implements EasyPermission.PermissionCallback, EasyPermission.PermissionListener {
        public void onPermissionGranted(int code, String[] permissions) {
            heard.add("granted " + code);
        }

        public void onPermissionDenied(int code, String[] permissions) {
            heard.add("denied " + code);
        }

        public void onShowRationale(int code, String[] permissions) {
            heard.add("rationale " + code);
        }

        public void onShowNeverAsk(int code, String[] permissions) {
            heard.add("never ask " + code);
        }
    }

    private final Heard callback = new Heard();

    @Before
    public void setUp() {
        caller = Robolectric.buildActivity(EasyActivity.class).setup().get();
    }

    /** The screen the caller's request starts, and its request code. */
    private ActivityController<EasyPermissionActivity> permissionScreen() {
        // getNextStartedActivity removes the intent from the caller's queue, so each request can
        // be taken only once.
        Intent intent = shadowOf(caller).getNextStartedActivity();
        assertEquals(EasyPermissionActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(EasyPermissionActivity.class, intent);
    }

    private static int code(EasyPermissionActivity screen) {
        // Returns -1 when the intent has no request-code extra.
        return screen.getIntent().getIntExtra(EasyPermissionActivity.EX_REQUEST_CODE, -1);
    }

    /** Asks for the permission; the user answers as given. */
    private String ask(String permission, boolean grant, boolean rationale, Heard listener) {
        heard.clear();
        EasyPermission.with(caller).permissions(permission).start(callback, listener);
        EasyPermissionActivity screen = permissionScreen().setup().get();
        // Confirms the screen asked the system for exactly this permission.
        assertEquals(permission, shadowOf(screen).getLastRequestedPermission().requestedPermissions[0]);
        if (grant) {
            // Granted in the shadow before the result arrives, so any re-check the screen makes
            // also sees it as granted.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permission);
        }
        // After a denial, the rationale flag decides between "rationale" (true) and "never ask"
        // (false).
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setShouldShowRequestPermissionRationale(permission, rationale);
        screen.onRequestPermissionsResult(code(screen), new String[]{permission},
                new int[]{grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED});
        assertTrue(screen.isFinishing());
        assertEquals(1, heard.size());
        // Strips the generated code so results can be compared as plain strings. For example, with
        // code 5, "denied 5" becomes "denied CODE".
        return heard.get(0).replace(" " + code(screen), " CODE");
    }

    /**
     * A denial reaches onShowRationale or onShowNeverAsk only when a listener is given. With a
     * null listener, both cases end as plain denials.
     */
    @Test
    public void eachAnswerReachesTheCallerWithItsRequestCode() {
        // RECORD_AUDIO is not in the manifest: denied outright
        assertEquals("denied CODE", ask(Manifest.permission.RECORD_AUDIO, false, true, callback));
        assertEquals("rationale CODE", ask(STORAGE, false, true, callback));
        assertEquals("never ask CODE", ask(STORAGE, false, false, callback));
        assertEquals("denied CODE", ask(STORAGE, false, true, null));
        // without a listener, never-ask is denied and offers the settings page
        assertEquals("denied CODE", ask(STORAGE, false, false, null));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        Intent settings = shadowOf(caller).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS + " package:" + caller.getPackageName(), settings.getAction() + " " + settings.getDataString());
        // a request the system cancels hands back empty arrays: nothing was granted
        heard.clear();
        EasyPermission.with(caller).permissions(STORAGE).start(callback);
        EasyPermissionActivity screen = permissionScreen().setup().get();
        // Empty arrays count as nothing granted, so the callback hears a denial.
        screen.onRequestPermissionsResult(code(screen), new String[0], new int[0]);
        assertEquals("denied " + code(screen), heard.get(0));
        assertEquals("granted CODE", ask(STORAGE, true, false, callback));
    }

    @Test
    public void anAskTextIsShownBeforeTheRequestAndAnEmptyListCancels() {
        // With ask text set, a dialog appears first and no screen is started until its positive
        // button is pressed.
        EasyPermission.with(caller).permissions(STORAGE).askAlertShowOnce(true).askAlertContent("需要存储权限").start(callback);
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNull(shadowOf(caller).getNextStartedActivity());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // Used here only for its check that the permission screen was started.
        permissionScreen();

        // With no permissions, the screen finishes during create with RESULT_CANCELED and sends no
        // callback.
        EasyPermission.with(caller).permissions().start(callback);
        EasyPermissionActivity screen = permissionScreen().create().get();
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
        assertTrue(heard.isEmpty());
    }

    @Test
    public void installingPackagesGoesThroughTheUnknownSourcesPage() {
        // REQUEST_INSTALL_PACKAGES is not requested at runtime; instead, the screen opens the
        // unknown-sources page for result.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setCanRequestPackageInstalls(false);
        EasyPermission.with(caller).permissions(Manifest.permission.REQUEST_INSTALL_PACKAGES).start(callback);
        EasyPermissionActivity screen = permissionScreen().setup().get();
        Intent page = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, page.getAction());
        assertEquals("package:" + screen.getPackageName(), page.getDataString());
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setCanRequestPackageInstalls(true);
        // The page's result code is not what counts. The screen re-checks
        // canRequestPackageInstalls, so even RESULT_CANCELED yields "granted".
        shadowOf(screen).receiveResult(page, Activity.RESULT_CANCELED, null);
        assertEquals("granted " + code(screen), heard.get(0));
        assertTrue(screen.isFinishing());
    }
}

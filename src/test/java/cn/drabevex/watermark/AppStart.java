/*
 * Launches the app's launcher activity under Robolectric against a local AppServer serving
 * stubs/data. The first launch shows whether it gets past the signature check. A second launch,
 * with the app flagged debuggable, walks the splash through its policy dialog, the permission
 * prompt, the permission screen and its timer into the main screen. Each step waits on the main
 * looper with idleUntil; the test then prints the header buttons' texts, the grid items, the
 * banner count and any loading message. The server is stopped in finally even when a step fails.
 */
package cn.drabevex.watermark;

import static cn.drabevex.watermark.VideoTestHelper.idleUntil;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import cn.drabevex.easyandroid.easypermission.EasyPermissionActivity;
import cn.drabevex.easyandroid.util.PreferencesUtils;
import cn.drabevex.easyandroid.view.recyclerview.baseadapter.MultiItemTypeAdapter;
import cn.drabevex.server.AppServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;

/**
 * Starts the app as its launcher does, against the stand-in server with the shipped data: the
 * launch closes at the signature check; a try behind it goes through the splash to the main
 * screen and prints what the first screen holds. Run by `mvn -q test-compile exec:exec@start`.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class AppStart {

    @Test
    public void start() throws Exception {
        // Port 0 lets the server take a free port; its URL is stored under "server_url" before any
        // activity is built, so the app's requests go to it.
        AppServer server = new AppServer(new File("stubs/data"), new File("stubs/data/files"),
                Files.createTempDirectory("appserver").toFile()).start(0);
        Context ctx = RuntimeEnvironment.getApplication();
        PreferencesUtils.set(ctx, "server_url", server.getUrl());
        try {
            Intent launcher = ctx.getPackageManager().getLaunchIntentForPackage(ctx.getPackageName());
            // The class comes from the launch intent the package manager resolves, so the test
            // follows whichever activity the app declares as its launcher.
            Class<? extends Activity> start = Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class);
            // Only create() runs here, so what onCreate does alone decides whether the splash is
            // already finishing.
            Activity splash = Robolectric.buildActivity(start, launcher).create().get();
            System.out.println("App launched: " + start.getName() + ", server " + server.getUrl());
            System.out.println(splash.isFinishing() ? "The launch closed at the signature check: this build carries no key."
                    : "The launch went past the signature check.");

            // A try behind the check: this start marks the application debuggable, which the
            // check exempts; the splash then runs through its policy dialog and timer.
            ctx.getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
            splash = Robolectric.buildActivity(start, launcher).setup().get();
            // The policy dialog may appear only after the looper runs, hence the wait until
            // ShadowDialog records one.
            idleUntil(() -> ShadowDialog.getLatestDialog() != null);
            AlertDialog policy = (AlertDialog) ShadowDialog.getLatestDialog();
            System.out.println("Behind the check (debug build): policy dialog — " + ((TextView) policy.findViewById(android.R.id.message)).getText() + " — agreed");
            policy.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // Waiting for a dialog other than policy picks up the permission prompt that agreeing
            // brings up.
            idleUntil(() -> ShadowDialog.getLatestDialog() != policy);
            AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
            System.out.println("Permissions asked: " + ((TextView) ask.findViewById(android.R.id.message)).getText() + " — allowed");
            ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            ShadowLooper.idleMainLooper();
            // Allowing the prompt starts EasyPermissionActivity. Its intent carries the
            // permissions and the request code, which the next lines replay. The permissions are
            // granted on the shadow application, then onRequestPermissionsResult gets an int array
            // of zeros, zero being PackageManager.PERMISSION_GRANTED.
            Intent request = shadowOf(splash).getNextStartedActivity();
            String[] permissions = request.getStringArrayExtra(EasyPermissionActivity.EX_PERMISSIONS);
            EasyPermissionActivity asking = Robolectric.buildActivity(EasyPermissionActivity.class, request).setup().get();
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
            asking.onRequestPermissionsResult(request.getIntExtra(EasyPermissionActivity.EX_REQUEST_CODE, 0), permissions, new int[permissions.length]);
            Activity timer = splash;
            // The splash's timer finishes it and starts the next screen; that screen is then built
            // from the recorded intent.
            idleUntil(timer::isFinishing);
            Intent main = shadowOf(splash).getNextStartedActivity();
            Activity activity = Robolectric.buildActivity(Class.forName(main.getComponent().getClassName()).asSubclass(Activity.class), main).setup().get();
            System.out.println("The splash's timer opened " + activity.getClass().getName());

            View loading = activity.findViewById(R.id.loading_layout);
            // Loading counts as over when the loading layout is hidden or its button shows text;
            // either way the first screen is ready to read.
            idleUntil(() -> loading.getVisibility() != View.VISIBLE
                    || ((TextView) loading.findViewById(cn.drabevex.android.R.id.loading_button)).length() > 0);
            System.out.println("Header:");
            for (int id : new int[]{R.id.btn_clear_watermark_online, R.id.btn_clear_watermark, R.id.btn_crop}) {
                System.out.println("  " + texts(activity.findViewById(id)));
            }
            System.out.println("Grid:");
            RecyclerView grid = activity.findViewById(R.id.recyclerview);
            for (int i = 0; i < grid.getChildCount(); i++) {
                if (grid.getChildAt(i).findViewById(R.id.item_title) != null) {
                    System.out.println("  " + texts(grid.getChildAt(i)));
                }
            }
            // The banner's ViewPager2 is reached as the first child of the first child of
            // layout_banner, so this line depends on that view's layout.
            ViewPager2 banner = (ViewPager2) ((ViewGroup) ((ViewGroup) activity.findViewById(R.id.layout_banner)).getChildAt(0)).getChildAt(0);
            System.out.println("Banners: " + ((MultiItemTypeAdapter<?>) banner.getAdapter()).getList().size());
            if (loading.getVisibility() == View.VISIBLE) {
                System.out.println("Message: " + texts(loading));
            }
        } finally {
            // Stopping the server in finally frees its port and thread even if an assertion or
            // cast above throws.
            server.stop();
        }
    }

    /** The view's texts, " — " between them. */
    private static String texts(View v) {
        if (v instanceof TextView) {
            return ((TextView) v).getText().toString();
        }
        StringBuilder s = new StringBuilder();
        // Recurses depth first and joins the non-empty texts of the children with " — ". A view
        // that is neither a TextView nor a ViewGroup yields an empty string and is skipped.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            String t = texts(((ViewGroup) v).getChildAt(i));
            if (!t.isEmpty()) {
                s.append(s.length() > 0 ? " — " : "").append(t);
            }
        }
        return s.toString();
    }
}

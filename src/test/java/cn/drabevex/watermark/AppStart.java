package cn.drabevex.watermark;

import static cn.drabevex.watermark.VideoTestHelper.idleUntil;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import cn.drabevex.easyandroid.util.PreferencesUtils;
import cn.drabevex.easyandroid.view.recyclerview.baseadapter.MultiItemTypeAdapter;
import cn.drabevex.server.AppServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;

/**
 * Starts the app as its launcher does, against the stand-in server with the shipped data, and
 * prints what the first screen holds. Run by `mvn -q test-compile exec:exec@start`.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class AppStart {

    @Test
    public void start() throws Exception {
        AppServer server = new AppServer(new File("stubs/data"), new File("stubs/data/files"),
                Files.createTempDirectory("appserver").toFile()).start(0);
        Context ctx = RuntimeEnvironment.getApplication();
        PreferencesUtils.set(ctx, "server_url", server.getUrl());
        try {
            Intent launcher = ctx.getPackageManager().getLaunchIntentForPackage(ctx.getPackageName());
            Class<? extends Activity> start = Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(start, launcher).setup().get();
            System.out.println("App started: " + activity.getClass().getName() + ", server " + server.getUrl());

            View loading = activity.findViewById(R.id.loading_layout);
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
            ViewPager2 banner = (ViewPager2) ((ViewGroup) ((ViewGroup) activity.findViewById(R.id.layout_banner)).getChildAt(0)).getChildAt(0);
            System.out.println("Banners: " + ((MultiItemTypeAdapter<?>) banner.getAdapter()).getList().size());
            if (loading.getVisibility() == View.VISIBLE) {
                System.out.println("Message: " + texts(loading));
            }
        } finally {
            server.stop();
        }
    }

    /** The view's texts, " — " between them. */
    private static String texts(View v) {
        if (v instanceof TextView) {
            return ((TextView) v).getText().toString();
        }
        StringBuilder s = new StringBuilder();
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            String t = texts(((ViewGroup) v).getChildAt(i));
            if (!t.isEmpty()) {
                s.append(s.length() > 0 ? " — " : "").append(t);
            }
        }
        return s.toString();
    }
}
